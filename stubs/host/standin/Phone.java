/*
 * The start (see README): the host's part only, not the app. Robolectric plays the phone. This starts
 * the stand-ins of stubs/ (the WDS units set in stubs/host/units.txt, or the file named by the
 * system property "units", and the web server on 127.0.0.1:8480), puts the phone's Wi-Fi on this
 * machine (DHCP info on loopback), creates and resumes MainActivity as a phone would, runs its main
 * looper in real time, prints the visible texts of the top page and of an open dialog each time they
 * change, and reads a user's actions from standard input, one a line:
 *   tap <shown text or view id name>   longtap <...>   swipe <...>   type <text>   back
 *   wifi <ssid>   off <unit name>   on <unit name>   wait <seconds>   quit
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyteno.senaaccessories.MainActivity;
import com.cyteno.senaaccessories.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Runs MainActivity interactively under Robolectric: main runs the session test through JUnit and
 * exits with 0 only if it passed, while session starts the units and web server, joins Wi-Fi and
 * builds the activity. It then loops, advancing the main looper by real elapsed time, printing the
 * screen text whenever it changes and applying one input line at a time. A daemon thread copies
 * standard input into a queue and adds "quit" when input ends. screen, find and touch all rely on
 * shownViews to pick the views a person could see. A started Wi-Fi settings intent is held until a
 * "wifi" line answers it with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp") // a common phone screen
public class Phone {
    private MainActivity activity;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Puts the phone on the Wi-Fi network ssid, whose DHCP server is this machine's loopback. */
    public static void joinWifi(String ssid) {
        // Only the Robolectric shadows of WifiManager and ConnectivityManager are set, so nothing
        // joins a network; any ssid given is reported as connected, with loopback addresses.
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.ipAddress = 0x0100007f; // 127.0.0.1, in Android's byte order
        dhcpInfo.netmask = 0x000000ff; // 255.0.0.0
        dhcpInfo.gateway = 0x0100007f;
        shadowOf(wifiManager).setDhcpInfo(dhcpInfo);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID(ssid);
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void session() throws Exception {
        String units = new String(Files.readAllBytes(Paths.get(System.getProperty("units", "stubs/host/units.txt"))));
        WdsUnits wdsUnits = WdsUnits.start(units);
        WebServer webServer = WebServer.start(8480);
        joinWifi("Home");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line.trim());
                }
            } catch (Exception ignored) {
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();

        String shown = "";
        long last = System.currentTimeMillis();
        long waitUntil = 0;
        ShadowActivity.IntentForResult wifiSettings = null;
        while (!activity.isFinishing()) {
            long now = System.currentTimeMillis();
            // Advancing by the wall time since the last pass makes the app's timers run at real
            // speed; idle clamps a negative span to zero.
            idle(now - last);
            last = now;
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null && Settings.ACTION_WIFI_SETTINGS.equals(started.intent.getAction())) {
                wifiSettings = started;
                System.out.println("(the phone's Wi-Fi settings are open: join a network with `wifi <ssid>`)");
            }
            String screen = screen();
            if (!screen.equals(shown)) {
                System.out.println(screen);
                shown = screen;
            }
            // During a "wait" the loop still idles and prints the screen but reads no input.
            if (now < waitUntil) {
                Thread.sleep(20);
                continue;
            }
            String line = lines.poll(20, TimeUnit.MILLISECONDS);
            if (line == null || line.isEmpty()) {
                continue;
            }
            String word = line.split("\\s+", 2)[0];
            String rest = line.substring(word.length()).trim();
            if (word.equals("quit")) {
                break;
            } else if (word.equals("wait")) {
                waitUntil = now + (long) (Double.parseDouble(rest) * 1000);
            } else if (word.equals("back")) {
                Dialog dialog = openDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    activity.onBackPressed();
                }
            } else if (word.equals("wifi")) {
                joinWifi(rest);
                if (wifiSettings != null) {
                    shadowOf(activity).receiveResult(wifiSettings.intent, Activity.RESULT_OK, null);
                    wifiSettings = null;
                }
            } else if (word.equals("off") || word.equals("on")) {
                try {
                    wdsUnits.setOnline(rest, word.equals("on"));
                } catch (IllegalArgumentException e) {
                    System.out.println("(" + e.getMessage() + ")");
                }
            } else if (word.equals("type")) {
                Dialog dialog = openDialog();
                View focus = dialog != null ? dialog.getCurrentFocus() : activity.getCurrentFocus();
                if (!(focus instanceof EditText)) {
                    focus = find(dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView(), null);
                }
                if (focus == null) {
                    System.out.println("(no text field to type into)");
                } else {
                    ((EditText) focus).setText(rest);
                }
            } else if (word.equals("tap") || word.equals("longtap") || word.equals("swipe")) {
                Dialog dialog = openDialog();
                View target = find(dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView(), rest);
                if (target == null) {
                    System.out.println("(nothing shown is called \"" + rest + "\")");
                } else {
                    touch(target, word);
                }
            } else {
                System.out.println("(unknown action: " + line + ")");
            }
        }
        System.out.println("(the app has closed)");
        wdsUnits.close();
        webServer.close();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, millis)));
    }

    private Dialog openDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private String screen() {
        List<View> views = new ArrayList<>();
        shownViews(activity.getWindow().getDecorView(), views);
        StringBuilder text = new StringBuilder("== screen ==\n");
        describe(views, text);
        Dialog dialog = openDialog();
        if (dialog != null) {
            views.clear();
            shownViews(dialog.getWindow().getDecorView(), views);
            text.append("== dialog ==\n");
            describe(views, text);
        }
        return text.toString();
    }

    private static void describe(List<View> views, StringBuilder text) {
        for (View view : views) {
            if (view instanceof EditText) {
                EditText field = (EditText) view;
                text.append("  [").append(field.getText().length() > 0 ? field.getText() : field.getHint()).append("]\n");
            } else if (view instanceof CheckBox) {
                text.append(((CheckBox) view).isChecked() ? "  [x] " : "  [ ] ").append(((CheckBox) view).getText()).append('\n');
            } else if (view instanceof WebView) {
                text.append("  (web page ").append(shadowOf((WebView) view).getLastLoadedUrl()).append(")\n");
            } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                text.append("  ").append(((TextView) view).getText().toString().replace("\n", "\n  ")).append('\n');
            }
        }
    }

    /** The views a person sees, in layout order; a frame's children under an opaque cover are left out. */
    private void shownViews(View view, List<View> out) {
        if (view.getVisibility() != View.VISIBLE || !(view instanceof WebView || view.getGlobalVisibleRect(new Rect()))) {
            return;
        }
        if (view.getId() == R.id.ll_slide_menu && !activity.isSlideMenuExpanded) {
            return;
        }
        out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int first = 0;
            if (group instanceof FrameLayout) {
                Rect frame = new Rect();
                group.getGlobalVisibleRect(frame);
                // Scanning from the top child down, the first visible child that covers the
                // frame's whole visible rect with a fully opaque color background becomes the
                // starting child. For example, with children 0 to 3 and child 2 as such a cover,
                // only children 2 and 3 are walked.
                for (int i = group.getChildCount() - 1; i >= 0 && first == 0; i--) {
                    View child = group.getChildAt(i);
                    Rect rect = new Rect();
                    if (child.getVisibility() == View.VISIBLE && child.getGlobalVisibleRect(rect) && rect.contains(frame)
                            && child.getBackground() instanceof ColorDrawable && ((ColorDrawable) child.getBackground()).getAlpha() == 255) {
                        first = i;
                    }
                }
            }
            for (int i = first; i < group.getChildCount(); i++) {
                shownViews(group.getChildAt(i), out);
            }
        }
    }

    /** The shown view with that text or view id name; with a null name, the first shown text field. */
    private View find(View root, String name) {
        List<View> views = new ArrayList<>();
        shownViews(root, views);
        for (View view : views) {
            if (name == null ? view instanceof EditText
                    : (view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(name))
                    || (view.getId() > 0 && view.getResources().getResourceEntryName(view.getId()).equals(name))) {
                return view;
            }
        }
        return null;
    }

    /** A finger on the view's middle: a tap, a long tap, or a swipe to the right. */
    public static void touch(View view, String kind) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        float x = location[0] + view.getWidth() / 2f;
        float y = location[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(kind.equals("longtap") ? 1000 : 50);
        if (kind.equals("swipe")) {
            for (int step = 1; step <= 10; step++) {
                // Each of the 10 moves adds 1/20 of the root's width, so a swipe travels half the
                // root's width to the right.
                x += root.getWidth() / 20f;
                root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
                idle(16);
            }
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(50);
    }
}
