package go.socialchains.app.modal.notifications;

import com.google.gson.annotations.SerializedName;

/**
 * The nested "sender" and "recipient" objects of NotificationItem. notificationsAdapter compares
 * the recipient's user_id with the stored meProfileId to pick the other party, and opens the
 * chat screen with the sender's user_id, name and logo.
 */
@SuppressWarnings("unused")
public class UserItem {

    /**
     * Primitive int, so a missing user_id reads as 0.
     */
    @SerializedName("user_id")
    private int userId;

    @SerializedName("name")
    private String name;

    /**
     * Profile picture URL.
     */
    @SerializedName("logo")
    private String logo;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    @Override
    public String toString() {
        return "UserItem{" +
                "userId=" + userId +
                ", name='" + name + '\'' +
                ", logo='" + logo + '\'' +
                '}';
    }
}
