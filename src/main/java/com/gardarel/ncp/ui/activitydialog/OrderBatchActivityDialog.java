/*
 * Shows the orders of one payment batch and pays the whole batch through the UnionPay plugin.
 * onCreate requests the batch with what 0, and handleMessage hands the reply to listOrder, which
 * fills the list and shows the amount due. The pay button requests a trade number (CHINAPAYCODE)
 * and passes it to UPPayAssistEx.startPay. The plugin's answer comes back in onActivityResult,
 * which on success reports the payment with UPDATEPAYSUCCCODE. All three requests reuse the one
 * params map and the static batchid, and the caller gets result code 7 after a successful payment
 * or 0 on cancel.
 */
package com.gardarel.ncp.ui.activitydialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.BatchOrdersAdapter;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.OrderList;
import com.unionpay.UPPayAssistEx;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 批量支付
 * batchid: 批次号
 * list: 批次订单列表数据,OrderList
 * batchmoney: 总金额
 * payType: 支付方式(-1:银联)
 * pay: 支付按钮
 * @ClassName:OrderBatchActivityDialog.java 
 */
public class OrderBatchActivityDialog extends Activity implements Handler.Callback, View.OnClickListener {

	private static final int CHINAPAYCODE = 1;//银联支付唯一标识
	/**
	 * PLUGIN_NOT_INSTALLED and PLUGIN_NEED_UPGRADE are compared with the return of startPay, not
	 * with Message.what, so PLUGIN_NEED_UPGRADE sharing the value 2 with UPDATEPAYSUCCCODE does
	 * not clash.
	 */
	private static final int PLUGIN_NOT_INSTALLED = -1;
	private static final int PLUGIN_NEED_UPGRADE = 2;
	private static final int UPDATEPAYSUCCCODE = 2;//更新支付状态唯一标识
	
	private Handler handler;			//交互数据 
	private Bundle bundle;				//接收批次号
	/**
	 * Static, so it outlives this instance; onActivityResult reads it to decide whether to report
	 * payment success.
	 */
	private static String batchid;		//批次号
	private List<OrderList> list;
	/**
	 * One map holds the form for every request; each sender clears it and refills it, so whatever
	 * was put earlier never leaks into the next call.
	 */
	private Map<String, String> params = new LinkedHashMap<String, String>(); //提交数据
	private TextView batchmoney;		//支付金额
	private ListView listView;
	/**
	 * Static, so it is reset here on every create; otherwise a success from an earlier batch would
	 * carry into this one.
	 */
	private static boolean payed=false;			//判断是否成功支付
	
	private Button pay,cancel;//支付、取消
	/**
	 * onClick starts a payment only while this is -1.
	 */
	private int payType=-1;//支付方式
	
