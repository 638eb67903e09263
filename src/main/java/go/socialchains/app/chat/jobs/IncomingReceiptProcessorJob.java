/*
 * Applies one incoming read or delivery receipt to the stored message's status and records it both
 * in a storage log file and in the Realm log. When the receipt came from a broadcast, the
 * broadcast's own message is updated the same way afterwards. Work runs in onAdded; onRun and
 * onCancel only log.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import go.socialchains.app.chat.db.apis.LogApi;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.model.ReceiptData;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.ChatUtils;

import io.realm.Realm;

import java.util.UUID;

public class IncomingReceiptProcessorJob extends Job {
    private ReceiptData mReceiptData;

    public IncomingReceiptProcessorJob(ReceiptData receiptData) {
        // The key includes a random id, so receipts are never merged with one another in the
        // queue.
        super(new Params(1000).singleInstanceBy("IncomingReceiptProcessorJob : RandomId : " + AppUtils.getRandomId()).persist());
        this.mReceiptData = receiptData;
    }

    @Override
    public void onAdded() {
        String invokerId = UUID.randomUUID().toString();
        Realm realm = null;
        try {
            realm = RealmUtils.getInstance(invokerId, getClass().getName());
            // The status change is chosen by the receipt type and stamped with the receipt's time.
            MessageApi.updateMsgStatusFromReceiptType(realm, mReceiptData.getMessageId(), mReceiptData.getIncomingReceiptType(), mReceiptData.getLongTime());
            ChatUtils.addLogInStorage("MessageMissLog", "(FOR_RECEIPT) " + mReceiptData.getMessageId() + "IncomingReceiptProcessorJob > onAdded();" + "Updated Receipt Read or Delivered, " + "" + "Receipt :- " + mReceiptData.getIncomingReceiptType());
            LogApi.addLog(realm, "(FOR_RECEIPT) " + mReceiptData.getMessageId(), "", "Updated Receipt Read or Delivered, Receipt :- " + mReceiptData.getIncomingReceiptType(), "IncomingReceiptProcessorJob > onAdded()");
            // The status update and logging above use the receipt's own message id, the member's
            // copy. A receipt for a broadcast then also updates the broadcast's own message, whose
            // id is the broadcast id. A null flag counts as false.
            if (Boolean.TRUE.equals(mReceiptData.getReceiptFromBroadcast())) {
                // This overwrites the message id held in mReceiptData, so from here on, including
                // the exception logs, the broadcast id is reported instead of the member's message
                // id.
                mReceiptData.setMessageId(mReceiptData.getBroadcastID());
                MessageApi.updateMsgStatusFromReceiptType(realm, mReceiptData.getMessageId(), mReceiptData.getIncomingReceiptType(), mReceiptData.getLongTime());
            }
        } catch (Exception e) {
            // Failures are printed and written to both logs but not rethrown, so the job is not
            // retried.
            e.printStackTrace();
            ChatUtils.addLogInStorage("MessageMissLog", "(FOR_RECEIPT) " + mReceiptData.getMessageId() + "IncomingReceiptProcessorJob > onAdded() > Exception;" + "Exception:- " + e.getLocalizedMessage());
            LogApi.addLog(realm, "(FOR_RECEIPT) " + mReceiptData.getMessageId(), "", "Exception :- " + e.getLocalizedMessage(), "IncomingReceiptProcessorJob > onAdded() > Exception");
        } finally {
            if (realm != null) {
                RealmUtils.closeInstance(realm, invokerId, getClass().getName());
            }
        }
    }

    @Override
    public void onRun() throws Throwable {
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
