/*
 * Two end-to-end tests. One sends a phone contact as a card to a Peer. The other likes and then
 * deletes, on this phone only, a message that a second account posts to a public circle. Member
 * signs up that second account through the REST login and OTP calls and opens its own XMPP
 * connection, recording each incoming message as XML. api builds REST paths and restLog reads the
 * server's request log. createCircle, circleNamed, prefs and page walk the home screen and find
 * circles, stored credentials and fragments; other tests can call them too.
 */
package go.socialchains.app.chat.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.activity.ConversationActivity;
import go.socialchains.app.chat.activity.ContactSelectionActivity;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.Constant;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.PhoneContacts;
import go.socialchains.app.start.Session;

/** Contact cards (job 5.8) and message actions (job 5.9), through the chat screens from home. */
@RunWith(RobolectricTestRunner.class)
public class ChatCardsAndActionsTest {

    @BeforeClass
    public static void device() {
        Device.install();
    }

    @Test
    public void aPhoneContactIsSentAsACard() throws Exception {
        Host host = new Host();
        String meeraPhone = Session.newPhone();
        // The contact is in the phone book before sign-in, when home asks for access to contacts.
        PhoneContacts.install();
        PhoneContacts.add(host.app(), "Meera Nair", meeraPhone);
        Session.signInRegistered(host, "Asha Rao");
        // Home asks for the contacts: the disclosure, then the permission.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(4);
        ChatMediaTest.waitForChatServer(host);
        Peer ravi = Peer.signIn();
        ChatMediaTest.openChatWith(host, ravi);

        host.click("ivAttach");
        ChatMediaTest.tapInDialog(host, "llContact");
        assertEquals(ContactSelectionActivity.class, host.top().getClass());
        // Turned before choosing: the rebuilt pages still take the choice.
        host.rotate();
        Activity picker = host.top();
        ((ViewPager) host.find("vpPaget")).setCurrentItem(1);
        host.run(2);
        RecyclerView contacts = page(host, "ShareInviteContactFragment").getView().findViewById(ChatMediaTest.id(host, "rvContactList"));
        // Finds the row whose tvMemberName shows the contact and taps its rlMain view to select
        // it.
        ChatMediaTest.rowShowing(host, contacts, "tvMemberName", "Meera Nair").findViewById(ChatMediaTest.id(host, "rlMain")).performClick();
        host.click("btnSendMessage");
        assertTrue(host.until(() -> host.top() != picker, 20));

        assertTrue("Ravi got the card", host.until(() -> ravi.first(m -> XmppUtils.getMessageBubbleType(m) == 11) != null, 60));
        Message card = ravi.first(m -> XmppUtils.getMessageBubbleType(m) == 11);
        // The card's command message is JSON with a "names" string and an "array" of contacts.
        JSONObject sent = new JSONObject(XmppUtils.getMessageCommandMessage(card));
        assertTrue("the chat shows the card", host.visibleTexts().contains("[tvContactName] Meera Nair"));
        assertEquals("Meera Nair", sent.getString("names"));
        JSONArray people = sent.getJSONArray("array");
        assertEquals(1, people.length());
        assertEquals("Meera Nair", people.getJSONObject(0).getString("name"));
        // Only the end of the number is checked, since the app may put a country prefix in front
        // of it.
        assertTrue(people.getJSONObject(0).getString("mobile"), people.getJSONObject(0).getString("mobile").endsWith(meeraPhone));
        ravi.connection.disconnect();
    }

    @Test
    public void aCircleMessageIsLikedOnceAndDeletedForMe() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        ChatMediaTest.waitForChatServer(host);
        createCircle(host, "Book circle");
        // Lists the account's circles with its stored id and token. circleNamed returns the first
        // circle with exactly this name, or null.
        JSONObject circle = circleNamed(new JSONObject(api("GET", prefs(host).getString("userId"), "groups/?version=v2", prefs(host).getString("token"), null)).getJSONArray("results"), "Book circle");
        assertNotNull(circle);

