/*
 * Shows one promotion of a store's micro-life page and lets the owner edit, reload or delete it.
 * The promotion first comes from the launching intent's "sale" extra and is drawn by showDetail;
 * refresh and delete send background requests whose replies come back to handleMessage, with what
 * 1 carrying detail JSON and what 0 carrying the delete result. Returning from the edit screen
 * with result 4 triggers a reload. Tapping a thumbnail opens it enlarged in a popup that is
 * dismissed in onStop.
 */
package com.gardarel.ncp.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.MicSaleInfo;
import com.gardarel.ncp.vo.SaleInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 微生活店铺促销详情
 */
public class MicrolifeSaleDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * The promotion on screen; it is read by onClick, deleteSale and refreash, and rewritten in
	 * place when detail JSON arrives.
	 */
	private MicSaleInfo sale;

	private TextView txtSaleTitle, txtSaleDate, txtSaleContent, titleText;

	private LinearLayout linear, root;

	private ImageButton imbModify, imbRefresh, imbDelete;

	/**
	 * Holds only the most recently opened enlarged-image popup, so onStop can dismiss just that
	 * one.
	 */
	private PopupWindow mPopupWindow;

	/**
	 * Thumbnail side length and the gap after a thumbnail, both in pixels, set once in
	 * initActivity.
	 */
	private int imgWidth, margin;


	@Override
	protected void onStop() {
		// Dismissing here keeps a showing popup from outliving the visible activity.
		if (ObjectUtil.isNotEmpty(mPopupWindow) && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreateInfo(savedInstanceState);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// A code of 0 means the server deleted the promotion, so the screen closes; any other
			// code only shows an error tip.
			int code = Tools.getJsonCode(msg);
			if (code == 0) {
				Tools.errorTip(this, R.string.sale_delete_success);
				finish();
			} else {
				Tools.errorTip(this, R.string.sale_delete_error);
			}
			break;
		case 1:
			// Fields missing from the JSON become empty strings through optString, and
			// promotionsid becomes 0.
			JSONObject jsonObject = Tools.responseDataJsonObject(msg, this);
			try {
				if ( ObjectUtil.isNotEmpty(jsonObject)) {
					sale.setTitle(jsonObject.optString("title"));
					sale.setContent(jsonObject.optString("content"));
					sale.setSaleDate(jsonObject.optString("createtime"));
					sale.setId(jsonObject.optLong("promotionsid"));

					// Collects up to three thumbnail paths in thumb1 to thumb3 order, skipping any
					// that are empty or fail the ObjectUtil check.
					List<String> list = new ArrayList<String>();
					String thumb1 = jsonObject.optString("thumb1");
					if (ObjectUtil.isNotEmptyAndNaN(thumb1)) {
						if (thumb1.length() > 0) {
							list.add(thumb1);
						}
					}

					String thumb2 = jsonObject.optString("thumb2");
					if (ObjectUtil.isNotEmptyAndNaN(thumb2)) {
						if (thumb2.length() > 0) {
							list.add(thumb2);
						}
					}

					String thumb3 = jsonObject.optString("thumb3");
					if (ObjectUtil.isNotEmptyAndNaN(thumb3)) {
						if (thumb3.length() > 0) {
							list.add(thumb3);
						}
					}
					// The list replaces the old thumbnails; refreash has already cleared the old
					// image views, so showDetail can append without duplicates.
					sale.setThumbList(list);
					showDetail(sale);
				}
			} catch (Exception e) {
				ObjectUtil.writeLog("数据解析失败", e.getLocalizedMessage());
			}
			// Hidden even after a parse failure, so the dialog opened by refreash never stays up.
			ProgressDialogUtil.hideDialog();
			break;
		}
		return true;
	}

	@Override
	public void getParams_2() {
		// A missing extras bundle leaves sale unset and nothing is shown.
		bundle = getIntent().getExtras();
		if (ObjectUtil.isNotEmpty(bundle)) {
			sale = (MicSaleInfo) bundle.getSerializable("sale");
			showDetail(sale);

		}
	}

	@Override
	public void onPause() {
		Log.i("fafa", "onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Copies the promotion into a SaleInfo and opens the editor in mode 2 with request code
		// 13, which onActivityResult checks.
		case R.id.imbModify:
			SaleInfo saleInfo = new SaleInfo();
			saleInfo.setTitle(sale.getTitle());
			saleInfo.setContent(sale.getContent());
			saleInfo.setCreatetime(sale.getSaleDate());
			saleInfo.setPromotionsid(sale.getId());
			saleInfo.setThumbs(sale.getThumbList());
			Bundle bundle = new Bundle();
			bundle.putSerializable("saleInfo", saleInfo);
			bundle.putInt("flag", 2);
			Tools.changeActivityForResult(this,SaleInfoPublishOrEditActivity.class, bundle, 13);
			break;

		case R.id.imbRefresh:

			refreash();

			break;
		case R.id.imbDelete:
			ProgressDialogUtil.alertDialog("确认删除?", null, null, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				
					Log.i("TAG", "单击索引"+which);
					// -1 is DialogInterface.BUTTON_POSITIVE, so only the confirm button deletes;
					// every other button just closes the dialog.
					if(which==-1){
						deleteSale();
						dialog.dismiss();
					}else{
						dialog.dismiss();
					}
				}
			}, this);
			
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when the editor returns result 4 for request 13; cancelling the editor
		// leaves the screen unchanged.
		if (requestCode == 13 && resultCode == 4) {
			refreash();
		}
	}

	/**
	 * Reuses the inherited params map and clears it first so keys from an earlier request are not
	 * sent again.
	 */
	private void deleteSale() {
		if (!ObjectUtil.isNotEmpty(params)) {
			params = new LinkedHashMap<String, String>();
		}
		params.clear();
		long id = sale.getId();
		// Falls back to "0" when no user id has been stored.
		String userid = App.dataSharedPreferences.getString("userid", "0");
		params.put("promotionsid", String.valueOf(id));
		params.put("userid", userid);
		params.put("type", "1");
		ObjectUtil.startThreed(new ThreedRequest(handler, 0, params,"we_shop_promotiondelete"));
	}

	@Override
	public void findAll() {
		root = (LinearLayout) findViewById(R.id.root);
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(R.string.mic_sale_detail);
		txtSaleTitle = (TextView) findViewById(R.id.txtSaleTitle);
		txtSaleDate = (TextView) findViewById(R.id.txtSaleDate);
		txtSaleContent = (TextView) findViewById(R.id.txtSaleContent);
		linear = (LinearLayout) findViewById(R.id.linear);
		imbModify = (ImageButton) findViewById(R.id.imbModify);
		imbRefresh = (ImageButton) findViewById(R.id.imbRefresh);
		imbDelete = (ImageButton) findViewById(R.id.imbDelete);
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mic_sale_detail);
		App.mImageWorker.setOnScreen("App", true);
		// Three thumbnails fit across the screen after 60dp is held back for margins and padding;
		// for example, on a 1080px screen at density 3, 60dp is 180px, which gives (1080-180)/3 =
		// 300px.
		imgWidth = (Tools.getSceenInfo(this)[0] - Tools.dip2px(this, 60)) / 3;
		margin = Tools.dip2px(this, 8);
	}

	@Override
	public void bindBtnEvent() {
		imbModify.setOnClickListener(this);
		imbRefresh.setOnClickListener(this);
		imbDelete.setOnClickListener(this);

	}

	/**
	 * 显示促销详情
	 * 
	 * @param sale
	 */
	private void showDetail(MicSaleInfo sale) {
		// Adds image views to linear without clearing it first, so callers that redraw must empty
		// linear beforehand.
		List<String> thumbs = sale.getThumbList();
		if (ObjectUtil.isNotEmpty(thumbs)) {
			int size = thumbs.size();
			for (int i = 0; i < size; i++) {
				ImageView imageView = getThumbs(i, thumbs.get(i));
				linear.addView(imageView);
			}
		}
		txtSaleTitle.setText(sale.getTitle());
		txtSaleDate.setText(sale.getSaleDate());
		txtSaleContent.setText(sale.getContent());
	}

	/**
	 * 显示大图
	 */
	private void showBigImg(String url) {
		int[] screenSize = Tools.getSceenInfo(this);
		int w = screenSize[0];
		int h = screenSize[1];

		ImageView imv = new ImageView(this);
		// The enlarged image fills five sixths of each screen side, for example 900x1600 on a
		// 1080x1920 screen, and the same width is sent as the w query value.
		LinearLayout.LayoutParams ivpParams = new LinearLayout.LayoutParams(
				w * 5 / 6, h * 5 / 6);
		imv.setScaleType(ImageView.ScaleType.FIT_XY);
		imv.setLayoutParams(ivpParams);
		App.mImageWorker.loadBitmap("http://203.0.113.10:82/"
				+ url + "?w=" + w * 5 / 6, imv);
		mPopupWindow = new PopupWindow(imv, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		// A background drawable is set so that, together with outside-touchable, a touch outside
		// the popup can dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
	}

	private ImageView getThumbs(int position, String url) {
		ImageView imageView = new ImageView(this);
		// The path is stored as the view's tag, and the click listener reads it back to open that
		// image enlarged.
		imageView.setTag(url);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String bigUrl = v.getTag().toString();
				Log.i("123", "图片" + bigUrl);

				showBigImg(bigUrl);
			}
		});
		imageView
				.setBackgroundResource(R.drawable.background_corners);
		imageView.setPadding(Tools.dip2px(this, 1),
				Tools.dip2px(this, 1), Tools.dip2px(this, 1),
				Tools.dip2px(this, 1));
		LinearLayout.LayoutParams ivpParams = new LinearLayout.LayoutParams(
				imgWidth, imgWidth);
		// The third thumbnail ends the row, so it gets no right margin.
		if (position == 2) {
			ivpParams.setMargins(0, 0, 0, 0);
		} else {
			ivpParams.setMargins(0, 0, margin, 0);
		}
		imageView.setLayoutParams(ivpParams);
		App.mImageWorker.loadBitmap("http://203.0.113.10:82/"
				+ url + "?w=300", imageView);
		return imageView;
	}

	private void refreash() {
		// Removes the current thumbnails before the reply redraws them, then shows the wait dialog
		// that handleMessage hides.
		linear.removeAllViews();
		Tools.openTipDialog(this);
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("promotionsid", String.valueOf(sale.getId()));
		map.put("type", "1");
		ObjectUtil.startThreed(new ThreedRequest(handler, 1, map,"shop_promotion_detail"));
	}
}
