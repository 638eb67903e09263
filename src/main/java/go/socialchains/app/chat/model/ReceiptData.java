/*
 * Carries one message receipt between components, and through Java serialization, since the class
 * is Serializable. It holds the message and stanza ids, the sender and target jids, a timestamp,
 * two integer type codes and flags for group or broadcast origin. Every accessor stores or returns
 * its field unchanged, so a String that starts empty becomes null if a setter is given null.
 */
package go.socialchains.app.chat.model;

import java.io.Serializable;

public class ReceiptData implements Serializable {
    private int incomingReceiptType = 0;
    private String messageId = "";
    /**
     * Stays 0 until setLongTime is called; no unit is enforced here.
     */
    private long longTime;
    private String jid = "";
    /**
     * Both origin flags are boxed and start as null, so code that unboxes a getter's result must
     * set the flag first or it throws NullPointerException.
     */
    private Boolean isReceiptFromGroup;
    private Boolean isReceiptFromBroadcast;
    private String broadcastID = "";
    private String stanzaId = "";
    private String toJid = "";
    private int reReceiptType;

    public Boolean getReceiptFromBroadcast() {
        return isReceiptFromBroadcast;
    }

    public void setReceiptFromBroadcast(Boolean receiptFromBroadcast) {
        isReceiptFromBroadcast = receiptFromBroadcast;
    }

    public String getBroadcastID() {
        return broadcastID;
    }

    public void setBroadcastID(String broadcastID) {
        this.broadcastID = broadcastID;
    }

    public int getReReceiptType() {
        return reReceiptType;
    }

    public void setReReceiptType(int reReceiptType) {
        this.reReceiptType = reReceiptType;
    }

    public int getIncomingReceiptType() {
        return incomingReceiptType;
    }

    public void setIncomingReceiptType(int incomingReceiptType) {
        this.incomingReceiptType = incomingReceiptType;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public long getLongTime() {
        return longTime;
    }

    public void setLongTime(long longTime) {
        this.longTime = longTime;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public Boolean getReceiptFromGroup() {
        return isReceiptFromGroup;
    }

    public void setReceiptFromGroup(Boolean receiptFromGroup) {
        isReceiptFromGroup = receiptFromGroup;
    }

    public String getStanzaId() {
        return stanzaId;
    }

    public void setStanzaId(String stanzaId) {
        this.stanzaId = stanzaId;
    }

    public String getToJid() {
        return toJid;
    }

    public void setToJid(String toJid) {
        this.toJid = toJid;
    }
}
