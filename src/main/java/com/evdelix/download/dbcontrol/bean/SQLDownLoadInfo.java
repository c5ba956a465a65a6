/*
 * Plain mutable record of one task; DownLoadManager's thread updates it in place, and its
 * listeners read the same instance.
 */
package com.evdelix.download.dbcontrol.bean;

/**
 * downloadinfo表中的一条下载记录
 */
public class SQLDownLoadInfo {

	private String taskID;
	private String url;
	private String filePath;//未完成文件的路径
	private String fileName;
	/**
	 * Expected total in bytes; 0 means unknown, which disables progress events and the
	 * completeness check.
	 */
	private long fileSize;
	/**
	 * Bytes already written to the temp file, which is also the Range start on resume.
	 */
	private long downloadSize;

	public String getTaskID() {
		return taskID;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}
}
