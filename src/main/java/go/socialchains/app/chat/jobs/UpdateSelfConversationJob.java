package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.GroupMemberApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.chat.server.XmppUtils;
import go.socialchains.app.helper.ChatUtils;

import io.realm.Realm;

import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.packet.Message;

/**
 * Updates self conversation
 */
public class UpdateSelfConversationJob extends Job {

    public UpdateSelfConversationJob() {
        // requireNetwork() holds onRun back until a network is available. persist() keeps the
        // queued job across restarts.
        super(new Params(1000).requireNetwork().persist());
    }

    /**
     * Runs when the job is queued and only refreshes the self conversation locally; the network
     * sends happen later in onRun.
     */
    @Override
    public void onAdded() {
        String key = UUID.randomUUID().toString();
        Realm realmInstance = null;
        try {
            realmInstance = RealmUtils.getInstance(key, getClass().getName());
            ConversationApi.updateSelfConversation(realmInstance);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realmInstance != null) {
                RealmUtils.closeInstance(realmInstance, key, getClass().getName());
            }
        }
    }

    /**
     * A job will be marked as successfully finished if onRun finishes without any throwable.
     */
    @Override
    public void onRun() {
        ChatUtils.printLog("FileCreateDeleteLog", "");
        String key = UUID.randomUUID().toString();
        Realm realm = null;
        try {
            realm = RealmUtils.getInstance(key, getClass().getName());
            // Every exception here, including from this lookup or from sending, is caught below
            // and thrown again, so the job does not count as finished and may be re-run.
            String userPic = ConversationApi.getConversation(realm, SocialChainApp.getUserName()).getAvatar();
            // Each conversation returned gets one vCard message carrying this user's avatar,
            // addressed to its jid.
            List<RealmConversation> listNormal = GroupMemberApi.getNonMemberListNormal(realm, "", "", true);
            if (!listNormal.isEmpty()) {
                for (RealmConversation conversation : listNormal) {
                    Message vCardMessageFormat = XmppUtils.getVCardMessageFormat(conversation.getJid(), userPic);
                    // The connection is checked again for every conversation. If it is null or
                    // unauthenticated, the run fails so the job can be re-run.
                    AbstractXMPPConnection connection = SocialChainApp.getInstance().getConnection();
                    if (connection != null && connection.isAuthenticated()) {
                        connection.sendStanza(vCardMessageFormat);
                    } else {
                        throw new IllegalStateException("Chat connection not authenticated");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            if (realm != null) {
                RealmUtils.closeInstance(realm, key, getClass().getName());
            }
        }
    }

    /**
     * Called when {@link Params#getRetryLimit()} is reached.
     *
     * @param throwable    The last error
     */
    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        ChatUtils.printLog("FileCreateDeleteLog", "");

    }

    /**
     * This method is called if Job.onRun throws an exception while trying to run the Job.
     * It can be overridden to determine if the job should be re-run.
     * The default behavior is to always request retry for all jobs.
     *
     * @param throwable The exception thrown by the Job.onRun() method.
     * @param runCount  How many times then Job was run. This value is 1 for the first time and increments
     *                  for each re-run.
     * @param maxRunCount The max re-run count specified in the job's Params.
     * @return A RetryConstraint that defines whether this job should be retried and how it should
     * be retried.
     */
    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }
}
