/*
 * Clears chat data for a list of JIDs in one Realm transaction and then signals an RxJava emitter.
 * doInBackground resets each conversation's message count and deletes all messages for those JIDs.
 * For any type other than "Message", it also unpins each stored conversation and sets its load
 * flag to 0. onPostExecute emits true whenever the emitter is not disposed, regardless of whether
 * the deletion succeeded.
 */
package go.socialchains.app.chat.event;

import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.Utilities;

import io.reactivex.ObservableEmitter;
import io.realm.Realm;

import java.util.List;
import java.util.UUID;

public class DeleteChatDataTask extends AsyncTaskThread<Void, Void> {
    private final ObservableEmitter<Boolean> emitter;
    private final List<String> selectedJidList;
    /**
     * Only the exact value "Message" skips unpinning and resetting the load flag; every other
     * value takes the fuller path.
     */
    private final String multiDeleteType;

    public DeleteChatDataTask(ObservableEmitter<Boolean> emitter, List<String> selectedJidList, String multiDeleteType) {
        this.emitter = emitter;
        this.selectedJidList = selectedJidList;
        this.multiDeleteType = multiDeleteType;
    }

    @Override
    public Void doInBackground(Void... voids) {
        final String requestID = UUID.randomUUID().toString();
        Realm mRealm = null;
        try {
            mRealm = RealmUtils.getInstance(requestID, getClass().getName());
            if (multiDeleteType.equals("Message")) {
                // Counts are reset and messages deleted inside the same transaction, so Realm
                // cancels both together if the block throws.
                mRealm.executeTransaction(myRealm -> {
                    for (String jid : selectedJidList) {
                        ConversationApi.resetMessageCount(myRealm, jid);
                    }
                    MessageApi.deleteAllMessageWithJidList(myRealm, selectedJidList);
                });
            } else {
                mRealm.executeTransaction(myRealm -> {
                    for (String jid : selectedJidList) {
                        ConversationApi.resetMessageCount(myRealm, jid);
                        RealmConversation realmConversation = ConversationApi.getConversation(myRealm, jid);
                        // A JID with no stored conversation is skipped here, but its messages are
                        // still deleted below.
                        if (realmConversation != null) {
                            realmConversation.setPinConversation(false);
                            realmConversation.setIsLoad(0);
                        }
                    }
                    MessageApi.deleteAllMessageWithJidList(myRealm, selectedJidList);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Skips closing when no instance was obtained.
            if (mRealm != null) {
                RealmUtils.closeInstance(mRealm, requestID, getClass().getName());
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        // Emits true whenever the subscriber is still attached, even if the transaction failed and
        // was only printed as a stack trace.
        if (Utilities.checkEmitterNotDispose(emitter)) {
            emitter.onNext(true);
        }
    }
}
