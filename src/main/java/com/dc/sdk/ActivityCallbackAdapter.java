/*
 * Implements every IActivityCallback method as doing nothing. A plugin can subclass it and
 * override only the events it cares about, while DCSDK still calls every method on each registered
 * callback without any checks.
 */
package com.dc.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * IActivityCallback 的空实现，插件只覆盖需要的方法
 */
public class ActivityCallbackAdapter implements IActivityCallback {

	@Override
	public void onCreate(Activity activity) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
