/*
 * Builds and parses the XMPP stanzas the chat client exchanges, using Smack
 * StandardExtensionElement blocks that are each named by an element and a custom namespace
 * declared as constants here. getMessageFormat, getVCardMessageFormat, getReceiptFormat and
 * sendIsTypingState assemble outgoing stanzas from a stored RealmMessage or from plain arguments.
 * The get* readers pull the same child elements back out of a received Message and fall back to
 * values such as an empty string, 0, 1 or the current time when a block or child is absent. Sender
 * and receiver must share the element, namespace and child names, because a constant changed on
 * one side stops the other side from finding that block. funGetHistoryMamManger fetches archived
 * history, and getBubbleTypeForOldMessage remaps legacy bubble type numbers read from incoming
 * stanzas.
 */
package go.socialchains.app.chat.server;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.util.Base64;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.enums.TypingComposing;
import go.socialchains.app.chat.model.MediaFile;
import go.socialchains.app.chat.model.OldMessage;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.BubbleType;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.FileUtils;
import go.socialchains.app.helper.RoleType;
import go.socialchains.app.manager.SecurePrefsManager;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jivesoftware.smackx.mam.MamManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * Holds only static helpers and no state; the private constructor below keeps it from being
 * instantiated.
 */
public class XmppUtils {

    /**
     * Each *_ELEMENT and *_NAMESPACE pair names one extension block, and the constants that follow
     * it name the child elements inside that block. Most readers look a block up by namespace
     * alone, so every namespace must stay distinct from every other.
     */
    public static final String MEDIA_ELEMENT = "MEDIA";
    public static final String MEDIA_NAMESPACE = "urn:xmpp:media";

    public static final String BUBBLE_ELEMENT = "BUBBLE";
    public static final String BUBBLE_NAMESPACE = "urn:xmpp:bubble";
    /**
     * Child of the BUBBLE block that holds the bubble type as decimal text, parsed back by
     * getMessageBubbleType.
     */
    public static final String BUBBLE = "Bubble";

    public static final String FORWARD_MESSAGE_ELEMENT = "FORWARD";
    public static final String FORWARD_MESSAGE_NAMESPACE = "urn:xmpp:forward";
    /**
     * Child that holds the id of the forwarded message; the block is written only when that id is
     * non-empty.
     */
    public static final String FORWARD_MESSAGE_ID = "ForwardedMessageId";

    public static final String COMMANDACTION_ELEMENT = "COMMANDACTION";
    public static final String COMMANDACTION_NAMESPACE = "urn:xmpp:commandaction";
    /**
     * Child that holds the message text for bubble types outside 1 to 6. For those types the
     * stanza body carries only the fixed marker.
     */
    public static final String COMMANMESSAGE = "CommandMessage";

    public static final String CONVERSATION_TYPE_ELEMENT = "CONVERSATION_TYPE";
    public static final String CONVERSATION_TYPE_NAMESPACE = "urn:xmpp:conversationType";
    /**
     * Child that holds the conversation type as decimal text; getMessageConversationType returns 1
     * when it is missing or unparsable.
     */
    public static final String CONVERSATION_TYPE = "ConversationType";

    public static final String SENDER_ELEMENT = "SENDER";
    public static final String SENDER_NAMESPACE = "urn:xmpp:sender";
    /**
     * Sender name and avatar travel as two children of one SENDER block, which every stanza from
     * getMessageFormat carries.
     */
    public static final String SENDER_NAME = "senderName";
    public static final String SENDER_AVATAR = "senderAvatar";

    public static final String WEBSITE_ELEMENT = "WEBSITEACTION";
    public static final String WEBSITEACTION_NAMESPACE = "urn:xmpp:websiteaction";
    /**
     * The four children of the link preview block, which is written only for bubble types 1, 6 and
     * 9.
     */
    public static final String WEB_TITLE = "webTitle";
    public static final String WEB_DESCRIPTION = "webDescription";
    public static final String WEB_IMAGE_URL = "webImageUrl";
    public static final String WEB_URL = "webUrl";

    public static final String TIME_ELEMENT = "TIME";
    public static final String TIME_NAMESPACE = "urn:xmpp:time";
    /**
     * Child that holds a timestamp as decimal text; getMessageTimeStamp parses it with
     * Long.parseLong.
     */
    public static final String TIME = "Time";

    public static final String OLD_MESSAGE_ELEMENT = "OLD_MESSAGE";
    public static final String OLD_MESSAGE_NAMESPACE = "urn:xmpp:oldMessage";
    /**
     * Children of the reply block that describe the quoted message. The thumb child carries an
     * encoded image string, and the reader turns it back into a file path.
     */
    public static final String OLD_MESSAGE = "oldMessage";
    public static final String OLD_MESSAGE_ID = "oldMessageId";
    public static final String OLD_MESSAGE_SENDER_ID = "oldMessageSenderId";
    public static final String OLD_MESSAGE_SENDER_NAME = "oldMessageSenderName";
    public static final String OLD_MESSAGE_BUBBLE_TYPE = "oldMessageBubbleType";
    public static final String OLD_MESSAGE_THUMB = "oldMessageThumb";

    public static final String ROOM_DETAIL_ELEMENT = "ROOM_DETAIL";
    public static final String ROOM_DETAIL_NAMESPACE = "urn:xmpp:roomDetail";
    /**
     * Child that holds the room name; the block is sent only when that name is non-empty.
     */
    public static final String ROOM_NAME = "roomName";

    public static final String MODERATION_ELEMENT = "MODERATION";
    public static final String MODERATION_NAMESPACE = "urn:xmpp:moderation";
    /**
     * Child that holds "1" or "0"; getMessageModeration returns 0 when it is absent.
     */
    public static final String MODERATED = "Moderated";

    /**
     * Children of the MEDIA block. Size and duration are sent as decimal text and parsed on
     * receipt, and the thumbnail child holds an encoded image.
     */
    public static final String FILE_SIZE = "Size";
    public static final String FILE_NAME = "Name";
    public static final String REMOTE_PATH = "Path";
    public static final String FILE_DURATION = "Duration";
    public static final String FILE_THUMB = "Thumbnail";

