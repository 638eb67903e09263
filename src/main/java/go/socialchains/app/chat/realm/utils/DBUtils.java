package go.socialchains.app.chat.realm.utils;

import io.realm.RealmObject;
import io.realm.RealmResults;

/**
 * Holds Realm field names for string-based queries, plus null-safe validity checks.
 */
public class DBUtils {
    // do not create instance
    private DBUtils() {

    }

    /**
     * Column names for AppLog data table
     */
    public static final String LAST_ATTEMPTED_AT = "lastAttemptedAt";
    /**
     * Each value must match the model field name exactly, including case and underscores; renaming
     * a model field without updating its constant breaks every query that uses it.
     */
    public static final String TOTAL_N_ATTEMPTS = "total_n__attempts";
    public static final String NEXT_ATTEMPT_AFTER = "nextAttemptAfter";
    public static final String IS_QUEUED = "isQueued";
    public static final String QUEUE_NAME = "QUEUE_NAME";

    /**
     * check validity of realm object.
     *
     * @param object RealmObject to be checked for validity.
     * @return true if object is valid i.e not null and not deleted from realm, @return false Otherwise.
     */
    public static boolean checkRealmObjectValid(
            RealmObject object) {
        // The null check runs first and short-circuits, so a null object returns false instead of
        // throwing. isValid is false once the object is deleted or its Realm is closed.
        return (null != object && object.isValid());
    }

    /**
     * check validity of  list of realm objects.
     *
     * @param list RealmResult list of RealmObjects .
     * @return true if list is valid, false Otherwise.
     */
    public static boolean checkRealmResultValid(
            RealmResults<?> list) {
        // Same rule for query results: null, or results from a closed Realm, give false.
        return ((null != list) && list.isValid());
    }

    public static final String TYPING_MESSAGE = "typingMessage";

    /**
     * Column names for ConversationMetaDataTable
     */

    public static final String IS_EXIST_IN_CIRCLE = "isExistInCircle";
    public static final String USER_ROLE = "userRole";
    public static final String IS_MODERATED_MESSAGE = "IsModeratedMessage";


    /**
     * Column names for MessageDataTable
     */
    public static final String MESSAGE_CONVERSATION_TYPE = "messageConversationType";
    public static final String SERVER_CIRCLE_ID = "serverCircleId";


    /**
     * Column names,  for CircleDataTable
     */
    public static final String PRIVACY = "privacy";
    public static final String ROLE = "role";


    /**
     * Column names of resource files.
     */
    public static final String REMOTE_FILE_PATH = "remoteFilePath";
    public static final String LOCAL_FILE_PATH = "localFilePath";
    public static final String BUBBLE_TYPE = "bubbleType";
    public static final String DIAGNOSIS_DETAIL_ID = "DIAGNOSIS_DETAIL_ID";

    public static final String MEMBER_JID = "memberJid";

    /**
     * generic column names
     */
    public static final String ID = "id";
    public static final String NAME = "name";
    /**
     * Conversation tables use "jid", while message rows use "conversationJid"; pick the constant
     * that matches the model being queried.
     */
    public static final String CONVERSATION_JID = "jid";
    public static final String IS_MUTE_CONVERSATION = "isMuteConversation";
    public static final String IS_PIN_CONVERSATION = "isPinConversation";
    public static final String UNREAD_COUNT = "unreadCount";
    public static final String CONVERSATION_TYPE = "conversationType";
    public static final String TIME = "time";
    public static final String CONTACT_TYPE = "contactType";
    public static final String MSG_ID = "msgId";
    public static final String MSG_CONVERSATION_JID = "conversationJid";
    public static final String SENDER_JID = "senderJid";
    public static final String GROUP_ID = "groupId";
    public static final String BROADCAST_GROUP_ID = "broadcastGroupId";
    public static final String CONTACT_ID = "contactId";
    public static final String ENTITY_TYPE = "entityType";
    public static final String IS_ADMIN = "isAdmin";
    public static final String IS_OWNER = "isOwner";
    public static final String IS_DEFAULT_ADMIN = "isDefaultAdmin";
    public static final String MY_LEVEL = "myLevel";
    public static final String SUB_CIRCLE_COUNT = "subCircleCount";
    public static final String GENESIS_ID = "genesisId";
    public static final String IS_LOAD = "isLoad";
    public static final String IS_DOWNLOADED = "isDownloaded";
    public static final String PARENT_ID = "parentID";
    public final static String STANZA_ID = "stanzaId";
    public static final String LAST_MESSAGE_TIME = "lastMessageTime";
    public final static String IS_READ_SEND = "isReadSend";
    public final static String MESSAGE_DIRECTION = "messageDirection";
}
