/*
 * Adapts the DC platform SDK to the union framework's single-SDK channel contract. init registers
 * one DCInitListener, and its callbacks send the init, pay, login, logout and account-switch
 * results to the IDispatcherCb fields stored by the matching calls. So init must run before login,
 * logout or buy, and each of those calls stores its callback before calling the SDK. A successful
 * login fills the inherited dLUserInfo and keeps the user ID that buy puts on each order.
 * Lifecycle hooks forward to DCSDK after the superclass, and uploadUserData turns a role JSON into
 * a UserExtraData report.
 */
package com.ellefen.dachen;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Toast;

import com.evdelix.union.dl_base.channelapi.SingleSDKChannelAPI;
import com.evdelix.union.dl_base.channelapi.bean.DLUserInfo;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.utils.JsonMaker;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.dc.sdk.DCSDK;
import com.dc.sdk.PayParams;
import com.dc.sdk.UserExtraData;
import com.dc.sdk.platform.DCExitListener;
import com.dc.sdk.platform.DCInitListener;
import com.dc.sdk.platform.DCPlatform;
import com.dc.sdk.verify.DCToken;

import org.json.JSONException;
import org.json.JSONObject;

public class DachenChannelAPI extends SingleSDKChannelAPI.SingleSDK {
    /**
     * Key of the action code in the role JSON that uploadUserData receives.
     */
    public final String ACTION = "action";
    /**
     * Action codes compared in uploadUserData: BUY_ITEM returns before anything is read, and the
     * other three pick the report's data type.
     */
    public final int ENTER_SERVER = 1;
    public final int CREATE_ROLE = 2;
    public final int UPDATE_LEVEL = 3;
    public final int BUY_ITEM = 4;
    private static final String LANDSCAPE = "LANDSCAPE";
    /**
     * Set only from the channel config in initCfg; the isLandscape parameter of init is a separate
     * local value.
     */
    private boolean isLandscape;
    private IDispatcherCb mInitCb; // 初始化回调
    private IDispatcherCb mLoginCb; // 登录回调
    private IDispatcherCb mPayCb; // 支付回调

    /**
     * Never cleared, so once logout has run, later SDK logout or account-switch events report 22
     * here instead of reaching accountActionListener.
     */
    private IDispatcherCb logoutCb;
    /**
     * Null until a successful login; buy sends whatever value it holds at that moment.
     */
    private String dachenUserId;

    @Override
    public void initCfg() {
        super.initCfg();
        JSONObject jsonObject = this.getConfigJson();
        if (jsonObject != null) {
            // optBoolean gives false when the LANDSCAPE key is absent, so a config without it
            // leaves the flag false.
            isLandscape =jsonObject.optBoolean(LANDSCAPE);
            LogUtil.d(" screenOrientation isLandscape : " + isLandscape);
        }
    }

    @Override
    public void exit(Activity activity, final IDispatcherCb cb) {
        // cb gets 26 only when the SDK invokes onGameExit; this method reports nothing otherwise.
        DCPlatform.getInstance().exitSDK(new DCExitListener() {
            @Override
            public void onGameExit() {
                cb.onFinished(26, null);
            }
        });
    }

