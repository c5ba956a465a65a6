/*
 * Role data holder with a setter for every field and no getters. toString is the only method here
 * that reads fields, and it prints just userId, roleId, opType, serverId and sign, leaving
 * everything else out of logs. Integer and String fields start as null and int fields as 0, so an
 * unset int cannot be told apart from a real 0.
 */
package com.dc.sdk;

/**
 * 提交到用户信息地址的角色数据（DCDManager 按字段签名上报）
 */
public class MintUserData {

	/** 游戏ID */
	private Integer appId;
	/** SDK ID */
	private Integer sdkId;
	/** 渠道ID */
	private Integer channelId;
	/** 子渠道ID */
	private Integer subChannelId;
	/** 设备ID */
	private String deviceId;
	/** 数据类型 */
	private int opType;
	/** 操作系统 */
	private int osType;
	/** 用户ID */
	private String userId;
	/** 用户名 */
	private String userName;
	/** 角色ID */
	private String roleId;
	/** 角色名 */
	private String roleName;
	/** 角色等级 */
	private int roleLevel;
	/** VIP 等级 */
	private int vipLevel;
	/** 游戏币余额 */
	private int gameCoin;
	/** 服务器ID */
	private String serverId;
	/** 服务器名 */
	private String serverName;
	/** 公会ID */
	private String partyId;
	/** 公会名 */
	private String partyName;
	/** 会长ID */
	private String partyMasterId;
	/** 会长名 */
	private String partyMasterName;
	/** 充值金额 */
	private int payAmount;
	/** 战力 */
	private String power;
	/** 职业ID */
	private String professionId;
	/** 职业名 */
	private String professionName;
	/** 签名 */
	private String sign;

	/**
	 * The id fields are Integer, so a null is kept as null; DCSDK's getters of the same type
	 * return null when the config failed to load.
	 */
	public void setAppId(Integer appId) {
		this.appId = appId;
	}

	public void setSdkId(Integer sdkId) {
		this.sdkId = sdkId;
	}

	public void setChannelId(Integer channelId) {
		this.channelId = channelId;
	}

	public void setSubChannelId(Integer subChannelId) {
		this.subChannelId = subChannelId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Stays 0 until set, and 0 is stored like any other value.
	 */
	public void setOpType(int opType) {
		this.opType = opType;
	}

	public void setOsType(int osType) {
		this.osType = osType;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	/**
	 * Stored as an int here, while UserExtraData and DCUserLog keep roleLevel as a String, so "12"
	 * must be parsed to 12 when copying across.
	 */
	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public void setGameCoin(int gameCoin) {
		this.gameCoin = gameCoin;
	}

	/**
	 * A String here, while UserExtraData's serverID is an int, so 1001 must become "1001" when
	 * copying across.
	 */
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setPartyId(String partyId) {
		this.partyId = partyId;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}

	public void setPartyMasterId(String partyMasterId) {
		this.partyMasterId = partyMasterId;
	}

	public void setPartyMasterName(String partyMasterName) {
		this.partyMasterName = partyMasterName;
	}

	public void setPayAmount(int payAmount) {
		this.payAmount = payAmount;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public void setProfessionId(String professionId) {
		this.professionId = professionId;
	}

	public void setProfessionName(String professionName) {
		this.professionName = professionName;
	}

	/**
	 * Stored exactly as given; nothing in this class computes the signature or checks it against
	 * the other fields.
	 */
	public void setSign(String sign) {
		this.sign = sign;
	}

	@Override
	public String toString() {
		// Fields such as userName, deviceId and the ids set above never appear in this output.
		return "MintUserData [userId=" + userId + ", roleId=" + roleId + ", opType=" + opType
				+ ", serverId=" + serverId + ", sign=" + sign + "]";
	}
}
