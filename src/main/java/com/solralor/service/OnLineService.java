/*
 * A started service that turns each entry of the cache's "notifying" array into a notification at
 * its time, or at once if that time has passed. Delayed posts run on a main-looper handler. Each
 * start first drops every post still pending, so the newest cache file wins. A CLEAR_DATA start
 * empties the file instead of scheduling. KeepLiveService and MyJobService start it repeatedly,
 * and mPosted keeps one process from showing the same entry twice.
 */
package com.solralor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.evdelix.union.dl_common.utils.LogUtil;
import com.solralor.utils.CommonTool;
import com.solralor.utils.NotificationData;
import com.solralor.utils.NotificationUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * 按时发送通知缓存(notification_cache.txt)中 "notifying" 列出的通知；
 * 带 CMD=CLEAR_DATA 启动时清空缓存
 */
public class OnLineService extends Service {
    /**
     * Lives in the app's private files directory and is read and written through CommonTool.
     */
    private static final String CACHE_FILE = "notification_cache.txt";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // 本进程内已发送过的通知(id@time)，每次启动重新读取缓存时不再重复发送
    private final Set<String> mPosted = new HashSet<String>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 之前安排的通知以最新的缓存为准
        mHandler.removeCallbacksAndMessages(null);
        // The pending posts were already removed, so a clear also cancels notifications not yet
        // shown.
        if (intent != null && "CLEAR_DATA".equals(intent.getStringExtra("CMD"))) {
            CommonTool.writeFile(this, CACHE_FILE, "");
        } else {
            scheduleNotifications();
        }
        // Asks the system to recreate the service after it is killed; a recreate may pass a null
        // intent, which the null check sends to scheduling.
        return START_STICKY;
    }

    private void scheduleNotifications() {
        String content = CommonTool.readFile(this, CACHE_FILE);
        // Also empty when the file is missing or could not be read, because readFile returns ""
        // then.
        if (content.isEmpty()) {
            return;
        }
        try {
            // A missing "notifying" key throws at once. A bad entry part-way through stops the
            // loop, but entries already scheduled stay pending.
            JSONArray notifying = new JSONObject(content).getJSONArray("notifying");
            for (int i = 0; i < notifying.length(); i++) {
                final NotificationData data = new NotificationData(notifying.getJSONObject(i));
                Runnable post = new Runnable() {
                    @Override
                    public void run() {
                        // add is false when the key was already present. For example, id 3 at time
                        // 1000 shows once per process, while id 3 at time 2000 counts as a new
                        // entry.
                        if (mPosted.add(data.id + "@" + data.time)) {
                            NotificationUtil.notifyUser(OnLineService.this, data);
                        }
                    }
                };
                // A missing time is 0, giving a negative delay, so such entries show immediately.
                long delay = data.time - System.currentTimeMillis();
                if (delay > 0) {
                    mHandler.postDelayed(post, delay);
                } else {
                    post.run();
                }
            }
        } catch (JSONException e) {
            LogUtil.e("OnLineService read cache: " + e.toString());
        }
    }
}
