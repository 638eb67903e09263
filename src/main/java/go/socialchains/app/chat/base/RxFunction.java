/*
 * Wraps chat work as RxJava Observables that callers subscribe to. A few methods read and write
 * conversations and group members in Realm directly, using the private helpers for names and
 * avatars, and two hand a file path to FileUtils for upload. Most pass their emitter to a
 * ServerApi call or a background task, which then decides what to emit and when. Observable.create
 * is cold, so each lambda body runs once per subscription, on the thread where subscribe happens;
 * subscribing twice repeats the request or the database write. Realm instances passed in are used
 * inside those lambdas, so the subscription must run on a thread where that Realm instance may be
 * used.
 */
package go.socialchains.app.chat.base;

import android.os.Handler;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.GroupMemberApi;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.db.groupMember.RealmGroupMember;
import go.socialchains.app.chat.db.rolePermission.RealmRolePermission;
import go.socialchains.app.chat.event.DeleteChatDataTask;
import go.socialchains.app.chat.event.GetWedPreviewTask;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.FileUtils;
import go.socialchains.app.helper.Utilities;

import io.github.ponnamkarthik.richlinkpreview.MetaData;
import io.reactivex.Observable;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;

public class RxFunction {

    /**
     * The private constructor keeps the class from being instantiated, so every member is reached
     * statically.
     */
    private RxFunction() {
    }

    /**
     * Function used for updating the uers image for conversation
     *
     * @param threadRealm      User conversation realm object
     * @param conversationMain Conversation object which we are uodate the profile date
     * @param avatarString     Avatar URL of the user that is downloaded from server
     */

    private static void funUpdateAddConvAvatar(Realm threadRealm, RealmConversation conversationMain, String avatarString) {
        // Realm cannot begin a transaction while one is already open on the same instance. When
        // the caller is already inside a transaction, the setter runs directly; otherwise it is
        // wrapped in executeTransaction so the managed object may be written.
        if (threadRealm.isInTransaction()) {
            // The avatar is filled in only when the stored one is null or empty, so an existing
            // avatar is kept even if the server sends a different URL. The value is stored as
            // given, untrimmed, unlike the trimmed value used for new conversations.
            if (ChatUtils.checkStringIsNullOrEmpty(conversationMain.getAvatar())) {
                conversationMain.setAvatar(avatarString);
            }
        } else {
            threadRealm.executeTransaction(realm -> {
                if (ChatUtils.checkStringIsNullOrEmpty(conversationMain.getAvatar())) {
                    conversationMain.setAvatar(avatarString);
                }
            });
        }
    }

    /**
     * Function used for get the user name for one to one chat
     *
     * @param recipientRegisteredJid given uer id of the user
     * @param name                   name of the conversation
     * @return return the user name
     */

    private static String funGetConvName(String recipientRegisteredJid, String name) {
        // Falls back to the jid when the name is empty, e.g. name "" with jid "x" gives "x". A
        // null name is not handled here and throws on isEmpty.
        return name.isEmpty() ? recipientRegisteredJid : name;
    }

    private static String funGetConvAvtar(String avatar) {
        // Null becomes an empty string and surrounding whitespace is removed, so " a.png " is
        // stored as "a.png".
        return avatar != null ? avatar.trim() : "";
    }

    /**
     * Function used for add user images in db main conversation
     *
     * @param realmInstance          Realm instance holding the conversations
     * @param recipientRegisteredJid User id of the user
     * @param name                   User name of the chat conversation
     * @param avatar                 Avatar of the user that downloaded from server
     * @param contactType            Contact type of the user
     * @return Observable of boolean if added
     */

