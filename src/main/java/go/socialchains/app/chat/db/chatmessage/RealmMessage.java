/*
 * Stores one chat message as a Realm database row, keyed by its stanza id and linked to its
 * conversation. The ChatData constructor turns an incoming message and a conversation jid into a
 * row: it rewrites edited messages, and copies media, quoted-message, link-preview, room and
 * forwarding details. getChatData and getMediaFile turn a row back into model objects. Both
 * constructors first reset each stored field except the conversation link, so anything the source
 * does not supply keeps an empty, zero, false or null value. String getters other than the stanza
 * id, and all Boolean getters, turn stored nulls into "" or false.
 */
package go.socialchains.app.chat.db.chatmessage;

import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.model.ChatData;
import go.socialchains.app.chat.model.MediaFile;
import go.socialchains.app.chat.model.OldMessage;
import go.socialchains.app.helper.BubbleType;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Serializable is declared so instances can be passed where Java serialization is expected. Realm
 * persists the private fields below as columns. Tri-state values use boxed Booleans so that "never
 * set" (null) can be stored, and the getters report that state as false.
 */
public class RealmMessage extends RealmObject implements Serializable {

    /**
     * Public no-argument constructor, which Realm needs to create instances when it reads rows. It
     * sets the same defaults as the start of the ChatData constructor, so a row built either way
     * starts from identical values.
     */
    public RealmMessage() {

        stanzaId = "";
        conversationJid = "";
        bubbleType = 0;
        messageDirection = 0;
        message = "";
        senderName = "";
        senderJid = "";
        time = 0;
        messageStatus = 0;
        // The boxed flags start as null rather than false. Their getters still answer false, but
        // the stored column keeps the difference until a setter writes a real value.
        isReadSend = null;
        isDeliverySend = null;
        noOfGroupMemberCount = 0;
        readTime = 0;
        deliveredTime = 0;
        oldMessageId = "";
        oldMessage = "";
        oldMessageSenderName = "";
        oldMessageSenderJid = "";
        oldMessageType = 0;
        oldMessageThumb = "";
        localFilePath = "";
        remoteFilePath = "";
        fileName = "";
        fileThumb = "";
        fileDuration = 0;
        fileSize = 0;
        fileUploadDownloadProgress = 0;
        latLang = "";
        urlTitle = "";
        urlDesc = "";
        isFileUploadedDownloaded = null;
        messageConversationType = 0;
        isForward = null;
        noOfLike = 0;
        noOfDislike = 0;
        noOfForward = 0;
        noOfReply = 0;
        forwardedMessageId = "";
        likeAction = 0;
        roomName = "";
        naturalName = "";
        roomAvatar = "";
        broadcastGroupId = "";
        messageTime = 0L;
        IsModeratedMessage = 0;
        urlImage = "";
        urlWeb = "";
        isDownloadStart = null;
        isMessageEdited = false;
        replyAction = false;
        forwardAction = false;
        senderAvatar = "";
    }

    /**
     * Primary key: Realm uses this value to identify the row, so two messages with the same stanza
     * id map to the same record. Unlike the other string fields, its getter returns the stored
     * value without an empty-string fallback.
     */
    @PrimaryKey
    private String stanzaId;
    private String conversationJid;
    private int bubbleType;
    private int messageDirection;
    private String message;
    private String senderName;
    private String senderJid;
    private long time;
    private int messageStatus;
    private Boolean isReadSend;
    private Boolean isDeliverySend;
    private int noOfGroupMemberCount;
    private long readTime;
    private long deliveredTime;
    private String oldMessageId;
    private String oldMessage;
    private String oldMessageSenderName;
    private String oldMessageSenderJid;
    private int oldMessageType;
    private String oldMessageThumb;
    private String localFilePath;
    private String remoteFilePath;
    private String fileName;
    private String fileThumb;
    private int fileDuration;
    private long fileSize;
    private int fileUploadDownloadProgress;
    private String latLang;
    private String urlTitle;
    private String urlDesc;
    private Boolean isFileUploadedDownloaded;
    private int messageConversationType;
    private Boolean isForward;
    private int noOfLike;
    private int noOfDislike;
    private int noOfForward;
    private int noOfReply;
    private String forwardedMessageId;
    private int likeAction;
    private String roomName;
    private String naturalName;
    private String roomAvatar;
    private String broadcastGroupId;
    private String senderAvatar;
    private long messageTime;
    /**
     * Capitalised field name; the accessors keep it as getIsModeratedMessage and
     * setIsModeratedMessage. The value is copied from ChatData.getModerationMessage in the
     * converting constructor.
     */
    private int IsModeratedMessage;
    private String urlImage;
    private String urlWeb;
    private Boolean isDownloadStart;
    private boolean isMessageEdited;
    private boolean replyAction;
    private boolean forwardAction;

