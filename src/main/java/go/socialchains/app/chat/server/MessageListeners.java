/*
 * Turns incoming XMPP message stanzas into ChatData records and queues background jobs for them;
 * it also handles typing notifications and ping failures. The single instance serves as stanza
 * filter, stanza listener and ping-failure listener. accept lets only Message stanzas through.
 * processStanza passes those without a chat-state extension to processStanzaMessage, which builds
 * ChatData through processMessageStanza and queues a MediaJob, a ChatMessageJob or an
 * UpdateProfilePicJob. processChatStateTyping runs on its own thread and keeps one CountDownTimer
 * per typing key in a map held by ChatUtils, so a typing state clears itself after ten seconds.
 * messageToChatData builds ChatData the same way, but picks the conversation partner differently
 * for non-group messages.
 */
package go.socialchains.app.chat.server;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.jobs.ChatMessageJob;
import go.socialchains.app.chat.jobs.MediaJob;
import go.socialchains.app.chat.jobs.UpdateProfilePicJob;
import go.socialchains.app.chat.jobs.UpdateTypingStatusJob;
import go.socialchains.app.chat.model.ChatData;
import go.socialchains.app.chat.utilschat.NotificationUtils;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.BubbleType;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.manager.PreferenceManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.ping.PingFailedListener;

@SuppressWarnings("deprecation")
public class MessageListeners implements StanzaFilter, StanzaListener, PingFailedListener {
    /**
     * Created eagerly when the class loads, so getInstance needs no null check.
     */
    private static final MessageListeners instance = new MessageListeners();

    public synchronized static MessageListeners getInstance() {
        return instance;
    }

    /**
     * Conversation type 2 is handled as a group, where the sender is the resource of the From JID;
     * any other type uses the local part. For example, From room@host/555 gives 555 with type 2
     * and room with any other type. getLocalpartOrThrow throws when the From JID has no local
     * part.
     */
    public static String funGetFrom(int conversationType, Message message) {
        return (conversationType == 2) ? message.getFrom().getResourceOrNull().toString() : message.getFrom().getLocalpartOrThrow().toString();
    }

    /**
     * Only group senders, which come from a resource, are passed through AppUtils.getValidJid;
     * direct senders are returned unchanged.
     */
    private static String funGetValidJid(int conversationType, String from) {
        return (conversationType == 2) ? AppUtils.getValidJid(from) : from;
    }

    /**
     * Returns null for stanzas without a body, so callers must check the result. The record's
     * timestamp is the local receive time, while messageTime holds the time read from the stanza.
     * The conversation JID is the bare From JID for every conversation type.
     */
    public static ChatData processMessageStanza(Message message) {
        if (null != message.getBody()) {
            int conversationType = XmppUtils.getMessageConversationType(message);
            String forwardId = XmppUtils.getForwardedMessageId(message);
            String toJid = AppUtils.getValidJid(message.getFrom().asBareJid().toString());
            String from = funGetFrom(conversationType, message);
            String from_jid = funGetValidJid(conversationType, from);

            // Concatenating with an empty string turns a null into the text "null", so the equals
            // calls below never see a null argument.
            String strMyOriginalJid = "" + SocialChainApp.getMyOriginalJid();
            String myPhoneNo = "" + PreferenceManager.getString("phoneNo");

            int bubbleType = XmppUtils.getMessageBubbleType(message);
            int moderationtype = XmppUtils.getMessageModeration(message);
            long timestamp = (new Date()).getTime();
            long messageTime = XmppUtils.getMessageTimeStamp(message);
            int groupMemberCunt = XmppUtils.getMessageGroupMemberCount(message);
            // Direction is 1 when the sender matches the user's own JID or stored phone number;
            // otherwise it is 0.
            final int msgDirection = funGetMsgDirection(from_jid, strMyOriginalJid, myPhoneNo);
            final boolean isInConversation = funIsConversationOpen(toJid);
            final boolean isReplyMessage = XmppUtils.isReplyMessage(message);
            final boolean isBroadcast = XmppUtils.isBroadcastMessage(message);

            String senderName = XmppUtils.getSenderName(message);
            String senderAvatar = XmppUtils.getSenderAvatar(message);

            String urlTitle = XmppUtils.getWebsiteTitle(message);
            String urlDesc = XmppUtils.getWebsiteDescription(message);
            String urlImage = XmppUtils.getWebsiteImageUrl(message);
            String urlWeb = XmppUtils.getWebsiteUrl(message);
            String body = funGetBodyCommand(message);

            final ChatData chatData = new ChatData(timestamp, message.getStanzaId(), body, msgDirection, from_jid, from_jid, toJid, bubbleType, conversationType);
            chatData.setMessageTime(messageTime);
            if (isBroadcast) {
                chatData.setBroadcastGroupId(XmppUtils.getBroadcastID(message));
            }
            chatData.setModerationMessage(moderationtype);
            chatData.setSenderName(senderName);
            chatData.setSenderAvatar(senderAvatar);

            chatData.setUrlTitle(urlTitle);
            chatData.setUrlDesc(urlDesc);
            chatData.setUrlImage(urlImage);
            chatData.setUrlWeb(urlWeb);

            // An empty forward id leaves the field unset. getForwardedMessageId has to return a
            // non-null string, because isEmpty is called on it directly.
            if (!forwardId.isEmpty()) {
                chatData.setForwardedMessageId(forwardId);
            }

            chatData.setIsInConversation(isInConversation);
            funSetMemCountAndMediaFile(conversationType, chatData, groupMemberCunt, bubbleType, message);
            chatData.setRoomName(XmppUtils.getRoomName(message));
            funSetOldMsgAndIsReadSent(isReplyMessage, chatData, msgDirection, message);
            return chatData;
        }
        return null;
    }

