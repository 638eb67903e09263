/*
 * Runs the older connection screens in Robolectric and checks their effects on the server. Each
 * test has two kinds of account. One is a Host that runs the app signed in as one user. The others
 * are Accounts registered directly, which call the REST API themselves. Screens are started from
 * intents, hosted in MyConnectionsScreen, or reached by tapping from home, then driven through
 * their views and popup menus. Each test checks both the texts on screen and what the other
 * account's API returns. Names and queries carry the value of tag(), and the helpers at the end
 * wrap searching, row menus and direct API calls.
 */
package go.socialchains.app.views.connections;

import static go.socialchains.app.views.connections.ConnectionsTest.Account;
import static go.socialchains.app.views.connections.ConnectionsTest.clickInRow;
import static go.socialchains.app.views.connections.ConnectionsTest.prefs;
import static go.socialchains.app.views.connections.ConnectionsTest.signedIn;
import static go.socialchains.app.views.connections.ConnectionsTest.start;
import static go.socialchains.app.views.connections.ConnectionsTest.tag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

import go.socialchains.app.R;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.Session;
import go.socialchains.app.views.Fragments.MyConnections.MyConnections;
import go.socialchains.app.views.ReferEarnActivity;
import go.socialchains.app.views.addNewConnections.addNewConnections;
import go.socialchains.app.views.homeScreen.newUI.ui.refer.ReferContactsScreen;
import go.socialchains.app.views.notificationScreen.NotificationsFragment;
import go.socialchains.app.views.notificationScreen.notificationScreen;
import go.socialchains.app.views.searchUsersScreen.searchUsersScreen;
import go.socialchains.app.views.userProfileScreen.UserProfileScreen;

