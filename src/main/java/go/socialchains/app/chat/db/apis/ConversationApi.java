/*
 * Static helpers that read and write RealmConversation rows (one row per jid) in the caller's
 * Realm, plus a few related group-member, role-permission and message rows. Most writers come in
 * pairs: a public method checks isInTransaction and either calls its private fun… helper directly
 * or wraps the helper in executeTransaction. Realm does not allow a write transaction to be opened
 * inside another one, so this lets callers use these helpers both inside and outside their own
 * transactions. Readers return live RealmResults bound to the caller's Realm instance and thread,
 * and several of them swallow exceptions and return null. A few methods also queue roster jobs or
 * start a background thread that opens its own Realm.
 */
package go.socialchains.app.chat.db.apis;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.cache.UserProfileManager;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.db.groupMember.RealmGroupMember;
import go.socialchains.app.chat.db.rolePermission.RealmRolePermission;
import go.socialchains.app.chat.jobs.NewContactUpdateJob;
import go.socialchains.app.chat.jobs.SyncRosterJob;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.manager.PreferenceManager;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Holds no state. Every member is static and works only on the Realm passed in, except
 * deleteContact and deleteCircle, which open their own instance.
 */
public class ConversationApi {
    /**
     * A private constructor means the class cannot be instantiated, so it is used only through its
     * static methods.
     */
    private ConversationApi(){}

    /**
     * Returns the first row whose jid matches exactly, or null if there is none. Almost every
     * per-conversation helper below looks up its row through this method.
     */
    public static RealmConversation getConversation(Realm myRealm, String jid) {
        return myRealm.where(RealmConversation.class).equalTo("jid", jid).findFirst();
    }

