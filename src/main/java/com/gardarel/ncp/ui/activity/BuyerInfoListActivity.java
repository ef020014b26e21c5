/*
 * Shows the user's delivery addresses in a paged, swipe-to-delete list and returns the tapped
 * address to the caller under result code 4. initActivity reads the caller's fee values, the
 * isFull99 flag and the current address id. getParams_2 then either loads page 1 directly or first
 * fetches the two fee parameters, and the fee response then loads page 1. Every server reply
 * arrives in handleMessage, where what 0 means first page, 1 next page, DELCODE a delete and
 * QUERYPARAMSCODE the fees. The shared params map carries the page number used both for paging and
 * for computing the selected row, while THEEND and LOADING gate loading on scroll.
 */
package com.gardarel.ncp.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.BuyerInfoAdapter;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.baseview.SlideCutListView;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Buyer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择/管理收货人
 */
public class BuyerInfoListActivity extends BaseActivity implements android.view.View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, SlideCutListView.RemoveListener {

	private Button btnNewBuyerInfo;
	private SlideCutListView lvAddress;
	private ViewStub llEmpty;
	private Context mContext;
	private BuyerInfoAdapter biAdapter;
	/**
	 * Reused for every list request. getBuyerInfoList resets "page" to 1, scrolling increments it,
	 * and listAddress reads it back to turn a row index into an absolute position.
	 */
	private HashMap<String, String> params;
	private Map<String, String> deleteParams;
	private List<Buyer> list;
	private static final int QUERYPARAMSCODE = 4;
	private Double sendToBuyerAdressMoney = 0.00; // 基准价格
	private Double sendToAreaMoney = 0.00; // 增加的价格
	private boolean isFull99 = false; // 线路标识
	private static final int DELCODE = 3;
	/**
	 * Set by onScroll to firstVisibleItem + visibleItemCount - 1 and compared with the list count
	 * to detect the bottom.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引

	private String selectedItemid = ""; // 选择的收货人的Id
	/**
	 * An Integer so it can stay null when no row matches selectedItemid and none is flagged
	 * default; it is handed to the adapter as is.
	 */
	private Integer defSelectedPos; // 默认选中的位置
	private String orderCurAddressItemid = ""; // 订单页面使用的收货人的ID

	/**
	 * Set only when a successful delete removed orderCurAddressItemid; onBackPressed then reports
	 * RESULT_OK.
	 */
	private boolean hasDeletedCurItem = false;// 是否删除过当前使用的收货地址
	private String deleteItemId = "";// 要删除的收货地址

	/**
	 * THEEND is set once a page returns fewer than 10 rows or none. LOADING is true from a scroll
	 * request until listAddress handles the reply. Either one blocks further page loads.
	 */
	private boolean THEEND = false;
	private boolean LOADING = false;