/**
 * The older screens of area 3 that stand beside the newer ones (ConnectionsTest) for the same
 * jobs: people search and a request from it (searchUsersScreen, addNewConnections), a profile
 * (UserProfileScreen), the notifications with a waiting request (notificationScreen,
 * NotificationsFragment), the connections list (MyConnections) and the referral link
 * (ReferContactsScreen). No screen of the app opens the first four, so they start from their
 * intents; no activity hosts MyConnections, so it is hosted here (MyConnectionsScreen); the refer
 * screen is walked to from home.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyConnectionScreensTest {

    /**
     * Sets the device up once for the class, before any test builds a Host or registers an
     * Account.
     */
    @BeforeClass
    public static void device() {
        Device.install();
    }

    /**
     * Asha, signed in on the host, asks for Bala from searchUsersScreen and then for Chitra from
     * addNewConnections. Each request must then be the only one waiting on that receiver's
     * get_connections list, under Asha's name.
     */
    @Test
    public void bothOlderSearchScreensSendARequestThatTheOtherAccountReceives() throws Exception {
        String tag = tag();
        Account bala = Account.register("Bala " + tag);
        Account chitra = Account.register("Chitra " + tag);
        Host a = signedIn("Asha " + tag);
        start(a, searchUsersScreen.class);
        search(a, "bala " + tag);
        // visibleTexts holds entries of the form "[viewId] text". The failure message prints them
        // all so a missing row shows what was on screen instead.
        assertTrue(a.visibleTexts().toString(), a.visibleTexts().contains("[userName] Bala " + tag));
        // The query carries the tag, so exactly one result means only this test's Bala matched.
        assertTrue(a.visibleTexts().contains("[resultCount] 1"));
        // This short rowMenu form opens the row's menuOptions button.
        rowMenu(a, "usersRecyclerview", "Bala " + tag, R.id.connectUser);
        // The toast is the screen's only sign that the request went through; until polls it with
        // 60 as its limit.
        assertTrue(a.until(() -> "Connection request sent".equals(ShadowToast.getTextOfLatestToast()), 60));
        // onlyRequestTo also fails unless exactly one request waits for Bala.
        assertEquals("Asha " + tag, onlyRequestTo(bala));

        // The one that the older my-connections list opens.
        a.back();
        start(a, addNewConnections.class);
        search(a, "chitra " + tag);
        assertTrue(a.visibleTexts().toString(), a.visibleTexts().contains("[userName] Chitra " + tag));
        // Without this reset, the toast left from Bala's request would satisfy the next wait at
        // once.
        ShadowToast.reset();
        // This screen's result list has a different id from searchUsersScreen's list.
        rowMenu(a, "myConnectionRecyclerview", "Chitra " + tag, R.id.connectUser);
        assertTrue(a.until(() -> "Connection request sent".equals(ShadowToast.getTextOfLatestToast()), 60));
        assertEquals("Asha " + tag, onlyRequestTo(chitra));
    }

    /**
     * The profession is set through Devi's own API before Asha opens her profile. The screen
     * therefore has to fetch it from the server.
     */
    @Test
    public void theOlderProfileScreenShowsTheOtherAccount() throws Exception {
        String tag = tag();
        Account devi = Account.register("Devi " + tag);
        devi.call("PUT", devi.api("users/me/"), "{\"profession\":\"Architect\"}");
        Host a = signedIn("Asha " + tag);
        // The intent is started from the application context, which Android only allows with
        // FLAG_ACTIVITY_NEW_TASK. The screen finds the profile through the createdBy extra, given
        // as Devi's profileId in text form.
        a.app().startActivity(new Intent(a.app(), UserProfileScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("createdBy", String.valueOf(devi.profileId)));
        // The title arrives once the profile loads. The remaining fields are read only after it
        // shows.
        assertTrue(a.until(() -> a.visibleTexts().contains("[title] Devi " + tag), 60));
        assertEquals(UserProfileScreen.class, a.top().getClass());
        assertTrue(a.visibleTexts().toString(), a.visibleTexts().contains("[professionDetails] Architect"));
        assertTrue(a.visibleTexts().contains("[userPhoneNo] " + devi.phone));
    }

    /**
     * Esha sends Asha a request through the API. Then both the notifications fragment and the
     * notification activity must list it, and accepting it in the activity must connect the two
     * accounts.
     */
    @Test
    public void bothOlderNotificationListsShowARequestAndTheScreenAcceptsIt() throws Exception {
        String tag = tag();
        Host a = signedIn("Asha " + tag);
        Account esha = Account.register("Esha " + tag);
        // In the body, actor is the sender and connected is the receiver, whose profile id is read
        // from the app's prefs. Status 1 is the waiting state; the older-list test below accepts a
        // request by sending it back with status 2.
        esha.call("POST", esha.api("connections/"), "{\"status\":1,\"is_connected\":false,\"actor\":"
                + esha.profileId + ",\"connected\":" + prefs(a, "meProfileId") + "}");

        // No screen of the app holds the fragment any more: it goes on home, as the older home
        // held it.
        ((FragmentActivity) a.top()).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new NotificationsFragment()).commitNow();
        // The fragment loads its list after being added, so the test waits for Esha's row.
        assertTrue(a.until(() -> a.visibleTexts().contains("[name] Esha " + tag), 60));

        // The activity is started on top of home, where the fragment still sits.
        start(a, notificationScreen.class);
        assertTrue(a.until(() -> a.visibleTexts().contains("[name] Esha " + tag), 60));
        // clickInRow taps the acceptButton inside the row that shows Esha's name.
        clickInRow(a, "notificationRecyclerview", "Esha " + tag, "acceptButton");
        // An accepted request leaves the list, so the row disappearing marks the accept.
        assertTrue(a.until(() -> !a.visibleTexts().contains("[name] Esha " + tag), 60));
        // Seen from Esha's side, the connection now exists with Asha as its only entry.
        JsonArray eshas = esha.call("GET", esha.api("connections/"), null).getAsJsonArray();
        assertEquals(1, eshas.size());
        assertEquals("Asha " + tag, eshas.get(0).getAsJsonObject().get("name").getAsString());
    }

    /** A plain host for MyConnections: the shared toolbar (R.id.toolbar_with_menu_buttons) above it. */
    public static class MyConnectionsScreen extends AppCompatActivity {
        /**
         * setTheme comes before super.onCreate so that AppCompat builds the activity with the
         * app's theme.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            LinearLayout page = new LinearLayout(this);
            page.setOrientation(LinearLayout.VERTICAL);
            LinearLayout toolbar = new LinearLayout(this);
            toolbar.setId(R.id.toolbar_with_menu_buttons);
            // Each toolbar id gets a bare TextView or ImageView with nothing in it but its id. The
            // title id comes from the com.hbb20 library's R class.
            for (int id : new int[] {com.hbb20.R.id.title, R.id.tvMessageOption, R.id.Contact_notificationsCount}) {
                TextView t = new TextView(this);
                t.setId(id);
                toolbar.addView(t);
            }
            for (int id : new int[] {R.id.saveProfileIcon, R.id.searchIcon, R.id.imgMessageOption, R.id.filterContactsIcon}) {
                ImageView i = new ImageView(this);
                i.setId(id);
                toolbar.addView(i);
            }
            // The showProfileView id goes on a FrameLayout, not a text or image view.
            FrameLayout profile = new FrameLayout(this);
            profile.setId(R.id.showProfileView);
            toolbar.addView(profile);
            page.addView(toolbar);
            FrameLayout container = new FrameLayout(this);
            // The container needs an id for the fragment transaction to target. generateViewId
            // gives one that clashes with no resource id.
            container.setId(View.generateViewId());
            // The rest of the page: the fragment's list takes what its layout leaves.
            page.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            setContentView(page);
            // On re-creation the fragment manager restores MyConnections itself, so adding it
            // again would put a second copy in the container. commitNow runs the transaction
            // before onCreate returns.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(container.getId(), new MyConnections()).commitNow();
            }
        }
    }

    /**
     * 3.2 (the older list): a connection made by a request and its acceptance is listed under
     * its name, found by the local search, stored as a chat by AddAllConnectionsContactsJob, and
     * ended from its row's menu.
     */
    @Test
    public void theOlderConnectionsListShowsSearchesStoresAndDisconnects() throws Exception {
        // Asha asks Bala through the API and Bala accepts. The older list must then show him,
        // filter him with its search, store him as a conversation and disconnect him from his
        // row's menu.
        String tag = tag();
        Account bala = Account.register("Bala " + tag);
        Host a = signedIn("Asha " + tag);
        // A asks, B accepts.
        asA(a, "POST", "connections/", "{\"status\":1,\"is_connected\":false,\"actor\":"
                + prefs(a, "meProfileId") + ",\"connected\":" + bala.profileId + "}");
        // Bala takes the first, and here only, waiting request and posts it back with status 2,
        // which accepts it.
        JsonObject request = bala.call("GET", bala.api("get_connections/"), null).getAsJsonArray().get(0).getAsJsonObject();
        request.addProperty("status", 2);
        bala.call("POST", bala.api("get_connections/"), request.toString());

        // Started from the top activity, so the host screen stacks above home like any app screen.
        a.top().startActivity(new Intent(a.app(), MyConnectionsScreen.class));
        // The list loads from the server after the fragment is added, so the test waits up to 60
        // for Bala's row.
        assertTrue(a.visibleTexts().toString(), a.until(() -> a.visibleTexts().contains("[_tvName] Bala " + tag), 60));
        assertEquals(MyConnectionsScreen.class, a.top().getClass());

        // The search field filters the loaded list on the device. No query here matches a
        // connection except Bala's.
        SearchView field = (SearchView) a.find("searchView");
        field.setQuery("chitra " + tag, true);
        // run(0.5) gives the filter time to apply before visibility is read.
        a.run(0.5);
        // A query with no match shows emptyConnections and hides the list entirely (GONE), not
        // just empties it.
        assertEquals(View.VISIBLE, a.find("emptyConnections").getVisibility());
        assertEquals(View.GONE, a.find("myConnectionRecyclerview").getVisibility());
        field.setQuery("bala " + tag, true);
        a.run(0.5);
        assertTrue(a.visibleTexts().toString(), a.visibleTexts().contains("[_tvName] Bala " + tag));
        assertEquals(View.GONE, a.find("emptyConnections").getVisibility());

        // The job that the loaded list queued keeps every connection as a conversation.
        String balaJid = "91" + bala.phone;
        // The job runs after the list loads, so the test waits for the stored name to appear
        // rather than reading it once.
        assertTrue("B stored as a conversation", a.until(() -> storedName(balaJid) != null, 60));
        assertEquals("Bala " + tag, storedName(balaJid));

        ShadowToast.reset();
        // Rows of this list open their menu from overflow_icon, not from the menuOptions button
        // that the short rowMenu form uses.
        rowMenu(a, "myConnectionRecyclerview", "Bala " + tag, "overflow_icon", R.id.disconnect);
        assertTrue(a.until(() -> "User disconnected".equals(ShadowToast.getTextOfLatestToast()), 60));
        assertFalse(a.visibleTexts().toString(), a.visibleTexts().contains("[_tvName] Bala " + tag));
        // Disconnecting removes the connection for both sides: each account's connections list
        // ends up empty.
        assertEquals(0, JsonParser.parseString(asA(a, "GET", "connections/", null)).getAsJsonArray().size());
        assertEquals(0, bala.call("GET", bala.api("connections/"), null).getAsJsonArray().size());
    }

    @Test
    public void theReferScreenShowsTheReferralLink() throws Exception {
        String tag = tag();
        Host a = signedIn("Asha " + tag);
        // The action menu opens a sheet as a dialog, so the latest dialog is that sheet.
        shadowOf(a.top()).clickMenuItem(R.id._actionMenu);
        a.run(1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.llReferrals).performClick();
        a.run(2);
        assertEquals(ReferEarnActivity.class, a.top().getClass());
        // The code shown must be the one saved in prefs under REFERAL_CODE.
        assertTrue(a.visibleTexts().toString(), a.visibleTexts().contains("[refer_code_txt] " + prefs(a, "REFERAL_CODE")));

        // The log is taken once before the click and once after. The check reads only the second
        // take.
        a.takeLog();
        a.click("refer_nw_txt");
        a.run(2);
        assertEquals(ReferContactsScreen.class, a.top().getClass());
        // A first visit asks for the contacts.
        String asked = a.takeLog().toString();
        assertTrue(asked, asked.contains("permission dialog " + android.Manifest.permission.READ_CONTACTS));
        String link = prefs(a, "REFERAL_LINK");
        // The link is built around the same referral code and ends in the join-us path shown.
        assertTrue(link, link.endsWith("/app/join-us/" + prefs(a, "REFERAL_CODE") + "/referraluser"));
        // The share text fills in later than the screen opens, so the test waits for it.
        assertTrue(a.until(() -> a.visibleTexts().contains("[share_nw_txt] " + link), 60));
    }

    // --- helpers ----------------------------------------------------------------------------

    /** Types the query into the screen's search field and submits it, as the keyboard does. */
    private static void search(Host host, String query) {
        // The field is found by its id name, so this helper works on any screen whose search view
        // is called searchView.
        SearchView field = (SearchView) host.find("searchView");
        field.setQuery(query, true);
        // The result of until is not checked. A search that lists nothing just returns after the
        // limit, and the caller's own assertion reports it.
        host.until(() -> host.visibleTexts().stream().anyMatch(t -> t.startsWith("[userName]")), 60);
    }

    /** A request to the stand-in as the account signed in on this host. */
    private static String asA(Host host, String method, String path, String json) throws Exception {
        // The URL is built from the userId and token that the app saved at sign-in, under v1. The
        // path must not start with a slash. Returns the answer's body as text.
        return Session.call(method, "https://go.exampleapp.example/a/" + prefs(host, "userId") + "/api/v1/" + path,
                prefs(host, "token"), json);
    }

    /** The name of the conversation that the app stored for this JID's local part, or null. */
    private static String storedName(String jid) {
        // The instance is closed in the finally block, so it does not stay open even when the
        // lookup throws.
        Realm realm = RealmUtils.getInstance("test", "LegacyConnectionScreensTest");
        try {
            RealmConversation c = ConversationApi.getConversation(realm, jid);
            return c == null ? null : c.getName();
        } finally {
            RealmUtils.closeInstance(realm, "test", "LegacyConnectionScreensTest");
        }
    }

    /** The name of the one account whose request waits for the given account. */
    private static String onlyRequestTo(Account to) throws Exception {
        // Fails the test unless exactly one request waits, then returns that request's name field.
        JsonArray waiting = to.call("GET", to.api("get_connections/"), null).getAsJsonArray();
        assertEquals(1, waiting.size());
        return waiting.get(0).getAsJsonObject().get("name").getAsString();
    }

    /** Opens the row's menu (its ⋮) and picks an item. */
    private static void rowMenu(Host host, String list, String name, int item) {
        // menuOptions is the overflow button of rows in the two search screens' lists.
        rowMenu(host, list, name, "menuOptions", item);
    }

    /**
     * Clicks the button inside the named row, then takes the popup it opened. The item is asserted
     * to exist, then handed straight to the popup's click listener, so the screen's handler runs
     * as it would for a tap.
     */
    private static void rowMenu(Host host, String list, String name, String button, int item) {
        clickInRow(host, list, name, button);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().findItem(item) != null);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }
}
