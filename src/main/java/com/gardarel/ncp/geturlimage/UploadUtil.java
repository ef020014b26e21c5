/*
 * Uploads one local file as a multipart/form-data POST, optionally preceded by text fields. Each
 * uploadFile call starts its own thread. toUploadFile encodes the head and the closing boundary
 * first so the exact body length is known. It then streams the file in 4 KB chunks with a progress
 * callback after each chunk, and finally reads the response. Every outcome goes through sendResult
 * to the listener of the shared instance.
 */
package com.gardarel.ncp.geturlimage;

import com.gardarel.ncp.util.IConstant;
import com.gardarel.ncp.util.ObjectUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 说明：文件上传（multipart/form-data）。上传在后台线程进行，进度和结果通过
 * OnUploadProcessListener 回调（回调在后台线程中发生）。
 */
public class UploadUtil {

	/** 上传成功 */
	private static final int UPLOAD_SUCCESS_CODE = 1;
	/** 文件不存在 */
	private static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
	/** 服务器出错或网络失败 */
	private static final int UPLOAD_SERVER_ERROR_CODE = 3;

	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	private static UploadUtil uploadUtil;
	/** 最近一次上传的耗时（秒） */
	private static int requestTime = 0;

	private OnUploadProcessListener onUploadProcessListener;

	private UploadUtil() {
	}

	/**
	 * 说明：单例，回调发给最后设置的监听器
	 */
	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/**
	 * 说明：最近一次上传的耗时（秒）
	 */
	public static int getRequestTime() {
		return requestTime;
	}

	/**
	 * 说明：在后台线程中上传文件
	 * @param filePath 本地文件路径
	 * @param fileKey 文件字段名
	 * @param requestURL 上传地址
	 * @param params 其他文本字段，可为null
	 */
	public void uploadFile(final String filePath, final String fileKey, final String requestURL,
			final Map<String, String> params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A null path, a missing file or a directory all report code 2 without opening a
				// connection.
				File file = filePath == null ? null : new File(filePath);
				if (file == null || !file.isFile()) {
					sendResult(UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
					return;
				}
				toUploadFile(file, fileKey, requestURL, params);
			}
		}).start();
	}

	private void toUploadFile(File file, String fileKey, String requestURL, Map<String, String> params) {
		long startTime = System.currentTimeMillis();
		// Each part starts with "--" plus the boundary, and the body ends with "--", the boundary
		// and "--".
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			StringBuilder head = new StringBuilder();
			if (ObjectUtil.isNotEmpty(params)) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					head.append(PREFIX).append(boundary).append(LINE_END);
					head.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"")
							.append(LINE_END).append(LINE_END);
					// A null field value is sent as an empty field.
					head.append(entry.getValue() == null ? "" : entry.getValue()).append(LINE_END);
				}
			}
			head.append(PREFIX).append(boundary).append(LINE_END);
			head.append("Content-Disposition: form-data; name=\"").append(fileKey).append("\"; filename=\"")
					.append(file.getName()).append("\"").append(LINE_END);
			head.append("Content-Type: application/octet-stream").append(LINE_END).append(LINE_END);
			// Lengths are taken after UTF-8 encoding, because non-ASCII field or file names take
			// more bytes than characters.
			byte[] headBytes = head.toString().getBytes("UTF-8");
			byte[] endBytes = (LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8");
			int fileSize = (int) file.length();

			if (onUploadProcessListener != null) {
				onUploadProcessListener.initUpload(fileSize);
			}
			conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setConnectTimeout(IConstant.CONNECTIONTIMEOUT);
			conn.setReadTimeout(IConstant.REQUESTTIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Fixed-length streaming sends the body without buffering it, but the bytes written
			// must add up exactly. For example, a 300-byte head, a 10,000-byte file and the
			// 44-byte end declare 10,344.
			conn.setFixedLengthStreamingMode((long) headBytes.length + fileSize + endBytes.length);

			OutputStream os = conn.getOutputStream();
			os.write(headBytes);
			InputStream is = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			int uploaded = 0;
			try {
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
					uploaded += len;
					if (onUploadProcessListener != null) {
						onUploadProcessListener.onUploadProcess(uploaded);
					}
				}
			} finally {
				// The file stream is closed even when writing fails; the exception still reaches
				// the outer catch.
				is.close();
			}
			os.write(endBytes);
			os.flush();
			os.close();

			int responseCode = conn.getResponseCode();
			// Time runs from before the head was built until the response code arrives, in whole
			// seconds with the fraction truncated.
			requestTime = (int) ((System.currentTimeMillis() - startTime) / 1000);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream input = conn.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Reuses the upload buffer to collect the response body, which the listener
				// receives as UTF-8 text.
				while ((len = input.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				input.close();
				sendResult(UPLOAD_SUCCESS_CODE, bos.toString("UTF-8"));
			} else {
				sendResult(UPLOAD_SERVER_ERROR_CODE, "上传失败：code=" + responseCode);
			}
		} catch (Exception e) {
			requestTime = (int) ((System.currentTimeMillis() - startTime) / 1000);
			// Any exception while encoding, connecting, writing or reading reports code 3 with the
			// exception's message.
			sendResult(UPLOAD_SERVER_ERROR_CODE, "上传失败：error=" + e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void sendResult(int responseCode, String message) {
		ObjectUtil.writeLog("UploadUtil", "响应码：" + responseCode + " 响应信息：" + message);
		if (onUploadProcessListener != null) {
			onUploadProcessListener.onUploadDone(responseCode, message);
		}
	}

	/**
	 * 说明：上传进度及结果的监听器
	 */
	public interface OnUploadProcessListener {
		/**
		 * 上传结束
		 * @param responseCode 1为成功，其他为失败
		 * @param message 成功时为服务器的响应内容，失败时为原因
		 */
		void onUploadDone(int responseCode, String message);

		/**
		 * 上传中
		 * @param uploadSize 已上传的字节数
		 */
		void onUploadProcess(int uploadSize);

		/**
		 * 准备上传
		 * @param fileSize 文件字节数
		 */
		void initUpload(int fileSize);
	}
}
