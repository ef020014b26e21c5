/*
 * Lists the logged-in seller's goods ten at a time, loads further pages as the user scrolls, and
 * filters by title through a search box. Each load sends a "shopsell_search" request built from
 * the inherited params map. Fresh loads and searches use message code 0, and the handler's
 * sellList then replaces the adapter. Scroll-triggered pages use code 1 and are appended to the
 * adapter. The loadstatus field is shared by the scroll listener and sellList, and it controls
 * whether another page may be requested.
 */
package com.gardarel.ncp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.ShopGoodsListAdapter;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Goods;

import java.util.LinkedHashMap;
import java.util.List;

public class GoodsManagementActivity extends BaseActivity implements AbsListView.OnScrollListener, View.OnClickListener{
private ListView listView;
private List<Goods> goods;
private ShopGoodsListAdapter shopGoodsListAdapter;
private Button search;
private EditText searchvalue;
private LinearLayout ll_no_data;

@Override
protected void onCreate(Bundle savedInstanceState) {
	onCreateInfo(savedInstanceState);
}

/*** (非 Javadoc) 
*<p>Title: getParams_2</p> 
* @see com.gardarel.ncp.baseview.BaseActivity#getParams_2() 
*/
@Override
public void getParams_2() {
	// params is created lazily and then reused, so the search and paging code below edit this same
	// map.
	if (!ObjectUtil.isNotEmpty(params)) {
		params = new LinkedHashMap<String, String>();
	}
	// Nothing is requested unless ObjectUtil.isNotEmpty accepts the stored userid, which is read
	// with "0" as its default.
	if(ObjectUtil.isNotEmpty(App.dataSharedPreferences.getString("userid", "0"))){
		params.put("userid", App.dataSharedPreferences.getString("userid", "0"));
		params.put("title", "");
		params.put("orderby", "edittime desc");
		params.put("cataids", "");
		params.put("isstat", "0");
		// Resets to page 1 with an empty title. The page size of 10 must match the size check in
		// sellList, which decides whether more pages exist.
		params.put("page", "1");
		params.put("pageSize", "10");
		params.put("type", "1");
		Tools.openTipDialog(this);
		ObjectUtil.startThreed(new ThreedRequest(handler,
				0,
				params, "shopsell_search"));
	}
}


	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		// A result with request code 100 and RESULT_OK reloads from page 1; this also clears any
		// search title.
		if(requestCode==100 && resultCode == RESULT_OK){
			getParams_2();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
/* (non-Javadoc)  
* <p>Title: handleMessage</p>  
* @param msg
* @return  
* @see com.gardarel.ncp.baseview.BaseActivity#handleMessage(android.os.Message)  
*/  
@Override
public boolean handleMessage(Message msg) {
	// Code 200 does not touch paging; Tools.setImgSrc uses it to put a loaded image into the list.
	switch (msg.what) {
	case 0:
		sellList(msg);
		break;
	case 1:
		sellList(msg);
		break;
	case 200:
		Tools.setImgSrc(msg, listView);
		break;
	}
	return true;
}


/* (非 Javadoc) 
*<p>Title: findAll</p> 
* @see com.gardarel.ncp.baseview.BaseActivity#findAll() 
*/
@Override
public void findAll() {
	listView = (ListView) findViewById(R.id.seller_center_lv_goods_management);
    ll_no_data = (LinearLayout) findViewById(R.id.empty_view);
    Tools.addFooterView(listView,this);
	search=(Button) findViewById(R.id.btn_search);
	searchvalue=(EditText) findViewById(R.id.et_search);
}

/* (非 Javadoc) 
*<p>Title: initActivity</p> 
* @param savedInstanceState 
* @see com.gardarel.ncp.baseview.BaseActivity#initActivity(android.os.Bundle) 
*/
@Override
public void initActivity(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_goods_management);
}

/* (非 Javadoc) 
*<p>Title: onScroll</p> 
* @param view
* @param firstVisibleItem
* @param visibleItemCount
* @param totalItemCount 
* @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int) 
*/
@Override
public void onScroll(AbsListView view, int firstVisibleItem,
		int visibleItemCount, int totalItemCount) {
	// Index of the last visible row, which onScrollStateChanged compares against the row count.
	visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
}

private int visibleLastIndex = 0; // 最后的可视项索引
/**
 * 0 means another page may be loaded, 2 means a page request is in flight, and 1 means the last
 * page came back short.
 */
private int loadstatus=0;
/** 
 * (非 Javadoc) 
*<p>Title: onScrollStateChanged</p> 
* @param view
* @param scrollState 
* @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int) 
*/
@Override
public void onScrollStateChanged(AbsListView view, int scrollState) {
	// getCount includes footer rows, so the last visible index must reach the final row, and only
	// while loadstatus is 0.
	if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&visibleLastIndex ==listView.getCount()-1&&loadstatus==0) {
		loadstatus = 2;
		// Advances the stored page number, for example "1" becomes "2".
		params.put("page",String.valueOf(Integer.parseInt(params.get("page")) + 1));
		ObjectUtil.startThreed(new Runnable() {   //线程操作
            public void run() {
				// Sends a copy of params, so a later search that edits the shared map cannot
				// change this request.
				ObjectUtil.startThreed(new ThreedRequest(handler, 1, new LinkedHashMap<String, String>(params),"shopsell_search"));
            }
        });
	}
}

