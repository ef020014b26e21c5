/*
 * Runs the checkout screen for one group-buy item and submits its order. initActivity reads the
 * item from the launching intent and fills the list header and footer. It then starts two
 * background requests: star-coin info, answered under what 1, and a recommend percent, answered
 * under RECOMMENDCODE. The star-coin reply sets starsum and surplus, then calls listSell, which
 * builds productinfo and the list adapter and calls refreshPrice. The address screens return buyer
 * details through onActivityResult, and the submit button sends them with productinfo to
 * usersaveorders. The payment flags, totals and buyer are static, so they are shared by and
 * outlive each instance.
 */
package com.gardarel.ncp.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.SaveOrderListViewAdapter;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.ActivityGoods;
import com.gardarel.ncp.vo.Buyer;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, for the pay-type radio buttons and for the
 * delivery-type spinner.
 */
public class SaveOrderForGroupBuyActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener{

	/**
	 * 用户自提的请求码
	 */
	public static final int PICKUPBYCUSTOMERREQUESTCODE = 0;
	/**
	 * 校验结果码
	 */
	private static final int CHANGEADDRESSCHECK = 5;
	/**
	 * 门点自提订单提交结果码
	 */
	public static final int RESULT_MALL_POINT_OK = 4;
	/**
	 * 配送到指定地点订单提交结果码
	 */
	public static final int RESULT_DELIVERY_OK = 2;
	/**
	 * 用户自提订单提交结果码
	 */
	public static final int RESULT_PICK_UP_BY_CUSTOM_OK = 1;
	/**
	 * 配送方式选择
	 */
	private static String[] deliveryTypeChooseStrings = new String[2];
	/**
	 * 配送方式Spinner
	 */
	private Spinner spAddressChoose;
	/**
	 * 平台付款
	 */
	private RadioButton rbCashOnDelivery;
	/**
	 * 在线支付
	 */
	private RadioButton rbOnlinePayment;
	/**
	 * 支付方式
	 */
	private RadioGroup rgPaytype;
	/**
	 * 需要支付金额
	 */
	private static String needpaymoney = "";
	/**
	 * 配送方式选择Adapter
	 */
	private static ArrayAdapter<String> addressChooseAdapter;
	/**
	 * 空Adapter
	 */
	private static ArrayAdapter<String> nullAdapter;
	/**
	 * 配送方式Layout
	 */
	private LinearLayout llDeliveryTypeChoose;
	/**
	 * setConsigneeInfo shows this layout, and choosing spinner position 0 hides it again.
	 */
	private LinearLayout llShouhuoInfo;
	/**
	 * 配送方式文字
	 */
	private TextView addresstip;
	/**
	 * 明细地址
	 */
	private TextView tvDetailAddress;
	private ListView lvGoods;
	private TextView tvTotalCount;
	private TextView tvTotalPrice;
	private TextView tvNeedToPay;
	private TextView tvNeedToPayTotalPrice;
	private TextView tvRecommendPrice;
	private TextView tvSavedPrice;
	private Button btnSubmitOrder;
	// 星币
	private TextView starmoney;
	/**
	 * 可用星币
	 */
	public static int starsum;
	/**
	 * 剩余可用星币
	 */
	public static int surplus;
	/**
	 * 配送费标签
	 */
	private TableRow trDistributionCosts;
	/**
	 * 会员等级标签
	 */
	private TableRow trMembergrade;
	/**
	 * 0 means nothing is chosen, 1 online payment and 2 cash on delivery; submitting is blocked
	 * while it is 0.
	 */
	public static int flag_paytype_check;
	/**
	 * 0 blocks submitting; on submit it becomes send_type as the flag minus one, or "99" when it
	 * is -1; 1, 2 and 3 pick the address screen reopened from detail_address.
	 */
	public static int flag_address_check;
	/**
	 * Computed as the unit activity price times totalCount.
	 */
	public static double totalPrice;
	/**
	 * refreshPrice sets this to the same amount as needpaymoney, kept as a number.
	 */
	public static double maxCanUseStarCoin=0;
	
