/*
 * Reads identifiers and version strings of the running package and decides whether a given version
 * differs from the current one. Four id getters return manifest meta-data entries as text.
 * checkNewPackage compares newVer either with the installed versionName or with SDK_VERSION from a
 * bundled asset. getEvdelixVersion reads that asset on a background thread and reports through a
 * listener. A version counts as new whenever the strings differ, not by ordering.
 */
package com.evdelix.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.evdelix.CommonListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageInfoUtil {

    private static final String DL_APPID = "DL_APPID";
    private static final String DL_CHANNEL_ID = "DL_CHANNEL_ID";
    private static final String DL_GAME_ID = "DL_GAME_ID";
    private static final String DL_GAME_CHANNEL_ID = "DL_GAME_CHANNEL_ID";

    /**
     * The result arrives synchronously when fromEvdelix is false, and after the asset is read when
     * it is true. Example: installed 1.2.0 with newVer 1.1.0 still yields true.
     */
    public static void checkNewPackage(final Context context, boolean fromEvdelix, final String newVer, final CommonListener hasNewPackageListener) {
        if(!fromEvdelix){
            hasNewPackageListener.result(!getApkVersion(context).equals(newVer));
        }else{
            getEvdelixVersion(context, new CommonListener() {
                @Override
                public void result(Object o) {
                    // getEvdelixVersion reports an empty string on any read or parse failure, so
                    // an unreadable config is treated as a new package.
                    if(((String)o).isEmpty()){
                        hasNewPackageListener.result(true);
                    }else{
                        hasNewPackageListener.result(!o.equals(newVer));
                    }
                }
            });
        }
    }

    private static String getApkVersion(Context context) {
        String packageName = context.getPackageName();
        PackageInfo packageInfo;
        // Stays empty if the package lookup fails.
        String appVersion = "";
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    public static String getEvdelixAppId(Context context) {
        ApplicationInfo appInfo = null;
        String id = "";
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The value is converted with toString, so numeric meta-data comes back as its decimal
            // text. A missing entry or missing meta-data yields an empty string.
            if (appInfo.metaData != null && appInfo.metaData.get(DL_APPID) != null) {
                id = appInfo.metaData.get(DL_APPID).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return id;
    }

    public static String getEvdelixChannelId(Context context) {
        ApplicationInfo appInfo = null;
        String id = "";
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null && appInfo.metaData.get(DL_CHANNEL_ID) != null) {
                id = appInfo.metaData.get(DL_CHANNEL_ID).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return id;
    }

    public static String getEvdelixGameId(Context context) {
        ApplicationInfo appInfo = null;
        String id = "";
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null && appInfo.metaData.get(DL_GAME_ID) != null) {
                id = appInfo.metaData.get(DL_GAME_ID).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return id;
    }

    public static String getEvdelixPkgId(Context context) {
        ApplicationInfo appInfo = null;
        String id = "";
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The key read here is DL_GAME_CHANNEL_ID.
            if (appInfo.metaData != null && appInfo.metaData.get(DL_GAME_CHANNEL_ID) != null) {
                id = appInfo.metaData.get(DL_GAME_CHANNEL_ID).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return id;
    }

    public static void getEvdelixVersion(final Context context,final CommonListener<String> listener) {
        // doInBackground runs off the main thread so the asset read does not block it.
        // onPostExecute runs on the main thread, so the listener is called there.
        new AsyncTask<Object, Void, String>() {

            @Override
            protected String doInBackground(Object[] objects) {
                try {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // The whole asset is read in 1024-byte chunks and decoded with the platform
                    // default charset. An IOException falls through to return an empty string.
                    InputStream inputStream = context.getResources().getAssets().open("evdelix_chameleon/sdk_config.json");
                    int i = -1;
                    byte[] buffer = new byte[1024];
                    while ((i = inputStream.read(buffer)) != -1){
                        byteArrayOutputStream.write(buffer,0,i);
                    }
                    inputStream.close();
                    return new String(byteArrayOutputStream.toByteArray());
                } catch (IOException e) {
                }
                return "";
            }

            @Override
            protected void onPostExecute(String jsonStr) {
                Log.e("_update_", "onPostExecute: "+jsonStr );
                try {
                    // An empty string, or a config lacking SDK_VERSION, throws JSONException here.
                    // The listener then receives an empty string, so it is called once either way.
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    Log.e("_update_", "CUR_SDK_VERSION:" + jsonObject.getString("SDK_VERSION"));
                    listener.result(jsonObject.getString("SDK_VERSION"));
                } catch (JSONException e) {
                    listener.result("");
                }

            }
        }.execute();
    }

}
