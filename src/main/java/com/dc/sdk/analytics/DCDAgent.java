/*
 * Sends the SDK's analytics data to the server: device data at start-up, user event data, and user
 * logout. Each public method reads ids from the DCSDK singleton and prepares its data on the
 * calling thread. It then wraps one DCDManager call in an ISubmitListener and runs it through a
 * SubmitTask, so the blocking HTTP post happens on an AsyncTask background thread. Failures are
 * logged and swallowed, and no result ever comes back to the caller.
 */
package com.dc.sdk.analytics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dc.sdk.DCSDK;
import com.dc.sdk.UserExtraData;
import com.dc.sdk.utils.GUtils;
import com.dc.sdk.verify.DCToken;

/**
 * 
 * @category 数据统计代理类，主要用于初始化时提交设备信息等操作
 */
@SuppressLint("NewApi")
public class DCDAgent {
	/**
	 * Created lazily on the first getInstance call and kept for the life of the process; the class
	 * holds no other state.
	 */
	private static DCDAgent instance;
	private DCDAgent() {
	}

	public static DCDAgent getInstance() {
		if (instance == null)
			instance = new DCDAgent();
		return instance;
	}

	/**
	 * 
	 * @Title: init
	 * @Description: 收集设备信息并异步提交
	 * @param context
	 */
	public void init(Context context) {
		// 收集设备信息并提交
		try {
			// A plain Context picks the Context overload of collectDeviceInfo, which reads the
			// screen dpi without the context. A null result means collection threw and was already
			// logged inside DCDManager.
			final DCDevice device = DCDManager
					.getInstance()
					.collectDeviceInfo(
							context,
							DCSDK.getInstance().getCurrSdkIdToGame(),
							DCSDK.getInstance().getAppID(),
							DCSDK.getInstance().getCurrChannel(),
							DCSDK.getInstance().getSubChannel()
							);

			if (device == null) {
				Log.e("DCSDK", "collect device info failed");
			} else {
				// 启动异步任务，将设备信息提交到dc游戏服
				SubmitTask task = new SubmitTask(new ISubmitListener() {
					@Override
					public void run() {
						// The URL and app key are read when the task runs on the background
						// thread, not when init is called, so values changed on DCSDK in between
						// are the ones used; only device is captured.
						DCDManager.getInstance().submitDeviceInfo(
								DCSDK.getInstance().getAnalyticsURL(),
								DCSDK.getInstance().getAppKey(), device);
					}
				});
				// AsyncTask.execute queues this behind any earlier SubmitTask on the shared serial
				// executor, so posts from this class go out in call order.
				task.execute();
			}
		} catch (Exception e) {
			Log.e("DCSDK", "submit device info failed.\n" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 
	 * @Title: init
	 * @Description: 收集设备信息并异步提交
	 * @param context
	 */
	public void init(final Activity context) {
		// 收集设备信息并提交
		try {
			// Passing an Activity picks the Activity overload of collectDeviceInfo, which hands
			// the context to GUtils.getScreenDpi; the rest matches init(Context).
			final DCDevice device = DCDManager
					.getInstance()
					.collectDeviceInfo(
							context,
							DCSDK.getInstance().getCurrSdkIdToGame(),
							DCSDK.getInstance().getAppID(),
							DCSDK.getInstance().getCurrChannel(),
							DCSDK.getInstance().getSubChannel()
							);

			if (device == null) {
				Log.e("DCSDK", "collect device info failed");
			} else {
				// 启动异步任务，将设备信息提交到dc游戏服
				SubmitTask task = new SubmitTask(new ISubmitListener() {
					@Override
					public void run() {
						DCDManager.getInstance().submitDeviceInfo(
								DCSDK.getInstance().getAnalyticsURL(),
								DCSDK.getInstance().getAppKey(), device);
					}
				
				});
				task.execute();
			}
		} catch (Exception e) {
			Log.e("DCSDK", "submit device info failed.\n" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 异步提交用户信息
	 */
	public void submitUserInfo(final Activity context,final UserExtraData userExtraData) {
		// userExtraData must be non-null: this log call sits outside the try, so a null argument
		// throws straight to the caller instead of being logged.
		Log.e("DCSDK","submitUserInfo."+userExtraData.toString());
		try {
			final DCToken token = DCSDK.getInstance().getUToken();
			// Without a user token nothing is posted, so this has to run after login has stored
			// the token on DCSDK.
			if (token == null) {
				Log.e("DCSDK", "utoken is null. submit user info failed.");
			} else {
				Log.e("DCSDK","submitUserData.."+userExtraData.toString());
				// 按数据类型设置操作类型，只有以下类型会提交
				boolean isSend = false;
				final DCUserLog userInfo = new DCUserLog();
				// Only data types 2, 3, 4, 5, 8 and 10 are sent, renumbered in that order to op
				// types 1 to 6; for example type 8 gives op type 5, and any other type leaves
				// isSend false, so the call ends after logging.
				switch (userExtraData.getDataType()) {
				case 2:
					userInfo.setOpType(1);
					isSend = true;
					break;
				case 3:
					isSend = true;
					userInfo.setOpType(2);
					break;
				case 4:
					isSend = true;
					userInfo.setOpType(3);
					break;
				case 5:
					isSend = true;
					userInfo.setOpType(4);
					break;
				case 8:
					isSend = true;
					userInfo.setOpType(5);
					break;
				case 10:
					isSend = true;
					userInfo.setOpType(6);
					break;
				
				}
				Log.e("DCSDK","submitUserInfo.--"+isSend);
				if (isSend) {
					// The token's id and name overwrite those on userExtraData;
					// DCDManager.submitUserInfo prefers a non-empty userId from this object, so
					// the token's id is the one posted.
					userExtraData.setUserId(token.getUserID());
					userExtraData.setUserName(token.getUserName());

					userInfo.setUserId(token.getUserID());
					userInfo.setAppId(DCSDK.getInstance().getAppID()); // appId
					userInfo.setChannelId(DCSDK.getInstance().getCurrChannel()); // channelId
					userInfo.setServerId(userExtraData.getServerID() + ""); // serverId
					userInfo.setServerName(userExtraData.getServerName());
					
					userInfo.setRoleId(userExtraData.getRoleID());
					userInfo.setRoleName(userExtraData.getRoleName());
					userInfo.setRoleLevel(userExtraData.getRoleLevel());
					String deviceID = GUtils.getDeviceID(context);
					userInfo.setDeviceId(deviceID);
					
					SubmitTask task = new SubmitTask(new ISubmitListener() {
						@Override
						public void run() {
							// Calls the three-argument overload, which builds and signs its own
							// payload from userExtraData; context is captured so the device id is
							// read on the background thread.
							DCDManager.getInstance().submitUserInfo(context,
									DCSDK.getInstance().getSubmitUserInfoURL(), userExtraData);
						}
					});
					task.execute();
				}

			}
		} catch (Exception e) {
			Log.e("DCSDK", "submit user info failed.\n" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 异步提交用户登出
	 * @param context
	 */
	public void submitUserLogout(Activity context) {
		try {
			final DCDevice device = DCDManager
					.getInstance()
					.collectDeviceInfo(
							context,
							DCSDK.getInstance().getCurrSdkIdToGame(),
							DCSDK.getInstance().getAppID(),
							DCSDK.getInstance().getCurrChannel(),
							DCSDK.getInstance().getSubChannel()
							);

			// If device collection fails (null result), the logout is never queued.
			if (device == null) {
				Log.e("DCSDK", "collect device info failed");
			} else {
				// 启动异步任务，提交用户登出
				SubmitTask task = new SubmitTask(new ISubmitListener() {
					@Override
					public void run() {
						// At run time DCDManager.submitUserLogout returns without posting when the
						// URL is empty or no user token exists.
						DCDManager.getInstance().submitUserLogout(context, DCSDK.getInstance().getSubmitUserLogoutURL());
					}
				});
				task.execute();
			}
		} catch (Exception e) {
			Log.e("DCSDK", "submit device info failed.\n" + e.getMessage());
			e.printStackTrace();
		}
	}

	
	/**
	 * Runs one ISubmitListener in doInBackground and reports nothing back, so outcomes show only
	 * in the listener's log output.
	 */
	class SubmitTask extends AsyncTask<Void, Void, Void> {

		private ISubmitListener runListener;

		public SubmitTask(ISubmitListener run) {
			this.runListener = run;
		}

		@Override
		protected Void doInBackground(Void... arg) {
			if (runListener != null)
				runListener.run();
			return null;
		}
	}

	interface ISubmitListener {
		void run();
	}
	
	
	
}
