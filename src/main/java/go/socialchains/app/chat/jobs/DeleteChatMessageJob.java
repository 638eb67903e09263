/*
 * Removes chat messages from one conversation, either by queuing an outgoing delete action or by
 * deleting them from the local Realm store. All the work happens in onAdded, when the job manager
 * accepts the job; onRun and onCancel only log. Each Realm instance is opened under a fresh random
 * key plus the class name, and the same pair must be passed when closing it.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.model.ChatData;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.ChatUtils;

import io.realm.Realm;

import java.util.UUID;

public class DeleteChatMessageJob extends Job {

    private String jid;
    private String deleteMessageIds;
    private boolean deleteForEveryOne;
    private int conversationType;

    public DeleteChatMessageJob(String jid, String deleteMessageIds, boolean deleteForEveryOne, int conversationType) {
        // Priority 1000 and persist() let the queue store the job so it survives an app restart.
        super(new Params(1000).persist());
        this.jid = jid;
        this.deleteMessageIds = deleteMessageIds;
        this.deleteForEveryOne = deleteForEveryOne;
        this.conversationType = conversationType;
    }

    @Override
    public void onAdded() {
        String rId = UUID.randomUUID().toString();
        Realm realm = null;
        try {
            realm = RealmUtils.getInstance(rId, getClass().getName());
            // When false, the ids in deleteMessageIds are removed only from this device's
            // database.
            if (this.deleteForEveryOne) {
                // Send a delete action message so the messages are removed for every participant
                ChatData object = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(), deleteMessageIds,
                    1, SocialChainApp.getMyOriginalJid(), SocialChainApp.getMyOriginalJid(), jid,
                    -2, conversationType);

                // The send runs as its own job on the main job manager, and this branch leaves the
                // local database untouched.
                SocialChainApp.getMainJobManager().addJobInBackground(new ChatMessageJob(object));
            } else {
                MessageApi.deleteMessageLocally(realm, deleteMessageIds);
                // Runs after the delete so the conversation's last-message preview is recomputed
                // from the messages that remain.
                ConversationApi.updateLastMessage(realm, jid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // getInstance may throw before realm is assigned, so only an instance that was
            // actually opened is closed.
            if (realm != null) {
                RealmUtils.closeInstance(realm, rId, getClass().getName());
            }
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
