/*
 * Singleton entry point through which the game client reaches the channel SDK's login, logout,
 * payment, account centre, exit and real-name features. initSDK registers an IDCSDKListener on
 * DCSDK that turns raw result codes and login events into calls on the game's DCInitListener,
 * mostly posted through runOnMainThread. The singleton keeps two flags that the listener and the
 * public methods share: isLogin, and isSwitchAccount, which records whether the latest channel
 * login came from switching accounts. Results reach the game only after initSDK has registered the
 * listener, and exitSDK stores the exit listener that result code 36 later uses.
 */
package com.dc.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dc.sdk.DCSDK;
import com.dc.sdk.PayParams;
import com.dc.sdk.UserExtraData;
import com.dc.sdk.UserParams;
import com.dc.sdk.analytics.DCDAgent;
import com.dc.sdk.base.IDCSDKListener;
import com.dc.sdk.plugin.DCPay;
import com.dc.sdk.plugin.DCUser;
import com.dc.sdk.verify.DCToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 对外接口
 * 游戏客户端通过调用该类方法，调用到渠道SDK具体功能
 * 单例模式
 */
public class DCPlatform {

    /**
     * Created lazily by getInstance and then reused, so the flags and the exit listener persist
     * across calls.
     */
    private static DCPlatform instance;

    private DCPlatform() {

    }

    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static DCPlatform getInstance() {
        Log.d("DCSDK", "DCPlatform getInstance.");
        if (instance == null) {
            instance = new DCPlatform();
        }
        return instance;
    }

    /**
     * Set by exitSDK, and never cleared except by passing null there. When result code 36 arrives
     * it receives onGameExit if non-null; otherwise the init listener's exitSuc is called instead.
     */
    private DCExitListener mExitCallback;
    // true 表示已切换账号，false 表示未切换账号
    private boolean isSwitchAccount = false;

    // 记录用户是否是登录状态
    private boolean isLogin = false;

    /**
     * 初始化接口（Activity）
     * 设置回调，初始化 DCSDK 并调用其 onCreate。
     */
    public void init(Activity context, final DCInitListener callback) {
        // Both guards return with only a log entry, so the game receives no onInitResult for a
        // null argument.
        if (callback == null) {
            Log.d("DCSDK", "DCInitListener must be not null.");
            return;
        }
        if (context == null) {
            Log.d("DCSDK", "context must be not null.");
            return;
        }

        // The listener is registered before DCSDK.init, so any result DCSDK reports from init
        // already has a receiver.
        initSDK(callback);
        DCSDK.getInstance().init(context);
        // Only the Activity variant calls onCreate; the Context variant below stops after init.
        DCSDK.getInstance().onCreate();
    }

    /**
     * 初始化接口（Context），不调用 onCreate
     */
    public void init(Context context, final DCInitListener callback) {
        if (callback == null) {
            Log.d("DCSDK", "DCInitListener must be not null.");
            return;
        }
        if (context == null) {
            Log.d("DCSDK", "context must be not null.");
            return;
        }

        initSDK(callback);
        DCSDK.getInstance().init(context);
    }

