package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdelix.union.dl_common.utils.SPUtil;
import com.solralor.gdt.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
    private int logsSeen;
    private int toastsSeen;
    private Dialog dialogSeen;

    @Test
    public void run() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("example")), StandardCharsets.UTF_8);
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        SPUtil.putString(app, "evdelix_agent_domain_key",
                "{\"switch\":true,\"domain\":[{\"url\":\"" + StubServer.BASE + "\"}]}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] parts = line.split(" ", 2);
            String argument = parts.length > 1 ? parts[1] : "";
            if (parts[0].equals("press")) {
                press(argument);
            } else {
                call(activity, parts[0], argument);
            }
            settle();
        }
    }

    private void call(MainActivity activity, String name, String argument) throws Exception {
        for (Method method : MainActivity.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length <= 1) {
                Object result = method.getParameterTypes().length == 0
                        ? method.invoke(activity) : method.invoke(activity, argument);
                if (method.getReturnType() != void.class) {
                    System.out.println("  returns " + result);
                }
                return;
            }
        }
        System.out.println("  no such method");
    }

    private void press(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), text);
        if (button == null) {
            System.out.println("  no button " + text + " on screen");
        } else {
            button.performClick();
        }
    }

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

    /** Lets the main thread and the background work run for a while, printing what they show. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(UnityPlayer.TAG);
        for (; logsSeen < logs.size(); logsSeen++) {
            System.out.println("  Unity <- " + logs.get(logsSeen).msg);
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != dialogSeen && dialog.isShowing()) {
            dialogSeen = dialog;
            System.out.println("  dialog: " + texts(dialog.getWindow().getDecorView()).trim());
        }
    }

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
