/*
 * Handles the server's acknowledgement of a sent message entirely in onAdded. It records when a
 * message was last received, marks the message as sent and writes log entries. It then removes the
 * queued entries for the message and for its delivery and read stanzas. onRun only logs.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import go.socialchains.app.chat.db.apis.AppQApi;
import go.socialchains.app.chat.db.apis.LogApi;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.manager.PreferenceManager;

import io.realm.Realm;

import java.util.UUID;

public class UpdateMessageStatusJob extends Job {

    private String stanzaId;
    private String deliveryStanzaId;
    private String readStanzaId;

    public UpdateMessageStatusJob(String stanzaId, String deliveryStanzaId, String readStanzaId) {
        // The key is built from the message's stanza id, so all jobs for one message share a
        // single-instance key.
        super(new Params(1000).singleInstanceBy("MsgId : " + stanzaId).persist());
        this.stanzaId = stanzaId;
        this.deliveryStanzaId = deliveryStanzaId;
        this.readStanzaId = readStanzaId;
    }

    @Override
    public void onAdded() {
        String id = UUID.randomUUID().toString();
        Realm realm = null;

        try {
            realm = RealmUtils.getInstance(id, getClass().getName());

            PreferenceManager.setLong("last_mgs_received", ChatUtils.getCurrentTime());
            MessageApi.updateMessageStatusSent(realm, stanzaId);
            ChatUtils.addLogInStorage("MediaUploadDelayLog", stanzaId + " : " + "(16) single tick, message received to server successfully");
            ChatUtils.addLogInStorage("MessageMissLog", stanzaId + " :  single tick, message received to server successfully");
            LogApi.addLog(realm, stanzaId, "", "Message sent successfully (Single tick)", "UpdateMessageStatusJob > onAdded()");

            // Queue entries are removed only after the status update and the logs succeed. An
            // exception earlier in the block skips these deletions and leaves the entries in
            // place.
            AppQApi.deleteAppQ(realm, stanzaId);

            // The delivery and read ids are optional. Null or empty ones are skipped, in which
            // case only the message's own entry is removed.
            if (!ChatUtils.checkStringIsNullOrEmpty(deliveryStanzaId)) {
                AppQApi.deleteAppQ(realm, deliveryStanzaId);
            }

            if (!ChatUtils.checkStringIsNullOrEmpty(readStanzaId)) {
                AppQApi.deleteAppQ(realm, readStanzaId);
            }

        } catch (Exception e) {
            // A failure is also written to the log table under the stanza id before the Realm is
            // closed.
            LogApi.addLog(realm, stanzaId, "", "Exception :- " + e.getLocalizedMessage(), "UpdateMessageStatusJob > onAdded() > Exception");
            e.printStackTrace();
        } finally {
            if (realm != null) {
                RealmUtils.closeInstance(realm, id, getClass().getName());
            }
        }
    }

    @Override
    public void onRun() throws Throwable {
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
