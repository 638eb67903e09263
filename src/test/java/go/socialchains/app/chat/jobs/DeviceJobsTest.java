/*
 * Exercises the app's background jobs end to end on a Robolectric device. Each test signs a user
 * in through Session and Host, then triggers a job the way the system or the user would: push
 * service callbacks, the contacts disclosure dialog, a sync adapter bound through its service, or
 * an app launch. It polls with host.until and checks the outcome both locally (preferences,
 * notifications, Realm conversations) and on the server through authenticated REST calls. The
 * helpers at the end play the sync manager, a finger on a switch and another phone signing up.
 */
package go.socialchains.app.chat.jobs;

import static go.socialchains.app.chat.activity.BroadcastAndDmTest.conversation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import android.provider.ContactsContract;

import com.google.firebase.messaging.RemoteMessage;
import com.suke.widget.SwitchButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import go.socialchains.app.R;
import go.socialchains.app.account.SocialChainsAccount;
import go.socialchains.app.account.SyncService;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.chat.server.Peer;
import go.socialchains.app.helper.Constant;
import go.socialchains.app.firebase.FirebaseTokenUpdater;
import go.socialchains.app.firebase.MyFirebaseMessagingService;
import go.socialchains.app.manager.PrefManager;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.PhoneContacts;
import go.socialchains.app.start.Session;
import go.socialchains.app.views.Splashscreen;
import go.socialchains.app.views.contactSyncSettingsScreen.ContactsSyncSettingsScreen;
import go.socialchains.app.views.privacySettingsScreen.Privacy;
import go.socialchains.app.views.settingsScreen.Settings;
import io.realm.Realm;