    /**
     * Broadcast block. isBroadcastMessage tests only whether this namespace is present, and
     * getBroadcastID also matches the element name.
     */
    public static final String BROADCAST_ELEMENT = "Broadcast";
    public static final String BROADCAST_NAMESPACE = "urn:xmpp:broadcast";
    public static final String BROADCAST_ID = "BroadcastId";
    /**
     * vCard block in the vcard-temp namespace; its DESC child carries the path given to
     * getVCardMessageFormat.
     */
    public static final String VCARD_ELEMENT = "vCard";
    public static final String VCARD_NAMESPACE = "vcard-temp";
    public static final String VCARD ="DESC";
    public static final String GROUP_MEMBER_COUNT_ELEMENT = "GROUP_MEMBER_COUNT";
    public static final String GROUP_MEMBER_COUNT_NAMESPACE = "urn:xmpp:memberCount";

    /**
     * Child of the member count block, parsed with a default of 0.
     */
    public static final String GROUP_MEMBER_COUNT = "MemberCount";

    // Receipt Constants
    public static final String RECEIPT_NAMESPACE = "urn:xmpp:receipts";
    /**
     * The delivered and read blocks carry the acknowledged stanza id as child text, so
     * getDeliveryMessageId and getReadMessageId can return it to the sender.
     */
    public static final String DELIVERD_ELEMENT = "DELIVERED";
    public static final String DELIVERD_NAMESPACE = "urn:xmpp:delivered";
    public static final String READ_ELEMENT = "READ";
    public static final String READ_NAMESPACE = "urn:xmpp:read";
    /**
     * Attribute name for the acknowledged id on the received and readreceived elements.
     */
    public static final String ID = "id";

    public static final String DELIVERED = "Delivered";
    public static final String READ = "Read";
    /**
     * Element names that are placed in the RECEIPT_EXTENSION namespace by getReceiptFormat.
     */
    public static final String RECEIVED = "received";
    public static final String READRECEIVED = "readreceived";
    public static final String CHATSTATE_NAMESPACE = "http://jabber.org/protocol/chatstates";
    /**
     * Same string as RECEIPT_NAMESPACE; getReceiptFormat builds the received and readreceived
     * elements with this constant.
     */
    public static final String RECEIPT_EXTENSION = "urn:xmpp:receipts";
    private XmppUtils() {
        // not called
    }

