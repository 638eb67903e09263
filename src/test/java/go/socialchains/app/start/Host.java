package go.socialchains.app.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The host's part of running the app under Robolectric: it launches the launcher activity, starts
 * the activities the app asks for, finishes and resumes them as the system would, answers
 * permission dialogs, and passes the user's touches on. It creates no app class by hand and sets
 * no app state.
 */
public class Host {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final List<String> log = new ArrayList<>();
    private ShadowActivity.PermissionsRequest answered;
    public boolean grantPermissions = true;

    public Host() {
        // Each test has a new application and files; the app's prefs singleton would still hold
        // the last test's.
        try {
            java.lang.reflect.Field f = go.socialchains.app.manager.SecurePrefsManager.class.getDeclaredField("instanceSecurePrefsManager");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the activity that the manifest declares as the launcher, as the home screen does. */
    public Activity launch() {
        install();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        main.setComponent(new ComponentName(app().getPackageName(), found.get(0).activityInfo.name));
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(main);
        return top();
    }

    /** The package as an installer leaves it: signed (the SMS retriever hashes the signature). */
    private void install() {
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        if (info.signatures == null || info.signatures.length == 0) {
            info.signatures = new Signature[] {new Signature("3082010a0282010100c0ffee")};
        }
        // Online, as the machine is: the default network reaches the internet (the stand-ins).
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(online).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Lets the app's timers and posted work run for the given time, following its navigation. */
    public void run(double seconds) {
        long steps = Math.max(1, Math.round(seconds * 10));
        for (long i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100); // background threads (jobs, network) get the same time in real time
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            settle();
        }
    }

    /** Runs as run() does until the condition holds or the time is up (a busy machine is slow); says whether it held. */
    public boolean until(java.util.function.BooleanSupplier condition, double maxSeconds) {
        for (long i = Math.round(maxSeconds * 10); i > 0 && !condition.getAsBoolean(); i--) {
            run(0.1);
        }
        return condition.getAsBoolean();
    }

    private void settle() {
        for (int guard = 0; guard < 20; guard++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null) {
                start(next);
                continue;
            }
            Intent service = shadowOf(app()).getNextStartedService();
            if (service != null) {
                startService(service);
                continue;
            }
            if (!stack.isEmpty() && top().isFinishing()) {
                ActivityController<? extends Activity> done = stack.pop();
                done.pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.peek().restart().start().resume();
                }
                continue;
            }
            answerPermissions();
            return;
        }
    }

    /** The system's part for a started service: creates it and hands it the start command. */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            List<ResolveInfo> found = app().getPackageManager().queryIntentServices(intent, 0);
            if (found.isEmpty()) {
                log.add("host: no service here handles " + intent);
                return;
            }
            cn = new ComponentName(found.get(0).serviceInfo.packageName, found.get(0).serviceInfo.name);
        }
        try {
            Class<? extends android.app.Service> cls = (Class<? extends android.app.Service>) Class.forName(cn.getClassName());
            Robolectric.buildService(cls, intent).create().startCommand(0, ++serviceStarts);
        } catch (ClassNotFoundException e) {
            log.add("host: " + cn.getClassName() + " is not in this build");
        }
    }

    private int serviceStarts;

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) { // answered below
                    log.add("host: no activity here handles " + intent);
                }
                return;
            }
            cn = new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
            if (!stack.isEmpty()) {
                stack.peek().pause().stop();
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            stack.push(c);
            c.setup();
        } catch (ClassNotFoundException e) {
            log.add("host: " + cn.getClassName() + " is not in this build");
        }
    }

    /** The user answers a pending permission dialog: allow (or deny when grantPermissions is off). */
    private void answerPermissions() {
        Activity a = top();
        if (a == null) {
            return;
        }
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        if (req == null || req == answered) {
            return;
        }
        answered = req;
        int[] results = new int[req.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grantPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grantPermissions) {
            shadowOf(app()).grantPermissions(req.requestedPermissions);
        }
        log.add("host: permission dialog " + String.join(", ", req.requestedPermissions) + (grantPermissions ? " allowed" : " denied"));
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
    }

    public View find(String idName) {
        Activity a = top();
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        View v = id == 0 ? null : a.getWindow().getDecorView().findViewById(id);
        if (v == null) {
            throw new IllegalArgumentException("no view with id " + idName + " on " + a.getClass().getSimpleName());
        }
        return v;
    }

    public void click(String idName) {
        find(idName).performClick();
        settle();
    }

    public void type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
        settle();
    }

    public void back() {
        top().onBackPressed();
        settle();
    }

    public List<String> takeLog() {
        List<String> l = new ArrayList<>(log);
        log.clear();
        return l;
    }

    /** The texts that the foreground screen shows, one line each, with the view's id where it has one. */
    public List<String> visibleTexts() {
        List<String> out = new ArrayList<>();
        collect(top().getWindow().getDecorView(), out);
        return out;
    }

    private void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) {
                String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
                out.add((id.isEmpty() ? "" : "[" + id + "] ") + s.toString().replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** The list of the popup menu that the app showed last. */
    public ListView popupList() {
        return findList(shadowOf(app()).getLatestPopupWindow().getContentView());
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    public void screenshot(File file) throws Exception {
        View decor = top().getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        file.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}
