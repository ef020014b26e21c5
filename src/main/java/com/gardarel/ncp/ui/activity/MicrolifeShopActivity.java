/*
 * Shows the signed-in user's own shop and links to the screens that manage it. getParams_2
 * requests the shop detail using the user and shop ids stored in shared preferences, and the reply
 * arrives in handleMessage case 0. That branch copies the JSON fields into a Store held in a
 * field, and showShop then fills in the logo, name, phone, star rating and review count. It also
 * hides the button row when the status marks the shop locked or deleted. The edit screen is
 * started for a result, and a reply with result code 4 triggers a fresh detail request.
 */
package com.gardarel.ncp.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Store;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class MicrolifeShopActivity extends BaseActivity implements
		View.OnClickListener {
	private Drawable drawableLeft;
	private Drawable drawableRight;
	/**
	 * Icon i goes to button i in findAll's loop, so this array must keep the same order and length
	 * as the buttons added to bl.
	 */
	private int[] itemImg = { R.drawable.wei_icon_info,
			R.drawable.wei_icon_rocket, R.drawable.wei_icon_pingja,
			R.drawable.wei_icon_edit, R.drawable.wei_icon_view };
	private ImageView thumb;
	private TextView txtShopNickName;
	private TextView txtShopeValuate;
	private TextView txtShopPhone;
	private TextView txtLockShop;
	private Button btnSaleInfo;
	private Button btnPubSaleInfo;
	private Button btnEvaluateInfo;
	private Button btnModifyShop;
	private Button btnShowShop;
	private LinearLayout llBtns;
	/**
	 * Icon size in pixels, computed in findAll from the screen height and used for the bounds of
	 * both compound drawables.
	 */
	private int drawableHeight;
	/**
	 * Set true in initActivity and cleared in onResume, but only once a Store has been loaded at
	 * that point.
	 */
	private boolean firstStart;
	private RatingBar user_rb;
	private TextView titleText;
	/**
	 * Null until the first detail response is parsed; it is passed as a serializable extra to the
	 * edit and preview screens.
	 */
	private Store store;
	private ArrayList<Button> bl = new ArrayList<Button>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.onCreateInfo(savedInstanceState);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// Missing keys fall back to the opt* defaults: 0 for ints and longs, an empty string
			// for strings, NaN for grade.
			JSONObject jsonObject = Tools.responseDataJsonObject(msg, this);
			try {
				if (ObjectUtil.isNotEmpty(jsonObject)) {
					Log.e("Tag", jsonObject.toString());
					store = new Store();
					store.setUserId(jsonObject.optInt("userid"));
					store.setWeShopId(jsonObject.optLong("weshopid"));
					store.setWeShopLogo(jsonObject.optString("weshoplogo"));
					store.setWeShopName(jsonObject.optString("weshopname"));
					store.setUserId(jsonObject.optInt("userid"));
					store.setAddress(jsonObject.optString("address"));
					store.setAddress_detail(jsonObject
							.optString("address_detail"));
					store.setAreaId(jsonObject.optInt("areaid"));
					store.setCityId(jsonObject.optInt("cityid"));
					store.setProvinceId(jsonObject.optInt("provinceid"));
					store.setStars(jsonObject.optDouble("grade"));
					store.setStatus(jsonObject.optInt("status"));
					store.setReason(jsonObject.optString("reason"));
					store.setTelephone(jsonObject.optString("telephone"));
					store.setCommentscount(jsonObject.optInt("commentscount"));
					showShop(store);
				}
			} catch (Exception e) {
				ObjectUtil.writeLog("数据解析失败", e.getLocalizedMessage());
			}

			// Runs after both a successful parse and a caught exception, so the dialog opened in
			// getParams_2 is always closed on this reply.
			ProgressDialogUtil.hideDialog();
			break;
		}
		// Every message is reported as handled, including what codes with no case here.
		return true;
	}

	@Override
	public void getParams_2() {
		Tools.openTipDialog(this);
		if (!ObjectUtil.isNotEmpty(params)) {
			params = new LinkedHashMap<String, String>();
		}
		// params is reused between calls, so it is cleared to drop keys left from an earlier
		// request.
		params.clear();
		// Both ids default to "0" when nothing has been stored in preferences.
		String userid = App.dataSharedPreferences.getString(
				"userid", "0");
		String weshopid = App.dataSharedPreferences.getString("weshopid", "0");
		params.put("weshopid", weshopid);
		params.put("userid", userid);
		params.put("type", "1");
		// The request is tagged with what code 0, which handleMessage's case 0 handles.
		ObjectUtil.startThreed(new ThreedRequest(handler, 0, params,
				"we_shop_detail"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0, used by the edit button, together with result code 4 causes a
		// reload; any other result is ignored.
		if (requestCode == 0 && resultCode == 4) {
			getParams_2();
		}
	}

	@Override
	public void onResume() {
		App.mImageWorker.setOnScreen("App", true);
		// The store is filled asynchronously, so if the response has not arrived by the first
		// resume, firstStart stays true and the check runs again on a later resume.
		if (firstStart && ObjectUtil.isNotEmpty(store)) {
			App.mImageWorker.loadBitmap("http://203.0.113.10:82/"
					+ store.getWeShopLogo(), thumb);
			firstStart = false;
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_shop_phone_num:
			// Dials whatever text the phone view shows; ACTION_DIAL opens the dialer with the
			// number but does not place the call.
			String phone = txtShopPhone.getText().toString();
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ phone));
			startActivity(intent);
			break;
		case R.id.btn_sale_info:
			Class<MicrolifeSaleListActivity> c = MicrolifeSaleListActivity.class;
			Bundle bundle = new Bundle();
			Tools.changeActivity(this, c, bundle);

			break;
		case R.id.btn_pub_sale_info:
			Bundle b = new Bundle();
			b.putInt("flag", 1);
			Tools.changeActivity(this, SaleInfoPublishOrEditActivity.class, b);
			break;
		case R.id.btn_evaluate_info:
			Tools.changeActivity(this, StoreCommentManagementActivity.class,
					null);
			break;
		case R.id.btn_modify_shop:
			bundle = new Bundle();
			// store is still null if the detail response has not arrived, so this extra can be
			// null.
			bundle.putSerializable("store", store);
			// Request code 0 is the value onActivityResult checks before reloading.
			Tools.changeActivityForResult(this,
					MicrolifeModifyShopActivity.class, bundle, 0);
			break;
		case R.id.btn_show_shop:
			bundle = new Bundle();
			bundle.putSerializable("store", store);
			Tools.changeActivity(this, StoreDetailActivity.class, bundle);

			break;
		default:
			break;
		}
	}

	@Override
	public void findAll() {
		llBtns = (LinearLayout) findViewById(R.id.ll_btns);
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(R.string.my_microshop);
		// Rounds 3% of the screen height to the nearest pixel: a 1280-pixel screen gives 38.4 +
		// 0.5 = 38.9, cast to 38.
		drawableHeight = (int) (MainActivity.screen_height * 0.03 + 0.50f);
		thumb = (ImageView) findViewById(R.id.thumb);
		txtShopNickName = (TextView) findViewById(R.id.txt_shop_nickname);
		txtShopeValuate = (TextView) findViewById(R.id.txt_shop_evaluate);
		txtShopPhone = (TextView) findViewById(R.id.txt_shop_phone_num);
		txtLockShop = (TextView) findViewById(R.id.txt_lock_shop);
		btnSaleInfo = (Button) findViewById(R.id.btn_sale_info);
		btnPubSaleInfo = (Button) findViewById(R.id.btn_pub_sale_info);
		btnEvaluateInfo = (Button) findViewById(R.id.btn_evaluate_info);
		btnModifyShop = (Button) findViewById(R.id.btn_modify_shop);
		btnShowShop = (Button) findViewById(R.id.btn_show_shop);
		thumb = (ImageView) findViewById(R.id.thumb);
		user_rb = (RatingBar) findViewById(R.id.user_rb);
		bl.add(btnSaleInfo);
		bl.add(btnPubSaleInfo);
		bl.add(btnEvaluateInfo);
		bl.add(btnModifyShop);
		bl.add(btnShowShop);

		// One right-arrow drawable with square bounds is shared by all five buttons.
		drawableRight = this.getResources().getDrawable(R.drawable.arrow_right);
		drawableRight.setBounds(0, 0, drawableHeight, drawableHeight);
		for (int i = 0; i < bl.size(); i++) {
			drawableLeft = this.getResources().getDrawable(itemImg[i]);
			// Each left icon is 20 + drawableHeight wide and tall, shifted 10 pixels right: with a
			// height of 38 it spans x 10 to 68 and y 0 to 58.
			drawableLeft.setBounds(10, 0, 30 + drawableHeight,
					20 + drawableHeight);
			bl.get(i).setCompoundDrawables(drawableLeft, null, drawableRight,
					null);
		}
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		// Sets the content view, so it must run before findAll looks up any view.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_microlife_shop);
		firstStart = true;
		App.getInstance();
	}

	@Override
	public void bindBtnEvent() {
		txtShopPhone.setOnClickListener(this);
		btnSaleInfo.setOnClickListener(this);
		btnPubSaleInfo.setOnClickListener(this);
		btnEvaluateInfo.setOnClickListener(this);
		btnModifyShop.setOnClickListener(this);
		btnShowShop.setOnClickListener(this);
	}

	private void showShop(Store store)
	{
		if (ObjectUtil.isNotEmpty(store.getWeShopLogo())) {
			App.getInstance();
			App.mImageWorker.loadBitmap("http://203.0.113.10:82/"
					+ store.getWeShopLogo() + "?w=300", thumb);
		}
		// 0: 店铺被锁定, 9: 店铺被删除
		int status = store.getStatus();
		// Status 0 puts the server's reason into the lock-reason template. The button row becomes
		// INVISIBLE, so it still takes up its layout space.
		if (status == 0) {
			String template = getString(R.string.mic_lock_reason);
			String reason = String.format(template, store.getReason());
			txtLockShop.setText(reason);
			txtLockShop.setVisibility(View.VISIBLE);
			llBtns.setVisibility(View.INVISIBLE);
		} else if (status == 9) {
			txtLockShop.setText(getString(R.string.mic_del_reason));
			txtLockShop.setVisibility(View.VISIBLE);
			llBtns.setVisibility(View.INVISIBLE);
		}
		txtShopNickName.setText(store.getWeShopName());

		// The phone view is only made visible when a number is present; otherwise it keeps its
		// layout visibility.
		if (ObjectUtil.isNotEmpty(store.getTelephone())) {
			txtShopPhone.setVisibility(View.VISIBLE);
			txtShopPhone.setText(store.getTelephone());
		}
		// Math.round gives the nearest whole star: 3.5 becomes 4 and 3.4 becomes 3. A missing
		// grade is NaN, which rounds to 0.
		float grade = Math.round(store.getStars());
		user_rb.setRating(grade);
		// Wraps the review count in the label, e.g. 12 gives "(12条评价)".
		String comment = "(" + store.getCommentscount() + "条评价)";
		txtShopeValuate.setText(comment);
	}
}
