/*
 * Shows the delivery history of one order as a list. initActivity takes the intent extras, and
 * getParams_2 fills the request map with the order id under itemid plus type 1. defaultRequest
 * sends that map to "orderflow" as message 0, so getParams_2 must run before it. handleMessage
 * passes the reply to listTracks, which turns each entry into a Track through getTrack and
 * getOrderFlowStatus and then shows either the list or the empty stub.
 */
package com.gardarel.ncp.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.DeliveryTrackAdapter;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Track;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * description:配送轨迹
 * 
 */
public class DeliveryTrackActivity extends BaseActivity{
	
	private Context mContext;
	private DeliveryTrackAdapter dtAdapter;

	private List<Track> list;
	
	private ViewStub llEmpty;
	private ListView lvTrack;
	
	/**
	 * Order id sent as itemid; it stays "0" when the activity was started without extras.
	 */
	String orderid = "0";


	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// 配送轨迹
		case 0:
			listTracks(msg);
			break;
		}
		return true;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_delivery_track);
		mContext = this;
		bundle = getIntent().getExtras();
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreateInfo(savedInstanceState);
	}
	
	@Override
	public void findAll() {
		
		llEmpty = (ViewStub) findViewById(R.id.empty);
		lvTrack = (ListView) findViewById(R.id.lv_track);
	}

	@Override
	public void bindBtnEvent() {
	}
	
	@Override
	public void getParams_2() {
		if (!ObjectUtil.isNotEmpty(params)) {
			params = new LinkedHashMap<>();
		} else {
			// The map is cleared rather than replaced, so the same map object is reused each time.
			params.clear();
		}
		if (ObjectUtil.isNotEmpty(bundle)) {
			orderid = bundle.getString("orderid");
			
		}
		
		params.put("itemid", orderid);// 订单id
		params.put("type", "1");// 1表示订单
	}
	
	@Override
	public void defaultRequest() {
		ObjectUtil.startThreed(new ThreedRequest(handler,
				0, params,
				"orderflow"));
	}

	/**功能描述:列出配送轨迹 */
	private void listTracks(Message msg){
		// Each reply rebuilds the track list and a new adapter from scratch.
		jsonArray = Tools.responseDataJSONArray(msg,this);
		if (ObjectUtil.isNotEmpty(jsonArray)) {
			if(!ObjectUtil.isNotEmpty(list)){
				
				list = new LinkedList<Track>();
			}else{
				
				list.clear();
			}
			
			int count = jsonArray.length();
			for (int i = 0; i < count; i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if (ObjectUtil.isNotEmpty(jsonObject)) {
					Track t = getTrack(jsonObject);
					if (ObjectUtil.isNotEmpty(t)) {
						list.add(t);
					}

				}
			}
			
			// getTrack can drop every entry, so a non-empty array may still end in the empty view.
			if(ObjectUtil.isNotEmpty(list)){
				llEmpty.setVisibility(View.GONE);
				lvTrack.setVisibility(View.VISIBLE);
				dtAdapter = new DeliveryTrackAdapter(mContext,list);
				lvTrack.setAdapter(dtAdapter);
			} else {
				lvTrack.setVisibility(View.GONE);
				// Setting a ViewStub visible inflates its layout the first time.
				llEmpty.setVisibility(View.VISIBLE);
			}
		} else {
			// With no usable array, the adapter is detached so an older list does not stay on
			// screen.
			lvTrack.setAdapter(null);
			lvTrack.setVisibility(View.GONE);
			llEmpty.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns null, and listTracks skips the entry, when create_time is missing or the status has
	 * no text. optInt gives 0 for a status that is not numeric.
	 */
	private Track getTrack(JSONObject tempobj) {
		Track track = null;
		if (ObjectUtil.isNotEmpty(tempobj)) {
			track = new Track();
			
			// create_time: 时间
			// status: 状态  0：等待入库，1：入库，2打包，3分配，4已发货 ，5已签收、等待支付
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("create_time"))) {
				
				track.setTrackTime(tempobj.optString("create_time"));
				
				if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("status")) && ObjectUtil.isNotEmptyAndNaN(getOrderFlowStatus(tempobj.optInt("status")))) {
					track.setTrackInfo(getOrderFlowStatus(tempobj.optInt("status")));
				} else {
					track = null;
				}
			} else {
				track = null;
			}
		}
		return track;
	}
	
	
	/**
	 * Maps status codes 0 to 5 to the text shown; any other code yields an empty string.
	 */
	private String getOrderFlowStatus(int status) {
		String statStr = "";
		switch (status) {
		case 0:
			statStr = "您的订单待入库；";
			break;
		case 1:
			statStr = "您的订单正在入库；";
			break;
		case 2:
			statStr = "您的订单已打包完成；";
			break;
		case 3:
			statStr = "您的货物已分配，等待配送；";
			break;
		case 4:
			statStr = "配送员已经从站点出发，请您准备收货；";
			break;
		case 5:
			statStr = "已完成配送，感谢您在示例商城购物，欢迎您再次光临！";
			break;
		}
		return statStr;
	}

	
	
}