    /**
     * Package-private link to the owning conversation row. Neither constructor sets it, so it
     * stays null until setRealmConversation is called.
     */
    RealmConversation realmConversation;

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public String getBroadcastGroupId() {
        // Same pattern as most string getters here: a stored null reads as "", so callers can call
        // isEmpty or compare without a null check. The matching setter stores whatever it
        // receives, null included.
        return broadcastGroupId != null ? broadcastGroupId : "";
    }

    public void setBroadcastGroupId(String broadcastGroupId) {
        this.broadcastGroupId = broadcastGroupId;
    }

    public String getRoomName() {
        return roomName != null ? roomName : "";
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getNaturalName() {
        return naturalName != null ? naturalName : "";
    }

    public void setNaturalName(String naturalName) {
        this.naturalName = naturalName;
    }

    public String getRoomAvatar() {
        return roomAvatar != null ? roomAvatar : "";
    }

    public void setRoomAvatar(String roomAvatar) {
        this.roomAvatar = roomAvatar;
    }

    public int getLikeAction() {
        return likeAction;
    }

    public void setLikeAction(int likeAction) {
        this.likeAction = likeAction;
    }

    public String getForwardedMessageId() {
        return forwardedMessageId != null ? forwardedMessageId : "";
    }

    public void setForwardedMessageId(String forwardedMessageId) {
        this.forwardedMessageId = forwardedMessageId;
    }

    public int getNoOfLike() {
        return noOfLike;
    }

    public void setNoOfLike(int noOfLike) {
        this.noOfLike = noOfLike;
    }

    public int getNoOfDislike() {
        return noOfDislike;
    }

    public void setNoOfDislike(int noOfDislike) {
        this.noOfDislike = noOfDislike;
    }

    public int getNoOfForward() {
        return noOfForward;
    }

    public void setNoOfForward(int noOfForward) {
        this.noOfForward = noOfForward;
    }

    public int getNoOfReply() {
        return noOfReply;
    }

    public void setNoOfReply(int noOfReply) {
        this.noOfReply = noOfReply;
    }

    /**
     * This getter and isForwarded read the same isForward field, and setForward and setForwarded
     * both write it. The two name pairs are interchangeable.
     */
    public Boolean isForward() {
        return isForward != null ? isForward : false;
    }

    public void setForward(Boolean forward) {
        isForward = forward;
    }

    public Boolean isForwarded() {
        return isForward != null ? isForward : false;
    }

    public void setForwarded(Boolean forwarded) {
        isForward = forwarded;
    }

    public int getMessageConversationType() {
        return messageConversationType;
    }

    public void setMessageConversationType(int messageConversationType) {
        this.messageConversationType = messageConversationType;
    }

    /**
     * Returned as stored; it is never null after either constructor, unless a setter or
     * ChatData.getMessageId supplies null.
     */
    public String getStanzaId() {
        return stanzaId;
    }

    public void setStanzaId(String stanzaId) {
        this.stanzaId = stanzaId;
    }

    public String getConversationJid() {
        return conversationJid != null ? conversationJid : "";
    }

    public void setConversationJid(String conversationJid) {
        this.conversationJid = conversationJid;
    }

    public int getBubbleType() {
        return bubbleType;
    }

    public void setBubbleType(int bubbleType) {
        this.bubbleType = bubbleType;
    }

    public int getMessageDirection() {
        return messageDirection;
    }

    public void setMessageDirection(int messageDirection) {
        this.messageDirection = messageDirection;
    }

    public String getMessage() {
        return message != null ? message : "";
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSenderName() {
        return senderName != null ? senderName : "";
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderJid() {
        return senderJid != null ? senderJid : "";
    }

    public void setSenderJid(String senderJid) {
        this.senderJid = senderJid;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }

    /**
     * A null flag means no value has been recorded yet, and it is reported as false. Example: a
     * freshly constructed row has isReadSend null, so this returns false.
     */
    public Boolean isReadSend() {
        return isReadSend != null ? isReadSend : false;
    }

    public void setReadSend(Boolean readSend) {
        isReadSend = readSend;
    }

    public Boolean isDeliverySend() {
        return isDeliverySend != null ? isDeliverySend : false;
    }

    public void setDeliverySend(Boolean deliverySend) {
        isDeliverySend = deliverySend;
    }

    public int getNoOfGroupMemberCount() {
        return noOfGroupMemberCount;
    }

    public void setNoOfGroupMemberCount(int noOfGroupMemberCount) {
        this.noOfGroupMemberCount = noOfGroupMemberCount;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public long getDeliveredTime() {
        return deliveredTime;
    }

    public void setDeliveredTime(long deliveredTime) {
        this.deliveredTime = deliveredTime;
    }

    public String getOldMessageId() {
        return oldMessageId != null ? oldMessageId : "";
    }

    public void setOldMessageId(String oldMessageId) {
        this.oldMessageId = oldMessageId;
    }

    public String getOldMessage() {
        return oldMessage != null ? oldMessage : "";
    }

    public void setOldMessage(String oldMessage) {
        this.oldMessage = oldMessage;
    }

    public String getOldMessageSenderName() {
        return oldMessageSenderName != null ? oldMessageSenderName : "";
    }

    public void setOldMessageSenderName(String oldMessageSenderName) {
        this.oldMessageSenderName = oldMessageSenderName;
    }

    public String getOldMessageSenderJid() {

        return oldMessageSenderJid != null ? oldMessageSenderJid : "";
    }

    public void setOldMessageSenderJid(String oldMessageSenderJid) {

        this.oldMessageSenderJid = oldMessageSenderJid;
    }

    public int getOldMessageType() {
        return oldMessageType;
    }

    public void setOldMessageType(int oldMessageType) {
        this.oldMessageType = oldMessageType;
    }

    public String getOldMessageThumb() {
        return oldMessageThumb != null ? oldMessageThumb : "";
    }

    public void setOldMessageThumb(String oldMessageThumb) {
        this.oldMessageThumb = oldMessageThumb;
    }

    public String getLocalFilePath() {
        return localFilePath != null ? localFilePath : "";
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getRemoteFilePath() {
        return remoteFilePath != null ? remoteFilePath : "";
    }

    public void setRemoteFilePath(String remoteFilePath) {
        this.remoteFilePath = remoteFilePath;
    }

    public String getFileName() {
        return fileName != null ? fileName : "";
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileThumb() {
        return fileThumb != null ? fileThumb : "";
    }

    public void setFileThumb(String fileThumb) {
        this.fileThumb = fileThumb;
    }

    public int getFileDuration() {
        return fileDuration;
    }

    public void setFileDuration(int fileDuration) {
        this.fileDuration = fileDuration;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileUploadDownloadProgress() {
        return fileUploadDownloadProgress;
    }

    public void setFileUploadDownloadProgress(int fileUploadDownloadProgress) {
        this.fileUploadDownloadProgress = fileUploadDownloadProgress;
    }

    public Boolean isFileUploadedDownloaded() {
        return isFileUploadedDownloaded != null ? isFileUploadedDownloaded : false;
    }

    public void setFileUploadedDownloaded(Boolean fileUploadedDownloaded) {
        isFileUploadedDownloaded = fileUploadedDownloaded;
    }

    public String getLatLang() {
        return latLang != null ? latLang : "";
    }

    public void setLatLang(String latLang) {
        this.latLang = latLang;
    }

    public String getUrlTitle() {
        return urlTitle != null ? urlTitle : "";
    }

    public void setUrlTitle(String urlTitle) {
        this.urlTitle = urlTitle;
    }

    public String getUrlDesc() {
        return urlDesc != null ? urlDesc : "";
    }

    public void setUrlDesc(String urlDesc) {
        this.urlDesc = urlDesc;
    }

    /**
     * Builds a new MediaFile on each call from the six raw file fields, not the null-safe getters,
     * so a null stored by a setter reaches the MediaFile as null.
     */
    public MediaFile getMediaFile() {
        return new MediaFile(fileName, localFilePath, remoteFilePath, fileThumb, fileDuration, fileSize);
    }

    /**
     * Overwrites all six file fields from the given MediaFile, including with nulls or zeros it
     * carries. The argument must be non-null, because its getters are called directly.
     */
    public void setMediaFile(MediaFile mediaFile) {
        fileName = mediaFile.getFileName();
        localFilePath = mediaFile.getLocalFilePath();
        remoteFilePath = mediaFile.getRemoteFilePath();
        fileThumb = mediaFile.getFileThumb();
        fileDuration = mediaFile.getFileDuration();
        fileSize = mediaFile.getFileSize();
    }

    /**
     * Rebuilds only part of the message: time, id, text, direction, sender, conversation, bubble
     * type and conversation type, plus the media file. Quoted-message, reaction, room,
     * link-preview and status fields are not carried into the returned ChatData. Raw field values
     * are passed, so stored nulls pass through unchanged.
     */
    public ChatData getChatData() {
        ChatData chatData = new ChatData(time, stanzaId, message, messageDirection, senderName, senderJid, conversationJid, bubbleType, messageConversationType);
        chatData.setMediaFile(getMediaFile());
        return chatData;
    }

    /**
     * Converts an incoming ChatData into a row for the given conversation jid. The order of steps
     * matters: the bubble type is rewritten before the media and quoted-message checks, so those
     * checks see the stored type rather than the incoming 9.
     */
    public RealmMessage(String conversationJid, ChatData chatdata) {
        // Same defaults as the no-argument constructor, so that any field ChatData does not fill
        // is left empty or zero instead of uninitialised.
        stanzaId = "";
        this.conversationJid = "";
        bubbleType = 0;
        messageDirection = 0;
        message = "";
        senderName = "";
        senderJid = "";
        time = 0;
        messageStatus = 0;
        isReadSend = null;
        isDeliverySend = null;
        noOfGroupMemberCount = 0;
        readTime = 0;
        deliveredTime = 0;
        oldMessageId = "";
        oldMessage = "";
        oldMessageSenderName = "";
        oldMessageSenderJid = "";
        oldMessageType = 0;
        oldMessageThumb = "";
        localFilePath = "";
        remoteFilePath = "";
        fileName = "";
        fileThumb = "";
        fileDuration = 0;
        fileSize = 0;
        fileUploadDownloadProgress = 0;
        latLang = "";
        urlTitle = "";
        urlDesc = "";
        isFileUploadedDownloaded = null;
        messageConversationType = 0;
        isForward = null;
        noOfLike = 0;
        noOfDislike = 0;
        noOfForward = 0;
        noOfReply = 0;
        forwardedMessageId = "";
        likeAction = 0;
        roomName = "";
        naturalName = "";
        roomAvatar = "";
        broadcastGroupId = "";
        messageTime = 0L;
        IsModeratedMessage = 0;
        urlImage = "";
        urlWeb = "";
        isDownloadStart = null;
        isMessageEdited = false;
        replyAction = false;
        forwardAction = false;
        senderAvatar = "";

        this.conversationJid = conversationJid;
        stanzaId = chatdata.getMessageId();
        message = chatdata.getMessage();
        // Worked example for the check below: incoming type 9 with a quoted message gives
        // bubbleType 6 and isMessageEdited true, and the later check at the quoted-message step
        // then copies the quote details. Incoming type 9 without a quote gives 1.
        bubbleType = chatdata.getBubbleType();
        // Bubble type 9 marks an edited message: stored as a plain text bubble (1),
        // or as a reply bubble (6) when it quotes an older message
        if (this.bubbleType == 9) {
            this.bubbleType = chatdata.getOldMessage() == null ? 1 : 6;
            this.isMessageEdited = true;
        }
        // messageDirection must be read before the next branch, because that branch chooses the
        // messageTime source from it.
        messageDirection = chatdata.getMessageDirection();
        time = chatdata.getTime();
        // Direction 0 takes the message time from the chat data, otherwise the local time is used
        if (messageDirection == 0) {
            messageTime = chatdata.getMessageTime();
        } else {
            // Example: with direction 1 and chatdata.getTime() of 1000, both time and messageTime
            // become 1000.
            messageTime = time;
        }
        senderName = chatdata.getSenderName();
        senderAvatar = chatdata.getSenderAvatar();
        senderJid = chatdata.getSenderJid();
        messageConversationType = chatdata.getConversationType();
        noOfGroupMemberCount = chatdata.getGroupMemberCount();
        IsModeratedMessage = chatdata.getModerationMessage();
        urlTitle = chatdata.getUrlTitle();
        urlDesc = chatdata.getUrlDesc();
        urlImage = chatdata.getUrlImage();
        urlWeb = chatdata.getUrlWeb();
        isDownloadStart = chatdata.getDownloadStart();

        // File fields are copied only when the stored bubble type is one of the
        // BubbleType.MediaBubble values. Other messages keep the empty file fields set above, and
        // getMediaFile then returns a MediaFile of empty strings and zeros.
        if (Arrays.asList(BubbleType.MediaBubble).contains(bubbleType))
            setMediaFile(chatdata.getMediaFile());

        // The quote is copied when the stored type is 6, or when any quoted message is attached
        // whatever the type. setOldMessageDetails dereferences its argument, so a type-6 ChatData
        // is expected to carry an OldMessage.
        if (this.bubbleType == 6 || chatdata.getOldMessage() != null) {
            setOldMessageDetails(chatdata.getOldMessage());
        }

        // An empty room name from ChatData leaves the default "" in place, so the stored value is
        // the same in either case. ChatData.getRoomName must return non-null here because isEmpty
        // is called on it.
        if (!chatdata.getRoomName().isEmpty())
            roomName = chatdata.getRoomName();

        // isDeliverySend is not taken from ChatData and stays null, which isDeliverySend() reports
        // as false.
        isReadSend = chatdata.isReadSent();
        isForward = chatdata.isForwarded();
        forwardedMessageId = chatdata.getForwardedMessageId();
        // isForward is unboxed here, so ChatData.isForwarded must return a non-null value. A
        // forwarded message is stored with its file already marked as transferred and progress at
        // 100.
        if (isForward) {
            isFileUploadedDownloaded = true;
            fileUploadDownloadProgress = 100;
        }
        // As with the room name, an empty broadcast group id keeps the default "" in place.
        if (!chatdata.getBroadcastGroupId().isEmpty())
            broadcastGroupId = chatdata.getBroadcastGroupId();
    }

    /**
     * Copies the quoted message's id, text, sender jid, sender name and bubble type
     * unconditionally. Called on an existing row, it overwrites all five.
     */
    public void setOldMessageDetails(OldMessage oldMessageDetails) {
        this.oldMessageId = oldMessageDetails.getOldMessageId();
        this.oldMessage = oldMessageDetails.getOldMessageString();
        this.oldMessageSenderJid = oldMessageDetails.getOldMessageSenderJid();
        this.oldMessageSenderName = oldMessageDetails.getOldMessageSenderName();
        // oldMessageType stores the quoted message's bubble type, not this message's. Example:
        // quoting an image of type 2 stores 2 here, while bubbleType stays 6.
        this.oldMessageType = oldMessageDetails.getOldMessageBubbleType();

        // Only bubble types 2 and 3 carry a thumbnail
        if (oldMessageDetails.getOldMessageBubbleType() == 2 ||
                oldMessageDetails.getOldMessageBubbleType() == 3
                )
            this.oldMessageThumb = oldMessageDetails.getOldMessageThumb();
    }

    /**
     * Returned as stored, an int that starts at 0 and is otherwise copied from ChatData or set
     * directly.
     */
    public int getIsModeratedMessage() {
        return IsModeratedMessage;
    }

    public void setIsModeratedMessage(int IsModeratedMessage) {
        this.IsModeratedMessage = IsModeratedMessage;
    }

    public String getUrlImage() {
        return urlImage != null ? urlImage : "";
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public String getUrlWeb() {
        return urlWeb != null ? urlWeb : "";
    }

    public void setUrlWeb(String urlWeb) {
        this.urlWeb = urlWeb;
    }

    /**
     * The download-start flag is copied from ChatData in the converting constructor. A null value
     * is reported as false.
     */
    public Boolean getDownloadStart() {
        return isDownloadStart != null ? isDownloadStart : false;
    }

    public void setDownloadStart(Boolean downloadStart) {
        isDownloadStart = downloadStart;
    }

    /**
     * Returns the linked conversation row, or null if none has been set.
     */
    public RealmConversation getRealmConversation() {
        return realmConversation;
    }

    public void setRealmConversation(RealmConversation realmConversation) {
        this.realmConversation = realmConversation;
    }

    /**
     * True only when the converting constructor saw bubble type 9, or when setMessageEdited(true)
     * is called. The original type 9 is not kept, since bubbleType holds 1 or 6 instead.
     */
    public boolean isMessageEdited() {
        return isMessageEdited;
    }

    public void setMessageEdited(boolean messageEdited) {
        this.isMessageEdited = messageEdited;
    }

    public boolean isReplyAction() {
        return replyAction;
    }

    public void setReplyAction(boolean replyAction) {
        this.replyAction = replyAction;
    }

    public boolean isForwardAction() {
        return forwardAction;
    }

    public void setForwardAction(boolean forwardAction) {
        this.forwardAction = forwardAction;
    }

    /**
     * Falls back to "" like the other string getters. In the converting constructor the value
     * comes straight from ChatData.getSenderAvatar.
     */
    public String getSenderAvatar() {
        return senderAvatar != null ? senderAvatar : "";
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }
}
