/*
 * Shows a splash screen that asks the server for the current version. It may download and install
 * a newer package, and otherwise opens MainActivity after a delay. The version reply is handled in
 * handleMessage: a new version of type 1 or 2 opens a dialog, and every other outcome posts this
 * Runnable, whose run starts the main screen only while flag is set. The static flags link the
 * screen and the download thread. isUpdating holds back the delayed start in onResume, and
 * clearing it ends the download loop. isDownloadComplete gates installation, which also needs a
 * matching package name and signature.
 */
package com.gardarel.ncp.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.update.UpdateInfo;
import com.gardarel.ncp.update.VersionUtil;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity implements Runnable,
		Handler.Callback {
	private TextView tvCheckingUpdate;
	private UpdateInfo updateInfo;
	/**
	 * Set in onResume and cleared in onStop and by run, so a delayed start fires only while
	 * visible and only once.
	 */
	private static boolean flag;
	// 是否正在检查或下载更新，置为false时中止下载
	private static boolean isUpdating;
	/**
	 * Written by getFileFromServer on the download thread and read there before installing.
	 */
	private static boolean isDownloadComplete = false;
	private Thread thread;
	private static final int POSTDELAYMILLIS = 1000;// 延迟启动主界面
	/**
	 * Message codes for the version reply and for a failed download or rejected package.
	 */
	private static final int CHECKUPDATECODE = 0;
	private static final int DOWN_ERROR = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreateInfo(savedInstanceState);
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
	}

	@Override
	public void findAll() {
		tvCheckingUpdate = (TextView) findViewById(R.id.tv_checking_update);
	}

	@Override
	public void getParams_2() {
		// Set before the request so that onResume does not post the start while the check is
		// pending.
		isUpdating = true;
		if (!ObjectUtil.isNotEmpty(params)) {
			params = new LinkedHashMap<String, String>();
		}
		params.clear();
		try {
			// 取版本信息
			params.put("versioncode", VersionUtil.getVersionCode(App.getInstance())+"");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		params.put("type", "1");

	}

	@Override
	public void defaultRequest() {
		ObjectUtil.startThreed(new ThreedRequest(handler, CHECKUPDATECODE, params,
				"common_version"));
	}

	@Override
	public boolean handleMessage(Message msg) {
		// A reply that comes after the user has left this screen has no window to show on.
		if (isFinishing()) {
			return true;
		}
		switch (msg.what) {
		// The label changes before parsing, so it is shown even when the reply is empty.
		case CHECKUPDATECODE:
			tvCheckingUpdate.setText(getString(R.string.tv_updating));
			JSONObject jsonObject = Tools.responseDataJsonObject(msg, this);
			if (ObjectUtil.isNotEmpty(jsonObject)) {
				if (!ObjectUtil.isNotEmpty(updateInfo)) {
					updateInfo = new UpdateInfo();
				}
				updateInfo.setType(jsonObject.optString("type"));
				updateInfo.setVersioncode(jsonObject.optString("versioncode"));
				updateInfo.setVersionpath(jsonObject.optString("versionpath"));
				// The version is stored before any dialog shows, so each new version prompts only
				// once: stored "5" with reply "5" skips, and reply "6" is stored and may prompt.
				if (ObjectUtil.isNotEmpty(App.dataSharedPreferences.getString(
						"version", ""))
						&& App.dataSharedPreferences.getString("version", "")
								.equals(updateInfo.getVersioncode())) {
				} else {
					App.dataSharedPreferences.edit()
							.putString("version", updateInfo.getVersioncode())
							.commit();
					if (ObjectUtil.isNotEmpty(updateInfo.getType())
							&& !updateInfo.getType().equals("0")) {
						if (updateInfo.getType().equals("1")) {
							showUpdataDialog(updateInfo.getVersioncode());
							// Returning here skips the delayed start; the dialog buttons decide
							// what happens next.
							return true;
						} else if (updateInfo.getType().equals("2")) {
							showUpdataDialog(updateInfo.getVersioncode());
							return true;
						}
					}
				}
			}
			break;
		case DOWN_ERROR:
			Tools.openToastShort(this, "下载更新失败，请查看网络");
			break;

		}
		// Reached on no update, type 0, an already-seen version, a failed download or an empty
		// reply.
		tvCheckingUpdate.setText(getString(R.string.entering_hjx));
		isUpdating=false;
		handler.postDelayed(this, POSTDELAYMILLIS);
		return true;
	}

	@Override
	protected void onStop() {
		flag = false;
		// Removing the pending start keeps the main screen from opening in the background;
		// onResume posts it again unless an update is running.
		handler.removeCallbacks(this);
		super.onStop();
	}

	@Override
	public void onResume() {
		flag = true;
		if(!isUpdating){
			handler.postDelayed(this, POSTDELAYMILLIS);
		}
		super.onResume();
	}

	@Override
	public void run() {
		if (flag) {
			flag = false;
			Tools.changeActivity(this, MainActivity.class, null);
			this.finish();
		}
	}

	protected void showUpdataDialog(String version) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("版本升级");
		builder.setMessage("发现新版本:\tv" + version);
		// Not cancelable, so only the two buttons can close it, and each one leads on to the
		// start.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downLoadApk();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				isUpdating = false;
				tvCheckingUpdate.setText(getString(R.string.entering_hjx));
				handler.postDelayed(WelcomeActivity.this, POSTDELAYMILLIS * 2);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	protected void downLoadApk() {
		isUpdating = true;
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// Runs the download off the main thread; pd and updateInfo are shared with it.
		thread = new Thread() {
			@Override
			public void run() {
				try {
					isDownloadComplete = false;
					File file = getFileFromServer(updateInfo.getVersionpath(), pd);
					// A partial or cancelled file is never checked or installed.
					if (isDownloadComplete) {
						// 只有完整的下载完成方才安装
						if (hasSameSignature(WelcomeActivity.this, file)) {
							installApk(file);
						} else {
							file.delete();
							handler.sendEmptyMessage(DOWN_ERROR);
						}
					}
					// Dismissing pd triggers the listener below, which posts the delayed start.
					pd.dismiss();
				} catch (Exception e) {
					pd.dismiss();
					handler.sendEmptyMessage(DOWN_ERROR);
					e.printStackTrace();
				}
			}
		};
		thread.start();
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// If the download is still running when the dialog closes, clearing isUpdating
				// makes the loop stop after its current chunk.
				if(thread.isAlive()){
					isUpdating = false;
					thread = null;
				}
				tvCheckingUpdate.setText(getString(R.string.entering_hjx));
				handler.postDelayed(WelcomeActivity.this, POSTDELAYMILLIS * 2);
			}
		});
	}

	/**
	 * Returns false for an unreadable archive, an unsigned one, a different package name, or this
	 * app's own package not being found; otherwise it compares both signature arrays element by
	 * element and in order.
	 */
	public static boolean hasSameSignature(Context context, File file) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo own = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Hands the archive to the system installer and closes the splash screen.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
		finish();
	}

	/*
	 * 从服务器中下载APK
	 */
	public static File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		// 如果相等的话表示SD卡存在
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			// 获取文件的总长度
			int fileLength = conn.getContentLength();
			pd.setMax(fileLength);
			InputStream is = null;
			FileOutputStream fos = null;
			BufferedInputStream bis = null;
			try {
				// 获取到文件流
				is = conn.getInputStream();
				// The app's own folder, which other apps can't write, so the file checked is
				// the file installed.
				File file = new File(App.getInstance().getExternalFilesDir(null),
						"hjxMall.apk");
				fos = new FileOutputStream(file);
				bis = new BufferedInputStream(is);
				// Copies 1 KB at a time, updating pd after each chunk, and checks isUpdating so a
				// cancel takes effect within one chunk.
				byte[] buffer = new byte[1024];
				int len;
				int total = 0;
				while ((len = bis.read(buffer)) != -1) {
					// 把数据写入到文件中
					fos.write(buffer, 0, len);
					total += len;
					pd.setProgress(total);
					// 取消下载而强行退出下载服务
					if (!isUpdating) {
						break;
					}
				}
				// 下载成功完成
				if (total == fileLength || (fileLength < 0 && isUpdating)) {
					isDownloadComplete = true;
				}
				return file;
			} finally {
				if (fos != null) {
					fos.close();
				}
				if (bis != null) {
					bis.close();
				}
				if (is != null) {
					is.close();
				}
				conn.disconnect();
			}
		} else {
			// With no storage the result is null, and isDownloadComplete stays false, so no
			// install is tried.
			return null;
		}
	}
}
