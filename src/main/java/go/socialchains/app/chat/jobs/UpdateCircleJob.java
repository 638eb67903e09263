/*
 * Applies a circle event, identified by its bubble type, in two steps. onAdded updates the local
 * pinned message straight away. onRun, which the queue starts only once a network is present,
 * reports the pin to the server or passes circle event data to getGroupDetailsInsertOrUpdate. The
 * job is persisted and holds no state beyond its constructor arguments.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.base.ServerApi;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;

import io.realm.Realm;

import java.util.UUID;

public class UpdateCircleJob extends Job {

    private String jid;
    private String serverCircleId;
    private String senderJid;
    private String message;
    private String stanzaId;
    private int bubbleType;

    public UpdateCircleJob(String jid, String serverCircleId, String stanzaId, int bubbleType, String senderJid, String message) {
        // requireNetwork holds onRun back until a connection exists, while onAdded still runs as
        // soon as the job is queued.
        super(new Params(1000).requireNetwork().persist());
        this.jid = jid;
        this.serverCircleId = serverCircleId;
        this.stanzaId = stanzaId;
        this.bubbleType = bubbleType;
        this.senderJid = senderJid;
        this.message = message;
    }

    @Override
    public void onAdded() {

        String id = UUID.randomUUID().toString();
        Realm realm = null;
        try {
            realm = RealmUtils.getInstance(id, getClass().getName());
            // -14 stores an empty stanza id and message for the jid, and -8 stores the job's own
            // stanza id and message. Any other bubble type leaves local data unchanged here.
            switch (bubbleType)
            {
                case -14:
                    ConversationApi.setPinMessage(realm,"","",jid);
                break;

                case -8:
                    ConversationApi.setPinMessage(realm,stanzaId,message,jid);
                break;
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (realm != null) {
                RealmUtils.closeInstance(realm,id,getClass().getName());
            }
        }
    }

    @Override
    public void onRun() {

        String id = UUID.randomUUID().toString();
        Realm realm = null;
        try {
            realm = RealmUtils.getInstance(id, getClass().getName());
            switch (bubbleType)
            {
                case -14:
                    // -14 and -8 send the same arguments to the server; only the bubble type
                    // passed along differs.
                    ServerApi.pinMessage(null,jid,stanzaId,message,bubbleType);
                    break;

                case -8:
                    ServerApi.pinMessage(null,jid,stanzaId,message,bubbleType);
                    break;

                case -26:
                case -25:
                case -24:
                case -23:
                    // These four types pass the circle id, bubble type, sender and message to
                    // getGroupDetailsInsertOrUpdate and do nothing else.
                    ServerApi.getGroupDetailsInsertOrUpdate(null,serverCircleId,bubbleType,senderJid,message);
                    break;


                case -18:
                case -17:
                case -15:
                case -13:
                case -12:
                case -11:
                case -9:
                case -7:
                    ServerApi.getGroupDetailsInsertOrUpdate(null,serverCircleId,bubbleType,senderJid,message);
                    // Within this group, only -17 and -15 also queue a GetAllGroupsJob on the misc
                    // job manager, after the details call.
                    if(bubbleType==-17 || bubbleType ==-15){
                        SocialChainApp.getMiscJobManager().addJobInBackground(new GetAllGroupsJob());
                    }
                    break;

            }

        }catch (Exception e){
            // Exceptions are only printed, so onRun returns normally and the queue treats the job
            // as finished.
            e.printStackTrace();
        }finally {
            if (realm != null) {
                RealmUtils.closeInstance(realm,id,getClass().getName());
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
