/*
 * Serializable view of one chat message as shown in a chat list, holding timing, ids, direction,
 * sender, text, media, forwarding, quoted-message, room and link-preview data. Most string getters
 * map null to "", so callers can use the result without a null check. The setters store whatever
 * they are given, null included, and toString prints the raw fields.
 */
package go.socialchains.app.chat.model;

import java.io.Serializable;

/**
 * Used to show messages in chat listing
 */
@SuppressWarnings("ALL")
public class ChatData implements Serializable {

    /**
     * Set by the full constructor; messageTime is a separate field that stays 0 unless
     * setMessageTime is called.
     */
    private long time;
    private String messageId;
    private int messageDirection;
    /**
     * These string fields start as "", but a setter given null stores null and only the getter
     * hides it.
     */
    private String senderName = "";
    private String senderJid = "";
    private String toJid;
    private String message;
    private int bubbleType;
    /**
     * A primitive, so it is false until setReadSent changes it; neither constructor sets it.
     */
    private boolean isReadSent;
    /**
     * Stays null unless set, because neither constructor creates a MediaFile.
     */
    private MediaFile mediaFile;
    private int conversationType;
    /**
     * 0 until set, because neither constructor touches it.
     */
    private int groupMemberCount;
    private boolean isInConversation;
    private boolean forwarded = false;
    private String forwardedMessageId = "";
    /**
     * Null unless set; getOldMessage returns it as stored, so callers need to check for null.
     */
    private OldMessage oldMessage;
    private String roomName = "";
    private String naturalName = "";
    private String roomAvatar = "";
    private String broadcastGroupId = "";
    private long messageTime = 0L;
    private String senderAvatar = "";
    private int moderationMessage = 0;
    private String urlTitle = "";
    private String urlDesc = "";
    private String urlImage = "";
    private String urlWeb = "";
    /**
     * Boxed and null by default, so three states exist: unset, true and false. getDownloadStart
     * returns it unchanged, so unboxing the result to boolean throws when it is still null.
     */
    private Boolean isDownloadStart = null;

    public ChatData() {
    }

    /**
     * The argument order differs from the field order: message comes before messageDirection, and
     * name fills senderName. Fields this constructor does not set keep their defaults, for example
     * forwarded false and mediaFile null.
     */
    public ChatData(long time, String messageId, String message, int messageDirection, String name, String senderJid, String toJid, int bubbleType, int conversationType) {
        this.time = time;
        this.messageId = messageId;
        this.messageDirection = messageDirection;
        this.senderJid = senderJid;
        this.senderName = name;
        this.toJid = toJid;
        this.message = message;
        this.bubbleType = bubbleType;
        this.conversationType = conversationType;
    }

