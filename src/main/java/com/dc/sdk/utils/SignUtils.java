/*
 * Turns an object into a map from field name to value and forwards parameter filtering, joining
 * and MD5 hashing to DCProxy.
 */
package com.dc.sdk.utils;

import com.dc.sdk.verify.DCProxy;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 签名工具：对象转参数表、拼接参数、md5（拼接与 md5 与 DCProxy 共用一份实现）
 */
public class SignUtils {

	/** 对象声明的字段转成 字段名->字符串值，null 值保留为 null（由 removeMapEmptyKey 去掉） */
	public static Map<String, String> obj2Map(Object obj) throws IllegalAccessException {
		Map<String, String> map = new HashMap<String, String>();
		// Only fields declared on the runtime class are read, static ones included; inherited
		// fields are skipped, and setAccessible lets private fields be read.
		for (Field field : obj.getClass().getDeclaredFields()) {
			field.setAccessible(true);
			Object value = field.get(obj);
			map.put(field.getName(), value == null ? null : value.toString());
		}
		return map;
	}

	public static void removeMapEmptyKey(Map<String, String> reqMap) {
		DCProxy.removeMapEmptyKey(reqMap);
	}

	public static String createLinkString(Map<String, String> params, boolean isSort, boolean isWithQuotation) {
		return DCProxy.createLinkString(params, isSort, isWithQuotation);
	}

	public static String getMd5(String str) {
		return DCProxy.getMd5(str);
	}
}
