/*
 * Reports a reply or forward action on a message to the server and mirrors it in the local
 * database. onRun posts the action first. Only when that call returns true does it load the
 * message by stanzaId, set the matching flag in a write transaction, and then call
 * MessageApi.updateMessageAction. A forward also queues a new ChatMessageJob for the forwarded
 * copy. A false result or any other action string leaves the database untouched, and exceptions
 * are only printed.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.base.ServerApi;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.model.ChatData;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.ChatUtils;

import io.realm.Realm;

import java.util.UUID;

public class PostMessageActionJob extends Job {

    private String stanzaId, action;

    public PostMessageActionJob(String stanzaId,String action) {
        // The job runs only with a network connection and is persisted across restarts. There is
        // no single-instance key, so repeated actions on one message each get their own job.
        super(new Params(1000).requireNetwork().persist());
        this.stanzaId=stanzaId;
        this.action=action;
    }

    @Override
    public void onAdded() {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    @Override
    public void onRun() {
        String transationId = UUID.randomUUID().toString();
        Realm myRealm = null;
        try {
            myRealm = RealmUtils.getInstance(transationId, getClass().getName());
            boolean isActionPosted=ServerApi.postingMessageActionsToServerInBackgroundThread(stanzaId, action);

            if(isActionPosted){
                // The message may be missing. Each transaction re-checks it with
                // DBUtils.checkRealmObjectValid before writing, while updateMessageAction is
                // called either way.
                RealmMessage realmMessage=MessageApi.getMessage(myRealm,stanzaId);

                switch (action){
                    case "reply":
                        myRealm.executeTransaction(realm -> {
                            if (DBUtils.checkRealmObjectValid(realmMessage)) {
                                realmMessage.setReplyAction(true);
                            }
                        });
                        MessageApi.updateMessageAction(myRealm,stanzaId, -6);
                        break;
                    case "forward":
                        myRealm.executeTransaction(realm -> {
                            if (DBUtils.checkRealmObjectValid(realmMessage)) {
                                realmMessage.setForwardAction(true);

                                // The new ChatData gets a fresh ID from AppUtils.getNewMsgID() and
                                // keeps the original stanza ID. It uses the user's own JID for
                                // both sender fields and targets the original message's
                                // conversation and conversation type.
                                ChatData chat=new ChatData(ChatUtils.getCurrentTime(),AppUtils.getNewMsgID(),realmMessage.getStanzaId(), 1,
                                        SocialChainApp.getMyOriginalJid(),SocialChainApp.getMyOriginalJid(),realmMessage.getConversationJid(),
                                        -1,realmMessage.getMessageConversationType());
                                // Only the forward flag is set here; the forwarded message itself
                                // is sent by the queued ChatMessageJob, not by this job.
                                SocialChainApp.getMainJobManager().addJobInBackground(new ChatMessageJob(chat));
                            }
                        });

                        MessageApi.updateMessageAction(myRealm, stanzaId, -1);
                        break;
                    default:
                        break;
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();

        } finally {
            if (myRealm != null) {
                RealmUtils.closeInstance(myRealm, transationId, getClass().getName());
            }
        }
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
