/*
 * Robolectric tests that drive the SDK classes from a UnityPlayerActivity and record every
 * listener callback in calls as a name plus its code, for example "init1" or "pay10". An embedded
 * HttpServer, returned by StubServer.start, gets Capture handlers for the report paths and the
 * echo path. Those handlers store each request path and body in a queue kept in system properties,
 * and the echo path lets a test choose the server's answer through the URL. setUp nulls each SDK
 * singleton's static "instance" field, so every test, and every repeated setUp call, starts from
 * fresh singletons. Helpers press dialog buttons, read toasts and poll for background results.
 */
package com.dc.sdk;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.dc.sdk.analytics.DCDManager;
import com.dc.sdk.analytics.DCDevice;
import com.dc.sdk.platform.DCInitListener;
import com.dc.sdk.platform.DCPlatform;
import com.dc.sdk.plugin.DCPay;
import com.dc.sdk.plugin.DCTrackingIO;
import com.dc.sdk.plugin.DCUser;
import com.dc.sdk.verify.DCProxy;
import com.dc.sdk.verify.DCToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DCSDKTest {
	static final String KEY = "dcsdk_demo_app_key";
	static final String UID = "14252101";
	/**
	 * The JSON answer is appended URL-encoded after "a=", and Capture sends it back decoded.
	 */
	static final String ECHO = StubServer.BASE + "/dcsdk-test/echo?a=";

	Activity activity;
	final List<String> calls = new ArrayList<>();
	/**
	 * The token from the most recent onLoginResult, checked by the login test.
	 */
	DCToken loginToken;
	final DCInitListener listener = new DCInitListener() {
		public void onInitResult(int code, String msg) { calls.add("init" + code); }
		public void onPayResult(int code, String msg) { calls.add("pay" + code); }
		public void onLoginResult(int code, DCToken token) { calls.add("login" + code); loginToken = token; }
		public void onLogout() { calls.add("logout"); }
		public void onSwitchAccount(DCToken token) { calls.add("switch"); }
		public void exitSuc() { calls.add("exitSuc"); }
	};

	/** Records what reaches its paths and answers the query's "a", else {"code":200}. */
	static class Capture implements HttpHandler {
		public void handle(HttpExchange ex) throws IOException {
			bodies().add(ex.getRequestURI().getPath() + " " + new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			String q = ex.getRequestURI().getQuery();
			// getQuery is already decoded and substring(2) drops "a="; for example,
			// "a={"code":500}" answers {"code":500}, and a path with no query answers
			// {"code":200}.
			byte[] reply = (q != null ? q.substring(2) : "{\"code\":200}").getBytes("UTF-8");
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		}
	}

	@SuppressWarnings("unchecked")
	static Queue<String> bodies() {
		// Kept under one fixed key in JVM-wide system properties, so all Capture instances and all
		// tests share one queue; it is created on first use and cleared in setUp.
		return (Queue<String>) System.getProperties().computeIfAbsent("dcsdk.test.bodies", k -> new ConcurrentLinkedQueue<String>());
	}

	@Before
	public void setUp() throws Exception {
		for (Class<?> c : new Class<?>[]{DCSDK.class, DCPlatform.class, DCUser.class, DCPay.class, DCTrackingIO.class, DCDManager.class}) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			// Nulling the static field makes the next getInstance build a new object, so no state
			// leaks between tests.
			f.set(null, null);
		}
		HttpServer server = StubServer.start();
		for (String path : new String[]{"/dc/report/role", "/dc/report/logout", "/dcsdk-test/echo"}) {
			try {
				// createContext throws IllegalArgumentException when the path already has a
				// context, which lets the handlers be added once and reused on later setUp calls.
				server.createContext(path, new Capture());
			} catch (IllegalArgumentException alreadyThere) {
			}
		}
		bodies().clear();
		calls.clear();
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		// Sets the ANDROID_ID that the logout report must carry as deviceId.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
	}

	static void idle() {
		// Runs every task queued on the paused main looper, including callbacks posted there from
		// background threads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// Polls up to 200 times at 50 ms, about 10 seconds, idling the main looper each time so
		// that posted results can arrive, then fails if the condition still does not hold.
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
			idle();
			Thread.sleep(50);
		}
		assertTrue(cond.getAsBoolean());
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static String dialogText() {
		return shadowOf(dialog()).getMessage().toString();
	}

	static void press(int button) {
		// Clicks a button of the latest alert dialog and runs whatever that click posted.
		dialog().getButton(button).performClick();
		idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String md5(String s) {
		return StubServer.md5(s.getBytes());
	}

	void init() {
		DCPlatform.getInstance().init(activity, listener);
		idle();
	}

	void login() {
		init();
		// Accepts the init dialog, then accepts the login dialog that login shows.
		press(BUTTON_POSITIVE);
		DCPlatform.getInstance().login(activity);
		idle();
		press(BUTTON_POSITIVE);
	}

	View floatView() {
		// The floating user-centre button is recognized as the only ImageView added to the
		// activity's window manager; null means it is not shown.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
			if (v instanceof ImageView) {
				return v;
			}
		}
		return null;
	}

	/** The first body that reached the path for the demo user. */
	JSONObject body(String path) throws Exception {
		final String[] found = new String[1];
		waitFor(() -> {
			for (String s : bodies()) {
				// Only bodies for UID count; the part after the path and its single space is
				// parsed as the JSON body.
				if (s.startsWith(path + " ") && s.contains(UID)) {
					found[0] = s.substring(path.length() + 1);
					return true;
				}
			}
			return false;
		});
		return new JSONObject(found[0]);
	}

	/** sign = md5 of the sorted non-null fields but sign, as k=v joined by &, plus the app key. */
	static void assertSigned(JSONObject body) throws Exception {
		// The TreeMap sorts keys, and sign and null fields are left out.
		Map<String, String> fields = new TreeMap<>();
		for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
			String k = keys.next();
			if (!k.equals("sign") && !body.isNull(k)) {
				fields.put(k, body.getString(k));
			}
		}
		StringBuilder link = new StringBuilder();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			// For example, fields {b=2, a=1} give "a=1&b=2", whose md5 after appending KEY must
			// equal sign.
			link.append(link.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		}
		assertEquals(md5(link + KEY), body.getString("sign"));
	}

	@Test
	public void initDialogGivesOneOnSuccessAndTwoOnFailure() throws Exception {
		init();
		press(BUTTON_POSITIVE);
		assertEquals(asList("init1"), calls);

		// Running setUp again resets the singletons and calls, so the negative button is tried on
		// a new SDK.
		setUp();
		init();
		press(BUTTON_NEGATIVE);
		assertEquals(asList("init2"), calls);
	}

	@Test
	public void initWithoutActivityShowsDialogAtFirstOnCreateOnly() {
		// With only the application context, init must not show the dialog yet.
		DCPlatform.getInstance().init((Context) activity.getApplication(), listener);
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		DCSDK.getInstance().setContext(activity);
		DCSDK.getInstance().onCreate();
		// The second onCreate must not add a dialog, so exactly one dialog is shown.
		DCSDK.getInstance().onCreate();
		idle();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		press(BUTTON_POSITIVE);
		assertEquals(asList("init1"), calls);
	}

	@Test
	public void loginGivesSignedTokenAndFloatingUserCentre() {
		login();
		// the demo token carries no real-name info, so it passes with real-name on
		assertEquals(asList("init1", "login4"), calls);
		assertEquals(UID, loginToken.getUserID());
		// The token's sign is the md5 of the user id and the app key in this fixed form.
		assertEquals(md5("userId=" + UID + "&appSecret=" + KEY), loginToken.getSign());
		assertTrue(DCPlatform.getInstance().isLoginState());

		View button = floatView();
		button.performClick();
		idle();
		press(BUTTON_NEGATIVE); // 切换账号
		// Switching account reports logout as the third call, but the login state stays true.
		assertEquals("logout", calls.get(2));
		assertTrue(DCPlatform.getInstance().isLoginState());

		button.performClick();
		idle();
		press(BUTTON_POSITIVE); // 注销
		// Logging out adds a fourth call, clears the login state and removes the floating button.
		assertEquals(4, calls.size());
		assertFalse(DCPlatform.getInstance().isLoginState());
		assertNull(floatView());
	}

	@Test
	public void authResultFollowsRealNameRules() {
		init();
		press(BUTTON_POSITIVE);
		DCToken real = new DCToken("u1", "s1");
		real.setRealNameInfo("{\"isRealUser\":1}");
		// isRealUser 1 must end in "login4".
		DCSDK.getInstance().onAuthResult(real);
		idle();
		assertEquals(asList("init1", "login4"), calls);

		calls.clear();
		DCToken notReal = new DCToken("u1", "s1");
		notReal.setRealNameInfo("{\"isRealUser\":0}");
		// isRealUser 0 must show the toast, report logout and clear the login state.
		DCSDK.getInstance().onAuthResult(notReal);
		idle();
		assertEquals("游戏中暂时不需要调用该接口", toast());
		assertEquals(asList("logout"), calls);
		assertFalse(DCPlatform.getInstance().isLoginState());

		calls.clear();
		DCToken unreadable = new DCToken("u1", "s1");
		// Real-name info without "isRealUser" is treated like a failed check.
		unreadable.setRealNameInfo("{\"realName\":1}");
		DCSDK.getInstance().onAuthResult(unreadable);
		idle();
		assertEquals(asList("logout"), calls);
		assertFalse(DCPlatform.getInstance().isLoginState());

		calls.clear();
		// An empty token also ends in logout.
		DCSDK.getInstance().onAuthResult(new DCToken());
		idle();
		assertEquals(asList("logout"), calls);
	}

	@Test
	public void payDialogShowsOrderAndGivesTenOrEleven() {
		init();
		press(BUTTON_POSITIVE);
		PayParams params = new PayParams();
		params.setCpOrderId("cp7");
		params.setPayNotifyUrl("http://notify");
		DCPlatform.getInstance().pay(activity, params);
		idle();
		// The pay dialog must list the order id and the notify URL that were passed in.
		assertTrue(dialogText().contains("cpOrderId:cp7"));
		assertTrue(dialogText().contains("notifyUrl:http://notify"));
		press(BUTTON_POSITIVE);
		DCPlatform.getInstance().pay(activity, params);
		idle();
		press(BUTTON_NEGATIVE);
		// Confirming gives "pay10" and cancelling gives "pay11", each after a new pay call.
		assertEquals(asList("init1", "pay10", "pay11"), calls);
	}

	@Test
	public void roleDataShowsDialogAndPostsSignedReport() throws Exception {
		login();
		UserExtraData data = new UserExtraData();
		data.setDataType(3);
		data.setRoleID("r1");
		data.setRoleLevel("Lv12");
		data.setServerID(9);
		data.setMoneyNum(50);
		data.setVip("vip3");
		data.setPower("");
		DCPlatform.getInstance().submitExtraData(data);
		idle();
		// The role data must appear in a dialog before the report is checked.
		assertTrue(dialogText().contains("roleId:r1"));

		JSONObject report = body("/dc/report/role");
		assertEquals(UID, report.getString("userId"));
		assertEquals("3", report.getString("opType"));
		// Number fields must reach the report as strings, and the report must carry the user id
		// from login.
		assertEquals("50", report.getString("gameCoin"));
		// Only the digits of "Lv12" and "vip3" are kept, giving "12" and "3"; opType must carry
		// dataType 3.
		assertEquals("12", report.getString("roleLevel"));
		assertEquals("3", report.getString("vipLevel"));
		assertEquals("9", report.getString("serverId"));
		assertSigned(report);
	}

	@Test
	public void logoutPostsSignedReportAndGivesOnLogout() throws Exception {
		login();
		DCPlatform.getInstance().logout();
		idle();
		// Logging out must report logout as the third call, clear the state and remove the
		// floating button.
		assertEquals("logout", calls.get(2));
		assertFalse(DCPlatform.getInstance().isLoginState());
		assertNull(floatView());

		// The logout report must carry the user id and the ANDROID_ID set in setUp, and its sign
		// must match.
		JSONObject report = body("/dc/report/logout");
		assertEquals(UID, report.getString("userId"));
		assertEquals("dev1", report.getString("deviceId"));
		assertSigned(report);
	}

	@Test
	public void demoExitAccountCentreAndOtherCalls() {
		init();
		press(BUTTON_POSITIVE);
		DCPlatform platform = DCPlatform.getInstance();
		final boolean[] exited = {false};
		platform.exitSDK(() -> exited[0] = true);
		idle();
		// exitSDK only shows a confirmation toast; the exit callback must not run yet.
		assertTrue(toast().contains("退出游戏确认"));
		assertFalse(exited[0]);
		// The exit callback must run only after this onResult call.
		DCSDK.getInstance().onResult(36, "exit");
		idle();
		assertTrue(exited[0]);

		platform.showAccountCenter();
		idle();
		assertTrue(toast().contains("个人中心"));
		platform.realNameRegister();
		idle();
		// realNameRegister shows the same toast as a failed real-name check, while isRealName
		// still reports true.
		assertEquals("游戏中暂时不需要调用该接口", toast());
		assertTrue(platform.isRealName());
		DCUser.getInstance().switchLogin();
		assertTrue(toast().contains("切换帐号"));
		DCUser.getInstance().postGiftCode("gift");
		assertTrue(toast().contains("礼包兑换码"));
		DCUser.getInstance().login("custom");
		idle();
		// A login with a custom string must not add any listener call.
		assertEquals(asList("init1"), calls);
	}

	@Test
	public void deviceReportSetsInitAndDownloadsPluginOnStatusOne() throws Exception {
		init();
		DCDManager manager = DCDManager.getInstance();
		// Init alone must bring the manager to isInit through the background device report.
		waitFor(() -> manager.isInit);

		String skip = StubServer.BASE + "/pkg/skip.jar";
		String plugin = StubServer.BASE + "/pkg/dc-plugin.jar";
		// These submitDeviceInfo calls set isInit before returning, since the flag is checked with
		// no waiting.
		manager.submitDeviceInfo(ECHO + URLEncoder.encode("{\"code\":500}", "UTF-8"), KEY, new DCDevice());
		// A non-200 code clears isInit.
		assertFalse(manager.isInit);
		manager.submitDeviceInfo(ECHO + URLEncoder.encode("{\"code\":200,\"data\":{\"url\":\"" + skip + "\",\"status\":0}}", "UTF-8"), KEY, new DCDevice());
		// Code 200 with status 0 sets isInit without downloading, which is checked later through
		// skip.jar.
		assertTrue(manager.isInit);
		manager.submitDeviceInfo(ECHO + URLEncoder.encode("{\"code\":200,\"data\":{\"url\":\"" + plugin + "\",\"status\":1}}", "UTF-8"), KEY, new DCDevice());
		File file = new File(activity.getFilesDir(), "dc-plugin.jar");
		// Status 1 downloads the URL in the background into the files directory, under the last
		// path segment as its name.
		waitFor(file::exists);
		assertArrayEquals(StubServer.pkg("dc-plugin.jar"), Files.readAllBytes(file.toPath()));
		// Checked after the plugin is present, so the status-0 URL had time to be fetched had it
		// been downloaded.
		assertFalse(new File(activity.getFilesDir(), "skip.jar").exists());
	}

	@Test
	public void proxyAuthAndOrdersAgainstServer() throws Exception {
		init();
		PayParams pay = new PayParams();
		pay.setCpOrderId("cp5");
		// An order needs an auth token, and before one exists getOrder gives null.
		assertNull(DCProxy.getOrder(pay)); // no token yet

		UserParams user = new UserParams();
		user.setUserId("u1");
		user.setUserName("n1");
		user.setToken("t1");
		user.setRealUserInfo("{\"isRealUser\":1}");
		DCToken token = DCProxy.auth(user);
		assertTrue(token.isSuc());
		assertEquals("n1", token.getUserName());
		assertEquals("{\"isRealUser\":1}", token.getRealNameInfo());
		// Rebuilds the fields that auth must have signed, including the channel ids and the
		// ANDROID_ID from setUp.
		JSONObject signed = new JSONObject().put("channelId", 1).put("subChannelId", 0).put("userId", "u1")
				.put("userName", "n1").put("token", "t1").put("realUserInfo", "{\"isRealUser\":1}")
				.put("deviceId", "dev1").put("sign", token.getSign());
		assertSigned(signed);
		// Auth with empty parameters must fail.
		assertFalse(DCProxy.auth(new UserParams()).isSuc());

		DCSDK.getInstance().onAuthResult(token);
		// After onAuthResult the order is "DC" followed by the CP order id, and an empty PayParams
		// still gives null.
		assertEquals("DCcp5", DCProxy.getOrder(pay).getOrder());
		assertNull(DCProxy.getOrder(new PayParams()));
		JSONObject info = new JSONObject(DCProxy.getYiXinOrder(pay).getOrder());
		assertEquals("cp5", info.getString("cpOrderId"));
		// The order id is empty here, so the signed text is "channelId=1&orderId=" followed by the
		// key.
		assertEquals(md5("channelId=1&orderId=" + KEY), info.getString("sign"));
	}

	@Test
	public void trackingWithoutPluginLogsEachCall() {
		init();
		DCTrackingIO io = DCTrackingIO.getInstance();
		assertFalse(io.isSupport("event"));
		io.registerWithAccountID("u");
		io.loginSuccessBusiness("u");
		io.payment("t", "alipay", "CNY", 1f);
		io.event("e");
		io.submitOrder("t", "CNY", 1f);
		io.adShow("p", "a");
		io.adClick("p", "a");
		io.appDuration(1);
		io.pageDuration("main", 1);
		io.exitSdk();
		// isSupport plus the ten tracking calls make eleven, and each must log the message once
		// under the "DCSDK" tag when no plugin is loaded.
		assertEquals(11, ShadowLog.getLogsForTag("DCSDK").stream()
				.filter(l -> l.msg.equals("The TrackingIO plugin is not inited or inited failed.")).count());
	}
}
