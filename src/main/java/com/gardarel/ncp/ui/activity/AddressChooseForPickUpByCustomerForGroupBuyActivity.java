/*
 * Collects a group-buy pickup address by chaining three spinners: area, then street, then pickup
 * point. Each level is filled by a background request whose reply reaches the shared handler under
 * a distinct message code. Selecting an item at one level clears the levels below and requests the
 * next one. The chosen positions and the pickup point's address and station id are written into
 * the Buyer passed in through the intent extras. On completion the name and mobile are validated,
 * and the Buyer is returned with result code 1.
 */
package com.gardarel.ncp.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class AddressChooseForPickUpByCustomerForGroupBuyActivity extends BaseActivity implements View.OnClickListener{
	private TextView tvWhichCity;// tip
	private Button btnComplete;// 完成
	private Spinner spArea;// 第一级
	private Spinner spStreet;// 第二级
	private Spinner spPickPoint;// 第三级

	private EditTextWithDel etConsignee; // 收货人(收听人)
	private EditTextWithDel etMobile; // 手机号码
	private EditTextWithDel etDetailAddressNoSpace; // 地址 -- 无空格

	/**
	 * Backing list of adapterArea; the handler adds to it directly, so spinner contents change
	 * without calling adapter.add.
	 */
	private List<String> areaName;//第一级数据源
	/**
	 * Parallel to areaName: index i in the spinner maps to areaList.get(i), which supplies the id
	 * used for the next request.
	 */
	private List<Area> areaList;//第一级返回的数据list
	private ArrayAdapter<String> adapterArea;// 第一级
	private List<String> streetName;//第二级数据源
	private List<Area> streetList;//第二级返回的数据list
	private ArrayAdapter<String> adapterStreet;// 第二级
	private List<String> pickpointName;//第三级数据源
	private List<Area> pickpointList;//第三级返回的数据list
	private ArrayAdapter<String> adapterPickPoint;// 第三级
	private Context mContext;
	/**
	 * Reused across street selections; it is cleared and refilled on each request, so only the
	 * latest street's parameters are held.
	 */
	private Map<String, String> paramsForZitidian;
	/**
	 * Carries the last chosen positions in both directions, so reopening the screen restores the
	 * previous spinner selections.
	 */
	private Buyer buyer;//收货信息
	private int activityid;
	int code;
	private static final int SEARCHAREACODE = 0;//取第一次区域
	private static final int SEARCHSTREETCODE = 1;//取第二级的区域
	private static final int SEARCHZITIDIANCODE = 2;//取自提点
	/**
	 * Runs on the main thread; the three message codes map one-to-one to the three spinner levels,
	 * and each case hides the progress dialog opened before its request.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					ProgressDialogUtil.hideDialog();
					JSONArray ja;
					switch(msg.what){
					case SEARCHAREACODE://获取第一级数据
						ja = Tools.responseDataJSONArray(msg, mContext);
						if(ObjectUtil.isNotEmpty(ja)){//有数据才干此事
							// An empty or missing reply skips the rebuild and clears the adapter
							// instead, leaving the spinner blank.
							if(areaName.size()>0){//判断和清空
								areaName.clear();
							}
							if(!ObjectUtil.isNotEmpty(areaList)){//判断和清空
								areaList = new LinkedList<Area>();
							}
								areaList.clear();
							for (int i = 0; i < ja.length(); i++) {
								Area area = new Area();
								area.setAreaId(((JSONObject)ja.opt(i)).optString("areaid"));
								area.setAreaName(((JSONObject)ja.opt(i)).optString("areaname"));
								areaName.add(area.getAreaName());
								areaList.add(area);
							}
						}else{
							adapterArea.clear();
						}
						if(ObjectUtil.isNotEmpty(spArea)&&ObjectUtil.isNotEmpty(spArea.getAdapter())){
							// 如果有记录，则显示最后一次选择的项目
							if(ObjectUtil.isNotEmpty(buyer.getAreaPosition())&&spArea.getAdapter().getCount()>buyer.getAreaPosition()){
								// Restores the saved index only if it is still in range; for
								// example, saved position 5 with 3 returned areas falls back to
								// index 0.
								spArea.setSelection(buyer.getAreaPosition());
							}else{
								// 默认选择第一项
								if(spArea.getAdapter().getCount()>0){
									spArea.setSelection(0);
								}
							}
						}
						// Refreshes the spinner after its backing list was edited directly in the
						// loop above.
						adapterArea.notifyDataSetChanged();
						break;
					case SEARCHSTREETCODE://获取第二级数据
						JSONArray jsonArrayTemp = Tools.responseDataJSONArray(msg, mContext);
						if(ObjectUtil.isNotEmpty(jsonArrayTemp)){//有数据才干此事
							if(streetName.size()>0){//判断和清空
								streetName.clear();
							}
							if(!ObjectUtil.isNotEmpty(streetList)){//判断和清空
								streetList = new LinkedList<Area>();
							}
							streetList.clear();
							for (int i = 0; i < jsonArrayTemp.length(); i++) {
								Area area = new Area();
								area.setAreaId(((JSONObject)jsonArrayTemp.opt(i)).optString("areaid"));
								area.setAreaName(((JSONObject)jsonArrayTemp.opt(i)).optString("areaname"));
								streetName.add(area.getAreaName());
								streetList.add(area);
							}
						}else{
							adapterStreet.clear();
						}
						if(ObjectUtil.isNotEmpty(spStreet)&&ObjectUtil.isNotEmpty(spStreet.getAdapter())){
							// 如果有记录，则显示最后一次选择的项目
							if(ObjectUtil.isNotEmpty(buyer.getStreetPosition())&&spStreet.getAdapter().getCount()>buyer.getStreetPosition()){
								spStreet.setSelection(buyer.getStreetPosition());
							}else{
								// 默认选择第四项
								if(spStreet.getAdapter().getCount()>3){
									// Without a usable saved position, the street level defaults
									// to the fourth entry, and only when more than three streets
									// came back; with three or fewer, no selection is set here.
									spStreet.setSelection(3);
								}
							}
						}
						adapterStreet.notifyDataSetChanged();
						break;
					case SEARCHZITIDIANCODE://获取第三级数据
						// Parsing follows the same pattern as the two levels above but reads
						// pickup-point fields, "sinceliftname" and "pid", instead of a plain area
						// name.
						jsonArray = Tools.responseDataJSONArray(msg,mContext);//获取数据list 自提点级返回的JSONArray
						if(ObjectUtil.isNotEmpty(jsonArray)){//有数据干此事
							if(pickpointName.size()>0){//判断和清空
								pickpointName.clear();
							}
							if(!ObjectUtil.isNotEmpty(pickpointList)){//判断和清空
								pickpointList = new LinkedList<Area>();
							}
							pickpointList.clear();
							for (int i = 0; i < jsonArray.length(); i++) {//集合数据
								Area area = new Area();
								area.setAreaId(((JSONObject)jsonArray.opt(i)).optString("areaid"));//区域id
								area.setAreaName(((JSONObject)jsonArray.opt(i)).optString("sinceliftname"));//自提点名称
								// The shown address is the "areas" text directly concatenated with
								// "address", with no separator.
								area.setAreaAddress(((JSONObject)jsonArray.opt(i)).optString("areas")+ ((JSONObject)jsonArray.opt(i)).optString("address"));//自提点地址
								area.setStationid(((JSONObject)jsonArray.opt(i)).optInt("pid"));//自提点ID
								pickpointName.add(area.getAreaName());//添加自提点名称集
								pickpointList.add(area);//添加自提点集
							}
						}else{
							// An empty pickup-point reply is the only level that also shows a
							// toast.
							Tools.openToastShort(mContext, "该街道暂时没有自提点");
							adapterPickPoint.clear();
						}
						if(ObjectUtil.isNotEmpty(spPickPoint)&&ObjectUtil.isNotEmpty(spPickPoint.getAdapter())){
							// 如果有记录，则显示最后一次选择的项目
							if(ObjectUtil.isNotEmpty(buyer.getPickPointPosition())&&spPickPoint.getAdapter().getCount()>buyer.getPickPointPosition()){
								spPickPoint.setSelection(buyer.getPickPointPosition());
							}else{
								// 默认选择第一项
								if(spPickPoint.getAdapter().getCount()>0){
									spPickPoint.setSelection(0);
								}
								
							}
						}
						adapterPickPoint.notifyDataSetChanged();
						break;
						
					}
				}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_choose_for_pick_up_by_customer_for_groupbuy);
		mContext = this;
		// The extras bundle is kept, and onClick puts the updated Buyer back into it for the
		// result intent.
		bundle = this.getIntent().getExtras();//获取
		activityid = bundle.getInt("activityid");//获取活动Id
		// A Buyer from the caller pre-fills the form and saved positions; otherwise a blank one
		// starts the flow with default selections.
		if(ObjectUtil.isNotEmpty(bundle.getSerializable("buyer"))){//获取收货人信息
			buyer = (Buyer)bundle.getSerializable("buyer");
		}else{
			buyer = new Buyer();
		}
		initView();
	}
	/**
	 * 控件初始化
	 */
	private void initView() {
		tvWhichCity = (TextView) findViewById(R.id.tv_which_city);
		tvWhichCity.setText(String.format(getString(R.string.pick_up_by_customer_choose_for_sz),App.dataSharedPreferences.getString("station", "深圳")));
		btnComplete = (Button) findViewById(R.id.btn_complete);
		etConsignee = (EditTextWithDel) findViewById(R.id.et_consignee);// 收货人(收听人)姓名
		etMobile = (EditTextWithDel) findViewById(R.id.et_mobile);// 手机号码
		etDetailAddressNoSpace = (EditTextWithDel) findViewById(R.id.et_detail_address_no_space);// 详细地址
		
		if(ObjectUtil.isNotEmpty(buyer.getBuyerName())){//姓名
			etConsignee.setText(buyer.getBuyerName());
		}
		// If the Buyer has no mobile, the number saved in preferences under "mobile" is used, or
		// empty text.
		etMobile.setText(ObjectUtil.isNotEmpty(buyer.getMobile())?buyer.getMobile():App.dataSharedPreferences.getString("mobile", ""));//手机
		// The free-text address round-trips through the Buyer's area name, which onClick sets from
		// this field.
		etDetailAddressNoSpace.setText(ObjectUtil.isNotEmpty(buyer.getAreaName())?buyer.getAreaName():"");//地址
		spArea = (Spinner) findViewById(R.id.spinner_area);//第一级区域
		spStreet = (Spinner) findViewById(R.id.spinner_street);//第二级区域
		spPickPoint = (Spinner) findViewById(R.id.spinner_pick_point);//第三级区域
		
		areaName = new LinkedList<String>();//第一级
		streetName = new LinkedList<String>();//第二级
		pickpointName = new LinkedList<String>();//第三级
		// Each adapter wraps its name list, so the handler's edits to these lists are what the
		// spinners display.
		adapterArea = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, areaName);//数据适配器与spinner对象关联
		adapterArea.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);//数据适配器与spinner的视图关联
		spArea.setAdapter(adapterArea);//事件适配器span关联
		adapterStreet = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, streetName);//数据适配器与spinner对象关联
		adapterStreet.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);//数据适配器与spinner的视图关联
		spStreet.setAdapter(adapterStreet);//事件适配器span关联
		adapterPickPoint = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, pickpointName);//数据适配器与spinner对象关联
		adapterPickPoint.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);//数据适配器与spinner的视图关联
		spPickPoint.setAdapter(adapterPickPoint);//事件适配器span关联
	
		if(!ObjectUtil.isNotEmpty(params)){
			params = new LinkedHashMap<String, String>();
		}
		params.clear();
		// The first-level request is keyed by the station id from preferences, with option "1";
		// the street request reuses the same endpoint with option "2".
		params.put("city_id",App.dataSharedPreferences.getString("stationId", "440300"));//外地自提点的cityID
		params.put("act_id", activityid + "");
		params.put("station_type", "1");
		params.put("option", "1");
		params.put("type", "1");
		Tools.openTipDialog(mContext);
		// Starts the chain: the SEARCHAREACODE reply fills spArea, and its selection then triggers
		// the street request.
		ObjectUtil.startThreed(new ThreedRequest(handler, SEARCHAREACODE, params, "groupbuy_area_list"));//第一次获取一级区域
		addListener();
		
	}
	
	/**
	 * 事件监听
	 */
	private void addListener() {
		btnComplete.setOnClickListener(this);
		// Selecting a pickup point is the last step; it copies that point's address and station id
		// into the Buyer for the result.
		spPickPoint.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
			    // 记住三级中的最后一个
			    buyer.setPickPointPosition(position);
			    buyer.setBuyerAddress(pickpointList.get(position).getAreaAddress());
			    buyer.setStationid(pickpointList.get(position).getStationid()+"");
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Selecting an area resets both lower levels before asking for the streets of that area.
		spArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				//二级街道选择事件
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				// 清空adapter
				adapterStreet.clear();
				adapterStreet.notifyDataSetChanged();
				adapterPickPoint.clear();
				adapterPickPoint.notifyDataSetChanged();
				// The area id is kept on the Buyer as its city id and is also the city_id
				// parameter of the street request.
				buyer.setCityid(areaList.get(position).getAreaId());//传递第一级参数
				params.clear();							//获取第二级参数
				params.put("city_id", areaList.get(position).getAreaId());//外地自提点的areaID
				params.put("act_id", activityid +"");
				params.put("station_type", "1");
				params.put("option", "2");
				params.put("type", "1");
				Tools.openTipDialog(mContext);
				ObjectUtil.startThreed(new ThreedRequest(handler, SEARCHSTREETCODE, params, "groupbuy_area_list"));
				// The street listener is set anew on every area selection, replacing the previous
				// one; it reads streetList at selection time, so it uses whatever the last street
				// reply stored.
				buyer.setAreaPosition(position);
				//三级自提点选择监听方法
				spStreet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position,
							long id) {
						adapterPickPoint.clear();
						adapterPickPoint.notifyDataSetChanged();
						//三级自提点获取
						if(ObjectUtil.isNotEmpty(streetList)){//街道数据不为空
							if(!ObjectUtil.isNotEmpty(paramsForZitidian)){
								paramsForZitidian = new LinkedHashMap<String, String>();
							}
							paramsForZitidian.clear();//获取集合
							// Pickup points are requested by street id through a different
							// endpoint than the two area levels.
							paramsForZitidian.put("str_id", streetList.get(position).getAreaId());//街道
							paramsForZitidian.put("act_id", activityid + "");
							paramsForZitidian.put("type", "1");
							Tools.openTipDialog(mContext);
							ObjectUtil.startThreed(new ThreedRequest(handler, SEARCHZITIDIANCODE, paramsForZitidian, "groupbuy_sincethelift_list"));//开启线程
							ObjectUtil.writeLog(paramsForZitidian.toString());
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
	//单击事件监听方法
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_complete://完成按钮点击
			// Validation order is pickup point, name, script check, mobile present, then mobile
			// format; the first failure shows a toast and keeps the screen open.
			if (!ObjectUtil.isNotEmpty(spPickPoint.getSelectedItem())) {//没有选择地址
				Tools.openToastShort(this, getString(R.string.please_select_pick_point));
				return;
			}
			String consignee = "";
			if(ObjectUtil.isNotEmpty(etConsignee.getText())){//收货人姓名不为空
				consignee = etConsignee.getText().toString().trim();
			}
			// The name is trimmed first, so a name of only spaces counts as empty.
			if(!ObjectUtil.isNotEmpty(consignee)){//姓名为空弹出提示
				Tools.openToastShort(this, "收货人不能为空");
				return;
			}
			if(Tools.hasJSCode(consignee)){//检查是否含有脚本代码
				Tools.openToastShort(this, "收货人"+getString(R.string.hasJSCode));
				return;
			}
			// The mobile is not trimmed, so surrounding spaces make the pattern check below fail.
			String buyerMobile = etMobile.getText().toString();//获取用户手机号
			if(!ObjectUtil.isNotEmpty(buyerMobile)){//手机号为空
				Tools.openToastShort(this, "手机号码不能为空");
				return;
			}
			// Accepts 11 digits starting 13 to 19: "13812345678" matches as 13, then 8, then eight
			// digits; "15412345678" fails because 15 may not be followed by 4.
			Pattern pattern = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");//获取手机号规律
			Matcher matcher = pattern.matcher(buyerMobile);//对比
			if(!matcher.matches()){
				Tools.openToastShort(this, "手机号码输入有误");
				return;
			}
			String detailAddress = etDetailAddressNoSpace.getText().toString().trim();//地址
			buyer.setAreaName(detailAddress);
			// A static flag on the order screen that marks the address as edited before returning.
			SaveOrderForGroupBuyActivity.flag_address_check = 1;//确保修改过
			buyer.setBuyerName(consignee);//保存收货人姓名
			buyer.setMobile(buyerMobile);//保存手机号
			bundle.putSerializable("buyer", buyer);
			// Result code 1 with the updated Buyer in the extras; the caller reads the Buyer under
			// the "buyer" key.
			setResult(1, getIntent().putExtras(bundle));//返回结果
			finish();//销毁当前activity
			break;
		default:
			break;
		}
		
	}

	
}
