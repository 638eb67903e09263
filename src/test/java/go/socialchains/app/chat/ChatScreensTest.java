/*
 * Robolectric tests that drive the chat screens from home and check what lands in the local Realm
 * store, on screen and at the other side. Incoming stanzas come in two ways. fromPeer builds them
 * and arrive pushes them straight into MessageListeners.processStanza, or a live Peer client sends
 * them through the chat server with sendFrom. stored and storedText read detached copies of one
 * conversation's messages, and badge reads the count on a home tab. Each test signs in on a new
 * Host, after Device.install has run once for the class.
 */
package go.socialchains.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.tabs.TabLayout;


import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;


import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.activity.ConversationActivity;
import go.socialchains.app.chat.activity.MessageInfoActivity;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.chat.server.ChatCardsAndActionsTest;
import go.socialchains.app.chat.server.ChatMediaTest;
import go.socialchains.app.chat.server.MessageListeners;
import go.socialchains.app.chat.server.Peer;
import go.socialchains.app.helper.Constant;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.Session;
import io.realm.Realm;

/**
 * Chat screens, part 1 (jobs 5.1 to 5.11), through the screens from home. The other account's
 * messages reach the app where Smack hands an incoming chat stanza to the app (its chat listener).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    @BeforeClass
    public static void device() {
        // Runs once before any test in the class, not before each one.
        Device.install();
    }

    /** B's chat stanza as the server delivers it to A: the app's wire format (xmpp.md §5). */
    static Message fromPeer(String peerJid, String peerName, int bubble, String body) throws Exception {
        // Carries the extensions the app reads from an incoming chat: bubble type, conversation
        // type 1, send time in epoch milliseconds, and a SENDER element with the display name and
        // an empty avatar.
        Message m = new Message();
        m.setType(Message.Type.chat);
        // From is a full address with the Android resource; To is the signed-in user's bare
        // address on the same service.
        m.setFrom(JidCreate.from(peerJid + "@" + Constant.CHAT_SERVER_SERVICE_NAME + "/Android"));
        m.setTo(JidCreate.from(SocialChainApp.getMyOriginalJid() + "@" + Constant.CHAT_SERVER_SERVICE_NAME));
        // A fresh random id per call keeps two messages with the same body apart, so later lookups
        // by stanza id find the right one.
        m.setStanzaId(UUID.randomUUID().toString());
        m.setBody(body);
        m.addExtension(ext("BUBBLE", "urn:xmpp:bubble", "Bubble", String.valueOf(bubble)));
        m.addExtension(ext("CONVERSATION_TYPE", "urn:xmpp:conversationType", "ConversationType", "1"));
        m.addExtension(ext("TIME", "urn:xmpp:time", "Time", String.valueOf(System.currentTimeMillis())));
        m.addExtension(StandardExtensionElement.builder("SENDER", "urn:xmpp:sender")
                .addElement("senderName", peerName).addElement("senderAvatar", "").build());
        return m;
    }

    static StandardExtensionElement ext(String element, String ns, String child, String text) {
        // Builds a one-child element of the form <element
        // xmlns="ns"><child>text</child></element>.
        return StandardExtensionElement.builder(element, ns).addElement(child, text).build();
    }

    static void arrive(Host host, Message m) throws Exception {
        // Skips the network: the stanza goes straight into the app's own listener, and host.run(2)
        // then lets the queued work update the store and the screens.
        MessageListeners.getInstance().processStanza(m);
        host.run(2);
    }

    static List<RealmMessage> stored(String jid) {
        // Each call opens its own Realm instance under a fresh key and closes it in the finally
        // block.
        String key = UUID.randomUUID().toString();
        Realm realm = RealmUtils.getInstance(key, "test");
        try {
            // copyFromRealm detaches the rows, so the returned list stays readable after the
            // instance is closed.
            return new ArrayList<>(realm.copyFromRealm(MessageApi.getLiveMessageList(realm, jid, new ArrayList<>())));
        } finally {
            RealmUtils.closeInstance(realm, key, "test");
        }
    }

    static int badge(Host host, int tab) {
        TabLayout tabs = (TabLayout) host.find("tabs");
        BadgeDrawable b = tabs.getTabAt(tab).getBadge();
        // A tab with no badge yet returns null from getBadge, which is read as a count of 0.
        return b == null ? 0 : b.getNumber();
    }

    @Test
    public void aDmWithAnotherAccountGoesBothWaysUntilTheContactIsBlocked() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        // Waits for the app's chat connection, so the peer's first message reaches a connected
        // client.
        ChatMediaTest.waitForChatServer(host);
        Peer bala = Peer.signIn("Bala Iyer");

        sendFrom(bala, fromPeer(bala.local, "Bala Iyer", 1, "Hello Asha"));
        host.until(() -> host.visibleTexts().contains("[tvLastMsg] Hello Asha"), 20);
        List<String> home = host.visibleTexts();
        assertTrue(home.toString(), home.contains("[tvName] Bala Iyer"));
        assertTrue(home.toString(), home.contains("[tvLastMsg] Hello Asha"));
        // The badge counts chats with unread messages, not messages.
        assertEquals("one chat with unread messages", 1, badge(host, 0));

        host.click("rlMain");
        assertTrue(host.visibleTexts().toString(), host.until(() -> host.visibleTexts().contains("[tvMessage] Hello Asha"), 20));
        assertEquals(ConversationActivity.class, host.top().getClass());

        // Whitespace-only input: after the send tap, the store must still hold only the one
        // received message.
        host.type("emojicon_edit_text", "   ");
        host.click("ivSend");
        host.run(1);
        assertEquals("an empty message is not sent", 1, stored(bala.local).size());

        host.type("emojicon_edit_text", "Hi Bala");
        host.click("ivSend");
        // Polls the peer's recorded stanzas until the text arrives through the server.
        host.until(() -> bala.first(m -> "Hi Bala".equals(m.getBody())) != null, 20);
        assertTrue(host.visibleTexts().contains("[tvMessage] Hi Bala"));
        Message got = bala.first(m -> "Hi Bala".equals(m.getBody()));
        assertNotNull("B's client got A's text", got);
        // The cast relies on the SENDER element being parsed as a StandardExtensionElement; the
        // check confirms the app stamps its own display name.
        StandardExtensionElement sender = (StandardExtensionElement) got.getExtension("SENDER", "urn:xmpp:sender");
        assertEquals("Asha Rao", sender.getFirstElement("senderName").getText());

        sendFrom(bala, fromPeer(bala.local, "Bala Iyer", 1, "How are you?"));
        host.until(() -> host.visibleTexts().contains("[tvMessage] How are you?"), 20);
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("[tvMessage] How are you?"));

        // The DM's header menu (5.11, 5.12) lists none of the circle-only items.
        host.click("imgMainMenu");
        // Each item in the header popup must be outside the circle-only id list; a failure names
        // the offending item's resource entry.
        android.widget.ListView menu = host.popupList();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            int item = ((android.view.MenuItem) menu.getAdapter().getItem(i)).getItemId();
            assertFalse(host.top().getResources().getResourceEntryName(item), List.of(R.id.itemCircleHeadReport, R.id.itemFilterMessage,
                    R.id.itemInvitedMember, R.id.itemAddAdmin, R.id.itemAddModerator, R.id.itemCreateSubCircle, R.id.itemMore).contains(item));
        }
        ChatMediaTest.chooseFromPopup(host, "itemHeadBlock");
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("[tv_report_heading] Block Bala Iyer?"));
        // The last received message's stanza id is taken before blocking, so the report log can be
        // checked for that exact id.
        String asked = storedText(bala.local, "How are you?").getStanzaId();
        host.click("Also report the last five messages");
        host.click("Block");
        // Both the report marker and the captured id must appear in the server log.
        assertTrue("the ticked box reports the last messages", host.until(() -> ChatCardsAndActionsTest.restLog().contains("reported messages") && ChatCardsAndActionsTest.restLog().contains(asked), 20));
        assertTrue("the chat shows that the contact is blocked", host.until(() -> {
            boolean blockNotice = false;
            for (RealmMessage m : stored(bala.local)) {
                // A stored message with bubble type 12 is what marks the block here; the loop ORs
                // over every message, so any one such row is enough.
                blockNotice |= m.getBubbleType() == 12;
            }
            return blockNotice;
        }, 60));
        // The count is taken before the blocked peer sends; after host.run(4), an unchanged size
        // shows nothing new was stored.
        int before = stored(bala.local).size();
        sendFrom(bala, fromPeer(bala.local, "Bala Iyer", 1, "Still there?"));
        host.run(4);
        for (RealmMessage m : stored(bala.local)) {
            assertFalse("a blocked contact's message does not arrive", "Still there?".equals(m.getMessage()));
        }
        assertEquals(before, stored(bala.local).size());

        host.back();
        host.run(1);
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("[tvName] Bala Iyer"));
        // Opening the conversation earlier marked it read, so the home badge is back to 0.
        assertEquals("read on opening", 0, badge(host, 0));
        // Closes the peer's client so its connection does not outlive the test.
        bala.connection.disconnect();
    }

    @Test
    public void unreadCountsALinkPreviewAndTheMessageActions() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        String dev = "919800000005";
        // Three stanzas from two senders: two chats with 2 and 1 unread messages, which puts 2 on
        // the tab badge.
        arrive(host, fromPeer(dev, "Dev Patel", 1, "Good morning"));
        arrive(host, fromPeer(dev, "Dev Patel", 1, "Lunch today?"));
        arrive(host, fromPeer("919800000006", "Esha Kapoor", 1, "Hi"));
        List<String> home = host.visibleTexts();
        assertTrue(home.toString(), home.contains("[tvUnreadCount] 2"));
        assertTrue(home.toString(), home.contains("[tvUnreadCount] 1"));
        assertEquals("two chats with unread messages", 2, badge(host, 0));

        // Esha's chat is on top (newest); open Dev's, the second row.
        RecyclerView chats = (RecyclerView) host.find("rvList");
        // getChildAt(1) is the second attached row, which depends on the newest chat sorting
        // first. The row's rlMain id is looked up by name and clicked.
        chats.getChildAt(1).findViewById(host.top().getResources().getIdentifier("rlMain", "id", host.top().getPackageName())).performClick();
        host.run(2);
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("[title] Dev Patel"));

        // A link typed into the message gets the page's preview, which goes out with the text.
        String page = "https://go.exampleapp.example/u/" + SocialChainApp.getMyOriginalJid();
        // The link points at the signed-in user's own page, so the preview title is expected to be
        // the user's name.
        host.type("emojicon_edit_text", "my page " + page);
        // The preview is fetched asynchronously, so the test waits for its title before sending.
        host.until(() -> host.visibleTexts().contains("[tvWebtitle] Asha Rao"), 20);
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("[tvWebtitle] Asha Rao"));
        host.click("ivSend");
        // Direction 1 marks a message this user sent. At this point the link message is the only
        // one, and the loop keeps the last such row.
        assertTrue(host.until(() -> stored(dev).stream().anyMatch(m -> m.getMessageDirection() == 1), 20));
        RealmMessage withLink = null;
        for (RealmMessage m : stored(dev)) {
            if (m.getMessageDirection() == 1) withLink = m;
        }
        assertEquals("Asha Rao", withLink.getUrlTitle());
        assertEquals(page, withLink.getUrlWeb());

        // Long-press on Dev's first message: Reply, then Copy, then Delete for me (likes are for
        // circles only).
        ChatMediaTest.chooseMessageAction(host, "Good morning", "Reply");
        // After Reply is chosen, the typed text is sent as a reply to the quoted message.
        host.type("emojicon_edit_text", "Yes, at one");
        host.click("ivSend");
        assertTrue(host.until(() -> storedText(dev, "Yes, at one") != null, 20));
        RealmMessage reply = storedText(dev, "Yes, at one");
        // Bubble type 6 is a reply, the same value fromPeer uses for an incoming reply in the
        // bubble test.
        assertEquals("a reply bubble", 6, reply.getBubbleType());
        assertEquals("Good morning", reply.getOldMessage());
        RealmMessage quoted = storedText(dev, "Good morning");
        // The server log must record a reply against the quoted message's stanza id.
        assertTrue("the reply count went to the server", host.until(() -> ChatCardsAndActionsTest.restLog().contains("message " + quoted.getStanzaId() + ": reply"), 20));

        // The info of one's own message.
        ChatMediaTest.chooseMessageAction(host, "Yes, at one", host.app().getString(R.string.txt_msg_info));
        assertEquals(MessageInfoActivity.class, host.top().getClass());
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("[tvMessage] Yes, at one"));
        // No delivery or read receipt was sent in this test, so the info screen may show neither
        // time row.
        assertFalse("no receipt came: no times", host.visibleTexts().stream().anyMatch(t -> t.startsWith("[tvDeliveredTime]") || t.startsWith("[tvReadTime]")));
        host.back();

        ChatMediaTest.chooseMessageAction(host, "Good morning", "Copy");
        android.content.ClipboardManager clip = host.app().getSystemService(android.content.ClipboardManager.class);
        // Copy places the message text as the first clip item.
        assertEquals("Good morning", clip.getPrimaryClip().getItemAt(0).getText().toString());

        ChatMediaTest.chooseMessageAction(host, "Good morning", "Delete");
        Dialog choose = ShadowDialog.getLatestDialog();
        // Delete opens a dialog to choose the scope; getLatestDialog is called again afterwards
        // because choosing opens a second, confirming dialog.
        choose.findViewById(host.top().getResources().getIdentifier("llDeleteForMe", "id", host.top().getPackageName())).performClick();
        host.run(1);
        Dialog sure = ShadowDialog.getLatestDialog();
        sure.findViewById(host.top().getResources().getIdentifier("tvYes", "id", host.top().getPackageName())).performClick();
        // Deletion must clear both the stored row and the visible bubble.
        assertTrue(host.until(() -> storedText(dev, "Good morning") == null && !host.visibleTexts().contains("[tvMessage] Good morning"), 20));
    }

    static RealmMessage storedText(String jid, String text) {
        for (RealmMessage m : stored(jid)) {
            // Exact match on the body, first hit in stored order; returns null when nothing
            // matches. text must not be null.
            if (text.equals(m.getMessage())) return m;
        }
        return null;
    }

    /** Sends as the peer's own client does: the server stamps the sender. */
    static void sendFrom(Peer peer, Message m) throws Exception {
        // The cast selects the setFrom(Jid) overload for the null argument and drops the From that
        // fromPeer set.
        m.setFrom((org.jxmpp.jid.Jid) null);
        peer.send(m);
    }

    @Test
    public void eachKindOfMessageGetsItsBubble() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        String chitra = "919800000002";
        arrive(host, fromPeer(chitra, "Chitra Nair", 1, "plain text"));
        // A reply carries the OLD_MESSAGE element describing the quoted message: its text, id,
        // sender id and name, bubble type and an empty thumb.
        Message reply = fromPeer(chitra, "Chitra Nair", 6, "a reply");
        reply.addExtension(StandardExtensionElement.builder("OLD_MESSAGE", "urn:xmpp:oldMessage")
                .addElement("oldMessage", "plain text").addElement("oldMessageId", "x1")
                .addElement("oldMessageSenderId", chitra).addElement("oldMessageSenderName", "Chitra Nair")
                .addElement("oldMessageBubbleType", "1").addElement("oldMessageThumb", "").build());
        arrive(host, reply);
        // Bubble type 11 with the contact data in a COMMANDACTION element, as a JSON array of name
        // and number.
        Message contact = fromPeer(chitra, "Chitra Nair", 11, "!~~!");
        contact.addExtension(ext("COMMANDACTION", "urn:xmpp:commandaction", "CommandMessage",
                "[{\"name\":\"Dev Patel\",\"number\":\"+919800000003\"}]"));
        arrive(host, contact);

        // Only one chat exists, so the first rlMain found opens it.
        host.click("rlMain");
        host.run(2);
        host.type("emojicon_edit_text", "my text");
        host.click("ivSend");
        host.run(2);
        RecyclerView list = (RecyclerView) host.find("chat_recycler");
        List<String> kinds = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The adapter's item view types are layout resource ids, so getResourceEntryName turns
            // each into a layout name such as chat_bubble_receive_txt.
            kinds.add(host.top().getResources().getResourceEntryName(list.getAdapter().getItemViewType(i)));
        }
                assertTrue(kinds.toString(), kinds.contains("chat_bubble_receive_txt"));
        assertTrue(kinds.toString(), kinds.contains("chat_bubble_receive_reply"));
        assertTrue(kinds.toString(), kinds.contains("chat_bubble_receive_contact"));
        assertTrue(kinds.toString(), kinds.contains("chat_bubble_send_txt"));
    }
}
