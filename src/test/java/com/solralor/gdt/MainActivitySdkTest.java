/*
 * Runs MainActivity's SDK entry points: init, login with a server check, purchases, role data
 * upload, the user centre, logout, exit and SDK info, plus forwarding of lifecycle, result and
 * permission callbacks. Each step that needs an answer opens an alert dialog, and press clicks its
 * button by label. Every message for the game becomes a UnityPlayer log line, which unity reads
 * back in send order. setUp starts StubServer and seeds its address into SPUtil before building
 * the activity. Replies come back on background threads, so settle and awaitUnity alternate
 * main-looper idles with short sleeps until the expected messages arrive.
 */
package com.solralor.gdt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.dc.sdk.ActivityCallbackAdapter;
import com.dc.sdk.DCSDK;
import com.dc.sdk.platform.DCPlatform;
import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.evdelix.union.dl_base.utils.IPermissionCallback;
import com.evdelix.union.dl_base.utils.PermissionTools;
import com.evdelix.union.dl_common.utils.SPUtil;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import stub.StubServer;

/** MainActivity's SDK jobs as Unity calls them, through the channel layer and the demo plugins. */
@RunWith(RobolectricTestRunner.class)
public class MainActivitySdkTest {
    /**
     * StubServer answers this path with ret 1 only when both uid and session_id are present and
     * not empty.
     */
    private static final String CHECK = StubServer.BASE + "/login/check";
    /**
     * strShopId2 60 is expected to appear in the order dialog as productId gdt_60.
     */
    private static final String BUY = "{\"intOrderId\":\"7\",\"intRoleId\":\"r1\",\"strRoleName\":\"Hero\","
            + "\"intServerId\":\"3\",\"strShopName\":\"gems\",\"strShopId2\":\"60\",\"strShopDes\":\"d\","
            + "\"intCount\":1,\"intMoney\":600,\"strUrl\":\"u\",\"strRoleLevel\":\"35\",\"strServerName\":\"S3\"}";
    /**
     * Deliberately unterminated after intUpdateType: tests append 1} or 0} to close it and choose
     * the update type.
     */
    private static final String ROLE = "{\"intServerId\":\"3\",\"strServerName\":\"S3\",\"intRoleId\":\"r1\","
            + "\"strRoleName\":\"Hero\",\"intRoleLv\":35,\"intVip\":2,\"intGold\":1200,\"strGuildName\":\"K\","
            + "\"intCreatRoleTime\":1700000000,\"intUpLvTime\":1700003600,\"intUpdateType\":";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        SPUtil.putString(app, "evdelix_agent_domain_key",
                "{\"switch\":true,\"domain\":[{\"url\":\"" + StubServer.BASE + "\"}]}");
        // Clears the static sdk field, so no channel SDK instance left by an earlier test is
        // reused.
        ReflectionHelpers.setStaticField(ChannelInterface.class, "sdk", null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Lets startup finish, so the init dialog is the latest dialog before a test presses it.
        settle();
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void press(String text) throws InterruptedException {
        // Only the most recent dialog is searched.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            // A dialog may lack some buttons, so null ones are skipped; contentEquals compares the
            // CharSequence label with the text.
            if (button != null && text.contentEquals(button.getText())) {
                button.performClick();
                // Settles after the click, so the handler's work, including background replies, is
                // done before returning.
                settle();
                return;
            }
        }
        fail("no button " + text);
    }

