/*
 * Checks and requests Android runtime permissions for phone state, location and storage, and
 * passes each outcome to a caller's callback. Each request method first checks the current grant
 * and calls onPermissionSuccess at once if nothing is missing. Otherwise requestPermission stores
 * the callback under a fixed request code and asks the system. The host Activity must forward its
 * permission result to onRequestPermissionsResult, which looks the callback up by that code. One
 * process-wide instance holds all callbacks.
 */
package com.evdelix.union.dl_base.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.evdelix.union.dl_common.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class PermissionTools {

    /**
     * Distinct codes let onRequestPermissionsResult tell the three kinds of request apart, and
     * they are the keys of mCallbacks.
     */
    private static final int READ_PHONE_REQUEST_CODE = 555542168;
    private static final int GPS_REQUEST_CODE = 555542169;
    private static final int STORAGE_REQUEST_CODE = 555542170;

    private static PermissionTools mInstance;
    /**
     * One callback per request code. It is written by requestPermission and read by
     * onRequestPermissionsResult. put overwrites, so only the most recent caller for a code is
     * notified.
     */
    private Map<Integer, IPermissionCallback> mCallbacks = new HashMap<>();

    private PermissionTools() {
    }

    /**
     * 获得权限管理器（单例）
     */
    public static PermissionTools getInstance() {
        // Creation happens under the class lock so two threads calling at once cannot build two
        // instances with separate callback maps.
        synchronized (PermissionTools.class) {
            if (null == mInstance) {
                mInstance = new PermissionTools();
            }
        }
        return mInstance;
    }

    /**
     * 检查是否具有权限
     */
    public boolean checkPermission(Activity activity, String permission) {
        return ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 权限请求回调
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.d("onRequestPermissionsResult");
        // Only grantResults[0] decides success, so a multi-permission request follows the first
        // permission in its array. An empty array, which the system delivers when a request is
        // interrupted, counts as failure.
        switch (requestCode) {
            case (READ_PHONE_REQUEST_CODE):
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mCallbacks.get(READ_PHONE_REQUEST_CODE).onPermissionSuccess();
                } else {
                    mCallbacks.get(READ_PHONE_REQUEST_CODE).onPermissionFail();
                }
                break;
            case (GPS_REQUEST_CODE):
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mCallbacks.get(GPS_REQUEST_CODE).onPermissionSuccess();
                } else {
                    mCallbacks.get(GPS_REQUEST_CODE).onPermissionFail();
                }
                break;
            case (STORAGE_REQUEST_CODE):
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mCallbacks.get(STORAGE_REQUEST_CODE).onPermissionSuccess();
                } else {
                    mCallbacks.get(STORAGE_REQUEST_CODE).onPermissionFail();
                }
                break;
            // Codes passed to requestPermission other than the three constants end here, so their
            // stored callbacks are never invoked.
            default:
                break;
        }
    }

    /**
     * 主动请求GPS权限
     */
    public void requestGpsPermission(Activity activity, IPermissionCallback callback) {
        // Both location permissions must already be held to skip the request. Coarse is listed
        // first below, so grantResults[0] reflects coarse location.
        if (checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) && checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            callback.onPermissionSuccess();
        } else {
            requestPermission(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, GPS_REQUEST_CODE, callback);
        }
    }

    /**
     * 真正请求权限
     */
    public void requestPermission(Activity activity, String[] permissions, int requestCode, IPermissionCallback callback) {
        // The callback is stored before the system request starts, so it is in the map when the
        // result returns.
        mCallbacks.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity,
                permissions,
                requestCode);
    }

    /**
     * 主动请求Phone权限
     */
    public void requestReadPhonePermission(Activity activity, IPermissionCallback callback) {
        if (!checkPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
            // 请求读取手机状态权限
            requestPermission(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, READ_PHONE_REQUEST_CODE, callback);
        } else {
            callback.onPermissionSuccess();
        }
    }

    /**
     * 主动请求存储读写权限
     */
    public void requestStoragePermission(Activity activity, IPermissionCallback callback) {
        // Both must be held to skip the request. WRITE_EXTERNAL_STORAGE comes first in the
        // request, so its result alone decides the callback.
        if (checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) && checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            callback.onPermissionSuccess();
        } else {
            requestPermission(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_REQUEST_CODE, callback);
        }
    }

}
