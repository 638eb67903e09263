package go.socialchains.app.chat.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.activity.ConversationActivity;
import go.socialchains.app.chat.activity.FilterMembersActivity;
import go.socialchains.app.chat.activity.NewCircleDetailActivity;
import go.socialchains.app.helper.Constant;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.Session;

/**
 * Job 5.18 and the rules on roles: the chat filtered by chosen members; what a member may do as
 * the app decides it from their role and the circle's permissions. Other accounts are plain XMPP
 * clients (Peer) whose circle messages reach the app through the circle's room.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleAdminTest {

    @BeforeClass
    public static void device() {
        Device.install();
    }

    @Test
    public void theChatIsFilteredByTheChosenMembers() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        ChatMessagingTest.waitFor(host, () -> SocialChainApp.getInstance().getConnection() != null
                && SocialChainApp.getInstance().getConnection().isAuthenticated());
        Peer ravi = Peer.signIn("Ravi Kumar");
        Peer meera = Peer.signIn("Meera Nair");
        CircleHierarchyTest.createCircle(host, "Book club");
        JSONObject circle = circleNamed(host, "Book club");
        addMember(host, circle, ravi.local);
        addMember(host, circle, meera.local);
        ravi.send(circleText(circle.getString("room_id"), "Ravi Kumar", "Try the new thriller"));
        meera.send(circleText(circle.getString("room_id"), "Meera Nair", "Poetry this month"));
        // The user scrolls down to them: two messages that come at once don't scroll the list.
        RecyclerView chat = (RecyclerView) host.find("chat_recycler");
        assertTrue(host.visibleTexts().toString(), host.until(() -> {
            chat.scrollToPosition(chat.getAdapter().getItemCount() - 1);
            return host.visibleTexts().contains("[tvMessage] Try the new thriller") && host.visibleTexts().contains("[tvMessage] Poetry this month");
        }, 60));

        // Header menu → Filter messages: the circle's members (not me), Ravi starred, saved.
        host.click("imgMainMenu");
        CircleHierarchyTest.choose(host, R.id.itemFilterMessage);
        assertEquals(FilterMembersActivity.class, host.top().getClass());
        assertTrue(host.visibleTexts().toString(), host.until(() -> host.visibleTexts().contains("[tvMemberName] Meera Nair"), 30));
        assertTrue(host.visibleTexts().contains("[tvMemberName] Ravi Kumar"));
        assertFalse(host.visibleTexts().contains("[tvMemberName] Asha Rao"));
        row(host, "Ravi Kumar").performClick();
        host.run(0.5);
        host.click("btnSave");
        assertTrue(host.until(() -> host.app().getString(R.string.msgFilterUpdate).equals(ShadowToast.getTextOfLatestToast()), 30));
        assertEquals(ConversationActivity.class, host.top().getClass());
        List<String> shown = host.visibleTexts();
        assertTrue(shown.toString(), shown.contains("[tvMessage] Try the new thriller"));
        assertFalse(shown.toString(), shown.contains("[tvMessage] Poetry this month"));

        // The favourite members page lists whom the chat is filtered on; clearing it shows all.
        host.click("imgMainMenu");
        CircleHierarchyTest.choose(host, R.id.itemFilterMessage);
        ((TabLayout) host.find("tbLayout")).getTabAt(1).select();
        host.run(1);
        RecyclerView favourites = (RecyclerView) host.find("rvFilterList");
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertEquals("Ravi Kumar", ((android.widget.TextView) favourites.getChildAt(0).findViewById(R.id.tvMemberName)).getText().toString());
        host.click("btnClear");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.until(() -> host.app().getString(R.string.msgFilterCleared).equals(ShadowToast.getTextOfLatestToast()), 30));
        assertEquals(ConversationActivity.class, host.top().getClass());
        assertTrue(host.visibleTexts().toString(), host.until(() -> host.visibleTexts().contains("[tvMessage] Poetry this month"), 10));
        assertTrue(host.visibleTexts().contains("[tvMessage] Try the new thriller"));
        ravi.connection.disconnect();
        meera.connection.disconnect();
    }

    @Test
    public void aMemberMayDoOnlyWhatTheCirclesPermissionsAllowTheirRole() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        ChatMessagingTest.waitFor(host, () -> SocialChainApp.getInstance().getConnection() != null
                && SocialChainApp.getInstance().getConnection().isAuthenticated());
        Peer ravi = Peer.signIn("Ravi Kumar");
        CircleHierarchyTest.createCircle(host, "Quiz night");
        JSONObject circle = circleNamed(host, "Quiz night");
        int id = circle.getInt("id");

        // The chief admin (role 10) may post, add members, make admins and sub-circles.
        assertEquals(View.VISIBLE, host.find("sendLL").getVisibility());
        List<Integer> menu = menuItems(host);
        assertTrue(menu.contains(R.id.itemAddMember));
        assertTrue(menu.contains(R.id.itemAddAdmin));
        assertTrue(menu.contains(R.id.itemCreateSubCircle));

        // At the server Ravi now leads the circle, Asha is a member (role 40) and only admins
        // (20) may post; Ravi's app announces the change to the circle's room.
        addMember(host, circle, ravi.local);
        CircleHierarchyTest.api(host, "PUT", "groups/" + id + "/", "{\"id\":" + id + ",\"name\":\"Quiz night\",\"post_messages\":20}");
        CircleHierarchyTest.api(host, "PUT", "groups/" + id + "/", "{\"id\":" + id + ",\"name\":\"Quiz night\",\"groupusers\":["
                + "{\"connected\":\"" + ravi.local + "\",\"is_admin\":true,\"is_owner\":true,\"is_moderator\":false,\"is_user\":false,\"role\":10},"
                + "{\"connected\":\"" + SocialChainApp.getMyOriginalJid() + "\",\"is_admin\":false,\"is_owner\":false,\"is_moderator\":false,\"is_user\":true,\"role\":40}]}");
        ravi.send(circleCommand(circle.getString("room_id"), id, "Ravi Kumar", -18));

        // A member where only admins may post: no send bar, the notice instead.
        assertTrue("the send bar goes", host.until(() -> host.find("sendLL").getVisibility() == View.GONE, 60));
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("[txtNoMember] Only admin can post"));
        // Nor may they add or remove members, make admins or moderators, or make sub-circles;
        // filtering the chat is left to them.
        menu = menuItems(host);
        assertFalse(menu.contains(R.id.itemAddMember));
        assertFalse(menu.contains(R.id.itemRemoveMember));
        assertFalse(menu.contains(R.id.itemAddAdmin));
        assertFalse(menu.contains(R.id.itemAddModerator));
        assertFalse(menu.contains(R.id.itemCreateSubCircle));
        assertTrue(menu.contains(R.id.itemFilterMessage));
        // Circle info: no permissions or moderation sections for a member.
        host.click("llHeaderClick");
        host.run(2);
        assertEquals(NewCircleDetailActivity.class, host.top().getClass());
        assertEquals(View.GONE, host.find("llCirclePermissions").getVisibility());
        assertEquals(View.GONE, host.find("llCircleModeration").getVisibility());
        assertEquals(View.VISIBLE, host.find("llCircleMembers").getVisibility());
        ravi.connection.disconnect();
    }

    // --- helpers ---

    /** The ids of the items that the circle's header menu shows. */
    static List<Integer> menuItems(Host host) {
        host.click("imgMainMenu");
        android.widget.PopupWindow popup = shadowOf(host.app()).getLatestPopupWindow();
        ListView list = host.popupList();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MenuItem) {
                ids.add(((MenuItem) item).getItemId());
            }
        }
        popup.dismiss();
        host.run(0.5);
        return ids;
    }

    /** A circle command as another member's app sends it (xmpp.md §4.5): placeholder body, the
     * command's bubble type, the circle's server id. */
    static Message circleCommand(String room, int serverId, String fromName, int bubble) throws Exception {
        Message m = new Message(JidCreate.from(room + "@conference." + Constant.CHAT_SERVER_SERVICE_NAME), Message.Type.groupchat);
        m.setStanzaId(UUID.randomUUID().toString());
        m.setBody("!~~!");
        m.addExtension(Peer.element(XmppUtils.COMMANDACTION_ELEMENT, XmppUtils.COMMANDACTION_NAMESPACE, XmppUtils.COMMANMESSAGE, ""));
        m.addExtension(Peer.element(XmppUtils.BUBBLE_ELEMENT, XmppUtils.BUBBLE_NAMESPACE, XmppUtils.BUBBLE, "" + bubble));
        m.addExtension(StandardExtensionElement.builder(XmppUtils.SENDER_ELEMENT, XmppUtils.SENDER_NAMESPACE)
                .addElement(XmppUtils.SENDER_NAME, fromName).addElement(XmppUtils.SENDER_AVATAR, "").build());
        m.addExtension(Peer.element(XmppUtils.CONVERSATION_TYPE_ELEMENT, XmppUtils.CONVERSATION_TYPE_NAMESPACE, XmppUtils.CONVERSATION_TYPE, "2"));
        m.addExtension(Peer.element(XmppUtils.ROOM_DETAIL_ELEMENT, XmppUtils.ROOM_DETAIL_NAMESPACE, XmppUtils.ROOM_NAME, "" + serverId));
        m.addExtension(Peer.element(XmppUtils.TIME_ELEMENT, XmppUtils.TIME_NAMESPACE, XmppUtils.TIME, "" + System.currentTimeMillis()));
        return m;
    }

    static void addMember(Host host, JSONObject circle, String local) throws Exception {
        CircleHierarchyTest.api(host, "PUT", "groups/" + circle.getInt("id") + "/", "{\"id\":" + circle.getInt("id") + ",\"name\":\""
                + circle.getString("name") + "\",\"groupusers\":[{\"connected\":\"" + local
                + "\",\"is_admin\":false,\"is_owner\":false,\"is_moderator\":false,\"is_user\":true,\"role\":40}]}");
    }

    static JSONObject circleNamed(Host host, String name) throws Exception {
        return CircleHierarchyTest.circleNamed(CircleHierarchyTest.api(host, "GET", "groups/?version=v2", null), name);
    }

    /** The tappable part of the member row that shows this name, in the first list on the screen. */
    static View row(Host host, String text) {
        RecyclerView list = (RecyclerView) host.find("rvList");
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((android.widget.TextView) list.getChildAt(i).findViewById(R.id.tvMemberName)).getText().toString().equals(text)) {
                return list.getChildAt(i).findViewById(R.id.rlMain);
            }
        }
        throw new AssertionError("no row " + text + ": " + host.visibleTexts());
    }

    /** A circle text from another member's app, sent to the circle's room (xmpp.md §5). */
    static Message circleText(String room, String fromName, String body) throws Exception {
        Message m = new Message(JidCreate.from(room + "@conference." + Constant.CHAT_SERVER_SERVICE_NAME), Message.Type.groupchat);
        m.setStanzaId(UUID.randomUUID().toString());
        m.setBody(body);
        m.addExtension(Peer.element(XmppUtils.BUBBLE_ELEMENT, XmppUtils.BUBBLE_NAMESPACE, XmppUtils.BUBBLE, "1"));
        m.addExtension(StandardExtensionElement.builder(XmppUtils.SENDER_ELEMENT, XmppUtils.SENDER_NAMESPACE)
                .addElement(XmppUtils.SENDER_NAME, fromName).addElement(XmppUtils.SENDER_AVATAR, "").build());
        m.addExtension(Peer.element(XmppUtils.CONVERSATION_TYPE_ELEMENT, XmppUtils.CONVERSATION_TYPE_NAMESPACE, XmppUtils.CONVERSATION_TYPE, "2"));
        m.addExtension(Peer.element(XmppUtils.TIME_ELEMENT, XmppUtils.TIME_NAMESPACE, XmppUtils.TIME, "" + System.currentTimeMillis()));
        return m;
    }
}
