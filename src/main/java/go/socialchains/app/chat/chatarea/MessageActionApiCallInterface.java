/*
 * Callbacks through which a chat message list hands each per-message user action to the screen
 * that carries it out. The actions include delete, accept, reply, forward, copy, edit, info, pin,
 * report, download, like and dislike, and opening media, documents, web previews or a sender. Many
 * methods pass the message together with an int supplied by the list.
 */
package go.socialchains.app.chat.chatarea;

import android.view.View;

import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;

public interface MessageActionApiCallInterface {

    void onDeleteButtonClick(RealmMessage realmMessage,int i);

    void onAcceptButtonClick(RealmMessage realmMessage,int i);

    void onReplyMessageClickEvent(View view, RealmMessage realmMessage, int i);

    void onSenderNameClick(RealmMessage realmMessage, RealmConversation realmConversation);

    void onDocClick(RealmMessage realmMessage, int i);

    void onFullScreenImageVideoClick(RealmMessage realmMessage);

    void onDownloadClick(RealmMessage realmMessage, int i);

    void onTapUnblockClick(RealmMessage realmMessage);

    void onMsgActionPlusClick(View mView, RealmMessage realmMessage);

    void onLike(RealmMessage realmMessage);

    void onDisLike(RealmMessage realmMessage);

    void onForward(RealmMessage realmMessage);

    void onReply(RealmMessage realmMessage);

    void onCopyMsg(RealmMessage realmMessage,int i);

    void onEditMsg(RealmMessage realmMessage,int i);

    void onMsgInfo(RealmMessage realmMessage,int i);

    void onMsgPin(RealmMessage realmMessage,int i);

    void onReport(RealmMessage realmMessage,int i);

    /**
     * Passes the anchor view together with both the conversation and the message, so the receiver
     * can open a menu for that message.
     */
    void openOptionsMenu(View v, RealmConversation realmConversation, RealmMessage realmMessage, int i);

    void onAddContactClick(String receiverName, String receiverNumber, String countryCode, String chatId);

    void onDelete(RealmMessage realmMessage,int i);

    void onWebPreviewClick(String webPrefixUrl);
}
