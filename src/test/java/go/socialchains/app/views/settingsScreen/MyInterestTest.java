package go.socialchains.app.views.settingsScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import go.socialchains.app.R;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.Session;
import go.socialchains.app.views.Fragments.Profile.MyInterest.MyInterest;
import go.socialchains.app.views.homeScreen.newUI.HomeActivity;
import go.socialchains.app.views.profile.MyInfoActivity;

/**
 * Jobs 4.3 (edit my interests) and 4.2 (my profile shows the server's values) against the REST stand-in (users/me in stubs/server/rest_stub.py).
 * No activity of the app hosts the MyInterest fragment, so it is hosted here in a plain activity
 * that gives it the toolbar it looks up on its host (title, save icon and the icons it hides).
 */
@RunWith(RobolectricTestRunner.class)
public class MyInterestTest {

    @BeforeClass
    public static void device() {
        Device.install();
    }

    /** A plain host for the fragment: the shared toolbar (R.id.toolbar_with_menu_buttons) above it. */
    public static class InterestScreen extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            LinearLayout page = new LinearLayout(this);
            page.setOrientation(LinearLayout.VERTICAL);
            LinearLayout toolbar = new LinearLayout(this);
            toolbar.setId(R.id.toolbar_with_menu_buttons);
            for (int id : new int[] {R.id.title, R.id.tvMessageOption, R.id.Contact_notificationsCount}) {
                TextView t = new TextView(this);
                t.setId(id);
                toolbar.addView(t);
            }
            for (int id : new int[] {R.id.notificationIcon, R.id.saveProfileIcon, R.id.searchIcon, R.id.Contact_notificationIcon, R.id.filterContactsIcon}) {
                ImageView i = new ImageView(this);
                i.setId(id);
                toolbar.addView(i);
            }
            page.addView(toolbar);
            FrameLayout container = new FrameLayout(this);
            container.setId(View.generateViewId());
            page.addView(container);
            setContentView(page);
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(container.getId(), new MyInterest()).commitNow();
            }
        }
    }

    private static void openInterests(Host host) {
        host.top().startActivity(new Intent(host.app(), InterestScreen.class));
        host.run(1);
        assertEquals(InterestScreen.class, host.top().getClass());
    }

    /** The user picks the interest with this label from the spinner. */
    @SuppressWarnings("unchecked")
    private static void pickInterest(Host host, String label) {
        Spinner spinner = (Spinner) host.find("interestsSpinner");
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (label.equals(((Map.Entry<String, String>) spinner.getAdapter().getItem(i)).getValue())) {
                spinner.setSelection(i);
                host.run(0.5);
                return;
            }
        }
        throw new AssertionError("no interest " + label);
    }

    /** The items of a JSON list in order (the app keeps the choices as a set, in no order). */
    private static String sorted(JSONArray a) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getString(i));
        }
        Collections.sort(out);
        return out.toString();
    }

    private static void tapDialogButton(Host host, String text) {
        ViewGroup decor = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        decor.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof Button) {
                v.performClick();
                host.run(1);
                return;
            }
        }
        throw new AssertionError("no button " + text + " in " + Screens.dialogTexts());
    }

    /**
     * 4.3: with sports in the profile (saved from elsewhere: the app has no sports picker), the
     * interests and "looking for" chosen here are sent with them, stored, and shown again.
     */
    @Test
    public void interestsAreSavedAndShownAgain() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        Session.put("users/me", "{\"sports\":[\"Tennis\",\"Golf\"]}", host);
        host.launch(); // home refreshes the stored profile
        assertTrue("the profile's sports reach the app", host.until(() -> PreferenceManager.getList("sports").size() == 2, 60));

        openInterests(host);
        pickInterest(host, "Reading");
        pickInterest(host, "Yoga");
        host.type("politicalInterests", "Centrist");
        host.type("lookingFor", "Chess partners");
        host.click("saveProfileIcon");
        assertTrue(Screens.dialogTexts().toString(), host.until(() -> Screens.dialogTexts().contains("Profile updated Successfully"), 60));

        JSONObject me = Screens.get(host, "users/me");
        assertEquals("[GOLF, TENNIS]", sorted(me.getJSONArray("sports")));
        assertEquals("[READING, YOGA]", sorted(me.getJSONArray("interests")));
        assertEquals("Centrist", me.getString("political_interests"));
        assertEquals("Chess partners", me.getString("iam_looking_for"));

        tapDialogButton(host, "OK");
        assertEquals(HomeActivity.class, host.top().getClass());
        host.run(2);
        openInterests(host);
        View labels = host.find("label_interests");
        List<String> shown = Screens.texts(labels);
        Collections.sort(shown); // the app keeps the choices as a set
        assertEquals("[Reading, Yoga]", shown.toString());
        assertEquals("Chess partners", ((TextView) host.find("lookingFor")).getText().toString());
        assertEquals("Centrist", ((TextView) host.find("politicalInterests")).getText().toString());
    }

    /** Rule of 4.3: without sports in the profile nothing is sent; the user is told to select sports. */
    @Test
    public void withoutSportsNothingIsSent() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        openInterests(host);
        pickInterest(host, "Reading");
        host.type("lookingFor", "Chess partners");
        host.click("saveProfileIcon");
        host.run(2);
        assertEquals("Select sports", Screens.toast());
        assertEquals(0, Screens.get(host, "users/me").getJSONArray("interests").length());
        assertEquals("", Screens.get(host, "users/me").getString("iam_looking_for"));
    }

    /** 4.2: "My profile" shows what the server holds, here saved outside the app (the same account elsewhere). */
    @Test
    public void myProfileShowsWhatWasSavedElsewhere() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        Session.put("users/me", "{\"about_me\":\"Teacher in Pune\",\"interests\":[\"Reading\",\"Yoga\"]}", host);
        host.launch(); // home refreshes the stored profile
        assertTrue("the profile reaches the app", host.until(() -> "Teacher in Pune".equals(PreferenceManager.getString("about_me")), 60));

        host.click("navigation_menu");
        host.run(2);
        Screens.tapRow(host, "menu_list", "My profile");
        assertEquals(MyInfoActivity.class, host.top().getClass());
        assertEquals("Teacher in Pune", ((TextView) host.find("aboutMe")).getText().toString());
        List<String> shown = Screens.texts(host.find("label_interests"));
        Collections.sort(shown); // the app keeps the choices as a set
        assertEquals("[READING, YOGA]", shown.toString());
    }
}
