package go.socialchains.app.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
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
 * no app state, but for the prefs that a new process would make (newProcessPrefs).
 */
public class Host {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final List<String> log = new ArrayList<>();
    private ShadowActivity.PermissionsRequest answered;
    public boolean grantPermissions = true;

    public Host() {
        lastRunEnds();
        lastTestsCallsEnd();
        newProcessPrefs();
        last = this;
    }

    private static Host last;

    /**
     * The last test's screens end, as they would with its process: they are destroyed, so what
     * they still observe in the app's singletons (a finished upload in FeedsCache, say) is handled
     * by this test's screens alone.
     */
    private static void lastRunEnds() {
        for (boolean top = true; last != null && !last.stack.isEmpty(); top = false) {
            ActivityController<? extends Activity> screen = last.stack.pop();
            try {
                (top ? screen.pause().stop() : screen).destroy();
            } catch (RuntimeException goneWithTheLastApp) {
                // Its app object and looper are the last test's.
            }
        }
        last = null;
    }

    /**
     * Each test has a new application and files, but the app object was made before the test began
     * and its onCreate found the last test's prefs singleton (another app's files, another
     * account). A new process makes one for this app as it starts: it is made here with the
     * constructor that getInstance uses and swapped in at once (were it emptied instead, another
     * thread could make a second one with other keys meanwhile), and handed to the app and to the
     * repositories that keep the one they found when they were made.
     */
    private void newProcessPrefs() {
        go.socialchains.app.manager.SecurePrefsManager prefs = new go.socialchains.app.manager.SecurePrefsManager(app());
        try {
            java.lang.reflect.Field f = go.socialchains.app.manager.SecurePrefsManager.class.getDeclaredField("instanceSecurePrefsManager");
            f.setAccessible(true);
            f.set(null, prefs);
            go.socialchains.app.SocialChainApp.securePrefsManager = prefs;
            for (Object repo : new Object[] {go.socialchains.app.views.search.user.repository.UserSearchDatamanager.Companion.getInstance(),
                    go.socialchains.app.views.notificationScreen.newUI.NotificationRepository.Companion.getInstance(),
                    go.socialchains.app.views.connections.repository.MyConnectionsDataSource.Companion.getInstance(),
                    go.socialchains.app.cache.UserProfileManager.Companion.getInstance()}) {
                java.lang.reflect.Field held = repo.getClass().getDeclaredField("securePrefsManager");
                held.setAccessible(true);
                held.set(repo, prefs);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The last test of this JVM may have left its app waiting for the server (a profile refresh
     * after a change, say). A phone's ended process takes its calls with it; here the answer would
     * land in this test's app (the last account's phone number in this one's sign-in). Its calls
     * end first (at most 20 s): before this test's app is made (LastTestEnds), and again once its
     * screens are destroyed.
     */
    static void lastTestsCallsEnd() {
        long end = System.currentTimeMillis() + 20000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; quiet = inCall() ? 0 : quiet + 1) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Whether another thread is in an OkHttp call of the app, or is an Rx worker still in the app's
     * code (the profile's answer is stored after its call has ended).
     */
    private static boolean inCall() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() == Thread.currentThread()) {
                continue;
            }
            boolean rx = t.getKey().getName().startsWith("RxCachedThreadScheduler");
            for (StackTraceElement frame : t.getValue()) {
                if (frame.getClassName().startsWith("okhttp3.internal.connection.RealCall")
                        || rx && frame.getClassName().startsWith("go.socialchains.app.")) {
                    return true;
                }
            }
        }
        return false;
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

    /**
     * The package as an installer leaves it, and the system's part at process start: signed (the
     * SMS retriever hashes the signature), the manifest's androidx.startup provider run (it
     * initialises WorkManager), the phone's primary storage volume, camera app and media store.
     */
    private void install() {
        if (installed) {
            return;
        }
        installed = true;
        processStart();
        device();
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

    private boolean installed;

    /** Each test has a new application; the libraries' singletons would still hold the last one's. */
    private void processStart() {
        try {
            for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
                java.lang.reflect.Field f = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, null);
            }
            java.lang.reflect.Field startup = androidx.startup.AppInitializer.class.getDeclaredField("sInstance");
            startup.setAccessible(true);
            startup.set(null, null);
            // FileProvider keeps the roots it resolved (a root in the last test's storage).
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, app().getPackageName() + ".androidx-startup");
    }

    /** The phone's storage volume (which holds the public Pictures folder), camera app and media store. */
    private void device() {
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath());
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        PhoneGallery.install();
    }

