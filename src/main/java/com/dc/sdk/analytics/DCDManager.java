/*
 * Builds and posts the analytics payloads for device start-up, user events and user logout.
 * collectDeviceInfo fills a DCDevice from DCSDK ids, GUtils and android.os.Build. submitDeviceInfo
 * turns that object's declared fields into JSON by reflection, posts it, records success in isInit
 * and may start a plugin download from the reply. The user-info and logout posts sign their
 * parameters with MD5 over the link string plus the app key. Every post blocks, which is why
 * DCDAgent runs these methods on a background task, and only a reply whose code is 200 counts as
 * success.
 */
package com.dc.sdk.analytics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dc.sdk.DCSDK;
import com.dc.sdk.MintUserData;
import com.dc.sdk.SDKTools;
import com.dc.sdk.UserExtraData;
import com.dc.sdk.plugin.DCDownload;
import com.dc.sdk.utils.SignUtils;
import com.dc.sdk.utils.DCHttpUtils;
import com.dc.sdk.utils.GUtils;
import com.dc.sdk.verify.DCToken;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 
 * @category 负责对用户或者设备信息的收集和统计提交
 */
@SuppressLint("NewApi")
public class DCDManager {

	/**
	 * Lazily created singleton; isInit is the only state it carries between calls.
	 */
	private static DCDManager instance;

	private DCDManager() {

	}

	public static DCDManager getInstance() {
		if (instance == null)
			instance = new DCDManager();
		return instance;
	}

	/** 设备信息是否已提交成功 */
	public boolean isInit = false;

