package go.socialchains.app.views.homeScreen.newUI.ui.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.Session;

/**
 * Jobs 2.1 to 2.10 and 6.10 (the Buzz feed under Home) against the REST stand-in
 * (stubs/server/rest_feed.py): each test signs in a new account and goes from Home's Buzz tab.
 */
@RunWith(RobolectricTestRunner.class)
public class BuzzTest {

    @BeforeClass
    public static void device() {
        Device.install();
    }

    /**
     * The system runs the manifest's androidx.startup WorkManagerInitializer for each new app
     * process; Robolectric does not, and each test has a new application.
     */
    @Before
    public void workManager() throws Exception {
        for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
            Field f = WorkManagerImpl.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setMinimumLoggingLevel(android.util.Log.DEBUG).build());
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    /** Home, then the Buzz tab. */
    private static Host buzz(String name) throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, name);
        host.click("navigation_home");
        host.run(3);
        return host;
    }

    /** The new-post screen from the feed's button: type, Post, and let the worker post it. */
    private static void post(Host host, String text) {
        host.click("newFeed");
        host.run(1);
        host.type("postContent", text);
        host.click("post");
        host.run(6);
    }

    private static String text(Host host, String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    private static void dump(Host host, String tag) {
        System.out.println("== " + tag + " " + host.top().getClass().getSimpleName());
        for (String s : host.visibleTexts()) {
            System.out.println("TXT " + s);
        }
        for (String s : host.takeLog()) {
            System.out.println("LOG " + s);
        }
    }

    @Test
    public void aTextPostAppearsAtTheTopAndCanBeLikedAndCommented() throws Exception {
        Host host = buzz("Asha Rao");
        post(host, "Hello my network");
        dump(host, "posted");
        assertEquals("Hello my network", text(host, "text"));
        assertEquals("Asha Rao", text(host, "name"));
        assertEquals("0", text(host, "likeCount"));

        host.click("likeViewHolder");
        host.run(2);
        dump(host, "liked");
        assertEquals("1", text(host, "likeCount"));

        host.click("commentHolder");
        host.run(3);
        dump(host, "comments");
        host.type("enterComment", "Nice one");
        host.click("postCommentButton");
        host.run(3);
        dump(host, "commented");
    }
}
