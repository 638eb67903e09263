package go.socialchains.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.activity.ConversationActivity;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.chat.server.MessageListeners;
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
        Device.install();
    }

    /** B's chat stanza as the server delivers it to A: the app's wire format (xmpp.md §5). */
    static Message fromPeer(String peerJid, String peerName, int bubble, String body) throws Exception {
        Message m = new Message();
        m.setType(Message.Type.chat);
        m.setFrom(JidCreate.from(peerJid + "@imchat.example/Android"));
        m.setTo(JidCreate.from(SocialChainApp.getMyOriginalJid() + "@imchat.example"));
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
        return StandardExtensionElement.builder(element, ns).addElement(child, text).build();
    }

    static void arrive(Host host, Message m) throws Exception {
        MessageListeners.getInstance().processStanza(m);
        host.run(2);
    }

    static List<RealmMessage> stored(String jid) {
        String key = UUID.randomUUID().toString();
        Realm realm = RealmUtils.getInstance(key, "test");
        try {
            return new ArrayList<>(realm.copyFromRealm(MessageApi.getLiveMessageList(realm, jid, new ArrayList<>())));
        } finally {
            RealmUtils.closeInstance(realm, key, "test");
        }
    }

    static int badge(Host host, int tab) {
        TabLayout tabs = (TabLayout) host.find("tabs");
        BadgeDrawable b = tabs.getTabAt(tab).getBadge();
        return b == null ? 0 : b.getNumber();
    }

    @Test
    public void aMessageFromAnotherAccountOpensFromTheDmListAndTheReplyIsSent() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        System.out.println("HOME " + host.visibleTexts());
        String bala = "919800000001";

        arrive(host, fromPeer(bala, "Bala Iyer", 1, "Hello Asha"));
        List<String> home = host.visibleTexts();
        System.out.println("HOME2 " + home);
        assertTrue(home.toString(), home.contains("[tvName] Bala Iyer"));
        assertTrue(home.toString(), home.contains("[tvLastMsg] Hello Asha"));
        assertEquals(1, badge(host, 0));

        host.click("rlMain");
        host.run(2);
        assertEquals(ConversationActivity.class, host.top().getClass());
        System.out.println("CONV " + host.visibleTexts() + " " + host.takeLog());
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("[tvMessage] Hello Asha"));

        host.type("emojicon_edit_text", "   ");
        host.click("ivSend");
        host.run(1);
        assertEquals("an empty message is not sent", 1, stored(bala).size());

        host.type("emojicon_edit_text", "Hi Bala");
        host.click("ivSend");
        host.run(2);
        List<RealmMessage> msgs = stored(bala);
        System.out.println("CONV2 " + host.visibleTexts());
        assertEquals(2, msgs.size());
        RealmMessage sent = msgs.get(0).getMessageDirection() == 1 ? msgs.get(0) : msgs.get(1);
        assertEquals("Hi Bala", sent.getMessage());
        assertEquals(1, sent.getBubbleType());
        assertTrue(host.visibleTexts().contains("[tvMessage] Hi Bala"));

        host.back();
        host.run(1);
        System.out.println("HOME3 " + host.visibleTexts());
        assertTrue(host.visibleTexts().contains("[tvLastMsg] Hi Bala"));
        assertEquals("read on opening", 0, badge(host, 0));
    }

    @Test
    public void eachKindOfMessageGetsItsBubble() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        String chitra = "919800000002";
        arrive(host, fromPeer(chitra, "Chitra Nair", 1, "plain text"));
        Message reply = fromPeer(chitra, "Chitra Nair", 6, "a reply");
        reply.addExtension(StandardExtensionElement.builder("OLD_MESSAGE", "urn:xmpp:oldMessage")
                .addElement("oldMessage", "plain text").addElement("oldMessageId", "x1")
                .addElement("oldMessageSenderId", chitra).addElement("oldMessageSenderName", "Chitra Nair")
                .addElement("oldMessageBubbleType", "1").addElement("oldMessageThumb", "").build());
        arrive(host, reply);
        Message contact = fromPeer(chitra, "Chitra Nair", 11, "!~~!");
        contact.addExtension(ext("COMMANDACTION", "urn:xmpp:commandaction", "CommandMessage",
                "[{\"name\":\"Dev Patel\",\"number\":\"+919800000003\"}]"));
        arrive(host, contact);

        host.click("rlMain");
        host.run(2);
        host.type("emojicon_edit_text", "my text");
        host.click("ivSend");
        host.run(2);
        RecyclerView list = (RecyclerView) host.find("chat_recycler");
        List<String> kinds = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            kinds.add(host.top().getResources().getResourceEntryName(list.getAdapter().getItemViewType(i)));
        }
        System.out.println("KINDS " + kinds + " " + host.visibleTexts());
        assertTrue(kinds.toString(), kinds.contains("chat_bubble_receive_txt"));
        assertTrue(kinds.toString(), kinds.contains("chat_bubble_receive_reply"));
        assertTrue(kinds.toString(), kinds.contains("chat_bubble_receive_contact"));
        assertTrue(kinds.toString(), kinds.contains("chat_bubble_send_txt"));
    }
}
