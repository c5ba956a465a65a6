/*
 * Lifecycle hooks that a plugin registers through DCSDK.setActivityCallback. DCSDK calls each
 * method on every registered callback in turn. Only onCreate receives the Activity; the other
 * methods get only the event's own data.
 */
package com.dc.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Activity 生命周期回调，由 DCSDK 转发给插件
 */
public interface IActivityCallback {

	void onCreate(Activity activity);

	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	void onRestart();

	void onNewIntent(Intent intent);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onConfigurationChanged(Configuration newConfig);

	void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
}
