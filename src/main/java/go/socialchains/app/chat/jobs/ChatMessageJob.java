/*
 * Stores chat messages in Realm and sends outgoing ones over an XMPP connection, run as a
 * persisted, network-gated job. When the job is added, onAdded opens a Realm instance and calls
 * processMessage. That method writes one row, or for a type-3 conversation one parent row plus one
 * row per broadcast member. It then applies command bubble types through processCommandMessage,
 * queues AppQ entries, notifications and receipts. When the network is available, onRun calls
 * sendStanza for direction-1 messages, which formats the stored row with XmppUtils and hands it to
 * the Smack connection. The chatData field is shared between the two phases: processMessage
 * overwrites its message id, conversation type and broadcast group id, and onRun reads the id it
 * was left with.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.apis.AppQApi;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.GroupMemberApi;
import go.socialchains.app.chat.db.apis.LogApi;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.appq.AppQ;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.model.ChatData;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.chat.server.XmppUtils;
import go.socialchains.app.chat.smartchat.SmartMessageParse;
import go.socialchains.app.chat.utilschat.NotificationUtils;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.BubbleType;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.PreferenceManager;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;

/**
 * Each instance carries one ChatData; the store step runs in onAdded and the send step in onRun,
 * each with its own Realm instance opened and closed inside the call.
 */
public class ChatMessageJob extends Job {

    /**
     * Mutated in place by processMessage, so values such as the message id that onRun reads are
     * the ones set during onAdded, not the ones passed to the constructor.
     */
    private ChatData chatData;
    /**
     * Filled from the queue's own id and written into each AppQ entry that processMessage creates
     * for an outgoing message.
     */
    private String jobId = "";

    public ChatMessageJob(ChatData chatData) {
        // Priority 1000; requireNetwork holds onRun back until a network is available, and persist
        // keeps the queued job across restarts.
        super(new Params(1000).requireNetwork().persist());
        this.chatData = chatData;
        // Read here so the static processMessage, which cannot call getId, can receive it as a
        // parameter.
        jobId = getId();
    }

