package go.socialchains.app.modal.messages.conversationDetail;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST a/{uid}/api/v1/create_dm/: {"recipient": {"id": ...}, "content": "..."}. Gson
 * omits null fields, so an unset recipient or content is left out of the JSON.
 */
@SuppressWarnings("unused")
public class PostMessageRequest {

    @SerializedName("recipient")
    private Recipient recipient;

    @SerializedName("content")
    private String content;

    public void setRecipient(Recipient recipient) {
        this.recipient = recipient;
    }

    public Recipient getRecipient() {
        return recipient;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "PostMessageRequest{" +
                "recipient=" + recipient +
                ", content='" + content + '\'' +
                '}';
    }
}
