/*
 * Creates a plugin by reading the class name from config key "plugin.<type>" through DCSDK and
 * instantiating it by reflection. DCSDK.init must have loaded the config first; before that, every
 * call returns null.
 */
package com.dc.sdk.base;

import android.text.TextUtils;

import com.dc.sdk.DCSDK;
import com.dc.sdk.log.Log;

/**
 * 按配置创建插件：配置项 plugin.类型 给出插件类名（1 用户，2 支付，7 统计）
 */
public class PluginFactory {

	private static PluginFactory instance;

	private PluginFactory() {
	}

	public static PluginFactory getInstance() {
		if (instance == null) {
			instance = new PluginFactory();
		}
		return instance;
	}

	/**
	 * 创建该类型的插件，配置中没有或创建失败时返回 null
	 */
	public Object initPlugin(int type) {
		String className = DCSDK.getInstance().getPluginName(type);
		if (TextUtils.isEmpty(className)) {
			Log.d("DCSDK", "no plugin configured for type " + type);
			return null;
		}
		try {
			// Every call creates a new instance, with nothing cached. A missing class, a missing
			// or inaccessible no-argument constructor, or a constructor that throws are all logged
			// and return null.
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			Log.e("DCSDK", "init plugin " + className + " failed.", e);
			return null;
		}
	}
}