/* (非 Javadoc) 
*<p>Title: bindBtnEvent</p> 
* @see com.gardarel.ncp.baseview.BaseActivity#bindBtnEvent() 
*/
@Override
public void bindBtnEvent() {

	search.setOnClickListener(this);
	listView.setOnScrollListener(this);

}
/* (非 Javadoc) 
*<p>Title: onClick</p> 
* @param v 
* @see android.view.View.OnClickListener#onClick(android.view.View) 
*/
@Override
public void onClick(View v) {
	switch (v.getId()) {
    case R.id.btn_search:
	Tools.openTipDialog(this);
	// Searching restarts at page 1 with the typed title. It uses code 0, so the results replace
	// the current list.
	params.put("title",searchvalue.getText().toString());
	params.put("page", "1");
    ObjectUtil.startThreed(new ThreedRequest(handler,
			0,
			params, "shopsell_search"));
	break;

	default:
		break;
	}
}

public void sellList(Message msg) {
		
		try {
			goods = ObjectUtil.goodsList(msg,this);
			if (ObjectUtil.isNotEmpty(goods)){
				// A fresh load puts the footer back if an earlier empty result removed it.
				if (msg.what == 0 && listView.getFooterViewsCount() == 0) {
					Tools.addFooterView(listView,this);
				}
				Tools.mLoadLayout.setVisibility(View.VISIBLE);
				// A page with fewer than 10 items is treated as the last one: the loading footer
				// is hidden and loadstatus becomes 1, which stops scroll loading.
				if (goods.size() < Integer.parseInt("10")){  
					Tools.mLoadLayout.setVisibility(View.GONE);//去掉滚动添加 
					loadstatus = 1;
				} else { 
					loadstatus = 0;
				}
				if (msg.what == 0) { 	
				if (goods.size() > 0){
					shopGoodsListAdapter = new ShopGoodsListAdapter(this,goods,handler);
					listView.setAdapter(shopGoodsListAdapter);
                    listView.setVisibility(View.VISIBLE);
    				ll_no_data.setVisibility(View.GONE);
				}else{
	    			ll_no_data.setVisibility(View.VISIBLE);
	    			listView.setVisibility(View.GONE);
				}
				ProgressDialogUtil.hideDialog();
				} if (msg.what == 1) {
					// A scroll page is appended to the existing adapter, which an earlier code-0
					// reply created.
					shopGoodsListAdapter.addPage(goods);
					shopGoodsListAdapter.notifyDataSetChanged();
				}
			} else {						
				// An empty result leaves loadstatus unchanged. If a scroll load set it to 2, no
				// further page is requested until a new code-0 load resets it.
				if (msg.what == 0) {
					Tools.removeFooterView(listView);
					ll_no_data.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}else {
	    			Tools.mLoadLayout.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			ObjectUtil.writeLog("json数据转换失败",
							e.getLocalizedMessage());
			// A parse failure is handled like an empty result: a fresh load shows the empty view,
			// while a page load just hides the loading footer.
			if (msg.what == 0) {
				Tools.removeFooterView(listView);
				ll_no_data.setVisibility(View.VISIBLE);
    			listView.setVisibility(View.GONE);
			}else {
    			Tools.mLoadLayout.setVisibility(View.GONE);
			}	
		}
		// The dialog is hidden on every path, including after an exception.
		ProgressDialogUtil.hideDialog();
}

}
