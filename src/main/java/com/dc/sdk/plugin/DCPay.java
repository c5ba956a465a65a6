/*
 * Picks the payment implementation once in init, falling back to SimpleDefaultPay when
 * PluginFactory returns none, and routes pay requests to it; before init, pay does nothing.
 */
package com.dc.sdk.plugin;

import android.util.Log;

import com.dc.sdk.DCSDK;
import com.dc.sdk.IPay;
import com.dc.sdk.PayParams;
import com.dc.sdk.analytics.DCDManager;
import com.dc.sdk.base.PluginFactory;
import com.dc.sdk.impl.SimpleDefaultPay;

public class DCPay {
	private static DCPay instance = null;
	private IPay payPlugin;
	private boolean isDefault = false;

	private DCPay() {
	}

	public void init() {
		payPlugin = (IPay) PluginFactory.getInstance().initPlugin(2);
		Log.d("DCSDK", "DCPay payPlugin:" + payPlugin);
		if (payPlugin == null) {
			isDefault = true;
			payPlugin = new SimpleDefaultPay();
		}
	}

	public static DCPay getInstance() {
		if (instance == null) {
			instance = new DCPay();
		}
		return instance;
	}

	public void pay(PayParams data) {
		// The fallback pays without consulting DCDManager; a plugin pays only once DCDManager
		// reports isInit, and otherwise result code 3 is sent.
		if (payPlugin != null)
			if (isDefault || DCDManager.getInstance().isInit)
				payPlugin.pay(data);
			else
				DCSDK.getInstance().onResult(3, "初始化失败");
	}
}
