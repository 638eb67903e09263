/*
 * Holds one message of a conversation as Gson parses it from JSON. Gson fills each field by
 * reflection from the key in its @SerializedName annotation, not through the setters. The sender
 * and the recipient each have an int id, a name and an email, and the times stay as the strings
 * received. The getters and setters only read and write the fields, and toString joins them into
 * one line for logging.
 */
package go.socialchains.app.modal.messages.conversationDetail;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Message {

    @SerializedName("sent_at")
    private String sentAt;

    /**
     * Gson leaves an int field at 0 when the key is absent or null, so an id of 0 cannot be told
     * apart from a missing one.
     */
    @SerializedName("recipient_user_id")
    private int recipientUserId;

    @SerializedName("recipient_email")
    private String recipientEmail;

    @SerializedName("read_at")
    private String readAt;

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
     * The field is named after the server's key, but Gson binds it through the annotation, so
     * renaming the field alone would not change the JSON it reads.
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

    public void setReadAt(String readAt) {
        this.readAt = readAt;
    }

    /**
     * Returns the String field typed as Object, so a caller wanting text must cast it or call
     * toString on it, and calling toString throws when the value is null.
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
        // Lists every field except date_difference_formatted and quotes each value, so a null
        // field prints as 'null'.
        return
                "Message{" +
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
