/*
 * Runs the seller's home screen: it shows the shop name, member grade and logo, fetches per-status
 * order counts onto three buttons, routes button taps to order, goods and comment screens or to
 * logout, and replaces the shop photo. Network replies and upload progress all arrive as Message
 * objects in handleMessage, keyed by what: 0 for counts, then 2 through 6 for the photo steps. The
 * photo path runs takePhoto, onActivityResult, doPhoto, toUploadFile, the UploadUtil callbacks,
 * then a user_modifythumb request. thumbPath carries the local path and later the server path
 * between those steps.
 */
package com.gardarel.ncp.ui.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.geturlimage.ImageCache;
import com.gardarel.ncp.geturlimage.UploadUtil;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Shop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 卖家中心
 */
public class SellerCenterActivity extends BaseActivity implements View.OnClickListener,
		UploadUtil.OnUploadProcessListener {
	/**
	 * Request code passed to the camera; onActivityResult does not check it, so any RESULT_OK
	 * result is treated as a photo.
	 */
	public static final int TAKE_PHOTO_REQUEST = 1;
	private Button btnWaitingForPayment;
	private Button btnWaitingForShip;
	private Button btnWaitingForReceive;
	private Button btnGoodsManagement;
	private Button btnReleaseGoodsQuickly;
	private Button btnOrderManagement;
	private Button btnCommentManagement;
	private Button btnLogout;
	private ProgressDialog progressDialog;
	private TextView shopname;
	private RatingBar seller_rb;
	private Shop shop;
	private Drawable drawableLeft;
	private Drawable drawableRight;
	private ImageView thumb;
	private ImageView takePhoto;
	/**
	 * Content Uri created in takePhoto that the camera writes into; doPhoto reads the file path
	 * back from it.
	 */
	private Uri photoUri;
	private int drawableHeight;
	/**
	 * True until the shop logo has been requested once in onResume; it stays true while shop or
	 * its logo is empty, so a later resume tries again.
	 */
	private boolean firstStart;

	/**
	 * Left icons for the buttons in bl, matched by index: goods management, quick release, order
	 * management, then comment management. bl and this array must keep the same length and order.
	 */
	private int[] leftIcon = new int[] { R.drawable.icon_delivery_address,
			R.drawable.icon_rocket, R.drawable.icon_my_order,
			R.drawable.icon_star};
	private ArrayList<Button> bl = new ArrayList<Button>();
	/**
	 * Handler message codes for the photo upload; 0 is used by the order-count request and must
	 * not collide with these.
	 */
	private static final int TO_UPLOAD_FILE = 2;
	private static final int UPLOAD_FILE_DONE = 3;
	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;
	private static final int UPLOAD_HEAD_TO_SERVER = 6;
	/**
	 * Holds the local photo path until the upload, then the server-side path returned by the
	 * upload, which is saved to preferences on success.
	 */
	String thumbPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup is delegated to the base class; super.onCreate is called from initActivity, not
		// here.
		onCreateInfo(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_photo:
			takePhoto();
			break;
		// Each status button opens SellerOrderManageActivity on a tab index (see its TAB_
		// constants): awaiting payment → 1, awaiting shipment → 0, awaiting receipt → 2; order
		// management also opens tab 0.
		case R.id.btn_waiting_for_payment:
			startActivity(new Intent(SellerCenterActivity.this,
					SellerOrderManageActivity.class).putExtra("tab", 1));
			break;
		case R.id.btn_waiting_for_ship:
			startActivity(new Intent(SellerCenterActivity.this,
					SellerOrderManageActivity.class).putExtra("tab", 0));
			break;
		case R.id.btn_waiting_for_receive:
			startActivity(new Intent(SellerCenterActivity.this,
					SellerOrderManageActivity.class).putExtra("tab", 2));
			break;
		case R.id.btn_goods_management:
			startActivity(new Intent(SellerCenterActivity.this,
					GoodsManagementActivity.class));
			break;
		case R.id.btn_release_goods_quickly:
			startActivity(new Intent(SellerCenterActivity.this,
					ReleaseGoodsQuicklyActivity.class));
			break;
		case R.id.btn_order_management:
			startActivity(new Intent(SellerCenterActivity.this,
					SellerOrderManageActivity.class).putExtra("tab", 0));
			break;
		case R.id.btn_comment_management:
			startActivity(new Intent(SellerCenterActivity.this,
					CommentManagementActivity.class));
			break;
		case R.id.btn_logout:
			// Stored session data is cleared before finish, so the login screen starts with no
			// saved user.
			App.clearDataSharedPreferences();
			startActivity(new Intent(SellerCenterActivity.this,
					LoginActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void getParams_2() {
		// The count request is sent only when a shop with an id exists; otherwise the three status
		// buttons keep their layout text.
		shop = ObjectUtil.getShop();
		if (ObjectUtil.isNotEmpty(shop)
				&& ObjectUtil.isNotEmpty(shop.getShopId())) {
			// Reuses the inherited params map, creating it when empty, then clears it so keys from
			// an earlier request don't carry into this one.
			if (!ObjectUtil.isNotEmpty(super.params)) {
				params = new LinkedHashMap<String, String>();
			}
			params.clear();
			params.put("userid", shop.getShopId().toString());
			params.put("type", "1");
			// The reply comes back to handleMessage with what = 0.
			ObjectUtil.startThreed(new ThreedRequest(handler, 0, params,
					"shop_tradecount"));
		}
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		// The framework's onCreate runs here, before setContentView, since onCreate itself only
		// calls onCreateInfo.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_center);
		progressDialog = new ProgressDialog(this);
		// Lets onResume load the shop logo once.
		firstStart = true;
		App.getInstance();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every branch sits in one try, so a malformed reply, such as a missing status key making
		// getString throw, is logged and the message still counts as handled by returning true.
		try {
			switch (msg.what) {
			case 0:
				JSONObject jsonObject = Tools.responseDataJsonObject(msg, this);
				if (ObjectUtil.isNotEmpty(jsonObject)) {
					// Counts map to buttons as status0 → awaiting payment, status2 → awaiting
					// shipment, status3 → awaiting receipt. Each button shows its label, a
					// newline, then the count, so a count of 5 gives two lines: the label, then 5.
					String status0 = jsonObject.getString("status0");
					String status2 = jsonObject.getString("status2");
					String status3 = jsonObject.getString("status3");
					btnWaitingForPayment.setText(getResources().getString(
							R.string.btn_waiting_for_payment).concat("\n")
							.concat(status0));
					btnWaitingForShip.setText(getResources().getString(
							R.string.btn_waiting_for_ship).concat("\n")
							.concat(status2));
					btnWaitingForReceive.setText(getResources().getString(
							R.string.btn_waiting_for_receive).concat("\n")
							.concat(status3));
				}
				break;
			case TO_UPLOAD_FILE:
				// thumbPath may have been cleared by a newer doPhoto call before this queued
				// message runs, in which case nothing is uploaded.
				if (ObjectUtil.isNotEmpty(thumbPath)) {
					toUploadFile(thumbPath);
				}
				break;
			case UPLOAD_INIT_PROCESS:
				// initUpload supplies the file size as the maximum and onUploadProcess the bytes
				// sent so far, so the bar fills in proportion.
				progressDialog.setMax(msg.arg1);
				break;
			case UPLOAD_IN_PROCESS:
				progressDialog.setProgress(msg.arg1);
				break;
			case UPLOAD_FILE_DONE:
				// arg1 is the responseCode from onUploadDone, and only 1 counts as success. The
				// reply is split on colons and used only when it gives exactly two parts:
				// "x:img/a.jpg" sets thumbPath to img/a.jpg and sends it in a user_modifythumb
				// request, while "x:img:a.jpg" gives three parts and sends nothing.
				if (msg.arg1 == 1) {
					String[] temp = ((String) msg.obj).split(":");
					if (temp.length == 2) {
						Map<String, String> paramsForhead = new LinkedHashMap<String, String>();
						// Uses the user id from preferences, falling back to "0" when none is
						// stored.
						paramsForhead.put("userid", App.dataSharedPreferences
								.getString("userid", "0"));
						thumbPath = temp[1];
						paramsForhead.put("thumb", temp[1]);
						paramsForhead.put("type", "1");
						ObjectUtil.startThreed(new ThreedRequest(handler,
								UPLOAD_HEAD_TO_SERVER, paramsForhead,
								"user_modifythumb"));
					}
				} else {
					Tools.openToastShort(this, "头像上传失败");
				}
				break;

			case UPLOAD_HEAD_TO_SERVER:
				int code = Tools.getJsonCode(msg);
				// Code 0 means the server accepted the new photo; thumbPath then holds the server
				// path set in UPLOAD_FILE_DONE, which is stored as the user's thumb and shown in
				// the thumb view.
				if (code == 0) {
					App.dataSharedPreferences.edit()
							.putString("thumb", thumbPath).commit();
					Tools.openToastShort(this, "头像上传成功！");
					App.mImageWorker.loadBitmap("http://203.0.113.10:82/"
							+ thumbPath, thumb);
				} else {
					Tools.openToastShort(this, "头像上传失败");
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			ObjectUtil.writeLog("数据转换错误", e.getLocalizedMessage());
		}
		return true;
	}

	@Override
	public void onResume() {
		// Marks the image worker as on screen for the "App" key before any load is requested.
		App.mImageWorker.setOnScreen("App", true);
		// The logo is requested with a ?w=300 query, and only once per activity instance, because
		// firstStart is cleared after the load.
		if (firstStart && ObjectUtil.isNotEmpty(shop)
				&& ObjectUtil.isNotEmpty(shop.getLogpic())
				&& ObjectUtil.isNotEmpty(thumb)) {
			App.mImageWorker.loadBitmap("http://203.0.113.10:82/"
					+ shop.getLogpic() + "?w=300", thumb);
			firstStart = false;
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cancelling any open progress dialog keeps it from outliving the activity's window.
		if (ObjectUtil.isNotEmpty(progressDialog)) {
			progressDialog.cancel();
		}
		super.onDestroy();
	}

	private void setImage(String imgPath) {
		// Decodes the photo at the cache's requested size and writes it back over the original
		// file as JPEG at quality 90, so an upload that reads the file afterwards sends the
		// reduced image.
		Bitmap bitmap = ImageCache.decodeBitmap(imgPath,
				App.cacheParams.reqWidth, App.cacheParams.reqHeight);
		try {
			FileOutputStream fos = new FileOutputStream(new File(imgPath));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		thumb.setImageBitmap(bitmap);
	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		// The dialog is dismissed here. The result is forwarded to handleMessage as
		// UPLOAD_FILE_DONE, with the response code in arg1 and the reply text in obj.
		progressDialog.dismiss();
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
		// Progress and size callbacks are forwarded through the handler, so the dialog is only
		// changed in handleMessage.
		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		handler.sendMessage(msg);
	}

	@Override
	public void initUpload(int fileSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		handler.sendMessage(msg);
	}

	private void toUploadFile(String picPath) {
		progressDialog.setMessage("正在上传头像...");
		progressDialog.setTitle("上传中");
		progressDialog.setIcon(android.R.drawable.ic_dialog_info);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Progress is reset to 0 so a second upload doesn't start from the previous bar position.
		progressDialog.setProgress(0);
		progressDialog.setIndeterminate(false);
		progressDialog.show();
		String fileKey = "uploadfile";
		UploadUtil uploadUtil = UploadUtil.getInstance();
		// This activity receives the initUpload, onUploadProcess and onUploadDone callbacks for
		// this upload.
		uploadUtil.setOnUploadProcessListener(this);
		Map<String, String> params = new HashMap<String, String>();
		// The form sends the file under the field uploadfile, along with isMobile=1.
		params.put("isMobile", "1");
		uploadUtil.uploadFile(picPath, fileKey, "http://203.0.113.10:82/upinformation.php",
				params);
	}

	private void takePhoto() {
		// 调用系统相机拍照
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			// An empty MediaStore row is inserted so its Uri can be handed to the camera as
			// EXTRA_OUTPUT; the photo is written there rather than returned in the result Intent.
			photoUri = this.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, TAKE_PHOTO_REQUEST);

		} else {
			Toast.makeText(SellerCenterActivity.this, "内存卡不存在",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Cancelled or failed captures are ignored; data is passed on, but doPhoto reads only
			// photoUri.
			doPhoto(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void doPhoto(Intent data) {
		String imgPath = null;
		// Cleared first so a failed lookup cannot leave an older photo path for the upload.
		thumbPath = null; // 图片文件路径
		String[] pojo = { MediaStore.Images.Media.DATA };
		if (ObjectUtil.isNotEmpty(photoUri)) {
			// Queries the DATA column of the inserted row to turn the content Uri into a file
			// path.
			Cursor cursor = getContentResolver().query(photoUri, pojo, null,
					null, null);
			if (cursor != null) {
				int columnIndex = cursor
						.getColumnIndexOrThrow(pojo[0]);
				cursor.moveToFirst();
				imgPath = cursor.getString(columnIndex);
				cursor.close();
			}
			thumbPath = imgPath;
			if (imgPath != null) {
				// The upload is queued through the handler, while setImage shrinks the file and
				// shows it in the thumb view.
				handler.sendEmptyMessage(TO_UPLOAD_FILE);
				setImage(imgPath);
			} else {
				Toast.makeText(SellerCenterActivity.this, "选择文件不正确!",
						Toast.LENGTH_LONG).show();
			}
		} else {
			Tools.openToastShort(this, "获取不到图片，请检查存储卡。");
		}
	}

	@Override
	public void findAll() {
		// Icon size is 3% of the screen height, rounded: a 1920-pixel screen gives 1920 × 0.03 +
		// 0.5 = 58.1, cast to 58.
		drawableHeight = (int) (MainActivity.screen_height * 0.03 + 0.5);
		thumb = (ImageView) findViewById(R.id.thumb);
		takePhoto = (ImageView) findViewById(R.id.take_photo);
		btnWaitingForPayment = (Button) findViewById(R.id.btn_waiting_for_payment);
		btnWaitingForShip = (Button) findViewById(R.id.btn_waiting_for_ship);
		btnWaitingForReceive = (Button) findViewById(R.id.btn_waiting_for_receive);
		btnGoodsManagement = (Button) findViewById(R.id.btn_goods_management);
		btnReleaseGoodsQuickly = (Button) findViewById(R.id.btn_release_goods_quickly);
		btnOrderManagement = (Button) findViewById(R.id.btn_order_management);
		btnCommentManagement = (Button) findViewById(R.id.btn_comment_management);
		btnLogout = (Button) findViewById(R.id.btn_logout);
		shopname = (TextView) findViewById(R.id.user_nickname);
		seller_rb = (RatingBar) findViewById(R.id.seller_rb);
		shopname.setText(App.dataSharedPreferences.getString("shopname", ""));
		// The stored grade is an int read with default 0 and turned into a float rating, so 3
		// becomes 3.0 stars.
		seller_rb.setRating(Float.parseFloat((App.dataSharedPreferences
				.getInt("membergrade", 0)+"")));
		btnWaitingForPayment.setOnClickListener(this);
		btnWaitingForShip.setOnClickListener(this);
		btnWaitingForReceive.setOnClickListener(this);
		btnGoodsManagement.setOnClickListener(this);
		btnReleaseGoodsQuickly.setOnClickListener(this);
		btnOrderManagement.setOnClickListener(this);
		btnCommentManagement.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		takePhoto.setOnClickListener(this);
		
		//给button加左右图标
		bl.add(btnGoodsManagement);
		bl.add(btnReleaseGoodsQuickly);
		bl.add(btnOrderManagement);
		bl.add(btnCommentManagement);

		// One right-arrow drawable with fixed bounds is shared by all four buttons in bl.
		drawableRight = getResources().getDrawable(R.drawable.arrow_right);
		drawableRight.setBounds(0, 0, drawableHeight, drawableHeight);

		for (int i = 0; i < bl.size(); i++) {
			drawableLeft = getResources().getDrawable(leftIcon[i]);
			// Left bounds are shifted 10 pixels right but keep a width and height of
			// drawableHeight.
			drawableLeft.setBounds(10, 0, drawableHeight+10, drawableHeight);
			bl.get(i).setCompoundDrawables(drawableLeft, null, drawableRight,
					null);
		}
	}

}
