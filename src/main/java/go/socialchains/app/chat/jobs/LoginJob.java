/*
 * Queued job that re-establishes the chat server connection for one android id. When added, it
 * stamps the connection authentication time and writes a diagnosis entry. It then either records a
 * "LoginJob" row in the AppQ table or, when isLoginJobQueued reports one already, cancels jobs
 * tagged with the android id. When run, it asks ConnectionManager to reconnect, writes a second
 * diagnosis entry and deletes the "LoginJob" row, logging the connection status before, after, on
 * error and at the end. Each callback opens its own Realm under a random instance id and closes it
 * in finally.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.birbit.android.jobqueue.TagConstraint;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.apis.AppQApi;
import go.socialchains.app.chat.db.apis.ConnectionStatusLog;
import go.socialchains.app.chat.db.apis.Diagnosis;
import go.socialchains.app.chat.db.appq.AppQ;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.chat.server.ConnectionManager;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.DateTimeUtils;
import go.socialchains.app.manager.PreferenceManager;

import io.realm.Realm;

import java.util.Date;
import java.util.UUID;

public class LoginJob extends Job {


    /**
     * jobGroupId holds the android id passed in; it is the cancellation tag and appears in every
     * connection log label.
     */
    private String jobGroupId, calledFrom;


    public LoginJob(String androidId, String calledFrom) {
        // Priority 1000. singleInstanceBy keys on the android id, so the queue keeps one waiting
        // login job per id. persist() keeps the job across process restarts, and the tag lets
        // onAdded cancel by android id.
        super(new Params(1000)
                .singleInstanceBy("LoginJob : " + androidId)
                .persist()
                .addTags(androidId));
        jobGroupId = androidId;
        this.calledFrom = calledFrom;
    }

    @Override
    public void onAdded() {
        String instanceId = UUID.randomUUID().toString();
        Realm realmInstance = null;
        try {
            realmInstance = RealmUtils.getInstance(instanceId, getClass().getName());
            if (realmInstance != null) {
                // Stored before the queue check, so every add updates the time, even one that ends
                // in cancellation.
                PreferenceManager.setConnectionAuthenticationTime(new Date().getTime());
                boolean isLoginJobQueued = AppQApi.isLoginJobQueued(realmInstance);
                Diagnosis.insertLoginJobDetails(realmInstance, DateTimeUtils.getLongDate()
                        , true);
                // Only a login job added while none is recorded writes the AppQ row; otherwise
                // jobs tagged with this android id are cancelled instead of a second row being
                // added.
                if (!isLoginJobQueued) {
                    AppQApi.addAppQ(realmInstance, getAppQueueData(calledFrom));
                } else {
                    // Runs in the background on the login job manager; TagConstraint.ANY with one
                    // tag matches any job carrying this android id.
                    SocialChainApp.getLoginJobManager().cancelJobsInBackground(null, TagConstraint.ANY,
                            jobGroupId);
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
    public void onRun() {
        String instanceId = UUID.randomUUID().toString();
        Realm realmInstance = null;
        try {
            realmInstance = RealmUtils.getInstance(instanceId, getClass().getName());
            if (realmInstance != null) {

                ConnectionStatusLog.insertConnectionLog(realmInstance, "LoginJob > OnRun > Try " + jobGroupId, calledFrom + " -> " + ChatUtils.getConnectionStatus());
                ConnectionManager.getInstance().reConnection(calledFrom);
                Diagnosis.insertLoginJobDetails(realmInstance, DateTimeUtils.getLongDate()
                        , false);
                // Passes the same "LoginJob" key that getAppQueueData stores as the message id.
                AppQApi.deleteAppQ(realmInstance, "LoginJob");
                ConnectionStatusLog.insertConnectionLog(realmInstance, "LoginJob > OnRun > AfterDelete " + jobGroupId, calledFrom + " -> " + ChatUtils.getConnectionStatus());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (realmInstance != null) {
                ConnectionStatusLog.insertConnectionLog(realmInstance, "LoginJob > OnRun > Exception " + jobGroupId, calledFrom + " -> " + e.toString());
            }
        } finally {
            if (realmInstance != null) {
                ConnectionStatusLog.insertConnectionLog(realmInstance, "LoginJob > OnRun > finally " + jobGroupId, calledFrom + " -> " + ChatUtils.getConnectionStatus());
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


    private AppQ getAppQueueData(String calledFrom) {
        AppQ appQ = new AppQ();
        appQ.setMsgId("LoginJob");
        appQ.setBody(calledFrom);
        appQ.setJobId(jobGroupId);
        appQ.setQueued(true);
        appQ.setEntityType(7);
        appQ.setLastAttemptedAt(DateTimeUtils.getLongDate());
        // This second call overrides the one above, so the row's job id is the queue's own
        // getId(), not the android id.
        appQ.setJobId(getId());
        return appQ;
    }
}
