/*
 * Lists shops one page of ten at a time, with search by name, endless scrolling and a favorite
 * result tip. onCreate hands off to onCreateInfo; the hook methods here set up the layout, views,
 * query parameters, first request and listeners. All list results come back to handleMessage. what
 * 0 replaces the list and is used for the first load and for a search, and what 1 appends a page
 * when scrolling stops at the bottom. The adapter is given the handler, and its favorite results
 * arrive as what 2, which reloads page 1 with the current search term. Tapping a row opens
 * ShopIndexActivity with the shop's id, but only when no areaid was passed in.
 */
package com.gardarel.ncp.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.ShopSearchAdapter;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.baseview.EditTextWithDel;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Shop;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 店铺列表页面
 * 
 */
@SuppressLint("HandlerLeak")
public class ShopSearchActivity extends BaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Either the areaid extra as text or an empty string; it is also used to decide whether a row
	 * tap opens a shop.
	 */
	private String areaid;
	private EditTextWithDel searchEdit;

	/**
	 * Written by onScroll and read by onScrollStateChanged to tell when the last row is showing.
	 */
	private int visibleLastIndex = 0;
	private ShopSearchAdapter ssa;
	private ListView listView;
	private List<Shop> list;
	private LinearLayout ll_no_data;
	private ImageView imageSearch;
	/**
	 * The one query shared by the first load, the search and paging; paging raises page in place,
	 * and each request is sent a copy, so a later change does not alter a request that was already
	 * sent.
	 */
	private Map<String, String> params = new LinkedHashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreateInfo(savedInstanceState);
	}

	/**
	 * 初始化页面并显示加载提示
	 */
	@Override
	public void initActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_search);
		ProgressDialogUtil.showDialog(this, getString(R.string.tip), getString(R.string.tipinfo));
	}

	/**
	 * 获取当前Activity中所有控件
	 */
	@Override
	public void findAll() {
		listView = (ListView) findViewById(R.id.listView1);
		ll_no_data = (LinearLayout) findViewById(R.id.empty_view);
		Tools.addFooterView(listView, this);
		imageSearch = (ImageView) findViewById(R.id.shop_search);
	}

	/**
	 * 设置请求参数
	 */
	@Override
	public void getParams_2() {
		// The area id comes from the areaid extra as a long turned into text.
		areaid = ObjectUtil.isNotEmpty(getIntent().getExtras()) && ObjectUtil.isNotEmpty(getIntent().getExtras().getLong("areaid")) ? getIntent().getExtras().getLong("areaid") + "" : "";// 区域ID
		params = new LinkedHashMap<String, String>();
		params.clear();
		params.put("shopName", ""); // 店铺名称，搜索时为搜索词
		// userid is sent only when logged in.
		if (App.dataSharedPreferences.getBoolean("logined", false)) {
			params.put("userid", App.dataSharedPreferences.getString("userid", "0")); // 用户ID
		}
		params.put("areaid", areaid); // 区域ID
		params.put("page", "1"); // 当前页
		params.put("pageSize", "10"); // 每页显示的个数
		params.put("site_area_id", App.dataSharedPreferences.getString("stationId", "440300")); // 默认站点是440300
		params.put("type", "1");
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (ObjectUtil.isNotEmpty(msg)) {
			switch (msg.what) {
			case 200:
				setImgSrc(msg);
				break;
			case 0:
				listShop(msg);
				break;
			case 1:
				listShop(msg);// 滑动加载
				break;
			case 404:
				Tools.errorTip(this, R.string.neterror);
				break;
			case 2:
				// -1 means the reply code could not be read, and it gets the same error tip as any
				// code other than 0, 5 or 6.
				int code = Tools.getJsonCode(msg);
				if (code != -1) {
					if (code == 0) {// 0表示收藏成功，5、6为已收藏
						Tools.errorTip(this, R.string.favorite_success);
						// On success, getParams_2 resets the page to 1 and the current search term
						// is kept before reloading. This refreshes the list's favorite flags.
						String shopName = this.params.get("shopName");
						this.getParams_2();
						this.params.put("shopName", shopName);
						this.defaultRequest();
					} else if (code == 5 || code == 6) {
						Tools.errorTip(this, R.string.favorite_has);
					} else {
						Tools.errorTip(this, R.string.favorite_error);
					}
				} else {
					Tools.errorTip(this, R.string.favorite_error);
				}
				// The progress dialog is hidden after any favorite result, success or not.
				ProgressDialogUtil.hideDialog();
				break;
			}
		}
		return true;
	}

	@Override
	public void defaultRequest() {
		ObjectUtil.startThreed(new ThreedRequest(handler, 0, new LinkedHashMap<String, String>(params), "shop_search")); // 店铺搜索
		
	}

	@Override
	public void bindBtnEvent() {
		imageSearch.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
	}

	/**
	 * 设置ListView数据
	 * 
	 * @param msg
	 */
	public void listShop(Message msg) {
		// jsonObject is an inherited field; the reply is an object whose entries are keyed "0",
		// "1" and so on, and the loop reads them by index. If a key is missing, optJSONObject
		// gives null and the catch below handles the failure.
		this.jsonObject = Tools.responseDataJsonObject(msg, this);
		if (ObjectUtil.isNotEmpty(this.jsonObject)) {
			// A fresh list per reply: on what 0 it becomes the adapter's data, and on what 1 it is
			// appended as one page.
			list = new ArrayList<Shop>();
			list.clear();
			Tools.mLoadLayout.setVisibility(View.VISIBLE);
			try {
				JSONObject temp;
				for (int i = 0; i < this.jsonObject.length(); i++) {
					temp = this.jsonObject.optJSONObject(String.valueOf(i));
					Shop shop = new Shop();
					shop.setShopName(temp.optString("shopname"));
					shop.setShopId(temp.optString("userid"));
					shop.setIsFav(temp.optInt("isfav"));
					shop.setBrand(temp.optString("brand"));
					shop.setStar(temp.optDouble("membergrade"));
					shop.setLogpic(temp.optString("thumb"));
					list.add(shop);
				}
				// Fewer entries than the page size of 10 means this is the last page, so the
				// loading footer is hidden; for example, 7 shops hide it. A full last page leaves
				// it visible, and the next empty reply hides it in the else branch below.
				if (this.jsonObject.length() < Integer.parseInt("10")) {
					Tools.mLoadLayout.setVisibility(View.GONE);
				}
				if (msg.what == 0) {// 首次加载
					ssa = new ShopSearchAdapter(this, list, this.handler);
					// A reply that parses but holds no entries shows the empty view in place of
					// the list.
					if (ssa.getCount() > 0) {
						listView.setAdapter(ssa);
						listView.setVisibility(View.VISIBLE);
						ll_no_data.setVisibility(View.GONE);
					} else {
						ll_no_data.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					ProgressDialogUtil.hideDialog();
				}

				if (msg.what == 1) {// 滑动加载追加数据
					// Only for what 1: ssa is reused here, so it must already exist from a first
					// load.
					ssa.addPage(list);
					ssa.notifyDataSetChanged();
				}

			} catch (Exception e) {
				ObjectUtil.writeLog("json数据转换失败", e.getLocalizedMessage());
				if (msg.what == 0) {// 首次加载
					Tools.removeFooterView(listView);
					ll_no_data.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				} else {
					Tools.mLoadLayout.setVisibility(View.GONE);
				}
			}
		} else {
			// On a first load the footer is removed and the empty view shown; on a scroll load
			// only the footer is hidden and a no-more-data tip shown.
			if (msg.what == 0) {// 首次加载
				Tools.removeFooterView(listView);
				ll_no_data.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				Tools.errorTip(this, R.string.nodata);
			} else {
				Tools.mLoadLayout.setVisibility(View.GONE);
				Tools.errorTip(this, R.string.nomoredata);
			}
		}
	}

	/**
	 * 2个手势触发器阶段 1当滚动状态改变时被调用 状态为SCROLL_STATE_IDLE,SCROLL_STATE_FLING,SCROLL_STATE_TOUCH_SCROLL
	 * 2滚动时调用
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, with rows 5 to 10 showing, firstVisibleItem 5 and visibleItemCount 6 give
		// 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A new page is asked for each time scrolling stops with the last row in view.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == listView.getCount() - 1) {
			// The page number in params goes up by one, for example "1" to "2"; a later search or
			// favorite reload sets it back to 1.
			params.put("page", String.valueOf(Integer.parseInt(params.get("page")) + 1));// 用于刷新后的数据分页
			// A copy taken now, so the request uses this page number even if params changes before
			// the request runs.
			final Map<String, String> pageParams = new LinkedHashMap<String, String>(params);
			ObjectUtil.startThreed(new Runnable() {
				@Override
				public void run() {
					ObjectUtil.startThreed(new ThreedRequest(handler, 1, pageParams, "shop_search"));// 用于刷新后的数据分页
				}
			});
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps do nothing when an area id was passed in.
		if (!ObjectUtil.isNotEmpty(areaid)) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("shop_id", ((Shop) parent.getAdapter().getItem(position)).getShopId());
			changeActivity(this, ShopIndexActivity.class, bundle);
		}
	}

	@Override
	public void onClick(View v) {
		// The search field is looked up again on each click, and page goes back to 1 so results
		// replace the list via what 0 instead of being appended.
		searchEdit = (EditTextWithDel) this.findViewById(R.id.search_value);
		this.params.put("page", "1");
		this.params.put("shopName", searchEdit.getText().toString().trim());
		ProgressDialogUtil.showDialog(this, getString(R.string.tip), getString(R.string.tipinfo));
		ObjectUtil.startThreed(new ThreedRequest(handler, 0, new LinkedHashMap<String, String>(params), "shop_search"));
	}

}
