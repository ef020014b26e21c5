/*
 * Shows one group-buy item that the previous screen passed in, loads its full details and a short
 * list of other group buys from the server, and lets the user order it. findAll reads the
 * "activitygoods" extra into pushedAg, and getParams_2 uses its actgoodsid to start two background
 * requests whose replies come back to handleMessage under what 0 and LISTCODE. The detail reply is
 * parsed by getActGoods into activityGoods, which the display, click handlers and order check all
 * read afterwards. Ordering takes two steps: onClick checks login and the typed quantity,
 * checkAmountRequest asks the server for the remaining allowance, and checkBuyNum compares the two
 * before handing the item to the order screen.
 */
package com.gardarel.ncp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.OtherActivityGoodsListAdapter;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.ActivityGoods;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own click listener and list-item listener, and receives request replies in
 * handleMessage, keyed by the what codes below.
 */
public class GroupBuyDetailActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Context mContext;
	private ListView lvOtherActivityGoods;
	private TextView tvTitle, activityPrice, goodsPriceOriginal, tvUnit,
			maxAmount, goodsSales, leftTime, deliveryRange, tvCommentNum,
			tvActDesc, shopName;
	private EditText etBuyNum;
	private Button btnGoOrder;
	private ImageView groupBuyPic;
	private LinearLayout llTitle, llShop, llComment,llOther;

	/**
	 * These reply codes must stay distinct from each other and from 0, which handleMessage
	 * reserves for the detail reply.
	 */
	private static final int LISTCODE = 1;
	private static final int CHECKAMOUNTCODE = 2;

	private OtherActivityGoodsListAdapter oaglAdapter;
	private List<ActivityGoods> otherActivityGoods;
	private ActivityGoods pushedAg;// 上一个页面传递过来的参数
	private ActivityGoods activityGoods;// 本页面请求到的数据，用于提交，传递等

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreateInfo(savedInstanceState);
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		// super.onCreate runs here rather than in onCreate, and it must come before
		// setContentView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupbuy_detail);
		this.mContext = this;
	}

	@Override
	public void findAll() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		activityPrice = (TextView) findViewById(R.id.activity_price);
		goodsPriceOriginal = (TextView) findViewById(R.id.goods_price_original);
		tvUnit = (TextView) findViewById(R.id.tv_unit);
		maxAmount = (TextView) findViewById(R.id.maxamount);
		goodsSales = (TextView) findViewById(R.id.goods_sales);
		leftTime = (TextView) findViewById(R.id.left_time);
		deliveryRange = (TextView) findViewById(R.id.delivery_range);
		tvCommentNum = (TextView) findViewById(R.id.tv_comment_num);
		tvActDesc = (TextView) findViewById(R.id.tv_act_desc);
		shopName = (TextView) findViewById(R.id.shop_name);

		groupBuyPic = (ImageView) findViewById(R.id.groupbuy_pic);
		etBuyNum = (EditText) findViewById(R.id.et_buy_num);
		btnGoOrder = (Button) findViewById(R.id.btn_go_order);

		llTitle = (LinearLayout) findViewById(R.id.ll_title);
		llShop = (LinearLayout) findViewById(R.id.ll_shop);
		llComment = (LinearLayout) findViewById(R.id.ll_comment);
		llOther=(LinearLayout) findViewById(R.id.ll_other);

		lvOtherActivityGoods = (ListView) findViewById(R.id.lv_otherActivtyGoods);

		// bundle is the inherited field, and onClick and checkBuyNum later reuse it for outgoing
		// extras. If the extra is missing, pushedAg stays null and getParams_2 sends no request.
		bundle = getIntent().getExtras();
		if (ObjectUtil.isNotEmpty(bundle)) {
			if (ObjectUtil.isNotEmpty(bundle.getSerializable("activitygoods"))) {
				pushedAg = (ActivityGoods) bundle
						.getSerializable("activitygoods");
			}
		}
	}

	@Override
	public void bindBtnEvent() {
		btnGoOrder.setOnClickListener(this);
		llTitle.setOnClickListener(this);
		llShop.setOnClickListener(this);
		llComment.setOnClickListener(this);
		lvOtherActivityGoods.setOnItemClickListener(this);
	}

	@Override
	public void getParams_2() {
		if (ObjectUtil.isNotEmpty(pushedAg)) {
			// params may still be null on the first call, and it is cleared on later calls such as
			// the reload after login.
			if(!ObjectUtil.isNotEmpty(params)){
				params=new LinkedHashMap<String,String>();
			}
			params.clear();
			// Sends the stored user id only while the logined flag is true, and "0" otherwise.
			params.put(
					"userid",
					App.dataSharedPreferences.getBoolean("logined",
							false) ? App.dataSharedPreferences.getString(
							"userid", "0") : "0");
			params.put("actgoodsid",
					new StringBuilder(String.valueOf(pushedAg.getActgoodsid()))
							.toString());
			params.put("type", "1");
			// The detail reply reaches getActDetail, which calls ProgressDialogUtil.hideDialog.
			// The list reply hides nothing.
			Tools.openTipDialog(this);
			ObjectUtil.startThreed(new ThreedRequest(handler,
					0, params, "groupbuy_detail"));
			
			/**
			 * 其他团购
			 */
			Map<String, String> listparams=new LinkedHashMap<String, String>();
			// Uses a new map rather than params, so the keys of this request stay apart from those
			// of the detail request just started.
			listparams.clear();
			listparams.put(
					"userid",
					App.dataSharedPreferences.getBoolean("logined",
							false) ? App.dataSharedPreferences.getString(
							"userid", "0") : "0");
			listparams.put("actgoodsid",
					new StringBuilder(String.valueOf(pushedAg.getActgoodsid()))
							.toString());
			// Asks for the first page with a page size of 3.
			listparams.put("page", "1");
			listparams.put("pageSize", "3");
			// Falls back to the given station code when no stationId has been saved.
			listparams.put("site_area_id",
					App.dataSharedPreferences.getString("stationId", "440300"));
			listparams.put("type", "1");
			ObjectUtil.startThreed(new ThreedRequest(handler,
					LISTCODE, listparams, "groupbuy_list"));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 11 matches the login launch in onClick. On RESULT_OK the caller is told
		// too, and the detail is requested again so the new userid is sent. On result 3 that code
		// is passed up and the screen closes.
		if (requestCode == 11) {
			switch (resultCode) {
			case RESULT_OK:
				setResult(RESULT_OK);
				getParams_2();
				break;
			case 3:
				setResult(3);
				finish();
				break;

			default:
				break;
			}
		}

	}
	
	/**
	 * 检查购买数量
	 */
	private void checkAmountRequest() {
		// Reads activityGoods, so it relies on the detail reply having been parsed first.
		if(!ObjectUtil.isNotEmpty(params)){
			params=new LinkedHashMap<String,String>();
		}
		params.clear();
		params.put(
				"userid",
				App.dataSharedPreferences.getBoolean("logined",
						false) ? App.dataSharedPreferences.getString(
						"userid", "0") : "0");
		params.put("goodsid", activityGoods.getGoodsid() + "");
		params.put("activityid", new StringBuilder(String.valueOf(activityGoods.getActivityid())).toString());
		params.put("sku_id", new StringBuilder(String.valueOf(activityGoods.getSkuid())).toString());
		params.put("type", "1");
		Tools.openTipDialog(this);
		ObjectUtil.startThreed(new ThreedRequest(handler,
				CHECKAMOUNTCODE, params, "groupbuy_check_tuanamount"));
		
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Returns true for every message, including codes it does not handle.
		switch (msg.what) {
		case 0:
			getActDetail(msg);
			break;
		case LISTCODE:
			listGroupBuy(msg);
			break;
		case CHECKAMOUNTCODE:
			// A null reply shows a toast and no navigation follows. The dialog is hidden in both
			// cases.
			JSONObject amountJO=Tools.responseDataJsonObject(msg, mContext);
			if(ObjectUtil.isNotEmpty(amountJO)){
				checkBuyNum(amountJO.optInt("amount"));
			}else{
				Tools.openToastShort(mContext, "网络异常，请重试！");
			}
			ProgressDialogUtil.hideDialog();
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * Checks are made in order: the typed number, then the server allowance amount, then
	 * limitamount as stock. For example, with amount 5, limitamount 3 and buynum 4, 4 ≤ 5 passes
	 * but 4 > 3 shows the stock toast. A buynum of 2 goes on to the order screen.
	 */
	private void checkBuyNum(int amount){
		int buynum;
		try{
			// Non-digits, or values beyond int range such as "99999999999", throw
			// NumberFormatException and end the check with a toast.
			buynum=Integer.valueOf(etBuyNum.getText().toString());
		}catch(NumberFormatException e){
			Tools.openToastShort(this, "请正确填写购买数量为大于0的正整数");
			return;
		}
		if(ObjectUtil.isNotEmpty(activityGoods)){
			if(amount<1){
				Tools.openToastShort(this, "您购买的数量已经达到限购数量。");
			}else{
				if(buynum>amount){
					Tools.openToastShort(this, "您还能购买"+amount+"件");
				}else{
					if(buynum>activityGoods.getLimitamount()){
						Tools.openToastShort(this, "商品库存不足，请选购其它商品。");	
					}else{
						// The chosen quantity goes into amount on the shared activityGoods object,
						// which is the one sent on to the order screen.
						activityGoods.setAmount(buynum);
						// Clearing removes earlier extras, such as the incoming activitygoods,
						// before the new ones are added.
						bundle.clear();
						// The saving is added only when marketprice is above actprice. For
						// example, 12.5 and 9.5 with buynum 2 puts 6.0. When getActGoods filled
						// marketprice from myactprice, the difference is 0 and no key is put.
						if(activityGoods.getMarketprice()>0&&(activityGoods.getMarketprice()-activityGoods.getActprice())>0){
							bundle.putDouble("economizemoney", (activityGoods.getMarketprice()-activityGoods.getActprice())*buynum);
						}
						bundle.putSerializable("activitygoods", activityGoods);
						Tools.changeActivity(this, SaveOrderForGroupBuyActivity.class,bundle);
					}
				}
			}
		}
	}

	/**
	 * A null reply swaps the whole layout for the load-fail view. In that case activityGoods keeps
	 * its earlier value, which is null on first load.
	 */
	private void getActDetail(Message msg) {
		JSONObject dataJO = Tools.responseDataJsonObject(msg, mContext);
		if (ObjectUtil.isNotEmpty(dataJO)) {
			activityGoods = getActGoods(dataJO);
			getData(activityGoods);
		} else {
			setContentView(R.layout.view_load_fail);
		}
		ProgressDialogUtil.hideDialog();
	}

	@SuppressWarnings("deprecation")
	private void getData(ActivityGoods activityGoods) {
		tvTitle.setText(activityGoods.getTitle());
		activityPrice.setText("¥" + activityGoods.getActprice());
		tvUnit.setText("/" + activityGoods.getUnit());
		goodsPriceOriginal.setText("¥"+ObjectUtil.formatPriceStr(activityGoods.getMarketprice()));
		Tools.setMiddleLine(goodsPriceOriginal);
		maxAmount.setText(String.format(
				getString(R.string.limit_buynum),
				activityGoods.getMaxamount()));
		goodsSales.setText(String.format(
				getString(R.string.sold_num), activityGoods.getOrdercount()));
		deliveryRange
				.setText(String.format(
						getString(R.string.delivery_range),
						activityGoods.getDeliveryrange()));
		String commentnum=String.format(
				getString(R.string.comment_num),
				activityGoods.getCommentcount());
		// Colours characters 0 through length-4 with color_f90 and leaves the last three
		// characters uncoloured. For a 10-character string, characters 0 to 6 are coloured.
		Tools.setColorText(mContext,
				commentnum, R.color.color_f90,
				0, commentnum.length()-3,
				tvCommentNum);
		tvActDesc.setText(String.format(
				getString(R.string.act_desc),
				activityGoods.getActivitydesc()));
		shopName.setText(String.format(
				getString(R.string.shop_name),
				activityGoods.getShopname()));
		// The quantity is reset to 1 each time the detail loads, including the reload after login.
		etBuyNum.setText("1");
		App.getInstance();
		App.mImageWorker.loadBitmap("http://203.0.113.10:82/"
				+ activityGoods.getThumb() + "?w=300",
				groupBuyPic);

		// By how these branches use it, timeLag(a, b) is negative when b is earlier than a. So
		// this branch means now is before the start time, and the countdown below uses
		// timeLag(now, start), which is positive.
		if (Tools.timeLag(activityGoods.getStarttime(),
				activityGoods.getNowtime()) < 0) {// 未开始
			leftTime.setText(String
					.format(getString(R.string.start_time_left),
							Tools.formatDuring(
									mContext,
									Tools.timeLag(
											activityGoods.getNowtime(),
											activityGoods.getStarttime()))));
			btnGoOrder.setText(getString(R.string.not_start));
			btnGoOrder.setBackgroundDrawable(getResources()
					.getDrawable(
							R.drawable.red_corner_btn_selector_for_groupbuy));
			// The button is disabled only in the not-started, ended and sold-out branches. In the
			// others it is left as it is.
			btnGoOrder.setEnabled(false);
		} else {
			// An end time at or before now counts as ended.
			if (Tools.timeLag(activityGoods.getNowtime(),
					activityGoods.getEndTime()) <= 0) {
				leftTime.setText(getString(R.string.already_end));
				btnGoOrder.setText(getString(R.string.already_end));
				btnGoOrder.setBackgroundDrawable(getResources()
						.getDrawable(
								R.drawable.gray_corner_btn_selector));
				btnGoOrder.setEnabled(false);
			} else {
				leftTime.setText(String.format(
						getString(R.string.end_time_left),
						Tools.formatDuring(
								mContext,
								Tools.timeLag(
										activityGoods.getNowtime(),
										activityGoods.getEndTime()))));
				// A limitamount below 1 is shown as sold out. checkBuyNum compares the same field
				// against the typed quantity as stock.
				if(activityGoods.getLimitamount()<1){
					btnGoOrder.setText(getString(R.string.sell_out));
					btnGoOrder.setBackgroundDrawable(getResources()
							.getDrawable(
									R.drawable.gray_corner_btn_selector));
					btnGoOrder.setEnabled(false);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ll_title:
			// Like the other branches, this reads activityGoods filled by getActDetail.
			if (ObjectUtil.isNotEmpty(activityGoods.getGoodsid())) {
				bundle.clear();
				// GoodsActivity reads the goods id as the String extra itemid.
				bundle.putString("itemid", String.valueOf(activityGoods.getGoodsid()));
				changeActivity(this, GoodsActivity.class, bundle);
			}
			break;
		case R.id.btn_go_order:// 提交订单
			// A logged-out user is sent to login with jumpto 4 and request code 11, which
			// onActivityResult handles.
			if(!App.dataSharedPreferences.getBoolean("logined",false)){
				Tools.openToastShort(this, "请先登录买家账号，才能参与团购。");
				// This local bundle shadows the inherited field, so the field's contents are left
				// untouched.
				Bundle bundle=new Bundle();
				bundle.putInt("jumpto",4);
				Tools.changeActivityForResult(this, LoginActivity.class,bundle,11);
			}else{
				// Only an empty field and the literal "0" are rejected here. Every other value
				// goes to the server, and checkBuyNum parses it after the reply.
				if(ObjectUtil.isNotEmpty(etBuyNum.getText().toString())&&!etBuyNum.getText().toString().equals("0")){
					checkAmountRequest();
				}else{
					Tools.openToastShort(this, "请正确填写购买数量为大于0的正整数");
				}
			}
			
			break;
		case R.id.ll_comment:
			// 跳到商品评论页
			if (ObjectUtil.isNotEmpty(activityGoods.getGoodsid())) {
				bundle.clear();
				bundle.putString("goodsid", activityGoods.getGoodsid() + "");
				changeActivity(this, GoodsCommentActivity.class, bundle);
			}
			break;
		case R.id.ll_shop:
			// shopid holds the "userid" value from the JSON, as set in getActGoods.
			if (ObjectUtil.isNotEmpty(activityGoods.getShopid())) {
				bundle.clear();
				bundle.putString("shop_id", activityGoods.getShopid());
				changeActivity(this, ShopIndexActivity.class, bundle);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long idLong) {
		// Opens a new instance of this screen for the tapped item and finishes this one, so Back
		// does not return here.
		bundle = new Bundle();
		bundle.putSerializable("activitygoods", (ActivityGoods) adapterView
				.getAdapter().getItem(position));
		Tools.changeActivity(this, GroupBuyDetailActivity.class, bundle);
		finish();
	}

	/**
	 * An empty or null list, or any exception while parsing, hides the whole llOther section.
	 */
	private void listGroupBuy(Message msg) {
		try {
			otherActivityGoods = getActGoodsList(msg);
			if(ObjectUtil.isNotEmpty(otherActivityGoods)){
				oaglAdapter = new OtherActivityGoodsListAdapter(mContext,
						otherActivityGoods);
				lvOtherActivityGoods.setAdapter(oaglAdapter);
				// The list height is set from its children, with the height computed by Tools.
				Tools.setListViewHeightBasedOnChildren(lvOtherActivityGoods);
			}else{
				llOther.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			ObjectUtil.writeLog("json数据转换失败", e.getLocalizedMessage());
			llOther.setVisibility(View.GONE);
		}

	}

	/**
	 * Returns null for an empty or missing array, which listGroupBuy treats as no other items.
	 * Entries that optJSONObject cannot read as objects give null from getActGoods and are
	 * skipped.
	 */
	private List<ActivityGoods> getActGoodsList(Message msg) throws Exception {
		JSONArray dataJA = Tools.responseDataJSONArray(msg,
				mContext);
		if (ObjectUtil.isNotEmpty(dataJA)) {
			List<ActivityGoods> agl = new LinkedList<ActivityGoods>();
			// The list is already empty at this point.
			agl.clear();
			for (int i = 0; i < dataJA.length(); i++) {
				ActivityGoods ag = getActGoods(dataJA
						.optJSONObject(i));
				if (ObjectUtil.isNotEmpty(ag)) {
					agl.add(ag);
				}
			}
			return agl;
		} else {
			return null;
		}
	}

	/**
	 * Returns null only for a null or empty object. Otherwise, each string field missing from the
	 * JSON gets "" and each numeric field gets 0. shopid, activityid, actgoodsid and goodsid are
	 * set only when present and otherwise keep whatever ActivityGoods starts with.
	 */
	private ActivityGoods getActGoods(JSONObject tempobj) {
		ActivityGoods activityGoods = null;
		if (ObjectUtil.isNotEmpty(tempobj)) {
			activityGoods = new ActivityGoods();
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("title"))) {
				activityGoods.setTitle(tempobj.optString("title"));
			} else {
				activityGoods.setTitle("");
			}

			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("thumb"))) {
				activityGoods.setThumb(tempobj.optString("thumb"));
			} else {
				activityGoods.setThumb("");
			}

			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("unit"))) {
				activityGoods.setUnit(tempobj.optString("unit"));
			} else {
				activityGoods.setUnit("");
			}

			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("sendareas"))) {
				activityGoods.setDeliveryrange(tempobj
						.optString("sendareas"));
			} else {
				activityGoods.setDeliveryrange("");
			}

			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("shopname"))) {
				activityGoods.setShopname(tempobj.optString("shopname"));
			} else {
				activityGoods.setShopname("");
			}

			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("starttime"))) {
				activityGoods.setStarttime(tempobj.optString("starttime"));
			} else {
				activityGoods.setStarttime("");
			}

			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("nowtime"))) {
				activityGoods.setNowtime(tempobj.optString("nowtime"));
			} else {
				activityGoods.setNowtime("");
			}

			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("endtime"))) {
				activityGoods.setEndTime(tempobj.optString("endtime"));
			} else {
				activityGoods.setEndTime("");
			}

			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("myactprice"))) {
				activityGoods.setActprice(tempobj.optDouble("myactprice"));
			} else {
				activityGoods.setActprice(0.0);
			}

			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("myprice"))) {
				activityGoods.setOriginalprice(tempobj.optDouble("myprice"));
			} else {
				activityGoods.setOriginalprice(0.0);
			}
			
			// marketprice falls back to myactprice when it is absent or not positive. For example,
			// marketprice "0" with myactprice 9.9 stores 9.9, so no saving is computed later.
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("marketprice"))&&tempobj.optDouble("marketprice")>0) {
				activityGoods.setMarketprice(tempobj.optDouble("marketprice"));
			} else if (ObjectUtil.isNotEmptyAndNaN(tempobj
					.optString("myactprice"))) {
				activityGoods.setMarketprice(tempobj.optDouble("myactprice"));
			} else {
				activityGoods.setMarketprice(0.0);
			}

			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("userid"))) {
				activityGoods.setShopid(tempobj.optString("userid"));
			}

			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("saleamount"))) {
				activityGoods.setSaleamount(tempobj.optInt("saleamount"));
			} else {
				activityGoods.setSaleamount(0);
			}

			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("limitamount"))) {
				activityGoods.setLimitamount(tempobj.optInt("limitamount"));
			} else {
				activityGoods.setLimitamount(0);
			}

			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("activityid"))) {
				activityGoods.setActivityid(tempobj.optInt("activityid"));
			}

			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("actgoodsid"))) {
				activityGoods.setActgoodsid(tempobj.optInt("actgoodsid"));
			}

			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("maxamount"))) {
				activityGoods.setMaxamount(tempobj.optInt("maxamount"));
			} else {
				activityGoods.setMaxamount(0);
			}

			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("goodsid"))) {
				activityGoods.setGoodsid(tempobj.optInt("goodsid"));
			}

			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("sku_id"))) {
				activityGoods.setSkuid(tempobj.optInt("sku_id"));
			} else {
				activityGoods.setSkuid(0);
			}

			// The JSON "amount" goes into sellAmount. The amount field itself is later set by
			// checkBuyNum to the quantity being bought.
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("amount"))) {
				activityGoods.setSellAmount(tempobj.optInt("amount"));
			} else {
				activityGoods.setSellAmount(0);
			}

			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("order_count"))) {
				activityGoods.setOrdercount(tempobj.optInt("order_count"));
			} else {
				activityGoods.setOrdercount(0);
			}

			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("commentcount"))) {
				activityGoods.setCommentcount(tempobj.optInt("commentcount"));
			} else {
				activityGoods.setCommentcount(0);
			}

			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("shengyutime"))) {
				activityGoods.setLefttime(tempobj.optLong("shengyutime"));
			} else {
				activityGoods.setLefttime(0L);
			}
			
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("activitydesc"))) {
				activityGoods.setActivitydesc(tempobj.optString("activitydesc"));
			} else {
				activityGoods.setActivitydesc("");
			}
			
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("privatecompany"))) {
				activityGoods.setPrivatecompany(tempobj.optString("privatecompany"));
			} else {
				// Unlike the other strings, privatecompany defaults to "0" rather than "".
				activityGoods.setPrivatecompany("0");
			}
			
		}
		return activityGoods;
	}

}
