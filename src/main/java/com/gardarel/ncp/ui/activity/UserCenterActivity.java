/*
 * Builds the signed-in user's account screen. It fills the member label, name and rating from
 * stored preferences, asks the server for order, favorite and coin counts, and sends taps on the
 * menu buttons to other screens or to logout. Tapping the camera icon captures a photo into a new
 * media-store entry, rewrites it smaller and uploads it. The upload listener callbacks post
 * messages to the handler, so the progress dialog, the follow-up request that records the new
 * avatar path on the server, and the final save of "thumb" in preferences all run from
 * handleMessage, in that order.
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

public class UserCenterActivity extends BaseActivity implements View.OnClickListener ,UploadUtil.OnUploadProcessListener{
	/** 拍照请求码 */
	public static final int TAKE_PHOTO_REQUEST = 1;
	
	private Button scbtn, btnGotoMyOrderComment, btnGotoFavoriteGoods, btnMyOrder, btnFavorite,
			btnCommentManagement, btnEditAccountPassword, btnShouhuoAddress,
			btnLogout;
	private ImageView thumb ,takePhoto;
	private TextView tvUserType ,tvUserNickName ;
	private RatingBar user_rb;

	/**
	 * Left-hand icons, matched by index to the buttons added to bl in findAll, so both lists must
	 * keep the same order and length.
	 */
	private int[] itemImg = { R.drawable.icon_my_order,
			R.drawable.icon_delivery_address, R.drawable.icon_favorites,
			R.drawable.icon_star, R.drawable.icon_edit_user_password, };

	private ArrayList<Button> bl = new ArrayList<Button>();
	private Drawable drawableLeft, drawableRight;
	private int drawableHeight; // Item图标的高度
	/**
	 * Set true in initActivity and cleared by onResume once the stored avatar has been requested,
	 * so the avatar loads once per creation.
	 */
	private boolean firstStart;
	private ProgressDialog progressDialog;
	private Shop shop;
	/**
	 * Passed on to both order screens when they are opened.
	 */
	private int wipay;// 待付款
	/**
	 * Holds the local photo path until the upload succeeds, then the server path that is saved as
	 * "thumb".
	 */
	String	thumbPath=null;//用来保存图片路径
	
	/**
	 * Message code 0 is the count request, so the upload codes start at 2 to stay distinct.
	 */
	private static final int	TO_UPLOAD_FILE				= 2;//开始上传所选图片
	private static final int	UPLOAD_FILE_DONE			= 3;//上传完成
	private static final int	UPLOAD_INIT_PROCESS			= 4;//开始上传
	private static final int	UPLOAD_IN_PROCESS			= 5;//上传变化中
	private static final int	UPLOAD_HEAD_TO_SERVER			= 6;//提交头像地址到服务器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreateInfo(savedInstanceState);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// Handles the user_countinfo reply started in getParams_2.
			JSONObject jsonObject = Tools.responseDataJsonObject(msg, this);
			try {
				if (ObjectUtil.isNotEmpty(jsonObject)) {
					String sellCount = jsonObject.optString("sellcount");
					String favoriteCount = jsonObject.optString("favoritecount");
					String scCount = jsonObject.optString("sccount");
					// Coins keep only the whole part, so "12.50" shows as "12", and user class 2
					// or an empty value always shows "0"; the length check guards against a value
					// like "." that splits into an empty array.
					if (ObjectUtil.isNotEmpty(scCount)
							&& App.dataSharedPreferences.getInt("userclass", -1) != 2) {
						if (scCount.split("\\.").length > 0) {
							scCount = scCount.split("\\.")[0];
						}
					} else {
						scCount = "0";
					}
					wipay = jsonObject.optInt("wipay");// 待付款
					btnGotoMyOrderComment.setText("待评价\n" + sellCount);
					btnGotoFavoriteGoods.setText("商品收藏\n" + favoriteCount);
					scbtn.setText("星币\n" + scCount);
				}
			} catch (Exception e) {
				ObjectUtil.writeLog("数据解析失败", e.getLocalizedMessage());
			}
			break;
		case TO_UPLOAD_FILE:
			// Posted by doPhoto once a local file path has been found.
			if (ObjectUtil.isNotEmpty(thumbPath)) toUploadFile(thumbPath);
			break;
		//图片上传结束
		case UPLOAD_FILE_DONE:
			// An arg1 of 1 means the upload succeeded. The message must split on ':' into exactly
			// two parts, and the second part becomes thumbPath. Any other shape sends no request
			// and shows no toast.
			if(msg.arg1==1){
				String[] temp=((String)msg.obj).split(":");
				if(temp.length==2){
					Map<String, String> paramsForhead = new LinkedHashMap<String, String>();
					paramsForhead.put("userid", App.dataSharedPreferences.getString("userid", "0"));
					thumbPath=temp[1];
					paramsForhead.put("thumb", temp[1]);
					paramsForhead.put("type", "1");
					ObjectUtil.startThreed(new ThreedRequest(handler, 
							UPLOAD_HEAD_TO_SERVER, paramsForhead,
							"user_modifythumb"));
				}
			}else{
				Tools.openToastShort(this, "头像上传失败");
			}
			break;
		case UPLOAD_INIT_PROCESS:
			// arg1 is the file size from initUpload, so the progress bar measures bytes.
			progressDialog.setMax(msg.arg1);
			break;
		case UPLOAD_IN_PROCESS:
			progressDialog.setProgress(msg.arg1);
			break;
		case UPLOAD_HEAD_TO_SERVER:
			int code=Tools.getJsonCode(msg);
			// Code 0 stores thumbPath, which by now holds the server path set when the upload
			// finished.
			if(code==0){
				App.dataSharedPreferences.edit().putString("thumb", thumbPath).commit();
				Tools.openToastShort(this, "头像上传成功！");
			}else{
				Tools.openToastShort(this, "头像上传失败");
			}
			break;
		default:
			break;
		}

		// Every message is reported as handled, including unknown codes.
		return true;
	}

	@Override
	public void getParams_2() {
		shop = ObjectUtil.getShop();
		// Counts are requested only when a shop with an id exists; the reply arrives as message 0.
		if (ObjectUtil.isNotEmpty(shop)
				&& ObjectUtil.isNotEmpty(shop.getShopId())) {
			if (!ObjectUtil.isNotEmpty(params)) {
				params = new LinkedHashMap<String, String>();
			}
			// The inherited params map is created on first use and cleared so that keys from
			// earlier requests are not sent again.
			params.clear();
			params.put("userid", shop.getShopId().toString());
			params.put("type", "1");
			ObjectUtil.startThreed(new ThreedRequest(handler, 0, params,
					"user_countinfo"));
		}
	}

	@Override
	public void onResume() {
		App.mImageWorker.setOnScreen("App", true);
		// Loads the server avatar only on the first resume after creation; later resumes keep
		// whatever image is showing, including a newly taken photo.
		if (firstStart && ObjectUtil.isNotEmpty(shop.getLogpic())) {
			App.mImageWorker.loadBitmap("http://203.0.113.10:82/"
					+ shop.getLogpic(), thumb);
			firstStart = false;
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if(ObjectUtil.isNotEmpty(progressDialog)){
			// Cancels the upload dialog so it does not outlive the window.
			progressDialog.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_photo:
			takePhoto();
			break;
		case R.id.btn_comment_management:
			Tools.changeActivity(this, CommentManagementActivity.class, null);
			break;
		case R.id.btn_logout:
			// Preferences are cleared before LoginActivity opens, and finish() removes this screen
			// so Back does not return to the signed-out account.
			App.clearDataSharedPreferences();
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		case R.id.btn_goto_my_order_comment:
			// 去向待评价订单页面
			Intent intent = new Intent(this, MyOrderActivity.class);
			intent.putExtra("tab", MyOrderActivity.TAB_MY_ORDER_TAB_WAITING_FOR_COMMENT);
			intent.putExtra("wipay", wipay);
			startActivity(intent);
			break;
		case R.id.btn_goto_favorite_goods:
			// 去向我的收藏
			startActivity(new Intent(this, FavoriteActivity.class));
			break;
		case R.id.btn_my_order:
			// 跳转到我的订单
			Bundle bundle = new Bundle();
			// Same target screen as the comment button, but on the awaiting-payment tab, passed
			// through a Bundle instead of Intent extras.
			bundle.putInt("tab", MyOrderActivity.TAB_MY_ORDER_TAB_WAITING_FOR_THE_PAYMENT);
			bundle.putInt("wipay", wipay);
			Tools.changeActivity(this, MyOrderActivity.class, bundle);
			break;
		case R.id.btn_shouhuo_address:
			// 此功能暂时未开通
			Tools.openToastShort(this, "暂未开启此功能。");
			break;
		case R.id.btn_favorite:
			// 跳转到我的收藏
			Bundle b = new Bundle();
			b.putInt("flag", FavoriteActivity.TAB_FAVORITE_SHOPS);
			Tools.changeActivity(this, FavoriteActivity.class, b);
			break;
		case R.id.btn_edit_account_password:
			// 进入密码修改页面
			startActivity(new Intent(this, PasswordChangeActivity.class));
			break;
		default:
			break;
		}

	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		// The dialog is closed here and the result is posted as UPLOAD_FILE_DONE with the response
		// code in arg1 and the message text in obj.
		progressDialog.dismiss();
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1=responseCode;
		msg.obj=message;
		handler.sendMessage(msg);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1=uploadSize;
		handler.sendMessage(msg);
	}

	@Override
	public void initUpload(int fileSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1=fileSize;
		handler.sendMessage(msg);
	}
	
	private void toUploadFile(String picPath){
		// Resets the dialog to a horizontal, determinate bar at 0 before showing it, so a second
		// upload does not start from the old position.
		progressDialog.setMessage("正在上传头像...");
		progressDialog.setTitle("上传中");
		progressDialog.setIcon(android.R.drawable.ic_dialog_info);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setIndeterminate(false);
		progressDialog.show();
		String fileKey = "uploadfile";
		UploadUtil uploadUtil = UploadUtil.getInstance();
		// The listener must be set before uploadFile so that initUpload and onUploadProcess reach
		// this activity.
		uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态

		// This local map shadows the inherited params field, so the count request's parameters are
		// untouched.
		Map<String, String> params = new HashMap<String, String>();
		params.put("isMobile", "1");
		uploadUtil.uploadFile(picPath, fileKey, "http://203.0.113.10:82/upinformation.php", params);
	}
	
	private Uri photoUri;
	private void takePhoto() {
		// Without mounted external storage no media entry can be made, so only a toast is shown.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			// An empty media-store row gives the camera a URI to write to; photoUri is kept in a
			// field for doPhoto to read back.
			photoUri = this.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, TAKE_PHOTO_REQUEST);
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result is treated as a photo; TAKE_PHOTO_REQUEST is the only request this class
		// starts.
		if (resultCode == RESULT_OK) {
			doPhoto(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 拍照后，获取图片的路径
	 * 
	 * @param data
	 */
	private void doPhoto(Intent data) {
		// Reset first, so a failed lookup cannot reuse an earlier path.
		thumbPath=null;
		String[] pojo = { MediaStore.Images.Media.DATA };
		if (ObjectUtil.isNotEmpty(photoUri)) {
			Cursor cursor = getContentResolver().query(photoUri, pojo, null,
					null, null);
			if (cursor != null) {
				// The DATA column gives the file path of the row the camera filled; only the first
				// row is read.
				int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
				cursor.moveToFirst();
				thumbPath = cursor.getString(columnIndex);
				cursor.close();
			}
			if (thumbPath != null) {
				// The upload is posted instead of called, so setImage can rewrite the file before
				// the upload starts when the handler runs on this thread.
				handler.sendEmptyMessage(TO_UPLOAD_FILE);
				setImage(thumbPath);
			} else {
				Toast.makeText(this, "选择文件不正确!", Toast.LENGTH_LONG).show();
			}
		} else {
			Tools.openToastShort(this, "获取不到图片，请检查存储卡。");
		}
	}
	
	/**
	 * 对所选择的图片进行大图的本地保存
	 * 
	 * @param imagePath
	 */
	private void setImage(String imagePath) {
		// Decodes at the app cache size, overwrites the original file as JPEG, and displays that
		// same reduced bitmap, so the uploaded file is the smaller copy.
		Bitmap bitmap = ImageCache.decodeBitmap(imagePath, App.cacheParams.reqWidth,
				App.cacheParams.reqHeight);
		try {
			FileOutputStream fos = new FileOutputStream(new File(imagePath));
			// 90为JPG格式的压缩质量
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		thumb.setImageBitmap(bitmap);
	}

	@Override
	public void findAll() {
		// Item图标的高度
		drawableHeight = (int) (MainActivity.screen_height * 0.03 + 0.5);
		tvUserNickName =(TextView) findViewById(R.id.user_nickname);
		tvUserType = (TextView) findViewById(R.id.user_type);
		// A missing userclass reads as -1 and gets the default label.
		switch (App.dataSharedPreferences.getInt("userclass", -1)) {
		case 0:
			tvUserType.setText("普通会员");
			break;
		case 1:
			tvUserType.setText("VIP会员");
			break;
		case 2:
			tvUserType.setText("经销商");
			break;
		default:
			tvUserType.setText("海吉星用户");
			break;
		}
		
		// The real name is shown when stored; otherwise the login name is shown.
		tvUserNickName.setText(ObjectUtil.isNotEmpty(App.dataSharedPreferences.getString("truename", ""))?App.dataSharedPreferences.getString("truename", ""):App.dataSharedPreferences.getString("username", ""));
		

		scbtn = (Button) findViewById(R.id.btn_goto_balance);
		btnGotoMyOrderComment = (Button) findViewById(R.id.btn_goto_my_order_comment);
		btnGotoFavoriteGoods = (Button) findViewById(R.id.btn_goto_favorite_goods);
		btnMyOrder = (Button) findViewById(R.id.btn_my_order);
		btnFavorite = (Button) findViewById(R.id.btn_favorite);
		btnCommentManagement = (Button) findViewById(R.id.btn_comment_management);
		btnShouhuoAddress = (Button) findViewById(R.id.btn_shouhuo_address);
		btnEditAccountPassword = (Button) findViewById(R.id.btn_edit_account_password);
		btnLogout = (Button) findViewById(R.id.btn_logout);
		thumb = (ImageView) findViewById(R.id.thumb);
		takePhoto =(ImageView) findViewById(R.id.take_photo);
		
		user_rb=(RatingBar)findViewById(R.id.user_rb);
		user_rb.setRating(App.dataSharedPreferences.getInt("membergrade", 0));

		// Order must match itemImg: order, address, favorites, comments, password.
		bl.add(btnMyOrder);
		bl.add(btnShouhuoAddress);
		bl.add(btnFavorite);
		bl.add(btnCommentManagement);
		bl.add(btnEditAccountPassword);

		drawableRight = getResources().getDrawable(R.drawable.arrow_right);
		// One right-arrow drawable with shared bounds is used by all five buttons.
		drawableRight.setBounds(0, 0, drawableHeight, drawableHeight);

		for (int i = 0; i < bl.size(); i++) {
			drawableLeft = getResources().getDrawable(itemImg[i]);
			// Left icons are offset 10 px; with a height of 58 the bounds run from 10 to 68.
			drawableLeft.setBounds(10, 0, drawableHeight + 10, drawableHeight);
			bl.get(i).setCompoundDrawables(drawableLeft, null, drawableRight,
					null);
		}
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		// onCreate only delegates to onCreateInfo, so the framework's onCreate is called here; the
		// layout must be set before any findViewById.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		progressDialog = new ProgressDialog(this);
		firstStart = true;
		App.getInstance();
	}

	@Override
	public void bindBtnEvent() {
		btnGotoMyOrderComment.setOnClickListener(this);
		btnGotoFavoriteGoods.setOnClickListener(this);
		btnMyOrder.setOnClickListener(this);
		btnShouhuoAddress.setOnClickListener(this);
		btnEditAccountPassword.setOnClickListener(this);
		btnFavorite.setOnClickListener(this);
		btnCommentManagement.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		takePhoto.setOnClickListener(this);
	}
}
