/*
 * Payment plugin contract: pay receives a filled PayParams, and isSupportMethod answers for a
 * method name.
 */
package com.dc.sdk;

/**
 * 支付插件接口
 */
public interface IPay {

	boolean isSupportMethod(String method);

	void pay(PayParams data);
}