    /**
     * Checks the sender against both identities the user may appear under. With own JID 555 and
     * phone 999, sender 999 gives 1 and sender 777 gives 0.
     */
    private static int funGetMsgDirection(String jid, String strMyOriginalJid, String myPhoneNo) {
        return (jid.equals(strMyOriginalJid) || jid.equals(myPhoneNo)) ? 1 : 0;
    }

    /**
     * True only while the app is in the foreground and the receiver id of the currently open chat
     * equals toJid exactly. getReceiverId must return a non-null value for this check.
     */
    private static boolean funIsConversationOpen(String toJid) {
        return (NotificationUtils.isAppIsInBackground(SocialChainApp.getInstance()) || !SocialChainApp.getInstance().getReceiverId().equals(toJid)) ? false : true;
    }

    /**
     * A command-action extension takes priority over the body. A body equal to the marker !~~!,
     * compared ignoring case, becomes an empty string. Any other body is kept as it is.
     */
    private static String funGetBodyCommand(Message message) {
        if (message.hasExtension("urn:xmpp:commandaction")) {
            return XmppUtils.getMessageCommandMessage(message);
        } else if (!message.getBody().equalsIgnoreCase("!~~!")) {
            return message.getBody();
        }
        return "";
    }

    /**
     * Returns the other party: when the sender is the user, the other side is toJid; otherwise it
     * is the sender.
     */
    private static String funGetToJidNew(String from, String strMyOriginalJid, String myPhoneNo, String toJid) {
        return (from.equals(strMyOriginalJid) || from.equals(myPhoneNo)) ? toJid : from;
    }