    public static Observable<Boolean> addConversation(Realm realmInstance, String recipientRegisteredJid, String name, String avatar, int contactType) {
        return Observable.create(emitter -> {
            // The lookup comes first so an existing conversation keeps its settings, such as mute
            // and pin, and only has its avatar topped up.
            RealmConversation realmConversation = ConversationApi.getConversation(realmInstance, recipientRegisteredJid);
            if (realmConversation == null) {
                // A new conversation takes its name from funGetConvName, stores the jid again as
                // mobile number and starts with mute and pin switched off.
                realmConversation = new RealmConversation(recipientRegisteredJid, funGetConvName(recipientRegisteredJid, name), 1);
                realmConversation.setContactType(contactType);
                realmConversation.setAvatar(funGetConvAvtar(avatar));
                realmConversation.setMobileNumber(recipientRegisteredJid);
                realmConversation.setMuteConversation(false);
                realmConversation.setPinConversation(false);
                ConversationApi.insertOrUpdate(realmInstance, realmConversation);
            } else {
                // This helper is passed the raw avatar, not the trimmed value used in the branch
                // above.
                funUpdateAddConvAvatar(realmInstance, realmConversation, avatar);
            }
            // True is emitted in both branches, so the value does not tell the subscriber whether
            // a row was created or an existing one was kept.
            if (Utilities.checkEmitterNotDispose(emitter))
                emitter.onNext(true);
        });
    }


    /**
     * Function used for uploading images of profile
     *
     * @param path Path of the images which is needed upload to s3
     * @return Observable of String
     */
    public static Observable<String> uploadImage(String path) {
        return Observable.create(emitter -> {
            // The false flag selects the profile-image path of
            // FileUtils.updateCircleProfileAndLogs; uploadLogS3RX makes the same call with true.
            // The returned URL is emitted unchanged.
            String imageUrl = FileUtils.updateCircleProfileAndLogs(path, false);
            if (Utilities.checkEmitterNotDispose(emitter))
                emitter.onNext(imageUrl);
        });
    }

    /**
     * Like the ServerApi wrappers after it, this body only forwards the Realm, the emitter and the
     * arguments; whether and when onNext, onError or onComplete happen is decided inside
     * ServerApi.
     */
    public static Observable<JSONObject> updateCircleDetailsRX(Realm appRealm, String jid, String updateCircleAction) {
        return Observable.create(
                emitter -> ServerApi.updateCircleDetails(appRealm, emitter, jid, updateCircleAction));
    }

    public static Observable<JSONObject> addMemberRX(Realm appRealm, String jid, List<String> participants) {
        return Observable.create(
                emitter -> ServerApi.addMemberInCircle(appRealm, emitter, jid, participants));
    }

    public static Observable<JSONObject> getOnlyGroupDetailsByLinkRX(Realm appRealm, String naturalName) {
        return Observable.create(
                emitter -> ServerApi.getOnlyGroupDetailsByLink(appRealm, emitter, naturalName));
    }

    public static Observable<JSONObject> getOnlyGroupDetailsByDiscoverRX(Realm appRealm, String circleId) {
        return Observable.create(
                emitter -> ServerApi.getOnlyGroupDetailsByDiscover(appRealm, emitter, circleId));
    }

    public static Observable<JSONObject> updateCircleDetailsAndJoin(Realm appRealm,
                                                                    String serverCircleId,
                                                                    String circleName,
                                                                    int createdBy,
                                                                    JsonArray userArray) {
        return Observable.create(
                emitter -> ServerApi.updateCircleDetailsAndJoin(appRealm, emitter, serverCircleId, circleName, createdBy, userArray));
    }

    public static Observable<JSONObject> addRemoveAdminRX(Realm appRealm, RealmConversation realmConversation, String jid,
                                                          Boolean isAdmin, Boolean isOwner) {
        return Observable.create(
                emitter -> ServerApi.addRemoveAdmin(appRealm, emitter, realmConversation, jid, isAdmin, isOwner));
    }

    public static Observable<JSONObject> addRemoveModeratorRX(Realm appRealm, RealmConversation realmConversation, String recipientRegisterJid,
                                                              Boolean status) {
        return Observable.create(
                emitter -> ServerApi.addRemoveModerator(appRealm, emitter, realmConversation, recipientRegisterJid, status));
    }

    public static Observable<JSONObject> addRemoveExecutiveAdminRX(Realm appRealm, RealmConversation realmConversation, String recipientRegisterJid,
                                                                   Boolean status) {
        return Observable.create(
                emitter -> ServerApi.addRemoveExecutiveAdmin(appRealm, emitter, realmConversation, recipientRegisterJid, status));
    }