    /**
     * 初始化SDK
     * 设置 SDK 监听器，将各回调分发到主线程上的 DCInitListener
     */
    public void initSDK(final DCInitListener callback) {
        try {
            // The anonymous listener captures callback, so every routed event goes to the listener
            // passed in this call.
            DCSDK.getInstance().setSDKListener(new IDCSDKListener() {
                @Override
                public void onResult(final int code, final String msg) {
                    Log.d("DCSDK", "onResult.code:" + code + ";msg:" + msg);
                    DCSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Codes are forwarded unchanged. 1 and 2 go to onInitResult, 5 and 6
                            // to onLoginResult, 10, 11 and 33 to 35 to onPayResult, and 36
                            // triggers exit. Any other code is dropped silently.
                            switch (code) {
                                case 1:
                                    callback.onInitResult(1, msg);
                                    break;
                                case 2:
                                    callback.onInitResult(2, msg);
                                    break;
                                case 5:
                                    // These login codes carry a null token. Only the successful
                                    // auth paths below pass a DCToken, and they use code 4.
                                    callback.onLoginResult(5, null);
                                    break;
                                case 6:
                                    callback.onLoginResult(6, null);
                                    break;

                                case 10:
                                    callback.onPayResult(10, msg);
                                    break;
                                case 11:
                                    callback.onPayResult(11, msg);
                                    break;
                                case 33:
                                    callback.onPayResult(33, msg);
                                    break;
                                case 34:
                                    callback.onPayResult(34, msg);
                                    break;
                                case 35:
                                    callback.onPayResult(35, msg);
                                    break;

                                case 36: {
                                    // 退出游戏
                                    DCDAgent.getInstance().submitUserLogout(DCSDK.getInstance().getContext());
                                    if (mExitCallback == null) {
                                        Log.e("DCSDK", "DCUser ----exitSuc:执行了");
                                        callback.exitSuc();
                                    } else {
                                        Log.e("DCSDK", "DCUser ----onGameExit:执行了");
                                        mExitCallback.onGameExit();
                                    }
                                }
                                break;
                                default:
                                    break;
                            }
                        }
                    });
                }

                @Override
                public void onLogout() {
                    DCSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread, so isLogin is cleared just before the game
                            // hears about the logout.
                            isLogin = false;  // 登出成功，更新登录状态
                            callback.onLogout();
                        }
                    });
                }

                @Override
                public void onSwitchAccount() {
                    DCSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // An account switch reaches the game as a plain logout, and isLogin is
                            // left unchanged here.
                            callback.onLogout();
                        }
                    });
                }

                @Override
                public void onLoginResult(UserParams data) {
                    Log.d("DCSDK", "SDK 登录成功,不用做处理，在onAuthResult中处理登录成功, 参数如下:");
                    Log.d("DCSDK", data.toString());
                    // This flag and the one in onSwitchAccount below are set directly on the
                    // calling thread, not posted. onAuthResult reads the flag to choose between
                    // onSwitchAccount and onLoginResult(4), so the matching login event must
                    // arrive before the auth result.
                    isSwitchAccount = false;
                }

                @Override
                public void onSwitchAccount(UserParams data) {
                    Log.d("DCSDK", "SDK 切换帐号并登录成功,不用做处理，在onAuthResult中处理登录成功, 参数如下:");
                    Log.d("DCSDK", data.toString());
                    isSwitchAccount = true;
                }

                @Override
                public void onAuthResult(final DCToken authResult) {
                    DCSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // isLogin becomes true on any successful auth, even if the real-name
                            // check below then rejects the user.
                            if (authResult.isSuc()) {
                                isLogin = true;
                                // With DC real-name checking off, or with empty realNameInfo, a
                                // successful auth goes straight to the game.
                                if (DCSDK.getInstance().isUseDCRealName()) {
                                    final String realNameInfo = authResult.getRealNameInfo();
                                    if (!TextUtils.isEmpty(realNameInfo)) {
                                        Log.d("DCSDK", "实名认证信息：" + realNameInfo);
                                        try {
                                            JSONObject jsonObject = new JSONObject(realNameInfo);
                                            // get throws JSONException when the key is absent,
                                            // which lands in the catch below. Comparing via
                                            // toString accepts both a numeric 1 and the string
                                            // "1". For example, {"isRealUser":0} falls to the else
                                            // branch.
                                            Object isRealUser = jsonObject.get("isRealUser");
                                            // 1 表示已实名，其他值需先实名认证并注销登录
                                            if (isRealUser.toString().equals("1")) {
                                                if (isSwitchAccount) {
                                                    callback.onSwitchAccount(authResult);
                                                } else {
                                                    callback.onLoginResult(4, authResult);
                                                }
                                            } else {
                                                Log.d("DCSDK", "渠道没有实名认证处理");
                                                // The game gets no login result here.
                                                // realNameRegister and logout each post their own
                                                // work to the main thread, so the real-name screen
                                                // is requested before the logout.
                                                realNameRegister();
                                                logout();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Log.d("DCSDK", "解析出错：" + e.getMessage());
                                            // Unreadable or without isRealUser: not verified, as for any value other than 1
                                            realNameRegister();
                                            logout();
                                        }
                                    } else {
                                        if (isSwitchAccount) {
                                            callback.onSwitchAccount(authResult);
                                        } else {
                                            callback.onLoginResult(4, authResult);
                                        }
                                    }
                                } else {
                                    if (isSwitchAccount) {
                                        callback.onSwitchAccount(authResult);
                                    } else {
                                        callback.onLoginResult(4, authResult);
                                    }
                                }
                            } else {
                                // A failed auth is not passed to the game as a login result; the
                                // user is only logged out.
                                logout();
                                Log.e("DCSDK", "switch account auth failed.");
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Reached only if registering the listener throws, and it reuses init-failure code 2,
            // so the game cannot tell this apart from a channel init failure.
            callback.onInitResult(2, e.getMessage());
            Log.e("DCSDK", "init failed.", e);
            e.printStackTrace();
        }
    }


    /**
     * 登录接口
     * 用于登录拉取用户界面
     */
    public void login(Activity context) {
        // The context is logged before the null check, so a null Activity still leaves a log line.
        Log.e("DCSDK", "platform login----context:" + context);
        if (context == null) {
            return;
        }

        // The Activity is stored before the channel login is posted, so the channel works against
        // this Activity.
        DCSDK.getInstance().setContext(context);
        DCSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // 调用渠道SDK的登录接口
                DCUser.getInstance().login();
            }
        });
    }

    /**
     * 注销登录
     * 上报用户登出，并在渠道SDK支持时调用其注销接口
     */
    public void logout() {
        // The analytics logout is sent immediately, whether or not the channel supports logout. If
        // it does not, isLogin stays true.
        DCDAgent.getInstance().submitUserLogout(DCSDK.getInstance().getContext());
        DCSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // 判断是否支持 logout 能力
                if (DCUser.getInstance().isSupport("logout")) {
                    // 渠道SDK支持logout方法
                    isLogin = false;
                    DCUser.getInstance().logout();
                }
            }
        });
    }

    /**
     * 显示渠道账号中心
     */
    public void showAccountCenter() {
        // 在主线程执行
        DCSDK.getInstance().runOnMainThread(new Runnable() {
            // When the channel lacks showAccountCenter, nothing happens and nothing is reported
            // back.
            @Override
            public void run() {
                // 判断是否支持 showAccountCenter 能力
                if (DCUser.getInstance().isSupport("showAccountCenter")) {
                    // 渠道SDK支持showAccountCenter方法
                    DCUser.getInstance().showAccountCenter();
                }
            }
        });
    }

    /**
     * 角色数据上报
     */
    public void submitExtraData(final UserExtraData data) {
        // 在主线程执行
        DCSDK.getInstance().runOnMainThread(new Runnable() {
            // Unlike the other calls, there is no capability check: the data is handed on as
            // given, including null.
            @Override
            public void run() {
                // 调用渠道SDK的上报(角色数据)接口
                DCUser.getInstance().submitExtraData(data);
            }
        });
    }

    /**
     * The callback is stored even when null, and null makes code 36 fall back to exitSuc. If the
     * channel cannot exit, the callback is called directly, with no analytics logout and no result
     * code 36.
     */
    public void exitSDK(final DCExitListener callback) {
        mExitCallback = callback;
        DCSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // 判断是否支持 exit 能力
                if (DCUser.getInstance().isSupport("exit")) {
                    Log.e("DCSDK", "DCUser ----exit:执行了");
                    DCUser.getInstance().exit();
                } else {
                    if (callback != null) {
                        callback.onGameExit();
                    }
                }
            }
        });
    }

    /**
     * 支付接口
     * PayParams
     */
    public void pay(Activity context, final PayParams data) {
        // A null Activity returns silently, so no onPayResult follows. Results otherwise come back
        // through codes 10, 11 and 33 to 35.
        if (context == null) {
            return;
        }
        DCSDK.getInstance().setContext(context);
        DCSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // 调用渠道SDK的支付接口
                DCPay.getInstance().pay(data);
            }
        });
    }

    /**
     * 实名认证接口
     * 用于拉取用户实名认证界面
     */
    public void realNameRegister() {
        // Does nothing when the channel does not support real-name registration.
        DCSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // 判断是否支持 realNameRegister 能力
                if (DCUser.getInstance().isSupport("realNameRegister")) {
                    // 渠道SDK支持realNameRegister方法
                    DCUser.getInstance().realNameRegister();
                }
            }
        });
    }

    public boolean isRealName() {
        // Reports whether the channel supports real-name registration, not whether the current
        // user has passed it.
        return DCUser.getInstance().isSupport("realNameRegister");
    }

    // 判断用户是否是登录状态
    public boolean isLoginState() {
        // True from a successful auth until onLogout runs, or until logout runs on a channel that
        // supports logout.
        return isLogin;
    }
}
