/*
 * Callbacks reporting a tap on a conversation row or on its join-circle action, with an action
 * type.
 */
package go.socialchains.app.chat.chatarea;

import go.socialchains.app.chat.db.conversation.RealmConversation;

public interface ChatHomeItemClickListener {

    void onItemClick(RealmConversation conversation);

    void onJoinDiscoverCircleClick(RealmConversation conversation, int actionType);
}