	/**
	 * Holds the last buyer returned by an address screen; detail_address passes it back so that
	 * screen receives the current choice.
	 */
	private static Buyer buyer;
	private String buyerName;
	private String buyerMobile;
	private String buyerAddress;
	private String buyerPhone;
	/**
	 * Submit sends "0" when this or cityid is empty.
	 */
	private String stationid;
	private String cityid;
	/**
	 * Its activity id is sent as groupbuy_id.
	 */
	private ActivityGoods ag;

	private String sendToAreaMoney;
	private String sendToBuyerAdressMoney;
	private SpannableString ss;
	private SaveOrderListViewAdapter solvAdapter;
	private ActivityGoods activityGoods;
	/**
	 * The result code parsed from the order-submit reply.
	 */
	int code;
	private Integer activityid;
	/**
	 * The recommend discount in money, set by the RECOMMENDCODE reply.
	 */
	private double recommendPrice = 0.0;
	private int totalCount;
	private String tempString;
	//星币使用限制
	private int starcoinLimit;
	/**
	 * Format is goodsid_amount_skuid_usestar; it stays empty until listSell runs with a goods id.
	 */
	public String productinfo = "";
	private final static int SAVEORDERCODE=0;
	private final static int RECOMMENDCODE=6;
	private final static int QUERYPARAMSCODE=7;

	/**
	 * Stops onItemSelected from opening an address screen when the selection was made in code
	 * rather than by a tap.
	 */
	private static boolean fromUser = false;
	
