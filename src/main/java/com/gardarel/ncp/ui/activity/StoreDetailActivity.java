/*
 * Shows one shop's detail screen. It reads a Store from the launching intent's extras, sends
 * background requests for the shop's detail and for its first page of promotion entries, and
 * renders each reply when it arrives on the handler. handleMessage routes replies by message code:
 * 0 builds the promotion list, 1 appends a later page, STOREINFOCODE parses and shows the shop,
 * and 3 pops up an enlarged image. The shared params map carries the current page number, which
 * onScrollStateChanged increments when scrolling stops on the last row. Taps on the phone and
 * comment texts open the dialer or a comment, comment-list or login screen, depending on
 * hasComment and the stored login flag.
 */
package com.gardarel.ncp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.SaleInfoListAdapter;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.SaleInfo;
import com.gardarel.ncp.vo.Store;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {

	/**
	 * Message code for the shop-detail reply; it must differ from 0 and 1 (promotion pages) and 3
	 * (enlarged image), which handleMessage also switches on.
	 */
	private static final int STOREINFOCODE = 2;
	
	private Context mContext;
	private TextView tvShopName;
	private TextView tvTelephone;
	private TextView tvComment;
	private TextView tvLocation;
	private ImageView ivShopLogo;
	private RatingBar rbStar;
	
    private ListView lvSaleInfo;
	private SaleInfoListAdapter silAdapter;
	private List<SaleInfo> saleInfoList;
	
	/**
	 * Holds the ids used to build both requests; the store field below is replaced by the parsed
	 * reply and is what setData and onClick read.
	 */
	private Store storeOfBundle;
    private Store store;

	/**
	 * Set in setData; onClick uses it to choose between the comment-list path and the
	 * write-comment or login path.
	 */
	private boolean hasComment;
	
	
	/*图片放大用的变量*/
	private PopupWindow mPopupWindow;		
	
	
	/**
	 * Written by onScroll and compared with the list count, which includes the footer, to detect
	 * that the bottom was reached.
	 */
	private int visibleLastIndex      = 0;   //最后的可视项索引 


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Startup is delegated to the base class's onCreateInfo; super.onCreate is called inside
		// initActivity instead.
		onCreateInfo(savedInstanceState);
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_store_detail);
		mContext = this;
		bundle = getIntent().getExtras();
		
		if (ObjectUtil.isNotEmpty(bundle)) {
			// Without extras storeOfBundle stays null, and getParams_2 then sends no request at
			// all.
			storeOfBundle = (Store) bundle.getSerializable("store");
		}
		
	}

	@Override
	public void findAll() {
		ivShopLogo = (ImageView) this.findViewById(R.id.iv_shop_logo);
		tvShopName = (TextView) this.findViewById(R.id.tv_shop_name);
		tvComment = (TextView) this.findViewById(R.id.tv_comment);
		tvTelephone = (TextView) this.findViewById(R.id.tv_telephone);
		tvLocation = (TextView) this.findViewById(R.id.tv_location);
		rbStar = (RatingBar) this.findViewById(R.id.rb_star);
		lvSaleInfo = (ListView) this.findViewById(R.id.lv_sale_infos);
		
		// The footer row serves as the loading indicator and is counted in getCount, so reaching
		// the bottom means the footer becomes the last visible index.
		Tools.addFooterView(lvSaleInfo, this);
		
	}

	@Override
	public void bindBtnEvent() {
		tvTelephone.setOnClickListener(this);
		lvSaleInfo.setOnItemClickListener(this);
		lvSaleInfo.setOnScrollListener(this);
		
	}

	@Override
	public void getParams_2() {
		if (ObjectUtil.isNotEmpty(storeOfBundle)) {
			
			getStoreDetailRequeat();

			// params is created if absent and then cleared, so a page number left from an earlier
			// load cannot survive into page one.
			if (!ObjectUtil.isNotEmpty(params)) {
				params = new LinkedHashMap<String, String>();
			}
			
			params.clear();
			
			params.put("weshopid", ObjectUtil.isNotEmpty("" + storeOfBundle.getWeShopId()) ? ("" + storeOfBundle.getWeShopId()) : "0");
			// The first page is 1 with 10 entries per page; listSaleInfo uses the same 10 to
			// decide when the last page has arrived.
			params.put("page", "1");
			params.put("pageSize", "10");
			params.put("type", "1");
			Tools.openTipDialog(this);
			// A copy is handed to the request, so later page increments in params do not change a
			// request that is already queued.
			ObjectUtil.startThreed(new ThreedRequest(handler, 0, new LinkedHashMap<String, String>(params),
					"we_shop_detail_promoinfo"));
		}
		
	}

	private void getStoreDetailRequeat() {
		Map<String, String> storeDetailParams = new LinkedHashMap<String, String>();
		storeDetailParams.put("weshopid", "" + storeOfBundle.getWeShopId());
		storeDetailParams.put("userid", "" + storeOfBundle.getUserId());
		storeDetailParams.put("type", "1");
		Tools.openTipDialog(this);
		ObjectUtil.startThreed(new ThreedRequest(handler, STOREINFOCODE, storeDetailParams,
				"we_shop_detail"));
	}

	@Override
	public void onResume() {
		// The flag is cleared before re-requesting, so the detail reloads once per set;
		// refreshStoreList is raised so the shop list reloads too.
		if (App.refreshStoreDetail) {
			App.refreshStoreDetail = false;
			//刷新页面信息
			App.refreshStoreList = true;
			this.getStoreDetailRequeat();
		}
		super.onResume();
	}

	
	@Override
	public boolean handleMessage(Message msg) {
		
		switch (msg.what) {
		
		// Both page codes go to listSaleInfo, which tells a fresh list from an appended page by
		// msg.what.
		case 0:
			listSaleInfo(msg);
			break;
		case 1:
			listSaleInfo(msg);
			break;
		case STOREINFOCODE:
			// When the reply yields no object, nothing is shown, but the progress dialog is still
			// hidden below.
			JSONObject storeJO = Tools.responseDataJsonObject(msg, mContext);
			if (ObjectUtil.isNotEmpty(storeJO)) {
				store  = getStore(storeJO);
				if (ObjectUtil.isNotEmpty(store)) {
					setData(store);
				}
			}
			
			ProgressDialogUtil.hideDialog();
			break;
		case 3:
			// msg.obj is taken as the relative image path to enlarge.
			showBigImg((String)msg.obj);
			break;
		}
		
		return true;
	}

	/**
	 * The image fills five sixths of the screen, for example a 1080x1920 screen gives a 900x1600
	 * view, and 900 is passed as the width parameter of the image request.
	 */
	private void showBigImg(String url) {
		int[] screenSize = Tools.getSceenInfo(this);
		int w = screenSize[0];
		int h = screenSize[1];
		
		ImageView imv = new ImageView(this);
		LinearLayout.LayoutParams ivpParams = new LinearLayout.LayoutParams(w*5/6,h*5/6);
		imv.setScaleType(ImageView.ScaleType.FIT_XY);
		imv.setLayoutParams(ivpParams);
		App.mImageWorker.loadBitmap("http://203.0.113.10:82/" + url+"?w="+(w*5/6), imv);
		
		mPopupWindow = new PopupWindow(imv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		mPopupWindow.setOutsideTouchable(true);
		// A background drawable is set so that, together with setOutsideTouchable, a touch outside
		// the popup dismisses it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER, 0, 0);
	}

	private void setData(Store store) {
		// The logo is only requested when a path is present, with a fixed width parameter of 300.
		if (ObjectUtil.isNotEmpty(store.getWeShopLogo())) {
			App.getInstance();
			App.mImageWorker.loadBitmap("http://203.0.113.10:82/" + store.getWeShopLogo()+"?w=300",
					ivShopLogo);
		}

		if (ObjectUtil.isNotEmpty(store.getTelephone())) {
			tvTelephone.setText(store.getTelephone());
			tvTelephone.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the phone row's space in the layout.
			tvTelephone.setVisibility(View.INVISIBLE);
		}

		tvShopName.setText(store.getWeShopName());
		tvLocation.setText(store.getAddress());
		// A positive count shows the formatted count and marks hasComment, so a tap opens the
		// comment list.
		if (ObjectUtil.isNotEmpty(store.getCommentscount()) && store.getCommentscount() > 0) {
			hasComment = true;
			tvComment.setText(
					String.format(getString(R.string.text_comment_num), store.getCommentscount()));
		} else {
			
			boolean isLogined = App.dataSharedPreferences.getBoolean("logined", false);
			String storeID = App.dataSharedPreferences.getString("weshopid", "");
			
			// storeID is already checked non-empty, so the first alternative of the inner test
			// then holds, and the view is hidden whenever the user is logged in and a weshopid is
			// stored.
			if ( isLogined && ObjectUtil.isNotEmpty(storeID) && ( ObjectUtil.isNotEmpty(App.dataSharedPreferences.getString("weshopid", "")) || App.dataSharedPreferences.getString("weshopid", "").equals(""+store.getWeShopId())|| App.dataSharedPreferences.getString("userid", "").equals(""+store.getUserId())) ) {
				tvComment.setVisibility(View.GONE);
			} else {
				hasComment = false;
				tvComment.setText(getString(R.string.text_write_comment));
			}
		}
		//评论监听
		tvComment.setOnClickListener(this);
		rbStar.setRating(ObjectUtil.formatRating(store.getStars()));

	}
	
	/**
	 *   申明: 所有方案信息处理
	 *    @param msg
	 */
	private void listSaleInfo(Message msg){
		try {
			// The loading layout is shown before parsing; the failure path hides it for later
			// pages.
			Tools.mLoadLayout.setVisibility(View.VISIBLE);
			saleInfoList = getSaleInfoList(msg);
			if (ObjectUtil.isNotEmpty(saleInfoList)) {
               // Code 0 builds a new adapter and hides the list when it holds no rows.
               if (msg.what==0) {
            	   silAdapter = new SaleInfoListAdapter(this, saleInfoList, handler);
               	
            	   if (silAdapter.getCount()>0) {
						lvSaleInfo.setAdapter(silAdapter);
						lvSaleInfo.setVisibility(View.VISIBLE);
					} else {
						lvSaleInfo.setVisibility(View.GONE);
					}
				}
               if(msg.what==1){
            	   // Code 1 appends to the existing adapter, which therefore has to have been
            	   // created by an earlier code 0 reply.
            	   silAdapter.addPage(saleInfoList);
                   silAdapter.notifyDataSetChanged();
               }
               // A page shorter than the page size is the last one, for example 7 entries, so the
               // footer is removed.
               if (saleInfoList.size()<Integer.parseInt("10")) {
                	 Tools.removeFooterView(lvSaleInfo, msg.what);
				}
               
			}else {
				// A null or empty page also removes the footer, and on the first page the list is
				// hidden as well.
				Tools.removeFooterView(lvSaleInfo, msg.what);
				if (msg.what == 0) {
					lvSaleInfo.setVisibility(View.GONE);
				}
			}  
		} catch (Exception e) {
			ObjectUtil.writeLog("json数据转换失败", e.getLocalizedMessage());
			// On a parse failure the first page hides the list, while a later page only hides the
			// loading layout.
			if(msg.what == 0){
				Tools.removeFooterView(lvSaleInfo);
				lvSaleInfo.setVisibility(View.GONE);
			}else {
				Tools.mLoadLayout.setVisibility(View.GONE);
			}
		}
		
		// Reached on every path, including after a caught exception.
		ProgressDialogUtil.hideDialog();
	}
	
	
	    /**
	     *   描述: 所有方案处理
	     *    @param msg
	     *    @return
	     *    @throws Exception
	     * 	   返回类型 	List<SaleInfo>
	     */
	    private List<SaleInfo> getSaleInfoList(Message msg) throws Exception{
	    	
	        // Returns null when the reply carries no array; listSaleInfo treats that the same as
	        // an empty page.
	        JSONArray dataJA = Tools.responseDataJSONArray(msg, mContext);
	        
	        if (ObjectUtil.isNotEmpty(dataJA)) {
				List<SaleInfo> list = new LinkedList<SaleInfo>();
				
				SaleInfo saleInfo;
				list.clear();
				
				for (int i = 0; i < dataJA.length(); i++) {
					// optJSONObject yields null for entries that are not objects, getSaleInfo then
					// returns null, and the entry is skipped.
					saleInfo = getSaleInfo(dataJA.optJSONObject(i));
					if (ObjectUtil.isNotEmpty(saleInfo)) {
						list.add(saleInfo);
					}	
				}

				return list;
	        }
			
	        return null;	
	    }
	
	

    /**
     *   描述: 方案处理
     *    @param tempobj
     *    @return
     *  返回类型 	SaleInfo
     */
    private SaleInfo getSaleInfo(JSONObject tempobj){
		SaleInfo info;
		if (ObjectUtil.isNotEmpty(tempobj)) {
			info = new SaleInfo();
			// The id is set only when its string form passes the check; the text fields fall back
			// to "".
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("promotionsid"))) {
				info.setPromotionsid(tempobj.optLong("promotionsid"));
			}
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("title"))) {
				info.setTitle(tempobj.optString("title"));
			} else {
				info.setTitle("");
			}
		    if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("content"))) {
		    	info.setContent(tempobj.optString("content"));
		    }else {
		    	info.setContent("");
			}
		    if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("createtime"))) {
		    	info.setCreatetime(tempobj.optString("createtime"));
		    } else {
		    	info.setCreatetime("");
			}
		    
			// Up to three thumbnails are collected in the order thumb1, thumb2, thumb3, and the
			// list is set only if at least one is present.
			List<String> thumbs = new LinkedList<String>();
		    
			thumbs.clear();
			
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("thumb1"))) {
				thumbs.add(tempobj.optString("thumb1"));
			}
			
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("thumb2"))
					 ) {
				thumbs.add(tempobj.optString("thumb2"));
			}
			
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("thumb3"))
					) {
				thumbs.add(tempobj.optString("thumb3"));
			}
			
			if (ObjectUtil.isNotEmpty(thumbs)) {
				info.setThumbs(thumbs);
			}
			
			
		} else {
			info = null;
		}
        return info;
	}
    
    
    /**
     *   描述: 门店解析
     *    @param tempobj
     *    @return
     * 	  返回类型 	Store
     */
    private Store getStore(JSONObject tempobj){
    	Store temp;
		if (ObjectUtil.isNotEmpty(tempobj)) {
			
			temp = new Store();
			// Fields that fail the check are left unset (id, grade, status, logo) or defaulted to
			// "" or 0; a missing commentscount therefore becomes 0 and sends setData into its
			// no-comment branch.
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("weshopid"))) {
				temp.setWeShopId(tempobj.optLong("weshopid"));
			}
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("weshopname"))) {
				temp.setWeShopName(tempobj.optString("weshopname"));
			} else {
				temp.setWeShopName("");
			}
			
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("grade"))) {
				temp.setStars(tempobj.optDouble("grade"));
			}
			
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("status"))) {
				temp.setStatus(tempobj.optInt("status"));
			}
			
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("weshoplogo"))) {
				temp.setWeShopLogo(tempobj.optString("weshoplogo"));
			}
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("telephone"))) {
				temp.setTelephone(tempobj.optString("telephone"));
			} else {
				temp.setTelephone("");
			}
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("userid"))) {
				temp.setUserId(tempobj.optInt("userid"));
			} else {
				temp.setUserId(0);
			}
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("commentscount"))) {
				temp.setCommentscount(tempobj.optInt("commentscount"));
			} else {
				temp.setCommentscount(0);
			}
			
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("address"))) {
				temp.setAddress(tempobj.optString("address"));
			} else {
				temp.setAddress("");
			}

		} else {
			temp = null;
		}
        return temp;
	}
    
    

	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_telephone:

			// ACTION_DIAL opens the dialer with the number filled in, without placing the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ store.getTelephone()));
			startActivity(intent);
			break;
		case R.id.tv_comment:
			if (ObjectUtil.isNotEmpty(store)
					&& ObjectUtil.isNotEmpty(store.getWeShopId())) {
				// 前往评论页面
				bundle = new Bundle();
				// With existing comments, the comment list opens with the shop and user ids as
				// strings.
				if (hasComment) {
					bundle.putString("weshopid", "" + store.getWeShopId());
					bundle.putString("userid", ""+store.getUserId());
					Tools.changeActivity(
							this,
							StoreCommentListActivity.class,
							bundle);
				} else {
					boolean isLogined = App.dataSharedPreferences.getBoolean(
							"logined", false);
					// A logged-in user goes straight to CommentActivity with fromFlag 0 and the
					// shop id.
					if (isLogined) {
						bundle.putInt("fromFlag", 0);
						bundle.putString("weshopid", "" + store.getWeShopId());
						Tools.changeActivity(this, CommentActivity.class,
								bundle);
					} else {

						// Otherwise LoginActivity opens with jumpto 6 and the same fromFlag and
						// ids.
						Bundle b = new Bundle();
						b.putInt("jumpto", 6);
						b.putInt("fromFlag", 0);
						b.putString("weshopid", "" + store.getWeShopId());
						b.putString("userid", ""+store.getUserId());
						Tools.changeActivity(this, LoginActivity.class,
								b);
					}

				}
			}
			break;
		}
	}

	
	
	
	/**
	 * Item taps are received but trigger nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	   // For example, a first visible item of 5 with 6 rows visible gives a last index of 10.
	   visibleLastIndex = firstVisibleItem + visibleItemCount - 1;		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// For example, 10 entries plus the footer give a count of 11, so stopping with index 10
		// visible loads the next page.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&  visibleLastIndex == lvSaleInfo.getCount()-1) {
			// The page number is increased in the shared params before it is copied, so each load
			// at the bottom asks for the following page.
			params.put("page", String.valueOf(Integer.parseInt(params.get("page"))+1));
			final Map<String, String> pageParams = new LinkedHashMap<String, String>(params);
			ObjectUtil.startThreed(new Runnable() {
				
				@Override
				public void run() {
					// Requests the page with a copy of the params taken when the page was chosen.
					ObjectUtil.startThreed(new ThreedRequest(handler, 1, pageParams,
							"we_shop_detail_promoinfo"));
				}
			});
			
		}
		
	}

	

}
