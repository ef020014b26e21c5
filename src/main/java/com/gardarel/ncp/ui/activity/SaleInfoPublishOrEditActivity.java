/*
 * Form for publishing (flag 1) or editing (flag 2) a sale info with a title, content and up to
 * three photos. Photos come from the camera through a MediaStore Uri and are kept as local paths
 * in pathList. Thumbnails of an edited entry are kept in existUrlList. Push validates the form and
 * then runs a chain through the handler: TO_UPLOAD_FILE uploads pathList[index] with UploadUtil,
 * whose callbacks come back as UPLOAD_* messages. UPLOAD_FILE_DONE stores the returned server path
 * in urlList, advances index and posts TO_UPLOAD_FILE again until every path is done. submitShow
 * then sends the form, and a PUBLISHSALEINFO reply with code 0 sets result 4 and finishes.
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
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.gardarel.ncp.vo.SaleInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SaleInfoPublishOrEditActivity extends BaseActivity implements View.OnClickListener,
		UploadUtil.OnUploadProcessListener {

private static final int PUBLISHSALEINFO = 0;

private static final int TO_UPLOAD_FILE = 1;
private static final int UPLOAD_FILE_DONE = 2;
private static final int UPLOAD_INIT_PROCESS = 3;
private static final int UPLOAD_IN_PROCESS = 4;

/**
 * Position in pathList of the photo now uploading. It is static, so every instance shares it, and
 * it is reset to 0 when push starts a new chain.
 */
private static int index = 0;

/**
 * 1 publishes a new entry and 2 edits si. Other values build no request in submitShow.
 */
private int flag;

private SaleInfo si;

private ImageView ivTakePhoto;
private ImageButton ibPush;
private EditText etSaleinfoTitle;
private EditText etSaleinfoContent;
private LinearLayout llPhotos;

private ProgressDialog progressDialog;
private TextView titleText;

private Uri photoUri;

int margin;
int ivXWidth;

/**
 * Server paths returned by uploads in pathList order; in edit mode existUrlList is appended in
 * submitShow.
 */
private List<String> urlList;
/**
 * Server thumbnail paths of the edited entry still shown; the delete cross removes entries here.
 */
private List<String> existUrlList;

/**
 * Local file paths of taken photos, created lazily on the first photo.
 */
private List<String> pathList;

/**
 * Shared by every photo container, so all thumbnails get the same size and margins.
 */
RelativeLayout.LayoutParams rlLayoutParams;



@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	if (savedInstanceState != null) {
		// Restored so doPhoto can still query the camera output if the activity was recreated
		// while the camera app was open.
		photoUri = savedInstanceState.getParcelable("photoUri");
	}
	setContentView(R.layout.activity_saleinfo_publish_or_edit);
	bundle = getIntent().getExtras();
	if (ObjectUtil.isNotEmpty(bundle)) {
		flag = bundle.getInt("flag");
		si = (SaleInfo) bundle.getSerializable("saleInfo");
	}
	initView();
}

@Override
protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	outState.putParcelable("photoUri", photoUri);
}

@Override
protected void onDestroy() {
	if (ObjectUtil.isNotEmpty(progressDialog)) {
		progressDialog.cancel();
	}
	super.onDestroy();
}

private void initView() {
	progressDialog = new ProgressDialog(this);

	titleText = (TextView) findViewById(R.id.titleText);
	ivTakePhoto = (ImageView) findViewById(R.id.iv_take_photo);
	ibPush = (ImageButton) findViewById(R.id.ib_push);

	etSaleinfoTitle = (EditText) findViewById(R.id.et_saleinfo_title);
	etSaleinfoContent = (EditText) findViewById(R.id.et_saleinfo_content);
	llPhotos = (LinearLayout) findViewById(R.id.ll_photos);

	ivTakePhoto.setOnClickListener(this);
	ibPush.setOnClickListener(this);
	
	int screenWidth = Tools.getSceenInfo(this)[0];
	// Three photos across the screen after a 100 dp reserve, with the delete cross a quarter of a
	// photo wide. For a 1080 px screen where dip2px(this, 100) gives 300, photoWidth is (1080 -
	// 300) / 3 = 260 and ivXWidth is 65.
	int photoWidth = (screenWidth - Tools.dip2px(this, 100)) / 3;
	ivXWidth = photoWidth / 4;

	margin = Tools.dip2px(this, 20);

	rlLayoutParams = new RelativeLayout.LayoutParams(margin + photoWidth, photoWidth);
	rlLayoutParams.setMargins(margin, 0, margin, 0);
	// 2 = edit an existing sale info
	if (flag == 2) {
		titleText.setText(getString(R.string.title_saleinfo_edit));
		if (ObjectUtil.isNotEmpty(si)) {
			etSaleinfoTitle.setText(si.getTitle());
			etSaleinfoContent.setText(si.getContent());
			existUrlList = si.getThumbs();

			if (ObjectUtil.isNotEmpty(existUrlList)) {
				App.getInstance();
				// Remote thumbnails are loaded by the shared image worker in getPhotoLayout, one
				// container per existing URL.
				App.mImageWorker.setOnScreen("App", true);
				int count = existUrlList.size();
				for (int i = 0; i < count; i++) {
					llPhotos.addView(getPhotoLayout(existUrlList.get(i), true));
				}
			}

		}
	}
}

