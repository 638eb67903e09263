/*
 * Creates a local conversation for one contact, using the jid, name and avatar passed to the
 * constructor, but only when none exists yet. The work runs in onAdded, when the job is added to
 * the queue, inside a Realm instance opened there and closed in the finally block; onRun only
 * logs.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.ChatUtils;

import io.realm.Realm;

import java.util.UUID;

/**
 * Add Contact
 */
public class AddContactAndConnectionJob extends Job {

    /**
     * Kept as fields on the job so that a persisted job still carries its inputs.
     */
    String name;
    String jid;
    String avatar;

    public AddContactAndConnectionJob(String jid, String name, String avatar) {
        super(new Params(1000).persist());
        this.avatar = avatar;
        this.name = name;
        this.jid = jid;
    }

    /**
     * Creates the conversation for the contact if it does not exist yet
     */
    @Override
    public void onAdded() {
        String instanceId = UUID.randomUUID().toString();
        Realm myRealm = null;
        try {
            myRealm = RealmUtils.getInstance(instanceId, this.getClass().getName());
            // Both the lookup and the stored jid use the name returned by AppUtils.getUserName,
            // not the raw jid.
            String userName = AppUtils.getUserName(jid);
            RealmConversation conversation = ConversationApi.getConversation(myRealm, userName);
            // An existing conversation is left untouched, so repeated calls for the same contact
            // do not overwrite its name or avatar.
            if (conversation == null) {
                conversation = new RealmConversation(userName, name, 1);
                // Contact type becomes 2 unless the newly built object already reports 1.
                if (conversation.getContactType() != 1)
                    //making contact type as non circle contact
                    conversation.setContactType(2);
                // A null avatar is stored as an empty string; any other value is trimmed.
                conversation.setAvatar(avatar != null ? avatar.trim() : "");
                conversation.setMobileNumber(userName);
                ConversationApi.insertOrUpdate(myRealm, conversation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (myRealm != null) {
                RealmUtils.closeInstance(myRealm, instanceId, this.getClass().getName());
            }
        }
    }

    @Override
    public void onRun() {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }


}
