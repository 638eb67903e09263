/*
 * Deletes the system messages of one conversation from the local Realm store and refreshes its
 * last-message preview. The work happens in onAdded when the job is queued; onRun and onCancel
 * only log.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;

import io.realm.Realm;

import java.util.UUID;

public class DeleteSystemMessageJob extends Job {
    private String jid;

    public DeleteSystemMessageJob(String jid) {
        super(new Params(1000).persist());
        this.jid = jid;
    }

    @Override
    public void onAdded() {
        String realmKey = UUID.randomUUID().toString();
        Realm realm = null;
        try {
            realm = RealmUtils.getInstance(realmKey, getClass().getName());
            // A null or empty jid skips both updates, so the job then only opens and closes Realm.
            if (!ChatUtils.checkStringIsNullOrEmpty(jid)) {
                MessageApi.deleteSystemMessages(realm, jid);
                // Must follow the delete so the preview no longer points at a removed message.
                ConversationApi.updateLastMessage(realm, jid);
            }
        } catch (Exception e) {
            // Errors are only printed; nothing here fails or retries the job.
            e.printStackTrace();
        } finally {
            if (realm != null) {
                RealmUtils.closeInstance(realm, realmKey, getClass().getName());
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