/**
 * Builds one thumbnail cell: the photo fills the cell and the delete cross sits in its top-right
 * corner. Remote thumbnails start with the placeholder and load asynchronously with a width query
 * of 300; local ones are decoded in getImageViewPhoto.
 */
private RelativeLayout getPhotoLayout(String thumbPath, boolean isUrl) {
	RelativeLayout rl = new RelativeLayout(this);
	rl.setLayoutParams(rlLayoutParams);

	ImageView iv = getImageViewPhoto(thumbPath, isUrl);

	rl.addView(iv);
	rl.addView(getImageViewX(thumbPath, isUrl));

	if (isUrl) {
		App.getInstance();
		App.mImageWorker.loadBitmap("http://203.0.113.10:82/" + thumbPath + "?w=300", iv);
	}
	return rl;
}

private ImageView getImageViewPhoto(String thumbPath, boolean isUrl) {
	ImageView ivPhoto = new ImageView(this);
	RelativeLayout.LayoutParams ivPhotoLayoutParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	ivPhotoLayoutParams.setMargins(margin / 2, 0, margin / 2, 0);

	ivPhoto.setLayoutParams(ivPhotoLayoutParams);
	ivPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
	ivPhoto.setImageDrawable(getResources().getDrawable(R.drawable.nophoto));

	if (!isUrl) {

		
		// Decodes at the app's requested cache size and writes the result back over the original
		// file as JPEG at quality 90. The later upload reads the same path, so it sends this
		// smaller image.
		Bitmap bitmap = ImageCache.decodeBitmap(thumbPath, App.cacheParams.reqWidth,
				App.cacheParams.reqHeight);

		try {
			FileOutputStream fos = new FileOutputStream(new File(thumbPath));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		ivPhoto.setImageBitmap(bitmap);
	}
	return ivPhoto;
}

private ImageView getImageViewX(final String thumbPath, final boolean isUrl) {
	ImageView ivX = new ImageView(this);
	RelativeLayout.LayoutParams ivxLayoutParams = new RelativeLayout.LayoutParams(ivXWidth,
			ivXWidth);
	ivxLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	ivxLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

	ivxLayoutParams.setMargins(0, 0, margin / 2, 0);

	ivX.setLayoutParams(ivxLayoutParams);

	// The tag carries the path so the click handler can remove the matching list entry. The
	// removal lowers the counts checked before taking a photo and the set of files uploaded on
	// push.
	ivX.setTag(thumbPath);
	ivX.setImageResource(R.drawable.iv_delete);
	ivX.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			llPhotos.removeView((View) v.getParent());
			if (isUrl) {
				existUrlList.remove(v.getTag());
			} else {
				pathList.remove(v.getTag());
			}
		}
	});

	return ivX;
}

/**
 * Builds the request parameters from the upload results and starts the request on a worker thread;
 * the reply arrives as PUBLISHSALEINFO.
 */
private void submitShow() {
	bundle = getIntent().getExtras();
	if (!ObjectUtil.isNotEmpty(params)) {
		params = new LinkedHashMap<String, String>();
	}
	params.clear();
	// 1 = publish a new sale info
	if (flag == 1) {
		params.put("weshopid", App.dataSharedPreferences.getString("weshopid", "0"));
		params.put("userid", App.dataSharedPreferences.getString("userid", "0"));
		params.put("title", etSaleinfoTitle.getText().toString().trim());
		params.put("content", etSaleinfoContent.getText().toString().trim());
		
		ObjectUtil.writeLog(urlList.toString());
		
		// Each non-empty URL becomes thumb1, thumb2 and so on by position, so an empty entry
		// leaves a gap in the numbering.
		for(int i = 0; i < urlList.size(); i++){
			if(ObjectUtil.isNotEmpty(urlList.get(i))){
				params.put("thumb" + (i+1), urlList.get(i));
			}
		}
		params.put("type", "1");
		
		Tools.openTipDialog(this);
		
		ObjectUtil.startThreed(new ThreedRequest(handler, PUBLISHSALEINFO, params, "we_shop_promotionadd"));
		
		
	} else if (flag == 2) {
		if(ObjectUtil.isNotEmpty(si) && ObjectUtil.isNotEmpty(si.getPromotionsid() + "")){
			params.put("promotionsid", si.getPromotionsid() + "");
			params.put("title", etSaleinfoTitle.getText().toString().trim());
			params.put("content", etSaleinfoContent.getText().toString().trim());
			
			if(ObjectUtil.isNotEmpty(existUrlList)){
				// New uploads come first, then the kept existing thumbnails, capped at three. For
				// example, one new upload plus two kept thumbnails gives thumb1 for the new one
				// and thumb2 and thumb3 for the kept ones.
				urlList.addAll(existUrlList);
			}
			
			int count;
			if(urlList.size() > 3){
				count = 3;
			} else {
				count = urlList.size();
			}
			for(int i = 0; i < count; i++){
				if(ObjectUtil.isNotEmpty(urlList.get(i))){
					params.put("thumb" + (i+1), urlList.get(i));
				}
			}
			
			params.put("type", "1");
			
			Tools.openTipDialog(this);
			
			ObjectUtil.startThreed(new ThreedRequest(handler, PUBLISHSALEINFO, params, "we_shop_promotionedit"));
		}
		
	}
}

