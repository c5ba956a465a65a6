/*
 * Static entry point the game calls; it creates one channel adapter per process and forwards each
 * call to it. onCreate reads the asset config, loads the class named by CHANNEL_API through
 * reflection, gives it the application context and config, then runs initCfg. Later onCreate calls
 * only update mActivity and forward the call. Every other method dereferences sdk, so onCreate
 * must have succeeded first. init and login are both gated on the update API.
 */
package com.evdelix.union.dl_base.channelapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.evdelix.CommonListener;
import com.evdelix.UpdateApi2;
import com.evdelix.interfaces.IUpdateApi;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_base.utils.PermissionTools;
import com.evdelix.union.dl_common.common.SwitchDomainManager;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.evdelix.utils.PackageInfoUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游戏调用的联运接口：按联运配置创建渠道适配类，并把调用转给它。
 */
public class ChannelInterface {
    private static final String CONFIG_FILE = "evdelix_chameleon/sdk_config.json";

    /**
     * Created once and kept for the process; if creation fails it stays null, and the next
     * onCreate tries again.
     */
    private static SingleSDKChannelAPI.SingleSDK sdk;
    /**
     * The most recent activity passed to onCreate; the channel, package, game ID, name and version
     * getters all read from it.
     */
    private static Activity mActivity;
    private static IUpdateApi updateApi = new UpdateApi2();

    public static void onCreate(Activity activity) {
        mActivity = activity;
        if (sdk == null) {
            try {
                JSONObject config = new JSONObject(readConfig(activity));
                // The named class must extend SingleSDK and have an accessible no-argument
                // constructor; any reflection or JSON error is logged and skips the forwarded
                // onCreate.
                sdk = (SingleSDKChannelAPI.SingleSDK) Class.forName(config.getString("CHANNEL_API")).newInstance();
                sdk.context = activity.getApplicationContext();
                sdk.configJson = config;
                // context and configJson are set before initCfg because initCfg reads the channel
                // ID from context.
                sdk.initCfg();
            } catch (Exception e) {
                LogUtil.e("create channel api failed: " + e);
                return;
            }
        }
        sdk.onCreate(activity);
    }

    /**
     * Reads the whole asset into memory and decodes it as UTF-8.
     */
    private static String readConfig(Activity activity) throws Exception {
        InputStream in = activity.getAssets().open(CONFIG_FILE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toString("UTF-8");
    }

    public static void init(final Activity activity, final boolean isLandscape, final IDispatcherCb initCb) {
        SwitchDomainManager.getInstance().init(activity);
        // The adapter's init runs only when checkUpdate calls back, whatever value that callback
        // carries.
        updateApi.checkUpdate(activity, new CommonListener() {
            @Override
            public void result(Object o) {
                sdk.init(activity, isLandscape, initCb);
            }
        });
    }

    public static void login(final Activity activity, final IDispatcherCb loginCb,
                             final IAccountActionListener accountActionListener) {
        // 有更新弹框时，关闭后再登录
        updateApi.showUpdate(activity, new CommonListener() {
            @Override
            public void result(Object o) {
                // The account listener is passed through, and the base SingleSDK.login keeps it in
                // accountActionListener.
                sdk.login(activity, loginCb, accountActionListener);
            }
        });
    }

    public static boolean onLoginRsp(String loginRsp) {
        return sdk.onLoginRsp(loginRsp);
    }

    public static void buy(Activity activity, String cpOrderId, String roleId, String roleName, String roleLevel,
                           String serverId, String serverName, String productName, String productId,
                           String productDesc, int count, int price, String payNotifyUrl, String extension,
                           IDispatcherCb payCb) {
        sdk.buy(activity, cpOrderId, roleId, roleName, roleLevel, serverId, serverName, productName, productId,
                productDesc, count, price, payNotifyUrl, extension, payCb);
    }

    public static void uploadUserData(Activity activity, Map<String, Object> roleData) {
        // The role map is wrapped in a JSONObject before it reaches the adapter.
        sdk.uploadUserData(activity, new JSONObject(roleData));
    }

    public static void exit(Activity activity, IDispatcherCb cb) {
        sdk.exit(activity, cb);
    }

    public static void logout(Activity activity, IDispatcherCb cb) {
        sdk.logout(activity, cb);
    }

    public static String getChannelID() {
        return PackageInfoUtil.getEvdelixChannelId(mActivity);
    }

    public static String getGameChannelId() {
        return PackageInfoUtil.getEvdelixPkgId(mActivity);
    }

    public static String getGameId() {
        return PackageInfoUtil.getEvdelixGameId(mActivity);
    }

    public static String getGameName() {
        return mActivity.getApplicationInfo().loadLabel(mActivity.getPackageManager()).toString();
    }

    public static String getGameVersion() {
        try {
            // An unknown package name yields an empty version string instead of an exception.
            return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void onStart(Activity activity) {
        sdk.onStart(activity);
    }

    public static void onPause(Activity activity) {
        sdk.onPause(activity);
    }

    public static void onResume(Activity activity) {
        // No callback is supplied here or in onWindowFocusChanged, so adapters receive a null cb.
        sdk.onResume(activity, null);
    }

    public static void onStop(Activity activity) {
        sdk.onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        // The update API is torn down before the adapter.
        updateApi.onDestroy(activity);
        sdk.onDestroy(activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        sdk.onNewIntent(activity, intent);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        sdk.onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        sdk.onWindowFocusChanged(activity, hasFocus, null);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        // PermissionTools sees the result before the adapter does.
        PermissionTools.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdk.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