    /**
     * A picture on the phone: a JPEG of the given file (or, for a file that doesn't exist, one of a
     * plain colour made under that name) in the Pictures folder and the media store. The camera app
     * takes it and the gallery and the system's picker hand it back, until another is named.
     */
    public File picture(File file) throws Exception {
        install();
        picture = PhoneGallery.addPicture(file, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), file.getName()));
        return picture;
    }

    private File picture;

    /** What the system's picker hands back next, in place of the picture (a document, say); null: the picture. */
    public Uri pick;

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
                done.pause();
                ActivityController<? extends Activity> asker = askers.remove(done);
                if (asker != null && asker == stack.peek()) {
                    // The result that the finished activity set goes back to the one that asked.
                    shadowOf(asker.get()).receiveResult(forResult.remove(done), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                }
                done.stop().destroy();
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

    private final java.util.Map<ActivityController<? extends Activity>, ActivityController<? extends Activity>> askers = new java.util.HashMap<>();
    private final java.util.Map<ActivityController<? extends Activity>, Intent> forResult = new java.util.HashMap<>();

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        // Started for a result by the foreground activity: the result goes back to it.
        ActivityController<? extends Activity> asker = null;
        if (!stack.isEmpty()) {
            ShadowActivity.IntentForResult asked = shadowOf(top()).peekNextStartedActivityForResult();
            asker = asked != null && asked.intent.filterEquals(intent) ? stack.peek() : null;
        }
        if (asker != null && deviceApp(intent)) {
            shadowOf(asker.get()).getNextStartedActivityForResult();
            return;
        }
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
            if (asker != null) {
                shadowOf(asker.get()).getNextStartedActivityForResult();
                askers.put(c, asker);
                forResult.put(c, intent);
            }
            c.setup();
        } catch (ClassNotFoundException e) {
            log.add("host: " + cn.getClassName() + " is not in this build");
        }
    }

    /**
     * The phone's own apps, for a request that the foreground activity made for a result: the
     * camera app takes the named picture into the file the app gave it; the gallery and the system's
     * picker hand back the picture (or what {@link #pick} names). With no picture named, the user
     * backs out of them. Says whether it answered.
     */
    private boolean deviceApp(Intent intent) {
        Intent asked = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        String action = asked == null ? null : asked.getAction();
        boolean camera = MediaStore.ACTION_IMAGE_CAPTURE.equals(action);
        if (!camera && !Intent.ACTION_PICK.equals(action) && !Intent.ACTION_GET_CONTENT.equals(action) && !Intent.ACTION_OPEN_DOCUMENT.equals(action)) {
            return false;
        }
        Intent data = null;
        int code = Activity.RESULT_CANCELED;
        try {
            if (camera && picture != null) {
                java.nio.file.Files.copy(picture.toPath(), fileOf(asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).toPath(),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                code = Activity.RESULT_OK;
            } else if (!camera && (pick != null || picture != null)) {
                data = new Intent().setData(pick != null ? pick : PhoneGallery.uriOf(picture));
                code = Activity.RESULT_OK;
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        log.add("host: " + (camera ? "camera" : "picker") + (code == Activity.RESULT_OK ? " answered " + (data == null ? picture.getName() : data.getData()) : ": the user backed out"));
        shadowOf(top()).receiveResult(intent, code, data);
        return true;
    }

    /**
     * The file behind a content URI of the app's file provider, which the camera app writes (as the
     * provider's openFile would give it; this JVM can't hand a file descriptor across).
     */
    private File fileOf(Uri uri) throws ReflectiveOperationException {
        java.lang.reflect.Method strategy = androidx.core.content.FileProvider.class.getDeclaredMethod("getPathStrategy", android.content.Context.class, String.class);
        strategy.setAccessible(true);
        Object paths = strategy.invoke(null, app(), uri.getAuthority());
        java.lang.reflect.Method file = paths.getClass().getMethod("getFileForUri", Uri.class);
        file.setAccessible(true);
        return (File) file.invoke(paths, uri);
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
            if (java.util.Arrays.asList(req.requestedPermissions).contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Android's documented implicit grant: an app holding write storage may read it too.
                shadowOf(app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
        log.add("host: permission dialog " + String.join(", ", req.requestedPermissions) + (grantPermissions ? " allowed" : " denied"));
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
    }

    /** The view with this id: in the windows over the activity (dialogs, sheets, popups), topmost first, then in the activity. */
    public View find(String idName) {
        Activity a = top();
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        List<View> windows = windows();
        View v = null;
        for (int i = windows.size() - 1; id != 0 && v == null && i >= 0; i--) {
            View w = windows.get(i).findViewById(id);
            v = w != null && (w.isShown() || i == 0) ? w : null;
        }
        if (v == null) {
            throw new IllegalArgumentException("no view with id " + idName + " on " + a.getClass().getSimpleName());
        }
        return v;
    }

    /** Whether the screen shows a view with this id. */
    public boolean shows(String idName) {
        try {
            return top() != null && find(idName).isShown();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * The user's tap: on the view with this id, or else on what shows this text (as a screen shows
     * it, in any case) in the topmost window that shows it. A row of a list is pressed as a list
     * item, a text inside a clickable view presses that view, and a toolbar menu item is chosen
     * from the activity's options menu.
     */
    public void click(String idOrText) {
        View v = null;
        try {
            v = find(idOrText);
        } catch (IllegalArgumentException notAnId) {
            v = showing(idOrText);
            if (v == null) {
                if (!menuItem(idOrText.trim())) {
                    throw new IllegalArgumentException("no view with id or text '" + idOrText + "' on " + top().getClass().getSimpleName() + ": " + visibleTexts());
                }
                settle();
                return;
            }
            press(v);
            settle();
            return;
        }
        v.performClick();
        settle();
    }

    /** The view that shows this text in the topmost window that shows it, or null. */
    private View showing(String text) {
        List<View> windows = windows();
        View v = null;
        for (int i = windows.size() - 1; v == null && i >= 0; i--) {
            v = withText(windows.get(i), text.trim());
        }
        return v;
    }

    /** The user's long press (a second's touch) on what shows this text, a chat message say. */
    public void hold(String text) {
        View v = showing(text);
        if (v == null) {
            throw new IllegalArgumentException("no view with text '" + text + "' on " + top().getClass().getSimpleName() + ": " + visibleTexts());
        }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        run(1);
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** The user's tap on row n (from 1) of the list with this id, as on a picture that shows no text. */
    public void row(String listId, int n) {
        View list = find(listId);
        if (list instanceof AdapterView) {
            AdapterView<?> a = (AdapterView<?>) list;
            a.performItemClick(a.getChildAt(n - 1 - a.getFirstVisiblePosition()), n - 1, a.getItemIdAtPosition(n - 1));
        } else {
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder =
                    ((androidx.recyclerview.widget.RecyclerView) list).findViewHolderForAdapterPosition(n - 1);
            if (holder == null) {
                throw new IllegalArgumentException("the list " + listId + " shows no row " + n);
            }
            View tap = clickable(holder.itemView);
            (tap == null ? holder.itemView : tap).performClick();
        }
        settle();
    }

    private static View clickable(View v) {
        if (v.hasOnClickListeners()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = clickable(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View withText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void press(View v) {
        for (View at = v; at.getParent() instanceof View; at = (View) at.getParent()) {
            View parent = (View) at.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(at);
                list.performItemClick(at, position, list.getItemIdAtPosition(position));
                return;
            }
            if (at.hasOnClickListeners() || at.isClickable() || parent instanceof androidx.recyclerview.widget.RecyclerView) {
                at.performClick();
                return;
            }
        }
        v.performClick();
    }

    /** The options menu (the toolbar's items and its overflow) as the activity makes it now; chooses the item with this title. */
    private boolean menuItem(String title) {
        Activity a = top();
        Menu menu = new androidx.appcompat.view.menu.MenuBuilder(a);
        if (!a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu) || !a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)) {
            return false;
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && item.getTitle() != null && item.getTitle().toString().trim().equalsIgnoreCase(title)) {
                a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item); // the app may answer false and still act
                return true;
            }
        }
        return false;
    }

    /**
     * The foreground activity's window, then the windows shown over it (its dialogs, sheets and
     * popups) in the order they opened; a dialog that it showed before its own window was added
     * (in onCreate) is over it too.
     */
    public List<View> windows() {
        List<View> out = new ArrayList<>();
        View decor = top().getWindow().getDecorView();
        out.add(decor);
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            List<?> all = new ArrayList<>((List<?>) views.get(global));
            int at = all.indexOf(decor);
            for (int i = 0; i < all.size(); i++) {
                View w = (View) all.get(i);
                if (i != at && w.isShown() && (i > at || activityOf(w.getContext()) == top())) {
                    out.add(w);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private static Activity activityOf(android.content.Context c) {
        while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    public void type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
        settle();
    }

    public void back() {
        top().onBackPressed();
        settle();
    }

    /** Turns the phone: the system re-creates the top activity and its fragments. */
    public void rotate() {
        stack.peek().recreate();
        settle();
    }

    public List<String> takeLog() {
        List<String> l = new ArrayList<>(log);
        log.clear();
        return l;
    }

    /** The texts that the foreground screen and the windows over it show, one line each, with the view's id where it has one. */
    public List<String> visibleTexts() {
        List<String> out = new ArrayList<>();
        for (View w : windows()) {
            collect(w, out);
        }
        return out;
    }

    private void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            // Text in a transparent colour shows nothing (the walkthrough's page dots).
            if (s != null && s.length() > 0 && android.graphics.Color.alpha(t.getCurrentTextColor()) > 0) {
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
