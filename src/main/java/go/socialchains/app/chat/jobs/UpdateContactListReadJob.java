/*
 * Marks a conversation's contact-list entry as read locally as soon as the job is queued. When the
 * queue later runs the job, it settles read receipts for that conversation's pending messages. A
 * one-to-one conversation (type 1) gets one ReceiptJob queued per pending message. Every other
 * type has its pending circle messages marked directly in Realm.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;

import io.realm.Realm;

import java.util.List;
import java.util.UUID;

public class UpdateContactListReadJob extends Job {

    private String jid;
    private int conversationType;

    public UpdateContactListReadJob(String jid, int conversationType) {
        // The single-instance key is built from the jid, so all jobs for one conversation share a
        // key while different conversations never collide.
        super(new Params(1000).singleInstanceBy("UpdateContactListReadJob jid: " + jid).persist());
        this.jid = jid;
        this.conversationType = conversationType;
    }

    @Override
    public void onAdded() {
        String id = UUID.randomUUID().toString();
        Realm realm = null;
        try {
            realm = RealmUtils.getInstance(id, getClass().getName());
            ConversationApi.updateContactListRead(realm, jid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realm != null) {
                RealmUtils.closeInstance(realm, id, getClass().getName());
            }
        }
    }

    @Override
    public void onRun() throws Throwable {
        String id = UUID.randomUUID().toString();
        Realm realm = null;
        try {
            realm = RealmUtils.getInstance(id, getClass().getName());
            funUpdateReceipStatus(realm);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (realm != null) {
                RealmUtils.closeInstance(realm, id, getClass().getName());
            }
        }
    }

    /**
     * Only conversationType 1 takes the per-message receipt path. Any other value, not just a
     * circle type, goes to funUpdateStatusForCircle.
     */
    private void funUpdateReceipStatus(Realm realm) {
        if (conversationType == 1) {
            funUpdateReceipType(realm);

        } else {
            funUpdateStatusForCircle(realm);

        }

    }

    /**
     * Skips a null list and null entries. Each remaining pending circle message gets receipt
     * status 1 written in this Realm, with no server call from this job.
     */
    private void funUpdateStatusForCircle(Realm realm) {

        List<RealmMessage> messageList = MessageApi.getPendingGroupReadMessageList(realm, jid);
        if (messageList != null) {
            for (RealmMessage message : messageList) {

                if (message != null) {
                    MessageApi.updateMessageReceiptStatusSent(realm, message.getStanzaId(), 1);

                }
            }
        }
    }

    /**
     * Hands each pending message to the receipt job manager as a ReceiptJob with receipt type 1
     * and this class name as its source. The per-message catch keeps one failed enqueue from
     * stopping the rest.
     */
    private void funUpdateReceipType(Realm realm) {

        List<RealmMessage> messageList = MessageApi.getPendingReadMessageList(realm, jid);

        if (messageList != null) {
            for (RealmMessage message : messageList) {

                if (message != null) {

                    try {
                        SocialChainApp.getReceiptJobManager().addJobInBackground(new ReceiptJob(1, message.getStanzaId(), "UpdateContactListReadJob"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        }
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
