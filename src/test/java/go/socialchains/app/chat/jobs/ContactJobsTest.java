/*
 * Covers the contact jobs on a Robolectric host, with the phone's contacts provided by
 * PhoneContacts and other accounts made over REST with their own tokens. In the first test, a
 * connection is made over REST and its chat is opened from My network. "Add to contacts" is used
 * there, and the test plays the contacts app by saving the contact and returning RESULT_OK to the
 * chat. The local Realm conversation must then change contact type and record the contact id, and
 * the friend must appear in the new-message sheet. The second test saves contacts after sign-in
 * and runs "Sync contacts", then checks that only the number with an account is listed before
 * trying the sheet's other entries.
 */
package go.socialchains.app.chat.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import go.socialchains.app.chat.activity.ConversationActivity;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.views.homeScreen.newUI.ui.refer.ReferContactsScreen;
import go.socialchains.app.start.PhoneContacts;
import go.socialchains.app.start.Session;
import go.socialchains.app.views.connections.view.MyConnectionsActivity;
import go.socialchains.app.views.homeScreen.newUI.HomeActivity;
import io.realm.Realm;

/**
 * Job 6.6, the contact jobs that follow the first import (DeviceJobsTest has the import itself): a
 * connection's chat (AddContactAndConnectionJob) that the user then saves in the phone's contacts
 * (NewContactUpdateJob) becomes a registered friend of the new-message sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {
    /**
     * Account.call prefixes every request with this, so paths elsewhere are relative, such as
     * "api/v1/login/".
     */
    private static final String SERVER = "https://go.exampleapp.example/";

    @BeforeClass
    public static void device() {
        Device.install();
    }

    @Test
    public void aConnectionsChatSavedInThePhoneContactsBecomesARegisteredFriend() throws Exception {
        Host host = new Host();
        Account ravi = Account.register("Ravi Kumar");
        PhoneContacts.install();
        Session.signInRegistered(host, "Asha Rao");
        // Home asks for the contacts: the disclosure, then the permission (allowed).
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Gives the permission answer and the work after it time to run.
        host.run(3);
        // Needs the token that sign-in stored, so it must come after signInRegistered; it also
        // fetches the profile id that connect uses.
        Account asha = Account.of(host);
        connect(asha, ravi);

        // My network: the connection's menu, "Send messages".
        host.app().startActivity(new Intent(host.app(), MyConnectionsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(host.until(() -> host.visibleTexts().contains("[_tvName] Ravi Kumar"), 30));
        // Resource ids are looked up by name at run time, and id() returns 0 for an unknown name.
        rowWith(host, "_rvConnections", "Ravi Kumar").findViewById(id(host, "overflow_icon")).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's listener directly with the item instead of tapping a popup row.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id(host, "sendMessages")));
        host.run(2);
        assertEquals(ConversationActivity.class, host.top().getClass());
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("[title] Ravi Kumar"));
        // ravi.local is the part of Ravi's jid before '@', the key the conversation is read under.
        assertEquals("a connection that is not in the phone's contacts", 2, conversation(ravi.local).getContactType());

        // Header menu, "Add to contacts": the phone's contacts app opens with the number and name.
        host.click("imgMainMenu");
        pickFromPopup(host, "itemAddContactBook");
        // peek leaves the intent in the queue of started activities; it does not consume it.
        Intent insert = shadowOf(host.app()).peekNextStartedActivity();
        assertNotNull("the contacts app is asked to add a contact", insert);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ravi.local, insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("Ravi Kumar", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        // The contacts app (the phone's, not the app's): the user saves the prefilled contact.
        Activity chat = host.top();
        host.run(0.5);
        // Writes the contact the way the contacts app would, using the intent's own name and
        // number; the returned id must end up as the conversation's contact id.
        long contactId = PhoneContacts.add(host.app(), insert.getStringExtra(ContactsContract.Intents.Insert.NAME),
                insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // The request intent is handed back together with an empty result intent, as a plain save
        // would return.
        shadowOf(chat).receiveResult(insert, Activity.RESULT_OK, new Intent());
        assertEquals("Contact added to your phone book", ShadowToast.getTextOfLatestToast());
        // The contact type changes in background work, so it is polled.
        assertTrue("the chat is marked as a registered contact", host.until(() -> conversation(ravi.local).getContactType() == 1, 30));
        assertEquals(String.valueOf(contactId), conversation(ravi.local).getContactId());

        // Back home, new message: Ravi is among the friends to chat with.
        host.back();
        // The first back closes the chat and this one closes My network, leaving home on top.
        host.back();
        host.run(1);
        assertEquals(HomeActivity.class, host.top().getClass());
        host.click("fabDirectOption");
        host.run(1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Searched inside the sheet dialog's own views, which lie outside the activity's
        // hierarchy.
        RecyclerView friends = sheet.findViewById(id(host, "rvFriendsList"));
        assertTrue(texts(friends).toString(), texts(friends).contains("Ravi Kumar"));
    }

    @Test
    public void aContactSavedLaterIsMatchedWhenTheUserSyncsContacts() throws Exception {
        Host host = new Host();
        Account meera = Account.register("Meera Nair");
        // A fresh number that is never registered, so it has no account.
        String karanPhone = Session.newPhone();
        PhoneContacts.install();
        Session.signInRegistered(host, "Asha Rao");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(3);

        // Later the user saves two numbers on the phone: one has an account, one has none.
        PhoneContacts.add(host.app(), "Meera N", "+91 " + meera.phone);
        PhoneContacts.add(host.app(), "Karan Shah", karanPhone);

        // New message sheet, "Sync contacts".
        host.click("fabDirectOption");
        host.run(1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView friends = sheet.findViewById(id(host, "rvFriendsList"));
        // The contacts added after sign-in have not been matched yet, so the sheet starts empty.
        assertTrue(texts(friends).toString(), texts(friends).isEmpty());
        host.click("Sync contacts");
        assertEquals("Sync started", ShadowToast.getTextOfLatestToast());
        assertTrue("the account among the new contacts is listed under its name",
                host.until(() -> texts(friends).contains("Meera Nair"), 60));
        // The friend is shown under the account's name "Meera Nair", not the "Meera N" saved on
        // the phone, and the unregistered number is not a friend.
        assertFalse(texts(friends).toString(), texts(friends).contains("Karan Shah"));
        assertEquals(1, conversation(meera.local).getContactType());
        // Karan was saved without a country code, yet his conversation is found under "91"
        // followed by the number.
        assertEquals("the number without an account is kept to invite", 0, conversation("91" + karanPhone).getContactType());

        // The sheet's other entries: a new contact goes to the phone's contacts app, Invite to the invite screen.
        host.takeLog();
        host.click("New contact");
        assertTrue(host.takeLog().toString().contains("act=android.intent.action.INSERT"));
        host.click("Invite friends");
        assertTrue(host.until(() -> host.top() instanceof ReferContactsScreen, 10));
    }

    // --- helpers ------------------------------------------------------------------------------

    /** A request from one account that the other accepts, each with its own token. */
    private static void connect(Account from, Account to) throws Exception {
        // Both sides are identified by profile id, not by the user id used in URLs.
        from.call("POST", from.api("connections/"), "{\"status\":1,\"is_connected\":false,\"actor\":"
                + from.profileId + ",\"connected\":" + to.profileId + "}");
        // The recipient was registered in this test and has no other request, so the first entry
        // is this one; it is sent back with only its status changed.
        JsonObject request = to.call("GET", to.api("get_connections/"), null).getAsJsonArray().get(0).getAsJsonObject();
        request.addProperty("status", 2);
        to.call("POST", to.api("get_connections/"), request.toString());
    }

    private static RealmConversation conversation(String jid) {
        // A random key pairs this open with its close. copyFromRealm detaches the result so it
        // stays readable after the close, and a missing conversation returns null, which makes
        // callers' getContactType throw.
        String key = UUID.randomUUID().toString();
        Realm realm = RealmUtils.getInstance(key, "test");
        try {
            RealmConversation c = ConversationApi.getConversation(realm, jid);
            return c == null ? null : realm.copyFromRealm(c);
        } finally {
            RealmUtils.closeInstance(realm, key, "test");
        }
    }

    private static int id(Host host, String name) {
        return host.app().getResources().getIdentifier(name, "id", host.app().getPackageName());
    }

    /** Picks an item of the popup menu on screen, as a tap on its row does. */
    private static void pickFromPopup(Host host, String itemId) {
        PopupWindow popup = shadowOf(host.app()).getLatestPopupWindow();
        // Uses the first ListView found in the popup's content.
        ListView list = find(popup.getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Matches on the item id, so a change of title does not break the lookup.
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == id(host, itemId)) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                // Returns without running the host, because the caller reads the started activity
                // straight away.
                return;
            }
        }
        throw new AssertionError("no " + itemId + " in the popup menu");
    }

    /**
     * Depth-first, returning the first match or null.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Only rows that are currently laid out are searched, and a miss fails the test instead of
     * returning null.
     */
    private static View rowWith(Host host, String list, String text) {
        RecyclerView rv = (RecyclerView) host.find(list);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (texts(rv.getChildAt(i)).contains(text)) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in " + list);
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Text is trimmed and blank text is skipped, so the lists compare as plain names.
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            out.add(((TextView) v).getText().toString().trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** An account at the stand-in making its own requests with its token. */
    private static final class Account {
        String phone;
        String token;
        String userId;
        /**
         * The part of the jid before '@', which is the key the app's conversations use.
         */
        String local;
        /**
         * The id from the users/me/ response, used in connection requests; it is distinct from
         * userId, which goes into URLs.
         */
        int profileId;

        /** Signs up another account, as its own phone would: code, verify, name. */
        static Account register(String name) throws Exception {
            Account acc = new Account();
            String phone = Session.newPhone();
            acc.phone = phone;
            // The printed code read back for this number completes the login.
            acc.call("POST", "api/v1/login/", "{\"phone\":\"" + phone + "\",\"country_code\":\"91\"}");
            JsonObject in = acc.call("POST", "api/v1/login_otp/", "{\"phone\":\"" + phone
                    + "\",\"country_code\":\"91\",\"otp\":\"" + Session.printedCode(phone) + "\"}").getAsJsonObject();
            acc.token = "JWT " + in.get("token").getAsString();
            acc.userId = in.get("user_id").getAsString();
            acc.local = in.get("jid").getAsString().split("@")[0];
            // Setting the name answers with the profile, whose id is kept.
            acc.profileId = acc.call("PUT", acc.api("users/me/"), "{\"name\":\"" + name + "\"}").getAsJsonObject().get("id").getAsInt();
            return acc;
        }

        /** The account signed in on the host's app. */
        static Account of(Host host) throws Exception {
            SecurePrefsManager prefs = SecurePrefsManager.Companion.getInstance(host.app());
            Account acc = new Account();
            acc.token = prefs.getString("token");
            acc.userId = prefs.getString("userId");
            // Leaves phone and local null, because only the token, the user id and the profile id
            // are read.
            acc.profileId = acc.call("GET", acc.api("users/me/"), null).getAsJsonObject().get("id").getAsInt();
            return acc;
        }

        String api(String path) {
            return "a/" + userId + "/api/v1/" + path;
        }

        JsonElement call(String method, String path, String json) throws Exception {
            // Every answer is parsed as JSON, so an answer that is not JSON throws here.
            return JsonParser.parseString(Session.call(method, SERVER + path, token, json));
        }
    }
}
