/*
 * Checks the server for a newer package and, when one qualifies, shows an update dialog; otherwise
 * it clears cached download files. checkUpdate reads the installed version and storage permission,
 * posts them to the version endpoint and stores the response in updateRequestResult. canUpdate
 * judges that stored response, and initDownloadManager probes whether the package URL supports
 * byte ranges before building the dialog. showUpdate queues the caller's listener on taskListener
 * so that it runs once the dialog exists, and waits for the dialog's dismissal if it is showing.
 */
package com.evdelix;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evdelix.download.dbcontrol.FileHelper;
import com.evdelix.interfaces.IUpdateApi;
import com.evdelix.interfaces.TaskQueueListener;
import com.evdelix.union.dl_common.common.RequestManager;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.evdelix.utils.PackageInfoUtil;
import com.evdelix.utils.PreferenceUtil;
import com.evdelix.view.UpdateDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class UpdateApi2 implements IUpdateApi {

    private int packageVersionCode = 0; //安装包版本号
    private String packageVersionName = "";//安装包版本名称
    /**
     * Null until a request succeeds; canUpdate returns false while it is null, so showUpdate
     * called earlier reports straight away.
     */
    private JSONObject updateRequestResult = null;
    /**
     * Set on each checkUpdate and checked first by canUpdate.
     */
    private boolean hasStoragePermission = false;//是否有存储权限

    /**
     * Built only in onPostExecute after the range probe, so it stays null if no update qualifies.
     */
    private UpdateDialog updateDialog;
    /**
     * showUpdate adds tasks here, and onPostExecute calls result with the response after the
     * dialog is shown.
     */
    private TaskQueueListener taskListener = new TaskQueueListener();

    @Override
    public void checkUpdate(final Activity activity, final CommonListener loginListener) {
        // The caller's listener is notified before any version check or request, so the caller
        // never waits on the network.
        loginListener.result(null);
        // Below API 23 the storage permission is granted at install time, so it counts as held.
        hasStoragePermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        try {
            // If the lookup fails, the version stays 0 and "", so any numeric server code above 0
            // counts as newer.
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            packageVersionCode = packageInfo.versionCode;
            packageVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        HashMap<String, Object> requestParameters = new HashMap<>();
        String currentGameChannel = PackageInfoUtil.getEvdelixPkgId(activity);
        requestParameters.put("game_channel_id", currentGameChannel);
        requestParameters.put("package_version_name", packageVersionName);
        requestParameters.put("package_version_code", String.valueOf(packageVersionCode));
        final String REQUEST_URL = "https://api.example/v1/zgx/sdkVersionUpdateInfo";
        RequestManager.request( REQUEST_URL, requestParameters, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                Log.e("_update_","===>\n" + data.toString());
                updateRequestResult = data;
                // The toast flag is true here, so a missing storage permission is shown to the
                // user only at this point.
                if (canUpdate(activity,true)) {
                    initDownloadManager(activity,data);
                } else {
                    // When no update qualifies, package files left by earlier downloads are
                    // deleted.
                    clearDownloadDir(activity);
                }
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    @Override
    public void onDestroy(Context context) {
        if (updateDialog != null) {
            updateDialog.onActivityDestroy();
        }
    }

    @Override
    public void showUpdate(final Activity activity, final CommonListener loginListener) {
        // No toast here, since checkUpdate already showed one for a missing permission.
        if (!canUpdate(activity,false)) {
            loginListener.result(null);
            return;
        }
        taskListener.addTask(new CommonListener<JSONObject>() {
            @Override
            public void result(JSONObject data) {
                // With no dialog, the queued task returns without calling the listener.
                if (updateDialog == null) {
                    return;
                }
                // If the dialog is open, the listener is held until the user dismisses it;
                // otherwise it runs at once.
                if (updateDialog.isShowing()) {
                    updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            loginListener.result(null);
                        }
                    });
                } else {
                    loginListener.result(null);
                }
            }
        });
    }

    /**
     * 判断是否满足更新条件
     */
    private boolean canUpdate(final Activity activity,boolean isShowToast) {
        if (!hasStoragePermission) {
            if (isShowToast) {
                Toast.makeText(activity, "请打开存储权限，否则无法执行更新操作", Toast.LENGTH_LONG).show();
            }
            return false;
        }
        if (updateRequestResult == null) {
            return false;
        }
        // A response without update_level is treated as OFF, which blocks the update.
        int update_level = updateRequestResult.optInt("update_level",DLConstants.UpdateLevel.OFF.value);
        String version_code = updateRequestResult.optString("version_code");
        String pkg_url = updateRequestResult.optString("pkg_url");
        String file_md5 = updateRequestResult.optString("file_md5");
        String version_name = updateRequestResult.optString("version_name");
        boolean isLevelPass = update_level == DLConstants.UpdateLevel.OFF.value;
        // At NEW_VERSION level the update is skipped when the server's version_code equals the
        // stored TMP_LOCAL_VERSION preference.
        boolean isOnlyNewGamePass = (update_level == DLConstants.UpdateLevel.NEW_VERSION.value
                && version_code.equals(PreferenceUtil.getString(activity, "TMP_LOCAL_VERSION")));
        // Only a newer version passes: a server "105" with installed 105 is not offered. A
        // non-numeric code becomes -1 and always fails.
        boolean isCanUpdate = (getIntValueFromString(version_code, -1) > packageVersionCode);
        // Any empty field among url, md5, code and name blocks the update, as does either level
        // rule.
        if (isLevelPass || isOnlyNewGamePass
                || !isCanUpdate
                || TextUtils.isEmpty(pkg_url)
                || TextUtils.isEmpty(file_md5)
                || TextUtils.isEmpty(version_code)
                || TextUtils.isEmpty(version_name)) {
            // Only the version case is logged; the other reasons return quietly.
            if (!isCanUpdate) {
                LogUtil.e("_update_:下发版本不高于已安装版本");
            }
            return false;
        }
        return true;
    }

    /**
     * Any parse failure, such as null, "12a" or a value beyond int range, returns defaultValue
     * instead of throwing.
     */
    private int getIntValueFromString(String data, int defaultValue) {
        int returnValue = defaultValue;
        try {
            returnValue = Integer.valueOf(data);
        } catch (Exception e) {

        }
        return returnValue;
    }

    /**
     * 初始化downloadManager并弹出下载框
     * @param requestResult 请求数据
     */
    @SuppressLint("StaticFieldLeak")
    private void initDownloadManager(final Activity activity,final JSONObject requestResult) {
        // Guards repeat canUpdate's url check because this method takes the response directly.
        if (requestResult == null) {
            return;
        }
        final String pkg_url = requestResult.optString("pkg_url");
        if (TextUtils.isEmpty(pkg_url)) {
            return;
        }
        // The probe opens a network connection, so it runs in a background task rather than on the
        // main thread.
        new AsyncTask<Void,Void,Boolean>(){

            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean isSupportBreakpoint = false;
                try {
                    URL url = new URL(pkg_url);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    // Requests the first 20 bytes (0 through 19, both inclusive).
                    httpURLConnection.setRequestProperty("Range", "bytes=" + 0 + "-" + 19);
                    int length = httpURLConnection.getContentLength();
                    // A server that honours the range reports a length of exactly 20; one that
                    // ignores it reports the full size, so the result is false, as it is on any
                    // exception.
                    isSupportBreakpoint = length == 20;
                    httpURLConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return isSupportBreakpoint;
            }

            @Override
            protected void onPostExecute(Boolean isSupportBreakpoint) {
                super.onPostExecute(isSupportBreakpoint);
                LogUtil.e("_update_===>\nisSupportBreakPoint：" + isSupportBreakpoint);
                // An activity that finished while the probe ran has no window left for the dialog.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                updateDialog = new UpdateDialog(activity,requestResult,isSupportBreakpoint);
                updateDialog.show();
                // Runs the listeners that showUpdate queued, now that updateDialog is set.
                taskListener.result(requestResult);
            }
        }.execute();
    }

    /**
     * 清理apk缓存文件夹
     */
    private void clearDownloadDir(Activity activity) {
        // Only the direct entries of the two download directories are deleted; the directories
        // themselves stay.
        final File apkDirectory = new File(FileHelper.getFileDefaultPath());
        final File apkTempDirectory = new File(FileHelper.getTempDirPath());
        LogUtil.e(FileHelper.getFileDefaultPath() + "==>" + apkDirectory.exists());
        LogUtil.e(FileHelper.getTempDirPath() + "==>" + apkTempDirectory.exists());
        if (apkDirectory.exists() && apkDirectory.isDirectory()) {
            File[] files = apkDirectory.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
        if (apkTempDirectory.exists() && apkTempDirectory.isDirectory()) {
            File[] files = apkTempDirectory.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
    }

}