    public static Observable<JSONObject> addMultipleAdminRX(Realm appRealm, RealmConversation realmConversation, List<String> selectedJid) {
        return Observable.create(
                emitter -> ServerApi.addMultipleAdmin(appRealm, emitter, realmConversation, selectedJid));
    }

    public static Observable<JSONObject> addMultipleModeratorRX(Realm appRealm, RealmConversation realmConversation, List<String> recipientRegisterJid) {
        return Observable.create(
                emitter -> ServerApi.addMultipleModerator(appRealm, emitter, realmConversation, recipientRegisterJid));
    }

    /**
     * The Observable type here is Boolean rather than JSONObject, so ServerApi.deleteGroup must
     * emit Booleans through this emitter.
     */
    public static Observable<Boolean> deleteGroupRX(Realm appRealm, String serverCircleId, String jid, int genesisId) {
        return Observable.create(
                emitter -> ServerApi.deleteGroup(appRealm, emitter, serverCircleId, jid, genesisId));
    }

    public static Observable<JSONObject> deleteHierarchyGroupRX(Realm appRealm, String serverCircleId, String jid) {
        return Observable.create(
                emitter -> ServerApi.deleteHierarchyGroup(appRealm, emitter, serverCircleId, jid));
    }

    public static Observable<JSONObject> createNewCircleRX(Realm appRealm, String circleName, String imageUrl, String privacy, String link,
                                                           String topicId, String subTopicId, String subSubTopicId, String description, String parentId,
                                                           List<String> websiteList, int circleType) {
        return Observable.create(
                emitter -> ServerApi.createNewCircle(appRealm, emitter, circleName, imageUrl, privacy, link, topicId, subTopicId,
                        subSubTopicId, description, parentId, websiteList, circleType));
    }

    /**
     * No Realm is involved; only the message id and the action string reach the server call.
     */
    public static Observable<Boolean> postingMessageActions(final String messageId, final String action) {
        return Observable.create(
                emitter -> ServerApi.postingMessageActionsToServer(emitter, messageId, action));
    }

    public static Observable<JSONObject> reportMessageActions(final List<String> messageIds) {
        return Observable.create(
                emitter -> ServerApi.reportMessageActionsToServer(emitter, messageIds));
    }

    /**
     * The caller builds the Retrofit call, and this method passes it through unchanged together
     * with the emitter.
     */
    public static Observable<JSONObject> getPlatFormUser(Call<JsonElement> call) {
        return Observable.create(
                emitter -> ServerApi.getPlatFormUser(emitter, call));
    }

    public static Observable<JSONObject> getPlatFormUserPagination(String endPoint) {
        return Observable.create(
                emitter -> ServerApi.getPlatFormUserPagination(emitter, endPoint));
    }

    public static Observable<JSONObject> removeGroupMember(Realm appRealm, String conversationJid, String removedMemberUserId, String removedMemberJid) {
        return Observable.create(
                emitter -> ServerApi.removeGroupMember(appRealm, emitter, conversationJid, removedMemberUserId, removedMemberJid));
    }

    public static Observable<JSONObject> updateSuperAdminRX(Realm appRealm, String conversationId,
                                                            String selectedSuperAdminJid, String selectedSuperAdminUserId,
                                                            String selfMemberJid, boolean isAllHierarchy) {
        return Observable.create(
                emitter -> {
                    // When isAllHierarchy is true, the hierarchy-wide chief-admin update runs and
                    // selfMemberJid is not used. Otherwise updateSuperAdmin also receives the
                    // caller's own member jid.
                    if (isAllHierarchy)
                        ServerApi.updateChiefAdminHierarchy(appRealm, emitter, conversationId, selectedSuperAdminJid, selectedSuperAdminUserId);
                    else
                        ServerApi.updateSuperAdmin(appRealm, emitter, conversationId, selectedSuperAdminJid, selectedSuperAdminUserId, selfMemberJid);
                });
    }

    public static Observable<JSONObject> getGroupByName(String searchText) {
        return Observable.create(
                emitter -> ServerApi.getGroupByName(emitter, searchText));
    }

    public static Observable<JSONObject> getGroupByNamePagination(String searchText) {
        return Observable.create(
                emitter -> ServerApi.getGroupByNamePagination(emitter, searchText));
    }