/**
 * 上传图片至服务器
 * 
 * @param picPath
 *            图片路径
 */
private void toUploadFile(String picPath) {
	// Progress starts at 0; initUpload and onUploadProcess later set the maximum and the current
	// value through the handler.
	progressDialog.setMessage("正在上传第" + (index + 1) + "张图片...");

	progressDialog.setTitle("上传中");
	int icon = android.R.drawable.ic_dialog_info;
	progressDialog.setIcon(icon);
	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	progressDialog.setProgress(0);
	progressDialog.setIndeterminate(false);
	progressDialog.show();
	String fileKey = "uploadfile";
	UploadUtil uploadUtil = UploadUtil.getInstance();
	uploadUtil.setOnUploadProcessListener(this);
	Map<String, String> params = new HashMap<String, String>();
	params.put("isMobile", "1");
	uploadUtil.uploadFile(picPath, fileKey, "http://203.0.113.10:82/upinformation.php", params);
}

/** 拍照 */
private void takePhoto() {
	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// An empty MediaStore row gives the camera a Uri to write the full-size image to, and
		// doPhoto later resolves that Uri to a file path.
		ContentValues values = new ContentValues();
		photoUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				values);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, 1001);
	} else {
		Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
	}
}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Only RESULT_OK is acted on, and any request code is treated as the camera result.
	switch (resultCode) {
	case RESULT_OK:
		doPhoto(requestCode, data);
		break;
	}
	super.onActivityResult(requestCode, resultCode, data);
}

/**
 * 拍照后，获取图片的路径
 * 
 * @param requestCode
 * @param data
 */
private void doPhoto(int requestCode, Intent data) {
	String thumbPath = null;

	String[] pojo = { MediaStore.Images.Media.DATA };
	// Reads the DATA column of the inserted row to get the file path on disk. With no cursor or a
	// null path the photo is rejected with a toast.
	Cursor cursor = getContentResolver().query(photoUri, pojo, null, null, null);
	if (cursor != null) {
		int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
		cursor.moveToFirst();
		thumbPath = cursor.getString(columnIndex);
		cursor.close();
	}
	if (thumbPath != null) {
		if (!ObjectUtil.isNotEmpty(pathList)) {
			pathList = new LinkedList<String>();
		}
		pathList.add(thumbPath);
		llPhotos.addView(getPhotoLayout(thumbPath, false));

	} else {
		Toast.makeText(this, "选择文件不正确!", Toast.LENGTH_LONG).show();
	}

}

