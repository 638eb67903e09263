/*
 * Stores, updates and queries chat messages held in Realm as RealmMessage rows, which are found by
 * stanzaId, and keeps each message's RealmConversation counters and last-message fields in step.
 * Most writers are a public method that checks isInTransaction and then either calls a private
 * worker directly or wraps it in executeTransaction, so callers may use them inside or outside a
 * write transaction. Adding a message updates the conversation's unread count, last-message time
 * and id and total count before insertion, then links the conversation to the stored row. Most
 * list queries are scoped by conversationJid, drop bubbleType values of zero or below, and hide
 * moderated messages unless the conversation's role allows them. A second group builds system info
 * messages with bubble type 8, whose text comes from circle events and local contact names.
 */
package go.socialchains.app.chat.db.apis;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.model.ChatData;
import go.socialchains.app.chat.model.MediaFile;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.BubbleType;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.FileUtils;
import go.socialchains.app.helper.RoleType;
import go.socialchains.app.manager.PreferenceManager;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Every method is static, and most take the Realm to work on from the caller;
 * deleteAllMessageWithJid instead opens and closes its own instance.
 */
public class MessageApi {

    /**
     * Private so the class cannot be instantiated.
     */
    private MessageApi() {
    }

    /**
     * Returns false when no row matches and also when the matched object is no longer valid, so
     * callers never get true for a deleted row.
     */
    public static boolean isMessageExist(Realm myRealm, String messageId) {
        RealmMessage messageObj = myRealm.where(RealmMessage.class)
                .equalTo("stanzaId", messageId)
                .findFirst();

        return (messageObj != null && messageObj.isValid());
    }

