/*
 * Drives the app's own screens in Robolectric for one signed-in account, while other accounts
 * registered through Account send requests to the backend directly with their own tokens; each
 * test then checks both what the screens show and what those accounts read back. Each test first
 * makes a fresh tag and appends it to every name, so searches and lists match only this run's
 * accounts. The helpers navigate (tab, menu, start), find rows by exact text (rowWith, contains),
 * and work the search screen's bottom sheet (sheet, sheetClick, openSheet, assertShown). Waits
 * poll with host.until, because server answers arrive asynchronously.
 */
package go.socialchains.app.views.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationBarItemView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;


import go.socialchains.app.chat.activity.ConversationActivity;
import go.socialchains.app.cache.UserProfileManager;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.PhoneContacts;
import go.socialchains.app.start.Session;
import go.socialchains.app.views.inviteCSVViewer.CSVViewerActivity;
import go.socialchains.app.views.inviteFriendsScreen.InviteFriends;
import go.socialchains.app.views.transferTokensScreen.TransferTokenScreen;
import go.socialchains.app.views.connections.view.MyConnectionsActivity;
import go.socialchains.app.views.notificationScreen.newUI.NotificationsActivity;
import go.socialchains.app.views.profile.ProfileActivity;
import go.socialchains.app.views.search.user.view.SearchUserActivity;

