/*
 * Shows the amount due, the orders of one batch and two payment choices, then pays the batch.
 * getParams_2 reads the batch id and amounts from the intent, builds the payment rows through
 * PayListAdapter, and prepares the shared request params; defaultRequest then loads the batch
 * orders. The pay button either hands off to AlipayActivity or requests a UnionPay transaction
 * number and starts the UnionPay plugin. Background results arrive in handleMessage keyed by
 * request code, and the plugin's outcome comes back through onActivityResult.
 */
package com.gardarel.ncp.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.PayListAdapter;
import com.gardarel.ncp.adapter.PayOrderListViewAdapter;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.util.IConstant;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.AndroidCartReulstData;
import com.gardarel.ncp.vo.PayInfo;
import com.unionpay.UPPayAssistEx;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 说明：下单后的在线支付。显示应付金额、本批次的订单和支付方式；支付宝跳转AlipayActivity，
 * 银联与OrderBatchActivityDialog相同：sendunionpay取流水号、银联控件支付、unionpay_updatePaySucc更新状态
 */
public class OnlinePaymentActivity extends BaseActivity implements View.OnClickListener {
	/** 批次订单 */
	private static final int ORDERLISTCODE = 0;
	/** 银联交易流水号 */
	private static final int CHINAPAYCODE = 1;
	/** 选择支付方式（PayListAdapter发出） */
	private static final int CHECKPAYCODE = 2;
	/** 更新支付状态 */
	private static final int UPDATEPAYSUCCCODE = 3;
	/**
	 * These are the return values of UPPayAssistEx.startPay that mean the plugin is missing or
	 * needs an upgrade.
	 */
	private static final int PLUGIN_NOT_INSTALLED = -1;
	private static final int PLUGIN_NEED_UPGRADE = 2;

