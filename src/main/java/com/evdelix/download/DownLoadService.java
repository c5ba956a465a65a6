/*
 * Runs a service that owns a single DownLoadManager in a static field, so other code can reach it
 * through getDownLoadManager or through the binder. Each start intent carrying a fileMd5 extra
 * toggles that task between downloading and stopped. Destroying the service stops every task and
 * drops the manager.
 */
package com.evdelix.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.evdelix.union.dl_common.utils.LogUtil;

public class DownLoadService extends Service {

	/**
	 * Null before the service is created and after onDestroy, so getDownLoadManager can return
	 * null.
	 */
	private static DownLoadManager downLoadManager;
	
	@Override
    public IBinder onBind(Intent intent) {
        return new DownloadBinder();
    }

	@Override
    public void onCreate() {
        super.onCreate();
        initDownloadManager();
    }

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.e("onStartCommand:");
		initDownloadManager();
		// A start without an intent or md5 only makes sure the manager exists.
		if (intent != null) {
			String fileMd5 = intent.getStringExtra("fileMd5");
			LogUtil.e("onStartCommand:" + fileMd5);
			if (!TextUtils.isEmpty(fileMd5)) {
				// 正在下载则暂停，否则开始下载
				if (downLoadManager.isTaskdownloading(fileMd5)) {
					downLoadManager.stopTask(fileMd5);
				} else {
					downLoadManager.startTask(fileMd5);
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
    }
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // Tasks are stopped before the reference is cleared.
        downLoadManager.stopAllTask();
        downLoadManager = null;
    }

	public static DownLoadManager getDownLoadManager(){
        return downLoadManager;
    }
	
	private void initDownloadManager() {
		if (downLoadManager == null) {
			downLoadManager = new DownLoadManager(this);
		}
	}
	
	public class DownloadBinder extends Binder{
        public DownLoadManager getDownloadManager(){
            // Creates the manager if none exists yet, so binder clients get a non-null value.
            initDownloadManager();
            return downLoadManager;
        }
    }

}
