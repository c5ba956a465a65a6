/*
 * Fetches a plugin file into the app's private files directory on a background thread and names it
 * after the URL's last path segment. The call returns at once, and success or failure is only
 * logged, never reported back to the caller. Data is streamed into a ".tmp" sibling, which is
 * renamed over the target only after the whole body has been read.
 */
package com.dc.sdk.plugin;

import android.text.TextUtils;

import com.dc.sdk.DCSDK;
import com.dc.sdk.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载服务器下发的插件到应用私有目录（files）
 */
public class DCDownload {
	private static DCDownload instance = null;

	private DCDownload() {
	}

	public static DCDownload getInstance() {
		if (instance == null) {
			instance = new DCDownload();
		}
		return instance;
	}

	/**
	 * @param url        下载地址
	 * @param isCover    文件已存在时是否覆盖
	 * @param isDownload 是否下载插件
	 */
	public void download(final String url, final boolean isCover, boolean isDownload) {
		if (!isDownload || TextUtils.isEmpty(url)) {
			return;
		}
		final File file = new File(DCSDK.getInstance().getContext().getFilesDir(),
				url.substring(url.lastIndexOf('/') + 1));
		if (file.exists() && !isCover) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(10000);
					// An HTTP error status makes this throw into the catch, which leaves no file
					// under the final name.
					InputStream in = conn.getInputStream();
					// 先写临时文件，下载完整后再改名
					File temp = new File(file.getPath() + ".tmp");
					OutputStream out = new FileOutputStream(temp);
					byte[] buffer = new byte[8192];
					for (int len; (len = in.read(buffer)) != -1; ) {
						out.write(buffer, 0, len);
					}
					out.close();
					in.close();
					conn.disconnect();
					temp.renameTo(file);
					Log.d("DCSDK", "download " + url + " to " + file);
				} catch (Exception e) {
					Log.e("DCSDK", "download " + url + " failed.", e);
				}
			}
		}).start();
	}
}
