/*
 * Role report filled in by the game through setters. os_type has no setter and stays 1. payAmount
 * has a getter but no setter, so it stays 0. getGameCoins and getMoneyNum both return moneyNum.
 * Types do not line up with PayParams: roleLevel is a String and serverID an int here.
 */
package com.dc.sdk;

/**
 * 游戏上报的角色数据
 */
public class UserExtraData {

	/** 数据类型：2 创建角色，3 进入游戏，4 等级提升 */
	private int dataType;
	/** 用户ID */
	private String userId;
	/** 用户名 */
	private String userName;
	/** 角色ID */
	private String roleID;
	/** 角色名 */
	private String roleName;
	/** 角色等级 */
	private String roleLevel;
	/** 服务器ID */
	private int serverID;
	/** 服务器名 */
	private String serverName;
	/** 游戏币余额 */
	private int moneyNum;
	/** 角色创建时间 */
	private long roleCreateTime;
	/** 角色升级时间 */
	private long roleLevelUpTime;
	/** VIP 等级 */
	private String vip;
	/** 角色性别 */
	private int roleGender;
	/** 职业ID */
	private String professionID;
	/** 职业名 */
	private String professionName;
	/** 战力 */
	private String power;
	/** 公会ID */
	private String partyID;
	/** 公会名 */
	private String partyName;
	/** 会长ID */
	private String partyMasterID;
	/** 会长名 */
	private String partyMasterName;
	/** 充值金额 */
	private int payAmount;
	/** 操作系统(1为Android) */
	private int os_type = 1;

	/**
	 * An unset object returns 0, which is not one of the listed types.
	 */
	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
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

	public String getRoleID() {
		return roleID;
	}

	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	/**
	 * A String such as "12", so numeric comparisons need a parse first.
	 */
	public String getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	/**
	 * An int that starts at 0, so an unset server cannot be told apart from id 0.
	 */
	public int getServerID() {
		return serverID;
	}

	public void setServerID(int serverID) {
		this.serverID = serverID;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public int getMoneyNum() {
		return moneyNum;
	}

	public void setMoneyNum(int moneyNum) {
		this.moneyNum = moneyNum;
	}

	public long getRoleCreateTime() {
		return roleCreateTime;
	}

	/**
	 * Stored as given; this class converts neither times nor units.
	 */
	public void setRoleCreateTime(long roleCreateTime) {
		this.roleCreateTime = roleCreateTime;
	}

	public long getRoleLevelUpTime() {
		return roleLevelUpTime;
	}

	public void setRoleLevelUpTime(long roleLevelUpTime) {
		this.roleLevelUpTime = roleLevelUpTime;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	/**
	 * An int that starts at 0; no values are checked.
	 */
	public int getRoleGender() {
		return roleGender;
	}

	public void setRoleGender(int roleGender) {
		this.roleGender = roleGender;
	}

	public String getProfessionID() {
		return professionID;
	}

	public void setProfessionID(String professionID) {
		this.professionID = professionID;
	}

	public String getProfessionName() {
		return professionName;
	}

	public void setProfessionName(String professionName) {
		this.professionName = professionName;
	}

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public String getPartyID() {
		return partyID;
	}

	public void setPartyID(String partyID) {
		this.partyID = partyID;
	}

	public String getPartyName() {
		return partyName;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}

	public String getPartyMasterID() {
		return partyMasterID;
	}

	public void setPartyMasterID(String partyMasterID) {
		this.partyMasterID = partyMasterID;
	}

	public String getPartyMasterName() {
		return partyMasterName;
	}

	public void setPartyMasterName(String partyMasterName) {
		this.partyMasterName = partyMasterName;
	}

	/**
	 * No method of this class assigns payAmount, so this returns 0.
	 */
	public int getPayAmount() {
		return payAmount;
	}

	/**
	 * No setter exists, so this returns the initial value of 1.
	 */
	public int getOs_type() {
		return os_type;
	}

	/** 游戏币余额，即 setMoneyNum 的值 */
	public int getGameCoins() {
		return moneyNum;
	}
}
