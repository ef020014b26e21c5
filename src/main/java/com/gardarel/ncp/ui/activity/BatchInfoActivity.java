/*
 * Shows one order batch by requesting its detail on a background thread and parsing the JSON
 * reply. The reply fills a Batch for the footer summary and a list of OrderList rows for the
 * ListView. findAll must run before getParams_2 and handleMessage, because it creates the handler,
 * reads batchid and status from the extras and builds the footer views. Replies and adapter events
 * both come back through handleMessage and are routed by msg.what. When status is "0", a pay
 * button opens OrderBatchActivityDialog; result code 7 from that dialog closes this screen with
 * RESULT_OK.
 */
package com.gardarel.ncp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.BatchInfoListViewAdapter;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.ui.activitydialog.OrderBatchActivityDialog;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Batch;
import com.gardarel.ncp.vo.Goods;
import com.gardarel.ncp.vo.OrderList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class BatchInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	// 加载订单详情
	public static final int DEFAULTCODE = 0;
	// 去评论
	public static final int GOTOCOMMENT = 1;
	// 去晒单
	public static final int SHOWBUY = 2;
	//批次号
	private String batchId;
	//订单号
	private String orderId;
	//订单状态(0待付款)
	private String status = "";
	//来自卖家的订单(区分红色和绿色背景标题)
	private boolean sellerOrder = true;
	//批次信息
	private Batch batch;
	//订单列表
	private List<OrderList> orderlistList=null;
	//订单ListView
	private ListView lvOrder;
	//订单Adapter
	private BatchInfoListViewAdapter bilva=null;
	//EmptyView
	private LinearLayout ll_no_data;
	// 接收handler
	private Handler handler;
	//背景
	private RelativeLayout rl_title;
	
	/*******footerview**********/
	private TextView batchAddTime;
	private TextView sendType;
	private TextView buyerName;
	private TextView buyerPhone;
	private TextView buyerAddress;
	private TextView orderTotalPrice;
	private TextView rebatePrice;
	private TextView distributionCosts;
	private TextView realPay;
	private RelativeLayout rl_pay;
	private TextView tvNeedToPay;
	private Button btnGotopay;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate is not called here. initActivity calls it instead, and Android throws if
		// it never runs, so that call must stay in initActivity.
		onCreateInfo(savedInstanceState);
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_batch_info);
	}

	/**
	 * 查找所有的组件并初始化对象
	 */
	@Override
	public void findAll() {
		tvNeedToPay=(TextView) findViewById(R.id.tv_need_to_pay);
		btnGotopay=(Button) findViewById(R.id.btn_gotopay);
		
		ll_no_data = (LinearLayout) findViewById(R.id.empty_view);
		lvOrder = (ListView) findViewById(R.id.lv_order);
		// The footer is added before any adapter is set, which older ListView versions require.
		View footerView = LayoutInflater.from(this).inflate(
				R.layout.batch_footer, null);
		lvOrder.addFooterView(footerView);
		batchAddTime = (TextView) footerView.findViewById(R.id.batch_add_time);
		sendType = (TextView) footerView.findViewById(R.id.send_type);
		buyerName = (TextView) footerView.findViewById(R.id.buyer_name);
		buyerPhone = (TextView) footerView.findViewById(R.id.buyer_phone);
		buyerAddress = (TextView) footerView.findViewById(R.id.buyer_address);
		orderTotalPrice = (TextView) footerView
				.findViewById(R.id.order_total_price);
		rebatePrice = (TextView) footerView.findViewById(R.id.rebate_price);
		distributionCosts = (TextView) footerView
				.findViewById(R.id.distribution_costs);
		realPay = (TextView) footerView.findViewById(R.id.real_pay);
		handler = new Handler(this);

		// The launching intent must carry extras. status, sellerOrder and batchid are read from
		// them without a null check, and setFooterViewText later calls status.equals.
		bundle = this.getIntent().getExtras();
		status = bundle.getString("status");
		batch = new Batch();
		
		rl_title = (RelativeLayout) findViewById(R.id.title);
		rl_pay=(RelativeLayout) findViewById(R.id.rl_pay);

		// A missing sellerOrder extra reads as false, which selects the normal title colour; true
		// selects the red one.
		sellerOrder = bundle.getBoolean("sellerOrder");
		rl_title.setBackgroundColor(sellerOrder ? this.getResources().getColor(R.color.red_title_bar_color):this.getResources().getColor(R.color.title_bar_color));
		
		batchId = bundle.getString("batchid");
	}

	/**
	 * 绑定控件事件
	 */
	@Override
	public void bindBtnEvent() {
	}

	/**
	 * 加载请求参数并请求订单详情
	 */
	@Override
	public void getParams_2() {
		// params is reused across calls and cleared, so each request sends only batchid and
		// type=1.
		if (!ObjectUtil.isNotEmpty(params)) {
			params = new LinkedHashMap<String, String>();
		}
		params.clear();
		params.put("batchid", batchId);
		params.put("type", "1");
		Tools.openTipDialog(this);
		// The reply comes back to this activity's handleMessage with what = DEFAULTCODE (0), which
		// listOrders treats as a first load.
		ObjectUtil.startThreed(new ThreedRequest(handler,DEFAULTCODE,params,"myorder_detail"));
	}

	/**
	 * Handler处理事件
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case DEFAULTCODE:
			listOrders(msg);
			break;
		case GOTOCOMMENT:
			// For GOTOCOMMENT and SHOWBUY, msg.obj must be a Bundle. orderId is added under
			// itemid, and the screen opens with request code 1001, which onActivityResult does not
			// act on.
			bundle = (Bundle) msg.obj;
			bundle.putString("itemid", orderId);
			Tools.changeActivityForResult(this, CommentActivity.class,bundle,1001);
			break;
		case SHOWBUY:
			bundle = (Bundle) msg.obj;
			bundle.putString("itemid", orderId);
			Tools.changeActivityForResult(this, OrderShowActivity.class,bundle,1001);
			break;
		default:
			break;
		}
		// Returns true for every message, so each one is reported as handled.
		return true;
	}

	/**
	 * Converts one order object into an OrderList and returns null for null or empty input, so
	 * listOrders can skip that entry.
	 */
	private OrderList getOrderList(JSONObject jsonObject) {
		OrderList list=null;
		if(ObjectUtil.isNotEmpty(jsonObject)){
			list = new OrderList();
			list.setOrderscode(jsonObject.optString("itemid"));
			list.setCreatedate(jsonObject.optString("addtime"));
			list.setAmountmoney(jsonObject.optDouble("amountmoney"));
			list.setTrademoney(jsonObject.optDouble("trade_money"));
			list.setFulltosendmoney(jsonObject.optDouble("fulltosend_discountprice"));
			list.setCouponmoney(jsonObject.optDouble("coupon_money"));
			list.setOrdergoodscount(jsonObject.optInt("ordergoodscount"));
			list.setShopid(jsonObject.optString("shopid"));
			list.setShopname(jsonObject.optString("shopname"));
			list.setStarcoin(jsonObject.optInt("startcoin"));
			list.setOrderstatus(jsonObject.optInt("status"));
			 
			// map_goods is an object keyed "0", "1", … rather than an array. The loop reads keys 0
			// to length-1, so the keys must run unbroken from "0"; a missing key gives a null
			// entry and the chained optInt call throws.
			JSONObject goodsJsonObject=jsonObject.optJSONObject("map_goods");
			if(ObjectUtil.isNotEmpty(goodsJsonObject)){
				Goods goods;
				List<Goods> goodslist=new LinkedList<Goods>();
				goodslist.clear();
				for (int j = 0; j <goodsJsonObject.length(); j++) {
					goods=new Goods();
					goods.setGoodsId(goodsJsonObject.optJSONObject(j+"").optInt("itemid"));
					goods.setPic(goodsJsonObject.optJSONObject(j+"").optString("thumb"));
					goods.setGoodsName(goodsJsonObject.optJSONObject(j+"").optString("title"));
					goodslist.add(goods);
				}
				list.setList(goodslist);
			}
		}
		return list;
	}

	/**
	 * 设置底部视图的批次信息
	 * @param batch
	 */
	private void setFooterViewText(Batch batch) {
		batchAddTime.setText(batch.getAddtime());
		String sendTypeString = "";
		// Values other than 0, 1, 2 and 99 leave the delivery text empty.
		switch (batch.getSendtype()) {
		case 0:// 自提
			sendTypeString = "自提点自提";
			break;
		case 1:// 物流
			sendTypeString = "配送到商城指定区域";
			break;
		case 2:// 指定
			sendTypeString = "配送到指定地址";
			break;
		case 99:// 配送到店铺
			sendTypeString = "配送到店铺";
			break;
		default:
			break;
		}
		sendType.setText(sendTypeString);
		buyerName.setText(batch.getBuyername());
		buyerPhone.setText(batch.getBuyerphone());
		buyerAddress.setText(batch.getBuyeraddress());
		orderTotalPrice.setText("¥" + ObjectUtil.formatPriceStr(batch.getTotalordermoney()));
		rebatePrice.setText("¥" + ObjectUtil.formatPriceStr(batch.getRebatemoney()));
		// optDouble returns NaN for a missing send_fee. The fee falls back to 0 whenever
		// ObjectUtil.isNotEmptyAndNaN rejects the value. The other prices have no such guard.
		distributionCosts.setText("¥" + ObjectUtil.formatPriceStr(ObjectUtil.isNotEmptyAndNaN(batch.getSendfee())?batch.getSendfee():0));
		realPay.setText("¥" + ObjectUtil.formatPriceStr(batch.getTrademoney()));
		
		//待付款
		if(status.equals("0")){
			// The pay bar is only ever shown here, never hidden, and only for status "0".
			rl_pay.setVisibility(View.VISIBLE);
			
			Tools.setRedText(BatchInfoActivity.this,getString(R.string.money_need_to_pay)+ObjectUtil.formatPriceStr(batch.getTrademoney()), 4, -1, tvNeedToPay);
			
			btnGotopay.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View v) {
					Bundle b=new Bundle();
					b.putString("batchid", batchId);
					// Request code 10 pairs with the check in onActivityResult.
					Tools.changeActivityForResult(BatchInfoActivity.this, OrderBatchActivityDialog.class, b,10);
				}
			});
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 10 with result 7 closes this screen, reporting RESULT_OK to the caller; any
		// other result leaves it open.
		if(requestCode==10&&resultCode==7){
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * 数据操作
	 * @param msg
	 */
	private void listOrders(Message msg) {
		// A null or empty result sends control to the else branch, which shows the empty view.
		JSONObject jo = Tools.responseDataJsonObject(msg, this);
		if (ObjectUtil.isNotEmpty(jo)) {
			// Tools.mLoadLayout is a static load-more view shared with other screens.
			Tools.mLoadLayout.setVisibility(View.VISIBLE);
			batch.setBatchid(jo.optString("batch_id"));
			batch.setAddtime(jo.optString("add_time"));
			batch.setSendtype(jo.optInt("send_type"));
			batch.setPaymoney(jo.optDouble("pay_money"));
			batch.setTotalordermoney(jo.optDouble("totalordermoney"));
			batch.setTrademoney(jo.optDouble("trade_money"));
			batch.setStarcoin(jo.optInt("startcoin"));
			batch.setSendfee(jo.optDouble("send_fee"));
			batch.setRebatemoney(jo.optDouble("rebate_money"));
			
			JSONObject buyerJsonObject=jo.optJSONObject("map_buyer");
			if(ObjectUtil.isNotEmpty(buyerJsonObject)){
				batch.setBuyername(buyerJsonObject.optString("buyer_name"));
				// buyer_mobile is used when it is non-empty; otherwise buyer_phone is used.
				batch.setBuyerphone(ObjectUtil.isNotEmpty(buyerJsonObject.optString("buyer_mobile")) ? buyerJsonObject.optString("buyer_mobile") : buyerJsonObject.optString("buyer_phone"));
				batch.setBuyeraddress(buyerJsonObject.optString("buyer_address"));
			}
			
			// The footer is filled before the orders are parsed, so the summary still shows when
			// myorder is absent.
			setFooterViewText(batch);
			
			JSONObject myorderJsonObject=jo.optJSONObject("myorder");
			if(ObjectUtil.isNotEmpty(myorderJsonObject)){
				OrderList orderlist;
				orderlistList=new ArrayList<OrderList>();
				orderlistList.clear();
				try {
					// myorder uses the same "0".."n-1" keys as map_goods. Entries that
					// getOrderList turns into null are left out.
					for (int i = 0; i < myorderJsonObject.length(); i++) {
						JSONObject tempJsonObject=myorderJsonObject.optJSONObject(i+"");
						orderlist=getOrderList(tempJsonObject);
						if(ObjectUtil.isNotEmpty(orderlist)){
							orderlistList.add(orderlist);
						}
					}
					if(ObjectUtil.isNotEmpty(orderlistList)){
						// what 0 builds a new adapter, while what 1 appends to the existing one
						// with addPage. handleMessage only passes DEFAULTCODE (0) replies to this
						// method.
						if (msg.what==0) {
							bilva = new BatchInfoListViewAdapter(BatchInfoActivity.this,orderlistList,status,handler);
							if(ObjectUtil.isNotEmpty(bilva)&&bilva.getCount()>0){
								lvOrder.setAdapter(bilva);
								lvOrder.setVisibility(View.VISIBLE);
								ll_no_data.setVisibility(View.GONE);
							}else{
								ll_no_data.setVisibility(View.VISIBLE);
								lvOrder.setVisibility(View.GONE);
							}
						}else if(msg.what==1){
							bilva.addPage(orderlistList);
							bilva.notifyDataSetChanged();
						}
						
						// Fewer than 10 orders means there is no further page. For example, 3
						// orders on a first load removes the load-more footer; on a later page it
						// is only hidden.
						if(orderlistList.size()<Integer.parseInt("10")){
    						if(msg.what==0){
    							lvOrder.removeFooterView(Tools.mLoadLayout);
    						}else{
    							Tools.mLoadLayout.setVisibility(View.GONE);
    						}
    					}
					}else{
						ll_no_data.setVisibility(View.VISIBLE);
						lvOrder.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					// A parse failure is logged and the load-more footer is dropped, while any
					// rows already shown stay as they are.
					ObjectUtil.writeLog("数据转换错误",e.getLocalizedMessage());
					if(msg.what==0){
						Tools.removeFooterView(lvOrder);
					}else{
						Tools.mLoadLayout.setVisibility(View.GONE);
					}
				}
			}
		} else {
			if(msg.what==0){
				Tools.removeFooterView(lvOrder);
				ll_no_data.setVisibility(View.VISIBLE);
				lvOrder.setVisibility(View.GONE);
				// The empty view and the noorderinfo tip are shown when the reply carries no
				// usable data on a first load.
				Tools.errorTip(this,R.string.noorderinfo);
			}else if(msg.what==1){
				Tools.mLoadLayout.setVisibility(View.GONE);
				Tools.errorTip(this,R.string.nonext);
			}
		}
		// The progress dialog is hidden after every reply, whether it succeeded or failed.
		ProgressDialogUtil.hideDialog();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		bundle=new Bundle();
		// The item at the clicked position must be a Goods; its id is passed to GoodsActivity as
		// the itemid string.
		bundle.putString("itemid",((Goods)parent.getAdapter().getItem(position)).getGoodsId().toString());
		changeActivity(this,GoodsActivity.class,bundle);		
	}

}
