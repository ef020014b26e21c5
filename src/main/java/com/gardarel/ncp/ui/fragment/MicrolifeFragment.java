/*
 * Lets the user pick a province, a city and a district from three cascading spinners that are
 * filled from the server, then opens the nearby store list for the chosen district. Each level is
 * loaded by getAreaRequest, which starts a background request; the reply comes back to mHandler
 * under a code that names the level. The handler rebuilds that level's name and Area lists,
 * re-attaches the adapter and selects the name saved by the last search. That selection reaches
 * the spinner's listener, which requests the next level, so the single call in onCreateView walks
 * down all three levels. onResume and onClick read the shared login and shop preferences to decide
 * which entries to show and which screen to open.
 */
package com.gardarel.ncp.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.ui.activity.LoginActivity;
import com.gardarel.ncp.ui.activity.MicrolifeShopActivity;
import com.gardarel.ncp.ui.activity.NearbyStoreListActivity;
import com.gardarel.ncp.ui.activity.SellerCenterActivity;
import com.gardarel.ncp.ui.activity.UserCenterActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Area;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MicrolifeFragment extends Fragment implements View.OnClickListener {

	private TextView tvMyStore;

	private RelativeLayout rlHead;
	/**
	 * Host activity saved in onAttach; the adapters, the tip dialog and the response parser use it
	 * as their context.
	 */
	private Activity activity;
	/**
	 * Each level adapter wraps the provinceName, cityName or areaName list, so the handler refills
	 * a spinner by changing its list; nullAdapter stays empty and blanks a lower spinner while its
	 * new data loads.
	 */
	private ArrayAdapter<String> adapterProvince, adapterCity, adapterArea, nullAdapter;
	private Spinner spProvince, spCity, spArea;
	/**
	 * Names shown in each spinner, kept index for index with the Area lists below, so one spinner
	 * position indexes both.
	 */
	private List<String> provinceName, cityName, areaName;
	/**
	 * Area records for each level, created on the first reply; the selection listeners read the id
	 * at the chosen position from these lists to request the next level.
	 */
	private List<Area> provinceList, cityList, areaList;
	SimpleCursorAdapter areaSA, citySA;
	private Button btnSearchNearby;
	/** 省级联 */
	private static final int SEARCHPROVINCECODE = 0;
	/** 城市联动 */
	private static final int SEARCHCITYCODE = 1;
	/** 区级联动 */
	private static final int SEARCHAREACODE = 2;
	
	/**商铺缩略图*/
	private ImageView ivThumb;
	private ImageView ivLogin;
	/**是否刷新商铺缩略图 */
	public static boolean refreshThumb = true;
	
	/**
	 * District id chosen in the third spinner, or -1 when none is chosen; each province or city
	 * change resets it, and the search button will not proceed while it is -1.
	 */
	private long areaid = -1;

	private Map<String, String> params;

	/**
	 * Stores the activity before the view exists, so onCreateView can build its adapters with it.
	 */
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_microlife, container, false);

		tvMyStore = (TextView) view.findViewById(R.id.tv_my_store);
		rlHead = (RelativeLayout) view.findViewById(R.id.rl_head);
		ivThumb = (ImageView) view.findViewById(R.id.thumb);
		ivLogin = (ImageView) view.findViewById(R.id.iv_login);
		spProvince = (Spinner) view.findViewById(R.id.spinner_province);
		spCity = (Spinner) view.findViewById(R.id.spinner_city);
		spArea = (Spinner) view.findViewById(R.id.spinner_area);
		btnSearchNearby = (Button) view.findViewById(R.id.btn_search_nearby);

		// One empty adapter, shared by the city and district spinners to show nothing while a
		// parent level changes.
		nullAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, new LinkedList<String>());

		// The backing lists start empty, so the spinners stay blank until the first replies
		// arrive.
		provinceName = new LinkedList<String>();
		cityName = new LinkedList<String>();
		areaName = new LinkedList<String>();

		adapterProvince = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, provinceName);
		adapterProvince.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spProvince.setAdapter(adapterProvince);

		adapterCity = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, cityName);
		adapterCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCity.setAdapter(adapterCity);

		adapterArea = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, areaName);
		adapterArea.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spArea.setAdapter(adapterArea);

		// Listeners are attached before the first request, so the province selection that the
		// reply makes reaches them.
		addListener();

		// Loads the top level: the fixed root parent id is asked for its children, and the reply
		// under SEARCHPROVINCECODE fills the province spinner and starts the cascade.
		getAreaRequest("156", SEARCHPROVINCECODE);

		return view;
	}

	/**省市区联动请求方法*/
	private void getAreaRequest(String parentid, int handlerCode) {
		// A map of its own for each request: the request thread reads it later, and a selection
		// may start the next request (or the same one again) before that.
		params = new LinkedHashMap<String, String>();
		params.put("parentid", parentid);
		params.put("type", "1");
		// Shows the waiting dialog; mHandler hides it after handling every reply, whatever its
		// code.
		Tools.openTipDialog(activity);
		// Runs the request off the UI thread; the reply returns through mHandler with handlerCode
		// as its what, which decides the level the data fills.
		ObjectUtil.startThreed(new ThreedRequest(mHandler, handlerCode, params, "common_arealist"));
	}

	/**
	 * Runs on each return to the screen, so the header follows the login, shop and thumbnail
	 * values stored in the shared preferences at that moment.
	 */
	@Override
	public void onResume() {
		// Logged in: the store entry appears only with a non-empty weshopid, and the login icon
		// hides. Logged out: the store entry hides and the login icon shows.
		if (App.dataSharedPreferences.getBoolean("logined", false)) {
			if (ObjectUtil.isNotEmpty(App.dataSharedPreferences.getString("weshopid", ""))) {
				tvMyStore.setVisibility(View.VISIBLE);
			} else {
				tvMyStore.setVisibility(View.GONE);
			}
			ivLogin.setVisibility(View.GONE);
		} else {
			tvMyStore.setVisibility(View.GONE);
			ivLogin.setVisibility(View.VISIBLE);
		}

		// The saved thumbnail loads only when refreshThumb is set, the user is logged in and a
		// thumb path is stored; otherwise the default head image is set, so a logged-out header
		// never keeps an old picture.
		if ((refreshThumb && App.dataSharedPreferences.getBoolean("logined", false)) && ObjectUtil.isNotEmpty(App.dataSharedPreferences.getString("thumb", ""))) {
			App.getInstance();
			// The URL joins a fixed server prefix, the stored thumb path and a width query of 300.
			App.mImageWorker.loadBitmap("http://203.0.113.10:82/" + App.dataSharedPreferences.getString("thumb", "") + "?w=300", ivThumb);
		} else {
			ivThumb.setImageResource(R.drawable.head);
		}
		super.onResume();
	}

	/**添加监听器*/
	private void addListener() {
		rlHead.setOnClickListener(this);
		tvMyStore.setOnClickListener(this);
		btnSearchNearby.setOnClickListener(this);
		//<editor-fold desc="spProvince">
		spProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A new province cancels any district choice: areaid returns to -1 and both lower
				// spinners go blank until the city reply arrives.
				areaid = -1;
				spCity.setAdapter(nullAdapter);
				spArea.setAdapter(nullAdapter);
				// The position indexes provinceList, which the handler filled in the same order as
				// the names shown.
				getAreaRequest(provinceList.get(position).getAreaId(), SEARCHCITYCODE);
				// The city listener is replaced on every province selection; each replacement does
				// the same work one level down.
				spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// A new city cancels the district choice in the same way, but blanks only
						// the district spinner.
						areaid = -1;
						spArea.setAdapter(nullAdapter);
						getAreaRequest(cityList.get(position).getAreaId(), SEARCHAREACODE);

						spArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								// The only place areaid gets a real value; Long.valueOf parses the
								// server's id string and throws NumberFormatException if the
								// string is not a number.
								areaid = Long.valueOf(areaList.get(position).getAreaId());
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
								// Losing the district selection disables the search again.
								areaid = -1;
							}
						});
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
		//</editor-fold>

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_head:
			// Logged in: usertype 0 opens the seller center and 1 opens the user center; any other
			// value, including the -1 default, does nothing.
			if (App.dataSharedPreferences.getBoolean("logined", false)) {
				// 登录
				switch (App.dataSharedPreferences.getInt("usertype", -1)) {
				case 0:
					// 卖家 跳转到 卖家中心
					Tools.changeActivity(getActivity(), SellerCenterActivity.class, null);
					break;
				case 1:
					// 用户 跳转到 用户中心
					Tools.changeActivity(getActivity(), UserCenterActivity.class, null);
					break;
				}
			} else {
				// 未登录 跳转到 登录页面
				Bundle b = new Bundle();
				b.putInt("jumpto", 5);
				Tools.changeActivity(getActivity(), LoginActivity.class, b);

			}
			break;
		// Checks the shop id again at tap time rather than relying on the visibility set in
		// onResume; an empty id hides the entry instead of opening the shop.
		case R.id.tv_my_store:
			// 检测 是否已开店
			if (ObjectUtil.isNotEmpty(App.dataSharedPreferences.getString("weshopid", ""))) {
				Tools.changeActivity(getActivity(), MicrolifeShopActivity.class, null);
			} else {
				// 未开店，隐藏入口
				tvMyStore.setVisibility(View.GONE);
			}

			break;
		case R.id.btn_search_nearby:
			// All four checks must pass: a district id, plus a non-empty selection in each
			// spinner. For example, after a new city is chosen areaid stays -1 until the district
			// reply selects an entry, so a tap in between shows the toast.
			if ((areaid != -1) && ObjectUtil.isNotEmpty(spProvince.getSelectedItem()) && ObjectUtil.isNotEmpty(spCity.getSelectedItem())
					&& ObjectUtil.isNotEmpty(spArea.getSelectedItem())) {
				
				Bundle bundle = new Bundle();
				bundle.putLong("areaid", areaid);
				// Saves the three shown names with commit, which writes before it returns; the
				// handler later reads these keys to reselect the same province, city and district
				// on the next load.
				App.editor.putString("microlife_selected_province", spProvince.getSelectedItem().toString())
				.putString("microlife_selected_city", spCity.getSelectedItem().toString())
				.putString("microlife_selected_area", spArea.getSelectedItem().toString())
				.commit();
				
				Tools.changeActivity(getActivity(), NearbyStoreListActivity.class, bundle);
			} else {
				Tools.openToastLong(getActivity(), "选择区级地才能查看附近的商铺列表");
			}
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEARCHPROVINCECODE:
				JSONArray pja = Tools.responseDataJSONArray(msg, activity);
				// Index to select once the lists are rebuilt; it stays 0, the first entry, when no
				// stored name matches.
				int lastSelectedPosition = 0;
				if (ObjectUtil.isNotEmpty(pja)) {
					// The name saved by the last search, or a fixed default when none is saved,
					// picks the entry to reselect.
					String dataProvince = App.dataSharedPreferences.getString("microlife_selected_province", "广东省");
					if (provinceName.size() > 0) {
						provinceName.clear();
					}
					if (!ObjectUtil.isNotEmpty(provinceList)) {
						provinceList = new LinkedList<Area>();
					}
					// Names and Area records are rebuilt together in one loop, so index i means
					// the same place in both lists.
					provinceList.clear();
					for (int i = 0; i < pja.length(); i++) {
						Area area = new Area();
						// This local areaid shadows the field; the district id kept for the search
						// is not changed here.
						String areaid = ((JSONObject) pja.opt(i)).optString("areaid");
						area.setAreaId(areaid);
						String areaNameString = ((JSONObject) pja.opt(i)).optString("areaname");
						// A later equal name overwrites the match, so duplicates resolve to the
						// last index; for example, a saved name found at indexes 2 and 5 selects
						// 5.
						if (ObjectUtil.isNotEmpty(dataProvince) && dataProvince.equals(areaNameString)) {
							lastSelectedPosition = i;
						}
						area.setAreaName(areaNameString);
						provinceName.add(areaNameString);
						provinceList.add(area);
					}
				} else {
					// With no data, clear() also empties provinceName, the list the adapter wraps.
					adapterProvince.clear();
				}
				// Re-attaching the adapter shows the rebuilt list, then setSelection picks the
				// saved entry; the spinner's listener then requests the next level with that
				// entry's id.
				spProvince.setAdapter(adapterProvince);
				if(ObjectUtil.isNotEmpty(spProvince)&&ObjectUtil.isNotEmpty(spProvince.getAdapter())){
					spProvince.setSelection(lastSelectedPosition);
				}
				break;
			case SEARCHCITYCODE:
				JSONArray cja = Tools.responseDataJSONArray(msg, activity);
				// lastSelectedPosition is declared in the province case and shared across the
				// switch, so each case resets it to 0.
				lastSelectedPosition = 0;
				if (ObjectUtil.isNotEmpty(cja)) {
					String dataCity = App.dataSharedPreferences.getString("microlife_selected_city", "深圳市");
					if (cityName.size() > 0) {
						cityName.clear();
					}
					if (!ObjectUtil.isNotEmpty(cityList)) {
						cityList = new LinkedList<Area>();
					}
					cityList.clear();
					for (int i = 0; i < cja.length(); i++) {
						Area area = new Area();
						String areaid = ((JSONObject) cja.opt(i)).optString("areaid");
						area.setAreaId(areaid);
						String areaNameString = ((JSONObject) cja.opt(i)).optString("areaname");
						if (ObjectUtil.isNotEmpty(dataCity) && dataCity.equals(areaNameString)) {
							lastSelectedPosition = i;
						}
						area.setAreaName(areaNameString);
						cityName.add(areaNameString);
						cityList.add(area);
					}
				} else {
					adapterCity.clear();
				}
				// Works like the province case, one level down: the selected city's listener asks
				// for its districts, and this replaces the nullAdapter set during loading.
				spCity.setAdapter(adapterCity);
				if(ObjectUtil.isNotEmpty(spCity)&&ObjectUtil.isNotEmpty(spCity.getAdapter())){
					spCity.setSelection(lastSelectedPosition);
				}
				break;
			case SEARCHAREACODE:
				JSONArray aja = Tools.responseDataJSONArray(msg, activity);
				lastSelectedPosition = 0;
				if (ObjectUtil.isNotEmpty(aja)) {
					// Reads the saved district name, with a fixed default when none is saved.
					String dataCity = App.dataSharedPreferences.getString("microlife_selected_area", "南山区");
					if (areaName.size() > 0) {
						areaName.clear();
					}
					if (!ObjectUtil.isNotEmpty(areaList)) {
						areaList = new LinkedList<Area>();
					}
					areaList.clear();
					for (int i = 0; i < aja.length(); i++) {
						Area area = new Area();
						String areaid = ((JSONObject) aja.opt(i)).optString("areaid");
						area.setAreaId(areaid);
						String areaNameString = ((JSONObject) aja.opt(i)).optString("areaname");
						if (ObjectUtil.isNotEmpty(dataCity) && dataCity.equals(areaNameString)) {
							lastSelectedPosition = i;
						}
						area.setAreaName(areaNameString);
						areaName.add(areaNameString);
						areaList.add(area);
					}
				} else {
					adapterArea.clear();
				}
				// Selecting a district here sets areaid through the district listener, which ends
				// the cascade.
				spArea.setAdapter(adapterArea);
				if(ObjectUtil.isNotEmpty(spArea)&&ObjectUtil.isNotEmpty(spArea.getAdapter())){
					spArea.setSelection(lastSelectedPosition);
				}
				break;
			default:
				break;
			}
			// Runs after every message, known code or not, and closes the dialog that
			// getAreaRequest opened.
			ProgressDialogUtil.hideDialog();
		}

	};
}
