/*
 * Provides the helpers shared by the update tests. Gate serves packages from the stub server and
 * can stall a plain transfer halfway, and Events records the latest download callback. The static
 * helpers reset the process-wide download state, wire bindService to a real service, point the
 * domain switch at the stub server, and poll conditions while draining the main looper. Tests call
 * activity() first, because static state from an earlier test would otherwise carry into the next.
 */
package com.evdelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.evdelix.download.DownLoadListener;
import com.evdelix.download.DownLoadService;
import com.evdelix.download.dbcontrol.bean.SQLDownLoadInfo;
import com.evdelix.union.dl_common.common.SwitchDomainManager;
import com.evdelix.union.dl_common.utils.SPUtil;
import com.unity3d.player.UnityPlayerActivity;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stub.StubServer;

/** Shared test pieces: the stand-in server, a package url that stalls halfway, waits. */
class UpdateKit {

    /** Serves StubServer.pkg(name); a request without Range stops halfway until the latch opens. */
    static class Gate {
        /**
         * Opened by the test to let a stalled full-body response finish; until then the handler
         * blocks for at most 10 seconds.
         */
        final CountDownLatch latch = new CountDownLatch(1);
        /**
         * Holds one entry per request in arrival order: the Range header, or the text "null" when
         * it is absent. It is copy-on-write because the server thread adds entries while the test
         * thread reads them.
         */
        final List<String> ranges = new CopyOnWriteArrayList<>();
        /**
         * A per-instance context path, so handlers of different Gates on the one shared server do
         * not collide.
         */
        final String base = "/upd6/" + System.nanoTime() + "/";

        Gate() throws Exception {
            StubServer.start().createContext(base, ex -> {
                String path = ex.getRequestURI().getPath();
                // The last path segment selects the package, so url("x.apk") serves
                // StubServer.pkg("x.apk").
                byte[] all = StubServer.pkg(path.substring(path.lastIndexOf('/') + 1));
                String range = ex.getRequestHeaders().getFirst("Range");
                ranges.add(String.valueOf(range));
                // Strips every non-digit from the header, so "bytes=1234-" gives an offset of
                // 1234.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                // The declared length is always the remainder from the offset; 1000 bytes from
                // offset 400 declares 600, and a 200 response declares the full size even though
                // it stalls midway.
                ex.sendResponseHeaders(range == null ? 200 : 206, all.length - from);
                try (OutputStream out = ex.getResponseBody()) {
                    if (range == null) {
                        // A plain request gets the first half, flushed so the client sees
                        // progress, then waits on the latch before sending the rest from
                        // all.length / 2.
                        out.write(all, 0, all.length / 2);
                        out.flush();
                        latch.await(10, TimeUnit.SECONDS);
                        from = all.length / 2;
                    }
                    out.write(all, from, all.length - from);
                } catch (Exception ignored) {
                }
            });
        }

        String url(String name) {
            return StubServer.BASE + base + name;
        }
    }

    /** Records the last download event. */
    static class Events implements DownLoadListener {
        /**
         * volatile, so a value written by a callback thread is seen by the test thread polling in
         * waitFor.
         */
        volatile String last = "";
        public void onStart(SQLDownLoadInfo i) { last = "start"; }
        public void onProgress(SQLDownLoadInfo i, boolean b) { last = "progress"; }
        /**
         * Encodes the manual flag, so a user stop reads "stoptrue".
         */
        public void onStop(SQLDownLoadInfo i, boolean manual) { last = "stop" + manual; }
        public void onError(SQLDownLoadInfo i) { last = "error"; }
        public void onSuccess(SQLDownLoadInfo i) { last = "success"; }
        public void onDestroy(SQLDownLoadInfo i) { last = "destroy"; }
    }

    static Activity activity() {
        // Clears the service's static manager, so a manager left by an earlier test is not reused.
        ReflectionHelpers.setStaticField(DownLoadService.class, "downLoadManager", null);
        // FileProvider keeps the first test's external storage root for the whole JVM
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** Lets bindService reach a fresh DownLoadService. */
    static DownLoadService bindable() {
        // Registers this service's binder for the DownLoadService component, so bindService from
        // the code under test receives this instance's binder.
        DownLoadService service = Robolectric.buildService(DownLoadService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DownLoadService.class), service.onBind(null));
        return service;
    }

    static void pointAtStub() throws Exception {
        StubServer.start();
        // Stores a domain config with switch on and the stub server as the only domain, then loads
        // it into SwitchDomainManager so requests are sent there.
        SPUtil.putString(RuntimeEnvironment.getApplication(), "evdelix_agent_domain_key",
                "{\"switch\":true,\"domain\":[{\"url\":\"" + StubServer.BASE + "\"}]}");
        SwitchDomainManager.getInstance().initCacheDomain(RuntimeEnvironment.getApplication());
    }

    /**
     * Polls up to 200 times at 50 ms, about 10 seconds, idling the main looper each round so
     * posted callbacks run. A final idle and check then throws "timed out".
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
