/*
 * Pages through the server's direct-message list and stores each entry's latest message and its
 * conversation in Realm, working from onAdded. Each request asks for LIST_LENGTH entries at the
 * current offset. A full page advances the offset and triggers the next request once the current
 * page's Realm instance is closed. A short page, an empty page or a failure ends the chain and
 * sets the DM_LIST_API_FINISH preference. Each page is written in one transaction. Each entry's
 * XML stanza is parsed into ChatData, saved as a message and used to refresh the peer's
 * conversation.
 */
package go.socialchains.app.chat.jobs;

import androidx.core.text.HtmlCompat;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.JsonElement;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.base.ServerApi;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.model.ChatData;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.chat.server.MessageListeners;
import go.socialchains.app.helper.BubbleType;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.services.ApiClient;

import io.realm.Realm;

import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class GetAllDmJob  extends Job {
    /**
     * Offset of the next page; it grows by LIST_LENGTH after each full page.
     */
    private long  offset = 0;
    private static final long LIST_LENGTH = 10;
    /**
     * Set by a full page and cleared before the next request, so it only carries the paging
     * decision from the API call to funCloseRealmDM.
     */
    private  boolean isNewLoad;
    public GetAllDmJob()
    {
        super( new Params(1000).persist());
        isNewLoad = false;
        offset=0;
    }
    @Override
    public void onAdded() {
        funGetAllDmListApi();
    }
    private void funRealmBeginTrans(Realm realm){
        // Begins a transaction only when none is open, so an already open one is reused rather
        // than nested.
        if(!realm.isInTransaction())
        realm.beginTransaction();
    }
    private boolean checkJsonArrayNotNull(JSONArray array){
        return !(array==null || array.length()<=0);
    }
  @Override
    public void onRun() {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }
    private void funGetAllDmListApi() {
        String insID = UUID.randomUUID().toString();
        Realm realm =null;
        try {
            realm = RealmUtils.getInstance(insID, getClass().getName());
            // Sends the token, this user's original jid, the page size and the offset as strings,
            // e.g. "10" and "20" for the third page.
            Call<JsonElement> call =  new ApiClient().getApi().getAllDmList(PreferenceManager.getString("token"), SocialChainApp.getMyOriginalJid(), LIST_LENGTH+"", offset+"");
            Response<JsonElement> result = call.execute();
            if (ServerApi.funCheckApiResponseStatus(result)) {
                JSONObject jsonObjectData = new JSONObject(result.body().toString());
                JSONArray jsonArray = jsonObjectData.optJSONArray("results");

                // The paging decision is made before storing, so a page whose entries fail to
                // parse still leads to the next request.
                funCheckNeedNewLoad(jsonArray);

                // All entries of the page are written inside one transaction and committed
                // together.
                funRealmBeginTrans(realm);
                funUpdateDmList(realm, jsonArray);
                funRealmCommitTrans(realm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            funCloseRealmDM(realm, insID);
        }
    }
    private void funCheckNeedNewLoad(JSONArray jsonArray){
        // Only a page of exactly LIST_LENGTH entries asks for more. For example, 23 entries arrive
        // as 10, 10 and 3 at offsets 0, 10 and 20, while exactly 20 entries need a third, empty
        // request to stop.
        if (!(jsonArray == null || jsonArray.length() != LIST_LENGTH)) {
            isNewLoad = true;
            offset += (LIST_LENGTH);
        }
    }
    private void funCloseRealmDM(Realm realm,String insID){
        if (realm != null) {
            RealmUtils.closeInstance(realm, insID, getClass().getName());
        }
        // The next page is fetched by a recursive call after this page's Realm is closed, so each
        // page nests one call deeper. The finish flag is set only when a page ends the chain,
        // including after an error or a failed response.
        if (isNewLoad) {
            isNewLoad = false;
            funGetAllDmListApi();
        } else {
            PreferenceManager.setBoolean("DM_LIST_API_FINISH", true);
        }
    }
    private void funRealmCommitTrans(Realm realm){
        if (realm.isInTransaction()) {
            realm.commitTransaction();
        }
    }
    private void funUpdateDmList(Realm realm,JSONArray jsonArray) throws Exception {
        if (checkJsonArrayNotNull(jsonArray)) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                String userName = jsonObject.optString("username");
                String avatarThumbnailUri = jsonObject.optString("user_pic");
                String jid = ChatUtils.getJidFromBarePeer(jsonObject.optString("bare_peer"));
                // Entries without a username are skipped entirely.
                if (!ChatUtils.checkStringIsNullOrEmpty(userName)) {
                  try {
                    String xml = (jsonObject.optString("xml"));
                    // The jabber:client namespace is inserted at character offset 8 of the stanza
                    // string. An XML string shorter than 8 characters throws here, and only this
                    // entry is skipped by the catch below.
                    StringBuilder escapedXml = new StringBuilder(xml).insert(8, " xmlns='jabber:client' ");
                    // String.replace is literal: the second replace turns a backslash followed by
                    // a question mark into &#63;, not every question mark.
                    String result = ChatUtils.replacer(escapedXml.toString().replace("&", "&amp;").replace("\\?", "&#63;"));
                    // Smack parses the escaped XML into a Message, which MessageListeners converts
                    // into ChatData.
                    Message dmMessage = PacketParserUtils.parseStanza(result);
                    ChatData chatData = MessageListeners.messageToChatData(dmMessage);

                    // The message is stored before the conversation is updated, so
                    // funSetLastMessage can find it by id within the same transaction.
                    funInsertNewMessage(realm,chatData);
                    RealmConversation realmConversation = ConversationApi.getConversation(realm, jid);
                    // Reuses the stored conversation for this jid, or creates one when none
                    // exists.
                    realmConversation = funGetNewConversation(realmConversation, jid, userName, avatarThumbnailUri);
                    realmConversation.setMuteConversation(realmConversation.getMuteConversation());
                    realmConversation.setPinConversation(realmConversation.isPinConversation());
                    realmConversation.setIsLoad(1);
                    funSetLastMsgAndTime(realm,realmConversation,chatData);

                    ConversationApi.insertOrUpdate(realm, realmConversation);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
            }
        }
    }

    private void funInsertNewMessage(Realm realm,ChatData chatData){
        // Only bubble types in BubbleType.ChatBubble are stored as messages, but every entry still
        // updates the conversation's last time and id.
        if (Arrays.asList(BubbleType.ChatBubble).contains(chatData.getBubbleType())) {
            // The stored message is keyed to the ChatData's recipient jid.
            RealmMessage realmMessage = new RealmMessage(chatData.getToJid(), chatData);
            // Fetched history is stored with status 6 and with read and delivery receipts marked
            // as already sent.
            realmMessage.setMessageStatus(6);
            realmMessage.setReadSend(true);
            realmMessage.setDeliverySend(true);
            // Bubble type 11 text is HTML, so it is converted to plain text with HtmlCompat legacy
            // mode before storing.
            if (realmMessage.getBubbleType() == 11) {
                realmMessage.setMessage(HtmlCompat.fromHtml(realmMessage.getMessage(), HtmlCompat.FROM_HTML_MODE_LEGACY).toString());
            }
            MessageApi.insertOrUpdate(realm, realmMessage);

        }
    }
    private RealmConversation funGetNewConversation(RealmConversation chatConversation, String userJid, String userName,String avatarUri) {
        // Existing conversations are returned untouched. A new one is type 1, named by
        // ChatUtils.notNullString(userName, userJid), uses the jid as its mobile number and gets
        // contact type 2.
        if (chatConversation == null) {
            chatConversation = new RealmConversation(userJid, ChatUtils.notNullString(userName, userJid), 1);
            chatConversation.setAvatar(ChatUtils.notNullString(avatarUri, ""));
            chatConversation.setMobileNumber(userJid);
            chatConversation.setContactType(2);
        }
        return chatConversation;
    }
    private void funSetLastMessage(Realm realm, ChatData chatData, RealmConversation realmConversation) {
        if (Arrays.asList(BubbleType.ChatBubble).contains(chatData.getBubbleType())) {
            // Reads the message back from Realm so the conversation links to the RealmMessage that
            // funInsertNewMessage just stored.
            RealmMessage realmMessage = MessageApi.getMessage(realm, chatData.getMessageId());
            if (realmMessage != null)
                realmConversation.setRealmMessage(realmMessage);
        }
    }
    private void funSetLastMsgAndTime(Realm realm,RealmConversation realmConversation,ChatData chatData) {
        // A stored time of 0 always takes the incoming message. Otherwise the incoming message
        // replaces the old one only if it is strictly newer: with an old time of 1000, a new time
        // of 1000 keeps the old message and 1500 replaces it.
        if (realmConversation.getLastMessageTime() != 0) {
            Date lastMsgTime = new Date(chatData.getMessageTime());
            Date lastOldTime = new Date(realmConversation.getLastMessageTime());
            if (lastMsgTime.after(lastOldTime)) {
                realmConversation.setLastMessageTime(chatData.getMessageTime());
                realmConversation.setLastMessageId(chatData.getMessageId());
                funSetLastMessage(realm,chatData, realmConversation);
            }
        } else {
            realmConversation.setLastMessageTime(chatData.getMessageTime());
            realmConversation.setLastMessageId(chatData.getMessageId());
            funSetLastMessage(realm,chatData, realmConversation);
        }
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
