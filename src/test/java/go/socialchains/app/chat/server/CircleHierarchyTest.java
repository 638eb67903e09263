package go.socialchains.app.chat.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.activity.ChooseCheifAdminActivity;
import go.socialchains.app.chat.activity.ConversationActivity;
import go.socialchains.app.chat.activity.NewCircleInOneActivity;
import go.socialchains.app.chat.activity.NewCircleMapActivity;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.Session;

/**
 * Job 5.20: the circle hierarchy map. A sub-circle is made from the circle's header menu; the
 * circle's map lists it; a message posted to its level reaches the sub-circle's member (another
 * account's XMPP client). Then the hierarchy is handed over as a whole (job 5.17).
 */
@RunWith(RobolectricTestRunner.class)
public class CircleHierarchyTest {

    @BeforeClass
    public static void device() {
        Device.install();
    }

    @Test
    public void aMessageIsPostedToASubCircleLevelAndTheHierarchyIsHandedOver() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        ChatMessagingTest.waitFor(host, () -> SocialChainApp.getInstance().getConnection() != null
                && SocialChainApp.getInstance().getConnection().isAuthenticated());
        Peer ravi = Peer.signIn();

        createCircle(host, "Hill walkers");
        assertEquals("[title] Hill walkers", host.visibleTexts().get(0));
        // The chief admin makes a sub-circle from the circle's header menu.
        host.click("imgMainMenu");
        choose(host, R.id.itemCreateSubCircle);
        assertEquals(NewCircleInOneActivity.class, host.top().getClass());
        fillCircleForm(host, "North trail");
        assertEquals("[title] North trail", host.visibleTexts().get(0));
        JSONObject sub = circleNamed(api(host, "GET", "groups/?version=v2", null), "North trail");
        assertEquals("the sub-circle sits one level below its parent", 1, sub.getInt("level"));
        String subRoom = sub.getString("room_id");
        // Ravi is a member of the sub-circle only.
        api(host, "PUT", "groups/" + sub.getInt("id") + "/", "{\"id\":" + sub.getInt("id") + ",\"name\":\"North trail\",\"groupusers\":[{\"connected\":\""
                + ravi.local + "\",\"is_admin\":false,\"is_owner\":false,\"is_moderator\":false,\"is_user\":true,\"role\":40}]}");
        host.back();
        host.run(2);
        assertEquals("[title] Hill walkers", host.visibleTexts().get(0));

        // The map of the circle: level 1 holds the sub-circle, which opens its chat.
        host.click("imgCircleMap");
        host.run(2);
        assertEquals(NewCircleMapActivity.class, host.top().getClass());
        assertTrue(host.visibleTexts().toString(), host.until(() -> host.visibleTexts().contains("[tvName] North trail"), 30));
        assertTrue(host.visibleTexts().contains("[tvLevel] Level 1"));
        ((RecyclerView) host.find("rvList")).getChildAt(0).performClick();
        host.run(2);
        assertEquals("[title] North trail", host.visibleTexts().get(0));
        host.back();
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
        assertEquals("No selected circles", ShadowToast.getTextOfLatestToast());
        assertEquals("nothing is posted without a circle", NewCircleMapActivity.class, host.top().getClass());
        ((RecyclerView) host.find("rvList")).getChildAt(0).performClick();
        host.run(1);
        host.click("btnPostMessage");
        host.run(1);
        assertEquals("[title] Hill walkers", host.visibleTexts().get(0));
        assertTrue("the circle itself gets the post too", host.until(() -> host.visibleTexts().contains("[tvMessage] Trail closed on Sunday"), 30));
        assertTrue("the sub-circle's member receives it from the sub-circle's room", host.until(() -> ravi.first(m ->
                m.getFrom().toString().startsWith(subRoom + "@") && m.toXML().toString().contains("Trail closed on Sunday")) != null, 60));

