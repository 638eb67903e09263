/*
 * Checks that a chat left open reacts to the phone losing and then getting back its network. A
 * peer's message gives the app a conversation to open; then the Robolectric shadow of
 * ConnectivityManager is changed and the connectivity broadcast is sent by hand, and the chat
 * title is checked each time. The network info saved first is put back to bring the phone online
 * again.
 */
package go.socialchains.app.chat.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.activity.ConversationActivity;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.Session;

/**
 * Job 6.5: the app watches connectivity (NetworkManager's ConnectivityReceiver) and tells the open
 * chat (an InternetConnection listener), whose title says when the phone is offline.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    @BeforeClass
    public static void device() {
        Device.install();
    }

    @Test
    public void theOpenChatSaysWhenThePhoneIsOfflineAndStopsWhenItIsBack() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        // Waits for the app's own authenticated XMPP connection before the peer sends anything.
        assertTrue("the app logged in to the chat server", host.until(() -> {
            AbstractXMPPConnection c = SocialChainApp.getInstance().getConnection();
            return c != null && c.isAuthenticated();
        }, 60));
        Peer ravi = Peer.signIn();
        ravi.send(Peer.text(SocialChainApp.getMyOriginalJid(), "m-1", "Hello Asha"));
        // The incoming text has to reach the chat list before its row can be opened.
        assertTrue(host.until(() -> host.visibleTexts().contains("[tvLastMsg] Hello Asha"), 60));
        host.click("rlMain");
        host.run(2);
        assertEquals(ConversationActivity.class, host.top().getClass());
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("[title] Ravi Kumar"));

        // The phone loses its network: no active network, and the system's broadcast.
        ConnectivityManager cm = host.app().getSystemService(ConnectivityManager.class);
        // Saved so the same network can be restored afterwards.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setDefaultNetworkActive(false);
        // The shadow change alone is not seen by any receiver; the broadcast is what makes the app
        // check the network again.
        host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.run(1);
        // While offline, the title gets a "(No internet)" suffix after the contact's name.
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("[title] Ravi Kumar (No internet)"));

        // The network is back.
        shadowOf(cm).setActiveNetworkInfo(online);
        shadowOf(cm).setDefaultNetworkActive(true);
        host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.run(1);
        // The exact entry without the suffix shows that the offline mark is gone.
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("[title] Ravi Kumar"));
    }
}
