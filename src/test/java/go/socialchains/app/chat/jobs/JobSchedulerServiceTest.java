package go.socialchains.app.chat.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.pm.PackageManager;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.activity.ConversationActivity;
import go.socialchains.app.chat.server.Peer;
import go.socialchains.app.chat.server.XmppConnectionListener;
import go.socialchains.app.chat.server.XmppUtils;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.Session;

/**
 * Job 6.9: a chat message sent while the chat session is down waits in the main job queue, which
 * asks the framework JobScheduler to wake MyJobService once a network is there; the system's start
 * of MyJobService hands the wake-up to the main queue, which sends the message and then reports
 * the job finished.
 */
@RunWith(RobolectricTestRunner.class)
public class JobSchedulerServiceTest {

    @BeforeClass
    public static void device() {
        Device.install();
    }

    @Test
    public void aMessageSentWhileTheSessionIsDownGoesOutWhenTheSystemStartsMyJobService() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        assertTrue(host.until(() -> SocialChainApp.getInstance().getConnection() != null
                && SocialChainApp.getInstance().getConnection().isAuthenticated(), 60));
        Peer ravi = Peer.signIn();
        ravi.send(Peer.text(SocialChainApp.getMyOriginalJid(), "ravi-1", "Hello Asha"));
        assertTrue(host.until(() -> host.visibleTexts().contains("[tvLastMsg] Hello Asha"), 60));
        host.click("rlMain");
        host.run(2);
        assertEquals(ConversationActivity.class, host.top().getClass());
        assertTrue(host.until(() -> ravi.first(m -> "ravi-1".equals(XmppUtils.getDeliveryMessageId(m))) != null, 60));
        host.run(3);

        // The session drops. The app's own re-login (XmppConnectionListener.authenticated) queues
        // more jobs on the main queue, which would start a waiting job too, so the listener is kept
        // out: only the system's start of MyJobService can wake the queue here.
        AbstractXMPPConnection session = SocialChainApp.getInstance().getConnection();
        session.removeConnectionListener(XmppConnectionListener.getInstance());
        session.disconnect();
        JobScheduler scheduler = host.app().getSystemService(JobScheduler.class);
        Set<Integer> before = new HashSet<>();
        for (JobInfo j : scheduler.getAllPendingJobs()) {
            before.add(j.getId());
        }

        host.type("emojicon_edit_text", "Are you there?");
        host.click("ivSend");
        JobInfo[] wakeUp = new JobInfo[1];
        assertTrue("a wake-up is asked for", host.until(() -> {
            for (JobInfo j : scheduler.getAllPendingJobs()) {
                if (!before.contains(j.getId())) {
                    wakeUp[0] = j;
                }
            }
            return wakeUp[0] != null;
        }, 30));
        JobInfo job = wakeUp[0];
        assertEquals(MyJobService.class.getName(), job.getService().getClassName());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        // What the system requires and Robolectric does not check: a persisted job only from an
        // app that holds RECEIVE_BOOT_COMPLETED, and a job service guarded by BIND_JOB_SERVICE.
        assertTrue(job.isPersisted());
        PackageManager pm = host.app().getPackageManager();
        assertTrue(Arrays.asList(pm.getPackageInfo(host.app().getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions).contains(Manifest.permission.RECEIVE_BOOT_COMPLETED));
        assertEquals(Manifest.permission.BIND_JOB_SERVICE, pm.getServiceInfo(job.getService(), 0).permission);

        // The session is back; nothing has sent the message yet.
        session.connect();
        session.login();
        host.run(2);
        Predicate<Message> sent = m -> "Are you there?".equals(m.getBody());
        assertNull(ravi.first(sent));

        // The system starts MyJobService for the wake-up.
        MyJobService service = Robolectric.setupService(MyJobService.class);
        assertTrue(service.onStartJob(parameters(job)));
        assertTrue("the waiting message goes out", host.until(() -> ravi.first(sent) != null, 60));
        assertTrue("the service reports the job done", host.until(() -> shadowOf(service).getIsJobFinished(), 30));
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
        ravi.connection.disconnect();
    }

    /** The parameters the system hands the service for this job (no public constructor). */
    private static JobParameters parameters(JobInfo job) throws Exception {
        Constructor<?> widest = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (widest == null || c.getParameterCount() > widest.getParameterCount()) {
                widest = c;
            }
        }
        Object[] args = new Object[widest.getParameterCount()];
        Class<?>[] types = widest.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            args[i] = types[i] == int.class ? 0 : types[i] == boolean.class ? false : null;
        }
        widest.setAccessible(true);
        JobParameters p = (JobParameters) widest.newInstance(args);
        ReflectionHelpers.setField(p, "jobId", job.getId());
        ReflectionHelpers.setField(p, "extras", job.getExtras());
        return p;
    }
}
