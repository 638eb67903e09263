package go.socialchains.app.views.settingsScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.Session;
import go.socialchains.app.views.HelpdeskActivity;

/**
 * Job 4.12's helpdesk from home against the REST stand-in. A class of its own: the upload path keeps
 * the first signed-in account of its JVM in the app's singletons.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpdeskTest {

    @BeforeClass
    public static void device() {
        Device.install();
    }

    /** 4.12: the menu's helpdesk posts the feedback; without a topic it is refused. */
    @Test
    public void helpdeskFeedbackReachesTheServer() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        host.click("navigation_menu");
        host.run(2);
        Screens.tapRow(host, "menu_list", "Helpdesk title");
        assertEquals(HelpdeskActivity.class, host.top().getClass());
        host.type("email", "asha.rao@example.org");
        host.type("feedback", "The chat list does not refresh");
        host.click("btnSubmit");
        assertEquals("Topic selection", Screens.toast());

        ((Spinner) host.find("topicSpinner")).setSelection(2);
        host.click("btnSubmit");
        assertTrue(host.until(() -> feedbackCount(host) == 1, 30));
        JSONObject sent = new JSONObject(Screens.call(host, "GET", "api/v1/feedback", null)).getJSONArray("results").getJSONObject(0);
        assertEquals("Bug report", sent.getString("topic"));
        assertEquals("The chat list does not refresh", sent.getString("message"));
        assertEquals("asha.rao@example.org", sent.getString("email"));
        assertEquals("", sent.getString("url"));
    }

    private static int feedbackCount(Host host) {
        try {
            return new JSONObject(Screens.call(host, "GET", "api/v1/feedback", null)).getJSONArray("results").length();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
