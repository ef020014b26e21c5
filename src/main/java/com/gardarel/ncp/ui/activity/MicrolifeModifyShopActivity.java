/*
 * Lets the user edit a shop's name, phone, address and logo, then submit the changes. The shop
 * arrives as a serialized Store in the launching intent and is shown in the fields. It is replaced
 * wholesale when the address screen returns result 4. Tapping the logo button starts the camera
 * with a MediaStore output Uri; on return the photo's file path is looked up, the file is shrunk
 * and rewritten, and an upload is queued through the handler. Upload listener callbacks become
 * handler messages that drive a horizontal progress dialog. A successful upload stores the
 * returned path as the logo that the save request later sends.
 */
package com.gardarel.ncp.ui.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.geturlimage.ImageCache;
import com.gardarel.ncp.geturlimage.UploadUtil;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/*
 * 微店修改
 */
public class MicrolifeModifyShopActivity extends BaseActivity implements
		View.OnClickListener,UploadUtil.OnUploadProcessListener {
	
	/**
	 * Request code for the camera intent; the address screen is started with 0, so
	 * onActivityResult can tell the two replies apart.
	 */
	public static final int TAKE_PHOTO_REQUEST = 1;//拍照

	/**修改店铺名称*/
	private EditText edtShopName;
	/**修改店铺联系方式*/
	private EditText edtContact;
	/**店铺数据*/
	private Store store;
	/**跳转到修改地址页面的按钮*/
	private RelativeLayout rlAddr;
	/**地址*/
	private TextView txtAddress;
	/**提交按钮*/
	private Button btnSave;
	/**标题*/
	private TextView titleText;
	
	/**
	 * Created once in initActivity and reused for every upload: toUploadFile restyles and shows
	 * it, and the upload messages set its maximum and progress.
	 */
	private ProgressDialog progressDialog;
	/**
	* 初始化上传图片
	*/
	private static final int TO_UPLOAD_FILE = 1;
	/**
	 * 上传文件响应
	 */
	private static final int UPLOAD_FILE_DONE = 2;

	/**
	 * Message whose arg1 carries the file size reported by initUpload, used as the progress
	 * dialog's maximum.
	 */
	private static final int UPLOAD_INIT_PROCESS = 3;

	/**
	 * Message whose arg1 carries the upload size so far, used as the dialog's current progress.
	 */
	private static final int UPLOAD_IN_PROCESS = 4;

	
	/**店铺头像*/
	private ImageView thumb;
	
	private Button btnModifyThumb;
	
	/**
	 * File path of the latest photo, filled by doPhoto from the MediaStore row; when it is null or
	 * empty no upload starts.
	 */
	String thumbPath = null;

	/**
	 * Uri of the empty MediaStore row made before the camera starts; doPhoto queries this field,
	 * not the result intent.
	 */
	private Uri photoUri;

	private String photoUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreateInfo(savedInstanceState);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The tip dialog opened by the save click is hidden for every message, including the
		// upload ones.
		ProgressDialogUtil.hideDialog();
		switch (msg.what) {
		// What 0 is the save request's reply, matching the 0 passed to ThreedRequest in onClick.
		case 0:
			int code = Tools.getJsonCode(msg);
			if (code == 0) {
				Tools.errorTip(this, R.string.weishop_save_success);
				// Result 4 tells the caller to refresh; code 606 gets its own message from the
				// hasJSCode string, and any other code gets the generic error.
				setResult(4);//list 更新
				finish();
			} else if (code == 606){
				Tools.openToastShort(this, getString(R.string.hasJSCode));
			} else {
				Tools.errorTip(this, R.string.weishop_save__error);
			}
			break;
		case TO_UPLOAD_FILE:
			// Guards against a null or empty path, so no upload starts without a file.
			if(ObjectUtil.isNotEmpty(thumbPath)){
				toUploadFile(thumbPath);
			}
			break;
		case UPLOAD_INIT_PROCESS:
			
			progressDialog.setMax(msg.arg1);
			break;
		case UPLOAD_IN_PROCESS:
			progressDialog.setProgress(msg.arg1);
			break;
		case UPLOAD_FILE_DONE:
			progressDialog.dismiss();
			if(msg.arg1==1){
				// Success needs arg1 equal to 1 and reply text that splits on ':' into exactly two
				// parts; the second part becomes the logo, e.g. "a:b" stores "b", while "a:b:c"
				// stores nothing.
				String[] temp=((String)msg.obj).split(":");
				if(temp.length==2){
					store.setWeShopLogo(temp[1]);
					Tools.openToastShort(this, "店铺头像张上传成功！");
				}
				
			}else{
				Tools.openToastShort(this, "店铺头像上传失败");
				
			}
			break;
		}
		return true;
	}

	@Override
	public void getParams_2() {
		// Needs findAll to have run first, because showData writes into the views it finds.
		bundle = this.getIntent().getExtras();
		if (ObjectUtil.isNotEmpty(bundle)) {
			store = (Store) bundle.getSerializable("store");
			if (ObjectUtil.isNotEmpty(store)) {
				this.showData(store);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the upload dialog so it is not left on a window that is going away.
		if(ObjectUtil.isNotEmpty(progressDialog)){
			progressDialog.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			// Checks run in order: name present, name free of script content, phone present; the
			// first failure shows a toast and nothing is sent.
			String shopName = "";
			//店铺名称
			if (ObjectUtil.isNotEmpty(edtShopName)) {
				shopName = edtShopName.getText().toString().trim();
			}
			if (!ObjectUtil.isNotEmpty(shopName)) {
				Tools.openToastShort(this, "店铺名称不能为空");
				return;
			}
			if (Tools.hasJSCode(shopName)) {
				Tools.openToastShort(this, "店铺名称" + getString(R.string.hasJSCode));
				return;
			}
			//联系方式
			String telephone = "";
			if (ObjectUtil.isNotEmpty(edtContact)) {
				telephone = edtContact.getText().toString().trim();
			}
			if (!ObjectUtil.isNotEmpty(telephone)) {
				Tools.openToastShort(this, "联系电话或手机不能为空");
				return;
			}
			//弹出加载框
			Tools.openTipDialog(this);
			// params is kept between clicks: it is created on first use and cleared before each
			// request, so no keys from an earlier call remain.
			if (!ObjectUtil.isNotEmpty(params)) {
				params = new LinkedHashMap<String, String>();
			}
			//参数设置
			params.clear();
			// Area id and address come from the Store, which the address screen may have replaced;
			// the name and phone come from the fields as typed.
			params.put("weshopid", String.valueOf(store.getWeShopId()));
			params.put("weshopname", shopName);
			params.put("telephone", telephone);
			params.put("areaid", String.valueOf(store.getAreaId()));
			params.put("address", store.getAddress_detail());
			// An empty string is sent when the Store holds no logo.
			String weShopLogo="";
			if(ObjectUtil.isNotEmpty(store.getWeShopLogo())){
				weShopLogo=store.getWeShopLogo();
			}
			params.put("weshoplogo",weShopLogo);
			params.put("type","1");
			ObjectUtil.startThreed(new ThreedRequest(handler, 0, params, "we_shop_myweshopedit"));
			break;
		case R.id.btnModifyThumb:
			//上传头像
			takePhoto();
			
			break;
		case R.id.rlAddr:
			//跳转到修改地址页面
			bundle=new Bundle();
			bundle.putSerializable("store", store);
			Tools.changeActivityForResult(this, MicrolifeMofifyAddrActivity.class,bundle, 0);
			break;
		}
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 4 from the address screen carries a whole Store that replaces the local one; only
		// the address text is refreshed on screen.
		if(requestCode==0&&resultCode==4){
			//获取地址
			store = (Store) data.getExtras().getSerializable("store");
			txtAddress.setText(store.getAddress());
		}
		if (requestCode == TAKE_PHOTO_REQUEST && resultCode == RESULT_OK) {
			doPhoto(data);
		} 
	}
	
	@Override
	public void findAll() {
	    titleText=(TextView)findViewById(R.id.titleText);
	    titleText.setText(R.string.mic_modify_doc);
		edtShopName = (EditText) findViewById(R.id.edtShopName);
		edtContact = (EditText) findViewById(R.id.edtContact);
		rlAddr = (RelativeLayout) findViewById(R.id.rlAddr);
		txtAddress = (TextView) findViewById(R.id.txtAddress);
		btnSave = (Button) findViewById(R.id.btn_save);
		thumb=(ImageView)findViewById(R.id.thumb);
		btnModifyThumb=(Button)findViewById(R.id.btnModifyThumb);
		
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		// The framework's onCreate is reached only through this method, because onCreate itself
		// calls onCreateInfo.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mic_modify_shop);
		progressDialog = new ProgressDialog(this);
		App.mImageWorker.setOnScreen("App",true);
	}

	@Override
	public void bindBtnEvent() {
		rlAddr.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnModifyThumb.setOnClickListener(this);
		
	}
	
	/**
	 * 赋值
	 * @param store
	 */
	private void showData(Store store){
		// The logo is fetched from the image server with a w=300 query, and only when a logo path
		// exists.
		if (ObjectUtil.isNotEmpty(store.getWeShopLogo())) {
			App.getInstance();
			App.mImageWorker.loadBitmap("http://203.0.113.10:82/" + store.getWeShopLogo()+"?w=300", thumb);
		}
		//店铺名
		String shopName = store.getWeShopName();
		// Each field is set even when the value is empty, so no text from an earlier state
		// remains.
		if (ObjectUtil.isNotEmpty(shopName)) {
			edtShopName.setText(shopName);
		} else {
			edtShopName.setText("");
		}
		//联系方式
		String contact = store.getTelephone();
		if (ObjectUtil.isNotEmpty(contact)) {
			edtContact.setText(contact);
		} else {
			edtContact.setText("");
		}
		//地址
		String addr = store.getAddress();
		if (ObjectUtil.isNotEmpty(addr)) {
			txtAddress.setText(addr);
		} else {
			txtAddress.setText("");
		}
	}
	
	private void toUploadFile(String picPath) {
		
		
		// The shared dialog is restyled as a determinate horizontal bar that starts at 0;
		// initUpload later supplies its maximum.
		progressDialog.setMessage("正在上传图片...");
		progressDialog.setTitle("上传中");
		progressDialog.setIcon(android.R.drawable.ic_dialog_info);
		progressDialog
				.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setIndeterminate(false);
		progressDialog.show();
		
		String fileKey = "uploadfile";
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this);

		Map<String, String> params = new HashMap<String, String>();
		// The form field isMobile=1 goes with the file under the key uploadfile; the listener set
		// above receives progress and completion.
		params.put("isMobile", "1");

		uploadUtil.uploadFile(picPath,fileKey,"http://203.0.113.10:82/upinformation.php", params);
		
	}
	
	private void takePhoto() {
		// The camera output goes to external storage, so it is launched only when that storage is
		// mounted.
		String sdStatus = Environment.getExternalStorageState();
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			ContentValues values = new ContentValues();
			// An empty row is inserted to get a Uri; passing it as EXTRA_OUTPUT makes the camera
			// save the full image there.
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, TAKE_PHOTO_REQUEST);
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}
	
	
	private void doPhoto(Intent data) {
		// Reset first, so a failed lookup cannot leave the previous photo's path in place.
		thumbPath = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		// 查询拍照图片在多媒体数据库中的路径
		Cursor cursor = null;
		if(ObjectUtil.isNotEmpty(photoUri)){
			cursor= this.getContentResolver().query(photoUri, proj, null, null, null);
		}else{
			 Tools.openToastShort(this, "获取不到图片，请检查存储卡。");
			return;
		}
		// 获得图片路径所在列的索引值
		if (cursor != null) {
			// The DATA column holds the image's file path; the first row is read for the inserted
			// Uri.
			int column_index = cursor.getColumnIndexOrThrow(proj[0]);
			// 将光标移至开头
			cursor.moveToFirst();
			// 最后根据索引值获取图片路径
			thumbPath = cursor.getString(column_index);
			cursor.close();
		}
		if (thumbPath != null) {
			// The upload is posted to the handler rather than started here; setImage then shrinks
			// the same file in place.
			handler.sendEmptyMessage(TO_UPLOAD_FILE);
			setImage(thumbPath);
		} else {
			Toast.makeText(this, "选择文件不正确!", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 压缩照片
	 * 
	 * @param path
	 */
	private void setImage(String path) {
		// Decodes at the app's cache size, overwrites the original file with a quality-90 JPEG,
		// and shows the bitmap in the logo view.
		Bitmap bitmap = ImageCache.decodeBitmap(path, App.cacheParams.reqWidth,
				App.cacheParams.reqHeight);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(new File(path));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		thumb.setImageBitmap(bitmap);
		
	}
	
	@Override
	public void onUploadDone(int responseCode, String message) {
		// Dismissed here and again in handleMessage; the code and reply text are forwarded so
		// handleMessage decides success.
		progressDialog.dismiss();
		 Message msg = Message.obtain();
		 msg.what = UPLOAD_FILE_DONE;
		 msg.arg1 = responseCode;
		 msg.obj = message;
		 handler.sendMessage(msg);

	}
	
	@Override
	public void onUploadProcess(int uploadSize) {
		 // Each progress report becomes a message, so the dialog is only changed inside
		 // handleMessage.
		 Message msg = Message.obtain();
		 msg.what = UPLOAD_IN_PROCESS;
		 msg.arg1 = uploadSize;
		 handler.sendMessage(msg);

	}

	@Override
	public void initUpload(int fileSize) {
		 // The total size becomes the dialog's maximum when handleMessage processes this message.
		 Message msg = Message.obtain();
		 msg.what = UPLOAD_INIT_PROCESS;
		 msg.arg1 = fileSize;
		 handler.sendMessage(msg);

	}
	

}
