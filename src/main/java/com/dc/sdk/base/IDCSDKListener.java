/*
 * Receives results that DCSDK forwards. DCSDK calls only onResult, onLogout, the no-argument
 * onSwitchAccount and onAuthResult; the overloads that take UserParams are not called from DCSDK.
 */
package com.dc.sdk.base;

import com.dc.sdk.UserParams;
import com.dc.sdk.verify.DCToken;

/**
 * DCSDK 把插件的结果交给该监听器
 */
public interface IDCSDKListener {

	void onResult(int code, String msg);

	void onLogout();

	void onSwitchAccount();

	// 渠道登录成功
	void onLoginResult(UserParams data);

	// 渠道切换帐号并登录成功
	void onSwitchAccount(UserParams data);

	// 登录认证结果
	void onAuthResult(DCToken authResult);
}
