/*
 * Wraps one tracking plugin behind a lazily created singleton. init() gets the plugin from
 * PluginFactory, and every other call passes its arguments to that plugin unchanged. Each
 * forwarding method first checks isPluginInited. A call made before init(), or after init()
 * returned null, is therefore dropped with an error log rather than throwing. init() has to run
 * before any event, payment or duration is recorded.
 */
package com.dc.sdk.plugin;

import android.util.Log;

import com.dc.sdk.ITrackingIO;
import com.dc.sdk.base.PluginFactory;

public class DCTrackingIO {
	
	private ITrackingIO iTrackingIOPlugin;
	
	private static DCTrackingIO instance = null;
	
	 private DCTrackingIO(){}
	
	public static DCTrackingIO getInstance(){
		if (instance == null) {
			instance = new DCTrackingIO();
		}
		return instance;
	}
	
	public void init(){
		// Calling init() again replaces the held plugin with whatever the factory returns now,
		// including null.
		iTrackingIOPlugin = (ITrackingIO) PluginFactory.getInstance().initPlugin(7);
	}
	
	public boolean isSupport(String methodName){
		// Returns false when no plugin is held, so callers can probe for support before init()
		// without their own null check.
		return isPluginInited() ? iTrackingIOPlugin.isSupportMethod(methodName) : false;
	}
	
	public void registerWithAccountID(String userId){
		if (isPluginInited()) {
			iTrackingIOPlugin.registerWithAccountID(userId);
		}
	}
	
	public void loginSuccessBusiness(String userId){
		if (isPluginInited()) {
			iTrackingIOPlugin.loginSuccessBusiness(userId);
		}
	}
	
	public void payment(String transactionId,String paymentType,String currencyType,float currencyAmount){
		if (isPluginInited()) {
			iTrackingIOPlugin.payment(transactionId, paymentType, currencyType, currencyAmount);
		}
	}
	
	public void event(String eventName){
		if (isPluginInited()) {
			iTrackingIOPlugin.event(eventName);
		}
	}
	
	public void submitOrder(String transactionId,String currencyType,float currencyAmount){
		if (isPluginInited()) {
			iTrackingIOPlugin.submitOrder(transactionId, currencyType, currencyAmount);
		}
	}
	
	public void adShow(String adPlatform,String adId){
		if (isPluginInited()) {
			iTrackingIOPlugin.adShow(adPlatform, adId);
		}
	}
	
	public void adClick(String adPlatform,String adId){
		if (isPluginInited()) {
			iTrackingIOPlugin.adClick(adPlatform, adId);
		}
	}
	
	public void appDuration(long duration){
		if (isPluginInited()) {
			iTrackingIOPlugin.appDuration(duration);
		}
	}
	
	public void pageDuration(String activityName,long duration){
		if (isPluginInited()) {
			iTrackingIOPlugin.pageDuration(activityName, duration);
		}
	}
	
	public void exitSdk(){
		if (isPluginInited()) {
			iTrackingIOPlugin.exitSdk();
		}
	}
	
	/**
	 * This guard is shared by all forwarding methods and logs on every failed call, so repeated
	 * calls before init() log repeatedly.
	 */
	private boolean isPluginInited(){
		if (iTrackingIOPlugin == null) {
			Log.e("DCSDK", "The TrackingIO plugin is not inited or inited failed.");
			return false;
		}
		return true;
	}
}
