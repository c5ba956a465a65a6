/*
 * Runs RequestManager and SwitchDomainManager against the local stub server and checks
 * DachenChannelAPI's login-response parsing. setUp starts the server and clears the
 * SwitchDomainManager singleton, so each test reads the domain config fresh from preferences. send
 * turns the callback into a string by polling the main looper. The domain test shows the stored
 * switch deciding whether a request's host is replaced by the stub server.
 */
package com.evdelix.union;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ellefen.dachen.DachenChannelAPI;
import com.evdelix.union.dl_base.channelapi.bean.DLUserInfo;
import com.evdelix.union.dl_common.bean.DomainBean;
import com.evdelix.union.dl_common.common.RequestManager;
import com.evdelix.union.dl_common.common.SwitchDomainManager;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.SPUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stub.StubServer;

/** The HTTP layer's answers, the domain list and the server check's code. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    /**
     * Preference key holding the domain config as JSON with a "switch" flag and a "domain" array.
     */
    private static final String KEY = "evdelix_agent_domain_key";
    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // Dropping the singleton makes the next getInstance build a new manager, discarding any
        // domain list a previous test loaded.
        ReflectionHelpers.setStaticField(SwitchDomainManager.class, "sInstance", null);
    }

    /** Sends one request and waits (bounded) for its answer: "ok <json>" or "fail <code> <msg>". */
    private static String send(String url, Map<String, Object> params, boolean unwrap) throws Exception {
        // A single-element array, so the anonymous callback can write the answer that the waiting
        // loop reads.
        final String[] answer = new String[1];
        HttpCallback<JSONObject> cb = new HttpCallback<JSONObject>() {
            public void onSuccess(JSONObject data) {
                answer[0] = "ok " + data;
            }

            public void onFail(int code, String msg) {
                answer[0] = "fail " + code + " " + msg;
            }
        };
        // request delivers only the content object, while requestNormal delivers the whole JSON,
        // as the first test shows.
        if (unwrap) {
            RequestManager.request(url, params, cb);
        } else {
            RequestManager.requestNormal(url, params, cb);
        }
        // Up to 500 rounds of 20 ms, about 10 seconds; on timeout it returns null, which then
        // fails the caller's assertion.
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return answer[0];
    }

    @Test
    public void requestUnwrapsContentAndReportsRetAndNetworkFailures() throws Exception {
        Map<String, Object> user = new HashMap<String, Object>();
        user.put("uid", "u1");
        user.put("session_id", "s1");
        String check = StubServer.BASE + "/login/check";
        // The stub's access_token is the MD5 of "token:" plus the session id, so the expected body
        // can be computed here.
        String token = StubServer.md5("token:s1".getBytes());
        assertEquals("ok {\"user_id\":\"u1\",\"access_token\":\"" + token + "\"}", send(check, user, true));
        assertEquals("ok {\"ret\":1,\"content\":{\"user_id\":\"u1\",\"access_token\":\"" + token + "\"}}",
                send(check, user, false));
        // An error answer reaches onFail with code 0 and the server's message, while the unknown
        // path fails at the HTTP level with code -1.
        assertEquals("fail 0 uid and session_id are required", send(check, new HashMap<String, Object>(), true));
        assertTrue(send(StubServer.BASE + "/no/such/path", user, true).startsWith("fail -1 "));
    }

    @Test
    public void domainListIsFetchedCachedReadBackAndRewritesRequests() throws Exception {
        String stored = "{\"switch\":true,\"domain\":[{\"url\":\"" + StubServer.BASE + "/\",\"host\":\"h\"}]}";
        SPUtil.putString(app, KEY, stored);
        SwitchDomainManager.getInstance().init(app);
        // init is expected to refetch the list from the stub and overwrite the stored value; the
        // loop waits until the preference changes.
        for (int i = 0; i < 500 && stored.equals(SPUtil.getString(app, KEY)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The refetched entry holds only the URL, with no trailing slash and no host; escaped
        // slashes are normalised before comparing.
        assertEquals("{\"url\":\"" + StubServer.BASE + "\"}",
                new JSONObject(SPUtil.getString(app, KEY)).getJSONArray("domain").get(0).toString().replace("\\/", "/"));

        ReflectionHelpers.setStaticField(SwitchDomainManager.class, "sInstance", null);
        // A fresh singleton loading from cache reads back the switch and the domain saved by the
        // refetch.
        SwitchDomainManager.getInstance().initCacheDomain(app);
        assertTrue(SwitchDomainManager.getInstance().isEvdelixDomainSwitch());
        assertEquals(StubServer.BASE, ((DomainBean) SwitchDomainManager.getInstance().getDomain().get(0)).getUrl());
        // With the switch on, a request to another host on path /v1/multipleDomain is answered by
        // the stub server, so its host was replaced.
        assertTrue(send("https://api.example/v1/multipleDomain", new HashMap<String, Object>(), true).startsWith("ok "));

        // With switch false the URL is left as given, and the unreachable local port then yields
        // code -1.
        SPUtil.putString(app, KEY, "{\"switch\":false,\"domain\":[{\"url\":\"" + StubServer.BASE + "\"}]}");
        SwitchDomainManager.getInstance().initCacheDomain(app);
        assertTrue(send("http://127.0.0.1:9/v1/multipleDomain", new HashMap<String, Object>(), true).startsWith("fail -1 "));
    }

    @Test
    public void onLoginRspRecordsTheCheckedUserOnlyForCodeZero() throws Exception {
        DachenChannelAPI channel = new DachenChannelAPI();
        // Code 1 and unparsable text both return false and leave dLUserInfo unset.
        assertFalse(channel.onLoginRsp("{\"code\":1,\"loginInfo\":{\"uid\":\"u2\",\"token\":\"t2\"}}"));
        assertFalse(channel.onLoginRsp("not json"));
        assertNull(ReflectionHelpers.getField(channel, "dLUserInfo"));
        // Only code 0 stores the user, with uid becoming uid and token becoming sessionID.
        assertTrue(channel.onLoginRsp("{\"code\":0,\"loginInfo\":{\"uid\":\"u1\",\"token\":\"t1\"}}"));
        DLUserInfo user = ReflectionHelpers.getField(channel, "dLUserInfo");
        assertEquals("u1", user.uid);
        assertEquals("t1", user.sessionID);
    }
}
