/*
 * Holds one device snapshot: DCDManager.collectDeviceInfo fills it and submitDeviceInfo posts it.
 * submitDeviceInfo reads every declared field by reflection and uses the field names as JSON keys.
 * Renaming, adding or removing a field therefore changes the posted JSON directly, whatever the
 * getters and setters are called. Unset Integer fields stay null, while versionNo, dcProductId and
 * dcChannelId default to 0, and toString output shows up in the submission logs.
 */
package com.dc.sdk.analytics;

import java.io.Serializable;

/**
 * 
 * @category 设备信息
 */

public class DCDevice implements Serializable {

	/** 设备uuid */
	private String deviceId;
	/** 游戏ID */
	private Integer appId;
	/** 渠道ID */
	private Integer channelId;

	/** 当前SDK版本 */
	private Integer sdkId;
	/** 子渠道ID */
	private Integer subChannelId;
	/** 设备的MAC地址 */
	private String deviceMac;
	/** 设备硬件型号 */
	private String deviceModel;
	/** 设备操作系统(1为Android) */
	private Integer deviceOs;
	/** 设备dpi资料 */
	private String deviceDpi;
	/** 生产厂商 */
	private String deviceFactory;
	/** 设备操作系统版本 */
	private String osVersion;
	/** 应用当前的版本号 */
	private int versionNo;

	/** 产品id */
	private int dcProductId;
	/** 渠道 */
	private int dcChannelId;

	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * Stays 0 when SDKTools reports -1, because collectDeviceInfo then skips setDcProductId.
	 */
	public int getDcProductId() {
		return dcProductId;
	}

	public void setDcProductId(int dcProductId) {
		this.dcProductId = dcProductId;
	}

	public int getDcChannelId() {
		return dcChannelId;
	}

	public void setDcChannelId(int dcChannelId) {
		this.dcChannelId = dcChannelId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public Integer getAppId() {
		return appId;
	}

	public void setAppId(Integer appId) {
		this.appId = appId;
	}

	public Integer getChannelId() {
		return channelId;
	}

	public void setChannelId(Integer channelId) {
		this.channelId = channelId;
	}

	public Integer getSdkId() {
		return sdkId;
	}

	public void setSdkId(Integer sdkId) {
		this.sdkId = sdkId;
	}

	public Integer getSubChannelId() {
		return subChannelId;
	}

	public void setSubChannelId(Integer subChannelId) {
		this.subChannelId = subChannelId;
	}

	public String getDeviceMac() {
		return deviceMac;
	}

	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public Integer getDeviceOs() {
		return deviceOs;
	}

	/**
	 * collectDeviceInfo always passes 1 here.
	 */
	public void setDeviceOs(Integer deviceOs) {
		this.deviceOs = deviceOs;
	}

	public String getDeviceDpi() {
		return deviceDpi;
	}

	public void setDeviceDpi(String deviceDpi) {
		this.deviceDpi = deviceDpi;
	}

	public String getDeviceFactory() {
		return deviceFactory;
	}

	public void setDeviceFactory(String deviceFactory) {
		this.deviceFactory = deviceFactory;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public int getVersionNo() {
		return versionNo;
	}

	/**
	 * versionNo is a primitive int, so an unset value cannot be told apart from version 0.
	 */
	public void setVersionNo(int versionNo) {
		this.versionNo = versionNo;
	}

	/**
	 * Only the logs use this field order; the posted JSON is built from the reflected field map,
	 * not from this string.
	 */
	@Override
	public String toString() {
		return "DCDevice [deviceId=" + deviceId + ", appId=" + appId
				+ ", channelId=" + channelId + ", sdkId=" + sdkId
				+ ", subChannelId=" + subChannelId + ", deviceMac=" + deviceMac
				+ ", deviceModel=" + deviceModel + ", deviceOs=" + deviceOs
				+ ", deviceDpi=" + deviceDpi + ", deviceFactory="
				+ deviceFactory + ", osVersion=" + osVersion + ", versionNo="
				+ versionNo + ", dcProductId=" + dcProductId
				+ ", dcChannelId=" + dcChannelId + "]";
	}

}
