/*
 * Replays entries from the AppQ table. onRun calls the synchronized sendAppQStanza, which first
 * unqueues stale media entries and then takes up to 25 queued entries to handle one by one. An
 * entry without a stored stanza is looked up as a chat message. It is dropped if the message
 * already has a sent status or no longer exists; otherwise the message is sent again, either as a
 * media upload or as a direct stanza. An entry with a stored stanza, such as those saved by
 * ReceiptJob.onAdded, is parsed and re-sent through ReceiptJob.sendReceiptStanza.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobStatus;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.apis.AppQApi;
import go.socialchains.app.chat.db.apis.LogApi;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.appq.AppQ;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.BubbleType;
import go.socialchains.app.helper.ChatMessageStatus;
import go.socialchains.app.helper.ChatUtils;

import io.realm.Realm;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.util.PacketParserUtils;

public class ReSendStanzaJob extends Job {

    public ReSendStanzaJob() {
        // The job needs network and is persisted. Every instance uses the class name as its
        // single-instance key, so duplicate resend jobs collapse instead of piling up.
        super(new Params(1000).requireNetwork().singleInstanceBy(ReSendStanzaJob.class.getName()).persist());
    }

    @Override
    public void onAdded() {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    @Override
    public void onRun() {
        sendAppQStanza();
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    // Unqueues media entries whose upload job is no longer known to the job manager
    private void funUpdateMediaMessage(Realm myRealm, long startTime) {
        // startTime is the cutoff computed in sendAppQStanza. The result is copied out of Realm so
        // that unqueue writes made during the loop do not alter the list being iterated.
        List<AppQ> appQList = myRealm.copyFromRealm(AppQApi.getLastQueuedStanzaList(myRealm, true, startTime));
        for (AppQ appQItem : appQList) {
            if (DBUtils.checkRealmObjectValid(appQItem)) {
                JobStatus jobStatus = SocialChainApp.getMainJobManager().getJobStatus(appQItem.getJobId());
                // UNKNOWN means the job manager holds no job with this entry's stored job ID.
                if (jobStatus == JobStatus.UNKNOWN) {
                    AppQApi.unQueueMediaMessage(myRealm, appQItem);
                }
            }
        }
    }

    private boolean funCheckAlreadySentMsg(RealmMessage sendChatData) {
        return (DBUtils.checkRealmObjectValid(sendChatData)
                && Arrays.asList(ChatMessageStatus.MsgSendStatus).contains(sendChatData.getMessageStatus()));
    }

    private boolean funCheckAppQMessage(AppQ appQData) {
        return (DBUtils.checkRealmObjectValid(appQData)
                && !ChatUtils.checkStringIsNullOrEmpty(appQData.getMsgId()));
    }

    private void funResendStanzaMsg(Realm myRealm, AppQ appQData) {
        if (funCheckAppQMessage(appQData)) {
            String stanza = appQData.getStanza();
            // An empty stanza sends control down the message path. A stored stanza is replayed as
            // a receipt with receiptType 0. If parsing fails, the failure is only logged and the
            // entry stays queued.
            if (ChatUtils.checkStringIsNullOrEmpty(stanza)) {
                RealmMessage sendChatData = MessageApi.getMessage(myRealm, appQData.getMsgId());
                funSendPendingMsgAndDelete(myRealm, sendChatData, appQData.getMsgId());
            } else {
                try {
                    Stanza stanza1 = PacketParserUtils.parseStanza(stanza);
                    ReceiptJob.sendReceiptStanza(myRealm, appQData.getMsgId(), stanza1, 0, ReSendStanzaJob.class.getName());
                } catch (Exception e) {
                    ChatUtils.printLog("FileCreateDeleteLog", "");
                }
            }
        }
    }

    private void funSendPendingMsgAndDelete(Realm myRealm, RealmMessage sendChatData, String msgId) {
        // The entry is deleted when the message already has a sent status or no longer exists.
        // Only an unsent message that still exists is sent again, and its entry is not deleted
        // here.
        if (funCheckAlreadySentMsg(sendChatData)) {
            AppQApi.deleteAppQ(myRealm, msgId);
        } else {
            if (DBUtils.checkRealmObjectValid(sendChatData)) {
                funSendMsgToXmpp(myRealm, sendChatData);
            } else {
                AppQApi.deleteAppQ(myRealm, msgId);
            }
        }
    }

    private void funSendMsgToXmpp(Realm myRealm, RealmMessage sendChatData) {
        // Media bubble types go to a FileUploadJob on the media job manager; every other type is
        // sent from this job through ChatMessageJob.sendStanza.
        if (Arrays.asList(BubbleType.MediaBubble).contains(sendChatData.getBubbleType())) {
            SocialChainApp.getMediaJobManager().addJobInBackground(new FileUploadJob(sendChatData.getConversationJid(),
                    sendChatData.getStanzaId(),
                    sendChatData.getMediaFile()));
        }else {
             ChatMessageJob.sendStanza(myRealm, sendChatData.getStanzaId(), sendChatData.getBubbleType(),ReSendStanzaJob.class.getName());
        }
    }

    /**
     * synchronized serializes calls on this job instance only.
     */
    synchronized private void sendAppQStanza() {
        String transationId = UUID.randomUUID().toString();
        Realm myRealm = null;

        try {
            myRealm = RealmUtils.getInstance(transationId, getClass().getName());

            int appQLimit = 25;

            // 5 * 60 * 1000 = 300000 ms, so the cutoff passed on is five minutes before now.
            funUpdateMediaMessage(myRealm, new Date().getTime() - (5 * 60 * 1000));

            List<AppQ> appQList = myRealm.copyFromRealm(AppQApi.getQueuedStanzaList(myRealm, appQLimit, false));

            for (AppQ appQData : appQList) {
                funResendStanzaMsg(myRealm, appQData);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            LogApi.addLog(myRealm, "", "", "onRun() > sendAppQStanza() > Exception2",
                    "" + e.getLocalizedMessage());
        } finally {
            RealmUtils.closeInstance(myRealm, transationId, getClass().getName());
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }

}
