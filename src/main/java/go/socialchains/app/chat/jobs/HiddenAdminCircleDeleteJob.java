/*
 * Removes, for one server circle, each genesis-circle conversation in which the current user is
 * the hidden admin, together with all of that conversation's messages. The circle whose id was
 * passed in is never removed, only its other listed conversations. Every deletion runs in one
 * Realm transaction inside onAdded; onRun and onCancel only log.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.GroupMemberApi;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.db.groupMember.RealmGroupMember;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.UUID;

public class HiddenAdminCircleDeleteJob extends Job {

    private String serverCircleId;

    public HiddenAdminCircleDeleteJob(String serverCircleId) {
        // No single-instance key is set, so several delete jobs for the same circle can be queued
        // together.
        super(new Params(1000).persist());
        this.serverCircleId = serverCircleId;
    }

    @Override
    public void onAdded() {
        String invokerId = UUID.randomUUID().toString();
        Realm realm = null;
        try {
            realm = RealmUtils.getInstance(invokerId, getClass().getName());
            // executeTransaction cancels the transaction and rethrows when the body throws, so a
            // failure part-way undoes every deletion made so far before the catch prints it.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {

                    RealmResults<RealmConversation> mGenesisConversationList = ConversationApi.getGenesisCircleList(realm, serverCircleId);
                    if (DBUtils.checkRealmResultValid(mGenesisConversationList)) {
                        for (RealmConversation subConversation : mGenesisConversationList) {
                            funDeleteCircleIfExist(realm, subConversation);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (realm != null) {
                RealmUtils.closeInstance(realm, invokerId, getClass().getName());
            }
        }
    }

    private void funDeleteCircleIfExist(Realm realm, RealmConversation subConversation) {
        if (DBUtils.checkRealmObjectValid(subConversation)) {
            // The id compare ignores case, so the circle being processed is left in place even
            // when its stored id differs only in letter case.
            if (!subConversation.getServerCircleId().equalsIgnoreCase(serverCircleId)) {
                RealmGroupMember mGroupHiddenAdmin = GroupMemberApi.getHiddenAdminMember(realm, subConversation.getServerCircleId());
                // Conversations without a hidden admin member, or whose hidden admin is someone
                // else, are kept.
                if (mGroupHiddenAdmin != null && mGroupHiddenAdmin.getMemberJid().equalsIgnoreCase(SocialChainApp.getMyOriginalJid())) {

                    // Delete All Messages of Circle
                    RealmResults<RealmMessage> mEventResults = MessageApi.getAllMessageListOfConversation(realm, subConversation.getJid());
                    // Messages are removed first because they are found through the conversation's
                    // jid, which cannot be read once the conversation object has been deleted.
                    if (DBUtils.checkRealmResultValid(mEventResults))
                        mEventResults.deleteAllFromRealm();
                    // Delete Conversation
                    funDeleteSubConversation(subConversation);
                }
            }
        }
    }


    private void funDeleteSubConversation(RealmConversation subConversation) {
        // The validity check stops a second delete of an object that is already gone.
        if (DBUtils.checkRealmObjectValid(subConversation)) {
            subConversation.deleteFromRealm();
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