	/**
	 * Hands creation to onCreateInfo; super.onCreate is called inside initActivity instead.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreateInfo(savedInstanceState);
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_order_for_groupbuy);
		// The static flags are reset because they keep their values from an earlier instance.
		App.refreshCart = true;
		flag_paytype_check = 0;
		flag_address_check = 0;
		bundle = getIntent().getExtras();
		if (ObjectUtil.isNotEmpty(bundle)) {
			ag = (ActivityGoods) bundle.getSerializable("activitygoods");
			if (ObjectUtil.isNotEmpty(ag)) {
				// An amount of 0 counts as 1: actprice 9.9 with amount 0 gives 9.9, and with
				// amount 3 gives 29.7.
				totalCount = ag.getAmount() == 0 ? 1 : ag.getAmount();
				totalPrice = ag.getActprice()*totalCount;
				activityid = ag.getActivityid();
			}
		} else {
			totalPrice = 0.00;
			totalCount = 0;
		}
		btnSubmitOrder = (Button) findViewById(R.id.btn_submit_order);
		btnSubmitOrder.setOnClickListener(this);
		lvGoods = (ListView) findViewById(R.id.lv_goods);
		tvNeedToPay = (TextView) findViewById(R.id.tv_need_to_pay);
		tvSavedPrice = (TextView) findViewById(R.id.tv_saved_price);
		double economizemoney = getIntent().getDoubleExtra("economizemoney", 0.00);
		// The saved amount is shown only when it is a number and above zero.
		if (ObjectUtil.isNotEmptyAndNaN(economizemoney)&&economizemoney>0) {
			tvSavedPrice.setText(getResources().getString(R.string.money_saved)+ObjectUtil.formatPriceStr(Double.valueOf(economizemoney)));
			tvSavedPrice.setVisibility(View.VISIBLE);
		}
		// 加入自己定义的布局文件
		View headerView = LayoutInflater.from(this).inflate(R.layout.save_order_for_group_list_header, null);
		View footerView = LayoutInflater.from(this).inflate(R.layout.save_order_list_footer, null);
		// The spinner, pay radios and consignee views live in the header and the totals in the
		// footer, so they are looked up on those inflated views.
		lvGoods.addHeaderView(headerView);
		lvGoods.addFooterView(footerView);
		trMembergrade = (TableRow) footerView.findViewById(R.id.tr_membergrade);
		trDistributionCosts = (TableRow) footerView.findViewById(R.id.tr_distribution_costs);
		// 团购首页进来不显示配送费
		trDistributionCosts.setVisibility(View.GONE);
		// A stored userclass of 2 hides the membergrade row.
		if (App.dataSharedPreferences.getInt("userclass", -1) == 2) {
			trMembergrade.setVisibility(View.GONE);
		}
		llDeliveryTypeChoose = (LinearLayout) headerView.findViewById(R.id.ll_delivery_type_choose);
		llShouhuoInfo = (LinearLayout) headerView.findViewById(R.id.ll_shouhuo_info);
		tvDetailAddress = (TextView) headerView.findViewById(R.id.detail_address);
		tvDetailAddress.setOnClickListener(this);
		// The array is filled before the adapter wraps it, so the two spinner rows show these
		// texts.
		deliveryTypeChooseStrings[0] = getString(R.string.please_select_delivery_type);
		deliveryTypeChooseStrings[1] = "到自提点免费提货";
		nullAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new LinkedList<String>());
		addressChooseAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				deliveryTypeChooseStrings);
		addressChooseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spAddressChoose = (Spinner) headerView.findViewById(R.id.spinner_address_choose);
		spAddressChoose.setAdapter(addressChooseAdapter);
		spAddressChoose.setOnItemSelectedListener(this);
		rgPaytype = (RadioGroup) headerView.findViewById(R.id.rg_paytype);
		rbCashOnDelivery = (RadioButton) headerView.findViewById(R.id.rb_cash_on_delivery);
		rbOnlinePayment = (RadioButton) headerView.findViewById(R.id.rb_online_payment);
		addresstip = (TextView) headerView.findViewById(R.id.addresstip);

		tvTotalCount = (TextView) footerView.findViewById(R.id.tv_total_count);
		tempString = String.valueOf(totalCount) + getResources().getString(R.string.text_goods);
		// The span stops three characters before the end, so it colors just the number when the
		// goods suffix is three characters; a count of 12 colors "12".
		setRedText(tempString, 0, tempString.length() - 3, tvTotalCount);
		tvTotalPrice = (TextView) footerView.findViewById(R.id.tv_total_price);
		tvTotalPrice.setText("¥" + ObjectUtil.formatPriceStr(Double.valueOf(totalPrice)));
		starmoney = (TextView) footerView.findViewById(R.id.membergrade);
		tvNeedToPayTotalPrice = (TextView) footerView.findViewById(R.id.tv_need_to_pay_total_price);
		tvRecommendPrice = (TextView) footerView.findViewById(R.id.tv_recommend_price);
		// smoney and recommendPrice are still 0 here, so the amount to pay starts equal to
		// totalPrice.
		refreshPrice(this.smoney, recommendPrice);

		rbCashOnDelivery.setOnCheckedChangeListener(this);
		rbOnlinePayment.setOnCheckedChangeListener(this);
		// The listeners are set before checking, so this call runs onCheckedChanged and sets
		// flag_paytype_check to 1.
		rbOnlinePayment.setChecked(true);
		// 默认选中在线支付，平台付款单选框隐藏
		rbOnlinePayment.setVisibility(View.VISIBLE);
		rbCashOnDelivery.setVisibility(View.INVISIBLE);

		if(!ObjectUtil.isNotEmpty(params)){
			params = new LinkedHashMap<String, String>();
		}
		params.clear();
		params.put("userid", App.dataSharedPreferences.getString("userid", "0"));
		params.put("type", "1");
		// The reply arrives as what 1; the handler then reads starsum and builds the goods list.
		ObjectUtil.startThreed(new ThreedRequest(handler, 1, params, "user_countinfo"));

		Map<String, String> mapForRecommend = ObjectUtil.getMap();
		mapForRecommend.clear();
		mapForRecommend.put("user_id", App.dataSharedPreferences.getString("userid", "0"));
		mapForRecommend.put("type", "1");
		// The recommend percent request uses its own map and comes back under RECOMMENDCODE.
		ObjectUtil.startThreed(new ThreedRequest(handler, RECOMMENDCODE, mapForRecommend, "common_recommend"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit_order:
			// The delivery type is checked before the pay type, so only the first missing choice
			// is reported.
			if (flag_address_check == 0) {
				Tools.openToastShort(this, R.string.please_select_delivery_type);
			} else {
				if (flag_paytype_check == 0) {
					Tools.openToastShort(this, R.string.please_select_paytype);
				} else {
					if(!ObjectUtil.isNotEmpty(params)){
						params = new LinkedHashMap<String, String>();
					}
					params.clear();
					params.put("productid", productinfo);
					params.put("userid", App.dataSharedPreferences.getString("userid", "0"));
					params.put("buyer_address",  buyerAddress);
					// When the address screen gave no phone, mobile or name, the values stored for
					// the user are sent.
					params.put("buyer_phone",
							(ObjectUtil.isNotEmpty(buyerPhone) ? buyerPhone : App.dataSharedPreferences.getString(
									"telephone", "")));
					params.put("buyer_mobile",
							(ObjectUtil.isNotEmpty(buyerMobile) ? buyerMobile : App.dataSharedPreferences.getString(
									"mobile", "")));
					// paytype is 1 only when cash on delivery is checked, otherwise 0.
					params.put("paytype",
							String.valueOf(rbCashOnDelivery.isChecked() == true ? 1 : 0));
					params.put("buyer_name",
							(ObjectUtil.isNotEmpty(buyerName) ? buyerName : App.dataSharedPreferences.getString(
									"username", "")));
					params.put("stationid",
							(ObjectUtil.isNotEmpty(stationid) ? stationid : "0"));
					params.put("cityid",
							(ObjectUtil.isNotEmpty(cityid) ? cityid : "0"));
					params.put("send_type",
							(flag_address_check==-1?"99":String.valueOf(flag_address_check-1)));
					params.put("groupbuy_id",
							String.valueOf(ag.getActivityid()));
					params.put("type", "1");
					ObjectUtil.writeLog("params====", params.toString());
					// The handler hides this dialog first for every message it receives.
					ProgressDialogUtil.showDialog(this, getString(R.string.tip), getString(R.string.tipinfo));
					ObjectUtil.startThreed(new ThreedRequest(handler, SAVEORDERCODE, params, "usersaveorders"));
				}
			}
			break;
		// Reopens the address screen that matches the current delivery type and passes it the
		// activity id and any chosen buyer.
		case R.id.detail_address:
			bundle.clear();
			bundle.putInt("activityid", activityid);
			if (ObjectUtil.isNotEmpty(buyer)) {
				bundle.putSerializable("buyer", buyer);
			}
			switch (flag_address_check) {
			case 1:
				// 用户自提点
				Tools.changeActivityForResult(this, AddressChooseForPickUpByCustomerForGroupBuyActivity.class, bundle,
						PICKUPBYCUSTOMERREQUESTCODE);
				break;
			case 2:
				// 门店
				Tools.changeActivityForResult(this, AddressChooseForMallPointActivity.class, bundle,
						PICKUPBYCUSTOMERREQUESTCODE);
				break;
			case 3:
				// 指定配送地点
				Tools.changeActivityForResult(this, AddressChooseForDeliveryActivity.class, bundle,
						PICKUPBYCUSTOMERREQUESTCODE);
				break;
			}
			break;
		}

	}

	/**
	 * 设置颜色
	 * 
	 * @param tempString
	 * @param start
	 * @param end
	 * @param tv
	 */
	public void setRedText(String tempString, int start, int end, TextView tv) {
		ss = new SpannableString(tempString);
		// start and end must lie within tempString, because the span is set on exactly that range.
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.price_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(ss);
	}

