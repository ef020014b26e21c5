/*
 * Shows a paged list of orders, as seller or as buyer, in an ExpandableListView whose groups are
 * orders and whose children are goods. onCreateView requests page 1 through shopOrdersRequest,
 * which starts a ThreedRequest that reports back to this fragment's Handler. handleMessage routes
 * codes 0 (first page) and 1 (next page) into shopOrderList. That method groups the flat goods
 * rows by itemid and then builds or extends the seller or buyer adapter. Scrolling to the last row
 * while loadStatus is 0 asks for the next page, taking its number from the shared params map.
 * Confirm-receipt and cancel messages open a dialog, and a successful result reloads page 1.
 */
package com.gardarel.ncp.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.MyOrderExpandableListViewAdapter;
import com.gardarel.ncp.adapter.SellerOrderExpandableListViewAdapter;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.event.ConfirmReceiptListener;
import com.gardarel.ncp.ui.activity.OrderInfoActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Goods;
import com.gardarel.ncp.vo.OrderList;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单Fragment
 * 
 */
@SuppressLint("ValidFragment")
public class OrderFragment extends Fragment implements ExpandableListView.OnChildClickListener,Handler.Callback,AbsListView.OnScrollListener{
	
	/**
	 * Leaves sellerOrder and status unset; onCreateView reads both from the arguments bundle.
	 */
	public OrderFragment(){
		
	}
	
	public OrderFragment(boolean sellerOrder,String status){
		this.sellerOrder = sellerOrder;
		this.status = status;
		// Kept as arguments too, so a fragment that the system recreates with the empty
		// constructor gets them back.
		Bundle args = new Bundle();
		args.putBoolean("sellerOrder", sellerOrder);
		args.putString("status", status);
		setArguments(args);
	}
	//跟View
	protected View view;
	//非卖家时是否有订单
	protected boolean hasNoOrder = false;

	//exlist
	protected ExpandableListView expandableListView;
	
	//订单列表
	protected List<OrderList> list = null;
	//订单map用于存放订单详细集合
	protected Map<String,OrderList> map = new LinkedHashMap<String,OrderList>();
	//参数
	protected Map<String,String> params = new LinkedHashMap<String,String>();
	//卖家信息显示
	private boolean sellerOrder;
	//订单状态
	private String status;
	//订单适配器
	protected SellerOrderExpandableListViewAdapter elvAdapter = null;
	//我的订单适配器
	protected MyOrderExpandableListViewAdapter mel = null;
	//handler
	private Handler handler;
	//无订单布局
	protected RelativeLayout rlNoOrder;
	/**
	 * Empty-state layout, shown in place of the list when a first page yields no orders.
	 */
	private LinearLayout ll_no_data;
	
	/**
	 * 加载更多  一页0 
	 */
	private int loadStatus = 0;
	/**
	 * Position of the last visible row, footer included; onScroll sets it and onScrollStateChanged
	 * compares it with the list count. loadStatus above is 0 when another page may be requested,
	 * and 1 while a load is pending or no more pages are expected.
	 */
	private int visibleLastIndex = 0;

