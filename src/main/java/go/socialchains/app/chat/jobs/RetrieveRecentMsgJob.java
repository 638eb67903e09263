/*
 * Fetches messages from the server's Smack message archive that arrived since the last stored
 * receipt time, or since five minutes ago when that time is 0, and hands each one to the app's
 * stanza listeners. The work runs in onAdded, so it happens as soon as the job is queued, while
 * onRun and onCancel only write an empty log entry. Any exception is printed and swallowed, so a
 * failed fetch leaves no retry behind.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.server.MessageListeners;
import go.socialchains.app.chat.server.NormalStanzaListener;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.DateTimeUtils;
import go.socialchains.app.manager.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.mam.MamManager;

public class RetrieveRecentMsgJob extends Job {
    public RetrieveRecentMsgJob() {
        // Priority 1000, and persist() has the queue store the job so it outlives an app restart.
        super(new Params(1000).persist());
    }

    @Override
    public void onAdded() {
        try {
            // Without a live connection there is no archive to query, and the job does nothing.
            if (SocialChainApp.getInstance().getConnection() != null) {
                MamManager mamManager = MamManager.getInstanceFor(SocialChainApp.getInstance().getConnection());
                if (mamManager != null) {
                    // A value of 0 counts as "no time stored" in the query below.
                    long lastmessagetime = PreferenceManager.getLong("last_mgs_received");
                    // A page size of Integer.MAX_VALUE asks the archive for every matching message
                    // in a single page rather than paging.
                    MamManager.MamQuery query = mamManager.queryArchive(MamManager.MamQueryArgs.builder()
                            .limitResultsSince(new Date(lastmessagetime == 0 ? DateTimeUtils.getMinusFiveMinuteTimeMillis() : lastmessagetime)).setResultPageSizeTo(Integer.MAX_VALUE).build());

                    List<Message> messages = query.getMessages();
                    // This logs the raw millis, the formatted date and the count; when
                    // lastmessagetime is 0, the printed date is the epoch, not the five-minute
                    // fallback used in the query.
                    ChatUtils.addLogInStorage("MessageMissLog", "RetrieveRecentMsgJob:Lastmessagetime:" + lastmessagetime + ":" + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date(lastmessagetime)) + "msgcount:" + messages.size());
                    for (Message message : messages) {
                        // Messages with a body go to MessageListeners, and all others go to
                        // NormalStanzaListener.
                        if (message.getBody() != null) {
                            MessageListeners.getInstance().processStanza(message);
                        } else {
                            NormalStanzaListener.getInstance().processStanza(message);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRun() {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }
}
