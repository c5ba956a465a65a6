/*
 * Per-task lifecycle callbacks registered through DownLoadManager.setSingleTaskListener. Each one
 * receives the task's live SQLDownLoadInfo, whose downloadSize and fileSize give the current
 * progress.
 */
package com.evdelix.download;

import com.evdelix.download.dbcontrol.bean.SQLDownLoadInfo;

/**
 * 下载任务的回调，均在主线程调用
 */
public interface DownLoadListener {

	void onStart(SQLDownLoadInfo downLoadInfo);

	/**
	 * @param isSupportBreakpoint 当前下载是否支持断点续传
	 */
	void onProgress(SQLDownLoadInfo downLoadInfo, boolean isSupportBreakpoint);

	/**
	 * @param isManual 是否由stopTask手动暂停
	 */
	void onStop(SQLDownLoadInfo downLoadInfo, boolean isManual);

	void onError(SQLDownLoadInfo downLoadInfo);

	void onSuccess(SQLDownLoadInfo downLoadInfo);

	/** 任务被删除 */
	void onDestroy(SQLDownLoadInfo downLoadInfo);
}
