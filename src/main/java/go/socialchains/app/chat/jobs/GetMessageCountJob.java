/*
 * Asks the server for the like, dislike, forward and reply counts of a list of message ids and
 * writes them onto the matching stored messages. The request and the database writes all run in
 * onAdded; onRun and onCancel only log. A failed call leaves the stored counts untouched and, when
 * it throws, is written to the Realm log.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import go.socialchains.app.chat.db.apis.LogApi;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.services.ApiClient;

import io.realm.Realm;

import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

public class GetMessageCountJob extends Job {
    private List<String> messageId;

    public GetMessageCountJob(List<String> messageId) {
        // A random UUID as the single-instance key means no two jobs ever share a key, so every
        // count request is queued on its own.
        super(new Params(1000).singleInstanceBy(UUID.randomUUID().toString()).persist());
        this.messageId = messageId;
    }


    @Override
    public void onAdded() {
        String invokerId = UUID.randomUUID().toString();
        Realm realm = null;
        try {
            realm = RealmUtils.getInstance(invokerId, getClass().getName());
            JsonObject jsonObject = new JsonObject();
            JsonArray jsonArray = new JsonArray();
            // The ids are sent as a JSON body of the form {"message_id": [...]}; an empty list
            // still sends an empty array.
            for (int i = 0; i < messageId.size(); i++) {
                jsonArray.add(messageId.get(i));
            }
            jsonObject.add("message_id", jsonArray);
            ApiClient apiClient = new ApiClient();
            // execute() is synchronous, so the calling thread waits for the server's reply.
            Response<JsonElement> result = apiClient.getApi().getMessages(PreferenceManager.getString("token"), PreferenceManager.getString("userId"), jsonObject).execute();
            // A response that is not successful writes nothing and logs nothing.
            if (result.isSuccessful()) {
                JSONObject responseObject = new JSONObject(result.body().toString());
                // getJSONArray throws when "results" is absent, which lands in the catch and is
                // logged under "loadMessagesActionCount".
                JSONArray jsonArray1 = responseObject.getJSONArray("results");
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            JSONObject jsonObject1 = jsonArray1.optJSONObject(i);
                            String messageId = jsonObject1.optString("message_id");
                            // optInt falls back to 0, so a result missing a field resets that
                            // count to 0 locally.
                            int like = jsonObject1.optInt("like");
                            int dislike = jsonObject1.optInt("dislike");
                            int forward = jsonObject1.optInt("forward");
                            int reply = jsonObject1.optInt("reply");
                            RealmMessage realmMessage = MessageApi.getMessage(realm, messageId);
                            // Results whose id is not stored locally, or whose object is no longer
                            // valid, are skipped.
                            if (realmMessage != null && realmMessage.isValid()) {
                                realmMessage.setNoOfLike(like);
                                realmMessage.setNoOfDislike(dislike);
                                realmMessage.setNoOfForward(forward);
                                realmMessage.setNoOfReply(reply);
                            }
                        }
                    }
                });
            }
        } catch (Exception ex) {
            LogApi.addLog(realm, "", "", "loadMessagesActionCount", "" + ex.getLocalizedMessage());
            ex.printStackTrace();
        } finally {
            if (realm != null) {
                RealmUtils.closeInstance(realm, invokerId, getClass().getName());
            }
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
