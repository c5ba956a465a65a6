/*
 * Update check, update prompt and cleanup; ChannelInterface holds back SDK init and login until
 * the matching listener calls back.
 */
package com.evdelix.interfaces;

import android.app.Activity;
import android.content.Context;

import com.evdelix.CommonListener;

public interface IUpdateApi {

    void checkUpdate(Activity activity, CommonListener loginListener);

    void showUpdate(Activity activity, CommonListener loginListener);

    void onDestroy(Context context);
}
