package go.socialchains.app.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import go.socialchains.app.R;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.Session;

/**
 * Jobs 5.12 to 5.22 (circles, their members and roles, invitations, the hierarchy, broadcasts,
 * developer tools) through the app's screens from home, against the REST stand-in; a second
 * account acts through the stand-in with its own token.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleScreensTest {

    @BeforeClass
    public static void device() {
        Device.install();
    }

    /**
     * The process ends with its prefs singleton (as MediaPostTest.processEnds): the next test's
     * application would keep this test's, where the fetched profile (meProfileId) would go.
     */
    @After
    public void processEnds() throws Exception {
        java.lang.reflect.Field f = SecurePrefsManager.class.getDeclaredField("instanceSecurePrefsManager");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** A second account, signed in through the stand-in's sign-in routes. */
    static final class Other {
        String token;
        String id;
        String jid;

        Other() {
        }

        Other(String name) throws Exception {
            String phone = Session.newPhone();
            call("POST", "https://go.exampleapp.example/api/v1/login/", null,
                    "{\"phone\":\"" + phone + "\",\"country_code\":\"91\"}");
            JSONObject login = new JSONObject(call("POST", "https://go.exampleapp.example/api/v1/login_otp/", null,
                    "{\"phone\":\"" + phone + "\",\"country_code\":\"91\",\"otp\":\"" + Session.printedCode(phone) + "\"}"));
            token = "JWT " + login.getString("token");
            id = String.valueOf(login.getInt("user_id"));
            jid = login.getString("jid");
            api("PUT", "users/me", "{\"name\":\"" + name + "\",\"user_type\":\"individual\"}");
        }

        String api(String method, String path, String json) throws Exception {
            return call(method, "https://go.exampleapp.example/a/" + id + "/api/v1/" + path, token, json);
        }

        /** The circles that this account's circle list (GetAllGroupsJob) gets. */
        JSONArray circles() throws Exception {
            return new JSONObject(api("GET", "groups/?version=v2", null)).getJSONArray("results");
        }
    }

    public static String call(String method, String url, String token, String json) throws Exception {
        return Session.call(method, url, token, json);
    }

    /** The signed-in user of the host, as the stand-in knows them. */
    static Other me(Host host) throws Exception {
        SecurePrefsManager prefs = SecurePrefsManager.Companion.getInstance(host.app());
        Other me = new Other();
        me.token = prefs.getString("token");
        me.id = prefs.getString("userId");
        return me;
    }

    static JSONObject circleNamed(JSONArray circles, String name) throws Exception {
        for (int i = 0; i < circles.length(); i++) {
            if (circles.getJSONObject(i).getString("name").equals(name)) {
                return circles.getJSONObject(i);
            }
        }
        return null;
    }

    /** Home's chat tab, its "Circle" page, the round "+" button, then a row of its sheet. */
    static void circleSheet(Host host, int row) {
        ((TabLayout) host.find("tabs")).getTabAt(1).select();
        host.run(1);
        host.click("fabCircleOption");
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        host.run(1);
    }

    /** Taps the row with this text in the list of the dialog on top. */
    static void pickInDialog(Host host, String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView list = d.findViewById(R.id.rvList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.tvCatName);
            if (((android.widget.TextView) row).getText().toString().equals(text)) {
                row.performClick();
                host.run(0.5);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in the dialog");
    }

    /** The circle form from home, filled and sent: name, the first topic, public or private. */
    static void createCircle(Host host, String name, boolean isPublic) {
        circleSheet(host, R.id.tvCreateCircle);
        host.type("etCircleName", name);
        host.click("rlCircleCategoryBg");
        assertTrue(host.until(() -> host.visibleTexts().contains("[tvCatName] Arts"), 30));
        pickInDialog(host, "Arts");
        if (isPublic) {
            host.click("rbPublic");
        }
        host.click("btnCreate");
        assertTrue(host.visibleTexts().toString(), host.until(() -> host.top() instanceof ConversationActivity
                && host.visibleTexts().contains("[title] " + name), 60));
    }

    /** Taps the first row of a list on the screen that shows this text, once the list (from the server) shows it. */
    static void tapRow(Host host, String text) {
        host.until(() -> findRow(host.top().getWindow().getDecorView(), text) != null, 30);
        View row = findRow(host.top().getWindow().getDecorView(), text);
        if (row == null) {
            throw new AssertionError("no row " + text + " on " + host.top().getClass().getSimpleName() + ": " + host.visibleTexts());
        }
        row.performClick();
        host.run(1);
    }

    private static View findRow(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v.getParent() instanceof RecyclerView && hasText(v, text)) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findRow(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (hasText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the option with this text in the list of the dialog on top. */
    static void pickOption(Host host, int listId, String text) {
        android.widget.ListView list = ShadowDialog.getLatestDialog().findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (hasText(item, text)) {
                list.performItemClick(item, i, i);
                host.run(2);
                return;
            }
        }
        throw new AssertionError("no option " + text);
    }

    /** Waits until the member screen closes, as it does once the server took a role change. */
    private static void memberScreenCloses(Host host) {
        assertTrue(host.visibleTexts().toString(), host.until(() -> host.top() instanceof NewCircleDetailActivity, 30));
    }

    @Test
    public void aMemberIsMadeAdminAndThenRemoved() throws Exception {
        Other ravi = new Other("Ravi Kumar");
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        createCircle(host, "Book circle", true);
        JSONObject circle = circleNamed(me(host).circles(), "Book circle");
        assertNotNull(circle);
        // Ravi joins the public circle, as Discover's join sends it.
        ravi.api("PUT", "groups/" + circle.getInt("id") + "/", "{\"id\":" + circle.getInt("id") + ",\"name\":\"Book circle\","
                + "\"created_by\":" + circle.getInt("created_by") + ",\"groupusers\":[{\"connected\":\"" + ravi.jid
                + "\",\"is_admin\":false,\"is_owner\":false,\"is_moderator\":false,\"is_user\":true,\"role\":40}]}");
        assertEquals(40, circleNamed(ravi.circles(), "Book circle").getInt("role"));

        System.out.println("chat2: " + host.top() + " " + host.visibleTexts());
        host.click("llHeaderClick");
        host.run(2);
        assertEquals(NewCircleDetailActivity.class, host.top().getClass());
        host.click("llCircleMembers");
        host.run(1);
        assertEquals(CircleMemberListActivity.class, host.top().getClass());
        ((TabLayout) host.find("tabLayout")).getTabAt(1).select();
        // Made moderator, then no longer, on the Moderators page (5.16).
        tapRow(host, "Ravi Kumar");
        pickOption(host, R.id.listViewList, "Make Moderator");
        memberScreenCloses(host);
        assertEquals(30, circleNamed(ravi.circles(), "Book circle").getInt("role"));
        host.click("llCircleMembers");
        host.run(1);
        ((TabLayout) host.find("tabLayout")).getTabAt(2).select();
        tapRow(host, "Ravi Kumar");
        pickOption(host, R.id.listViewList, host.app().getString(R.string.txt_remove_moderator));
        memberScreenCloses(host);
        assertEquals(40, circleNamed(ravi.circles(), "Book circle").getInt("role"));
        host.click("llCircleMembers");
        host.run(1);
        ((TabLayout) host.find("tabLayout")).getTabAt(1).select();
        tapRow(host, "Ravi Kumar");
        pickOption(host, R.id.listViewList, "Make Admin");
        memberScreenCloses(host);
        JSONObject seen = circleNamed(ravi.circles(), "Book circle");
        assertEquals(20, seen.getInt("role"));
        assertTrue(seen.getBoolean("is_admin"));

        // The member screen closes after a role change: open it again, on its Admins page.
        host.click("llCircleMembers");
        tapRow(host, "Ravi Kumar");
        pickOption(host, R.id.listViewList, "Remove Member");
        memberScreenCloses(host);
        assertEquals(null, circleNamed(ravi.circles(), "Book circle"));
    }

    @Test
    public void aCircleIsCreatedFromHomeAndAnEmptyNameIsRefused() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        circleSheet(host, R.id.tvCreateCircle);
        assertEquals(NewCircleInOneActivity.class, host.top().getClass());

        host.click("btnCreate");
        assertEquals(host.app().getString(R.string.msg_empty_circle_name), ShadowToast.getTextOfLatestToast());
        Other asha = me(host);

        host.type("etCircleName", "Garden club");
        host.click("rlCircleCategoryBg");
        assertTrue(host.until(() -> host.visibleTexts().contains("[tvCatName] Arts"), 30));
        pickInDialog(host, "Arts");
        host.click("btnCreate");
        assertTrue(host.visibleTexts().toString(), host.until(() -> host.top() instanceof ConversationActivity
                && host.visibleTexts().contains("[title] Garden club"), 60));
        JSONObject circle = circleNamed(asha.circles(), "Garden club");
        assertNotNull(circle);
        assertEquals(10, circle.getInt("role"));
        assertEquals(ConversationActivity.class, host.top().getClass());

        // Circle info: the invite link, a URL with the link name that the server gave and the
        // sharer's profile id, with its QR code.
        host.click("llHeaderClick");
        host.run(2);
        assertEquals(NewCircleDetailActivity.class, host.top().getClass());
        host.click("btnShareInviteLink");
        host.run(1);
        assertEquals(CircleInviteQrCodeActivity.class, host.top().getClass());
        String link = "https://go.chatnet.example/deeplink.html/?c=" + circle.getString("link") + "/?q="
                + SecurePrefsManager.Companion.getInstance(host.app()).getString("meProfileId");
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().stream().anyMatch(t -> t.contains(link)));
        assertTrue(((android.widget.ImageView) host.find("imgQrCode")).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        host.back();
        host.run(1);

        // The chief admin deletes the circle.
        host.click("tvExitOrDelete");
        ShadowDialog.getLatestDialog().findViewById(R.id.tvExitOrDelete).performClick();
        assertTrue("the screen closes when the server took the change", host.until(() -> !(host.top() instanceof NewCircleDetailActivity), 30));
        assertEquals(null, circleNamed(asha.circles(), "Garden club"));
        // Home's refresh, which the deletion starts, ends before the process does (see processEnds):
        // its threads would otherwise make the next test's prefs singleton.
        host.run(3);
    }

    /** Ravi shares his circle's invite link; Asha opens it, sees the circle and joins it (5.19). */
    @Test
    public void aCircleIsJoinedByItsInviteLink() throws Exception {
        Other ravi = new Other("Ravi Kumar");
        JSONObject circle = new JSONObject(ravi.api("POST", "groups/", "{\"name\":\"Chess club\",\"topic\":[1],\"privacy\":\"1\",\"circle_type\":2}"));
        // The link as his app shares it (circle details, "Share invite link").
        String link = RuntimeEnvironment.getApplication().getString(R.string.circle_deep_link) + circle.getString("link")
                + "/?q=" + new JSONObject(ravi.api("GET", "users/me/", null)).getString("id");
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");

        // Tapped in another app, the link opens this one, which shows the circle to join.
        host.app().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(host.until(() -> host.top() instanceof ConversationActivity, 30));
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("[title] Chess club"));
        host.click("btnJoin");
        String joined = host.app().getString(R.string.msg_joined_circle);
        assertTrue(ShadowToast.getTextOfLatestToast(), host.until(() -> joined.equals(ShadowToast.getTextOfLatestToast()), 30));
        assertEquals(40, circleNamed(me(host).circles(), "Chess club").getInt("role"));

        // Ravi's circle lists her among those who joined by an invitation.
        host.run(2);
        host.click("imgMainMenu");
        go.socialchains.app.chat.server.ChatMediaTest.chooseFromPopup(host, "itemInvitedMember");
        assertEquals(InvitedMembersActivity.class, host.top().getClass());
        assertTrue(host.visibleTexts().toString(), host.until(() -> host.visibleTexts().contains("Joined (1)"), 30));
        // Turned, the page asks again and shows the same.
        host.rotate();
        assertTrue(host.visibleTexts().toString(), host.until(() -> host.visibleTexts().contains("Joined (1)"), 30));
    }
}