	private Context mContext=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.activitydialog_batchorder);
		//初始化参数
		payed = false;
		
		//布局声明
		batchmoney = (TextView) findViewById(R.id.batchmoney);
		listView = (ListView) findViewById(R.id.listorder);
		pay = (Button) findViewById(R.id.pay);
		cancel = (Button) findViewById(R.id.cancel);
		
		pay.setOnClickListener(this);
		cancel.setOnClickListener(this);
		list = new LinkedList<OrderList>();
		//数据加载
		handler = new Handler(this);
		bundle = getIntent().getExtras();
		// The load request is sent only when the extras carry a non-empty batchid; otherwise the
		// list stays empty and no amount is shown.
		if(ObjectUtil.isNotEmpty(bundle)){
			batchid = bundle.getString("batchid");
			if(ObjectUtil.isNotEmpty(batchid)){
				if(!ObjectUtil.isNotEmpty(params)){
					params = new LinkedHashMap<String, String>();}
				params.clear();
				params.put("batchid", batchid);
				// A missing stored user id falls back to "0". The value is also copied into the
				// extras bundle.
				params.put("userid", App.dataSharedPreferences.getString("userid", "0"));
				bundle.putString("userid", params.get("userid"));
				params.put("type", "1");
				ObjectUtil.startThreed(new ThreedRequest(handler, 0, params, "userorderbyseq"));
			} 
		}
	}
	
	/**
	 * Created only by a click on pay, so it is still null until the first payment attempt;
	 * onDestroy checks for that before cancelling.
	 */
	private ProgressDialog mLoadingDialog=null;
	@Override
	protected void onDestroy() {
		if (ObjectUtil.isNotEmpty(mLoadingDialog))
			mLoadingDialog.cancel();
		super.onDestroy();
	}
	
	/* 交互数据  (非 Javadoc)
	 * @see android.os.Handler.Callback#handleMessage(android.os.Message)
	 */
	@Override
	public boolean handleMessage(Message msg) {
		JSONObject jsonObject=null;
		switch (msg.what) {
		case 0:
			listOrder(msg);
			break;
		// Dismisses the loading dialog that onClick opened before it sent the trade-number
		// request.
		case CHINAPAYCODE:
			if(mLoadingDialog.isShowing())
				mLoadingDialog.dismiss();
			jsonObject = Tools.responseOriginalJsonObject(msg, this);
			if(ObjectUtil.isNotEmpty(jsonObject)){
				if(Tools.getJsonCode(jsonObject)==0){
					// The trade number comes from the reply's "data" field; an empty value leads
					// to the network-error dialog below.
					String tn = jsonObject.optString("data");
					if(ObjectUtil.isNotEmpty(tn)){
						int ret = UPPayAssistEx.startPay(this, null, null, tn, "00");
						// When the plugin is missing or outdated, the user is asked to install it;
						// any other return value means the plugin has taken over, and its outcome
						// arrives in onActivityResult.
						if(ret == PLUGIN_NEED_UPGRADE
								|| ret == PLUGIN_NOT_INSTALLED){
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle("提示");
							builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
							
							// The negative slot carries the confirm label and starts the plugin
							// install, while the positive slot, labelled cancel, only closes the
							// dialog.
							builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									UPPayAssistEx.installUPPayPlugin(OrderBatchActivityDialog.this);
									dialog.dismiss();
								}
							});
							
							builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
						}
					}else {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("错误提示");
						builder.setMessage("网络连接失败,请重试!");
						builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				}else {
					// A non-zero reply code shows the server's "desc" text when present, otherwise
					// a generic failure toast.
					if(ObjectUtil.isNotEmpty(jsonObject.optString("desc"))){
						Tools.openToastShort(mContext, jsonObject.optString("desc"));
					}else {
						Tools.openToastShort(mContext, "支付失败!");
					}
				}
			}else {
				Tools.openToastShort(mContext, "网络连接失败,请重试!");
			}
			break;
		case UPDATEPAYSUCCCODE:
			ProgressDialogUtil.hideDialog();
			// Only a failed status update is reported; a success is silent, because the result
			// dialog is already showing.
			if (Tools.getJsonCode(msg) != 0) {
				Tools.openToastShort(this, "更新订单状态失败，请检查网络");
			}
			break;
		}
		// Returning true marks every message as handled, including unknown what values.
		return true;
	}
	/**
	 * 用于接收订单数据,设置适配器
	 * @param msg
	 */
	public void listOrder(Message msg) {
		JSONObject jsonObject = Tools.responseOriginalJsonObject(msg, this);
		if (ObjectUtil.isNotEmpty(jsonObject)) {
			JSONArray jsonArray = Tools.getJsonArrayData(jsonObject);
			if (ObjectUtil.isNotEmpty(jsonArray)) {
				Double amountmoney = 0d;
				try {
					// Each element becomes an OrderList holding only its "itemid" and
					// "trade_money", appended to the list created in onCreate.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject temp = jsonArray.getJSONObject(i);
						OrderList orderList = new OrderList();
						orderList.setOrderscode(temp.optString("itemid"));
						orderList.setOrdersmoney(temp.optDouble("trade_money"));
						list.add(orderList);
					}
				
					// "others" is a '|'-separated string; the amount due is (field 0 − field 3 −
					// field 4) / 100. For example, "10000|a|b|500|200" gives (10000 − 500 − 200) /
					// 100 = 93.0. Fewer than five fields throws, and the catch below logs it after
					// the orders were already added to the list but before the adapter is set.
					String[] moneys = jsonObject.optString("others").split("\\|");
					amountmoney = (Double.valueOf(moneys[0]) - Double.valueOf(moneys[3])- Double.valueOf(moneys[4]))/100;
					if(ObjectUtil.isNotEmpty(amountmoney)){
						SpannableString sb = new SpannableString("需支付金额："+"¥"+ObjectUtil.formatPriceStr(amountmoney));
						// Index 6 is the length of the "需支付金额：" prefix, so only the "¥" and the
						// figure are red.
						sb.setSpan(new ForegroundColorSpan(Color.RED), 6, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						batchmoney.setText(sb);
					} 
					
					if(ObjectUtil.isNotEmpty(list)){
						// The adapter receives this activity's handler, so any message it sends
						// goes to handleMessage.
						BatchOrdersAdapter ordersAdapter = new BatchOrdersAdapter(handler,this, list);
						listView.setAdapter(ordersAdapter);
					}
				}
				catch (Exception e) {
					ObjectUtil.writeLog("数据转换错误", e.getLocalizedMessage());
				}
			}
			else {
				ObjectUtil.writeLog("listOrder", "数据解析错误");
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			setResult(0);
			finish();
			break;
		case R.id.pay:
			if(this.payType==-1){	//银联支付
				// The loading dialog opens before the batchid check, and only the CHINAPAYCODE
				// reply dismisses it.
				mLoadingDialog=ProgressDialog.show(mContext, "", "正在获取交易流水号,请稍候...",true);
				if(ObjectUtil.isNotEmpty(bundle) && ObjectUtil.isNotEmpty(batchid)){
					if(!ObjectUtil.isNotEmpty(params)){
						params = new LinkedHashMap<String, String>();}
						params.clear();
						params.put("batchid", batchid);
						params.put("userid", App.dataSharedPreferences.getString("userid", "0"));
						bundle.putString("userid", params.get("userid"));
						params.put("type", "1");
						ObjectUtil.startThreed(new ThreedRequest(handler, CHINAPAYCODE, params, "sendunionpay"));
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 银联支付回调方法
	 * resultCode: 用于传递返回码
	 * data: 用于传递返回信息(success：支付成功；fail：支付失败；cancel：取消支付)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result returns at once, with no dialog and no status update.
		if (data == null) {
			return;
		}
		// Only "success", "fail" and "cancel" set a message; any other value shows the dialog with
		// an empty text.
		String str = data.getExtras().getString("pay_result");
		String msg = "";
		if (str.equalsIgnoreCase("success")) {
			payed = true;
			msg = "支付成功！";
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "你已取消了本次订单的支付！";
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);
		// Not cancelable, so the activity ends only through the OK button, which sets result code
		// 7 after a success and then finishes.
		builder.setCancelable(false);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (payed) {
					setResult(7);
				} 
				finish();
			}
		});
		builder.create().show();
		
		// The success report is sent while the result dialog is showing. Unlike the other two
		// requests, this form carries no userid.
		if(payed && ObjectUtil.isNotEmpty(batchid)){ //银联支付成功
			Tools.openTipDialog(this);
			if(!ObjectUtil.isNotEmpty(params)){
				params = new LinkedHashMap<String, String>();}
				else params.clear();
				params.put("batchid", batchid);
				params.put("type", "1");
				ObjectUtil.startThreed(new ThreedRequest(handler, UPDATEPAYSUCCCODE, params, "unionpay_updatePaySucc"));
		}
	}
}