    public static Observable<List<RealmConversation>> getAllInviteUsers(Realm appRealm, String searchString, boolean isDisplayMember) {
        return Observable.create(emitter -> {
            // The query runs only while the subscriber is still attached, so a disposed subscriber
            // causes no database read.
            if (!emitter.isDisposed()) {
                emitter.onNext(ConversationApi.getAllInviteUsersNormal(appRealm, searchString, isDisplayMember));
            }
        });
    }

    /**
     * The emitted RealmResults stay tied to appRealm, so they must be read on the thread that owns
     * that instance.
     */
    public static Observable<RealmResults<RealmConversation>> getAllUnknownBuddyUsersRx(Realm appRealm) {
        return Observable.create(emitter -> {
            if (!emitter.isDisposed()) {
                emitter.onNext(ConversationApi.getAllUnknownBuddyUsers(appRealm));
            }
        });
    }

    public static Observable<RealmResults<RealmConversation>> getAllBuddyContactRx(Realm appRealm) {
        return Observable.create(emitter -> {
            if (!emitter.isDisposed()) {
                emitter.onNext(GroupMemberApi.getAllBuddyContact(appRealm));
            }
        });
    }

    public static Observable<RealmResults<RealmConversation>> getTotalInviteCountRX(Realm appRealm) {
        return Observable.create(emitter -> {
            if (!emitter.isDisposed()) {
                emitter.onNext(ConversationApi.getTotalInviteMemberCount(appRealm));
            }
        });
    }

    public static Observable<List<RealmConversation>> getTotalNonMemberCountRX(Realm appRealm, String groupJid) {
        return Observable.create(emitter -> {
            if (!emitter.isDisposed()) {
                emitter.onNext(ConversationApi.getTotalNonMemberCount(appRealm, groupJid));
            }
        });
    }

    public static Observable<Integer> getTotalNonBrdMemberCountRX(Realm appRealm, String broadcastJid) {
        return Observable.create(emitter -> {
            // Unlike its siblings, this method fetches the list before the disposal check and
            // always passes true for isDisplayMember. Only the size is emitted, with a null list
            // counted as 0; e.g. a list of four members emits 4.
            List<RealmGroupMember> groupMemberWholeList = GroupMemberApi.getAllBroadcastMembersList(appRealm, broadcastJid, true);
            if (!emitter.isDisposed()) {
                emitter.onNext(groupMemberWholeList != null ? groupMemberWholeList.size() : 0);
            }
        });
    }

    public static Observable<List<RealmGroupMember>> getTotalBrdMembersListRX(Realm appRealm, String broadcastJid, boolean isDisplayMember) {
        return Observable.create(emitter -> {
            if (!emitter.isDisposed()) {
                emitter.onNext(GroupMemberApi.getAllBroadcastMembersList(appRealm, broadcastJid, isDisplayMember));
            }
        });
    }

    public static Observable<Map<Integer, JSONObject>> circleLinkChangeRX(String circleName) {
        return Observable.create(
                emitter -> ServerApi.circleLinkChange(emitter, circleName));
    }

    public static Observable<Map<Integer, Object>> getTopicRx() {
        // A method reference is enough because ServerApi.getTopic takes the emitter as its only
        // argument.
        return Observable.create(ServerApi::getTopic);
    }

    /**
     * The emitter is passed last here, unlike the ServerApi calls above, where it comes first.
     */
    public static Observable<Map<Integer, Object>> getSubCircleRx(Realm appRealm, Call<JsonElement> call, boolean isSubCircle, boolean forPostMessage) {
        return Observable.create(emitter ->
                ServerApi.getSubCircle(appRealm, call, isSubCircle, forPostMessage, emitter));
    }

    public static Observable<Map<Integer, Object>> getSubCircleSearchRx(Realm appRealm, Call<JsonElement> call, boolean forPostMessage) {
        return Observable.create(emitter ->
                ServerApi.getSubCircleSearch(appRealm, call, forPostMessage, emitter));
    }