	/**
	 * 加载
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//初始化view
		view = inflater.inflate(R.layout.fragment_my_order_general, container, false);
		//无订单数据
		ll_no_data = (LinearLayout) view.findViewById(R.id.empty_view);
		//初始化订单Exp
		expandableListView = (ExpandableListView) view.findViewById(R.id.elv_order);
		//初始化footer
		Tools.addFooterView(expandableListView, getActivity());
		// Lets onScroll and onScrollStateChanged drive paging.
		expandableListView.setOnScrollListener(this);
		//设置handler
		handler = new Handler(this);
		// The arguments overwrite whatever the constructor stored, so both ways of construction
		// end with the same values.
		sellerOrder = getArguments().getBoolean("sellerOrder");
		status = getArguments().getString("status");
		//加载加载中
		Tools.openTipDialog(getActivity());
		//加载数据
		shopOrdersRequest(handler, 0, status, "1");
		//返回数据
		return view;
	}

	/**
	 * 请求数据
	 * @param handler
	 * @param handlerCode
	 * @param status
	 * @param page
	 */
	protected void shopOrdersRequest(Handler handler,int handlerCode,String status,String page){
		// The user id comes from shared preferences, with "0" as the default, and becomes the
		// seller or buyer filter below.
		String userid = App.dataSharedPreferences.getString("userid", "0");
		if(ObjectUtil.isNotEmpty(userid)){
			// A fresh map is built on each call; onScrollStateChanged reads the last request's
			// page from it.
			params = new LinkedHashMap<String,String>();
			if(sellerOrder){
				//sell_userid, status, page, pageSize
				params.put("sell_userid", userid);
			}else {
				//buy_userid, status, page, pageSize
				params.put("buy_userid", userid);
			}
			params.put("status", status);
			// A page that ObjectUtil.isNotEmpty rejects falls back to "1". The pageSize of 10
			// matches the short-page threshold in shopOrderList.
			params.put("page", !ObjectUtil.isNotEmpty(page)?"1":page);
			params.put("pageSize", "10");
			params.put("type", "1");
			//先判断请求的类型
			if(sellerOrder){
				// Sellers query shop_receivelist and buyers query userorders. handlerCode is 0 for
				// a first page and 1 for a following page, matching the cases handleMessage routes
				// to shopOrderList.
				ObjectUtil.startThreed(new ThreedRequest(handler,handlerCode, params,"shop_receivelist"));
			}else { 
				//待付款 状态为 4 的订单
				if(status.equals("10")){	
					// For buyers, status "10" is requested from the server as "4". pendingPayment
					// then filters each page of that result.
					params.put("status", "4");
					ObjectUtil.startThreed(new ThreedRequest(handler,handlerCode, params,"userorders"));
				}else {
					ObjectUtil.startThreed(new ThreedRequest(handler,handlerCode, params,"userorders"));
				}
			}
		}
	}
	
