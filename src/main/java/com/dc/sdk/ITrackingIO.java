/*
 * Tracking plugin contract with one method per reported event, such as registration, login,
 * payment, ad show and click, or durations. Callers can check a method name with isSupportMethod
 * before calling it.
 */
package com.dc.sdk;

/**
 * 统计插件接口
 */
public interface ITrackingIO {

	boolean isSupportMethod(String methodName);

	void registerWithAccountID(String userId);

	void loginSuccessBusiness(String userId);

	void payment(String transactionId, String paymentType, String currencyType, float currencyAmount);

	void event(String eventName);

	void submitOrder(String transactionId, String currencyType, float currencyAmount);

	void adShow(String adPlatform, String adId);

	void adClick(String adPlatform, String adId);

	void appDuration(long duration);

	void pageDuration(String activityName, long duration);

	void exitSdk();
}
