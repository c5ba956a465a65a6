/*
 * Two blocking HTTP helpers that share one response reader: a JSON POST, and a GET with a
 * URL-encoded query string. Both use a 5 s connect timeout and a 10 s read timeout. Any exception,
 * including one for an HTTP error status, is logged and becomes a null result.
 */
package com.dc.sdk.utils;

import com.dc.sdk.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步 HTTP 请求，返回应答文本，失败时返回 null（须在后台线程调用）
 */
public class DCHttpUtils {

	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 10000;

	/** 以 JSON 为请求体 POST */
	public static String httpPost(String url, String json) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			return read(conn);
		} catch (Exception e) {
			Log.e("DCSDK", "httpPost " + url + " failed.", e);
			return null;
		}
	}

	/** 参数编码后拼到地址上 GET */
	public static String httpGet(String url, Map<String, String> params) {
		try {
			StringBuilder query = new StringBuilder();
			// Builds "k=v" pairs joined by '&' in the map's iteration order, with each side
			// URL-encoded, so {"a":"1 2"} gives "a=1+2"; an empty map still appends a bare "?".
			for (Map.Entry<String, String> entry : params.entrySet()) {
				query.append(query.length() == 0 ? "" : "&")
						.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url + "?" + query).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			return read(conn);
		} catch (Exception e) {
			Log.e("DCSDK", "httpGet " + url + " failed.", e);
			return null;
		}
	}

	/**
	 * getInputStream throws for error statuses, so the caller's catch returns null. The body is
	 * decoded as UTF-8 whatever charset the server declares, and the connection is disconnected on
	 * both paths.
	 */
	private static String read(HttpURLConnection conn) throws Exception {
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int len; (len = in.read(buffer)) != -1; ) {
				body.write(buffer, 0, len);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
