/*
 * Holds the newest message of a conversation, nested under last_message in a Conversations entry,
 * and reads the same JSON keys as the detail Message type. Gson fills the fields from those keys,
 * and the setters and getters only copy values in and out. toString prints all fields except the
 * formatted date difference.
 */
package go.socialchains.app.modal.messages.conversations;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class LastMessage {
    @SerializedName("sent_at")
    private String sentAt;

    @SerializedName("recipient_user_id")
    private int recipientUserId;

    @SerializedName("recipient_email")
    private String recipientEmail;

    /**
     * Typed as Object, so Gson picks the Java type from the JSON value: null stays null, a string
     * becomes a String, a number becomes a Double and an object becomes a map, so callers must
     * check the type before using it.
     */
    @SerializedName("read_at")
    private Object readAt;

    @SerializedName("sender_name")
    private String senderName;

    @SerializedName("recipient_name")
    private String recipientName;

    @SerializedName("content")
    private String content;

    @SerializedName("sender_user_id")
    private int senderUserId;

    @SerializedName("sender_email")
    private String senderEmail;

    /**
     * Unlike the other fields this one is written in snake case, so its accessors are
     * getDate_difference_formatted and setDate_difference_formatted.
     */
    @SerializedName("date_difference_formatted")
    private String date_difference_formatted;


    public void setSentAt(String sentAt) {
        this.sentAt = sentAt;
    }

    public String getSentAt() {
        return sentAt;
    }

    public void setRecipientUserId(int recipientUserId) {
        this.recipientUserId = recipientUserId;
    }

    public int getRecipientUserId() {
        return recipientUserId;
    }

    public void setRecipientEmail(String recipientEmail) {
        this.recipientEmail = recipientEmail;
    }

    public String getRecipientEmail() {
        return recipientEmail;
    }

    public void setReadAt(Object readAt) {
        this.readAt = readAt;
    }

    /**
     * Returns whatever Gson stored, so the result is null when the JSON held null or lacked the
     * key.
     */
    public Object getReadAt() {
        return readAt;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setSenderUserId(int senderUserId) {
        this.senderUserId = senderUserId;
    }

    public int getSenderUserId() {
        return senderUserId;
    }

    public void setSenderEmail(String senderEmail) {
        this.senderEmail = senderEmail;
    }

    public String getSenderEmail() {
        return senderEmail;
    }

    public String getDate_difference_formatted() {
        return date_difference_formatted;
    }

    public void setDate_difference_formatted(String date_difference_formatted) {
        this.date_difference_formatted = date_difference_formatted;
    }

    @Override
    public String toString() {
        // readAt is joined by string concatenation, so a map or a Double prints in its own
        // toString form and null prints as null.
        return
                "LastMessage{" +
                        "sent_at = '" + sentAt + '\'' +
                        ",recipient_user_id = '" + recipientUserId + '\'' +
                        ",recipient_email = '" + recipientEmail + '\'' +
                        ",read_at = '" + readAt + '\'' +
                        ",sender_name = '" + senderName + '\'' +
                        ",recipient_name = '" + recipientName + '\'' +
                        ",content = '" + content + '\'' +
                        ",sender_user_id = '" + senderUserId + '\'' +
                        ",sender_email = '" + senderEmail + '\'' +
                        "}";
    }
}
