/*
 * Demotes every conversation returned for a server circle id to the normal member role. The update
 * runs in onAdded inside one Realm transaction. Changes to the managed objects are committed
 * together when the lambda returns, or all dropped if it throws.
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
import io.realm.RealmResults;

import java.util.UUID;

/**
 * Persistent job to transfer all the sub groups role to normal role using serverCircleId
 */
public class AllHierarchyRoleTransferJob extends Job {

    /**
     * Key passed to ConversationApi.getGenesisCircleList to select which conversations are
     * updated.
     */
    private String serverCircleId;

    public AllHierarchyRoleTransferJob(String serverCircleId) {
        super(new Params(1000).persist());
        this.serverCircleId = serverCircleId;
    }

    @Override
    public void onAdded() {
        String instanceId = UUID.randomUUID().toString();
        Realm myRealm = null;
        try {
            myRealm = RealmUtils.getInstance(instanceId, this.getClass().getName());
            myRealm.executeTransaction(realm -> {
                RealmResults<RealmConversation> groupList = ConversationApi.getGenesisCircleList(realm, serverCircleId);
                // A null or invalid result skips the loop, and the transaction then commits with
                // no changes; each item is also checked, so objects that are no longer valid are
                // passed over.
                if (groupList != null && groupList.isValid()) {
                    for (RealmConversation conversation : groupList) {
                        if (DBUtils.checkRealmObjectValid(conversation)) {
                            // Both the text role and the numeric role are overwritten on each
                            // matching conversation.
                            conversation.setMemberRole("NORMAL");
                            conversation.setRole(40);
                        }
                    }
                }
            });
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