    /**
     * Returns null for bodyless stanzas, and unlike processMessageStanza it uses the stanza's own
     * time as the timestamp. For non-group messages the sender is the bare From JID, and the
     * partner comes from funGetToJidNew. A message the user sent to bob therefore maps to bob, and
     * a message bob sent maps to bob as well.
     */
    public static ChatData messageToChatData(Message message) {
        if (null != message.getBody()) {
            int conversationType = XmppUtils.getMessageConversationType(message);
            String forwardId = XmppUtils.getForwardedMessageId(message);

            String fromJidValid;
            String from_jid;
            // In a group, fromJidValid is the room's bare JID and from_jid is the sender's
            // resource, which here is not passed through getValidJid.
            if (conversationType == 2) {
                fromJidValid = AppUtils.getValidJid(message.getFrom().asBareJid().toString());
                from_jid = funGetFrom(conversationType, message);
            } else {
                // For direct messages fromJidValid holds the recipient taken from the To JID,
                // despite its name.
                fromJidValid = AppUtils.getValidJid(message.getTo().asBareJid().toString());
                from_jid = AppUtils.getValidJid(message.getFrom().asBareJid().toString());
            }

            String strMyOriginalJid = "" + SocialChainApp.getMyOriginalJid();
            String myPhoneNo = "" + PreferenceManager.getString("phoneNo");

            int bubbleType = XmppUtils.getMessageBubbleType(message);
            int moderationtype = XmppUtils.getMessageModeration(message);
            long messageTime = XmppUtils.getMessageTimeStamp(message);
            int groupMemberCunt = XmppUtils.getMessageGroupMemberCount(message);

            final int msgDirection = funGetMsgDirection(from_jid, strMyOriginalJid, myPhoneNo);
            // For direct messages this compares the open chat with the To JID rather than the
            // sender.
            final boolean isInConversation = funIsConversationOpen(fromJidValid);
            final boolean isReplyMessage = XmppUtils.isReplyMessage(message);
            final boolean isBroadcast = XmppUtils.isBroadcastMessage(message);

            String senderName = XmppUtils.getSenderName(message);
            String senderAvatar = XmppUtils.getSenderAvatar(message);

            String urlTitle = XmppUtils.getWebsiteTitle(message);
            String urlDesc = XmppUtils.getWebsiteDescription(message);
            String urlImage = XmppUtils.getWebsiteImageUrl(message);
            String urlWeb = XmppUtils.getWebsiteUrl(message);
            String body = funGetBodyCommand(message);
            String toJidNew = funGetToJidNew(from_jid, strMyOriginalJid, myPhoneNo, fromJidValid);

            final ChatData chatData = new ChatData(messageTime, message.getStanzaId(), body, msgDirection, from_jid, from_jid, funGetJidForChatData(conversationType, fromJidValid, toJidNew), bubbleType, conversationType);
            chatData.setMessageTime(messageTime);
            if (isBroadcast) {
                chatData.setBroadcastGroupId(XmppUtils.getBroadcastID(message));
            }
            chatData.setModerationMessage(moderationtype);
            chatData.setSenderName(senderName);
            chatData.setSenderAvatar(senderAvatar);

            chatData.setUrlTitle(urlTitle);
            chatData.setUrlDesc(urlDesc);
            chatData.setUrlImage(urlImage);
            chatData.setUrlWeb(urlWeb);

            if (!forwardId.isEmpty()) {
                chatData.setForwardedMessageId(forwardId);
            }

            chatData.setIsInConversation(isInConversation);
            funSetMemCountAndMediaFile(conversationType, chatData, groupMemberCunt, bubbleType, message);
            chatData.setRoomName(XmppUtils.getRoomName(message));
            funSetOldMsgAndIsReadSent(isReplyMessage, chatData, msgDirection, message);
            return chatData;
        }
        return null;
    }

    /**
     * Replies get the quoted earlier message attached. Records with direction 1, sent by the user,
     * are marked read-sent.
     */
    private static void funSetOldMsgAndIsReadSent(boolean isReplyMessage, ChatData ChatData, int msgDirection, Message message) {
        if (isReplyMessage) {
            ChatData.setOldMessage(XmppUtils.getOldMessage(message));
        }
        if (msgDirection == 1) {
            ChatData.setReadSent(true);
        }
    }

    /**
     * Only group conversations store a member count. A media file is attached only when bubbleType
     * appears in BubbleType.MediaBubble.
     */
    private static void funSetMemCountAndMediaFile(int conversationType, ChatData ChatData, int groupMemberCunt, int bubbleType, Message message) {
        if (conversationType == 2) {
            ChatData.setGroupMemberCount(groupMemberCunt);
        }
        if (Arrays.asList(BubbleType.MediaBubble).contains(bubbleType)) {
            ChatData.setMediaFile(XmppUtils.getMedia(message));
        }
    }

    /**
     * Acts only when From has a resource that is neither the user's own JID nor their phone
     * number. Stanzas with no resource, or carrying the user's own identity as the resource, are
     * dropped before any parsing.
     */
    public static void processStanzaMessage(Message message) {
        String strMyOriginalJid = "" + SocialChainApp.getMyOriginalJid();
        String myPhoneNo = "" + PreferenceManager.getString("phoneNo");

        if ((message.getFrom().getResourceOrNull() != null) &&
                !(message.getFrom().getResourceOrNull().toString().equals(strMyOriginalJid) || message.getFrom().getResourceOrNull().toString().equals(myPhoneNo))) {
            ChatData ChatData = processMessageStanza(message);

            // A record is queued unless its sender equals the stored user name and it is also
            // marked outgoing. The else branch is reached both for bodyless stanzas and for the
            // user's own outgoing records, but it acts only when a vcard-temp extension is
            // present.
            if (ChatData != null && (!ChatData.getSenderJid().equalsIgnoreCase(SocialChainApp.getUserName()) || ChatData.getMessageDirection() != 1)) {
                // Stores the stanza time of the most recently queued message.
                PreferenceManager.setLong("last_mgs_received", ChatData.getMessageTime());
                // Media records go to the media job manager and all other records to the main job
                // manager, so the two kinds wait in separate queues.
                if (Arrays.asList(BubbleType.MediaBubble).contains(ChatData.getBubbleType())) {
                    SocialChainApp.getMediaJobManager().addJobInBackground(new MediaJob(ChatData));
                } else {
                    SocialChainApp.getMainJobManager().addJobInBackground(new ChatMessageJob(ChatData));
                }
            } else if (message.hasExtension("vcard-temp")) {
                // Passing type 1 makes the sender come from the local part of From rather than
                // from its resource.
                String from = funGetFrom(1, message);
                String vCardImage = XmppUtils.getVCard(message);
                SocialChainApp.getMainJobManager().addJobInBackground(new UpdateProfilePicJob(from, vCardImage));
            }
        }
    }