@Override
public void onClick(View v) {
	switch (v.getId()) {
	case R.id.iv_take_photo:
		// Kept thumbnails and new photos together may not exceed three.
		int existNum = ObjectUtil.isNotEmpty(existUrlList) ? existUrlList.size() : 0;
		int localPhotoNum = ObjectUtil.isNotEmpty(pathList) ? pathList.size() : 0;
		
		if(existNum + localPhotoNum < 3){
			takePhoto();
		} else {
			Tools.openToastLong(this, "为保证您的效率及体验，只能发三张以内的照片！");
		}
		break;
	case R.id.ib_push:
		// Checks title and then content: each must be non-empty, at least 5 characters and pass
		// Tools.hasJSCode. At least one photo, new or kept, is also required. Each failure shows
		// its own toast and stops the push.
		String strTitle = "";
		if(ObjectUtil.isNotEmpty(etSaleinfoTitle)){
			strTitle = etSaleinfoTitle.getText().toString().trim();
		}
		if(ObjectUtil.isNotEmpty(strTitle)){
			if(strTitle.length() >= 5){
				if(!Tools.hasJSCode(strTitle)){
					
					String strCon = "";
					if(ObjectUtil.isNotEmpty(etSaleinfoContent)){
						strCon = etSaleinfoContent.getText().toString().trim();
					}
					if(ObjectUtil.isNotEmpty(strCon)){
						if(strCon.length() >= 5){
							if(!Tools.hasJSCode(strCon)){
								
								if((ObjectUtil.isNotEmpty(pathList) || ObjectUtil.isNotEmpty(existUrlList))){
									// Resets the chain so a repeated push uploads from the first
									// photo and rebuilds urlList from nothing.
									index = 0;
									
									if (!ObjectUtil.isNotEmpty(urlList)) {
										urlList = new LinkedList<String>();
									} else {
										urlList.clear();
									}
									
									handler.sendEmptyMessage(TO_UPLOAD_FILE);
									
								} else {
									Tools.openToastLong(this, "促销图片至少要1张,最多3张！");
								}
							} else {
								Tools.openToastShort(this, "促销内容" + getString(R.string.hasJSCode));
							}
						} else {
							Tools.openToastShort(this, getString(R.string.content_too_short));
						}
					} else {
						Tools.openToastShort(this, getString(R.string.content_cannot_be_empty));
					}
					
					
					
				} else {
					Tools.openToastShort(this, "信息标题" + getString(R.string.hasJSCode));
				}
			} else {
				Tools.openToastShort(this, getString(R.string.title_too_short));
			}
		
			
		} else {
			Tools.openToastShort(this, getString(R.string.title_cannot_be_empty));
		}
		break;
	}
}

private Handler handler = new Handler() {
	public void handleMessage(android.os.Message msg) {
		switch (msg.what) {
		case PUBLISHSALEINFO:
			ProgressDialogUtil.hideDialog();
			JSONObject jsonObject = Tools.responseOriginalJsonObject(msg, SaleInfoPublishOrEditActivity.this);
			if(ObjectUtil.isNotEmpty(jsonObject)){
				switch (Tools.getJsonCode(jsonObject)) {
				case 0:
					Tools.openToastShort(SaleInfoPublishOrEditActivity.this, flag == 1 ? "发布成功！" : "编辑成功！");
					setResult(4);
					finish();
					break;
				case 606:
					Tools.openToastShort(SaleInfoPublishOrEditActivity.this, getString(R.string.hasJSCode));
					break;
					
				default:
					Tools.openToastShort(SaleInfoPublishOrEditActivity.this, flag == 1 ? "发布失败,请重试！" : "编辑失败,请重试！");
					break;
				}
			}
			
			break;

		case TO_UPLOAD_FILE:
			int count = 0;
			// Skips empty paths and uploads the first non-empty one from index on. With no local
			// photos count stays 0, so 0 + 1 > 0 submits at once. With two photos, after both
			// finish index is 2, the loop does not run, and 3 > 2 submits.
			if (ObjectUtil.isNotEmpty(pathList)) {
				count = pathList.size();
				for (int i = index; i < count; i++) {
					index = i;
					if (ObjectUtil.isNotEmpty(pathList.get(i))) {
						toUploadFile(pathList.get(i));
						break;
					}
				}
			}
			if (((index + 1) > count)) {
				submitShow();
			}
			break;

		case UPLOAD_FILE_DONE:
			// A response code of 1 counts as success. The text after the first ':' is taken as the
			// server path; a reply without ':' adds nothing.
			if (msg.arg1 == 1) {
				String[] temp = ((String) msg.obj).split(":");
				if (temp.length > 1) {
					urlList.add(temp[1]);
					Tools.openToastShort(SaleInfoPublishOrEditActivity.this, "第" + (index + 1) + "张上传成功！");
				}
			} else {
				Tools.openToastShort(SaleInfoPublishOrEditActivity.this, "第" + (index + 1) + "张上传失败");
			}
			// The chain advances after a failure too, so the remaining photos still upload and the
			// failed one is simply missing from urlList.
			index++;
			handler.sendEmptyMessageDelayed(TO_UPLOAD_FILE, 0);

			String result = "响应码：" + msg.arg1 + "\n响应信息：" + msg.obj + "\n耗时："
					+ UploadUtil.getRequestTime() + "秒";
			ObjectUtil.writeLog("Done", result);

			break;

		case UPLOAD_IN_PROCESS:
			progressDialog.setProgress(msg.arg1);
			break;

		case UPLOAD_INIT_PROCESS:
			progressDialog.setMax(msg.arg1);
			break;
		}
	};
};

@Override
public void onUploadDone(int responseCode, String message) {
	progressDialog.dismiss();
	Message msg = Message.obtain();
	msg.what = UPLOAD_FILE_DONE;
	msg.arg1 = responseCode;
	msg.obj = message;
	handler.sendMessage(msg);
}

@Override
public void onUploadProcess(int uploadSize) {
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

}