    public static void insert(Realm myRealm, RealmMessage messageDetail) {
        // Realm does not allow a transaction to begin inside another one, so if the caller already
        // holds a write transaction the write happens directly; otherwise it is wrapped in
        // executeTransaction. Every public writer below follows this same pattern.
        if (myRealm.isInTransaction()) {
            try {
                myRealm.insertOrUpdate(messageDetail);
            } catch (Exception e) {
                // Failures are printed and swallowed, so the caller gets no signal that the row
                // was not written.
                e.printStackTrace();
            }
        } else {
            myRealm.executeTransaction(realm -> {
                try {
                    myRealm.insertOrUpdate(messageDetail);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Entry point for storing a new chat message together with its conversation bookkeeping; all
     * of the work happens in addMessageSubFunc inside one transaction.
     */
    public static void addChatMessage(Realm myRealm, RealmMessage messageDetail) {
        if (myRealm.isInTransaction()) {
            addMessageSubFunc(myRealm, messageDetail);
        } else {
            myRealm.executeTransaction(realm -> addMessageSubFunc(realm, messageDetail));
        }
    }

    /**
     * Returns true when the message should not count toward unread or last-message state. Example:
     * for a type 2 conversation with filterApply true and filterMember holding only jid A, a
     * message from jid B returns true. A moderated message, with IsModeratedMessage 1, in a type 2
     * conversation whose role is in RoleType.ModerationRole also returns true.
     */
    private static boolean funCheckConvCondition(RealmConversation conversation, RealmMessage messageDetail) {
        return (conversation.getConversationType() == 2
                && conversation.getFilterApply() && !conversation.getFilterMember().contains(messageDetail.getSenderJid()))
                || (conversation.getConversationType() == 2
                && Arrays.asList(RoleType.ModerationRole).contains(conversation.getRole())
                && messageDetail.getIsModeratedMessage() == 1);
    }

    /**
     * Adds one to the count unless conversationJid equals the app's current receiver id, in which
     * case the count is left as it is. For example, 3 becomes 4 for any other conversation and
     * stays 3 for the receiver's.
     */
    private static int funSetUnreadCount(String conversationJid, int unreadCount) {
        return !SocialChainApp.getInstance().getReceiverId().equals(conversationJid) ? ++unreadCount : unreadCount;
    }

    /**
     * Updates the conversation first, then inserts the message, then points the conversation at
     * the stored row; the last step needs the message to exist, so this order matters.
     */
    private static void addMessageSubFunc(Realm secRealm, RealmMessage messageDetail) {
        try {
            RealmConversation conversation = ConversationApi.getConversation(secRealm, messageDetail.getConversationJid());
            if (conversation != null) {
                // Filtered or moderated messages skip the unread and last-message updates but
                // still add to the total below.
                if (!funCheckConvCondition(conversation, messageDetail)) {
                    // Only incoming messages (direction 0) that are not older than the stored
                    // SECOND_LAST_LOGIN time add to the unread count, so history received again
                    // after login does not inflate it.
                    if (funCheckDirectionInAndLastLogin(PreferenceManager.getLong("SECOND_LAST_LOGIN"),
                            messageDetail.getMessageDirection(), messageDetail.getMessageTime())) {
                        conversation.setUnreadCount(funSetUnreadCount(messageDetail.getConversationJid(), conversation.getUnreadCount()));
                        // Only the first unread message is recorded; later unread messages leave
                        // this id alone while it is non-empty.
                        if (conversation.getUnreadMessageId().isEmpty()) {
                            conversation.setUnreadMessageId(messageDetail.getStanzaId());
                        }
                    }
                    conversation.setLastMessageTime(messageDetail.getMessageTime());
                    conversation.setLastMessageId(messageDetail.getStanzaId());
                    // funGetIsLoad yields 1 for any input, so every accepted message sets isLoad
                    // to 1.
                    conversation.setIsLoad(funGetIsLoad(conversation.getIsLoad()));
                }
                // Counts every stored message in the conversation, including filtered and
                // moderated ones.
                conversation.setTotalNoOfMessages(conversation.getTotalNoOfMessages() + 1);
                // Looks up the conversation keyed by the sender's jid, not the one the message
                // belongs to; the link is null when the sender has no conversation row.
                messageDetail.setRealmConversation(ConversationApi.getConversation(secRealm, messageDetail.getSenderJid()));
            }

            // Runs even when no conversation exists, so the message is saved without any
            // bookkeeping. Since this method always runs inside a transaction, insert takes its
            // direct branch.
            insert(secRealm, messageDetail);
            if (conversation != null) {
                // insertOrUpdate does not turn messageDetail into a managed object, so the stored
                // row is fetched again by stanzaId and that managed copy is linked to the
                // conversation.
                conversation.setRealmMessage(getMessage(secRealm, messageDetail.getStanzaId()));
                ConversationApi.insertOrUpdate(secRealm, conversation);
            }
        } catch (Exception e) {
            // The exception is printed and not rethrown, so an enclosing executeTransaction still
            // commits any changes made before the failure.
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no message has this stanzaId; the result is a live managed object, valid
     * only on this Realm's thread.
     */
    public static RealmMessage getMessage(Realm secRealm, String messageId) {
        return secRealm.where(RealmMessage.class).equalTo("stanzaId", messageId).findFirst();
    }

    /**
     * Records where a file was saved locally and clears the downloadStart flag. The message is
     * marked as transferred only when a remote path is known; remoteFilePath must not be null, and
     * an empty string leaves the flag as it was.
     */
    private static void funUpdateLocalFilePath(Realm realm, String messageId, String localFilePath, String remoteFilePath) {
        RealmMessage messageDetail = realm.where(RealmMessage.class)
                .equalTo("stanzaId", messageId)
                .findFirst();

        if (messageDetail != null && messageDetail.isValid()) {
            messageDetail.setLocalFilePath(localFilePath);
            messageDetail.setDownloadStart(false);
            if (!remoteFilePath.isEmpty())
                messageDetail.setFileUploadedDownloaded(true);
        }
    }

    public static void updateLocalFilePath(Realm myRealm, String messageId, String localFilePath, String remoteFilePath) {
        if (myRealm.isInTransaction()) {
            funUpdateLocalFilePath(myRealm, messageId, localFilePath, remoteFilePath);
        } else {
            myRealm.executeTransaction(realm -> funUpdateLocalFilePath(realm, messageId, localFilePath, remoteFilePath));
        }
    }

    /**
     * Sets the uploaded remote path and always marks the transfer done; an unknown messageId is
     * silently ignored.
     */
    private static void funUpdateRemoteFilePath(Realm realm, String messageId, String filePath) {
        RealmMessage messageDetail = realm.where(RealmMessage.class)
                .equalTo("stanzaId", messageId)
                .findFirst();

        if (messageDetail != null) {
            messageDetail.setRemoteFilePath(filePath);
            messageDetail.setFileUploadedDownloaded(true);
        }
    }

    public static void updateRemoteFilePath(Realm myRealm, String messageId, String filePath) {
        if (myRealm.isInTransaction()) {
            funUpdateRemoteFilePath(myRealm, messageId, filePath);
        } else {
            myRealm.executeTransaction(realm -> funUpdateRemoteFilePath(realm, messageId, filePath));
        }
    }

    /**
     * Resets progress to 0 when a transfer starts, without touching the downloadStart flag.
     */
    private static void funUpdateFileUploadDowStart(Realm realm, String messageId) {
        RealmMessage messageDetail = realm.where(RealmMessage.class)
                .equalTo("stanzaId", messageId)
                .findFirst();

        if (messageDetail != null) {
            messageDetail.setFileUploadDownloadProgress(0);
        }
    }

    public static void updateFileUploadDownloadStart(Realm myRealm, String messageId) {
        if (myRealm.isInTransaction()) {
            funUpdateFileUploadDowStart(myRealm, messageId);
        } else {
            myRealm.executeTransaction(realm -> funUpdateFileUploadDowStart(realm, messageId));
        }
    }

    /**
     * Progress -1 records a failed transfer, and clearing downloadStart lets the transfer be
     * started again.
     */
    private static void funUpdateFileUploadDowFail(Realm realm, String messageId) {
        RealmMessage messageDetail = realm.where(RealmMessage.class)
                .equalTo("stanzaId", messageId)
                .findFirst();

        if (messageDetail != null) {
            messageDetail.setFileUploadDownloadProgress(-1);
            messageDetail.setDownloadStart(false);
        }
    }

    public static void updateFileUploadDownloadFailed(Realm myRealm, String messageId) {
        if (myRealm.isInTransaction()) {
            funUpdateFileUploadDowFail(myRealm, messageId);
        } else {
            myRealm.executeTransaction(realm -> funUpdateFileUploadDowFail(realm, messageId));
        }
    }

    /**
     * Returns live, auto-updating results from findAllAsync, so the list starts out unloaded and
     * fills in later on the Realm thread. incomingFilterParticipatingJid must not be null; an
     * empty list means no sender filter is applied.
     */
    public static RealmResults<RealmMessage> getLiveMessageList(Realm realm, String userJid, List<String> incomingFilterParticipatingJid) {
        RealmConversation coversation = ConversationApi.getConversation(realm, userJid);
        // Admins of a moderated type 2 conversation also see moderated messages; every other case
        // adds the IsModeratedMessage equal to 0 condition.
        if (coversation != null && coversation.getConversationType() == 2
                && coversation.getIsModeration() == 1 && Arrays.asList(RoleType.AdminsRole).contains(coversation.getRole())) {
            if (!incomingFilterParticipatingJid.isEmpty()) {
                // Limits results to the given senders; bubbleType greater than 0 drops rows with a
                // non-positive bubble type, and rows are sorted by time ascending.
                return realm.where(RealmMessage.class)
                        .equalTo("conversationJid", userJid)
                        .in("senderJid", incomingFilterParticipatingJid.toArray(new String[incomingFilterParticipatingJid.size()]))
                        .greaterThan("bubbleType", 0)
                        .sort("time")
                        .findAllAsync();
            } else {
                return realm.where(RealmMessage.class)
                        .equalTo("conversationJid", userJid)
                        .greaterThan("bubbleType", 0)
                        .sort("time")
                        .findAllAsync();
            }
        } else {
            if (!incomingFilterParticipatingJid.isEmpty()) {
                return realm.where(RealmMessage.class)
                        .equalTo("conversationJid", userJid)
                        .equalTo("IsModeratedMessage", 0)
                        .in("senderJid", incomingFilterParticipatingJid.toArray(new String[incomingFilterParticipatingJid.size()]))
                        .greaterThan("bubbleType", 0)
                        .sort("time")
                        .findAllAsync();
            } else {
                return realm.where(RealmMessage.class)
                        .equalTo("conversationJid", userJid)
                        .equalTo("IsModeratedMessage", 0)
                        .greaterThan("bubbleType", 0)
                        .sort("time")
                        .findAllAsync();
            }
        }
    }

    /**
     * Moves a message from status 0 to 1 only; any other status is left unchanged, so repeated or
     * late calls do nothing.
     */
    private static void funUpdateMessageStatusSent(Realm secRealm, String messageID) {
        RealmMessage messageObj = secRealm.where(RealmMessage.class)
                .equalTo("stanzaId", messageID)
                .findFirst();
        if (DBUtils.checkRealmObjectValid(messageObj) && messageObj.getMessageStatus() == 0) {
            // A message sent to a broadcast group also moves the message whose stanzaId equals its
            // broadcastGroupId from 0 to 1, but only if that one is still 0.
            if (!messageObj.getBroadcastGroupId().isEmpty()) {
                RealmMessage broadcastMsg = getMessage(secRealm, messageObj.getBroadcastGroupId());
                if (DBUtils.checkRealmObjectValid(broadcastMsg) && broadcastMsg.getMessageStatus() == 0)
                    broadcastMsg.setMessageStatus(1);
            }
            messageObj.setMessageStatus(1);
        }
    }

    public static void updateMessageStatusSent(Realm myRealm, String messageId) {
        if (myRealm.isInTransaction()) {
            funUpdateMessageStatusSent(myRealm, messageId);
        } else {
            myRealm.executeTransaction(realm -> funUpdateMessageStatusSent(realm, messageId));
        }
    }

    /**
     * Status 3 cannot be changed by any receipt. Below 3, ackType overwrites the status as given,
     * even when it is lower than the current value.
     */
    private static void funUpdateMsgStatusFromReceiptType(Realm secRealm, String messageId, int ackType, long deliveryTime) {
        RealmMessage messageObj = getMessage(secRealm, messageId);
        if (messageObj != null && messageObj.getMessageStatus() != 3) {
            messageObj.setMessageStatus(ackType);
            // The delivered time is set only once. Example: a message with deliveredTime 500 that
            // gets another ackType 2 with time 700 keeps 500.
            if (ackType == 2 && messageObj.getDeliveredTime() <= 0) {
                messageObj.setDeliveredTime(deliveryTime);
            } else if (ackType == 3) {
                // The read time is the local current time; the deliveryTime argument is not used
                // for ackType 3.
                messageObj.setReadTime(AppUtils.getCurrentTime());
            }
        }
    }

    public static void updateMsgStatusFromReceiptType(Realm realm, String messageId, int ackType, long deliveryTime) {
        if (realm.isInTransaction()) {
            funUpdateMsgStatusFromReceiptType(realm, messageId, ackType, deliveryTime);
        } else {
            realm.executeTransaction(realm1 -> funUpdateMsgStatusFromReceiptType(realm1, messageId, ackType, deliveryTime));
        }
    }

    /**
     * Incoming one-to-one messages (direction 0, messageConversationType 1) whose read receipt is
     * not yet sent, newest first. copyFromRealm returns detached copies, so changes to them are
     * not saved and they outlive the query.
     */
    public static List<RealmMessage> getPendingReadMessageList(Realm realm, String userJid) {
        return realm.copyFromRealm(realm.where(RealmMessage.class)
                .equalTo("conversationJid", userJid)
                .equalTo("messageDirection", 0)
                .equalTo("isReadSend", false)
                .equalTo("messageConversationType", 1)
                .greaterThan("bubbleType", 0)
                .sort("time", Sort.DESCENDING).findAll());
    }

    /**
     * Same idea for group messages (messageConversationType 2). Moderated rows are kept only for
     * admins of a moderated type 2 conversation, matching getLiveMessageList.
     */
    public static List<RealmMessage> getPendingGroupReadMessageList(Realm realm, String userJid) {
        RealmConversation coversation = ConversationApi.getConversation(realm, userJid);
        List<RealmMessage> pendingGroupChatMessages;
        if (coversation != null && coversation.getConversationType() == 2 && coversation.getIsModeration() == 1 && Arrays.asList(RoleType.AdminsRole).contains(coversation.getRole())) {
            pendingGroupChatMessages = realm.where(RealmMessage.class)
                    .equalTo("conversationJid", userJid)
                    .equalTo("messageDirection", 0)
                    .equalTo("isReadSend", false)
                    .equalTo("messageConversationType", 2)
                    .greaterThan("bubbleType", 0)
                    .sort("time", Sort.DESCENDING).findAll();
        } else {
            pendingGroupChatMessages = realm.where(RealmMessage.class)
                    .equalTo("conversationJid", userJid)
                    .equalTo("messageDirection", 0)
                    .equalTo("isReadSend", false)
                    .equalTo("messageConversationType", 2)
                    .notEqualTo("IsModeratedMessage", 1)
                    .greaterThan("bubbleType", 0)
                    .sort("time", Sort.DESCENDING).findAll();
        }
        return realm.copyFromRealm(pendingGroupChatMessages);
    }

    /**
     * Sorts oldest first so the earliest incoming message without a sent read receipt is chosen;
     * returns an empty string when none exists.
     */
    public static String getFirstMsgIdOfUnreadMessages(Realm realm, String userJid, int conversationType) {
        RealmMessage messageObj = realm.where(RealmMessage.class)
                .equalTo("conversationJid", userJid)
                .equalTo("messageDirection", 0)
                .equalTo("isReadSend", false)
                .equalTo("messageConversationType", conversationType)
                .greaterThan("bubbleType", 0)
                .sort("time", Sort.ASCENDING).findFirst();
        if (DBUtils.checkRealmObjectValid(messageObj)) {
            return messageObj.getStanzaId();
        } else {
            return "";
        }
    }

    /**
     * receiptType 1 marks both the delivery and read receipts as sent; any other value marks
     * delivery only.
     */
    private static void funUpdateMessageReceiptStatusSent(Realm secRealm, String messageID, int receiptType) {
        RealmMessage messageObj = getMessage(secRealm, messageID);
        if (DBUtils.checkRealmObjectValid(messageObj)) {
            if (receiptType == 1) {
                messageObj.setDeliverySend(true);
                messageObj.setReadSend(true);
            } else {
                messageObj.setDeliverySend(true);
            }
        }
    }

    public static void updateMessageReceiptStatusSent(Realm myRealm, String messageId, int receiptType) {
        if (myRealm.isInTransaction()) {
            funUpdateMessageReceiptStatusSent(myRealm, messageId, receiptType);
        } else {
            myRealm.executeTransaction(realm -> funUpdateMessageReceiptStatusSent(realm, messageId, receiptType));
        }
    }

    /**
     * Fetches the messages with the given stanza ids, sorted by time ascending.
     */
    public static RealmResults<RealmMessage> getMessageList(Realm realm, List<String> stanzaIds) {
        return realm.where(RealmMessage.class).in("stanzaId", stanzaIds.toArray(new String[stanzaIds.size()])).sort("time").findAll();
    }

    private static void funDeleteMessageLocally(Realm realm, String messageId) {
        // Accepts one id or a comma-separated list with optional spaces. For example, "a , b,c"
        // becomes a, b and c.
        List<String> messageIds = Arrays.asList(messageId.split("\\s*,\\s*"));
        RealmResults<RealmMessage> messages = realm.where(RealmMessage.class)
                .in("stanzaId", messageIds.toArray(new String[messageIds.size()]))
                .findAll();
        //Delete message from database
        if (messages != null && messages.isValid())
            messages.deleteAllFromRealm();
    }

    public static void deleteMessageLocally(Realm myRealm, String messageId) {
        if (myRealm.isInTransaction()) {
            funDeleteMessageLocally(myRealm, messageId);
        } else {
            myRealm.executeTransaction(realm -> funDeleteMessageLocally(myRealm, messageId));
        }
    }

    /**
     * Keeps the rows but sets bubbleType to 7. Because 7 is above 0, these messages still appear
     * in the bubbleType greater than 0 queries in this class.
     */
    private static void funDeleteMessageForAll(Realm myRealm, List<String> messageIds) {
        RealmResults<RealmMessage> messages = myRealm.where(RealmMessage.class)
                .in("stanzaId", messageIds.toArray(new String[messageIds.size()]))
                .findAll();
        for (RealmMessage msg : messages) {
            if (msg != null) {
                msg.setBubbleType(7);
            }
        }
    }

    public static void deleteMessageForAll(Realm myRealm, List<String> messageIds) {
        if (myRealm.isInTransaction()) {
            funDeleteMessageForAll(myRealm, messageIds);
        } else {
            myRealm.executeTransaction(realm -> funDeleteMessageForAll(realm, messageIds));
        }
    }

    /**
     * Adds one to the counter that matches the action type; any other bubbleType value changes
     * nothing.
     */
    private static void funUpdateMessageAction(Realm realm, String messageId, int bubbleType) {
        RealmMessage messageObj = getMessage(realm, messageId);
        if (DBUtils.checkRealmObjectValid(messageObj)) {
            switch (bubbleType) {
                case BubbleType.MSG_ACTION_LIKE:
                    getMessage(realm, messageId).setNoOfLike(messageObj.getNoOfLike() + 1);
                    break;
                case BubbleType.MSG_ACTION_DISLIKE:
                    getMessage(realm, messageId).setNoOfDislike(messageObj.getNoOfDislike() + 1);
                    break;
                case BubbleType.MSG_ACTION_REPLY:
                    getMessage(realm, messageId).setNoOfReply(messageObj.getNoOfReply() + 1);
                    break;
                case BubbleType.MSG_ACTION_FORWARD:
                    getMessage(realm, messageId).setNoOfForward(messageObj.getNoOfForward() + 1);
                    break;
            }
        }
    }

    public static void updateMessageAction(Realm myRealm, String messageId, int bubbleType) {
        if (myRealm.isInTransaction()) {
            funUpdateMessageAction(myRealm, messageId, bubbleType);
        } else {
            myRealm.executeTransaction(realm -> funUpdateMessageAction(realm, messageId, bubbleType));
        }
    }

    /**
     * Same flow as insert; inside the transaction lambda the write uses the Realm handed in by
     * executeTransaction.
     */
    public static void insertOrUpdate(Realm myRealm, RealmMessage realmMessage) {
        if (myRealm.isInTransaction()) {
            try {
                myRealm.insertOrUpdate(realmMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            myRealm.executeTransaction(realm -> {
                try {
                    realm.insertOrUpdate(realmMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Same query as getMessage; the returned managed object is live and reflects later changes.
     */
    public static RealmMessage getLiveMessage(Realm realm, String messageId) {
        return realm.where(RealmMessage.class).equalTo("stanzaId", messageId).findFirst();
    }

    /**
     * isRead selects which isReadSend value to match. Passing false returns incoming messages
     * whose read receipt is not yet sent, across all conversations, newest first.
     */
    public static RealmResults<RealmMessage> getAllUnreadMessages(Realm realm, boolean isRead) {
        return realm.where(RealmMessage.class).equalTo("isReadSend", isRead).equalTo("messageDirection", 0)
                .greaterThan("bubbleType", 0).sort("time", Sort.DESCENDING).findAll();
    }

    /**
     * profileDetail must not be null. Moderated messages are hidden unless the conversation is
     * type 2, moderated, and its role is in RoleType.AdminsRole.
     */
    public static RealmResults<RealmMessage> getLastUnReadMessages(Realm realm, RealmConversation profileDetail, boolean isRead) {
        RealmResults<RealmMessage> message;
        if (profileDetail.getConversationType() == 2 && profileDetail.getIsModeration() == 1
                && Arrays.asList(RoleType.AdminsRole).contains(profileDetail.getRole())) {
            message = realm.where(RealmMessage.class).equalTo("isReadSend", isRead).equalTo("conversationJid", profileDetail.getJid())
                    .equalTo("messageDirection", 0).greaterThan("bubbleType", 0)
                    .sort("time", Sort.DESCENDING).findAll();
        } else {
            message = realm.where(RealmMessage.class).equalTo("isReadSend", isRead).equalTo("conversationJid", profileDetail.getJid())
                    .equalTo("messageDirection", 0)
                    .notEqualTo("IsModeratedMessage", 1).greaterThan("bubbleType", 0)
                    .sort("time", Sort.DESCENDING).findAll();
        }
        return message;
    }

    /**
     * Every copy of a broadcast shares the same broadcastGroupId, so this returns all of them in
     * no set order.
     */
    public static RealmResults<RealmMessage> getBroadcastGroupMessages(Realm realm, String broadcastGroupId) {
        return realm.where(RealmMessage.class).equalTo("broadcastGroupId", broadcastGroupId).findAll();
    }

    /**
     * When the message has a media file, the file is copied per message through
     * FileUtils.copyFileForward, using that message's stanzaId and bubbleType, and its local path
     * is taken from the result. The localFilePath argument is used only for messages without a
     * media file.
     */
    private static void funUpdateLocalfilePathAndMediaFile(RealmMessage rm, String localFilePath, String remoteFilePath) {
        if (DBUtils.checkRealmObjectValid(rm)) {
            MediaFile mMediaFile = rm.getMediaFile();
            if (mMediaFile != null) {
                try {
                    mMediaFile = FileUtils.copyFileForward(rm.getStanzaId(), rm.getBubbleType(), mMediaFile);
                } catch (FileNotFoundException e) {
                    // If the copy throws FileNotFoundException, the original media file and its
                    // local path are kept.
                    e.printStackTrace();
                }
                rm.setMediaFile(mMediaFile);
                rm.setLocalFilePath(mMediaFile.getLocalFilePath());
            } else {
                rm.setLocalFilePath(localFilePath);
            }
            // remoteFilePath must not be null; only a non-empty value marks the transfer done.
            if (!remoteFilePath.isEmpty())
                rm.setFileUploadedDownloaded(true);
        }
    }

    /**
     * Applies the local path update to each message in the broadcast group, so every copy gets its
     * own file.
     */
    private static void funUpdateLocalFilePathOfBrdMsg(Realm secRealm, String broadcastGroupMessageId, String localFilePath, String remoteFilePath) {
        RealmResults<RealmMessage> broadcasstMessageDetails = getBroadcastGroupMessages(secRealm, broadcastGroupMessageId);
        if (DBUtils.checkRealmResultValid(broadcasstMessageDetails)) {
            for (RealmMessage rm : broadcasstMessageDetails) {
                funUpdateLocalfilePathAndMediaFile(rm, localFilePath, remoteFilePath);
            }
        }
    }

    public static void updateLocalFilePathOfBroadcastMessages(Realm myRealm, String broadcastGroupMessageId, String localFilePath, String remoteFilePath) {
        if (myRealm.isInTransaction()) {
            funUpdateLocalFilePathOfBrdMsg(myRealm, broadcastGroupMessageId, localFilePath, remoteFilePath);
        } else {
            myRealm.executeTransaction(realm -> funUpdateLocalFilePathOfBrdMsg(realm, broadcastGroupMessageId, localFilePath, remoteFilePath));
        }
    }

    private static void funUpdateRemoteFilePathOfBrdMsg(Realm realm, String broadcastGroupMessageId, String remoteFilePath) {
        RealmResults<RealmMessage> broadcasstMessageDetails = getBroadcastGroupMessages(realm, broadcastGroupMessageId);
        // Skips the loop when nothing matched; each copy gets the same remote path and is marked
        // as transferred.
        if (broadcasstMessageDetails != null && broadcasstMessageDetails.isValid() && broadcasstMessageDetails.size() > 0) {
            for (RealmMessage rm : broadcasstMessageDetails) {
                if (DBUtils.checkRealmObjectValid(rm)) {
                    rm.setRemoteFilePath(remoteFilePath);
                    rm.setFileUploadedDownloaded(true);
                }
            }
        }
    }

    public static void updateRemoteFilePathOfBroadcastMessages(Realm myRealm, String broadcastGroupMessageId, String remoteFilePath) {
        if (myRealm.isInTransaction()) {
            funUpdateRemoteFilePathOfBrdMsg(myRealm, broadcastGroupMessageId, remoteFilePath);
        } else {
            myRealm.executeTransaction(realm -> funUpdateRemoteFilePathOfBrdMsg(realm, broadcastGroupMessageId, remoteFilePath));
        }
    }

    private static void funDeleteAllMsgWithJid(Realm realm, String conversationJid) {
        RealmResults<RealmMessage> messages = realm.where(RealmMessage.class)
                .equalTo("conversationJid", conversationJid)
                .findAll();
        //Delete message from database
        if (messages != null && messages.isValid())
            messages.deleteAllFromRealm();
    }

    /**
     * Opens a fresh Realm through RealmUtils under a random UUID key and the app class name, and
     * releases it under the same key in finally, so the instance is closed even when the delete
     * fails.
     */
    public static void deleteAllMessageWithJid(String conversationJid) {
        String id = UUID.randomUUID().toString();
        Realm secRealm = null;
        try {
            secRealm = RealmUtils.getInstance(id, SocialChainApp.getInstance().getClass().getName());
            // A freshly opened instance normally has no open transaction, so the
            // executeTransaction branch is the usual path.
            if (secRealm.isInTransaction()) {
                funDeleteAllMsgWithJid(secRealm, conversationJid);
            } else {
                secRealm.executeTransaction(realm -> funDeleteAllMsgWithJid(realm, conversationJid));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (secRealm != null) {
                RealmUtils.closeInstance(secRealm, id, SocialChainApp.getInstance().getClass().getName());
            }
        }
    }

    /**
     * Removes every message whose conversationJid is in jidList, in a single query.
     */
    private static void funDeleteAllMsgWithJidList(Realm realm, List<String> jidList) {
        RealmResults<RealmMessage> messages = realm.where(RealmMessage.class)
                .in("conversationJid", jidList.toArray(new String[jidList.size()]))
                .findAll();
        //Delete message from database
        if (messages != null && messages.isValid())
            messages.deleteAllFromRealm();
    }

    public static void deleteAllMessageWithJidList(Realm myRealm, List<String> jidList) {
        if (myRealm.isInTransaction()) {
            funDeleteAllMsgWithJidList(myRealm, jidList);
        } else {
            myRealm.executeTransaction(realm -> funDeleteAllMsgWithJidList(realm, jidList));
        }
    }

    /**
     * Builds a new ChatData from the listed fields only; any field not set here keeps the default
     * of a new ChatData. The caller's object is left unchanged.
     */
    public static ChatData funGetCopyChatData(ChatData chatData) {
        ChatData chatDataClone = new ChatData();
        chatDataClone.setTime(chatData.getTime());
        chatDataClone.setMessageId(chatData.getMessageId());
        chatDataClone.setMessageDirection(chatData.getMessageDirection());
        chatDataClone.setSenderName(chatData.getSenderName());
        chatDataClone.setSenderJid(chatData.getSenderJid());
        chatDataClone.setToJid(chatData.getToJid());
        chatDataClone.setMessage(chatData.getMessage());
        chatDataClone.setBubbleType(chatData.getBubbleType());
        chatDataClone.setReadSent(chatData.isReadSent());
        chatDataClone.setMediaFile(chatData.getMediaFile());
        chatDataClone.setConversationType(chatData.getConversationType());
        chatDataClone.setGroupMemberCount(chatData.getGroupMemberCount());
        chatDataClone.setIsInConversation(chatData.isInConversation());
        chatDataClone.setForwarded(chatData.isForwarded());
        chatDataClone.setForwardedMessageId(chatData.getForwardedMessageId());
        chatDataClone.setOldMessage(chatData.getOldMessage());
        chatDataClone.setRoomName(chatData.getRoomName());
        chatDataClone.setNaturalName(chatData.getNaturalName());
        chatDataClone.setRoomAvatar(chatData.getRoomAvatar());
        chatDataClone.setBroadcastGroupId(chatData.getBroadcastGroupId());
        chatDataClone.setMessageTime(chatData.getMessageTime());
        chatDataClone.setSenderAvatar(chatData.getSenderAvatar());
        chatDataClone.setModerationMessage(chatData.getModerationMessage());
        chatDataClone.setUrlTitle(chatData.getUrlTitle());
        chatDataClone.setUrlDesc(chatData.getUrlDesc());
        chatDataClone.setUrlImage(chatData.getUrlImage());
        chatDataClone.setUrlWeb(chatData.getUrlWeb());
        chatDataClone.setDownloadStart(chatData.getDownloadStart());

        return chatDataClone;
    }

    /**
     * Works on a copy so the caller's ChatData is untouched. The info text is built from the
     * original bubble type and message before they are overwritten, so this order must stay.
     */
    public static RealmMessage buildInfoMessageChatData(Realm secRealm, String roomJid, ChatData messageDetail) {
        ChatData chatDataClone = funGetCopyChatData(messageDetail);
        String infoMessage = getInfoMessageText(secRealm, chatDataClone.getBubbleType(), chatDataClone.getMessage(), chatDataClone.getSenderJid(), chatDataClone.getSenderName(), "");
        chatDataClone.setMessage(infoMessage);
        chatDataClone.setReadSent(true);
        chatDataClone.setMessageId(AppUtils.getNewMsgID());
        // Stored info messages always use bubble type 8 with direction 2, which is what
        // funDeleteSystemMsg matches on.
        chatDataClone.setBubbleType(8);
        chatDataClone.setTime(ChatUtils.getCurrentTime());
        chatDataClone.setMessageDirection(2);
        RealmMessage item = new RealmMessage(roomJid, chatDataClone);
        // The receipts are marked as sent so this local notice is never acknowledged to anyone.
        item.setDeliverySend(true);
        return item;
    }

    /**
     * Builds an unsaved info message; the caller must insert it. bubbleType only chooses the text,
     * while the stored bubble type is always 8.
     */
    public static RealmMessage buildInfoMessage(Realm secRealm, String conversationJid, int bubbleType, String message, String senderJid, String senderName, String roomName) {
        RealmMessage chatMessageDetail = new RealmMessage();
        chatMessageDetail.setConversationJid(conversationJid);
        chatMessageDetail.setStanzaId(AppUtils.getNewMsgID());
        chatMessageDetail.setMessage(getInfoMessageText(secRealm, bubbleType, message, senderJid, senderName, roomName));
        chatMessageDetail.setBubbleType(8);
        chatMessageDetail.setMessageDirection(2);
        chatMessageDetail.setTime(ChatUtils.getCurrentTime());
        // messageTime is one more than a second clock reading, so it is at least as late as time.
        chatMessageDetail.setMessageTime(ChatUtils.getCurrentTime() + 1);
        chatMessageDetail.setSenderName(senderName);
        chatMessageDetail.setSenderJid(senderJid);
        chatMessageDetail.setReadSend(true);
        chatMessageDetail.setDeliverySend(true);
        return chatMessageDetail;
    }

    /**
     * Unlike buildInfoMessage, it stores the given bubbleType and the text msg unchanged and sets
     * no message direction.
     */
    public static RealmMessage buildInfoMessageBlock(String conversationJid, int bubbleType, String msg, String senderJid, String senderName) {
        RealmMessage chatMessageDetail = new RealmMessage();
        chatMessageDetail.setConversationJid(conversationJid);
        chatMessageDetail.setStanzaId(AppUtils.getNewMsgID());
        chatMessageDetail.setMessage(msg);
        chatMessageDetail.setBubbleType(bubbleType);
        chatMessageDetail.setTime(ChatUtils.getCurrentTime());
        chatMessageDetail.setMessageTime(ChatUtils.getCurrentTime() + 1);
        chatMessageDetail.setSenderName(senderName);
        chatMessageDetail.setSenderJid(senderJid);
        chatMessageDetail.setReadSend(true);
        chatMessageDetail.setDeliverySend(true);
        return chatMessageDetail;
    }

    /**
     * Maps an update action key to a word for the message; any unknown key, and the
     * CIRCLE_UPDATE_ACTION_DETAILS value if sent, gives "details".
     */
    private static String getUpdateActionStr(String updateAction) {
        String actionStr = "details";
        if (updateAction.equals("CIRCLE_UPDATE_ACTION_IMAGE")) {
            actionStr = "profile";
        } else if (updateAction.equals("CIRCLE_UPDATE_ACTION_PRIVACY")) {
            actionStr = "privacy";
        } else if (updateAction.equals("CIRCLE_UPDATE_ACTION_LINK")) {
            actionStr = "link";
        } else if (updateAction.equals("CIRCLE_UPDATE_ACTION_NAME")) {
            actionStr = "name";
        }

        return actionStr;
    }

    /**
     * A message from the local user, matched by user name or original jid, is phrased as "You";
     * for anyone else, a stored conversation name overrides the given senderName.
     */
    private static String funGetUpdateCircleMsg(Realm realm, String senderJid, String senderName, String updateAction) {
        String msg;
        if (!senderJid.equals(SocialChainApp.getUserName()) && !senderJid.equals(SocialChainApp.getMyOriginalJid())) {
            RealmConversation conversation = ConversationApi.getConversation(realm, senderJid);
            if (conversation != null)
                senderName = conversation.getName();

            msg = senderName + " " + SocialChainApp.getInstance().getString(R.string.msg_updated_circle) + " " + updateAction;
        } else {
            msg = "You " + SocialChainApp.getInstance().getString(R.string.msg_updated_circle) + " " + updateAction;
        }

        return msg;
    }

    /**
     * If the joiner has no stored conversation, the name is empty and the text begins with a
     * space.
     */
    private static String funGetJoinCircleMsg(Realm realm, String senderJid) {
        String msg;
        if (!senderJid.equals(SocialChainApp.getUserName()) && !senderJid.equals(SocialChainApp.getMyOriginalJid())) {
            RealmConversation conversation = ConversationApi.getConversation(realm, senderJid);
            String senderName = "";
            if (conversation != null)
                senderName = conversation.getName();
            msg = senderName + " " + SocialChainApp.getInstance().getString(R.string.msg_has_joined_channel);
        } else {
            msg = "You " + SocialChainApp.getInstance().getString(R.string.msg_have_joined_channel);
        }

        return msg;
    }

    /**
     * The circle name is wrapped in double quotes. Example: sender Ann creating room Hikers gives:
     * Ann, the has-created-circle string, then "Hikers".
     */
    private static String funGetCreateCircleMsg(Realm realm, String senderJid, String senderName, String roomName) {
        String msg;
        if (!senderJid.equals(SocialChainApp.getUserName()) && !senderJid.equals(SocialChainApp.getMyOriginalJid())) {
            RealmConversation conversation = ConversationApi.getConversation(realm, senderJid);
            if (conversation != null)
                senderName = conversation.getName();

            msg = senderName + " " + SocialChainApp.getInstance().getString(R.string.msg_has_created_circle) + " \"" + roomName + "\"";
        } else {
            msg = "You " + SocialChainApp.getInstance().getString(R.string.msg_created_circle) + " \"" + roomName + "\"";
        }

        return msg;
    }

    // actionType: 0 = admin, 1 = super admin, otherwise removed from admin
    private static String funGetSelfNowAdmin(int actionType) {
        // Any actionType other than 0 or 1, including the 2 passed for -13, gives the
        // no-longer-admin text.
        String msg;
        if (actionType == 0) {
            msg = SocialChainApp.getInstance().getString(R.string.msg_you_are_admin);
        } else if (actionType == 1) {
            msg = SocialChainApp.getInstance().getString(R.string.msg_you_are_super_admin);
        } else {
            msg = SocialChainApp.getInstance().getString(R.string.msg_you_no_longer_admin);
        }

        return msg;
    }

    /**
     * senderJid here is the member whose admin role changed; getInfoMessageText passes its msg
     * argument. An unknown member yields an empty name.
     */
    private static String funGetAddAdminMsg(Realm realm, String senderJid, int actionType) {
        String msg;
        if (!senderJid.equals(SocialChainApp.getUserName()) && !senderJid.equals(SocialChainApp.getMyOriginalJid())) {
            RealmConversation conversation = ConversationApi.getConversation(realm, senderJid);
            String senderName = "";
            if (conversation != null)
                senderName = conversation.getName();

            if (actionType == 0) {
                msg = senderName + " " + SocialChainApp.getInstance().getString(R.string.msg_is_admin);
            } else if (actionType == 1) {
                msg = senderName + " " + SocialChainApp.getInstance().getString(R.string.msg_is_super_admin);
            } else {
                msg = senderName + " " + SocialChainApp.getInstance().getString(R.string.msg_is_no_longer_admin);
            }
        } else {
            msg = funGetSelfNowAdmin(actionType);
        }

        return msg;
    }

    /**
     * Chooses the text by msgType: -17 gives super admin, -12 gives admin, -13 gives removed from
     * admin, -16 gives remove or leave, -15 gives add, -11 gives join, -9 gives update and -7
     * gives create. Any other type returns an empty string. For most types msg holds a jid rather
     * than display text.
     */
    public static String getInfoMessageText(Realm circleRealm, int msgType, String msg, String senderJid, String senderName, String roomName) {
        String infoMsg = "";
        switch (msgType) {
            case -17:
                infoMsg = funGetAddAdminMsg(circleRealm, msg, 1);
                break;
            case -16:
                // The removed member's display name is resolved first, and then the sentence is
                // built around the acting sender.
                infoMsg = funGetRemoveMemberMsg(circleRealm, senderJid, msg, funGetRemoveMemberName(circleRealm, msg), senderName);
                break;
            case -15:
                // msg is a ", "-separated list of added jids; it is first turned into display
                // names.
                infoMsg = funGetActuleAddMemberMsg(circleRealm, senderJid, funGetAddMemberMsg(circleRealm, msg), senderName);
                break;
            case -13:
                infoMsg = funGetAddAdminMsg(circleRealm, msg, 2);
                break;
            case -12:
                infoMsg = funGetAddAdminMsg(circleRealm, msg, 0);
                break;
            case -11:
                infoMsg = funGetJoinCircleMsg(circleRealm, msg);
                break;
            case -9:
                infoMsg = funGetUpdateCircleMsg(circleRealm, senderJid, senderName, getUpdateActionStr(msg));
                break;
            case -7:
                infoMsg = funGetCreateCircleMsg(circleRealm, senderJid, senderName, roomName);
                break;
        }

        return infoMsg;
    }

    /**
     * When the sender and the affected jid are the same, the member left on their own. Example:
     * sender X with jid X gives "<name> left from circle", while sender X with jid Y gives "<name>
     * removed <removedName>".
     */
    private static String funGetRemoveMemberMsg(Realm realm, String senderJid, String jid, String removedName, String senderName) {
        String msg;
        if (!senderJid.equals(SocialChainApp.getUserName()) && !senderJid.equals(SocialChainApp.getMyOriginalJid())) {
            RealmConversation conversation = ConversationApi.getConversation(realm, senderJid);
            String adminName = senderName;
            if (conversation != null)
                adminName = conversation.getName();
            if (senderJid.equals(jid)) {
                msg = adminName + " left from circle";
            } else {
                msg = adminName + " removed " + removedName;
            }
        } else {
            if (jid.equals(SocialChainApp.getUserName()) || jid.equals(SocialChainApp.getMyOriginalJid())) {
                msg = "You left from circle";
            } else {
                msg = "You removed " + removedName;
            }
        }

        return msg;
    }

    /**
     * Falls back to the raw jid when no conversation is stored for it, and uses "You" for the
     * local user.
     */
    private static String funGetRemoveMemberName(Realm realm, String jid) {
        String removedName = jid;
        if (!jid.equals(SocialChainApp.getUserName()) && !jid.equals(SocialChainApp.getMyOriginalJid())) {
            RealmConversation conversation = ConversationApi.getConversation(realm, jid);
            if (conversation != null)
                removedName = conversation.getName();

        } else {
            removedName = "You";
        }
        return removedName;
    }

    /**
     * A stored conversation name takes priority over the given senderName; the local user is
     * phrased as "You".
     */
    private static String funGetActuleAddMemberMsg(Realm realm, String senderJid, String addedName, String senderName) {
        String msg;
        if (!senderJid.equals(SocialChainApp.getUserName()) && !senderJid.equals(SocialChainApp.getMyOriginalJid())) {
            RealmConversation conversation = ConversationApi.getConversation(realm, senderJid);
            String adminName = senderName;
            if (conversation != null)
                adminName = conversation.getName();

            msg = adminName + " added " + addedName;
        } else {
            msg = "You added " + addedName;
        }

        return msg;
    }

    /**
     * Splits on exactly ", ", turns each jid into a contact name or "You", and skips jids with no
     * stored conversation.
     */
    private static String funGetAddMemberMsg(Realm realm, String addedNameStr) {
        ArrayList<String> addedMemberNameList = new ArrayList<>();
        if (!addedNameStr.isEmpty())
            addedMemberNameList.addAll(Arrays.asList(addedNameStr.split(", ")));
        StringBuilder addedName = new StringBuilder();
        for (String jid : addedMemberNameList) {
            if (!jid.equals(SocialChainApp.getUserName()) && !jid.equals(SocialChainApp.getMyOriginalJid())) {
                RealmConversation conversation = ConversationApi.getConversation(realm, jid);
                if (conversation != null)
                    addedName.append(conversation.getName()).append(", ");
            } else {
                addedName.append("You").append(", ");
            }

        }
        // Removes the trailing ", ". If no jid could be resolved, the raw input string is returned
        // instead. Example: "a, b" with only a known gives "NameA"; with neither known gives "a,
        // b".
        if (addedName.length() > 0)
            addedName = new StringBuilder(addedName.toString().substring(0, addedName.toString().length() - 2));
        else
            addedName = new StringBuilder(addedNameStr);

        return addedName.toString();
    }

    public static RealmMessage getLastMessageFromJid(Realm realm, RealmConversation profileDetail) {
        RealmMessage realmMessage;
        // Only role 40 in a moderated type 2 conversation hides moderated messages here; every
        // other case returns the newest message regardless of moderation.
        if (profileDetail.getConversationType() == 2 && profileDetail.getIsModeration() == 1 && profileDetail.getRole() == 40) {
            realmMessage = realm.where(RealmMessage.class)
                    .equalTo("conversationJid", profileDetail.getJid())
                    .equalTo("IsModeratedMessage", 0)
                    .greaterThan("bubbleType", 0)
                    .sort("time", Sort.DESCENDING).limit(1).findFirst();
        } else {
            realmMessage = realm.where(RealmMessage.class).equalTo("conversationJid", profileDetail.getJid())
                    .greaterThan("bubbleType", 0)
                    .sort("time", Sort.DESCENDING).limit(1).findFirst();
        }
        return realmMessage;
    }

    /**
     * Returns messages of exactly this bubble type that have a non-empty local file, oldest first.
     */
    public static RealmResults<RealmMessage> getMediaMessageList(Realm realm, String jid, int msgType) {
        return realm.where(RealmMessage.class)
                .equalTo("conversationJid", jid)
                .equalTo("bubbleType", msgType)
                .isNotNull("localFilePath")
                .isNotEmpty("localFilePath")
                .sort("time", Sort.ASCENDING).findAll();
    }

    /**
     * Removes the bubble type 8 info messages built by buildInfoMessage and
     * buildInfoMessageChatData, and nothing else.
     */
    private static void funDeleteSystemMsg(Realm realm, String jid) {
        RealmResults<RealmMessage> messages = realm.where(RealmMessage.class)
                .equalTo("conversationJid", jid)
                .equalTo("bubbleType", 8)
                .findAll();
        //Delete message from database
        if (messages != null && messages.isValid())
            messages.deleteAllFromRealm();
    }

    public static void deleteSystemMessages(Realm myRealm, String jid) {
        if (myRealm.isInTransaction()) {
            funDeleteSystemMsg(myRealm, jid);
        } else {
            myRealm.executeTransaction(realm -> funDeleteSystemMsg(realm, jid));
        }
    }

    /**
     * Newest message of the conversation sent by any jid in filterlist, or null if there is none;
     * filterlist must not be null.
     */
    public static RealmMessage getLastMessageFromJidWithFilterMembers(Realm realm, String jid, List<String> filterlist) {
        return realm.where(RealmMessage.class).equalTo("conversationJid", jid).greaterThan("bubbleType", 0)
                .in("senderJid", filterlist.toArray(new String[filterlist.size()]))
                .sort("time", Sort.DESCENDING).limit(1).findFirst();
    }

    /**
     * Includes every bubble type, even zero and below. Returns null only if the query throws.
     */
    public static RealmResults<RealmMessage> getAllMessageListOfConversation(Realm secRealm, String conversationJid) {
        RealmResults<RealmMessage> submittedRealmList = null;
        try {
            submittedRealmList = secRealm.where(RealmMessage.class)
                    .equalTo("conversationJid", conversationJid)
                    .findAll();
            return submittedRealmList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return submittedRealmList;
    }

    /**
     * Filters on senderJid, not conversationJid, so it returns the five newest messages sent by
     * that jid across all conversations.
     */
    public static RealmResults<RealmMessage> getLastFiveMessageListOfConversation(Realm secRealm, String conversationJid) {
        RealmResults<RealmMessage> submittedRealmList = null;
        try {
            submittedRealmList = secRealm.where(RealmMessage.class)
                    .equalTo("senderJid", conversationJid)
                    .sort("time", Sort.DESCENDING).limit(5).findAll();
            return submittedRealmList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return submittedRealmList;
    }

    /**
     * The five newest messages of the conversation, including every bubble type.
     */
    public static RealmResults<RealmMessage> getLastFiveMessageListOfCircleConversation(Realm secRealm, String conversationJid) {
        RealmResults<RealmMessage> submittedRealmList = null;
        try {
            submittedRealmList = secRealm.where(RealmMessage.class)
                    .equalTo("conversationJid", conversationJid)
                    .sort("time", Sort.DESCENDING).limit(5).findAll();
            return submittedRealmList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return submittedRealmList;
    }

    /**
     * Counts only messages with a bubbleType above 0.
     */
    public static boolean checkMessagesExistOrNot(Realm realm, String roomJId) {
        return realm.where(RealmMessage.class).equalTo("conversationJid", roomJId).greaterThan("bubbleType", 0).count() > 0;
    }

    /**
     * The message is looked up before any transaction starts, so a missing or deleted row simply
     * leaves nothing to change.
     */
    public static void funResetDownloadMsg(Realm myRealm, String msgId) {
        RealmMessage realmMessage = getMessage(myRealm, msgId);
        if (myRealm.isInTransaction()) {
            if (DBUtils.checkRealmObjectValid(realmMessage)) {
                realmMessage.setDownloadStart(false);
            }
        } else {
            myRealm.executeTransaction(realm -> {
                if (DBUtils.checkRealmObjectValid(realmMessage)) {
                    realmMessage.setDownloadStart(false);
                }
            });
        }
    }

    /**
     * Fetches the managed message first and then sets its media file inside a transaction; an
     * unknown msgId changes nothing.
     */
    public static void funUpdateMediaFile(Realm realm, String msgId, MediaFile mediaFile) {
        RealmMessage messageObj = getMessage(realm, msgId);
        if (realm.isInTransaction()) {
            funUpdateMediaFileToMessage(messageObj, mediaFile);
        } else {
            realm.executeTransaction(realmForBG -> funUpdateMediaFileToMessage(messageObj, mediaFile));
        }
    }

    private static void funUpdateMediaFileToMessage(RealmMessage realmMessage, MediaFile mMediaFile) {
        if (DBUtils.checkRealmObjectValid(realmMessage))
            realmMessage.setMediaFile(mMediaFile);
    }

    /**
     * Example: with secLastLogin 1000, an incoming message at 999 gives false and one at 1000
     * gives true. When secLastLogin is 0, every incoming message gives true, and outgoing ones
     * never do.
     */
    private static boolean funCheckDirectionInAndLastLogin(long secLastLogin, int messageDirection, long messageTime) {
        return (messageDirection == 0)
                && (secLastLogin == 0 || messageTime >= secLastLogin);

    }

    /**
     * Gives 1 both when isLoad is 1 and when it is anything else.
     */
    private static int funGetIsLoad(int isLoad) {
        return isLoad != 1 ? 1 : isLoad;
    }
}
