/*
 * Drives MainActivity from a script file under Robolectric. run starts StubServer, grants the
 * storage permissions, registers a binder for DownLoadService, stores a domain config pointing at
 * StubServer.BASE, and only then builds the activity. Each script line is either "press <text>",
 * which clicks a text in the newest showing dialog, or "<method> <argument>", which calls a public
 * MainActivity method by reflection. After setup and after every line, settle pumps the main
 * looper, starts any services the app requested, and prints new Unity log messages, toasts and
 * dialogs. The three counters make sure each item is printed only once.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdelix.download.DownLoadService;
import com.evdelix.union.dl_common.utils.SPUtil;
import com.solralor.gdt.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/**
 * The start: launches MainActivity under Robolectric with the server stand-in, then plays Unity's
 * part from the file named by -Dexample, one call a line: "Method argument" calls that public
 * method of MainActivity, "press <text>" presses that button of the dialog on screen. Every
 * message sent to Unity, every dialog and every toast is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {
    /**
     * Index of the first UnityPlayer.TAG log entry not yet printed; settle moves it to the end of
     * the list each time.
     */
    private int logsSeen;
    /**
     * Toast count at the last print; when several toasts appear within one settle, only the latest
     * one's text is printed.
     */
    private int toastsSeen;
    /**
     * Index into ShadowDialog's shown-dialog list of the first dialog not yet printed.
     */
    private int dialogsSeen;
    /**
     * Incremented before each startCommand, so successive starts get ids 1, 2, 3 across all
     * services.
     */
    private int startId;
    private Application app;
    /**
     * One controller per service class, created on the first start request and reused after that,
     * so a service is created once and receives every later command.
     */
    private final Map<Class<? extends Service>, ServiceController<? extends Service>> services =
            new HashMap<Class<? extends Service>, ServiceController<? extends Service>>();

    @Test
    public void run() throws Exception {
        // The whole script is read before anything else happens, so a bad -Dexample path fails
        // before the server or activity starts.
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("example")), StandardCharsets.UTF_8);
        // Started before the domain config naming StubServer.BASE is stored and before the
        // activity is built.
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // a player who allowed storage at install, so the update check runs
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric binds a service only to a binder it was handed: the update dialog's download service
        DownLoadService service = Robolectric.buildService(DownLoadService.class).create().get();
        // Registered before the activity is built, so a bindService for DownLoadService made
        // during setup is handed this already-created service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownLoadService.class),
                service.onBind(null));
        // Writes JSON with the switch on and one domain whose url is StubServer.BASE, before the
        // activity is built.
        SPUtil.putString(app, "evdelix_agent_domain_key",
                "{\"switch\":true,\"domain\":[{\"url\":\"" + StubServer.BASE + "\"}]}");
        // setup() takes the activity through create, start and resume; the settle that follows
        // prints whatever startup produced.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        for (String line : lines) {
            line = line.trim();
            // Lines are trimmed first, so an indented "# note" is skipped as well as blank lines.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Splits at the first space only: "login a b" gives name "login" and argument "a b";
            // "logout" alone gives argument "".
            String[] parts = line.split(" ", 2);
            String argument = parts.length > 1 ? parts[1] : "";
            if (parts[0].equals("press")) {
                press(argument);
            } else {
                // Any first word other than "press" is taken as a method name.
                call(activity, parts[0], argument);
            }
            // Runs after every line, so that step's output prints under its "> " echo.
            settle();
        }
    }

    /**
     * Takes the first public method (inherited ones included) with the matching name and at most
     * one parameter; with overloads the pick follows getMethods order, which is not fixed. The
     * argument is always passed as a String, so a one-parameter method of another type makes
     * invoke throw, and an exception inside the method ends the run as an
     * InvocationTargetException.
     */
    private void call(MainActivity activity, String name, String argument) throws Exception {
        for (Method method : MainActivity.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length <= 1) {
                Object result = method.getParameterTypes().length == 0
                        ? method.invoke(activity) : method.invoke(activity, argument);
                // Only non-void methods print a result; a null result prints "returns null".
                if (method.getReturnType() != void.class) {
                    System.out.println("  returns " + result);
                }
                return;
            }
        }
        System.out.println("  no such method");
    }

    /** Presses the button in the topmost dialog on screen that has one with this text. */
    private void press(String text) {
        // The list is in the order dialogs were shown, so scanning from the end finds the most
        // recent dialog first.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            // Dialogs that were dismissed but are still listed are skipped.
            View button = dialogs.get(i).isShowing() ? find(dialogs.get(i).getWindow().getDecorView(), text) : null;
            if (button != null) {
                // performClick runs the click listener at once; anything it posts or starts is
                // handled by the settle after this line.
                button.performClick();
                return;
            }
        }
        System.out.println("  no button " + text + " on screen");
    }

    /**
     * Depth-first search returning the first shown TextView, in child order, whose text equals the
     * given text exactly. Any TextView can match, not only buttons, so a label with the same text
     * as a button would be clicked instead if it comes first.
     */
    private View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the main thread, the started services and the background work run for a while, printing what they show. */
    private void settle() throws Exception {
        // 20 rounds with a 50 ms sleep each give background threads about a second to post
        // results; work that finishes later appears only in a later settle.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Drains every pending start request; a service started from inside startCommand is
            // picked up by the same loop.
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                if (!services.containsKey(type)) {
                    services.put(type, Robolectric.buildService(type).create());
                }
                // withIntent delivers this start's intent, then startCommand runs with flags 0 and
                // a fresh start id.
                services.get(type).withIntent(intent).startCommand(0, ++startId);
            }
            Thread.sleep(50);
        }
        // The list holds every message for the tag since the start, so only entries from logsSeen
        // onward are new.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(UnityPlayer.TAG);
        for (; logsSeen < logs.size(); logsSeen++) {
            System.out.println("  Unity <- " + logs.get(logsSeen).msg);
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Every newly shown dialog is printed once, even if it has already been dismissed.
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            Dialog dialog = dialogs.get(dialogsSeen);
            System.out.println("  dialog: " + texts(dialog.getWindow().getDecorView()).trim());
        }
    }

    /**
     * Collects " [text]" for each shown, non-empty TextView, depth-first, with newlines turned
     * into spaces; a title "Update" and a button "OK" give " [Update] [OK]", which settle trims.
     */
    private String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            all.append(" [").append(((TextView) view).getText().toString().replace('\n', ' ')).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
