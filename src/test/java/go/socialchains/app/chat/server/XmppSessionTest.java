package go.socialchains.app.chat.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;



import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.helper.Constant;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.Session;

/**
 * Job 6.1 against ejabberd (stubs/start.sh starts it): after sign-in the app's own XMPP session
 * (MyXmppService, LoginJob, ConnectToXmpp) logs in with the sign-in token as its password.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppSessionTest {

    @BeforeClass
    public static void device() {
        Device.install();
    }

    /**
     * The account chatted with Ravi on another device before this phone signs in: the DM list that
     * sign-in fetches has an archived message for the app to parse (GetAllDmJob) while the XMPP
     * session opens (LoginJob). That other device is a bare XMPP stream (the stand-in's own client,
     * stubs/server/mam.py), so that here, as on a phone, the app loads Smack's classes first.
     */
    @Test
    public void signInOpensTheChatSession() throws Exception {
        Host host = new Host();
        JsonObject me = account("Asha Rao");
        JsonObject ravi = account("Ravi Kumar");
        String local = me.get("jid").getAsString().split("@")[0];
        String body = "<message to='" + ravi.get("jid").getAsString() + "' type='chat' id='m-1'><body>Hello Ravi</body>"
                + "<BUBBLE xmlns='urn:xmpp:bubble'><Bubble>1</Bubble></BUBBLE>"
                + "<CONVERSATION_TYPE xmlns='urn:xmpp:conversationType'><ConversationType>1</ConversationType></CONVERSATION_TYPE>"
                + "<TIME xmlns='urn:xmpp:time'><Time>" + System.currentTimeMillis() + "</Time></TIME></message>";
        Process p = new ProcessBuilder("python3", "-c", "import mam, sys; s = mam.Session(*sys.argv[1:4]); s._send(sys.argv[4]); s.close()",
                Constant.CHAT_SERVER_SERVICE_NAME, local, me.get("token").getAsString(), body)
                .directory(new File("stubs/server")).inheritIO().start();
        assertEquals(0, p.waitFor());

        Session.signIn(host, local.substring(2));
        host.until(() -> "XmppAuthenticated".equals(PreferenceManager.getString("_Connection_Status_")), 60);
        AbstractXMPPConnection con = SocialChainApp.getInstance().getConnection();
        assertNotNull(con);
        assertTrue(con.isAuthenticated());
        assertEquals("XmppAuthenticated", PreferenceManager.getString("_Connection_Status_"));
        assertEquals(SocialChainApp.getMyOriginalJid() + "@" + Constant.CHAT_SERVER_SERVICE_NAME,
                con.getUser().asBareJid().toString());
        assertTrue("the DM list shows the chat: " + host.visibleTexts(),
                host.until(() -> host.visibleTexts().contains("[tvName] Ravi Kumar"), 30));
    }

    /** An account with this name at the stand-in; its sign-in answer (jid, token). */
    static JsonObject account(String name) throws Exception {
        String phone = Session.newPhone();
        String server = "https://go.exampleapp.example/";
        Session.call("POST", server + "api/v1/login/", null, "{\"phone\":\"" + phone + "\",\"country_code\":\"91\"}");
        JsonObject login = JsonParser.parseString(Session.call("POST", server + "api/v1/login_otp/", null, "{\"phone\":\"" + phone
                + "\",\"country_code\":\"91\",\"otp\":\"" + Session.printedCode(phone) + "\"}")).getAsJsonObject();
        Session.call("PUT", server + "a/" + login.get("user_id").getAsString() + "/api/v1/users/me/", "JWT " + login.get("token").getAsString(),
                "{\"name\":\"" + name + "\",\"user_type\":\"individual\"}");
        return login;
    }
}
