/*
 * Loads the station list from the company_getSiteInfo request and lets the user pick one. The
 * request result returns as message 0 and is parsed into Station objects that fill the list, or
 * the empty view is shown instead. Picking a station saves it to shared preferences and closes the
 * screen, reporting result 4 only when the stored station changed.
 */
package com.gardarel.ncp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.StationSelectAdapter;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Station;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class StationSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private HashMap<String, String> params;// 参数列表,用于网络接口请求参数封装
	private ViewStub llEmpty;
	private ListView lvStation;
	private StationSelectAdapter ssAdapter;
	private List<Station> list;
	private Context mContext;//当前activity(环境)

	/**
	 * Message 0 is the station list result started in defaultRequest; returning true marks every
	 * message as handled.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:     // 查询站点列表
			listStatoins(msg);
			break;
		default:
			break;
		}
		return true;
	}

	// 初始化activity状态,布局文件加载
	@Override
	public void initActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_select);
		mContext = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreateInfo(savedInstanceState);
	}

	// 查找布局文件,UI
	@Override
	public void findAll() {
		llEmpty = (ViewStub) findViewById(R.id.empty);
		lvStation = (ListView) findViewById(R.id.lv_station);

	}

	// 绑定事件相应监听器
	@Override
	public void bindBtnEvent() {
		lvStation.setOnItemClickListener(this);
	}

	// 用户跳转时携带的参数设置,Activity内部方法
	@Override
	public void getParams_2() {
		// The same params map is reused and cleared, so only type=1 is sent.
		if (!ObjectUtil.isNotEmpty(params)) {
			params = new LinkedHashMap<String, String>();
		} else {
			params.clear();
		}
		params.put("type", "1");
	}
	
	// 默认界面信息查询界面
	@Override
	public void defaultRequest() {
		// Request code 0 matches the case that handleMessage routes to listStatoins.
		ObjectUtil.startThreed(new ThreedRequest(handler, 0, params, "company_getSiteInfo"));
	}

	// 跳转结果返回,Activity内部方法或局部函数
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// From request 11, RESULT_OK only rebuilds params and does not resend the request; result
		// 3 closes this screen as well.
		if (requestCode == 11) {
			switch (resultCode) {
			case RESULT_OK:
				getParams_2();
				break;
			case 3:
				finish();
				break;
			default:
				break;
			}
		}

	}

	// 解析站点列表查询结果
	private void listStatoins(Message msg) {
		// An empty or null array clears the adapter and shows the empty view; otherwise the list
		// is rebuilt from scratch on each response.
		jsonArray = Tools.responseDataJSONArray(msg, StationSelectActivity.this);
		if (ObjectUtil.isNotEmpty(jsonArray)) {
			if (!ObjectUtil.isNotEmpty(list)) {
				list = new LinkedList<Station>();
			} else {
				list.clear();
			}
			int count = jsonArray.length();
			for (int i = 0; i < count; i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if (ObjectUtil.isNotEmpty(jsonObject)) {
					// 加载站点对象
					Station station = getStation(jsonObject);

					// Entries that are not JSON objects are skipped, so the list can be shorter
					// than the array.
					if (ObjectUtil.isNotEmpty(station)) {
						list.add(station);
					}
				}
			}
			// A new adapter is created for each response instead of refreshing the old one.
			if (ObjectUtil.isNotEmpty(list)) {
				llEmpty.setVisibility(View.GONE);
				lvStation.setVisibility(View.VISIBLE);
				ssAdapter = new StationSelectAdapter(mContext, list);
				lvStation.setAdapter(ssAdapter);
			} else {
				lvStation.setVisibility(View.GONE);
				llEmpty.setVisibility(View.VISIBLE);
			}
		} else {
			lvStation.setAdapter(null);
			lvStation.setVisibility(View.GONE);
			llEmpty.setVisibility(View.VISIBLE);
		}
	}

	// 根据json对象解析为Station，并返回
	private Station getStation(JSONObject tempobj) {
		Station station = null;
		if (ObjectUtil.isNotEmpty(tempobj)) {
			station = new Station();

			// A missing name becomes an empty string, but a missing or failing site_area_id leaves
			// the station ID unset.
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("name"))) {
				station.setStationName(tempobj.optString("name"));
			} else {
				station.setStationName("");
			}
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("site_area_id"))) {
				station.setStationId(tempobj.optString("site_area_id"));
			}
		}
		return station;
	}

	// 点击列表条目，选择站点
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

		String selectedStationName = list.get(position).getStationName();
		String selectedStationId = list.get(position).getStationId();
		// 存储当前所选站点
		if (ObjectUtil.isNotEmpty(selectedStationId)) {
			if (!App.dataSharedPreferences.getString("stationId", "").equals(selectedStationId)) {
				// commit writes synchronously, so the new station is stored before finish runs.
				App.dataSharedPreferences.edit().putString("station", selectedStationName).putString("stationId", selectedStationId).commit();
				
				Intent intent = new Intent();
				intent.putExtra("stationName", selectedStationName);
				setResult(4, intent);
			}
		}
		finish();
	}

}
