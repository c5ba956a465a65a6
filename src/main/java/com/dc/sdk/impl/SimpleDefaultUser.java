/*
 * Simulates a channel user SDK. Init, login and the float icon's menu show dialogs whose button
 * choice is passed to DCSDK callbacks (onResult, onAuthResult, onLogout, onSwitchAccount);
 * submitted role data is only displayed, and most other entry points just show a toast. A
 * successful login builds a token from a fixed user id and an MD5 of a string that includes the
 * app key, then attaches a floating icon to the current Activity. floatViewMap tracks one icon per
 * Activity so it can be removed on logout or from the icon's menu. When no context exists yet,
 * init defers its dialog to the first Activity onCreate.
 */
package com.dc.sdk.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.dc.sdk.ActivityCallbackAdapter;
import com.dc.sdk.DCSDK;
import com.dc.sdk.IUser;
import com.dc.sdk.UserExtraData;
import com.dc.sdk.log.Log;
import com.dc.sdk.verify.DCToken;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/*
 * 该实现类为一个Demo范例，请按照实际渠道情况覆盖并且重写该类
 */
public class SimpleDefaultUser implements IUser {
	/**
	 * Holds one entry per Activity that has an icon. addFloatView checks it so it never adds a
	 * second icon, and removeFloatView uses it to find the view and its WindowManager.
	 */
	private HashMap<Activity, FloatViewInfo> floatViewMap = new HashMap<Activity, FloatViewInfo>();
	/**
	 * Set on the first onCreate callback, so Activities created later do not show the init dialog
	 * again.
	 */
	private boolean isOnCreate = false; //防止重复弹出初始化对话框

	@Override
	public boolean isSupportMethod(String method) {
		// 该渠道支持所有方法
		return true;
	}
	