	/**
	 * 提交用户信息
	 */
	public void submitUserInfo(Activity context, String userInfoURL,
			String appKey, DCUserLog userInfo) {
		// Posts the DCUserLog after overwriting its app, sdk, channel and sub-channel ids with the
		// current DCSDK values; DCDAgent calls the UserExtraData overload below instead of this
		// one.
		try {
			com.dc.sdk.log.Log.d("DCSDK",
					"begin submit user info to dcserver:" + userInfo.getOpType());

			String json = "";

			// 设置渠道，应用等信息
			userInfo.setAppId(DCSDK.getInstance().getAppID()); // appId
			userInfo.setSdkId(DCSDK.getInstance().getCurrSdkIdToGame()); // sdkId
			userInfo.setChannelId(DCSDK.getInstance().getCurrChannel()); // channelId
			userInfo.setSubChannelId(DCSDK.getInstance().getSubChannel()); // subChannelId
			/**将所有的属性封装到Map中*/
			Map<String, Object> params = new HashMap<String, Object>();
			// Every declared field of DCUserLog, private ones included, becomes a key named after
			// the field, so renaming a field changes what the server receives; inherited fields
			// are not read.
			Class clazz = userInfo.getClass();
			//解析自己本身的变量
			Field[] fs = clazz.getDeclaredFields();
			for(Field f:fs){
				  f.setAccessible(true); //设置些属性是可以访问的
				  params.put(f.getName(), f.get(userInfo));
				}  
			if (userInfo != null) {
				// 格式为：{paramName1:paramValue1,paramName2:paramValue2,...}
				json = new JSONObject(params).toString();
			}

			// 提交用户信息
			String result = DCHttpUtils.httpPost(userInfoURL, json);
			com.dc.sdk.log.Log.d("DCSDK",
					"url = " + userInfoURL + " The result is " + result
							+ "The device is " + userInfo.toString());
			// A blank reply ends the call with no failure log; a reply that is not JSON or has no
			// code field makes the JSON parsing throw, and the catch logs it.
			if (result == null || result.trim().length() <= 0) {
				return;
			}

			JSONObject jsonObject = new JSONObject(result);
			int state = jsonObject.getInt("code");

			if (state != 200) {// 用户数据提交失败
				com.dc.sdk.log.Log.d("DCSDK",
						"submit user info failed. the state is " + state);
				return;
			}

			com.dc.sdk.log.Log.d("DCSDK", "submit user info success");
		} catch (Exception e) {
			com.dc.sdk.log.Log.e("DCSDK", "submit user info failed.\n"
					+ e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 提交用户信息
	 */
	public void submitUserInfo(Activity context, String userInfoURL,
			UserExtraData userInfo) {
		try {

			// The payload is a fresh MintUserData copied field by field from DCSDK, the device id
			// and userInfo, so any UserExtraData field not copied here never reaches the server.
			MintUserData mintUserData = new MintUserData();

			String json = "";

			// 设置渠道，应用等信息
			mintUserData.setAppId(DCSDK.getInstance().getAppID()); // appId
			mintUserData.setSdkId(DCSDK.getInstance().getCurrSdkIdToGame()); // sdkId
			mintUserData.setChannelId(DCSDK.getInstance().getCurrChannel()); // channelId
			mintUserData.setSubChannelId(DCSDK.getInstance().getSubChannel());
			mintUserData.setDeviceId(GUtils.getDeviceID(context));
			mintUserData.setGameCoin(userInfo.getGameCoins());

			// The raw data type is posted as opType, so data type 8 goes out as opType 8.
			mintUserData.setOpType(userInfo.getDataType());
			if (!TextUtils.isEmpty(userInfo.getVip())) {
				// Every non-digit is stripped before parsing: "VIP12" and "V1P2" both give 12, and
				// "VIP" leaves an empty string, so the level is 0. A digit run too long for int
				// makes parseInt throw, and the outer catch then aborts the whole post.
				String regEx = "[^0-9]";
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(userInfo.getVip());
				if (!TextUtils.isEmpty(m.replaceAll("").trim())) {
					mintUserData.setVipLevel(Integer.parseInt(m.replaceAll("")
							.trim()));
				} else {
					mintUserData.setVipLevel(0);
				}
			} else {
				mintUserData.setVipLevel(0);
			}

			mintUserData.setOsType(userInfo.getOs_type());
			// The token's id is used only when userInfo carries no user id; with neither, the
			// field stays unset.
			if (!TextUtils.isEmpty(userInfo.getUserId())) {
				mintUserData.setUserId(userInfo.getUserId() + "");
			} else if (DCSDK.getInstance().getUToken() != null) {
				mintUserData.setUserId(DCSDK.getInstance().getUToken().getUserID());
			}
			mintUserData.setUserName(userInfo.getUserName());

			mintUserData.setRoleName(userInfo.getRoleName());
			mintUserData.setRoleId(userInfo.getRoleID());
			// Role level uses the same digit stripping: "Lv.35" becomes 35, and an empty or
			// digit-free level becomes 0.
			if (!TextUtils.isEmpty(userInfo.getRoleLevel())) {
				String regEx = "[^0-9]";
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(userInfo.getRoleLevel());
				if (!TextUtils.isEmpty(m.replaceAll("").trim())) {
					mintUserData.setRoleLevel(Integer.parseInt(m.replaceAll("")
							.trim()));
				} else {
					mintUserData.setRoleLevel(0);
				}
			} else {
				mintUserData.setRoleLevel(0);
			}

			mintUserData.setServerId(userInfo.getServerID() + "");
			mintUserData.setServerName(userInfo.getServerName());

			mintUserData.setPartyId(userInfo.getPartyID());
			mintUserData.setPartyMasterId(userInfo.getPartyMasterID());
			mintUserData.setPartyMasterName(userInfo.getPartyMasterName());
			mintUserData.setPartyName(userInfo.getPartyName());
			mintUserData.setPayAmount(userInfo.getPayAmount());
			mintUserData.setPower(userInfo.getPower());
			mintUserData.setProfessionId(userInfo.getProfessionID());
			mintUserData.setProfessionName(userInfo.getProfessionName());

			/**将所有的属性封装到Map中*/
			Map<String, Object> params = new HashMap<String, Object>();
			Class clazz = mintUserData.getClass();
			//解析自己本身的变量
			Field[] fs = clazz.getDeclaredFields();
			for(Field f:fs){
				  f.setAccessible(true); //设置些属性是可以访问的
				  params.put(f.getName(), f.get(mintUserData));
				}  
			
			// 生成签名：非空参数拼接后加上appKey取md5
			Map<String, String> linkMap=SignUtils.obj2Map(mintUserData);
			SignUtils.removeMapEmptyKey(linkMap);
			String createLinkString = SignUtils.createLinkString(linkMap, true, false);
			String signSource=createLinkString+DCSDK.getInstance()
					.getAppKey();
			String sign = SignUtils.getMd5(signSource);
			mintUserData.setSign(sign);
			
			com.dc.sdk.log.Log.d("DCSDK", "url = " + userInfoURL + "The device is "
					+ mintUserData.toString());

			if (mintUserData != null) {
				// 格式为：{paramName1:paramValue1,paramName2:paramValue2,...}
				json = new JSONObject(SignUtils.obj2Map(mintUserData)).toString();
			}

			// 提交用户信息
			String result = DCHttpUtils.httpPost(userInfoURL, json);
			com.dc.sdk.log.Log.d("DCSDK", "url = " + userInfoURL + " The result is "
					+ result + "The device is " + mintUserData.toString());
			if (result == null || result.trim().length() <= 0) {
				return;
			}

			JSONObject jsonObject = new JSONObject(result);
			int state = jsonObject.getInt("code");

			if (state != 200) {// 用户数据提交失败
				com.dc.sdk.log.Log.d("DCSDK", "submit user info failed. the state is "
						+ state);
				return;
			}
			com.dc.sdk.log.Log.d("DCSDK", "submit user info success");
		} catch (Exception e) {
			com.dc.sdk.log.Log.e("DCSDK", "submit user info failed.\n"
					+ e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 提交设备信息
	 */
	public void submitDeviceInfo(String analyticsURL, String appKey,
			DCDevice device) {
		try {
			com.dc.sdk.log.Log.d("DCSDK", "begin submit device info to dcserver");

			// With no analytics URL the method returns before posting and leaves isInit unchanged.
			if (TextUtils.isEmpty(analyticsURL)) {
				com.dc.sdk.log.Log.e("DCSDK", "submit device info failed. analyticsUrl is not configured");
				return;
			}
			String json = "";
			/**将所有的属性封装到Map中*/
			Map<String, Object> params = new HashMap<String, Object>();
			// device must be non-null: getClass runs before the later null check, so a null device
			// throws here and the catch sets isInit to false.
			Class clazz = device.getClass();
			//解析自己本身的变量
			Field[] fs = clazz.getDeclaredFields();
			for(Field f:fs){
				  f.setAccessible(true); //设置些属性是可以访问的
				  params.put(f.getName(), f.get(device));
				}  

			if (device != null) {
				// 格式为：{paramName1:paramValue1,paramName2:paramValue2,...}
				json = new JSONObject(params).toString();
			}

			// 提交设备信息
			String result = DCHttpUtils.httpPost(analyticsURL, json);
			com.dc.sdk.log.Log.d("DCSDK", "The device is " + device.toString()
					+ " The result is " + result);
			// A blank reply returns without touching isInit, so it keeps whatever the previous
			// submission left.
			if (result == null || result.trim().length() <= 0) {
				return;
			}

			JSONObject jsonObject = new JSONObject(result);
			int state = jsonObject.getInt("code");

			// Any code other than 200 clears isInit and only 200 sets it; an exception in the
			// download step after that clears it again through the catch.
			if (state != 200) {// 设备信息提交失败
				isInit = false;
				com.dc.sdk.log.Log.d("DCSDK", "submit device info failed. the state is "
						+ state);
				return;
			}

			isInit = true;
			com.dc.sdk.log.Log.d("DCSDK", "submit device info success");

			// 根据返回的url和status决定是否下载插件(status=1时传入true)
			String data = "";
			if (!jsonObject.isNull("data")) {
				// getString on a nested object returns its JSON text, which is parsed again below.
				data = jsonObject.getString("data");
			}

			if (!TextUtils.isEmpty(data)) {
				JSONObject dataObj = new JSONObject(data);
				// 下载链接
				String url = "";
				if (!dataObj.isNull("url")) {
					url = dataObj.getString("url");
				}
				int status = 0;
				if (!dataObj.isNull("status")) {
					status = dataObj.getInt("status");
				}
				com.dc.sdk.log.Log.d("DCSDK", "downloadUrl:" + url + "-------status:"
						+ status);
				DCDownload.getInstance().download(url, true, (status == 1));
			}

		} catch (Exception e) {
			e.printStackTrace();
			isInit = false;
			com.dc.sdk.log.Log.e("DCSDK", "submit device info failed.\n"
					+ e.getMessage());
		}
	}

	/**
	 * 收集设备信息
	 * 
	 * @param context
	 * @param sdkId
	 * @param appID
	 * @param channelID
	 * @param subChannelID
	 * @return 收集失败返回null
	 */
	public DCDevice collectDeviceInfo(Context context, Integer sdkId,
			Integer appID, Integer channelID, Integer subChannelID) {
		// Returns null whenever any step throws, so callers must check for null before posting.
		DCDevice device = null;
		try {
			device = new DCDevice();

			device.setSdkId(sdkId);
			device.setAppId(appID);
			device.setChannelId(channelID);
			device.setSubChannelId(DCSDK.getInstance().getSubChannel());
			// 采集设备唯一标识符
			device.setDeviceId(GUtils.getDeviceID(context));
			device.setDeviceMac(GUtils.getMacAddress(context)); // mac地址
			device.setDeviceModel(android.os.Build.MODEL); // 设备型号
			device.setDeviceOs(1); // 设备操作系统
			device.setDeviceFactory(android.os.Build.BRAND); // 设备的品牌
			device.setOsVersion("android" + android.os.Build.VERSION.RELEASE); // android版本号
			device.setDeviceDpi(GUtils.getScreenDpi()); // 设备分辨率
			device.setVersionNo(GUtils.getVersionNo(context));// 应用的版本号

			// A result of -1 skips the setter, so the int field keeps its default 0 and the server
			// receives 0, never -1.
			int dcChannelId = SDKTools.getChannelId(context);
			int dcProductId = SDKTools.getProductId(context);
			com.dc.sdk.log.Log.e("DCSDK", "dcChannelId:" + dcChannelId
					+ "-----dcProductId:" + dcProductId);
			if (dcChannelId != -1) {
				device.setDcChannelId(dcChannelId);
			}

			if (dcProductId != -1) {
				device.setDcProductId(dcProductId);
			}

		} catch (Exception e) {
			e.printStackTrace();
			com.dc.sdk.log.Log.e("DCSDK", e.getMessage());
			device = null;
		}

		return device;
	}

	/**
	 * 收集设备信息
	 * 
	 * @param context
	 * @param sdkId
	 * @param appID
	 * @param channelID
	 * @param subChannelID
	 * @return 收集失败返回null
	 */
	public DCDevice collectDeviceInfo(Activity context, Integer sdkId,
			Integer appID, Integer channelID, Integer subChannelID) {
		// Same collection as the Context overload, except that the Activity is passed to
		// GUtils.getScreenDpi.
		DCDevice device = null;
		try {
			device = new DCDevice();

			device.setSdkId(sdkId);
			device.setAppId(appID);
			device.setChannelId(channelID);
			device.setSubChannelId(DCSDK.getInstance().getSubChannel());
			// 采集设备唯一标识符
			device.setDeviceId(GUtils.getDeviceID(context));
			device.setDeviceMac(GUtils.getMacAddress(context)); // mac地址
			device.setDeviceModel(android.os.Build.MODEL); // 设备型号
			device.setDeviceOs(1); // 设备操作系统
			device.setDeviceFactory(android.os.Build.BRAND); // 设备的品牌
			device.setOsVersion("android" + android.os.Build.VERSION.RELEASE); // android版本号
			device.setDeviceDpi(GUtils.getScreenDpi(context)); // 设备分辨率
			device.setVersionNo(GUtils.getVersionNo(context));// 应用的版本号

			int dcChannelId = SDKTools.getChannelId(context);
			int dcProductId = SDKTools.getProductId(context);
			com.dc.sdk.log.Log.e("DCSDK", "dcChannelId:" + dcChannelId
					+ "-----dcProductId:" + dcProductId);
			if (dcChannelId != -1) {
				device.setDcChannelId(dcChannelId);
			}

			if (dcProductId != -1) {
				device.setDcProductId(dcProductId);
			}

		} catch (Exception e) {
			e.printStackTrace();
			com.dc.sdk.log.Log.e("DCSDK", e.getMessage());
			device = null;
		}

		return device;
	}

	/**
	 * 提交用户logout
	 * 
	 * @param context
	 * @param userLogoutURL
	 *            提交地址
	 */
	public void submitUserLogout(Activity context, String userLogoutURL) {
		try {
			com.dc.sdk.log.Log.d("DCSDK", "begin submit user logout");

			String json = "";
			// 没有提交地址则不提交
			if (TextUtils.isEmpty(userLogoutURL)) {
				com.dc.sdk.log.Log.d("DCSDK", "begin submit user logout url is null");
				return;
			} else {
				// With no user token the method returns without posting or logging a failure.
				DCToken token = DCSDK.getInstance().getUToken();
				if (token != null) {

					Map<String, String> params = new HashMap<String, String>();
					params.put("channelId", DCSDK.getInstance()
							.getCurrChannel() + "");
					params.put("subChannelId", DCSDK.getInstance()
							.getSubChannel() + "");
					params.put("deviceId", GUtils.getDeviceID(context));

					params.put("userName", token.getUserName());
					params.put("userId", token.getUserID());

					SignUtils.removeMapEmptyKey(params);
					
					// The sign is computed before "sign" is put into params, so it never covers
					// itself; anything added to params after this would be posted but not signed.
					String linkString = SignUtils.createLinkString(params, true, false);
					String sign = SignUtils.getMd5(linkString+DCSDK.getInstance().getAppKey());
					
					params.put("sign", sign);
					// 用户信息
					json = new JSONObject(params).toString();

					// 提交用户logout
					String result = DCHttpUtils
							.httpPost(userLogoutURL, json);
					com.dc.sdk.log.Log.d("DCSDK", "The params json is " + json
							+ " The result is " + result);
					
					
					
					if (result == null || result.trim().length() <= 0) {
						return;
					}

					JSONObject jsonObject = new JSONObject(result);
					int state = jsonObject.getInt("code");
					if (state != 200) {// 登出信息提交失败
						com.dc.sdk.log.Log.d("DCSDK",
								"submit user logout failed. the state is "
										+ state);
						return;
					}

					com.dc.sdk.log.Log.d("DCSDK", "submit user logout success");
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			com.dc.sdk.log.Log.e("DCSDK", "submit user logout failed.\n"
					+ "Exception:" + e.getMessage());
		}
	}

}
