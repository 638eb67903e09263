/*
 * Sends a receipt of a given receiptType for one stored message over XMPP and keeps a copy that
 * can be replayed. As soon as the job is queued, onAdded builds the receipt stanza from the
 * message and saves it in an AppQ entry together with this job's ID. ReSendStanzaJob later parses
 * such stanzas and passes them back into sendReceiptStanza. onRun builds the receipt again and
 * sends it directly through that same shared method. Each method catches its own exceptions and
 * logs them to both the storage log and LogApi.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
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
import go.socialchains.app.chat.server.XmppUtils;
import go.socialchains.app.helper.ChatUtils;

import io.realm.Realm;

import java.util.UUID;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

public class ReceiptJob extends Job {

    /**
     * callFrom only labels log lines with the caller. msgId is the ID used to look the message up
     * through MessageApi.
     */
    private String msgId, callFrom;
    private int receiptType;

    private static final String TMP_ADD_CALL_FROM = "  And call from :- ";

    public ReceiptJob(int receiptType, String msgId, String callFrom) {
        // The job needs network and is persisted. There is no single-instance key, so each receipt
        // gets its own job.
        super(new Params(1000).requireNetwork().persist());
        this.receiptType = receiptType;
        this.msgId = msgId;
        this.callFrom = callFrom;
    }

    @Override
    public void onAdded() {
        // onAdded runs when the job is queued, not when it runs. If the message is not found,
        // nothing is stored, and the AppQ entry records getId() as its job ID.
        String transationId = UUID.randomUUID().toString();
        Realm myRealm = null;
        try {
            myRealm = RealmUtils.getInstance(transationId, getClass().getName());
            RealmMessage chatDetail = MessageApi.getMessage(myRealm, msgId);
            if (DBUtils.checkRealmObjectValid(chatDetail)) {
                Message message = XmppUtils.getReceiptFormat(chatDetail, receiptType);
                // toXML produces the text that ReSendStanzaJob later turns back into a Stanza with
                // PacketParserUtils.parseStanza.
                String stanza = message.toXML((String) null).toString();
                AppQ appQ = new AppQ(msgId, chatDetail.getConversationJid(), "",
                        true, getId(), "ReceiptType :- " + receiptType);
                appQ.setStanza(stanza);
                AppQApi.addAppQ(myRealm, appQ);
                ChatUtils.addLogInStorage("MessageMissLog", "(FOR_RECEIPT) " + msgId + chatDetail.getConversationJid()
                        + "AppQ ReceiptJob > onAdded() > ReceiptType :- " + receiptType);
            }
        } catch (final Exception e) {
            ChatUtils.addLogInStorage("MessageMissLog", "(FOR_RECEIPT) " + msgId + "ReceiptJob > onAdded() > Exception;Exception:- " + e.getLocalizedMessage() + TMP_ADD_CALL_FROM + callFrom);
            LogApi.addLog(myRealm, "(FOR_RECEIPT) " + msgId, "",
                    "Exception :- " + e.getLocalizedMessage() + TMP_ADD_CALL_FROM + callFrom,
                    "ReceiptJob > onRun() > Exception");
            e.printStackTrace();

        } finally {
            if (myRealm != null) {
                RealmUtils.closeInstance(myRealm, transationId, getClass().getName());
            }
        }
    }

    @Override
    public void onRun() {
        String transationId = UUID.randomUUID().toString();
        Realm myRealm = null;
        try {
            myRealm = RealmUtils.getInstance(transationId, "ReceiptJob");
            // A null stanza makes sendReceiptStanza build a fresh receipt from the current message
            // rather than reuse the copy stored in onAdded.
            sendReceiptStanza(myRealm, msgId, null, receiptType, callFrom);
            ChatUtils.addLogInStorage("MessageMissLog", "(FOR_RECEIPT) " + msgId + "Call for send receipt stanza ReceiptJob" + receiptType + callFrom);
        } catch (final Exception e) {
            ChatUtils.addLogInStorage("MessageMissLog", "(FOR_RECEIPT) " + msgId + "ReceiptJob > onRun() > Exception;Exception:- " + e.getLocalizedMessage() + TMP_ADD_CALL_FROM + callFrom);
            LogApi.addLog(myRealm, "(FOR_RECEIPT) " + msgId, "",
                    "Exception :- " + e.getLocalizedMessage() + TMP_ADD_CALL_FROM + callFrom,
                    "ReceiptJob > onRun() > Exception");
            e.printStackTrace();

        } finally {
            if (myRealm != null) {
                RealmUtils.closeInstance(myRealm, transationId, "ReceiptJob");
            }
        }
    }

    /**
     * Sends only when a connection exists and is both connected and authenticated; otherwise it
     * logs and returns without throwing, so the calling job still completes. With a valid message,
     * it sends the given stanza, or a newly built one when stanza is null, and then marks the
     * receipt as sent for receiptType. Replays from ReSendStanzaJob pass 0 as receiptType.
     */
    public static void sendReceiptStanza(Realm myRealm, String msgId, Stanza stanza, int receiptType, String callFrom) {
        try {
            AbstractXMPPConnection xmppConnection = SocialChainApp.getInstance().getConnection();
            LogApi.addLog(myRealm, "(FOR_RECEIPT) " + msgId, "", "Check xmpp connection is not null and isAuthenticated or not  And call from :-  " + callFrom, "ReceiptJob > onRun()");
            ChatUtils.addLogInStorage("MessageMissLog", "(FOR_RECEIPT) " + msgId + "Check xmpp connection is not null and isAuthenticated or not  And call from :-  " + callFrom);
            if (xmppConnection != null && xmppConnection.isConnected() && xmppConnection.isAuthenticated()) {
                RealmMessage chatDetail = MessageApi.getMessage(myRealm, msgId);
                ChatUtils.addLogInStorage("MessageMissLog", "(FOR_RECEIPT) " + msgId + xmppConnection.isConnected() + xmppConnection.isAuthenticated() + "Check xmpp connection   And call from :-  " + callFrom);
                if (DBUtils.checkRealmObjectValid(chatDetail)) {
                    if (stanza == null) {
                        Message message = XmppUtils.getReceiptFormat(chatDetail, receiptType);
                        xmppConnection.sendStanza(message);
                        ChatUtils.addLogInStorage("MessageMissLog", "(FOR_RECEIPT) " + msgId + "stanza:" + message.toXML((String) null) + "Receipt Sent successfully receipt type :- " + receiptType + "  And call from :-  " + callFrom);
                        LogApi.addLog(myRealm, "(FOR_RECEIPT) " + msgId, message.toXML((String) null) + "", "Receipt Sent successfully receipt type :- " + receiptType + TMP_ADD_CALL_FROM + callFrom, "ReceiptJob > onRun()");
                    } else {
                        xmppConnection.sendStanza(stanza);
                        LogApi.addLog(myRealm, "(FOR_RECEIPT) " + msgId, stanza.toXML((String) null) + "", "Re Receipt Sent successfully receipt type :- " + receiptType + TMP_ADD_CALL_FROM + callFrom, "ReceiptJob > onRun()");
                        ChatUtils.addLogInStorage("MessageMissLog", "(FOR_RECEIPT) " + msgId + "stanza:" + stanza.toXML((String) null) + "Re Receipt Sent successfully receipt type :- " + receiptType + "  And call from :-  " + callFrom);
                    }
                    MessageApi.updateMessageReceiptStatusSent(myRealm, msgId, receiptType);
                }
                // updateAppQueue runs on every connected call, even when the message lookup failed
                // and nothing was sent.
                AppQApi.updateAppQueue(myRealm, msgId);
            } else {
                ChatUtils.addLogInStorage("MessageMissLog", "(FOR_RECEIPT) " + msgId + "xmppConnection object is null or not authenticated And call from" + callFrom + " ReceiptJob");
                LogApi.addLog(myRealm, "(FOR_RECEIPT) " + msgId, "", "xmppConnection object is null or not authenticated And call from :- " + callFrom, "ReceiptJob > onRun()");
            }
        } catch (final Exception e) {
            ChatUtils.addLogInStorage("MessageMissLog", "(FOR_RECEIPT) " + msgId + "sendReceiptStanza ReceiptJob > onRun() > Exception;Exception:- " + e.getLocalizedMessage() + TMP_ADD_CALL_FROM + callFrom);
            LogApi.addLog(myRealm, "(FOR_RECEIPT) " + msgId, "",
                    "Exception :- " + e.getLocalizedMessage() + TMP_ADD_CALL_FROM + callFrom,
                    "ReceiptJob > onRun() > Exception");
            e.printStackTrace();
        }
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    /**
     * onAdded and onRun catch Exception themselves, so exceptions thrown inside their try blocks
     * never reach this hook.
     */
    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }

}
