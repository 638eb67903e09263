/*
 * Sends circle (group chat) and message-action requests to the chat backend over Retrofit and
 * mirrors each successful reply into the local Realm store. Most public methods build a Gson
 * request body from a Realm row or their arguments, add the token and userId held in
 * PreferenceManager, enqueue the call, and report the outcome on an RxJava ObservableEmitter; a
 * few block on execute and return a value instead. On a 200 reply the callbacks update
 * RealmConversation, RealmGroupMember and RealmRolePermission rows, then queue ChatMessageJob
 * commands so other clients learn of the change. Error bodies are parsed as JSON and emitted as
 * ordinary values, while transport and parse failures go to onError. The Realm a caller passes in
 * is captured by the callbacks and used again when the reply arrives.
 */
package go.socialchains.app.chat.base;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.GroupMemberApi;
import go.socialchains.app.chat.db.apis.LogApi;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.apis.RolePermissionApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.db.groupMember.RealmGroupMember;
import go.socialchains.app.chat.db.rolePermission.RealmRolePermission;
import go.socialchains.app.chat.event.CircleDetailsResponseTask;
import go.socialchains.app.chat.jobs.AllHierarchyRoleTransferJob;
import go.socialchains.app.chat.jobs.ChatMessageJob;
import go.socialchains.app.chat.jobs.GetAllGroupsJob;
import go.socialchains.app.chat.jobs.HiddenAdminCircleDeleteJob;
import go.socialchains.app.chat.model.ChatData;
import go.socialchains.app.chat.model.GroupMemberAndConversation;
import go.socialchains.app.chat.model.SubConversation;
import go.socialchains.app.chat.model.SubSubConversation;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.Constant;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.modal.PostFeeds.S3MediaParamsResponse;
import go.socialchains.app.modal.PostFeeds.uploadMediaToS3Response;
import go.socialchains.app.modal.inviteFriends.GetInviteFriendsLinkResponse;
import go.socialchains.app.services.Api;
import go.socialchains.app.services.ApiClient;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * Static-only holder: every member is static and the private constructor below blocks
 * instantiation, so callers use the methods directly, for example ServerApi.createNewCircle(...).
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class ServerApi {

    /**
     * Private so that no instance is ever created; the class carries no fields and no state of its
     * own.
     */
    private ServerApi() {
    }

    /**
     * Blocking lookup of the given phone numbers. It returns the raw Retrofit Response for the
     * caller to inspect, or null when the call could not be built or when execute threw, for
     * example on a network error. It must run off the main thread because execute blocks.
     */
    @SuppressWarnings("unchecked")
    public static Response<JsonElement> checkUserStatus(List<String> phoneNumber) {

        JSONObject requestParams = new JSONObject();
        // JSONArray's collection constructor wraps each string in order, so ["111","222"] becomes
        // the "phone_numbers" array ["111","222"].
        JSONArray jsonArray = new JSONArray(phoneNumber);
        try {
            requestParams.put("phone_numbers", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is built with org.json but the Api method takes a Gson JsonObject, so it is
        // serialised to text and parsed back into Gson form here.
        JsonObject jsonParam = (JsonObject) new JsonParser().parse(requestParams.toString());
        ApiClient apiClient = new ApiClient();
        try {
            Call<JsonElement> call = apiClient.getApi().checkUsersStatus(PreferenceManager.getString("token"),
                    PreferenceManager.getString("userId"), jsonParam);


            // Guarded so that a null Call falls through to the null return instead of throwing;
            // any exception from execute is caught below and also yields null.
            if (call != null) {
                return call.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * This call blocks on execute and must run off the main thread. On I/O or JSON failure the
     * stack trace is printed and the emitter gets an error.
     */
    public static void postingMessageActionsToServer(final ObservableEmitter<Boolean> emitter, String messageID, String messageTag) {

        ApiClient apiClient = new ApiClient();
        final JsonObject jsonObject = new JsonObject();
        // The body carries only the message id and the action tag; the server resolves the message
        // from that id.
        jsonObject.addProperty("message_id", messageID);
        jsonObject.addProperty("action", messageTag);
        Call<JsonElement> call = apiClient.getApi().postingMessageActionsToServer(PreferenceManager.getString("token"),
                PreferenceManager.getString("userId"), jsonObject);
        try {
            Response<JsonElement> response = call.execute();
            if (response.isSuccessful()) {
                // The emitted value is the body's "success" flag. A body without that key throws
                // JSONException, which is reported as an error.
                final JSONObject jsonObject1 = new JSONObject(response.body().toString());
                if (Utilities.checkEmitterNotDispose(emitter)) emitter.onNext(jsonObject1.getBoolean("success"));
            } else {
                // A non-2xx reply emits false rather than an error, so subscribers can tell a
                // refused action apart from a transport failure, which arrives through onError.
                if (Utilities.checkEmitterNotDispose(emitter)) emitter.onNext(false);
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            funEmitterError(emitter, e);
        }
    }

    /**
     * Sends the message ids under "message_ids" and emits the parsed reply body. A non-2xx reply,
     * or an I/O or JSON failure, emits nothing: failures are only printed. The user header here is
     * the stored XMPP_LOGIN_JID value, not userId.
     */
    public static void reportMessageActionsToServer(final ObservableEmitter<JSONObject> emitter, List<String> messageID) {

        ApiClient apiClient = new ApiClient();
        JsonArray jsonArray = getWebJsonArray(messageID);
        final JsonObject jsonObject = new JsonObject();
        jsonObject.add("message_ids", jsonArray);
        try {
            Call<JsonElement> call = apiClient.getApi().reportMessageActionsToServer(PreferenceManager.getString("token"),
                    PreferenceManager.getString("XMPP_LOGIN_JID"), jsonObject);
            if (call != null) {
                Response<JsonElement> response = call.execute();
                // Only a 2xx reply with a JSON body reaches the emitter; any other status leaves
                // the subscriber waiting.
                if (response.isSuccessful()) {
                    final JSONObject jsonObject1 = new JSONObject(response.body().toString());
                    if (Utilities.checkEmitterNotDispose(emitter)) emitter.onNext(jsonObject1);
                }
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking twin of postingMessageActionsToServer for callers already on a worker thread. It
     * returns true only for a 2xx status and does not read the body, so a 200 reply carrying
     * "success": false still counts as true. An I/O failure returns false.
     */
    public static boolean postingMessageActionsToServerInBackgroundThread(String messageID, String messageTag) {

        ApiClient apiClient = new ApiClient();
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_id", messageID);
        jsonObject.addProperty("action", messageTag);
        Call<JsonElement> call = apiClient.getApi().postingMessageActionsToServer(PreferenceManager.getString("token"),
                PreferenceManager.getString("userId"), jsonObject);
        try {
            Response<JsonElement> response = call.execute();
            return response.isSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Observable.create runs getInviteLink once per subscription, so each subscriber triggers its
     * own request.
     */
    public static Observable<GetInviteFriendsLinkResponse> getInviteLinkinBg() {
        return Observable.create(ServerApi::getInviteLink);
    }


    /**
     * Fetches the invite link asynchronously and pushes the typed response body to the emitter.
     */
    public static void getInviteLink(ObservableEmitter<GetInviteFriendsLinkResponse> emmiter) {

        ApiClient apiClient = new ApiClient();
        Call<GetInviteFriendsLinkResponse> call = apiClient.getApi().
                GetInvitedFriendsLink(PreferenceManager.getString("token"), PreferenceManager.getString("userId"));
        // Only a successful, non-empty response emits a value. Any other outcome is reported as an
        // error.
        call.enqueue(new Callback<GetInviteFriendsLinkResponse>() {
            @Override
            public void onResponse(Call<GetInviteFriendsLinkResponse> call, Response<GetInviteFriendsLinkResponse> response) {
                if (response.isSuccessful() && response.body() != null) {

                    if (Utilities.checkEmitterNotDispose(emmiter)) emmiter.onNext(response.body());
                } else {
                    // The status code is wrapped in an IOException so subscribers see a single
                    // error type; a 404 reply, for example, arrives as "HTTP 404".
                    funEmitterError(emmiter, new IOException("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<GetInviteFriendsLinkResponse> call, Throwable t) {
                // Logs under the FileCreateDeleteLog tag with an empty message, then forwards the
                // Throwable to onError.
                ChatUtils.printLog("FileCreateDeleteLog", "");
                funEmitterError(emmiter, t);
            }
        });

    }

    /**
     * Saves a pinned message on the circle with id jid. It reads the circle's server id, name and
     * creator from Realm through its own short-lived instance, sends them with the pin id and text
     * to updateGroupDetails, and on a 200 reply queues a ChatMessageJob that carries pinMessageID
     * and msgLabel to the room before emitting true. A non-200 reply emits false.
     */
    public static void pinMessage(final ObservableEmitter<Boolean> emitter, final String jid, final String pinMessageID,
                                  final String pinMsgText, final int msgLabel) {

        final JsonObject jsonObject = new JsonObject();
        String serverCircleID = "";
        // The random callId pairs this getInstance with the closeInstance in the finally block, so
        // RealmUtils can match the open and close of this one instance.
        final String callId = UUID.randomUUID().toString();
        String pathName = SocialChainApp.getInstance().getClass().getName();
        Realm realm = null;
        try {
            realm = RealmUtils.getInstance(callId, pathName);
            RealmConversation realmConversation = ConversationApi.getConversation(realm, jid);
            // Copied before the parseInt below, so the id is kept for the request path even if a
            // later line throws.
            serverCircleID = realmConversation.getServerCircleId();
            // Any exception here, such as a missing conversation or an id that is not a number, is
            // caught below; the request is still sent, with whatever fields were added before the
            // failure.
            jsonObject.addProperty("id", Integer.parseInt(realmConversation.getServerCircleId()));
            jsonObject.addProperty("name", realmConversation.getName());
            jsonObject.addProperty("created_by", Integer.parseInt(realmConversation.getCreatedBy()));
            jsonObject.addProperty("pin_message_id", pinMessageID);
            jsonObject.addProperty("pin_message_text", pinMsgText);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the instance on every path, which is why the Realm data
            // is copied into jsonObject before the asynchronous call starts.
            if (realm != null)
                RealmUtils.closeInstance(realm, callId, SocialChainApp.getInstance().getClass().getName());
        }
        // An effectively final copy is needed because the anonymous Callback captures it.
        final String finalServerCircleID = serverCircleID;

        ApiClient apiClient = new ApiClient();
        Call<JsonElement> call = apiClient.getApi().updateGroupDetails(PreferenceManager.getString("token"),
                PreferenceManager.getString("userId"), finalServerCircleID, jsonObject);

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                // Accepts only status 200 with a non-null body; a 201 or 204 reply, for example,
                // takes the false branch.
                if (funCheckApiResponseStatus(response)) {
                    ChatData chatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(),
                            pinMessageID, 1, SocialChainApp.getMyOriginalJid(), SocialChainApp.getMyOriginalJid(),
                            jid, msgLabel, 2);
                    // The room name is the server circle id, not the jid, so the job can address
                    // the circle by its backend id.
                    chatData.setRoomName(finalServerCircleID);
                    SocialChainApp.getMainJobManager().addJobInBackground
                            (new ChatMessageJob(chatData));
                    if (Utilities.checkEmitterNotDispose(emitter)) emitter.onNext(true);
                } else {
                    if (Utilities.checkEmitterNotDispose(emitter)) emitter.onNext(false);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                funEmitterError(emitter, t);
            }
        });
    }

    /**
     * Builds the topic id array for a new circle. The first id is always added and must parse as a
     * long; the other two are added only when not blank. For example ("5", "", "9") gives [5, 9]
     * and ("5", "7", "") gives [5, 7].
     */
    private static JsonArray getTopicJsonArray(String toicID, String topic_id, String subTopic_id) {
        JsonArray jsonArray = new JsonArray();
        jsonArray.add((Long.parseLong(toicID)));
        // trim() treats an all-whitespace id as absent; a null id throws NullPointerException
        // here.
        if (!topic_id.trim().isEmpty()) {
            jsonArray.add((Long.parseLong(topic_id)));
        }
        if (!subTopic_id.trim().isEmpty()) {
            jsonArray.add((Long.parseLong(subTopic_id)));
        }
        return jsonArray;
    }

    /**
     * Copies the strings into a Gson array in list order; an empty list yields an empty array []
     * and a null list throws.
     */
    private static JsonArray getWebJsonArray(List<String> webStrings) {
        JsonArray jsonArray = new JsonArray();
        if (!webStrings.isEmpty()) {
            for (int i = 0; i < webStrings.size(); i++) {
                jsonArray.add(webStrings.get(i));
            }
        }
        return jsonArray;
    }

    /**
     * Reads the reply's "topic" array into the conversation. Entry 0 sets the main topic id and
     * image, entry 1 the sub topic id, and every later entry the sub-sub topic id, so with four
     * entries the fourth one wins. Names are joined into one display string. A missing or empty
     * array leaves the conversation unchanged, and a managed conversation must already be inside a
     * write transaction.
     */
    public static void funAddTopicInCircle(RealmConversation conversation, JSONObject jsonObject) {

        JSONArray jsonArray = jsonObject.optJSONArray("topic");
        if (null != jsonArray && jsonArray.length() > 0) {
            List<String> stringList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                if (null != object) {
                    stringList.add(object.optString("name"));
                    // The branch goes by array position, so a non-object entry is skipped but
                    // still uses up its slot; [obj, 42, obj] sets only the main and sub-sub ids.
                    if (i == 0) {
                        conversation.setToicID(object.optString("id"));
                        conversation.setTopicImage(object.optString("image"));
                    } else if (i == 1) {
                        conversation.setSubTopicID(object.optString("id"));
                    } else {
                        conversation.setSubSubTopicID(object.optString("id"));
                    }
                }
            }
            // List.toString gives "[Art, Music]"; stripping the brackets and turning ", " into " -
            // " yields "Art - Music". A name that itself contains ", " or brackets is rewritten
            // the same way.
            String topicString = stringList.toString().replace("[", "")
                    .replace("]", "").replace(", ", " - ");
            conversation.setTopicsName(topicString);
        }
    }

    /**
     * Copies the reply's "sites" array into the website link as a comma-joined string, the format
     * funGetAddWebSite splits back apart. If the key is absent nothing changes, and if it is
     * present but empty or not an array the link is cleared.
     */
    public static void funAddWebSitesInCircle(RealmConversation conversation, JSONObject jsonObject) {

        if (jsonObject.has("sites")) {
            JSONArray jsonArray = jsonObject.optJSONArray("sites");
            if (null != jsonArray && jsonArray.length() > 0) {
                List<String> stringList = new ArrayList<>();
                for (int j = 0; j < jsonArray.length(); j++) {
                    stringList.add(jsonArray.optString(j));
                }
                // ["a.com", "b.com"] prints as "[a.com, b.com]" and becomes "a.com,b.com" with no
                // space after the comma.
                String websiteString = stringList.toString().replace("[", "")
                        .replace("]", "").replace(", ", ",");
                conversation.setWebsiteLink(websiteString);
            } else {
                conversation.setWebsiteLink("");
            }
        }
    }

    /**
     * Creates a circle on the server and, on a 200 reply, builds a new local conversation from the
     * reply with the current user as owner, then stores its role permissions, sends setup commands
     * to default admins, adds a creation info message and emits the reply. An error body is logged
     * and emitted as JSON, while a parse or transport failure is logged and sent to onError. The
     * realm must still be usable when the callback runs.
     */
    public static void createNewCircle(final Realm realm, final ObservableEmitter<JSONObject> emitter, final String circleName, String imgUrl,
                                       String isPublic, String link, String toicID, String topic_id, String subTopic_id,
                                       String about_circle, String parentID, List<String> webAddressList, final int type) {

        // Throws NumberFormatException before any request is made when toicID is blank or not
        // numeric.
        JsonArray topicJsonArray = getTopicJsonArray(toicID, topic_id, subTopic_id);
        JsonArray webJsonArray = getWebJsonArray(webAddressList);
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("name", circleName);
        jsonObject.add("topic", topicJsonArray);
        jsonObject.add("sites", webJsonArray);
        jsonObject.addProperty("link", link);
        jsonObject.addProperty("description", about_circle);
        jsonObject.addProperty("image", imgUrl);
        jsonObject.addProperty("privacy", isPublic);
        // New circles are always sent with "permission": false; the stored value is read back from
        // the reply below.
        jsonObject.addProperty("permission", false);
        // The "parentId" key is added only for a non-empty parentID, so a top-level circle sends
        // no parent at all.
        funAddParentInJsonObject(jsonObject, parentID);
        jsonObject.addProperty("circle_type", type);
        // The stored userId must parse as a long; otherwise this throws on the calling thread
        // before the request is made.
        jsonObject.addProperty("created_by", Long.parseLong(PreferenceManager.getString("userId")));

        ApiClient apiClient = new ApiClient();
        Call<JsonElement> call = apiClient.getApi().createNewCircle(PreferenceManager.getString("token"),
                PreferenceManager.getString("userId"), jsonObject);

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                if (funCheckApiResponseStatus(response)) {
                    try {
                        JSONObject responseJsonObject = new JSONObject(response.body().toString());

                        String avatar = responseJsonObject.optString("image");
                        String serverId = responseJsonObject.optString("id");
                        String roomJid = responseJsonObject.optString("room_id");

                        // Subscribes the device to push messages for the new room id returned by
                        // the server.
                        ChatUtils.subscribeOrUnsubscribeFirebase(roomJid, true);
                        RealmConversation conversation = new RealmConversation(roomJid,
                                circleName, 2);

                        // Keeps any default avatar when the reply's "image" is empty.
                        funUpdateAvatarIfNew(conversation, avatar);
                        conversation.setCircleType(responseJsonObject.optString("circle_type"));
                        conversation.setCircleExitStatus(responseJsonObject.optString("user_exit"));
                        conversation.setCircleInviteLink(responseJsonObject.optString("link"));
                        conversation.setCreatedBy(responseJsonObject.optString("created_by"));
                        conversation.setGroupMemberCount(responseJsonObject.optInt("groupusers_count"));
                        conversation.setStatus(responseJsonObject.optString("description"));
                        conversation.setLastMessageTime(new Date().getTime());
                        conversation.setServerCircleId(serverId);
                        conversation.setPrivacy(responseJsonObject.optString("privacy"));
                        conversation.setPermission(responseJsonObject.optBoolean("permission"));
                        conversation.setPinMessageId(responseJsonObject.optString("pin_message_id"));
                        conversation.setPinMessageText(responseJsonObject.optString("pin_message_text"));
                        conversation.setTotalAdmin(responseJsonObject.optInt("groupadmins_count"));
                        conversation.setIsModeration(responseJsonObject.optInt("circle_moderation"));
                        conversation.setGenesisId(responseJsonObject.optInt("gensis_circle_id"));
                        // The creator's role is set locally rather than read from the reply:
                        // "ROLE_OWNER" with role 10, the same role value updateSuperAdmin sends
                        // for a new owner.
                        conversation.setMemberRole("ROLE_OWNER");
                        conversation.setRole(10);
                        conversation.setExistInCircle(true);
                        conversation.setMyLevel(responseJsonObject.optInt("level"));
                        conversation.setGenesisId(responseJsonObject.optInt("gensis_circle_id"));
                        conversation.setMaxLevel(responseJsonObject.optInt("max_level"));
                        conversation.setMuteConversation(false);
                        conversation.setPinConversation(false);
                        conversation.setHierarchy(responseJsonObject.optBoolean("hierarchy"));
                        conversation.setTotalSubCircleCount(responseJsonObject.optInt("total_count"));
                        // The parent id comes from the argument, not the reply; an empty parentID
                        // leaves the parent unset.
                        funUpdateParentForNewCircle(conversation, parentID);
                        funAddTopicInCircle(conversation, responseJsonObject);
                        funAddWebSitesInCircle(conversation, responseJsonObject);
                        // The conversation is unmanaged, so it can be filled outside a transaction
                        // and is written to Realm only here.
                        ConversationApi.insertOrUpdate(realm, conversation);
                        // The reply's "id" is the circle id, so the permission row is keyed by
                        // that circle.
                        addRolePermission(realm, responseJsonObject);
                        // Queues one direct command to each member the reply marks as
                        // is_default_admin; the reply must carry a "groupusers" array.
                        funSendCommandMsgCreateNewCircle(responseJsonObject, conversation.getServerCircleId());
                        // Adds the local info message showing the creator's name and the circle
                        // name in the new room.
                        final RealmMessage realmMessage = MessageApi.buildInfoMessage(realm, conversation.getJid(), -7,
                                SocialChainApp.getMyOriginalJid(), SocialChainApp.getMyOriginalJid(),
                                PreferenceManager.getString("username"), circleName);
                        MessageApi.addChatMessage(realm, realmMessage);
                        if (Utilities.checkEmitterNotDispose(emitter)) emitter.onNext(responseJsonObject);
                    } catch (JSONException e) {
                        LogApi.addLog(realm, "", "", "createNewCircle", "" + e.getLocalizedMessage());
                        funEmitterError(emitter, e);
                    }
                } else {
                    // A non-200 reply that has no error body emits nothing, so the subscriber
                    // never hears back.
                    if (null != response.errorBody())
                        funThrowErrorBodyOnlyJson(realm, "createNewCircle", emitter, response);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                LogApi.addLog(realm, "", "", "createNewCircle", "" + t.getLocalizedMessage());
                funEmitterError(emitter, t);
            }
        });

    }

    /**
     * Rebuilds the topic id array from the stored ids, the inverse of funAddTopicInCircle. The
     * main id must parse as a long and the other two are skipped when blank; stored ids "3", "",
     * "8" give [3, 8].
     */
    private static JsonArray funGetAddTopic(RealmConversation conversation) {

        JsonArray topicJsonArray = new JsonArray();
        topicJsonArray.add((Long.parseLong(conversation.getToicID())));
        if (!conversation.getSubTopicID().trim().isEmpty()) {
            topicJsonArray.add((Long.parseLong(conversation.getSubTopicID())));
        }
        if (!conversation.getSubSubTopicID().trim().isEmpty()) {
            topicJsonArray.add((Long.parseLong(conversation.getSubSubTopicID())));
        }
        return topicJsonArray;
    }

    /**
     * Splits the stored comma-joined links back into an array: "a.com,b.com" gives ["a.com",
     * "b.com"], "a.com" gives ["a.com"], and "" gives [].
     */
    private static JsonArray funGetAddWebSite(RealmConversation conversation) {

        JsonArray webJsonArray = new JsonArray();
        if (!conversation.getWebsiteLink().isEmpty()) {
            // Both branches give the same result for a string without a comma; split(",") would
            // also return the single element.
            if (conversation.getWebsiteLink().contains(",")) {
                String[] arrWebSides = conversation.getWebsiteLink().split(",");
                for (String arrWebSide : arrWebSides) {
                    webJsonArray.add(arrWebSide);
                }
            } else {
                webJsonArray.add(conversation.getWebsiteLink());
            }
        }
        return webJsonArray;
    }

    /**
     * Flips the moderation flag only for the moderation action: 1 becomes 0 and any other value
     * becomes 1, so 0 gives 1 and 2 also gives 1. For any other action the stored value is sent
     * unchanged.
     */
    private static int funUpdateModerationValue(String updateCircleAction, int moderation) {

        return updateCircleAction.equals("CIRCLE_UPDATE_ACTION_MODERATION") ?
                (moderation == 1 ? 0 : 1) : moderation;
    }

    /**
     * Pushes the whole stored state of circle jid to the server, so fields edited locally before
     * this call are what get sent. On a 200 reply the row is overwritten with the server's values,
     * permissions are stored and a ChatMessageJob carrying updateCircleAction is queued to the
     * room; the reply is emitted even if the row has gone.
     */
    public static void updateCircleDetails(final Realm realm, final ObservableEmitter<JSONObject> emitter, final String jid,
                                           String updateCircleAction) {

        // The conversation must exist and have numeric server id, creator id and circle type, or
        // the parseInt calls below throw before the request is made.
        RealmConversation realmConversation = ConversationApi.getConversation(realm, jid);
        final JsonObject jsonObject = new JsonObject();
        jsonObject.add("topic", funGetAddTopic(realmConversation));
        jsonObject.add("sites", funGetAddWebSite(realmConversation));
        jsonObject.addProperty("link", realmConversation.getCircleInviteLink());
        // Sent as a number, while the URL path below takes the same id as a string.
        jsonObject.addProperty("id", Integer.parseInt(realmConversation.getServerCircleId()));
        jsonObject.addProperty("name", realmConversation.getName());
        jsonObject.addProperty("description", realmConversation.getStatus());
        jsonObject.addProperty("image", realmConversation.getAvatar());
        jsonObject.addProperty("privacy", realmConversation.getPrivacy()); //privacy
        // For the moderation action this sends the toggled value, and the stored flag changes only
        // when the reply's "circle_moderation" is written back.
        jsonObject.addProperty("circle_moderation", funUpdateModerationValue(updateCircleAction, realmConversation.getIsModeration()));
        jsonObject.addProperty("circle_type", Integer.parseInt(realmConversation.getCircleType())); //circle_type
        jsonObject.addProperty("created_by", Integer.parseInt(realmConversation.getCreatedBy())); //created_by


        ApiClient apiClient = new ApiClient();
        Call<JsonElement> call = apiClient.getApi().updateGroupDetails(PreferenceManager.getString("token"),
                PreferenceManager.getString("userId"), realmConversation.getServerCircleId(), jsonObject);

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, final Response<JsonElement> response) {

                if (funCheckApiResponseStatus(response)) {
                    try {
                        JSONObject jsonObjRes = new JSONObject(response.body().toString());
                        // The row is looked up again on reply because the earlier reference is not
                        // reused across the asynchronous wait; checkRealmObjectValid covers a row
                        // deleted in the meantime.
                        final RealmConversation realmConversation = ConversationApi.getConversation(realm, jid);
                        if (DBUtils.checkRealmObjectValid(realmConversation)) {
                            // executeTransaction opens its own write transaction, so this path
                            // must not be entered while the realm is already in one.
                            realm.executeTransaction(realm1 -> {
                                realmConversation.setName(jsonObjRes.optString("name"));
                                realmConversation.setCircleInviteLink(jsonObjRes.optString("link"));
                                realmConversation.setStatus(jsonObjRes.optString("description"));
                                realmConversation.setGroupMemberCount(jsonObjRes.optInt("groupusers_count"));
                                realmConversation.setTotalAdmin(jsonObjRes.optInt("groupadmins_count"));
                                realmConversation.setAvatar(jsonObjRes.optString("image"));
                                realmConversation.setPrivacy(jsonObjRes.optString("privacy"));
                                realmConversation.setCircleType(jsonObjRes.optString("circle_type"));
                                realmConversation.setRole(jsonObjRes.optInt("role"));
                                realmConversation.setHierarchy(jsonObjRes.optBoolean("hierarchy"));
                                realmConversation.setIsModeration(jsonObjRes.optInt("circle_moderation"));
                                funAddTopicInCircle(realmConversation, jsonObjRes);
                                funAddWebSitesInCircle(realmConversation, jsonObjRes);
                            });
                            // Run after the update transaction has closed; addRolePermission opens
                            // its own transaction when none is active.
                            addRolePermission(realm, jsonObjRes);
                            // Sent only when the local row was valid and updated; the reply is
                            // still emitted below even when it was not.
                            ChatData chatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(),
                                    updateCircleAction, 1, SocialChainApp.getMyOriginalJid(),
                                    SocialChainApp.getMyOriginalJid(), realmConversation.getJid(),
                                    -9, 2);
                            chatData.setRoomName(realmConversation.getServerCircleId());
                            SocialChainApp.getMainJobManager().addJobInBackground
                                    (new ChatMessageJob(chatData));

                        }
                        // Emitted whether or not the local row was found, so subscribers always
                        // get the server's view of a 200 reply.
                        if (Utilities.checkEmitterNotDispose(emitter)) {
                            emitter.onNext(jsonObjRes);
                        }

                    } catch (JSONException e) {
                        LogApi.addLog(realm, "", "", "updateCircleDetails", "" + e.getLocalizedMessage());
                        funEmitterError(emitter, e);
                    }
                } else {
                    // No error body means no emission, so the subscriber is left without a result.
                    if (null != response.errorBody())
                        funThrowErrorBodyOnlyJson(realm, "updateCircleDetails", emitter, response);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                LogApi.addLog(realm, "", "", "updateCircleDetails", "" + t.getLocalizedMessage());
                funEmitterError(emitter, t);
            }
        });
    }

    /**
     * Copies the name, description, member count and image from the reply; the caller must already
     * hold a write transaction on the row's realm.
     */
    private static void funUpdateCircleOnAddMember(RealmConversation realmConversation, JSONObject jsonObjRes) {

        realmConversation.setName(jsonObjRes.optString("name"));
        realmConversation.setStatus(jsonObjRes.optString("description"));
        realmConversation.setGroupMemberCount(jsonObjRes.optInt("groupusers_count"));
        realmConversation.setAvatar(jsonObjRes.optString("image"));
    }

    /**
     * Applies an add-members reply: refreshes the stored circle, then queues one direct command to
     * each added member other than the current user. Each command's text is the whole added list
     * joined by ", ", so adding a and b sends "a, b" to both. Nothing happens when the row is
     * missing or invalid.
     */
    private static void funAddMemberResponse(Realm realm, String jid, List<String> filteredCadminList, JSONObject jsonObjRes) {

        final RealmConversation realmConversation = ConversationApi.getConversation(realm, jid);
        if (DBUtils.checkRealmObjectValid(realmConversation)) {
            // Realm throws if executeTransaction is started inside an open transaction, so an
            // existing one is reused.
            if (realm.isInTransaction()) {
                funUpdateCircleOnAddMember(realmConversation, jsonObjRes);
            } else {
                realm.executeTransaction(realm1 -> funUpdateCircleOnAddMember(realmConversation, jsonObjRes));
            }
            // Self is skipped by comparing with getMyOriginalJid, so the adder does not message
            // themselves.
            for (String jidMember : filteredCadminList) {
                if (!jidMember.equals(SocialChainApp.getMyOriginalJid())) {
                    ChatData chatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(),
                            TextUtils.join(", ", filteredCadminList), 1, SocialChainApp.getMyOriginalJid(),
                            SocialChainApp.getMyOriginalJid(), jidMember, -15, 1);
                    chatData.setRoomName(realmConversation.getServerCircleId());
                    SocialChainApp.getMainJobManager().addJobInBackground
                            (new ChatMessageJob(chatData));
                }
            }
        }
    }

    /**
     * Each new member is sent as a plain user: every flag but is_user is false and the role is 40,
     * the value removal and demotion paths also send.
     */
    private static JsonArray funGetMemberJsonArray(List<String> filteredCadminList) {

        JsonArray groupuserArray = new JsonArray();
        for (String jidMember : filteredCadminList) {
            JsonObject jsonObjectUsers = new JsonObject();
            jsonObjectUsers.addProperty("connected", jidMember);
            jsonObjectUsers.addProperty("is_admin", false);
            jsonObjectUsers.addProperty("is_moderator", false);
            jsonObjectUsers.addProperty("is_owner", false);
            jsonObjectUsers.addProperty("is_user", true);
            // The numeric role sits alongside the boolean flags in each entry, and both describe
            // the same member.
            jsonObjectUsers.addProperty("role", 40);
            groupuserArray.add(jsonObjectUsers);
        }
        return groupuserArray;
    }

    /**
     * Adds the listed jids to circle jid as plain members through updateGroupDetails. On a 200
     * reply funAddMemberResponse refreshes the row and notifies the added members, then the reply
     * is emitted; errors follow the same logging and emission rules as createNewCircle.
     */
    public static void addMemberInCircle(final Realm realm, final ObservableEmitter<JSONObject> emitter, final String jid, final List<String> filteredCadminList) {

        RealmConversation realmConversation = ConversationApi.getConversation(realm, jid);
        final JsonArray userArray = funGetMemberJsonArray(filteredCadminList);
        final JsonObject jsonObject = new JsonObject();
        // The server id and creator id must parse as ints, or this throws before the request is
        // made.
        jsonObject.addProperty("id", Integer.parseInt(realmConversation.getServerCircleId()));
        jsonObject.addProperty("name", realmConversation.getName());
        jsonObject.add("groupusers", userArray);
        jsonObject.addProperty("created_by", Integer.parseInt(realmConversation.getCreatedBy()));


        ApiClient apiClient = new ApiClient();
        Call<JsonElement> call = apiClient.getApi().updateGroupDetails(PreferenceManager.getString("token"),
                PreferenceManager.getString("userId"), realmConversation.getServerCircleId(), jsonObject);

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                if (funCheckApiResponseStatus(response)) {
                    try {
                        JSONObject jsonObjRes = new JSONObject(response.body().toString());
                        // Local changes and notifications are made before the emission, so
                        // subscribers see the updated row.
                        funAddMemberResponse(realm, jid, filteredCadminList, jsonObjRes);
                        if (Utilities.checkEmitterNotDispose(emitter)) emitter.onNext(jsonObjRes);
                    } catch (JSONException e) {
                        LogApi.addLog(realm, "", "", "addMemberInCircle", "" + e.getLocalizedMessage());
                        funEmitterError(emitter, e);
                    }
                } else {
                    if (null != response.errorBody())
                        funThrowErrorBodyOnlyJson(realm, "addMemberInCircle", emitter, response);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                LogApi.addLog(realm, "", "", "addMemberInCircle", "" + t.getLocalizedMessage());
                funEmitterError(emitter, t);
            }
        });
    }

    /**
     * A caller may pass a prepared call. Null builds a group-details call for serverCircleId. Parsing and
     * storing are left to CircleDetailsResponseTask, and a failure or non-200 reply is dropped
     * without notice.
     */
    public static void getGroupDetailsInsertOrUpdate(Call<JsonElement> result, String serverCircleId, int msgLabel, String fromUser, String message) {

        Call<JsonElement> call = result == null ? new ApiClient().getApi().
                getGroupDetails(PreferenceManager.getString("token"),
                        PreferenceManager.getString("userId"), serverCircleId) : result;

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> responseResult) {

                if (funCheckApiResponseStatus(responseResult)) {
                    CircleDetailsResponseTask detailsResponseTask = new CircleDetailsResponseTask
                            (responseResult.body().toString(), msgLabel, fromUser, message);
                    detailsResponseTask.execute();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // A transport failure is only logged with an empty message; no retry or caller
                // notification follows.
                ChatUtils.printLog("FileCreateDeleteLog", "");
            }
        });

    }

    /**
     * Deletes a circle. The delete command for the room is queued before the request is sent, so
     * it goes out even if the server then refuses. On a 200 reply it unsubscribes push, lowers the
     * parent's sub-circle count, queues a delete command for each conversation
     * getGenesisCircleList returns for this circle, and emits true; any other status emits false.
     */
    public static void deleteGroup(Realm realm, ObservableEmitter<Boolean> emitter, String serverCircleId, String jid, int genesisId) {

        // The member count is read from Realm before anything is removed and travels with the
        // delete command.
        int memberCount = GroupMemberApi.getAllMemberJidList(realm, serverCircleId).size();
        ChatData chatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(), jid, 1, SocialChainApp.getMyOriginalJid(),
                SocialChainApp.getMyOriginalJid(), jid, -10, 2);
        chatData.setGroupMemberCount(memberCount);
        SocialChainApp.getMainJobManager().addJobInBackground
                (new ChatMessageJob(chatData));

        ApiClient apiClient = new ApiClient();
        Call<JsonElement> call = apiClient.getApi().deleteGroup(PreferenceManager.getString("token"), PreferenceManager.getString("userId"), serverCircleId);

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                // Checks the status only, so a 200 reply with an empty body still counts as a
                // delete.
                if (response.code() == 200) {
                    ChatUtils.subscribeOrUnsubscribeFirebase(jid, false);
                    // genesisId names the parent row whose sub-circle count drops by one.
                    funUpdateTotalSubCircleCount(realm, genesisId);
                    RealmResults<RealmConversation> results = ConversationApi.getGenesisCircleList(realm, serverCircleId);
                    // copyFromRealm detaches the rows, so the loop reads plain values that later
                    // Realm changes cannot alter.
                    List<RealmConversation> dmConversations = realm.copyFromRealm(results);
                    // Each related room gets its own delete command addressed to that room's jid.
                    for (RealmConversation conversation : dmConversations) {
                        String mJid = conversation.getJid();
                        ChatData chatData1 = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(), mJid, 1, SocialChainApp.getMyOriginalJid(),
                                SocialChainApp.getMyOriginalJid(), mJid, -10, 2);
                        SocialChainApp.getMainJobManager().addJobInBackground
                                (new ChatMessageJob(chatData1));
                    }
                    if (Utilities.checkEmitterNotDispose(emitter)) emitter.onNext(true);
                } else {
                    if (Utilities.checkEmitterNotDispose(emitter)) emitter.onNext(false);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                LogApi.addLog(realm, "", "", "deleteGroup", "" + t.getLocalizedMessage());
                funEmitterError(emitter, t);
            }
        });

    }

    /**
     * Lowers the stored sub-circle count of the circle whose server id is genesisId, for example 4
     * to 3. Nothing changes when that row is missing or the user is no longer in it, and the count
     * has no lower bound.
     */
    private static void funUpdateTotalSubCircleCount(Realm realm, int genesisId) {

        // The int id is turned into a string with + "", because server ids are stored as strings.
        final RealmConversation realmConversation =
                ConversationApi.getConversationFromServerCircleId(realm, genesisId + "");
        // Boolean.TRUE.equals makes a null membership flag count as false instead of throwing on
        // unboxing.
        if (DBUtils.checkRealmObjectValid(realmConversation)
                && Boolean.TRUE.equals(realmConversation.getExistInCircle())) {
            if (realm.isInTransaction()) {
                realmConversation.setTotalSubCircleCount(realmConversation.getTotalSubCircleCount() - 1);
            } else {
                realm.executeTransaction(realm1 ->
                        realmConversation.setTotalSubCircleCount(realmConversation.getTotalSubCircleCount() - 1));
            }
        }
    }

    /**
     * Deletes a circle through the hierarchy endpoint, whose body names only the circle ("group").
     * Like deleteGroup it queues the room's delete command before sending, and on a 200 reply it
     * unsubscribes push, queues delete commands for related rooms and emits the parsed reply. Any
     * other status emits nothing, and a JSON failure is only printed.
     */
    public static void deleteHierarchyGroup(final Realm realm, final ObservableEmitter<JSONObject> emitter, String serverCircleId, String jid) {

        int memberCount = GroupMemberApi.getAllMemberJidList(realm, serverCircleId).size();
        ChatData chatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(), jid, 1, SocialChainApp.getMyOriginalJid(),
                SocialChainApp.getMyOriginalJid(), jid, -10, 2);
        chatData.setGroupMemberCount(memberCount);
        SocialChainApp.getMainJobManager().addJobInBackground
                (new ChatMessageJob(chatData));

        final JsonObject jsonObject = new JsonObject();
        // The id is sent as the stored string, not parsed to a number.
        jsonObject.addProperty("group", serverCircleId);

        ApiClient apiClient = new ApiClient();
        Call<JsonElement> call = apiClient.getApi().deleteHierarchyGroup(PreferenceManager.getString("token"),
                PreferenceManager.getString("userId"), jsonObject);

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                // Unlike deleteGroup, this path does not change the parent's sub-circle count.
                if (funCheckApiResponseStatus(response)) {
                    ChatUtils.subscribeOrUnsubscribeFirebase(jid, false);
                    try {
                        RealmResults<RealmConversation> results = ConversationApi.getGenesisCircleList(realm, serverCircleId);
                        List<RealmConversation> dmConversations = realm.copyFromRealm(results);
                        for (RealmConversation conversation : dmConversations) {
                            String mJid = conversation.getJid();
                            ChatData chatData1 = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(), mJid, 1, SocialChainApp.getMyOriginalJid(),
                                    SocialChainApp.getMyOriginalJid(), mJid, -10, 2);
                            SocialChainApp.getMainJobManager().addJobInBackground
                                    (new ChatMessageJob(chatData1));
                        }
                        // Parsed after the commands are queued, so a reply that is not JSON still
                        // leaves the commands sent.
                        JSONObject jsonObjRes = new JSONObject(response.body().toString());
                        if (Utilities.checkEmitterNotDispose(emitter)) emitter.onNext(jsonObjRes);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                LogApi.addLog(realm, "", "", "deleteHierarchyGroup", "" + t.getLocalizedMessage());
                funEmitterError(emitter, t);
            }
        });

    }


    /**
     * Uploads the file at realMediaUri in two steps: it first fetches signed POST form fields,
     * then posts the file with those fields as a multipart form to the returned postAction
     * address. The emitter receives the uploaded file's Location, an empty string when either step
     * returns an unusable reply, or an error when a request fails outright.
     */
    public static void uploadProfile(ObservableEmitter<String> emitter, final String realMediaUri) {

        JsonObject reqParam = new JsonObject();
        reqParam.addProperty("service", Constant.CHAT_ROOM_SERVICE_NAME + Constant.CHAT_SERVER_SERVICE_NAME);

        ApiClient apiClient = new ApiClient();
        Call<S3MediaParamsResponse> s3MediaParamsResponseCall = apiClient.getApi().getS3ImageParamsForKyc
                (PreferenceManager.getString("token"));
        // The first request authenticates with the token only, unlike most calls here, which also
        // send userId.
        s3MediaParamsResponseCall.enqueue(new Callback<S3MediaParamsResponse>() {
            @Override
            public void onResponse(Call<S3MediaParamsResponse> call, Response<S3MediaParamsResponse> response) {

                // Any 2xx status with a body is accepted here, unlike the exact-200 check used for
                // the JSON endpoints.
                if (funCheckS3ApiResponseStatus(response)) {
                    final String awsAccessKeyId = response.body().getAWSAccessKeyId();
                    final String postAction = response.body().getPostAction();
                    final String acl = response.body().getAcl();
                    final String key = response.body().getKey();
                    final String signature = response.body().getSignature();
                    final String policy = response.body().getPolicy();

                    // Each signed value becomes its own form part; they are passed to
                    // uploadMediaToS3 in the order that method declares.
                    RequestBody reqAccessKeyId = okhttp3.RequestBody.create(MultipartBody.FORM, awsAccessKeyId);
                    RequestBody reqAcl = okhttp3.RequestBody.create(MultipartBody.FORM, acl);
                    RequestBody reqKey = okhttp3.RequestBody.create(MultipartBody.FORM, key);
                    RequestBody reqSignature = okhttp3.RequestBody.create(MultipartBody.FORM, signature);
                    RequestBody reqPolicy = okhttp3.RequestBody.create(MultipartBody.FORM, policy);
                    // The success status value is sent as the literal "201", and the upload reply
                    // below is then read for a Location field.
                    RequestBody reqSuccessStatus = okhttp3.RequestBody.create(MultipartBody.FORM, "201");
                    RequestBody reqContentType = okhttp3.RequestBody.create(MultipartBody.FORM, "image/*");

                    // The path is opened as a plain File, so realMediaUri must be a filesystem
                    // path, not a content URI.
                    File file_pan = new File(realMediaUri);

                    RequestBody requestFile = RequestBody.create(MediaType.parse("images/*"),
                            file_pan);

                    MultipartBody.Part fileBody =
                            MultipartBody.Part.createFormData("file", file_pan.getName(), requestFile);

                    // A separate Retrofit instance with the Simple XML converter reads the upload
                    // reply, which is XML rather than JSON; the request itself goes to the
                    // postAction address passed in the call.
                    Retrofit retrofitPdf = new Retrofit.Builder()
                            .baseUrl("https://go.chat.example/")
                            .addConverterFactory(SimpleXmlConverterFactory.createNonStrict
                                    (new Persister(new AnnotationStrategy())))
                            .build();
                    Api api = retrofitPdf.create(Api.class);
                    // Passing postAction as a call argument is what sends the upload to the
                    // address the first request returned.
                    Call<uploadMediaToS3Response> call2 = api.uploadMediaToS3(postAction, reqKey, reqAccessKeyId,
                            reqAcl, reqSuccessStatus, reqPolicy, reqSignature, reqContentType,
                            fileBody);
                    call2.enqueue(new Callback<uploadMediaToS3Response>() {
                        @Override
                        public void onResponse(Call<uploadMediaToS3Response> call, Response<uploadMediaToS3Response> response) {

                            // A 2xx reply with a parsed body yields its Location, the address of
                            // the stored file.
                            if (funCheckS3ApiResponseStatus(response)) {
                                String mediaURl = response.body().getLocation();
                                funEmitterForS3Url(emitter, mediaURl);
                            } else {
                                // An unusable reply emits "" rather than an error, so subscribers
                                // must treat an empty string as a failed upload.
                                funEmitterForS3Url(emitter, "");
                            }

                        }

                        @Override
                        public void onFailure(Call<uploadMediaToS3Response> call, Throwable t) {
                            funEmitterError(emitter, t);
                        }
                    });
                } else {
                    // The first step failing by status also ends in an empty string, with no
                    // second request.
                    funEmitterForS3Url(emitter, "");
                }
            }

            @Override
            public void onFailure(Call<S3MediaParamsResponse> call, Throwable t) {
                funEmitterError(emitter, t);
            }
        });
    }

    /**
     * Looks up a circle by its invite link id and hands the reply to funResponseOfCircleByLink,
     * which stores a preview row for circles not yet known locally and then emits the reply.
     * Errors are logged and emitted or raised as in the other circle calls.
     */
    public static void getOnlyGroupDetailsByLink(Realm realm, ObservableEmitter<JSONObject> emitter, String circleId) {

        ApiClient apiClient = new ApiClient();
        Call<JsonElement> call = apiClient.getApi().getGroupDetailsByLink(PreferenceManager.getString("token"),
                PreferenceManager.getString("userId"), circleId);

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                // A JSONException raised while parsing or storing inside the helper is caught
                // below and reported as an error.
                if (funCheckApiResponseStatus(response)) {
                    try {
                        funResponseOfCircleByLink(realm, response.body().toString(), emitter);
                    } catch (JSONException e) {
                        LogApi.addLog(realm, "", "", "getOnlyGroupDetailsByLink", "" + e.getLocalizedMessage());
                        funEmitterError(emitter, e);
                    }
                } else {
                    if (null != response.errorBody())
                        funThrowErrorBodyOnlyJson(realm, "getOnlyGroupDetailsByLink", emitter, response);
                }

            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                LogApi.addLog(realm, "", "", "getOnlyGroupDetailsByLink", "" + t.getLocalizedMessage());
                funEmitterError(emitter, t);
            }
        });
    }

    /**
     * Same flow as getOnlyGroupDetailsByLink, but the circle is found by its server id through
     * getGroupDetails.
     */
    public static void getOnlyGroupDetailsByDiscover(Realm realm, ObservableEmitter<JSONObject> emitter, String circleId) {

        ApiClient apiClient = new ApiClient();
        Call<JsonElement> call = apiClient.getApi().getGroupDetails(PreferenceManager.getString("token"),
                PreferenceManager.getString("userId"), circleId);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                if (funCheckApiResponseStatus(response)) {
                    try {
                        funResponseOfCircleByLink(realm, response.body().toString(), emitter);
                    } catch (JSONException e) {
                        LogApi.addLog(realm, "", "", "getOnlyGroupDetailsByDiscover", "" + e.getLocalizedMessage());
                        funEmitterError(emitter, e);
                    }
                } else {
                    if (null != response.errorBody())
                        funThrowErrorBodyOnlyJson(realm, "getOnlyGroupDetailsByDiscover", emitter, response);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                LogApi.addLog(realm, "", "", "getOnlyGroupDetailsByDiscover", "" + t.getLocalizedMessage());
                funEmitterError(emitter, t);
            }
        });

    }

    /**
     * Joins circle circleId by sending the caller-built member array to updateGroupDetails. On a
     * 200 reply the local row is created or refreshed as a joined circle and its permissions are
     * stored, then the reply is emitted; when the realm is null or closed the local step is
     * skipped but the reply is still emitted.
     */
    public static void updateCircleDetailsAndJoin(Realm realm, ObservableEmitter<JSONObject> emitter, String circleId,
                                                  String circleName, int createdBy, JsonArray userArray) {

        final JsonObject jsonObject = new JsonObject();
        // Sent as a string here, whereas most other updateGroupDetails bodies send the id parsed
        // to an int.
        jsonObject.addProperty("id", circleId);
        jsonObject.add("groupusers", userArray);
        jsonObject.addProperty("name", circleName);
        jsonObject.addProperty("created_by", createdBy);


        ApiClient apiClient = new ApiClient();
        Call<JsonElement> call = apiClient.getApi().updateGroupDetails(PreferenceManager.getString("token"),
                PreferenceManager.getString("userId"), circleId, jsonObject);

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                if (funCheckApiResponseStatus(response)) {
                    try {
                        JSONObject jsonObjRes = new JSONObject(response.body().toString());

                        // Guards the stored realm, which may have closed while the request was in
                        // flight.
                        if ((null != realm && !realm.isClosed())) {
                            if (realm.isInTransaction()) {
                                funUpdateDetailsJoinTransaction(realm, jsonObjRes);
                            } else {
                                realm.executeTransaction(realm1 -> funUpdateDetailsJoinTransaction(realm1, jsonObjRes));
                            }
                        }
                        if (Utilities.checkEmitterNotDispose(emitter)) emitter.onNext(jsonObjRes);
                    } catch (JSONException e) {
                        LogApi.addLog(realm, "", "", "updateCircleDetailsAndJoin", "" + e.getLocalizedMessage());
                        funEmitterError(emitter, e);
                    }
                } else {
                    if (null != response.errorBody())
                        funThrowErrorBodyOnlyJson(realm, "updateCircleDetailsAndJoin", emitter, response);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                LogApi.addLog(realm, "", "", "updateCircleDetailsAndJoin", "" + t.getLocalizedMessage());
                funEmitterError(emitter, t);
            }
        });
    }

    /**
     * Records a successful join from the reply: it reuses or creates the row for the reply's
     * "room_id", marks the user as a member with the join time, stores role permissions and queues
     * a join command to the room. It must run inside a write transaction, which
     * updateCircleDetailsAndJoin provides.
     */
    private static void funUpdateDetailsJoinTransaction(Realm realm, JSONObject jsonObjRes) {

        String jid = jsonObjRes.optString("room_id");
        String circleId = jsonObjRes.optString("id");
        ChatUtils.subscribeOrUnsubscribeFirebase(jid, true);
        RealmConversation realmConversation;
        // The lookup runs twice when the row exists; a new row is created only when none is found.
        if (ConversationApi.getConversation(realm, jid) == null) {
            realmConversation = new RealmConversation(jid);
        } else {
            realmConversation = ConversationApi.getConversation(realm, jid);
        }

        realmConversation.setName(jsonObjRes.optString("name"));
        realmConversation.setCircleInviteLink(jsonObjRes.optString("link"));
        realmConversation.setStatus(jsonObjRes.optString("description"));
        realmConversation.setGroupMemberCount(jsonObjRes.optInt("groupusers_count"));
        realmConversation.setAvatar(jsonObjRes.optString("image"));
        realmConversation.setServerCircleId(circleId);
        realmConversation.setPrivacy(jsonObjRes.optString("privacy"));
        realmConversation.setPermission(jsonObjRes.optBoolean("permission"));
        // The conversation type is set to 2 because a row created here by jid alone would
        // otherwise lack it.
        realmConversation.setConversationType(2);
        realmConversation.setLastMessageTime(new Date().getTime());
        realmConversation.setCreatedBy(jsonObjRes.optString("created_by"));
        realmConversation.setPinMessageId(jsonObjRes.optString("pin_message_id"));
        realmConversation.setPinMessageText(jsonObjRes.optString("pin_message_text"));
        realmConversation.setExistInCircle(true);
        realmConversation.setJoinCircleTime(new Date().getTime());
        realmConversation.setRole(jsonObjRes.optInt("role"));
        // Writes the mute and pin flags back to themselves, so an existing row keeps its settings
        // and a new row keeps the constructor's defaults.
        realmConversation.setMuteConversation(realmConversation.getMuteConversation());
        realmConversation.setPinConversation(realmConversation.isPinConversation());
        ConversationApi.insertOrUpdate(realm, realmConversation);
        addRolePermission(realm, jsonObjRes);

        // The command's time is the current time plus one millisecond.
        ChatData chatData = new ChatData(ChatUtils.getCurrentTime() + 1L, AppUtils.getNewMsgID(),
                SocialChainApp.getMyOriginalJid(), 1, SocialChainApp.getMyOriginalJid(),
                SocialChainApp.getMyOriginalJid(), realmConversation.getJid(), -11, 2);
        chatData.setRoomName(realmConversation.getServerCircleId());
        SocialChainApp.getMainJobManager().addJobInBackground
                (new ChatMessageJob(chatData));
    }

    /**
     * Creates or updates the permission row keyed by the reply's "id" (the circle id) and copies
     * every permission level from the reply; a missing key is stored as 0 by optInt. The caller
     * must hold a write transaction, which addRolePermission ensures.
     */
    private static void funAddOrUpdateRolePermission(final Realm realm, JSONObject jsonObject) {

        // Looked up by the id as a string but created with it as an int, so the id must be numeric
        // for the two to match.
        RealmRolePermission realmRolePermission = RolePermissionApi.getRolePermission(realm,
                jsonObject.optString("id"));
        // A row deleted since it was read counts as missing and is replaced by a fresh one.
        if (realmRolePermission == null || !realmRolePermission.isValid()) {
            realmRolePermission = new RealmRolePermission();
            realmRolePermission.setId(jsonObject.optInt("id"));
        }
        realmRolePermission.setChangeCircleInfo(jsonObject.optInt("change_circle_info"));
        realmRolePermission.setDeleteMessages(jsonObject.optInt("delete_messages"));
        realmRolePermission.setBanUsers(jsonObject.optInt("ban_users"));
        realmRolePermission.setInviteUserViaLink(jsonObject.optInt("invite_users_via_link"));
        realmRolePermission.setPinMessages(jsonObject.optInt("pin_new_messages"));
        realmRolePermission.setCreateSubCircle(jsonObject.optInt("create_sub_circles"));
        realmRolePermission.setDeleteSubCircle(jsonObject.optInt("delete_sub_circles"));
        realmRolePermission.setAddDeleteAdmins(jsonObject.optInt("add_delete_other_admins"));
        realmRolePermission.setAddDeleteModerators(jsonObject.optInt("add_delete_moderator"));
        realmRolePermission.setAssignModeratorsInSubCircles(jsonObject.optInt("assign_moderator_in_sub_circles"));
        realmRolePermission.setUserJoinPermission(jsonObject.optInt("user_join_permissions"));
        realmRolePermission.setPostMessage(jsonObject.optInt("post_messages"));

        realmRolePermission.setCirclePrivacyChange(jsonObject.optInt("circle_privacy_change"));
        realmRolePermission.setChangeSuperAdmin(jsonObject.optInt("change_superadmin"));
        realmRolePermission.setShuffleCircles(jsonObject.optInt("shuffle_circles"));
        realmRolePermission.setArchiveAdmin(jsonObject.optInt("archive_admin"));
        realmRolePermission.setArchiveModerator(jsonObject.optInt("archive_moderator"));
        realmRolePermission.setBackupCircle(jsonObject.optInt("backup_circle"));
        realmRolePermission.setMhl(jsonObject.optInt("mhl"));
        realmRolePermission.setFilterMembers(jsonObject.optInt("filter_members"));
        realmRolePermission.setAddDeleteMember(jsonObject.optInt("add_delete_user"));
        // insertOrUpdate writes the row, whether it came from Realm or was just created.
        RolePermissionApi.insertOrUpdate(realm, realmRolePermission);
    }

    /**
     * Stores the role permissions carried by a circle reply. It does nothing when the realm is
     * null or closed, and it reuses an open transaction because Realm rejects a nested
     * executeTransaction.
     */
    public static void addRolePermission(final Realm realm, JSONObject jsonObject) {

        if ((null != realm && !realm.isClosed())) {
            // Lets callers such as funUpdateDetailsJoinTransaction call this from inside their own
            // transaction.
            if (realm.isInTransaction()) {
                funAddOrUpdateRolePermission(realm, jsonObject);
            } else {
                realm.executeTransaction(realm1 -> funAddOrUpdateRolePermission(realm1, jsonObject));
            }
        }

    }

    /**
     * Toggles admin status for member jid, where isAdmin is the member's current state. For
     * isAdmin true the body sends is_admin false and role 40, the local flag becomes false, the
     * command label is -13 and the jid leaves the filter list; for false it sends is_admin true
     * and role 20, label -12, and the jid joins the filter. The reply is emitted after these local
     * steps.
     */
    public static void addRemoveAdmin(Realm realm, ObservableEmitter<JSONObject> emitter, RealmConversation conversation,
                                      String jid, Boolean isAdmin, Boolean isOwner) {

        JsonArray userArray = new JsonArray();
        JsonObject jsonObjectUsers = new JsonObject();
        jsonObjectUsers.addProperty("connected", jid);
        // The flag is inverted because isAdmin describes the state before the change.
        jsonObjectUsers.addProperty("is_admin", !isAdmin);
        jsonObjectUsers.addProperty("is_owner", isOwner);
        jsonObjectUsers.addProperty("is_moderator", false);
        // The second argument false selects the role value sent to the server, and true below
        // selects the label used for the room command.
        jsonObjectUsers.addProperty("role", funGetRoleOfAddRemoveAdmin(isAdmin, false));
        userArray.add(jsonObjectUsers);

        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", conversation.getServerCircleId());
        jsonObject.add("groupusers", userArray);
        jsonObject.addProperty("name", conversation.getName());
        jsonObject.addProperty("created_by", Integer.parseInt(conversation.getCreatedBy()));

        ApiClient apiClient = new ApiClient();
        Call<JsonElement> call = apiClient.getApi().updateGroupDetails(PreferenceManager.getString("token"),
                PreferenceManager.getString("userId"), conversation.getServerCircleId(), jsonObject);

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                if (funCheckApiResponseStatus(response)) {
                    try {
                        JSONObject jsonObjRes = new JSONObject(response.body().toString());
                        // The local member flag is flipped only after the server confirms, so a
                        // refused change leaves Realm untouched.
                        funUpdateMemberForAdmin(realm, conversation.getServerCircleId(), jid, isAdmin);
                        // The command's text is the affected member's jid and its label is the one
                        // funGetRoleOfAddRemoveAdmin picks.
                        ChatData chatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(),
                                jid, 1, SocialChainApp.getMyOriginalJid(), SocialChainApp.getMyOriginalJid(),
                                conversation.getJid(), funGetRoleOfAddRemoveAdmin(isAdmin, true), 2);
                        chatData.setRoomName(conversation.getServerCircleId());
                        SocialChainApp.getMainJobManager().addJobInBackground
                                (new ChatMessageJob(chatData));
                        // Adjusts the stored filter list only when a filter is in place; see
                        // funUpdateFilterForAdmin.
                        funUpdateFilterForAdmin(realm, conversation, isAdmin, jid);
                        if (Utilities.checkEmitterNotDispose(emitter)) emitter.onNext(jsonObjRes);
                    } catch (JSONException e) {
                        LogApi.addLog(realm, "", "", "addRemoveAdmin", "" + e.getLocalizedMessage());
                        funEmitterError(emitter, e);
                    }
                } else {
                    if (null != response.errorBody())
                        funThrowErrorBodyOnlyJson(realm, "addRemoveAdmin", emitter, response);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                LogApi.addLog(realm, "", "", "addRemoveAdmin", "" + t.getLocalizedMessage());
                funEmitterError(emitter, t);
            }
        });

    }


    /**
     * Toggles moderator status for member jid, where isModerator is the current state. True sends
     * is_moderator false with role 40 and label -24; false sends is_moderator true with role 30
     * and label -23. The local flag is flipped on a 200 reply and the filter list is left alone.
     */
    public static void addRemoveModerator(Realm realm, ObservableEmitter<JSONObject> emitter, RealmConversation conversation,
                                          String jid, Boolean isModerator) {

        JsonArray userArray = new JsonArray();
        JsonObject jsonObjectUsers = new JsonObject();
        jsonObjectUsers.addProperty("connected", jid);
        jsonObjectUsers.addProperty("is_admin", false);
        jsonObjectUsers.addProperty("is_owner", false);
        // Inverted for the same reason as is_admin in addRemoveAdmin: the argument is the state
        // before the change.
        jsonObjectUsers.addProperty("is_moderator", !isModerator);
        jsonObjectUsers.addProperty("role", funGetRoleOfAddRemoveModerator(isModerator, false));
        userArray.add(jsonObjectUsers);

        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", conversation.getServerCircleId());
        jsonObject.add("groupusers", userArray);
        jsonObject.addProperty("name", conversation.getName());
        jsonObject.addProperty("created_by", Integer.parseInt(conversation.getCreatedBy()));

        ApiClient apiClient = new ApiClient();
        Call<JsonElement> call = apiClient.getApi().updateGroupDetails(PreferenceManager.getString("token"),
                PreferenceManager.getString("userId"), conversation.getServerCircleId(), jsonObject);

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                if (funCheckApiResponseStatus(response)) {
                    try {
                        JSONObject jsonObjRes = new JSONObject(response.body().toString());
                        funUpdateMemberForModerator(realm, conversation.getServerCircleId(), jid, isModerator);
                        ChatData chatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(),
                                jid, 1, SocialChainApp.getMyOriginalJid(), SocialChainApp.getMyOriginalJid(),
                                conversation.getJid(), funGetRoleOfAddRemoveModerator(isModerator, true), 2);
                        chatData.setRoomName(conversation.getServerCircleId());
                        SocialChainApp.getMainJobManager().addJobInBackground
                                (new ChatMessageJob(chatData));
                        if (Utilities.checkEmitterNotDispose(emitter)) emitter.onNext(jsonObjRes);
                    } catch (JSONException e) {
                        LogApi.addLog(realm, "", "", "addRemoveModerator", "" + e.getLocalizedMessage());
                        funEmitterError(emitter, e);
                    }
                } else {
                    if (null != response.errorBody())
                        funThrowErrorBodyOnlyJson(realm, "addRemoveModerator", emitter, response);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                LogApi.addLog(realm, "", "", "addRemoveModerator", "" + t.getLocalizedMessage());
                funEmitterError(emitter, t);
            }
        });
    }

    /**
     * Toggles the default-admin state for member jid. isExecutiveAdmin true sends is_user true,
     * is_default_admin false, role 40 and label -26; false sends is_user false, is_default_admin
     * true, role 0 and label -25. On success the local default-admin flag becomes
     * !isExecutiveAdmin.
     */
    public static void addRemoveExecutiveAdmin(Realm realm, ObservableEmitter<JSONObject> emitter, RealmConversation conversation,
                                               String jid, Boolean isExecutiveAdmin) {

        JsonArray userArray = new JsonArray();
        JsonObject jsonObjectUsers = new JsonObject();
        jsonObjectUsers.addProperty("connected", jid);
        jsonObjectUsers.addProperty("is_admin", false);
        jsonObjectUsers.addProperty("is_owner", false);
        // is_user and is_default_admin are always opposite, so a member is sent as exactly one of
        // the two.
        jsonObjectUsers.addProperty("is_user", isExecutiveAdmin);
        jsonObjectUsers.addProperty("is_default_admin", !isExecutiveAdmin);
        // Returns 40 or 0 for the body; the command below asks for the label variant of the same
        // helper.
        jsonObjectUsers.addProperty("role", funGetlRoleOfExecutiveAdmin(isExecutiveAdmin, false));
        userArray.add(jsonObjectUsers);

        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", conversation.getServerCircleId());
        jsonObject.add("groupusers", userArray);
        jsonObject.addProperty("name", conversation.getName());
        jsonObject.addProperty("created_by", Integer.parseInt(conversation.getCreatedBy()));

        ApiClient apiClient = new ApiClient();
        Call<JsonElement> call = apiClient.getApi().updateGroupDetails(PreferenceManager.getString("token"),
                PreferenceManager.getString("userId"), conversation.getServerCircleId(), jsonObject);

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                if (funCheckApiResponseStatus(response)) {
                    try {
                        JSONObject jsonObjRes = new JSONObject(response.body().toString());
                        // This path updates only the member row; it does not touch the filter
                        // list.
                        funUpdateMemberForExecutiveAdmin(realm, conversation.getServerCircleId(), jid, isExecutiveAdmin);
                        ChatData chatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(),
                                jid, 1, SocialChainApp.getMyOriginalJid(), SocialChainApp.getMyOriginalJid(),
                                conversation.getJid(), funGetlRoleOfExecutiveAdmin(isExecutiveAdmin, true), 2);
                        chatData.setRoomName(conversation.getServerCircleId());
                        SocialChainApp.getMainJobManager().addJobInBackground
                                (new ChatMessageJob(chatData));
                        if (Utilities.checkEmitterNotDispose(emitter)) emitter.onNext(jsonObjRes);
                    } catch (JSONException e) {
                        LogApi.addLog(realm, "", "", "addRemoveExecutiveAdmin", "" + e.getLocalizedMessage());
                        funEmitterError(emitter, e);
                    }
                } else {
                    if (null != response.errorBody())
                        funThrowErrorBodyOnlyJson(realm, "addRemoveExecutiveAdmin", emitter, response);
                }


            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                LogApi.addLog(realm, "", "", "addRemoveExecutiveAdmin", "" + t.getLocalizedMessage());
                funEmitterError(emitter, t);
            }
        });
    }

    /**
     * Promotes every listed jid to admin (role 20) in one updateGroupDetails call. On a 200 reply
     * it sets each found member's admin flag, queues one room command with label -12 listing all
     * jids, adds them to any filter list and emits the reply.
     */
    public static void addMultipleAdmin(Realm realm, ObservableEmitter<JSONObject> emitter, RealmConversation conversation,
                                        List<String> selectCadminList) {

        // Each entry sets is_admin true and role 20 and, unlike the single-admin body, sends no
        // is_moderator key.
        JsonArray userArray = funGeyJsonArrayForMultipleAdmin(selectCadminList);
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", conversation.getServerCircleId());
        jsonObject.add("groupusers", userArray);
        jsonObject.addProperty("name", conversation.getName());
        jsonObject.addProperty("created_by", Integer.parseInt(conversation.getCreatedBy()));

        ApiClient apiClient = new ApiClient();
        Call<JsonElement> call = apiClient.getApi().updateGroupDetails(PreferenceManager.getString("token"),
                PreferenceManager.getString("userId"), conversation.getServerCircleId(), jsonObject);

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                if (funCheckApiResponseStatus(response)) {
                    try {
                        JSONObject jsonObjRes = new JSONObject(response.body().toString());
                        // Members without a local row are skipped rather than created.
                        funUpdateMemberForMultiAdminDb(realm, selectCadminList, conversation.getServerCircleId());
                        // ["a", "b"] prints as "[a, b]" and becomes "a, b", the same ", " format
                        // addMemberInCircle uses.
                        String userJidList = selectCadminList.toString().replace("[", "").replace("]", "");
                        ChatData chatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(), userJidList,
                                1, SocialChainApp.getMyOriginalJid(), SocialChainApp.getMyOriginalJid(), conversation.getJid(),
                                -12, 2);
                        chatData.setRoomName(conversation.getServerCircleId());
                        SocialChainApp.getMainJobManager().addJobInBackground
                                (new ChatMessageJob(chatData));
                        // Newly promoted jids are appended to the filter list without duplicates.
                        funUpdateFilterForMultiAdmin(realm, conversation, selectCadminList);

                        if (Utilities.checkEmitterNotDispose(emitter)) emitter.onNext(jsonObjRes);
                    } catch (JSONException e) {
                        LogApi.addLog(realm, "", "", "addMultipleAdmin", "" + e.getLocalizedMessage());
                        funEmitterError(emitter, e);
                    }
                } else {
                    if (null != response.errorBody())
                        funThrowErrorBodyOnlyJson(realm, "addMultipleAdmin", emitter, response);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                LogApi.addLog(realm, "", "", "addMultipleAdmin", "" + t.getLocalizedMessage());
                funEmitterError(emitter, t);
            }
        });
    }


    /**
     * Makes every listed jid a moderator (role 30) in one call. On a 200 reply each found member
     * is set to moderator and not admin, one room command with label -23 lists the jids, and the
     * jids are removed from any filter list before the reply is emitted.
     */
    public static void addMultipleModerator(Realm realm, ObservableEmitter<JSONObject> emitter, RealmConversation conversation,
                                            List<String> selectModeratorList) {

        JsonArray userArray = funGetJsonArrayForMultiModerator(selectModeratorList);
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", conversation.getServerCircleId());
        jsonObject.add("groupusers", userArray);
        jsonObject.addProperty("name", conversation.getName());
        jsonObject.addProperty("created_by", Integer.parseInt(conversation.getCreatedBy()));

        ApiClient apiClient = new ApiClient();
        Call<JsonElement> call = apiClient.getApi().updateGroupDetails(PreferenceManager.getString("token"),
                PreferenceManager.getString("userId"), conversation.getServerCircleId(), jsonObject);

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                if (funCheckApiResponseStatus(response)) {
                    try {
                        JSONObject jsonObjRes = new JSONObject(response.body().toString());
                        // Sets admin false as well as moderator true, so a member who was an admin
                        // stops being one locally.
                        funUpdateMultiModeratorTrue(realm, selectModeratorList, conversation.getServerCircleId());

                        String userJidList = selectModeratorList.toString().replace("[", "").replace("]", "");
                        ChatData chatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(), userJidList
                                , 1, SocialChainApp.getMyOriginalJid(), SocialChainApp.getMyOriginalJid(), conversation.getJid(),
                                -23, 2);
                        chatData.setRoomName(conversation.getServerCircleId());
                        SocialChainApp.getMainJobManager().addJobInBackground
                                (new ChatMessageJob(chatData));

                        //update db
                        funUpdateFilterForMultiModerator(realm, conversation, selectModeratorList);
                        if (Utilities.checkEmitterNotDispose(emitter)) emitter.onNext(jsonObjRes);
                    } catch (JSONException e) {
                        LogApi.addLog(realm, "", "", "addMultipleModerator", "" + e.getLocalizedMessage());
                        funEmitterError(emitter, e);
                    }
                } else {
                    if (null != response.errorBody())
                        funThrowErrorBodyOnlyJson(realm, "addMultipleModerator", emitter, response);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                LogApi.addLog(realm, "", "", "addMultipleModerator", "" + t.getLocalizedMessage());
                funEmitterError(emitter, t);
            }
        });
    }

    /**
     * Runs a caller-built call and emits the parsed body, or the parsed error body; nothing is
     * written to the log table. A non-200 reply without an error body emits nothing.
     */
    public static void getPlatFormUser(ObservableEmitter<JSONObject> emitter, Call<JsonElement> call) {

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                if (funCheckApiResponseStatus(response)) {
                    try {
                        JSONObject jsonObj = new JSONObject(response.body().toString());
                        if (Utilities.checkEmitterNotDispose(emitter)) emitter.onNext(jsonObj);
                    } catch (JSONException e) {
                        funEmitterError(emitter, e);
                    }
                } else {
                    // A status that is not 200 but still 2xx has no error body in Retrofit, so
                    // such a reply emits nothing at all.
                    if (null != response.errorBody()) funThrowErrorBodyOnlyJsonNoLog(emitter, response);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                funEmitterError(emitter, t);
            }
        });
    }

    /**
     * Fetches a page by the apiNext address, passed through to apiPagination unchanged, with the
     * same emission rules as getPlatFormUser.
     */
    public static void getPlatFormUserPagination(ObservableEmitter<JSONObject> emitter, String apiNext) {

        ApiClient apiClient = new ApiClient();
        Call<JsonElement> result = apiClient.getApi().apiPagination
                (PreferenceManager.getString("token"), apiNext);
        result.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> responseCall) {
                if (funCheckApiResponseStatus(responseCall)) {
                    try {
                        JSONObject jsonObj = new JSONObject(responseCall.body().toString());
                        if (Utilities.checkEmitterNotDispose(emitter)) emitter.onNext(jsonObj);
                    } catch (JSONException e) {
                        funEmitterError(emitter, e);
                    }
                } else {
                    if (null != responseCall.errorBody()) funThrowErrorBodyOnlyJsonNoLog(emitter, responseCall);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                funEmitterError(emitter, t);
            }
        });
    }

    /**
     * Removes a member from circle currentJid. It returns without emitting anything when the local
     * row is missing or invalid. On a 200 reply it messages or unsubscribes the removed member,
     * queues a label -16 command to the room, deletes the local membership, removes the jid from
     * any filter list and emits the reply.
     */
    public static void removeGroupMember(Realm realm, ObservableEmitter<JSONObject> emitter, String currentJid,
                                         String removedMemberUserId, String removedMemberJid) {

        RealmConversation realmConversation = ConversationApi.getConversation(realm, currentJid);
        // Checked first because every field of the request body is read from this row.
        if (!DBUtils.checkRealmObjectValid(realmConversation)) {
            return;
        }

        final JsonArray userArray = new JsonArray();
        // Removal is by the member's user id, not by jid, so the caller must pass both.
        userArray.add(removedMemberUserId);
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", Integer.parseInt(realmConversation.getServerCircleId()));
        jsonObject.addProperty("leave", true);
        jsonObject.add("user_ids", userArray);
        jsonObject.addProperty("name", realmConversation.getName());
        jsonObject.addProperty("created_by", Integer.parseInt(realmConversation.getCreatedBy()));

        ApiClient apiClient = new ApiClient();
        Call<JsonElement> call = apiClient.getApi().removeGroupUser(PreferenceManager.getString("token"),
                PreferenceManager.getString("userId"), realmConversation.getServerCircleId(), jsonObject);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                if (funCheckApiResponseStatus(response)) {
                    try {
                        JSONObject jsonObjRes = new JSONObject(response.body().toString());
                        // When the removed member is the current user, this only unsubscribes
                        // push; otherwise it sends the removed member a direct notice.
                        funSendRemoveMemberMsgToDm(removedMemberJid, realmConversation.getJid(),
                                realmConversation.getServerCircleId());
                        ChatData chatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(), removedMemberJid,
                                1, SocialChainApp.getMyOriginalJid(), SocialChainApp.getMyOriginalJid(),
                                realmConversation.getJid(),
                                -16, 2);
                        chatData.setRoomName(realmConversation.getServerCircleId());
                        SocialChainApp.getMainJobManager().addJobInBackground
                                (new ChatMessageJob(chatData));
                        // The local membership row goes only after the server confirms the
                        // removal.
                        GroupMemberApi.removeGroupMember(realm, realmConversation.getJid(),
                                realmConversation.getServerCircleId(), removedMemberJid);
                        // The filter update opens its own transaction, so this call must not sit
                        // inside one.
                        funUpdateFilterForRemoveMember(realm, realmConversation, removedMemberJid);
                        if (Utilities.checkEmitterNotDispose(emitter)) emitter.onNext(jsonObjRes);
                    } catch (JSONException e) {
                        LogApi.addLog(realm, "", "", "removeGroupMember", "" + e.getLocalizedMessage());
                        funEmitterError(emitter, e);
                    }
                } else {
                    if (null != response.errorBody())
                        funThrowErrorBodyOnlyJson(realm, "removeGroupMember", emitter, response);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                LogApi.addLog(realm, "", "", "removeGroupMember", "" + t.getLocalizedMessage());
                funEmitterError(emitter, t);
            }
        });
    }

    /**
     * Searches circles: an empty searchText lists circles by privacy "private", anything else
     * searches by name. The parsed body is emitted on 200; a non-200 reply emits nothing, since
     * there is no error branch.
     */
    public static void getGroupByName(ObservableEmitter<JSONObject> emitter, String searchText) {

        Api apiInterface = new ApiClient().getApi();
        // The choice of endpoint rests solely on isEmpty, so a search of "  " goes to the name
        // search.
        Call<JsonElement> call = searchText.isEmpty() ? apiInterface.searchGroupsByPrivacy(PreferenceManager.getString("token"),
                PreferenceManager.getString("userId"), "private") : apiInterface.searchGroupsByName(PreferenceManager.getString("token"),
                PreferenceManager.getString("userId"), "1", searchText);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // Without an else branch, an HTTP error leaves the subscriber with no value and no
                // error.
                if (funCheckApiResponseStatus(response)) {
                    try {
                        JSONObject jsonObj = new JSONObject(response.body().toString());
                        if (Utilities.checkEmitterNotDispose(emitter)) emitter.onNext(jsonObj);
                    } catch (JSONException e) {
                        funEmitterError(emitter, e);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                funEmitterError(emitter, t);
            }
        });
    }

    public static void getGroupByNamePagination(ObservableEmitter<JSONObject> emitter, String apiNext) {

        ApiClient apiClient = new ApiClient();
        Call<JsonElement> result = apiClient.getApi().apiPagination
                (PreferenceManager.getString("token"), apiNext);
        result.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> responseCall) {
                if (funCheckApiResponseStatus(responseCall)) {
                    try {
                        JSONObject jsonObj = new JSONObject(responseCall.body().toString());
                        if (Utilities.checkEmitterNotDispose(emitter)) emitter.onNext(jsonObj);
                    } catch (JSONException e) {
                        funEmitterError(emitter, e);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                funEmitterError(emitter, t);
            }
        });
    }

    /**
     * Blocking fetch of one circle's details. It returns the parsed body on 200, the parsed error
     * body on other statuses, and null when there is neither or when parsing or I/O fails, so
     * callers must check for null and for an error shape.
     */
    public static JSONObject getOnlyGroupDetailsObject(String serverCircleId) {

        // A one-element array is used only as a holder for the result.
        final JSONObject[] responseJsonObject = {null};

        ApiClient apiClient = new ApiClient();
        Call<JsonElement> call = apiClient.getApi().getGroupDetails(PreferenceManager.getString("token"),
                PreferenceManager.getString("userId"), serverCircleId);
        try {
            Response<JsonElement> response = call.execute();
            if (funCheckApiResponseStatus(response)) {
                responseJsonObject[0] = new JSONObject(response.body().toString());
            } else {
                if (null != response.errorBody()) {
                    // ResponseBody.string() reads and closes the stream, so the error body can be
                    // read only once.
                    String errorString = response.errorBody().string();
                    responseJsonObject[0] = new JSONObject(errorString);
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        // Still null when a non-200 reply had no error body.
        return responseJsonObject[0];

    }

    /**
     * Asks the server to change a circle's invite link and emits a map from the HTTP status to the
     * parsed JSON, for both success and error replies; for example {200: body} or {400:
     * errorJson}. An error body that is not JSON, or a transport failure, goes to onError.
     */
    public static void circleLinkChange(ObservableEmitter<Map<Integer, JSONObject>> emitter, String circleName) {

        // Created once per call and filled with a single entry before it is emitted.
        HashMap<Integer, JSONObject> hashMap = new HashMap<>();

        ApiClient apiClient = new ApiClient();
        Call<JsonElement> call = apiClient.getApi().changeCircleLink(PreferenceManager.getString("token"),
                PreferenceManager.getString("userId"), circleName);

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                if (funCheckApiResponseStatus(response)) {
                    try {
                        JSONObject jsonObj = new JSONObject(response.body().toString());
                        if (Utilities.checkEmitterNotDispose(emitter)) {
                            hashMap.put(response.code(), jsonObj);
                            emitter.onNext(hashMap);
                        }
                    } catch (JSONException e) {
                        funEmitterError(emitter, e);
                    }
                } else {
                    // The error body is read with string(), which consumes it, so it is read
                    // exactly once here.
                    String errBody;
                    if (null != response.errorBody()) {
                        try {
                            errBody = response.errorBody().string();
                            JSONObject jsonObj = new JSONObject(errBody);
                            if (Utilities.checkEmitterNotDispose(emitter)) {
                                hashMap.put(response.code(), jsonObj);
                                emitter.onNext(hashMap);
                            }
                        } catch (Exception e) {
                            funEmitterError(emitter, e);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                funEmitterError(emitter, t);
            }
        });
    }

    /**
     * Transfers ownership of circle currentJid to selectedMemberJid. One update makes the selected
     * member owner (role 10) and the current user a plain user (role 40), with created_by set to
     * the new owner's user id. On a 200 reply it updates roles locally, queues the change command
     * and two background jobs, rewrites the local creator and filter, then emits the reply.
     */
    @SuppressWarnings("unchecked")
    public static void updateSuperAdmin(Realm realm, ObservableEmitter<JSONObject> emitter, String currentJid,
                                        String selectedMemberJid, String userIdSelectedMember, String mMyOriginalJid) {

        RealmConversation realmConversation = ConversationApi.getConversation(realm, currentJid);
        JsonArray userArray = new JsonArray();
        // The new owner is sent with both is_admin and is_owner true.
        JsonObject jsonObjectNewSuperAdmin = new JsonObject();
        jsonObjectNewSuperAdmin.addProperty("connected", selectedMemberJid);
        jsonObjectNewSuperAdmin.addProperty("is_admin", true);
        jsonObjectNewSuperAdmin.addProperty("is_owner", true);
        jsonObjectNewSuperAdmin.addProperty("is_moderator", false);
        jsonObjectNewSuperAdmin.addProperty("is_user", false);
        jsonObjectNewSuperAdmin.addProperty("role", 10);

        // mMyOriginalJid is the current user, demoted in the same request, so the two changes
        // cannot land separately.
        JsonObject jsnCurrentUser = new JsonObject();
        jsnCurrentUser.addProperty("connected", mMyOriginalJid);
        jsnCurrentUser.addProperty("is_admin", false);
        jsnCurrentUser.addProperty("is_owner", false);
        jsnCurrentUser.addProperty("is_moderator", false);
        jsnCurrentUser.addProperty("is_user", true);
        jsnCurrentUser.addProperty("role", 40);

        userArray.add(jsonObjectNewSuperAdmin);
        userArray.add(jsnCurrentUser);

        String roomId = realmConversation.getServerCircleId();
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", Integer.parseInt(roomId));
        jsonObject.addProperty("name", realmConversation.getName());
        // created_by is the selected member's id, so the request itself records the new creator.
        jsonObject.addProperty("created_by", Integer.parseInt(userIdSelectedMember));
        jsonObject.add("groupusers", userArray);

        ApiClient apiClient = new ApiClient();
        Call<JsonElement> result = apiClient.getApi().updateGroupDetails(PreferenceManager.getString("token"),
                PreferenceManager.getString("userId"), realmConversation.getServerCircleId(), jsonObject);
        result.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                if (funCheckApiResponseStatus(response)) {
                    try {
                        final JSONObject jsonObj = new JSONObject(response.body().toString());
                        // Marks the new owner locally before the current user's own membership is
                        // demoted below.
                        GroupMemberApi.updateRoleToOwner(realm, realmConversation.getServerCircleId(), selectedMemberJid);
                        // Clears the current user's admin and owner flags and queues the label -17
                        // command naming the new owner.
                        funUpdateSelfAndSendCommandForCheif(realm, selectedMemberJid,
                                realmConversation.getServerCircleId(), realmConversation.getJid());
                        // Queued with the server circle id; its work is defined by
                        // HiddenAdminCircleDeleteJob.
                        SocialChainApp.getMainJobManager()
                                .addJobInBackground(new HiddenAdminCircleDeleteJob(realmConversation.getServerCircleId()));
                        // Opens its own transaction to set the creator, drop the user's role to 40
                        // and add the new owner to any filter list.
                        funUpdateFilterForCheifChange(realm, realmConversation, selectedMemberJid, userIdSelectedMember);
                        // Goes to the misc job manager, unlike the chat commands, which use the
                        // main one.
                        SocialChainApp.getMiscJobManager().addJobInBackground(new GetAllGroupsJob());
                        if (Utilities.checkEmitterNotDispose(emitter)) emitter.onNext(jsonObj);
                    } catch (JSONException e) {
                        LogApi.addLog(realm, "", "", "updateSuperAdmin", "" + e.getLocalizedMessage());
                        funEmitterError(emitter, e);
                    }
                } else {
                    if (null != response.errorBody())
                        funThrowErrorBodyOnlyJson(realm, "updateSuperAdmin", emitter, response);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                LogApi.addLog(realm, "", "", "updateSuperAdmin", "" + t.getLocalizedMessage());
                funEmitterError(emitter, t);
            }
        });
    }

    /**
     * Transfers the top role of hierarchy circle roomJid through the hierarchy endpoint, sending
     * only the target user id and circle id. On a 200 reply it demotes the current user locally,
     * queues the label -17 command and an AllHierarchyRoleTransferJob, updates the creator and
     * filter, then emits the reply.
     */
    public static void updateChiefAdminHierarchy(Realm realm, ObservableEmitter<JSONObject> emitter, String roomJid,
                                                 String selectedMemberJid, String userIdSelectedMember) {

        final RealmConversation realmConversation = ConversationApi.getConversation(realm, roomJid);

        final JsonObject jsonObject = new JsonObject();
        // Both ids must parse as ints, or this throws before the request is made.
        jsonObject.addProperty("to_user", Integer.parseInt(userIdSelectedMember));
        jsonObject.addProperty("group", Integer.parseInt(realmConversation.getServerCircleId()));


        ApiClient apiClient = new ApiClient();
        Call<JsonElement> call = apiClient.getApi().updateHierarchyCircleChiefAdmin(PreferenceManager.getString("token"),
                PreferenceManager.getString("userId"), jsonObject);

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                if (funCheckApiResponseStatus(response)) {
                    try {
                        JSONObject jsonObjRes = new JSONObject(response.body().toString());
                        // Unlike updateSuperAdmin, the new owner's member row is not updated
                        // locally here.
                        funUpdateSelfAndSendCommandForCheif(realm, selectedMemberJid, realmConversation.getServerCircleId(), realmConversation.getJid());
                        // The job is handed the server circle id; what it transfers is defined by
                        // AllHierarchyRoleTransferJob.
                        SocialChainApp.getMainJobManager()
                                .addJobInBackground(new AllHierarchyRoleTransferJob(realmConversation.getServerCircleId()));

                        //update user role and filter
                        funUpdateFilterForCheifChange(realm, realmConversation, selectedMemberJid, userIdSelectedMember);
                        if (Utilities.checkEmitterNotDispose(emitter)) emitter.onNext(jsonObjRes);
                    } catch (JSONException e) {
                        LogApi.addLog(realm, "", "", "updateChiefAdminHierarchy", "" + e.getLocalizedMessage());
                        funEmitterError(emitter, e);
                    }
                } else {
                    if (null != response.errorBody())
                        funThrowErrorBodyOnlyJson(realm, "updateChiefAdminHierarchy", emitter, response);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                LogApi.addLog(realm, "", "", "updateChiefAdminHierarchy", "" + t.getLocalizedMessage());
                funEmitterError(emitter, t);
            }
        });
    }

    /**
     * Fetches the topic list and emits a map from the HTTP status to a list of string maps, one
     * per topic, for example {200: [{"id": "1", "name": "Art"}]}. Error replies emit {status:
     * errorJson}.
     */
    public static void getTopic(ObservableEmitter<Map<Integer, Object>> emitter) {

        Map<Integer, Object> hashMap = new HashMap<>();

        ApiClient apiClient = new ApiClient();
        Call<JsonElement> call = apiClient.getApi().getTopic(PreferenceManager.getString("token"),
                PreferenceManager.getString("userId"), "1");

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                if (funCheckApiResponseStatus(response)) {
                    try {
                        // The reply must be a JSON array at the top level; an object here raises
                        // JSONException and goes to onError.
                        JSONArray jsonArray = new JSONArray(response.body().toString());
                        List<Map<String, String>> data = funGetArrayOfTopics(jsonArray);
                        if (Utilities.checkEmitterNotDispose(emitter)) {
                            // The map is filled only when the emitter is live, so a disposed
                            // subscriber causes no write.
                            hashMap.put(response.code(), data);
                            emitter.onNext(hashMap);
                        }
                    } catch (JSONException e) {
                        funEmitterError(emitter, e);
                    }
                } else {
                    if (null != response.errorBody()) funThrowErrorBodyJsonObject(emitter, response, hashMap);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                funEmitterError(emitter, t);
            }
        });
    }

    /**
     * Builds one preview entry from a sub-circle JSON object and appends it to the list. Editing
     * is allowed only when a local row exists, the user is in the circle, a permission row exists,
     * and the circle's change_circle_info level is at least the user's role; for example 20 with
     * role 10 allows editing, while 20 with role 40 does not.
     */
    private static void funAddSubConversationArray(Realm realm, JSONObject subObject,
                                                   List<SubSubConversation> subConversationArrayList) {

        SubSubConversation subSubConversation =
                new SubSubConversation();
        subSubConversation.setJid(subObject.optString("room_id"));
        subSubConversation.setServerCircleID(subObject.optString("id"));
        subSubConversation.setName(subObject.optString("name"));
        subSubConversation.setImage(subObject.optString("image"));
        // With a null or closed realm the edit flag is left as the entry was constructed.
        if ((null != realm && !realm.isClosed())) {
            final RealmConversation realmConversation = ConversationApi.getConversation(realm, subObject.optString("room_id"));
            // With no local row, the literal string "null" is used as the key, so the lookup
            // simply finds nothing.
            RealmRolePermission permission = RolePermissionApi.getRolePermission(realm,
                    realmConversation != null ? realmConversation.getServerCircleId() : "null");
            // A higher role number needs a higher permission level, so the check is permission >=
            // role.
            subSubConversation.setEditCircle(realmConversation != null
                    && permission != null && realmConversation.getExistInCircle()
                    && (permission.getChangeCircleInfo() >= realmConversation.getRole()));
        }
        subConversationArrayList.add(subSubConversation);
    }

    /**
     * Turns the sub-circle array into preview entries, keeping at most the first three; five
     * entries give three, and two give two. Null or empty input gives an empty list.
     */
    private static List<SubSubConversation> funAddSubConversationCircle(Realm realm, JSONArray subCircleArray) {

        List<SubSubConversation> subConversationArrayList = new ArrayList<>();
        if (null != subCircleArray && subCircleArray.length() > 0) {
            // Both loops do the same work; the branch only caps the count at three.
            if (subCircleArray.length() > 3) {
                for (int i = 0; i < 3; i++) {
                    JSONObject subObject = subCircleArray.optJSONObject(i);
                    funAddSubConversationArray(realm, subObject, subConversationArrayList);
                }
            } else {
                for (int i = 0; i < subCircleArray.length(); i++) {
                    JSONObject subObject = subCircleArray.optJSONObject(i);
                    funAddSubConversationArray(realm, subObject, subConversationArrayList);
                }
            }
        }
        return subConversationArrayList;
    }

    /**
     * Returns the row's server id, or the literal "null" when there is no row, as the key for the
     * permission lookup.
     */
    private static String funGetServerCircleId(RealmConversation realmChildConversation) {

        return realmChildConversation != null ? realmChildConversation.getServerCircleId() : "null";
    }


    /**
     * A circle with no local row counts as zero unread messages.
     */
    private static int funGetUnreadCountCircleMap(RealmConversation realmChildConversation) {

        return realmChildConversation != null ? realmChildConversation.getUnreadCount() : 0;
    }

    /**
     * Same rule as in funAddSubConversationArray: the user is a member and the permission level is
     * at least their role, with null membership treated as false.
     */
    private static boolean funGetEditCircleAccessOrNot(RealmConversation realmChildConversation,
                                                       RealmRolePermission realmRolePermission) {

        return (realmChildConversation != null && realmRolePermission != null
                && Boolean.TRUE.equals(realmChildConversation.getExistInCircle()))
                && (realmRolePermission.getChangeCircleInfo() >= realmChildConversation.getRole());
    }

    /**
     * True only for a non-null array that has at least one element.
     */
    private static boolean funCheckJsonArrayNullOrNot(JSONArray resultArray) {

        return null != resultArray && resultArray.length() > 0;
    }

    /**
     * True when the realm exists and is open; closed realms throw on any query.
     */
    private static boolean funCheckRealmValid(Realm realm) {

        return (null != realm && !realm.isClosed());
    }

    /**
     * Converts a page of sub-circle results into SubConversation entries, adding edit rights and
     * unread counts from Realm when it is open. When both flags are true, circles the user has not
     * joined locally are dropped. Entries with unread messages are pushed to the front, so
     * arrivals A(0), B(2), C(1) give [C, B, A].
     */
    private static List<SubConversation> funSaveResponseOfSubCircle(Realm realm, JSONArray resultArray,
                                                                    boolean isSubCircle, boolean forPostMessage) {

        List<SubConversation> subConversationList = new ArrayList<>();
        if (funCheckJsonArrayNullOrNot(resultArray)) {
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject jsonObject = resultArray.optJSONObject(i);
                SubConversation subConversation = new SubConversation();
                subConversation.setJid(jsonObject.optString("room_id"));
                subConversation.setServerCircleID(jsonObject.optString("id"));
                subConversation.setName(jsonObject.optString("name"));
                subConversation.setImage(jsonObject.optString("image"));
                subConversation.setSubCircleCount(jsonObject.optInt("subcircle_count"));
                subConversation.setLevel(jsonObject.optInt("level"));
                boolean isObjectVisible = true;
                if (funCheckRealmValid(realm)) {
                    RealmConversation realmChildConversation = ConversationApi.getConversation(realm, jsonObject.optString("room_id"));
                    // The hiding rule applies only when listing sub-circles to post into; other
                    // listings keep every entry.
                    if (forPostMessage && isSubCircle) {
                        if (!DBUtils.checkRealmObjectValid(realmChildConversation)
                                || !Boolean.TRUE.equals(realmChildConversation.getExistInCircle())) {
                            isObjectVisible = false;
                        }
                    }
                    if (isObjectVisible) {
                        RealmRolePermission realmRolePermission = RolePermissionApi.getRolePermission(realm,
                                funGetServerCircleId(realmChildConversation));
                        subConversation.setEditCircle(funGetEditCircleAccessOrNot(realmChildConversation, realmRolePermission));
                        subConversation.setUnreadCount(funGetUnreadCountCircleMap(realmChildConversation));
                    }
                }
                if (isObjectVisible) {
                    // Each unread entry goes to index 0, so later unread circles come before
                    // earlier ones while read ones keep their order.
                    if (subConversation.getUnreadCount() > 0) {
                        subConversationList.add(0, subConversation);
                    } else {
                        subConversationList.add(subConversation);
                    }
                }
            }
        }
        return subConversationList;
    }


    /**
     * Runs a caller-built sub-circle call and emits a map with two entries: the HTTP status mapped
     * to the filtered list, and key 1 mapped to the whole reply object, which callers can read for
     * paging fields.
     */
    public static void getSubCircle(Realm realm, Call<JsonElement> call, boolean isSubCircle, boolean forPostMessage,
                                    ObservableEmitter<Map<Integer, Object>> emitter) {

        Map<Integer, Object> hashMap = new HashMap<>();

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (funCheckApiResponseStatus(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        JSONArray resultArray = jsonObject.optJSONArray("results");
                        List<SubConversation> subConversationList = funSaveResponseOfSubCircle(realm, resultArray,
                                isSubCircle, forPostMessage);
                        if (Utilities.checkEmitterNotDispose(emitter)) {
                            // HTTP status codes are 100 or higher, so this entry can never
                            // overwrite the one at key 1.
                            hashMap.put(response.code(), subConversationList);
                            // The raw reply is kept beside the list, so callers see fields that
                            // the list drops.
                            hashMap.put(1, jsonObject);
                            emitter.onNext(hashMap);
                        }
                    } catch (JSONException e) {
                        LogApi.addLog(realm, "", "", "getSubCircle", "" + e.getLocalizedMessage());
                        funEmitterError(emitter, e);
                    }
                } else {
                    if (null != response.errorBody())
                        funThrowErrorBodyJsonObjectWithLog(realm, "getSubCircle", emitter, response, hashMap);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                LogApi.addLog(realm, "", "", "getSubCircle", "" + t.getLocalizedMessage());
                funEmitterError(emitter, t);
            }
        });
    }

    /**
     * Like getSubCircle, but with isSubCircle fixed to true, so with forPostMessage set any circle
     * the user has not joined is hidden.
     */
    public static void getSubCircleSearch(Realm realm, Call<JsonElement> call, boolean forPostMessage,
                                          ObservableEmitter<Map<Integer, Object>> emitter) {

        Map<Integer, Object> hashMap = new HashMap<>();

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (funCheckApiResponseStatus(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        JSONArray resultArray = jsonObject.optJSONArray("results");
                        // true is passed as isSubCircle, so the hiding rule depends only on
                        // forPostMessage.
                        List<SubConversation> subConversationList = funSaveResponseOfSubCircle(realm, resultArray,
                                true, forPostMessage);
                        if (Utilities.checkEmitterNotDispose(emitter)) {
                            hashMap.put(response.code(), subConversationList);
                            hashMap.put(1, jsonObject);
                            emitter.onNext(hashMap);
                        }
                    } catch (JSONException e) {
                        LogApi.addLog(realm, "", "", "getSubCircleSearch", "" + e.getLocalizedMessage());
                        funEmitterError(emitter, e);
                    }
                } else {
                    if (null != response.errorBody())
                        funThrowErrorBodyJsonObjectWithLog(realm, "getSubCircleSearch", emitter, response, hashMap);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                LogApi.addLog(realm, "", "", "getSubCircleSearch", "" + t.getLocalizedMessage());
                funEmitterError(emitter, t);
            }
        });

    }

    /**
     * Loads the next sub-circle page from apiNext with the same filtering and two-entry map as
     * getSubCircleSearch.
     */
    public static void getSubCirclePagination(Realm realm, String apiNext, boolean forPostMessage,
                                              ObservableEmitter<Map<Integer, Object>> emitter) {

        Map<Integer, Object> hashMap = new HashMap<>();

        ApiClient apiClient = new ApiClient();
        Call<JsonElement> result = apiClient.getApi().apiPagination
                (PreferenceManager.getString("token"), apiNext);
        result.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                if (funCheckApiResponseStatus(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        JSONArray resultArray = jsonObject.optJSONArray("results");
                        List<SubConversation> subConversationList = funSaveResponseOfSubCircle(realm, resultArray,
                                true, forPostMessage);
                        if (Utilities.checkEmitterNotDispose(emitter)) {
                            hashMap.put(response.code(), subConversationList);
                            hashMap.put(1, jsonObject);
                            emitter.onNext(hashMap);
                        }
                    } catch (JSONException e) {
                        LogApi.addLog(realm, "", "", "getSubCirclePagination", "" + e.getLocalizedMessage());
                        funEmitterError(emitter, e);
                    }
                } else {
                    if (null != response.errorBody())
                        funThrowErrorBodyJsonObjectWithLog(realm, "getSubCirclePagination", emitter, response, hashMap);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                LogApi.addLog(realm, "", "", "getSubCirclePagination", "" + t.getLocalizedMessage());
                funEmitterError(emitter, t);
            }
        });
    }

    /**
     * Runs a caller-built member call and emits {status: reply object}, or {status: errorJson} on
     * an error reply.
     */
    public static void getCircleMembers(Call<JsonElement> call, ObservableEmitter<Map<Integer, Object>> emitter) {

        Map<Integer, Object> hashMap = new HashMap<>();

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                if (funCheckApiResponseStatus(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        if (Utilities.checkEmitterNotDispose(emitter)) {
                            hashMap.put(response.code(), jsonObject);
                            emitter.onNext(hashMap);
                        }
                    } catch (JSONException e) {
                        funEmitterError(emitter, e);
                    }
                } else {
                    if (null != response.errorBody()) funThrowErrorBodyJsonObject(emitter, response, hashMap);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                funEmitterError(emitter, t);
            }
        });


    }

    /**
     * Lists public circle members matching searchText and emits {status: list}, where each item
     * pairs an unmanaged conversation, keyed by the member's mobile number, with an unmanaged
     * membership row. Nothing is written to Realm.
     */
    public static void getPublicCircleMembers(ObservableEmitter<Map<Integer, Object>> emitter, String circleId, String searchText) {

        Map<Integer, Object> hashMap = new HashMap<>();
        List<GroupMemberAndConversation> conversationList = new ArrayList<>();

        ApiClient apiClient = new ApiClient();
        Call<JsonElement> result = apiClient.getApi().getPublicCircleMembers(PreferenceManager.getString("token"),
                PreferenceManager.getString("userId"), circleId, searchText);
        result.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                if (funCheckApiResponseStatus(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        JSONArray resultArray = jsonObject.optJSONArray("results");
                        for (int i = 0; i < resultArray.length(); i++) {
                            JSONObject userObj = resultArray.optJSONObject(i);
                            GroupMemberAndConversation model = new GroupMemberAndConversation();
                            // The mobile number serves as the jid, matching how member jids are
                            // stored elsewhere.
                            RealmConversation realmConversation = new RealmConversation(userObj.optString("mobile_number"));
                            realmConversation.setName(userObj.optString("name"));
                            realmConversation.setAvatar(userObj.optString("user_pic"));
                            model.conversation = realmConversation;
                            // The flags and role come from the reply; a missing key becomes false
                            // or 0 through optBoolean and optInt.
                            RealmGroupMember realmGroupMember = new RealmGroupMember(circleId, userObj.optString("mobile_number"),
                                    userObj.optBoolean("is_admin"), userObj.optBoolean("is_owner"), userObj.optString("user_id"),
                                    userObj.optInt("role"), userObj.optBoolean("is_default_admin"));
                            realmGroupMember.setUserProfile(userObj.optString("user_profile"));
                            model.groupMember = realmGroupMember;
                            conversationList.add(model);
                        }
                        if (Utilities.checkEmitterNotDispose(emitter)) {
                            hashMap.put(response.code(), conversationList);
                            emitter.onNext(hashMap);
                        }
                    } catch (JSONException e) {
                        funEmitterError(emitter, e);
                    }
                } else {
                    if (null != response.errorBody()) funThrowErrorBodyJsonObject(emitter, response, hashMap);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                funEmitterError(emitter, t);
            }
        });
    }

    /**
     * Tells the server where an uploaded log file sits and emits {status: reply} on 200 or
     * {status: errorJson} on an error reply.
     */
    public static void uploadLogFile(ObservableEmitter<Map<Integer, Object>> emitter, final String callLogUrl) {

        Map<Integer, Object> hashMap = new HashMap<>();
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("url", callLogUrl);

        ApiClient apiClient = new ApiClient();
        Call<JsonElement> call = apiClient.getApi().uploadLogFileToServer(PreferenceManager.getString("token"), jsonObject);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                if (funCheckApiResponseStatus(response)) {
                    if (Utilities.checkEmitterNotDispose(emitter)) {
                        try {
                            JSONObject jsonObjRes = new JSONObject(response.body().toString());
                            hashMap.put(response.code(), jsonObjRes);
                            emitter.onNext(hashMap);
                        } catch (JSONException e) {
                            // A 200 reply that is not JSON is only printed, and the subscriber
                            // gets nothing.
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (null != response.errorBody()) funThrowErrorBodyJsonObject(emitter, response, hashMap);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                funEmitterError(emitter, t);
            }
        });
    }

    /**
     * Saves the circle's permission levels from rolePermission, sending only the ten fields listed
     * below plus the id, name and creator. On a 200 reply it stores the reply's full permission
     * set, queues a label -18 command whose text is the circle id, and emits {status: reply}.
     */
    public static void updateCirclePermission(Realm realm, ObservableEmitter<Map<Integer, Object>> emitter,
                                              RealmConversation conversation, RealmRolePermission rolePermission) {

        Map<Integer, Object> hashMap = new HashMap<>();
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", Integer.parseInt(conversation.getServerCircleId()));
        jsonObject.addProperty("name", conversation.getName());
        jsonObject.addProperty("created_by", Integer.parseInt(conversation.getCreatedBy()));
        // Fields such as ban_users or delete_messages are not sent, so this call does not change
        // them on the server.
        jsonObject.addProperty("change_circle_info", rolePermission.getChangeCircleInfo());
        jsonObject.addProperty("invite_users_via_link", rolePermission.getInviteUserViaLink());
        jsonObject.addProperty("pin_new_messages", rolePermission.getPinMessages());
        jsonObject.addProperty("create_sub_circles", rolePermission.getCreateSubCircle());
        jsonObject.addProperty("add_delete_other_admins", rolePermission.getAddDeleteAdmins());
        jsonObject.addProperty("post_messages", rolePermission.getPostMessage());
        jsonObject.addProperty("circle_privacy_change", rolePermission.getCirclePrivacyChange());
        jsonObject.addProperty("add_delete_user", rolePermission.getAddDeleteMember());
        jsonObject.addProperty("add_delete_moderator", rolePermission.getAddDeleteModerators());

        ApiClient apiClient = new ApiClient();
        Call<JsonElement> call = apiClient.getApi().updateGroupDetails(PreferenceManager.getString("token"),
                PreferenceManager.getString("userId"), conversation.getServerCircleId(), jsonObject);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                if (funCheckApiResponseStatus(response)) {
                    try {
                        JSONObject jsonObjRes = new JSONObject(response.body().toString());
                        // The stored permissions come from the reply, not from rolePermission, so
                        // server-side adjustments win.
                        addRolePermission(realm, jsonObjRes);
                        // The command's text is the server circle id, not a jid.
                        ChatData chatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(),
                                conversation.getServerCircleId(), 1, SocialChainApp.getMyOriginalJid(),
                                SocialChainApp.getMyOriginalJid(), conversation.getJid(),
                                -18, 2);
                        chatData.setRoomName(conversation.getServerCircleId());
                        SocialChainApp.getMainJobManager().addJobInBackground
                                (new ChatMessageJob(chatData));
                        if (Utilities.checkEmitterNotDispose(emitter)) {
                            hashMap.put(response.code(), jsonObjRes);
                            emitter.onNext(hashMap);
                        }
                    } catch (JSONException e) {
                        LogApi.addLog(realm, "", "", "updateCirclePermission", "" + e.getLocalizedMessage());
                        funEmitterError(emitter, e);
                    }
                } else {
                    if (null != response.errorBody())
                        funThrowErrorBodyJsonObjectWithLog(realm, "updateCirclePermission", emitter, response, hashMap);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                LogApi.addLog(realm, "", "", "updateCirclePermission", "" + t.getLocalizedMessage());
                funEmitterError(emitter, t);
            }
        });

    }

    /**
     * Mutes or unmutes the one-to-one chat with jid until dateAfter, with the current user as
     * sender, and emits {status: reply} or {status: errorJson}.
     */
    public static void muteNormalConversation(ObservableEmitter<Map<Integer, Object>> emitter, boolean isMute, long dateAfter, String jid) {

        Map<Integer, Object> hashMap = new HashMap<>();
        Api apiInterface = new ApiClient().getApi();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("mute", isMute);
        // Sent as the number given; this method does not check what unit or range it uses.
        jsonObject.addProperty("mute_time", dateAfter);
        jsonObject.addProperty("sender_id", SocialChainApp.getMyOriginalJid());
        jsonObject.addProperty("recipient_id", jid);

        apiInterface.muteNormalConversation(PreferenceManager.getString("token"),
                PreferenceManager.getString("userId"), jsonObject).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                if (funCheckApiResponseStatus(response)) {
                    try {
                        JSONObject jsonObj = new JSONObject(response.body().toString());
                        if (Utilities.checkEmitterNotDispose(emitter)) {
                            hashMap.put(response.code(), jsonObj);
                            emitter.onNext(hashMap);
                        }
                    } catch (JSONException e) {
                        funEmitterError(emitter, e);
                    }
                } else {
                    if (null != response.errorBody()) {
                        funThrowErrorBodyJsonObject(emitter, response, hashMap);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                funEmitterError(emitter, t);
            }
        });
    }

    /**
     * Fetches members of serverCircleId filtered by type and emits {status: list of string maps},
     * one per result's "recipient" object.
     */
    public static void getJoinedMembers(ObservableEmitter<Map<Integer, Object>> emitter, String serverCircleId, String type) {

        Map<Integer, Object> hashMap = new HashMap<>();
        ApiClient apiClient = new ApiClient();
        Call<JsonElement> result = apiClient.getApi().getJoinedMembers(PreferenceManager.getString("token"),
                PreferenceManager.getString("userId"), serverCircleId, type);
        result.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                if (funCheckApiResponseStatus(response)) {
                    try {
                        JSONObject jsonObjRes = new JSONObject(response.body().toString());
                        // A missing "results" key gives null, which funJoinedMemberArray turns
                        // into an empty list.
                        final List<Map<String, String>> accountData = funJoinedMemberArray(jsonObjRes.optJSONArray("results"));
                        if (Utilities.checkEmitterNotDispose(emitter)) {
                            hashMap.put(response.code(), accountData);
                            emitter.onNext(hashMap);
                        }
                    } catch (JSONException e) {
                        funEmitterError(emitter, e);
                    }
                } else {
                    if (null != response.errorBody()) funThrowErrorBodyJsonObject(emitter, response, hashMap);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                funEmitterError(emitter, t);
            }
        });
    }

    /**
     * Fetches the user's pending circle invitations and emits {status: reply} or {status:
     * errorJson}.
     */
    public static void getInvitationCircle(ObservableEmitter<Map<Integer, Object>> emitter) {

        Map<Integer, Object> hashMap = new HashMap<>();
        new ApiClient().getApi().getInvitationCircle(PreferenceManager.getString("token"), PreferenceManager.getString("userId"))
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                        if (funCheckApiResponseStatus(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body().toString());
                                if (Utilities.checkEmitterNotDispose(emitter)) {
                                    hashMap.put(response.code(), jsonObject);
                                    emitter.onNext(hashMap);
                                }
                            } catch (JSONException e) {
                                funEmitterError(emitter, e);
                            }
                        } else {
                            if (null != response.errorBody()) funThrowErrorBodyJsonObject(emitter, response, hashMap);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        funEmitterError(emitter, t);
                    }
                });
    }

    /**
     * Accepts an invitation to circleId by posting a one-element array that marks it joined, and
     * emits {status: reply array}.
     */
    public static void circleInviteJoinApi(ObservableEmitter<Map<Integer, Object>> emitter, int circleId, int senId, int recipientId) {

        Map<Integer, Object> hashMap = new HashMap<>();
        Api apiInterface = new ApiClient().getApi();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("joined", true);
        jsonObject.addProperty("sender", senId);
        jsonObject.addProperty("recipient", recipientId);
        jsonObject.addProperty("group", circleId);
        // The endpoint takes an array, so even a single acceptance is wrapped in one.
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(jsonObject);
        apiInterface.circleInviteJoinApi(PreferenceManager.getString("token"), PreferenceManager.getString("userId"),
                jsonArray).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {


                if (funCheckApiResponseStatus(response)) {
                    try {
                        // The reply is parsed as a JSON array; an object reply raises
                        // JSONException and goes to onError.
                        JSONArray jsonObjectRes = new JSONArray(response.body().toString());
                        if (Utilities.checkEmitterNotDispose(emitter)) {
                            hashMap.put(response.code(), jsonObjectRes);
                            emitter.onNext(hashMap);
                        }
                    } catch (JSONException e) {
                        funEmitterError(emitter, e);
                    }
                } else {
                    if (null != response.errorBody()) funThrowErrorBodyJsonObject(emitter, response, hashMap);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                funEmitterError(emitter, t);
            }
        });
    }

    /**
     * Reads the error body once, parses it as a JSON object and emits it as an ordinary value. A
     * body that is not JSON, or a read failure, goes to onError; nothing is logged.
     */
    private static void funThrowErrorBodyOnlyJsonNoLog(ObservableEmitter<JSONObject> emitter, Response<JsonElement> response) {

        String errorBodyJson;
        try {
            // The caller has checked errorBody() for null; string() consumes the body.
            errorBodyJson = response.errorBody().string();
            JSONObject errorJsonObject = new JSONObject(errorBodyJson);
            if (Utilities.checkEmitterNotDispose(emitter)) emitter.onNext(errorJsonObject);
        } catch (Exception e) {
            funEmitterError(emitter, e);
        }
    }

    /**
     * Like funThrowErrorBodyOnlyJsonNoLog, but it first writes the raw error text to the Realm log
     * under tmpFunName, and logs the exception message when parsing fails.
     */
    private static void funThrowErrorBodyOnlyJson(Realm realm, String tmpFunName, ObservableEmitter<JSONObject> emitter, Response<JsonElement> response) {

        String errorBodyJson;
        try {
            errorBodyJson = response.errorBody().string();
            // Logged before parsing, so even a body that is not JSON is kept.
            LogApi.addLog(realm, "", "", tmpFunName, "" + errorBodyJson);
            JSONObject errorJsonObject = new JSONObject(errorBodyJson);
            if (Utilities.checkEmitterNotDispose(emitter)) emitter.onNext(errorJsonObject);
        } catch (Exception e) {
            LogApi.addLog(realm, "", "", tmpFunName, "" + e.getLocalizedMessage());
            funEmitterError(emitter, e);
        }
    }

    /**
     * Map-emitting form of the error helper: it emits {status: errorJson}, so a 403 reply with
     * {"detail": "x"} arrives as {403: {"detail": "x"}}.
     */
    private static void funThrowErrorBodyJsonObject(ObservableEmitter<Map<Integer, Object>> emitter,
                                                    Response<JsonElement> response, Map<Integer, Object> hashMap) {

        String errorBodyJson;
        try {
            errorBodyJson = response.errorBody().string();
            JSONObject errorJsonObject = new JSONObject(errorBodyJson);
            if (Utilities.checkEmitterNotDispose(emitter)) {
                hashMap.put(response.code(), errorJsonObject);
                emitter.onNext(hashMap);
            }
        } catch (Exception e) {
            funEmitterError(emitter, e);
        }
    }

    /**
     * Map-emitting form that also logs: the raw body first, then any parse exception, under
     * tmpFunName.
     */
    private static void funThrowErrorBodyJsonObjectWithLog(Realm realm, String tmpFunName, ObservableEmitter<Map<Integer, Object>> emitter,
                                                           Response<JsonElement> response, Map<Integer, Object> hashMap) {

        String errorBodyJson;
        try {
            errorBodyJson = response.errorBody().string();
            LogApi.addLog(realm, "", "", tmpFunName, "" + errorBodyJson);
            JSONObject errorJsonObject = new JSONObject(errorBodyJson);
            if (Utilities.checkEmitterNotDispose(emitter)) {
                hashMap.put(response.code(), errorJsonObject);
                emitter.onNext(hashMap);
            }
        } catch (Exception e) {
            LogApi.addLog(realm, "", "", tmpFunName, "" + e.getLocalizedMessage());
            funEmitterError(emitter, e);
        }
    }

    /**
     * The success test for the JSON endpoints is status exactly 200 with a non-null body. Another
     * 2xx status fails it, and since Retrofit gives 2xx replies no error body, callers then emit
     * nothing.
     */
    public static boolean funCheckApiResponseStatus(Response<?> responseResult) {

        return responseResult.code() == 200 && responseResult.body() != null;
    }

    /**
     * Looser test used for the upload steps: any 2xx status with a parsed body.
     */
    private static boolean funCheckS3ApiResponseStatus(Response<?> responseResult) {

        return responseResult.isSuccessful() && responseResult.body() != null;
    }

    /**
     * Sends the error only while the subscriber is still attached, so a disposed stream never
     * receives it.
     */
    private static void funEmitterError(ObservableEmitter<?> emitter, Throwable throwable) {

        if (Utilities.checkEmitterNotDispose(emitter)) emitter.onError(throwable);
    }

    /**
     * Flattens each item's "recipient" object into a map of trimmed strings; nested values become
     * their JSON text through optString. A null or empty array gives an empty list.
     */
    private static List<Map<String, String>> funJoinedMemberArray(JSONArray memberList) {

        final List<Map<String, String>> arrayList = new ArrayList<>();

        if ((null != memberList && memberList.length() > 0)) {
            for (int i = 0; i < memberList.length(); i++) {
                JSONObject jsonObject = memberList.optJSONObject(i);
                // Each item must be an object with a "recipient" object, or the keys() call below
                // throws NullPointerException.
                JSONObject returnRecipient = jsonObject.optJSONObject("recipient");
                Iterator iterator = returnRecipient.keys();
                Map<String, String> fetchedMember = new HashMap<>();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    // trim() strips surrounding spaces, so " Ann " is stored as "Ann".
                    fetchedMember.put(key, returnRecipient.optString(key).trim());
                }
                arrayList.add(fetchedMember);
            }
        }
        return arrayList;
    }

    /**
     * Turns each object of the topic array into a map of trimmed string values, in array order;
     * every element must be an object.
     */
    private static List<Map<String, String>> funGetArrayOfTopics(JSONArray respJsonArray) {

        JSONObject jsonObject;
        final List<Map<String, String>> arrayList = new ArrayList<>();
        for (int arrayIndex = 0; arrayIndex < respJsonArray.length(); arrayIndex++) {
            jsonObject = respJsonArray.optJSONObject(arrayIndex);
            Iterator iterator = jsonObject.keys();
            Map<String, String> fetchedMember = new HashMap<>();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                fetchedMember.put(key, jsonObject.optString(key).trim());
            }
            arrayList.add(fetchedMember);
        }
        return arrayList;
    }

    /**
     * Applies a finished owner transfer to the stored circle in one transaction: the creator
     * becomes the new owner's id, the current user drops to "NORMAL" with role 40, and the new
     * owner joins any filter list. Realm rejects this call inside an open transaction.
     */
    private static void funUpdateFilterForCheifChange(Realm realm, RealmConversation realmConversation,
                                                      String selectedMemberJid, String userIdSelectedMember) {

        realm.executeTransaction(realm1 -> {
            // Stored as the user id string passed in, which the request also sent as created_by.
            realmConversation.setCreatedBy(userIdSelectedMember);
            realmConversation.setMemberRole("NORMAL");
            realmConversation.setRole(40);
            // A filter exists only when both the member string and the count are non-empty;
            // otherwise the filter is left alone.
            if (!realmConversation.getFilterMemberCount().isEmpty() && !realmConversation.getFilterMember().isEmpty()) {
                List<String> filteredCadminList = funGetFilteredArray(realmConversation.getFilterMember());
                if (!filteredCadminList.contains(selectedMemberJid)) {
                    filteredCadminList.add(selectedMemberJid);
                }
                funUpdateCircleFilterDb(realmConversation, filteredCadminList, !filteredCadminList.isEmpty());
            }
            ConversationApi.insertOrUpdate(realm1, realmConversation);
        });
    }

    /**
     * Clears the current user's admin and owner flags on their local membership, if present, then
     * queues a label -17 room command whose text is the new owner's jid.
     */
    private static void funUpdateSelfAndSendCommandForCheif(Realm realm, String selectedMemberJid, String serverCircleID, String jid) {

        // The membership is found by getUserName, while commands use getMyOriginalJid.
        final RealmGroupMember realmGroupMember = GroupMemberApi.getGroupMember
                (realm, serverCircleID, SocialChainApp.getUserName());
        if (null != realmGroupMember) {
            realm.executeTransaction(realm1 -> {
                realmGroupMember.setAdmin(false);
                realmGroupMember.setOwner(false);
            });
        }
        // The command is queued even when no local membership row was found.
        ChatData chatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(), selectedMemberJid,
                1, SocialChainApp.getMyOriginalJid(), SocialChainApp.getMyOriginalJid(), jid,
                -17, 2);
        chatData.setRoomName(serverCircleID);
        SocialChainApp.getMainJobManager().addJobInBackground
                (new ChatMessageJob(chatData));
    }

    /**
     * Writes a filter list into the row: the jids are joined with commas and the count is stored
     * as a string, so ["a", "b"] gives "a,b" and "2". An empty result clears both fields and turns
     * the filter off. The caller must hold a write transaction.
     */
    public static void funUpdateCircleFilterDb(RealmConversation realmConversation, List<String> filteredCadminList, boolean isUserAdded) {

        if (isUserAdded) {
            // List.toString gives "[a, b]"; stripping the brackets and the spaces after commas
            // matches the format funGetFilteredArray splits.
            String filterString = filteredCadminList.toString().replace("[", "")
                    .replace("]", "").replace(", ", ",");
            realmConversation.setFilterMember(filterString);
            realmConversation.setFilterMemberCount("" + filteredCadminList.size());
        } else {
            // Clearing both fields is what makes the non-empty checks elsewhere treat the filter
            // as absent.
            realmConversation.setFilterMember("");
            realmConversation.setFilterMemberCount("");
            realmConversation.setFilterApply(false);
        }
    }

    /**
     * Drops the removed member from an active filter list; if that empties it, the filter is
     * cleared and switched off.
     */
    private static void funUpdateFilterForRemoveMember(Realm realm, final RealmConversation realmConversation, String removedMemberJid) {

        if (!realmConversation.getFilterMemberCount().isEmpty() && !realmConversation.getFilterMember().isEmpty()) {
            List<String> filteredCadminList = funGetFilteredArray(realmConversation.getFilterMember());
            filteredCadminList.remove(removedMemberJid);
            realm.executeTransaction(realm1 -> funUpdateCircleFilterDb(realmConversation, filteredCadminList, !filteredCadminList.isEmpty()));
        }
    }


    /**
     * Handles the removed member's side. When the current user is the one removed, it only
     * unsubscribes push for the room; otherwise it queues a label -16 direct command to the
     * removed member naming the room.
     */
    private static void funSendRemoveMemberMsgToDm(String removedMemberJid, String jid, String serverCircleId) {

        // Compared with getUserName, the same identity funUpdateSelfAndSendCommandForCheif uses to
        // find the current user's membership.
        if (removedMemberJid.equals(SocialChainApp.getUserName())) {
            ChatUtils.subscribeOrUnsubscribeFirebase(jid, false);
        } else {
            ChatData chatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(), jid,
                    1, SocialChainApp.getMyOriginalJid(), SocialChainApp.getMyOriginalJid(),
                    removedMemberJid, -16, 1);
            chatData.setRoomName(serverCircleId);
            SocialChainApp.getMainJobManager().addJobInBackground
                    (new ChatMessageJob(chatData));
        }
    }

    /**
     * Splits a stored comma-joined filter string into a mutable list: "a,b" gives [a, b] and "a"
     * gives [a]. An empty string gives [""], which is why callers first check that the filter is
     * non-empty.
     */
    public static List<String> funGetFilteredArray(String filterMember) {

        // Sets the shared filter-update flag in Utilities on every call, even when the result is
        // not stored afterwards.
        Utilities.setIsFilterUpdate(true);
        List<String> filteredCadminList = new ArrayList<>();
        // Lower-casing does not change whether a comma is present; the result is an ArrayList, so
        // callers can add and remove items.
        if (filterMember.toLowerCase().contains(",")) {
            filteredCadminList.addAll(Arrays.asList(filterMember.split(",")));
        } else {
            filteredCadminList.add(filterMember);
        }
        return filteredCadminList;
    }

    /**
     * Stores the filter list, reusing an open transaction because Realm rejects a nested
     * executeTransaction.
     */
    private static void funUpdateFilterInDb(Realm realm, RealmConversation realmConversation, List<String> filteredCadminList) {

        // True when called from inside another write, as happens when a caller already holds a
        // transaction.
        if (realm.isInTransaction()) {
            funUpdateCircleFilterDb(realmConversation, filteredCadminList, !filteredCadminList.isEmpty());
        } else {
            realm.executeTransaction(realm1 ->
                    funUpdateCircleFilterDb(realmConversation, filteredCadminList, !filteredCadminList.isEmpty()));
        }
    }

    /**
     * Removes new moderators from an active filter list and saves it; entries that are not in the
     * list are skipped.
     */
    private static void funUpdateFilterForMultiModerator(Realm realm, RealmConversation realmConversation,
                                                         List<String> selectModeratorList) {

        if (!realmConversation.getFilterMemberCount().isEmpty() && !realmConversation.getFilterMember().isEmpty()) {
            List<String> filteredCadminList = funGetFilteredArray(realmConversation.getFilterMember());
            for (String userJid : selectModeratorList) {
                filteredCadminList.remove(userJid);
            }
            funUpdateFilterInDb(realm, realmConversation, filteredCadminList);
        }
    }

    /**
     * In one transaction, marks each listed member as moderator and not admin; jids with no local
     * row are skipped.
     */
    private static void funUpdateMultiModeratorTrue(Realm realm, List<String> selectModeratorList, String serverCircleId) {

        realm.executeTransaction(realm1 -> {
            for (String userJid : selectModeratorList) {
                RealmGroupMember realmGroupMember = GroupMemberApi.getGroupMember(realm1, serverCircleId, userJid);
                if (null != realmGroupMember) {
                    realmGroupMember.setAdmin(false);
                    realmGroupMember.setModerator(true);
                }
            }
        });
    }

    /**
     * Each entry is a moderator body: is_moderator true, the other flags false, and role 30.
     */
    private static JsonArray funGetJsonArrayForMultiModerator(List<String> selectModeratorList) {

        JsonArray userArray = new JsonArray();
        for (String jid : selectModeratorList) {
            JsonObject jsonObjectUsers = new JsonObject();
            jsonObjectUsers.addProperty("connected", jid);
            jsonObjectUsers.addProperty("is_admin", false);
            jsonObjectUsers.addProperty("is_owner", false);
            jsonObjectUsers.addProperty("is_moderator", true);
            jsonObjectUsers.addProperty("role", 30);
            userArray.add(jsonObjectUsers);
        }
        return userArray;
    }

    /**
     * Each entry is an admin body: is_admin true, is_owner false and role 20.
     */
    private static JsonArray funGeyJsonArrayForMultipleAdmin(List<String> selectCadminList) {

        JsonArray userArray = new JsonArray();
        for (String userJid : selectCadminList) {
            JsonObject jsonObjectUsers = new JsonObject();
            jsonObjectUsers.addProperty("connected", userJid);
            jsonObjectUsers.addProperty("is_admin", true);
            jsonObjectUsers.addProperty("is_owner", false);
            jsonObjectUsers.addProperty("role", 20);
            userArray.add(jsonObjectUsers);
        }
        return userArray;
    }

    /**
     * Sets the admin flag for each listed member in one transaction, skipping jids with no local
     * row; it must not be called inside an open transaction.
     */
    private static void funUpdateMemberForMultiAdminDb(Realm realm, List<String> selectCadminList, String serverCircleId) {

        realm.executeTransaction(realm1 -> {
            for (String userJid1 : selectCadminList) {
                RealmGroupMember realmGroupMember1 = GroupMemberApi.getGroupMember(realm1, serverCircleId, userJid1);
                if (null != realmGroupMember1)
                    realmGroupMember1.setAdmin(true);
            }
        });
    }

    /**
     * Appends newly promoted admins to an active filter list without adding duplicates, then saves
     * it.
     */
    private static void funUpdateFilterForMultiAdmin(Realm realm, RealmConversation realmConversation, List<String> selectCadminList) {

        if (!realmConversation.getFilterMemberCount().isEmpty() && !realmConversation.getFilterMember().isEmpty()) {
            List<String> filteredCadminList = funGetFilteredArray(realmConversation.getFilterMember());
            for (String userJid : selectCadminList) {
                if (!filteredCadminList.contains(userJid)) {
                    filteredCadminList.add(userJid);
                }
            }
            funUpdateFilterInDb(realm, realmConversation, filteredCadminList);
        }
    }

    /**
     * Sets the member's default-admin flag to the opposite of isExecutiveAdmin, reusing an open
     * transaction when there is one; a missing member is skipped.
     */
    private static void funUpdateMemberForExecutiveAdmin(Realm realm, String serverCircleId, String jid, Boolean isExecutiveAdmin) {

        final RealmGroupMember realmGroupMember = GroupMemberApi.getGroupMember(realm, serverCircleId, jid);
        if (null != realmGroupMember) {
            if (realm.isInTransaction()) {
                realmGroupMember.setDefaultAdmin(!isExecutiveAdmin);
            } else {
                realm.executeTransaction(realm1 -> realmGroupMember.setDefaultAdmin(!isExecutiveAdmin));
            }
        }
    }

    /**
     * Flips the member's moderator flag to the opposite of the prior state; rows that are missing
     * or invalid are skipped.
     */
    private static void funUpdateMemberForModerator(Realm realm, String serverCircleId, String jid, Boolean isModerator) {

        final RealmGroupMember realmGroupMember = GroupMemberApi.getGroupMember(realm, serverCircleId, jid);
        if (DBUtils.checkRealmObjectValid(realmGroupMember)) {
            realm.executeTransaction(realm1 -> realmGroupMember.setModerator(!isModerator));
        }
    }

    /**
     * Flips the member's admin flag to the opposite of the prior state; rows that are missing or
     * invalid are skipped.
     */
    private static void funUpdateMemberForAdmin(Realm realm, String serverCircleId, String jid, Boolean isAdmin) {

        final RealmGroupMember realmGroupMember = GroupMemberApi.getGroupMember(realm, serverCircleId, jid);
        if (DBUtils.checkRealmObjectValid(realmGroupMember)) {
            realm.executeTransaction(realm1 -> realmGroupMember.setAdmin(!isAdmin));
        }
    }

    /**
     * Deletes the member's local row in its own transaction when it is still valid.
     */
    private static void funDeleteMemberForRemoveMember(Realm realm, String serverCircleId, String jid) {

        final RealmGroupMember realmGroupMember = GroupMemberApi.getGroupMember(realm, serverCircleId, jid);
        if (DBUtils.checkRealmObjectValid(realmGroupMember)) {
            realm.executeTransaction(realm1 -> realmGroupMember.deleteFromRealm());
        }
    }

    /**
     * Keeps an active filter list in step with an admin toggle: demoting (isAdmin true) removes
     * the jid, while promoting adds it once.
     */
    private static void funUpdateFilterForAdmin(Realm realm, RealmConversation realmConversation, Boolean isAdmin, String jid) {

        if (!realmConversation.getFilterMemberCount().isEmpty() && !realmConversation.getFilterMember().isEmpty()) {
            List<String> filteredCadminList = funGetFilteredArray(realmConversation.getFilterMember());
            if (Boolean.TRUE.equals(isAdmin)) {
                filteredCadminList.remove(jid);
            } else {
                if (!filteredCadminList.contains(jid)) {
                    filteredCadminList.add(jid);
                }
            }
            funUpdateFilterInDb(realm, realmConversation, filteredCadminList);
        }
    }

    /**
     * Maps the executive-admin toggle to a value: with needBubbleLable true it returns the command
     * label, -26 or -25; otherwise the body role, 40 or 0, each by isExecutiveAdmin true or false.
     * A null argument counts as false.
     */
    private static int funGetlRoleOfExecutiveAdmin(Boolean isExecutiveAdmin, boolean needBubbleLable) {

        if (needBubbleLable) {
            return Boolean.TRUE.equals(isExecutiveAdmin) ? -26 : -25;
        } else {
            return Boolean.TRUE.equals(isExecutiveAdmin) ? 40 : 0;
        }
    }

    /**
     * With needBubbleLable true it returns -24 for a current moderator and -23 otherwise; without
     * it, role 40 or 30. A null argument counts as false.
     */
    private static int funGetRoleOfAddRemoveModerator(Boolean isModerator, boolean needBubbleLable) {

        if (needBubbleLable) {
            return Boolean.TRUE.equals(isModerator) ? -24 : -23;
        } else {
            return Boolean.TRUE.equals(isModerator) ? 40 : 30;
        }
    }

    /**
     * With needBubbleLable true it returns -13 for a current admin and -12 otherwise; without it,
     * role 40 or 20. A null argument counts as false.
     */
    private static int funGetRoleOfAddRemoveAdmin(Boolean isAdmin, boolean needBubbleLable) {

        if (needBubbleLable) {
            return Boolean.TRUE.equals(isAdmin) ? -13 : -12;
        } else {
            return Boolean.TRUE.equals(isAdmin) ? 40 : 20;
        }
    }

    /**
     * Stores a preview row for a circle reached by link or discovery, then emits the parsed reply.
     * A new row gets role 50 and is marked not joined; an existing row is left as is, though its
     * permissions are refreshed. Replies without "room_id" are emitted untouched.
     */
    private static void funResponseOfCircleByLink(Realm realm, String response, ObservableEmitter<JSONObject> emitter) throws JSONException {

        // With a null or closed realm it returns before parsing or emitting, so the subscriber
        // gets nothing.
        if (!(null != realm && !realm.isClosed())) {
            return;
        }
        JSONObject jsonObjRes = new JSONObject(response);
        if (jsonObjRes.has("room_id")) {
            // Only a circle with no local row is written, so a joined circle keeps its role and
            // membership.
            if (ConversationApi.getConversation(realm, jsonObjRes.optString("room_id")) == null) {
                RealmConversation realmConversation = new RealmConversation(jsonObjRes.optString("room_id"),
                        jsonObjRes.optString("name"), 2);
                realmConversation.setJoinCircleTime(new Date().getTime());
                realmConversation.setLastMessageTime(new Date().getTime());
                realmConversation.setExistInCircle(false);
                realmConversation.setMemberRole("");
                // The user is not a member yet, so the row is marked not joined with no member
                // role and role 50.
                realmConversation.setRole(50);
                realmConversation.setSubCircleCount(jsonObjRes.optInt("subcircle_count"));
                realmConversation.setParentID(ChatUtils.notNullString(jsonObjRes.optString("parentId"), ""));
                realmConversation.setCircleExitStatus(jsonObjRes.optString("user_exit"));
                realmConversation.setCircleType(jsonObjRes.optString("circle_type"));
                realmConversation.setCircleInviteLink(jsonObjRes.optString("link"));
                realmConversation.setGroupMemberCount(jsonObjRes.optInt("groupusers_count"));
                realmConversation.setAvatar(jsonObjRes.optString("image"));
                realmConversation.setCreatedBy(jsonObjRes.optString("created_by"));
                realmConversation.setStatus(jsonObjRes.optString("description"));
                realmConversation.setServerCircleId(jsonObjRes.optString("id"));
                realmConversation.setPrivacy(jsonObjRes.optString("privacy"));
                realmConversation.setPermission(jsonObjRes.optBoolean("permission"));
                realmConversation.setPinMessageId(jsonObjRes.optString("pin_message_id"));
                realmConversation.setPinMessageText(jsonObjRes.optString("pin_message_text"));
                realmConversation.setGenesisId(jsonObjRes.optInt("gensis_circle_id"));
                realmConversation.setMyLevel(jsonObjRes.optInt("level"));
                realmConversation.setMaxLevel(jsonObjRes.optInt("max_level"));
                realmConversation.setIsModeration(jsonObjRes.optInt("circle_moderation"));
                realmConversation.setMuteConversation(realmConversation.getMuteConversation());
                realmConversation.setPinConversation(realmConversation.isPinConversation());
                ConversationApi.insertOrUpdate(realm, realmConversation);
            }
            // Runs for known and new circles alike, keeping permission levels current either way.
            addRolePermission(realm, jsonObjRes);
        }
        if (Utilities.checkEmitterNotDispose(emitter)) emitter.onNext(jsonObjRes);
    }

    /**
     * Emits the upload outcome string, which is empty when the upload failed; see uploadProfile.
     */
    private static void funEmitterForS3Url(ObservableEmitter<String> emitter, String urlValu) {

        if (Utilities.checkEmitterNotDispose(emitter)) emitter.onNext(urlValu);
    }

    /**
     * For each member the create reply marks is_default_admin, queues a label -15 direct command
     * that names that member by mobile number. The reply must contain a "groupusers" array.
     */
    private static void funSendCommandMsgCreateNewCircle(JSONObject jsonObject, String serverCircleId) {

        JSONArray userArray = jsonObject.optJSONArray("groupusers");
        for (int i = 0; i < userArray.length(); i++) {
            JSONObject userObj = userArray.optJSONObject(i);
            // Entries that are not objects, or that lack the flag, are skipped.
            if (null != userObj && userObj.optBoolean("is_default_admin")) {
                ChatData chatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(),
                        userObj.optString("mobile_number"), 1, SocialChainApp.getMyOriginalJid(),
                        SocialChainApp.getMyOriginalJid(), userObj.optString("mobile_number"),
                        -15, 1);
                chatData.setRoomName(serverCircleId);
                SocialChainApp.getMainJobManager().addJobInBackground
                        (new ChatMessageJob(chatData));
            }
        }
    }

    /**
     * Only a non-empty avatar from the reply replaces the conversation's current one.
     */
    private static void funUpdateAvatarIfNew(RealmConversation conversation, String avatar) {

        if (!avatar.isEmpty()) conversation.setAvatar(avatar);
    }

    /**
     * An empty parentID leaves the new conversation without a parent.
     */
    private static void funUpdateParentForNewCircle(RealmConversation conversation, String parentID) {

        if (!parentID.isEmpty())
            conversation.setParentID(ChatUtils.notNullString(parentID, ""));
    }

    /**
     * Top-level circles send no "parentId" key, rather than an empty one.
     */
    private static void funAddParentInJsonObject(JsonObject jsonObject, String parentID) {

        if (!parentID.isEmpty())
            jsonObject.addProperty("parentId", parentID);
    }

}
