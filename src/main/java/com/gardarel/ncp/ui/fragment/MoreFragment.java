/*
 * Shows a four-entry menu; its version entry checks the server for a newer build, then downloads
 * and installs it. The version request replies through the static handler built in onCreateView,
 * and handleMessage opens a confirm dialog when the reply's type is 1 or 2. Confirming starts
 * downLoadApk, whose background thread streams the package with getFileFromServer while a progress
 * dialog tracks it. The static isUpdating and isDownloadComplete flags carry cancellation and
 * completion between the dialog, the thread and the read loop. Only a file that
 * WelcomeActivity.hasSameSignature accepts is installed; a rejected file is deleted and, like any
 * exception, posts DOWN_ERROR for a toast.
 */
package com.gardarel.ncp.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.MoreListAdapter;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.ui.activity.HelpActivity;
import com.gardarel.ncp.ui.activity.MainActivity;
import com.gardarel.ncp.ui.activity.WelcomeActivity;
import com.gardarel.ncp.update.UpdateInfo;
import com.gardarel.ncp.update.VersionUtil;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class MoreFragment extends Fragment implements Handler.Callback {
	private ListView lv_more;
	private MoreListAdapter mlAdapter;
	/**
	 * Labels in list order; the item click switch maps positions 0 to 3 onto these entries, so
	 * changing the order of one means changing the other.
	 */
	private int[] itemName = { R.string.about_us, R.string.help_center, R.string.check_version, R.string.service_tel };

	/**
	 * Download thread; the dismiss listener checks whether it is alive and then drops it.
	 */
	private Thread thread;
	/**handler检查更新的what值*/
	private static final int CHECKUPDATECODE = 0;
	/**更新的错误标ID*/
	private final static int DOWN_ERROR = 1;

	/** 更新信息实体 */
	private UpdateInfo updateInfo;
	/** true 正在下载 ，false 停止下载 */
	private static boolean isUpdating = false;
	/** true 下载完毕 ，false 下载未完成 */
	private static boolean isDownloadComplete = false;

	/**
	 * Static so the request can be sent to MoreFragment.handler; each onCreateView replaces it
	 * with one bound to the current fragment.
	 */
	private static Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		handler = new Handler(this);
		View view = inflater.inflate(R.layout.fragment_more, container, false);
		lv_more = (ListView) view.findViewById(R.id.list_more);
		mlAdapter = new MoreListAdapter(getActivity(), itemName);
		lv_more.setAdapter(mlAdapter);
		lv_more.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				switch (position) {
				case 0:// 关于我们
					// About-us is shown by MainActivity through its static handler, not by this
					// fragment.
					MainActivity.mHandler.sendEmptyMessage(MainActivity.ABOUTUS);
					break;
				case 1:
					startActivity(new Intent(getActivity(), HelpActivity.class));
					break;
				case 2:
					Tools.openTipDialog(getActivity());
					Map<String, String> params = new LinkedHashMap<String, String>();
					try {
						// If the package lookup fails, versioncode is left out and the request is
						// still sent with type alone.
						params.put("versioncode", VersionUtil.getVersionCode(App.getInstance()) + "");
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					params.put("type", "1");
					// The reply returns to handleMessage under CHECKUPDATECODE, which also hides
					// the tip dialog opened above.
					ObjectUtil.startThreed(new ThreedRequest(MoreFragment.handler, CHECKUPDATECODE, params, "common_version"));
					break;
				case 3:
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
					startActivity(intent);
					break;
				}
			}
		});
		return view;
	}

	/**
	 * Shows the version string from the reply after a v; confirming starts the download, while
	 * cancelling only closes the dialog.
	 */
	protected void showUpdataDialog(String version) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("版本升级");
		builder.setMessage("发现新版本:\t" + "v" + version);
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
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	protected void downLoadApk() {
		// Set before the thread starts so the read loop in getFileFromServer keeps going; clearing
		// it is how a dismissal stops the download.
		isUpdating = true;
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		thread = new Thread() {
			@Override
			public void run() {
				try {
					// Reset on each run, so an earlier finished download cannot let a partial file
					// through.
					isDownloadComplete = false;
					// Returns null when external storage is not mounted; isDownloadComplete then
					// stays false and only the dialog closes.
					File file = getFileFromServer(updateInfo.getVersionpath(), pd);
					if (isDownloadComplete) {
						// 与启动页一样，签名相同才安装
						if (WelcomeActivity.hasSameSignature(App.getInstance(), file)) {
							installApk(file);
						} else {
							// A file that fails the signature check is deleted before the error is
							// posted.
							file.delete();
							handler.sendEmptyMessage(DOWN_ERROR);
						}
					}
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
				// Only a running download is stopped: with isUpdating false the read loop breaks
				// after its current chunk, the byte count falls short, and the file is not
				// installed.
				if (thread.isAlive()) {
					isUpdating = false;
					thread = null;
				}
			}
		});
	}

	protected void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// Hands the file to the system installer through the package archive MIME type.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		// 如果相等的话表示sdcard存在
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only the connect step has a limit, of 5000 ms.
			conn.setConnectTimeout(5000);
			// 获取到文件的大小
			int fileLength = conn.getContentLength();
			// getContentLength returns -1 when the server sends no length, and the progress
			// maximum is then set to that value.
			pd.setMax(fileLength);
			InputStream is = conn.getInputStream();
			// The app's own folder, which other apps can't write, so the file checked is
			// the file installed.
			File file = new File(App.getInstance().getExternalFilesDir(null), "hjxMall.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			// Reads 1 KB at a time and updates the progress after each chunk.
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				// 获取当前下载量
				pd.setProgress(total);
				if (!isUpdating) {
					break;
				}
			}
			// The download counts as complete when the byte count matches the length, e.g. 2048 of
			// 2048 after two full reads; a cancel after 1024 of 2048 leaves it false. With an
			// unknown length (-1), the loop must have ended without a cancel.
			if (total == fileLength || (fileLength < 0 && isUpdating)) {
				isDownloadComplete = true;
			}
			fos.close();
			bis.close();
			is.close();
			return file;
		} else {
			return null;
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		// A reply that comes after the user has left the tab has no screen to show on.
		if (getActivity() == null) {
			return true;
		}
		switch (msg.what) {
		case CHECKUPDATECODE:
			ProgressDialogUtil.hideDialog();
			JSONObject jsonObject = Tools.responseDataJsonObject(msg, getActivity());
			if (ObjectUtil.isNotEmpty(jsonObject)) {
				// One UpdateInfo is kept and overwritten on each check; downLoadApk later reads
				// its versionpath.
				if (!ObjectUtil.isNotEmpty(updateInfo)) {
					updateInfo = new UpdateInfo();
				}
				updateInfo.setType(jsonObject.optString("type"));
				updateInfo.setVersioncode(jsonObject.optString("versioncode"));
				updateInfo.setVersionpath(jsonObject.optString("versionpath"));
				// The reply's type decides: 0 reports the app as current, 1 and 2 both offer the
				// update, and any other value does nothing.
				if (ObjectUtil.isNotEmpty(updateInfo.getType())) {
					if (updateInfo.getType().equals("0")) {
						Tools.openToastShort(getActivity(), "目前已是最新版本，不需要更新！");
					} else if (updateInfo.getType().equals("1")) {
						showUpdataDialog(updateInfo.getVersioncode());
					} else if (updateInfo.getType().equals("2")) {
						showUpdataDialog(updateInfo.getVersioncode());
					}
				}
			} else {
				Tools.openToastShort(getActivity(), "检查更新失败，请查看网络");
			}
			break;
		// Posted by the download thread; it falls through to default, which only breaks.
		case DOWN_ERROR:
			Tools.openToastShort(getActivity(), "下载更新失败，请查看网络");
		default:
			break;
		}
		// Returns true for every message, marking it as handled.
		return true;
	}
}