	/**
	 * 展示收货人信息
	 * 
	 * @param address
	 * @param buyerName
	 * @param buyerMobile
	 * @param buyerPhone
	 */
	private void setConsigneeInfo(String address, String buyerName, String buyerMobile, String buyerPhone) {
		llShouhuoInfo.setVisibility(View.VISIBLE);
		// Shows the address, then the consignee, then the mobile if there is one or else the
		// phone.
		tvDetailAddress.setText(address 
				+ "\n" 
				+ getString(R.string.consignee) + buyerName
				+ "\n" + (ObjectUtil.isNotEmpty(buyerMobile) ? getString(R.string.show_mobile) + buyerMobile : getString(R.string.show_phone) + buyerPhone));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The branch depends on the result code, because every address screen was started with the
		// same request code.
		switch (resultCode) {
		case 1:
			buyer = (Buyer) data.getSerializableExtra("buyer");
			if (ObjectUtil.isNotEmpty(buyer)) {
				buyerName = buyer.getBuyerName();
				buyerMobile = buyer.getMobile();
				buyerAddress = buyer.getBuyerAddress();
				if (ObjectUtil.isNotEmpty(buyer.getAreaName())) {
					// The area name is added in brackets, so "No.5 Road" with area "East" becomes
					// "No.5 Road(East)".
					buyerAddress += "(" + buyer.getAreaName() + ")";
				}
				stationid = buyer.getStationid();
				cityid = buyer.getCityid();
				setConsigneeInfo(buyerAddress, buyerName, buyerMobile, "");
			}
			break;
		case 2:
			buyer = (Buyer) data.getSerializableExtra("buyer");
			if (ObjectUtil.isNotEmpty(buyer)) {
				cityid = buyer.getCityid();
				// Delivery to an address has no station, so stationid is "0" and cityid is the
				// chosen address's city id.
				stationid = "0";
				buyerName = buyer.getBuyerName();
				buyerAddress = buyer.getAreaName() + buyer.getBuyerAddress();
				buyerPhone = buyer.getPhone();
				buyerMobile = buyer.getMobile();
				setConsigneeInfo(buyerAddress, buyerName, buyerMobile, buyerPhone);
			}
			break;
		case 3:
			// Result 3 brings back a changed goods item, and listSell rebuilds the list and prices
			// from it.
			activityGoods = (ActivityGoods) data.getSerializableExtra("activitygoods");
			listSell(activityGoods);
			break;
			// 门店自提
		case 4:
			buyer = (Buyer) data.getSerializableExtra("buyer");
			if (ObjectUtil.isNotEmpty(buyer)) {
				buyerName = buyer.getBuyerName();
				buyerMobile = buyer.getMobile();
				buyerAddress = buyer.getAreaName() + buyer.getBuyerAddress();
				stationid = buyer.getStationid();
				cityid = buyer.getCityid();
				setConsigneeInfo(buyerAddress, buyerName, buyerMobile, "");
			}
			break;
		default:
			// A cancelled screen returns RESULT_CANCELED (0), which ends up here and puts the
			// spinner back on the stored delivery type.
			handler.sendEmptyMessage(CHANGEADDRESSCHECK);
			break;
		}

	}

