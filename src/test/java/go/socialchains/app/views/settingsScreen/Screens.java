/*
 * Helpers shared by the profile and settings tests drive the screens held by a Host and query the
 * REST server directly. Views are found by id or by visible text, laid out by hand where nothing
 * has measured them yet, then clicked or touched, after which the host is run so the screen can
 * react. Server calls reuse the token and userId that the app stored in SecurePrefsManager, so
 * they only work after a sign-in such as the one home() performs. Error answers from the server
 * come back as a JSON string holding the status, not as an exception.
 */
package go.socialchains.app.views.settingsScreen;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.Session;

/** What the tests of the profile and settings screens need beyond the host: lists, dialogs, toasts, the stand-in. */
final class Screens {

    private Screens() {
    }

    /** Taps the row of a list that shows this text (the list is laid out as on a screen first). */
    static void tapRow(Host host, String listId, String text) {
        // The list creates its child rows only once it is measured and laid out, so it is given a
        // width of exactly 1080 and a height of up to 4000; rows that do not fit in that height
        // are never created as children and cannot be found.
        RecyclerView list = (RecyclerView) host.find(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The match is against whole texts, not substrings: a row showing "Privacy settings"
            // is not found by "Privacy". The first matching row in child order wins.
            if (texts(row).contains(text)) {
                row.performClick();
                host.run(1);
                return;
            }
        }
        throw new AssertionError("no row '" + text + "' in " + listId);
    }

    /** A finger taps the view (a switch that toggles on touch, not on click). */
    static void touch(Host host, String id) {
        touch(host, host.find(id));
    }

    /** A finger taps the switch beside this option, in the group under this heading (Privacy). */
    static void touchOption(Host host, String heading, String option) {
        // withText searches depth first from the top activity's window and returns the first shown
        // TextView whose whole text equals the heading.
        View title = withText(host.top().getWindow().getDecorView(), heading);
        if (title != null) {
            // The options must be siblings of the heading inside the same parent; the cast fails
            // if that parent is not a ViewGroup.
            ViewGroup group = (ViewGroup) title.getParent();
            for (int i = 0; i < group.getChildCount(); i++) {
                View row = group.getChildAt(i);
                if (row != title && row instanceof ViewGroup && texts(row).contains(option)) {
                    for (int j = 0; j < ((ViewGroup) row).getChildCount(); j++) {
                        // Inside the matching row, the first direct child that is not a TextView
                        // is the one that gets touched.
                        if (!(((ViewGroup) row).getChildAt(j) instanceof TextView)) {
                            touch(host, ((ViewGroup) row).getChildAt(j));
                            return;
                        }
                    }
                }
            }
        }
        // Reached when the heading is missing or none of its siblings holds the option; the
        // visible texts are added to show what was on screen.
        throw new AssertionError("no option '" + option + "' under '" + heading + "': " + host.visibleTexts());
    }

    private static View withText(View v, String text) {
        // isShown is false for a hidden view and for everything beneath it, so only visible text
        // can match.
        if (v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        // The instanceof check sits in the loop condition, so for a leaf view the loop runs zero
        // times.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void touch(Host host, View v) {
        // A view that was never laid out has zero width; bounds of 200 by 100 make the centre
        // computed below (100, 50) instead of (0, 0). Only the width is checked.
        if (v.getWidth() == 0) {
            v.layout(0, 0, 200, 100);
        }
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        // The down and up events use the same centre point and are 50 ms apart. They are
        // dispatched straight to the view, which reaches views that act on touch events rather
        // than on performClick.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.run(0.5);
    }

    /** The texts of a view and its children. */
    static List<String> texts(View v) {
        // The texts come in depth-first order, a parent before its children. Empty texts are left
        // out and duplicates are kept.
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Buttons and EditTexts are TextViews too, so their labels and any typed input appear in
        // the list.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The texts of the dialog in front, or an empty list. */
    static List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is looked at: once it is dismissed the list is empty, even
        // if an older dialog is still showing.
        return d == null || !d.isShowing() ? new ArrayList<>() : texts(d.getWindow().getDecorView());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** GET a{domain}/api/v1/<path> from the stand-in, as the signed-in user. */
    static JSONObject get(Host host, String path) throws Exception {
        // The path is prefixed with "a/<userId>/api/v1/". If the server answers with an error, the
        // JSON built from the wrapped status is returned instead of an exception being thrown.
        return new JSONObject(call(host, "GET", "a/" + prefs(host).getString("userId") + "/api/v1/" + path, null));
    }

    /** The status of GET a{domain}/api/v1/<path> as the signed-in user. */
    static int status(Host host, String path) throws Exception {
        String body = call(host, "GET", "a/" + prefs(host).getString("userId") + "/api/v1/" + path, null);
        // A 404 with body "gone" arrives as {"status":404,"body":"gone"} and yields 404. Any
        // answer below 400 yields 200, because its real code is not kept.
        return body.startsWith("{\"status\":") ? new JSONObject(body).getInt("status") : 200;
    }

    static String call(Host host, String method, String path, String json) throws Exception {
        // A trailing slash is always appended, so callers pass paths without one.
        URL url = new URL("https://go.exampleapp.example/" + path + "/");
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        // The token is sent exactly as the app stored it, with its scheme prefix such as "JWT ".
        c.setRequestProperty("Authorization", prefs(host).getString("token"));
        if (json != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request and waits for it. For codes of 400 and above the body
        // is on the error stream, because getInputStream would throw.
        int code = c.getResponseCode();
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // quote escapes the error body as a JSON string, so the wrapped result still parses.
            return code < 400 ? body : "{\"status\":" + code + ",\"body\":" + JSONObject.quote(body) + "}";
        }
    }

    static SecurePrefsManager prefs(Host host) {
        return SecurePrefsManager.Companion.getInstance(host.app());
    }

    static Host home(String name) throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, name);
        return host;
    }

    static void openMenu(Host host) {
        // Two runs give the navigation drawer time to open before its items are clicked.
        host.click("navigation_menu");
        host.run(2);
    }

    /** Opens the settings hub by its Intent, as declared (no screen opens it). */
    static void openSettings(Host host) {
        // No screen links to Settings, so it is started with an explicit Intent from the top
        // activity. The assertion fails at once if another screen ends up on top.
        host.top().startActivity(new Intent(host.app(), Settings.class));
        host.run(1);
        assertEquals(Settings.class, host.top().getClass());
    }

    static boolean hostWasAskedToView(Host host, String urlPart) {
        for (String line : host.takeLog()) {
            // A VIEW intent that no activity here handles is written to the host's log instead of
            // being opened. All three parts must appear on one log line.
            if (line.contains("no activity here handles") && line.contains("act=android.intent.action.VIEW") && line.contains(urlPart)) {
                return true;
            }
        }
        return false;
    }
}