    /**
     * Returns "" for a null field. getRoomAvatar, getSenderName, getMessage and the other string
     * getters do the same, except getForwardedMessageId.
     */
    public String getSenderAvatar() {
        return senderAvatar == null ? "" : senderAvatar;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public String getBroadcastGroupId() {
        return broadcastGroupId == null ? "" : broadcastGroupId;
    }

    public void setBroadcastGroupId(String broadcastGroupId) {
        this.broadcastGroupId = broadcastGroupId;
    }

    public String getRoomAvatar() {
        return roomAvatar == null ? "" : roomAvatar;
    }

    public void setRoomAvatar(String roomAvatar) {
        this.roomAvatar = roomAvatar;
    }

    public String getNaturalName() {
        return naturalName == null ? "" : naturalName;
    }

    public void setNaturalName(String naturalName) {
        this.naturalName = naturalName;
    }

    public String getRoomName() {
        return roomName == null ? "" : roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    /**
     * Unlike most string getters, this returns the field as stored, so a null set through the
     * setter comes back as null.
     */
    public String getForwardedMessageId() {
        return forwardedMessageId;
    }

    public void setForwardedMessageId(String forwardedMessageId) {
        this.forwardedMessageId = forwardedMessageId;
    }

    public OldMessage getOldMessage() {
        return oldMessage;
    }

    public void setOldMessage(OldMessage oldMessage) {
        this.oldMessage = oldMessage;
    }

    public boolean isForwarded() {
        return forwarded;
    }

    public void setForwarded(boolean forwarded) {
        this.forwarded = forwarded;
    }

    public boolean isInConversation() {
        return isInConversation;
    }

    /**
     * Named setIsInConversation, while the getter is isInConversation.
     */
    public void setIsInConversation(boolean inConversation) {
        this.isInConversation = inConversation;
    }

    public int getGroupMemberCount() {
        return groupMemberCount;
    }

    public void setGroupMemberCount(int groupMemberCount) {
        this.groupMemberCount = groupMemberCount;
    }

    public String getSenderJid() {
        return senderJid == null ? "" : senderJid;
    }

    public void setSenderJid(String senderJid) {
        this.senderJid = senderJid;
    }

    public int getConversationType() {
        return conversationType;
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public boolean isReadSent() {
        return isReadSent;
    }

    public void setReadSent(boolean readSent) {
        isReadSent = readSent;
    }

    public int getBubbleType() {
        return bubbleType;
    }

    public void setBubbleType(int bubbleType) {
        this.bubbleType = bubbleType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * A message built with the no-argument constructor has a null messageId, which this getter
     * turns into "".
     */
    public String getMessageId() {
        return messageId == null ? "" : messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getMessageDirection() {
        return messageDirection;
    }

    public void setMessageDirection(int messageDirection) {
        this.messageDirection = messageDirection;
    }

    public String getSenderName() {
        return senderName == null ? "" : senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getToJid() {
        return toJid == null ? "" : toJid;
    }

    public void setToJid(String toJid) {
        this.toJid = toJid;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public MediaFile getMediaFile() {
        return mediaFile;
    }

    public void setMediaFile(MediaFile mediaFile) {
        this.mediaFile = mediaFile;
    }

    public int getModerationMessage() {
        return moderationMessage;
    }

    public void setModerationMessage(int moderationMessage) {
        this.moderationMessage = moderationMessage;
    }

    public String getUrlTitle() {
        return urlTitle == null ? "" : urlTitle;
    }

    public void setUrlTitle(String urlTitle) {
        this.urlTitle = urlTitle;
    }

    public String getUrlDesc() {
        return urlDesc == null ? "" : urlDesc;
    }

    public void setUrlDesc(String urlDesc) {
        this.urlDesc = urlDesc;
    }

    public String getUrlImage() {
        return urlImage == null ? "" : urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public String getUrlWeb() {
        return urlWeb == null ? "" : urlWeb;
    }

    public void setUrlWeb(String urlWeb) {
        this.urlWeb = urlWeb;
    }

    /**
     * Returns the boxed value as stored, null when it was never set.
     */
    public Boolean getDownloadStart() {
        return isDownloadStart;
    }

    public void setDownloadStart(Boolean downloadStart) {
        isDownloadStart = downloadStart;
    }

    @Override
    public String toString() {
        // Prints fields as stored, so a null shows as 'null' even where the getter gives "". For
        // example, after setSenderName(null), getSenderName() returns "" but this prints
        // senderName='null'.
        return "ChatData{" +
                "time=" + time +
                ", messageId='" + messageId + '\'' +
                ", messageDirection=" + messageDirection +
                ", senderName='" + senderName + '\'' +
                ", senderJid='" + senderJid + '\'' +
                ", toJid='" + toJid + '\'' +
                ", message='" + message + '\'' +
                ", bubbleType=" + bubbleType +
                ", isReadSent=" + isReadSent +
                ", mediaFile=" + mediaFile +
                ", conversationType=" + conversationType +
                ", groupMemberCount=" + groupMemberCount +
                ", isInConversation=" + isInConversation +
                ", forwarded=" + forwarded +
                ", forwardedMessageId='" + forwardedMessageId + '\'' +
                ", oldMessage=" + oldMessage +
                ", roomName='" + roomName + '\'' +
                ", naturalName='" + naturalName + '\'' +
                ", roomAvatar='" + roomAvatar + '\'' +
                ", broadcastGroupId='" + broadcastGroupId + '\'' +
                ", messageTime=" + messageTime +
                ", senderAvatar='" + senderAvatar + '\'' +
                ", moderationMessage=" + moderationMessage +
                ", urlTitle='" + urlTitle + '\'' +
                ", urlDesc='" + urlDesc + '\'' +
                ", urlImage='" + urlImage + '\'' +
                ", urlWeb='" + urlWeb + '\'' +
                ", isDownloadStart=" + isDownloadStart +
                '}';
    }
}
