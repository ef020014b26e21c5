/*
 * Lets the user take up to three photos and write a review text for one purchased item, then
 * uploads the photos one at a time and submits the review. A submit click validates the text,
 * resets the static thumbs and index, and posts TO_UPLOAD_FILE. Each finished upload arrives as
 * UPLOAD_FILE_DONE, stores the returned name in thumbs[index] and starts the next path. After the
 * last path, submitShow sends the joined names and the text. When the server answers with code 0,
 * the activity returns the goods with result 12. UploadUtil progress callbacks are relayed through
 * handler to a ProgressDialog.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.gardarel.ncp.vo.Goods;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderShowActivity extends BaseActivity implements View.OnClickListener, UploadUtil.OnUploadProcessListener {
	/**
	 * SUBMITSHOW equals 0, which is the literal case 0 in the handler below.
	 */
	private static final int SUBMITSHOW = 0;
	private static final int TO_UPLOAD_FILE = 1;
	private static final int UPLOAD_FILE_DONE = 2;
	private static final int UPLOAD_INIT_PROCESS = 3;
	private static final int UPLOAD_IN_PROCESS = 4;

	private EditText etUseIdea;
	private Button btnSubmit;
	private LinearLayout llPhotos;
	private Uri photoUri;
	private List<String> pathList;
	/**
	 * Both are static, so they outlive a single instance; onClick resets them before each upload
	 * run, and index goes back to 0 after submitShow.
	 */
	private static String[] thumbs;
	private static int index = 0;
	private ImageView ivTakePhoto;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Case 0 is the SUBMITSHOW reply from the thread started in submitShow.
			case 0:
				ProgressDialogUtil.hideDialog();
				JSONObject jsonObject = Tools.responseOriginalJsonObject(msg, OrderShowActivity.this);
				if (ObjectUtil.isNotEmpty(jsonObject)) {
					int code = Tools.getJsonCode(jsonObject);
					switch (code) {
					case 0:
						Tools.openToastShort(OrderShowActivity.this, "晒单成功！");
						Bundle bundle = new Bundle();
						bundle.putSerializable("goods", goods);
						Intent intent = new Intent();
						intent.putExtras(bundle);
						// Result 12 with the goods lets OrderInfoActivity find that goods entry
						// and set its optionstatus to 1.
						setResult(12, intent);
						finish();
						break;
					case 606:
						Tools.openToastShort(OrderShowActivity.this, getString(R.string.hasJSCode));
						break;
					default:
						Tools.openToastShort(OrderShowActivity.this, "晒单失败,请重试！");
						break;
					}
				}
				break;
			case TO_UPLOAD_FILE:
				// Resumes at index and uploads the first non-empty path; index is left on that
				// path so UPLOAD_FILE_DONE knows which slot to fill.
				for (int i = index; i < pathList.size(); i++) {
					index = i;
					if (ObjectUtil.isNotEmpty(pathList.get(i))) {
						toUploadFile(pathList.get(i));
						break;  
					}
				}
				// Only reached with index + 1 > size when the loop did not run, i.e. index already
				// at or past the end; then the review is submitted without further uploads.
				if (index + 1 > pathList.size()) {
					submitShow();
					index = 0;
				}
				break;
			case UPLOAD_FILE_DONE:
				/*
				 * 上传响应
				 */

				if (msg.arg1 == 1) { // 上传成功

					// Keeps the text after the first colon of the reply, e.g. "a:b" stores "b"; a
					// reply without a colon leaves the slot null, and submitShow skips nulls.
					String[] temp = ((String) msg.obj).split(":");
					if (temp.length > 1) {
						thumbs[index] = temp[1];
						Tools.openToastShort(OrderShowActivity.this, "第" + (index + 1) + "张上传成功！");
					}

				} else { // 上传出错
					Tools.openToastShort(OrderShowActivity.this, "第" + (index + 1) + "张上传失败");
				}
				// Advances past the finished photo whether it succeeded or failed, so one failed
				// upload does not stop the rest.
				index = index + 1;

				while (index < pathList.size()) {
					if (ObjectUtil.isNotEmpty(pathList.get(index))) {
						toUploadFile(pathList.get(index));
						break;
					} else {
						index = index + 1;
					}
				}
				// Once no path is left, submitShow runs exactly once and index is reset for the
				// next submit.
				if (index > pathList.size() - 1) {
					submitShow();
					index = 0;
				}

				String result = "响应码：" + msg.arg1 + "\n响应信息：" + msg.obj + "\n耗时：" + UploadUtil.getRequestTime() + "秒";
				ObjectUtil.writeLog("Done", result);
				break;
			case UPLOAD_INIT_PROCESS:
				// Set from initUpload's file size so UPLOAD_IN_PROCESS values fill the bar
				// proportionally.
				progressDialog.setMax(msg.arg1);
				break;
			case UPLOAD_IN_PROCESS:
				progressDialog.setProgress(msg.arg1);

				break;
			default:
				break;
			}
		};
	};
	private Goods goods;
	private ProgressDialog progressDialog;
	RelativeLayout.LayoutParams rlLayoutParams;
	int ivXWidth;
	int margin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		setContentView(R.layout.activity_order_show);
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	protected void onDestroy() {
		if (ObjectUtil.isNotEmpty(progressDialog))
			progressDialog.cancel();
		super.onDestroy();
	}

	private void initView() {
		progressDialog = new ProgressDialog(this);
		ivTakePhoto = (ImageView) findViewById(R.id.iv_take_photo);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		etUseIdea = (EditText) findViewById(R.id.et_use_idea);
		llPhotos = (LinearLayout) findViewById(R.id.ll_photos);
		ivTakePhoto.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);

		// 计算控件的大小
		int screenWidth = Tools.getSceenInfo(this)[0];
		// Three photos share the width left after 100dp. For example, if the screen is 1080px and
		// dip2px gives 300 for 100 and 60 for 20, photoWidth is 260, the delete icon is 65, and
		// each cell is 320x260 with 60px side margins.
		int photoWidth = (screenWidth - Tools.dip2px(this, 100)) / 3;
		ivXWidth = photoWidth / 4;
		margin = Tools.dip2px(this, 20);
		rlLayoutParams = new RelativeLayout.LayoutParams(margin + photoWidth, photoWidth);
		rlLayoutParams.setMargins(margin, 0, margin, 0);

	}

	private RelativeLayout getPhotoLayout(String thumbPath) {
		RelativeLayout rl = new RelativeLayout(this);
		rl.setLayoutParams(rlLayoutParams);
		rl.addView(getImageViewPhoto(thumbPath));
		rl.addView(getImageViewX(thumbPath));
		return rl;
	}

	private ImageView getImageViewPhoto(String thumbPath) {
		ImageView ivPhoto = new ImageView(this);

		RelativeLayout.LayoutParams ivPhotoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		ivPhotoLayoutParams.setMargins(margin / 2, 0, margin / 2, 0);
		ivPhoto.setLayoutParams(ivPhotoLayoutParams);

		ivPhoto.setScaleType(ImageView.ScaleType.FIT_START);
		// The decoded bitmap is written back over the original file as JPEG at quality 90, so the
		// file later uploaded is this re-encoded copy.
		Bitmap bitmap = ImageCache.decodeBitmap(thumbPath, App.cacheParams.reqWidth, App.cacheParams.reqHeight);
		try {
			FileOutputStream fos = new FileOutputStream(new File(thumbPath));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ivPhoto.setImageBitmap(bitmap);
		return ivPhoto;
	}

	private ImageView getImageViewX(String thumbPath) {
		ImageView ivX = new ImageView(this);
		RelativeLayout.LayoutParams ivxLayoutParams = new RelativeLayout.LayoutParams(ivXWidth, ivXWidth);
		ivxLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ivxLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		ivxLayoutParams.setMargins(0, 0, margin / 2, 0);
		ivX.setLayoutParams(ivxLayoutParams);
		// The tag carries the path so the click handler can drop the same entry from pathList that
		// it removes from the layout.
		ivX.setTag(thumbPath);
		ivX.setImageResource(R.drawable.iv_delete);
		ivX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The parent is the RelativeLayout from getPhotoLayout, so the photo and its
				// delete icon go away together.
				llPhotos.removeView((View) v.getParent());
				pathList.remove(v.getTag());
			}
		});
		return ivX;
	}

	private void submitShow() {
		// Joins the non-empty names with "|" and drops the trailing one; for example {"a", null,
		// "b"} gives "a|b", and all-null gives "".
		String thumb = "";
		for (String temp : thumbs) {
			if (ObjectUtil.isNotEmpty(temp)) {
				thumb += temp + "|";
			}
		}
		if (thumb.lastIndexOf("|") != -1) {
			thumb = thumb.substring(0, thumb.lastIndexOf("|"));
		}

		// Both "goods" and "itemid" come from the extras OrderInfoActivity put into the launching
		// bundle.
		bundle = getIntent().getExtras();
		goods = (Goods) bundle.getSerializable("goods");
		if (ObjectUtil.isNotEmpty(goods)) {
			if (!ObjectUtil.isNotEmpty(params)) {
				params = new LinkedHashMap<String, String>();
			}
			params.clear();
			params.put("userid", App.dataSharedPreferences.getString("userid", "0"));
			params.put("itemid", bundle.getString("itemid"));
			params.put("productid", goods.getGoodsId() + "");
			params.put("skuid", goods.getSku_id() + "");
			params.put("thumb", thumb);
			// The fallback comment applies only if the field is empty; the submit check in onClick
			// already requires at least five characters.
			params.put("comment", ObjectUtil.isNotEmpty(etUseIdea.getText()) ? etUseIdea.getText().toString().trim() : "好东西！");
			params.put("type", "1");
			// The reply returns to handler as what = SUBMITSHOW (0).
			ObjectUtil.startThreed(new ThreedRequest(handler, SUBMITSHOW, params, "usersaveshowbuy"));
			Tools.openTipDialog(this);
		}

	}

	private void toUploadFile(String picPath) {
		// index is the slot being uploaded, so the message shows it counting from one.
		progressDialog.setMessage("正在上传第" + (index + 1) + "张图片...");
		progressDialog.setTitle("上传中");

		progressDialog.setIcon(android.R.drawable.ic_dialog_info);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setIndeterminate(false);

		progressDialog.show();
		String fileKey = "uploadfile";
		UploadUtil uploadUtil = UploadUtil.getInstance();
		// The listener is set on the shared UploadUtil instance before each upload, so its
		// callbacks reach this activity.
		uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态

		Map<String, String> params = new HashMap<String, String>();
		params.put("isMobile", "1");
		uploadUtil.uploadFile(picPath, fileKey, "http://203.0.113.10:82/upinformation.php", params);
	}

	private void takePhoto() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			// An empty MediaStore row provides the URI the camera writes into; photoUri is kept in
			// onSaveInstanceState because the activity may be recreated while the camera is in
			// front.
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, 1001);
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result is treated as a finished photo; other results are passed to the superclass
		// only.
		if (resultCode == RESULT_OK) {
			// 拍照
			doPhoto(requestCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void doPhoto(int requestCode, Intent data) {
		String thumbPath = null;
		String[] pojo = { MediaStore.Images.Media.DATA };
		// The file path is read from the DATA column of photoUri; if the query yields no cursor,
		// thumbPath stays null and an error toast is shown.
		Cursor cursor = getContentResolver().query(photoUri, pojo, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
			cursor.moveToFirst();
			thumbPath = cursor.getString(columnIndex);
			cursor.close();
		}

		if (thumbPath != null) {
			// The list is created lazily on the first photo, so it can still be null when onClick
			// checks it.
			if (!ObjectUtil.isNotEmpty(pathList)) {
				pathList = new LinkedList<String>();
			}
			pathList.add(thumbPath);
			llPhotos.addView(getPhotoLayout(thumbPath));
		} else {
			Toast.makeText(this, "选择文件不正确!", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_take_photo:

			// A new photo is allowed only while fewer than three paths exist, which keeps pathList
			// within the three slots of thumbs.
			if (!ObjectUtil.isNotEmpty(pathList) || (ObjectUtil.isNotEmpty(pathList) && pathList.size() < 3)) {
				takePhoto();
			} else {
				Tools.openToastLong(this, "为保证您晒单的效率及体验，只能晒三张以内的照片！");
			}
			break;
		case R.id.btn_submit:

			String userIdea = "";
			if (ObjectUtil.isNotEmpty(etUseIdea)) {
				userIdea = etUseIdea.getText().toString().trim();
			}
			// Checks run in order: empty text, fewer than 5 characters, script content, then at
			// least one photo; only the first failure is reported.
			if (!ObjectUtil.isNotEmpty(userIdea)) {
				Tools.openToastShort(this, "心得不能为空!");
			} else if (userIdea.length() < 5) {
				Tools.openToastShort(this, "心得字数不能小于5个字!");
			} else if (Tools.hasJSCode(userIdea)) {
				Tools.openToastShort(this, "心得" + getString(R.string.hasJSCode));
			} else if (!ObjectUtil.isNotEmpty(pathList)) {
				Tools.openToastShort(this, "晒单至少要1张照片,最多3张照片！");
			} else {
				// A fresh three-slot array and index 0 start a new upload run from the first path.
				thumbs = null;
				thumbs = new String[3];
				index = 0;
				handler.sendEmptyMessage(TO_UPLOAD_FILE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		// The dialog is dismissed after each file; toUploadFile shows it again for the next one.
		progressDialog.dismiss();
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
		// Callbacks are posted as messages so the dialog changes run on the thread that owns
		// handler.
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