	/**
	 * 订单列表
	 * 
	 * @param msg
	 */
	protected List<OrderList> shopOrderList(Message msg) {
		//解析数据
		JSONArray array = Tools.responseDataJSONArray(msg, getActivity());
		//清空 订单
		map.clear();
		// Each response builds a new list and an emptied map, so only this page's orders are
		// grouped and handed to the adapter.
		list = new LinkedList<OrderList>();
		list.clear();
		//解析数据
		if(ObjectUtil.isNotEmpty(array)){			
			//加载显示
			Tools.mLoadLayout.setVisibility(View.VISIBLE);
			//解析数据
			try {
				// Each array element is one goods row, and rows sharing an itemid belong to one
				// order. The LinkedHashMap keeps orders in the order their first row appears.
				for (int i = 0; i < array.length(); i++) {
					JSONObject temp = array.getJSONObject(i);
					//解析商品
					Goods goods = new Goods();
					//商品的规格id
					goods.setSku_id(temp.optInt("sku_id"));
					goods.setGoodsId(temp.optInt("productid"));
					goods.setGoodsName(temp.optString("title"));
					goods.setPic(temp.optString("thumb"));
					goods.setPrice(temp.optDouble("price"));
					goods.setPrice2(temp.optDouble("amountmoney"));
					// Amount falls back to 1 when ObjectUtil.isNotEmptyAndNaN rejects the parsed
					// value; transfee below falls back to 0 the same way.
					goods.setAmount(ObjectUtil.isNotEmptyAndNaN(temp.optInt("amount"))? temp.optInt("amount"):1);
					goods.setUnit(temp.optString("unit"));
					//卖家状态
					goods.setOptionstatus(temp.optInt("optionstatus"));
					//买家状态
					goods.setOptionstatus2(temp.optInt("optionstatus2"));
					//规格
					goods.setSkudesc(temp.optString("sku_desc"));
					
					//换货费  送货费  保险费等
					goods.setTransfee(ObjectUtil.isNotEmptyAndNaN(temp.optDouble("transfee"))?temp.optDouble("transfee"):0);
					//解析订单
					if(!map.containsKey(temp.optString("itemid"))){
						//判断当前的是否存在map中
						OrderList orderList = new OrderList();
						//订单号
						orderList.setOrderscode(temp.optString("itemid"));
						//订单创建时间
						orderList.setCreatedate(temp.optString("addtime"));
						//订单批次ID
						orderList.setBatchid(temp.optString("seq_num"));
						//订单买家
						orderList.setBuy_userid(temp.optInt("buy_userid"));
						//卖家id
						orderList.setSell_userid(temp.optInt("sell_userid"));
						//添加支付方式
						orderList.setPaytype(temp.optString("paytype"));
						//订单明豆
						orderList.setStarcoin(temp.optInt("startcoin"));
						//订单金额
						orderList.setTrademoney(temp.optDouble("trade_money"));
						//放进map中
						map.put(temp.optString("itemid"), orderList);
					}
					//判断卖家的订单状态
					if(goods.getOptionstatus()==0){
						// Any goods with seller status 0 sets its order's seller status to 0, and
						// later rows never raise it again; rows with statuses 2, 0, 2 leave the
						// order at 0. The buyer status below follows the same rule.
						map.get(temp.optString("itemid")).setOptionstatus(0);
					}
					//判断买家的状态
					if(goods.getOptionstatus2()==0){
						map.get(temp.optString("itemid")).setOptionstatus2(0);
					}
					//商品添加到对应订单
					map.get(temp.optString("itemid")).getList().add(goods);
				}
			} catch (Exception e) {
				// A row that fails to parse ends the loop after this tip, but the orders grouped
				// before it are still listed below.
				ObjectUtil.writeLog("数据转换错误",e.getLocalizedMessage());
				Tools.errorTip(getActivity(), R.string.noorderinfo);
			}
			//订单添加到订单集合
			for (OrderList o : map.values()) {	
				// Seller orders get their last goods appended a second time, so each seller group
				// has one more child than it has response rows.
				list.add(o);
				if(sellerOrder){
					//卖家订单再次添加最后一件商品
					Goods goods = o.getList().get(o.getList().size()-1);
					o.getList().add(goods);
				}
			}
			// Fewer than 10 orders counts as a short page: the footer is hidden and loadStatus
			// becomes 1, so scrolling requests no further page. The count is of grouped orders, so
			// 10 rows spread over 4 orders is also short.
			if(list.size()<Integer.parseInt("10")){
				Tools.mLoadLayout.setVisibility(View.GONE);
				loadStatus = 1;
			}			
			//显示数据
			if (ObjectUtil.isNotEmpty(list)) {
				if (ObjectUtil.isNotEmpty(getActivity())) {
					//请求类型 (卖家 买家)
					if(sellerOrder){
						//0 第一页 
						if (msg.what == 0) {
							//初始化适配器
							elvAdapter = new SellerOrderExpandableListViewAdapter(handler,getActivity(), list);
							// Only an adapter with at least one group replaces the list; otherwise
							// the empty view is shown.
							if(elvAdapter.getGroupCount()>0){
								//设置数据
								expandableListView.setAdapter(elvAdapter);							
								//设置第一组 不可折行
								expandableListView.setGroupIndicator(null);
								//展开默认第一组
								if (elvAdapter.getGroupCount() > 0) {
									//展开第一组
									expandableListView.expandGroup(0);
									//子条目点击事件
									expandableListView.setOnChildClickListener(this);
								}
								//列表显示
								expandableListView.setVisibility(View.VISIBLE);
								ll_no_data.setVisibility(View.GONE);
							}else {
								ll_no_data.setVisibility(View.VISIBLE);
								expandableListView.setVisibility(View.GONE);
							}
						}
						//1 继续添加
						if (msg.what == 1) {
							// A following page is appended to the existing adapter. loadStatus
							// returns to 0 so the next scroll to the end can load again.
							elvAdapter.addPage(list);
							elvAdapter.notifyDataSetChanged();
							loadStatus = 0;
						}
						elvAdapter.getGroupCount();
					}else {
						//待付款单独处理
						if (status.equals("10")) {
							// Buyer orders for status 10 are filtered here, before a first-page
							// adapter is built or a page is appended.
							list = pendingPayment(list);
						}
						//0 第一页 
						if (msg.what == 0) {
							// A refresh whose orders are all filtered out shows the empty view,
							// not the last adapter.
							mel = null;
							if(ObjectUtil.isNotEmpty(list) && getActivity()!=null){
								//传入商品集合
								mel = new MyOrderExpandableListViewAdapter(getActivity(),list,status,handler);
							}
							// mel is null here when filtering left no orders or no activity is
							// attached, which falls through to the empty view.
							if(ObjectUtil.isNotEmpty(mel) && mel.getGroupCount()>0){
								//设置数据
								expandableListView.setAdapter(mel);							
								//设置第一组 不可折行
								expandableListView.setGroupIndicator(null);
								//展开默认第一组
								if (mel.getGroupCount() > 0) {
									//展开第一组
									expandableListView.expandGroup(0);
									//子条目点击事件
									expandableListView.setOnChildClickListener(this);
								}
								//列表显示
								expandableListView.setVisibility(View.VISIBLE);
								ll_no_data.setVisibility(View.GONE);
							}else {
								ll_no_data.setVisibility(View.VISIBLE);
								expandableListView.setVisibility(View.GONE);
							}
						}
						//1 继续添加
						if (msg.what == 1) {
							mel.addPage(list);
							mel.notifyDataSetChanged();
							loadStatus = 0;
						}						
					}
					// Here the progress dialog is hidden only when orders were found and an
					// activity is attached; handleMessage also hides it for every first page.
					ProgressDialogUtil.hideDialog();
				}
			}
			return list;
		}else {
			// 0 第一页 
			if(msg.what == 0){
				// An empty first page shows the empty view with a tip, while an empty following
				// page only shows the no-next tip. After a following page, loadStatus stays at the
				// 1 set by onScrollStateChanged, so no further page is requested.
				ll_no_data.setVisibility(View.VISIBLE);
				expandableListView.setVisibility(View.GONE);
				Tools.errorTip(getActivity(), R.string.noorderinfo);
			}else if (msg.what==1) {
				Tools.errorTip(getActivity(), R.string.nonext);
			}
			Tools.mLoadLayout.setVisibility(View.GONE);
		}
		// Null marks an empty response; handleMessage does not use the return value.
		return null;
	}
	
