/*
 * Sends form-encoded POST requests on a new background thread and always delivers the outcome to
 * an HttpCallback on the main thread. The two public entry points differ only in the unwrap flag
 * handed to send: requestNormal passes the whole answer on, while request checks "ret" and passes
 * on only "content". post does the blocking I/O and may first rewrite the target through
 * SwitchDomainManager. Any exception on the way, whether from I/O or from a body that is not JSON,
 * becomes onFail(-1, message).
 */
package com.evdelix.union.dl_common.common;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evdelix.union.dl_common.bean.DomainBean;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts form parameters in the background and answers on the main thread. While
 * SwitchDomainManager has its switch on and holds domains, the first domain takes the place of the
 * scheme and host of every request.
 */
public class RequestManager {
    /**
     * Milliseconds, applied separately to connecting and to each read, so one slow request can
     * take longer than 15 seconds in total.
     */
    private static final int TIMEOUT = 15000;
    /**
     * Bound to the main looper, so succeed and fail run the callback on the UI thread whatever
     * thread the request used.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Hands over the whole JSON answer. */
    public static void requestNormal(String url, Map<String, Object> params, HttpCallback<JSONObject> cb) {
        send(url, params, cb, false);
    }

    /** Hands over the "content" of an answer whose "ret" is 1, else calls onFail(ret, msg). */
    public static void request(String url, Map<String, Object> params, HttpCallback<JSONObject> cb) {
        send(url, params, cb, true);
    }

    private static void send(final String url, final Map<String, Object> params,
                             final HttpCallback<JSONObject> cb, final boolean unwrap) {
        // Each call gets its own thread, with no pool and no cancellation.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                try {
                    // A 4xx or 5xx status makes getInputStream throw, so HTTP errors also end here
                    // with code -1.
                    answer = new JSONObject(post(url, params));
                } catch (Exception e) {
                    LogUtil.e("request " + url + " failed: " + e);
                    // String.valueOf turns a null exception message into the text "null" rather
                    // than passing null to onFail.
                    fail(cb, -1, String.valueOf(e.getMessage()));
                    return;
                }
                if (!unwrap) {
                    succeed(cb, answer);
                } else if (answer.optInt("ret") == 1) {
                    succeed(cb, answer.optJSONObject("content"));
                } else {
                    // optString gives "" when "msg" is absent.
                    fail(cb, answer.optInt("ret"), answer.optString("msg"));
                }
            }
        }).start();
    }

    private static String post(String url, Map<String, Object> params) throws Exception {
        URL target = new URL(url);
        String host = null;
        SwitchDomainManager domains = SwitchDomainManager.getInstance();
        // Rewriting needs both the switch on and a non-empty list; the cast expects DomainBean
        // entries.
        if (domains.isEvdelixDomainSwitch() && domains.getDomain().size() > 0) {
            DomainBean domain = (DomainBean) domains.getDomain().get(0);
            String file = target.getFile();
            target = new URL(domain.getUrl().replaceAll("/+$", "") + file);
            // Kept for the Host header, so the connection goes to the domain's URL while the
            // header names the domain's host.
            host = domain.getHost();
        }
        StringBuilder body = new StringBuilder();
        // Pairs follow the map's iteration order, and keys and values are URL-encoded as UTF-8;
        // for example, {a="x y"} gives "a=x+y", and a null value is sent as "null".
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // With no rewrite, or an empty domain host, the Host header comes from the URL.
            if (!TextUtils.isEmpty(host)) {
                connection.setRequestProperty("Host", host);
            }
            // The whole body is written and closed before the response is read.
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                text.write(buffer, 0, read);
            }
            in.close();
            // The answer is decoded as UTF-8 whatever charset the server declares.
            return text.toString("UTF-8");
        } finally {
            // Runs even when writing or reading throws, so the connection is always released.
            connection.disconnect();
        }
    }

    /**
     * Posts the call, so the callback runs on the main thread after send's thread has returned.
     */
    private static void succeed(final HttpCallback<JSONObject> cb, final JSONObject data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(data);
            }
        });
    }

    private static void fail(final HttpCallback<JSONObject> cb, final int code, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cb.onFail(code, msg);
            }
        });
    }
}