	public void init() {
		// A dialog needs an Activity. If none is available yet, the dialog is shown from the first
		// Activity's onCreate instead.
		if(DCSDK.getInstance().getContext()!=null){
			new AlertDialog.Builder(DCSDK.getInstance().getContext())
			.setTitle("模拟用户初始化").setCancelable(false)
			.setMessage("模拟初始化成功?")
			.setPositiveButton("成功", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Even on the success button, the result depends on the app key: code 1 when
					// it is set, otherwise code 2 with an Application-error message.
					if (!TextUtils.isEmpty(DCSDK.getInstance().getAppKey())) {
						DCSDK.getInstance().onResult(1, "模拟初始化成功");
					}else {
						DCSDK.getInstance().onResult(2, "模拟初始化失败_Application异常");
					}
					
				}
			})
			.setNegativeButton("失败", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DCSDK.getInstance().onResult(2, "模拟初始化失败");
				}
			})
			.create().show();
		}else {
			DCSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
				@Override
				public void onCreate(final Activity activity) {
					// The callback stays registered for every Activity created; this flag limits
					// the dialog to one showing.
					if (!isOnCreate) {
						isOnCreate = true;
						new AlertDialog.Builder(activity)
						.setTitle("模拟用户初始化").setCancelable(false)
						.setMessage("模拟初始化成功?")
						.setPositiveButton("成功", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (!TextUtils.isEmpty(DCSDK.getInstance().getAppKey())) {
									DCSDK.getInstance().onResult(1, "模拟初始化成功");
								}else {
									DCSDK.getInstance().onResult(2, "模拟初始化失败_Application异常");
								}
								
							}
						})
						.setNegativeButton("失败", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								DCSDK.getInstance().onResult(2, "模拟初始化失败");
							}
						})
						.create().show();
					}
				}
			});
		}
	
	}

	@Override
	public void login() {
		// Unlike the init dialog this one is cancelable, so dismissing it with back reports
		// neither success nor failure.
		new AlertDialog.Builder(DCSDK.getInstance().getContext())
				.setTitle("模拟登录").setCancelable(true)
				.setMessage("模拟登录成功?")
				.setPositiveButton("成功", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.d("dcsdk","appSecret set="+ !TextUtils.isEmpty(DCSDK.getInstance().getAppKey()));
						// The user id is fixed at "14252101", and the sign is the MD5 hex of, for
						// example, "userId=14252101&appSecret=abc" when the app key is "abc".
						DCToken token = new DCToken("14252101", getMd5("userId=14252101&appSecret="
								+ DCSDK.getInstance().getAppKey()));
						// The game is notified of the login before the icon is attached.
						DCSDK.getInstance().onAuthResult(token);
						//demo显示浮动框
						addFloatView(DCSDK.getInstance().getContext());
					}
				})
				.setNeutralButton("失败", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Login failure is reported as code 5.
						DCSDK.getInstance().onResult(5, "模拟登录失败");
					}
				})
				.create().show();
	}

	@Override
	public void loginCustom(String desc) {
	}

	@Override
	public void switchLogin() {
		tip("调用[切换帐号]接口成功，还需要经过打包工具来打出最终的渠道包");
	}

	@Override
	public boolean showAccountCenter() {
		tip("调用[个人中心]接口成功，还需要经过打包工具来打出最终的渠道包");
		// Shows a toast and always returns true.
		return true;
	} 

	@Override
	public void logout() {
		//直接回调onLogout通知游戏处理
		DCSDK.getInstance().onLogout();
		// The game is told first; the icon of the current Activity is then detached, and nothing
		// happens if that Activity has none.
		removeFloatView(DCSDK.getInstance().getContext());
	}

	@Override
	public void submitExtraData(UserExtraData extraData) {
		showGameDataDialog(DCSDK.getInstance().getContext(),extraData);
	}

	@Override
	public void exit() {
		tip("调用[退出游戏确认]接口成功，还需要经过打包工具来打出最终的渠道包");
	}
	
	@Override
	public void realNameRegister() {
		tip("游戏中暂时不需要调用该接口");
	}
	
	@Override
	public void queryAntiAddiction() {
		tip("游戏中暂时不需要调用该接口");
	}


	@Override
	public void postGiftCode(String code) {
		tip("调用[上传礼包兑换码]接口成功，还需要经过打包工具来打出最终的渠道包");
	}
	
	/**
	 * The toast uses LENGTH_LONG on the SDK's current context.
	 */
	private void tip(String info){
		Toast.makeText(DCSDK.getInstance().getContext(), info, Toast.LENGTH_LONG).show();
	}

	@Override
	public int getCurSDKId() {
		return 0;
	}

	private void showGameDataDialog(Activity activity,UserExtraData data){
		StringBuilder sb=new StringBuilder();
		sb.append("dataType:" + data.getDataType())
				.append("\nroleId:" + data.getRoleID())
				.append("\nroleName:" + data.getRoleName())
				.append("\nroleLevel:" + data.getRoleLevel())
				.append("\nserverId:" + data.getServerID())
				.append("\nserverName:" + data.getServerName())
				.append("\nmoneyNum:" + data.getMoneyNum())
				.append("\nroleCreateTime:" + data.getRoleCreateTime())
				.append("\nroleLevelUpTime:" + data.getRoleLevelUpTime())
				.append("\nvip:" + data.getVip())
				.append("\nroleGender:" + data.getRoleGender())
				.append("\nprofessionID:" + data.getProfessionID())
				.append("\nprofessionName:" + data.getProfessionName())
				.append("\npower:" + data.getPower())
				.append("\npartyID:" + data.getPartyID())
				.append("\npartyName:" + data.getPartyName())
				.append("\npartyMasterID:" + data.getPartyMasterID())
				.append("\npartyMasterName:" + data.getPartyMasterName());
		// The only button just dismisses the dialog. The data is displayed for checking and no
		// result is reported.
		AlertDialog dialog=new AlertDialog.Builder(activity)
				.setTitle("请检查数据正确性")
				.setCancelable(false)
				.setMessage(sb.toString())
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					}
				})
				.create();
		dialog.show();
	}

	/**
	 * Returns the digest as lowercase hex, two characters per byte, so 32 characters. The input is
	 * encoded with the platform default charset.
	 */
	private static String getMd5(String str){
		try {

			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] results = md5.digest(str.getBytes());
			StringBuilder sb=new StringBuilder(40);
			for (byte b: results){
				// Integer.toHexString drops a leading zero, so a byte whose high nibble is zero
				// gets one added: 0x0A gives "a", written as "0a".
				if (((b & 0xFF) >> 4) == 0) {
					sb.append("0").append(Integer.toHexString(b & 0xFF));
				}else {
					sb.append(Integer.toHexString(b & 0xFF));
				}
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only if MD5 is unavailable; the sign is then the empty string.
		return "";
	}


	/**
	 * Adds the icon only when this Activity has none yet and the asset image loads; otherwise it
	 * does nothing.
	 */
	public void addFloatView(final Activity activity){
		if (!floatViewMap.containsKey(activity)) {
			Bitmap bitmap = getFloatViewBitmap(activity);
			if (bitmap != null) {
				final ImageView floatView = new ImageView(activity);
				floatView.setImageBitmap(bitmap);
				floatView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showFloatViewDialog(activity);
					}
				});
				// Size is 100x100 px. FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL let touches
				// outside the icon reach the game and keep key focus on the Activity.
				WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
				// 设置浮动框的LayoutParams
				WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(
						100, 100,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
						PixelFormat.TRANSLUCENT );
				// Pins the icon to the start edge, centred vertically.
				wmParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
				windowManager.addView(floatView, wmParams);
				// Recorded only after addView, so removeFloatView detaches only views that were
				// actually added.
				floatViewMap.put(activity, new FloatViewInfo(windowManager, floatView));
			}
		}
	}

	public void removeFloatView(Activity activity){
		// If this Activity has no entry the call does nothing, so repeated logouts are harmless.
		FloatViewInfo floatViewInfo = floatViewMap.get(activity);
		if (floatViewInfo != null) {
			floatViewInfo.removeFloatView();
			floatViewMap.remove(activity);
		}

	}


	private Bitmap getFloatViewBitmap(Activity activity) {
		Bitmap bitmap = null;
		try {
			// Any failure to open or decode float_demo.png is printed and leaves the bitmap null,
			// so addFloatView skips the icon.
			InputStream inputStream = activity.getApplication().getAssets().open("float_demo.png");
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		return bitmap;
	}

	/**
	 * The logout button notifies the game and removes this Activity's icon. Switch account only
	 * calls onSwitchAccount and leaves the icon in place.
	 */
	public void showFloatViewDialog(final Activity activity){
		AlertDialog dialog = new AlertDialog.Builder(activity)
		.setMessage("模拟渠道用户中心")
				.setPositiveButton("注销", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//直接回调onLogout通知游戏处理
						DCSDK.getInstance().onLogout();
						//demo移除浮动框
						removeFloatView(activity);
					}
				})
				.setNegativeButton("切换账号", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DCSDK.getInstance().onSwitchAccount();
					}
				})
		.setCancelable(true)
		.create();
		dialog.show();
	}

	/**
	 * Keeps the WindowManager that added the view, so removal goes through that same manager.
	 */
	class FloatViewInfo{
		private WindowManager windowManager;
		private ImageView imageView;
		public FloatViewInfo(WindowManager windowManager, ImageView floatView) {
			this.windowManager = windowManager;
			imageView = floatView;
		}

		public void removeFloatView(){
			windowManager.removeView(imageView);
		}
	}
}