    @Override
    public void onAdded() {

        Realm realm = null;
        // The random id and the class name tag this Realm instance in RealmUtils; the same pair
        // must be passed to closeInstance below.
        String id = UUID.randomUUID().toString();
        try {
            realm = RealmUtils.getInstance(id, getClass().getName());
            // Any exception is printed and swallowed, so a failure while storing does not stop the
            // job from staying queued for onRun.
            processMessage(realm, chatData.getToJid(), chatData, jobId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // realm stays null when getInstance throws, so only an opened instance is closed.
            if (realm != null) {
                RealmUtils.closeInstance(realm, id, getClass().getName());
            }
        }
    }

    /**
     * Uses the caller's Realm and never closes it. It builds the recipient list, then for each
     * recipient either edits an existing row or inserts a new one, and applies the side effects
     * for that row. One outer catch stops the loop on the first exception, so later recipients in
     * a broadcast are skipped.
     */
    public static void processMessage(Realm realm, String toJid, ChatData chatData, String jobId) {

        try {

            List<String> jidList = new ArrayList<>();
            // 0 means only toJid is processed; 1 is set solely by the broadcast branch below and
            // switches the loop to fresh ids per member.
            int chatType = 0;
            RealmConversation realmConversation = ConversationApi.getConversation(realm, toJid);
            RealmMessage realmMessage = null;
            // Only an outgoing message (direction 1) to a stored conversation of type 3 takes this
            // path. It stores one parent row under toJid, and every member jid from GroupMemberApi
            // becomes a loop recipient.
            if (chatData.getMessageDirection() == 1) {
                if (realmConversation != null && realmConversation.getConversationType() == 3) {
                    jidList.addAll(GroupMemberApi.getBroadcastMemberList(realm, toJid));
                    chatType = 1;
                    chatData.setConversationType(3);
                    realmMessage = new RealmMessage(toJid, chatData);
                    realmMessage.setBroadcastGroupId(chatData.getMessageId());  // in case of broadcast message add broadcastgroupid as same as messageid

                    String senderName = getSenderName(realm, chatData);
                    realmMessage.setSenderName(senderName);

                    // Set on chatData before the loop builds per-member RealmMessage objects from
                    // it, so those objects are created from data carrying the parent's id as group
                    // id, the value sendBroadcastMessages later queries by.
                    chatData.setBroadcastGroupId(chatData.getMessageId());

                    // Reply and forward actions are queued once here for the parent; the matching
                    // checks in the loop require chatType == 0, so members do not queue them
                    // again.
                    if (chatData.getOldMessage() != null && realmMessage.getMessageDirection() == 1) {
                        SocialChainApp.getMiscJobManager().addJobInBackground(new PostMessageActionJob(realmMessage.getOldMessageId(), "reply"));
                    }

                    if (!chatData.getForwardedMessageId().isEmpty() && realmMessage.getMessageDirection() == 1) {
                        SocialChainApp.getMiscJobManager().addJobInBackground(new PostMessageActionJob(realmMessage.getForwardedMessageId(), "forward"));
                    }

                    MessageApi.addChatMessage(realm, realmMessage);

                }

            }

            // broadcast messages go to every member, all others only to the recipient
            if (chatType == 0) {
                jidList.add(toJid);
            }

            for (String jid : jidList) {
                // A broadcast member gets a new id from AppUtils.getNewMsgID, while a single
                // recipient keeps the original. Because chatData is overwritten on every pass,
                // after three members with new ids A, B and C it holds C.
                String chatMessageId = "";
                if (chatType != 0) {
                    chatMessageId = AppUtils.getNewMsgID();
                } else {
                    chatMessageId = chatData.getMessageId();
                }

                chatData.setMessageId(chatMessageId);

                // An id already stored, or bubble type 9, is treated as an edit. The stored row is
                // changed only when its text differs; a type-9 message with no stored row writes
                // nothing, and realmMessage is not reassigned in this branch.
                if (MessageApi.isMessageExist(realm, chatMessageId) || chatData.getBubbleType() == 9) {

                    RealmMessage realmMessageChecked = MessageApi.getMessage(realm, chatMessageId);
                    if (realmMessageChecked != null && !realmMessageChecked.getMessage().equals(chatData.getMessage())) {

                        // The setters on a managed Realm object must run inside a write
                        // transaction; the edited flag, text and all four URL preview fields
                        // change together.
                        realm.executeTransaction(r -> {
                            realmMessageChecked.setMessageEdited(true);
                            realmMessageChecked.setMessage(chatData.getMessage());
                            realmMessageChecked.setUrlDesc(chatData.getUrlDesc());
                            realmMessageChecked.setUrlImage(chatData.getUrlImage());
                            realmMessageChecked.setUrlTitle(chatData.getUrlTitle());
                            realmMessageChecked.setUrlWeb(chatData.getUrlWeb());

                            MessageApi.insertOrUpdate(realm, realmMessageChecked);

                        });

                    }

                } else {

                    // This applies only to an incoming message whose bubble type is not -7. With
                    // no stored conversation, a type-1 chat gets one created unless the jid is the
                    // user's own. With an existing type-2 conversation, a type-1 conversation is
                    // also created for the sender if missing, again skipping the user's own jid.
                    if (chatData.getMessageDirection() == 0 && chatData.getBubbleType() != -7) {
                        if (realmConversation == null) {
                            if (!jid.equals(SocialChainApp.getUserName()) && chatData.getConversationType() == 1) {
                                realmConversation = ConversationApi.insertConversationFromMessage(realm, jid, chatData.getGroupMemberCount(), chatData.getSenderName(), chatData.getSenderAvatar(), chatData.getConversationType(), 0, chatData.getBubbleType());
                            }
                        } else {
                            if (chatData.getConversationType() == 2) {
                                RealmConversation newConversation = ConversationApi.getConversation(realm, chatData.getSenderJid());
                                if (newConversation == null) {
                                    if (!chatData.getSenderJid().equals(SocialChainApp.getUserName()))
                                        ConversationApi.insertConversationFromMessage(realm, chatData.getSenderJid(), chatData.getGroupMemberCount(), chatData.getSenderName(), chatData.getSenderAvatar(), 1, 0, chatData.getBubbleType());
                                }
                            }
                        }
                    }

                    // The stored conversation type overrides whatever type chatData arrived with.
                    // Incoming messages also refresh the sender's stored name and avatar.
                    if (realmConversation != null) {
                        chatData.setConversationType(realmConversation.getConversationType());
                        if (chatData.getMessageDirection() == 0) {
                            updateSenderConversation(realm, chatData);
                        }
                    }

                    // Built only after the conversation type is copied into chatData, so the new
                    // row takes the stored type.
                    realmMessage = new RealmMessage(jid, chatData);
                    // Each per-member broadcast copy is forced to message conversation type 1.
                    if (chatType != 0) {
                        realmMessage.setMessageConversationType(1);
                    }

                    String senderName = getSenderName(realm, chatData);
                    realmMessage.setSenderName(senderName);




                    // Bubble types listed in BubbleType.CommandMessage are stored with insert and
                    // then run through processCommandMessage. They are dropped, with only a log
                    // line, when the conversation is type 2 with a non-zero join time later than
                    // the incoming message's time. For example, join time 2000 and message time
                    // 1500 skip it, while join time 0 never skips.
                    if (Arrays.asList(BubbleType.CommandMessage).contains(realmMessage.getBubbleType())) {

                        if (!(realmConversation != null && realmConversation.getConversationType() == 2
                                && realmConversation.getJoinCircleTime() != 0 && realmMessage.getMessageDirection() == 0
                                && realmConversation.getJoinCircleTime() > realmMessage.getMessageTime())) {


                            MessageApi.insert(realm, realmMessage);
                            processCommandMessage(realm, chatData, jid, realmMessage);
                        } else
                            ChatUtils.printLog("FileCreateDeleteLog", "");


                    } else {

                        // For a single recipient, an outgoing reply queues a PostMessageActionJob,
                        // while an incoming one marks the quoted message locally with action -6.
                        if (chatData.getOldMessage() != null && chatType == 0) {
                            if (realmMessage.getMessageDirection() == 1) {
                                SocialChainApp.getMiscJobManager().addJobInBackground(new PostMessageActionJob(realmMessage.getOldMessageId(), "reply"));
                            } else {
                                MessageApi.updateMessageAction(realm, realmMessage.getOldMessageId(), -6);
                            }
                        }

                        if (!chatData.getForwardedMessageId().isEmpty() && realmMessage.getMessageDirection() == 1 && chatType == 0) {
                            SocialChainApp.getMiscJobManager().addJobInBackground(new PostMessageActionJob(realmMessage.getForwardedMessageId(), "forward"));
                        }

                        // Incoming bubbles in BubbleType.ChatBubble get a receipt trace in both
                        // storage and the Realm log before the row is written.
                        if (chatData.getMessageDirection() == 0 &&
                                Arrays.asList(BubbleType.ChatBubble).contains(chatData.getBubbleType())) {

                            ChatUtils.addLogInStorage("MessageMissLog", "(FOR_RECEIPT) " + chatData.getMessageId() + "Add new message into database,ChatMessageJob > processMessage() ");
                            LogApi.addLog(realm, "(FOR_RECEIPT) " + chatData.getMessageId(), " ", "Add new message into database", "ChatMessageJob > processMessage()");
                        }

                        MessageApi.addChatMessage(realm, realmMessage);


                        // queue outgoing messages that are not smart messages

                        if (chatData.getMessageDirection() == 1) {
                            String bubbleDesc = "BubbleType :- " + chatData.getBubbleType();
                            // The AppQ flag passed below is false for bubble types in
                            // BubbleType.MediaBubble and true for all others; the entry is keyed
                            // by chatData's current message id.
                            boolean isMedia = Arrays.asList(BubbleType.MediaBubble).contains(chatData.getBubbleType());

                            if (!SmartMessageParse.isSmartMsg(chatData.getMessage())) {
                                AppQApi.addAppQ(realm, new AppQ(chatData.getMessageId(), chatData.getToJid(), chatData.getMessage(), !isMedia, jobId, bubbleDesc));
                            }
                        }
                    }

                    if (chatData.getMessageDirection() == 0) {

                        // Notifications are considered only for incoming messages. A non-zero
                        // SECOND_LAST_LOGIN suppresses any message whose time is at or before it:
                        // with a stored 5000, a message at 4800 is silent and one at 5200 can
                        // notify, while a stored 0 never suppresses.
                        long secondLastLogin = PreferenceManager.getLong("SECOND_LAST_LOGIN");
                        if (!(secondLastLogin != 0 && chatData.getMessageTime() <= secondLastLogin)) {
                            // All three checks must pass: a logged-in user, AppUtils allowing
                            // notifications for toJid, and a bubble type allowed to notify.
                            if (PreferenceManager.isUserLoggedIn()
                                    && AppUtils.shoudShowNotification(chatData.getToJid())
                                    && AppUtils.shouldBubbleAbleToDisplayNotification(chatData.getBubbleType())) {
                                NotificationUtils notificationUtils = NotificationUtils.getInstance(SocialChainApp.getInstance());
                                notificationUtils.displayNotification(realm, chatData);
                            }
                        } else {
                            ChatUtils.printLog("FileCreateDeleteLog", "");

                        }

                    }


                }


                // A receipt is queued for an incoming row of message conversation type 1 whose
                // bubble type is not 8. The first ReceiptJob argument is 1 when
                // chatData.isInConversation() and 0 otherwise. realmMessage holds the last value
                // assigned to it, which the edit branch leaves unchanged.
                if (realmMessage != null && realmMessage.getMessageDirection() == 0
                        && realmMessage.getMessageConversationType() == 1 && realmMessage.getBubbleType() != 8) {

                    // A failure to queue the receipt is caught here, so the loop goes on to the
                    // next recipient.
                    try {
                        if (chatData.isInConversation())
                            SocialChainApp.getReceiptJobManager().addJobInBackground(new ReceiptJob(1, realmMessage.getStanzaId(), ChatMessageJob.class.getName()));
                        else
                            SocialChainApp.getReceiptJobManager().addJobInBackground(new ReceiptJob(0, realmMessage.getStanzaId(), ChatMessageJob.class.getName()));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }
        } catch (Exception e) {

            // The log entry is keyed by chatData's message id at the moment of failure, which for
            // a broadcast is the id of the member being processed.
            e.printStackTrace();
            LogApi.addLog(realm, chatData.getMessageId(), "", "onAdd() > processMessage() > Exception", "" + e.getLocalizedMessage());
        }
    }

    /**
     * Runs in a single write transaction. It replaces the sender conversation's name or avatar
     * only when chatData's value is non-empty and differs from the stored one, and leaves a
     * missing or invalid conversation untouched.
     */
    private static void updateSenderConversation(Realm realm, ChatData chatData) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmConversation messageSenderConversation = ConversationApi.getConversation(realm, chatData.getSenderJid());
                if (DBUtils.checkRealmObjectValid(messageSenderConversation) && !chatData.getSenderName().isEmpty() && !messageSenderConversation.getName().equals(chatData.getSenderName())) {
                    messageSenderConversation.setName(chatData.getSenderName());

                }

                if (DBUtils.checkRealmObjectValid(messageSenderConversation) && !chatData.getSenderAvatar().isEmpty() && !messageSenderConversation.getAvatar().equals(chatData.getSenderAvatar())) {
                    messageSenderConversation.setAvatar(chatData.getSenderAvatar());

                }

            }
        });
    }

    /**
     * Dispatches on the stored command's bubble type, with the message body carrying the argument:
     * a list of ids, a target stanza id or a member jid. It is called right after the command row
     * is inserted, and unlisted types fall to default and do nothing.
     */
    private static void processCommandMessage(Realm realm, ChatData chatData, String jid, RealmMessage realmMessage) {
        switch (realmMessage.getBubbleType()) {

            case -2:

                // The body is split on commas and any whitespace around them, so "a , b,c" becomes
                // [a, b, c], and all of these go to deleteMessageForAll.
                MessageApi.deleteMessageForAll(realm, Arrays.asList(realmMessage.getMessage().split("\\s*,\\s*")));

                break;

            // A forward action is recorded only when the command is incoming.
            case -1:
                if (realmMessage.getMessageDirection() == 0)
                    updateAction(realm, "forward", realmMessage.getMessage());
                break;

            // A like updates the target's action in both directions. For an outgoing like it also
            // sets the target's likeAction to 1; the target is looked up before the transaction
            // and null-checked inside it.
            case -3:
                updateAction(realm, "like", realmMessage.getMessage());
                if (realmMessage.getMessageDirection() == 1) {

                    RealmMessage messageToBeLiked = MessageApi.getMessage(realm, realmMessage.getMessage());

                    realm.executeTransaction(realm1 -> {
                        if (messageToBeLiked != null) {
                            messageToBeLiked.setLikeAction(1);
                        }
                    });

                }
                break;

            case -4:

                // Same as the like case, but with the dislike action and likeAction 2.
                updateAction(realm, "dislike", realmMessage.getMessage());
                if (realmMessage.getMessageDirection() == 1) {

                    RealmMessage messageToBeLiked = MessageApi.getMessage(realm, realmMessage.getMessage());
                    realm.executeTransaction(realm1 -> {
                        if (messageToBeLiked != null)
                            messageToBeLiked.setLikeAction(2);
                    });

                }
                break;

            case -26:
            case -25:
            case -24:
            case -23:
            case -18:
            case -17:
            case -13:
            case -12:
            case -11:
            // Incoming commands of these types are passed to UpdateCircleJob on the roster job
            // manager. For outgoing ones the check below breaks for every listed type except -9
            // and -11, and also for a body equal to CIRCLE_UPDATE_ACTION_MODERATION. Only -9 and
            // -11 with any other body store an info message.
            case -9: {
                if (realmMessage.getMessageDirection() == 0) {
                    SocialChainApp.getRosterJobManager()
                            .addJobInBackground(new UpdateCircleJob(jid, realmMessage.getRoomName(), "", realmMessage.getBubbleType(), realmMessage.getSenderJid(), realmMessage.getMessage()));
                } else {

                    // outgoing: info message only for the types not listed here
                    if (realmMessage.getBubbleType() == -7 ||
                            realmMessage.getBubbleType() == -12 ||
                            realmMessage.getBubbleType() == -18 ||
                            realmMessage.getBubbleType() == -13 ||
                            realmMessage.getBubbleType() == -17 ||
                            realmMessage.getBubbleType() == -23 ||
                            realmMessage.getBubbleType() == -24 ||
                            realmMessage.getBubbleType() == -25 ||
                            realmMessage.getBubbleType() == -26 ||
                    realmMessage.getMessage().equals("CIRCLE_UPDATE_ACTION_MODERATION"))
                        break;


                    RealmMessage realmMessageInfoCommand = MessageApi.buildInfoMessageChatData(realm, jid, chatData);
                    // The info message takes the command's time rather than the time it was built
                    // with.
                    realmMessageInfoCommand.setTime(realmMessage.getTime());
                    MessageApi.addChatMessage(realm, realmMessageInfoCommand);
                }
                break;
            }

            case -14:
            case -8: {
                // The body is the id of the message to pin, and -14 and -8 share this path. When
                // that message is stored, its text is set as the conversation's pin; when it is
                // not, ManageCircleJobCircleJob is queued instead.
                String pinMessageId = realmMessage.getMessage();
                RealmMessage message = MessageApi.getMessage(realm, pinMessageId);
                if (message == null) {
                    SocialChainApp.getRosterJobManager()
                            .addJobInBackground(new ManageCircleJobCircleJob(jid, realmMessage.getBubbleType(), realmMessage.getRoomName()));
                } else {
                    ConversationApi.setPinMessage(realm, pinMessageId, message.getMessage(), jid);
                }
                break;
            }

            case -20:
                // Deletes only the local copy of the message whose id is the body.
                MessageApi.deleteMessageLocally(realm, realmMessage.getMessage());
                break;
            case -16:
                // Only incoming commands are handled, and the body is a member jid. If that jid's
                // own conversation is type 2, membership is removed and its Firebase subscription
                // dropped. Otherwise the jid is taken out of the filter list of conversation jid.
                if (realmMessage.getMessageDirection() == 0) {

                    String memberJid = realmMessage.getMessage();
                    RealmConversation realmConversation = ConversationApi.getConversation(realm, memberJid);
                    if (DBUtils.checkRealmObjectValid(realmConversation)) {

                        if (realmConversation.getConversationType() == 2) {
                            GroupMemberApi.removeGroupMember(realm, memberJid, realmConversation.getServerCircleId(), SocialChainApp.getUserName());
                            ChatUtils.subscribeOrUnsubscribeFirebase(memberJid, false);

                        } else {

                            RealmConversation realmConversation1 = ConversationApi.getConversation(realm, jid);

                            // The filter list is a comma-separated string and is changed only when
                            // both it and its count are non-empty. For example, "a,b,me" with b
                            // removed becomes "a,me" with count "2".
                            if (realmConversation1 != null && !realmConversation1.getFilterMemberCount().isEmpty() && !realmConversation1.getFilterMember().isEmpty()) {
                                Utilities.setIsFilterUpdate(true);
                                List<String> filterMemberArray = new ArrayList<>();
                                if (realmConversation1.getFilterMember().toLowerCase().contains(",")) {
                                    filterMemberArray.addAll(Arrays.asList(realmConversation1.getFilterMember().split(",")));
                                } else {
                                    filterMemberArray.add(realmConversation1.getFilterMember());
                                }
                                filterMemberArray.remove(memberJid);

                                realm.executeTransaction(realm1 -> {
                                    if (!filterMemberArray.isEmpty()) {
                                        // A list left holding only the user's own name, or left
                                        // empty, clears the filter members and count and turns
                                        // filtering off.
                                        if (filterMemberArray.size() == 1 && filterMemberArray.get(0).equals(SocialChainApp.getUserName())) {
                                            realmConversation1.setFilterMember("");
                                            realmConversation1.setFilterMemberCount("");
                                            realmConversation1.setFilterApply(false);
                                        } else {
                                            // List.toString yields "[a, me]"; removing the
                                            // brackets and the ", " separators turns it back into
                                            // "a,me".
                                            String filterMemebers = filterMemberArray.toString().replace("[", "").replace("]", "").replace(", ", ",");
                                            realmConversation1.setFilterMember(filterMemebers);
                                            realmConversation1.setFilterMemberCount(filterMemberArray.size() + "");
                                        }
                                    } else {
                                        realmConversation1.setFilterMember("");
                                        realmConversation1.setFilterMemberCount("");
                                        realmConversation1.setFilterApply(false);
                                    }
                                });
                            }
                        }


                    }
                }
                break;

            case -19:
                // For an incoming command, everything runs in one transaction. A target with
                // moderated flag 1 bumps its conversation's unread count, unless that conversation
                // is the one held as current receiver id, and has its time reset to now. The flag
                // is then cleared to 0 in every valid case.
                if (realmMessage.getMessageDirection() == 0) {

                    realm.executeTransaction(realm1 -> {

                        RealmMessage message = MessageApi.getMessage(realm1, realmMessage.getMessage());
                        if (DBUtils.checkRealmObjectValid(message)) {

                            if (message.getIsModeratedMessage() == 1) {

                                RealmConversation conversation = ConversationApi.getConversation(realm1, message.getConversationJid());
                                if (conversation != null) {
                                    if (!SocialChainApp.getInstance().getReceiverId().equals(message.getConversationJid())) {
                                        conversation.setUnreadCount(conversation.getUnreadCount() + 1);
                                        ConversationApi.insertOrUpdate(realm1, conversation);
                                    }
                                }
                                message.setTime(AppUtils.getCurrentTime());
                            }

                            message.setIsModeratedMessage(0);
                        }
                    });

                } else {

                    RealmMessage message = MessageApi.getMessage(realm, realmMessage.getMessage());
                    if (DBUtils.checkRealmObjectValid(message)) {
                        // Realm rejects starting a transaction while one is open, so the flag is
                        // set directly in that case and through executeTransaction otherwise.
                        if (realm.isInTransaction())
                            message.setIsModeratedMessage(0);
                        else {
                            realm.executeTransaction(realm1 -> message.setIsModeratedMessage(0));
                        }
                    }
                }
                break;

            case -15:
            case -7:
                // Only incoming commands of -15 and -7 are acted on, by handing them to
                // UpdateCircleJob.
                if (realmMessage.getMessageDirection() == 0) {
                    SocialChainApp.getRosterJobManager().addJobInBackground(new UpdateCircleJob(jid, realmMessage.getRoomName(), "", realmMessage.getBubbleType(), realmMessage.getSenderJid(), realmMessage.getMessage()));
                }
                break;

            case -10:
                if (realmMessage.getMessageDirection() == 0) {
                    // Only an incoming -10 updates the delete flag and post permission of
                    // conversation jid.
                    ConversationApi.updateDeleteFlagAndPostPermission(realm, jid);
                }

                break;

            case -21:
                // This case checks chatData's direction rather than the row's. The same
                // realmMessage is given a new stanza id, bubble type 8 and a welcome text built
                // from the conversation name, and is stored again. Because its bubble type becomes
                // 8, the receipt check in processMessage then skips it.
                if (chatData.getMessageDirection() == 0) {
                    RealmConversation realmConversation = ConversationApi.getConversation(realm, jid);

                    if (DBUtils.checkRealmObjectValid(realmConversation)) {
                        realmMessage.setStanzaId(AppUtils.getNewMsgID());
                        realmMessage.setBubbleType(8);
                        realmMessage.setMessage(ChatUtils.getWelComeMessage(realmConversation.getName()));
                        MessageApi.addChatMessage(realm, realmMessage);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Maps the action string to its BubbleType constant for the message with that stanza id. Any
     * other string changes nothing, and a null action throws, as a switch on a null String does.
     */
    public static void updateAction(Realm realm, String action, String stanzaId) {
        switch (action) {
            case "forward":
                MessageApi.updateMessageAction(realm, stanzaId, BubbleType.MSG_ACTION_FORWARD);
                break;

            case "like":
                MessageApi.updateMessageAction(realm, stanzaId, BubbleType.MSG_ACTION_LIKE);
                break;

            case "dislike":
                MessageApi.updateMessageAction(realm, stanzaId, BubbleType.MSG_ACTION_DISLIKE);
                break;

            case "reply":
                MessageApi.updateMessageAction(realm, stanzaId, BubbleType.MSG_ACTION_REPLY);
                break;
        }
    }

    /**
     * Acts only on a stored, valid outgoing row and only while a connection object exists;
     * otherwise it returns without touching AppQ. A type-3 conversation sends every row of the
     * broadcast group. Any other conversation sends this single row, then updates AppQ; an
     * exception also updates AppQ and is logged with the caller's name.
     */
    public static void sendStanza(Realm realm, String stanzaId, Integer bubbleType, String caller) {
        try {

            RealmMessage realmMessage = MessageApi.getMessage(realm, stanzaId);
            if (DBUtils.checkRealmObjectValid(realmMessage) && realmMessage.getMessageDirection() == 1) {

                RealmConversation conversation = ConversationApi.getConversation(realm, realmMessage.getConversationJid());

                AbstractXMPPConnection connection = SocialChainApp.getInstance().getConnection();
                if (connection != null) {
                    if (conversation != null && conversation.getConversationType() == 3) {
                        sendBroadcastMessages(realm, connection, realmMessage.getBroadcastGroupId());
                    } else {
                        String avatar = getSenderAvatar(realm, realmMessage.getSenderJid());
                        if (caller.equals("FileUploadJob"))
                            ChatUtils.addLogInStorage("MediaUploadDelayLog", stanzaId + " : (13) realm message convert to smack message");

                        // A null bubbleType falls back to the stored row's type; a non-null value
                        // overrides it for this send only.
                        Message message = XmppUtils.getMessageFormat(realm, realmMessage, avatar, bubbleType == null ? realmMessage.getBubbleType() : bubbleType);


                        if (caller.equals("FileUploadJob"))
                            ChatUtils.addLogInStorage("MediaUploadDelayLog", stanzaId + " : (14) get the smack message and now sending to the xmpp");


                        // the stanza is sent after a 500 ms delay
                        Timer t = new Timer();
                        // The stanza is sent on the Timer's own thread, and cancel in finally ends
                        // that thread after the single run. Send errors are only printed there,
                        // while the logging and the AppQ update below run at once, before the send
                        // happens.
                        t.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    connection.sendStanza(message);
                                } catch (SmackException.NotConnectedException e) {
                                    e.printStackTrace();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } finally {
                                    t.cancel();
                                }
                            }
                        }, 500);


                        if (caller.equals("FileUploadJob"))
                            ChatUtils.addLogInStorage("MediaUploadDelayLog", stanzaId + " : (15) sent message to xmpp");

                        // The cast to String picks a single toXML overload; the stanza XML goes
                        // into both the Realm log and the storage log.
                        LogApi.addLog(realm, "(FOR_RECEIPT) " + stanzaId, "" + message.toXML((String) null), "Sending message And call from :- " + caller, "ChatMessageJob > onRun() > sendStanza()");
                        ChatUtils.addLogInStorage("MessageMissLog", "(FOR_RECEIPT) " + stanzaId + "stanza:" + message.toXML((String) null) + "sent message to xmpp and Sending message And call from :- " + caller + "ChatMessageJob > onRun() > sendStanza()");

                        // When the row is bubble -10 with message conversation type 2, the circle
                        // is deleted right after the send is scheduled.
                        if (realmMessage.getMessageConversationType() == 2 && realmMessage.getBubbleType() == -10)
                            ConversationApi.deleteCircle(realmMessage.getConversationJid());


                        AppQApi.updateAppQueue(realm, stanzaId);


                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppQApi.updateAppQueue(realm, stanzaId);
            LogApi.addLog(realm, "(FOR_RECEIPT) " + stanzaId, "", "Exception :- " + e.getLocalizedMessage(), "ChatMessageJob > onRun() > sendStanza() > Exception and call from :- " + caller);
        }
    }

    /**
     * An outgoing message uses the stored "username" preference. An incoming one prefers the name
     * of the sender's stored conversation and falls back to chatData's sender name when there is
     * no conversation or its name is empty. For example, stored "" with sent "Sam" gives "Sam".
     */
    private static String getSenderName(Realm realm, ChatData chatData) {

        String senderName = "";

        if (chatData.getMessageDirection() == 1) {
            senderName = PreferenceManager.getString("username");
        } else {
            senderName = chatData.getSenderName();
            RealmConversation conversation = ConversationApi.getConversation(realm, chatData.getSenderJid());
            if (conversation != null)
                senderName = conversation.getName();

            if (senderName.isEmpty()) {
                senderName = chatData.getSenderName();
            }
        }


        return senderName;

    }

    /**
     * Returns the avatar of the sender's stored conversation, or an empty string when none is
     * stored.
     */
    private static String getSenderAvatar(Realm realm, String senderJid) {
        String senderAvtar = "";

        RealmConversation conversation = ConversationApi.getConversation(realm, senderJid);

        if (conversation != null)
            senderAvtar = conversation.getAvatar();

        return senderAvtar;
    }

    /**
     * Every valid row sharing the broadcast group id is sent at once, with no delay, using the
     * first row's sender avatar for all. The first exception stops the remaining sends and is only
     * printed.
     */
    private static void sendBroadcastMessages(Realm realm, AbstractXMPPConnection connection, String broadcastId) {
        try {
            //get all messages from broadcast group id
            RealmResults<RealmMessage> realmMessages = MessageApi.getBroadcastGroupMessages(realm, broadcastId);
            if (realmMessages != null && realmMessages.isValid() && realmMessages.size() > 0) {
                String avatar = getSenderAvatar(realm, realmMessages.get(0).getSenderJid());
                for (RealmMessage realmMessage : realmMessages) {
                    if (DBUtils.checkRealmObjectValid(realmMessage)) {
                        Message message = XmppUtils.getMessageFormat(realm, realmMessage, avatar, realmMessage.getBubbleType());
                        connection.sendStanza(message);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the message id that processMessage left in chatData. Incoming messages (direction 0)
     * send nothing here.
     */
    @Override
    public void onRun() {
        Realm realm = null;
        String id = UUID.randomUUID().toString();

        try {
            realm = RealmUtils.getInstance(id, getClass().getName());
            if (chatData.getMessageDirection() == 1) {
                sendStanza(realm, chatData.getMessageId(), chatData.getBubbleType(), ChatMessageJob.class.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realm != null) {
                RealmUtils.closeInstance(realm, id, getClass().getName());
            }
        }


    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        // Cancellation only writes a log line; the stored row and its AppQ entry are left as they
        // are.
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    /**
     * Returns null for every throwable and run count; onRun catches Exception itself, so most
     * failures never reach this hook.
     */
    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }
}
