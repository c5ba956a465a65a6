/*
 * Talks to the DC server to verify logins and create orders. auth and getOrder fill request
 * objects from DCSDK settings, copy every declared field into a JSON body by reflection and POST
 * it. getYiXinOrder instead sends the non-null, non-zero fields as GET parameters. Requests are
 * signed by sorting key=value pairs, joining them with &, appending the app key and taking a
 * lowercase hex MD5. auth always returns a DCToken, marked successful only on code 200, while the
 * order calls return null on any failure.
 */
package com.dc.sdk.verify;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.dc.sdk.DCSDK;
import com.dc.sdk.PayParams;
import com.dc.sdk.UserParams;
import com.dc.sdk.log.Log;
import com.dc.sdk.utils.SignUtils;
import com.dc.sdk.utils.DCHttpUtils;
import com.dc.sdk.utils.GUtils;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DCProxy {

	@SuppressLint({"DefaultLocale", "NewApi"})
	public static DCToken auth(UserParams userInfo) {
		DCToken dcToken = null;
		try {
			// The channel, sub-channel and device id are set before signing because createSign
			// reads them back from userInfo.
			userInfo.setChannelId(DCSDK.getInstance().getCurrChannel());
			userInfo.setSubChannelId(DCSDK.getInstance().getSubChannel());
			userInfo.setDeviceId(GUtils.getDeviceID(DCSDK.getInstance().getContext()));
			String sign = createSign(userInfo);
			userInfo.setSign(sign);
			Map<String, Object> maps = new HashMap<String, Object>();
			// getDeclaredFields covers only fields declared on UserParams itself, not inherited
			// ones; setAccessible lets private fields be read, and the sign set above goes out
			// with them.
			Field[] fields = userInfo.getClass().getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				maps.put(field.getName(), field.get(userInfo));
			}
			JSONObject obj = new JSONObject(maps);
			String jsonStr = obj.toString();
			String urlStr = DCSDK.getInstance().getAuthURL();
			String authResult = DCHttpUtils.httpPost(urlStr,jsonStr);
			Log.d("DCSDK", "The sign is " + sign + " The auth result is " + authResult);
			dcToken = parseAuthResult(authResult);
		} catch (Exception e) {
			Log.e("DCSDK", "dcserver auth exception.", e);
			e.printStackTrace();
			// Any failure yields a fresh DCToken rather than null; only the success branch of
			// parseAuthResult marks a token successful.
			dcToken = new DCToken();
		}
		return dcToken;
	}

	public static DCOrder getOrder(PayParams data) {
		DCOrder dcOrder = null;
		try {
			DCToken token=DCSDK.getInstance().getUToken();
			if(token!=null)
			{
				data.setAppId(DCSDK.getInstance().getAppID());
				data.setSdkId(DCSDK.getInstance().getCurrSdkIdToGame());
				data.setChannelId(DCSDK.getInstance().getCurrChannel());
				data.setSubChannelId(DCSDK.getInstance().getSubChannel());

				DCToken uToken = DCSDK.getInstance().getUToken();
				if (uToken != null) {
					data.setUserName(uToken.getUserName());
					data.setUserId(uToken.getUserID());
				}
				Map<String, Object> maps = new HashMap<String, Object>();
				Field[] fields = data.getClass().getDeclaredFields();
				for (Field field : fields) {
					field.setAccessible(true);
					maps.put(field.getName(), field.get(data));
				}
				JSONObject obj = new JSONObject(maps);
				String jsonStr = obj.toString();
				String urlStr = DCSDK.getInstance().getOrderURL();
				String result = DCHttpUtils.httpPost(urlStr,jsonStr);
				Log.d("DCSDK", "The order result is " + result);
				dcOrder = parseOrderResult(result);				
			}
			else
				Log.e("DCSDK","The user not logined. the token is null");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dcOrder;
	}
	
	/**
	 * A null or empty body, a non-200 code and malformed JSON all give an unmarked DCToken. On
	 * code 200, each of the five data fields that is absent or JSON null becomes an empty string.
	 */
	private static DCToken parseAuthResult(String result) {
		DCToken token = null;
		if (result == null || TextUtils.isEmpty(result)) {
			return new DCToken();
		}
		try {
			JSONObject obj = new JSONObject(result);
			int code = obj.getInt("code");
			if (code != 200) {
				Log.d("DCSDK", "auth failed. the code is " + code);
				token = new DCToken();
			} else {
				token = new DCToken();
				JSONObject dataobj = obj.getJSONObject("data");
				
				
				String realUserInfo=dataobj.isNull("realUserInfo") ?"":dataobj.getString("realUserInfo");
				token.setRealNameInfo(realUserInfo);
				String userId=dataobj.isNull("userId") ?"":dataobj.getString("userId");
				token.setUserID(userId);				
				String exInfo=dataobj.isNull("exInfo") ?"":dataobj.getString("exInfo");
				token.setExInfo(exInfo);
				String userName=dataobj.isNull("userName") ?"":dataobj.getString("userName");
				token.setUserName(userName);
				String sign=dataobj.isNull("sign") ?"":dataobj.getString("sign");
				token.setSign(sign);
				token.setSuc(true);
			}
		} catch (JSONException e) {
			Log.d("DCSDK", "auth failed. the code is " + e.toString());
			e.printStackTrace();
			token = new DCToken();
		}
		return token;
	}

	private static DCOrder parseOrderResult(String result) {
		DCOrder order = null;
		try {
			JSONObject obj = new JSONObject(result);
			int code = obj.getInt("code");
			if (code != 200) {
				Log.d("DCSDK", "get order failed. the code is " + code);
			} else {
				// The data value is handed to DCOrder as a string; any exception while parsing,
				// such as a missing code, leaves the result null.
				order = new DCOrder(obj.getString("data"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return order;
	}

	/**
	 * Example: channelId 5, subChannelId 2, deviceId abc and all other values null. After null
	 * entries are dropped and keys sorted, this gives channelId=5&deviceId=abc&subChannelId=2, and
	 * the app key is appended before hashing. Empty strings are kept as key= and still change the
	 * sign.
	 */
	private static String createSign(UserParams userInfo) {
		String appKey = DCSDK.getInstance().getAppKey();

		Map<String, String> reqMap = new HashMap<String, String>();

		reqMap.put("channelId", "" + userInfo.getChannelId());
		reqMap.put("subChannelId", "" + userInfo.getSubChannelId());
		reqMap.put("deviceId", userInfo.getDeviceId());
		reqMap.put("userName", userInfo.getUserName());
		reqMap.put("userId", userInfo.getUserId());
		reqMap.put("token", userInfo.getToken());
		reqMap.put("exInfo", userInfo.getExInfo());
		reqMap.put("realUserInfo", userInfo.getRealUserInfo());

		removeMapEmptyKey(reqMap);

		String linkStr = createLinkString(reqMap, true, false);
		Log.d("DCSDK", "createLinkString the sign is " + linkStr);

		linkStr = new StringBuilder().append(linkStr).append(appKey).toString();
		return getMd5(linkStr);
	}

	/**
	 * Builds key=value pairs joined by & with no trailing &; null values print as empty. Example:
	 * {b=2, a=1} sorted gives a=1&b=2, or a="1"&b="2" with quotation; unsorted output follows the
	 * map's key order.
	 */
	public static String createLinkString(Map<String, String> params, boolean isSort, boolean isWithQuotation) {
		List<String> keys = new ArrayList<String>(params.keySet());

		if (isSort) {
			Collections.sort(keys);
		}

		StringBuilder temp = new StringBuilder();

		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			String value = "";
			if (params.get(key) != null) {
				value = params.get(key);
			}

			if (isWithQuotation) {
				temp.append(String.format("%s=\"%s\"", key, value));
			} else {
				temp.append(String.format("%s=%s", key, value));
			}

			if (i != keys.size() - 1) {
				temp.append("&");
			}
		}

		return temp.toString();
	}

	private static DCOrder parseYiXinOrderResult(String result) {
		DCOrder order = null;
		try {
			JSONObject obj = new JSONObject(result);
			int code = obj.getInt("code");
			// message is read before the code is checked, so a response without it throws and
			// returns null without reporting anything; a non-200 code reports the message through
			// onResult with code 11.
			String message = obj.getString("message");
			if (code != 200) {
				Log.d("DCSDK", "get order failed. the code is " + code);
				DCSDK.getInstance().onResult(11, message);
			} else {
				order = new DCOrder(obj.getString("data"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return order;
	}

	public static DCOrder getYiXinOrder(PayParams data) {
		DCOrder dcOrder = null;
		try {
			if (DCSDK.getInstance().getUToken() != null) {
				data.setChannelId(DCSDK.getInstance().getCurrChannel());

				// The sign is computed and stored before the fields are reflected, so it is sent
				// with the query.
				String createSign = createPaySign(data);
				data.setSign(createSign);
				Log.d("DCSDK", "urlStr:" + DCSDK.getInstance().getOrderInfoURL() + "- The jsonStr is ");
				Map<String, String> maps = new HashMap<String, String>();
				Field[] fields = data.getClass().getDeclaredFields();
				for (Field field : fields) {
					field.setAccessible(true);
					// Fields that are null or whose text is exactly 0 are left out, so numeric
					// fields holding zero are not sent at all.
					if (field.get(data) != null && !field.get(data).toString().equals("0"))
						maps.put(field.getName(), field.get(data).toString());
				}
				Log.d("DCSDK", "size---:" + maps.size());
				String result = DCHttpUtils.httpGet(DCSDK.getInstance().getOrderInfoURL(),maps);
				Log.d("DCSDK", "The order result is " + result);
				dcOrder = parseYiXinOrderResult(result);
			} else
				Log.e("DCSDK", "The user not logined. the token is null");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dcOrder;
	}

	private static String createPaySign(PayParams payParams) {
		String appKey = DCSDK.getInstance().getAppKey();

		Map<String, String> reqMap = new HashMap<String, String>();
		// Only channelId and orderId enter this sign, sorted and joined through SignUtils, with
		// the app key appended.
		reqMap.put("channelId", "" + payParams.getChannelId());
		reqMap.put("orderId", payParams.getOrderID());

		String linkStr = SignUtils.createLinkString(reqMap, true, false);
		Log.d("DCSDK", "createLinkString the sign is " + linkStr);

		linkStr = new StringBuilder().append(linkStr).append(appKey).toString();
		return SignUtils.getMd5(linkStr);
	}

	public static void removeMapEmptyKey(Map<String, String> reqMap) {
		// Keys are copied first so that entries can be removed during the loop without a
		// ConcurrentModificationException; only null values are removed.
		List<String> keys = new ArrayList<String>(reqMap.keySet());

		for (String key : keys) {
			if (reqMap.get(key) == null) {
				reqMap.remove(key);
			}
		}
	}

	public static String getMd5(String ps) {
		String md5String = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input is hashed in that
			// encoding.
			byte[] digest = md.digest(ps.getBytes());
			StringBuilder hexString = new StringBuilder(40);
			for (byte b : digest) {
				// Bytes below 0x10 get a leading zero, so 0x0a becomes 0a and the result is always
				// 32 characters. If MD5 is unavailable, an empty string is returned.
				if ((b & 0xff) >> 4 == 0) {
					hexString.append("0").append(Integer.toHexString(b & 0xff));
				} else {
					hexString.append(Integer.toHexString(b & 0xff));
				}
			}
			md5String = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return md5String;
	}
}