    private static List<String> unity() {
        List<String> sent = new ArrayList<String>();
        // Rebuilt from the whole log on each call, so indexes and counts below count every message
        // sent during the test, in order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            sent.add(item.msg);
        }
        return sent;
    }

    /** Waits (bounded) until Unity has been sent this many messages: the server check runs in the background. */
    private static void awaitUnity(int count) throws InterruptedException {
        // At most 30 settles, about 18 s in all; it returns quietly on time-out, leaving the
        // following assert to report the miss.
        for (int i = 0; i < 30 && unity().size() < count; i++) {
            settle();
        }
    }

    private void initAndLogin() throws Exception {
        // The first press answers init, the second the login dialog; the server check that follows
        // sends the second message, LoginSus.
        press("成功");
        activity.login(CHECK);
        settle();
        press("成功");
        awaitUnity(2);
    }

    @Test
    public void startSendsInitFailOrInitSus() throws Exception {
        // Login is called before init is answered; the latest dialog still carries the init
        // prompt.
        activity.login(CHECK);
        settle();
        assertEquals("模拟初始化成功?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        press("失败");
        assertEquals("初始化失败", ShadowToast.getTextOfLatestToast());
        assertEquals("[JunhaiSDK.InitFail()]", unity().toString());
        // setUp runs again in the same test to get a fresh activity and init dialog; the log is
        // not reset, so the earlier InitFail stays first.
        setUp();
        press("成功");
        assertEquals("[JunhaiSDK.InitFail(), JunhaiSDK.InitSus()]", unity().toString());
    }

    @Test
    public void loginSendsUserDataAfterTheServerCheck() throws Exception {
        initAndLogin();
        String sent = unity().get(1);
        assertTrue(sent, sent.startsWith("JunhaiSDK.LoginSus("));
        // 19 is the length of the prefix checked above; dropping it and the final parenthesis
        // leaves the user JSON.
        JSONObject user = new JSONObject(sent.substring(19, sent.length() - 1));
        assertEquals("14252101", user.getString("uid"));
        assertEquals("2001", user.getString("channel_id"));
        assertEquals("4001", user.getString("game_channel_id"));
        assertEquals("3001", user.getString("game_id"));
        // Expects session_id to be the MD5 hex of userId=14252101&appSecret= followed by the app
        // key.
        assertEquals(StubServer.md5(("userId=14252101&appSecret=" + DCSDK.getInstance().getAppKey()).getBytes()),
                user.getString("session_id"));
        assertTrue(DCPlatform.getInstance().isLoginState());

        // StubServer has no context for this path, so the JDK server answers 404 and the check
        // fails with serverLoginFail.
        activity.login(StubServer.BASE + "/no/such/check");
        settle();
        press("成功");
        awaitUnity(3);
        assertEquals("JunhaiSDK.LoginFail({\"errMsg\" : \"serverLoginFail\"})", unity().get(2));

        // answers {"code":200}: no ret 1
        activity.login(StubServer.BASE + "/dc/report");
        settle();
        press("成功");
        awaitUnity(4);
        assertEquals("JunhaiSDK.LoginFail({\"errMsg\" : \"serverLoginFail\"})", unity().get(3));

        // Refusing the channel login shows a toast and sends channelLoginFail as the fifth
        // message.
        activity.login(CHECK);
        settle();
        press("失败");
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertEquals("JunhaiSDK.LoginFail({\"errMsg\" : \"channelLoginFail\"})", unity().get(4));
    }

    @Test
    public void buyShowsTheOrderAndSendsPayBack() throws Exception {
        press("成功");
        activity.buy(BUY);
        settle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("productId:gdt_60"));
        // Each answer sends one PayBack: intResult 1 for this button and 0 for the one pressed
        // next.
        press("支付成功");
        activity.buy(BUY);
        settle();
        press("支付失败");
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // An order carrying only intOrderId is expected to open no dialog and send nothing, so the
        // same dialog object stays the latest.
        activity.buy("{\"intOrderId\":\"7\"}");
        settle();
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
        // Init was answered before the purchases, so InitSus leads the list.
        assertEquals("[JunhaiSDK.InitSus(), JunhaiSDK.PayBack({\"intResult\" : 1}), JunhaiSDK.PayBack({\"intResult\" : 0})]",
                unity().toString());
    }

    @Test
    public void uploadUserDataReachesTheDataDialogAndTheRoleReport() throws Exception {
        // The handler runs on the server's threads while the test reads, hence a concurrent list.
        final List<String> reports = new CopyOnWriteArrayList<String>();
        HttpServer server = StubServer.start();
        try {
            // Removing a context that is not registered throws IllegalArgumentException, which is
            // ignored here.
            server.removeContext("/dc/report/role");
        } catch (IllegalArgumentException none) {
        }
        // The JDK server routes a request to the longest matching context, so role reports come
        // here instead of to the generic /dc/report answer.
        server.createContext("/dc/report/role", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
            reports.add(body.toString("UTF-8"));
            byte[] ok = "{\"code\":200}".getBytes();
            exchange.sendResponseHeaders(200, ok.length);
            exchange.getResponseBody().write(ok);
            exchange.close();
        });
        try {
            initAndLogin();
            activity.uploadUserData(ROLE + "1}");
            // Up to 100 settles, about 60 s, for the background report to arrive.
            for (int i = 0; i < 100 && reports.isEmpty(); i++) {
                settle();
            }
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("dataType:3\nroleId:r1"));
            press("确定");
            JSONObject report = new JSONObject(reports.get(0));
            assertEquals("14252101", report.getString("userId"));
            // 32 characters, the length of an MD5 hex digest.
            assertEquals(32, report.getString("sign").length());
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            // Update type 0, and a body with only intUpdateType 2, are expected to show no dialog
            // and send no report.
            activity.uploadUserData(ROLE + "0}");
            activity.uploadUserData("{\"intUpdateType\":2}");
            settle();
            assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(1, reports.size());
        } finally {
            // Removed so that later tests in the same JVM fall back to the generic /dc/report
            // answer.
            server.removeContext("/dc/report/role");
        }
    }

    @Test
    public void userCentreLogoutLogsInAgainThenLogoutSendsLogOut() throws Exception {
        initAndLogin();
        WindowManager windows = (WindowManager) activity.getSystemService(WindowManager.class);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        // The last view added through the window manager is clicked to open the user centre.
        views.get(views.size() - 1).performClick();
        settle();
        // Logging out there sends LogOut as the third message and opens a new login dialog;
        // succeeding in it brings a fourth message.
        press("注销");
        assertEquals("模拟登录成功?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("JunhaiSDK.LogOut()", unity().get(2));
        press("成功");
        awaitUnity(4);
        activity.logout("");
        settle();
        // The explicit logout sends LogOut again as the last message and leaves the platform
        // logged out.
        assertEquals("JunhaiSDK.LogOut()", unity().get(unity().size() - 1));
        assertFalse(DCPlatform.getInstance().isLoginState());
    }

    @Test
    public void exitAndBackKeyRunTheDemoExitAndSdkInfoReadsTheManifest() throws Exception {
        press("成功");
        // Back is expected to run the exit confirmation and show its toast without finishing the
        // activity.
        activity.onBackPressed();
        settle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("调用[退出游戏确认]接口成功"));
        assertFalse(activity.isFinishing());
        assertEquals("{\"channel_id\":\"2001\",\"game_channel_id\":\"4001\",\"game_id\":\"3001\",\"sdk_name\":\"dachen\",\"sdk_id\":\"101\"}",
                activity.getSdkInfo(""));
    }

    @Test
    public void lifecycleAndPermissionResultsReachTheSdkAndPermissionTools() throws Exception {
        final List<String> seen = new ArrayList<String>();
        // Registered after setup, so only callbacks triggered by this test are recorded; onResume
        // is not overridden, so resume leaves no entry.
        DCSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onPause() {
                seen.add("pause");
            }

            @Override
            public void onNewIntent(Intent intent) {
                seen.add("intent");
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                seen.add("result " + requestCode);
            }

            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                seen.add("permission " + requestCode);
            }
        });
        controller.pause().resume().newIntent(new Intent());
        final List<String> answers = new ArrayList<String>();
        IPermissionCallback callback = new IPermissionCallback() {
            public void onPermissionSuccess() {
                answers.add("success");
            }

            public void onPermissionFail() {
                answers.add("fail");
            }
        };
        // READ_PHONE_STATE is not granted yet, so the request waits for a permission result and
        // nothing is answered.
        PermissionTools.getInstance().requestReadPhonePermission(activity, callback);
        assertTrue(answers.isEmpty());
        // A denial with this request code is expected to answer fail and also to reach the SDK
        // callback as permission 555542168.
        activity.onRequestPermissionsResult(555542168, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Once granted, the same request is expected to answer success.
        PermissionTools.getInstance().requestReadPhonePermission(activity, callback);
        Intent asked = new Intent("pick");
        activity.startActivityForResult(asked, 5);
        // A result for request 5, delivered through the shadow, is expected to reach the SDK
        // callback as result 5.
        shadowOf(activity).receiveResult(asked, 0, null);
        assertEquals("[fail, success]", answers.toString());
        // Each event was forwarded once, in the order it happened.
        assertEquals("[pause, intent, permission 555542168, result 5]", seen.toString());
    }
}
