/*
 * Mutable carrier for a login result: success flag, user identity, signature, extra info and
 * real-name JSON; only the two-argument constructor marks the token as successful.
 */
package com.dc.sdk.verify;

/**
 * 登录认证结果，无参构造的 token 为认证失败
 */
public class DCToken {

	private boolean suc;
	private String userID;
	private String userName;
	private String sign;
	private String exInfo;
	/** 实名信息（JSON，isRealUser 为 1 表示已实名） */
	private String realNameInfo;

	public DCToken() {
	}

	/** 认证成功的 token */
	public DCToken(String userID, String sign) {
		// userName, exInfo and realNameInfo stay null until their setters are called.
		this.userID = userID;
		this.sign = sign;
		this.suc = true;
	}

	public boolean isSuc() {
		return suc;
	}

	public void setSuc(boolean suc) {
		this.suc = suc;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	/**
	 * exInfo can be set, but this class exposes no getter for it.
	 */
	public void setExInfo(String exInfo) {
		this.exInfo = exInfo;
	}

	public String getRealNameInfo() {
		return realNameInfo;
	}

	public void setRealNameInfo(String realNameInfo) {
		this.realNameInfo = realNameInfo;
	}
}