	/**
	 * 子条目点击事件
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,int groupPosition,int childPosition, long id) {
		Bundle bundle = new Bundle();
		// The clicked group's OrderList goes to OrderInfoActivity with the same seller flag and
		// status. Returning true marks the click as handled.
		OrderList orderList = (OrderList)parent.getExpandableListAdapter().getGroup(groupPosition);
		bundle.putSerializable("orderinfo", orderList);
		bundle.putBoolean("sellerOrder", sellerOrder);
		bundle.putString("status", status);
		//跳转到订单详情
		Tools.changeActivityForResult(getActivity(), OrderInfoActivity.class, bundle, 1001);
		return true;
	}
	
	/**
	 * handler
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Codes 0 and 1 carry order pages. Codes 3 and 5 open the confirm-receipt and cancel
		// dialogs, passing 3 and 2 to ConfirmReceiptListener. Codes 4 and 6 report their results,
		// and 200 delivers a loaded image.
		switch (msg.what) {
		case 0:
			shopOrderList(msg);
			ProgressDialogUtil.hideDialog();
			break;
		//列表更新
		case 1:
			shopOrderList(msg);
			break;
		//确认收货
		case 3:
			Bundle bundle = msg.getData();
			// The dialog opens only when the message data carries an orderinfo object.
			if(ObjectUtil.isNotEmpty(bundle) && ObjectUtil.isNotEmpty(msg.getData().getSerializable("orderinfo"))){				
				ProgressDialogUtil.alertDialog("确认收货", null, null,new ConfirmReceiptListener(handler, (OrderList)msg.getData().getSerializable("orderinfo"),getActivity(),3), getActivity());
			}
			break;
		//确认收货提示
		case 4:
			// A JSON code of 0 means success. The list is then reloaded from page 1 as a first
			// page, which also resets the page in params for later scrolling.
			if(Tools.getJsonCode(msg)==0){
				Tools.errorTip(getActivity(), R.string.confirmreceipt_success);
				//更新列表
				shopOrdersRequest(handler, 0, status, "1");
			}else {
				Tools.errorTip(getActivity(), R.string.confirmreceipt_faile);
			}
			break;
		//取消订单
		case 5:
			bundle = msg.getData();
			if(ObjectUtil.isNotEmpty(bundle) && ObjectUtil.isNotEmpty(msg.getData().getSerializable("orderinfo"))){				
				ProgressDialogUtil.alertDialog("取消订单", null, null,new ConfirmReceiptListener(handler, (OrderList)msg.getData().getSerializable("orderinfo"),getActivity(),2), getActivity());
			}
			break;
		//取消订单提示
		case 6:
			// Same handling as case 4, for the cancel result.
			if(Tools.getJsonCode(msg)==0){
				Tools.errorTip(getActivity(), R.string.cancelorder_success);
				//更新列表
				shopOrdersRequest(handler, 0, status, "1");
			}else {
				Tools.errorTip(getActivity(), R.string.cancelorder_faile);
			}			
			break;
		
		//图片加载成功时调用
		case 200:
			// Image results are applied within the fragment's root view.
			Tools.setImgSrc(msg, view);
			break;
		default:
			break;
		}
		// Every message, known or not, is reported as handled.
		return true;
	}	
	
	/**
	 * 滚动事件
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		//记录最后一个可见条目的位置
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;	
	}
	/**
	 * 滚动监听
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page loads only when scrolling has stopped, the last visible position is the
		// list's last row (footer included) and no load is pending. For example, firstVisibleItem
		// 5 with 6 visible rows gives index 10, which matches a count of 11.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == (expandableListView.getCount() - 1) && loadStatus == 0){
			// Set before the request so later idle events cannot start a second load;
			// shopOrderList sets it back to 0 once the page is appended.
			loadStatus = 1;
			// The next page number comes from the previous request's params, e.g. "2"
			// becomes "3". Every request fills a new params map, and a refresh after
			// confirm or cancel resets it to "1".
			shopOrdersRequest(handler, 1, status, 
					String.valueOf(Integer.parseInt(params.get("page").toString()) + 1));
		}
	}	
	
	/**
	 * 待付款
	 * @return
	 */
	public List<OrderList> pendingPayment(List<OrderList> list){		
		// Orders to drop are collected first and removed afterwards, so removal does not disturb
		// the index loop over list.
		List<OrderList> tempol = new LinkedList<OrderList>();		
		if(ObjectUtil.isNotEmpty(list)){				
			for (int i = 0; i < list.size(); i++) {
				int num = 0;
				//统计买家状态大于0的商品数
				List<Goods> temp = list.get(i).getList();
				for (int j = 0; j < temp.size(); j++) {
					// Counts goods whose buyer status is above 0. Statuses 1, 0 give 1 of 2, so
					// the order stays; statuses 2, 3 give 2 of 2, so it is removed. An order with
					// no goods also matches, at 0 of 0.
					if(temp.get(j).getOptionstatus2() > 0){
						num++;
					}
				}
				//全部商品都满足时移除该订单
				if(temp.size() == num){
					tempol.add(list.get(i));
				}
			}
			for (OrderList o : tempol) {
				// The list passed in is changed in place and returned, so the caller's list loses
				// these orders too.
				list.remove(o);
			}
		}			
		return list;
	}
}
