/*
 * Lets the user edit a delivery address for a Buyer passed in the intent and returns the edited
 * Buyer as the activity result. The city comes from saved preferences and the area spinner is
 * filled from a local database cursor. Choosing an area starts a background request, and its reply
 * reaches the handler, which refills the street spinner. The three chosen names are kept in
 * selectedAreaString, and all three must be set before a save succeeds. Spinner positions are
 * stored on the Buyer so that reopening the screen restores the earlier area and street.
 */
package com.gardarel.ncp.ui.activity;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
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
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressChooseForDeliveryActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds the Buyer from the intent extras, or a new one if none was passed; it is edited in
	 * place and sent back on save.
	 */
	private Buyer buyer;

	private Button btnSaveDeliveryAddress;
	private TextView tvCity;
	private EditTextWithDel etConsignee, etDetailAddress, etMobile, etPhone;

	private Spinner spCity;
	private Spinner spArea;
	private Spinner spStreet;

	// 城市全名
	private String[] selectedAreaString = new String[3];

	private ArrayAdapter<String> adapterStreet;
	private ArrayAdapter<String> nullAdapter;

	/**
	 * Backing list of adapterStreet, so the handler can refill the street spinner by changing this
	 * list and calling notifyDataSetChanged.
	 */
	private List<String> streetName;
	private List<Area> streetList;

	/**
	 * The what code shared by the street request and the handler's switch.
	 */
	private static final int SEARCHSTREETCODE = 0;

	public int parentId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_choose_for_delivery);
		bundle = getIntent().getExtras();
		// The extras must exist here, since getSerializable is called on them with no null check.
		if (ObjectUtil.isNotEmpty(bundle.getSerializable("buyer"))) {
			buyer = (Buyer) bundle.getSerializable("buyer");
		} else {
			buyer = new Buyer();
		}
		initView();
		addListener();
	}

	private void initView() {
		tvCity = (TextView) findViewById(R.id.tv_city);
		// Index 0 of selectedAreaString is the city, 1 the area and 2 the street; the city never
		// changes on this screen.
		selectedAreaString[0] = App.dataSharedPreferences.getString("station", "深圳");
		tvCity.setText(selectedAreaString[0]);

		btnSaveDeliveryAddress = (Button) findViewById(R.id.btn_save_delivery_address);
		btnSaveDeliveryAddress.setOnClickListener(this);

		etConsignee = (EditTextWithDel) findViewById(R.id.et_consignee);
		etDetailAddress = (EditTextWithDel) findViewById(R.id.et_detail_address);
		etMobile = (EditTextWithDel) findViewById(R.id.et_mobile);
		etPhone = (EditTextWithDel) findViewById(R.id.et_phone);
		if (ObjectUtil.isNotEmpty(buyer.getBuyerName())) {
			etConsignee.setText(buyer.getBuyerName());
		}
		String buyerAddressTemp = "";
		if (ObjectUtil.isNotEmpty(buyer.getBuyerAddress())) {
			buyerAddressTemp = buyer.getBuyerAddress();
		}
		// 去掉省/市/区/街道部分，只保留其后的详细地址
		if (ObjectUtil.isNotEmpty(buyerAddressTemp) && buyerAddressTemp.contains(selectedAreaString[0])) {
			// Keeps only the text after the first match of the most specific marker; for example
			// "X市Y区Z街道rest" splits on 街道 and becomes "rest". The limit of -1 keeps a trailing
			// empty part, so index 1 exists whenever the marker is present.
			if (buyerAddressTemp.contains("街道")) {
				buyerAddressTemp = buyerAddressTemp.split("街道", -1)[1];
			} else if (buyerAddressTemp.contains("街")) {
				buyerAddressTemp = buyerAddressTemp.split("街", -1)[1];
			} else if (buyerAddressTemp.contains("区")) {
				buyerAddressTemp = buyerAddressTemp.split("区", -1)[1];
			} else if (buyerAddressTemp.contains("市")) {
				buyerAddressTemp = buyerAddressTemp.split("市", -1)[1];
			} else if (buyerAddressTemp.contains("省")) {
				buyerAddressTemp = buyerAddressTemp.split("省", -1)[1];
			}
		}
		etDetailAddress.setText(buyerAddressTemp);
		etMobile.setText(ObjectUtil.isNotEmpty(buyer.getMobile()) ? buyer.getMobile() : "");
		etPhone.setText(ObjectUtil.isNotEmpty(buyer.getPhone()) ? buyer.getPhone() : "");

		spCity = (Spinner) findViewById(R.id.spinner_city);
		spArea = (Spinner) findViewById(R.id.spinner_area);
		spStreet = (Spinner) findViewById(R.id.spinner_street);

		streetName = new LinkedList<String>();

		nullAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new LinkedList<String>());

		// The area adapter is cursor backed and lists the children of the saved station id.
		spArea.setAdapter(App.dbManager.getAreaListByParentId(AddressChooseForDeliveryActivity.this, App.dataSharedPreferences.getString("stationId", "440300")));

		if (ObjectUtil.isNotEmpty(spArea) && ObjectUtil.isNotEmpty(spArea.getAdapter())) {
			// Restores the saved area position if it is still in range; otherwise it picks index 1
			// when there are at least two rows. Spinner selection events arrive later during
			// layout, so the listener set in addListener still sees this choice.
			if (ObjectUtil.isNotEmpty(buyer.getAreaPosition()) && spArea.getAdapter().getCount() > buyer.getAreaPosition()) {
				spArea.setSelection(buyer.getAreaPosition());
			} else {
				if (spArea.getAdapter().getCount() > 1) {
					spArea.setSelection(1);
				}
			}
		}

		adapterStreet = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, streetName);
		adapterStreet.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spStreet.setAdapter(adapterStreet);

	}

	private void addListener() {
		spStreet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Stores the chosen street name for the save check and remembers its position for
				// the next visit.
				selectedAreaString[2] = parent.getItemAtPosition(position).toString();
				buyer.setStreetPosition(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 区域选中后，记录区域名并按区域id请求街道列表
		spArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Empties the old area's streets at once so they cannot be chosen while the new
				// request is running.
				adapterStreet.clear();
				adapterStreet.notifyDataSetChanged();
				// For a cursor adapter the id is the selected row's id, and it is also sent as the
				// parentid of the street request.
				buyer.setCityid(id + "");
				Cursor c = (Cursor) parent.getSelectedItem();
				if (c != null) {
					selectedAreaString[1] = c.getString(c.getColumnIndex("AREANAME"));

					// params is inherited, so it is created on first use and cleared on later
					// uses.
					if (!ObjectUtil.isNotEmpty(params)) {
						params = new LinkedHashMap<String, String>();
					} else {
						params.clear();
					}
					params.put("parentid", id + "");
					params.put("type", "" + 1);
					Tools.openTipDialog(AddressChooseForDeliveryActivity.this);
					ObjectUtil.startThreed(new ThreedRequest(handler, SEARCHSTREETCODE, params, "common_arealist"));
				}
				// Clears the street name so that a save is refused until a street from the new
				// list has been selected.
				selectedAreaString[2] = "";
				buyer.setAreaPosition(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Runs on the thread that created the activity and receives the street request's reply under
	 * SEARCHSTREETCODE.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 取消请求弹出框
			ProgressDialogUtil.hideDialog();
			switch (msg.what) {
			case SEARCHSTREETCODE:
				// A null or empty array leads to the else branch, which clears the street list.
				JSONArray jsonArrayTemp = Tools.responseDataJSONArray(msg, AddressChooseForDeliveryActivity.this);
				if (ObjectUtil.isNotEmpty(jsonArrayTemp)) {
					if (streetName.size() > 0) {
						streetName.clear();
					}
					if (!ObjectUtil.isNotEmpty(streetList)) {
						streetList = new LinkedList<Area>();
					}
					streetList.clear();

					// Each JSON object supplies areaid and areaname, and missing keys become empty
					// strings through optString.
					for (int i = 0; i < jsonArrayTemp.length(); i++) {
						Area area = new Area();
						area.setAreaId(((JSONObject) jsonArrayTemp.opt(i)).optString("areaid"));
						area.setAreaName(((JSONObject) jsonArrayTemp.opt(i)).optString("areaname"));
						streetName.add(area.getAreaName());
						streetList.add(area);
					}
				} else {
					adapterStreet.clear();
				}

				adapterStreet.notifyDataSetChanged();
				// Uses the same rule as the area spinner: the saved street position if it is in
				// range, otherwise index 1 when there are at least two streets.
				if (ObjectUtil.isNotEmpty(spStreet) && ObjectUtil.isNotEmpty(spStreet.getAdapter())) {
					if (ObjectUtil.isNotEmpty(buyer.getStreetPosition()) && spStreet.getAdapter().getCount() > buyer.getStreetPosition()) {
						spStreet.setSelection(buyer.getStreetPosition());
					} else {
						if (spStreet.getAdapter().getCount() > 1) {
							spStreet.setSelection(1);
						}
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// changeCursor(null) closes the area cursor so it does not outlive the activity.
		if (spArea.getAdapter() instanceof CursorAdapter) {
			((CursorAdapter) spArea.getAdapter()).changeCursor(null);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save_delivery_address:
			String buyMobile = etMobile.getText().toString().trim();
			// Checks run in this order: a mobile or a phone number is required, then a non-empty
			// mobile must be 11 digits starting with 1 and a digit from 3 to 9. The character
			// class excludes 4 after 15, so 15412345678 is rejected.
			if (!ObjectUtil.isNotEmpty(buyMobile) && !ObjectUtil.isNotEmpty(etPhone.getText().toString().trim())) {
				Tools.openToastShort(this, getString(R.string.mobile_and_phone_input_one_atleast));
			} else if (ObjectUtil.isNotEmpty(buyMobile) && !Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$").matcher(buyMobile).matches()) {
				Tools.openToastShort(this, "手机号码输入有误");
			} else {
				String consignee = "";
				if (ObjectUtil.isNotEmpty(etConsignee.getText())) {
					consignee = etConsignee.getText().toString().trim();
				}
				// Both the consignee and the detail address must be non-empty and must pass
				// Tools.hasJSCode.
				if (!ObjectUtil.isNotEmpty(consignee)) {
					Tools.openToastShort(this, "收货人不能为空");
				} else if (Tools.hasJSCode(consignee)) {
					Tools.openToastShort(this, "收货人" + getString(R.string.hasJSCode));
				} else {
					String detailAddress = "";
					if (ObjectUtil.isNotEmpty(etDetailAddress.getText())) {
						detailAddress = etDetailAddress.getText().toString().trim();
					}
					if (!ObjectUtil.isNotEmpty(detailAddress)) {
						Tools.openToastShort(this, "详细地址不能为空");
					} else if (Tools.hasJSCode(detailAddress)) {
						Tools.openToastShort(this, "详细地址" + getString(R.string.hasJSCode));
					} else {
						// The save goes ahead only when the city, the area and the street are all
						// set, and the contact check is repeated here.
						if (ObjectUtil.isNotEmpty(selectedAreaString[0]) && ObjectUtil.isNotEmpty(selectedAreaString[1]) && ObjectUtil.isNotEmpty(selectedAreaString[2])
								&& (ObjectUtil.isNotEmpty(etMobile.getText().toString().trim()) || ObjectUtil.isNotEmpty(etPhone.getText().toString().trim()))) {
							buyer.setBuyerId(App.dataSharedPreferences.getString("userid", "0"));
							buyer.setBuyerName(consignee);
							// The area name joins city, area and street, while the buyer address
							// keeps only the detail text that initView strips back out on the next
							// visit.
							buyer.setAreaName(selectedAreaString[0] + selectedAreaString[1] + selectedAreaString[2]);// 市+区+街道
							buyer.setBuyerAddress(detailAddress);
							// The phone numbers are stored untrimmed, even though the checks used
							// trimmed values.
							buyer.setMobile(etMobile.getText().toString());
							buyer.setPhone(etPhone.getText().toString());
							bundle.putSerializable("buyer", buyer);
							// The edited Buyer goes back to the caller in this activity's own
							// intent with result code 2.
							setResult(2, getIntent().putExtras(bundle));
							finish();
						} else {
							Tools.openToastShort(this, getString(R.string.please_complete_consignee_info));
						}
					}
				}
			}
			break;
		}
	}
}
