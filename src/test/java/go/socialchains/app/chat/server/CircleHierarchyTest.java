/*
 * Drives the app under Robolectric through making a circle and a sub-circle, the circle map,
 * posting to a sub-circle level and handing circles over, and checks each step both on screen and
 * in the server's REST records. A second account from Peer has its own XMPP connection, so
 * delivery to a sub-circle member can be seen from outside the app. The shared helpers at the end
 * do the work: createCircle and fillCircleForm drive the create flow, api calls the REST API with
 * the app's stored credentials, circleNamed picks a circle out of a listing, and choose clicks a
 * popup menu item. Each test signs in and waits for the app's chat login before doing anything
 * else.
 */
package go.socialchains.app.chat.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.activity.ChooseCheifAdminActivity;
import go.socialchains.app.chat.activity.ConversationActivity;
import go.socialchains.app.chat.activity.NewCircleInOneActivity;
import go.socialchains.app.chat.activity.NewCircleDetailActivity;
import go.socialchains.app.chat.activity.NewCircleMapActivity;
import go.socialchains.app.chat.activity.RolePermissionActivity;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.Session;

/**
 * Jobs 5.20 and 5.17: the circle hierarchy map and the chief admin's part. A sub-circle is made
 * from the circle's header menu; the circle's map lists it; a message posted to its level reaches
 * the sub-circle's member (another account's XMPP client); the hierarchy is handed over as a
 * whole. The chief admin sets the role permissions and hands a circle over.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleHierarchyTest {

    /**
     * Runs once, before any test in the class builds its Host.
     */
    @BeforeClass
    public static void device() {
        Device.install();
    }

    @Test
    public void aMessageIsPostedToASubCircleLevelAndTheHierarchyIsHandedOver() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        // Nothing that depends on chat traffic starts until the app's XMPP connection exists and
        // is authenticated.
        ChatMessagingTest.waitFor(host, () -> SocialChainApp.getInstance().getConnection() != null
                && SocialChainApp.getInstance().getConnection().isAuthenticated());
        Peer ravi = Peer.signIn();

        createCircle(host, "Hill walkers");
        // The visible texts come back tagged with their view id, and index 0 is the screen title,
        // so this checks that the new circle's chat is open.
        assertEquals("[title] Hill walkers", host.visibleTexts().get(0));
        // The chief admin makes a sub-circle from the circle's header menu.
        host.click("imgMainMenu");
        // choose reads the popup that the click above opened, so it has to come right after that
        // click.
        choose(host, R.id.itemCreateSubCircle);
        assertEquals(NewCircleInOneActivity.class, host.top().getClass());
        fillCircleForm(host, "North trail");
        assertEquals("[title] North trail", host.visibleTexts().get(0));
        // The sub-circle is read from the server's listing rather than the screen, so its level,
        // id and room come from the stored record.
        JSONObject sub = circleNamed(api(host, "GET", "groups/?version=v2", null), "North trail");
        assertEquals("the sub-circle sits one level below its parent", 1, sub.getInt("level"));
        // Kept so the message the peer receives later can be matched to this room: its sender
        // address starts with the room id followed by "@".
        String subRoom = sub.getString("room_id");
        // Ravi is a member of the sub-circle only.
        api(host, "PUT", "groups/" + sub.getInt("id") + "/", "{\"id\":" + sub.getInt("id") + ",\"name\":\"North trail\",\"groupusers\":[{\"connected\":\""
                + ravi.local + "\",\"is_admin\":false,\"is_owner\":false,\"is_moderator\":false,\"is_user\":true,\"role\":40}]}");
        // Leaves the sub-circle's chat for the parent's, and run lets the pending work finish
        // before the title is read.
        host.back();
        host.run(2);
        assertEquals("[title] Hill walkers", host.visibleTexts().get(0));

        // The map of the circle: level 1 holds the sub-circle, which opens its chat.
        host.click("imgCircleMap");
        host.run(2);
        assertEquals(NewCircleMapActivity.class, host.top().getClass());
        // until polls until the map lists the sub-circle or the limit passes; on failure the
        // message is the full list of visible texts.
        assertTrue(host.visibleTexts().toString(), host.until(() -> host.visibleTexts().contains("[tvName] North trail"), 30));
        assertTrue(host.visibleTexts().contains("[tvLevel] Level 1"));
        ((RecyclerView) host.find("rvList")).getChildAt(0).performClick();
        // Row 0 is the only sub-circle listed, and clicking it opens that sub-circle's chat.
        host.run(2);
        assertEquals("[title] North trail", host.visibleTexts().get(0));
        host.back();
        // Two steps back: first from the sub-circle's chat to the map, then from the map to the
        // parent circle.
        host.back();
        host.run(1);

        // A text typed in the circle turns the attach button into the post settings: the map in
        // post mode, where the sub-circle is selected and the text posted to it.
        host.type("emojicon_edit_text", "Trail closed on Sunday");
        host.click("ivAttach");
        host.run(2);
        assertEquals(NewCircleMapActivity.class, host.top().getClass());
        assertTrue(host.visibleTexts().toString(), host.until(() -> host.visibleTexts().contains("[tvName] North trail"), 30));
        host.click("btnPostMessage");
        // Posting with nothing selected only shows this toast and leaves the map open.
        assertEquals("No selected circles", ShadowToast.getTextOfLatestToast());
        assertEquals("nothing is posted without a circle", NewCircleMapActivity.class, host.top().getClass());
        ((RecyclerView) host.find("rvList")).getChildAt(0).performClick();
        host.run(1);
        host.click("btnPostMessage");
        host.run(1);
        // After a successful post the map closes and the parent circle's chat is on top again.
        assertEquals("[title] Hill walkers", host.visibleTexts().get(0));
        assertTrue("the circle itself gets the post too", host.until(() -> host.visibleTexts().contains("[tvMessage] Trail closed on Sunday"), 30));
        // first scans every message the peer has received so far; the sender prefix makes sure
        // this copy came through the sub-circle's room and not through a direct chat.
        assertTrue("the sub-circle's member receives it from the sub-circle's room", host.until(() -> ravi.first(m ->
                m.getFrom().toString().startsWith(subRoom + "@") && m.toXML().toString().contains("Trail closed on Sunday")) != null, 60));

        // Ravi is in the top circle too (his app announces it, -11); Asha, leaving, hands the
        // whole hierarchy over to him: he leads both circles.
        JSONObject top = circleNamed(api(host, "GET", "groups/?version=v2", null), "Hill walkers");
        // Uses the same membership payload as for the sub-circle, this time with the top circle's
        // id.
        api(host, "PUT", "groups/" + top.getInt("id") + "/", "{\"id\":" + top.getInt("id") + ",\"name\":\"Hill walkers\",\"groupusers\":[{\"connected\":\""
                + ravi.local + "\",\"is_admin\":false,\"is_owner\":false,\"is_moderator\":false,\"is_user\":true,\"role\":40}]}");
        ravi.send(CircleAdminTest.circleCommand(top.getString("room_id"), top.getInt("id"), "Ravi Kumar", -11));
        host.click("llHeaderClick");
        host.run(2);
        // The exit entry can take a while to show, so this waits up to the longer limit.
        assertTrue(host.visibleTexts().toString(), host.until(() -> host.visibleTexts().contains("[tvExitOrDelete] Exit circle"), 60));
        host.click("tvExitOrDelete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(1);
        // Exiting a circle that has another member opens the chief admin chooser, which lists the
        // members.
        assertTrue(host.visibleTexts().toString(), host.until(() -> host.visibleTexts().contains("[tvMemberName] Ravi Kumar"), 30));
        CircleAdminTest.row(host, "Ravi Kumar").performClick();
        host.click("btnMakeCheifAdmin");
        // Picks the option for every circle in the dialog, so the hand-over covers the whole
        // hierarchy and not just this circle.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAllCircles).performClick();
        host.run(0.5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The chooser leaving the top is the only sign that the server accepted the change.
        assertTrue("the screen closes when the server took the change", host.until(() -> !(host.top() instanceof ChooseCheifAdminActivity), 30));
        // Both levels are checked, so the hand-over has to reach the sub-circle as well as the top
        // circle.
        for (int circleId : new int[] {top.getInt("id"), sub.getInt("id")}) {
            // The first entry of the admins listing is taken as the lead, and role 10 is the value
            // expected for the peer after the hand-over.
            JSONObject lead = new JSONObject(api(host, "GET", "groups/" + circleId + "/users/?version=v2&role=admins", null)).getJSONArray("results").getJSONObject(0);
            assertEquals(ravi.local, lead.getString("mobile_number"));
            assertEquals(10, lead.getInt("role"));
        }
        // Closes the peer's own connection so that it does not outlive the test.
        ravi.connection.disconnect();
    }

    @Test
    public void thePermissionsAreSavedAndTheChiefAdminIsHandedOver() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        ChatMessagingTest.waitFor(host, () -> SocialChainApp.getInstance().getConnection() != null
                && SocialChainApp.getInstance().getConnection().isAuthenticated());
        Peer ravi = Peer.signIn();
        createCircle(host, "Chess club");
        JSONObject circle = CircleAdminTest.circleNamed(host, "Chess club");
        // Ravi is in the circle at the server; his app announces his joining to the room (-11).
        CircleAdminTest.addMember(host, circle, ravi.local);
        ravi.send(CircleAdminTest.circleCommand(circle.getString("room_id"), circle.getInt("id"), "Ravi Kumar", -11));

        // Circle info → Permissions: only admins may post, only the chief admin adds members.
        host.click("llHeaderClick");
        host.run(2);
        // Clicking the circle's header opens its details screen.
        assertEquals(NewCircleDetailActivity.class, host.top().getClass());
        host.click("llCirclePermissions");
        host.run(1);
        assertEquals(RolePermissionActivity.class, host.top().getClass());
        ((Spinner) host.find("spPostMessage")).setSelection(1);
        ((RadioButton) ((RadioGroup) host.find("rgAddRemoveMember")).getChildAt(0)).setChecked(true);
        // Spinner position 1 and the first radio button are the choices that are saved as the
        // values asserted below.
        host.click("btnSave");
        assertTrue("the screen closes when the server took the change", host.until(() -> !(host.top() instanceof RolePermissionActivity), 30));
        assertEquals("Permissions are Updated Successfully", ShadowToast.getTextOfLatestToast());
        JSONObject saved = CircleAdminTest.circleNamed(host, "Chess club");
        // Worked check: spinner position 1 is stored as post_messages 20, the first radio button
        // as add_delete_user 10, and change_circle_info keeps its 20, so only the edited fields
        // change.
        assertEquals(20, saved.getInt("post_messages"));
        assertEquals(10, saved.getInt("add_delete_user"));
        assertEquals("unchanged", 20, saved.getInt("change_circle_info"));
        assertEquals(NewCircleDetailActivity.class, host.top().getClass());
        // Permissions of a circle that isn't stored here: the screen closes.
        host.top().startActivity(new Intent(host.top(), RolePermissionActivity.class).putExtra("ARGS_JID", "nocircle"));
        host.run(1);
        // With a circle id that is not stored, the permissions screen finishes at once and the
        // details screen stays on top.
        assertEquals(NewCircleDetailActivity.class, host.top().getClass());

        // Exit (the circle has two members now): the chief admin must first choose who takes
        // the circle over.
        assertTrue(host.visibleTexts().toString(), host.until(() -> host.visibleTexts().contains("[tvExitOrDelete] Exit circle"), 60));
        host.click("tvExitOrDelete");
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button of the exit confirmation leads on to the chief admin chooser.
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(1);
        assertEquals(ChooseCheifAdminActivity.class, host.top().getClass());
        host.click("btnMakeCheifAdmin");
        // Pressing the button before picking a member shows the select-member toast and the
        // chooser stays open.
        assertEquals(host.app().getString(R.string.alert_select_grp_member), ShadowToast.getTextOfLatestToast());
        assertTrue(host.visibleTexts().toString(), host.until(() -> host.visibleTexts().contains("[tvMemberName] Ravi Kumar"), 30));
        CircleAdminTest.row(host, "Ravi Kumar").performClick();
        host.run(0.5);
        host.click("btnMakeCheifAdmin");
        assertTrue("the screen closes when the server took the change", host.until(() -> !(host.top() instanceof ChooseCheifAdminActivity), 30));
        // After the hand-over, entry 0 of the member listing is the peer with role 10 and entry 1
        // has role 40.
        JSONArray members = new JSONObject(api(host, "GET", "groups/" + circle.getInt("id") + "/users/?version=v2", null)).getJSONArray("results");
        assertEquals(ravi.local, members.getJSONObject(0).getString("mobile_number"));
        assertEquals(10, members.getJSONObject(0).getInt("role"));
        assertEquals(40, members.getJSONObject(1).getInt("role"));
        ravi.connection.disconnect();
    }

    // --- helpers ---

    static String api(Host host, String method, String path, String json) throws Exception {
        // Reads the userId and token stored at sign-in, so this only works once a session exists.
        SecurePrefsManager prefs = SecurePrefsManager.Companion.getInstance(host.app());
        // Every path sits under the signed-in user's id, and the raw response body is returned as
        // a string.
        return Session.call(method, "https://go.exampleapp.example/a/" + prefs.getString("userId") + "/api/v1/" + path, prefs.getString("token"), json);
    }

    static JSONObject circleNamed(String page, String name) throws Exception {
        // Searches the page's "results" array in order and returns the first circle whose name
        // matches exactly.
        JSONArray circles = new JSONObject(page).getJSONArray("results");
        for (int i = 0; i < circles.length(); i++) {
            if (circles.getJSONObject(i).getString("name").equals(name)) {
                return circles.getJSONObject(i);
            }
        }
        // No match gives null, so a caller's next getInt or getString would throw.
        return null;
    }

    /** Home's chat tab, its "Circle" page, the round "+" button, "Create circle", then the form. */
    static void createCircle(Host host, String name) {
        ((TabLayout) host.find("tabs")).getTabAt(1).select();
        host.run(1);
        // The round button opens a dialog; the latest dialog is read at once to click its "Create
        // circle" entry.
        host.click("fabCircleOption");
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCreateCircle).performClick();
        host.run(1);
        fillCircleForm(host, name);
    }

    /** The circle form: name, the first topic, public; then create. */
    static void fillCircleForm(Host host, String name) {
        host.type("etCircleName", name);
        host.click("rlCircleCategoryBg");
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView list = d.findViewById(R.id.rvList);
        // Categories load after the dialog opens, so this waits until the list has at least one
        // row before clicking it.
        assertTrue(host.until(() -> list.getChildCount() > 0, 30));
        list.getChildAt(0).findViewById(R.id.tvCatName).performClick();
        host.run(0.5);
        host.click("rbPublic");
        host.click("btnCreate");
        // Both conditions are needed: the chat activity must be on top and it must already show
        // the new name as its title.
        assertTrue(host.visibleTexts().toString(), host.until(() -> host.top() instanceof ConversationActivity
                && host.visibleTexts().contains("[title] " + name), 60));
    }

    /** The item with this id in the popup menu on top. */
    static void choose(Host host, int itemId) {
        // Looks through the popup on top, going by its adapter rather than by the views on screen.
        ListView list = host.popupList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Entries that are not menu items are skipped; a match is clicked by position and
            // adapter id, the way a tap would be.
            if (item instanceof android.view.MenuItem && ((android.view.MenuItem) item).getItemId() == itemId) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                host.run(1);
                return;
            }
        }
        // If the id is missing the test fails with a clear message instead of clicking nothing.
        throw new AssertionError("no such item in the popup menu");
    }

}
