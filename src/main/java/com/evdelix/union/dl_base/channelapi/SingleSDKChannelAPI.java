/*
 * Base class that every channel adapter extends. ChannelInterface fills the package-private
 * context and configJson, calls initCfg, and then forwards init, login, pay, exit, logout and
 * lifecycle calls. Only init, logout, exit, buy and openUserCenter must be implemented; the
 * lifecycle hooks and uploadUserData do nothing by default. Login verification responses are
 * parsed here into dLUserInfo.
 */
package com.evdelix.union.dl_base.channelapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.evdelix.union.dl_base.channelapi.bean.DLUserInfo;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.evdelix.utils.PackageInfoUtil;

import org.json.JSONObject;

/**
 * 单渠道SDK接入：渠道适配类继承 SingleSDK，由 ChannelInterface 按联运配置创建。
 */
public class SingleSDKChannelAPI {

    public abstract static class SingleSDK {
        /**
         * Filled by onLoginRsp; it stays null until a response with code 0 arrives.
         */
        protected DLUserInfo dLUserInfo;
        protected String mChannelId;
        protected IAccountActionListener accountActionListener;
        /**
         * Package-private so that ChannelInterface can set them before initCfg.
         */
        Context context;
        JSONObject configJson;

        /**
         * 读取联运配置，渠道号取自 manifest 的 DL_CHANNEL_ID
         */
        public void initCfg() {
            // Needs context to be assigned first; an override that skips this call leaves
            // mChannelId unset.
            mChannelId = PackageInfoUtil.getEvdelixChannelId(context);
        }

        /**
         * 联运配置 evdelix_chameleon/sdk_config.json
         */
        public JSONObject getConfigJson() {
            return configJson;
        }

        public abstract void init(Activity activity, boolean isLandscape, IDispatcherCb initCb);

        public void login(Activity activity, IDispatcherCb loginCb, IAccountActionListener accountActionListener) {
            // Only records the listener; a subclass that overrides login must call super or set
            // accountActionListener itself.
            this.accountActionListener = accountActionListener;
        }

        public abstract void logout(Activity activity, IDispatcherCb cb);

        public abstract void exit(Activity activity, IDispatcherCb cb);

        public abstract void buy(Activity activity, String cpOrderId, String roleId, String roleName,
                                 String roleLevel, String serverId, String serverName, String productName,
                                 String productId, String productDesc, int count, int price,
                                 String payNotifyUrl, String extension, IDispatcherCb payCb);

        public abstract void openUserCenter(Activity activity, IDispatcherCb cb);

        /**
         * 二次校验结果 {"code":0,"loginInfo":{"uid":…,"token":…}}，code 为 0 表示校验通过
         */
        public boolean onLoginRsp(String loginRsp) {
            try {
                JSONObject rsp = new JSONObject(loginRsp);
                // A missing or non-numeric code reads as -1 and fails the check.
                // {"code":0,"loginInfo":{"uid":"7","token":"t"}} sets uid to "7" and sessionID to
                // "t" and returns true.
                if (rsp.optInt("code", -1) != 0) {
                    return false;
                }
                // A missing loginInfo throws here and is caught as false; a missing uid or token
                // becomes an empty string.
                JSONObject loginInfo = rsp.getJSONObject("loginInfo");
                // The existing object is reused, so fields from an earlier login are overwritten
                // in place.
                if (dLUserInfo == null) {
                    dLUserInfo = new DLUserInfo();
                }
                dLUserInfo.uid = loginInfo.optString("uid");
                dLUserInfo.sessionID = loginInfo.optString("token");
                return true;
            } catch (Exception e) {
                LogUtil.e("onLoginRsp: " + e);
                return false;
            }
        }

        public void uploadUserData(Activity activity, JSONObject roleJson) {
        }

        public void onCreate(Activity activity) {
        }

        public void onStart(Activity activity) {
        }

        public void onResume(Activity activity, IDispatcherCb cb) {
        }

        public void onPause(Activity activity) {
        }

        public void onStop(Activity activity) {
        }

        public void onDestroy(Activity activity) {
        }

        public void onRestart(Activity activity) {
        }

        public void onNewIntent(Activity activity, Intent intent) {
        }

        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        }

        public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        }

        public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                               int[] grantResults) {
        }

        public void onWindowFocusChanged(Activity activity, boolean hasFocus, IDispatcherCb cb) {
        }
    }
}
