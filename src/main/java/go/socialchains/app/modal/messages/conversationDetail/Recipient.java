package go.socialchains.app.modal.messages.conversationDetail;

import com.google.gson.annotations.SerializedName;

/**
 * The nested "recipient" object of PostMessageRequest. Only the id is sent.
 */
@SuppressWarnings("unused")
public class Recipient {

    /**
     * The recipient's user id, kept as the String the conversation screen was opened with.
     */
    @SerializedName("id")
    private String id;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "Recipient{" +
                "id='" + id + '\'' +
                '}';
    }
}
