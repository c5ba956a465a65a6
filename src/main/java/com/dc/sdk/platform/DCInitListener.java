/*
 * Receives every SDK outcome as an integer code or a token: init, pay and login results, then
 * logout, account switch and exit events, with a null token on a failed login.
 */
package com.dc.sdk.platform;

import com.dc.sdk.verify.DCToken;

/**
 * 游戏接收 SDK 结果的回调，由 DCPlatform 在主线程调用
 */
public interface DCInitListener {

	// 初始化结果：1 成功，2 失败
	void onInitResult(int code, String msg);

	// 支付结果：10 成功，11 失败，33 取消，34 未知错误
	void onPayResult(int code, String msg);

	// 登录结果：4 成功（带 token），5、6 失败（token 为 null）
	void onLoginResult(int code, DCToken token);

	void onLogout();

	void onSwitchAccount(DCToken token);

	// 退出游戏（没有 DCExitListener 时）
	void exitSuc();
}
