/*
 * Network-bound, persisted job that refreshes the pinned message of one circle conversation. For
 * bubble types -14 and -8 it fetches the group details by server circle id. When the response
 * carries a room_id, it stores its pin_message_id and pin_message_text on the conversation with
 * the given jid. Other bubble types do nothing.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import go.socialchains.app.chat.base.ServerApi;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;

import io.realm.Realm;

import java.util.UUID;

import org.json.JSONObject;

public class ManageCircleJobCircleJob extends Job {

    private String jid;
    private int bubbleType;
    private String serverCircleId;

    public ManageCircleJobCircleJob(String jid, int bubbleType, String serverCircleId) {
        // requireNetwork holds the job until a connection is available, since onRun calls the
        // server.
        super(new Params(1000).requireNetwork().persist());
        this.jid = jid;
        this.bubbleType = bubbleType;
        this.serverCircleId = serverCircleId;
    }

    @Override
    public void onAdded() {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    @Override
    public void onRun() {
        String instanceId = UUID.randomUUID().toString();
        Realm realmInstance = null;
        try {
            realmInstance = RealmUtils.getInstance(instanceId, getClass().getName());
            if ((bubbleType == -14) || (bubbleType == -8)) {
                JSONObject response = ServerApi.getOnlyGroupDetailsObject(serverCircleId);
                // optString yields an empty string for a missing pin key, so an absent pin is
                // written as empty rather than skipped.
                if ((response != null) && (response.has("room_id"))) {
                    ConversationApi.setPinMessage(realmInstance, response.optString("pin_message_id"), response.optString("pin_message_text"), jid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realmInstance != null) {
                RealmUtils.closeInstance(realmInstance, instanceId, getClass().getName());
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