/**
 * Jobs 3.1 to 3.4 against the REST stand-in: people search, connection requests between two real
 * accounts, notifications, my connections and profiles. Account A is signed in through the app's
 * screens; account B either signs in the same way or makes its requests to the stand-in with its
 * own token.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest {

    @BeforeClass
    public static void device() {
        // Runs once for the class, before any test creates a Host.
        Device.install();
    }

    @Test
    public void aRequestSentFromSearchAndAcceptedPutsEachUnderTheOthersConnections() throws Exception {
        // The suffix keeps this run's names apart from accounts that earlier runs left on the
        // server.
        String tag = tag();
        Account bala = Account.register("Bala " + tag);
        Host a = signedIn("Asha " + tag);

        // Home, Buzz tab, search: the people search.
        tab(a, "navigation_home");
        menu(a, "_actionSearch");
        assertEquals(SearchUserActivity.class, a.top().getClass());
        a.type("_etSearchQuery", "bala " + tag);
        // hasRow turns "not found yet" into false, so until can keep polling while the search
        // answer is pending.
        assertTrue(a.until(() -> hasRow(a, "_rvSearchResults", "Bala " + tag), 30));
        clickRow(a, "_rvSearchResults", "Bala " + tag);
        sheetClick(a, "Connect with Bala");
        assertTrue(a.until(() -> "Connection request sent".equals(ShadowToast.getTextOfLatestToast()), 30));

        // B's app: the request waits among B's requests; B accepts it.
        JsonObject request = bala.call("GET", bala.api("get_connections/"), null).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Asha " + tag, request.get("name").getAsString());
        // The same object is posted back with its status changed to 2; the connections listing
        // read next is what shows that the request was accepted.
        request.addProperty("status", 2);
        bala.call("POST", bala.api("get_connections/"), request.toString());
        JsonArray balas = bala.call("GET", bala.api("connections/"), null).getAsJsonArray();
        assertEquals("Asha " + tag, balas.get(0).getAsJsonObject().get("name").getAsString());

        start(a, MyConnectionsActivity.class);
        assertTrue(a.until(() -> a.visibleTexts().contains("[_tvName] Bala " + tag), 30));

        // Disconnected from its row's menu, Bala stays off the list when the list is searched.
        clickInRow(a, "_rvConnections", "Bala " + tag, "overflow_icon");
        // The overflow click has just opened this row's popup, so the latest popup is that menu.
        PopupMenu rowMenu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu's click listener is called directly with the item whose id is resolved by its
        // resource name.
        shadowOf(rowMenu).getOnMenuItemClickListener().onMenuItemClick(rowMenu.getMenu().findItem(
                a.app().getResources().getIdentifier("disconnect", "id", a.app().getPackageName())));
        assertTrue(a.until(() -> "Disconnected successfully".equals(ShadowToast.getTextOfLatestToast()), 30));
        // Filtering the list by the first name would still match the disconnected account if it
        // had stayed on the list.
        a.type("_etSearchQuery", "bala");
        a.run(2);
        assertFalse(a.visibleTexts().toString(), a.visibleTexts().contains("[_tvName] Bala " + tag));
    }

    @Test
    public void aReceivedRequestIsAcceptedFromTheNotifications() throws Exception {
        String tag = tag();
        Host a = signedIn("Asha " + tag);
        Account chitra = Account.register("Chitra " + tag);
        // The profile id is stored as a string, so it is parsed before it is used as the request's
        // target.
        int ashaProfile = Integer.parseInt(prefs(a, "meProfileId"));
        // The other account creates a pending request (status 1) with itself as actor and the
        // signed-in profile as the connected side.
        chitra.call("POST", chitra.api("connections/"), "{\"status\":1,\"is_connected\":false,\"actor\":"
                + chitra.profileId + ",\"connected\":" + ashaProfile + "}");

        start(a, NotificationsActivity.class);
        assertTrue(a.until(() -> a.visibleTexts().contains("[name] Chitra " + tag), 30));
        clickInRow(a, "_rvNotification", "Chitra " + tag, "accept");
        // Accepting the only notification leaves the list empty, which the screen shows with its
        // no-data text.
        assertTrue(a.until(() -> a.visibleTexts().contains("[noData] No data"), 30));
        assertFalse(a.visibleTexts().contains("[name] Chitra " + tag));
        assertTrue(a.visibleTexts().toString(), a.visibleTexts().contains("[noData] No data"));

        JsonArray chitras = chitra.call("GET", chitra.api("connections/"), null).getAsJsonArray();
        assertEquals(1, chitras.size());
        assertEquals("Asha " + tag, chitras.get(0).getAsJsonObject().get("name").getAsString());
        // The newest notification is expected first in results, so index 0 is the acceptance
        // message.
        JsonObject note = chitra.call("GET", chitra.api("notify/"), null).getAsJsonObject().getAsJsonArray("results").get(0).getAsJsonObject();
        assertEquals("Asha " + tag + " accepted your connection request", note.get("message").getAsString());
    }

    @Test
    public void aSearchRowOpensThatUsersProfile() throws Exception {
        String tag = tag();
        Account devi = Account.register("Devi " + tag);
        // The profession is set before the app signs in, so the profile screen loads it from the
        // server.
        devi.call("PUT", devi.api("users/me/"), "{\"profession\":\"Architect\"}");
        Host a = signedIn("Asha " + tag);
        tab(a, "navigation_home");
        menu(a, "_actionSearch");
        a.type("_etSearchQuery", "devi " + tag);
        assertTrue(a.until(() -> hasRow(a, "_rvSearchResults", "Devi " + tag), 30));
        clickRow(a, "_rvSearchResults", "Devi " + tag);
        sheetClick(a, "View profile");
        assertTrue(a.until(() -> a.visibleTexts().contains("[_actionLable] Devi " + tag), 30));
        assertEquals(ProfileActivity.class, a.top().getClass());
        assertTrue(a.visibleTexts().toString(), a.visibleTexts().contains("[_tvProfession] Architect"));
        // The fields Devi left empty are not shown at all.
        for (String empty : new String[] {"_tvEmail", "_tvEducation", "_tvSkills", "_tvExeperiencec", "_tvInterest",
                "_tvSports", "_tvPoliticalIntrest", "_tvWantsNeeds"}) {
            assertFalse(empty + " shown: " + a.visibleTexts(), a.shows(empty));
        }
        // The DM button opens a conversation with Devi.
        String jid = ((ProfileActivity) a.top()).getUserData().getJid();
        a.click("_actionDM");
        assertTrue(a.until(() -> a.top() instanceof ConversationActivity, 30));
        assertEquals(ConversationActivity.class, a.top().getClass());
        // The extra holds only the part before '@'; for a jid "u@host" it is "u".
        assertEquals(jid.substring(0, jid.indexOf('@')), a.top().getIntent().getStringExtra("ARGS_JID"));
    }

    @Test
    public void coinsEarnedByAReferralAreSentToAnotherAccount() throws Exception {
        String tag = tag();
        Host a = signedIn("Asha " + tag);
        // A number that signs up with A's referral code earns A its reward.
        Account esha = Account.register("Esha " + tag, prefs(a, "REFERAL_CODE"));
        // The app is relaunched and the profile fetched again, so the stored coin balance picks up
        // the reward.
        a.launch();
        UserProfileManager.Companion.getInstance().getUserProfile();
        assertTrue(a.until(() -> a.top() instanceof go.socialchains.app.views.homeScreen.newUI.HomeActivity && "10.000".equals(prefs(a, "coins")), 30));
        assertEquals("10.000", prefs(a, "coins"));

        // The transfer screen takes the receiver's name and profile id, both as string extras.
        Intent send = new Intent(a.app(), TransferTokenScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("recieverUserName", "Esha " + tag).putExtra("to_user", String.valueOf(esha.profileId));
        a.app().startActivity(send);
        a.run(2);
        assertEquals(TransferTokenScreen.class, a.top().getClass());
        a.type("tokenValueInput", "2.5");
        a.click("btnSend");
        // The balance already shows 7.50 as the amount is typed: the answer is the success popup.
        assertTrue(a.until(() -> a.visibleTexts().toString().contains("Success"), 30));
        // The 10.000 balance minus the 2.5 sent leaves 7.50.
        assertEquals("7.50", ((TextView) a.find("balance")).getText().toString());
        JsonObject eshaMe = esha.call("GET", esha.api("users/me/"), null).getAsJsonObject();
        assertEquals(2.5, eshaMe.get("coins").getAsDouble(), 0.001);
        // The transfer gives the receiver exactly one notification.
        assertEquals(1, eshaMe.get("notifications_count").getAsInt());

    }

    @Test
    public void theReferTabShowsTheCodeAndTheReportListsWhoJoined() throws Exception {
        String tag = tag();
        Host a = signedIn("Asha " + tag);
        String code = prefs(a, "REFERAL_CODE");
        // The code must exist before a new account can register with it.
        assertFalse(code.isEmpty());
        Account.register("Farah " + tag, code);

        tab(a, "navigation_contacts");
        assertTrue(a.visibleTexts().toString(), a.visibleTexts().contains("[referalCode] " + code));
        assertTrue(a.visibleTexts().toString(), a.visibleTexts().contains("[referalLink] " + prefs(a, "REFERAL_LINK")));
        // The link must embed the same code, between its join-us and referraluser path segments.
        assertTrue(prefs(a, "REFERAL_LINK").endsWith("/app/join-us/" + code + "/referraluser"));
        a.click("viewReport");
        assertTrue(a.until(() -> a.top() instanceof CSVViewerActivity && a.visibleTexts().contains("[column1] Farah " + tag), 30));
        assertEquals(CSVViewerActivity.class, a.top().getClass());
        assertTrue(a.visibleTexts().toString(), a.visibleTexts().contains("[column1] Farah " + tag));
        assertTrue(a.visibleTexts().toString(), a.visibleTexts().contains("[column3] Joined"));
    }

    /** 3.6: the Refer tab's invite entry (the view the code names by number) lists the phone's contacts; one is invited by SMS. */
    @Test
    public void theReferTabListsThePhoneContactsAndInvitesOneBySms() throws Exception {
        String tag = tag();
        // The fake contacts provider is set up before contacts are added and before the app signs
        // in to read them.
        PhoneContacts.install();
        PhoneContacts.add(RuntimeEnvironment.getApplication(), "Karan " + tag, "99001 23456");
        PhoneContacts.add(RuntimeEnvironment.getApplication(), "Meera " + tag, "98450 12345");
        Host a = signedIn("Asha " + tag);
        // Home's disclosure, then the permission (allowed): the phone's contacts are imported.
        // Another dialog (a slow answer's message, say) may lie over it: take the disclosure itself.
        assertTrue("no disclosure", a.until(() -> disclosure() != null, 30));
        disclosure().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The tab lists what the import (and the roster sync after it) left when it opens.
        assertTrue("contacts imported", a.until(() -> PreferenceManager.getBoolean("SYNC_CONTACT_FOR_INVITE"), 60));
        // The phone's messaging app.
        ComponentName sms = new ComponentName("com.android.mms", "com.android.mms.ComposeMessage");
        IntentFilter smsto = new IntentFilter(Intent.ACTION_SENDTO);
        smsto.addCategory(Intent.CATEGORY_DEFAULT);
        smsto.addDataScheme("smsto");
        // The activity is added first, because the intent filter is attached to an activity
        // already known to the package manager.
        shadowOf(a.app().getPackageManager()).addActivityIfNotPresent(sms);
        shadowOf(a.app().getPackageManager()).addIntentFilterForActivity(sms, smsto);

        tab(a, "navigation_contacts");
        assertFalse("the grant is known", a.visibleTexts().toString().contains("You have denied Palora"));
        assertEquals(2131363228, a.find("showContactsToInvite").getId());
        a.click("Invite contacts");
        RecyclerView list = (RecyclerView) a.find("inviteContactsRecyclerView");
        assertTrue(a.visibleTexts().toString(), a.until(() -> list.getAdapter().getItemCount() == 2
                && a.visibleTexts().contains("[contactName] Karan " + tag), 30));
        // Once the contact list shows, the invite entry's text is gone.
        assertFalse(a.visibleTexts().toString(), a.visibleTexts().contains("[showContactsToInvite] Invite contacts"));

        clickRow(a, "inviteContactsRecyclerView", "Karan " + tag);
        assertTrue("the invite button shows for a selection", a.until(() -> a.find("_fabInvite").isShown(), 5));
        // The "Invite" under the list (the host would start the messaging app that a click sends to).
        assertTrue(a.visibleTexts().contains("[tvMessageOption] Invite"));
        a.find("tvMessageOption").performClick();
        // Idling the main looper runs the click's queued work, so the started intent is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = shadowOf(a.app()).getNextStartedActivity();
        assertNotNull("the messaging app is opened", sent);
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        // The data is the contact's number followed by a comma, the form the app builds for its
        // recipient list.
        assertEquals("smsto:99001 23456,", sent.getData().toString());
        String body = sent.getStringExtra("sms_body");
        assertTrue(body, body.startsWith("Hi Karan " + tag + ","));
        assertTrue(body, body.contains("Join my network on a new social media app called Palora"));
        // The body closes with the referral link, a blank line and a signature with the sender's
        // name.
        assertTrue(body, body.endsWith(prefs(a, "REFERAL_LINK") + "\n\n Regards,\n Asha " + tag));
    }

    @Test
    public void friendsInvitedByEmailAreListed() throws Exception {
        String tag = tag();
        Host a = signedIn("Asha " + tag);
        start(a, InviteFriends.class);
        a.click("invite_btn");
        // The popup shows the user's referral link, and takes the addresses and a message.
        assertTrue(a.until(() -> a.shows("referal_link") && ((TextView) a.find("referal_link")).getText().toString().contains("/app/join-us/"), 30));
        // Two addresses in one field, separated by a comma and a space, become two listed invites.
        a.type("email_input", "gita" + tag + "@mail.example, hari" + tag + "@mail.example");
        a.type("email_content", "Join me");
        a.click("Send");
        // The success heading is read from the app's resources, so the check follows the resource
        // text.
        String success = a.app().getString(go.socialchains.app.R.string.msgPopupHeadingSuccess);
        assertTrue(a.visibleTexts().toString(), a.until(() -> a.visibleTexts().toString().contains(success), 30));
        // The screen is left and started again so that its list reloads from the server.
        a.back();
        start(a, InviteFriends.class);
        assertTrue(a.until(() -> a.visibleTexts().contains("[user_email] hari" + tag + "@mail.example"), 30));
        assertTrue(a.visibleTexts().toString(), a.visibleTexts().contains("[user_email] gita" + tag + "@mail.example"));
        assertTrue(a.visibleTexts().toString(), a.visibleTexts().contains("[user_email] hari" + tag + "@mail.example"));
    }

    @Test
    public void anEmptyQuerySendsNoSearchAndABlockedUserNoLongerFindsTheBlocker() throws Exception {
        String tag = tag();
        Account ivan = Account.register("Ivan " + tag);
        Host a = signedIn("Asha " + tag);
        tab(a, "navigation_home");
        menu(a, "_actionSearch");
        a.type("_etSearchQuery", "ivan " + tag);
        assertTrue(a.until(() -> hasRow(a, "_rvSearchResults", "Ivan " + tag), 30));
        assertEquals(1, ((RecyclerView) a.find("_rvSearchResults")).getAdapter().getItemCount());
        // Clearing the query empties the list without a request, and says nothing about results.
        a.type("_etSearchQuery", "");
        a.run(2);
        assertEquals(0, ((RecyclerView) a.find("_rvSearchResults")).getAdapter().getItemCount());
        assertEquals(View.GONE, a.find("_tvNoResults").getVisibility());

        a.type("_etSearchQuery", "ivan " + tag);
        assertTrue(a.until(() -> hasRow(a, "_rvSearchResults", "Ivan " + tag), 30));
        clickRow(a, "_rvSearchResults", "Ivan " + tag);
        sheetClick(a, "Block Ivan");
        assertTrue(a.until(() -> "User blocked".equals(ShadowToast.getTextOfLatestToast()), 30));
        // The space in the query is URL-encoded as %20; a blocked account's search for the blocker
        // returns a count of 0.
        JsonObject page = ivan.call("GET", ivan.api("search_connections/?q=asha%20" + tag), null).getAsJsonObject();
        assertEquals(0, page.get("count").getAsInt());
        // The blocker unblocks from the same sheet, and is found again.
        openSheet(a, "Ivan " + tag);
        assertShown(a, "Unblock Ivan", "Blocked Ivan");
        sheetClick(a, "Unblock Ivan");
        assertTrue(a.until(() -> "User unblocked".equals(ShadowToast.getTextOfLatestToast()), 30));
        assertEquals(1, ivan.call("GET", ivan.api("search_connections/?q=asha%20" + tag), null).getAsJsonObject().get("count").getAsInt());
    }

    @Test
    public void theSheetOffersTheActionsOfEachConnectionStateAndEachActionMovesIt() throws Exception {
        String tag = tag();
        Account bala = Account.register("Bala " + tag);
        Account chitra = Account.register("Chitra " + tag);
        Host a = signedIn("Asha " + tag);
        // The pending request from the third account gives the search screen a received-request
        // case to show.
        int ashaProfile = Integer.parseInt(prefs(a, "meProfileId"));
        chitra.call("POST", chitra.api("connections/"), "{\"status\":1,\"is_connected\":false,\"actor\":"
                + chitra.profileId + ",\"connected\":" + ashaProfile + "}");
        tab(a, "navigation_home");
        menu(a, "_actionSearch");

        // Not connected: Connect or Block.
        openSheet(a, "Bala " + tag);
        assertShown(a, "Connect with Bala", "Block Bala");
        sheetClick(a, "Connect with Bala");
        assertTrue(a.until(() -> "Connection request sent".equals(ShadowToast.getTextOfLatestToast()), 30));
        // Exactly one request now waits at the receiving account.
        assertEquals(1, bala.call("GET", bala.api("get_connections/"), null).getAsJsonArray().size());
        // Sent and waiting: a plain "Request sent" row, no Accept.
        openSheet(a, "Bala " + tag);
        assertShown(a, "Request sent to Bala", "Block Bala");
        // The sheet is dismissed and the looper run before another screen is started over it.
        sheet(a).dismiss();
        a.run(1);
        // My network: the sent request under Sent, the received one under Received.
        start(a, MyConnectionsActivity.class);
        // Switching to Sent must show that list and hide the connections list; the Received tab is
        // checked the same way.
        a.click("Sent");
        assertTrue(a.until(() -> a.shows("_rvSent") && !a.shows("_rvConnections") && hasRow(a, "_rvSent", "Bala " + tag), 30));
        rowWith(a, "_rvSent", "Bala " + tag);
        a.click("Received");
        assertTrue(a.until(() -> a.shows("_rvInbox") && !a.shows("_rvSent") && hasRow(a, "_rvInbox", "Chitra " + tag), 30));
        rowWith(a, "_rvInbox", "Chitra " + tag);
        // Going back returns to the search screen, where the received request's sheet is opened
        // next.
        a.back();
        // Received: Accept, which connects.
        openSheet(a, "Chitra " + tag);
        assertShown(a, "Accept request", "Block Chitra");
        sheetClick(a, "Accept request");
        assertTrue(a.until(() -> "Connection request accepted".equals(ShadowToast.getTextOfLatestToast()), 30));
        // After acceptance the other account's first connection is the signed-in account.
        assertEquals("Asha " + tag, chitra.call("GET", chitra.api("connections/"), null).getAsJsonArray()
                .get(0).getAsJsonObject().get("name").getAsString());
        // Connected: Message or Disconnect, which ends it.
        openSheet(a, "Chitra " + tag);
        assertShown(a, "Message Chitra", "Disconnect with Chitra");
        sheetClick(a, "Disconnect with Chitra");
        assertTrue(a.until(() -> "User disconnected".equals(ShadowToast.getTextOfLatestToast()), 30));
        // After the disconnect the other account has no connections left.
        assertEquals(0, chitra.call("GET", chitra.api("connections/"), null).getAsJsonArray().size());
    }

    /** Searches the name again, so that the row shows what the server holds, and opens its sheet. */
    private static void openSheet(Host a, String name) {
        // Clearing the query first makes the new search replace the old rows instead of leaving
        // them in place.
        a.type("_etSearchQuery", "");
        a.run(1);
        a.type("_etSearchQuery", name.toLowerCase());
        // Waits for any row to appear; clickRow then fails if none of them shows the name.
        a.until(() -> ((RecyclerView) a.find("_rvSearchResults")).getChildCount() > 0, 30);
        clickRow(a, "_rvSearchResults", name);
    }

    /** The action titles that the sheet shows: exactly these. */
    private static void assertShown(Host host, String... titles) {
        // Collects the text after "] " of each title line; "[_tvBlockTitle] Block X" gives "Block
        // X".
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (String line : host.visibleTexts()) {
            if (line.matches("\\[_tv(Message|Connect|Accept|Disconnect|Resend|CancelRequest|Block|Unblock|UnblockSecond)Title\\] .*")) {
                shown.add(line.substring(line.indexOf("] ") + 2));
            }
        }
        // Comparing sets ignores order, while an extra or missing title still fails.
        assertEquals(new java.util.TreeSet<>(java.util.Arrays.asList(titles)), new java.util.TreeSet<>(shown));
    }

    // --- helpers ----------------------------------------------------------------------------

    /** The AlertDialog shown last, while it shows: Home's disclosure. */
    static AlertDialog disclosure() {
        // Walks every dialog shown so far and keeps the last AlertDialog still showing; stays null
        // when none is showing.
        AlertDialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                last = (AlertDialog) d;
            }
        }
        return last;
    }

    /** A signed-in account on a new run of the app. */
    static Host signedIn(String name) throws Exception {
        // A new Host is a new run of the app, signed in through its screens by Session.
        Host host = new Host();
        Session.signInRegistered(host, name);
        return host;
    }

    static String tag() {
        // nanoTime % 46655 is 0 to 46654 for a non-negative nanoTime; adding 46656 gives 46656 to
        // 93310, which in base 36 is "1000" to "1zzy", so the tag has four characters.
        return Long.toString(System.nanoTime() % 46655L + 46656L, 36);
    }

    /** Starts a screen that no screen of the app opens, as the system would from its intent. */
    static void start(Host host, Class<?> screen) {
        // Starting an activity from a context that is not an activity needs the new-task flag.
        host.app().startActivity(new Intent(host.app(), screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.run(1);
        // Fails at once if another screen ended up on top.
        assertEquals(screen, host.top().getClass());
    }

    /** Taps an item of Home's bottom navigation. */
    static void tab(Host host, String id) {
        // The item views themselves: the unread-chats footer on the first item holds other views
        // with item ids.
        int item = host.app().getResources().getIdentifier(id, "id", host.app().getPackageName());
        // The first child of the navigation view holds the item views.
        ViewGroup items = (ViewGroup) ((ViewGroup) host.find("nav_view")).getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            // Only item views are tapped, so the footer's other views that carry the same ids are
            // skipped.
            if (items.getChildAt(i) instanceof NavigationBarItemView
                    && ((NavigationBarItemView) items.getChildAt(i)).getItemData().getItemId() == item) {
                items.getChildAt(i).performClick();
            }
        }
        host.run(1);
    }

    /** Taps an item of the screen's toolbar menu. */
    static void menu(Host host, String id) {
        // The selection is sent directly to the top activity with a menu item of the resolved id,
        // with no toolbar view involved.
        host.top().onOptionsItemSelected(new RoboMenuItem(host.app().getResources().getIdentifier(id, "id", host.app().getPackageName())));
        host.run(1);
    }

    /** Taps the row of a list that shows the given text. */
    static void clickRow(Host host, String list, String text) {
        rowWith(host, list, text).performClick();
        // A short run lets the click's immediate work finish before the next step.
        host.run(0.5);
    }

    static void clickInRow(Host host, String list, String text, String id) {
        View row = rowWith(host, list, text);
        // The id is looked up inside the row, so the view of that row is tapped and not one of
        // another row.
        row.findViewById(row.getResources().getIdentifier(id, "id", host.app().getPackageName())).performClick();
        host.run(0.5);
    }

    static View rowWith(Host host, String list, String text) {
        RecyclerView rv = (RecyclerView) host.find(list);
        // Only attached children are checked, so a row scrolled out of the list is not found.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (contains(rv.getChildAt(i), text)) {
                return rv.getChildAt(i);
            }
        }
        // The message lists the visible texts to show what the list held instead.
        throw new AssertionError("no row with " + text + " in " + list + ": " + host.visibleTexts());
    }

    /** Whether the list shows a row with the given text yet. */
    private static boolean hasRow(Host host, String list, String text) {
        try {
            rowWith(host, list, text);
            return true;
        } catch (AssertionError | IllegalArgumentException notYet) {
            return false;
        }
    }

    private static boolean contains(View v, String text) {
        // The text is trimmed and must match exactly, so "Bala x" does not match a row "Bala xy".
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (contains(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the action of the bottom sheet that shows this title. */
    static void sheetClick(Host host, String title) {
        // Checks that a sheet is open before tapping, so a missing sheet fails with its own
        // message.
        sheet(host);
        host.click(title);
        host.run(1);
    }

    static DialogFragment sheet(Host host) {
        // The last DialogFragment in the fragment list is taken as the sheet on top.
        DialogFragment sheet = null;
        for (androidx.fragment.app.Fragment f : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                sheet = (DialogFragment) f;
            }
        }
        assertNotNull("no sheet on " + host.top().getClass().getSimpleName(), sheet);
        return sheet;
    }

    /** An account that makes its requests to the stand-in itself, with its own token. */
    static final class Account {
        /**
         * Set once; a fresh number per account keeps the signups separate.
         */
        final String phone;
        /**
         * Holds "JWT " plus the token from the OTP answer and is sent with each call.
         */
        String token;
        /**
         * Part of every api path built for this account.
         */
        String userId;
        /**
         * The id returned by users/me, used when other requests name this account.
         */
        int profileId;

        private Account(String phone) {
            this.phone = phone;
        }

        static Account register(String name) throws Exception {
            return register(name, null);
        }

        static Account register(String name, String inviteToken) throws Exception {
            // Session.newPhone gives the account its number before any request is made.
            Account acc = new Account(Session.newPhone());
            JsonObject login = new JsonObject();
            login.addProperty("phone", acc.phone);
            login.addProperty("country_code", "91");
            if (inviteToken != null) {
                login.addProperty("invite_token", inviteToken);
            }
            // The first request starts the login; the same JSON then gets the printed code and is
            // sent to the OTP endpoint.
            acc.call("POST", "api/v1/login/", login.toString());
            login.addProperty("otp", Session.printedCode(acc.phone));
            JsonObject in = acc.call("POST", "api/v1/login_otp/", login.toString()).getAsJsonObject();
            acc.token = "JWT " + in.get("token").getAsString();
            acc.userId = in.get("user_id").getAsString();
            // Setting the name through users/me also returns the profile id.
            JsonObject me = acc.call("PUT", acc.api("users/me/"), "{\"name\":\"" + name + "\"}").getAsJsonObject();
            acc.profileId = me.get("id").getAsInt();
            return acc;
        }

        String api(String path) {
            // For a userId of "7" and the path "connections/" this gives
            // "a/7/api/v1/connections/".
            return "a/" + userId + "/api/v1/" + path;
        }

        JsonElement call(String method, String path, String json) throws Exception {
            // The response body is parsed whole, so a caller picks an object or an array as each
            // endpoint returns.
            return JsonParser.parseString(Session.call(method, "https://go.exampleapp.example/" + path, token, json));
        }
    }

    static String prefs(Host host, String key) {
        // Reads the signed-in user's values from the secure preferences of that host's app.
        return SecurePrefsManager.Companion.getInstance(host.app()).getString(key);
    }
}
