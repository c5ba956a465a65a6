/*
 * Holds one shared instance that loads assets/dcsdk_config.properties, serves its values, keeps
 * the current Activity and the listener, and passes lifecycle events on to registered callbacks.
 * init must come first: it loads the config before DCUser, DCPay and DCTrackingIO are initialised,
 * and every getter returns null or false until then. Plugin results reach the game through
 * onResult, onLogout, onSwitchAccount and onAuthResult, and are dropped when no listener has been
 * set.
 */
package com.dc.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.dc.sdk.analytics.DCDAgent;
import com.dc.sdk.base.IDCSDKListener;
import com.dc.sdk.log.Log;
import com.dc.sdk.plugin.DCPay;
import com.dc.sdk.plugin.DCTrackingIO;
import com.dc.sdk.plugin.DCUser;
import com.dc.sdk.verify.DCToken;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * SDK 核心，单例模式
 * 读取 assets/dcsdk_config.properties 中的配置，启动各插件，并把插件的结果交给 IDCSDKListener
 */
public class DCSDK {

	private static final String CONFIG_FILE = "dcsdk_config.properties";

	/**
	 * Opened from the app's assets, not from files on disk.
	 */
	private static DCSDK instance;

	private Activity context;
	private IDCSDKListener listener;
	/**
	 * Called in registration order; nothing removes entries, and adding the same callback twice
	 * makes it receive every event twice.
	 */
	private List<IActivityCallback> activityCallbacks = new ArrayList<IActivityCallback>();
	private DCToken tokenData;

	/**
	 * Empty until loadConfig succeeds, so getPluginName and the URL getters return null before
	 * init.
	 */
	private Properties config = new Properties();
	/**
	 * These four are set one after another; Integer.valueOf throws on a missing key, so if
	 * "channel" is absent appID keeps its value and the remaining three stay null.
	 */
	private Integer appID;
	private Integer currChannel;
	private Integer subChannel;
	private Integer currSdkIdToGame;

	private DCSDK() {
	}

	/**
	 * Created lazily on the first call; every caller shares this one object.
	 */
	public static DCSDK getInstance() {
		if (instance == null) {
			instance = new DCSDK();
		}
		return instance;
	}

	/**
	 * 读取配置并启动插件，开启统计时提交设备信息
	 */
	public void init(Context context) {
		// Only an Activity is stored; an Application context leaves the current context unchanged,
		// but the config is still loaded through it.
		if (context instanceof Activity) {
			this.context = (Activity) context;
		}
		loadConfig(context);
		DCUser.getInstance().init();
		DCPay.getInstance().init();
		DCTrackingIO.getInstance().init();
		// Checked after loadConfig, because the flag comes from the config.
		if (isUseDCAnalytics()) {
			DCDAgent.getInstance().init(context);
		}
	}

	/**
	 * Any failure, such as a missing asset or a non-numeric id, is logged and swallowed, so init
	 * goes on to initialise the plugins with whatever was loaded.
	 */
	private void loadConfig(Context context) {
		try {
			InputStream in = context.getAssets().open(CONFIG_FILE);
			config.load(in);
			in.close();
			appID = Integer.valueOf(config.getProperty("appId"));
			currChannel = Integer.valueOf(config.getProperty("channel"));
			subChannel = Integer.valueOf(config.getProperty("subChannel"));
			currSdkIdToGame = Integer.valueOf(config.getProperty("sdkIdToGame"));
		} catch (Exception e) {
			Log.e("DCSDK", "load " + CONFIG_FILE + " failed.", e);
		}
	}

	/** 配置中该类型插件的类名（plugin.类型），没有时为 null */
	public String getPluginName(int type) {
		// Type 1 reads key "plugin.1".
		return config.getProperty("plugin." + type);
	}

	public Integer getAppID() {
		return appID;
	}

	public Integer getCurrChannel() {
		return currChannel;
	}

	public Integer getSubChannel() {
		return subChannel;
	}

	public Integer getCurrSdkIdToGame() {
		return currSdkIdToGame;
	}

	public String getAppKey() {
		return config.getProperty("appKey");
	}

	public String getAnalyticsURL() {
		return config.getProperty("analyticsUrl");
	}

	public String getSubmitUserInfoURL() {
		return config.getProperty("userInfoUrl");
	}

	public String getSubmitUserLogoutURL() {
		return config.getProperty("userLogoutUrl");
	}

	public String getAuthURL() {
		return config.getProperty("authUrl");
	}

	public String getOrderURL() {
		return config.getProperty("orderUrl");
	}

	public String getOrderInfoURL() {
		return config.getProperty("orderInfoUrl");
	}

	/**
	 * parseBoolean gives true only for "true" in any case; a missing key or any other value gives
	 * false.
	 */
	public boolean isUseDCAnalytics() {
		return Boolean.parseBoolean(config.getProperty("useAnalytics"));
	}

	public boolean isUseDCRealName() {
		return Boolean.parseBoolean(config.getProperty("useRealName"));
	}

	/** 当前的 Activity */
	public Activity getContext() {
		return context;
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	/**
	 * Always posts, even from the main thread, so the runnable runs later and never inline.
	 */
	public void runOnMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public void setSDKListener(IDCSDKListener listener) {
		this.listener = listener;
	}

	public void setActivityCallback(IActivityCallback callback) {
		activityCallbacks.add(callback);
	}

	public void onResult(int code, String msg) {
		if (listener != null) {
			listener.onResult(code, msg);
		}
	}

	public void onLogout() {
		if (listener != null) {
			listener.onLogout();
		}
	}

	public void onSwitchAccount() {
		if (listener != null) {
			listener.onSwitchAccount();
		}
	}

	/** 保存认证结果（getUToken），再通知监听器 */
	public void onAuthResult(DCToken token) {
		// Saved before the listener check, so getUToken returns the token even when no listener is
		// set.
		tokenData = token;
		if (listener != null) {
			listener.onAuthResult(token);
		}
	}

	public DCToken getUToken() {
		return tokenData;
	}

	/**
	 * Passes the stored context rather than an argument; if init got a non-Activity context and
	 * setContext was never called, plugins receive null.
	 */
	public void onCreate() {
		for (IActivityCallback callback : activityCallbacks) {
			callback.onCreate(context);
		}
	}

	public void onStart() {
		for (IActivityCallback callback : activityCallbacks) {
			callback.onStart();
		}
	}

	public void onResume() {
		for (IActivityCallback callback : activityCallbacks) {
			callback.onResume();
		}
	}

	public void onPause() {
		for (IActivityCallback callback : activityCallbacks) {
			callback.onPause();
		}
	}

	public void onStop() {
		for (IActivityCallback callback : activityCallbacks) {
			callback.onStop();
		}
	}

	public void onDestroy() {
		for (IActivityCallback callback : activityCallbacks) {
			callback.onDestroy();
		}
	}

	public void onRestart() {
		for (IActivityCallback callback : activityCallbacks) {
			callback.onRestart();
		}
	}

	public void onNewIntent(Intent intent) {
		for (IActivityCallback callback : activityCallbacks) {
			callback.onNewIntent(intent);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (IActivityCallback callback : activityCallbacks) {
			callback.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		for (IActivityCallback callback : activityCallbacks) {
			callback.onConfigurationChanged(newConfig);
		}
	}

	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		for (IActivityCallback callback : activityCallbacks) {
			callback.onRequestPermissionResult(requestCode, permissions, grantResults);
		}
	}
}