    public static Observable<Map<Integer, Object>> getSubCirclePaginationRx(Realm appRealm, String paginationUrl, boolean forPostMessage) {
        return Observable.create(emitter ->
                ServerApi.getSubCirclePagination(appRealm, paginationUrl, forPostMessage, emitter));
    }

    public static Observable<Map<Integer, Object>> getPublicCircleMembersRx(String circleId, String searchText) {
        return Observable.create(emitter -> ServerApi.getPublicCircleMembers(emitter, circleId, searchText));
    }

    public static Observable<Map<Integer, Object>> getCircleMembersRx(Call<JsonElement> call) {
        return Observable.create(emitter -> ServerApi.getCircleMembers(call, emitter));
    }

    public static Observable<Map<Integer, Object>> updateCirclePermissionRx(Realm appRealm, RealmConversation realmConversation, RealmRolePermission rolePermissionEdit) {
        return Observable.create(emitter -> ServerApi.updateCirclePermission(appRealm, emitter, realmConversation, rolePermissionEdit));
    }

    public static Observable<String> uploadLogS3RX(String path) {
        return Observable.create(emitter -> {
            // True selects the log-upload path of the routine uploadImage also uses. The returned
            // server path is emitted only to a live subscriber.
            String server_path = FileUtils.updateCircleProfileAndLogs(path, true);
            if (!emitter.isDisposed())
                emitter.onNext(server_path);
        });
    }

    public static Observable<Map<Integer, Object>> uploadLogFileRX(String url) {
        return Observable.create(
                emitter -> ServerApi.uploadLogFile(emitter, url));
    }

    public static Observable<Boolean> addConversationForFilter(Realm appRealm, RealmConversation inviteConversationStored) {
        return Observable.create(emitter -> {
            // The lookup uses the invite's jid, so a second call for the same contact updates the
            // existing row instead of inserting a new one.
            RealmConversation realmConversation = ConversationApi.getConversation(appRealm, inviteConversationStored.getJid());
            if (realmConversation == null) {
                // A new row always gets contact type 1 and takes its name, its avatar and the jid
                // (as mobile number) from the stored invite. Emitting true tells the subscriber
                // that a row was inserted.
                realmConversation = new RealmConversation(inviteConversationStored.getJid(), inviteConversationStored.getName(), 1);
                realmConversation.setMobileNumber(inviteConversationStored.getJid());
                realmConversation.setContactType(1);
                realmConversation.setAvatar(inviteConversationStored.getAvatar());
                realmConversation.setName(inviteConversationStored.getName());
                ConversationApi.insertOrUpdate(appRealm, realmConversation);
                if (!emitter.isDisposed())
                    emitter.onNext(true);
            } else {
                // For an existing row the avatar is overwritten even when the invite's avatar is
                // null or empty, unlike funUpdateAddConvAvatar. Emitting false tells the
                // subscriber that no row was inserted.
                funUpdateConvAvtarFilter(appRealm, realmConversation, inviteConversationStored.getAvatar());
                if (!emitter.isDisposed())
                    emitter.onNext(false);
            }
        });
    }

    private static void funUpdateConvAvtarFilter(Realm appRealm, RealmConversation realmConversation, String avatar) {
        // This uses the same nesting guard as funUpdateAddConvAvatar, but with no empty check
        // before writing.
        if (appRealm.isInTransaction()) {
            realmConversation.setAvatar(avatar);
        } else {
            appRealm.executeTransaction(realm -> realmConversation.setAvatar(avatar));
        }
    }

