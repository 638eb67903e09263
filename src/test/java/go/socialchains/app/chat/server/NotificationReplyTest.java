package go.socialchains.app.chat.server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.Session;

/**
 * Job 6.3: a chat notification dismissed marks the conversation read (the sender gets a read
 * receipt); a reply typed into the notification is sent to the sender and shown in it as "You".
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationReplyTest {

    @BeforeClass
    public static void device() {
        Device.install();
    }

    @Test
    public void dismissMarksReadAndAnInlineReplyIsSent() throws Exception {
        Host host = new Host();
        XmppSessionTest.startServices(host);
        Session.signInRegistered(host, "Asha Rao");
        ChatMessagingTest.waitFor(host, () -> SocialChainApp.getInstance().getConnection() != null
                && SocialChainApp.getInstance().getConnection().isAuthenticated());
        String me = SocialChainApp.getMyOriginalJid();
        Peer ravi = Peer.signIn();
        NotificationManager nm = host.app().getSystemService(NotificationManager.class);

        ravi.send(Peer.text(me, "ravi-1", "Hello Asha"));
        ChatMessagingTest.waitFor(host, () -> shown(nm, "Ravi Kumar") != null);
        assertEquals("Hello Asha", lastLine(shown(nm, "Ravi Kumar")).getText().toString());

        // The user swipes it away: the system removes it and tells the app.
        Notification swiped = shown(nm, "Ravi Kumar");
        nm.cancel(idOf(nm, swiped));
        swiped.deleteIntent.send();
        ChatMessagingTest.waitFor(host, () -> ravi.first(m -> "ravi-1".equals(XmppUtils.getReadMessageId(m))) != null);

        ravi.send(Peer.text(me, "ravi-2", "Are you free?"));
        ChatMessagingTest.waitFor(host, () -> shown(nm, "Ravi Kumar") != null);

        // The user answers in the notification.
        int id = idOf(nm, shown(nm, "Ravi Kumar"));
        Notification.Action reply = shown(nm, "Ravi Kumar").actions[0];
        RemoteInput[] inputs = reply.getRemoteInputs();
        Intent typed = new Intent();
        Bundle answer = new Bundle();
        answer.putCharSequence(inputs[0].getResultKey(), "Yes, call me");
        RemoteInput.addResultsToIntent(inputs, typed, answer);
        reply.actionIntent.send(host.app(), 0, typed);
        ChatMessagingTest.waitFor(host, () -> ravi.first(m -> "Yes, call me".equals(m.getBody())) != null);
        NotificationCompat.MessagingStyle.Message last = lastLine(shadowOf(nm).getNotification(id));
        assertEquals("Yes, call me", last.getText().toString());
        assertEquals("You", last.getPerson().getName().toString());
        ravi.connection.disconnect();
    }

    /** The notification showing with this title, or null. */
    private static Notification shown(NotificationManager nm, String title) {
        List<Notification> all = shadowOf(nm).getAllNotifications();
        for (Notification n : all) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        return null;
    }

    private static int idOf(NotificationManager nm, Notification n) {
        for (StatusBarNotification s : nm.getActiveNotifications()) {
            if (s.getNotification() == n) {
                return s.getId();
            }
        }
        throw new AssertionError("not showing");
    }

    private static NotificationCompat.MessagingStyle.Message lastLine(Notification n) {
        List<NotificationCompat.MessagingStyle.Message> lines =
                NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(n).getMessages();
        return lines.get(lines.size() - 1);
    }
}
