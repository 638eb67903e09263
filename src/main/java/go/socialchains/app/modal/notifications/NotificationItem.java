/*
 * Holds one notification together with the connection-request fields it inherits from
 * ConnectionRequest, so Gson reads one JSON object into both sets of keys. It adds the sender and
 * the recipient as nested objects mapped to UserItem, plus the sent_by and user_profile strings,
 * and repeats the is_read, created, id and message keys of Notification. None of its keys match a
 * key in ConnectionRequest. This matters because Gson rejects a class hierarchy that declares the
 * same JSON name twice.
 */
package go.socialchains.app.modal.notifications;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class NotificationItem extends ConnectionRequest {

    @SerializedName("sent_by")
    private String sentBy;

    @SerializedName("user_profile")
    private String userProfile;

    /**
     * Left null when the JSON has no sender object.
     */
    @SerializedName("sender")
    private UserItem sender;

    @SerializedName("recipient")
    private
    UserItem recipient;

    @SerializedName("is_read")
    private boolean isNotificationRead;

    @SerializedName("created")
    private String notificationCreated;

    @SerializedName("id")
    private int notificationId;

    @SerializedName("message")
    private String notificationMessage;

    public boolean isNotificationRead() {
        return isNotificationRead;
    }

    public void setNotificationRead(boolean notificationRead) {
        isNotificationRead = notificationRead;
    }

    public String getNotificationCreated() {
        return notificationCreated;
    }

    public void setNotificationCreated(String notificationCreated) {
        this.notificationCreated = notificationCreated;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public void setNotificationMessage(String notificationMessage) {
        this.notificationMessage = notificationMessage;
    }

    public String getSentBy() {
        return sentBy;
    }

    public void setSentBy(String sentBy) {
        this.sentBy = sentBy;
    }

    public UserItem getSender() {
        return sender;
    }

    public void setSender(UserItem sender) {
        this.sender = sender;
    }

    public UserItem getRecipient() {
        return recipient;
    }

    public void setRecipient(UserItem recipient) {
        this.recipient = recipient;
    }

    public String getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(String userProfile) {
        this.userProfile = userProfile;
    }

    @Override
    public String toString() {
        // Prints only the four notification fields, under the label Notification, and leaves out
        // the sender, the recipient and all inherited fields.
        return "Notification{" +
                "isNotificationRead=" + isNotificationRead +
                ", notificationCreated='" + notificationCreated + '\'' +
                ", notificationId=" + notificationId +
                ", notificationMessage='" + notificationMessage + '\'' +
                '}';
    }
}
