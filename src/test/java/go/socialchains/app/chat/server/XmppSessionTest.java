package go.socialchains.app.chat.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;



import org.jivesoftware.smack.AbstractXMPPConnection;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    @Test
    public void signInOpensTheChatSession() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        for (int i = 0; i < 20 && !"XmppAuthenticated".equals(PreferenceManager.getString("_Connection_Status_")); i++) {
            host.run(1);
        }
        AbstractXMPPConnection con = SocialChainApp.getInstance().getConnection();
        assertNotNull(con);
        assertTrue(con.isAuthenticated());
        assertEquals("XmppAuthenticated", PreferenceManager.getString("_Connection_Status_"));
        assertEquals(SocialChainApp.getMyOriginalJid() + "@" + Constant.CHAT_SERVER_SERVICE_NAME,
                con.getUser().asBareJid().toString());
    }
}
