/*
 * Lists the stores of one area in pages of 10. getParams_2 requests page 1 with what code 0, and
 * scrolling to the bottom requests the next page with what code 1. Both replies go to listStores,
 * which builds a new adapter for page 1 or appends to it for later pages. It marks the last page
 * when fewer than 10 stores come back. params holds the current page number between requests, and
 * each request gets its own copy. Tapping a store opens its detail screen with that Store.
 */
package com.gardarel.ncp.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.NearbyStoreListAdapter;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Store;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearbyStoreListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private LinearLayout ll_no_data;
	private ListView lvStores;
	private NearbyStoreListAdapter nslAdapter;
	private Context mContext;
	private String areaid;
	private List<Store> storeList;
	/**
	 * Updated on every scroll event and compared in onScrollStateChanged with the list's last
	 * position.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引
	/**
	 * Set while a next-page request is pending and cleared when its what-1 reply arrives, so only
	 * one page request runs at a time.
	 */
	private boolean loadingPage = false;
	/**
	 * Set once a page comes back short or empty; blocks further page requests until getParams_2
	 * resets it.
	 */
	private boolean lastPage = false;
	private Store store;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.onCreateInfo(savedInstanceState);
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_store_list);
		mContext = this;
		bundle = this.getIntent().getExtras();
		if(ObjectUtil.isNotEmpty(bundle)){
			// getLong returns 0 for a missing key, giving "0". Without any extras areaid stays
			// null, and getParams_2 then sends "0" instead.
			areaid=new StringBuilder().append(bundle.getLong("areaid")).toString();
		}
	}

	@Override
	public void findAll() {
		ll_no_data = (LinearLayout) findViewById(R.id.empty_view);
		lvStores = (ListView) findViewById(R.id.lv_stores);
		Tools.addFooterView(lvStores, this);
	}

	@Override
	public void bindBtnEvent() {
		lvStores.setOnItemClickListener(this);
		lvStores.setOnScrollListener(this);
	}

	@Override
	public void getParams_2() {
		if (!ObjectUtil.isNotEmpty(params)) {
			params = new LinkedHashMap<String, String>();
		}
		params.clear();
		params.put("areaid",ObjectUtil.isNotEmpty(areaid)?areaid:"0");
		params.put("page", "1");
		// Reset so a fresh load from page 1 can page again.
		lastPage = false;
		params.put("pageSize", "10");
		params.put("type", "1");
		Tools.openTipDialog(this);
		// Passes a copy, so a later page change in params does not alter this request.
		ObjectUtil.startThreed(new ThreedRequest(handler, 0,
				new LinkedHashMap<String, String>(params), "we_shop_list"));
	}

	@Override
	public void onResume() {
		// The flag is cleared before reloading, so one request to refresh causes one reload.
		if (App.refreshStoreList) {
			App.refreshStoreList = false;
			getParams_2();
		}
		super.onResume();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			listStores(msg);
			break;
		case 1:
			loadingPage = false;
			listStores(msg);
			break;
		}
		return true;
	}

	private void listStores(Message msg) {
		try {
			Tools.mLoadLayout.setVisibility(View.VISIBLE);
			storeList = getStoreList(msg);
			if (ObjectUtil.isNotEmpty(storeList)) {
				// Page 1 always gets a new adapter, which replaces any earlier list. An empty
				// adapter swaps in the empty view.
				if (msg.what == 0) {
					nslAdapter = new NearbyStoreListAdapter(this, storeList,
							handler); 
					if (nslAdapter.getCount() > 0) {
						lvStores.setAdapter(nslAdapter);
						lvStores.setVisibility(View.VISIBLE);
						ll_no_data.setVisibility(View.GONE);
					} else {
						ll_no_data.setVisibility(View.VISIBLE);
						lvStores.setVisibility(View.GONE);
					}
				}
				// Later pages are appended to the adapter built for page 1.
				if (msg.what == 1) {
					nslAdapter.addPage(storeList);
					nslAdapter.notifyDataSetChanged();
				}
				// A page smaller than the page size of 10 ends paging: 7 stores set lastPage. A
				// full page of 10 allows another request, which may come back empty and reach the
				// else branch.
				if (storeList.size() < Integer.parseInt("10")) {
					lastPage = true;
					Tools.removeFooterView(lvStores, msg.what);
				}
			} else {
				lastPage = true;
				Tools.removeFooterView(lvStores, msg.what);
				if (msg.what == 0) {
					ll_no_data.setVisibility(View.VISIBLE);
					lvStores.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			ObjectUtil.writeLog("json数据转换失败", e.getLocalizedMessage());
			if (msg.what == 0) {
				Tools.removeFooterView(lvStores);
				ll_no_data.setVisibility(View.VISIBLE);
				lvStores.setVisibility(View.GONE);
			} else {
				Tools.mLoadLayout.setVisibility(View.GONE);
			}
		}
		// Also runs for page replies, although the dialog is only opened for page 1.
		ProgressDialogUtil.hideDialog();
	}

	/**
	 * Returns null rather than an empty list when the response has no data array. Entries that
	 * getStore returns as null are skipped.
	 */
	private List<Store> getStoreList(Message msg) throws Exception {
		JSONArray dataJA = Tools.responseDataJSONArray(msg,mContext);
		if (ObjectUtil.isNotEmpty(dataJA)) {
			List<Store> list = new LinkedList<Store>();
			list.clear();
			for (int i = 0; i < dataJA.length(); i++) {
				Store store = getStore(dataJA.optJSONObject(i));
				if (ObjectUtil.isNotEmpty(store)) {
					list.add(store);
				}
			}
			return list;
		} 
			return null;
		
	}

	/**
	 * Each field is copied only when isNotEmptyAndNaN accepts it. Name, sale info, phone and
	 * address fall back to "", and userId falls back to 0. Id, grade, status and logo keep the
	 * Store defaults. A null JSON object yields null.
	 */
	private Store getStore(JSONObject tempobj) {
		Store store;
		if (ObjectUtil.isNotEmpty(tempobj)) {
			store = new Store();
			if (ObjectUtil.isNotEmptyAndNaN(tempobj
					.optString("weshopid"))) {
				store.setWeShopId(tempobj.optLong("weshopid"));
			}
			if (ObjectUtil.isNotEmptyAndNaN(tempobj
					.optString("weshopname"))) {
				store.setWeShopName(tempobj.optString("weshopname"));
			} else {
				store.setWeShopName("");
			}
			if (ObjectUtil.isNotEmptyAndNaN(tempobj
					.optString("pushtitle"))) {
				store.setSaleInfo(tempobj.optString("pushtitle"));
			} else {
				store.setSaleInfo("");
			}
			if (ObjectUtil.isNotEmptyAndNaN(tempobj
					.optString("grade"))) {
				store.setStars(tempobj.optDouble("grade"));
			}
			if (ObjectUtil.isNotEmptyAndNaN(tempobj
					.optString("status"))) {
				store.setStatus(tempobj.optInt("status"));
			}
			if (ObjectUtil.isNotEmptyAndNaN(tempobj
					.optString("weshoplogo"))) {
				store.setWeShopLogo(tempobj.optString("weshoplogo"));
			}
			if (ObjectUtil.isNotEmptyAndNaN(tempobj
					.optString("telephone"))) {
				store.setTelephone(tempobj.optString("telephone"));
			}else{
				store.setTelephone("");
			}
			if (ObjectUtil
					.isNotEmptyAndNaN(tempobj.optString("userid"))) {
				store.setUserId(tempobj.optInt("userid"));
			}else{
				store.setUserId(0);
			}
			if (ObjectUtil
					.isNotEmptyAndNaN(tempobj.optString("address"))) {
				store.setAddress(tempobj.optString("address"));
			}else{
				store.setAddress("");
			}
		} else {
			store = null;
		}
		return store;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {// 点击店铺跳转店铺详情页面
		bundle = new Bundle();
		// The adapter's item at this position is sent as the serializable "store" extra.
		bundle.putSerializable("store", (Serializable) parent.getItemAtPosition(position));
		Tools.changeActivity(this, StoreDetailActivity.class,
				bundle);
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible item 5 with 6 items on screen gives a last visible index of 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when scrolling has stopped with the last row visible, no page
		// request is pending and the last page has not been reached.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lvStores.getCount() - 1
				&& !loadingPage && !lastPage) {
			loadingPage = true;
			// Increments the shared page number, e.g. "1" becomes "2", before the copy for this
			// request is taken.
			params.put("page", (Integer.parseInt(params.get("page")) + 1)+"");
			final LinkedHashMap<String, String> pageParams = new LinkedHashMap<String, String>(params);

			ObjectUtil.startThreed(new Runnable() {
				@Override
				public void run() {
					// The reply arrives as what code 1, which clears loadingPage and appends the
					// stores.
					ObjectUtil.startThreed(new ThreedRequest(handler, 1,
							pageParams, "we_shop_list"));
				}
			});
		}
	}

}
