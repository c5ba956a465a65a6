/*
 * Builds the fixed external-storage directories for finished and unfinished downloads, and strips
 * ID characters that file names cannot contain.
 */
package com.evdelix.download.dbcontrol;

import android.os.Environment;

/**
 * 下载文件的存放位置，位于外部存储（res/xml/file_paths.xml 的 external-path 可共享给安装器）
 */
public class FileHelper {

	/** 下载完成的文件 */
	public static String getFileDefaultPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/evdelix/apk";
	}

	/** 未下载完成的文件 */
	public static String getTempDirPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/evdelix/temp";
	}

	/** 去掉任务ID中不能用在文件名里的字符 */
	public static String filterIDChars(String taskID) {
		// Removes \ / : * ? " < > |, so "a:b?c" becomes "abc".
		return taskID.replaceAll("[\\\\/:*?\"<>|]", "");
	}
}
