package go.socialchains.app.chat.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import go.socialchains.app.R;
import go.socialchains.app.cache.UserProfileManager;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.activity.ConversationActivity;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.chat.activity.CircleScreensTest;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.Session;

/**
 * Job 5.3, the circle tab of the chat home (CircleFragment and its rows): another account's circle
 * reaches a member's list on a pull to refresh and opens; a row's long-press menu pins, exits and
 * deletes. The other account acts through the REST stand-in with its own token.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleListTest {

    @BeforeClass
    public static void device() {
        Device.install();
    }

    /** An account at the REST stand-in: signed in there with its own number, or the host's user. */
    static final class Account {
        String token;
        String id;
        String phone;
        String jid;

        static Account signIn(String name) throws Exception {
            String phone = Session.newPhone();
            call("POST", "https://go.exampleapp.example/api/v1/login/", null,
                    "{\"phone\":\"" + phone + "\",\"country_code\":\"91\"}");
            JSONObject login = new JSONObject(call("POST", "https://go.exampleapp.example/api/v1/login_otp/", null,
                    "{\"phone\":\"" + phone + "\",\"country_code\":\"91\",\"otp\":\"" + Session.printedCode(phone) + "\"}"));
            Account a = new Account();
            a.token = "JWT " + login.getString("token");
            a.id = String.valueOf(login.getInt("user_id"));
            a.phone = phone;
            a.jid = login.getString("jid");
            a.api("PUT", "users/me/", "{\"name\":\"" + name + "\",\"user_type\":\"individual\"}");
            return a;
        }

        static Account of(Host host) {
            SecurePrefsManager prefs = SecurePrefsManager.Companion.getInstance(host.app());
            Account a = new Account();
            a.token = prefs.getString("token");
            a.id = prefs.getString("userId");
            return a;
        }

        String api(String method, String path, String json) throws Exception {
            return call(method, "https://go.exampleapp.example/a/" + id + "/api/v1/" + path, token, json);
        }

        /** A circle made as the circle form sends it; it answers with the server's circle. */
        JSONObject createCircle(String name, String privacy, int circleType) throws Exception {
            return new JSONObject(api("POST", "groups/", "{\"name\":\"" + name + "\",\"topic\":[1],\"sites\":[],\"link\":\"\","
                    + "\"description\":\"\",\"image\":\"\",\"privacy\":\"" + privacy + "\",\"permission\":false,\"circle_type\":"
                    + circleType + ",\"created_by\":" + id + "}"));
        }

        /** Adds a member as the circle's add-member screen sends it. */
        void addMember(JSONObject circle, String jid) throws Exception {
            api("PUT", "groups/" + circle.getInt("id") + "/", "{\"id\":" + circle.getInt("id") + ",\"name\":\""
                    + circle.getString("name") + "\",\"created_by\":" + id + ",\"groupusers\":[{\"connected\":\"" + jid
                    + "\",\"is_admin\":false,\"is_owner\":false,\"is_moderator\":false,\"is_user\":true,\"role\":40}]}");
        }

        /** The names of the circle's members, as the server lists them. */
        String members(JSONObject circle) throws Exception {
            JSONArray all = new JSONObject(api("GET", "groups/" + circle.getInt("id") + "/users/?version=v2", null)).getJSONArray("results");
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < all.length(); i++) {
                out.append(all.getJSONObject(i).getString("name")).append(';');
            }
            return out.toString();
        }

        /** The names of this account's circles (what GetAllGroupsJob gets). */
        String circles() throws Exception {
            JSONArray all = new JSONObject(api("GET", "groups/?version=v2", null)).getJSONArray("results");
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < all.length(); i++) {
                out.append(all.getJSONObject(i).getString("name")).append(';');
            }
            return out.toString();
        }
    }

    static String call(String method, String url, String token, String json) throws Exception {
        return CircleScreensTest.call(method, url, token, json);
    }

    /** Home's chat tab on the given page: 0 DM, 1 Circle, 2 Discover. */
    static void chatPage(Host host, int page) {
        ((TabLayout) host.find("tabs")).getTabAt(page).select();
        host.run(1);
    }

    /**
     * The account's own phone signs in on the app (launch, walkthrough, number, printed code), and
     * home opens again from the launcher, as Session.signInRegistered does for a new number.
     */
    static void signInOnTheApp(Host host, Account a) throws Exception {
        Session.signIn(host, a.phone);
        UserProfileManager.Companion.getInstance().getUserProfile();
        host.run(2);
        host.launch();
        host.run(4);
    }

    /** The row of the circle list that shows this name, or null. */
    static View circleRow(Host host, String name) {
        RecyclerView list = (RecyclerView) host.find("rvListFilter");
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tvName);
            if (t != null && name.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Long-presses the row and picks the item with this title from its popup menu. */
    static void rowMenu(Host host, String name, String title) {
        circleRow(host, name).performLongClick();
        host.run(0.5);
        ListView list = host.popupList();
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MenuItem && title.equals(((MenuItem) item).getTitle().toString())) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                host.run(1);
                return;
            }
            seen.append(item).append(';');
        }
        throw new AssertionError("no " + title + " in the menu: " + seen);
    }

    /** Taps the action button (Exit or Delete) of the confirmation on top. */
    static String confirm(Host host) {
        TextView action = ShadowDialog.getLatestDialog().findViewById(R.id.tvExitOrDelete);
        String label = action.getText().toString();
        action.performClick();
        host.run(1);
        return label;
    }

    @Test
    public void aMemberSeesAnotherAccountsCircleOpensPinsAndExitsIt() throws Exception {
        Account bala = Account.signIn("Bala Iyer");
        Account asha = Account.signIn("Asha Rao");
        JSONObject circle = asha.createCircle("Hill walkers", "2", 2);
        asha.addMember(circle, bala.jid);

        // Bala signs in on the app: the sign-in loads his circles (GetAllGroupsJob).
        Host host = new Host();
        signInOnTheApp(host, bala);
        chatPage(host, 1);
        assertTrue("the circle tab lists Asha's circle: " + host.visibleTexts(),
                host.until(() -> circleRow(host, "Hill walkers") != null, 60));
        View row = circleRow(host, "Hill walkers");
        assertEquals("2 members", ((TextView) row.findViewById(R.id.tvLastMsg)).getText().toString());
        assertEquals("a member has no role label", View.GONE, row.findViewById(R.id.tvRole).getVisibility());
        assertEquals("private", View.VISIBLE, row.findViewById(R.id.imgPrivacy).getVisibility());
        View page = (View) host.find("sRefreshLayout").getParent();
        assertFalse("the empty view is gone", page.findViewById(R.id.llEmptyView).isShown());

        row.performClick();
        host.run(2);
        assertEquals(ConversationActivity.class, host.top().getClass());
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("[title] Hill walkers"));
        host.back();
        host.run(1);

        rowMenu(host, "Hill walkers", "Pin Circle");
        assertEquals("the row shows its pin", View.VISIBLE, circleRow(host, "Hill walkers").findViewById(R.id.imgPin).getVisibility());

        rowMenu(host, "Hill walkers", "Exit Circle");
        assertEquals("Exit", confirm(host));
        assertTrue("Bala left the circle at the server", host.until(() -> {
            try {
                return !asha.members(circle).contains("Bala Iyer");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 30));
        assertEquals("Asha Rao;", asha.members(circle));
    }

    @Test
    public void theChiefAdminDeletesACircleFromTheList() throws Exception {
        Account asha = Account.signIn("Asha Rao");
        asha.createCircle("Book club", "1", 2);
        Host host = new Host();
        signInOnTheApp(host, asha);
        chatPage(host, 1);
        assertTrue(host.visibleTexts().toString(), host.until(() -> circleRow(host, "Book club") != null, 60));
        assertEquals(host.app().getString(R.string.txtChiefAdmin),
                ((TextView) circleRow(host, "Book club").findViewById(R.id.tvRole)).getText().toString());

        rowMenu(host, "Book club", "Delete Circle");
        assertEquals("Delete", confirm(host));
        assertTrue("the circle is gone at the server", host.until(() -> {
            try {
                return !asha.circles().contains("Book club");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 30));
        assertTrue("and from the list", host.until(() -> circleRow(host, "Book club") == null, 10));
        assertNull(circleRow(host, "Book club"));
    }
}