    /**
     * 初始化接口实现
     *
     * @param activity
     * @param isLandscape
     * @param initCb
     */
    @Override
    public void init(
            final Activity activity,
            boolean isLandscape,
            IDispatcherCb initCb
    ) {
        // 根据返回码处理相关业务
        this.mInitCb = initCb;
        // This one listener receives every later SDK event, so login, pay and logout results reach
        // their callbacks only after init has registered it.
        DCPlatform.getInstance().init(activity, new DCInitListener() {

            @Override
            public void onInitResult(int code, String msg) {
                Log.d("DCSDK", "init result.code:" + code + ";msg:" + msg);
                switch (code) {
                    // Code 1 reports 0 to mInitCb and code 2 reports 4 (fail), the only codes the
                    // SDK gives here.
                    case 1:
                        // 初始化成功
                        if (mInitCb != null)
                            mInitCb.onFinished(0, null);
                        break;
                    case 2:
                        // 初始化失败
                        Toast.makeText(activity, "初始化失败", Toast.LENGTH_LONG)
                                .show();
                        if (mInitCb != null)
                            mInitCb.onFinished(4, null);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPayResult(int code, String msg) {
                Log.d("DCSDK", "pay result. code:" + code + ";msg:" + msg);
                // Code 10 reports 0, 33 reports 1, and 11 reports 4 to the stored mPayCb. Code 34
                // only shows a toast and sends no result, and any other code is ignored.
                switch (code) {
                    case 10:
                        Toast.makeText(activity, "支付成功", Toast.LENGTH_LONG)
                                .show();
                        mPayCb.onFinished(0, null);
                        break;
                    case 33:
                        Toast.makeText(activity, "支付取消", Toast.LENGTH_LONG)
                                .show();
                        mPayCb.onFinished(1, null);
                        break;
                    case 11:
                        Toast.makeText(activity, "支付失败", Toast.LENGTH_LONG)
                                .show();
                        mPayCb.onFinished(4, null);
                        break;
                    case 34:
                        Toast.makeText(activity, "未知错误", Toast.LENGTH_LONG)
                                .show();
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onLoginResult(int code, final DCToken token) {
                // Code 5 means failure: a toast, and 4 (fail) to mLoginCb, as for a failed pay.
                // Code 4 means success. The token's sign becomes the session ID. The user ID is
                // kept in dachenUserId because buy() sends it with every order.
                if (code == 5) {
                    Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
                    mLoginCb.onFinished(4, null);
                } else if (code == 4) {
                    dachenUserId = token.getUserID();
                    String sign = token.getSign();
                    // Each successful login replaces the inherited user info; name is not set
                    // here, so makeLoginResponse gets whatever a fresh DLUserInfo holds.
                    dLUserInfo = new DLUserInfo();
                    dLUserInfo.sessionID = sign;
                    dLUserInfo.uid = dachenUserId;

                    // The login response is built from the uid and session ID just stored, plus
                    // the inherited channel ID.
                    JSONObject json = JsonMaker.makeLoginResponse(dLUserInfo.uid,
                            dLUserInfo.name,
                            dLUserInfo.sessionID,
                            mChannelId,
                            false,
                            "");
                    mLoginCb.onFinished(0, json);
                    LogUtil.d("大臣登录：uid= " + dachenUserId);
                }
            }

            @Override
            public void onLogout() {
                // The callback from the most recent logout call takes priority; without one, the
                // event goes to accountActionListener if it is set.
                if (logoutCb != null) {

                    LogUtil.d("UnionRebuild logoutCb");
                    logoutCb.onFinished(22, null);
                } else if (accountActionListener != null) {

                    LogUtil.d("UnionRebuild accountActionListener");
                    accountActionListener.onAccountLogout();
                }
            }

            @Override
            public void onSwitchAccount(DCToken token) {
                // An account switch is handled exactly like a logout: the new token is not read,
                // and the same callback or listener is told.
                if (logoutCb != null) {

                    LogUtil.d("UnionRebuild logoutCb");
                    logoutCb.onFinished(22, null);
                } else if (accountActionListener != null) {

                    LogUtil.d("UnionRebuild accountActionListener");
                    accountActionListener.onAccountLogout();
                }
            }

            @Override
            public void exitSuc() {

            }
        });


    }

    // 登录接口实现
    @Override
    public void login(
            Activity activity,
            IDispatcherCb loginCb,
            IAccountActionListener accountActionListener
    ) {
        super.login(activity, loginCb, accountActionListener);
        // mLoginCb must be set before DCPlatform.login, because onLoginResult reports to whatever
        // this field holds when the SDK answers.
        this.mLoginCb = loginCb;

        DCPlatform.getInstance().login(activity);
    }

    // 注销接口实现
    @Override
    public void logout(
            Activity activity,
            IDispatcherCb cb
    ) {
        // Stored before the SDK logout so that onLogout finds this callback when the SDK confirms.
        logoutCb = cb;

        DCPlatform.getInstance().logout();
    }

    // 支付接口实现
    @Override
    public void buy(
            Activity activity,
            String cpOrderId,
            String roleId,
            String roleName,
            String roleLevel,
            String serverId,
            String serverName,
            String productName,
            String productId,
            String productDesc,
            int count,
            int price,
            String payNotifyUrl,
            String extension,
            IDispatcherCb payCb
    ) {
        this.mPayCb = payCb;

        // Buy count is fixed at 1 and coin count at 0 whatever count is passed. The price goes
        // through unchanged, VIP is "0" and the sign type is MD5.
        PayParams params = new PayParams();
        params.setCpOrderId(cpOrderId);// 设置cp订单号
        params.setBuyNum(1);
        params.setCoinNum(0);
        params.setExtension(extension);
        params.setPrice(price);
        params.setProductId(productId);
        params.setProductName(productName);
        params.setProductDesc(productDesc);
        params.setRoleId(roleId);
        // Integer.parseInt throws NumberFormatException for a non-numeric level such as "Lv10",
        // which leaves this method before pay is called.
        params.setRoleLevel(Integer.parseInt(roleLevel));
        params.setRoleName(roleName);
        params.setServerId(serverId);
        params.setServerName(serverName);
        params.setVip("0");
        params.setSignType("MD5");
        // The user ID from the last successful login in onLoginResult.
        params.setUserId(dachenUserId);
        // 支付回调地址
        params.setPayNotifyUrl(payNotifyUrl);

        DCPlatform.getInstance().pay(activity, params);
    }

    /**
     * 创建
     */
    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // Each lifecycle hook below calls the superclass first, then forwards the same event to
        // DCSDK.
        DCSDK.getInstance().onCreate();

    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
        DCSDK.getInstance().onStart();
    }

    @Override
    public void onResume(Activity activity, IDispatcherCb cb) {
        // cb is handed only to the superclass; DCSDK's onResume takes no arguments.
        super.onResume(activity, cb);
        DCSDK.getInstance().onResume();
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        DCSDK.getInstance().onPause();
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        DCSDK.getInstance().onStop();
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        DCSDK.getInstance().onDestroy();
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        DCSDK.getInstance().onRestart();
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        super.onNewIntent(activity, intent);
        DCSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void openUserCenter(Activity activity, IDispatcherCb cb) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // The activity result is passed on so that DCSDK can handle results for activities it
        // started.
        DCSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        super.onConfigurationChanged(activity, newConfig);
        DCSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        // DCSDK receives the same request code, permissions and grant results that the superclass
        // saw.
        DCSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onLoginRsp(String loginRsp) {
        return super.onLoginRsp(loginRsp);
    }

    /**
     * cp游戏 数据上报
     *
     * @param activity
     * @param roleJson
     *            cp提供角色信息
     *
     *<pre>
     *     json串中读取的key和value值:
     *  		action  int			动作id
     *  		serverName	String	cp服务器名
     *  		serverID 	int		cp服务器id
     *  		roleName	String	角色名称
     *  		roleLevel	String	等级名称
     *  		roleID	String	角色id
     *  		balance	int		角色余额
     *  		role_create_time	long 角色创建时间戳
     *</pre>
     */
    @Override
    public void uploadUserData(Activity activity, JSONObject roleJson) {
        // The superclass gets the JSON first, even for the buy-item action that this method then
        // skips.
        super.uploadUserData(activity, roleJson);

        try {
            if (roleJson != null) {
                // getInt throws JSONException when the action key is missing, and the catch below
                // swallows it, so nothing is submitted.
                int action = roleJson.getInt(ACTION);
                if (action == BUY_ITEM) {
                    return;
                }
                UserExtraData data = new UserExtraData();
                // Each of these getters throws when its key is missing. Any absent field, for
                // example balance, cancels the whole report.
                String roleId = roleJson.getString("roleID");
                String roleName = roleJson.getString("roleName");
                String roleLevel = roleJson.getString("roleLevel");
                String serverName = roleJson.getString("serverName");
                int serverId = roleJson.getInt("serverID");
                int gameCoin = roleJson.getInt("balance");
                long role_create_time = roleJson.getLong("role_create_time");

                // 具体参数
                data.setRoleID(roleId);
                data.setRoleName(roleName);
                data.setRoleLevel(roleLevel);
                data.setServerID(serverId);
                data.setServerName(serverName);
                data.setMoneyNum(gameCoin);
                data.setRoleCreateTime(role_create_time);
                // The level-up time is always the current time, even for create-role and
                // enter-server reports.
                data.setRoleLevelUpTime(System.currentTimeMillis());
                data.setVip("");

                // Fields the role JSON does not provide are filled with fixed values: gender 1 and
                // empty strings.
                data.setRoleGender(1);
                data.setProfessionID("");
                data.setProfessionName("");
                data.setPower("");
                data.setPartyID("");
                data.setPartyName("");
                data.setPartyMasterID("");
                data.setPartyMasterName("");

                // Action 2 gives data type 2, action 1 gives 3, and action 3 gives 4. Another
                // value, such as 5, leaves the data type as set by UserExtraData itself but still
                // submits.
                if (action == CREATE_ROLE) {
                    data.setDataType(2);
                } else if (action == ENTER_SERVER) {
                    data.setDataType(3);
                } else if (action == UPDATE_LEVEL) {
                    data.setDataType(4);
                }
                DCPlatform.getInstance().submitExtraData(data);
            }
        } catch (JSONException e) {
            // JSON errors are only printed, so the caller never learns that the report was
            // dropped.
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus, IDispatcherCb cb) {
        // Only delegates to the superclass; the SDK is not told about focus changes.
        super.onWindowFocusChanged(activity, hasFocus, cb);
    }
}