	private TextView tvBatchmoney, tvRecommendPrice, tvAlreadyPaid;
	private ListView lvOrder;
	private LinearLayout llPaytype;
	private Button btnPay;
	/** 批次号 */
	private String batchid;
	/** 支付方式 */
	private List<PayInfo> payList;
	/** 选中的支付方式位置，默认第一个 */
	private int payIndex = 0;
	/** 是否已支付成功 */
	private boolean payed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup is delegated to BaseActivity.onCreateInfo; super.onCreate is called from
		// initActivity instead of here.
		onCreateInfo(savedInstanceState);
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_payment);
	}

	@Override
	public void findAll() {
		tvBatchmoney = (TextView) findViewById(R.id.batchmoney);
		tvRecommendPrice = (TextView) findViewById(R.id.recommend_price);
		tvAlreadyPaid = (TextView) findViewById(R.id.tv_already_paid);
		lvOrder = (ListView) findViewById(R.id.listview);
		llPaytype = (LinearLayout) findViewById(R.id.ll_paytype);
		btnPay = (Button) findViewById(R.id.btn_pay);
	}

	@Override
	public void getParams_2() {
		bundle = getIntent().getExtras();
		if (ObjectUtil.isNotEmpty(bundle)) {
			batchid = bundle.getString("batchid");
			// Each extra is shown only when present, so a missing amount leaves the layout's own
			// text.
			if (ObjectUtil.isNotEmpty(bundle.getString("batchmoney"))) {
				Tools.setRedText(this, getString(R.string.money_need_to_pay) + bundle.getString("batchmoney"), 4, -1, tvBatchmoney);
			}
			if (ObjectUtil.isNotEmpty(bundle.getString("recommendprice"))) {
				// Double.valueOf throws on non-numeric text, so recommendprice must be a number
				// when present.
				tvRecommendPrice.setText("推荐优惠：¥" + ObjectUtil.formatPriceStr(Double.valueOf(bundle.getString("recommendprice"))));
				tvRecommendPrice.setVisibility(View.VISIBLE);
			}
		}
		// 支付方式：支付宝、银联
		payList = new LinkedList<PayInfo>();
		PayInfo alipay = new PayInfo();
		alipay.setPay_name(getString(R.string.alipay));
		alipay.setResourceid(R.drawable.alipay);
		payList.add(alipay);
		PayInfo chinapay = new PayInfo();
		chinapay.setPay_name("银联支付");
		chinapay.setResourceid(R.drawable.chinapay);
		payList.add(chinapay);
		PayListAdapter payListAdapter = new PayListAdapter(this, handler, payList);
		// Rows are built once from the adapter and added straight into the LinearLayout. Each row
		// gets this activity's handler, which receives the CHECKPAYCODE selections.
		for (int i = 0; i < payListAdapter.getCount(); i++) {
			llPaytype.addView(payListAdapter.getView(i, null, llPaytype), new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		// These params serve both the order list request and the sendunionpay request.
		params = new LinkedHashMap<String, String>();
		params.put("batchid", batchid);
		params.put("userid", App.dataSharedPreferences.getString("userid", "0"));
		params.put("type", "1");
	}

	@Override
	public void defaultRequest() {
		// Without a batch id nothing is requested and the order list stays empty.
		if (ObjectUtil.isNotEmpty(batchid)) {
			Tools.openTipDialog(this);
			ObjectUtil.startThreed(new ThreedRequest(handler, ORDERLISTCODE, params, "userorderbyseq"));
		}
	}

	@Override
	public void bindBtnEvent() {
		btnPay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_pay && ObjectUtil.isNotEmpty(batchid)) {
			// The payment method is identified by its icon resource, so any choice other than the
			// Alipay icon goes to UnionPay.
			if (payList.get(payIndex).getResourceid() == R.drawable.alipay) {
				// 支付宝网页支付，之后由支付页面转到我的订单
				Bundle b = new Bundle();
				b.putString("batchid", batchid);
				b.putString("userid", App.dataSharedPreferences.getString("userid", "0"));
				Tools.changeActivity(this, AlipayActivity.class, b);
				// This path finishes without calling setResult.
				finish();
			} else {
				Tools.openTipDialog(this);
				ObjectUtil.startThreed(new ThreedRequest(handler, CHINAPAYCODE, params, "sendunionpay"));
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case ORDERLISTCODE:
			listOrder(msg);
			ProgressDialogUtil.hideDialog();
			break;
		case CHECKPAYCODE:
			// 点中的复选框是id相同且状态与当前选择不符的那个；只保留它选中
			List<CheckBox> checkBoxs = (List<CheckBox>) msg.getData().getSerializable("checkboxs");
			long id = msg.getData().getLong("id");
			for (int i = 0; i < checkBoxs.size(); i++) {
				// With payIndex 0, tapping the second box leaves it checked while 1 != 0, so
				// payIndex becomes 1. If no box matches, payIndex stays as it was.
				if (checkBoxs.get(i).getId() == id && checkBoxs.get(i).isChecked() != (i == payIndex)) {
					payIndex = i;
					break;
				}
			}
			for (int i = 0; i < checkBoxs.size(); i++) {
				// Forces exactly one box to be checked, which undoes a tap that tried to uncheck
				// the current choice.
				checkBoxs.get(i).setChecked(i == payIndex);
			}
			break;
		case CHINAPAYCODE:
			ProgressDialogUtil.hideDialog();
			startUnionPay(msg);
			break;
		case UPDATEPAYSUCCCODE:
			ProgressDialogUtil.hideDialog();
			// Only a failure code shows a message; on success the payment dialog has already told
			// the user.
			if (Tools.getJsonCode(msg) != 0) {
				Tools.openToastShort(this, "更新订单状态失败，请检查网络");
			}
			break;
		default:
			break;
		}
		// Every message is reported as handled, including unknown codes.
		return true;
	}

	/**
	 * 说明：显示本批次的订单
	 */
	private void listOrder(Message msg) {
		JSONObject jsonObject = Tools.responseOriginalJsonObject(msg, this);
		JSONArray jsonArray = Tools.getJsonArrayData(jsonObject);
		// An empty or missing array leaves the list without an adapter.
		if (ObjectUtil.isNotEmpty(jsonArray)) {
			List<AndroidCartReulstData> list = new LinkedList<AndroidCartReulstData>();
			for (int i = 0; i < jsonArray.length(); i++) {
				// Entries that are not objects are skipped; missing fields take the optString,
				// optInt and optDouble defaults.
				JSONObject temp = jsonArray.optJSONObject(i);
				if (ObjectUtil.isNotEmpty(temp)) {
					AndroidCartReulstData data = new AndroidCartReulstData();
					data.setOrdercode(temp.optString("itemid"));
					data.setOrderdate(temp.optString("addtime"));
					data.setShopName(temp.optString("shopname"));
					data.setShopId(temp.optInt("shopid"));
					data.setTotalprice(temp.optDouble("trade_money"));
					list.add(data);
				}
			}
			lvOrder.setAdapter(new PayOrderListViewAdapter(this, list));
		}
	}

	/**
	 * 说明：取得交易流水号后启动银联支付控件
	 */
	private void startUnionPay(Message msg) {
		JSONObject jsonObject = Tools.responseOriginalJsonObject(msg, this);
		// Three cases show a toast instead of paying: no response, a non-zero code (with the
		// server's desc or a default), and an empty data field. data holds the transaction number
		// passed to startPay.
		if (!ObjectUtil.isNotEmpty(jsonObject)) {
			Tools.openToastShort(this, "网络连接失败,请重试!");
		} else if (Tools.getJsonCode(jsonObject) != 0) {
			Tools.openToastShort(this, ObjectUtil.isNotEmpty(jsonObject.optString("desc")) ? jsonObject.optString("desc") : "支付失败!");
		} else if (!ObjectUtil.isNotEmpty(jsonObject.optString("data"))) {
			Tools.openToastShort(this, "网络连接失败,请重试!");
		} else {
			int ret = UPPayAssistEx.startPay(this, null, null, jsonObject.optString("data"), IConstant.mMode);
			// Only a missing or outdated plugin prompts for installation; other return values show
			// nothing here.
			if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UPPayAssistEx.installUPPayPlugin(OnlinePaymentActivity.this);
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
		}
	}

	/**
	 * 银联支付回调：pay_result为success、fail或cancel
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without extras is ignored, whatever its requestCode or resultCode.
		if (data == null || data.getExtras() == null) {
			return;
		}
		String str = data.getExtras().getString("pay_result");
		// An unrecognised pay_result leaves msg empty, and the dialog still appears with no text.
		String msg = "";
		if ("success".equalsIgnoreCase(str)) {
			// payed is set before the status update returns, so the dialog's button closes the
			// activity even if unionpay_updatePaySucc fails.
			payed = true;
			msg = "支付成功！";
			btnPay.setVisibility(View.GONE);
			tvAlreadyPaid.setVisibility(View.VISIBLE);
			Tools.openTipDialog(this);
			// Unlike the shared params, this request carries no user id.
			LinkedHashMap<String, String> payParams = new LinkedHashMap<String, String>();
			payParams.put("batchid", batchid);
			payParams.put("type", "1");
			ObjectUtil.startThreed(new ThreedRequest(handler, UPDATEPAYSUCCCODE, payParams, "unionpay_updatePaySucc"));
		} else if ("fail".equalsIgnoreCase(str)) {
			msg = "支付失败！";
		} else if ("cancel".equalsIgnoreCase(str)) {
			msg = "你已取消了本次订单的支付！";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		// The dialog is not cancelable, so it closes only through its button, which finishes with
		// PAYEDRESULTCODE after a successful payment.
		builder.setCancelable(false);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (payed) {
					setResult(IConstant.PAYEDRESULTCODE);
					finish();
				}
			}
		});
		builder.create().show();
	}
}
