/*
 * Callback reporting a long press on a conversation row, with the view that was pressed.
 */
package go.socialchains.app.chat.chatarea;

import android.view.View;

import go.socialchains.app.chat.db.conversation.RealmConversation;

public interface ChatHomeLongPressInterface {

    void onLongPress(RealmConversation conversation, View view);
}
