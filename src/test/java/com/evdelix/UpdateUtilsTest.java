/*
 * Covers the small helpers: the TipsUtil dialogs and toast, PackageInfoUtil's version check, and
 * ApkUtil's MD5-gated install. text() reads a view from a dialog and maps a hidden view to null,
 * so the assertions can tell hidden fields from shown ones.
 */
package com.evdelix;

import static com.evdelix.UpdateKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evdelix.utils.ApkUtil;
import com.evdelix.utils.MD5;
import com.evdelix.utils.PackageInfoUtil;
import com.evdelix.utils.TipsUtil;
import com.solralor.gdt.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateUtilsTest {
    private final Activity activity = activity();

    /**
     * Only GONE counts as hidden; an INVISIBLE view would still return its text.
     */
    private String text(AlertDialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        return view.getVisibility() == View.GONE ? null : view.getText().toString();
    }

    @Test
    public void tipsShowTheirTextsAndHideEmptyOnes() {
        List<String> calls = new ArrayList<>();
        // The empty message hides its view. The click listener and dismiss listener are expected
        // to run in that order, with the main looper idled so the dismiss callback is delivered.
        TipsUtil.showDialog(activity, "标题", "", "好", "附注", true, v -> calls.add("ok"), d -> calls.add("gone"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("标题", text(dialog, R.id.title));
        assertNull(text(dialog, R.id.msg));
        assertEquals("附注", text(dialog, R.id.extra));
        dialog.findViewById(R.id.button).performClick();
        dialog.dismiss();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(List.of("ok", "gone"), calls);

        // In this call the button view is hidden and the page WebView loads the given URL.
        TipsUtil.showWebDialog(activity, "http://127.0.0.1/p", "", "x", false, null, null);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNull(text(dialog, R.id.button));
        assertEquals("http://127.0.0.1/p", shadowOf((WebView) dialog.findViewById(R.id.page)).getLastLoadedUrl());

        TipsUtil.showToastCenter(activity, "提示");
        assertEquals("提示", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
    }

    @Test
    public void checkNewPackageAgainstApkAndSdkVersion() throws Exception {
        List<Object> answers = new ArrayList<>();
        // Expected answers in call order: false for 1.0.0, true for 1.0.1, false for 1.0.0 with
        // the boolean set, and true for 2.0 with it set. The last call is awaited separately so
        // its answer lands fourth.
        PackageInfoUtil.checkNewPackage(activity, false, "1.0.0", answers::add);
        PackageInfoUtil.checkNewPackage(activity, false, "1.0.1", answers::add);
        PackageInfoUtil.checkNewPackage(activity, true, "1.0.0", answers::add);
        waitFor(() -> answers.size() == 3);
        PackageInfoUtil.checkNewPackage(activity, true, "2.0", answers::add);
        waitFor(() -> answers.size() == 4);
        assertEquals(List.of(false, true, false, true), answers);
    }

    @Test
    public void installInSafeOnlyInstallsMatchingFile() throws Exception {
        byte[] data = null;
        // Tries "apk0", "apk1" and so on until the content's MD5 hex starts with "0". Replacing
        // '0' with '1' later then gives a different digest of the same length.
        for (int i = 0; data == null || !StubServer.md5(data).startsWith("0"); i++) {
            data = ("apk" + i).getBytes();
        }
        String md5 = StubServer.md5(data);
        File apk = new File(Environment.getExternalStorageDirectory(), "a.apk");
        Files.write(apk.toPath(), data);
        assertTrue(MD5.isFileMd5(apk.getPath(), md5));
        // A matching digest launches the package installer and keeps the file.
        assertTrue(ApkUtil.installInSafe(md5, apk.getPath(), activity));
        assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());
        assertTrue(apk.exists());

        // A wrong digest returns false, deletes the file and starts no activity.
        assertFalse(ApkUtil.installInSafe(md5.replace('0', '1'), apk.getPath(), activity));
        assertFalse(apk.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