    /**
     * Writes the row whether or not a transaction is open. Exceptions from the write are printed
     * and swallowed, so callers get no sign that the write failed, and a later getConversation may
     * return null.
     */
    public static void insertOrUpdate(Realm myRealm, RealmConversation conversation) {
        if (myRealm.isInTransaction()) {
            try {
                myRealm.insertOrUpdate(conversation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // executeTransaction runs synchronously on this same instance, so the lambda writes
            // through myRealm and the transaction commits before this method returns.
            myRealm.executeTransaction(RealmRealm -> {
                try {
                    myRealm.insertOrUpdate(conversation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Clears the unread counter and unread marker on a managed row. Changes to a managed object
     * persist when the surrounding transaction commits, so no insertOrUpdate is needed. A missing
     * jid does nothing.
     */
    private static  void funUpdateContactListRead(Realm realm, String jid) {
        RealmConversation conversation = getConversation(realm, jid);
        if (DBUtils.checkRealmObjectValid(conversation)) {
            conversation.setUnreadCount(0);
            conversation.setUnreadMessageId("");
        }
    }

    public static void updateContactListRead(Realm myRealm, String jid) {
        if (myRealm.isInTransaction()) {
            funUpdateContactListRead(myRealm, jid);
        } else {
            myRealm.executeTransaction(RealmRealm -> funUpdateContactListRead(RealmRealm, jid));
        }
    }

    /**
     * Lists conversations of type 1 with contactType 1 whose name contains searchString
     * (case-insensitive), excluding every jid in listRecentJid.
     */
    public static RealmResults<RealmConversation> getAllNormalConversationList(Realm realm, List<String> listRecentJid, String searchString) {
        try {

            // Adds the current user's name to the caller's list so the user's own row is always
            // excluded. The list passed in must be mutable, and the caller sees this addition
            // afterwards.
            if (!listRecentJid.contains(SocialChainApp.getUserName())) {
                listRecentJid.add(SocialChainApp.getUserName());
            }

            // Only contactType 1 rows pass the filter, so the first sort key holds a single value
            // and the order in practice comes from name, A to Z.
            String[] fieldNames = {"contactType", "name"};
            Sort[] sortOrders = {Sort.DESCENDING, Sort.ASCENDING};
            return realm.where(RealmConversation.class).equalTo("conversationType", 1).equalTo("contactType", 1).not().in("jid", listRecentJid.toArray(new String[listRecentJid.size()])).contains("name", searchString, Case.INSENSITIVE).findAll().sort(fieldNames, sortOrders);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns type 2 rows whose name contains searchString and whose jid is not in listRecentJid,
     * matched by one of two groups. The first group needs subCircleCount 0, an empty parentID,
     * role at most 10 and isExistInCircle true. The second needs role 20, 30 or 40 and
     * isExistInCircle true. Results are sorted by name. Any exception yields null.
     */
    public static RealmResults<RealmConversation> getAllCircleConversationList(final Realm realm, final List<String> listRecentJid, String searchString) {
        try {
            List<Integer> integerList = new ArrayList<>();
            integerList.add(20);
            integerList.add(30);
            integerList.add(40);
            return realm.where(RealmConversation.class).equalTo("conversationType", 2).beginGroup().
                    equalTo("subCircleCount", 0).equalTo("parentID", "").lessThanOrEqualTo("role", 10).equalTo("isExistInCircle", true).not().in("jid", listRecentJid.toArray(new String[listRecentJid.size()])).contains("name", searchString, Case.INSENSITIVE).endGroup().or().
                    beginGroup().in("role", integerList.toArray(new Integer[integerList.size()])).equalTo("isExistInCircle", true).not().in("jid", listRecentJid.toArray(new String[listRecentJid.size()])).contains("name", searchString, Case.INSENSITIVE).endGroup().
                    sort("name", Sort.ASCENDING).findAll();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Deletes the given group-member results, opening a transaction only when none is active. An
     * empty or invalid result set is skipped by the validity check.
     */
    private static  void funDeleteGroupMemberDeleteContact(Realm realm, RealmResults<RealmGroupMember> listGrpMember) {
        if (realm.isInTransaction()) {
            if (DBUtils.checkRealmResultValid(listGrpMember)) {
                listGrpMember.deleteAllFromRealm();
            }
        } else {
            realm.executeTransaction(myRealm -> {
                if (DBUtils.checkRealmResultValid(listGrpMember)) {
                    listGrpMember.deleteAllFromRealm();
                }
            });
        }
    }

    /**
     * Only conversationType 3 rows have group-member rows keyed by their own jid (groupId == jid)
     * removed. Other types leave group-member rows alone.
     */
    private static void funDeleteTableIfBrd(Realm realm, int conversationType, String jid) {
        if (conversationType == 3) {
            //is broadcast
            funDeleteGroupMemberDeleteContact(realm,realm.where(RealmGroupMember.class).equalTo("groupId", jid).findAll());
        }
    }

    /**
     * Deletes the single row for jid, opening a transaction if none is active. A missing row is a
     * no-op.
     */
    private static void funDeleteMainConversation(Realm realm, String jid) {
        if (realm.isInTransaction()) {
            RealmConversation conversation = getConversation(realm, jid);
            if (DBUtils.checkRealmObjectValid(conversation)) {
                conversation.deleteFromRealm();
            }
        } else {
            realm.executeTransaction(myrealm -> {
                RealmConversation conversation = getConversation(myrealm, jid);
                if (DBUtils.checkRealmObjectValid(conversation)) {
                    conversation.deleteFromRealm();
                }
            });
        }
    }

    /**
     * Opens a private Realm instance under a random key, so it can run on any thread, including
     * the one started by deleteCircle. It reads the row's type before deletion, because
     * funDeleteTableIfBrd needs it. Each delete step opens its own transaction.
     */
    public static void deleteContact(String jid) {
        String realmKey = UUID.randomUUID().toString();
        Realm myRealm=null;
        try {
           // The random UUID key pairs this getInstance with the closeInstance in finally. The
           // same key and class name must be passed to both.
           myRealm = RealmUtils.getInstance(realmKey, SocialChainApp.getInstance().getClass().getName());
            RealmConversation conversation = getConversation(myRealm, jid);
            if (DBUtils.checkRealmObjectValid(conversation)) {
                // Group members are removed before the conversation row. Reversing these two steps
                // would lose conversation.getConversationType(), because the row would already be
                // deleted.
                funDeleteTableIfBrd(myRealm, conversation.getConversationType(), jid);
                funDeleteMainConversation(myRealm, jid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Runs even after a failure so the instance is always released. myRealm may still be
            // null here if getInstance threw.
            RealmUtils.closeInstance(myRealm, realmKey, SocialChainApp.getInstance().getClass().getName());
        }
    }

    /**
     * Updates only the first row with this contactId, and only when its contactType is 0. Rows of
     * other contact types keep their name and number.
     */
    private static void funUpdateContactNameFromId(Realm realm, String contactId, String name, String phoneNo) {
        RealmConversation contactInfoFromContactId = getContactInfoFromContactId(realm, contactId);
        if (contactInfoFromContactId != null && contactInfoFromContactId.getContactType() == 0) {
            contactInfoFromContactId.setName(name);
            contactInfoFromContactId.setMobileNumber(phoneNo);
            insertOrUpdate(realm, contactInfoFromContactId);
        }
    }

    /**
     * Transaction wrapper for funUpdateContactNameFromId. The nested insertOrUpdate sees the open
     * transaction and writes directly.
     */
    public static void updateContactNameFromId(Realm myRealm, String contactId, String name, String phoneNo) {
        if (myRealm.isInTransaction()) {
            funUpdateContactNameFromId(myRealm, contactId, name, phoneNo);
        } else {
            myRealm.executeTransaction(realm -> funUpdateContactNameFromId(realm, contactId, name, phoneNo));
        }
    }

    /**
     * Returns only the first match. getContactListFromContactId returns all rows that share a
     * contactId.
     */
    public static RealmConversation getContactInfoFromContactId(Realm realm, String contactId) {
        return realm.where(RealmConversation.class).equalTo("contactId", contactId).findFirst();
    }

    /**
     * myRealm is used only for the lookup. The deletion itself runs through deleteContact on a
     * separately opened Realm instance, keyed by the row's jid.
     */
    public static void removeContactId(Realm myRealm, String contactId) {
        RealmConversation contactInfoFromContactId = getContactInfoFromContactId(myRealm, contactId);
        if (DBUtils.checkRealmObjectValid(contactInfoFromContactId)) {
            deleteContact(contactInfoFromContactId.getJid());
        }
    }

    /**
     * Returns at most 5 unmuted rows with unread messages whose lastMessageTime is at or after the
     * stored SECOND_LAST_LOGIN value, newest first.
     */
    public static RealmResults<RealmConversation> getUnreadConversation(Realm realm) {
        return realm.where(RealmConversation.class).
                greaterThanOrEqualTo("lastMessageTime",PreferenceManager.getLong("SECOND_LAST_LOGIN")).
                greaterThan("unreadCount", 0).
                notEqualTo("isMuteConversation", true).
                sort("lastMessageTime", Sort.DESCENDING).limit(5)
                .findAll();
    }

    /**
     * Counts conversations with any unread messages, not messages. For example, two rows with
     * unread counts 3 and 7 give 2. The long count is narrowed to int.
     */
    public static int getUnReadConversationNumber(Realm realm) {
        return (int) realm.where(RealmConversation.class).greaterThan("unreadCount", 0).count();
    }

    /**
     * Returns null instead of throwing when realm is null. Otherwise it returns a live list of
     * type 1 rows with unread messages.
     */
    public static RealmResults<RealmConversation> getUnReadDMConversationNo(Realm realm) {
        return realm!=null ? realm.where(RealmConversation.class).equalTo("conversationType", 1).greaterThan("unreadCount", 0).findAll() :null;
    }


    public static RealmResults<RealmConversation> getUnReadCircleConversationNo(Realm realm) {
        return realm.where(RealmConversation.class).equalTo("conversationType", 2).greaterThan("unreadCount", 0).findAll();
    }

    /**
     * Type 1 or type 2 rows with unreadCount above 0. The grouping keeps the OR confined to the
     * type check. Returns null when realm is null or closed.
     */
    public static RealmResults<RealmConversation> getUnReadConversationNoForFooter(Realm realm) {
        return realm!=null && !realm.isClosed() ? realm.where(RealmConversation.class).beginGroup().equalTo("conversationType", 1)
                .or().equalTo("conversationType", 2).endGroup().greaterThan("unreadCount",0).findAll() :null;
    }

    /**
     * Stores the pin id and text. oldPinmessageId is cleared only when a non-empty stanzaId
     * differs from it. For example, with oldPinmessageId "a", pinning "b" clears it, pinning "a"
     * keeps it, and an empty stanzaId keeps it unchanged.
     */
    private static void funSetPinMsg(Realm realm, String stanzaId, String pinMessageText, String jid) {
        RealmConversation conversation = getConversation(realm, jid);
        if (DBUtils.checkRealmObjectValid(conversation)) {
            conversation.setPinMessageId(stanzaId);
            conversation.setPinMessageText(pinMessageText);
            if(!stanzaId.isEmpty()) {
                if (!conversation.getOldPinmessageId().equals(stanzaId)) {
                    conversation.setOldPinmessageId("");
                }
                conversation.setPinMessageId(stanzaId);
            }
            insertOrUpdate(realm, conversation);
        }
    }

    /**
     * stanzaId must be non-null, since isEmpty is called on it. pinMessageText is stored as given.
     */
    public static void setPinMessage(Realm myRealm, String stanzaId, String pinMessageText, String jid) {
        if (myRealm.isInTransaction()) {
            funSetPinMsg(myRealm, stanzaId, pinMessageText, jid);
        } else {
            myRealm.executeTransaction(realm -> funSetPinMsg(realm, stanzaId, pinMessageText, jid));
        }
    }

    /**
     * Toggles the pin flag, so two calls restore the original state. A missing row is a no-op.
     */
    private static void  funSetPinConversation(Realm realm, String jid) {
        RealmConversation conversation = getConversation(realm, jid);
        if (DBUtils.checkRealmObjectValid(conversation)) {
            conversation.setPinConversation(!conversation.isPinConversation());
            insertOrUpdate(realm, conversation);
        }
    }

    /**
     * Each call flips the flag once, whether or not a transaction is already open.
     */
    public static void setPinConversation(Realm myRealm, String jid) {
        if (myRealm.isInTransaction()) {
            funSetPinConversation(myRealm,jid);
        } else {
            myRealm.executeTransaction(realm -> funSetPinConversation(myRealm, jid));
        }
    }

    /**
     * Writes the given string into oldPinmessageId. funSetPinMsg later clears that field when a
     * different message is pinned.
     */
    private static void  funSetPinMessageOpt(Realm realm, String jid, String isDisablePinMessage) {
        RealmConversation conversation = getConversation(realm, jid);
        if (DBUtils.checkRealmObjectValid(conversation)) {
            conversation.setOldPinmessageId(isDisablePinMessage);
            insertOrUpdate(realm, conversation);
        }
    }

    public static void setPinMessageOption(Realm myRealm, String jid, String isDisablePinMessage) {
        if (myRealm.isInTransaction()) {
            funSetPinMessageOpt(myRealm, jid, isDisablePinMessage);
        } else {
            myRealm.executeTransaction(realm -> funSetPinMessageOpt(realm, jid, isDisablePinMessage));
        }
    }

    /**
     * Deletes in the background at minimum priority and returns at once. Messages for jid are
     * removed first, then deleteContact removes the conversation on its own Realm instance,
     * because Realm instances cannot cross threads. Callers get no completion signal.
     */
    public static void deleteCircle(final String jid) {
        Thread deleteThread = new Thread(() -> {
            MessageApi.deleteAllMessageWithJid(jid);
            ConversationApi.deleteContact(jid);
        });
        deleteThread.setPriority(Thread.MIN_PRIORITY);
        deleteThread.start();
    }

    /**
     * Sums unreadCount over rows with a positive count. For example, rows with 3, 0 and 2 give 5.
     * The sum is narrowed to int.
     */
    public static int getUnreadMessageCount(Realm realm) {
        return realm.where(RealmConversation.class).greaterThan("unreadCount",0).sum("unreadCount").intValue();
    }


    /**
     * Creates a row only when none exists for jid. An existing row keeps its name, avatar and
     * counters. For chatType 2, a groupMemberCount of -1 is stored as 0, so 12 stays 12 and -1
     * becomes 0.
     */
    private static  void funInsertConversationFromMsg(Realm realm, String jid, int groupMemberCount, String name, String avtar, int chatType, int isInAapoon, int msgType) {
        RealmConversation conversation = getConversation(realm, jid);

        if (conversation == null || !conversation.isValid()) {
            //create contact
            RealmConversation conversationPojo = new RealmConversation(jid, name, chatType);
            //set other info
            if (chatType == 2) {
                conversationPojo.setGroupMemberCount(groupMemberCount == -1 ? 0 : groupMemberCount);
                // The join time is the current wall-clock time in milliseconds when the row is
                // first created.
                conversationPojo.setJoinCircleTime(new Date().getTime());
            } else {
                // Rows that are not chatType 2 get isLoad from the isInAapoon argument and
                // contactType 2.
                conversationPojo.setIsLoad(isInAapoon);
                conversationPojo.setContactType(2);
            }
            conversationPojo.setAvatar(avtar);
            conversationPojo.setMuteConversation(false);
            conversationPojo.setPinConversation(false);
            //insert or update
            insertOrUpdate(realm, conversationPojo);

            // Only newly created chatType 1 rows trigger a roster sync, and only when msgType is
            // neither -11 nor -15. The job runs in the background with a single-jid list.
            if (msgType != -11 && msgType != -15 && chatType == 1) {
                List<String> list = new ArrayList<>();
                list.add(jid);
                SocialChainApp.getRosterJobManager().addJobInBackground(new SyncRosterJob(new ArrayList<>(list),false));
            }
        }
    }

    /**
     * The key used for storage and lookup is the value AppUtils.getUserName returns for jid, not
     * jid itself. The method re-reads the row after the write, so it returns the existing or new
     * managed row, or null if the insert failed and was swallowed.
     */
    public static RealmConversation insertConversationFromMessage(Realm realm, String jid, int groupMemberCount, String name, String avtar, int chatType, int isInAapoon, int msgType) {
        //get user name from jid
        String userName = AppUtils.getUserName(jid);

        if (realm.isInTransaction()) {
            funInsertConversationFromMsg(realm, userName, groupMemberCount, name, avtar, chatType, isInAapoon, msgType);
        } else {
            realm.executeTransaction(myRealm -> funInsertConversationFromMsg(myRealm, userName, groupMemberCount, name, avtar, chatType, isInAapoon, msgType));
        }
        return getConversation(realm, userName);
    }


    /**
     * Updates only an already existing row for the current user. It copies the name and avatar
     * kept in preferences, so it does nothing if no such row exists yet.
     */
    private static void funUpdateSelfConversation(Realm realm) {
        UserProfileManager.Companion.getInstance().getUserProfile();
        String userName = PreferenceManager.getString("username");
        String avatar = PreferenceManager.getString("profilePic");
        ChatUtils.printLog("avatar", avatar);
        RealmConversation selfConversation = getConversation(realm, SocialChainApp.getUserName());
        if (DBUtils.checkRealmObjectValid(selfConversation)) {
            selfConversation.setName(userName);
            selfConversation.setAvatar(avatar);
            insertOrUpdate(realm, selfConversation);
            ChatUtils.printLog("convavatar", selfConversation.getAvatar());
        }

    }

    /**
     * The method reference receives the transaction's Realm, which is the same instance that was
     * passed in.
     */
    public static void updateSelfConversation(Realm realm) {
        if (realm.isInTransaction()) {
            funUpdateSelfConversation(realm);
        } else {
            realm.executeTransaction(ConversationApi::funUpdateSelfConversation);
        }
    }

    /**
     * insertOrUpdate already catches its own exceptions, so this wrapper only adds a second catch.
     * It opens a transaction if needed, like insertOrUpdate.
     */
    public static void update(Realm realm, RealmConversation conversationPojo) {
        try {
            insertOrUpdate(realm, conversationPojo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips rows whose filter flag is set and rows that have no last message. Otherwise it copies
     * the latest message's reference, time and stanza id onto the row so that list sorting by
     * lastMessageTime follows it.
     */
    private static void  funUpdateLastMsg(Realm realm, String jid) {
        RealmConversation conversationPojo = getConversation(realm, jid);
        if (conversationPojo != null && !conversationPojo.getFilterApply()) {
            RealmMessage lastMessage = MessageApi.getLastMessageFromJid(realm, conversationPojo);
            if (lastMessage != null) {
                conversationPojo.setRealmMessage(lastMessage);
                conversationPojo.setLastMessageTime(lastMessage.getMessageTime());
                conversationPojo.setLastMessageId(lastMessage.getStanzaId());
                insertOrUpdate(realm, conversationPojo);
            }
        }
    }

    /**
     * Must run after the message is stored, since it reads the latest message back through
     * MessageApi.
     */
    public static void updateLastMessage(Realm realm, String jid) {
        if (realm.isInTransaction()) {
            funUpdateLastMsg(realm, jid);
        } else {
            realm.executeTransaction(RealmReal -> funUpdateLastMsg(RealmReal, jid));
        }
    }

    /**
     * Collects jids of type 2 rows whose privacy is the string "1" and that are still marked as
     * existing. A null realm gives an empty list, never null.
     */
    public static List<String> getJoinedPublicCircleJidList(Realm realm) {
        List<String> joinedCircleJid = new ArrayList<>();
        if (realm != null) {
            RealmResults<RealmConversation> realmResultsCircle = realm.where(RealmConversation.class).equalTo("conversationType", 2).equalTo("privacy", "1").equalTo("isExistInCircle", true).findAll();
            if (realmResultsCircle != null && realmResultsCircle.isValid()) {
                for (RealmConversation mConversation : realmResultsCircle) {
                    if (DBUtils.checkRealmObjectValid(mConversation)) {
                        joinedCircleJid.add(mConversation.getJid());
                    }
                }
            }
        }
        return joinedCircleJid;
    }

    /**
     * Type 1 rows with contactType 0, excluding the current user, sorted by name, then
     * contactType. An empty search returns everything when withChat is true and only the first 20
     * otherwise. A non-empty search filters names case-insensitively with no limit.
     * inviteUserSearchString must be non-null.
     */
    public static List<RealmConversation> getAllInviteUsersNormal(Realm realm, String inviteUserSearchString, boolean withChat) {
        String[] fieldNames = {"name", "contactType"};
        Sort[] sortOrders = {Sort.ASCENDING, Sort.ASCENDING};
        if (inviteUserSearchString.isEmpty()) {
            if (withChat) {
                return realm.where(RealmConversation.class).equalTo("conversationType", 1)
                        .notEqualTo("jid", SocialChainApp.getUserName())
                        .equalTo("contactType", 0)
                        .findAll().sort(fieldNames, sortOrders);
            } else {
                return realm.where(RealmConversation.class)
                        .equalTo("conversationType", 1)
                        .notEqualTo("jid", SocialChainApp.getUserName())
                        .equalTo("contactType", 0)
                        .sort(fieldNames, sortOrders).limit(20).findAll();
            }
        } else {
            return realm.where(RealmConversation.class).equalTo("conversationType", 1)
                    .notEqualTo("jid", SocialChainApp.getUserName())
                    .equalTo("contactType", 0)
                    .contains("name", inviteUserSearchString, Case.INSENSITIVE)
                    .findAll().sort(fieldNames, sortOrders);
        }

    }

    /**
     * distinct keeps one row per contactId, so a contact stored under several jids appears once.
     * The rows are then ordered by name.
     */
    public static RealmResults<RealmConversation> getAllUnknownBuddyUsers(Realm realm) {
        return realm.where(RealmConversation.class)
                .equalTo("conversationType", 1)
                .notEqualTo("jid", SocialChainApp.getUserName())
                .equalTo("contactType", 0)
                .distinct("contactId")
                .sort("name", Sort.ASCENDING)
                .findAll();
    }

    /**
     * Runs the same query as getAllUnknownBuddyUsers. Callers take the size of the result as the
     * count.
     */
    public static RealmResults<RealmConversation> getTotalInviteMemberCount(Realm realm) {
        return realm.where(RealmConversation.class)
                .equalTo("conversationType", 1)
                .notEqualTo("jid", SocialChainApp.getUserName())
                .equalTo("contactType", 0).distinct("contactId")
                .sort("name", Sort.ASCENDING).findAll();
    }

    /**
     * Returns type 1, contactType 1 conversations whose jid is not a member of groupJid and is not
     * the current user. Both the member list and the result are detached copies, so they do not
     * update live and edits to them are not saved.
     */
    public static List<RealmConversation> getTotalNonMemberCount(Realm realm, String groupJid) {
        List<RealmGroupMember> groupMembersConv = realm.copyFromRealm(realm.where(RealmGroupMember.class).equalTo("groupId", groupJid).findAll());
        List<String> groupMemberArray = new ArrayList<>();
        if (groupMembersConv != null) {
            for (RealmGroupMember mRealmGroupMember : groupMembersConv) {
                if (DBUtils.checkRealmObjectValid(mRealmGroupMember)) {
                    groupMemberArray.add(mRealmGroupMember.getMemberJid());
                }
            }
        }

        // Both branches leave the current user in the exclusion list. For a group with no stored
        // members, the list holds only the user, so the result is every such contact except the
        // user.
        if (groupMemberArray.isEmpty()) {
            groupMemberArray = new ArrayList<>();
            groupMemberArray.add(SocialChainApp.getUserName());
        } else if (!groupMemberArray.contains(SocialChainApp.getUserName())) {
            groupMemberArray.add(SocialChainApp.getUserName());
        }

        return realm.copyFromRealm(realm.where(RealmConversation.class).equalTo("conversationType", 1)
                .equalTo("contactType", 1)
                .not().in("jid", groupMemberArray.toArray(new String[groupMemberArray.size()]))
                .findAll());
    }

    /**
     * Uses findAll, so every row with this jid is removed, not just the first.
     */
    public static void deleteConversation(final Realm realm, String jid) {
        if (realm.isInTransaction()) {
            RealmResults<RealmConversation> conversation = realm.where(RealmConversation.class).equalTo("jid", jid).findAll();
            if (conversation != null && conversation.isValid()) {
                conversation.deleteAllFromRealm();
            }
        } else {
            realm.executeTransaction(RealmRealm -> {
                RealmResults<RealmConversation> conversation = RealmRealm.where(RealmConversation.class).equalTo("jid", jid).findAll();
                if (conversation != null && conversation.isValid()) {
                    conversation.deleteAllFromRealm();
                }
            });
        }
    }


    /**
     * Builds a type 0 row for the current user from the stored username, trimmed avatar and phone
     * number, then removes any row keyed by that phone number. If selfJid equals the stored phone
     * number, that lookup finds the row just written and deletes it.
     */
    private static void   funInsertSelfConversation(Realm realm, String selfJid) {
        RealmConversation mSelfUsers = new RealmConversation(selfJid, PreferenceManager.getString("username"), 0);
        mSelfUsers.setAvatar(PreferenceManager.getString("profilePic").trim());
        mSelfUsers.setMobileNumber(PreferenceManager.getString("phoneNo"));
        insertOrUpdate(realm, mSelfUsers);

        if (getConversation(realm, PreferenceManager.getString("phoneNo")) != null) {
            deleteConversation(realm, PreferenceManager.getString("phoneNo"));
        }
    }

    /**
     * The contacts-fetched preference is set before the write and stays set even if the write
     * fails.
     */
    public static void insertSelfConversation(Realm realm, String selfJid) {
        PreferenceManager.setIsContactFetched(true);
        if (realm.isInTransaction()) {
            funInsertSelfConversation(realm, selfJid);
        } else {
            realm.executeTransaction(realm1 -> funInsertSelfConversation(realm1, selfJid));
        }
    }

    /**
     * Deletes every type 0 row, which is the type insertSelfConversation writes.
     */
    public static void deleteSelfConversation(Realm realm) {
        if (realm.isInTransaction()) {
            RealmResults<RealmConversation> realmResultConversations =
                    realm.where(RealmConversation.class).equalTo("conversationType", 0).findAll();
            if (realmResultConversations != null && realmResultConversations.isValid()) {
                realmResultConversations.deleteAllFromRealm();
            }
        } else {
            realm.executeTransaction(realm1 -> {
                RealmResults<RealmConversation> realmResultConversations =
                        realm1.where(RealmConversation.class).equalTo("conversationType", 0).findAll();
                if (realmResultConversations != null && realmResultConversations.isValid()) {
                    realmResultConversations.deleteAllFromRealm();
                }
            });
        }
    }


    /**
     * Clears unread state, the message total and lastMessageId. The last message reference and
     * lastMessageTime stay, so the row keeps its position in time-sorted lists.
     */
    private static  void  funResetMsgCount(Realm realm, String jid) {
        RealmConversation conversationPojo = getConversation(realm, jid);
        if (DBUtils.checkRealmObjectValid(conversationPojo)) {
            conversationPojo.setUnreadCount(0);
            conversationPojo.setUnreadMessageId("");
            conversationPojo.setTotalNoOfMessages(0);
            conversationPojo.setLastMessageId("");
            insertOrUpdate(realm, conversationPojo);
        }
    }

    public static void resetMessageCount(Realm myRealm, String jid) {
        if (myRealm.isInTransaction()) {
            funResetMsgCount(myRealm, jid);
        } else {
            myRealm.executeTransaction(realm -> funResetMsgCount(realm, jid));
        }
    }

    /**
     * Returns all rows sharing a contactId, where getContactInfoFromContactId returns only the
     * first.
     */
    public static RealmResults<RealmConversation> getContactListFromContactId(Realm realm, String contactId) {
        return realm.where(RealmConversation.class).equalTo("contactId", contactId).findAll();
    }


    /**
     * Only rows with this contactId and contactType 0 change, to contactType -1. Queries that
     * filter on contactType 0 then no longer return them.
     */
    private static void  funUpdateContactToInvisibleFromContactType(Realm realm, String contactId) {
        RealmResults<RealmConversation> listRealmContactList = realm.where(RealmConversation.class).equalTo("contactId", contactId).equalTo("contactType", 0).findAll();
        if (listRealmContactList != null && listRealmContactList.isValid()) {
            for (RealmConversation mRealmConversation : listRealmContactList) {
                if (DBUtils.checkRealmObjectValid(mRealmConversation)) {
                    mRealmConversation.setContactType(-1);
                }
            }
        }
    }

    public static void updateContactToInvisibleFromContactType(Realm realm, String contactId) {
        if (realm.isInTransaction()) {
            funUpdateContactToInvisibleFromContactType(realm,contactId);
        } else {
            realm.executeTransaction(realm1 -> funUpdateContactToInvisibleFromContactType(realm1, contactId));
        }
    }

    /**
     * Live list of rows whose parentID equals the given jid.
     */
    public static RealmResults<RealmConversation> getSubCircleListLive(Realm realm, String hierarchyJid) {
        return realm.where(RealmConversation.class).equalTo("parentID", hierarchyJid).findAll();
    }

    /**
     * serverCircleId is parsed as an int to match the numeric genesisId. A non-numeric string
     * throws NumberFormatException, which is not caught here.
     */
    public static RealmResults<RealmConversation> getGenesisCircleList(Realm realm, String serverCircleId) {
        return realm.where(RealmConversation.class).equalTo("genesisId", Integer.parseInt(serverCircleId)).findAll();
    }

    /**
     * Returns null both when no row matches and when the query throws, so callers cannot tell the
     * two apart.
     */
    public static RealmConversation getConversationFromServerCircleId(Realm realm, String serverCircleId) {
        try {
            return realm.where(RealmConversation.class).equalTo("serverCircleId", serverCircleId).findFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The range is exclusive of oldLevel and inclusive of newLevel. For example, oldLevel 2 and
     * newLevel 4 return the myLevel 3 and 4 rows, in ascending level order.
     */
    public static RealmResults<RealmConversation> getSubCircleJidByPostLevel(Realm realm, int genesisId, int oldLevel, int newLevel) {
        return realm.where(RealmConversation.class).equalTo("genesisId", genesisId).greaterThan("myLevel", oldLevel).lessThanOrEqualTo("myLevel", newLevel).sort("myLevel", Sort.ASCENDING).findAll();
    }

    /**
     * Excludes only type 3. Every other conversation type is returned.
     */
    public static RealmResults<RealmConversation> getAllConversationExcludeBroadcast(Realm realm) {
        return realm.where(RealmConversation.class).notEqualTo("conversationType", 3).findAll();
    }

    /**
     * Type 2 rows with subCircleCount 0, an empty parentID and role at most 10, filtered by name.
     * Pinned rows come first, then newest message first. The trailing where().findAll() re-queries
     * the sorted results and keeps their order.
     */
    public static RealmResults<RealmConversation> getCircleListLimit(Realm realm, String oldSearchString) {
        String[] sortFld = {"isPinConversation", "lastMessageTime"};
        Sort[] sortOrder = {Sort.DESCENDING, Sort.DESCENDING};
        try {
            return realm.where(RealmConversation.class).equalTo("conversationType", 2).equalTo("subCircleCount", 0).equalTo("parentID", "").lessThanOrEqualTo("role", 10).contains("name", oldSearchString, Case.INSENSITIVE).findAll().sort(sortFld, sortOrder).where().findAll();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Type 2 rows matched by one of two groups: an empty parentID with role at most 10, or role
     * 20, 30 or 40. Unlike getAllCircleConversationList, it does not check subCircleCount or
     * isExistInCircle. Any exception yields null.
     */
    public static RealmResults<RealmConversation> getAllCirclesList(Realm realm, String searchString) {
        String[] sortFld = {"isPinConversation", "lastMessageTime"};
        Sort[] sortOrder = {Sort.DESCENDING, Sort.DESCENDING};
        List<Integer> integerList = new ArrayList<>();
        integerList.add(20);
        integerList.add(30);
        integerList.add(40);

        try {
            return realm.where(RealmConversation.class).equalTo("conversationType", 2)
                    .beginGroup()
                    .equalTo("parentID", "")
                    .lessThanOrEqualTo("role", 10)
                    .contains("name", searchString, Case.INSENSITIVE)
                    .endGroup()
                    .or()
                    .beginGroup()
                    .in("role", integerList.toArray(new Integer[integerList.size()]))
                    .contains("name", searchString, Case.INSENSITIVE)
                    .endGroup()
                    .findAll().sort(sortFld, sortOrder).where().findAll();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }


    /**
     * The role bound is inclusive. For example, role 10 returns rows with role 10 and below,
     * matching the given type, subCircleCount and parentID exactly.
     */
    public static RealmResults<RealmConversation> getCircleListWithoutLimit(Realm realm, int CIRCLE_CHAT, int role, int subCount, String parentId, String oldSearchString) {
        String[] sortFld = {"isPinConversation", "lastMessageTime"};
        Sort[] sortOrder = {Sort.DESCENDING, Sort.DESCENDING};

        try {
            return realm.where(RealmConversation.class).equalTo("conversationType", CIRCLE_CHAT).equalTo("subCircleCount", subCount).equalTo("parentID", parentId).lessThanOrEqualTo("role", role).contains("name", oldSearchString, Case.INSENSITIVE).findAll().sort(sortFld, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Type 2 rows with role at most 10, whatever their parentID or subCircleCount, pinned first,
     * then newest first.
     */
    public static RealmResults<RealmConversation> getMyHierarchyCircleList(Realm realm, String searchString) {
        String[] sortFld = {"isPinConversation", "lastMessageTime"};
        Sort[] sortOrder = {Sort.DESCENDING, Sort.DESCENDING};
        try {
            return realm.where(RealmConversation.class).equalTo("conversationType", 2).lessThanOrEqualTo("role", 10).contains("name", searchString, Case.INSENSITIVE).findAll().sort(sortFld, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike getCircleListWithoutLimit, the role must match exactly, not just be at most the
     * bound.
     */
    public static RealmResults<RealmConversation> getMyCircleListWithoutLimit(Realm realm, int CIRCLE_CHAT, int role, String oldSearchString) {
        String[] sortFld = {"isPinConversation", "lastMessageTime"};
        Sort[] sortOrder = {Sort.DESCENDING, Sort.DESCENDING};

        try {
            return realm.where(RealmConversation.class).equalTo("conversationType", CIRCLE_CHAT).equalTo("role", role).contains("name", oldSearchString, Case.INSENSITIVE).findAll().sort(sortFld, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * The type is fixed at 2 and only the role is a parameter. Results use the same
     * pinned-then-newest order.
     */
    public static RealmResults<RealmConversation> getModeratorCircleList(Realm realm, int role, String oldSearchString) {
        String[] sortFld = {"isPinConversation", "lastMessageTime"};
        Sort[] sortOrder = {Sort.DESCENDING, Sort.DESCENDING};

        try {
            return realm.where(RealmConversation.class).equalTo("conversationType", 2).equalTo("role", role).contains("name", oldSearchString, Case.INSENSITIVE).findAll().sort(sortFld, sortOrder).where().findAll();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Sorting runs before the limit, so the 5 kept are the pinned and most recent type 3 rows that
     * match the search.
     */
    public static RealmResults<RealmConversation> getBroadcastListWithSearch(Realm realm, String searchString) {
        String[] sortFld = {"isPinConversation", "lastMessageTime"};
        Sort[] sortOrder = {Sort.DESCENDING, Sort.DESCENDING};

        try {
            return realm.where(RealmConversation.class).equalTo("conversationType", 3).contains("name", searchString, Case.INSENSITIVE).findAll().sort(sortFld, sortOrder).where().limit(5).findAll();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The conversation type comes from the groupChat argument, so the type 3 filter above is not
     * implied here.
     */
    public static RealmResults<RealmConversation> getBroadcastListWithSearchNoLimit(Realm realm, int groupChat, String searchString) {
        String[] sortFld = {"isPinConversation", "lastMessageTime"};
        Sort[] sortOrder = {Sort.DESCENDING, Sort.DESCENDING};
        try {
            return realm.where(RealmConversation.class).equalTo("conversationType", groupChat).contains("name", searchString, Case.INSENSITIVE).findAll().sort(sortFld, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Type 2 rows with role exactly 40, in pinned-then-newest order.
     */
    public static RealmResults<RealmConversation> getCircleAsMemberListWithSearch(Realm realm, String searchString) {
        String[] sortFld = {"isPinConversation", "lastMessageTime"};
        Sort[] sortOrder = {Sort.DESCENDING, Sort.DESCENDING};
        try {
            return realm.where(RealmConversation.class).equalTo("conversationType", 2).equalTo("role", 40).contains("name", searchString, Case.INSENSITIVE).findAll().sort(sortFld, sortOrder).where().findAll();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Requires isLoad 1 and a non-null last message, so type 1 rows that have never had a message
     * are left out.
     */
    public static RealmResults<RealmConversation> getDirectListWithSearch(Realm realm, String searchString) {
        try {
            String[] sortFld = {"isPinConversation", "lastMessageTime"};
            Sort[] sortOrder = {Sort.DESCENDING, Sort.DESCENDING};
            return realm.where(RealmConversation.class).equalTo("conversationType", 1).equalTo("isLoad", 1).isNotNull("realmMessage").contains("name", searchString, Case.INSENSITIVE).findAll().sort(sortFld, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Only queues the job. No local row is created, unlike addContactIntoContactBookFromBubble.
     */
    public static void addContactIntoContactBook(String jid) {
        SocialChainApp.getRosterJobManager().addJobInBackground(new NewContactUpdateJob(jid));
    }

    /**
     * Creates a type 1 row only when the jid is absent. chatType "Invite" (any case) gives
     * contactType 0, any other value gives 2, and the jid doubles as the mobile number. The update
     * job is queued even when the row already existed.
     */
    public static void addContactIntoContactBookFromBubble(Realm realm, String jid, String avtar, String name, String chatType) {
        RealmConversation conv = getConversation(realm, jid);
        if (conv == null) {
            RealmConversation conversation = new RealmConversation(jid, name, 1);
            conversation.setAvatar(avtar);
            conversation.setMuteConversation(conversation.getMuteConversation());
            conversation.setPinConversation(conversation.isPinConversation());
            conversation.setContactType(chatType.equalsIgnoreCase("Invite") ? 0 : 2);
            conversation.setMobileNumber(jid);
            insertOrUpdate(realm, conversation);
        }
        SocialChainApp.getRosterJobManager().addJobInBackground(new NewContactUpdateJob(jid));
    }

    /**
     * Returns jids that contain the literal digit sequence in the query, matching anywhere in the
     * jid.
     */
    public static List<String> getContactTestName(Realm realm) {
        List<String> listJid = new ArrayList<>();
        RealmResults<RealmConversation> realmResults = realm.where(RealmConversation.class).contains("jid", "999999", Case.INSENSITIVE).findAll();
        for (RealmConversation item : realmResults) {
            if (item != null) {
                listJid.add(item.getJid());
            }
        }
        return listJid;
    }


    /**
     * Marks that older messages for this conversation are fully loaded. A missing row is a no-op.
     */
    private static  void funUpdateOldMsgLoadingFinished(Realm realm, String jid) {
        RealmConversation conversation = getConversation(realm, jid);
        if (DBUtils.checkRealmObjectValid(conversation)) {
            conversation.setOldMessageLoadingFinished(true);
        }
    }

    /**
     * A null or closed realm makes this a silent no-op, instead of throwing like most writers in
     * this class.
     */
    public static void updateOldMessageLoadingFinished(Realm realm, String jid) {
        if (realm != null && !realm.isClosed()) {
            if (realm.isInTransaction()) {
                funUpdateOldMsgLoadingFinished(realm, jid);
            } else {
                realm.executeTransaction(realm1 -> funUpdateOldMsgLoadingFinished(realm1, jid));
            }
        }
    }

    /**
     * At most 4 type 1 rows with isLoad 1, most recent message first. Unlike
     * getDirectListWithSearch, it does not require a last message.
     */
    public static RealmResults<RealmConversation> getRecentDirectList(Realm realm, String searchString) {
        try {
            String[] sortFld = {"lastMessageTime"};
            Sort[] sortOrder = {Sort.DESCENDING};

            return realm.where(RealmConversation.class).equalTo("conversationType", 1).equalTo("isLoad", 1).contains("name", searchString, Case.INSENSITIVE).findAll().sort(sortFld, sortOrder).where().limit(4).findAll();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Same two matching groups as getAllCircleConversationList, without the jid exclusion, but it
     * keeps the 4 most recently active rows.
     */
    public static RealmResults<RealmConversation> getAllCircleByLastMsgTime(Realm realm, String searchString) {
        try {

            List<Integer> integerList = new ArrayList<>();
            integerList.add(20);
            integerList.add(30);
            integerList.add(40);

            return realm.where(RealmConversation.class).equalTo("conversationType", 2).
                    beginGroup().
                    equalTo("subCircleCount", 0).equalTo("parentID", "").lessThanOrEqualTo("role", 10).equalTo("isExistInCircle", true).contains("name", searchString, Case.INSENSITIVE).
                    endGroup().or().
                    beginGroup().in("role", integerList.toArray(new Integer[integerList.size()])).equalTo("isExistInCircle", true).contains("name", searchString, Case.INSENSITIVE).
                    endGroup().
                    sort("lastMessageTime", Sort.DESCENDING).limit(4).findAll();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * The Firebase call with false runs before the local update, so it happens even when no
     * conversation row exists for jid.
     */
    public static void updateDeleteFlagAndPostPermission(Realm realm, String jid) {
        ChatUtils.subscribeOrUnsubscribeFirebase(jid, false);
        if (realm.isInTransaction()) {
            updateFieldForDeleteCircle(realm, jid);
        } else {
            realm.executeTransaction(realm1 -> updateFieldForDeleteCircle(realm1, jid));
        }
    }

    /**
     * Keeps the row but marks it as no longer existing, and sets postMessage to -1 on the role
     * permission found by the row's serverCircleId, if one exists.
     */
    private static void updateFieldForDeleteCircle(Realm realm, String jid) {
        RealmConversation conversationPojo = getConversation(realm, jid);
        if (DBUtils.checkRealmObjectValid(conversationPojo)) {
            RealmRolePermission realmRolePermission = RolePermissionApi.getRolePermission(realm, conversationPojo.getServerCircleId());
            conversationPojo.setExistInCircle(false);
            if(DBUtils.checkRealmObjectValid(realmRolePermission)){
                realmRolePermission.setPostMessage(-1);
            }
        }
    }

    /**
     * Type is not filtered here. Matching uses genesisId, role at most 10, a positive unread count
     * and a still-existing flag.
     */
    public static RealmResults<RealmConversation> getCircleListByGenesisId(Realm realm, int genesisId) {
        return realm.where(RealmConversation.class).equalTo("genesisId", genesisId).lessThanOrEqualTo("role", 10).greaterThan("unreadCount", 0).equalTo("isExistInCircle", true).findAll();
    }

    /**
     * Returns every non-null, non-empty contactId, one entry per row, so a contactId shared by
     * several rows appears several times.
     */
    public static List<String> checkContactIsExistOrNot(Realm realm) {
        List<RealmConversation> list = realm.copyFromRealm(realm.where(RealmConversation.class).isNotNull("contactId").and().isNotEmpty("contactId").findAll());
        List<String> list1 = new ArrayList<>();
        for (RealmConversation item : list) {
            list1.add(item.getContactId());
        }
        return list1;
    }

    /**
     * Matches type 2 rows whose serverCircleId is any of the given ids.
     */
    public static RealmResults<RealmConversation> getDeletedCircleList(Realm realm, String[] listServerCircleId) {
        return realm.where(RealmConversation.class).equalTo("conversationType", 2).in("serverCircleId", listServerCircleId).findAll();
    }

    /**
     * Wraps the broadcast insert so it works inside or outside an existing transaction.
     */
    public static void createBroadcast(Realm realm, String broadcastJid, String broadcastName, String broadcastAvtar, int selectedUsers) {
        if (realm.isInTransaction()) {
            funCreateBroadcastTransaction(realm,broadcastJid,broadcastName,broadcastAvtar,selectedUsers);
        } else {
            realm.executeTransaction(realm1 -> funCreateBroadcastTransaction(realm1, broadcastJid, broadcastName, broadcastAvtar, selectedUsers));
        }
    }

    /**
     * Builds a type 3 row with the broadcast flag set. The avatar is stored only when non-empty,
     * the member count is set from selectedUsers, and lastMessageTime is set to now so a new
     * broadcast sorts among recent conversations.
     */
    private static void  funCreateBroadcastTransaction(Realm realm, String broadcastJid, String broadcastName, String broadcastAvtar, int selectedUsers) {
        RealmConversation conversationPojo = new RealmConversation(broadcastJid, broadcastName, 3);
        if (broadcastAvtar != null && !broadcastAvtar.isEmpty()) {
            conversationPojo.setAvatar(broadcastAvtar);
        }
        conversationPojo.setIsBroadcast(true);
        conversationPojo.setGroupMemberCount(selectedUsers);
        conversationPojo.setLastMessageTime(new Date().getTime());
        conversationPojo.setName(broadcastName);
        insertOrUpdate(realm, conversationPojo);
    }

    /**
     * Public despite the fun prefix. It opens a transaction when none is active, then deletes
     * through funDeleteKBContactFromDB.
     */
    public static void funDeleteKnownBuddyContact(Realm realm) {
        if (realm.isInTransaction()) {
            funDeleteKBContactFromDB(realm);
        } else {
            realm.executeTransaction(realm1 -> funDeleteKBContactFromDB(realm1));
        }
    }

    /**
     * Removes type 1, contactType 0 rows that have a contactId, excluding the current user. Rows
     * with an empty contactId survive.
     */
    private static void funDeleteKBContactFromDB(Realm realm1) {
        RealmResults<RealmConversation> conversations = realm1
                .where(RealmConversation.class)
                .equalTo("conversationType", 1)
                .notEqualTo("jid", SocialChainApp.getUserName())
                .equalTo("contactType", 0)
                .isNotEmpty("contactId")
                .findAll();
        if (DBUtils.checkRealmResultValid(conversations)) {
            conversations.deleteAllFromRealm();
        }
    }

    /**
     * Rows whose typingMessage field is non-empty.
     */
    public static RealmResults<RealmConversation> getIsTypingConversations(Realm realm) {
        return realm.where(RealmConversation.class)
                .isNotEmpty("typingMessage")
                .findAll();
    }

    /**
     * Type 2 or type 3 rows whose role is not 50. Callers can test the result for emptiness to
     * learn whether any exist.
     */
    public static RealmResults<RealmConversation> checkAnyCircleOrBrdExist(Realm realm) {
        List<Integer> conversationTypes = new ArrayList<>();
        conversationTypes.add(2);
        conversationTypes.add(3);
        return realm.where(RealmConversation.class).in("conversationType" ,
                conversationTypes.toArray(new Integer[conversationTypes.size()])).notEqualTo("role",50).findAll();
    }
}
