/*
 * Sets the avatar of one locally stored conversation to a new picture, and does it when the job is
 * added to the queue rather than when it runs. onAdded opens a Realm instance under a random key,
 * looks up the conversation by jid, writes the avatar and closes the instance with the same key.
 * onRun and onCancel only log.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;

import io.realm.Realm;

import java.util.UUID;

public class UpdateProfilePicJob extends Job {

    private String fromJid;
    private String profilePic;

    public UpdateProfilePicJob(String jid, String profilePic) {
        // Priority 1000, and persisted so the queue keeps the job across restarts.
        super(new Params(1000).persist());
        this.fromJid = jid;
        this.profilePic = profilePic;
    }

    @Override
    public void onAdded() {
        String key = UUID.randomUUID().toString();
        Realm realmInstance = null;
        try {
            // The same random key and class name are passed to closeInstance in the finally block,
            // so each open is paired with its close.
            realmInstance = RealmUtils.getInstance(key, getClass().getName());
            RealmConversation conversation = ConversationApi.getConversation(realmInstance, fromJid);
            if (DBUtils.checkRealmObjectValid(conversation)) {
                // Realm allows no nested transaction, so when this thread's instance is already
                // writing, the avatar is set inside that open transaction.
                if (realmInstance.isInTransaction()) {
                    conversation.setAvatar(profilePic);
                } else {
                    realmInstance.executeTransaction(realm -> conversation.setAvatar(profilePic));
                }
            }
        } catch (Exception e) {
            // Errors are only printed, so the avatar stays as it was and nothing reaches the
            // caller.
            e.printStackTrace();
        } finally {
            if (realmInstance != null) {
                RealmUtils.closeInstance(realmInstance, key, getClass().getName());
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
