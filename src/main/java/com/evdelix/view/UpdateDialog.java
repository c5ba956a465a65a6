/*
 * Shows an update prompt that downloads a new package through a bound download service and
 * installs it once its MD5 matches. The constructor reads the update JSON, takes the file name
 * from the URL and binds DownLoadService. The binder callback fills the shared manager field,
 * which onClick and startDownload need before they can act. show() builds the view each time it is
 * displayed, so tvInstall and tvCancel exist only after show(). A per-task listener sends download
 * state back to the button and the notification, and a finished download goes through the same
 * MD5-checked install path as a task that was already complete.
 */
package com.evdelix.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.evdelix.DLConstants;
import com.evdelix.UpdateNotificationManager;
import com.evdelix.download.DownLoadListener;
import com.evdelix.download.DownLoadManager;
import com.evdelix.download.DownLoadService;
import com.evdelix.download.dbcontrol.FileHelper;
import com.evdelix.download.dbcontrol.bean.SQLDownLoadInfo;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.evdelix.utils.ApkUtil;
import com.evdelix.utils.MD5;
import com.evdelix.utils.PackageInfoUtil;
import com.evdelix.utils.PreferenceUtil;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class UpdateDialog extends Dialog implements View.OnClickListener {

    private Activity activity;

    /**
     * Written to preferences on dismiss, and only when the level is NEW_VERSION.
     */
    private String tmpVersionCode = "";
    private String fileMd5 = "";
    private String pkgUrl = "";
    private String fileName = "";
    private View tvCancel;
    /**
     * Compared with DLConstants.UpdateLevel values. FOCUS makes the dialog non-cancelable, and
     * NEW_VERSION records the version on dismiss. optInt yields 0 when the key is absent.
     */
    private int updateLevel = -1;
    private TextView tvInstall;
    private ServiceConnection serviceConnection;
    /**
     * Stays null until onServiceConnected runs, so every use first checks for null.
     */
    private DownLoadManager manager;
    private UpdateNotificationManager updateNotificationManager;

    public UpdateDialog(final Context context, JSONObject jsonObject, final Boolean isSupportBreakPoint) {
        super(context);
        initContext(context);
        fileMd5 = jsonObject.optString("file_md5");
        pkgUrl = jsonObject.optString("pkg_url");
        updateLevel = jsonObject.optInt("update_level");
        // Keeps the text after the last slash: "a/b/game.apk" gives "game.apk". With no slash,
        // lastIndexOf returns -1, +1 gives 0, and the whole URL is used.
        fileName = pkgUrl.substring(pkgUrl.lastIndexOf("/") + 1);
        tmpVersionCode = jsonObject.optString("version_code");
        updateNotificationManager = new UpdateNotificationManager(context);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                //下载服务连接成功绑定
                DownLoadService.DownloadBinder downloadBinder = (DownLoadService.DownloadBinder) iBinder;
                manager = downloadBinder.getDownloadManager();
                // The breakpoint mode is set before recoverData so the restored tasks are handled
                // under that mode.
                manager.setSupportBreakpoint(isSupportBreakPoint);
                manager.recoverData(context);

            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                //服务连接断开
                if (manager != null) {
                    manager.stopAllTask();
                }
            }
        };
        // BIND_AUTO_CREATE starts the service if needed. The connection arrives asynchronously, so
        // manager is still null right after this call.
        activity.bindService(new Intent(activity, DownLoadService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns true only when the file exists and its MD5 equals fileMd5. On a mismatch the file is
     * deleted and a toast is shown, so the next click downloads it again.
     */
    private boolean canInstall(Activity activity) {
        boolean canInstall = false;
        File installFile = getInstallFile();
        if (installFile != null && installFile.exists()) {
            canInstall = true;
            if (!MD5.isFileMd5(installFile.getAbsolutePath(), fileMd5)) {
                canInstall = false;
                Toast.makeText(activity, "安装文件不是原文件,已删除", Toast.LENGTH_LONG).show();
                installFile.delete();
            }
        }
        return canInstall;
    }

    private File getInstallFile() {
        File install = null;
        if (!fileMd5.isEmpty() && !pkgUrl.isEmpty()) {
            // The local path is the default directory plus "/(" + filtered md5 + ")" + fileName.
            // For example, md5 "abc" and "game.apk" give ".../(abc)game.apk". The result is null
            // when either field is empty.
            install = new File(FileHelper.getFileDefaultPath() + "/(" + FileHelper.filterIDChars(fileMd5) + ")" + fileName);
        }
        return install;
    }

    /**
     * activity stays null when the context is not an Activity.
     */
    private void initContext(Context context) {
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    private void startDownload(final Activity activity, final TextView button) {
        if (manager == null) return;
        // 不管是已经添加还是已经存在，强制把无关的任务删除
        final List<String> alltaskIDs = manager.getAllTaskID();
        for (String id : alltaskIDs) {
            if (!id.equals(fileMd5)) {
                manager.deleteTask(id);
            }
        }

        // The returned status picks the next step. -1 means the task is complete, so it installs
        // now. 0 means the task was paused, so it resumes. 1 needs no further call here. Any other
        // value does nothing.
        int status = manager.addTask(fileMd5, pkgUrl, fileName);
        switch (status) {
            case -1:
                //任务已完成 直接安装
                toInstall(activity);
                break;
            case 0:
                //继续已暂停的任务
                Log.e("_update_", "===>\n继续下载");
                manager.startTask(fileMd5);
                break;
            case 1:
                //开始下载任务
                Log.e("_update_", "===>\n开始下载");
                break;
        }
        // The listener is registered again for this id on each start, after addTask has created or
        // found the task.
        manager.setSingleTaskListener(fileMd5, new DownLoadListener() {
            @Override
            public void onStart(SQLDownLoadInfo downLoadInfo) {
                //任务开始
                LogUtil.e("_update_start");
            }

            @Override
            public void onSuccess(SQLDownLoadInfo downLoadInfo) {
                //任务下载成功
                LogUtil.e("_update_success");
                button.setText("开始安装");
                toInstall(activity);
            }

            @Override
            public void onStop(SQLDownLoadInfo downLoadInfo, boolean isManual) {
                //任务暂停
                LogUtil.e("_update_stop");
                // The label is updated only while the dialog is visible. The notification is
                // updated either way.
                if (UpdateDialog.this.isShowing()) {
                    tvInstall.setText("继续下载");
                }
                updateNotificationManager.onStop();
            }

            @Override
            public void onError(SQLDownLoadInfo downLoadInfo) {
                //任务下载失败
                LogUtil.e("_update_error");
                Toast.makeText(activity, "下载失败，请点击继续下载", Toast.LENGTH_LONG).show();
                if (UpdateDialog.this.isShowing()) {
                    tvInstall.setText("继续下载");
                }
                updateNotificationManager.onStop();
            }

            @Override
            public void onDestroy(SQLDownLoadInfo downLoadInfo) {
                //任务销毁
                LogUtil.e("_update_s");
            }

            @Override
            public void onProgress(SQLDownLoadInfo downLoadInfo, boolean isJump) {
                //下载进度
                if (downLoadInfo.getFileSize() > 0) {
                    // The count is multiplied before dividing so integer math keeps precision. For
                    // example, 3,500,000 of 10,000,000 bytes gives 350,000,000 / 10,000,000 = 35.
                    // The check on file size above avoids dividing by zero.
                    long progress = downLoadInfo.getDownloadSize() * 100 / downLoadInfo.getFileSize();
                    button.setText("已下载" + progress + "%");
                    updateNotificationManager.onProgress(activity, fileMd5, progress);
                }
            }
        });
    }

    /**
     * The path is taken before checking. If canInstall fails, the file has already been deleted
     * and nothing is installed.
     */
    private void toInstall(Activity activity) {
        File install = getInstallFile();
        //判断文件是否存在且MD5一致
        if (canInstall(activity)) {
            ApkUtil.install(activity, install);
            updateNotificationManager.success(activity, install);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // This runs on every dismiss, including the cancel button, and stores the offered version
        // under "TMP_LOCAL_VERSION".
        if (updateLevel == DLConstants.UpdateLevel.NEW_VERSION.value) {
            PreferenceUtil.putString(activity, "TMP_LOCAL_VERSION", tmpVersionCode);
        }
    }

    /**
     * The empty body means the back key never closes the dialog, even when it is cancelable.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Meant to be called from the host activity's destroy, so the service binding does not outlive
     * it.
     */
    public void onActivityDestroy() {
        if (activity != null) {
            //  解除下载服务
            if (serviceConnection != null) {
                activity.unbindService(serviceConnection);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // The install button toggles. While a download runs it pauses it. Otherwise it starts,
        // resumes or installs through startDownload.
        if (v == tvInstall) {
            if (manager != null) {
                if (manager.isTaskdownloading(fileMd5)) {
                    manager.stopTask(fileMd5);
                } else {
                    if (v instanceof TextView) {
                        startDownload(activity, (TextView) v);
                    }
                }
            } else {
                Toast.makeText(activity, "下载服务尚未启动，请稍后点击重试", Toast.LENGTH_LONG).show();
            }
        } else if (v == tvCancel) {
            dismiss();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void show() {
        // Layout and view ids are looked up by name in the host package with getIdentifier, and
        // the content is set after super.show().
        super.show();
        // 获取APP的包名
        String packageName = activity.getPackageName();
        // 通过包名获取要加载的 Layout 文件 id
        int layoutId = activity.getResources().getIdentifier("updata_tips_dialog", "layout", packageName);
        // 加载布局
        View view = activity.getLayoutInflater().inflate(layoutId, null);
        setContentView(view);
        // 获取控件并显示内容
        int cancelId = activity.getResources().getIdentifier("cancel", "id", activity.getPackageName());
        tvCancel = view.findViewById(cancelId);

        int installId = activity.getResources().getIdentifier("install", "id", activity.getPackageName());
        tvInstall = view.findViewById(installId);

        int pageId = activity.getResources().getIdentifier("page", "id", activity.getPackageName());
        WebView webView = view.findViewById(pageId);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        // The label comes from canInstall, which may also delete a stale file that fails the MD5
        // check.
        tvInstall.setText(canInstall(activity) ? "开始安装" : "开始下载");
        // Returning false in both overloads lets the WebView load clicked links itself. Both are
        // overridden because older and newer API levels call different ones.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

        });

        // The page shown is chosen by the app id from PackageInfoUtil.
        webView.loadUrl("https://authorize.update-service.example/v1/version/sdkUpdateInfoView?gameId=" + PackageInfoUtil.getEvdelixAppId(activity));

        boolean cancelable = true;
        // At FOCUS level the cancel button is disabled and the dialog cannot be cancelled, so the
        // user must update.
        if (updateLevel == DLConstants.UpdateLevel.FOCUS.value) {
            cancelable = false;
        }

        tvCancel.setEnabled(cancelable);
        tvCancel.setOnClickListener(this);
        tvInstall.setOnClickListener(this);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);//设置透明背景
        setCancelable(cancelable);
        // Touching outside never closes the dialog, whatever the level.
        setCanceledOnTouchOutside(false);
    }
}
