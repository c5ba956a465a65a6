package com.solralor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.evdelix.union.dl_common.common.SwitchDomainManager;
import com.evdelix.union.dl_common.utils.SPUtil;
import com.solralor.gdt.MainActivity;
import com.solralor.service.KeepLiveService;
import com.solralor.service.MyJobService;
import com.solralor.service.OnLineService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GameHelpersTest {
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private Application app;
    private MainActivity a;
    private NotificationManager nm;
    private ShadowNotificationManager notes;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Seeds the cached domain list with StubServer's address before the domain manager is
        // initialised and before the activity is built.
        SPUtil.putString(app, "evdelix_agent_domain_key", "{\"switch\":true,\"domain\":[{\"url\":\"http://127.0.0.1:18080\"}]}");
        SwitchDomainManager.getInstance().initCacheDomain(app);
        // StubServer.start keeps one server per JVM in the system properties, so calling it in
        // every setUp reuses the same listener.
        StubServer.start();
        // setup() runs create, start, postCreate, resume and visible, so the activity is fully
        // started before any test calls it.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notes = shadowOf(nm);
        // Startup may itself start services or activities; clearing both queues makes
        // getNextStartedService and getNextStartedActivity return only what the test caused.
        shadowOf(app).clearStartedServices();
        shadowOf(app).clearNextStartedActivities();
    }

    /** The start's update and domain requests answer in the background: they land here, not in the next test. */
    @After
    public void settle() throws InterruptedException {
        // About 600 ms in all: each round runs the work already posted to the main thread, then
        // sleeps so background threads can post their replies.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * getDeclaredField looks only at the object's own class, so a field inherited from a
     * superclass throws NoSuchFieldException here.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Runs the next service MainActivity (or a service) started, as the system would. */
    private Service runNext(Class<? extends Service> cls, int expectedResult) {
        // Pops the oldest recorded start; if nothing was started, intent is null and the next line
        // fails with a NullPointerException.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Only onCreate runs through the controller; onStartCommand is called directly with flags
        // 0 and startId 1 so its return value can be asserted.
        Service s = Robolectric.buildService(cls, intent).create().get();
        assertEquals(expectedResult, s.onStartCommand(intent, 0, 1));
        // Runs whatever the service posted to the main thread before the caller inspects
        // notifications.
        shadowOf(Looper.getMainLooper()).idle();
        return s;
    }

    /**
     * The title is inserted unescaped, so it must not contain quotes or backslashes. The tests use
     * time 0 for an entry that is already due and a future epoch-millisecond value for one that
     * must wait.
     */
    private static String note(int id, String title, long time) {
        return "{\"id\":" + id + ",\"title\":\"" + title + "\",\"text\":\"body\",\"time\":" + time + "}";
    }

    @Test
    public void clipboardRoundTrip() {
        a.copyTextToClipboard("invite-42");
        assertEquals("invite-42", a.getTextFromClipboard(""));
    }

    @Test
    public void notifyAndCancel() throws Exception {
        // The entry's id becomes the notification id, so the notification is looked up as 7 next.
        a.NotifyUser(note(7, "Energy full", 0));
        Notification n = notes.getNotification(7);
        assertEquals("Energy full", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("body", n.extras.getString(Notification.EXTRA_TEXT));
        // Android 8 and later show a notification only on an existing channel, so the channel it
        // names must have been created.
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(shadowOf(n.contentIntent).isActivity());
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Apps targeting Android 12 must state mutability for each PendingIntent; this expects the
        // tap intent to be immutable.
        assertTrue(shadowOf(n.contentIntent).isImmutable());

        // The cancel call takes the id as a string.
        a.CancelNotification("7");
        assertEquals(0, notes.size());
        // Input that is not JSON is expected to post nothing and not throw.
        a.NotifyUser("not json");
        assertEquals(0, notes.size());
    }

    @Test
    public void notificationCacheIsReturnedThenCleared() throws Exception {
        String arr = "[" + note(1, "A", 0) + "]";
        a.SetNotificationContent(arr);
        // The cached array comes back wrapped under the key notifying, and reading it also queues
        // an OnLineService start carrying CMD=CLEAR_DATA.
        JSONObject got = new JSONObject(a.GetNotificationContent(""));
        assertEquals("A", got.getJSONArray("notifying").getJSONObject(0).getString("title"));
        // peek leaves the intent queued, so runNext can pop it and run it next.
        Intent clear = shadowOf(app).peekNextStartedService();
        assertEquals("CLEAR_DATA", clear.getStringExtra("CMD"));
        // Running the clear command is what empties the cache: afterwards no notification shows
        // and reads return an empty string.
        runNext(OnLineService.class, Service.START_STICKY);
        assertEquals(0, notes.size());
        assertEquals("", a.GetNotificationContent(""));

        a.SetNotificationContent(arr);
        // A non-array written after a valid list is expected to leave nothing readable, so the
        // earlier list does not survive a bad write.
        a.SetNotificationContent("{\"not\":\"an array\"}");
        assertEquals("", a.GetNotificationContent(""));
    }

    @Test
    public void startServiceStartsAllThreeAndPostsDueNotification() throws Exception {
        a.SetNotificationContent("[" + note(3, "Due", 0) + "]");
        // Expects three queued starts in this order: OnLineService, KeepLiveService, MyJobService.
        // Each runNext below pops one and checks its class.
        a.StartService("");
        // Time 0 is already past, so id 3 is posted as soon as OnLineService starts.
        runNext(OnLineService.class, Service.START_STICKY);
        assertEquals("Due", notes.getNotification(3).extras.getString(Notification.EXTRA_TITLE));

        runNext(KeepLiveService.class, Service.START_STICKY);
        // MyJobService is expected to answer START_NOT_STICKY, start OnLineService again and leave
        // one periodic job for itself in the scheduler.
        MyJobService job = (MyJobService) runNext(MyJobService.class, Service.START_NOT_STICKY);
        assertEquals(OnLineService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        JobInfo info = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        assertTrue(info.isPeriodic());
        assertEquals(MyJobService.class.getName(), info.getService().getClassName());
        // Returning false from onStartJob tells the scheduler the work is already finished; the
        // call is expected to start OnLineService once more.
        assertFalse(job.onStartJob(null));
        assertEquals(OnLineService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void futureNotificationWaitsUntilDueAndClearCancelsIt() throws Exception {
        long now = System.currentTimeMillis();
        // Due at 60 s and 120 s from now, so idling 61 s must post only id 4.
        a.SetNotificationContent("[" + note(4, "Later", now + 60000) + "," + note(5, "Much later", now + 120000) + "]");
        a.StartService("");
        Service s = runNext(OnLineService.class, Service.START_STICKY);
        // Drops the other starts from StartService, so the getNextStartedService below returns the
        // clear intent queued by GetNotificationContent.
        shadowOf(app).clearStartedServices();
        assertEquals(0, notes.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNotNull(notes.getNotification(4));
        assertNull(notes.getNotification(5));

        // a later start re-reads the cache but does not post the same notification twice
        nm.cancelAll();
        // startId 2 stands for a second start of the same service instance, as on a system
        // restart.
        s.onStartCommand(new Intent(app, OnLineService.class), 0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(0, notes.size());

        // the game takes the list back: the pending one is dropped
        a.GetNotificationContent("");
        // Handing the CLEAR_DATA intent to the same instance is expected to drop the entry still
        // waiting, so 120 more seconds post nothing.
        Intent clear = shadowOf(app).getNextStartedService();
        s.onStartCommand(clear, 0, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals(0, notes.size());
    }

    @Test
    public void jumpStartInterfaceOpensLaunchScreen() {
        a.JumpStartInterface("");
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.hasCategory(Intent.CATEGORY_LAUNCHER));
        // Checked by mask, because other flags may be set alongside FLAG_ACTIVITY_NEW_TASK.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void audioPowerCalls() {
        assertEquals("false", a.CheckAudioPower());
        // LazyCall picks the method named in the JSON request and returns that method's string
        // result. requestAudioPower is expected to answer 1 and to request RECORD_AUDIO with
        // request code 902.
        assertEquals("false", a.LazyCall("{\"method\":\"CheckAudioPower\",\"params\":\"\"}"));
        assertEquals("1", a.LazyCall("{\"method\":\"requestAudioPower\",\"params\":\"\"}"));
        assertEquals(AUDIO, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(902, shadowOf(a).getLastRequestedPermission().requestCode);
        // An unknown method, or a request without params, yields the string null rather than an
        // exception.
        assertEquals("null", a.LazyCall("{\"method\":\"other\",\"params\":\"\"}"));
        assertEquals("null", a.LazyCall("{\"method\":\"CheckAudioPower\"}"));
        // The grant changes what the permission check reports, so the same call now returns true.
        shadowOf(app).grantPermissions(AUDIO);
        assertEquals("true", a.LazyCall("{\"method\":\"CheckAudioPower\",\"params\":\"\"}"));
    }

    @Test
    public void startRecordingWithoutPermissionAsksThenOpensSettings() {
        String msg = "{\"rootPath\":\"/tmp\",\"fileName\":\"/tmp/x.m4a\",\"maxRecordLength\":5}";
        // never asked: it asks
        a.StartRecording(msg);
        assertEquals(AUDIO, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // Clears recorded activities, so the settings intent read next comes from the second call.
        shadowOf(app).clearNextStartedActivities();
        // asked and refused for good: the app's settings page
        a.StartRecording(msg);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // refused once, the system would still ask: it asks again
        Object asked = shadowOf(a).getLastRequestedPermission();
        // The package manager shadow answers shouldShowRequestPermissionRationale from this
        // setting; by default it answers false.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(AUDIO, true);
        a.StartRecording(msg);
        assertNotSame(asked, shadowOf(a).getLastRequestedPermission());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void recordPlayAndCancel() throws Exception {
        // Granted first, so StartRecording records instead of asking.
        shadowOf(app).grantPermissions(AUDIO);
        File root = new File(app.getFilesDir(), "voice");
        File file = new File(root, "v.m4a");
        // maxRecordLength is in seconds: 3 means an automatic stop at 3000 ms, checked below at
        // 2900 ms and at 3100 ms.
        String msg = "{\"rootPath\":\"" + root + "\",\"fileName\":\"" + file + "\",\"maxRecordLength\":3}";
        // The recorder and player are private fields of this helper object, read by reflection so
        // their shadows can be checked.
        Object util = field(a, "mRecorder");

        a.StartRecording(msg);
        // StartRecording is expected to create rootPath when it does not exist.
        assertTrue(root.isDirectory());
        MediaRecorder rec = (MediaRecorder) field(util, "mMediaRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(rec).getState());
        assertEquals(file.getPath(), shadowOf(rec).getOutputPath());
        assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(rec).getAudioSource());
        // Only checks that the amplitude is an integer string; parseInt throws and fails the test
        // otherwise.
        Integer.parseInt(a.GetCurAmplitude());
        a.StopRecording();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(rec).getState());
        assertEquals("0", a.GetCurAmplitude());

        // stops by itself after maxRecordLength seconds
        a.StartRecording(msg);
        // Read again, because each start may create a new MediaRecorder.
        rec = (MediaRecorder) field(util, "mMediaRecorder");
        // At 2900 ms the recorder is still running; 200 ms more makes 3100 ms, past the 3 s limit,
        // so it must be released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(rec).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(rec).getState());

        new FileOutputStream(file).close(); // what the microphone wrote
        // ShadowMediaPlayer can prepare only data sources registered with media info; a 1000 ms
        // duration lets PlayRecord start playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        a.PlayRecord(msg);
        MediaPlayer player = (MediaPlayer) field(util, "mMediaPlayer");
        assertTrue(player.isPlaying());
        a.StopPlayRecord();
        // StopPlayRecord is expected to release the player, which leaves its shadow in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // CancelRecording is expected to delete the recorded file.
        a.CancelRecording();
        assertFalse(file.exists());
    }

    @Test
    public void doRestartSetsAlarmAndFinishes() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Input that is not JSON must schedule no alarm and leave the activity running.
        a.doRestart("oops");
        assertNull(alarms.getNextScheduledAlarm());
        assertFalse(a.isFinishing());

        long before = System.currentTimeMillis();
        // 50 ms is asked for, yet the trigger is checked to be at least 200 ms after before, so
        // the delay used is at least 200 ms.
        a.doRestart("{\"intTimeMs\":50}");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 200);
        assertEquals(MainActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // ShadowProcess records killProcess instead of ending the JVM, so the kill can be
        // asserted.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void diskKeyboardAndBottomBar() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // ShadowStatFs uses 4096-byte blocks: 512 available blocks give 2 MiB for external
        // storage, and 768 give 3 MiB for the data directory.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 512, 512);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 10000, 768, 768);
        // A path under /sdcard reads the external figure, 2; the padded /data path reads 3, so
        // surrounding spaces are expected to be trimmed before the directory is chosen.
        assertEquals("2", a.GetFreeDiskSpace("/sdcard/voice/"));
        assertEquals("3", a.GetFreeDiskSpace(" /data/x "));

        // Only checks that the answer is JSON with a numeric height; getDouble throws otherwise.
        new JSONObject(a.getKeyboardHeight("")).getDouble("height");

        a.HideBottomUIMenu();
        int flags = a.getWindow().getDecorView().getSystemUiVisibility();
        // Exact equality means no other system UI flag may be set.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, flags);
    }
}
