/*
 * Loads one page of archived history for a chat room from the XMPP message archive, starting at a
 * timestamp, and merges it into the local Realm database. All the work runs in onAdded, which the
 * job queue calls once the job is stored; onRun and onCancel only log. Each archived stanza
 * becomes ChatData and then either a new RealmMessage linked to a conversation or a text refresh
 * of a message already stored. The conversation is flagged as finished loading old messages when
 * the page is empty or holds fewer than 100 items.
 */
package go.socialchains.app.chat.jobs;

import androidx.core.text.HtmlCompat;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.JsonElement;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.model.ChatData;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.chat.server.MessageListeners;
import go.socialchains.app.chat.server.XmppUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.services.Api;
import go.socialchains.app.services.ApiClient;

import io.realm.Realm;

import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class GetMessageApiJob extends Job {

    private String roomId;
    private String jid;
    private long time;
    private int conversationType;

    /**
     * jid names the conversation whose loading flag is updated, roomId the archive that is
     * queried, and time the point the history query starts from.
     */
    public GetMessageApiJob(String jid, int conversationType, String roomId, long time) {
        // singleInstanceBy keys the job on the room id, so the queue holds at most one pending
        // history fetch per room; persist() makes the queue store the job, so its fields must stay
        // serializable.
        super(new Params(1000).singleInstanceBy("GetMessageApiJob :- " + roomId).persist());
        this.jid = jid;
        this.roomId = roomId;
        this.time = time;
        this.conversationType = conversationType;
    }

    /**
     * The Realm instance is opened with a fresh invoker id and closed in finally with that same
     * id, so every open is paired with a close even when the fetch or a write throws.
     */
    @Override
    public void onAdded() {
        String invokerId = UUID.randomUUID().toString();
        Realm realm = null;
        try {
            realm = RealmUtils.getInstance(invokerId, getClass().getName());
            List<Message> mMessages = XmppUtils.funGetHistoryMamManger(time, roomId, conversationType);

            // No history returned from the archive, so mark loading of old messages as finished.
            if (mMessages.isEmpty()) {
                ConversationApi.updateOldMessageLoadingFinished(realm, jid);
            } else {

                // Fewer than 100 messages means there are no older ones left to load.
                funUpdateLoadingFinish(realm, mMessages.size());
                // Realm rejects a nested transaction, so the messages are written directly when a
                // transaction is already open and inside a new one otherwise.
                if (realm.isInTransaction()) {
                    funUpdateAllMessageFromMam(realm, mMessages);
                } else {
                    realm.executeTransaction(realm1 -> funUpdateAllMessageFromMam(realm1, mMessages));
                }
            }
        } catch (Exception e) {
            // Exceptions are only printed and not rethrown, so a failed fetch leaves the loading
            // flag unchanged and the job does not fail.
            e.printStackTrace();
        } finally {
            if (realm != null) {
                RealmUtils.closeInstance(realm, invokerId, getClass().getName());
            }
        }
    }

    private void funUpdateAllMessageFromMam(Realm realm, List<Message> listMessage) {
        try {
            // Walks the list from its last element to its first; each message has its own try so
            // one stanza that fails to convert does not stop the rest of the page.
            for (int i = listMessage.size() - 1; i >= 0; i--) {
                try {
                    ChatData chatData = MessageListeners.messageToChatData(listMessage.get(i));
                    RealmMessage existMessage = MessageApi.getMessage(realm, chatData.getMessageId());
                    funUpdateExistMessage(realm, existMessage, chatData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private Call<JsonElement> funGetRequestUrlOfMsgApi() {
        Api api = new ApiClient().getApi();
        Call<JsonElement> call;
        if (conversationType == 2)
            call = api.getMsgApi(PreferenceManager.getString("token"), roomId, "" + time, "100");
        else
            call = api.getMsgApiDM(PreferenceManager.getString("token"), SocialChainApp.getMyOriginalJid(), roomId, "" + time, "100", "DIRECT");
        return call;
    }

    private boolean checkResponseIsSuccess(Response<JsonElement> response) {
        return response.code() == 200 && response.body() != null;
    }

    @Override
    public void onRun() {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }


    /**
     * With a page of 37 messages the conversation is marked finished; with exactly 100 it is not,
     * so another page can still be requested.
     */
    private void funUpdateLoadingFinish(Realm realm, int arrayLengh) {
        if (arrayLengh < 100)
            ConversationApi.updateOldMessageLoadingFinished(realm, jid);
    }


    private boolean checkJsonArrayNotNull(JSONArray jSonArray) {
        return jSonArray != null && jSonArray.length() > 0;
    }

    private void funUpdateMessageInTable(Realm realm, JSONArray mJSonArray) {
        if (checkJsonArrayNotNull(mJSonArray)) {

            // Update Messages from JSON
            funUpdateLoadingFinish(realm, mJSonArray.length());
            if (realm.isInTransaction()) {
                funUpdateAllMessageFromArray(realm, mJSonArray);
            } else {
                realm.executeTransaction(realmTransaction -> funUpdateAllMessageFromArray(realmTransaction, mJSonArray));
            }
        } else {
            ConversationApi.updateOldMessageLoadingFinished(realm, jid);
        }
    }


    //Get message from JSON one by one
    //First get xml of message from JSON
    //Make it accepted to parser for getting Message{Stanza}
    //Change Message{Stanza} to ChatData Model
    //Save or update it in the database
    private void funUpdateAllMessageFromArray(Realm realm, JSONArray jSonArray) {
        try {
            for (int i = 0; i < jSonArray.length(); i++) {
                JSONObject jSonObject = jSonArray.optJSONObject(i);
                String xml = jSonObject.optString("xml");
                // Index 8 is just past "<message", so the jabber:client namespace becomes its
                // first attribute. "&" is escaped before the literal "\?" sequence becomes
                // "&#63;", so that inserted entity is not escaped again.
                Message message = PacketParserUtils.parseStanza(new StringBuilder(xml).insert(8, " " + "xmlns='jabber:client'" + " ").toString().replace("&", "&amp;").replace("\\?", "&#63;"));
                ChatData chatData = MessageListeners.messageToChatData(message);
                RealmMessage existMessage = MessageApi.getMessage(realm, chatData.getMessageId());
                funUpdateExistMessage(realm, existMessage, chatData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A message not yet stored is inserted with status 6 and both receipt flags set, and attached
     * to the conversation returned for the sender jid; an existing message only has its text
     * replaced.
     */
    private void funUpdateExistMessage(Realm realm, RealmMessage realmMessageObject, ChatData chatData) {
        if (realmMessageObject == null) {
            RealmMessage realmMessage = new RealmMessage(chatData.getToJid(), chatData);
            realmMessage.setMessageStatus(6);
            realmMessage.setReadSend(true);
            realmMessage.setDeliverySend(true);

            // For bubble type 11 the stored text is HTML and is reduced to plain text in legacy
            // mode before saving.
            if (realmMessage.getBubbleType() == 11) {
                realmMessage.setMessage(HtmlCompat.fromHtml(realmMessage.getMessage(), HtmlCompat.FROM_HTML_MODE_LEGACY).toString());
            }

            realmMessage.setRealmConversation(ConversationApi.insertConversationFromMessage(realm, chatData.getSenderJid(), chatData.getGroupMemberCount(),
                    chatData.getSenderName(), chatData.getSenderAvatar(), 1, 0, chatData.getBubbleType()));
            MessageApi.insertOrUpdate(realm, realmMessage);
        } else {
            // The check uses the stored message's bubble type, not the incoming one: a stored type
            // 1 message that arrives again as type 9 gets the new text and is marked edited.
            if (funCheckBubbleTextAndReply(realmMessageObject.getBubbleType())) {
                realmMessageObject.setMessageEdited(chatData.getBubbleType() == 9);
                realmMessageObject.setMessage(chatData.getMessage());
            }
        }
    }


    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    /**
     * Only bubble types 1 and 6 let an archived copy overwrite the text of a stored message.
     */
    private boolean funCheckBubbleTextAndReply(int bubbleType) {
        return bubbleType == 1 || bubbleType == 6;
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }
}