        // Ravi joins the public circle (as Discover's join sends it) and posts to its room.
        Member ravi = new Member();
        // Adds the second account to the circle's groupusers in the form the join request sends.
        api("PUT", ravi.id, "groups/" + circle.getInt("id") + "/", ravi.token, "{\"id\":" + circle.getInt("id") + ",\"name\":\"Book circle\","
                + "\"created_by\":" + circle.getInt("created_by") + ",\"groupusers\":[{\"connected\":\"" + ravi.jid
                + "\",\"is_admin\":false,\"is_owner\":false,\"is_moderator\":false,\"is_user\":true,\"role\":40}]}");
        String room = circle.getString("room_id");
        // Addressed to the room's bare JID as a groupchat message, built from the room_id.
        Message post = new Message(JidCreate.from(AppUtils.getDomainBareJid(room)), Message.Type.groupchat);
        // nanoTime makes the stanza id unique, and the log and room checks below search for it.
        post.setStanzaId("ravi-post-" + System.nanoTime());
        post.setBody("Chapter two tonight");
        post.addExtension(Peer.element(XmppUtils.BUBBLE_ELEMENT, XmppUtils.BUBBLE_NAMESPACE, XmppUtils.BUBBLE, "1"));
        post.addExtension(StandardExtensionElement.builder(XmppUtils.SENDER_ELEMENT, XmppUtils.SENDER_NAMESPACE)
                .addElement(XmppUtils.SENDER_NAME, "Ravi Kumar").addElement(XmppUtils.SENDER_AVATAR, "").build());
        post.addExtension(Peer.element(XmppUtils.CONVERSATION_TYPE_ELEMENT, XmppUtils.CONVERSATION_TYPE_NAMESPACE, XmppUtils.CONVERSATION_TYPE, "2"));
        post.addExtension(Peer.element(XmppUtils.MODERATION_ELEMENT, XmppUtils.MODERATION_NAMESPACE, "Moderated", "0"));
        post.addExtension(Peer.element(XmppUtils.TIME_ELEMENT, XmppUtils.TIME_NAMESPACE, XmppUtils.TIME, "" + System.currentTimeMillis()));
        ravi.connection.sendStanza(post);
        assertTrue("the circle shows Ravi's post", host.until(() -> host.visibleTexts().contains("[tvMessage] Chapter two tonight"), 60));