/**
 * The chat engine's background jobs that need no XMPP server (jobs 6.4, 6.6, 6.7, 6.8) against the
 * REST stand-in: the push token, received pushes, phone contacts matched with app users, the
 * contacts sync adapter, and the circle and DM lists fetched after sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * Base of every URL the helpers build. register calls it without a token, while get adds the
     * signed-in user's token.
     */
    private static final String SERVER = "https://go.exampleapp.example/";

    /**
     * Runs once before any test of the class, so whatever Device.install sets up is shared by
     * every test, each of which then builds its own Host.
     */
    @BeforeClass
    public static void device() {
        Device.install();
    }

    // --- 6.4 push ---------------------------------------------------------------------------

    @Test
    public void signInUploadsThePushTokenAndANewTokenReplacesIt() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        PrefManager prefs = new PrefManager(host.app());
        // The flag only becomes true after the upload finishes, so the test polls until it is set
        // or the limit of 60 passes.
        assertTrue(host.until(() -> prefs.getBoolean("FCM_TOKEN_UPDATED"), 60));
        String token = prefs.getString("device_token");
        assertFalse(token.isEmpty());
        // Reading the token back from the server's notify_settings proves the upload reached the
        // server, not just local preferences.
        assertEquals(token, get("api/v1/notify_settings/", host).getAsJsonObject().get("fcm_id").getAsString());

        // The push service hands the app a new token: it is kept and marked as not sent yet.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The random suffix makes this token differ from the one already uploaded, so the equality
        // check after the next upload can only pass once the new value has been sent.
        service.onNewToken("new-token-" + UUID.randomUUID());
        String renewed = prefs.getString("device_token");
        assertTrue(renewed.startsWith("new-token-"));
        // A false flag is how a received but unsent token is recorded; sendToken relies on it.
        assertFalse(prefs.getBoolean("FCM_TOKEN_UPDATED"));

        // The next start of the app sends it.
        FirebaseTokenUpdater.getInstance().sendToken();
        // Calling sendToken directly plays the part of the next app start.
        assertTrue(host.until(() -> prefs.getBoolean("FCM_TOKEN_UPDATED"), 60));
        assertEquals(renewed, get("api/v1/notify_settings/", host).getAsJsonObject().get("fcm_id").getAsString());
        assertTrue(prefs.getBoolean("FCM_TOKEN_UPDATED"));
    }

    @Test
    public void aPushShowsABuzzOrAGeneralNotification() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        NotificationManager nm = host.app().getSystemService(NotificationManager.class);
        // Clears anything sign-in may have posted, so the counts below start from zero.
        nm.cancelAll();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        // A comment on a post: the Buzz notification, which opens the post's comments through the
        // launcher screen.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("feed_id", "42")
                .addData("comment_id", "7").addData("Nick", "Ravi Kumar")
                .addData("body", "[\"Nice post\"]").build());
        // Lets work posted to the main looper finish before the notifications are read.
        host.run(1);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        Notification buzz = shown.get(0);
        assertEquals("Ravi Kumar", buzz.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The body arrives as a JSON array string; the shown text must be the element inside it,
        // without brackets or quotes.
        assertEquals("Nice post", buzz.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The shadow exposes the Intent wrapped by the notification's PendingIntent, which is what
        // a tap would launch.
        Intent open = shadowOf(buzz.contentIntent).getSavedIntent();
        assertEquals(Splashscreen.class.getName(), open.getComponent().getClassName());
        assertEquals("Buzz", open.getStringExtra("notificationType"));
        assertEquals("42", open.getStringExtra("feed_id"));
        assertEquals("7", open.getStringExtra("comment_id"));

        // A push with a notification part: the general notification.
        Bundle b = new Bundle();
        // These are the keys RemoteMessage reads for its notification part; gcm.n.e marks that
        // part as present, which is what selects the general notification.
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", "New connection request");
        b.putString("gcm.n.body", "Ravi Kumar wants to connect");
        service.onMessageReceived(new RemoteMessage(b));
        host.run(1);
        shown = shadowOf(nm).getAllNotifications();
        assertEquals(2, shown.size());
        // Looks up the notification posted with id 0, which the test expects to be the general one
        // rather than the Buzz one.
        Notification general = shadowOf(nm).getNotification(0);
        // The title is a fixed app label, and the push's title becomes the text; the push body is
        // not checked.
        assertEquals("aapoon", general.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New connection request", general.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Data without a post and without a notification part shows nothing.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("type", "chat").build());
        host.run(1);
        // The count stays at 2: a data-only push without feed_id posts nothing.
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
    }

    // --- 6.6 phone contacts -----------------------------------------------------------------

    @Test
    public void phoneContactsAreImportedAndTheAppUserAmongThemIsMarked() throws Exception {
        Host host = new Host();
        String raviPhone = Session.newPhone();
        // Another account is registered first, so the import finds a matching app user on the
        // server.
        String raviJid = register("91", raviPhone, "Ravi Kumar");
        String meeraPhone = Session.newPhone();
        PhoneContacts.install();
        PhoneContacts.add(host.app(), "Ravi K", "+91 " + raviPhone);
        // Splits the digits after the fifth with a space; this number is never registered, so it
        // must end up as a non-app contact.
        PhoneContacts.add(host.app(), "Meera Nair", meeraPhone.substring(0, 5) + " " + meeraPhone.substring(5));

        // Home asks for the contacts: the prominent disclosure, then the permission.
        Session.signInRegistered(host, "Asha Rao");
        // Sign-in lands on Home, whose first dialog is the contacts disclosure; the system
        // permission request comes only after it.
        AlertDialog disclosure = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(disclosure.isShowing());
        // Accepting the disclosure leads to the READ_CONTACTS request, which is granted here, as
        // the later permission check confirms.
        disclosure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls until the import has stored the registered account's conversation with contact
        // type 1.
        assertTrue(host.until(() -> isAppUser(raviJid), 60));
        assertEquals(android.content.pm.PackageManager.PERMISSION_GRANTED, host.app().checkSelfPermission(Manifest.permission.READ_CONTACTS));

        // Each getInstance is paired with closeInstance in finally, so the Realm is released even
        // when an assertion fails.
        Realm realm = RealmUtils.getInstance("t", "test");
        try {
            // Conversations are keyed by the local part of the JID, the text before the '@'.
            RealmConversation ravi = ConversationApi.getConversation(realm, raviJid.split("@")[0]);
            assertNotNull("the app user among the contacts", ravi);
            assertEquals(1, ravi.getContactType());
            // The stored name is the one registered with the account, not the address-book label
            // it was saved under.
            assertEquals("Ravi Kumar", ravi.getName());
            // A non-app contact is keyed by country code 91 plus its digits, with the space
            // dropped.
            RealmConversation meera = ConversationApi.getConversation(realm, "91" + meeraPhone);
            assertNotNull("the contact who is not on the app", meera);
            assertEquals(0, meera.getContactType());
            assertEquals("Meera Nair", meera.getName());
        } finally {
            RealmUtils.closeInstance(realm, "t", "test");
        }
    }

    @Test
    public void aNumberWrittenAnyWayMatchesItsAccountAndTheOwnNumberIsLeftOut() throws Exception {
        Host host = new Host();
        String raviPhone = Session.newPhone();
        String raviJid = register("91", raviPhone, "Ravi Kumar");
        PhoneContacts.install();
        // signInRegistered returns the signed-in user's own number, which is added below as an
        // address-book entry.
        String own = Session.signInRegistered(host, "Asha Rao");
        // With the trunk prefix, with the international prefix, and the user's own number.
        PhoneContacts.add(host.app(), "Ravi office", "0" + raviPhone.substring(0, 5) + "-" + raviPhone.substring(5));
        PhoneContacts.add(host.app(), "Ravi abroad", "0091 " + raviPhone);
        PhoneContacts.add(host.app(), "Me", own);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(host.until(() -> isAppUser(raviJid), 60));

        Realm realm = RealmUtils.getInstance("t", "test");
        try {
            List<String> jids = new ArrayList<>();
            // Only type 1 conversations are collected; the list must be exactly the one JID, so
            // both entries merged and the own number added none.
            for (RealmConversation c : realm.where(RealmConversation.class).equalTo("conversationType", 1).findAll()) {
                jids.add(c.getJid());
            }
            String ravi = raviJid.split("@")[0];
            assertEquals("one conversation for Ravi's two entries", java.util.Arrays.asList(ravi), jids);
            RealmConversation conv = ConversationApi.getConversation(realm, ravi);
            assertEquals(1, conv.getContactType());
            assertEquals("Ravi Kumar", conv.getName());
            // The own number must not be stored under the address-book label it was saved with.
            assertNotEquals("the own number is no contact", "Me", ConversationApi.getConversation(realm, "91" + own).getName());
        } finally {
            RealmUtils.closeInstance(realm, "t", "test");
        }
    }

    // --- 6.7 contacts sync adapter ------------------------------------------------------------

    /** 6.7 and 4.8 on the user's path: contacts allowed from Home, sync on in Privacy; the settings screen's switch turns it off. */
    @Test
    public void theSyncAdapterUploadsThePhoneContacts() throws Exception {
        Host host = new Host();
        PhoneContacts.install();
        PhoneContacts.add(host.app(), "Meera Nair", "98450 12345");
        // This contact has two numbers, yet the server later expects two records in all, one per
        // contact.
        PhoneContacts.add(host.app(), "Karan Shah", "+91 99001 23456", "080 2345 6789");
        Session.signInRegistered(host, "Asha Rao");

        // Home's disclosure, then the permission (allowed): the sync account is added.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(1);
        Account account = SocialChainsAccount.getAccount();
        assertEquals(1, AccountManager.get(host.app()).getAccountsByType(account.type).length);

        // Home's menu, Privacy: contact sync shows on.
        shadowOf(host.top()).clickMenuItem(R.id._actionMenu);
        host.run(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.llSettings).performClick();
        host.run(1);
        assertEquals(Privacy.class, host.top().getClass());
        assertTrue(((SwitchButton) host.find("syncContacts_btn")).isChecked());

        // The account's hourly sync comes due: the contacts are sent, the syncs it asks for follow.
        runPeriodicSync(host, account);
        runRequestedSyncs(host, account);
        // The lambda cannot throw checked exceptions, so failures of the REST call are wrapped in
        // a RuntimeException.
        assertTrue(host.until(() -> {
            try {
                return get("contactsync/", host, true).getAsJsonArray().size() == 2;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 60));
        JsonArray synced = get("contactsync/", host, true).getAsJsonArray();
        assertEquals(2, synced.size());
        List<String> names = new ArrayList<>();
        for (JsonElement e : synced) {
            // Each server record splits the name into first_name and last_name; they are joined to
            // compare with the address-book names.
            names.add(e.getAsJsonObject().get("first_name").getAsString() + " "
                    + e.getAsJsonObject().get("last_name").getAsString());
        }
        assertTrue(names.toString(), names.contains("Karan Shah") && names.contains("Meera Nair"));

        // Settings > contact sync: the switch off. A contact saved later is not sent by the next
        // (hourly) sync.
        host.back();
        host.top().startActivity(new Intent(host.app(), Settings.class));
        host.run(1);
        host.click("contactsyncsettings");
        host.run(1);
        assertEquals(ContactsSyncSettingsScreen.class, host.top().getClass());
        SwitchButton sync = (SwitchButton) host.find("syncContacts_btn");
        assertTrue(sync.isChecked());
        // A click would not toggle this switch, so the helper sends a real down and up touch.
        touch(host, sync);
        assertFalse(sync.isChecked());
        PhoneContacts.add(host.app(), "Ravi Kumar", "97310 45678");
        runPeriodicSync(host, account);
        runRequestedSyncs(host, account);
        // Still two records: the contact saved after the switch was turned off was not uploaded.
        assertEquals(2, get("contactsync/", host, true).getAsJsonArray().size());
    }

    // --- 6.8 chat data sync -----------------------------------------------------------------

    @Test
    public void signInFetchesTheDirectChatsAndTheCircles() throws Exception {
        Host host = new Host();
        // This account chatted with Ravi on another device before this phone signs in, and the
        // XMPP server archived it.
        Peer me = Peer.signIn();
        // A second peer is signed in to send a message into the first account's archive.
        Peer raviPeer = Peer.signIn();
        String raviJid = raviPeer.local + "@" + Constant.CHAT_SERVER_SERVICE_NAME;
        raviPeer.send(Peer.text(me.local + "@" + Constant.CHAT_SERVER_SERVICE_NAME, "m-1", "Hello Asha"));
        // Waits until the first account's own session has received the message, so the server
        // holds it before both sessions close.
        assertTrue(host.until(() -> me.first(m -> "m-1".equals(m.getStanzaId())) != null, 60));
        // Both peer sessions are closed so that only the phone's session is left.
        me.connection.disconnect();
        raviPeer.connection.disconnect();
        // This phone got its last message after that one, so the archive query that follows the
        // XMPP log-in (RetrieveRecentMsgJob) does not fetch it: the list comes from GetAllDmJob.
        PreferenceManager.setLong("last_mgs_received", System.currentTimeMillis() + 1000);
        // Drops the first two characters of the peer's local part, leaving the number that sign-in
        // takes.
        String phone = me.local.substring(2);
        Session.signIn(host, phone);
        // Done once the conversation's last message id is the archived message's id.
        assertTrue(host.until(() -> {
            RealmConversation c = conversation(raviJid.split("@")[0]);
            return c != null && "m-1".equals(c.getLastMessageId());
        }, 60));

        Realm realm = RealmUtils.getInstance("t", "test");
        try {
            RealmConversation ravi = ConversationApi.getConversation(realm, raviJid.split("@")[0]);
            assertNotNull("the direct chat from the archive", ravi);
            assertEquals("Ravi Kumar", ravi.getName());
            assertEquals("m-1", ravi.getLastMessageId());
            RealmMessage last = ravi.getRealmMessage();
            assertNotNull(last);
            assertEquals("Hello Asha", last.getMessage());
            // The account is in no circle: no circle conversation.
            assertEquals(0, realm.where(RealmConversation.class).equalTo("conversationType", 2).findAll().size());
        } finally {
            RealmUtils.closeInstance(realm, "t", "test");
        }
    }

    @Test
    public void aMuteThatHasRunOutIsClearedWhenTheAppStarts() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        // Two chats the user muted earlier: one until an hour ago, one until tomorrow.
        long now = System.currentTimeMillis();
        Realm realm = RealmUtils.getInstance("t", "test");
        try {
            realm.executeTransaction(r -> {
                RealmConversation ran = new RealmConversation("919800000001", "Ravi Kumar", 1);
                ran.setMuteConversation(true);
                // 3,600,000 ms is one hour, so this mute has already expired.
                ran.setMuteUpTo(now - 3600_000L);
                ConversationApi.insertOrUpdate(r, ran);
                RealmConversation runs = new RealmConversation("919800000002", "Meera Nair", 1);
                runs.setMuteConversation(true);
                // 86,400,000 ms is one day, so this mute is still running.
                runs.setMuteUpTo(now + 86400_000L);
                ConversationApi.insertOrUpdate(r, runs);
            });
        } finally {
            RealmUtils.closeInstance(realm, "t", "test");
        }

        // A fresh launch is what runs the start-up check on mutes.
        host.launch();
        assertTrue(host.until(() -> !conversation("919800000001").getMuteConversation(), 60));

        realm = RealmUtils.getInstance("t", "test");
        try {
            RealmConversation ran = ConversationApi.getConversation(realm, "919800000001");
            assertFalse(ran.getMuteConversation());
            // Besides clearing the flag, the check resets the expiry to 0.
            assertEquals(0, ran.getMuteUpTo());
            RealmConversation runs = ConversationApi.getConversation(realm, "919800000002");
            assertTrue(runs.getMuteConversation());
            // The running mute keeps its exact expiry.
            assertEquals(now + 86400_000L, runs.getMuteUpTo());
        } finally {
            RealmUtils.closeInstance(realm, "t", "test");
        }
    }

    // --- helpers ------------------------------------------------------------------------------

    /** The system's sync manager: runs the app's sync adapter while syncs are requested for an account it holds. */
    private static void runRequestedSyncs(Host host, Account account) throws Exception {
        // At most ten passes, which bounds the loop if each run keeps requesting another sync.
        for (int pass = 0; pass < 10; pass++) {
            ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY);
            // Stops when there is no status, no pending request, or the account has been removed.
            if (status == null || status.syncRequests == 0
                    || !Arrays.asList(AccountManager.get(host.app()).getAccounts()).contains(account)) {
                return;
            }
            // The counter is reset before the run, so requests made during the run are seen on the
            // next pass.
            status.syncRequests = 0;
            runSync(host, account);
        }
    }

    /** The system's sync manager once the period of the account's periodic sync has passed. */
    private static void runPeriodicSync(Host host, Account account) throws Exception {
        // Runs the adapter once, and only if the account still exists and has a periodic sync
        // registered for the contacts authority.
        if (Arrays.asList(AccountManager.get(host.app()).getAccounts()).contains(account)
                && !ContentResolver.getPeriodicSyncs(account, ContactsContract.AUTHORITY).isEmpty()) {
            runSync(host, account);
        }
    }

    /** One run of the app's sync adapter, bound through its service as the sync manager binds it. */
    private static void runSync(Host host, Account account) throws Exception {
        // Binds SyncService with the sync adapter action, as the system does, to get the adapter's
        // binder.
        IBinder binder = Robolectric.buildService(SyncService.class).create().get().onBind(new Intent("android.content.SyncAdapter"));
        // The binder is an inner-class instance; its enclosing-instance field leads back to the
        // adapter that created it.
        Field outer = binder.getClass().getDeclaredField("this$0");
        outer.setAccessible(true);
        AbstractThreadedSyncAdapter adapter = (AbstractThreadedSyncAdapter) outer.get(binder);
        // onPerformSync runs on a thread of its own, as it does under the system, with no provider
        // client. join waits for it to end.
        Thread t = new Thread(() -> adapter.onPerformSync(account, new Bundle(), ContactsContract.AUTHORITY, null, new SyncResult()));
        t.start();
        t.join();
        // Lets main-thread work posted by the adapter run before the caller checks results.
        host.run(3);
    }

    /** A finger taps the switch (it toggles on touch, not on click). */
    private static void touch(Host host, View v) {
        // A view that has never been laid out has width 0; a 200 by 100 layout puts the touch
        // point at (100, 50), inside the view.
        if (v.getWidth() == 0) {
            v.layout(0, 0, 200, 100);
        }
        long t = SystemClock.uptimeMillis();
        // Down and up at the same centre point, 50 ms apart, form one tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        host.run(0.5);
    }

    /** Signs up another account at the stand-in, as its own phone would: code, verify, name. */
    private static String register(String cc, String phone, String name) throws Exception {
        // The first call starts the code flow for the number; the code itself is read through
        // Session.printedCode.
        send("POST", SERVER + "api/v1/login/", "{\"phone\":\"" + phone + "\",\"country_code\":\"" + cc + "\"}", null);
        // Verifying the code returns user_id, token and jid, which the calls below use.
        JsonObject login = send("POST", SERVER + "api/v1/login_otp/", "{\"phone\":\"" + phone + "\",\"country_code\":\""
                + cc + "\",\"otp\":\"" + Session.printedCode(phone) + "\"}", null).getAsJsonObject();
        // Sets the profile name under the account's own a/{user_id} path, authorised with the JWT
        // token.
        send("PUT", SERVER + "a/" + login.get("user_id").getAsString() + "/api/v1/users/me/",
                "{\"name\":\"" + name + "\",\"user_type\":\"individual\"}", "JWT " + login.get("token").getAsString());
        return login.get("jid").getAsString();
    }

    /**
     * Plain GET directly under the server base, not in the user's domain.
     */
    private static JsonElement get(String path, Host host) throws Exception {
        return get(path, host, false);
    }

    /** GET as the signed-in user; under a/{domain}/api/v1/ when inDomain. */
    private static JsonElement get(String path, Host host, boolean inDomain) throws Exception {
        SecurePrefsManager prefs = SecurePrefsManager.Companion.getInstance(host.app());
        // For example, with userId "17" and path "contactsync/" the URL is SERVER +
        // "a/17/api/v1/contactsync/".
        String url = SERVER + (inDomain ? "a/" + prefs.getString("userId") + "/api/v1/" : "") + path;
        return send("GET", url, null, prefs.getString("token"));
    }

    private static JsonElement send(String method, String url, String json, String auth) throws Exception {
        // The response body is parsed as JSON, whether it is an object or an array.
        return JsonParser.parseString(Session.call(method, url, auth, json));
    }

    /** Whether the contacts import has stored this JID's chat, marked as an app user's. */
    private static boolean isAppUser(String jid) {
        // A stored conversation with contact type 1 is taken to mean the import matched an app
        // user.
        RealmConversation c = conversation(jid.split("@")[0]);
        return c != null && c.getContactType() == 1;
    }
}
