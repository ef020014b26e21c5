/*
 * Lets a user create or edit a delivery address (consignee, phone, district, street and delivery
 * method) and saves it to the server. Each server call runs as a ThreedRequest that reports back
 * through handleMessage, tagged with one of the request codes. Choosing a district triggers a
 * street query, choosing a street triggers pick-point and mall-area queries, and each of those
 * answers rebuilds the delivery-method spinner. Choosing a delivery method may then trigger a
 * query that fills the point spinner. The shared buyer object collects the choices, and onClick
 * validates the form and sends it through getBuyerInfoParams. A success code closes the screen
 * with result code 4.
 */
package com.gardarel.ncp.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.baseview.EditTextWithDel;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Area;
import com.gardarel.ncp.vo.Buyer;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to the address-choice and point spinners through its own onItemSelected, and to the area
 * and street spinners through anonymous listeners set in bindBtnEvent.
 */
public class NewOrEditBuyerInfoActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	/**
	 * Request codes passed to ThreedRequest and read back as msg.what in handleMessage, so each
	 * value must stay distinct.
	 */
	private static final int SEARCHAREACODE = 0;
	private static final int SEARCHSTREETCODE = 1;
	private static final int QUERYPARAMSCODE = 2;
	private static final int SEARCHPOINT = 3;
	private static final int ADDOREDITADDRESSCODE = 4;
	private static final int SEARCHPICKPOINT = 5;
	private static final int SEARCHMALLPOINT = 6;

	private Spinner spAddressChoose, spArea, spStreet, spPickOrMallPoint;
	private EditTextWithDel etConsignee, etMobile, etDetailAddress;
	private List<String> areaName;
	private List<String> streetName;
	private List<String> pickOrMallPointName;
	/**
	 * Id of the selected street, as text; empty when nothing is selected, which stops both point
	 * searches from running.
	 */
	private String curStreetId;
	/** 资源属性分别为 【深圳】【区】【街道】*/
	private String[] selectedAreaString = new String[3];
	private CheckBox cbSetDefAddress;

	/**
	 * Kept index-aligned with areaName, so a spinner position can be used to read the Area behind
	 * the shown name.
	 */
	private List<Area> areaList;
	private List<Area> streetList;
	/**
	 * Delivery-method labels, with the pick-point label first if present, then the mall-area label
	 * if present, and the buyer-address label always last; setAddressChooseSelection relies on
	 * this order.
	 */
	private List<String> deliveryTypeList;
	/**
	 * Index-aligned with pickOrMallPointName; the point spinner position is used to read the
	 * station id from here.
	 */
	private List<Area> pickOrMallPointList;

	private ArrayAdapter<String> adapterArea;
	private ArrayAdapter<String> adapterStreet;
	private ArrayAdapter<String> addressChooseAdapter;
	private ArrayAdapter<String> adapterPickOrMallPoint;

	// 配送方式是自提和指定区域【收货地址】所需的TableRow
	private TableRow trPickOrMallPoint, trDetailAddress;
	private TextView tvPickOrMallPoint, tvCity, titleText, tvSecondTitle;
	public int parentId = 0;
	/**
	 * Starts empty for a new address, or is replaced by the "buyer" extra when editing; it
	 * collects every choice before saving.
	 */
	private Buyer buyer = new Buyer();

	/** 自提点跟活动区域标志，判断是否有该配送方式 */
	private boolean hasPickPoint = false, hasMallPoint = false;
	/** 满指定额时显示的所需的金额 */
	private Double sendToBuyerAdressMoney = 0d, sendToAreaMoney = 0d;
	/** 第一次进入订单是否已经达到99的标志位 */
	private boolean isFull99 = false;
	/** 是否是新建地址 */
	private boolean isNew = true;
	private Button btnComplete;
	/**
	 * Item id of the address being edited; stays "" for a new address and decides the
	 * "selectedItemid" result extra.
	 */
	private String itemid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Delegates to BaseActivity.onCreateInfo, which in turn reaches initActivity where
		// super.onCreate is called.
		onCreateInfo(savedInstanceState);
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		// super.onCreate is called here rather than in onCreate, because onCreate only delegates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_or_edit_buyer_info);
		bundle = this.getIntent().getExtras();
		if (ObjectUtil.isNotEmpty(bundle)) {
			// Fees default to 0 when absent, which later makes getParams_2 fetch them from the
			// server unless isFull99 is set.
			isFull99 = bundle.getBoolean("isFull99", false);
			sendToBuyerAdressMoney = bundle.getDouble("sendToBuyerAdressMoney");
			sendToAreaMoney = bundle.getDouble("sendToAreaMoney");
			isNew = bundle.getBoolean("isNew", true);
			if (ObjectUtil.isNotEmpty(bundle.getSerializable("buyer"))) {
				buyer = (Buyer) bundle.getSerializable("buyer");
				itemid = buyer.getItemid();
			}
		} else {
			bundle = new Bundle();
		}
		// City id always comes from preferences, even for an edited buyer, and overrides any city
		// id carried in the extra.
		buyer.setCityid(App.dataSharedPreferences.getString("stationId", "440300"));
	}

	/**
	 * Text of the chosen delivery-method label. Later code matches it by the substrings 自提点, 活动区域
	 * and 所有区域, so the string resources must contain those words.
	 */
	String selectedDeliveryType = "";
	/**
	 * Detail address; it is reset to "" when a pick-point delivery is saved.
	 */
	private String detailAddress = "";

	@Override
	public void findAll() {

		trPickOrMallPoint = (TableRow) this.findViewById(R.id.tr_pick_or_mall_point);
		trDetailAddress = (TableRow) this.findViewById(R.id.tr_detail_address);
		tvPickOrMallPoint = (TextView) this.findViewById(R.id.tv_pick_or_mall_point);
		tvCity = (TextView) this.findViewById(R.id.tv_city);
		// City name shown on screen; it becomes the first part of the saved area name.
		selectedAreaString[0] = App.dataSharedPreferences.getString("station", "深圳");
		tvCity.setText(selectedAreaString[0]);
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(isNew ? getString(R.string.buyer_info_new) : getString(R.string.buyer_info_edit));
		tvSecondTitle = (TextView) this.findViewById(R.id.tv_second_title);
		btnComplete = (Button) this.findViewById(R.id.btn_complete);
		btnComplete.setOnClickListener(this);
		etConsignee = (EditTextWithDel) this.findViewById(R.id.et_consignee);
		etMobile = (EditTextWithDel) this.findViewById(R.id.et_mobile);
		etDetailAddress = (EditTextWithDel) this.findViewById(R.id.et_detail_address);
		cbSetDefAddress = (CheckBox) this.findViewById(R.id.cb_set_def_address);
		Drawable checkBoxDrawable = getResources().getDrawable(R.drawable.icon_checkbox);
		cbSetDefAddress.setCompoundDrawablesWithIntrinsicBounds(checkBoxDrawable, null, null, null);
		cbSetDefAddress.setCompoundDrawablePadding(Tools.dip2px(this, 10));
		// A new address is preselected as default; an edited one keeps its stored flag.
		cbSetDefAddress.setChecked(isNew ? true : buyer.isDefault());
		if (ObjectUtil.isNotEmpty(buyer.getBuyerName())) {
			etConsignee.setText(buyer.getBuyerName());
		}
		detailAddress = ObjectUtil.isNotEmpty(buyer.getDetailAddress()) ? buyer.getDetailAddress() : "";
		etDetailAddress.setText(detailAddress);
		// Shows the mobile number if present, else the landline, else nothing, because the buyer
		// keeps the two in separate fields.
		etMobile.setText(ObjectUtil.isNotEmpty(buyer.getMobile()) ? buyer.getMobile()
				: (ObjectUtil.isNotEmpty(buyer.getPhone()) ? buyer.getPhone() : ""));
		// 地址选择下拉列表
		spAddressChoose = (Spinner) this.findViewById(R.id.spinner_address_choose);
		/** 区 */
		spArea = (Spinner) this.findViewById(R.id.spinner_area);
		/** 街道 */
		spStreet = (Spinner) this.findViewById(R.id.spinner_street);
		spPickOrMallPoint = (Spinner) this.findViewById(R.id.spinner_pick_or_mall_point);

		// These lists are the adapters' backing data, so handleMessage fills them in place and
		// then calls notifyDataSetChanged.
		areaName = new LinkedList<String>();
		streetName = new LinkedList<String>();
		pickOrMallPointName = new LinkedList<String>();

		adapterArea = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, areaName);
		adapterArea.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spArea.setAdapter(adapterArea);

		adapterStreet = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, streetName);
		adapterStreet.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spStreet.setAdapter(adapterStreet);

		deliveryTypeList = new LinkedList<String>();
		// Empty at first; setDeliveryTypelist replaces this adapter once the fees and point flags
		// are known.
		addressChooseAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, deliveryTypeList);
		addressChooseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spAddressChoose.setAdapter(addressChooseAdapter);
		spAddressChoose.setOnItemSelectedListener(this);

		adapterPickOrMallPoint = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				pickOrMallPointName);
		adapterPickOrMallPoint.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spPickOrMallPoint.setAdapter(adapterPickOrMallPoint);
		spPickOrMallPoint.setOnItemSelectedListener(this);

	}

	/**
	 * Asks for the districts under the city stored in preferences. Its answer, SEARCHAREACODE,
	 * starts the district-to-street-to-point chain.
	 */
	private void getAreaRequest() {
		if (!ObjectUtil.isNotEmpty(params))
			params = new LinkedHashMap<String, String>();
		params.clear();
		params.put("parentid", App.dataSharedPreferences.getString("stationId", "440300"));
		params.put("type", "1");
		Tools.openTipDialog(this);
		ObjectUtil.startThreed(new ThreedRequest(handler, SEARCHAREACODE, params, "common_arealist"));
	}

	/** 查询满指定额时显示的所需的金额 */
	@Override
	public void getParams_2() {
		// Fees are fetched only when the order is not already over the threshold and at least one
		// fee is not positive. Otherwise the menu is built at once with the fees passed in.
		getAreaRequest();
		if (!isFull99 && (sendToAreaMoney <= 0 || sendToBuyerAdressMoney <= 0)) {
			Map<String, String> mapForQueryParams = ObjectUtil.getMap();
			mapForQueryParams.clear();
			mapForQueryParams.put("paramtypes", "sendToBuyerAdressMoney,sendToAreaMoney");
			mapForQueryParams.put("paramcodes", "sendToBuyerAdressMoney,sendToAreaMoney");
			mapForQueryParams.put("type", "1");
			ObjectUtil.startThreed(new ThreedRequest(handler, QUERYPARAMSCODE, mapForQueryParams,
					"batch_commonParams"));
		} else
			setDeliveryTypelist();
	}

	/** 设置地址选择的下来列表 */
	private void setDeliveryTypelist() {
		// Rebuilds the delivery-method menu from hasPickPoint, hasMallPoint and the two fees. It
		// runs after each fee or point answer, so the menu can change several times while loading.
		if (!ObjectUtil.isNotEmpty(deliveryTypeList))
			deliveryTypeList = new LinkedList<String>();
		else
			deliveryTypeList.clear();
		if (hasPickPoint)
			deliveryTypeList.add(getString(R.string.send_to_pickpoint));
		// With isFull99 false and sendToAreaMoney 5, the label is filled with "加", the formatted
		// amount and "元". When the order is already full or the fee is not positive, it is filled
		// with "免费".
		if (hasMallPoint)
			deliveryTypeList.add((!isFull99 && sendToAreaMoney > 0) ? String.format(
					getString(R.string.send_to_area),
					"加" + ObjectUtil.formatDoubleHasPoint(sendToAreaMoney) + "元") : String.format(
					String.format(getString(R.string.send_to_area), "免费")));
		deliveryTypeList.add(!isFull99 && sendToBuyerAdressMoney > 0 ? String.format(
				getString(R.string.send_to_buyer_address), "加" + ObjectUtil.formatDoubleHasPoint(sendToBuyerAdressMoney)
						+ "元") : String.format(getString(R.string.send_to_buyer_address), "免费"));
		// Setting a new adapter and then a selection fires onItemSelected for
		// spinner_address_choose, which updates the rows and the point search.
		addressChooseAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, deliveryTypeList);
		addressChooseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spAddressChoose.setAdapter(addressChooseAdapter);
		setAddressChooseSelection();
	}

	/** 按买家已有的配送方式选中对应项，没有时选中收货地址 */
	private void setAddressChooseSelection() {
		// Maps the stored delivery type to a list index, counting from the end because the address
		// label is always last. Type 1 is the last item. Type 3 is second from last, which is the
		// mall-area item. Type 2 is third from last when a mall area exists and second from last
		// otherwise. With no stored type, the address label is chosen.
		if (ObjectUtil.isNotEmpty(buyer.getDeliveryType()))
			switch (buyer.getDeliveryType()) {
			case 1:
				spAddressChoose.setSelection(deliveryTypeList.size() - 1);
				break;
			case 2:
				spAddressChoose.setSelection(hasMallPoint ? deliveryTypeList.size() - 3 : deliveryTypeList.size() - 2);
				break;
			case 3:
				spAddressChoose.setSelection(deliveryTypeList.size() - 2);
				break;
			default:
				spAddressChoose.setSelection(0);
				break;
			}
		else
			spAddressChoose.setSelection(deliveryTypeList.size() - 1);
	}

	/** 查询当前街道是否有自提点和活动区域 */
	private void searchPickAndMallPoint() {
		// Checks whether the current street has any pick points and mall areas by firing two
		// requests that share one parameter map; their answers set hasPickPoint and hasMallPoint.
		if (ObjectUtil.isNotEmpty(curStreetId)) {
			adapterPickOrMallPoint.clear();
			adapterPickOrMallPoint.notifyDataSetChanged();
			if (!ObjectUtil.isNotEmpty(paramsForSearchPAMP))
				paramsForSearchPAMP = ObjectUtil.getMap();
			else
				paramsForSearchPAMP.clear();
			paramsForSearchPAMP.put("areaid", curStreetId);
			paramsForSearchPAMP.put("type", "1");
			ObjectUtil.startThreed(new ThreedRequest(handler, SEARCHPICKPOINT, paramsForSearchPAMP,
					"shop_sincethelift"));
			// The mall-area query is skipped only for a new address on an order that is already
			// full, so hasMallPoint then keeps its earlier value.
			if (!isFull99 || !isNew)
				ObjectUtil.startThreed(new ThreedRequest(handler, SEARCHMALLPOINT, paramsForSearchPAMP,
						"common_findRegionalList"));
		}
	}

	/** 按所选配送方式查询自提点或活动区域 */
	private void searchPickOrMallPoint() {
		// Fills the point spinner for the chosen method, but only when a street is set and the
		// label is a pick-point or mall-area one.
		if (ObjectUtil.isNotEmpty(curStreetId)
				&& (selectedDeliveryType.contains("活动区域") || selectedDeliveryType.contains("自提点"))) {
			adapterPickOrMallPoint.clear();
			adapterPickOrMallPoint.notifyDataSetChanged();
			if (!ObjectUtil.isNotEmpty(params))
				params = ObjectUtil.getMap();
			else
				params.clear();
			params.put("areaid", curStreetId);
			params.put("type", "1");
			// A pick-point label queries shop_sincethelift; a mall-area label queries
			// common_findRegionalList. Both answers arrive as SEARCHPOINT.
			ObjectUtil.startThreed(new ThreedRequest(handler, SEARCHPOINT, params, selectedDeliveryType
					.contains("自提点") ? "shop_sincethelift" : "common_findRegionalList"));
		}
	}

	private Map<String, String> paramsForSearchPAMP;

	@Override
	public void bindBtnEvent() {

		// The street position indexes streetList, which handleMessage fills in the same order as
		// streetName.
		spStreet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedAreaString[2] = parent.getItemAtPosition(position).toString();
				if (ObjectUtil.isNotEmpty(streetList)) {
					curStreetId = streetList.get(position).getAreaId() + "";
					searchPickAndMallPoint();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// With no street, both point kinds are cleared and the menu shrinks to the
				// buyer-address item only.
				curStreetId = "";
				hasMallPoint = false;
				hasPickPoint = false;
				setDeliveryTypelist();
				adapterPickOrMallPoint.clear();
				adapterPickOrMallPoint.notifyDataSetChanged();
			}
		});

		spArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Clears the old streets before asking for the new district's streets; the answer
				// arrives as SEARCHSTREETCODE.
				adapterStreet.clear();
				adapterStreet.notifyDataSetChanged();
				if (ObjectUtil.isNotEmpty(areaList)) {
					selectedAreaString[1] = areaList.get(position).getAreaName();
					buyer.setAreaId(areaList.get(position).getAreaId() + "");
					if (!ObjectUtil.isNotEmpty(params))
						params = new LinkedHashMap<String, String>();
					else
						params.clear();
					params.put("parentid", areaList.get(position).getAreaId() + "");
					params.put("type", "1");
					Tools.openTipDialog(NewOrEditBuyerInfoActivity.this);
					ObjectUtil.startThreed(new ThreedRequest(handler, SEARCHSTREETCODE, params, "common_arealist"));
				}
				// The street name is cleared here and set again only when a street is selected, so
				// onClick rejects a district change that has no street chosen.
				selectedAreaString[2] = "";
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				selectedAreaString[1] = "";
			}
		});

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Handles both the delivery-method spinner and the point spinner, which share this
		// listener.
		int viewId = parent.getId();
		switch (viewId) {
		case R.id.spinner_address_choose: // 地址类型选择
			setAddressView();// 设置地址选择后 所对应的TableRow显示

			// 查询自提点 活动区域
			if (ObjectUtil.isNotEmpty(streetList) && !spAddressChoose.getSelectedItem().toString().contains("所有区域"))
				searchPickOrMallPoint();
			break;
		case R.id.spinner_pick_or_mall_point:// 记录所选的自提点或活动区域
			// Stores the chosen point's station id, which getBuyerInfoParams sends as station_id
			// for delivery types 2 and 3.
			buyer.setStationid(pickOrMallPointList.get(position).getStationid() + "");
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/** 设置地址选择后 所对应的TableRow显示 */
	private void setAddressView() {
		// Shows or hides the point row and the detail-address row, and sets the point label and
		// subtitle text from the chosen label.
		selectedDeliveryType = spAddressChoose.getSelectedItem().toString();
		if (selectedDeliveryType.contains("自提点")) {
			if (isFull99)
				tvSecondTitle.setText(getString(R.string.delivery_info_));
			trPickOrMallPoint.setVisibility(View.VISIBLE);
			trDetailAddress.setVisibility(View.GONE);
			tvPickOrMallPoint.setText(getString(R.string.pick_point));
		} else if (selectedDeliveryType.contains("活动区域")) {
			// For a new address on a full order, a mall-area choice hides the point row and shows
			// only the detail address, and the subtitle quotes the buyer-address fee.
			if (isNew && isFull99) {
				Tools.setRedText(NewOrEditBuyerInfoActivity.this, String.format(
						getString(R.string.order_money_already_full),
						ObjectUtil.formatDoubleHasPoint(OrderConfirmActivity.fullMoney),
						ObjectUtil.formatDoubleHasPoint(sendToBuyerAdressMoney)), 5, -1, tvSecondTitle);
				trPickOrMallPoint.setVisibility(View.GONE);
				trDetailAddress.setVisibility(View.VISIBLE);
			} else {
				if (isFull99)
					Tools.setRedText(NewOrEditBuyerInfoActivity.this, String.format(
							getString(R.string.order_money_already_full),
							ObjectUtil.formatDoubleHasPoint(OrderConfirmActivity.fullMoney),
							ObjectUtil.formatDoubleHasPoint(sendToAreaMoney)), 5, -1, tvSecondTitle);
				trPickOrMallPoint.setVisibility(View.VISIBLE);
				trDetailAddress.setVisibility(View.VISIBLE);
				tvPickOrMallPoint.setText(getString(R.string.mall_point));
			}
		} else if (selectedDeliveryType.contains("所有区域")) {
			if (isFull99)
				Tools.setRedText(NewOrEditBuyerInfoActivity.this, String.format(
						getString(R.string.order_money_already_full),
						ObjectUtil.formatDoubleHasPoint(OrderConfirmActivity.fullMoney),
						ObjectUtil.formatDoubleHasPoint(sendToBuyerAdressMoney)), 5, -1, tvSecondTitle);
			trPickOrMallPoint.setVisibility(View.GONE);
			trDetailAddress.setVisibility(View.VISIBLE);
		} else {
			trPickOrMallPoint.setVisibility(View.GONE);
			trDetailAddress.setVisibility(View.GONE);
		}
	}

	// 处理请求后的结果
	@Override
	public boolean handleMessage(Message msg) {
		// Every answer closes the progress dialog first, including those started without one.
		ProgressDialogUtil.hideDialog();
		switch (msg.what) {
		case SEARCHAREACODE: // 区
			JSONArray ja = Tools.responseDataJSONArray(msg, this);
			// Defaults to the first district when the buyer has no area id or no match is found.
			int selectedAreaPos = 0;
			if (ObjectUtil.isNotEmpty(ja)) {
				String selectedAreaId = "";
				if (ObjectUtil.isNotEmpty(buyer) && ObjectUtil.isNotEmpty(buyer.getAreaId()))
					selectedAreaId = buyer.getAreaId();
				if (areaName.size() > 0)
					areaName.clear();
				if (!ObjectUtil.isNotEmpty(areaList))
					areaList = new LinkedList<Area>();
				areaList.clear();
				for (int i = 0; i < ja.length(); i++) {
					Area area = new Area();
					String areaid = ((JSONObject) ja.opt(i)).optString("areaid");
					area.setAreaId(areaid);
					area.setAreaName(((JSONObject) ja.opt(i)).optString("areaname"));
					areaName.add(area.getAreaName());
					areaList.add(area);
					if (ObjectUtil.isNotEmpty(selectedAreaId) && selectedAreaId.equals(areaid))
						selectedAreaPos = i;
				}
			} else {
				adapterArea.clear();
			}
			adapterArea.notifyDataSetChanged();
			if (ObjectUtil.isNotEmpty(spArea) && ObjectUtil.isNotEmpty(spArea.getAdapter())
					&& ObjectUtil.isNotEmpty(selectedAreaPos))
				spArea.setSelection(selectedAreaPos);
			break;
		case SEARCHSTREETCODE:
			// Stays -1 when the buyer's street id is not found. The later check only reselects
			// positions above 0, so a match at index 0 relies on the spinner's own default.
			int selectedStreetPos = -1;
			JSONArray jsonArrayTemp = Tools.responseDataJSONArray(msg, this);
			if (ObjectUtil.isNotEmpty(jsonArrayTemp)) {
				String selectedStreetId = "";
				if (ObjectUtil.isNotEmpty(buyer) && ObjectUtil.isNotEmpty(buyer.getStreetid()))
					selectedStreetId = buyer.getStreetid();
				if (streetName.size() > 0)
					streetName.clear();
				if (!ObjectUtil.isNotEmpty(streetList))
					streetList = new LinkedList<Area>();
				streetList.clear();
				for (int i = 0; i < jsonArrayTemp.length(); i++) {
					Area area = new Area();
					String areaid = ((JSONObject) jsonArrayTemp.opt(i)).optString("areaid");
					area.setAreaId(areaid);
					area.setAreaName(((JSONObject) jsonArrayTemp.opt(i)).optString("areaname"));
					streetName.add(area.getAreaName());
					streetList.add(area);
					if (ObjectUtil.isNotEmpty(selectedStreetId) && selectedStreetId.equals(areaid))
						selectedStreetPos = i;
				}
			} else {
				adapterStreet.clear();
			}
			adapterStreet.notifyDataSetChanged();
			if (selectedStreetPos > 0 && ObjectUtil.isNotEmpty(spStreet) && ObjectUtil.isNotEmpty(spStreet.getAdapter()))
				spStreet.setSelection(selectedStreetPos);
			break;
		case QUERYPARAMSCODE:

			JSONArray queryParamsJsonArray = Tools.responseDataJSONArray(msg, this);
			// Each entry with a numeric paravalue sets the fee named by paratype; other entries
			// are ignored. The menu is rebuilt even when the answer is empty.
			if (ObjectUtil.isNotEmpty(queryParamsJsonArray)) {

				for (int i = 0; i < queryParamsJsonArray.length(); i++) {
					JSONObject queryParamsJsonObject = queryParamsJsonArray.optJSONObject(i);
					if (ObjectUtil.isNotEmpty(queryParamsJsonObject)
							&& ObjectUtil.isNotEmptyAndNaN(queryParamsJsonObject.optString("paravalue"))) {
						String type = queryParamsJsonObject.optString("paratype");
						if (ObjectUtil.isNotEmpty(type)) {
							if (type.equals("sendToBuyerAdressMoney"))
								sendToBuyerAdressMoney = queryParamsJsonObject.optDouble("paravalue");
							else if (type.equals("sendToAreaMoney"))
								sendToAreaMoney = queryParamsJsonObject.optDouble("paravalue");
						}
					}
				}
			}
			setDeliveryTypelist();
			break;
		case SEARCHMALLPOINT:
			// Any non-empty answer counts as having mall areas; the contents are not kept.
			hasMallPoint = ObjectUtil.isNotEmpty(Tools.responseDataJSONArray(msg, this));
			setDeliveryTypelist();
			break;
		case SEARCHPICKPOINT:
			hasPickPoint = ObjectUtil.isNotEmpty(Tools.responseDataJSONArray(msg, this));
			setDeliveryTypelist();
			break;
		case SEARCHPOINT: // 点
			int selectedPointPos = -1;
			// Uses the jsonArray field inherited from BaseActivity, not a local variable.
			jsonArray = Tools.responseDataJSONArray(msg, this);
			if (ObjectUtil.isNotEmpty(jsonArray)) {
				String selectedPointId = "";
				if (ObjectUtil.isNotEmpty(buyer) && ObjectUtil.isNotEmpty(buyer.getStationid()))
					selectedPointId = buyer.getStationid();
				if (ObjectUtil.isNotEmpty(pickOrMallPointName))
					pickOrMallPointName.clear();
				if (!ObjectUtil.isNotEmpty(pickOrMallPointList))
					pickOrMallPointList = new LinkedList<Area>();
				else
					pickOrMallPointList.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					Area area = new Area();
					String stationid = ((JSONObject) jsonArray.opt(i)).optString("pid");
					area.setAreaId(((JSONObject) jsonArray.opt(i)).optString("areaid"));
					area.setAreaName(((JSONObject) jsonArray.opt(i)).optString("sinceliftname"));
					// The stored address is the areas text followed by the address text.
					area.setAreaAddress(((JSONObject) jsonArray.opt(i)).optString("areas")
							+ ((JSONObject) jsonArray.opt(i)).optString("address"));
					// The pid is parsed as an integer, so a non-numeric value makes
					// Integer.valueOf throw a NumberFormatException.
					area.setStationid(Integer.valueOf(stationid));
					pickOrMallPointName.add(area.getAreaName());
					pickOrMallPointList.add(area);
					if (ObjectUtil.isNotEmpty(selectedPointId) && selectedPointId.equals(stationid))
						selectedPointPos = i;
				}
			} else {
				adapterPickOrMallPoint.clear();
			}
			adapterPickOrMallPoint.notifyDataSetChanged();
			if (selectedPointPos > 0 && ObjectUtil.isNotEmpty(spPickOrMallPoint)
					&& ObjectUtil.isNotEmpty(spPickOrMallPoint.getAdapter()))
				spPickOrMallPoint.setSelection(selectedPointPos);
			break;
		case ADDOREDITADDRESSCODE:
			// Code 0 means saved. Code 9 means the per-type limit of 10 addresses has been
			// reached, and -1 is a generic error. Any other code shows the server's desc text.
			jsonObject = Tools.responseOriginalJsonObject(msg, this);
			if (ObjectUtil.isNotEmpty(jsonObject)) {
				int code = Tools.getJsonCode(jsonObject);
				ObjectUtil.writeLog("code====" + code);
				switch (code) {
				case 0:
					Tools.openToastLong(NewOrEditBuyerInfoActivity.this, isNew ? "新建成功！" : "编辑成功！");
					Intent intent = new Intent();
					// Only an edit returns its item id to the caller; a new address returns "".
					intent.putExtra("selectedItemid", isNew ? "" : (ObjectUtil.isNotEmpty(itemid) ? itemid : ""));
					setResult(4, intent);
					this.finish();
					break;
				case 9:
					Tools.openToastLong(NewOrEditBuyerInfoActivity.this, "每个类型的收货地址不能超过10条");
					break;
				case -1:
					Tools.openToastLong(NewOrEditBuyerInfoActivity.this, "出错了。。请重试");
					break;
				default:
					Tools.openToastLong(NewOrEditBuyerInfoActivity.this, jsonObject.optString("desc"));
					break;
				}
			} else
				Tools.openToastLong(NewOrEditBuyerInfoActivity.this, "请检查网络。");
			ProgressDialogUtil.hideDialog();
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_complete:
			String consignee = "";
			if (ObjectUtil.isNotEmpty(etConsignee.getText()))
				consignee = etConsignee.getText().toString().trim();
			if (!ObjectUtil.isNotEmpty(consignee)) {
				Tools.openToastShort(NewOrEditBuyerInfoActivity.this, "收货人不能为空");
				return;
			} else if (Tools.hasJSCode(consignee)) {
				Tools.openToastShort(NewOrEditBuyerInfoActivity.this, "收货人" + getString(R.string.hasJSCode));
				return;
			}
			String buyMobile = "";
			if (ObjectUtil.isNotEmpty(etMobile.getText()))
				buyMobile = etMobile.getText().toString().trim();
			if (!ObjectUtil.isNotEmpty(buyMobile)) {
				Tools.openToastShort(NewOrEditBuyerInfoActivity.this, getString(R.string.connect_phone_cannot_be_empty));
				return;
			}
			if (!ObjectUtil.isNotEmpty(selectedAreaString[1])) {
				Tools.openToastShort(NewOrEditBuyerInfoActivity.this, "请选择区");
				return;
			}
			if (!ObjectUtil.isNotEmpty(selectedAreaString[2])) {
				Tools.openToastShort(NewOrEditBuyerInfoActivity.this, "请选择街道");
				return;
			}

			if (!ObjectUtil.isNotEmpty(selectedDeliveryType)) {
				Tools.openToastShort(NewOrEditBuyerInfoActivity.this, "请选择配送方式");
				return;
			}
			// Label substrings become the flag sent to the server: 2 for pick point, 3 for mall
			// area and 1 for buyer address. An unmatched label keeps the buyer's earlier type.
			if (selectedDeliveryType.contains("自提点"))
				buyer.setDeliveryType(2);
			else if (selectedDeliveryType.contains("活动区域"))
				buyer.setDeliveryType(3);
			else if (selectedDeliveryType.contains("所有区域"))
				buyer.setDeliveryType(1);
			if (buyer.getDeliveryType() == 2 || buyer.getDeliveryType() == 3) {
				if (!ObjectUtil.isNotEmpty(spPickOrMallPoint.getSelectedItem())) {
					Tools.openToastShort(NewOrEditBuyerInfoActivity.this,
							buyer.getDeliveryType() == 2 ? "请选择自提点" : "请选择指定区域");
					return;
				}
				// Accepts only 11-digit numbers starting with 13, 14, 16, 17, 18 or 19, or with 15
				// followed by any digit except 4. Pick-point and mall-area deliveries reject
				// anything else.
				Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
				if (!p.matcher(buyMobile).matches()) {
					Tools.openToastShort(NewOrEditBuyerInfoActivity.this, "手机号码输入有误");
					return;
				} else {
					buyer.setMobile(buyMobile);
					buyer.setPhone("");
				}
			} else {// 配送地址
				// For a buyer address, a number that fails the pattern is saved as the landline
				// instead of being rejected.
				Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
				if (!p.matcher(buyMobile).matches()) {
					buyer.setPhone(buyMobile);
					buyer.setMobile("");
				} else {
					buyer.setMobile(buyMobile);
					buyer.setPhone("");
				}
			}
			// A detail address is required for types 1 and 3 and is blanked for type 2.
			if (buyer.getDeliveryType() == 3 || buyer.getDeliveryType() == 1) {
				if (ObjectUtil.isNotEmpty(etDetailAddress.getText()))
					detailAddress = etDetailAddress.getText().toString().trim();
				if (!ObjectUtil.isNotEmpty(detailAddress)) {
					Tools.openToastShort(NewOrEditBuyerInfoActivity.this, "详细地址不能为空");
					return;
				} else if (Tools.hasJSCode(detailAddress)) {
					Tools.openToastShort(NewOrEditBuyerInfoActivity.this, "详细地址" + getString(R.string.hasJSCode));
					return;
				}
			} else if (buyer.getDeliveryType() == 2) {
				detailAddress = "";
			}
			buyer.setBuyerId(App.dataSharedPreferences.getString("userid", "0"));
			buyer.setBuyerName(consignee);
			// The saved area name joins city, district and street names without separators.
			buyer.setAreaName(selectedAreaString[0] + selectedAreaString[1] + selectedAreaString[2]);
			buyer.setDetailAddress(detailAddress);
			buyer.setStreetid(curStreetId);
			// Stores the buyer in the shared bundle field as well as sending it.
			bundle.putSerializable("buyer", buyer);
			getBuyerInfoParams(buyer);

			break;
		}
	}

	/**
	 * Builds the add-or-edit request from the buyer fields. Empty mobile, phone, street and
	 * station values are sent as "0".
	 */
	private void getBuyerInfoParams(Buyer b) {
		if (!ObjectUtil.isNotEmpty(params))
			params = ObjectUtil.getMap();
		else
			params.clear();

		params.put("actid", isNew ? "1" : "2");
		// actid 1 adds and 2 edits. A new address, or an edit with no known item id, sends item id
		// "0".
		params.put("itemid", isNew ? "0" : (ObjectUtil.isNotEmpty(itemid) ? buyer.getItemid() : "0"));
		params.put("userid", App.dataSharedPreferences.getString("userid", "0"));
		params.put("buyename", buyer.getBuyerName());
		params.put("mobile", ObjectUtil.isNotEmpty(buyer.getMobile()) ? buyer.getMobile() : "0");
		params.put("linkphone", ObjectUtil.isNotEmpty(buyer.getPhone()) ? buyer.getPhone() : "0");
		params.put("city", buyer.getCityid());
		params.put("area", buyer.getAreaId());
		// The street parameter carries the detail-address text, while streetid carries the
		// street's id.
		params.put("street", ObjectUtil.isNotEmpty(buyer.getDetailAddress()) ? buyer.getDetailAddress() : "0");
		params.put("flag", buyer.getDeliveryType() + "");
		// flag:1-配送地址，2-自提点，3-活动区域
		// station_id： 自提点ID或区域ID
		params.put("station_id",
				(buyer.getDeliveryType() != 1 && ObjectUtil.isNotEmpty(buyer.getStationid())) ? buyer.getStationid() : "0");
		params.put("streetid", buyer.getStreetid());
		params.put("isdefault", cbSetDefAddress.isChecked() ? "1" : "0");
		params.put("type", "1");
		Tools.openTipDialog(this);
		ObjectUtil.startThreed(new ThreedRequest(handler, ADDOREDITADDRESSCODE, params,
				"usermanageBuyerAddressnew"));
	}

}
