/*
 * Robolectric tests for broadcast lists, a new direct message and muting, driven through the app's
 * screens. Each other party is an Account that logs in over HTTP (login, OTP, profile name). Once
 * online, it keeps a Smack TCP client that records every message stanza it receives.
 * signInWithContacts puts those accounts in the phone book, signs in and accepts the contacts
 * dialog. It then waits until each account is stored as a contact conversation and the app's XMPP
 * connection is authenticated. The other helpers walk view trees to find list rows, dialog texts
 * and popup items, and read detached copies of Realm rows.
 */
package go.socialchains.app.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.GroupMemberApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.chat.server.ChatMessagingTest;
import go.socialchains.app.chat.server.XmppUtils;
import go.socialchains.app.helper.Constant;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.PhoneContacts;
import go.socialchains.app.start.Session;
import io.realm.Realm;

/**
 * Broadcast lists and direct messages (jobs 5.21, 5.12, 5.2, 5.5) through the app's screens from
 * home, against the REST stand-in and ejabberd. The other accounts are in the user's phone book;
 * each has a plain Smack client signed in with its own token.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastAndDmTest {

    @BeforeClass
    public static void device() {
        Device.install();
    }

    /**
     * Base address that call joins with each relative API path.
     */
    static final String SERVER = "https://go.exampleapp.example/";

    /** Another account: signed in at the stand-in, named, with its own XMPP client. */
    static final class Account {
        /**
         * A new phone number per Account; the constructor logs in with it, and signInWithContacts
         * adds it to the phone book.
         */
        final String phone = Session.newPhone();
        final String name;
        /**
         * The user part of the login response's jid, filled in by the constructor.
         */
        String local;
        /**
         * Login token, used as the JWT header and as the XMPP password.
         */
        String token;
        XMPPTCPConnection connection;
        /**
         * Written on Smack's listener thread while the test thread reads it in first(), hence a
         * copy-on-write list.
         */
        final List<Message> received = new CopyOnWriteArrayList<>();

        Account(String name) throws Exception {
            this.name = name;
            // Three requests in order: request a code, log in with the code from
            // Session.printedCode, then set the profile name. The OTP response supplies jid, token
            // and user_id.
            call("POST", "api/v1/login/", "{\"phone\":\"" + phone + "\",\"country_code\":\"91\"}", null);
            JsonObject login = call("POST", "api/v1/login_otp/", "{\"phone\":\"" + phone
                    + "\",\"country_code\":\"91\",\"otp\":\"" + Session.printedCode(phone) + "\"}", null);
            // Keeps the part before '@': for "abc@host" this gives "abc".
            local = login.get("jid").getAsString().split("@")[0];
            token = login.get("token").getAsString();
            // The profile update goes to a per-user path and authenticates with the "JWT "
            // prefixed token.
            call("PUT", "a/" + login.get("user_id").getAsString() + "/api/v1/users/me/",
                    "{\"name\":\"" + name + "\",\"user_type\":\"individual\"}", "JWT " + token);
        }

        /** Their phone's chat client comes online. */
        Account online() throws Exception {
            // TLS is required on port 5223; the account logs in with its user part and token,
            // under the Android resource.
            connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(Constant.CHAT_SERVER_SERVICE_NAME)
                    .setHost(Constant.CHAT_SERVER_SERVICE_NAME)
                    .setPort(5223)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                    .setUsernameAndPassword(local, token)
                    .setResource("Android")
                    .build());
            // Added before connect, so no message is missed. The MESSAGE filter keeps the cast to
            // Message valid.
            connection.addAsyncStanzaListener(s -> received.add((Message) s), StanzaTypeFilter.MESSAGE);
            connection.connect().login();
            return this;
        }

        Message first(Predicate<Message> which) {
            // Returns the first match in arrival order, or null. Callers poll it through
            // host.until while stanzas keep arriving.
            for (Message m : received) {
                if (which.test(m)) {
                    return m;
                }
            }
            return null;
        }

        void offline() {
            // An account that never came online has no connection to close.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    static JsonObject call(String method, String path, String json, String auth) throws Exception {
        // Session.call takes auth before the body, the reverse of this helper's order. The
        // response must be a JSON object, or getAsJsonObject throws.
        return JsonParser.parseString(Session.call(method, SERVER + path, auth, json)).getAsJsonObject();
    }

    /**
     * The accounts are in the phone book; the user signs in and allows the contacts (Home's
     * disclosure, then the permission), and the app finds them among its users.
     */
    static void signInWithContacts(Host host, Account... contacts) throws Exception {
        // Installs the phone-book provider before any contact is added; numbers are stored in the
        // "+91 " form.
        PhoneContacts.install();
        for (Account a : contacts) {
            PhoneContacts.add(host.app(), a.name, "+91 " + a.phone);
        }
        // After sign-in, the latest dialog is Home's contacts disclosure, and its positive button
        // is pressed next.
        Session.signInRegistered(host, "Asha Rao");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("the contacts on the app are found", host.until(() -> {
            for (Account a : contacts) {
                RealmConversation c = conversation(a.local);
                // Every account must already be stored with contact type 1; one missing or
                // different row keeps the wait going, for up to 60.
                if (c == null || c.getContactType() != 1) {
                    return false;
                }
            }
            return true;
        }, 60));
        // This wait's result is not asserted: a connection that never authenticates surfaces only
        // in later steps.
        host.until(() -> SocialChainApp.getInstance().getConnection() != null
                && SocialChainApp.getInstance().getConnection().isAuthenticated(), 60);
    }

    /** A detached copy of the stored conversation, or null. */
    public static RealmConversation conversation(String jid) {
        // A fixed key and tag, opened and closed around one read; copyFromRealm detaches the row
        // so it outlives the close.
        Realm realm = RealmUtils.getInstance("t", "BroadcastAndDmTest");
        try {
            RealmConversation c = ConversationApi.getConversation(realm, jid);
            return c == null ? null : realm.copyFromRealm(c);
        } finally {
            RealmUtils.closeInstance(realm, "t", "BroadcastAndDmTest");
        }
    }

    static List<String> broadcastMembers(String jid) {
        Realm realm = RealmUtils.getInstance("t", "BroadcastAndDmTest");
        try {
            // Copied into an ArrayList before the instance is closed, so the caller gets plain
            // values.
            return new ArrayList<>(GroupMemberApi.getBroadcastMemberList(realm, jid));
        } finally {
            RealmUtils.closeInstance(realm, "t", "BroadcastAndDmTest");
        }
    }

    /** Taps the first row of a list on the screen that shows this text. */
    static void tapRow(Host host, String text) {
        // Searches only the top activity's window. The error lists what was visible, to show why
        // no row matched.
        View row = findRow(host.top().getWindow().getDecorView(), text);
        if (row == null) {
            throw new AssertionError("no row " + text + " on " + host.top().getClass().getSimpleName() + ": " + host.visibleTexts());
        }
        // Clicks the row's rlMain when the layout has one, else the row itself.
        View tap = row.findViewById(R.id.rlMain);
        (tap != null ? tap : row).performClick();
        host.run(0.5);
    }

    static View findRow(View v, String text) {
        // Depth-first search. A hidden view ends its branch, so rows in hidden pages or tabs are
        // never returned.
        if (!v.isShown()) {
            return null;
        }
        // A row is a direct child of a RecyclerView holding a TextView with exactly this text; the
        // first such row in child order wins.
        if (v.getParent() instanceof RecyclerView && hasText(v, text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findRow(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean hasText(View v, String text) {
        // Exact string equality: no trimming and no substring match.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (hasText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The texts of the dialog on top. */
    static List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        // Reads the most recent dialog; collect adds the text of each shown TextView, depth-first.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Taps the item with this title in the popup menu on screen. */
    static void chooseFromMenu(Host host, String title) {
        android.widget.ListView list = host.popupList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only MenuItem entries with an exact title match count. The click goes through
            // performItemClick with a view built by the adapter, as a real tap would.
            if (item instanceof android.view.MenuItem && title.equals(((android.view.MenuItem) item).getTitle().toString())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                host.run(1);
                return;
            }
        }
        // Reached only when no entry matched.
        throw new AssertionError("no " + title + " in the popup menu");
    }

    // --- 5.21 broadcast lists -----------------------------------------------------------------

    @Test
    public void aBroadcastIsCreatedFromHomeAndEachMemberGetsItsMessageAsADm() throws Exception {
        // Both accounts are online before sign-in, so they can be found as contacts and receive
        // stanzas.
        Account ravi = new Account("Ravi Kumar").online();
        Account meera = new Account("Meera Nair").online();
        Host host = new Host();
        signInWithContacts(host, ravi, meera);

        // Chat tab, "Circle" page, the round "+" button, "Create broadcast".
        ((TabLayout) host.find("tabs")).getTabAt(1).select();
        host.run(1);
        host.click("fabCircleOption");
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCreateBroadcast).performClick();
        host.run(1);
        assertEquals(CreateBroadcastActivity.class, host.top().getClass());
        Activity form = host.top();

        // With an empty name the form only shows a toast and stays open.
        host.click("btnCreateOrAdd");
        assertEquals("a broadcast needs a name", form.getString(R.string.alrtEmptyBroadcastName), ShadowToast.getTextOfLatestToast());
        host.type("etBroadCastName", "Family");
        host.click("btnCreateOrAdd");
        host.run(1);
        // With a name but no members it still stays open and shows the select-a-member dialog,
        // which is dismissed before going on.
        assertEquals("a broadcast needs a member", CreateBroadcastActivity.class, host.top().getClass());
        assertTrue(dialogTexts().toString(), dialogTexts().contains(form.getString(R.string.msgOneSelectBroadCast)));
        ShadowDialog.getLatestDialog().dismiss();

        host.click("tvAddMemberScreen");
        host.run(1);
        assertEquals(AddMemberActivity.class, host.top().getClass());
        tapRow(host, "Ravi Kumar");
        tapRow(host, "Meera Nair");
        host.click("btnAddMember");
        // form is the same activity instance the picker returns to, with the member count updated.
        host.until(() -> host.top() == form && host.visibleTexts().contains("[tvMemberCount] 2 Members Added"), 20);
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("[tvMemberCount] 2 Members Added"));

        host.click("btnCreateOrAdd");
        host.run(2);
        assertEquals(ConversationActivity.class, host.top().getClass());
        // The new broadcast's address comes from the conversation screen's ARGS_JID extra.
        String jid = host.top().getIntent().getStringExtra("ARGS_JID");
        RealmConversation brd = conversation(jid);
        assertEquals("Family", brd.getName());
        // The stored broadcast has conversation type 3 and two members.
        assertEquals(3, brd.getConversationType());
        assertEquals(2, brd.getGroupMemberCount());
        assertTrue(broadcastMembers(jid).contains(ravi.local));
        assertTrue(broadcastMembers(jid).contains(meera.local));

        // One text in the broadcast: each member gets it as a chat stanza of their own.
        host.type("emojicon_edit_text", "Dinner at eight");
        host.click("ivSend");
        Predicate<Message> text = m -> "Dinner at eight".equals(m.getBody());
        // Each member's client must receive the text, with up to 60 to wait.
        assertTrue(host.until(() -> ravi.first(text) != null && meera.first(text) != null, 60));
        Message toRavi = ravi.first(text);
        Message toMeera = meera.first(text);
        assertEquals(Message.Type.chat, toRavi.getType());
        assertEquals(SocialChainApp.getMyOriginalJid(), toRavi.getFrom().getLocalpartOrNull().toString());
        assertEquals("Asha Rao", XmppUtils.getSenderName(toRavi));
        // Each copy goes out as a plain chat stanza with conversation type 1 and its own stanza
        // id, so members see a DM.
        assertEquals("a DM on the member's side", 1, XmppUtils.getMessageConversationType(toRavi));
        assertFalse("one stanza per member", toRavi.getStanzaId().equals(toMeera.getStanzaId()));
        // Ravi's phone acknowledges its copy, echoing the broadcast's id: the broadcast's own message shows delivered.
        RealmMessage copy = new RealmMessage();
        // A bare RealmMessage holding just the fields passed to getReceiptFormat: the app user as
        // sender, the id of the copy Ravi received, and the broadcast id read from that stanza.
        copy.setSenderJid(SocialChainApp.getMyOriginalJid());
        copy.setStanzaId(toRavi.getStanzaId());
        copy.setBroadcastGroupId(XmppUtils.getBroadcastID(toRavi));
        ravi.connection.sendStanza(XmppUtils.getReceiptFormat(copy, 0));
        // The broadcast's own message is stored under the broadcast id, and the receipt must bring
        // its status to 2.
        assertTrue(host.until(() -> ChatMessagingTest.stored(XmppUtils.getBroadcastID(toRavi)) != null
                && ChatMessagingTest.stored(XmppUtils.getBroadcastID(toRavi)).getMessageStatus() == 2, 30));

        // The header opens the broadcast's details: rename it through "Edit Broadcast".
        host.click("llHeaderClick");
        host.run(1);
        assertEquals(BroadcastDetailsActivity.class, host.top().getClass());
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("[tvBroadcastName] Family"));
        host.click("imgOptionMenu");
        chooseFromMenu(host, "Edit Broadcast");
        assertEquals(CreateBroadcastActivity.class, host.top().getClass());
        host.type("etBroadCastName", "Family and friends");
        host.click("btnCreateOrAdd");
        host.run(1);
        assertEquals(BroadcastDetailsActivity.class, host.top().getClass());
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("[tvBroadcastName] Family and friends"));
        // The rename must reach the stored conversation, not only the details screen.
        assertEquals("Family and friends", conversation(jid).getName());

        // Its members: Meera is removed.
        host.click("llMembers");
        host.until(() -> host.visibleTexts().contains("[tvMemberCount] 2 Members"), 10);
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("[tvMemberCount] 2 Members"));
        tapRow(host, "Meera Nair");
        // This option list comes from a framework AlertDialog, not the AppCompat one used at
        // sign-in. Its items are plain strings, and every one equal to "Remove Member" is clicked.
        android.widget.ListView options = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if ("Remove Member".equals(options.getAdapter().getItem(i))) {
                options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
            }
        }
        host.run(1);
        assertEquals(BroadcastDetailsActivity.class, host.top().getClass());
        // Exactly Ravi remains, as a one-element list.
        assertEquals(java.util.Arrays.asList(ravi.local), broadcastMembers(jid));

        // The next text goes to Ravi only.
        host.back();
        host.run(1);
        assertEquals(ConversationActivity.class, host.top().getClass());
        host.type("emojicon_edit_text", "Lunch tomorrow");
        host.click("ivSend");
        Predicate<Message> second = m -> "Lunch tomorrow".equals(m.getBody());
        assertTrue(host.until(() -> ravi.first(second) != null, 60));
        // More time after Ravi's copy arrives, so a copy sent to Meera would have arrived too.
        host.run(3);
        assertNull("a removed member gets no more", meera.first(second));

        // Meera is added again from the members screen's "Add" (the picker offers non-members only).
        host.click("llHeaderClick");
        host.run(1);
        host.click("llMembers");
        host.until(() -> host.visibleTexts().contains("[tvMemberCount] 1 Members"), 10);
        host.click("btnAdd");
        host.run(1);
        assertEquals(AddMemberActivity.class, host.top().getClass());
        // The picker lists only non-members, so Ravi has no row.
        assertNull("Ravi is a member already", findRow(host.top().getWindow().getDecorView(), "Ravi Kumar"));
        tapRow(host, "Meera Nair");
        host.click("btnAddMember");
        host.run(1);
        assertEquals(BroadcastMemberActivity.class, host.top().getClass());
        assertTrue(host.until(() -> host.visibleTexts().contains("[tvMemberCount] 2 Members"), 10));
        assertTrue(broadcastMembers(jid).contains(meera.local));
        // Both clients disconnect so their connections do not outlive the test.
        ravi.offline();
        meera.offline();
    }

    // --- 5.5 a new DM, 5.12 its info and mute ---------------------------------------------------

    @Test
    public void aNewDmWithAContactIsStartedAndThenMutedAndUnmuted() throws Exception {
        Account ravi = new Account("Ravi Kumar").online();
        Host host = new Host();
        signInWithContacts(host, ravi);

        // The "New message" picker (the home overflow shows it in developer mode only).
        host.top().startActivity(new android.content.Intent(host.top(), AddMemberActivity.class)
                .putExtra("ARGS_INTENT", "NEW_MESSAGE"));
        // The picker is opened directly with ARGS_INTENT set to NEW_MESSAGE, the value its
        // new-message mode reads.
        host.run(1);
        assertEquals(AddMemberActivity.class, host.top().getClass());
        // In this mode there is no add button; tapping a contact's row opens the conversation
        // directly.
        assertFalse("no add button for a new message", host.find("btnAddMember").isShown());
        tapRow(host, "Ravi Kumar");
        host.run(1);
        assertEquals(ConversationActivity.class, host.top().getClass());
        assertEquals(ravi.local, host.top().getIntent().getStringExtra("ARGS_JID"));
        host.type("emojicon_edit_text", "Hello Ravi");
        host.click("ivSend");
        // Waits for the sent text, then for a "typing..." body that the app sent while the text
        // was being entered.
        assertTrue(host.until(() -> ravi.first(m -> "Hello Ravi".equals(m.getBody())) != null, 60));
        // While she typed, the app told Ravi so.
        assertTrue(host.until(() -> ravi.first(m -> "typing...".equals(m.getBody())) != null, 30));

        // The header opens the DM's info; notifications are on.
        host.click("llHeaderClick");
        host.run(1);
        assertEquals(DmInfoActivity.class, host.top().getClass());
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("[tvName] Ravi Kumar"));
        // The notifications switch on the DM info screen; checked means not muted.
        com.suke.widget.SwitchButton notifications = (com.suke.widget.SwitchButton) host.find("switchNotification");
        assertTrue(notifications.isChecked());

        // Off, then the period sheet is dismissed: notifications stay on, nothing is sent.
        int requests = restLog().split("/a/" + me(host) + "/api/v1/mute_messages/", -1).length;
        tap(host, notifications);
        // Cancelling the period sheet must leave the switch on, the conversation unmuted and the
        // request count unchanged.
        ShadowDialog.getLatestDialog().cancel();
        host.run(2);
        assertTrue(notifications.isChecked());
        assertFalse(conversation(ravi.local).getMuteConversation());
        assertEquals(requests, restLog().split("/a/" + me(host) + "/api/v1/mute_messages/", -1).length);

        // Off, "8 hours": the server is told and the chat is muted until then.
        tap(host, notifications);
        // Picks the hours option. The reference time is taken just after, so the expected end is
        // about 8 hours later.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvHours).performClick();
        long asked = System.currentTimeMillis();
        assertTrue(host.until(() -> conversation(ravi.local).getMuteConversation(), 60));
        assertFalse(notifications.isChecked());
        long until = conversation(ravi.local).getMuteUpTo();
        // Accepts an end time between 1 and 9 hours after the reference, which rules out a
        // permanent mute.
        assertTrue("muted for hours, not for good: " + (until - asked), until > asked + 3600_000L && until < asked + 9 * 3600_000L);
        // Checks the server logged a successful POST of the mute for this user.
        assertTrue(restLog().contains("\"POST /a/" + me(host) + "/api/v1/mute_messages/ HTTP/1.1\" 200"));

        // On again.
        tap(host, notifications);
        assertTrue(host.until(() -> !conversation(ravi.local).getMuteConversation(), 60));
        assertTrue(notifications.isChecked());
        // Unmuting resets the stored end time to 0.
        assertEquals(0, conversation(ravi.local).getMuteUpTo());
        ravi.offline();
    }

    /** A finger's tap on the view's middle. */
    static void tap(Host host, View v) {
        // Sends a real down/up touch pair at the centre instead of calling performClick, so the
        // widget's own touch handling runs. The up event comes 50 ms after the down.
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        host.run(1);
    }

    static String restLog() throws Exception {
        // Reads the whole log file again on each call, from a path relative to the working
        // directory.
        return new String(java.nio.file.Files.readAllBytes(java.nio.file.Path.of("stubs/server/run/rest.log")), StandardCharsets.UTF_8);
    }

    static String me(Host host) {
        // The signed-in user's id, as saved under "userId" in the secure preferences; the mute
        // request path contains it.
        return go.socialchains.app.manager.SecurePrefsManager.Companion.getInstance(host.app()).getString("userId");
    }
}
