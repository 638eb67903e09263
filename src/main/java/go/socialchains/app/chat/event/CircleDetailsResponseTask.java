/*
 * Applies a circle details JSON response to the stored conversation for its room inside one Realm
 * transaction, and may then add an info message and queue a notify job. doInBackground opens a
 * Realm instance under a random request ID and finds or creates the RealmConversation for room_id.
 * It copies the response fields onto that conversation and, for some bubble types, edits the
 * stored filter member list using the message text and sender JID. The conversation is then saved
 * with ConversationApi.insertOrUpdate. Only when the user is marked as existing in the circle does
 * it add an info message and call funAddMemberCircleNotify, and the Realm instance is closed in
 * finally on every path.
 */
package go.socialchains.app.chat.event;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.base.ServerApi;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.LogApi;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.apis.RolePermissionApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.jobs.AddMemberCircleNotifyJob;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.manager.SecurePrefsManager;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleDetailsResponseTask extends AsyncTaskThread<Void, Void> {
    /**
     * Raw JSON body of the circle details response, parsed in doInBackground; it is read for
     * room_id, id and the circle fields.
     */
    String response;
    /**
     * Event code that picks the branches: -15 can mark the user back into the circle and is the
     * only value that can queue the notify job, -12, -13, -16 and -17 edit the filter member list,
     * and a listed set of values suppresses the info message.
     */
    int bubbleType;
    /**
     * Removed from the filter list for bubble type -17, and passed to the info message and the
     * notify job.
     */
    String senderJid;
    /**
     * Event text: split on ", " into names for types -15 and -12, compared against
     * CIRCLE_UPDATE_ACTION_MODERATION, and passed into the info message.
     */
    String message;

    public CircleDetailsResponseTask(String response, int bubbleType, String senderJid, String message) {
        this.response = response;
        this.bubbleType = bubbleType;
        this.senderJid = senderJid;
        this.message = message;
    }

    @Override
    public Void doInBackground(Void... voids) {
        // The random ID pairs this getInstance call with the closeInstance call in finally.
        final String requestID = UUID.randomUUID().toString();
        Realm mRealm = null;
        try {
            mRealm = RealmUtils.getInstance(requestID, getClass().getName());
            // Parsing comes before any transaction begins, so a malformed response reaches the
            // JSONException handler without writing anything.
            JSONObject jsonObject = new JSONObject(response);
            if (mRealm != null && !mRealm.isClosed()) {
                // Joins a transaction already open on this instance instead of beginning a second
                // one; the matching commit is at the end of this block.
                if (!mRealm.isInTransaction()) {
                    mRealm.beginTransaction();
                }
                boolean isExistingConversation = true;
                String jsonObjectRoomID = jsonObject.optString("room_id");
                String circleId = jsonObject.optString("id");
                RealmConversation mConversationObject = ConversationApi.getConversation(mRealm, jsonObjectRoomID);

                // For an unknown room, it subscribes to the room's Firebase topic and builds a new
                // conversation marked as in the circle, with the current time as its last message
                // time.
                if (mConversationObject == null) {
                    ChatUtils.subscribeOrUnsubscribeFirebase(jsonObjectRoomID, true);
                    mConversationObject = new RealmConversation(jsonObjectRoomID);
                    mConversationObject.setLastMessageTime(new Date().getTime());
                    mConversationObject.setExistInCircle(true);
                    isExistingConversation = false;
                } else if (mConversationObject.isValid() && Boolean.FALSE.equals(mConversationObject.getExistInCircle()) && bubbleType == -15) {
                    ArrayList<String> arrayList = new ArrayList<>();
                    if (!message.isEmpty()) {
                        arrayList.addAll(Arrays.asList(message.split(", ")));
                    }
                    if (arrayList.contains(SocialChainApp.getUserName())) {
                        ChatUtils.subscribeOrUnsubscribeFirebase(jsonObjectRoomID, true);
                        mConversationObject.setExistInCircle(true);
                    }
                }

                // A new object is always filled, but a stored one only while it is still valid,
                // because fields of a deleted Realm object cannot be set.
                if (!isExistingConversation || mConversationObject.isValid()) {
                    mConversationObject.setName(jsonObject.optString("name"));
                    mConversationObject.setCircleInviteLink(jsonObject.optString("link"));
                    mConversationObject.setStatus(jsonObject.optString("description"));
                    mConversationObject.setGroupMemberCount(jsonObject.optInt("groupusers_count"));
                    mConversationObject.setAvatar(jsonObject.optString("image"));
                    mConversationObject.setServerCircleId(circleId);
                    mConversationObject.setConversationType(2);
                    mConversationObject.setCircleType(jsonObject.optString("circle_type"));
                    mConversationObject.setPrivacy(jsonObject.optString("privacy"));
                    mConversationObject.setPermission(jsonObject.optBoolean("permission"));
                    mConversationObject.setPinMessageId(jsonObject.optString("pin_message_id"));
                    mConversationObject.setPinMessageText(jsonObject.optString("pin_message_text"));
                    mConversationObject.setCreatedBy(jsonObject.optString("created_by"));
                    mConversationObject.setTotalAdmin(jsonObject.optInt("groupadmins_count"));
                    mConversationObject.setRole(jsonObject.optInt("role"));
                    mConversationObject.setSubCircleCount(jsonObject.optInt("subcircle_count"));
                    mConversationObject.setParentID(ChatUtils.notNullString(jsonObject.optString("parentId"), ""));
                    mConversationObject.setGenesisId(jsonObject.optInt("gensis_circle_id"));
                    mConversationObject.setMyLevel(jsonObject.optInt("level"));
                    mConversationObject.setMaxLevel(jsonObject.optInt("max_level"));
                    mConversationObject.setIsModeration(jsonObject.optInt("circle_moderation"));
                    // The role is resolved in two steps so that is_owner overrides is_admin: owner
                    // gives ROLE_OWNER, otherwise admin gives ADMIN, otherwise NORMAL.
                    mConversationObject.setMemberRole(jsonObject.optBoolean("is_admin") ? "ADMIN" : "NORMAL");
                    mConversationObject.setMemberRole(jsonObject.optBoolean("is_owner") ? "ROLE_OWNER" : mConversationObject.getMemberRole());
                    mConversationObject.setMuteConversation(mConversationObject.getMuteConversation());
                    mConversationObject.setPinConversation(mConversationObject.isPinConversation());
                    mConversationObject.setHierarchy(jsonObject.optBoolean("hierarchy"));
                    mConversationObject.setTotalSubCircleCount(jsonObject.optInt("total_count"));
                    // Topics, websites and role permissions come from the same response;
                    // addRolePermission runs first so the lookup on the next line can find the row
                    // by circleId.
                    ServerApi.funAddTopicInCircle(mConversationObject, jsonObject);
                    ServerApi.funAddWebSitesInCircle(mConversationObject, jsonObject);
                    ServerApi.addRolePermission(mRealm, jsonObject);
                    mConversationObject.setRealmRolePermission(RolePermissionApi.getRolePermission(mRealm, circleId));

                    // Membership changes update the stored filter member list
                    if ((bubbleType == -16 || bubbleType == -12 ||
                            bubbleType == -13 || bubbleType == -17) &&
                            (!mConversationObject.getFilterMemberCount().isEmpty() && !mConversationObject.getFilterMember().isEmpty())) {
                        // Runs only when a filter is already stored (its count and member strings
                        // are non-empty); the list is parsed from that stored string and edited
                        // here.
                        List<String> filterMemberArrayList = ServerApi.funGetFilteredArray(mConversationObject.getFilterMember());

                        // Types -12 and -17 add names without duplicates (for -12, possibly
                        // several joined by ", "), and -17 then drops the sender JID; -13 and -16
                        // remove the whole message as one name.
                        if (bubbleType == -12 || bubbleType == -17) {
                            if (bubbleType == -12 && message.contains(", ")) {
                                String[] temp = message.split(", ");
                                for (String s : temp) {
                                    if (!filterMemberArrayList.contains(s)) {
                                        filterMemberArrayList.add(s);
                                    }
                                }
                            } else {
                                if (!filterMemberArrayList.contains(message)) {
                                    filterMemberArrayList.add(message);
                                }
                            }

                            if (bubbleType == -17) {
                                filterMemberArrayList.remove(senderJid);
                            }
                        } else {
                            filterMemberArrayList.remove(message);
                        }

                        JSONArray jsonArray = jsonObject.optJSONArray("groupusers");
                        boolean isAdminExist = false;
                        // Looks for the current user among the returned groupusers entries by
                        // mobile_number.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (jsonArray.optJSONObject(i).optString("mobile_number").equals(SocialChainApp.getUserName())) {
                                isAdminExist = true;
                                break;
                            }
                        }
                        // count is how far the filter list exceeds the returned members, adding
                        // one for the user when absent; for example, 5 filter entries, 3 group
                        // users and the user absent give 5 - (3 + 1) = 1, so the flag passed is
                        // true.
                        int count;
                        if (!isAdminExist)
                            count = filterMemberArrayList.size() - (jsonArray.length() + 1);
                        else
                            count = filterMemberArrayList.size() - jsonArray.length();

                        if (count <= 0) {
                            ServerApi.funUpdateCircleFilterDb(mConversationObject, filterMemberArrayList, false);
                        } else {
                            ServerApi.funUpdateCircleFilterDb(mConversationObject, filterMemberArrayList, true);
                        }
                    }

                    // Saves the new or edited conversation before any message is built, still
                    // inside the open transaction.
                    ConversationApi.insertOrUpdate(mRealm, mConversationObject);
                    if (Boolean.TRUE.equals(mConversationObject.getExistInCircle())) {
                        // Adds an info message for every bubble type except the listed ones and
                        // the moderation update text, passing the sender, the stored username and
                        // the circle name to buildInfoMessage.
                        if (bubbleType != -1 && bubbleType != -15 &&
                                bubbleType != -16 && bubbleType != -18 &&
                                bubbleType != -12 && bubbleType != -13 &&
                                bubbleType != -17 && bubbleType != -23 &&
                                bubbleType != -24 && bubbleType != -25 &&
                                bubbleType != -26 && !(message.equals("CIRCLE_UPDATE_ACTION_MODERATION"))) {
                            MessageApi.addChatMessage(mRealm, MessageApi.buildInfoMessage(mRealm, jsonObjectRoomID, bubbleType, message, senderJid, SecurePrefsManager.Companion.getInstance(SocialChainApp.getContext()).getString("username"), jsonObject.optString("name")));
                        }
                        funAddMemberCircleNotify(jsonObjectRoomID, mConversationObject.getRole());
                    }
                }
                // Commits whatever was begun or joined above; if an exception escapes earlier,
                // this commit is skipped.
                if (mRealm.isInTransaction()) {
                    mRealm.commitTransaction();
                }
            }
        } catch (JSONException e) {
            // Logs the failure through LogApi under this class name.
            LogApi.addLog(mRealm, "", "", CircleDetailsResponseTask.class.getSimpleName(), e.getLocalizedMessage() + "");
            e.printStackTrace();
        } finally {
            RealmUtils.closeInstance(mRealm, requestID, getClass().getName());
        }
        return null;
    }

    /**
     * Queues an AddMemberCircleNotifyJob only for bubble type -15 with a non-zero role; for
     * example, role 0 with -15 returns early, role 1 queues the job, and any other type returns.
     */
    private void funAddMemberCircleNotify(String roomID, int myRole) {
        if (bubbleType != -15 || (bubbleType == -15 && myRole == 0))
            return;
        SocialChainApp.getMainJobManager().addJobInBackground(new AddMemberCircleNotifyJob(bubbleType, roomID, senderJid));
    }
}
