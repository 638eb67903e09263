package go.socialchains.app.chat.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.Constant;
import go.socialchains.app.start.Session;

/**
 * The other side of a chat in the tests: a second account signed in at the REST stand-in, whose
 * XMPP client is a plain Smack connection made here (the app's own state is one per JVM), logging
 * in with the token it got, as the app does.
 */
public final class Peer {
    public final String local;
    public final XMPPTCPConnection connection;
    final List<Message> received = new CopyOnWriteArrayList<>();

    private Peer(String local, XMPPTCPConnection connection) {
        this.local = local;
        this.connection = connection;
    }

    public static Peer signIn() throws Exception {
        return signIn("Ravi Kumar");
    }

    /** An account with this name at the server. */
    public static Peer signIn(String name) throws Exception {
        String phone = Session.newPhone();
        call("POST", "api/v1/login/", "{\"phone\":\"" + phone + "\",\"country_code\":\"91\"}", null);
        JsonObject login = call("POST", "api/v1/login_otp/",
                "{\"phone\":\"" + phone + "\",\"country_code\":\"91\",\"otp\":\"" + Session.printedCode(phone) + "\"}", null);
        String local = login.get("jid").getAsString().split("@")[0];
        // A registered account has a name at the server (the app's roster sync shows it).
        call("PUT", "a/" + login.get("user_id").getAsString() + "/api/v1/users/me/", "{\"name\":\"" + name + "\"}",
                "JWT " + login.get("token").getAsString());
        XMPPTCPConnection con = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(Constant.CHAT_SERVER_SERVICE_NAME)
                .setHost(Constant.CHAT_SERVER_SERVICE_NAME)
                .setPort(5223)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setUsernameAndPassword(local, login.get("token").getAsString())
                .setResource("Android")
                .build());
        Peer peer = new Peer(local, con);
        con.addAsyncStanzaListener(s -> peer.received.add((Message) s), StanzaTypeFilter.MESSAGE);
        con.connect().login();
        return peer;
    }

    /** The first message received so far that matches, or null. */
    public Message first(Predicate<Message> which) {
        for (Message m : received) {
            if (which.test(m)) {
                return m;
            }
        }
        return null;
    }

    /** A text to the app's account as the other side's app builds one (XmppUtils.getMessageFormat). */
    public static Message text(String to, String id, String body) throws Exception {
        Message m = new Message(JidCreate.from(AppUtils.getBareJid(to)), Message.Type.chat);
        m.setStanzaId(id);
        m.setBody(body);
        m.addExtension(element(XmppUtils.BUBBLE_ELEMENT, XmppUtils.BUBBLE_NAMESPACE, XmppUtils.BUBBLE, "1"));
        m.addExtension(StandardExtensionElement.builder(XmppUtils.SENDER_ELEMENT, XmppUtils.SENDER_NAMESPACE)
                .addElement(XmppUtils.SENDER_NAME, "Ravi Kumar").addElement(XmppUtils.SENDER_AVATAR, "").build());
        m.addExtension(element(XmppUtils.CONVERSATION_TYPE_ELEMENT, XmppUtils.CONVERSATION_TYPE_NAMESPACE, XmppUtils.CONVERSATION_TYPE, "1"));
        m.addExtension(element(XmppUtils.TIME_ELEMENT, XmppUtils.TIME_NAMESPACE, XmppUtils.TIME, "" + System.currentTimeMillis()));
        return m;
    }

    static StandardExtensionElement element(String name, String namespace, String child, String text) {
        return StandardExtensionElement.builder(name, namespace).addElement(child, text).build();
    }

    public void send(Stanza stanza) throws Exception {
        connection.sendStanza(stanza);
    }

    private static JsonObject call(String method, String path, String json, String auth) throws Exception {
        return JsonParser.parseString(Session.call(method, "https://go.exampleapp.example/" + path, auth, json)).getAsJsonObject();
    }
}
