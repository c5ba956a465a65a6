/*
 * Callback that receives a result code and a JSON message when work finishes.
 */
package com.evdelix.union.dl_base.interfaces;

import org.json.JSONObject;

public interface IDispatcherCb {
    void onFinished(int resultCode, JSONObject msg);
}