	public BuyerInfoListActivity() {
		super();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Codes 0 and 1 share listAddress, which uses msg.what to decide between replacing the
		// adapter and appending a page.
		switch (msg.what) {
		case 0:
			listAddress(msg);
			break;
		case 1:
			listAddress(msg);
			break;
		case DELCODE: // 删除
			// On success, the list is reloaded from page 1 so the deleted row disappears. On
			// failure deleteItemId is cleared so a later success cannot match a stale id.
			if (Tools.getJsonCode(msg) == 0) {
				if (ObjectUtil.isNotEmpty(deleteItemId)) {
					// orderCurAddressItemid is "" unless the caller passed an itemid, and
					// isNotEmpty above keeps an empty deleteItemId from matching it.
					if (orderCurAddressItemid.equals(deleteItemId)) {
						hasDeletedCurItem = true;
					}
				}
				Tools.openToastLong(mContext, "删除成功!");
				getBuyerInfoList();
			} else {
				deleteItemId = "";
				Tools.openToastLong(mContext, "删除失败，请重试。");
			}
			// Closes the dialog opened by deleteUserAddress, whether the delete succeeded or
			// failed.
			ProgressDialogUtil.hideDialog();
			break;
		case QUERYPARAMSCODE: // 查询参数 户配送地址基准价格、每单加收的运费
			// An entry overwrites a fee only when its paravalue passes the check and its paratype
			// is one of the two known names. With an empty reply, the values from the extras (or
			// 0.00) are kept, and the list is loaded either way.
			JSONArray queryParamsJsonArray = Tools.responseDataJSONArray(msg, this);
			if (ObjectUtil.isNotEmpty(queryParamsJsonArray)) {
				for (int i = 0; i < queryParamsJsonArray.length(); i++) {
					JSONObject queryParamsJsonObject = queryParamsJsonArray.optJSONObject(i);
					if (ObjectUtil.isNotEmpty(queryParamsJsonObject)) {
						if (ObjectUtil.isNotEmptyAndNaN(queryParamsJsonObject.optString("paravalue"))) {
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
				}
			}
			// 查询收货人列表
			getBuyerInfoList();
			break;
		}
		return true;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		// super.onCreate is called here because the onCreate override below only calls
		// onCreateInfo.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyer_info);

		mContext = this;

		// Stored in the inherited bundle field, which newAddress later clears and reuses.
		bundle = this.getIntent().getExtras();
		if (ObjectUtil.isNotEmpty(bundle)) {
			isFull99 = bundle.getBoolean("isFull99", false);
			// getDouble yields 0.0 when a key is absent, which makes getParams_2 fetch the fees
			// from the server.
			sendToBuyerAdressMoney = bundle.getDouble("sendToBuyerAdressMoney");
			sendToAreaMoney = bundle.getDouble("sendToAreaMoney");
			// orderCurAddressItemid falls back to "", but selectedItemid becomes null when the
			// extra is missing; listAddress checks it with isNotEmpty before comparing.
			orderCurAddressItemid = bundle.getString("itemid", "");
			// 设置选中的收货人
			selectedItemid = bundle.getString("itemid");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreateInfo(savedInstanceState);
	}

	@Override
	public void findAll() {

		btnNewBuyerInfo = (Button) findViewById(R.id.btn_new);
		lvAddress = (SlideCutListView) findViewById(R.id.lv_addresss);
		llEmpty = (ViewStub) findViewById(R.id.empty);

		// 添加尾部加载视图
		Tools.addFooterView(lvAddress, this);

	}

	@Override
	public void bindBtnEvent() {
		btnNewBuyerInfo.setOnClickListener(this);
		lvAddress.setOnItemClickListener(this);
		lvAddress.setOnScrollListener(this);
		lvAddress.setRemoveListener(this);
	}

	@Override
	public void getParams_2() {

		// Cleared so scrolling can load pages again after a restart from page 1.
		THEEND = false;

		if (!ObjectUtil.isNotEmpty(params)) {
			params = new LinkedHashMap<String, String>();
		} else {
			params.clear();
		}
		// The user id comes from shared preferences, with "0" as the default.
		params.put("userid", App.dataSharedPreferences.getString("userid", "0"));
		params.put("page", "1");
		params.put("pagesize", "10");
		params.put("type", "1");

		// 如果为非线路，请求参数
		if (isFull99 || !(sendToAreaMoney <= 0 || sendToBuyerAdressMoney <= 0)) {
			// [不用请求基准价格和每单加收的运费]
			getBuyerInfoList();
		} else {
			// 请求基准价格和每单加收的运费
			Map<String, String> mapForQueryParams = ObjectUtil.getMap();
			// Reached only when isFull99 is false and at least one fee is zero or below. For
			// example, sendToAreaMoney 5.0 with sendToBuyerAdressMoney 0.0 triggers the query. The
			// map is cleared in case getMap returns one with entries.
			mapForQueryParams.clear();
			mapForQueryParams.put("paramtypes", "sendToBuyerAdressMoney" + "," + "sendToAreaMoney");
			mapForQueryParams.put("paramcodes", "sendToBuyerAdressMoney" + "," + "sendToAreaMoney");
			mapForQueryParams.put("type", "1");
			// 弹出对话框
			Tools.openTipDialog(mContext);
			// The reply comes back as QUERYPARAMSCODE, whose branch in handleMessage loads the
			// list. The dialog opened here is closed by listAddress.
			ObjectUtil.startThreed(new ThreedRequest(handler, QUERYPARAMSCODE, mapForQueryParams, "batch_commonParams"));
		}
	}

	/**
	 * 获取用户收货人列表
	 */
	public void getBuyerInfoList() {
		// Needs params already built by getParams_2. Each call restarts at page 1, so a reload
		// after a delete or an add replaces the whole adapter.
		Tools.openTipDialog(mContext);
		params.put("page", "1");
		ObjectUtil.startThreed(new ThreedRequest(handler, 0, params, "useraddresslistnew"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 222 is the request code used by newAddress. Result 3 closes this screen too. Result 4
		// reads data without a null check and reloads with the returned id selected.
		if (requestCode == 222) {
			switch (resultCode) {
			case 3:
				// 返回
				this.finish();
				break;
			case 4:
				// 更新选择的收货人的Id
				selectedItemid = data.getStringExtra("selectedItemid");
				// Fallback to the first row; it is overwritten if the returned id is found while
				// the page is parsed.
				defSelectedPos = 0;
				// 重新获取
				THEEND = false;
				getBuyerInfoList();
				break;
			}
		}
	}

	private void listAddress(Message msg) {

		ProgressDialogUtil.hideDialog();

		// Stored in the inherited jsonArray field.
		jsonArray = Tools.responseDataJSONArray(msg, this);
		LOADING = false;
		if (ObjectUtil.isNotEmpty(jsonArray)) {
			// 收货人列表
			list = new LinkedList<Buyer>();

			// 获取收货人信息
			int count = jsonArray.length();
			// A short page ends paging. For example, 7 rows sets THEEND, while exactly 10 rows
			// lets one more page be requested, which may come back empty and reach the else branch
			// below.
			if (count < Integer.valueOf("10")) {
				THEEND = true;
				if (msg.what == 1) {
					Tools.openToastLong(mContext, getString(R.string.nonext));
				}
			}
			for (int i = 0; i < count; i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				Buyer buyer = getBuyerInfo(jsonObject);
				if (ObjectUtil.isNotEmpty(buyer)) {
					list.add(buyer);
					// 如果有selectedItemid的情况，则选中选中的
					if (ObjectUtil.isNotEmpty(selectedItemid)) {
						// A matching id takes priority over the default flag, and the position
						// counts across pages: page 2, i = 3 gives (2 - 1) * 10 + 3 = 13. Without
						// an id, the last default row seen wins.
						if (selectedItemid.equals(buyer.getItemid())) {
							// 页在此处偏移
							defSelectedPos = (Integer.parseInt(params.get("page")) - 1) * Integer.valueOf("10") + i;
						}

					} else if (buyer.isDefault()) {
						// 设置默认选定项 ,即使用上次默认选中的收货人
						defSelectedPos = (Integer.parseInt(params.get("page")) - 1) * Integer.valueOf("10") + i;
					}
				}
			}

			if (ObjectUtil.isNotEmpty(list)) {

				// Page 1 builds a fresh adapter with the current fee values, while later pages are
				// appended to the existing one.
				if (msg.what == 0) {
					llEmpty.setVisibility(View.GONE);
					lvAddress.setVisibility(View.VISIBLE);
					biAdapter = new BuyerInfoAdapter(mContext, list, isFull99, sendToBuyerAdressMoney, sendToAreaMoney);
					lvAddress.setAdapter(biAdapter);
				} else if (msg.what == 1) {
					// 下一页
					biAdapter.addPage(list);
					biAdapter.notifyDataSetChanged();
				}

				// 如果外部没有设置默认选中的
				if (!ObjectUtil.isNotEmpty(biAdapter.getSelectedPos())) {
					// Only fills the adapter's selection when it has none yet, so a position
					// chosen earlier is kept.
					biAdapter.setSelectedPos(defSelectedPos);
				}

			} else {
				// Shown when every row in a non-empty reply was skipped by getBuyerInfo.
				lvAddress.setVisibility(View.GONE);
				llEmpty.setVisibility(View.VISIBLE);
			}

			// 移除尾部加载视图
			Tools.removeFooterView(lvAddress, msg.what);

		} else {
			// An empty first page hides the list and opens the new-address screen straight away.
			if (msg.what == 0) {
				lvAddress.setAdapter(null);
				lvAddress.setVisibility(View.GONE);
				llEmpty.setVisibility(View.VISIBLE);
				// 跳转到新增地址
				newAddress();
			} else { // 如果没有下一页数据
				THEEND = true;
				if (msg.what == 1) {
					Tools.openToastLong(mContext, getString(R.string.nonext));
					// 移除尾部加载视图
					Tools.removeFooterView(lvAddress, msg.what);
				}
			}
		}
	}

	/**
	 * Returns null for a null object, and the caller skips it. Each text field is copied when it
	 * passes isNotEmptyAndNaN and set to "" otherwise. For mobile and linkphone, a value of "0"
	 * also counts as empty.
	 */
	private Buyer getBuyerInfo(JSONObject tempobj) {
		Buyer buyer = null;
		if (ObjectUtil.isNotEmpty(tempobj)) {
			buyer = new Buyer();
			// 收货人姓名
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("buyername"))) {
				buyer.setBuyerName(tempobj.optString("buyername"));
			} else {
				buyer.setBuyerName("");
			}
			// 是否定默认地址
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("isdefault"))) {
				buyer.setDefault(tempobj.optInt("isdefault") == 1 ? true : false);
			} else {
				buyer.setDefault(false);
			}
			// 区县
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("area_name"))) {
				buyer.setAreaName(tempobj.optString("area_name"));
			} else {
				buyer.setAreaName("");
			}
			// 详细地址
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("street"))) {
				buyer.setDetailAddress(tempobj.optString("street"));
			} else {
				buyer.setDetailAddress("");
			}
			// 城市
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("city_name"))) {
				buyer.setCityName(tempobj.optString("city_name"));
			} else {
				buyer.setCityName("");
			}
			// 用户地址id
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("itemid"))) {
				buyer.setItemid(tempobj.optString("itemid"));
			} else {
				buyer.setItemid("");
			}
			// 城市id
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("city"))) {
				buyer.setCityid(tempobj.optString("city"));
			} else {
				buyer.setCityid("");
			}
			// 街道name
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("streetid_name"))) {
				buyer.setStreetName(tempobj.optString("streetid_name"));
			} else {
				buyer.setStreetName("");
			}
			// 街道
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("streetid"))) {
				buyer.setStreetid(tempobj.optString("streetid"));
			} else {
				buyer.setStreetid("");
			}
			// 区县id
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("area"))) {
				buyer.setAreaId(tempobj.optString("area"));
			} else {
				buyer.setAreaId("");
			}
			// 站点id
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("station_id"))) {
				buyer.setStationid(tempobj.optString("station_id"));
			} else {
				buyer.setStationid("");
			}
			// 收货人手机号码
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("mobile")) && !tempobj.optString("mobile").equals("0")) {
				buyer.setMobile(tempobj.optString("mobile"));
			} else {
				buyer.setMobile("");
			}
			// 收货人联系电话
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("linkphone")) && !tempobj.optString("linkphone").equals("0")) {
				buyer.setPhone(tempobj.optString("linkphone"));
			} else {
				buyer.setPhone("");
			}
			// 配送类型,配送方式：1=送货上门2=自提3=送货+自提
			if (ObjectUtil.isNotEmptyAndNaN(tempobj.optString("flag"))) {
				buyer.setDeliveryType(tempobj.optInt("flag"));
			} else {
				buyer.setDeliveryType(0);
			}
			// 省份
			buyer.setProvinceName(tempobj.optString("province_name"));
			// 收货详细地址
			String detailAdd = "";
			// Builds the displayed address by flag. 1 appends the street detail, 2 the pickup name
			// and address, and 3 the pickup name plus street detail. Any other flag leaves it "".
			switch (tempobj.optInt("flag")) {
			case 1:
				// 配送类型为送货上门，则，省+市+区+街道+详细地址
				detailAdd = buyer.getProvinceName() + buyer.getCityName() + buyer.getAreaName() + buyer.getStreetName()
						+ buyer.getDetailAddress();
				break;
			case 2:
				// 配送类型为自提，则，省+市+区+街道+自取地址
				detailAdd = buyer.getProvinceName() + buyer.getCityName() + buyer.getAreaName() + buyer.getStreetName()
						+ tempobj.optString("othersinceliftname") + tempobj.optString("otheraddressname");
				break;
			case 3:
				// 配送类型为送货+自提，则，省+市+区+街道+自提名称+详细地址
				detailAdd = buyer.getProvinceName() + buyer.getCityName() + buyer.getAreaName() + buyer.getStreetName() + tempobj.optString("othersinceliftname")
						+ buyer.getDetailAddress();
				break;

			default:
				break;
			}
			buyer.setBuyerAddress(detailAdd);
		}
		return buyer;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
		// Only an address whose city id equals the stored stationId (default "440300") can be
		// chosen. It is returned as a Serializable under "buyer" with result 4 and this screen
		// closes.
		Buyer buyer = (Buyer) parent.getAdapter().getItem(position);
		Intent i = null;
		if (buyer.getCityid().equals(App.dataSharedPreferences.getString("stationId", "440300"))) {
			if (!ObjectUtil.isNotEmpty(biAdapter.getSelectedPos()) || position != biAdapter.getSelectedPos()) {
				biAdapter.setSelectedPos(position);
			}
			i = new Intent();
			i.putExtra("buyer", (Serializable) parent.getAdapter().getItem(position));
			setResult(4, i);
			this.finish();
		} else {
			Tools.openToastShort(mContext, "此地址不在本站点配送范围内，请选择本站点地址。");
		}

	}

	/**
	 * 新地址（收货人）
	 */
	private void newAddress() {
		// Clearing drops the incoming extras, so only the line flag and the two fees reach
		// NewOrEditBuyerInfoActivity.
		if (!ObjectUtil.isNotEmpty(bundle)) {
			bundle = new Bundle();
		} else {
			bundle.clear();
		}
		// 是否是99元线路
		bundle.putBoolean("isFull99", isFull99);
		bundle.putDouble("sendToAreaMoney", sendToAreaMoney);
		bundle.putDouble("sendToBuyerAdressMoney", sendToBuyerAdressMoney);

		Tools.changeActivityForResult(this, NewOrEditBuyerInfoActivity.class, bundle, 222);
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.btn_new:
			newAddress();
			break;
		}
	}

	/**
	 * 删除用户收货地址
	 * 
	 * @param itemid
	 *            要删除的收货地址Id
	 */
	private void deleteUserAddress(final String itemid) {
		// Kept so the DELCODE handler can tell whether the order's current address was removed.
		deleteItemId = itemid;
		if (!ObjectUtil.isNotEmpty(deleteParams)) {
			deleteParams = new LinkedHashMap<String, String>();
		} else {
			deleteParams.clear();
		}

		// actid "3" plus the itemid select the row, and every other field is sent as the
		// placeholder "0".
		deleteParams.put("actid", "3"); // 动作类型
		deleteParams.put("itemid", itemid); // 流水ID
		deleteParams.put("userid", App.dataSharedPreferences.getString("userid", "0")); // 用户ID
		deleteParams.put("buyename", "0");// 收货人姓名
		deleteParams.put("mobile", "0"); // 手机号码
		deleteParams.put("linkphone", "0"); // 联系电话
		deleteParams.put("city", "0");// 城市
		deleteParams.put("area", "0");// 区县
		deleteParams.put("street", "0");// 街道
		deleteParams.put("flag", "0");// 配送方式
		deleteParams.put("station_id", "0");// 站点ID
		deleteParams.put("streetid", "0");// 街道ID
		deleteParams.put("isdefault", "0");// 是否默认地址（1 是 0 不是）
		deleteParams.put("type", "1");// 终端类型 (0=启惠通，1=启惠到家)
		// 弹出对话框
		Tools.openTipDialog(this);
		// 请求接口
		ObjectUtil.startThreed(new ThreedRequest(handler, DELCODE, deleteParams, "usermanageBuyerAddressnew"));
	}

	@Override
	public void removeItem(SlideCutListView.RemoveDirection direction, final int position) {
		// The row is looked up in the adapter only once the user confirms; any other button just
		// dismisses the dialog.
		ProgressDialogUtil.alertDialog("确认删除?", null, null, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// 删除
					deleteUserAddress(((Buyer) biAdapter.getItem(position)).getItemid());
				}
				dialog.dismiss();
			}
		}, this);
	}

	// 滚动到底部时加载下一页
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (THEEND || LOADING) {
			return;
		}

		// Loads the next page only when scrolling has stopped with the last row visible.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lvAddress.getCount() - 1) {
			// 显示加载时的底部视图
			Tools.addFooterView(lvAddress, mContext);
			LOADING = true;
			// The page is incremented in the shared map, and a copy is sent so the request keeps
			// this page number even if params changes later.
			params.put("page", String.valueOf(Integer.parseInt(params.get("page")) + 1));
			ObjectUtil.startThreed(new ThreedRequest(handler, 1, new HashMap<String, String>(params), "useraddresslistnew"));
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onBackPressed() {
		// 删除过当前使用的收货地址时通知订单页面
		if (hasDeletedCurItem) {
			// Tells the order screen that its current address is gone; without a delete, no result
			// is set here.
			setResult(RESULT_OK);
		}
		super.onBackPressed();
	}

}
