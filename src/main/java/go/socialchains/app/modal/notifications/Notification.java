/*
 * Holds one notification that Gson parses from the keys is_read, created, id and message, which
 * map onto fields with longer names such as notificationId. The created time stays a string as
 * received. The getters and setters only copy values, and toString prints all four fields.
 */
package go.socialchains.app.modal.notifications;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Notification {

    /**
     * Defaults to false when is_read is absent, so a missing flag reads the same as false.
     */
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

    /**
     * Assigns without "this." because the parameter name notificationRead differs from the field
     * name.
     */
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

    @Override
    public String toString() {
        return "Notification{" +
                "isNotificationRead=" + isNotificationRead +
                ", notificationCreated='" + notificationCreated + '\'' +
                ", notificationId=" + notificationId +
                ", notificationMessage='" + notificationMessage + '\'' +
                '}';
    }
}
