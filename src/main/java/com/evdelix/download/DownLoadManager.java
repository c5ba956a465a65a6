/*
 * Runs resumable HTTP downloads, with one DownLoader and its own thread per task ID. Bytes go to
 * "(id)fileName" under the temp dir, and the SQLDownLoadInfo is saved through DataKeeper as
 * progress moves. On completion the file is renamed into the finished dir and the record is
 * deleted. Listener events are posted to the main looper, where the success event also drops the
 * task from taskList. A DataKeeper lock pairs each save with the isDeleted flag, so a deleted task
 * is never written back.
 */
package com.evdelix.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evdelix.download.dbcontrol.DataKeeper;
import com.evdelix.download.dbcontrol.FileHelper;
import com.evdelix.download.dbcontrol.bean.SQLDownLoadInfo;
import com.evdelix.union.dl_common.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 下载任务管理：每个任务在后台线程中下载到临时文件，进度通过DataKeeper保存，
 * 完成后移到 FileHelper.getFileDefaultPath() 下；监听回调都在主线程进行
 */
public class DownLoadManager {

	private static final int TIMEOUT = 15000;
	private static final int EVENT_START = 0;
	private static final int EVENT_PROGRESS = 1;
	private static final int EVENT_STOP = 2;
	private static final int EVENT_ERROR = 3;
	private static final int EVENT_SUCCESS = 4;
	private static final int EVENT_DESTROY = 5;

	private ArrayList<DownLoader> taskList = new ArrayList<DownLoader>();
	private HashMap<String, DownLoadListener> singleListeners = new HashMap<String, DownLoadListener>();
	private DataKeeper dataKeeper;
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean isSupportBreakpoint = false;

	public DownLoadManager(Context context) {
		dataKeeper = new DataKeeper(context);
	}

	/**
	 * 支持断点续传时从已保存的大小继续下载，否则重新下载
	 */
	public void setSupportBreakpoint(boolean isSupportBreakpoint) {
		this.isSupportBreakpoint = isSupportBreakpoint;
	}

	/**
	 * @return -1 文件已下载完成；0 任务已存在；1 新建任务并开始下载
	 */
	public int addTask(String taskID, String url, String fileName) {
		// For example, taskID "a:b" with fileName "x.apk" checks ".../evdelix/apk/(ab)x.apk"; an
		// existing finished file returns before any task is looked up.
		if (new File(getFinishedPath(taskID, fileName)).exists()) {
			return -1;
		}
		if (getTask(taskID) != null) {
			return 0;
		}
		SQLDownLoadInfo info = new SQLDownLoadInfo();
		info.setTaskID(taskID);
		info.setUrl(url);
		info.setFileName(fileName);
		info.setFilePath(FileHelper.getTempDirPath() + "/(" + FileHelper.filterIDChars(taskID) + ")" + fileName);
		DownLoader downLoader = new DownLoader(info);
		taskList.add(downLoader);
		// The record is stored before the thread starts, so a restart can recover it through
		// recoverData.
		saveInfo(downLoader);
		downLoader.start();
		return 1;
	}

	public void startTask(String taskID) {
		DownLoader downLoader = getTask(taskID);
		// A task already marked downloading is skipped. A task that is stopped but still draining
		// is restarted, and its new thread waits for the old one.
		if (downLoader != null && !downLoader.isDownloading) {
			downLoader.start();
		}
	}

	public void stopTask(String taskID) {
		DownLoader downLoader = getTask(taskID);
		if (downLoader != null) {
			// Only flags the task; the thread notices at its next read and reports onStop with
			// isManual true, while stopAllTask passes false.
			downLoader.stop(true);
		}
	}

	public void stopAllTask() {
		for (DownLoader downLoader : taskList) {
			downLoader.stop(false);
		}
	}

	/**
	 * 停止任务并删除其临时文件和数据库记录
	 */
	public void deleteTask(String taskID) {
		DownLoader downLoader = getTask(taskID);
		if (downLoader == null) {
			return;
		}
		// Setting isDeleted and deleting the record under the same lock as saveInfo means a racing
		// save either runs first and is then deleted, or sees the flag and writes nothing.
		synchronized (dataKeeper) {
			downLoader.isDeleted = true;
			dataKeeper.deleteDownLoadInfo(taskID);
		}
		// Clearing isDownloading ends the thread's loop; because isDeleted is set, it reports no
		// onStop, which leaves onDestroy as the only event.
		downLoader.isDownloading = false;
		new File(downLoader.info.getFilePath()).delete();
		taskList.remove(downLoader);
		notifyListener(EVENT_DESTROY, downLoader, false);
	}

