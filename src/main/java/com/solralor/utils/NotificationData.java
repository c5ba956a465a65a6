/*
 * Missing keys give 0 for id and time and "" for title and text, because the opt getters never
 * throw.
 */
package com.solralor.utils;

import org.json.JSONObject;

/**
 * NotifyUser 及通知缓存(notification_cache.txt 中 "notifying" 的每一项)所带的通知：
 * {"id":1, "title":"...", "text":"...", "time":1700000000000}
 * time 为显示时间(毫秒时间戳)，缺省或已过去则立即显示
 */
public class NotificationData {
    public final int id;
    public final String title;
    public final String text;
    public final long time;

    public NotificationData(JSONObject json) {
        id = json.optInt("id");
        title = json.optString("title");
        text = json.optString("text");
        time = json.optLong("time");
    }
}
