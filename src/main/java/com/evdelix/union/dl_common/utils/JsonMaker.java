/*
 * Builds the login JSON handed to the game after a channel login, using fixed keys. Because
 * org.json put drops a key whose value is null, a null argument leaves its key out of the result.
 */
package com.evdelix.union.dl_common.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMaker {

    /**
     * 渠道登录成功后交给游戏的登录信息
     */
    public static JSONObject makeLoginResponse(String uid, String name, String sessionId, String channelId,
                                               boolean isGuest, String extension) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("user_name", name);
            json.put("session_id", sessionId);
            json.put("channel_id", channelId);
            json.put("is_guest", isGuest);
            json.put("extension", extension);
        } catch (JSONException e) {
            LogUtil.e("makeLoginResponse: " + e);
        }
        return json;
    }
}
