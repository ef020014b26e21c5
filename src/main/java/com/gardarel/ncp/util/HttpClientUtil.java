package com.gardarel.ncp.util;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 说明：接口请求
 */
public class HttpClientUtil {

	private HttpClientUtil() {
	}

	/**
	 * 说明：以表单(application/x-www-form-urlencoded, UTF-8)POST请求接口
	 * @param interfaceName 接口名，拼在 IConstant.hoturl 之后
	 * @param params 请求参数，可为null
	 * @param handler 请求失败时收到 IConstant.INTERFACEREQUESTERROR 消息，可为null
	 * @return 响应内容，失败时为null
	 */
	public static String post(String interfaceName, Map<String, String> params, Handler handler) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			if (ObjectUtil.isNotEmpty(params)) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
				}
			}
			byte[] data = body.toString().getBytes("UTF-8");
			ObjectUtil.writeLog("HttpClientUtil", IConstant.hoturl + interfaceName + "?" + body);
			conn = (HttpURLConnection) new URL(IConstant.hoturl + interfaceName).openConnection();
			conn.setConnectTimeout(IConstant.CONNECTIONTIMEOUT);
			conn.setReadTimeout(IConstant.REQUESTTIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				sendError(handler);
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			ObjectUtil.writeLog("HttpClientUtil", "请求失败:" + interfaceName + " " + e);
			sendError(handler);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void sendError(Handler handler) {
		if (handler != null) {
			handler.sendEmptyMessage(IConstant.INTERFACEREQUESTERROR);
		}
	}
}
