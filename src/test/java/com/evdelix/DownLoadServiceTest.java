/*
 * Drives the download service through a stalled download and a restart. A start command carrying
 * the task's fileMd5 extra toggles that task, and a stop made this way reports manual true. After
 * the service is destroyed and built again, the stored task is recovered and restarted by the same
 * extra. Gate holds the first response halfway so the stop lands mid-transfer, and waitFor polls
 * the Events listener while idling the main looper.
 */
package com.evdelix;

import static com.evdelix.UpdateKit.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.evdelix.download.DownLoadManager;
import com.evdelix.download.DownLoadService;
import com.evdelix.download.dbcontrol.FileHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownLoadServiceTest {

    @Test
    public void fileMd5TogglesTaskAndStoppedTaskComesBackAfterRestart() throws Exception {
        activity();
        Gate gate = new Gate();
        String url = gate.url("svc.apk");
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), DownLoadService.class).putExtra("fileMd5", "t/1");
        ServiceController<DownLoadService> first = Robolectric.buildService(DownLoadService.class, tap).create();
        DownLoadManager manager = DownLoadService.getDownLoadManager();
        manager.setSupportBreakpoint(true);
        Events events = new Events();
        manager.setSingleTaskListener("t/1", events);
        // addTask is expected to return 1 for a new id and 0 when the same id is already queued.
        assertEquals(1, manager.addTask("t/1", url, "svc.apk"));
        assertEquals(0, manager.addTask("t/1", url, "svc.apk"));
        waitFor(() -> events.last.equals("progress"));

        // The tap arrives while the task is mid-transfer, so it must stop it. The latch is opened
        // only after that check, which lets the stalled server handler return before the test
        // waits for the stop event with manual true.
        first.startCommand(0, 1);
        assertFalse(manager.isTaskdownloading("t/1"));
        gate.latch.countDown();
        waitFor(() -> events.last.equals("stoptrue"));
        first.destroy();

        // The static getter is read again after the rebuild, and the listener is set again before
        // recoverData reads the stored task back.
        ServiceController<DownLoadService> second = Robolectric.buildService(DownLoadService.class, tap).create();
        manager = DownLoadService.getDownLoadManager();
        manager.setSingleTaskListener("t/1", events);
        manager.recoverData(RuntimeEnvironment.getApplication());
        assertEquals(Collections.singletonList("t/1"), manager.getAllTaskID());
        assertFalse(manager.isTaskdownloading("t/1"));
        // this manager has no breakpoint support: the stopped download starts again from 0
        second.startCommand(0, 2);
        assertTrue(manager.isTaskdownloading("t/1"));
        waitFor(() -> events.last.equals("success"));

        // Entry 1 is the second request's Range header; the text "null" means that request carried
        // none.
        assertEquals("null", gate.ranges.get(1));
        // The finished file is named with the task id in parentheses, slash removed, before the
        // file name, so "t/1" gives "(t1)svc.apk".
        File done = new File(FileHelper.getFileDefaultPath(), "(t1)svc.apk");
        assertArrayEquals(StubServer.pkg("svc.apk"), Files.readAllBytes(done.toPath()));
        // Once the file is complete, adding the same id is expected to return -1.
        assertEquals(-1, manager.addTask("t/1", url, "svc.apk"));
    }
}