        // Like: counted at the server once, and the room is told; a dislike after it does nothing.
        ChatMediaTest.chooseMessageAction(host, "Chapter two tonight", "Like");
        // Polls the REST log for the like recorded against this stanza id.
        assertTrue(host.until(() -> restLog().contains("message " + post.getStanzaId() + ": like"), 30));
        // The second account's raw stanzas must include one with the marker ">-3<" and this stanza
        // id.
        assertTrue("the room hears of the like", host.until(() -> ravi.got(m -> m.contains(">-3<") && m.contains(post.getStanzaId())), 60));
        ChatMediaTest.chooseMessageAction(host, "Chapter two tonight", "Dislike");
        host.run(2);
        // After the like, the log must hold no dislike for the message, and the count below stays
        // at 1.
        assertFalse("one reaction per message", restLog().contains("message " + post.getStanzaId() + ": dislike"));
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("[tvLike] 1"));

        // Delete for me: gone from this phone only.
        ChatMediaTest.chooseMessageAction(host, "Chapter two tonight", "Delete");
        // Delete opens a choice dialog, then a confirmation; each is the latest dialog when it is
        // tapped.
        ShadowDialog.getLatestDialog().findViewById(ChatMediaTest.id(host, "llDeleteForMe")).performClick();
        host.run(1);
        ShadowDialog.getLatestDialog().findViewById(ChatMediaTest.id(host, "tvYes")).performClick();
        host.run(2);
        assertFalse(host.visibleTexts().toString(), host.visibleTexts().contains("[tvMessage] Chapter two tonight"));
        // The local Realm row for the room's message is gone too, not only the view.
        assertEquals(null, ChatMediaTest.storedText(room, "Chapter two tonight"));
        ravi.connection.disconnect();
    }

    /** A circle member's own client: signed in at the stand-in, a plain Smack connection. */
    static final class Member {
        final String token;
        final String id;
        final String jid;
        final XMPPTCPConnection connection;
        final List<String> received = new CopyOnWriteArrayList<>();

        Member() throws Exception {
            String phone = Session.newPhone();
            // The login call starts the OTP step, and login_otp completes it with the code Session
            // printed for this phone. Its answer gives the token, user id and JID.
            api("POST", null, "api/v1/login/", null, "{\"phone\":\"" + phone + "\",\"country_code\":\"91\"}");
            JSONObject login = new JSONObject(api("POST", null, "api/v1/login_otp/", null,
                    "{\"phone\":\"" + phone + "\",\"country_code\":\"91\",\"otp\":\"" + Session.printedCode(phone) + "\"}"));
            // Kept with the "JWT " prefix because api sends it as the token as it stands.
            token = "JWT " + login.getString("token");
            id = String.valueOf(login.getInt("user_id"));
            jid = login.getString("jid");
            // Names the account so the circle's other members see a name on its posts.
            api("PUT", id, "users/me", token, "{\"name\":\"Ravi Kumar\",\"user_type\":\"individual\"}");
            // The chat service name serves as both domain and host, and TLS is required. The
            // username is the JID's local part and the password is the raw login token.
            connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(Constant.CHAT_SERVER_SERVICE_NAME)
                    .setHost(Constant.CHAT_SERVER_SERVICE_NAME)
                    .setPort(5223)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                    .setUsernameAndPassword(jid.split("@")[0], login.getString("token"))
                    .setResource("Android")
                    .build());
            // Added before connect so no message is missed. The list is CopyOnWriteArrayList
            // because Smack's thread adds to it while the test reads it.
            connection.addAsyncStanzaListener(st -> received.add(st.toXML().toString()), StanzaTypeFilter.MESSAGE);
            connection.connect().login();
        }

        boolean got(java.util.function.Predicate<String> which) {
            return received.stream().anyMatch(which);
        }
    }

    static void createCircle(Host host, String name) {
        ((TabLayout) host.find("tabs")).getTabAt(1).select();
        host.run(1);
        host.click("fabCircleOption");
        ShadowDialog.getLatestDialog().findViewById(ChatMediaTest.id(host, "tvCreateCircle")).performClick();
        host.run(1);
        host.type("etCircleName", name);
        host.click("rlCircleCategoryBg");
        host.run(2);
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView list = d.findViewById(ChatMediaTest.id(host, "rvList"));
        // Picks the first category the dialog lists.
        list.getChildAt(0).findViewById(ChatMediaTest.id(host, "tvCatName")).performClick();
        host.run(0.5);
        host.click("rbPublic");
        host.click("btnCreate");
        // Creating a circle ends on its conversation screen, which the test waits for.
        assertTrue(host.until(() -> host.top() instanceof ConversationActivity, 30));
    }

    static SecurePrefsManager prefs(Host host) {
        return SecurePrefsManager.Companion.getInstance(host.app());
    }

    static JSONObject circleNamed(JSONArray circles, String name) throws Exception {
        for (int i = 0; i < circles.length(); i++) {
            if (circles.getJSONObject(i).getString("name").equals(name)) return circles.getJSONObject(i);
        }
        return null;
    }

    public static String restLog() {
        try {
            // The path is relative to the working directory. An IOException is rethrown unchecked
            // so callers inside lambdas need not handle it.
            return new String(Files.readAllBytes(Path.of("stubs/server/run/rest.log")), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A call to the REST stand-in: a{userId}/api/v1/<path>, or <path> itself without a user. */
    static String api(String method, String userId, String path, String token, String json) throws Exception {
        // With no userId the path is added to the base as it stands. Otherwise it goes under
        // a/{userId}/api/v1/; for example, userId 7 and users/me give a/7/api/v1/users/me.
        return Session.call(method, "https://go.exampleapp.example/" + (userId == null ? path : "a/" + userId + "/api/v1/" + path), token, json);
    }

    static Fragment page(Host host, String simpleName) {
        for (Fragment f : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
            // Returns the first fragment of the top activity whose simple class name matches, and
            // throws if there is none.
            if (f.getClass().getSimpleName().equals(simpleName)) return f;
        }
        throw new AssertionError("no " + simpleName + " on " + host.top().getClass().getSimpleName());
    }
}
