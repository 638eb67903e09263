package go.socialchains.app.chat.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;

import org.jivesoftware.smack.packet.Message;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.activity.ConversationActivity;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.Session;
import go.socialchains.app.views.ApplicationNavigation;
import io.realm.Realm;

/**
 * Blocking a contact from the conversation's menu puts it on the server's block list: the send
 * button then offers to unblock instead of sending, and the contact's messages no longer arrive.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockContactTest {

    @BeforeClass
    public static void device() {
        Device.install();
    }

    @Test
    public void aBlockedContactGetsNoMessageAndSendsNone() throws Exception {
        Host host = new Host();
        XmppSessionTest.startServices(host);
        Session.signInRegistered(host, "Asha Rao");
        ChatMessagingTest.waitFor(host, () -> SocialChainApp.getInstance().getConnection() != null
                && SocialChainApp.getInstance().getConnection().isAuthenticated());
        String me = SocialChainApp.getMyOriginalJid();
        Peer ravi = Peer.signIn();
        ravi.send(Peer.text(me, "ravi-1", "Hello Asha"));
        ChatMessagingTest.waitFor(host, () -> ChatMessagingTest.stored("ravi-1") != null);

        ApplicationNavigation.getInstance().openConverstions(host.top(), ravi.local);
        host.run(2);
        assertEquals(ConversationActivity.class, host.top().getClass());
        host.click("imgMainMenu");
        choose(host, R.id.itemHeadBlock);
        host.run(1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_report).performClick();
        host.run(2);
        ChatMessagingTest.waitFor(host, () -> blockNotice(ravi.local) != null);
        assertEquals(host.app().getString(R.string.block_contact_msg), blockNotice(ravi.local).getMessage());

        host.type("emojicon_edit_text", "Are you there?");
        host.click("ivSend");
        host.run(3);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Unblock Ravi Kumar to send a message",
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        assertNull(ravi.first(m -> "Are you there?".equals(m.getBody())));

        ravi.send(Peer.text(me, "ravi-2", "Hello again"));
        host.run(4);
        assertNull("the server drops a blocked contact's message", ChatMessagingTest.stored("ravi-2"));
        ravi.connection.disconnect();
    }

    /** The user picks an item of the popup menu that is showing. */
    private static void choose(Host host, int itemId) {
        PopupWindow popup = shadowOf(host.app()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((MenuItemImpl) adapter.getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no such item in the menu");
    }

    /** The block notice (bubble 12) the chat shows for this contact, or null. */
    private static RealmMessage blockNotice(String jid) {
        Realm realm = RealmUtils.getInstance("test", "BlockContactTest");
        try {
            RealmMessage m = realm.where(RealmMessage.class).equalTo("conversationJid", jid).equalTo("bubbleType", 12).findFirst();
            return m == null ? null : realm.copyFromRealm(m);
        } finally {
            RealmUtils.closeInstance(realm, "test", "BlockContactTest");
        }
    }
}
