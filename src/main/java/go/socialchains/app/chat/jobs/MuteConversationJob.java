/*
 * Clears expired mutes across all non-broadcast conversations when added; onRun only logs. Inside
 * one Realm transaction it visits each conversation of type 1 or 2. A muted one whose mute-up-to
 * time has passed is unmuted and its time reset to 0, while an unmuted one has its mute flag set
 * to false. Type 2 conversations also get a Firebase topic call on unmute, or when not marked
 * subscribed. A ClearTypingTask starts after the Realm is closed.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.event.ClearTypingTask;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Date;
import java.util.UUID;

public class MuteConversationJob extends Job {


    public MuteConversationJob() {
        super(new Params(1000).persist());
    }

    @Override
    public void onAdded() {
        String instanceId = UUID.randomUUID().toString();
        Realm realmInstance = null;
        try {
            realmInstance = RealmUtils.getInstance(instanceId, getClass().getName());
            final RealmResults<RealmConversation> realmResults = ConversationApi.getAllConversationExcludeBroadcast(realmInstance);
            if (DBUtils.checkRealmResultValid(realmResults)) {
                // The setters in funCheckMuteConversation write managed objects, so the whole loop
                // runs inside this transaction.
                realmInstance.executeTransaction(realm -> {
                    for (RealmConversation realmConversation : realmResults) {
                        funCheckMuteConversation(realmConversation);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realmInstance != null) {
                RealmUtils.closeInstance(realmInstance, instanceId, getClass().getName());
            }
        }
        // Outside the try, so it runs whether or not the sweep threw.
        new ClearTypingTask().execute();
    }

    @Override
    public void onRun() {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    private boolean funCheckDMCircle(RealmConversation realmConversation) {
        // True for type 2 when the object is valid, and for type 1 without a validity check.
        return (DBUtils.checkRealmObjectValid(realmConversation) && realmConversation.getConversationType() == 2) || realmConversation.getConversationType() == 1;
    }

    private void funSubScribeTopic(int conversationType, String jid) {
        if (conversationType == 2) {
            ChatUtils.subscribeOrUnsubscribeFirebase(jid, true);
        }
    }

    private void funSubScribeTopic(int conversationType, String jid, boolean isSubscribe) {
        if (conversationType == 2 && !isSubscribe) {
            ChatUtils.subscribeOrUnsubscribeFirebase(jid, true);
        }
    }


    private void funCheckMuteConversation(RealmConversation realmConversation) {
        if (funCheckDMCircle(realmConversation)) {
            if (Boolean.TRUE.equals(realmConversation.getMuteConversation())) {
                // muteUpTo is epoch milliseconds. For example, a value of 1000 is long past, so
                // the conversation is unmuted, while a future time leaves it muted.
                long dateTime = realmConversation.getMuteUpTo();
                Date date = new Date(dateTime);
                if (new Date().after(date)) {
                    funSubScribeTopic(realmConversation.getConversationType(), realmConversation.getJid());
                    // Resetting the time and clearing the flag sends the next sweep down the else
                    // branch.
                    realmConversation.setMuteUpTo(0);
                    realmConversation.setMuteConversation(false);
                }
            } else {
                realmConversation.setMuteConversation(false);
                funSubScribeTopic(realmConversation.getConversationType(), realmConversation.getJid(), realmConversation.isSubscribe());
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