	public List<String> getAllTaskID() {
		List<String> ids = new ArrayList<String>();
		for (DownLoader downLoader : taskList) {
			ids.add(downLoader.info.getTaskID());
		}
		return ids;
	}

	public boolean isTaskdownloading(String taskID) {
		DownLoader downLoader = getTask(taskID);
		return downLoader != null && downLoader.isDownloading;
	}

	/**
	 * 恢复数据库中保存的任务（处于暂停状态）
	 */
	public void recoverData(Context context) {
		ArrayList<SQLDownLoadInfo> infos;
		synchronized (dataKeeper) {
			infos = dataKeeper.getAllDownLoadInfo();
		}
		// Restored tasks are added idle with no thread; startTask resumes them from the saved
		// downloadSize when breakpoints are supported, and IDs already in the list are skipped.
		for (SQLDownLoadInfo info : infos) {
			if (getTask(info.getTaskID()) == null) {
				taskList.add(new DownLoader(info));
			}
		}
	}

	public void setSingleTaskListener(String taskID, DownLoadListener listener) {
		singleListeners.put(taskID, listener);
	}

	private DownLoader getTask(String taskID) {
		for (DownLoader downLoader : taskList) {
			if (downLoader.info.getTaskID().equals(taskID)) {
				return downLoader;
			}
		}
		return null;
	}

	private String getFinishedPath(String taskID, String fileName) {
		return FileHelper.getFileDefaultPath() + "/(" + FileHelper.filterIDChars(taskID) + ")" + fileName;
	}

	private void saveInfo(DownLoader downLoader) {
		synchronized (dataKeeper) {
			if (!downLoader.isDeleted) {
				dataKeeper.saveDownLoadInfo(downLoader.info);
			}
		}
	}

	/**
	 * 在主线程通知该任务的监听
	 */
	private void notifyListener(final int event, final DownLoader downLoader, final boolean flag) {
		// Runs on the main looper. Success removes the task here before the listener is looked up,
		// even when no listener is registered, so an onSuccess handler no longer sees the task in
		// getAllTaskID.
		handler.post(new Runnable() {
			@Override
			public void run() {
				SQLDownLoadInfo info = downLoader.info;
				if (event == EVENT_SUCCESS) {
					taskList.remove(downLoader);
				}
				DownLoadListener listener = singleListeners.get(info.getTaskID());
				if (listener == null) {
					return;
				}
				switch (event) {
					case EVENT_START:
						listener.onStart(info);
						break;
					case EVENT_PROGRESS:
						listener.onProgress(info, flag);
						break;
					case EVENT_STOP:
						listener.onStop(info, flag);
						break;
					case EVENT_ERROR:
						listener.onError(info);
						break;
					case EVENT_SUCCESS:
						listener.onSuccess(info);
						break;
					case EVENT_DESTROY:
						listener.onDestroy(info);
						break;
				}
			}
		});
	}

	private class DownLoader {
		private SQLDownLoadInfo info;
		private volatile boolean isDownloading = false;
		private volatile boolean isManualStop = false;
		private volatile boolean isDeleted = false;
		private volatile Thread thread;

		DownLoader(SQLDownLoadInfo info) {
			this.info = info;
		}