        // Ravi is in the top circle too (his app announces it, -11); Asha, leaving, hands the
        // whole hierarchy over to him: he leads both circles.
        JSONObject top = circleNamed(api(host, "GET", "groups/?version=v2", null), "Hill walkers");
        api(host, "PUT", "groups/" + top.getInt("id") + "/", "{\"id\":" + top.getInt("id") + ",\"name\":\"Hill walkers\",\"groupusers\":[{\"connected\":\""
                + ravi.local + "\",\"is_admin\":false,\"is_owner\":false,\"is_moderator\":false,\"is_user\":true,\"role\":40}]}");
        ravi.send(CircleAdminTest.circleCommand(top.getString("room_id"), top.getInt("id"), "Ravi Kumar", -11));
        host.click("llHeaderClick");
        host.run(2);
        assertTrue(host.visibleTexts().toString(), host.until(() -> host.visibleTexts().contains("[tvExitOrDelete] Exit circle"), 60));
        host.click("tvExitOrDelete");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(1);
        assertTrue(host.visibleTexts().toString(), host.until(() -> host.visibleTexts().contains("[tvMemberName] Ravi Kumar"), 30));
        CircleAdminTest.row(host, "Ravi Kumar").performClick();
        host.click("btnMakeCheifAdmin");
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAllCircles).performClick();
        host.run(0.5);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the screen closes when the server took the change", host.until(() -> !(host.top() instanceof ChooseCheifAdminActivity), 30));
        for (int circleId : new int[] {top.getInt("id"), sub.getInt("id")}) {
            JSONObject lead = new JSONObject(api(host, "GET", "groups/" + circleId + "/users/?version=v2&role=admins", null)).getJSONArray("results").getJSONObject(0);
            assertEquals(ravi.local, lead.getString("mobile_number"));
            assertEquals(10, lead.getInt("role"));
        }
        ravi.connection.disconnect();
    }

    // --- helpers ---

    static String api(Host host, String method, String path, String json) throws Exception {
        SecurePrefsManager prefs = SecurePrefsManager.Companion.getInstance(host.app());
        HttpURLConnection c = (HttpURLConnection) new URL("https://go.exampleapp.example/a/" + prefs.getString("userId") + "/api/v1/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", prefs.getString("token"));
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (code != 200) {
                throw new IllegalStateException(method + " " + path + " -> " + code + " " + body);
            }
            return body;
        }
    }

    static JSONObject circleNamed(String page, String name) throws Exception {
        JSONArray circles = new JSONObject(page).getJSONArray("results");
        for (int i = 0; i < circles.length(); i++) {
            if (circles.getJSONObject(i).getString("name").equals(name)) {
                return circles.getJSONObject(i);
            }
        }
        return null;
    }

    /** Home's chat tab, its "Circle" page, the round "+" button, "Create circle", then the form. */
    static void createCircle(Host host, String name) {
        ((TabLayout) host.find("tabs")).getTabAt(1).select();
        host.run(1);
        host.click("fabCircleOption");
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCreateCircle).performClick();
        host.run(1);
        fillCircleForm(host, name);
    }

    /** The circle form: name, the first topic, public; then create. */
    static void fillCircleForm(Host host, String name) {
        host.type("etCircleName", name);
        host.click("rlCircleCategoryBg");
        host.run(2);
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView list = d.findViewById(R.id.rvList);
        list.getChildAt(0).findViewById(R.id.tvCatName).performClick();
        host.run(0.5);
        host.click("rbPublic");
        host.click("btnCreate");
        host.run(4);
    }

    /** The item with this id in the popup menu on top. */
    static void choose(Host host, int itemId) {
        PopupWindow popup = org.robolectric.Shadows.shadowOf(host.app()).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof android.view.MenuItem && ((android.view.MenuItem) item).getItemId() == itemId) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                host.run(1);
                return;
            }
        }
        throw new AssertionError("no such item in the popup menu");
    }

    static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }
}
