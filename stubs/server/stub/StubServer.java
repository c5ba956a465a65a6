package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the servers this code talks to (not rebuilt): the DC SDK server, the game's login
 * check, the domain list, the update server and the package it offers. It listens on 127.0.0.1 at
 * the port of the shipped settings (18080) and answers each call from what the request carries.
 * One instance serves the whole JVM.
 */
public class StubServer {
    public static final int PORT = 18080;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    private static final String KEY = "stub.server";

    /** Starts the server once for this JVM and returns it; tests may add contexts to it. */
    public static synchronized HttpServer start() throws IOException {
        HttpServer server = (HttpServer) System.getProperties().get(KEY);
        if (server != null) {
            return server;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/dc/report", json(new Answer() {
            public Object answer(Map<String, String> in) throws Exception {
                return new JSONObject().put("code", 200);
            }
        }));
        server.createContext("/dc/auth", json(new Answer() {
            public Object answer(Map<String, String> in) throws Exception {
                if (empty(in.get("userId"))) {
                    return new JSONObject().put("code", 400);
                }
                JSONObject data = new JSONObject();
                for (String key : new String[]{"userId", "userName", "sign", "exInfo", "realUserInfo"}) {
                    data.put(key, in.containsKey(key) ? in.get(key) : JSONObject.NULL);
                }
                return new JSONObject().put("code", 200).put("data", data);
            }
        }));
        server.createContext("/dc/order", json(new Answer() {
            public Object answer(Map<String, String> in) throws Exception {
                if (empty(in.get("userId")) || empty(in.get("cpOrderId"))) {
                    return new JSONObject().put("code", 400);
                }
                return new JSONObject().put("code", 200).put("data", "DC" + in.get("cpOrderId"));
            }
        }));
        server.createContext("/dc/orderInfo", json(new Answer() {
            public Object answer(Map<String, String> in) throws Exception {
                if (empty(in.get("sign"))) {
                    return new JSONObject().put("code", 400).put("message", "no sign");
                }
                return new JSONObject().put("code", 200).put("message", "ok")
                        .put("data", new JSONObject(in).toString());
            }
        }));
        server.createContext("/login/check", json(new Answer() {
            public Object answer(Map<String, String> in) throws Exception {
                if (empty(in.get("uid")) || empty(in.get("session_id"))) {
                    return new JSONObject().put("ret", 0).put("msg", "uid and session_id are required");
                }
                JSONObject content = new JSONObject().put("user_id", in.get("uid"))
                        .put("access_token", md5(("token:" + in.get("session_id")).getBytes()));
                return new JSONObject().put("ret", 1).put("content", content);
            }
        }));
        server.createContext("/v1/multipleDomain", json(new Answer() {
            public Object answer(Map<String, String> in) throws Exception {
                JSONObject content = new JSONObject().put("switch", true)
                        .put("domain", new JSONArray().put(new JSONObject().put("url", BASE)));
                return new JSONObject().put("ret", 1).put("content", content);
            }
        }));
        server.createContext("/v1/zgx/sdkVersionUpdateInfo", json(new Answer() {
            public Object answer(Map<String, String> in) throws Exception {
                int next = Integer.parseInt(in.get("package_version_code")) + 1;
                String name = "game-" + next + ".apk";
                JSONObject content = new JSONObject().put("update_level", 1)
                        .put("version_code", String.valueOf(next)).put("version_name", "1.0." + next)
                        .put("pkg_url", BASE + "/pkg/" + name).put("file_md5", md5(pkg(name)));
                return new JSONObject().put("ret", 1).put("content", content);
            }
        }));
        server.createContext("/pkg/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] all = pkg(path.substring(path.lastIndexOf('/') + 1));
                int from = 0;
                int to = all.length - 1;
                int status = 200;
                String range = exchange.getRequestHeaders().getFirst("Range");
                if (range != null && range.startsWith("bytes=")) {
                    String[] ends = range.substring(6).split("-", -1);
                    from = Integer.parseInt(ends[0]);
                    if (!ends[1].isEmpty()) {
                        to = Math.min(to, Integer.parseInt(ends[1]));
                    }
                    status = 206;
                    exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
                }
                exchange.sendResponseHeaders(status, to - from + 1);
                OutputStream out = exchange.getResponseBody();
                out.write(all, from, to - from + 1);
                out.close();
            }
        });
        server.start();
        System.getProperties().put(KEY, server);
        return server;
    }

    /** The bytes served under a package name: the same for the same name. */
    public static byte[] pkg(String name) {
        byte[] bytes = new byte[256 * 1024];
        new Random(name.hashCode()).nextBytes(bytes);
        return bytes;
    }

    public static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    interface Answer {
        Object answer(Map<String, String> in) throws Exception;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty() || value.equals("null");
    }

    /** Reads a JSON body, a form body or the query into one map and writes the answer as JSON. */
    private static HttpHandler json(final Answer answer) {
        return new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] reply;
                try {
                    InputStream in = exchange.getRequestBody();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, read);
                    }
                    Map<String, String> fields = new HashMap<String, String>();
                    String text = body.toString("UTF-8").trim();
                    if (text.startsWith("{")) {
                        JSONObject object = new JSONObject(text);
                        for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            fields.put(key, object.isNull(key) ? null : String.valueOf(object.get(key)));
                        }
                    } else {
                        String query = exchange.getRequestURI().getRawQuery();
                        String form = text.isEmpty() ? (query == null ? "" : query) : text;
                        for (String pair : form.split("&")) {
                            String[] kv = pair.split("=", 2);
                            if (kv.length == 2) {
                                fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                            }
                        }
                    }
                    reply = answer.answer(fields).toString().getBytes("UTF-8");
                } catch (Exception e) {
                    reply = ("{\"code\":500,\"ret\":0,\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes("UTF-8");
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        };
    }
}
