package go.socialchains.app.modal.notifications;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of GET a/{uid}/api/v1/notify/ (reached through an absolute @Url). The screens store
 * "next" as the URL of the following page ("" when null ends paging) and append "results".
 */
@SuppressWarnings("unused")
public class ViewNotificationResponse {

    /**
     * Absolute URL of the next page, or null on the last page.
     */
    @SerializedName("next")
    private String next;

    /**
     * Null, not an empty list, when the key is missing. notificationScreen calls size() on it
     * without a check.
     */
    @SerializedName("results")
    private List<NotificationItem> results;

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public List<NotificationItem> getResults() {
        return results;
    }

    public void setResults(List<NotificationItem> results) {
        this.results = results;
    }

    @Override
    public String toString() {
        return "ViewNotificationResponse{" +
                "next='" + next + '\'' +
                ", results=" + results +
                '}';
    }
}
