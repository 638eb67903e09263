/*
 * Downloads the user's group list page by page and upserts each group in Realm as a type-2
 * conversation, with its topics, websites and role permissions, then subscribes each group's room
 * through ChatUtils. The first request is keyed by the stored user id; later requests follow the
 * server's "next" link held in paginationUrl. Each page is written in one transaction. After the
 * page's Realm instance is closed, a non-empty next link starts the following page by recursion.
 * The work runs from onAdded, and the job is queued under a single-instance id.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.JsonElement;

import go.socialchains.app.chat.base.ServerApi;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.LogApi;
import go.socialchains.app.chat.db.apis.RolePermissionApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.services.Api;
import go.socialchains.app.services.ApiClient;

import io.realm.Realm;

import java.io.IOException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class GetAllGroupsJob extends Job {
    /**
     * Next-page link from the last response. It is reset at the start of each request, so a failed
     * or final page leaves it empty and stops the chain.
     */
    private String paginationUrl="";

    public GetAllGroupsJob(){
        // singleInstanceBy gives every instance of this job the same job-queue id; persist() keeps
        // the job stored across restarts.
        super( new Params(1000).singleInstanceBy("GetAllGroupsJob").persist());
    }

    @Override
    public void onAdded() {
        getListOfGroups("");
    }

    @Override
    public void onRun() {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }
    private Call<JsonElement> funGetRequestApi(String paginationUrl){
        Api api = new ApiClient().getApi();
        // An empty url requests the first page with the token and stored user id. Otherwise the
        // token and the full next-page url are sent.
        return paginationUrl.isEmpty() ? api.getAllGroups(PreferenceManager.getString("token"), PreferenceManager.getString("userId"))
                : api.getAllGroupsPagination(PreferenceManager.getString("token"), paginationUrl);
    }
    private void funRealmBeginTrans(Realm realm){
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
        }
    }
    private RealmConversation funGetNewConversation(RealmConversation chatConversation, JSONObject jsonObjectSingleCircle) {
        // Only a group not yet stored is created: a type-2 conversation keyed by room_id, with
        // join time and last message time set to now. Existing groups keep their times.
        if (chatConversation == null) {
            chatConversation = new RealmConversation(jsonObjectSingleCircle.optString("room_id"), (jsonObjectSingleCircle.optString("name")), 2);
            chatConversation.setJoinCircleTime(new Date().getTime());
            chatConversation.setLastMessageTime(new Date().getTime());
        }
        return chatConversation;
    }
    /**
     * Get the list of groups from API
     */
    private void getListOfGroups(String nextUrl) {
        // Cleared before the call, so any failure leaves no next page to fetch.
        paginationUrl="";
        Call<JsonElement> call = funGetRequestApi(nextUrl);
        String insID = UUID.randomUUID().toString();
        Realm realm = null;
        try {
            realm = RealmUtils.getInstance(insID, getClass().getName());
            Response<JsonElement> result = call.execute();
            if (ServerApi.funCheckApiResponseStatus(result)) {
                JSONObject jsonObjectData = new JSONObject(result.body().toString());
                // optString returns "" when "next" is absent, which ends the paging.
                paginationUrl = jsonObjectData.optString("next");
                JSONArray jsonArray = jsonObjectData.optJSONArray("results");
                // All groups of the page are written in one transaction and committed together
                // after the loop.
                funRealmBeginTrans(realm);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjectSingleCircle = jsonArray.optJSONObject(i);
                    String serverCircleId = jsonObjectSingleCircle.optString("id");
                    // Groups are matched to stored conversations by room_id. serverCircleId holds
                    // the separate server id used for role permissions.
                    RealmConversation chatConversation = ConversationApi.getConversation(realm, jsonObjectSingleCircle.optString("room_id"));
                    chatConversation = funGetNewConversation(chatConversation,jsonObjectSingleCircle);

                    chatConversation.setExistInCircle(true);
                    chatConversation.setName(jsonObjectSingleCircle.optString("name"));
                    // is_owner overrides is_admin: owner gives ROLE_OWNER, else admin gives ADMIN,
                    // else NORMAL. For example, is_admin true and is_owner false gives ADMIN.
                    chatConversation.setMemberRole(jsonObjectSingleCircle.optBoolean("is_admin") ? "ADMIN" : "NORMAL");
                    chatConversation.setMemberRole(jsonObjectSingleCircle.optBoolean("is_owner") ? "ROLE_OWNER" : chatConversation.getMemberRole());
                    chatConversation.setRole(jsonObjectSingleCircle.optInt("role"));
                    chatConversation.setSubCircleCount(jsonObjectSingleCircle.optInt("subcircle_count"));
                    chatConversation.setParentID(ChatUtils.notNullString(jsonObjectSingleCircle.optString("parentId"),""));
                    chatConversation.setCircleExitStatus(jsonObjectSingleCircle.optString("user_exit"));
                    chatConversation.setCircleType(jsonObjectSingleCircle.optString("circle_type"));
                    chatConversation.setCircleInviteLink(jsonObjectSingleCircle.optString("link"));
                    chatConversation.setGroupMemberCount(jsonObjectSingleCircle.optInt("groupusers_count"));
                    chatConversation.setAvatar(funGetThumbImage(jsonObjectSingleCircle));

                    chatConversation.setCreatedBy(jsonObjectSingleCircle.optString("created_by"));
                    chatConversation.setStatus(jsonObjectSingleCircle.optString("description"));
                    chatConversation.setServerCircleId(serverCircleId);
                    chatConversation.setPrivacy(jsonObjectSingleCircle.optString("privacy"));
                    chatConversation.setPermission(jsonObjectSingleCircle.optBoolean("permission"));
                    chatConversation.setPinMessageId(jsonObjectSingleCircle.optString("pin_message_id"));
                    chatConversation.setPinMessageText(jsonObjectSingleCircle.optString("pin_message_text"));
                    chatConversation.setGenesisId(jsonObjectSingleCircle.optInt("gensis_circle_id"));
                    chatConversation.setMyLevel(jsonObjectSingleCircle.optInt("level"));
                    chatConversation.setMaxLevel(jsonObjectSingleCircle.optInt("max_level"));
                    chatConversation.setIsModeration(jsonObjectSingleCircle.optInt("circle_moderation"));
                    chatConversation.setMuteConversation(chatConversation.getMuteConversation());;
                    chatConversation.setPinConversation(chatConversation.isPinConversation());
                    chatConversation.setHierarchy(jsonObjectSingleCircle.optBoolean("hierarchy"));
                    chatConversation.setTotalSubCircleCount(jsonObjectSingleCircle.optInt("total_count"));

                    //adds topics for the circle
                    ServerApi.funAddTopicInCircle(chatConversation, jsonObjectSingleCircle);

                    //adds websites for the circle
                    ServerApi.funAddWebSitesInCircle(chatConversation, jsonObjectSingleCircle);
                    //add role permission for group chat
                    ServerApi.addRolePermission(realm, jsonObjectSingleCircle);
                    // Role permissions are first stored from the JSON by
                    // ServerApi.addRolePermission, then read back by serverCircleId and linked to
                    // the conversation.
                    chatConversation.setRealmRolePermission(RolePermissionApi.getRolePermission(realm, serverCircleId));
                    ConversationApi.insertOrUpdate(realm, chatConversation);

                    //subscribe firebase topic when get circle list from server
                    funSubScribeTopic(chatConversation.getExistInCircle(), jsonObjectSingleCircle.optString("room_id"));
                }
                funRealmCommitTrans(realm);
            }
        } catch (IOException | JSONException e) {
            LogApi.addLog(realm, "", "", "getListOfGroups", "" + e.getLocalizedMessage());
            e.printStackTrace();
        } finally {
            funRealmCloseAndCallApi(realm, insID);
        }
    }

    private String funGetThumbImage(JSONObject jsonObjectSingleCircle) {
        String image=jsonObjectSingleCircle.optString("thumbnail_image");
        // Uses thumbnail_image when it is non-empty, otherwise image; a missing key yields "".
        return jsonObjectSingleCircle.optString(ChatUtils.checkStringIsNullOrEmpty(image) ? "image" :  "thumbnail_image");
    }

    private void funRealmCloseAndCallApi(Realm realm,String insID){
        if (realm != null) {
            RealmUtils.closeInstance(realm, insID, getClass().getName());
        }
        // Paging recurses here only after this page's Realm is closed, nesting one call deeper per
        // page.
        if(!ChatUtils.checkStringIsNullOrEmpty(paginationUrl)){
            getListOfGroups(paginationUrl);
        }
    }
    private void funRealmCommitTrans(Realm realm) {
        if (realm.isInTransaction()) {
            realm.commitTransaction();
        }
    }
    private void funSubScribeTopic(boolean isExist, String roomId){
        if(isExist){
            ChatUtils.subscribeOrUnsubscribeFirebase(roomId,true);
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
