/*
 * Carries the same four notification keys as Notification on top of the ConnectionRequest fields
 * it inherits, so Gson fills both from one JSON object. The id key is stored in the field Id but
 * read and written through getNotificationId and setNotificationId.
 */
package go.socialchains.app.modal.notifications;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class NotificationList extends ConnectionRequest {

    @SerializedName("is_read")
    private boolean isNotificationRead;

    @SerializedName("created")
    private String notificationCreated;

    /**
     * Gson binds this field through the id annotation, not the field name, and leaves it at 0 when
     * the key is missing.
     */
    @SerializedName("id")
    private int Id;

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
        return Id;
    }

    public void setNotificationId(int Id) {
        this.Id = Id;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public void setNotificationMessage(String notificationMessage) {
        this.notificationMessage = notificationMessage;
    }

    @Override
    public String toString() {
        // Prints only these four fields and none from ConnectionRequest.
        return "Notification{" +
                "isNotificationRead=" + isNotificationRead +
                ", notificationCreated='" + notificationCreated + '\'' +
                ", notificationId=" + Id +
                ", notificationMessage='" + notificationMessage + '\'' +
                '}';
    }
}
