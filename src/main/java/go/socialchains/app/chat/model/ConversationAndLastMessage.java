package go.socialchains.app.chat.model;

import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;

/**
 * To get conversation and last message from 2 realm objects
 */
public class ConversationAndLastMessage {
    /**
     * Plain holder for a conversation and its last message. The fields start null until assigned.
     */
    public RealmConversation conversation;
    public RealmMessage lastMessage;
}
