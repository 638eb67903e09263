package go.socialchains.app.chat.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.jivesoftware.smack.packet.Message;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Predicate;
import java.util.function.Supplier;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.Session;
import io.realm.Realm;

/**
 * Job 6.2 against ejabberd: a text from another account reaches the signed-in app, which stores it
 * and answers with a delivery receipt; the app's reply reaches the other account, whose receipt
 * marks it delivered.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMessagingTest {

    @BeforeClass
    public static void device() {
        Device.install();
    }

    @Test
    public void aTextIsStoredAndAcknowledgedBothWays() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        waitFor(host, () -> SocialChainApp.getInstance().getConnection() != null
                && SocialChainApp.getInstance().getConnection().isAuthenticated());
        String me = SocialChainApp.getMyOriginalJid();
        Peer ravi = Peer.signIn();

        ravi.send(Peer.text(me, "ravi-1", "Hello Asha"));

        waitFor(host, () -> stored("ravi-1") != null);
        RealmMessage in = stored("ravi-1");
        assertEquals("Hello Asha", in.getMessage());
        assertEquals(1, in.getBubbleType());
        assertEquals(0, in.getMessageDirection());
        assertEquals(ravi.local, in.getSenderJid());
        assertEquals(ravi.local, in.getConversationJid());
        assertEquals("Ravi Kumar", conversationName(ravi.local));

        // The app's delivery receipt for it reaches Ravi.
        Predicate<Message> receipt = m -> "ravi-1".equals(XmppUtils.getDeliveryMessageId(m));
        waitFor(host, () -> ravi.first(receipt) != null);
        assertEquals(Message.Type.normal, ravi.first(receipt).getType());

        // Asha answers through the app's send path; Ravi gets the text with its bubble and sender.
        ChatUtils.sendMessage("Hi Ravi", false, ravi.local, 1);
        Predicate<Message> reply = m -> "Hi Ravi".equals(m.getBody());
        waitFor(host, () -> ravi.first(reply) != null);
        Message out = ravi.first(reply);
        assertEquals(Message.Type.chat, out.getType());
        assertEquals(me, out.getFrom().getLocalpartOrNull().toString());
        assertEquals(1, XmppUtils.getMessageBubbleType(out));
        assertEquals(1, XmppUtils.getMessageConversationType(out));
        assertEquals("Asha Rao", XmppUtils.getSenderName(out));
        RealmMessage sent = stored(out.getStanzaId());
        assertNotNull("the app keeps what it sent", sent);
        assertEquals(1, sent.getMessageDirection());

        // Ravi's app acknowledges it; the app marks its message delivered.
        RealmMessage acked = new RealmMessage();
        acked.setStanzaId(out.getStanzaId());
        acked.setSenderJid(me);
        ravi.send(XmppUtils.getReceiptFormat(acked, 0));
        waitFor(host, () -> stored(out.getStanzaId()).getMessageStatus() == 2);
        assertTrue(stored(out.getStanzaId()).getDeliveredTime() > 0);
        ravi.connection.disconnect();
    }

    /** A detached copy of the stored message with this stanza id, or null. */
    public static RealmMessage stored(String stanzaId) {
        Realm realm = RealmUtils.getInstance("test", "ChatMessagingTest");
        try {
            RealmMessage m = MessageApi.getMessage(realm, stanzaId);
            return m == null ? null : realm.copyFromRealm(m);
        } finally {
            RealmUtils.closeInstance(realm, "test", "ChatMessagingTest");
        }
    }

    static String conversationName(String jid) {
        Realm realm = RealmUtils.getInstance("test", "ChatMessagingTest");
        try {
            RealmConversation c = ConversationApi.getConversation(realm, jid);
            return c == null ? null : c.getName();
        } finally {
            RealmUtils.closeInstance(realm, "test", "ChatMessagingTest");
        }
    }

    /** Lets the app run until the condition holds (at most 60 s: a busy machine is slow). */
    static void waitFor(Host host, Supplier<Boolean> condition) {
        for (int i = 0; i < 120 && !condition.get(); i++) {
            host.run(0.5);
        }
        assertTrue("timed out", condition.get());
    }
}
