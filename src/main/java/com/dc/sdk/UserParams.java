/*
 * Carries a channel login result. Every field has a getter and a setter except sign, which can
 * only be set. toString lists every field except sign, including token and realUserInfo.
 */
package com.dc.sdk;

/**
 * 渠道登录得到的用户参数，DCProxy.auth 签名后提交认证
 */
public class UserParams {

	/** 渠道ID */
	private Integer channelId;
	/** 子渠道ID */
	private Integer subChannelId;
	/** 设备ID */
	private String deviceId;
	/** 渠道用户ID */
	private String userId;
	/** 渠道用户名 */
	private String userName;
	/** 渠道登录 token */
	private String token;
	/** 扩展信息 */
	private String exInfo;
	/** 实名信息 */
	private String realUserInfo;
	/** 签名 */
	private String sign;

	/**
	 * The ids are Integer and stay null until they are set.
	 */
	public Integer getChannelId() {
		return channelId;
	}

	public void setChannelId(Integer channelId) {
		this.channelId = channelId;
	}

	public Integer getSubChannelId() {
		return subChannelId;
	}

	public void setSubChannelId(Integer subChannelId) {
		this.subChannelId = subChannelId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getExInfo() {
		return exInfo;
	}

	public void setExInfo(String exInfo) {
		this.exInfo = exInfo;
	}

	public String getRealUserInfo() {
		return realUserInfo;
	}

	public void setRealUserInfo(String realUserInfo) {
		this.realUserInfo = realUserInfo;
	}

	/**
	 * There is no getter, and toString leaves sign out.
	 */
	public void setSign(String sign) {
		this.sign = sign;
	}

	@Override
	public String toString() {
		// Prints null for any field that was never set.
		return "UserParams [channelId=" + channelId + ", subChannelId=" + subChannelId
				+ ", deviceId=" + deviceId + ", userId=" + userId + ", userName=" + userName
				+ ", token=" + token + ", exInfo=" + exInfo + ", realUserInfo=" + realUserInfo + "]";
	}
}
