/*
 * Asks the server for the ids of deleted circles, removes the matching conversations and role
 * permissions from the local database, then queues GetAllGroupsJob. The request is started
 * asynchronously from onAdded, and the Retrofit callback hands the id list to
 * funDeleteFromDatabase; onRun only logs. A failed request, a non-success status or an empty list
 * ends without deleting anything or queuing the refresh.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.base.ServerApi;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.RolePermissionApi;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.services.ApiClient;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Removes from the local database the circles the server reports as deleted,
 * then schedules a refresh of all groups
 */
public class ClearJunkCirclesJob extends Job {

    public ClearJunkCirclesJob() {
        // singleInstanceBy groups these jobs under one id so that the queue holds only one waiting
        // instance.
        super(new Params(1000).singleInstanceBy("ClearJunkCirclesJob").persist());
    }

    @Override
    public void onAdded() {
        Call<ArrayList<String>> call;
        call = new ApiClient().getApi().getDeletedCircleIDs(PreferenceManager.getString("token"), PreferenceManager.getString("userId"), "2021-07-01", "2021-07-31");
        call.enqueue(new Callback<ArrayList<String>>() {
            @Override
            public void onResponse(Call<ArrayList<String>> call, Response<ArrayList<String>> response) {
                // Retrofit delivers this callback on the Android main thread, so the Realm work in
                // funDeleteFromDatabase runs on that thread.
                if (ServerApi.funCheckApiResponseStatus(response)) {
                    ArrayList<String> listOfCircleId = response.body();
                    funDeleteFromDatabase(listOfCircleId);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<String>> call, Throwable t) {
                ChatUtils.printLog("FileCreateDeleteLog", "");
            }
        });

    }

    private void funDeleteFromDatabase(ArrayList<String> listOfCircleId) {
        // Returns before any Realm work, so a null or empty list also skips the GetAllGroupsJob in
        // the finally block.
        if (listOfCircleId == null || listOfCircleId.size() == 0)
            return;
        String instanceId = UUID.randomUUID().toString();
        Realm myRealm = null;
        try {
            myRealm = RealmUtils.getInstance(instanceId, this.getClass().getName());
            String[] circleArray = listOfCircleId.toArray(new String[listOfCircleId.size()]);
            // Circle conversations are matched by string id, and permission rows by the same ids
            // converted to integers.
            Integer[] intCircleArray = ChatUtils.convertStringArrayToIntArray(circleArray);
            RealmResults circleList = ConversationApi.getDeletedCircleList(myRealm, circleArray);
            RealmResults circlePermissionList = RolePermissionApi.getDeletedCirclePermissionList(myRealm, intCircleArray);
            // Only the conversation result is checked; once it passes, both result sets are
            // deleted together.
            if (DBUtils.checkRealmResultValid(circleList)) {
                // Realm rejects nested transactions, so when one is already open the deletes run
                // directly inside it; otherwise they get their own transaction.
                if (myRealm.isInTransaction()) {
                    circleList.deleteAllFromRealm();
                    circlePermissionList.deleteAllFromRealm();
                } else {
                    myRealm.executeTransaction(realm -> {
                        circleList.deleteAllFromRealm();
                        circlePermissionList.deleteAllFromRealm();
                    });
                }
            }
        } catch (Exception e) {
            ChatUtils.printLog("FileCreateDeleteLog", "");
        } finally {
            if (myRealm != null) {
                RealmUtils.closeInstance(myRealm, instanceId, this.getClass().getName());
            }
            // Queued on every path past the empty-list check, including a caught exception, and
            // only after the Realm instance has been closed.
            SocialChainApp.getMiscJobManager().addJobInBackground(new GetAllGroupsJob());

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
