/*
 * Serializable record of an earlier message that another message refers to, holding its id, text,
 * sender, bubble type, an action string and a thumbnail; ChatData keeps one in its oldMessage
 * field. The string getters turn null into "", except getOldMessageThumb, which returns the field
 * as stored.
 */
package go.socialchains.app.chat.model;

import java.io.Serializable;

/*
  Model class for old message in chat
 */
@SuppressWarnings("ALL")
public class OldMessage implements Serializable {

    private String oldMessageId;
    private String oldMessageString;
    private String oldMessageSenderName;
    private String oldMessageSenderJid;
    /**
     * A primitive, so it is 0 until the full constructor or the setter sets it.
     */
    private int oldMessageBubbleType;
    private String action;
    /**
     * The only field with an initializer, so it is "" even after the no-argument constructor.
     */
    private String oldMessageThumb = "";

    /**
     * Returns the field as stored, unlike the other string getters, so a null passed to
     * setOldMessageThumb comes back as null.
     */
    public String getOldMessageThumb() {
        return oldMessageThumb;
    }

    public void setOldMessageThumb(String oldMessageThumb) {
        this.oldMessageThumb = oldMessageThumb;
    }

    public OldMessage() {
    }

    /**
     * senderJid comes before senderName in the arguments. The thumbnail is not set here and stays
     * "".
     */
    public OldMessage(String messageId, String messageString, String senderJid, String senderName, int bubbleType, String action) {
        this.oldMessageId = messageId;
        this.oldMessageString = messageString;
        this.oldMessageSenderJid = senderJid;
        this.oldMessageSenderName = senderName;
        this.oldMessageBubbleType = bubbleType;
        this.action = action;
    }

    public String getOldMessageSenderName() {
        return oldMessageSenderName == null ? "" : oldMessageSenderName;
    }

    public void setOldMessageSenderName(String oldMessageSenderName) {
        this.oldMessageSenderName = oldMessageSenderName;
    }

    public String getOldMessageSenderJid() {
        return oldMessageSenderJid == null ? "" : oldMessageSenderJid;
    }

    public void setOldMessageSenderJid(String oldMessageSenderJid) {
        this.oldMessageSenderJid = oldMessageSenderJid;
    }

    public String getOldMessageId() {
        return oldMessageId == null ? "" : oldMessageId;
    }

    public void setOldMessageId(String oldMessageId) {
        this.oldMessageId = oldMessageId;
    }

    public String getOldMessageString() {
        return oldMessageString == null ? "" : oldMessageString;
    }

    public void setOldMessageString(String oldMessageString) {
        this.oldMessageString = oldMessageString;
    }

    public int getOldMessageBubbleType() {
        return oldMessageBubbleType;
    }

    public void setOldMessageBubbleType(int oldMessageBubbleType) {
        this.oldMessageBubbleType = oldMessageBubbleType;
    }

    /**
     * A null action, as left by the no-argument constructor, is returned as "".
     */
    public String getAction() {
        return action == null ? "" : action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
