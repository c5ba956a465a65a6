/*
 * Each start command starts OnLineService again and asks the system to restart this service if it
 * is killed; binding is refused by returning null.
 */
package com.solralor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 常驻服务：被系统回收后重新拉起，并保持 OnLineService 运行
 */
public class KeepLiveService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startService(new Intent(this, OnLineService.class));
        return START_STICKY;
    }
}
