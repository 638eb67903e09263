/*
 * Checks the app's message format without a server. Messages are built with XmppUtils, turned into
 * XML and parsed back as a receiving client would, then read with the app's own parsers. Receipts
 * are fed to NormalStanzaListener against a Realm that is cleared for each test. The helpers build
 * the stored outgoing message, the received stanza and a polling wait for its status.
 */
package go.socialchains.app.chat.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;

import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.model.ChatData;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.start.Device;
import io.realm.Realm;

/**
 * The rules the chat traffic rests on: how a message's custom elements are written and read back
 * (commands in their own element, the placeholder body, legacy bubble numbers) and how receipts
 * change a sent message's state.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppRulesTest {

    /**
     * A Realm is opened before each test and closed after it.
     */
    private Realm realm;

    @BeforeClass
    public static void device() {
        Device.install();
    }

    @Before
    public void open() {
        RealmUtils.clearRealmDatabase();
        realm = RealmUtils.getInstance("test", getClass().getName());
        // Matches the sender used by the outgoing helper.
        PreferenceManager.setString("XMPP_LOGIN_JID", "919800000001");
    }

    @After
    public void close() {
        RealmUtils.closeInstance(realm, "test", getClass().getName());
        // Closes with the same tags used to open, then clears again so no stored rows carry over
        // into the next test.
        RealmUtils.clearRealmDatabase();
    }

    @Test
    public void aCommandTravelsInItsOwnElementAndAnEmptyTextAsThePlaceholder() throws Exception {
        // A like (-3) of message "m-7" and an empty text, as the app sends them to 919800000002.
        Message like = XmppUtils.getMessageFormat(realm, outgoing("c1", "m-7", -3), "", -3);
        Message empty = XmppUtils.getMessageFormat(realm, outgoing("c2", "", 1), "", 1);
        // Both the command and the empty text get the same placeholder body, so the real content
        // has to be read from the custom elements.
        assertEquals("!~~!", like.getBody());
        assertEquals("!~~!", empty.getBody());
        assertEquals(AppUtils.getBareJid("919800000002"), like.getTo().toString());

        // The other side reads them back from the wire.
        ChatData likeIn = MessageListeners.processMessageStanza(received(like, "919800000001/Android"));
        // A like reads back with the liked message's id as its text and -3 as its bubble type;
        // direction 1 marks it as received.
        assertEquals("m-7", likeIn.getMessage());
        assertEquals(-3, likeIn.getBubbleType());
        assertEquals(1, likeIn.getMessageDirection());
        ChatData emptyIn = MessageListeners.processMessageStanza(received(empty, "919800000001/Android"));
        assertEquals("", emptyIn.getMessage());
        assertEquals(1, emptyIn.getBubbleType());
    }

    @Test
    public void legacyBubbleNumbersAreReadAsTheirCurrentTypes() throws Exception {
        // Legacy values are mapped: 7 becomes 5, 10 becomes 4, 25 becomes 2 and -6 becomes -1,
        // while 12 stays 12 and a non-number such as "x" falls back to 1.
        assertEquals(5, bubbleOf("7"));
        assertEquals(4, bubbleOf("10"));
        assertEquals(2, bubbleOf("25"));
        assertEquals(-1, bubbleOf("-6"));
        assertEquals(12, bubbleOf("12"));
        assertEquals(1, bubbleOf("x"));
    }

    @Test
    public void aReadReceiptMarksTheMessageReadAndALaterDeliveryDoesNotUndoIt() throws Exception {
        MessageApi.insert(realm, outgoing("s1", "hello", 1));
        RealmMessage acked = new RealmMessage();
        acked.setStanzaId("s1");
        acked.setSenderJid("919800000001");

        // A receipt of type 1 moves the stored message to status 3 and sets its read time; the
        // update happens later, so it is polled for.
        NormalStanzaListener.getInstance().processStanza(received(XmppUtils.getReceiptFormat(acked, 1), "919800000002/Android"));
        waitForStatus("s1", 3);
        assertTrue(MessageApi.getMessage(realm, "s1").getReadTime() > 0);

        NormalStanzaListener.getInstance().processStanza(received(XmppUtils.getReceiptFormat(acked, 0), "919800000002/Android"));
        // The type 0 receipt gets time to be processed, and the status must still be 3 afterwards.
        Thread.sleep(1500);
        assertEquals(3, MessageApi.getMessage(realm, "s1").getMessageStatus());
    }

    private int bubbleOf(String value) throws Exception {
        Message m = new Message();
        m.addExtension(Peer.element(XmppUtils.BUBBLE_ELEMENT, XmppUtils.BUBBLE_NAMESPACE, XmppUtils.BUBBLE, value));
        // Serialising and parsing again makes the element get read as it would be off the wire.
        return XmppUtils.getMessageBubbleType((Message) PacketParserUtils.parseStanza(m.toXML((String) null).toString()));
    }

    /** An outgoing message of this account to 919800000002, stored as ChatMessageJob stores one. */
    private static RealmMessage outgoing(String id, String text, int bubble) {
        return new RealmMessage("919800000002", new ChatData(1700000000000L, id, text, 1,
                "919800000001", "919800000001", "919800000002", bubble, 1));
    }

    /** The stanza as the receiving client parses it off the wire, from the given full JID. */
    private static Message received(Message sent, String from) throws Exception {
        Message m = (Message) PacketParserUtils.parseStanza(sent.toXML((String) null).toString());
        // Keeps the resource and turns the local part into a bare JID, so "919800000002/Android"
        // becomes that bare JID followed by "/Android".
        m.setFrom(JidCreate.from(AppUtils.getBareJid(from.split("/")[0]) + "/" + from.split("/")[1]));
        return m;
    }

    private void waitForStatus(String id, int status) throws InterruptedException {
        // Polls at most 50 times, 100 ms apart, which is about five seconds in all, and then
        // asserts anyway so a timeout fails with the last status seen.
        for (int i = 0; i < 50 && MessageApi.getMessage(realm, id).getMessageStatus() != status; i++) {
            Thread.sleep(100);
        }
        assertNotNull(MessageApi.getMessage(realm, id));
        assertEquals(status, MessageApi.getMessage(realm, id).getMessageStatus());
    }
}
