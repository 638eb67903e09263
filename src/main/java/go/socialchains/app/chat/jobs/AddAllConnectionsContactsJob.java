/*
 * Fetches the signed-in user's connections from the server and stores each one as a local chat
 * conversation. The job is persistent and waits for network, and its work happens in onRun. onRun
 * opens a Realm instance, marks connections as fetched in preferences and passes the instance to
 * getAllConnections. That method calls the connections endpoint synchronously with the stored
 * token and user id, then writes every returned item in one Realm transaction. Failures there are
 * caught and logged, so onRun does not throw from them.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import go.socialchains.app.chat.base.ServerApi;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.LogApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.modal.connections.ConnectionsItem;
import go.socialchains.app.services.ApiClient;

import io.realm.Realm;

import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Adds all the user's connections as conversations
 */
public class AddAllConnectionsContactsJob extends Job {

    public AddAllConnectionsContactsJob() {
        // Priority 1000; requireNetwork holds the job until a connection exists, and persist keeps
        // it queued across app restarts.
        super(new Params(1000).requireNetwork().persist());
    }

    @Override
    public void onAdded() {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    @Override
    public void onRun() {
        String instanceId = UUID.randomUUID().toString();
        Realm myRealm = null;
        try {
            myRealm = RealmUtils.getInstance(instanceId, this.getClass().getName());
            // The flag is set before the request is made, so it is already true when the fetch
            // below fails or returns a non-success status.
            PreferenceManager.setBoolean("IS_CONNECTIONS_FETCHED", true);
            getAllConnections(myRealm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the instance only if getInstance returned one; if getInstance threw, myRealm
            // is still null.
            if (myRealm != null) {
                RealmUtils.closeInstance(myRealm, instanceId, this.getClass().getName());
            }
        }
    }

    /**
     * fetch all connections to user
     *
     * @param myRealm Realm instance
     */
    private void getAllConnections(Realm myRealm) {
        Call<List<ConnectionsItem>> call;
        call = new ApiClient().getApi().getConnections(
                PreferenceManager.getString("token"), PreferenceManager.getString("userId"));
        try {
            // execute() blocks this job thread; a network or parsing error lands in the catch
            // below and is written to the local log table.
            Response<List<ConnectionsItem>> response = call.execute();
            if (ServerApi.funCheckApiResponseStatus(response)) {
                final List<ConnectionsItem> connectionList = response.body();
                // All items share one transaction, so if any item throws (for example trim on a
                // null first or last name), Realm cancels the transaction and none of the rows are
                // saved.
                myRealm.executeTransaction(realm -> {
                    for (ConnectionsItem connectionsItem : connectionList) {
                        // Example: first "Ann " and last " Lee" give "Ann Lee"; an empty first
                        // name gives " Lee", which is trimmed again when a new conversation is
                        // built.
                        String name = connectionsItem.getFirstName().trim() + " " + connectionsItem.getLastName().trim();
                        String jid = AppUtils.getUserName("" + connectionsItem.getConnected_jid());
                        String avatar = ChatUtils.notNullString(connectionsItem.getUserPic(), "").trim();
                        RealmConversation conversation = ConversationApi.getConversation(realm, jid);
                        // Name and contact type are set only on a newly built conversation; an
                        // existing valid one keeps its own and only gets its avatar and mobile
                        // number refreshed below.
                        if (conversation == null || !conversation.isValid()) {
                            conversation = new RealmConversation(jid, name.trim(), 1);
                            conversation.setContactType(funCheckIsActive(connectionsItem.isIs_active()));
                        }
                        conversation.setAvatar(avatar);
                        conversation.setMobileNumber(jid);
                        ConversationApi.insertOrUpdate(realm, conversation);
                    }
                });
            }
        } catch (Exception e) {
            LogApi.addLog(myRealm, "", "", "getAllConnections", "" + e.getLocalizedMessage());
            e.printStackTrace();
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

    /**
     * Maps the server's active flag to the stored contact type: true gives 1 and false gives 0.
     */
    private static int funCheckIsActive(boolean isActive) {
        if (isActive) {
            return 1;
        } else {
            return 0;
        }
    }

}