    /**
     * Turns a stored RealmMessage into an outgoing stanza by setting its id, body and recipient
     * and then adding one extension block per feature the message uses. The realm is used only to
     * look up the conversation for the moderation flag. avatarUrl is joined with an empty string,
     * so a null avatar goes out as the text null.
     */
    public static Message getMessageFormat(Realm realm, RealmMessage messageDetail, String avatarUrl, int bubbleType) {
        // 1️⃣ Create message object
        Message message = new Message();
        String stanzaId = messageDetail.getStanzaId();
        String body = messageDetail.getMessage();
        int conversationType = messageDetail.getMessageConversationType();
        // Reusing the stored stanza id means that receipts, which echo the acknowledged id, can be
        // matched back to this stored message.
        message.setStanzaId(stanzaId);

        // Bubble types 1 to 6 send their text as the body, and the body becomes the fixed marker
        // !~~! when that text is null or empty. Every other type sends the marker as its body and
        // moves the text into the COMMANDACTION block, where getMessageCommandMessage reads it.
        // Example: type 7 with text X gives body !~~! plus CommandMessage X.
        switch (messageDetail.getBubbleType()) {

            case 1:
            case 6:
            case 5:
            case 2:
            case 3:
            case 4:
                if (ChatUtils.checkStringIsNullOrEmpty(body)) {
                    message.setBody("!~~!");
                } else {
                    message.setBody(body);
                }
                break;

            default:
                message.setBody("!~~!");
                StandardExtensionElement commandExt =
                        StandardExtensionElement.builder(COMMANDACTION_ELEMENT, COMMANDACTION_NAMESPACE)
                                .addElement(COMMANMESSAGE, body)
                                .build();
                message.addExtension(commandExt);
                break;
        }


        // Types 1, 6 and 9 add the link preview block, and no other type sends one, so the
        // getWebsite* readers return empty strings for those other types.
        switch (messageDetail.getBubbleType()) {

            case 1:
            case 6:
            case 9:
                StandardExtensionElement webExt =
                        StandardExtensionElement.builder(WEBSITE_ELEMENT, WEBSITEACTION_NAMESPACE)
                                .addElement(WEB_TITLE, messageDetail.getUrlTitle())
                                .addElement(WEB_DESCRIPTION, messageDetail.getUrlDesc())
                                .addElement(WEB_IMAGE_URL, messageDetail.getUrlImage())
                                .addElement(WEB_URL, messageDetail.getUrlWeb())
                                .build();
                message.addExtension(webExt);
                break;

            default:
                break;
        }


        // The BUBBLE element carries the bubbleType argument, not messageDetail's bubble type.
        // On the receiving side getMessageBubbleType reads this value back and passes it through
        // getBubbleTypeForOldMessage, so both ends must agree on its numbering.
        StandardExtensionElement bubbleExt = StandardExtensionElement.builder(BUBBLE_ELEMENT, BUBBLE_NAMESPACE).addElement(BUBBLE, bubbleType + "").build();
        message.addExtension(bubbleExt);

        // 5️⃣ Moderation (group only)
        RealmConversation realmConversation = ConversationApi.getConversation(realm, messageDetail.getConversationJid());
        // Conversation type 2 is sent as groupchat below. Moderated is "1" only when the
        // conversation has moderation switched on (getIsModeration equals 1) and the stored role
        // is listed in RoleType.ModerationRole; in every other case it is "0".
        if (conversationType == 2) {
            List<Integer> moderationRoles = Arrays.asList(RoleType.ModerationRole);
            boolean moderated = realmConversation.getIsModeration() == 1 && moderationRoles.contains(realmConversation.getRole());

            StandardExtensionElement moderationExt =
                    StandardExtensionElement.builder(MODERATION_ELEMENT, MODERATION_NAMESPACE)
                            .addElement(MODERATED, moderated ? "1" : "0")
                            .build();
            message.addExtension(moderationExt);
        }

        // 6️⃣ Sender info
        StandardExtensionElement senderExt =
                StandardExtensionElement.builder(SENDER_ELEMENT, SENDER_NAMESPACE)
                        .addElement(SENDER_NAME, messageDetail.getSenderName())
                        .addElement(SENDER_AVATAR, avatarUrl + "")
                        .build();
        // Every stanza carries the sender's display name and avatar, so the receiver can read both
        // with getSenderName and getSenderAvatar.
        message.addExtension(senderExt);

        // 7️⃣ Conversation type (Normal or Group)
        StandardExtensionElement convTypeExt =
                StandardExtensionElement.builder(CONVERSATION_TYPE_ELEMENT, CONVERSATION_TYPE_NAMESPACE)
                        .addElement(CONVERSATION_TYPE, conversationType + "")
                        .build();
        // The conversation type is always sent, and the receiver defaults to 1 only when the block
        // is missing.
        message.addExtension(convTypeExt);

        // 8️⃣ Forwarded message (optional)
        if (!messageDetail.getForwardedMessageId().isEmpty()) {
            // isEmpty is called on the forwarded id, so the stored value must be non-null. The
            // block is added only when that id is set.
            StandardExtensionElement forwardExt =
                    StandardExtensionElement.builder(FORWARD_MESSAGE_ELEMENT, FORWARD_MESSAGE_NAMESPACE)
                            .addElement(FORWARD_MESSAGE_ID, messageDetail.getForwardedMessageId() + "")
                            .build();
            message.addExtension(forwardExt);
        }

        // 9️⃣ Group member count
        if (conversationType == 2) {
            // The member count is sent only for conversation type 2; getMessageGroupMemberCount
            // returns 0 for stanzas without it.
            StandardExtensionElement groupMemberExt =
                    StandardExtensionElement.builder(GROUP_MEMBER_COUNT_ELEMENT, GROUP_MEMBER_COUNT_NAMESPACE)
                            .addElement(GROUP_MEMBER_COUNT, messageDetail.getNoOfGroupMemberCount() + "")
                            .build();
            message.addExtension(groupMemberExt);
        }

        // 10️⃣ Timestamp
        StandardExtensionElement timeExt = StandardExtensionElement.builder(TIME_ELEMENT, TIME_NAMESPACE)
                .addElement(TIME, messageDetail.getTime() + "").build();
        // The stored time goes out with the message. Receivers fall back to their own clock only
        // when this value is missing or does not parse as a long.
        message.addExtension(timeExt);

        // 11️⃣ Broadcast group
        if (!messageDetail.getBroadcastGroupId().isEmpty()) {
            // The broadcast id is copied when present so that getBroadcastID and
            // isBroadcastMessage on the receiving side can recognise the stanza.
            StandardExtensionElement broadcastExt =
                    StandardExtensionElement.builder(BROADCAST_ELEMENT, BROADCAST_NAMESPACE)
                            .addElement(BROADCAST_ID, messageDetail.getBroadcastGroupId())
                            .build();
            message.addExtension(broadcastExt);
        }

        // 12️⃣ Set message type and recipient
        if (conversationType == 2) {
            // Group messages are addressed to the bare JID returned by AppUtils.getDomainBareJid,
            // and one-to-one messages to AppUtils.getBareJid of the conversation JID. If building
            // the JID throws, the trace is printed and the stanza is returned without a recipient.
            message.setType(Message.Type.groupchat);
            try {
                message.setTo(JidCreate.from(AppUtils.getDomainBareJid(messageDetail.getConversationJid())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            message.setType(Message.Type.chat);
            try {
                message.setTo(JidCreate.from(AppUtils.getBareJid(messageDetail.getConversationJid())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 13️⃣ Media file
        if (Arrays.asList(BubbleType.MediaBubble).contains(messageDetail.getBubbleType())) {
            // The MEDIA block is added only for bubble types listed in BubbleType.MediaBubble. The
            // thumbnail is encoded only when a local file path exists and is sent empty otherwise.
            // A null file name goes out as empty, and duration and size go out as decimal text
            // that funSetMediaSizeAndPath parses on receipt.
            StandardExtensionElement mediaExt =
                    StandardExtensionElement.builder(MEDIA_ELEMENT, MEDIA_NAMESPACE)
                            .addElement(REMOTE_PATH, messageDetail.getRemoteFilePath())
                            .addElement(FILE_NAME, messageDetail.getFileName() != null ? messageDetail.getFileName() : "")
                            .addElement(FILE_DURATION, messageDetail.getFileDuration() + "")
                            .addElement(FILE_SIZE, messageDetail.getFileSize() + "")
                            .addElement(FILE_THUMB, !messageDetail.getLocalFilePath().isEmpty() ? getFileThumbOfMedia(messageDetail) : "")
                            .build();
            message.addExtension(mediaExt);
        }

        // 14️⃣ Reply/old message
        if (messageDetail.getBubbleType() == 6 ||
                !messageDetail.getOldMessageId().isEmpty()) {


            // The reply block is sent for bubble type 6 or whenever an old message id is set. Its
            // thumbnail depends on the quoted message's type: type 3 decodes the stored path into
            // a 48 by 48 PNG through getThumbFromVideoPath. Any other type with a non-empty path
            // is encoded by ChatUtils.encodeFile with type 2, and an empty path sends an empty
            // string.
            StandardExtensionElement replyExt =
                    StandardExtensionElement.builder(OLD_MESSAGE_ELEMENT, OLD_MESSAGE_NAMESPACE)
                            .addElement(OLD_MESSAGE, messageDetail.getOldMessage())
                            .addElement(OLD_MESSAGE_ID, messageDetail.getOldMessageId())
                            .addElement(OLD_MESSAGE_SENDER_ID, messageDetail.getOldMessageSenderJid())
                            .addElement(OLD_MESSAGE_SENDER_NAME, messageDetail.getOldMessageSenderName())
                            .addElement(OLD_MESSAGE_BUBBLE_TYPE, messageDetail.getOldMessageType() + "")
                            .addElement(OLD_MESSAGE_THUMB, messageDetail.getOldMessageType() == 3
                                    ? getThumbFromVideoPath(messageDetail.getOldMessageThumb())
                                    : !messageDetail.getOldMessageThumb().isEmpty()
                                    ? ChatUtils.encodeFile(messageDetail.getOldMessageThumb(), 2)
                                    : "")
                            .build();
            message.addExtension(replyExt);
        }

        // 15️⃣ Room name
        if (!messageDetail.getRoomName().isEmpty()) {
            // The room detail block is added only when the stored room name is non-empty, which
            // matches the empty default that getRoomName returns.
            StandardExtensionElement roomNameExt =
                    StandardExtensionElement.builder(ROOM_DETAIL_ELEMENT, ROOM_DETAIL_NAMESPACE)
                            .addElement(ROOM_NAME, messageDetail.getRoomName())
                            .build();
            message.addExtension(roomNameExt);
        }

        return message;
    }

    /**
     * Builds a one-to-one chat stanza that carries only the current time and a vCard block whose
     * DESC child holds path. No body or stanza id is set here, and getVCard reads the DESC text
     * back on the receiving side.
     */
    public static Message getVCardMessageFormat(String to, String path) {
        Message message = new Message();
        StandardExtensionElement timeExt = StandardExtensionElement.builder(TIME_ELEMENT, TIME_NAMESPACE)
                .addElement(TIME, ChatUtils.getCurrentTime() + "").build();
        message.addExtension(timeExt);
        message.setType(Message.Type.chat);
        try {
            message.setTo(JidCreate.from(AppUtils.getBareJid(to)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        StandardExtensionElement extension = StandardExtensionElement.builder(VCARD_ELEMENT, VCARD_NAMESPACE)
                .addElement(VCARD,path +"")
                .build();
        message.addExtension(extension);
        return message;
    }
    /**
     * Decodes the file at path into a bitmap, scales it to a 48 by 48 thumbnail, compresses it as
     * PNG at quality 100 and returns it as Base64 text. Base64.DEFAULT inserts line breaks into
     * long output. The method returns an empty string when no thumbnail bitmap results, for
     * example when the file cannot be decoded.
     */
    private static String getThumbFromVideoPath(String path) {
        String thumbString = "";
        Bitmap bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path), 48, 48);
        if (bitmap != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            thumbString = Base64.encodeToString(byteArray, Base64.DEFAULT);
        }
        return thumbString;
    }

    /**
     * Picks the source of the outgoing media thumbnail. Bubble type 3 encodes the local file
     * itself, and any other type encodes its stored thumb path. The bubble type is passed on to
     * ChatUtils.encodeFile along with the chosen path.
     */
    private static String getFileThumbOfMedia(RealmMessage chatMessage) {
        String filePath = chatMessage.getBubbleType() == 3 ? chatMessage.getLocalFilePath()
                : chatMessage.getFileThumb();
        return ChatUtils.encodeFile(filePath, chatMessage.getBubbleType());
    }

    /**
     * Tests only whether the reply block is present; getMessageFormat adds that block for bubble
     * type 6 or whenever an old message id is set.
     */
    public static boolean isReplyMessage(Message receivedMessage) {
        return receivedMessage.getExtension(OLD_MESSAGE_NAMESPACE) != null;
    }

    /**
     * Reads the BUBBLE child and falls back to 1 when the block or child is missing or is not an
     * integer. It then remaps legacy numbers, so a sender's TEMP_* value arrives as its MSG_*
     * counterpart.
     */
    public static int getMessageBubbleType(Message receivedMessage) {
        int bubbleType = 1;
        if (receivedMessage.hasExtension(BUBBLE_NAMESPACE)) {
            // The cast works because Smack parses an extension with no registered provider into a
            // StandardExtensionElement, and each reader in this class relies on that.
            StandardExtensionElement standardExtensionElement = (StandardExtensionElement) receivedMessage.getExtension(BUBBLE_NAMESPACE);
            if (standardExtensionElement != null) {
                bubbleType = parseIntOrDefault(getElementText(standardExtensionElement, BUBBLE), bubbleType);
            }
        }
        bubbleType = getBubbleTypeForOldMessage(bubbleType);
        return bubbleType;
    }

    /**
     * Returns the Moderated value as an int: "1" gives 1, and a missing block or a non-numeric
     * value gives 0.
     */
    public static int getMessageModeration(Message receivedMessage) {
        int isModeration = 0;
        if (receivedMessage.hasExtension(MODERATION_NAMESPACE)) {
            StandardExtensionElement standardExtensionElement = (StandardExtensionElement) receivedMessage.getExtension(MODERATION_NAMESPACE);
            if (standardExtensionElement != null) {
                isModeration = parseIntOrDefault(getElementText(standardExtensionElement, MODERATED), isModeration);
            }
        }
        return isModeration;
    }

    /**
     * Returns the text that getMessageFormat moved out of the body for bubble types outside 1 to
     * 6, or an empty string when no COMMANDACTION block exists.
     */
    public static String getMessageCommandMessage(Message receivedMessage) {
        String commanBody = "";
        if (receivedMessage.hasExtension(COMMANDACTION_NAMESPACE)) {
            StandardExtensionElement standardExtensionElement = (StandardExtensionElement) receivedMessage.getExtension(COMMANDACTION_NAMESPACE);
            if (standardExtensionElement != null && standardExtensionElement.getFirstElement(COMMANMESSAGE) != null) {
                commanBody = standardExtensionElement.getFirstElement(COMMANMESSAGE).getText();
            }
        }
        return commanBody;
    }

    /**
     * Returns 1 when the block is missing or unparsable, so such a stanza is handled as
     * conversation type 1 rather than as a group.
     */
    public static int getMessageConversationType(Message receivedMessage) {
        int conversationType = 1;
        if (receivedMessage.hasExtension(CONVERSATION_TYPE_NAMESPACE)) {
            StandardExtensionElement standardExtensionElement = (StandardExtensionElement) receivedMessage.getExtension(CONVERSATION_TYPE_NAMESPACE);
            if (standardExtensionElement != null) {
                conversationType = parseIntOrDefault(getElementText(standardExtensionElement, CONVERSATION_TYPE), conversationType);
            }
        }
        return conversationType;
    }

    /**
     * The null check goes through getElementText, so a missing block, a missing child or a child
     * with null text all yield an empty string.
     */
    public static String getSenderName(Message receivedMessage) {
        String senderName = "";
        if (receivedMessage.hasExtension(SENDER_NAMESPACE)) {
            StandardExtensionElement standardExtensionElement = (StandardExtensionElement) receivedMessage.getExtension(SENDER_NAMESPACE);
            if (getElementText(standardExtensionElement, SENDER_NAME) != null) {
                senderName = standardExtensionElement.getFirstElement(SENDER_NAME).getText();
            }
        }
        return senderName;
    }

    /**
     * Same lookup as getSenderName but for the avatar child. A sender that passed a null avatar
     * produces the literal text null here.
     */
    public static String getSenderAvatar(Message receivedMessage) {
        String senderAvatar = "";
        if (receivedMessage.hasExtension(SENDER_NAMESPACE)) {
            StandardExtensionElement standardExtensionElement = (StandardExtensionElement) receivedMessage.getExtension(SENDER_NAMESPACE);
            if (getElementText(standardExtensionElement, SENDER_AVATAR) != null) {
                senderAvatar = standardExtensionElement.getFirstElement(SENDER_AVATAR).getText();
            }
        }
        return senderAvatar;
    }

    /**
     * The four website readers each return the text of their own child in the link preview block,
     * or an empty string when the block or that child is absent.
     */
    public static String getWebsiteTitle(Message receivedMessage) {
        String webTitle = "";
        if (receivedMessage.hasExtension(WEBSITEACTION_NAMESPACE)) {
            StandardExtensionElement standardExtensionElement = (StandardExtensionElement) receivedMessage.getExtension(WEBSITEACTION_NAMESPACE);
            if (getElementText(standardExtensionElement, WEB_TITLE) != null) {
                webTitle = standardExtensionElement.getFirstElement(WEB_TITLE).getText();
            }
        }
        return webTitle;
    }

    public static String getWebsiteDescription(Message receivedMessage) {
        String webDescription = "";
        if (receivedMessage.hasExtension(WEBSITEACTION_NAMESPACE)) {
            StandardExtensionElement standardExtensionElement = (StandardExtensionElement) receivedMessage.getExtension(WEBSITEACTION_NAMESPACE);
            if (getElementText(standardExtensionElement, WEB_DESCRIPTION) != null) {
                webDescription = standardExtensionElement.getFirstElement(WEB_DESCRIPTION).getText();
            }
        }
        return webDescription;
    }

    public static String getWebsiteImageUrl(Message receivedMessage) {
        String webImageUrl = "";
        if (receivedMessage.hasExtension(WEBSITEACTION_NAMESPACE)) {
            StandardExtensionElement standardExtensionElement = (StandardExtensionElement) receivedMessage.getExtension(WEBSITEACTION_NAMESPACE);
            if (getElementText(standardExtensionElement, WEB_IMAGE_URL) != null) {
                webImageUrl = standardExtensionElement.getFirstElement(WEB_IMAGE_URL).getText();
            }
        }
        return webImageUrl;
    }

    public static String getWebsiteUrl(Message receivedMessage) {
        String url = "";
        if (receivedMessage.hasExtension(WEBSITEACTION_NAMESPACE)) {
            StandardExtensionElement standardExtensionElement = (StandardExtensionElement) receivedMessage.getExtension(WEBSITEACTION_NAMESPACE);
            if (getElementText(standardExtensionElement, WEB_URL) != null) {
                url = standardExtensionElement.getFirstElement(WEB_URL).getText();
            }
        }
        return url;
    }

    /**
     * Returns an empty string when no forward block exists; getMessageFormat writes this block
     * only for forwarded messages.
     */
    public static String getForwardedMessageId(Message receivedMessage) {
        String forwardedMessageId = "";
        if (receivedMessage.hasExtension(FORWARD_MESSAGE_NAMESPACE)) {
            StandardExtensionElement standardExtensionElement = (StandardExtensionElement) receivedMessage.getExtension(FORWARD_MESSAGE_NAMESPACE);
            if (standardExtensionElement != null && standardExtensionElement.getFirstElement(FORWARD_MESSAGE_ID) != null) {
                forwardedMessageId = standardExtensionElement.getFirstElement(FORWARD_MESSAGE_ID).getText();
            }
        }
        return forwardedMessageId;
    }

    /**
     * Returns 0 when the block or child is missing or the text is not an integer. Example: "12"
     * gives 12, and "12a" gives 0.
     */
    public static int getMessageGroupMemberCount (Message receivedMessage) {
        int count = 0;
        if (receivedMessage.hasExtension(GROUP_MEMBER_COUNT_NAMESPACE)) {
            StandardExtensionElement countExtension = (StandardExtensionElement) receivedMessage.getExtension(GROUP_MEMBER_COUNT_NAMESPACE);
            String rawCount = getElementText(countExtension, GROUP_MEMBER_COUNT);
            if (rawCount != null) {
                count = parseIntOrDefault(rawCount, count);
            }
        }
        return count;
    }

    /**
     * Returns the sender's timestamp when the TIME child parses as a long. A missing block, a
     * missing child or a bad number (which prints a trace) falls through to
     * AppUtils.getCurrentTime, so callers always get a usable time.
     */
    public static long getMessageTimeStamp(Message receivedMessage) {
        if (receivedMessage.hasExtension(TIME_NAMESPACE)) {
            StandardExtensionElement timeExtension = (StandardExtensionElement) receivedMessage.getExtension(TIME_NAMESPACE);
            String rawTimeStamp = getElementText(timeExtension, TIME);
            if (rawTimeStamp != null) {
                try {
                    return Long.parseLong(rawTimeStamp);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return AppUtils.getCurrentTime();
    }

    /**
     * Returns the DESC text written by getVCardMessageFormat, or an empty string when there is no
     * vCard block or DESC child.
     */
    public static String getVCard(Message receivedMessage) {
        String vCard = "";
        if (receivedMessage.hasExtension(VCARD_NAMESPACE)) {
            StandardExtensionElement standardExtensionElement = (StandardExtensionElement) receivedMessage.getExtension(VCARD_NAMESPACE);
            if (standardExtensionElement != null && standardExtensionElement.getFirstElement(VCARD) != null) {
                vCard = standardExtensionElement.getFirstElement(VCARD).getText();
            }
        }
        return vCard;
    }

    /**
     * Builds a MediaFile from the MEDIA block: the thumbnail through getFileThumb, then the name
     * and remote path. It then searches shared storage for a local copy and finally parses size
     * and duration. Without the block, the MediaFile is returned with its own defaults.
     */
    public static MediaFile getMedia(Message receivedMessage) {
        MediaFile media = new MediaFile();
        if (receivedMessage.hasExtension(MEDIA_NAMESPACE)) {
            StandardExtensionElement extension = (StandardExtensionElement) receivedMessage.getExtension(MEDIA_NAMESPACE);
            if (extension != null) {

                // SET FILE THUMB //
                media.setFileThumb(getFileThumb(extension));

                // SET FILE NAME //
                String fileName = getElementText(extension, FILE_NAME);
                if (fileName != null)
                    media.setFileName(fileName);

                // SET REMOTE FILE PATH //
                String remotePath = getElementText(extension, REMOTE_PATH);
                // One host name inside the remote path is replaced with another before it is
                // stored. Every extension derived from media.getRemoteFilePath below therefore
                // uses the rewritten form.
                if (remotePath != null)
                    media.setRemoteFilePath(remotePath
                            .replace("media-origin.example", "media-cdn.example"));

                // Look for an already downloaded or sent copy of the file
                Map<Boolean, String> pathMapImages = new HashMap<>();

                // Six candidate paths are built, received and Send folders for images (tag type
                // 2), videos (3) and documents (5). Each file name is the tag name, then the
                // upper-cased stanza id, then a dot and the default extension derived from the
                // remote path for that type.
                String IMAGES_PREVIOUS_PATH = Environment.getExternalStorageDirectory().getPath()
                        + File.separator + "appmedia/appmedia Images";

                // Upper-casing the stanza id makes ids that differ only by letter case map to the
                // same file name.
                String IMAGES_PATH = IMAGES_PREVIOUS_PATH + File.separator +
                        FileUtils.getMediaFileTagName(2) +
                        receivedMessage.getStanzaId().toUpperCase() + "." +
                        FileUtils.getMediaFileDefaultExtention(media.getRemoteFilePath(), 2);

                // The map is keyed by whether the file exists, so it holds at most two entries and
                // each put replaces the earlier path with the same flag. The true entry ends up as
                // the last existing candidate in the order images, images Send, videos, videos
                // Send, documents, documents Send.
                pathMapImages.put(FileUtils.checkFileExistOrNot(IMAGES_PATH), IMAGES_PATH);

                String IMAGES_PREVIOUS_SEND_PATH = Environment.getExternalStorageDirectory().getPath()
                        + File.separator + "appmedia/appmedia Images/Send";
                String IMAGES_SEND_PATH = IMAGES_PREVIOUS_SEND_PATH + File.separator +
                        FileUtils.getMediaFileTagName(2) +
                        receivedMessage.getStanzaId().toUpperCase() + "." +
                        FileUtils.getMediaFileDefaultExtention(media.getRemoteFilePath(), 2);

                pathMapImages.put(FileUtils.checkFileExistOrNot(IMAGES_SEND_PATH), IMAGES_SEND_PATH);

                String VIDEOS_PREVIOUS_PATH = Environment.getExternalStorageDirectory().getPath()
                        + File.separator + "appmedia/appmedia Video";

                String VIDEOS_PATH = VIDEOS_PREVIOUS_PATH + File.separator +
                        FileUtils.getMediaFileTagName(3) +
                        receivedMessage.getStanzaId().toUpperCase() + "." +
                        FileUtils.getMediaFileDefaultExtention(media.getRemoteFilePath(), 3);

                pathMapImages.put(FileUtils.checkFileExistOrNot(VIDEOS_PATH), VIDEOS_PATH);

                String VIDEOS_PREVIOUS_SEND_PATH = Environment.getExternalStorageDirectory().getPath()
                        + File.separator + "appmedia/appmedia Video/Send";
                String VIDEOS_SEND_PATH = VIDEOS_PREVIOUS_SEND_PATH + File.separator +
                        FileUtils.getMediaFileTagName(3) +
                        receivedMessage.getStanzaId().toUpperCase() + "." +
                        FileUtils.getMediaFileDefaultExtention(media.getRemoteFilePath(), 3);
                pathMapImages.put(FileUtils.checkFileExistOrNot(VIDEOS_SEND_PATH), VIDEOS_SEND_PATH);

                String DOCUMENTS_PREVIOUS_PATH = Environment.getExternalStorageDirectory().getPath()
                        + File.separator + "appmedia/appmedia Documents";

                String DOCUMENTS_PATH = DOCUMENTS_PREVIOUS_PATH + File.separator +
                        FileUtils.getMediaFileTagName(5) +
                        receivedMessage.getStanzaId().toUpperCase() + "." +
                        FileUtils.getMediaFileDefaultExtention(media.getRemoteFilePath(), 5);

                pathMapImages.put(FileUtils.checkFileExistOrNot(DOCUMENTS_PATH), DOCUMENTS_PATH);

                String DOCUMENTS_PREVIOUS_SEND_PATH = Environment.getExternalStorageDirectory().getPath()
                        + File.separator + "appmedia/appmedia Documents/Send";
                String DOCUMENTS_SEND_PATH = DOCUMENTS_PREVIOUS_SEND_PATH + File.separator +
                        FileUtils.getMediaFileTagName(5) +
                        receivedMessage.getStanzaId().toUpperCase() + "." +
                        FileUtils.getMediaFileDefaultExtention(media.getRemoteFilePath(), 5);
                pathMapImages.put(FileUtils.checkFileExistOrNot(DOCUMENTS_SEND_PATH), DOCUMENTS_SEND_PATH);

                // This is called even when no candidate file exists, so duration and size are
                // still filled in from the block.
                funSetMediaSizeAndPath(pathMapImages, media, extension);

            }
        }
        return media;
    }
    /**
     * Applies the found local path only when media has no local path yet, then parses duration as
     * an int and size as a long. Empty, missing or unparsable values leave the MediaFile defaults,
     * and a trace is printed for bad numbers.
     */
    private static void funSetMediaSizeAndPath(Map<Boolean, String> pathMapImages, MediaFile media, StandardExtensionElement extension) {

        if (pathMapImages.containsKey(true)) {
            String filePath = pathMapImages.get(true);
            if (media.getLocalFilePath().isEmpty())
                media.setLocalFilePath(filePath);
        }

        // SET FILE DURATION //
        String duration = getElementText(extension, FILE_DURATION);
        if (duration != null && !duration.isEmpty()) {
            try {
                media.setFileDuration(Integer.parseInt(duration));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // SET FILE SIZE //
        String imageSize = getElementText(extension, FILE_SIZE);
        if (imageSize != null && !imageSize.isEmpty()) {
            try {
                media.setFileSize(Long.parseLong(imageSize));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null-safe child lookup shared by most readers: a null extension or a missing child gives
     * null, and otherwise the result is the child's text.
     */
    private static String getElementText(StandardExtensionElement extension, String name) {
        if (extension == null) {
            return null;
        }
        StandardExtensionElement element = extension.getFirstElement(name);
        return element != null ? element.getText() : null;
    }

    /**
     * Example: "2" gives 2, while null or "two" give defaultValue. No trace is printed here,
     * unlike the inline parses elsewhere in this class.
     */
    private static int parseIntOrDefault(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Converts the thumbnail child text back into a file path through
     * FileUtils.getFilePathFromThumb, and returns an empty string when the extension or child is
     * missing.
     */
    public static String getFileThumb(StandardExtensionElement extension) {
        if (extension != null && extension.getFirstElement(FILE_THUMB) != null) {
            return FileUtils.getFilePathFromThumb(extension.getFirstElement(FILE_THUMB).getText());
        } else
            return "";
    }

    // RECEIPT HANDLING
    public static Message getReceiptFormat(RealmMessage messageDetail, int isRead) {
        // Sends an acknowledgement back to the sender's bare JID with a fresh stanza id, type
        // normal and the current time. isRead equal to 1 adds readreceived plus READ; any other
        // value adds received plus DELIVERED. Both variants echo the acknowledged stanza id.
        // Example: isRead 0 for id M1 gives received with id M1 and a DELIVERED block holding M1.
        String to = AppUtils.getBareJid(messageDetail.getSenderJid());
        String receiveMsgId = messageDetail.getStanzaId();
        Message message = new Message();
        try {
            message.setTo(JidCreate.from(to));
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        // A new id is needed because the echoed id belongs to the acknowledged message, not to
        // this receipt stanza.
        message.setStanzaId(AppUtils.getNewMsgID());
        message.setType(Message.Type.normal);
        StandardExtensionElement timeExt = StandardExtensionElement.builder(TIME_ELEMENT, TIME_NAMESPACE)
                .addElement(TIME, ChatUtils.getCurrentTime() + "").build();
        message.addExtension(timeExt);
        if (isRead == 1) {
            StandardExtensionElement readreceived = StandardExtensionElement.builder(READRECEIVED, RECEIPT_EXTENSION)
                    .addAttribute(ID, receiveMsgId).build();
            message.addExtension(readreceived);

            StandardExtensionElement readElement = StandardExtensionElement.builder(READ_ELEMENT, READ_NAMESPACE)
                    .addElement(READ, receiveMsgId).build();
            message.addExtension(readElement);
        } else {
            StandardExtensionElement reciviedElement = StandardExtensionElement.builder(RECEIVED, RECEIPT_EXTENSION)
                    .addAttribute(ID, receiveMsgId).build();
            message.addExtension(reciviedElement);
            StandardExtensionElement deliverd = StandardExtensionElement.builder(DELIVERD_ELEMENT, DELIVERD_NAMESPACE)
                    .addElement(DELIVERED, receiveMsgId).build();
            message.addExtension(deliverd);
        }

        // The broadcast id is copied from the acknowledged message so that getBroadcastID returns
        // the same id for the receipt on the other side.
        if (!messageDetail.getBroadcastGroupId().isEmpty()) {
            message.addExtension(StandardExtensionElement.builder(BROADCAST_ELEMENT, BROADCAST_NAMESPACE)
                    .addElement(BROADCAST_ID, messageDetail.getBroadcastGroupId())
                    .build());
        }

        // Smack's DeliveryReceiptRequest.addTo adds a delivery receipt request element to this
        // receipt stanza before it is returned.
        DeliveryReceiptRequest.addTo(message);
        return message;
    }

    /**
     * Returns the id of the message acknowledged as delivered, or an empty string when the stanza
     * has no DELIVERED block.
     */
    public static String getDeliveryMessageId(Message receivedMessage) {
        String messageId = "";
        if (receivedMessage.hasExtension(DELIVERD_NAMESPACE)) {
            StandardExtensionElement xmppExtension = (StandardExtensionElement) receivedMessage.getExtension(DELIVERD_NAMESPACE);
            if (xmppExtension != null && xmppExtension.getFirstElement(DELIVERED) != null) {
                messageId = xmppExtension.getFirstElement(DELIVERED).getText();
            }
        }
        return messageId;
    }

    /**
     * Returns the id of the message acknowledged as read, or an empty string when the stanza has
     * no READ block.
     */
    public static String getReadMessageId(Message receivedMessage) {
        String messageId = "";
        if (receivedMessage.hasExtension(READ_NAMESPACE)) {
            StandardExtensionElement xmppExtension = (StandardExtensionElement) receivedMessage.getExtension(READ_NAMESPACE);
            if (xmppExtension != null && xmppExtension.getFirstElement(READ) != null) {
                messageId = xmppExtension.getFirstElement(READ).getText();
            }
        }
        return messageId;
    }

    // OLD MESSAGE DATA: NULL OR EMPTY VALUES ARE SKIPPED
    public static OldMessage getOldMessage(Message receivedMessage) {
        // Fills an OldMessage from the reply block, whose namespace literal matches
        // OLD_MESSAGE_NAMESPACE. Null or empty children leave the OldMessage defaults untouched.
        // The thumb text is converted into a file path, and a bubble type that is not an integer
        // prints a trace and is skipped.
        OldMessage oldMessage = new OldMessage();
        if (receivedMessage.hasExtension("urn:xmpp:oldMessage")) {
            StandardExtensionElement extension = (StandardExtensionElement) receivedMessage.getExtension("urn:xmpp:oldMessage");
            String message = getElementText(extension, OLD_MESSAGE);
            if (!ChatUtils.checkStringIsNullOrEmpty(message)) {
                oldMessage.setOldMessageString(message);
            }
            String oldMessageId = getElementText(extension, OLD_MESSAGE_ID);
            if (!ChatUtils.checkStringIsNullOrEmpty(oldMessageId)) {
                oldMessage.setOldMessageId(oldMessageId);
            }
            String oldMessageSId = getElementText(extension, OLD_MESSAGE_SENDER_ID);
            if (!ChatUtils.checkStringIsNullOrEmpty(oldMessageSId)) {
                oldMessage.setOldMessageSenderJid(oldMessageSId);
            }
            String oldMessageSName = getElementText(extension, OLD_MESSAGE_SENDER_NAME);
            if (!ChatUtils.checkStringIsNullOrEmpty(oldMessageSName)) {
                oldMessage.setOldMessageSenderName(oldMessageSName);
            }
            String oldMessageThumb = getElementText(extension, OLD_MESSAGE_THUMB);
            if (oldMessageThumb != null && !oldMessageThumb.isEmpty()) {
                oldMessage.setOldMessageThumb(FileUtils.getFilePathFromThumb(oldMessageThumb));
            }
            String oldMessageBubbleType = getElementText(extension, OLD_MESSAGE_BUBBLE_TYPE);
            if (oldMessageBubbleType != null) {
                try {
                    oldMessage.setOldMessageBubbleType(Integer.parseInt(oldMessageBubbleType));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        return oldMessage;
    }

    // Maps legacy bubble types to their current values
    public static int getBubbleTypeForOldMessage(int oldBubbleType) {
        // Only numbers listed in BubbleType.TempOldBubbleType are remapped, each TEMP_* value to
        // its MSG_* counterpart. Any other number, or a listed one that has no case below, is
        // returned unchanged.
        if (Arrays.asList(BubbleType.TempOldBubbleType).contains(oldBubbleType)) {
            switch (oldBubbleType) {
                case BubbleType.TEMP_MSG_FORWARD:
                    oldBubbleType = BubbleType.MSG_ACTION_FORWARD;
                    break;
                case BubbleType.TEMP_MSG_DOCUMENT:
                    oldBubbleType = BubbleType.MSG_DOCUMENT;
                    break;
                case BubbleType.TEMP_MSG_AUDIO:
                    oldBubbleType = BubbleType.MSG_AUDIO;
                    break;
                case BubbleType.TEMP_MSG_VIDEO:
                    oldBubbleType = BubbleType.MSG_VIDEO;
                    break;
                case BubbleType.TEMP_MSG_REPLY:
                    oldBubbleType = BubbleType.MSG_REPLY;
                    break;
                case BubbleType.TEMP_MSG_CONTACT:
                    oldBubbleType = BubbleType.MSG_CONTACT;
                    break;
                case BubbleType.TEMP_MSG_IMAGE:
                    oldBubbleType = BubbleType.MSG_IMAGE;
                    break;
                default:
                    break;
            }
        }

        return oldBubbleType;
    }

    /**
     * Returns the room name only when the block, the child and its text are all present, and an
     * empty string otherwise.
     */
    public static String getRoomName(Message receivedMessage) {
        String roomName = "";
        if (receivedMessage.hasExtension(ROOM_DETAIL_NAMESPACE)) {
            StandardExtensionElement xmppExtension = (StandardExtensionElement) receivedMessage.getExtension(ROOM_DETAIL_NAMESPACE);
            if (xmppExtension != null && xmppExtension.getFirstElement(ROOM_NAME) != null &&
                    xmppExtension.getFirstElement(ROOM_NAME).getText() != null)
                roomName = xmppExtension.getFirstElement(ROOM_NAME).getText();
        }
        return roomName;
    }

    /**
     * Checks for the namespace first, then fetches the block by element name plus namespace. A
     * block in this namespace under another element name therefore yields an empty string.
     */
    public static String getBroadcastID(Message message) {
        if (message.getExtension(BROADCAST_NAMESPACE) != null) {
            StandardExtensionElement extension = message.getExtension(BROADCAST_ELEMENT, BROADCAST_NAMESPACE);
            if(extension != null && extension.getFirstElement(BROADCAST_ID) != null) {
                return extension.getFirstElement(BROADCAST_ID).getText();
            }
        }
        return "";
    }

    /**
     * True whenever any extension in the broadcast namespace is present, whether or not it holds a
     * BroadcastId child.
     */
    public static boolean isBroadcastMessage(Message message) {
        return message.getExtension(BROADCAST_NAMESPACE) != null;
    }


    /**
     * Queries the message archive through Smack's MamManager for the last page of at most 100
     * messages dated before todayDayLong, which new Date reads as milliseconds. Conversation type
     * 2 queries the room's own archive through its MultiUserChat; other types query the user's
     * archive filtered to userJid. Returns an empty list when there is no connection or when any
     * step throws.
     */
    public static List<Message> funGetHistoryMamManger(long todayDayLong, String userJid, int conversationType) {
        try {
            if (SocialChainApp.getInstance().getConnection() != null) {
                MamManager mamManager;
                if (conversationType == 2) {
                    MultiUserChat multiUserChat = SocialChainApp.getInstance().getMUCManager().
                            getMultiUserChat(JidCreate.entityBareFrom(userJid));
                    mamManager = MamManager.getInstanceFor(multiUserChat);
                } else {
                    mamManager = MamManager.getInstanceFor(SocialChainApp.getInstance().getConnection());
                }

                if (mamManager != null) {
                    MamManager.MamQueryArgs queryArgs;

                    if (conversationType == 2) {
                        queryArgs = MamManager.MamQueryArgs.builder().limitResultsBefore(new Date(todayDayLong)).setResultPageSizeTo(100).queryLastPage().build();
                    } else {
                        queryArgs = MamManager.MamQueryArgs.builder().limitResultsBefore(new Date(todayDayLong)).limitResultsToJid(JidCreate.from(userJid)).setResultPageSizeTo(
                                100).queryLastPage().build();
                    }

                    MamManager.MamQuery query = mamManager.queryArchive(queryArgs);
                    return query.getMessages();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();

    }

    /**
     * Sends a chat state notification from a new minimum-priority thread, so the caller never
     * waits on the network. The stanza carries the ChatStateExtension for typingComposing's state,
     * the current time and a readable body. Failures on that thread, a missing connection
     * included, are printed and dropped.
     */
    public static void sendIsTypingState(boolean isTyping, TypingComposing typingComposing, int conversationType, String userBareJid) {
        Thread sendComposeMessageThread = new Thread(() -> {
            try {
                String composingMessageText;
                Message composeMessage = new Message();

                composeMessage.addExtension(new ChatStateExtension(typingComposing.getState()));
                StandardExtensionElement timeExt = StandardExtensionElement.builder(TIME_ELEMENT, TIME_NAMESPACE)
                        .addElement(TIME, ChatUtils.getCurrentTime() + "").build();
                composeMessage.addExtension(timeExt);

                if (conversationType == 2) {
                    String senderName = SecurePrefsManager.Companion.getInstance(SocialChainApp.getContext()).getString("username");
                    // Group bodies prefix the username stored in SecurePrefsManager, for example
                    // name is typing.... When isTyping is false the body is set to an empty string
                    // in both branches.
                    composingMessageText = isTyping ? senderName + " is typing..." : "";
                    composeMessage.setBody(composingMessageText);
                    composeMessage.setType(Message.Type.groupchat);
                    try {
                        composeMessage.setTo(JidCreate.from(AppUtils.getDomainBareJid(userBareJid)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    composingMessageText = isTyping ? "typing..." : "";
                    composeMessage.setBody(composingMessageText);
                    composeMessage.setType(Message.Type.chat);
                    try {
                        composeMessage.setTo(JidCreate.from(AppUtils.getBareJid(userBareJid)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // getConnection is read on this thread at send time, so a null connection throws
                // here and lands in the outer catch.
                SocialChainApp.getInstance().getConnection().sendStanza(composeMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        sendComposeMessageThread.setPriority(Thread.MIN_PRIORITY);
        sendComposeMessageThread.start();

    }

}
