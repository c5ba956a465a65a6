/*
 * Checks the update entry point against the stub server, using a listener that stands for the held
 * login and counting how often it is released. With storage permission granted and a bindable
 * download service, a check produces one UpdateDialog that keeps the login until cancel. The
 * offered version is recorded so it is not offered again, and leftover temp packages are cleared.
 * canUpdate is called by reflection with the server answer planted in updateRequestResult, so each
 * field rule can be tried alone.
 */
package com.evdelix;

import static com.evdelix.UpdateKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;

import com.evdelix.download.dbcontrol.FileHelper;
import com.evdelix.utils.PreferenceUtil;
import com.evdelix.view.UpdateDialog;
import com.solralor.gdt.R;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class UpdateApi2Test {
    /**
     * Built per test instance; activity() also clears the static download manager and the
     * FileProvider cache, so each test starts from fresh service state.
     */
    private final Activity activity = activity();
    /**
     * Incremented once for every release of the login by the API under test.
     */
    private final AtomicInteger released = new AtomicInteger();
    private final CommonListener login = o -> released.incrementAndGet();

    @Test
    public void checkShowsDialogThatHoldsLoginUntilClosedAndIsNotOfferedAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pointAtStub();
        bindable();
        UpdateApi2 api = new UpdateApi2();
        // Before any check has answered, showUpdate releases the login at once.
        api.showUpdate(activity, login);
        assertEquals(1, released.get());
        api.checkUpdate(activity, login);
        assertEquals(2, released.get());
        // checkUpdate already counted one release synchronously, while the dialog only appears
        // once the server answer arrives, so it is awaited.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // While the dialog is showing, showUpdate does not release the login; the release comes
        // only when cancel is clicked, bringing the count to 3.
        api.showUpdate(activity, login);
        assertEquals(2, released.get());
        dialog.findViewById(R.id.cancel).performClick();
        waitFor(() -> released.get() == 3);
        assertFalse(dialog.isShowing());
        // Cancelling stores the offered version "2" under TMP_LOCAL_VERSION; canUpdateRules shows
        // such a stored version blocks a level-1 offer of the same version.
        assertEquals("2", PreferenceUtil.getString(activity, "TMP_LOCAL_VERSION"));

        // A fresh API instance runs a second check, which is expected to delete this leftover temp
        // package while still showing no second dialog, so the shown count stays at 1.
        File stale = new File(FileHelper.getTempDirPath(), "(old)old.apk");
        stale.getParentFile().mkdirs();
        assertTrue(stale.createNewFile());
        new UpdateApi2().checkUpdate(activity, login);
        waitFor(() -> !stale.exists());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void checkWithoutPermissionToastsAndShowsNothing() throws Exception {
        pointAtStub();
        UpdateApi2 api = new UpdateApi2();
        api.checkUpdate(activity, login);
        // Without the permission the check ends in a toast; checkUpdate and showUpdate each
        // release the login once, giving 2, and no dialog is ever created.
        waitFor(() -> "请打开存储权限，否则无法执行更新操作".equals(ShadowToast.getTextOfLatestToast()));
        api.showUpdate(activity, login);
        assertEquals(2, released.get());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void checkAnsweredAfterTheActivityFinishedShowsNoDialog() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pointAtStub();
        bindable();
        new UpdateApi2().checkUpdate(activity, login);
        activity.finish();
        // The log line mentioning isSupportBreakPoint marks that the answer was processed, so the
        // missing dialog is due to the finished activity and not to timing.
        waitFor(() -> ShadowLog.getLogsForTag("evdelix").stream().anyMatch(l -> l.msg.contains("isSupportBreakPoint")));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void canUpdateRules() throws Exception {
        UpdateApi2 api = new UpdateApi2();
        // With local version 5, only a version_code that parses to a larger integer can pass.
        ReflectionHelpers.setField(api, "packageVersionCode", 5);
        JSONObject ok = new JSONObject().put("update_level", 1).put("version_code", "6")
                .put("pkg_url", "u").put("file_md5", "m").put("version_name", "n");
        // hasStoragePermission starts false, so even an otherwise valid answer is refused.
        assertFalse(can(api, ok));
        ReflectionHelpers.setField(api, "hasStoragePermission", true);
        assertTrue(can(api, ok));
        // Refused: update level 0, versions "5" and "4", the non-numeric "6a", and an empty
        // pkg_url, file_md5 or version_name.
        assertFalse(can(api, new JSONObject(ok.toString()).put("update_level", 0)));
        assertFalse(can(api, new JSONObject(ok.toString()).put("version_code", "5")));
        assertFalse(can(api, new JSONObject(ok.toString()).put("version_code", "4")));
        assertFalse(can(api, new JSONObject(ok.toString()).put("version_code", "6a")));
        for (String key : new String[]{"pkg_url", "file_md5", "version_name"}) {
            assertFalse(key, can(api, new JSONObject(ok.toString()).put(key, "")));
        }
        // A stored TMP_LOCAL_VERSION equal to the offer refuses level 1 but still lets level 2
        // through.
        PreferenceUtil.putString(activity, "TMP_LOCAL_VERSION", "6");
        assertFalse(can(api, ok));
        assertTrue(can(api, ok.put("update_level", 2)));
    }

    /**
     * Plants the answer in updateRequestResult and invokes the private canUpdate(Activity,
     * boolean) with its boolean argument fixed at false.
     */
    private boolean can(UpdateApi2 api, JSONObject answer) {
        ReflectionHelpers.setField(api, "updateRequestResult", answer);
        return ReflectionHelpers.callInstanceMethod(api, "canUpdate",
                ClassParameter.from(Activity.class, activity), ClassParameter.from(boolean.class, false));
    }
}
