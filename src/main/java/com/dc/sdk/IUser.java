/*
 * Account-side plugin contract. isSupportMethod lets callers test a method name before calling it,
 * and getCurSDKId returns the plugin's SDK id as an int.
 */
package com.dc.sdk;

/**
 * 用户插件接口（登录、注销、角色数据等）
 */
public interface IUser {

	boolean isSupportMethod(String method);

	void login();

	void loginCustom(String customParams);

	void switchLogin();

	boolean showAccountCenter();

	void logout();

	void submitExtraData(UserExtraData extraData);

	void exit();

	void realNameRegister();

	void queryAntiAddiction();

	void postGiftCode(String code);

	int getCurSDKId();
}
