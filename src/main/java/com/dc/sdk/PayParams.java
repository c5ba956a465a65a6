/*
 * Payment parameters with an uneven set of accessors. appId, sdkId, subChannelId, userId,
 * userName, buyNum, extension and sign can only be set, while orderId and currency can only be
 * read, and no method here assigns those two, so on a new object getOrderID and getCurrency return
 * null. notifyUrl is written by setPayNotifyUrl and read by getNotifyUrl. Numeric fields start at
 * 0 and object fields at null until they are set.
 */
package com.dc.sdk;

/**
 * 支付参数，DCProxy 把所有字段发给服务器
 */
public class PayParams {

	/** 游戏订单号 */
	private String cpOrderId;
	/** SDK 订单号 */
	private String orderId;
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
	/** 用户名 */
	private String userName;
	/** 商品ID */
	private String productId;
	/** 商品名称 */
	private String productName;
	/** 商品描述 */
	private String productDesc;
	/** 价格 */
	private int price;
	/** 币种 */
	private String currency;
	/** 购买数量 */
	private int buyNum;
	/** 游戏币数量 */
	private int coinNum;
	/** 角色ID */
	private String roleId;
	/** 角色名 */
	private String roleName;
	/** 角色等级 */
	private int roleLevel;
	/** VIP 等级 */
	private String vip;
	/** 服务器ID */
	private String serverId;
	/** 服务器名 */
	private String serverName;
	/** 透传参数 */
	private String extension;
	/** 支付回调地址 */
	private String notifyUrl;
	/** 签名方式 */
	private String signType;
	/** 签名 */
	private String sign;

	public String getCpOrderId() {
		return cpOrderId;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	/**
	 * Returns the orderId field even though the method name is spelled with "ID"; no setter exists
	 * for it in this class.
	 */
	public String getOrderID() {
		return orderId;
	}

	public void setAppId(Integer appId) {
		this.appId = appId;
	}

	public void setSdkId(Integer sdkId) {
		this.sdkId = sdkId;
	}

	/**
	 * Integer, so it stays null until setChannelId is called.
	 */
	public Integer getChannelId() {
		return channelId;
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

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	/**
	 * An int that starts at 0; nothing here checks the value's range or sign.
	 */
	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	/**
	 * No method in this class assigns currency.
	 */
	public String getCurrency() {
		return currency;
	}

	public void setBuyNum(int buyNum) {
		this.buyNum = buyNum;
	}

	public int getCoinNum() {
		return coinNum;
	}

	public void setCoinNum(int coinNum) {
		this.coinNum = coinNum;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	/**
	 * An int here, while UserExtraData keeps roleLevel as a String, so copying from it needs a
	 * parse, for example "30" to 30.
	 */
	public int getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	/**
	 * vip is a String both here and in UserExtraData, while MintUserData keeps vipLevel as an int.
	 */
	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getServerId() {
		return serverId;
	}

	/**
	 * A String here, while UserExtraData's serverID is an int, so copying 5 gives "5".
	 */
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public String getSignType() {
		return signType;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}

	/**
	 * Stored exactly as given; this class neither computes nor checks the signature.
	 */
	public void setSign(String sign) {
		this.sign = sign;
	}

	/** 支付回调地址，即 getNotifyUrl 的值 */
	public void setPayNotifyUrl(String payNotifyUrl) {
		this.notifyUrl = payNotifyUrl;
	}
}
