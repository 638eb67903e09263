/*
 * Stores the typing text of a conversation in Realm when the job is added; onRun and onCancel only
 * log. For a conversation of type 2 the text is a comma-separated list. A non-empty body is
 * appended unless already present, and an empty body removes the entry "<name> is typing..." built
 * from the conversation found under circleFromJid. For other types the body replaces the text as
 * given.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Updates the typing message of a conversation
 */
public class UpdateTypingStatusJob extends Job {

    /**
     * jid selects the conversation to update, circleFromJid selects the conversation whose name
     * forms the entry to remove, and an empty body means removal.
     */
    private String jid, circleFromJid, body;

    public UpdateTypingStatusJob(String jid, String circleFromJid, String body) {
        // Priority 500, persisted, with a single-instance id built from the jid, so jobs for the
        // same conversation share one id.
        super(new Params(500).persist().singleInstanceBy("UpdateTypingStatusJob : " + jid));
        this.jid = jid;
        this.circleFromJid = circleFromJid;
        this.body = body;
    }

    @Override
    public void onAdded() {
        String key = UUID.randomUUID().toString();
        Realm realmInstance = null;
        try {
            realmInstance = RealmUtils.getInstance(key, getClass().getName());
            RealmConversation conversation = ConversationApi.getConversation(realmInstance, jid);
            if (DBUtils.checkRealmObjectValid(conversation)) {
                String frmtMsg = body;
                if (conversation.getConversationType() == 2) {
                    if (body.isEmpty()) {
                        String typingEntry = getTypingEntry(realmInstance);
                        List<String> listOfTpyMsg = getListOfTpyMsg(conversation.getTypingMessage());
                        listOfTpyMsg.remove(typingEntry);
                        // Example: with "Ann is typing..., Bob is typing..." stored and Bob's
                        // entry removed, the list prints as "[Ann is typing...]" and the brackets
                        // are stripped. Removing the last entry leaves "[]", which is stored as
                        // "".
                        frmtMsg = listOfTpyMsg.toString().replace("[", "").replace("]", "");
                    } else {
                        List<String> listOfTpyMsg = getListOfTpyMsg(conversation.getTypingMessage());
                        // An entry already present is not added again, so the same body arriving
                        // twice is listed once.
                        if (!listOfTpyMsg.contains(body)) {
                            listOfTpyMsg.add(body);
                        }
                        frmtMsg = listOfTpyMsg.toString().replace("[", "").replace("]", "");
                    }
                }
                String finalBody = frmtMsg;
                if (realmInstance.isInTransaction()) {
                    conversation.setTypingMessage(finalBody);
                } else {
                    realmInstance.executeTransaction(realm -> conversation.setTypingMessage(finalBody));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realmInstance != null) {
                RealmUtils.closeInstance(realmInstance, key, getClass().getName());
            }
        }
    }

    /**
     * An empty string gives an empty list, not a list holding "". The result is a new ArrayList,
     * so entries can be added or removed.
     */
    private List<String> getListOfTpyMsg(String oldTyp) {
        List<String> arrayList;
        if (oldTyp.isEmpty()) {
            arrayList = new ArrayList<>();
        } else {
            arrayList = new ArrayList<>(Arrays.asList(oldTyp.split(", ")));
        }
        return arrayList;
    }

    /**
     * Returns "" when circleFromJid has no valid conversation; removing "" then leaves the list
     * unchanged unless it holds an empty entry.
     */
    private String getTypingEntry(Realm realm) {
        String entry = "";
        RealmConversation conversation = ConversationApi.getConversation(realm, circleFromJid);
        if (DBUtils.checkRealmObjectValid(conversation)) {
            entry = conversation.getName() + " is typing...";
        }
        return entry;
    }

    @Override
    public void onRun() {
        ChatUtils.printLog("FileCreateDeleteLog", "");

    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        ChatUtils.printLog("FileCreateDeleteLog", "");

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }

}
