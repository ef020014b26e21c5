/*
 * Shows the order-confirmation screen: the chosen cart items in an expandable list, a header
 * holding the delivery address and payment choice, and a footer of price rows, and then submits
 * the order. getParams_2 starts background requests whose replies arrive as messages on the
 * handler. The free-delivery threshold reply leads to searchAddressAndParams, whose address and
 * fee replies set buyer, sendToBuyerAdressMoney and sendToAreaMoney. The star-coin balance reply
 * builds the list through listSell. Steps that change the delivery cost, the star-coin deduction
 * or the recommended amount end in refreshPrice, which recomputes the payable amount from
 * totalPrice, smoney, recommendPrice and distributionCosts.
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.CartExpandableListViewAdapter;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.AndroidCart;
import com.gardarel.ncp.vo.AndroidCartReulstData;
import com.gardarel.ncp.vo.Buyer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单确定
 */
public class OrderConfirmActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Request code for the order-save call, which the handler matches as case 0. The handler also
	 * uses literal codes: 1 for the star-coin balance, 2 for the star-coin limit and 4 for a cart
	 * list carried in the message data.
	 */
	private static final int SAVEORDERCODE = 0;
	private Button btnSubmitOrder;//提交订单
	private ExpandableListView expandableListView;//购物列表展示
	private CartExpandableListViewAdapter celvAdapter;//购物列表数据适配器
	/**
	 * Star-coin balance parsed from the user_countinfo reply. It is static, so one value is shared
	 * by every instance and by any class that reads it.
	 */
	public static int starsum;
	/**
	 * Stars left after those applied across the cart groups. listSell hands the current value to
	 * the adapter and only then recomputes it.
	 */
	public static int surplus;//剩余星币数量
	/**
	 * Result code of the last order-save reply, as extracted by Tools.getJsonCode.
	 */
	int code;

	private TableRow trMembergrade;// 会员等级情况显示行
	private TableRow trDistributionCosts;// 配送费用显示行
	private TextView tvNeedToPay;// 实际需支付
	private TextView starmoney;// 使用星币数额
	private TextView tvNeedToPayTotalPrice;// 应付总额
	private TextView tvRecommendPrice;// 推荐使用星币，该显示的区域
	private TextView tvDistributionCosts;// 配送费用
	private TextView tvSavedPrice;// 已优惠
	/**
	 * ---------------------配送地址--------------------------------
	 */
	private RelativeLayout rlNoDelivery;//无配送方式  
	private LinearLayout llDeliveryTypeChoose;//配送地址布局
	private LinearLayout llAddress;// 所有配送地址布局
	private ImageView ivArrowRight;// 所有地址的右箭头
	private TextView tvDetailAddress;// 详细地址
	private TextView tvDeliveryType;// 显示具体配送地址
	private TextView tvBuyerName;// 收货人姓名
	private TextView tvBuyerMobile;// 收货人电话
	public static final int PICKUPBYCUSTOMERREQUESTCODE = 0;
	public static final int RESULT_PICK_UP_BY_CUSTOM_OK = 1;
	public static final int RESULT_DELIVERY_OK = 2;
	public static final int RESULT_MALL_POINT_OK = 4;
	private RadioButton rbCashOnDelivery;// 货到付款
	private RadioButton rbOnlinePayment;// 在线支付
	private RadioButton rbBlank;// 空白
	private TextView tvTotalCount;// 购物车商品总个数
	private TextView tvTotalPrice;// 购物车商品总额
	private String tempString;// 存储设置富文本中的字符串
	private SpannableString ss;// 存储设置富文本中的SpannableString对象

	/**
	 * Order total at or above which delivery is free. It is filled from the fullToSendHome
	 * parameter reply and compared with totalPrice to set isFull99.
	 */
	public static Double fullMoney = 0.0;//满多少钱免配送费

	//计算总额
	public static double totalPrice;
	/**
	 * Derived in refreshPrice from recommendPercent and capped at 100. It is subtracted from the
	 * payable amount and is sent as recommendprice to online payment when positive.
	 */
	private double recommendPrice = 0.0;// 可用最大星币数
	private int recommendPercent = 0;// 最大星币可用比例
	private double distributionCosts = 0.0;// 配送费用
	/**
	 * A value of 0 means no choice yet, and onClick then refuses to submit. The field is static,
	 * so initActivity resets it; otherwise a value from an earlier screen would carry over.
	 */
	public static int flag_paytype_check = 0;// 支付方式,1在线支付2货到付款
	/**
	 * Built by listSell as comma-separated productid_amount_sku_usestar entries and sent as the
	 * productid parameter.
	 */
	public String productinfo = "";//商品id+商品数量+使用星币的数量
	/**
	 * Formatted payable amount from the last refreshPrice. The save reply parses it to skip online
	 * payment when it is zero.
	 */
	private static String needpaymoney = "";// 实际需支付金额

	/**
	 * Set to totalPrice minus smoney minus recommendPrice, so unlike needpaymoney it leaves out
	 * the delivery cost.
	 */
	public static double maxCanUseStarCoin = 0.0;
	private static final int QUERYPARAMSCODE = 7;
	private static final int RECOMMENDCODE = 6;
	private static final int FULLMONEYCODE = 9;
	private static final int SEARCHADDRESSCODE = 8;
	private List<AndroidCartReulstData> acrd_list;

	/**
	 * Null when the address query returns nothing or an empty first entry. Submission is blocked
	 * while it is null or its delivery type is 0.
	 */
	private Buyer buyer;//已选择的收货人对象

	//配送费用相关参数
	private Double sendToBuyerAdressMoney = 0.0, sendToAreaMoney = 0.0;
	/**
	 * Only ever set to true, in the FULLMONEYCODE reply. While it is true, getDeliveryInfo charges
	 * nothing for delivery types 1 and 3.
	 */
	private boolean isFull99 = false;// 订单金额是否达到免配送费金额


	/**
	 * 生命周期，创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreateInfo(savedInstanceState);

	}

	/**
	 * 初始化Activity
	 */
	@Override
	public void initActivity(final Bundle savedInstanceState) {
		// super.onCreate runs here rather than in onCreate. setContentView must come before every
		// findViewById below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirm);
		App.refreshCart = true;
		flag_paytype_check = 0;
		// A fresh bundle is needed because the cash-on-delivery success path passes this field to
		// the next screen.
		bundle = new Bundle();
		//-------------------0按钮、listView----------------------------------------
		btnSubmitOrder = (Button) findViewById(R.id.btn_submit_order);
		btnSubmitOrder.setOnClickListener(this);
		expandableListView = (ExpandableListView) findViewById(R.id.elv_cart);
		tvNeedToPay = (TextView) findViewById(R.id.tv_need_to_pay);
		totalPrice = getIntent().getDoubleExtra("totalPrice", 0);

		tvSavedPrice = (TextView) findViewById(R.id.tv_saved_price);
		double economizemoney = getIntent().getDoubleExtra("economizemoney", 0);
		// The saved-amount row keeps its layout default unless the extra is a real number above
		// zero. For example, 0 or NaN leave it untouched.
		if (ObjectUtil.isNotEmptyAndNaN(economizemoney)) {
			if (economizemoney > 0) {
				tvSavedPrice.setText(getResources().getString(R.string.money_saved)
						+ ObjectUtil.formatPriceStr(Double.valueOf(economizemoney)));
				tvSavedPrice.setVisibility(View.VISIBLE);
			}
		}

		//------------------1顶部配送地址信息----------------------------------------
		View headerView = LayoutInflater.from(this).inflate(R.layout.order_header,
				null);
		View footerView = LayoutInflater.from(this).inflate(
				R.layout.save_order_list_footer, null);

		// Header and footer are attached here, before listSell later sets the adapter. Their views
		// are looked up through the inflated roots, not through the activity.
		expandableListView.addHeaderView(headerView);
		expandableListView.addFooterView(footerView);

		trMembergrade = (TableRow) footerView.findViewById(R.id.tr_membergrade);
		trDistributionCosts = (TableRow) footerView
				.findViewById(R.id.tr_distribution_costs);

		// 所有地址显示相关的参数、数据
		rlNoDelivery = (RelativeLayout) headerView.findViewById(R.id.rl_no_delivery);
		llDeliveryTypeChoose = (LinearLayout) headerView.findViewById(R.id.ll_delivery_choose);
		llAddress = (LinearLayout) headerView.findViewById(R.id.ll_address);
		ivArrowRight = (ImageView) headerView.findViewById(R.id.iv_arrow_right);
		tvDetailAddress = (TextView) headerView.findViewById(R.id.tv_address);
		tvDeliveryType = (TextView) headerView
				.findViewById(R.id.tv_delivery_type);
		tvBuyerName = (TextView) headerView.findViewById(R.id.tv_buyerName);
		tvBuyerMobile = (TextView) headerView.findViewById(R.id.tv_buyerMobile);
		rbCashOnDelivery = (RadioButton) headerView
				.findViewById(R.id.rb_cash_on_delivery);
		rbOnlinePayment = (RadioButton) headerView
				.findViewById(R.id.rb_online_payment);

		rbBlank = (RadioButton) headerView.findViewById(R.id.rb_blank);

		tvTotalCount = (TextView) footerView.findViewById(R.id.tv_total_count);
		// The count text is totalCount followed by text_goods. setRedText colours everything but
		// the last three characters, so with a three-character suffix, "12" plus the suffix has
		// length 5 and only indices 0 to 1, the number, turn red.
		tempString = getIntent().getIntExtra("totalCount", 0)
				+ getResources().getString(R.string.text_goods);
		setRedText(tempString, 0,
				tempString.length() - 3, tvTotalCount);

		tvTotalPrice = (TextView) footerView.findViewById(R.id.tv_total_price);
		tvTotalPrice.setText("\u00a5"
				+ ObjectUtil.formatPriceStr(Double.valueOf(totalPrice)));
		starmoney = (TextView) footerView.findViewById(R.id.membergrade);

		// 最后一行的显示情况
		tvNeedToPayTotalPrice = (TextView) footerView
				.findViewById(R.id.tv_need_to_pay_total_price);
		tvRecommendPrice = (TextView) footerView
				.findViewById(R.id.tv_recommend_price);
		tvDistributionCosts = (TextView) footerView
				.findViewById(R.id.tv_distribution_costs);

		// The first render runs with smoney, recommendPercent and distributionCosts all 0, so the
		// payable amount equals totalPrice until the replies arrive.
		refreshPrice(smoney, recommendPercent, distributionCosts);

		// 配置货到付款与在线支付对应的点击事件
		rbCashOnDelivery.setOnCheckedChangeListener(this);
		rbOnlinePayment.setOnCheckedChangeListener(this);
		// For userclass 2 the address is not picked from a list. A Buyer is built from saved
		// preferences with item id "-1" and delivery type -1. getDeliveryInfo shows that type as
		// send-to-shop at no cost, and onClick submits it as send_type 99.
		if (App.dataSharedPreferences.getInt("userclass", -1) == 2) {
			trMembergrade.setVisibility(View.GONE);
			trDistributionCosts.setVisibility(View.GONE);
			// 点击进入配置的显示问题
			ivArrowRight.setVisibility(View.GONE);
			llAddress.setVisibility(View.VISIBLE);
			llAddress.setClickable(false);
			// On a fresh activity buyer is still null, so it is created here.
			if (!ObjectUtil.isNotEmpty(buyer)) {
				buyer = new Buyer();
			}
			buyer.setItemid("-1");
			buyer.setBuyerAddress(App.dataSharedPreferences.getString(
					"detailedaddress", ""));
			buyer.setBuyerName(App.dataSharedPreferences.getString("truename",
					App.dataSharedPreferences.getString("username", "")));
			buyer.setMobile(App.dataSharedPreferences.getString("mobile", ""));
			buyer.setPhone(App.dataSharedPreferences.getString("telephone", ""));
			buyer.setAreaId(String.valueOf(App.dataSharedPreferences.getInt(
					"areaid", 0)));
			buyer.setDeliveryType(-1);
			// Type -1 skips the fee switch in setConsigneeInfo, so delivery stays free. Checking
			// cash on delivery next fires onCheckedChanged, which sets flag_paytype_check to 2.
			setConsigneeInfo(buyer);
			// 可使用货到付款
			rbCashOnDelivery.setChecked(true);
			rbOnlinePayment.setVisibility(View.GONE);
			rbCashOnDelivery.setVisibility(View.VISIBLE);
			rbBlank.setVisibility(View.INVISIBLE);
		} else {
			// Other users choose an address through the ll_address click, which opens
			// BuyerInfoListActivity.
			llAddress.setOnClickListener(this);
		}
	}

	/**
	 * Starts the reply chain with three requests. The free-delivery threshold is asked only
	 * outside userclass 2, and its reply continues into searchAddressAndParams. The star-coin
	 * balance reply, as what 1, builds the cart list. The third asks for the recommended star-coin
	 * percentage. Nothing here orders the replies, so each handler case reprices from whatever
	 * fields are current.
	 */
	@Override
	public void getParams_2() {

		if (App.dataSharedPreferences.getInt("userclass", -1) != 2) {
			Map<String, String> fullMoneyParams = ObjectUtil.getMap();

			if (!ObjectUtil.isNotEmpty(fullMoneyParams)) {
				fullMoneyParams = ObjectUtil.getMap();
			} else {
				fullMoneyParams.clear();
			}
			//满99免快递费
			fullMoneyParams.put("paramtype", "fullToSendHome");
			fullMoneyParams.put("paramcode", "fullToSendHome");
			fullMoneyParams.put("type", "1");
			ObjectUtil.startThreed(new ThreedRequest(handler, FULLMONEYCODE,
					fullMoneyParams, "common_params"));
		}

		//获取此用户所有可用星币数量
		if (!ObjectUtil.isNotEmpty(params)) {
			params = new LinkedHashMap<String, String>();
		}
		// params is a shared map that is reused for several requests, so it is emptied before each
		// use.
		params.clear();
		params.put("userid", App.dataSharedPreferences.getString("userid", "0"));
		params.put("type", "1");
		ObjectUtil.startThreed(new ThreedRequest(handler,
				1, params, "user_countinfo"));

		// 查询最大星币可用比例
		Map<String, String> mapForRecommend = ObjectUtil.getMap();
		mapForRecommend.clear();
		mapForRecommend.put("user_id",
				App.dataSharedPreferences.getString("userid", "0"));
		mapForRecommend.put("type", "1");
		ObjectUtil.startThreed(new ThreedRequest(handler, RECOMMENDCODE,
				mapForRecommend, "common_recommend"));
	}

	/**
	 * 控件点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit_order:
			// Submission needs a buyer whose delivery type is set and not 0, then a payment
			// choice. When either is missing, a toast asks for it.
			if (ObjectUtil.isNotEmpty(buyer) && ObjectUtil.isNotEmpty(buyer.getDeliveryType()) && buyer.getDeliveryType() != 0) {
				if (flag_paytype_check == 0) {
					// 提示选择付款方式
					Tools.openToastShort(this,
							R.string.please_select_paytype);
				} else {
					if (!ObjectUtil.isNotEmpty(params)) {
						params = new LinkedHashMap<String, String>();
					}
					params.clear();
					// productinfo stays empty until listSell has run.
					params.put("productid", productinfo);
					params.put("userid", App.dataSharedPreferences.getString("userid", "0"));
					params.put("buyer_address", buyer.getBuyerAddress());
					// Phone, mobile and name fall back to the saved preferences when the buyer's
					// own value is empty.
					params.put("buyer_phone", ObjectUtil.isNotEmpty(buyer.getPhone()) ? buyer.getPhone() : App.dataSharedPreferences.getString("telephone", ""));
					params.put("buyer_mobile", ObjectUtil.isNotEmpty(buyer.getMobile()) ? buyer.getMobile() : App.dataSharedPreferences.getString("mobile", ""));
					// paytype is 1 when cash on delivery is checked and 0 otherwise.
					params.put("paytype", (rbCashOnDelivery.isChecked() ? 1 : 0) + "");
					params.put("buyer_name", ObjectUtil.isNotEmpty(buyer.getBuyerName()) ? buyer.getBuyerName() : App.dataSharedPreferences.getString("username", ""));
					params.put("stationid", ObjectUtil.isNotEmpty(buyer.getStationid()) ? buyer.getStationid() : "0");
					params.put("cityid", ObjectUtil.isNotEmpty(buyer.getAreaId()) ? buyer.getAreaId() : "0");
					// Delivery types map to send_type as -1 to 99, 1 to 2, 2 to 0 and 3 to 1. Any
					// other type leaves send_type out of the request.
					switch (buyer.getDeliveryType()) {
					case -1:
						params.put("send_type", "99");
						break;
					case 1:
						params.put("send_type", "2");
						break;
					case 2:
						params.put("send_type", "0");
						break;
					case 3:
						params.put("send_type", "1");
						break;
					default:
						break;
					}
					params.put("address_id", ObjectUtil.isNotEmpty(buyer.getItemid()) ? buyer.getItemid() : "-1");
					params.put("type","1");
					ObjectUtil.writeLog("params====", params.toString());
					
					Tools.openTipDialog(this);

					ObjectUtil.startThreed(new ThreedRequest(handler,
							SAVEORDERCODE, params, "usersaveorders"));
				}
			} else {
				Tools.openToastShort(this, R.string.please_select_delivery_type);
			}
			break;
		case R.id.ll_address:
			// 选择收货地址
			if (!ObjectUtil.isNotEmpty(bundle)) {
				bundle = new Bundle();
			} else {
				bundle.clear();
			}
			// The chooser receives the free-delivery flag, both fees and the current itemid. Its
			// result returns through onActivityResult, which switches on the result code and
			// ignores request code 55.
			bundle.putBoolean("isFull99", isFull99);
			bundle.putDouble("sendToAreaMoney", sendToAreaMoney);
			bundle.putDouble("sendToBuyerAdressMoney", sendToBuyerAdressMoney);
			if (ObjectUtil.isNotEmpty(buyer) && ObjectUtil.isNotEmpty(buyer.getItemid())) {
				bundle.putString("itemid", buyer.getItemid());
			}
			Tools.changeActivityForResult(this, BuyerInfoListActivity.class, bundle, 55);
			break;

		default:
			break;
		}

	}

	/**
	 * 解析收货地址
	 * @param addressJo
	 */
	private Buyer getUsedBuyer(JSONObject addressJo) {
		// Returns null for a missing object. Otherwise flag becomes the delivery type and also
		// decides how the address text is built.
		Buyer usedBuyer = new Buyer();
		if (ObjectUtil.isNotEmpty(addressJo)) {
			usedBuyer.setItemid(addressJo.optString("itemid"));
			usedBuyer.setBuyerName(addressJo.optString("buyername"));
			usedBuyer.setDeliveryType(addressJo.optInt("flag"));
			usedBuyer.setProvinceName(addressJo.optString("province_name"));
			usedBuyer.setCityName(addressJo.optString("city_name"));
			usedBuyer.setAreaName(addressJo.optString("area_name"));
			usedBuyer.setStreetName(addressJo.optString("streetid_name"));
			String detailAdd = "";
			// Every case starts with the province, city, area and street names. Flag 1 adds
			// street, flag 2 adds othersinceliftname and otheraddressname, and flag 3 adds
			// othersinceliftname and street. Any other flag leaves the address empty.
			switch (addressJo.optInt("flag")) {
			case 1://平台配送至买家
				detailAdd = usedBuyer.getProvinceName() + usedBuyer.getCityName() + usedBuyer.getAreaName() + usedBuyer.getStreetName() + addressJo.optString("street");
				break;
			case 2://到取货点取货
				detailAdd = usedBuyer.getProvinceName() + usedBuyer.getCityName() + usedBuyer.getAreaName() + usedBuyer.getStreetName() + addressJo.optString("othersinceliftname") + addressJo.optString("otheraddressname");
				break;
			case 3://配送至所在省
				detailAdd = usedBuyer.getProvinceName() + usedBuyer.getCityName() + usedBuyer.getAreaName() + usedBuyer.getStreetName() + addressJo.optString("othersinceliftname") + addressJo.optString("street");
				break;
			default:
				break;
			}
			usedBuyer.setBuyerAddress(detailAdd);
			// A mobile or linkphone of "0" counts as absent, so linkphone "0" is stored as "".
			usedBuyer.setMobile(ObjectUtil.isNotEmpty(addressJo.optString("mobile")) && !addressJo.optString("mobile").equals("0") ? addressJo.optString("mobile") : "");
			usedBuyer.setPhone(ObjectUtil.isNotEmpty(addressJo.optString("linkphone")) && !addressJo.optString("linkphone").equals("0") ? addressJo.optString("linkphone") : "");
			usedBuyer.setStationid(addressJo.optString("streetid"));
			usedBuyer.setAreaId(addressJo.optString("area"));
		} else {
			usedBuyer = null;
		}
		return usedBuyer;
	}

	/*=====================异步获取输入框默认的配置信息，和配送方式信息（包括费用）=========================*/

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply hides the progress dialog first, whichever request it answers.
			ProgressDialogUtil.hideDialog();
			switch (msg.what) {
			case RECOMMENDCODE://获取推荐使用的星币算法的比例
				JSONObject jsonObjectForRecommend = Tools.responseOriginalJsonObject(msg, OrderConfirmActivity.this);
				if (ObjectUtil.isNotEmpty(jsonObjectForRecommend)) {
					// A value of 0 or less leaves the price as it is. A positive percent drives
					// recommendPrice the next time refreshPrice runs.
					recommendPercent = jsonObjectForRecommend.optInt("data");
					if (recommendPercent > 0) {
						refreshPrice(smoney, recommendPercent, distributionCosts);
					}
				}
				break;
			case 0:
				JSONObject confirmJsonObject = Tools.responseOriginalJsonObject(msg, OrderConfirmActivity.this);
				if (ObjectUtil.isNotEmpty(confirmJsonObject)) {
					code = Tools.getJsonCode(confirmJsonObject);
					switch (code) {
					case 0:
						// Cash on delivery, or a payable amount of exactly zero, goes straight to
						// the success screen with the shared bundle field. Online payment opens
						// OnlinePaymentActivity with the batch id returned in data.
						if (flag_paytype_check == 2 || Double.valueOf(needpaymoney) == 0) {
							// 页面跳转至下一界面
							Tools.changeActivityForResult(
									OrderConfirmActivity.this,
									OrderSubmitSuccessActivity.class, bundle, 1001);
						} else if (flag_paytype_check == 1) {

							Bundle bundle = new Bundle();
							bundle.putString("batchid", confirmJsonObject.optString("data"));
							if (recommendPrice > 0) {
								bundle.putString("recommendprice", recommendPrice + "");
							}
							// Uses the same formula as needpaymoney. For example, a total of 150,
							// 2 in stars, 32 recommended and 10 delivery give 150 - 2 - 32 + 10 =
							// 126.
							bundle.putString("batchmoney", ObjectUtil.formatPriceStr(totalPrice-smoney-recommendPrice + distributionCosts));
							Tools.changeActivityForResult(OrderConfirmActivity.this, OnlinePaymentActivity.class, bundle, 1001);
						}
						// The activity finishes after every reply with code 0, whichever branch
						// ran.
						finish();
						break;
					case 606:
						Tools.openToastShort(
								OrderConfirmActivity.this,
								getString(R.string.hasJSCode));
						break;
					default:
						// Error text is added when data is an object with a non-empty error;
						// otherwise the plain failure toast shows.
						if (ObjectUtil.isNotEmpty(confirmJsonObject
								.optJSONObject("data")) && ObjectUtil.isNotEmpty(confirmJsonObject
								.optJSONObject("data").optString("error"))) {
							if (ObjectUtil
									.isNotEmpty(confirmJsonObject
											.optJSONObject("data"))) {
								if (ObjectUtil
										.isNotEmpty(confirmJsonObject
												.optJSONObject("data").optString(
														"error"))) {
									Tools.openToastShort(
											OrderConfirmActivity.this,
											getString(R.string.order_submit_false) + "," + confirmJsonObject
											.optJSONObject("data").optString(
													"error"));
								}
							}
						} else {
							Tools.openToastShort(OrderConfirmActivity.this,
									getString(R.string.order_submit_false));
						}
						break;
					}
				} else {
					Tools.openToastShort(OrderConfirmActivity.this,
							getString(R.string.order_submit_false));
				}
				break;
			case 1:
				JSONObject jsonObject = Tools.responseDataJsonObject(msg, OrderConfirmActivity.this);
				try {
					if (ObjectUtil.isNotEmpty(jsonObject)) {
						// Any fractional part is cut off, so "1234.56" becomes 1234 and an empty
						// value gives 0. If parsing throws, the catch below also skips building
						// the cart list.
						String starCount = jsonObject.optString("sccount");
						if (starCount.indexOf(".") != -1) {
							starCount = starCount.substring(0, starCount.indexOf("."));
						}
						starsum = ObjectUtil.isNotEmpty(starCount) ? Integer.parseInt(starCount) : 0;
						surplus = starsum;
						// The star-coin limit is only requested when the balance is above zero.
						if (starsum > 0) {
							Map<String, String> starParams = ObjectUtil.getMap();
							starParams.clear();
							starParams.put("paramtype", "starcoinLimit");
							starParams.put("paramcode", "starcoinLimit");
							starParams.put("type", "1");
							ObjectUtil.startThreed(new ThreedRequest(handler, 2, starParams, "common_params"));
						}
					}
					// The cart list is loaded only after the balance is known, so the adapter
					// receives the current surplus.
					acrd_list = (List<AndroidCartReulstData>) getIntent().getSerializableExtra("cartList");
					listSell(acrd_list);
				} catch (Exception e) {
					ObjectUtil.writeLog("数据解析失败", e.getLocalizedMessage());
				}
				break;
			case 2: //获得用星币购买的限制
				JSONObject starJsonObject = Tools.responseDataJsonObject(msg, OrderConfirmActivity.this);
				if (ObjectUtil.isNotEmpty(starJsonObject)) {
					if (ObjectUtil.isNotEmptyAndNaN(starJsonObject.optString("paravalue"))) {
						double paraValue = Double.parseDouble(starJsonObject.optString("paravalue"));
						// With paravalue 500, a balance of 600 shows cash on delivery and 400 does
						// not, unless the user is userclass 2.
						if (starsum >= paraValue || App.dataSharedPreferences.getInt("userclass", -1) == 2) {
							rbCashOnDelivery.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			case SEARCHADDRESSCODE:
				ProgressDialogUtil.hideDialog();
				JSONArray addressJa = Tools.responseDataJSONArray(msg, OrderConfirmActivity.this);
				llAddress.setVisibility(View.VISIBLE);
				if (ObjectUtil.isNotEmpty(addressJa)) {
					// Only the first returned address is used as the buyer.
					buyer = getUsedBuyer(addressJa.optJSONObject(0));
					if (ObjectUtil.isNotEmpty(buyer)) {
						setConsigneeInfo(buyer);
					} else {
						//没有配送方式
						llDeliveryTypeChoose.setVisibility(View.GONE);
						rlNoDelivery.setVisibility(View.VISIBLE);
					}
				} else {
					// With no addresses there is no buyer, the no-delivery row shows, and delivery
					// cost drops to 0.
					buyer = null;
					//没有配送方式
					llDeliveryTypeChoose.setVisibility(View.GONE);
					rlNoDelivery.setVisibility(View.VISIBLE);
					distributionCosts = 0;
					refreshPrice(smoney, recommendPercent, distributionCosts);
				}
				break;
			case FULLMONEYCODE:
				JSONObject queryfullMoneyJsonObject = Tools.responseDataJsonObject(msg, OrderConfirmActivity.this);
				if (ObjectUtil.isNotEmpty(queryfullMoneyJsonObject)) {
					fullMoney = queryfullMoneyJsonObject.optDouble("paravalue");
					if (ObjectUtil.isNotEmpty(fullMoney)) {
						// With fullMoney 99 and totalPrice 120, isFull99 becomes true.
						if (totalPrice >= fullMoney) {
							isFull99 = true;
						}
					}
				}
				//获取常用配置信息（包括配送费用）

				searchAddressAndParams();
				break;
			case QUERYPARAMSCODE: 
				JSONArray queryParamsJsonArray = Tools.responseDataJSONArray(msg, OrderConfirmActivity.this);
				if (ObjectUtil.isNotEmpty(queryParamsJsonArray)) {
					for (int i = 0; i < queryParamsJsonArray.length(); i++) {
						JSONObject queryParamsJsonObject = queryParamsJsonArray.optJSONObject(i);
						// Entries without a numeric paravalue are skipped. Only the paratypes
						// sendToBuyerAdressMoney and sendToAreaMoney are kept.
						if (ObjectUtil.isNotEmpty(queryParamsJsonObject) && ObjectUtil.isNotEmptyAndNaN(queryParamsJsonObject.optString("paravalue"))) {
							String type = queryParamsJsonObject.optString("paratype");
							if (ObjectUtil.isNotEmpty(type)) {
								if (type.equals("sendToBuyerAdressMoney")) {
									sendToBuyerAdressMoney = queryParamsJsonObject.optDouble("paravalue");
								} else if (type.equals("sendToAreaMoney")) {
									sendToAreaMoney = queryParamsJsonObject.optDouble("paravalue");
								}
							}
						}
					}
					// Re-rendering the delivery line makes getDeliveryInfo reprice with the fees
					// just loaded, in case the address reply arrived first.
					if (ObjectUtil.isNotEmpty(buyer) && ObjectUtil.isNotEmpty(buyer.getDeliveryType())) {
						tvDeliveryType.setText(getDeliveryInfo(buyer.getDeliveryType()));
					}
				}
				break;
			case 4:
				if (ObjectUtil.isNotEmpty(msg.getData())) {
					// The previous acrd_list is kept when the message lacks cartList, but the list
					// is rebuilt either way.
					if (ObjectUtil.isNotEmpty(msg.getData().getSerializable("cartList"))) {
						acrd_list = (List<AndroidCartReulstData>) msg.getData()
								.getSerializable("cartList");
					}
					listSell(acrd_list);
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Money value of the stars applied in the cart, one hundredth of the star count, set by
	 * listSell.
	 */
	double smoney = 0.0; //星币抵扣的金额

	/**
	 * 设置富文本String
	 * 
	 * @param string
	 *            要赋予的字符串
	 * @param start
	 *            红字开始下标
	 * @param end
	 *            红字结束下标
	 * @param tv
	 *            设置所给TextView
	 */
	@SuppressLint("ResourceAsColor")
	public void setRedText(String string, int start, int end, TextView tv) {
		// The span colours characters from start up to, but not including, end. Both must lie
		// within the string.
		ss = new SpannableString(string);
		ss.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.price_color)), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(ss);
	}

	/**
	 * 设置收货人信息和配送方式（包括费用）
	 */
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void setConsigneeInfo(Buyer buyer) {
		// When isFull99 is true, the cost is left alone here and getDeliveryInfo below sets it to
		// 0 for types 1 and 3.
		if (!isFull99) {
			if (ObjectUtil.isNotEmpty(buyer) && ObjectUtil.isNotEmpty(buyer.getDeliveryType()) && buyer.getDeliveryType() > 0) {
				switch (buyer.getDeliveryType()) {
				case 1: //平台配送费
					distributionCosts = sendToBuyerAdressMoney;
					break;
				case 2://到取货点取货
					distributionCosts = 0;
					break;
				case 3: //配送至所在省费用
					distributionCosts = sendToAreaMoney;
					break;
				default:
					break;
				}
			}
		}
		// The delivery layout is shown even when buyer is null, in which case its text fields keep
		// their old values.
		llDeliveryTypeChoose.setVisibility(View.VISIBLE);
		rlNoDelivery.setVisibility(View.GONE);
		if (ObjectUtil.isNotEmpty(buyer)) {
			if (ObjectUtil.isNotEmpty(buyer.getDeliveryType())) {
				tvDeliveryType.setText(getDeliveryInfo(buyer.getDeliveryType()));
			}
			tvBuyerName.setText(buyer.getBuyerName());
			// The mobile number is shown when present, otherwise the phone number.
			tvBuyerMobile.setText(ObjectUtil.isNotEmpty(buyer.getMobile()) ? buyer.getMobile() : buyer.getPhone());
			tvDetailAddress.setText(buyer.getBuyerAddress());
		}
	}

	/**
	 * Returns the delivery title for a type and, as a side effect, sets distributionCosts and
	 * refreshes the price. For example, type 1 with isFull99 false and a fee of 8 sets the cost to
	 * 8 and fills send_to_buyer_address with the formatted fee between 加 and 元. An unknown type
	 * returns "" and keeps the current cost.
	 */
	private String getDeliveryInfo(int type) {
		//配送费用
		String deliveryTitle = "";
		double freeCost = 0;
		switch (type) {
		case -1:
			distributionCosts = 0;
			deliveryTitle = getString(R.string.send_to_shop);
			break;
		case 1:
			distributionCosts = isFull99 ? freeCost : sendToBuyerAdressMoney;
			deliveryTitle = isFull99 ? getString(R.string.send_to_buyer_address_free) : String.format(getString(R.string.send_to_buyer_address) ,  "加" + ObjectUtil.formatDoubleHasPoint(sendToBuyerAdressMoney.doubleValue()) + "元"); 
			break;
		case 2:
			distributionCosts = 0;
			deliveryTitle = getString(R.string.send_to_pickpoint);
			break;
		case 3:
			distributionCosts = isFull99 ? freeCost : sendToAreaMoney;
			deliveryTitle = isFull99 ? getString(R.string.send_to_buyer_address_free) : String.format(getString(R.string.send_to_area),  "加" + ObjectUtil.formatDoubleHasPoint(sendToAreaMoney.doubleValue()) + "元");
			break;
		default:
			break;
		}
		refreshPrice(smoney, recommendPercent, distributionCosts);
		return deliveryTitle;
	}

	/**
	 * Switches on the result code only. Result -1 re-queries addresses and fees, 3 replaces the
	 * cart list, and 4 adopts a new buyer from the chooser.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case -1:
			searchAddressAndParams();
			break;
		case 3:
			acrd_list = (List<AndroidCartReulstData>) data.getSerializableExtra("cartList");
			listSell(acrd_list);
			break;
		case 4: //使用新地址
			// The cost set below is recomputed again by getDeliveryInfo inside setConsigneeInfo.
			buyer = (Buyer) data.getSerializableExtra("buyer");
			if (!isFull99) {
				if (ObjectUtil.isNotEmpty(buyer) && ObjectUtil.isNotEmpty(buyer.getDeliveryType()) && buyer.getDeliveryType() > 0) {
					switch (buyer.getDeliveryType()) {
					case 1: //平台配送费
						distributionCosts = sendToBuyerAdressMoney;
						break;
					case 2://到取货点取货
						distributionCosts = 0;
						break;
					case 3: //配送至所在省费用
						distributionCosts = sendToAreaMoney;
						break;
					default:
						break;
					}
				}
			}
			setConsigneeInfo(buyer);
			break;
		default:
			break;
		}
	}


	/**
	 * 移除购物车中ischeck不为0的商品及商品数不足的分组，同时拼接productinfo参数
	 * 
	 * cartlist 需要拆分的购物车数据
	 */

	public void listSell(List<AndroidCartReulstData> cartlist) {
		// Groups and children are walked from the end, so remove(j) and remove(i) never shift an
		// index still to be visited.
		productinfo = "";
		int countGroup = cartlist.size();
		for (int i = countGroup - 1; i >= 0; i--) {
			int countChild = cartlist.get(i).getList().size();
			for (int j = countChild - 1; j >= 0; j--) {
				AndroidCart cart = (AndroidCart) cartlist.get(i).getList().get(j);
				// Children whose ischeck is not 0 are dropped from the list.
				if (ObjectUtil.isNotEmpty(cart.getIscheck()) && cart.getIscheck() != null && cart.getIscheck() != 0) {
					cartlist.get(i).getList().remove(j);
				}
				// Each kept product appends "id_amount_sku_usestar,", where usestar defaults to 0.
				if (ObjectUtil.isNotEmpty(cart.getIscheck()) && cart.getIscheck() == 0 && ObjectUtil.isNotEmpty(cart.getProductid())) {
					productinfo = productinfo + cart.getProductid() + "_"
							+ cart.getAmount() + "_" + cart.getSku_id() + "_"
							+ (ObjectUtil.isNotEmpty(cart.getUsestar()) ? cart.getUsestar().intValue() : 0) + "," ;
				}
			}
			// A group left with one child or none is removed.
			if (cartlist.get(i).getList().size() <= 1) {
				cartlist.remove(i);
			}
		}
		// Strips the trailing comma, so "12_2_5_0,34_1_7_100," becomes "12_2_5_0,34_1_7_100".
		if (productinfo.indexOf(",") != -1) {
			productinfo = productinfo.substring(0, productinfo.length()-1);
		}
		ObjectUtil.writeLog(productinfo);
		// The handler is passed to the adapter too. Handler case 4 accepts a cartList carried in a
		// message's data.
		celvAdapter = new CartExpandableListViewAdapter(this, cartlist,
				surplus, handler);
		expandableListView.setAdapter(celvAdapter);
		expandableListView.setGroupIndicator(null);
		int groupCount = celvAdapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			expandableListView.expandGroup(i);
		}
		int temp = 0;
		// The sum runs over the acrd_list field, which shown callers pass as cartlist, so groups
		// removed above are not counted.
		for (AndroidCartReulstData acr : acrd_list) {
			if (ObjectUtil.isNotEmpty(acr.getUseStar())) {
				temp += acr.getUseStar().intValue();
			}
		}

		// With a balance of 1000 and 250 stars applied, surplus becomes 750 and smoney 2.5.
		surplus = starsum - temp;
		smoney = temp / (double) 100;

		refreshPrice(smoney, recommendPercent, distributionCosts);
	}

	// 监听点击事件，判断是在线支付还是货到付款
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecked events, and buttons other than the two payment options, leave the flag
		// unchanged.
		if (isChecked) {
			switch (buttonView.getId()) {
			// 点击在线支付RadioButton
			case R.id.rb_online_payment:
				flag_paytype_check = 1;
				break;

			// 点击货到付款RadioButton
			case R.id.rb_cash_on_delivery:
				flag_paytype_check = 2;
				break;
			}
		}
	}

	//更新总金额
	private void refreshPrice(double smoney, int recommendPercent, double distributionCosts) {
		// For a total of 150, delivery of 10 and a percent of 80, recommendPrice is 160 × 20 / 100
		// = 32. When the percent is 0 or less, the previously stored recommendPrice is kept.
		if (recommendPercent > 0) {
			recommendPrice = (totalPrice + distributionCosts) * (100 - recommendPercent) / 100.0;
			// The cap means a total of 900 at 50 percent yields 100, not 450.
			if (recommendPrice > 100.0) {
				recommendPrice = 100.0;
			}
			if (recommendPrice > 0) {
				tvRecommendPrice.setText("\u00a5"
						+ ObjectUtil.formatPrice(Double.valueOf(recommendPrice)));
			}
		}
		starmoney.setText("\u00a5"
				+ ObjectUtil.formatPriceStr(Double.valueOf(smoney)));
		tvDistributionCosts.setText("\u00a5"
				+ ObjectUtil.formatPriceStr(Double.valueOf(distributionCosts)));
		maxCanUseStarCoin = ObjectUtil.formatPrice(totalPrice
					- smoney - recommendPrice);
		needpaymoney = ObjectUtil.formatPriceStr(totalPrice
				- smoney - recommendPrice + distributionCosts);
		tvNeedToPayTotalPrice.setText("\u00a5"
				+ needpaymoney);

		// 设置实际需支付的金额
		tempString = getResources().getString(R.string.money_need_to_pay) + needpaymoney;
		// Colours from index 4 to the end, so with a four-character money_need_to_pay label only
		// the amount is red.
		setRedText(tempString, 4,
				tempString.length(), tvNeedToPay);
	}

	/**
	 * Asks for the user's addresses with itemid 0 and the site area from the stationId preference.
	 * Outside userclass 2 it also asks for both delivery fees while either is still 0. Both
	 * replies land in the handler.
	 */
	private void searchAddressAndParams() {
		//获取默认的配置信息（包括配送费用）
		Map<String, String> addressParams = ObjectUtil.getMap();
		if (!ObjectUtil.isNotEmpty(addressParams)) {
			addressParams = ObjectUtil.getMap();
		} else {
			addressParams.clear();
		}

		addressParams.put("userid", App.dataSharedPreferences.getString("userid", "0"));
		addressParams.put("itemid", "0");
		addressParams.put("site_area_id", App.dataSharedPreferences.getString("stationId", "440300"));
		addressParams.put("type", "1");
		Tools.openTipDialog(this);
		ObjectUtil.startThreed(new ThreedRequest(handler, SEARCHADDRESSCODE, addressParams, "usergetBuyerAddressInfonew"));

		// Once both fees are nonzero, later calls, such as after a -1 result, skip the fee query.
		if (App.dataSharedPreferences.getInt("userclass", -1) != 2
				&& (sendToBuyerAdressMoney == 0 || sendToAreaMoney == 0)) {//非商户可用配送地址信息
			Map<String, String> mapForQueryParams = ObjectUtil.getMap();
			mapForQueryParams.clear();
			mapForQueryParams.put("paramtypes", "sendToBuyerAdressMoney,sendToAreaMoney");
			mapForQueryParams.put("paramcodes", "sendToBuyerAdressMoney,sendToAreaMoney");
			mapForQueryParams.put("type", "1");
			ObjectUtil.startThreed(new ThreedRequest(handler, QUERYPARAMSCODE, mapForQueryParams, "batch_commonParams"));
		} 
	}
}
