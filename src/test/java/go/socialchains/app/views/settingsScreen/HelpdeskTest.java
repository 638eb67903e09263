package go.socialchains.app.views.settingsScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import go.socialchains.app.cache.AmazonS3Cache;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.Session;
import go.socialchains.app.views.HelpdeskActivity;

/**
 * Job 4.12's helpdesk from home against the REST stand-in (stubs/server/rest_settings.py,
 * rest_upload.py).
 */
@RunWith(RobolectricTestRunner.class)
public class HelpdeskTest {

    @BeforeClass
    public static void device() {
        Device.install();
    }

    /**
     * Each test is a new app process. AmazonS3Cache builds its one instance when its class loads,
     * with the prefs of that process; Robolectric loads the class once for all the tests of a JVM,
     * so an earlier test's account (closed, in SettingsHubTest) would ask for the upload
     * parameters, be refused, and the picture would never be sent.
     */
    @Before
    public void newProcess() throws Exception {
        Field f = AmazonS3Cache.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** 4.12: the menu's helpdesk posts the feedback, then one with a picture; without a topic it is refused. */
    @Test
    public void helpdeskFeedbackReachesTheServer() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        host.click("navigation_menu");
        host.run(2);
        Screens.tapRow(host, "menu_list", "Helpdesk");
        assertEquals(HelpdeskActivity.class, host.top().getClass());
        host.type("email", "asha.rao@example.org");
        host.type("feedback", "The chat list does not refresh");
        host.click("btnSubmit");
        assertEquals("Please select a topic", Screens.toast());

        ((Spinner) host.find("topicSpinner")).setSelection(2);
        host.click("btnSubmit");
        assertTrue(host.until(() -> feedbackCount(host) == 1, 30));
        JSONObject sent = new JSONObject(Screens.call(host, "GET", "api/v1/feedback", null)).getJSONArray("results").getJSONObject(0);
        assertEquals("Bug report", sent.getString("topic"));
        assertEquals("The chat list does not refresh", sent.getString("message"));
        assertEquals("asha.rao@example.org", sent.getString("email"));
        assertEquals("", sent.getString("url"));
        // The screen thanks the user and clears the message for the next one.
        assertTrue(host.until(() -> Screens.dialogTexts().toString().contains("has reached the helpdesk"), 30));

        // A second message with a screenshot: the file goes to the upload stand-in, its address with the message.
        host.type("feedback", "Here is a screenshot");
        ((Spinner) host.find("topicSpinner")).setSelection(2);
        // One tap opens the gallery.
        host.picture(new java.io.File("screenshot.jpg"));
        host.click("addGallery");
        assertTrue(host.until(() -> host.shows("attachmentHolder"), 20));
        host.click("btnSubmit");
        assertTrue(host.until(() -> feedbackCount(host) == 2, 60));
        JSONObject second = new JSONObject(Screens.call(host, "GET", "api/v1/feedback", null)).getJSONArray("results").getJSONObject(1);
        assertEquals("Here is a screenshot", second.getString("message"));
        assertTrue(second.getString("url"), second.getString("url").startsWith("https://uploads.example/s3/feedback/"));
    }

    private static int feedbackCount(Host host) {
        try {
            return new JSONObject(Screens.call(host, "GET", "api/v1/feedback", null)).getJSONArray("results").length();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
