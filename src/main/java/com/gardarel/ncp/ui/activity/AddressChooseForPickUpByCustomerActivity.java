/*
 * Lets the user pick a self-pickup point through a chain of spinners, each feeding the next:
 * district, then street, then pickup point. The district spinner is filled from the local
 * database. Choosing a district starts a background street request, and choosing a street starts a
 * pickup-point request. Both requests answer through the handler, which refills the name lists
 * behind the adapters and restores saved positions. The Buyer from the launching intent collects
 * every choice and is returned with result code 1 after the name and mobile pass validation.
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

public class AddressChooseForPickUpByCustomerActivity extends BaseActivity implements View.OnClickListener{
	private TextView tvWhichCity;
	private EditTextWithDel etConsignee;
	private EditTextWithDel etMobile;
	
	private Button btnComplete;
	private Spinner spProvince;
	private Spinner spCity;
	private Spinner spArea;
	private Spinner spStreet;
	private Spinner spPickPoint;
	
	
	/**
	 * Backing list of adapterStreet: ArrayAdapter keeps this list, so edits here show after
	 * notifyDataSetChanged, and adapterStreet.clear() empties it.
	 */
	private List<String> streetName;// 街道List
	private ArrayAdapter<String> nullAdapter;
	private ArrayAdapter<String> adapterStreet;
	private ArrayAdapter<String> adapterPickPoint;
	/**
	 * Backing list of adapterPickPoint, kept in step the same way as streetName.
	 */
	private List<String> pickpointName;//自提点名称
	/**
	 * Filled in the same order as streetName, so a spinner position indexes the matching street
	 * id.
	 */
	private List<Area> streetList;//街道列表
	/**
	 * Filled in the same order as pickpointName, so the pickup-point listener can look up address
	 * and station id by spinner position.
	 */
	private List < Area > pickpointList;//自提点列表
	/**
	 * Reused for every pickup-point request; it is cleared before each put.
	 */
	private Map<String, String> paramsForZitidian;
	/**
	 * Carries the user's earlier spinner positions, so a reopened screen restores them.
	 */
	private Buyer buyer ;//进入时从上一个页面取到
	int code;
	
	/**
	 * Message codes that tell the handler which request a response belongs to.
	 */
	private static final int SEARCHSTREETCODE = 0;
	private static final int SEARCHZITIDIANCODE = 1;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the main thread, so it can touch adapters and spinners; the progress dialog is
		// hidden for every response.
		public void handleMessage(Message msg) {
			ProgressDialogUtil.hideDialog();
			switch (msg.what) {
			case SEARCHSTREETCODE:
				JSONArray jsonArrayTemp = Tools.responseDataJSONArray(msg, AddressChooseForPickUpByCustomerActivity.this);
				// Only a non-empty response rebuilds the lists; an empty or failed one just clears
				// the street adapter.
				if (ObjectUtil.isNotEmpty(jsonArrayTemp)) {
					if (streetName.size() > 0) {
						streetName.clear();
					}
					if(!ObjectUtil.isNotEmpty(streetList)){
						streetList=new LinkedList<Area>();
					}
					streetList.clear();
					// Each JSON entry gives one street: "areaid" becomes the id and "areaname" the
					// shown name.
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
				// Needed because streetName was edited directly rather than through the adapter.
				adapterStreet.notifyDataSetChanged();// 区域变化时，街道也需要更新
				if(ObjectUtil.isNotEmpty(spStreet) && ObjectUtil.isNotEmpty(spStreet.getAdapter())){
					// A saved position is used only if it is in range; otherwise the fourth item
					// is chosen when there are at least four. Example: 5 streets and saved
					// position 6 gives index 3. The new selection fires the street listener, which
					// requests pickup points.
					if(ObjectUtil.isNotEmpty(buyer.getStreetPosition()) && spStreet.getAdapter().getCount()>buyer.getStreetPosition()){
					 	spStreet.setSelection(buyer.getStreetPosition());
					}else if(spStreet.getAdapter().getCount()>3){//默认从第四个选中
					 	spStreet.setSelection(3);
					}				
				}
				break;
			case SEARCHZITIDIANCODE :
				jsonArray = Tools.responseDataJSONArray(msg, AddressChooseForPickUpByCustomerActivity.this);
				if (ObjectUtil.isNotEmpty(jsonArray)) {
					if (pickpointName.size() > 0) {
						pickpointName.clear();
					}
					if(!ObjectUtil.isNotEmpty(pickpointList)){
						pickpointList=new LinkedList<Area>();
					}
					pickpointList.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						Area area = new Area();
						area.setAreaId(((JSONObject) jsonArray.opt(i)).optString("areaid"));
						area.setAreaName(((JSONObject) jsonArray.opt(i)).optString("sinceliftname"));
						// The shown address joins "areas" and "address"; "pid" becomes the station
						// id that is copied into the buyer on selection.
						area.setAreaAddress(((JSONObject) jsonArray.opt(i)).optString("areas")+((JSONObject) jsonArray.opt(i)).optString("address"));
						area.setStationid(((JSONObject) jsonArray.opt(i)).optInt("pid"));
						pickpointName.add(area.getAreaName());
						pickpointList.add(area);
					}
				} else {
					// An empty answer means the street has no pickup points, so the old entries
					// are removed.
					Tools.openToastShort(AddressChooseForPickUpByCustomerActivity.this, "该街道暂时没有自提点");
					adapterPickPoint.clear();
				}
				adapterPickPoint.notifyDataSetChanged();
				if(ObjectUtil.isNotEmpty(spPickPoint) && ObjectUtil.isNotEmpty(spPickPoint.getAdapter())){
					// Restores the saved pickup point if it is in range, otherwise the first one.
					if(ObjectUtil.isNotEmpty(buyer.getPickPointPosition()) && spPickPoint.getAdapter().getCount()>buyer.getPickPointPosition()){
					 	spPickPoint.setSelection(buyer.getPickPointPosition());
					}else if(spPickPoint.getAdapter().getCount()>0){
					 	spPickPoint.setSelection(0);
					}
				}
				break;
			default:
				break;

			}
		}

	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_choose_for_pick_up_by_customer);
		// The launching intent must carry extras; the "buyer" entry is optional and an empty Buyer
		// is used without it.
		bundle = getIntent().getExtras();
		if(ObjectUtil.isNotEmpty(bundle.getSerializable("buyer"))){
			buyer = (Buyer) bundle.getSerializable("buyer");
		}else{
			buyer = new Buyer();
		}
		initView();
	}

	private void initView() {
		tvWhichCity = (TextView) findViewById(R.id.tv_which_city);
		// The city name comes from preferences and falls back to a default when none is stored.
		tvWhichCity.setText(String.format(getString(R.string.pick_up_by_customer_choose_for_sz),App.dataSharedPreferences.getString("station", "深圳")));
		btnComplete = (Button) findViewById(R.id.btn_complete);
		
		etConsignee = (EditTextWithDel) findViewById(R.id.et_consignee);
		etMobile = (EditTextWithDel) findViewById(R.id.et_mobile);
		if (ObjectUtil.isNotEmpty(buyer.getBuyerName())) {
			etConsignee.setText(buyer.getBuyerName());
		} 
		// Falls back to the stored account mobile when the buyer has none.
		etMobile.setText(ObjectUtil.isNotEmpty(buyer.getMobile())?buyer.getMobile():App.dataSharedPreferences.getString("mobile", ""));
		
		spProvince = (Spinner) findViewById(R.id.spinner_province);
		spCity = (Spinner) findViewById(R.id.spinner_city);
		spArea = (Spinner) findViewById(R.id.spinner_area);
		spStreet = (Spinner) findViewById(R.id.spinner_street);
		spPickPoint = (Spinner) findViewById(R.id.spinner_pick_point);

		streetName = new LinkedList<String>();
		pickpointName = new LinkedList<String>();

		// The district adapter is built from the local database for the stored station id; items
		// are Cursor rows, as the area listener and onDestroy expect.
		spArea.setAdapter(App.dbManager.getAreaListByParentId(this, App.dataSharedPreferences.getString("stationId", "440300")));
		if( ObjectUtil.isNotEmpty(spArea) && ObjectUtil.isNotEmpty(spArea.getAdapter())){
			// Restores the saved district if it is in range, else picks index 1. Spinner reports
			// the selection after layout, so the listener added later still fires and loads
			// streets.
			if(ObjectUtil.isNotEmpty(buyer.getAreaPosition()) && spArea.getAdapter().getCount()>buyer.getAreaPosition()){
				spArea.setSelection(buyer.getAreaPosition());
			}else if(spArea.getAdapter().getCount()>1){
				spArea.setSelection(1);
			}
		}
		
		nullAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, new LinkedList<String>());
		// Adapters wrap the name lists themselves rather than copies.
		adapterStreet = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, streetName);
		adapterStreet.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spStreet.setAdapter(adapterStreet);
		adapterPickPoint = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, pickpointName);
		adapterPickPoint.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spPickPoint.setAdapter(adapterPickPoint);
		
		addListener();
	}

	
	private void addListener() {
		btnComplete.setOnClickListener(this);
		// Copies the chosen point's address and station id into the buyer. Positions index
		// pickpointList, which the handler fills in spinner order.
		spPickPoint.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				//从下拉列表中取出的位置是从0开始的
				buyer.setPickPointPosition(position);
				buyer.setBuyerAddress(pickpointList.get(position).getAreaAddress());//自提点地址 
				buyer.setStationid(pickpointList.get(position).getStationid()+"");//站点id
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		// Each district change clears the street and pickup-point lists, then requests that
		// district's streets.
		spArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				adapterStreet.clear();
				adapterStreet.notifyDataSetChanged();
				adapterPickPoint.clear();
				adapterPickPoint.notifyDataSetChanged();
				// The adapter row id is both stored as the city id and sent as "parentid".
				buyer.setCityid(id+"");
				Cursor c = (Cursor) parent.getSelectedItem();
				// The request is sent only when the selected item is a database row.
				if (c != null) {
					Map<String, String> params = new LinkedHashMap<String, String>();
					params.clear();
					params.put("parentid", id + "");
					params.put("type", "1");
					Tools.openTipDialog(AddressChooseForPickUpByCustomerActivity.this);
					ObjectUtil.startThreed(new ThreedRequest(handler,SEARCHSTREETCODE, params,"common_arealist"));
				}
				if(ObjectUtil.isNotEmpty(spStreet) && ObjectUtil.isNotEmpty(spStreet.getAdapter())){
					if(ObjectUtil.isNotEmpty(buyer.getStreetPosition()) && spStreet.getAdapter().getCount()>buyer.getStreetPosition()){
					 	spStreet.setSelection(buyer.getStreetPosition());
					}else{
					 	if(spStreet.getAdapter().getCount()>0)spStreet.setSelection(0);//默认从第一个选中
					}
				}
				// Saves the district position so a later visit can restore it.
				buyer.setAreaPosition(position);
				// Registered again on every district change; each street choice clears the pickup
				// points and requests those for streetList's id at that position.
				spStreet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						adapterPickPoint.clear();
						adapterPickPoint.notifyDataSetChanged();
						if(ObjectUtil.isNotEmpty(streetList)){
							if(!ObjectUtil.isNotEmpty(paramsForZitidian))paramsForZitidian = new LinkedHashMap<String, String>();
							paramsForZitidian.clear();
							paramsForZitidian.put("areaid", streetList.get(position).getAreaId()+"");
							paramsForZitidian.put("type", "1");
							ObjectUtil.startThreed(new ThreedRequest(handler, SEARCHZITIDIANCODE, paramsForZitidian, "shop_sincethelift"));
						}
						// Saves the street position for later restoring.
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
		// CursorAdapter.changeCursor(null) closes the current district cursor.
		if (spArea.getAdapter() instanceof CursorAdapter) {
			((CursorAdapter) spArea.getAdapter()).changeCursor(null);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_complete:
			// Checks run in order: pickup point, name, mobile. Each failure shows a toast and
			// breaks, so the screen stays open.
			if(!ObjectUtil.isNotEmpty(spPickPoint.getSelectedItem())){
				Tools.openToastShort(this, getString(R.string.please_select_pick_point));
				break;
			}
			
			String consignee = "" ;
			if(ObjectUtil.isNotEmpty(etConsignee.getText())){
				consignee = etConsignee.getText().toString().trim();
			}
			
			if(!ObjectUtil.isNotEmpty(consignee)){
				Tools.openToastShort(this, "收货人不能为空");
				break;
			}else{
				// Names flagged by Tools.hasJSCode are rejected.
				if(Tools.hasJSCode(consignee)){
					Tools.openToastShort(this, "收货人"+getString(R.string.hasJSCode));
					break;
				}
			}
			
			// The mobile is not trimmed, so a stray space makes the pattern fail.
			String buyerMobile = etMobile.getText().toString();
			if(!ObjectUtil.isNotEmpty(buyerMobile)){
				Tools.openToastShort(this, "手机号码不能为空");
				break;
			}else{
				// Needs exactly 11 digits starting with 1 and a second digit from 3 to 9; with 15
				// the third digit may not be 4. Example: 13812345678 passes, 15412345678 and
				// 12812345678 fail.
				Pattern pattern = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
				Matcher m = pattern.matcher(buyerMobile);
				if(!m.matches()){
					Tools.openToastShort(this, "手机号码输入有误");
					break;
				}
			}
			buyer.setBuyerName(consignee);
			buyer.setMobile(buyerMobile);
			// Writes the buyer back into the incoming bundle and returns it on the same intent
			// with result code 1.
			bundle.putSerializable("buyer", buyer);
			setResult(1, getIntent().putExtras(bundle));
			finish();
			break;
		}
	}
}
