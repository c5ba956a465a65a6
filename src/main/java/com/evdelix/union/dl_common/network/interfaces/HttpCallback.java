/*
 * Generic result callback with one success method and one failure method carrying a code.
 */
package com.evdelix.union.dl_common.network.interfaces;

public interface HttpCallback<T> {
    void onSuccess(T data);

    void onFail(int code, String msg);
}