    /**
     * Works on a new minimum-priority thread, so the caller returns at once. A non-empty body
     * means typing and an empty body means stopped. A stop is always applied. A typing event is
     * applied only if now is not later than its stanza time plus 3 seconds: with a stanza time of
     * 12:00:00, a typing event handled at 12:00:02 is applied and one handled at 12:00:04 is not.
     */
    public static void processChatStateTyping(Message message) {

        Thread thread = new Thread(() -> {
            String circleFromJid = message.getFrom().getResourceOrEmpty().toString();

            // Events whose resource is the user's own JID are dropped, so the user's own typing is
            // not reported back.
            if (circleFromJid.equals(SocialChainApp.getMyOriginalJid())) {
                return;
            }

            String fromJid = AppUtils.getValidJid(message.getFrom().asBareJid().toString());
            String typingStatus = message.getBody();

            long messageTime = XmppUtils.getMessageTimeStamp(message);

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(messageTime);
            c.add(Calendar.SECOND, 3); // typing events older than 3 seconds are skipped

            Date date = new Date();
            if (typingStatus.isEmpty() || !date.after(c.getTime())) {
                SocialChainApp.getMiscJobManager().addJobInBackground(new UpdateTypingStatusJob(fromJid, circleFromJid, typingStatus));
            }

            // The timer is still armed or cancelled even when a stale typing event was not applied
            // above.
            final String timerKey = typingMapKey(fromJid, circleFromJid);

            if (!typingStatus.isEmpty()) {
                // The timer is built on the main thread because CountDownTimer needs a Looper, and
                // this plain worker thread does not prepare one.
                new Handler(Looper.getMainLooper()).post(() -> {
                    // A single 10000 ms tick covers the whole duration, so onTick does nothing.
                    // onFinish removes the map entry and sends an empty status ten seconds after
                    // the event that created this timer.
                    CountDownTimer countDownTimer = new CountDownTimer(10000, 10000) {
                        @Override
                        public void onTick(long millisUntilFinished) { }

                        @Override
                        public void onFinish() {
                            ChatUtils.removeTypingTimer(timerKey);// clear typing timer from map
                            SocialChainApp.getMiscJobManager().addJobInBackground(new UpdateTypingStatusJob(fromJid, circleFromJid, ""));
                        }
                    };
                    countDownTimer.start();
                    ChatUtils.addTypingTimer(timerKey, countDownTimer); // insert typing timer into map
                });
            } else {
                // A stop event cancels any pending timer for the key, so its later onFinish does
                // not send a second empty status.
                CountDownTimer timer = ChatUtils.getTypingTimer(timerKey);

                if (null != timer) timer.cancel();

                ChatUtils.removeTypingTimer(timerKey);// clear typing timer from map
            }
        });
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    // a numeric resource gets its own timer key
    private static String typingMapKey(String fromJd, String circleFromJid) {
        // For fromJd room@host and resource 123 the key is room@host_123. A resource such as
        // alice, or an empty one, keeps just room@host, so all non-numeric resources for that JID
        // share one timer.
        return (circleFromJid.matches("[0-9]+")) ? fromJd + "_" + circleFromJid : fromJd;
    }

    @Override
    public boolean accept(Stanza stanza) {
        // processStanza casts to Message without checking, so it relies on this filter being
        // applied first.
        return stanza instanceof Message;
    }

    @Override
    public void processStanza(Stanza packet) throws SmackException.NotConnectedException, InterruptedException, SmackException.NotLoggedInException {
        Message message = (Message) packet;
        // Chat-state stanzas are skipped here and are not passed on to processChatStateTyping by
        // this method.
        if (!message.hasExtension("http://jabber.org/protocol/chatstates")) processStanzaMessage(message);
    }

    @Override
    public void pingFailed() {
        try {
            ConnectionManager.getInstance().disConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Groups are keyed by the room's bare JID, and other conversations by the partner chosen in
     * funGetToJidNew.
     */
    private static String funGetJidForChatData(int conversationType, String fromJidValid, String toJidNew) {
        return (conversationType == 2) ? fromJidValid : toJidNew;
    }
}
