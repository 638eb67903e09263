/*
 * Holds one entry of the conversation list as Gson maps it from JSON: a chat id, a chat name, a
 * profile picture string, content and the time of the last message. The last_message key is a
 * nested object that Gson parses into a LastMessage. The accessors only read and write fields.
 */
package go.socialchains.app.modal.messages.conversations;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Conversations {
    @SerializedName("last_message_time")
    private String lastMessageTime;

    @SerializedName("last_message")
    private LastMessage lastMessage;

    @SerializedName("user_profile_pic")
    private String userProfilePic;

    /**
     * Stays 0 when the key is missing or null, because Gson never assigns null to a primitive.
     */
    @SerializedName("chat_id")
    private int chatId;

    @SerializedName("content")
    private String content;

    @SerializedName("chat_name")
    private String chatName;

    public void setLastMessageTime(String lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public String getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessage(LastMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public LastMessage getLastMessage() {
        return lastMessage;
    }

    public void setUserProfilePic(String userProfilePic) {
        this.userProfilePic = userProfilePic;
    }

    public String getUserProfilePic() {
        return userProfilePic;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public String getChatName() {
        return chatName;
    }

    public int getChatId() {
        return chatId;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    @Override
    public String toString() {
        // Leaves out chatId, and prints lastMessage through LastMessage.toString inside quotes.
        return
                "Conversations{" +
                        "last_message_time = '" + lastMessageTime + '\'' +
                        ",last_message = '" + lastMessage + '\'' +
                        ",user_profile_pic = '" + userProfilePic + '\'' +
                        ",content = '" + content + '\'' +
                        ",chat_name = '" + chatName + '\'' +
                        "}";
    }
}
