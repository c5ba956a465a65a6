/*
 * Behaviour log record. Every field has a setter, but only opType can be read back, and toString
 * is not overridden. Integer and String fields start as null and opType as 0.
 */
package com.dc.sdk.analytics;

/**
 * 用户行为日志
 */
public class DCUserLog {

	/** 操作类型 */
	private int opType;
	/** 游戏ID */
	private Integer appId;
	/** SDK ID */
	private Integer sdkId;
	/** 渠道ID */
	private Integer channelId;
	/** 子渠道ID */
	private Integer subChannelId;
	/** 用户ID */
	private String userId;
	/** 设备ID */
	private String deviceId;
	/** 服务器ID */
	private String serverId;
	/** 服务器名 */
	private String serverName;
	/** 角色ID */
	private String roleId;
	/** 角色名 */
	private String roleName;
	/** 角色等级 */
	private String roleLevel;

	/**
	 * The only getter; opType is 0 until setOpType is called.
	 */
	public int getOpType() {
		return opType;
	}

	public void setOpType(int opType) {
		this.opType = opType;
	}

	/**
	 * Integer ids keep a null as null.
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

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	/**
	 * A String, as in UserExtraData, while PayParams and MintUserData use an int.
	 */
	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}
}
