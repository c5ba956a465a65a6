/*
 * Connects a Unity game to a channel SDK through ChannelInterface. Unity calls the public methods
 * with plain or JSON strings, and results go back through sendCallback as UnitySendMessage calls
 * on the game object named by CALLBACK_GAMEOBJECT_NAME. onCreate runs ChannelInterface.onCreate
 * and then init. init sets isInit when the SDK reports code 0, and login does nothing until then.
 * A successful channel login is checked again on the game server at ServerSignUrl, and the
 * userData saved during login goes to Unity once that check passes. The activity also forwards its
 * lifecycle events to the SDK and wraps clipboard, notification, service, disk, keyboard and
 * voice-recording helpers.
 */
package com.solralor.gdt;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.evdelix.union.dl_base.adapter.ActionListenerAdapter;
import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.common.RequestManager;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.solralor.service.KeepLiveService;
import com.solralor.service.MyJobService;
import com.solralor.service.OnLineService;
import com.solralor.utils.ClipboardTools;
import com.solralor.utils.CommonTool;
import com.solralor.utils.MediaRecorderUtil;
import com.solralor.utils.NotificationData;
import com.solralor.utils.NotificationUtil;
import com.solralor.utils.PermissionUtils;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

    /**
     * Log tag for almost every log line here; doRestart logs under "Unity" instead.
     */
    private static final String UnityTAG = "JunHaiUnityActivity";

    // 与Unity交互的方法
    private static final String CALLBACK_GAMEOBJECT_NAME = "JunhaiSDK";
    /**
     * These strings are passed as the method-name argument of UnitySendMessage, so each must match
     * a method on the Unity callback object exactly.
     */
    private static final String CALLBACK_INITSUS = "InitSus";
    private static final String CALLBACK_INITFail = "InitFail";
    private static final String CALLBACK_LoginSus = "LoginSus";
    private static final String CALLBACK_LoginFail = "LoginFail";
    private static final String CALLBACK_PAYBACK = "PayBack";
    private static final String CALLBACK_LOGOUT = "LogOut";
    private static final String CALLBACK_LOGOUTFAIL = "LogOutFail";
    private static final String CALLBACK_SHOWEXITUI = "ShowExitUI";
    private static final int CODE_WRITE_EXTERNAL_STORAGE = 901;
    /**
     * 请求麦克风权限请求码
     */
    private static final int CODE_RECORD_AUDIO = 902;

    /**
     * Created in init, so it stays null until the activity has been created; every recording
     * method dereferences it without a check.
     */
    private MediaRecorderUtil mRecorder;
    /**
     * Only the init callback sets this, on result code 0, and nothing sets it back to false; login
     * checks it before it does anything.
     */
    private boolean isInit = false;
    /**
     * Built by SaveUserData during channel login. login adds the server's uid to it and sends it
     * to Unity as the LoginSus payload.
     */
    private JSONObject userData = null;
    /**
     * 分辨率
     */
    private DisplayMetrics mDisplayMetrics = null;

    /**
     * 保存用户缓存数据
     *
     * @param respMap
     */
    private void SaveUserData(Map<String, Object> respMap, String name) {
        // Copies four keys from the second-login map and adds the channel user name; uid is left
        // out here and added only after the server check succeeds.
        try {
            JSONObject data = new JSONObject();
            data.put("session_id", respMap.get("session_id"));
            data.put("channel_id", respMap.get("channel_id"));
            data.put("game_channel_id", respMap.get("game_channel_id"));
            data.put("game_id", respMap.get("game_id"));
            data.put("user_name", name);
            // Replaces any earlier object, so a second login drops the uid added for the previous
            // one.
            this.userData = data;
        } catch (Exception e) {
            // On failure userData keeps whatever it held before, which is null on the first login.
            Log.d(UnityTAG, "Save User Data Fail : " + e.toString());
        }
    }

    /**
     * ChannelInterface.onCreate runs before init, so the SDK has seen the activity's creation
     * before init is asked of it.
     */
    private void StartMainActivity() {
        Log.d(UnityTAG, "StartMainActivity:");
        ChannelInterface.onCreate(MainActivity.this);
        //初始化SDK
        init();
    }

    /**
     * Reads a value from the application's manifest meta-data. String.valueOf turns a missing key
     * into the text "null", and an exception, such as meta-data being absent, leaves the result
     * "".
     */
    private String getMetaInfo(String key) {
        String result = "";
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            result = String.valueOf(appInfo.metaData.get(key));
        } catch (Exception e) {
            Log.d(UnityTAG, "Meta info get error : " + e.toString());
        }
        return result;
    }

    // ===========================================初始化=======================================================//
    private void init() {
        Log.i(UnityTAG, "SDK start init");
        // The recorder is created whatever the SDK init outcome will be, because init's result
        // arrives later in the callback.
        mRecorder = new MediaRecorderUtil();
        // 渠道SDK初始化方法
        ChannelInterface.init(this, true, new IDispatcherCb() {
            @Override
            public void onFinished(int resultCode, JSONObject msg) {
                // Only code 0 counts as success; every other code sends InitFail and leaves isInit
                // false.
                switch (resultCode) {
                    case 0:
                        isInit = true;
                        Log.d(UnityTAG, "SDK init success");
                        sendCallback(CALLBACK_INITSUS);// 初始化成功
                        break;
                    default:
                        Log.d(UnityTAG, "SDK init fail");
                        sendCallback(CALLBACK_INITFail);// 初始化失败
                        break;
                }
            }
        });
    }

    // ======================================SDK登录========================================================//
    public void login(String second_login_url) {
        // Stored in the static field so that the logout listener below can start login again with
        // the same verification URL.
        ServerSignUrl = second_login_url;
        // Before init succeeds the call is only logged, and Unity gets no callback at all.
        if (isInit) {
            Log.d(UnityTAG, "SDK start login");
            // 渠道SDK登陆方法
            ChannelInterface.login(this, new IDispatcherCb() {
                @Override
                public void onFinished(int resultCode, final JSONObject loginRsp) {
                    switch (resultCode) {
                        // Channel login succeeded; what follows builds the server check request
                        // from ChannelInterface game data plus session_id and uid from the channel
                        // response. optString gives "" for any key the response lacks.
                        case 0:
                            //二次登录校验地址
                            String secondLoginUrl = ServerSignUrl;
                            //二次登录校验数据
                            Map<String, Object> secondLoginMapData = new HashMap<String, Object>();
                            secondLoginMapData.put("game_id", ChannelInterface.getGameId());
                            secondLoginMapData.put("channel_id", ChannelInterface.getChannelID());
                            // 游戏名称
                            secondLoginMapData.put("game_name", ChannelInterface.getGameName());
                            // 游戏版本号
                            secondLoginMapData.put("game_ver", ChannelInterface.getGameVersion());
                            // game_channel_id
                            secondLoginMapData.put("game_channel_id", ChannelInterface.getGameChannelId());
                            // session_id
                            secondLoginMapData.put("session_id", loginRsp.optString("session_id"));
                            // uid
                            secondLoginMapData.put("uid", loginRsp.optString("uid"));
                            // The name comes from the channel response, not from the game server.
                            SaveUserData(secondLoginMapData, loginRsp.optString("user_name"));
                            Log.d(UnityTAG, "secondLoginUrl: " + secondLoginUrl);
                            // Logs only the key names, such as game_id and session_id, and not
                            // their values.
                            Log.d(UnityTAG, "secondLoginMapData: " + secondLoginMapData.keySet().toString());

                            // Sends the map to the verification URL; the callback gets the reply
                            // as a JSONObject, or a code and message on failure.
                            RequestManager.requestNormal(secondLoginUrl, secondLoginMapData, new HttpCallback<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject data) {
                                    LogUtil.d("onSuccess 二次校验成功");
                                    Log.d(UnityTAG, "second login success, ret: " + data.optInt("ret"));
                                    // When ret is not 1, Unity gets LoginFail, as for a failed
                                    // request.
                                    int ret = data.optInt("ret");//1表示校验通过
                                    JSONObject content = data.optJSONObject("content");
                                    if (ret == 1) {
                                        try {
                                            JSONObject responseData = new JSONObject();
                                            JSONObject loginInfo = new JSONObject();
                                            String user_id = content.optString("user_id"); //三方用户id
                                            loginInfo.put("uid", user_id);
                                            loginInfo.put("token", content.optString("access_token"));
                                            responseData.put("code", 0);
                                            responseData.put("loginInfo", loginInfo);
                                            // Reports the verified login back to the channel SDK
                                            // as code 0 with a loginInfo of uid and access token.
                                            ChannelInterface.onLoginRsp(responseData.toString());
                                            userData.put("uid", user_id);
                                            // Unity receives, for example,
                                            // {"session_id":"s1","channel_id":…,"game_channel_id":…,"game_id":…,"user_name":"n","uid":"u9"},
                                            // where uid is the server's user_id.
                                            sendCallback(CALLBACK_LoginSus, userData.toString());
                                        } catch (JSONException e) {
                                            Log.d(UnityTAG, e.toString());
                                            // The errMsg value tells Unity which stage failed:
                                            // serverLoginJsonError here, serverLoginFail when the
                                            // server rejects or the request fails, and
                                            // channelLoginFail when the channel login itself
                                            // fails.
                                            sendCallback(CALLBACK_LoginFail, "{\"errMsg\" : \"serverLoginJsonError\"}");
                                        }
                                    } else {
                                        Log.w(UnityTAG, "second login result error !!!");
                                        sendCallback(CALLBACK_LoginFail, "{\"errMsg\" : \"serverLoginFail\"}");
                                    }
                                }

                                @Override
                                public void onFail(int code, String errStr) {
                                    LogUtil.d("onFail 二次校验失败:" + errStr);
                                    sendCallback(CALLBACK_LoginFail, "{\"errMsg\" : \"serverLoginFail\"}");
                                }
                            });
                            break;
                        default:
                            Log.d(UnityTAG, "SDK login fail");
                            sendCallback(CALLBACK_LoginFail, "{\"errMsg\" : \"channelLoginFail\"}");// 登录失败
                            break;
                    }
                }
            }, new ActionListenerAdapter() {
                @Override
                public void onAccountLogout() {
                    Log.d(UnityTAG, "SDK logout success");
                    MainActivity.this.login(ServerSignUrl);
                    sendCallback(CALLBACK_LOGOUT);// 登出成功
                }
            });
        } else {
            Log.d(UnityTAG, "please call init method first");
        }
    }

    // ====================================SDK付钱===========================================================//
    public void buy(String sPayMsg) {
        Log.d(UnityTAG, "SDK start buy");
        try {
            // Each getString or getInt below throws JSONException when its key is missing. The
            // catch only logs it, so Unity then gets no PayBack.
            JSONObject payMsg = new JSONObject(sPayMsg);
            String SHOP_PREFIX = this.getMetaInfo("SHOP_PREFIX");
            String intOrderId = payMsg.getString("intOrderId");
            String intRoleId = payMsg.getString("intRoleId");
            String strRoleName = payMsg.getString("strRoleName");
            String intServerId = payMsg.getString("intServerId");
            String strShopName = payMsg.getString("strShopName");
            // The product id sent to the channel is the manifest prefix plus strShopId2. With
            // SHOP_PREFIX "p_" and strShopId2 "60", strShopId is "p_60" and gold_id stays "60".
            // With no SHOP_PREFIX in the meta-data, strShopId starts with "null".
            String strShopId = SHOP_PREFIX + payMsg.getString("strShopId2");
            String strShopDes = payMsg.getString("strShopDes");
            int intCount = payMsg.getInt("intCount");
            int intMoney = payMsg.getInt("intMoney");
            String strUrl = payMsg.getString("strUrl");

            // 扩充参数 init
            String strRoleLevel = payMsg.getString("strRoleLevel");
            String strServerName = payMsg.getString("strServerName");
            String gold_id = payMsg.getString("strShopId2");

            // 渠道SDK支付方法
            ChannelInterface.buy(
                    this,
                    intOrderId,
                    intRoleId,
                    strRoleName,
                    strRoleLevel,
                    intServerId,
                    strServerName,
                    strShopName,
                    strShopId,
                    strShopDes,
                    intCount,
                    intMoney,
                    strUrl,
                    gold_id,
                    new IDispatcherCb() {
                        @Override
                        public void onFinished(int resultCode, JSONObject msg) {
                            // Unity gets PayBack with intResult 1 for code 0 and intResult 0 for
                            // any other code.
                            switch (resultCode) {
                                case 0:
                                    Log.d(UnityTAG, "SDK buy success");
                                    sendCallback(CALLBACK_PAYBACK, "{\"intResult\" : 1}"); // 支付成功
                                    break;
                                default:
                                    Log.d(UnityTAG, "SDK buy fail");
                                    sendCallback(CALLBACK_PAYBACK, "{\"intResult\" : 0}"); // 支付失败
                                    break;
                            }
                        }
                    });
        } catch (JSONException e) {
            Log.d(UnityTAG, e.toString());
        }
    }

    public void buyItem(String sPayMsg) {
        // Only logs; nothing is sent to the channel and Unity gets no callback.
        Log.d(UnityTAG, "unused sdk interface buyItem: " + sPayMsg);
    }

    // ===============================================SDK上传数据==========================================//
    public void uploadUserData(String sUserData) {
        try {
            Map<String, Object> param = new HashMap<String, Object>();
            JSONObject jo = new JSONObject(sUserData);
            int intUpdateType = jo.getInt("intUpdateType");
            // Types 1 to 3 become the "action" value. Type 0, or any other number, adds no action
            // key, but the role data is still uploaded.
            switch (intUpdateType) {
                case 0:
                    break;
                case 1:
                    param.put("action", 1);
                    break;
                case 2:
                    param.put("action", 2);
                    break;
                case 3:
                    param.put("action", 3);
                    break;
            }
            // Every field below is required; one missing key throws before the upload, so nothing
            // is sent.
            param.put("serverID", jo.getString("intServerId"));
            param.put("serverName", jo.getString("strServerName"));
            param.put("roleID", jo.getString("intRoleId"));
            param.put("roleName", jo.getString("strRoleName"));
            param.put("roleLevel", jo.getInt("intRoleLv"));
            param.put("vipLevel", jo.getInt("intVip"));
            param.put("balance", jo.getInt("intGold"));
            param.put("partyName", jo.getString("strGuildName"));
            // The two times are read as long values. The other numbers are read as int.
            param.put("role_create_time", jo.getLong("intCreatRoleTime"));
            param.put("role_update_time", jo.getLong("intUpLvTime"));
            // 渠道SDK上传用户数据接口
            ChannelInterface.uploadUserData(MainActivity.this, param);
        } catch (JSONException e) {
            Log.i(UnityTAG, "uploadUserData:" + e.toString());
        }
    }

    /**
     * Sdk 相关的字符串信息获取接口
     */
    public String getSdkInfo(String unused) {
        // Returns the JSON text of channel ids and the manifest SDK_NAME and SDK_ID, or "" if
        // building it throws; the parameter is ignored.
        String result = "";
        try {
            JSONObject resultObj = new JSONObject();
            resultObj.put("channel_id", ChannelInterface.getChannelID());
            resultObj.put("game_channel_id", ChannelInterface.getGameChannelId());
            resultObj.put("game_id", ChannelInterface.getGameId());
            resultObj.put("sdk_name", this.getMetaInfo("SDK_NAME"));
            resultObj.put("sdk_id", this.getMetaInfo("SDK_ID"));
            result = resultObj.toString();
        } catch (Exception e) {
            Log.e(UnityTAG, "getSdkInfo error:" + e.toString());
        }
        return result;
    }

    /**
     * 跳转游戏大厅接口
     */
    public void JumpStartInterface(String param) {
        // Hands the application base context, not the activity, to the notification helper.
        NotificationUtil.jumpStartInterface(this.getBaseContext());
    }

    /**
     * 延时重启应用接口
     */
    public void doRestart(String param) {
        // Stays 0 only until parsed. A missing or invalid intTimeMs throws into the empty catch,
        // and the app then keeps running without a restart.
        int intTimeMS = 0;
        try {
            JSONObject paramObject = new JSONObject(param);
            intTimeMS = paramObject.getInt("intTimeMs");
            // Enforces a 200 ms minimum: 50 becomes 200, while 1500 stays 1500.
            intTimeMS = intTimeMS < 200 ? 200 : intTimeMS;

            Log.d("Unity", "========restart " + intTimeMS);
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());

            // Wraps the package's launch intent with request code 0 so the alarm can start the app
            // again.
            PendingIntent restartIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager aMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // RTC uses wall-clock time and does not wake the device. The process is killed
            // straight after, so the new launch comes only from this alarm.
            aMgr.set(AlarmManager.RTC, System.currentTimeMillis() + intTimeMS, restartIntent);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {

        }
    }

    /**
     * 调出游戏退出框
     */
    public void exit(String param) {
        Log.i(UnityTAG, "SDK start exit");

        // 渠道SDK退出方法，需要传入Activity，回调函数
        ChannelInterface.exit(this, new IDispatcherCb() {
            @Override
            public void onFinished(int resultCode, JSONObject msg) {
                switch (resultCode) {
                    // Code 25 means the channel shows its own exit dialog. Its "content" result
                    // defaults to 33 when missing, and 33 keeps the game running; any other value
                    // finishes the activity.
                    case 25: {
                        Log.d(UnityTAG, "channel has exit ui");
                        int result = msg.optInt("content", 33);
                        switch (result) {
                            case 33: {
                                Log.d(UnityTAG, "continue game");
                                break;
                            }
                            default:
                                Log.d(UnityTAG, "quit game");
                                MainActivity.this.finish();
                                break;
                        }
                        break;
                    }
                    // Code 26 means the channel has no exit dialog, so Unity is asked to show its
                    // own. Other codes are ignored.
                    case 26: {
                        Log.d(UnityTAG, "channel has not exit ui");
                        sendCallback(CALLBACK_SHOWEXITUI);// 没有SDK自带的退出框
                        break;
                    }
                    default:

                }

            }
        });
    }

    public void logout(String param) {
        Log.i(UnityTAG, "SDK start logout");
        // 渠道SDK登出方法,回调函数
        ChannelInterface.logout(this, new IDispatcherCb() {
            @Override
            public void onFinished(int resultCode, JSONObject msg) {
                // Only code 22 counts as a successful logout; any other code sends LogOutFail.
                switch (resultCode) {
                    case 22:
                        Log.i(UnityTAG, "SDK logout success");
                        sendCallback(CALLBACK_LOGOUT);// 登出成功
                        break;
                    default:
                        Log.i(UnityTAG, "SDK logout fail");
                        sendCallback(CALLBACK_LOGOUTFAIL);// 登出失败
                        break;
                }
            }
        });
    }

    // 网址验签地址
    public static String ServerSignUrl = "";

    // =====================================SDK生命周期===========================================//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // StartMainActivity runs after super.onCreate, so the channel SDK is created and
        // initialised only once the Unity player activity is set up.
        super.onCreate(savedInstanceState);
        StartMainActivity();
    }

    @Override
    protected void onStart() {
        // Each lifecycle method below calls super first and then passes the same event to the
        // channel SDK.
        super.onStart();
        ChannelInterface.onStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ChannelInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChannelInterface.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ChannelInterface.onNewIntent(this, intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ChannelInterface.onStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChannelInterface.onResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ChannelInterface.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ChannelInterface.onWindowFocusChanged(this, hasFocus);
    }

    // ===================================Classify SDK API==========================================//
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for CODE_RECORD_AUDIO requests also arrive here and are only passed to the
        // channel SDK; the activity itself takes no action on them.
        ChannelInterface.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * 拷贝文本到剪切板
     *
     * @param content 需要拷贝的内容
     */
    public void copyTextToClipboard(String content) {
        try {
            // Any exception from the clipboard helper is ignored, so Unity cannot tell whether the
            // copy worked.
            ClipboardTools.copyTextToClipboard(this, content);
        } catch (Exception e) {
        }
    }

    public String getTextFromClipboard(String param) {
        // If reading throws, Unity receives the literal text "null"; otherwise it receives
        // whatever the helper returns.
        String result = "null";
        try {
            result = ClipboardTools.getTextFromClipboard();
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        exit("");
    }

    public void sendCallback(String msg) {
        // Callbacks without data send an empty string as the message argument.
        sendCallback(msg, "");
    }

    public void sendCallback(String msg, String dumpObj) {
        Log.i(UnityTAG, msg + ":: " + dumpObj);
        // Calls the Unity method named msg on the callback object, with dumpObj as its single
        // string argument.
        UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME, msg, dumpObj);
    }

    /**
     * 获取键盘高度接口
     */
    public String getKeyboardHeight(String param) {
        // The default {"height" : 0} is also what Unity gets when any step below throws.
        String result = "{\"height\" : 0}";
        try {
            // 获取屏幕分辨率
            if (this.mDisplayMetrics == null) {
                this.mDisplayMetrics = new DisplayMetrics();
                this.getWindowManager().getDefaultDisplay().getMetrics(this.mDisplayMetrics);
            }
            //应用显示区域。不包括手机底部操作按钮
            Rect r = new Rect();
            //获取app显示区域，若软键盘已经弹出，则app区域会减少
            UnityPlayer.currentActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            // The visible frame shrinks while the soft keyboard is open, so screen height minus
            // this height is the part the keyboard covers.
            float appHeight = r.height();
            float mRealHeight = this.mDisplayMetrics.heightPixels;

            JSONObject resultObj = new JSONObject();
            // 键盘高度占屏幕高度的比例
            resultObj.put("height", (mRealHeight - appHeight) / mRealHeight);
            result = resultObj.toString();
        } catch (Exception e) {
            Log.e(UnityTAG, "getKeyboardHeight:" + e.toString());
        }
        return result;
    }

    // =============================================IO========================================//
    public String GetFreeDiskSpace(String path) {
        String realPath = path.trim();
        // Takes the first path segment, between the first character and the next "/". For
        // "/sdcard/game/" that is "sdcard", which picks external storage if it is mounted;
        // "/data/user/0" gives "data", which picks the data directory.
        File pathFile = realPath.substring(1, realPath.indexOf("/", 1)).equals("sdcard") && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        StatFs statfs = new StatFs(pathFile.getPath());
        // API 18 and above report available bytes directly. Older versions multiply free blocks by
        // block size, and the cast to long comes first so the product does not overflow int.
        if (Build.VERSION.SDK_INT >= 18) {
            // Converts to whole megabytes by integer division, so 1,073,741,824 bytes returns
            // "1024".
            long size = statfs.getAvailableBytes() / (1024 * 1024);
            return String.valueOf(size);
        } else {
            long size = (long) (statfs.getAvailableBlocks()) * statfs.getBlockSize() / (1024 * 1024);
            return String.valueOf(size);
        }
    }

    // ============================================Permissions init=============================================//
    private boolean isRequestWriteExternalStorage = false;

    // =====================================Classify SDK API===================================//
    public void StartService(String unused) {
        // Starts two services on every API level; MyJobService is started only on API 21
        // (Lollipop) and above.
        startService(new Intent(this.getBaseContext(), OnLineService.class));
        startService(new Intent(this.getBaseContext(), KeepLiveService.class));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) startService(new Intent(this.getBaseContext(), MyJobService.class));
    }

    public void NotifyUser(String notifyMsg) {
        try {
            JSONObject cmd = new JSONObject(notifyMsg);
            // NotificationData is built from the parsed command; bad JSON is only printed and
            // logged, and no notification is shown.
            NotificationData data = new NotificationData(cmd);
            NotificationUtil.notifyUser(this.getBaseContext(), data);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(UnityTAG, e.toString());
        }
    }

    public void CancelNotification(String notificationId) {
        // parseInt is not inside a try block here, so a non-numeric id throws
        // NumberFormatException back to the caller.
        int nID = Integer.parseInt(notificationId);
        NotificationUtil.cancelNotification(this.getBaseContext(), nID);
    }

    public void SetNotificationContent(String msg) {
        // The JSON array is wrapped as {"notifying": [...]} and written to the cache file. If msg
        // is not a valid array, toWrite stays "" and the file is still overwritten with an empty
        // string.
        String toWrite = "";
        JSONArray notificationArr;
        try {
            notificationArr = new JSONArray(msg);
            JSONObject root = new JSONObject();
            root.put("notifying", notificationArr);
            toWrite = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonTool.writeFile(this.getBaseContext(), "notification_cache.txt", toWrite);
    }

    //清空数据，并且返回数据
    public String GetNotificationContent(String unused) {
        // Sends the CLEAR_DATA command to OnLineService and then returns the cache file's current
        // contents, using the same file name that SetNotificationContent writes.
        Intent intent = new Intent(this.getBaseContext(), OnLineService.class);
        intent.putExtra("CMD", "CLEAR_DATA");
        startService(intent);
        String filename = "notification_cache.txt";
        return CommonTool.readFile(this.getBaseContext(), filename);
    }

    // ============================================SDK 语音相关接口=============================================//
    /**
     * 隐藏底部Bar
     */
    public void HideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT < 19) { // lower api
            // Below API 19 only the navigation bar is hidden.
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // On API 19 and above, IMMERSIVE_STICKY lets a swipe show the bars for a moment, after
            // which they hide again without any further call.
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * 检查有没有麦克风权限
     */
    public String CheckAudioPower() {
        // Returns the text "true" only for PERMISSION_GRANTED, and "false" for every other result.
        String ret = "false";
        int result = PermissionUtils.checkPermission(this, Manifest.permission.RECORD_AUDIO);
        if (result == PackageManager.PERMISSION_GRANTED) {
            ret = "true";
        } else {
            ret = "false";
        }
        return ret;
    }

    /**
     * Lazy调用接口，用于一些简单调用
     */
    public String LazyCall(String msg) {
        // Returns "null" for an unknown method, for a missing "method" or "params" key, or for
        // invalid JSON. For example, {"method":"CheckAudioPower","params":""} returns "true" once
        // the microphone permission is granted.
        String ret = "null";
        try {
            JSONObject ret_msg = new JSONObject(msg);
            String method = ret_msg.getString("method");
            // params 字段必须存在
            ret_msg.getString("params");
            switch (method) {
                case "requestAudioPower":
                    requestAudioPower();
                    ret = "1";
                    break;
                case "CheckAudioPower":
                    ret = CheckAudioPower();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.i(UnityTAG, e.toString());
        }
        return ret;
    }

    /**
     * 授权麦克风
     */
    public void requestAudioPower() {
        // The request uses code 902; its result comes back through onRequestPermissionsResult,
        // which passes it on to the channel SDK.
        PermissionUtils.requestPermissions(this, Manifest.permission.RECORD_AUDIO, CODE_RECORD_AUDIO);
    }

    /**
     * 开始录音
     * {
     * "rootPath":"/sdcard/tencent/txrtvoice/",
     * "fileName":"/sdcard/tencent/txrtvoice/xxx.mp3",
     * "maxRecordLength":5
     * }
     */
    public void StartRecording(String msg) {
        // The branches below depend on this helper's result. Granted starts recording, a result of
        // 1 asks for the permission again, and any other value opens the permission page instead.
        int result = PermissionUtils.checkPermission(this, Manifest.permission.RECORD_AUDIO);
        if (result == PackageManager.PERMISSION_GRANTED) {
            try {
                // Missing fields or a recorder failure fall into the empty catch, so the caller
                // gets no sign that recording did not start.
                JSONObject argMsg = new JSONObject(msg);
                String rootPath = argMsg.getString("rootPath");
                String fileName = argMsg.getString("fileName");
                int maxRecordLength = argMsg.getInt("maxRecordLength");
                mRecorder.StartRecording(rootPath, fileName, maxRecordLength);
            } catch (Exception e) {

            }
        } else if (1 == result) {
            requestAudioPower();
            /*是否给过权限*/

        } else {
            PermissionUtils.gotoPermission(this);
            /*跳转页面申请权限*/

        }
    }

    /**
     * 结束录音
     */
    public void StopRecording() {
        // Like the other recording calls, this depends on init having created mRecorder.
        mRecorder.StopRecording();
    }

    /**
     * 结束播放
     */
    public void StopPlayRecord() {
        mRecorder.StopPlayRecord();
    }

    /**
     * 取消录制,删除文件
     */
    public void CancelRecording() {
        mRecorder.CancelRecording();
    }

    /**
     * 播放录音文件
     */
    public void PlayRecord(String msg) {
        try {
            JSONObject argMsg = new JSONObject(msg);
            String rootPath = argMsg.getString("rootPath");
            String fileName = argMsg.getString("fileName");
            // Both rootPath and fileName are required; a parse error means nothing is played and
            // nothing is reported.
            mRecorder.PlayRecord(rootPath, fileName);
        } catch (Exception e) {

        }
    }

    /**
     * 获取当前音量
     */
    public String GetCurAmplitude() {
        // Concatenating with "" turns the recorder's value into text for Unity.
        return "" + mRecorder.GetCurAmplitude();
    }
}
