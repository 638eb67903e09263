package go.socialchains.app.views.connections;

import static go.socialchains.app.views.connections.ConnectionsTest.Account;
import static go.socialchains.app.views.connections.ConnectionsTest.clickInRow;
import static go.socialchains.app.views.connections.ConnectionsTest.prefs;
import static go.socialchains.app.views.connections.ConnectionsTest.signedIn;
import static go.socialchains.app.views.connections.ConnectionsTest.start;
import static go.socialchains.app.views.connections.ConnectionsTest.tag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupMenu;
import android.widget.SearchView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import go.socialchains.app.R;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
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
 * NotificationsFragment) and the referral link (ReferContactsScreen). No screen of the app opens
 * the first four, so they start from their intents; the refer screen is walked to from home.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyConnectionScreensTest {

    @BeforeClass
    public static void device() {
        Device.install();
    }

    @Test
    public void bothOlderSearchScreensSendARequestThatTheOtherAccountReceives() throws Exception {
        String tag = tag();
        Account bala = Account.register("Bala " + tag);
        Account chitra = Account.register("Chitra " + tag);
        Host a = signedIn("Asha " + tag);
        start(a, searchUsersScreen.class);
        search(a, "bala " + tag);
        assertTrue(a.visibleTexts().toString(), a.visibleTexts().contains("[userName] Bala " + tag));
        assertTrue(a.visibleTexts().contains("[resultCount] 1"));
        rowMenu(a, "usersRecyclerview", "Bala " + tag, R.id.connectUser);
        assertTrue(a.until(() -> "Connection request sent".equals(ShadowToast.getTextOfLatestToast()), 60));
        assertEquals("Asha " + tag, onlyRequestTo(bala));

        // The one that the older my-connections list opens.
        a.back();
        start(a, addNewConnections.class);
        search(a, "chitra " + tag);
        assertTrue(a.visibleTexts().toString(), a.visibleTexts().contains("[userName] Chitra " + tag));
        ShadowToast.reset();
        rowMenu(a, "myConnectionRecyclerview", "Chitra " + tag, R.id.connectUser);
        assertTrue(a.until(() -> "Connection request sent".equals(ShadowToast.getTextOfLatestToast()), 60));
        assertEquals("Asha " + tag, onlyRequestTo(chitra));
    }

    @Test
    public void theOlderProfileScreenShowsTheOtherAccount() throws Exception {
        String tag = tag();
        Account devi = Account.register("Devi " + tag);
        devi.call("PUT", devi.api("users/me/"), "{\"profession\":\"Architect\"}");
        Host a = signedIn("Asha " + tag);
        a.app().startActivity(new Intent(a.app(), UserProfileScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("createdBy", String.valueOf(devi.profileId)));
        assertTrue(a.until(() -> a.visibleTexts().contains("[title] Devi " + tag), 60));
        assertEquals(UserProfileScreen.class, a.top().getClass());
        assertTrue(a.visibleTexts().toString(), a.visibleTexts().contains("[professionDetails] Architect"));
        assertTrue(a.visibleTexts().contains("[userPhoneNo] " + devi.phone));
    }

    @Test
    public void bothOlderNotificationListsShowARequestAndTheScreenAcceptsIt() throws Exception {
        String tag = tag();
        Host a = signedIn("Asha " + tag);
        Account esha = Account.register("Esha " + tag);
        esha.call("POST", esha.api("connections/"), "{\"status\":1,\"is_connected\":false,\"actor\":"
                + esha.profileId + ",\"connected\":" + prefs(a, "meProfileId") + "}");

        // No screen of the app holds the fragment any more: it goes on home, as the older home
        // held it.
        ((FragmentActivity) a.top()).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new NotificationsFragment()).commitNow();
        assertTrue(a.until(() -> a.visibleTexts().contains("[name] Esha " + tag), 60));

        start(a, notificationScreen.class);
        assertTrue(a.until(() -> a.visibleTexts().contains("[name] Esha " + tag), 60));
        clickInRow(a, "notificationRecyclerview", "Esha " + tag, "acceptButton");
        assertTrue(a.until(() -> !a.visibleTexts().contains("[name] Esha " + tag), 60));
        JsonArray eshas = esha.call("GET", esha.api("connections/"), null).getAsJsonArray();
        assertEquals(1, eshas.size());
        assertEquals("Asha " + tag, eshas.get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void theReferScreenShowsTheReferralLink() throws Exception {
        String tag = tag();
        Host a = signedIn("Asha " + tag);
        shadowOf(a.top()).clickMenuItem(R.id._actionMenu);
        a.run(1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.llReferrals).performClick();
        a.run(2);
        assertEquals(ReferEarnActivity.class, a.top().getClass());
        assertTrue(a.visibleTexts().toString(), a.visibleTexts().contains("[refer_code_txt] " + prefs(a, "REFERAL_CODE")));

        a.click("refer_nw_txt");
        a.run(2);
        assertEquals(ReferContactsScreen.class, a.top().getClass());
        String link = prefs(a, "REFERAL_LINK");
        assertTrue(link, link.endsWith("/app/join-us/" + prefs(a, "REFERAL_CODE") + "/referraluser"));
        assertTrue(a.until(() -> a.visibleTexts().contains("[share_nw_txt] " + link), 60));
    }

    // --- helpers ----------------------------------------------------------------------------

    /** Types the query into the screen's search field and submits it, as the keyboard does. */
    private static void search(Host host, String query) {
        SearchView field = (SearchView) host.find("searchView");
        field.setQuery(query, true);
        host.until(() -> host.visibleTexts().stream().anyMatch(t -> t.startsWith("[userName]")), 60);
    }

    /** The name of the one account whose request waits for the given account. */
    private static String onlyRequestTo(Account to) throws Exception {
        JsonArray waiting = to.call("GET", to.api("get_connections/"), null).getAsJsonArray();
        assertEquals(1, waiting.size());
        return waiting.get(0).getAsJsonObject().get("name").getAsString();
    }

    /** Opens the row's menu (its ⋮) and picks an item. */
    private static void rowMenu(Host host, String list, String name, int item) {
        clickInRow(host, list, name, "menuOptions");
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().findItem(item) != null);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }
}