	/**
	 * setSelection fires onItemSelected while fromUser is still false, so no screen opens and that
	 * callback then sets fromUser to true. When the spinner already sits on flag, no callback
	 * fires, so fromUser is set here instead.
	 */
	private void setAddressCheck(int flag) {
	    if (spAddressChoose.getSelectedItemPosition() != flag) {
	        spAddressChoose.setSelection(flag);
	    } else {
	        fromUser = true;
	    }
	}

	public void listSell(ActivityGoods activityGoods) {
		productinfo = "";
		if (ObjectUtil.isNotEmpty(activityGoods.getGoodsid())) {
			// Goods 88, amount 0, sku 5 and usestar 200 give "88_1_5_200"; a missing usestar is
			// sent as 0.
			productinfo = productinfo + activityGoods.getGoodsid() + "_"
					+ (activityGoods.getAmount() == 0 ? 1 : activityGoods.getAmount()) + "_" + activityGoods.getSkuid()
					+ "_" + (ObjectUtil.isNotEmpty(activityGoods.getUsestar())?activityGoods.getUsestar():0);
		}
		ObjectUtil.writeLog(productinfo);
		solvAdapter = new SaveOrderListViewAdapter(this, activityGoods, surplus, handler);
		lvGoods.setAdapter(solvAdapter);
		 // usestar is a coin count: with 250 stars and a starsum of 1000, surplus becomes 750 and
		 // smoney becomes 2.5 in money.
		 smoney = activityGoods.getUsestar();
		 surplus = starsum-(int)smoney;
		 smoney = smoney/100;
		refreshPrice(smoney, recommendPrice);
	}
	 /**
	  * The star coins used, in money; it feeds refreshPrice and the batchmoney sent to online
	  * payment.
	  */
	 double smoney = 0.00;
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only checking changes the flag; unchecking a button leaves it as it was.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.rb_online_payment:
				flag_paytype_check = 1;
				break;
			case R.id.rb_cash_on_delivery:
				flag_paytype_check = 2;
				break;
			}
		}
	}
	/**
	 * 处理返回参数
	 */
	@SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
		// Runs on the main thread and answers every request this screen starts.
		public void handleMessage(Message msg) {
			ProgressDialogUtil.hideDialog();
			switch (msg.what) {
			case 1:
				JSONObject jsonObject = Tools.responseDataJsonObject(msg, SaveOrderForGroupBuyActivity.this);
				try {
					if (ObjectUtil.isNotEmpty(jsonObject)) {
						String starcount_text = jsonObject.optString("sccount");
						// Decimals are dropped, so "350.00" becomes 350, and an empty value gives
						// 0 stars.
						if(starcount_text.indexOf(".")!=-1){
							starcount_text = 
									starcount_text.substring(0, starcount_text.indexOf("."));
						}
						//可用星币数
						SaveOrderForGroupBuyActivity.starsum = 
								ObjectUtil.isNotEmpty(starcount_text)?Integer.parseInt(starcount_text):0;
						//剩余可用的星币
						SaveOrderForGroupBuyActivity.surplus = SaveOrderForGroupBuyActivity.starsum;

					}
					// The item is read again from the intent so the list is built once the star
					// count is known.
					activityGoods = (ActivityGoods) getIntent().getSerializableExtra("activitygoods");
					listSell(activityGoods);
				} catch (Exception e) {
					 ObjectUtil.writeLog("数据解析失败", e.getLocalizedMessage());
				}
				break;
			case 4:
				// 列表回传的商品信息
				if (ObjectUtil.isNotEmpty(msg.getData())) {
					if (ObjectUtil.isNotEmpty(msg.getData().getSerializable("activitygoods"))) {
						activityGoods = (ActivityGoods) msg.getData().getSerializable("activitygoods");
					}
					listSell(activityGoods);
				}
				break;
			case CHANGEADDRESSCHECK:
				fromUser = false;
				setAddressCheck(flag_address_check);
				break;
			case SAVEORDERCODE:
				JSONObject confirmJsonObject = Tools.responseOriginalJsonObject(msg, SaveOrderForGroupBuyActivity.this);
				if(ObjectUtil.isNotEmpty(confirmJsonObject)){
					code = Tools.getJsonCode(confirmJsonObject);
					//订单提交成功
					switch ((code)) {
					case 0:
						// 计算需要支付的所有钱
						if (flag_paytype_check == 2 || Double.valueOf(needpaymoney) == 0.00) {
							// 货到付款或者使用星币刚好抵扣则跳转订单提交成功页面
							Tools.changeActivityForResult(SaveOrderForGroupBuyActivity.this, OrderSubmitSuccessActivity.class, bundle,
									1001);
						} else if (flag_paytype_check == 1) {
							Bundle bundle = new Bundle();
							bundle.putString("batchid", confirmJsonObject.optString("data"));
							if (recommendPrice>0) {
								bundle.putString("recommendprice", recommendPrice+"");
							}
							bundle.putString("batchmoney",
									ObjectUtil.formatPriceStr(totalPrice - smoney - recommendPrice));
							Tools.changeActivityForResult(SaveOrderForGroupBuyActivity.this, OnlinePaymentActivity.class, bundle,
									1001);
						}
						// The checkout screen closes after either next screen has been started.
						SaveOrderForGroupBuyActivity.this.finish();
						break;
					// A 606 code shows its message, and the screen stays open.
					case 606:
						Tools.openToastShort(SaveOrderForGroupBuyActivity.this, getString(R.string.hasJSCode));
						break;
					default:
						// When the reply's data object carries an error, that text is added to the
						// failure toast.
						if (ObjectUtil.isNotEmpty(confirmJsonObject.optJSONObject("data")) && ObjectUtil.isNotEmpty(confirmJsonObject.optJSONObject("data").optString("error"))) {
							if (ObjectUtil.isNotEmpty(confirmJsonObject.optJSONObject("data"))) {
								if (ObjectUtil.isNotEmpty(confirmJsonObject.optJSONObject("data").optString("error"))) {
									Tools.openToastShort(SaveOrderForGroupBuyActivity.this, getString(R.string.order_submit_false)+","
											+confirmJsonObject.optJSONObject("data").optString("error"));
								} 
							}
						}else {
							Tools.openToastShort(SaveOrderForGroupBuyActivity.this, getString(R.string.order_submit_false));
						}
						break;
					}
				}else {
					Tools.openToastShort(SaveOrderForGroupBuyActivity.this, getString(R.string.order_submit_false));
				}
				
				break;
			case RECOMMENDCODE:
				JSONObject jsonObjectForRecommend = Tools.responseOriginalJsonObject(msg, SaveOrderForGroupBuyActivity.this);
				if (ObjectUtil.isNotEmpty(jsonObjectForRecommend)) {
					int recommendPercent = jsonObjectForRecommend.optInt("data");
					if(recommendPercent>0){
						// data is a percent: a total of 200 at 90 gives 20, while 2000 at 90 gives
						// 200, which is capped to 100.
						recommendPrice = (totalPrice * (100-recommendPercent)/100.00);
						if (recommendPrice>100) {
							recommendPrice = 100.00;
						}
						
						if (recommendPrice>0) {
							refreshPrice(smoney, recommendPrice);
						}
					}
				}
				break;
			}
		}

	};

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 clears the delivery choice. Positions 1 to 3 open their address screen only
		// when fromUser is set, and every call then sets fromUser and refreshes the prices.
		switch (position) {
		case 0:
			flag_address_check = 0;
			llShouhuoInfo.setVisibility(View.GONE);
			tvDetailAddress.setText("");
			break;
		case 1:// 自提
			if (fromUser) {
				if (ObjectUtil.isNotEmpty(activityid)) {
					bundle.putInt("activityid", activityid);
				}
				// 自提点
				Tools.changeActivityForResult(this, AddressChooseForPickUpByCustomerForGroupBuyActivity.class, bundle,
						PICKUPBYCUSTOMERREQUESTCODE);
			}
			break;
		case 2:// 门店
			if (fromUser) {
				// 门店自提
				Tools.changeActivityForResult(this, AddressChooseForMallPointActivity.class, bundle,
						PICKUPBYCUSTOMERREQUESTCODE);
			}
			break;
		case 3:// 送货上门
			if (fromUser) {
				// 送货上门
				Tools.changeActivityForResult(this, AddressChooseForDeliveryActivity.class, bundle,
						PICKUPBYCUSTOMERREQUESTCODE);
			}
			break;
		default:
			break;
		}
		fromUser = true;
		refreshPrice(smoney, recommendPrice);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	/**
	 * The amount to pay is the total minus star money minus the recommend discount: 50 - 2.5 - 5
	 * shows 42.50.
	 */
	private void refreshPrice(double smoney, double recommendPrice) {
		starmoney.setText("¥" + ObjectUtil.formatPriceStr(Double.valueOf(smoney)));
		// 0.005 is added before formatting, so a half cent rounds up when the discount is shown.
		tvRecommendPrice.setText("¥" + ObjectUtil.formatPriceStr(Double.valueOf(recommendPrice + 0.005)));
		maxCanUseStarCoin = ObjectUtil.formatPrice(totalPrice - smoney - recommendPrice);
		needpaymoney = ObjectUtil.formatPriceStr(totalPrice - smoney - recommendPrice);
		tvNeedToPayTotalPrice.setText("¥" + needpaymoney);
		tempString = getResources().getString(R.string.money_need_to_pay) + needpaymoney;
		// The red span starts at index 4, so it covers just the amount when the money_need_to_pay
		// prefix is four characters long.
		setRedText(tempString, 4, tempString.length(), tvNeedToPay);
	}
}
