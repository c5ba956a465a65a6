/*
 * Exposes account operations through a singleton that holds one IUser: login, logout, account
 * centre, extra data, gift codes and real-name registration. init() takes the plugin from
 * PluginFactory; when that yields null, it falls back to a SimpleDefaultUser and sets isDefault.
 * Each operation then runs only if isDefault is set or DCDManager reports isInit. Otherwise
 * DCSDK.onResult is called with code 3, so a factory plugin stays blocked until DCDManager has
 * finished initializing. Before init() the plugin is null and every operation silently does
 * nothing.
 */
package com.dc.sdk.plugin;

import android.util.Log;

import com.dc.sdk.DCSDK;
import com.dc.sdk.IUser;
import com.dc.sdk.UserExtraData;
import com.dc.sdk.analytics.DCDAgent;
import com.dc.sdk.analytics.DCDManager;
import com.dc.sdk.base.PluginFactory;
import com.dc.sdk.impl.SimpleDefaultUser;

public class DCUser {
	private static DCUser instance = null;
	private IUser userPlugin;
	/**
	 * True only for the built-in fallback, which skips the DCDManager initialization check.
	 */
	private  boolean isDefault=false;
	

	private DCUser() {
	}

	public void init() {
		
		// A null result selects the fallback below; any non-null plugin is kept and isDefault
		// stays false.
		userPlugin = (IUser) PluginFactory.getInstance().initPlugin(1);
		Log.d("DCSDK", "DCUser userPlugin:" + userPlugin);
		if (userPlugin == null) {
			isDefault=true;
			userPlugin = new SimpleDefaultUser();
			((SimpleDefaultUser) userPlugin).init();
		}
	}

	public static DCUser getInstance() {
		if (instance == null) {
			instance = new DCUser();
		}
		return instance;
	}

	public boolean isSupport(String methodName) {
		// Returns false before init(), since no plugin is held yet.
		return userPlugin == null ? false : userPlugin.isSupportMethod(methodName);
	}

	public void login() {
		Log.e("DCSDK", "dachen login----userPlugin:" + userPlugin);
		if (userPlugin != null){
			Log.d("DCSDK", "-0-----------------. isInit "+DCDManager.getInstance().isInit);
			if(isDefault || (userPlugin!=null && DCDManager.getInstance().isInit))
				userPlugin.login();
			else
					DCSDK.getInstance().onResult(3,
							"初始化失败");
			
		}
	}

	public void login(String customParams) {
		if (userPlugin != null)
			if(isDefault || (userPlugin!=null && DCDManager.getInstance().isInit))
				userPlugin.loginCustom(customParams);
			else
					DCSDK.getInstance().onResult(3,
							"初始化失败");
	}

	public void switchLogin() {
		if (userPlugin != null)
			if(isDefault ||(userPlugin!=null && DCDManager.getInstance().isInit))
				userPlugin.switchLogin();
			else
					DCSDK.getInstance().onResult(3,
							"初始化失败");

	}

	public void showAccountCenter() {
		if (userPlugin != null)
			if(isDefault || (userPlugin!=null && DCDManager.getInstance().isInit))
				userPlugin.showAccountCenter();
			else
					DCSDK.getInstance().onResult(3,
							"初始化失败");
	}

	public void logout() {
		if (userPlugin != null)
			if(isDefault ||(userPlugin!=null && DCDManager.getInstance().isInit))
				userPlugin.logout();
			else
					DCSDK.getInstance().onResult(3,
							"初始化失败");

	}

	public void submitExtraData(UserExtraData userExtraData) {
		if (userPlugin != null)
			if(isDefault || (userPlugin!=null && DCDManager.getInstance().isInit))
			{
				Log.e("DCSDK", "submitUserInfo.-----------"+DCSDK.getInstance().isUseDCAnalytics());
				// When DC analytics is enabled, the user info goes to DCDAgent first and is then
				// passed to the plugin; both receive the same object.
				if(DCSDK.getInstance().isUseDCAnalytics()){
					DCDAgent.getInstance().submitUserInfo(DCSDK.getInstance().getContext(), userExtraData);
				}
				userPlugin.submitExtraData(userExtraData);
			}
			else
					DCSDK.getInstance().onResult(3,
							"初始化失败");
	}

	public void exit() {
		if (userPlugin != null)
			if(isDefault ||(userPlugin!=null && DCDManager.getInstance().isInit))
				userPlugin.exit();
			else
					DCSDK.getInstance().onResult(3,
							"初始化失败");
	}

	public void postGiftCode(String giftCode) {
		if (userPlugin != null)
			if(isDefault ||(userPlugin!=null && DCDManager.getInstance().isInit))
				userPlugin.postGiftCode(giftCode);
			else
					DCSDK.getInstance().onResult(3,
							"初始化失败");
	}

	public void realNameRegister() {
		if (userPlugin != null)
			if(isDefault ||(userPlugin!=null && DCDManager.getInstance().isInit))
				userPlugin.realNameRegister();
			else{
				// On this failure path logout() hits the same failed check, so a caller sees
				// result 3 from logout followed by result 5.
				logout();
					DCSDK.getInstance().onResult(5,
							"登录失败");
			}
	}
}
