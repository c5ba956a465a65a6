/*
 * Exercises UpdateDialog end to end over a Gate-served package. Its single button cycles through
 * start, pause, resume and install labels as the bound download service drives the transfer. show
 * builds the dialog from a minimal server answer after making the service bindable, and
 * notification reads the service's notification to check where tapping it leads. A second test
 * plants a file whose MD5 cannot match and checks that it is removed and that a level-2 dialog
 * cannot be dismissed.
 */
package com.evdelix;

import static com.evdelix.UpdateKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.evdelix.download.DownLoadService;
import com.evdelix.download.dbcontrol.DataKeeper;
import com.evdelix.download.dbcontrol.FileHelper;
import com.evdelix.download.dbcontrol.bean.SQLDownLoadInfo;
import com.evdelix.view.UpdateDialog;
import com.solralor.gdt.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {
    private final Activity activity = activity();

    /**
     * Level, package URL and MD5 go into JSON shaped like the server's update answer, with
     * version_code fixed at "2"; the third constructor argument is passed as true.
     */
    private UpdateDialog show(int level, String url, String md5) throws Exception {
        bindable();
        UpdateDialog dialog = new UpdateDialog(activity, new JSONObject().put("update_level", level)
                .put("version_code", "2").put("pkg_url", url).put("file_md5", md5), true);
        dialog.show();
        return dialog;
    }

    /**
     * Reads index 0, so it relies on the download notification being the first one posted.
     */
    private Notification notification() {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications().get(0);
    }

    @Test
    public void downloadPausesResumesChecksAndOpensInstaller() throws Exception {
        // A leftover task "old" with a file in the temp dir is saved to the database before the
        // dialog opens. Starting the new download must delete both that file and the task.
        File old = new File(FileHelper.getTempDirPath(), "(old)x.apk");
        old.getParentFile().mkdirs();
        old.createNewFile();
        SQLDownLoadInfo info = new SQLDownLoadInfo();
        info.setTaskID("old");
        info.setFilePath(old.getPath());
        new DataKeeper(activity).saveDownLoadInfo(info);

        Gate gate = new Gate();
        byte[] served = StubServer.pkg("game.apk");
        String md5 = StubServer.md5(served);
        UpdateDialog dialog = show(1, gate.url("game.apk"), md5);
        TextView button = dialog.findViewById(R.id.install);
        assertEquals("开始下载", button.getText().toString());
        // Waiting until "old" is loaded makes the later check that it was removed meaningful.
        waitFor(() -> DownLoadService.getDownLoadManager().getAllTaskID().contains("old"));

        button.performClick();
        waitFor(() -> button.getText().toString().startsWith("已下载"));
        assertFalse(old.exists());
        assertEquals(Collections.singletonList(md5), DownLoadService.getDownLoadManager().getAllTaskID());
        // While downloading, the notification's content intent targets the service with the
        // package MD5 as fileMd5, the same toggle extra DownLoadServiceTest uses.
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        assertTrue(shadowOf(notification().contentIntent).isServiceIntent());
        assertEquals(md5, tap.getStringExtra("fileMd5"));

        // The second click pauses; the latch is opened afterwards so the stalled first response
        // can finish and the label can switch to the resume text.
        button.performClick();
        gate.latch.countDown();
        waitFor(() -> button.getText().toString().equals("继续下载"));
        button.performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // The resume request carries a Range starting past byte zero, showing the download
        // continued from the partial file.
        assertTrue(gate.ranges.get(1).matches("bytes=[1-9]\\d*-"));
        // The finished package is named "(" + md5 + ")" followed by the file name.
        File apk = new File(FileHelper.getFileDefaultPath(), "(" + md5 + ")game.apk");
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("开始安装", button.getText().toString());
        // After success the notification opens an activity instead of the service, and no task
        // record is left in the database.
        assertTrue(shadowOf(notification().contentIntent).isActivityIntent());
        assertTrue(new DataKeeper(activity).getAllDownLoadInfo().isEmpty());
    }

    @Test
    public void wrongFileIsDeletedAndFocusCannotBeCancelled() throws Exception {
        // The file sits where the dialog looks for the finished package of MD5 "0abc", but its
        // content does not hash to that value. Opening the dialog must therefore delete it and
        // toast.
        File apk = new File(FileHelper.getFileDefaultPath(), "(0abc)p.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        UpdateDialog dialog = show(2, StubServer.BASE + "/pkg/p.apk", "0abc");
        assertFalse(apk.exists());
        assertEquals("安装文件不是原文件,已删除", ShadowToast.getTextOfLatestToast());
        assertEquals("开始下载", ((TextView) dialog.findViewById(R.id.install)).getText().toString());
        // At level 2 the cancel button is disabled, the dialog is not cancelable, and back does
        // not close it.
        assertFalse(dialog.findViewById(R.id.cancel).isEnabled());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }
}