    public static Observable<Boolean> filterUpdateInConversationRX(Realm appRealm, RealmConversation realmConversation,
                                                                   List<String> selectedJidMemberArray, List<String> selectedAdminMemberArray) {
        return Observable.create(emitter -> {
            // Everything inside is one write, so the flag, the count, the member string and the
            // last-message fields change together.
            appRealm.executeTransaction(realm -> {
                if (!selectedJidMemberArray.isEmpty()) {
                    // Admin jids are appended to the caller's own member list, so the caller sees
                    // that list grow. Duplicates are kept and counted. When the member list starts
                    // empty, the admin list is ignored and the filter is cleared.
                    selectedJidMemberArray.addAll(selectedAdminMemberArray);
                    realmConversation.setFilterApply(true);
                    // Worked example: members [a, b] plus admins [c] give a count of "3".
                    realmConversation.setFilterMemberCount("" + selectedJidMemberArray.size());

                    // List.toString yields "[a, b, c]"; removing the brackets and the space after
                    // each comma stores "a,b,c".
                    String filterJid = selectedJidMemberArray.toString().
                            replace("[", "").
                            replace("]", "").
                            replace(", ", ",");

                    realmConversation.setFilterMember(filterJid);

                    // Update Chat List Item:
                    RealmMessage realmMessage = MessageApi.getLastMessageFromJidWithFilterMembers(realm, realmConversation.getJid(),
                            selectedJidMemberArray);

                    // With no matching message, the last message id becomes empty and its time
                    // becomes the current clock time in milliseconds.
                    realmConversation.setLastMessageId(realmMessage != null ? realmMessage.getStanzaId() : "");
                    realmConversation.setLastMessageTime(realmMessage != null ? realmMessage.getMessageTime() : new Date().getTime());
                } else {
                    // An empty member list switches the filter off and clears the count and member
                    // strings.
                    realmConversation.setFilterApply(false);
                    realmConversation.setFilterMemberCount("");
                    realmConversation.setFilterMember("");
                }
            });
            // The flag is read after the transaction has committed. When the filter is off, the
            // unfiltered last message is restored 500 ms later. The no-argument Handler binds to
            // the subscribing thread's Looper, so that thread must have one.
            if (!realmConversation.getFilterApply())
                new Handler().postDelayed(() ->
                        ConversationApi.updateLastMessage(appRealm, realmConversation.getJid()), 500);
        });
    }

    public static Observable<Map<Integer, Object>> muteNormalConversationRx(boolean isMute, long muteTime, String jid) {
        return Observable.create(emitter ->
                ServerApi.muteNormalConversation(emitter, isMute, muteTime, jid));
    }

    public static Observable<MetaData> getMetaData(String url) {
        // The preview task receives the emitter and is started with an empty argument array, so
        // the MetaData comes from the task, not from this lambda.
        return Observable.create(emitter ->
                (new GetWedPreviewTask(emitter, url)).execute(new Void[0]));
    }

    public static Observable<Map<Integer, Object>> getJoinedMembersRx(String serverCircleId, String joined) {
        return Observable.create(emitter -> ServerApi.getJoinedMembers(emitter, serverCircleId, joined));
    }

    public static Observable<Map<Integer, Object>> getInvitationCircleRx() {
        return Observable.create(ServerApi::getInvitationCircle);
    }

    public static Observable<Map<Integer, Object>> circleInviteJoinApiRx(int circleId, int senderId, int recipientId) {
        return Observable.create(emitter ->
                ServerApi.circleInviteJoinApi(emitter,circleId,senderId,recipientId));
    }

    public static Observable<Boolean> addMemberintoBroadcast(Realm appRealm, String recipientRegisterJid) {
        return Observable.create(emitter -> {
            if (!emitter.isDisposed()) {
                // The shared selected-member list from Utilities is copied into a new ArrayList
                // before it is passed on, so changes made to the shared list afterwards do not
                // reach this call. Nothing is added if the subscriber has already disposed.
                GroupMemberApi.addGroupMember(appRealm, recipientRegisterJid,
                        new ArrayList<>(Utilities.getSelectedMemberArray()));
                emitter.onNext(true);
            }
        });
    }

    public static Observable<Boolean> getGroupDetailsRX(Call<JsonElement> call, String serverCircleId) {
        // The call and the circle id are passed with fixed trailing arguments -1, "" and "".
        return Observable.create(emitter ->
                ServerApi.getGroupDetailsInsertOrUpdate(call, serverCircleId, -1, "", ""));
    }

    public static Observable<Boolean> deleteChatRX(List<String> jidList, String type) {
        return Observable.create(emitter -> {
            // The delete task starts only for a live subscriber and receives the emitter, so the
            // result value comes from the task.
            if (!emitter.isDisposed()) {
                (new DeleteChatDataTask(emitter, jidList, type)).execute(new Void[0]);
            }
        });
    }
}
