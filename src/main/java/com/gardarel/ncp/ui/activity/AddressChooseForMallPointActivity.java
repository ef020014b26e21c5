/*
 * Lets the user pick a pickup point through cascading area, street and pickup-point spinners, and
 * edit the consignee, detail address and mobile of a Buyer. onCreate reads the Buyer from the
 * intent extras, and initView fills the text fields and loads the area spinner from the local
 * database. Choosing an area starts a background request for its streets; choosing a street starts
 * one for that street's pickup points. Both replies return through one Handler, which refills the
 * lists and restores the positions saved on the Buyer. The complete button validates the input and
 * returns the updated Buyer with result code 4.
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
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressChooseForMallPointActivity extends BaseActivity implements View.OnClickListener {

	private EditTextWithDel etConsignee, etDetailAddressNoSpace, etMobile;
	private Buyer buyer;
	private Button btnComplete;
	/**
	 * Backing lists of adapterStreet and adapterMallPoint; the handler changes them in place and
	 * then calls notifyDataSetChanged, so the same adapters stay attached.
	 */
	private List<String> streetName, mallPointName;
	/**
	 * Kept in the same order as the name lists, so a spinner position is used directly as an index
	 * into these lists to find the id behind a name.
	 */
	private List<Area> streetList, mallPointList;
	private ArrayAdapter<String> nullAdapter, adapterStreet, adapterMallPoint;
	private Spinner spProvince, spCity, spArea, spStreet, spMallPoint;
	/**
	 * Reused for every pickup-point request and cleared before each one.
	 */
	private Map<String, String> paramsForMallPoint;

	private String province;
	private String city;
	/**
	 * Names taken from the spinners and joined with city into the Buyer's area name when the user
	 * completes.
	 */
	private String area, street, mallpoint;
	private TextView tvWhichCity;

	int code;

	/**
	 * Message codes that let one handler tell the street reply from the pickup-point reply.
	 */
	private static final int SEARCHSTREETCODE = 0;
	private static final int SEARCHMALLPOINT = 1;

	// 处理街道列表和自提点列表的请求结果
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// The dialog is hidden first because either reply ends the wait shown when the request
		// started.
		public void handleMessage(Message msg) {
			ProgressDialogUtil.hideDialog();
			switch (msg.what) {
				case SEARCHSTREETCODE:
					JSONArray jsonArrayTemp = Tools.responseDataJSONArray(msg, AddressChooseForMallPointActivity.this);
					if (ObjectUtil.isNotEmpty(jsonArrayTemp)) {
						// Names are cleared before the loop so that choosing another area replaces
						// the old streets rather than appending to them.
						if (streetName.size() > 0) {
							streetName.clear();
						}
						if (!ObjectUtil.isNotEmpty(streetList)) {
							streetList = new LinkedList<Area>();
						}
						streetList.clear();
						for (int i = 0; i < jsonArrayTemp.length(); i++) {
							Area area = new Area();
							area.setAreaId(((JSONObject) jsonArrayTemp.opt(i)).optString("areaid"));
							area.setAreaName(((JSONObject) jsonArrayTemp.opt(i)).optString("areaname"));
							streetName.add(area.getAreaName());
							streetList.add(area);
						}
					} else {
						// ArrayAdapter wraps streetName, so clearing the adapter also empties that
						// list.
						adapterStreet.clear();
					}
					adapterStreet.notifyDataSetChanged();
					if (ObjectUtil.isNotEmpty(spStreet) && ObjectUtil.isNotEmpty(spStreet.getAdapter())) {
						// A saved street position is restored only if it is still in range;
						// otherwise index 3 is chosen when there are more than 3 entries, e.g. 5
						// streets with nothing saved selects the fourth.
						if (ObjectUtil.isNotEmpty(buyer.getStreetPosition()) && spStreet.getAdapter().getCount() > buyer.getStreetPosition()) {
							spStreet.setSelection(buyer.getStreetPosition());
						} else {
							if (spStreet.getAdapter().getCount() > 3) {
								spStreet.setSelection(3);
							}
						}
					}
					break;
				case SEARCHMALLPOINT:
					jsonArray = Tools.responseDataJSONArray(msg, AddressChooseForMallPointActivity.this);
					if (ObjectUtil.isNotEmpty(jsonArray)) {
						if (mallPointName.size() > 0) {
							mallPointName.clear();
						}
						if (!ObjectUtil.isNotEmpty(mallPointList)) {
							mallPointList = new LinkedList<Area>();
						}
						mallPointList.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							Area area = new Area();
							area.setAreaId(((JSONObject) jsonArray.opt(i)).optString("areaid"));
							area.setAreaName(((JSONObject) jsonArray.opt(i)).optString("sinceliftname"));
							// The shown address joins the "areas" and "address" fields of each
							// entry.
							area.setAreaAddress(((JSONObject) jsonArray.opt(i)).optString("areas") + ((JSONObject) jsonArray.opt(i)).optString("address"));
							// The "pid" value is kept as the station id and copied to the Buyer
							// when this entry is selected.
							area.setStationid(((JSONObject) jsonArray.opt(i)).optInt("pid"));
							mallPointName.add(area.getAreaName());
							mallPointList.add(area);
						}
					} else {
						Tools.openToastShort(AddressChooseForMallPointActivity.this, "该街道暂时没有指定区域");
						adapterMallPoint.clear();
					}
					adapterMallPoint.notifyDataSetChanged();
					if (ObjectUtil.isNotEmpty(spMallPoint) && ObjectUtil.isNotEmpty(spMallPoint.getAdapter())) {
						// Same restore rule as for streets, but the fallback is the first entry.
						if (ObjectUtil.isNotEmpty(buyer.getMallPointPosition()) && spMallPoint.getAdapter().getCount() > buyer.getMallPointPosition()) {
							spMallPoint.setSelection(buyer.getMallPointPosition());
						} else {
							if (spMallPoint.getAdapter().getCount() > 0) {
								spMallPoint.setSelection(0);
							}
						}
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_choose_for_mall_point);

		// The bundle is kept so onClick can put the edited Buyer back into it for the result.
		bundle = this.getIntent().getExtras();
		if (ObjectUtil.isNotEmpty(bundle.getSerializable("buyer"))) {
			buyer = (Buyer) bundle.getSerializable("buyer");
		} else {
			buyer = new Buyer();
		}

		initView();
	}

	private void initView() {

		tvWhichCity = (TextView) findViewById(R.id.tv_which_city);
		// The city name comes from shared preferences and is also used below to decide whether the
		// saved address should be trimmed.
		city = App.dataSharedPreferences.getString("station", "深圳");
		tvWhichCity.setText(String.format(getString(R.string.choose_mall_point), city));
		btnComplete = (Button) findViewById(R.id.btn_complete);
		etMobile = (EditTextWithDel) findViewById(R.id.et_mobile);
		etConsignee = (EditTextWithDel) findViewById(R.id.et_consignee);
		etDetailAddressNoSpace = (EditTextWithDel) findViewById(R.id.et_detail_address_no_space);
		if (ObjectUtil.isNotEmpty(buyer.getBuyerName())) {
			etConsignee.setText(buyer.getBuyerName());
		}
		etMobile.setText(ObjectUtil.isNotEmpty(buyer.getMobile()) ? buyer.getMobile() : "");
		String buyerAddress = "";
		if (ObjectUtil.isNotEmpty(buyer.getBuyerAddress())) {
			buyerAddress = buyer.getBuyerAddress();
		}
		// 去掉地址中省、市、区、街道之前的部分,只保留详细地址
		if (ObjectUtil.isNotEmpty(buyerAddress) && buyerAddress.contains(city)) {
			// "街道" is tested before "街" because it contains "街". split with limit -1 and index 1
			// keeps the text between the first and second marker, e.g. "深圳市南山区粤海街道科技园1号" becomes
			// "科技园1号".
			if (buyerAddress.contains("街道")) {
				buyerAddress = buyerAddress.split("街道", -1)[1];
			} else if (buyerAddress.contains("街")) {
				buyerAddress = buyerAddress.split("街", -1)[1];
			} else {
				if (buyerAddress.contains("区")) {
					buyerAddress = buyerAddress.split("区", -1)[1];
				} else {
					if (buyerAddress.contains("市")) {
						buyerAddress = buyerAddress.split("市", -1)[1];
					} else if (buyerAddress.contains("省")) {
						buyerAddress = buyerAddress.split("省", -1)[1];
					}
				}
			}
		}
		etDetailAddressNoSpace.setText(buyerAddress);
		spProvince = (Spinner) findViewById(R.id.spinner_province);
		spCity = (Spinner) findViewById(R.id.spinner_city);
		spArea = (Spinner) findViewById(R.id.spinner_area);
		spStreet = (Spinner) findViewById(R.id.spinner_street);
		spMallPoint = (Spinner) findViewById(R.id.spinner_mall_point);
		streetName = new LinkedList<String>();
		mallPointName = new LinkedList<String>();
		// Areas are read from the local database as children of the station id stored in
		// preferences.
		spArea.setAdapter(App.dbManager.getAreaListByParentId(this, App.dataSharedPreferences.getString("stationId", "440300")));
		if (ObjectUtil.isNotEmpty(spArea) && ObjectUtil.isNotEmpty(spArea.getAdapter())) {
			// A saved area position is restored if it is in range; otherwise the second entry is
			// chosen when there is more than one.
			if (ObjectUtil.isNotEmpty(buyer.getAreaPosition()) && spArea.getAdapter().getCount() > buyer.getAreaPosition()) {
				spArea.setSelection(buyer.getAreaPosition());
			} else {
				if (spArea.getAdapter().getCount() > 1) {
					spArea.setSelection(1);
				}
			}
		}
		nullAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new LinkedList<String>());
		// The adapters wrap streetName and mallPointName directly, so the handler only has to
		// change those lists and notify.
		adapterStreet = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, streetName);
		adapterStreet.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spStreet.setAdapter(adapterStreet);
		adapterMallPoint = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mallPointName);
		adapterMallPoint.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spMallPoint.setAdapter(adapterMallPoint);
		addListener();
	}

	private void addListener() {

		btnComplete.setOnClickListener(this);
		// The position indexes mallPointList; the position and station id are stored on the Buyer
		// so the choice can be restored later.
		spMallPoint.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				mallpoint = parent.getItemAtPosition(position).toString();
				buyer.setMallPointPosition(position);
				buyer.setStationid(mallPointList.get(position).getStationid() + "");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Each area selection empties both lower spinners before requesting fresh streets, so no
		// street or pickup point from the old area stays visible.
		spArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				adapterStreet.clear();
				adapterStreet.notifyDataSetChanged();
				adapterMallPoint.clear();
				adapterMallPoint.notifyDataSetChanged();
				// The id is the row id of the area in the cursor and is sent as "parentid" to
				// fetch the streets.
				buyer.setCityid(id + "");
				Cursor cur = (Cursor) parent.getSelectedItem();
				if (cur != null) {
					// Column 1 of the area cursor holds the name shown to the user.
					area = cur.getString(1);
					Map<String, String> params = new LinkedHashMap<String, String>();
					params.clear();
					params.put("parentid", id + "");
					params.put("type", "1");
					ProgressDialogUtil.showDialog(AddressChooseForMallPointActivity.this, getString(R.string.tip), getString(R.string.tipinfo));
					ObjectUtil.startThreed(new ThreedRequest(handler, SEARCHSTREETCODE, params, "common_arealist"));
				}
				buyer.setAreaPosition(position);
				// The street listener is installed again on every area selection, so street
				// choices are only handled once an area has been chosen.
				spStreet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

						street = parent.getItemAtPosition(position).toString();
						adapterMallPoint.clear();
						adapterMallPoint.notifyDataSetChanged();
						// streetList is null until the first street reply arrives, and then no
						// request is made.
						if (ObjectUtil.isNotEmpty(streetList)) {
							if (!ObjectUtil.isNotEmpty(paramsForMallPoint)) {
								paramsForMallPoint = new LinkedHashMap<String, String>();
							}
							paramsForMallPoint.clear();
							// The position indexes streetList, which the handler fills in the same
							// order as the spinner's names.
							paramsForMallPoint.put("areaid", streetList.get(position).getAreaId() + "");
							paramsForMallPoint.put("type", "1");
							ObjectUtil.startThreed(new ThreedRequest(handler, SEARCHMALLPOINT, paramsForMallPoint, "common_findRegionalList"));
						}
						buyer.setStreetPosition(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		// changeCursor(null) closes the cursor the area adapter holds before the activity goes
		// away.
		if (spArea.getAdapter() instanceof CursorAdapter) {
			((CursorAdapter) spArea.getAdapter()).changeCursor(null);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_complete:
				// A pickup point must be selected before any text field is checked.
				if (!ObjectUtil.isNotEmpty(spMallPoint.getSelectedItem())) {
					Tools.openToastShort(this, getString(R.string.please_select_mall_point));
				} else {
					String consignee = "";
					if (ObjectUtil.isNotEmpty(etConsignee.getText())) {
						consignee = etConsignee.getText().toString().trim();
					}
					// Each failed check shows a toast and breaks out of the switch, so the
					// activity stays open for correction.
					if (ObjectUtil.isNotEmpty(consignee)) {
						if (Tools.hasJSCode(consignee)) {
							Tools.openToastShort(AddressChooseForMallPointActivity.this, "收货人" + getString(R.string.hasJSCode));
							break;
						}
					} else {
						Tools.openToastShort(this, "收货人不能为空");
						break;
					}
					String detailAddress = "";
					if (ObjectUtil.isNotEmpty(etDetailAddressNoSpace.getText())) {
						detailAddress = etDetailAddressNoSpace.getText().toString().trim();
					}
					if (ObjectUtil.isNotEmpty(detailAddress)) {
						if (Tools.hasJSCode(detailAddress)) {
							Tools.openToastShort(AddressChooseForMallPointActivity.this, "详细地址" + getString(R.string.hasJSCode));
							break;
						}
					} else {
						Tools.openToastShort(this, "详细地址不能为空");
						break;
					}

					String buyerMobile = etMobile.getText().toString();
					if (ObjectUtil.isNotEmpty(buyerMobile)) {
						// Accepts 11 digits starting with 1 followed by 3 to 9; after 15 the third
						// digit may be any digit except 4, e.g. "13812345678" matches and
						// "15412345678" does not.
						Pattern p1 = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
						Matcher m = p1.matcher(buyerMobile);
						if (!m.matches()) {
							Tools.openToastShort(AddressChooseForMallPointActivity.this, "手机号码输入有误");
							break;
						}
					} else {
						Tools.openToastShort(AddressChooseForMallPointActivity.this, "手机号码不能为空");
						break;
					}
					// The area name is built from the values last stored by the spinner listeners.
					buyer.setAreaName(city + area + street + mallpoint);
					buyer.setBuyerAddress(detailAddress);
					buyer.setMobile(buyerMobile);
					buyer.setBuyerName(consignee);
					bundle.putSerializable("buyer", buyer);
					// The result reuses the launching intent with the updated bundle and returns
					// result code 4 to the caller.
					setResult(4, getIntent().putExtras(bundle));
					finish();
				}
				break;
		}
	}
}