		void start() {
			isDownloading = true;
			// Each start replaces thread. The new thread joins the previous one first, and
			// isRunning makes the previous one leave its loop because it is no longer current.
			final Thread previous = thread;
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// 等上一次的下载线程退出，避免两个线程同时写同一个文件
					if (previous != null) {
						try {
							previous.join();
						} catch (InterruptedException e) {
							return;
						}
					}
					download();
				}
			});
			thread.start();
		}

		void stop(boolean isManual) {
			if (isDownloading) {
				isManualStop = isManual;
				isDownloading = false;
			}
		}

		/** 本线程仍是该任务当前的下载线程且未被暂停 */
		private boolean isRunning() {
			return isDownloading && thread == Thread.currentThread();
		}

		private void download() {
			if (!isRunning()) {
				return;
			}
			notifyListener(EVENT_START, this, false);
			HttpURLConnection connection = null;
			RandomAccessFile file = null;
			InputStream in = null;
			try {
				File tempFile = new File(info.getFilePath());
				tempFile.getParentFile().mkdirs();
				// Saved progress is discarded when resuming is off or the temp file is shorter
				// than recorded, for example 50000 bytes saved but only 30000 on disk.
				if (!isSupportBreakpoint || tempFile.length() < info.getDownloadSize()) {
					info.setDownloadSize(0);
				}
				connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
				connection.setConnectTimeout(TIMEOUT);
				connection.setReadTimeout(TIMEOUT);
				if (info.getDownloadSize() > 0) {
					connection.setRequestProperty("Range", "bytes=" + info.getDownloadSize() + "-");
				}
				// Any status other than 206, including a 200 in answer to a Range request, means
				// the server sent the whole file from the start.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					// 返回的是整个文件，从头开始写
					info.setDownloadSize(0);
				}
				int length = connection.getContentLength();
				// Total equals the bytes kept plus the bytes in this response: 40000 kept and a
				// 206 carrying 60000 gives fileSize 100000. With no length reported, the previous
				// fileSize stays.
				if (length > 0) {
					info.setFileSize(info.getDownloadSize() + length);
				}
				in = connection.getInputStream();
				file = new RandomAccessFile(tempFile, "rw");
				// Truncates any bytes past downloadSize and seeks there, so after a 200 the file
				// is rewritten from offset 0.
				file.setLength(info.getDownloadSize());
				file.seek(info.getDownloadSize());
				byte[] buffer = new byte[8192];
				long lastProgress = -1;
				int len;
				while (isRunning() && (len = in.read(buffer)) != -1) {
					file.write(buffer, 0, len);
					info.setDownloadSize(info.getDownloadSize() + len);
					// Progress is saved and reported only when the whole percentage changes. With
					// fileSize 100000, a first 8192-byte read gives 8 and a second gives 16, and
					// reads within the same percent stay silent. A fileSize of 0 means no progress
					// events.
					if (info.getFileSize() > 0 && info.getDownloadSize() * 100 / info.getFileSize() != lastProgress) {
						lastProgress = info.getDownloadSize() * 100 / info.getFileSize();
						saveInfo(this);
						notifyListener(EVENT_PROGRESS, this, isSupportBreakpoint);
					}
				}
				file.close();
				// Reached when the task was stopped, deleted or superseded by a newer thread;
				// progress is saved, and only a current, undeleted thread reports onStop.
				if (!isRunning()) {
					// 已暂停（或被新的下载线程接替、被删除）
					saveInfo(this);
					if (thread == Thread.currentThread() && !isDeleted) {
						notifyListener(EVENT_STOP, this, isManualStop);
					}
					return;
				}
				// A stream that ends short of a known size counts as an error, so the partial file
				// is never moved.
				if (info.getFileSize() > 0 && info.getDownloadSize() < info.getFileSize()) {
					throw new IOException("download incomplete: " + info.getDownloadSize() + "/" + info.getFileSize());
				}
				File finished = new File(getFinishedPath(info.getTaskID(), info.getFileName()));
				finished.getParentFile().mkdirs();
				if (!tempFile.renameTo(finished)) {
					throw new IOException("cannot move to " + finished);
				}
				// The record is removed only after the move succeeds, so a failed move leaves it
				// in place for a retry.
				synchronized (dataKeeper) {
					dataKeeper.deleteDownLoadInfo(info.getTaskID());
				}
				isDownloading = false;
				notifyListener(EVENT_SUCCESS, this, false);
			} catch (Exception e) {
				LogUtil.e("download " + info.getUrl() + " failed: " + e);
				saveInfo(this);
				// A superseded thread fails silently and leaves state and events to the thread
				// that replaced it.
				if (thread == Thread.currentThread()) {
					isDownloading = false;
					notifyListener(EVENT_ERROR, this, false);
				}
			} finally {
				try {
					if (file != null) {
						file.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
	}
}
