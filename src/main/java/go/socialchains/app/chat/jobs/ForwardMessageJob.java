/*
 * Turns a forward request into one outgoing chat message per stored source message. All the work
 * happens in onAdded; onRun only logs. The request ChatData carries a comma-separated list of
 * source message ids, the recipient, the conversation type and the sender. Each source message is
 * loaded from Realm, given a fresh id, a copied media file and a staggered timestamp, then handed
 * to ChatMessageJob on the main job manager. When the whole list string also resolves to one
 * stored message from another user, a ChatMessageJob of bubble type -22 is queued to that
 * message's own conversation.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.enums.MessageAction;
import go.socialchains.app.chat.model.ChatData;
import go.socialchains.app.chat.model.MediaFile;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.BubbleType;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.FileUtils;
import go.socialchains.app.helper.Utilities;

import io.realm.Realm;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class ForwardMessageJob extends Job {

    /**
     * Request template: its message field holds the comma-separated source ids. Its recipient,
     * sender, conversation type and forwarded flag are copied onto every outgoing message.
     */
    private ChatData chatData;
    /**
     * Only MessageAction.FORWARD, compared ignoring case, triggers any work; any other value makes
     * onAdded just open and close Realm.
     */
    private String action;

    public ForwardMessageJob(ChatData chatData, String action) {
        // Priority 1000; persist() has the job queue keep the job stored across process restarts.
        super(new Params(1000).persist());
        this.chatData = chatData;
        this.action = action;
    }

    /**
     * Copies the media file only for bubble types listed in BubbleType.MediaBubble; other messages
     * come back unchanged. The caller must set the new message id first, because the copy is named
     * after it.
     */
    private ChatData funCopyMediaFile(ChatData chatData) {
        if (Arrays.asList(BubbleType.MediaBubble).contains(chatData.getBubbleType())) {

            MediaFile mediaFile = chatData.getMediaFile();
            try {
                // The copy is named after the new message's id.
                // If the file is missing, the error is printed and the original media file is
                // kept.
                mediaFile = FileUtils.copyFileForward(chatData.getMessageId(), chatData.getBubbleType(), mediaFile);
            } catch (FileNotFoundException fe) {
                fe.printStackTrace();
            }
            chatData.setMediaFile(mediaFile);
        }
        return chatData;
    }

    @Override
    public void onAdded() {

        // The same random key goes to getInstance and closeInstance, so this job's Realm handle is
        // opened and released as a pair.
        String insID = UUID.randomUUID().toString();
        Realm realm = null;
        try {
            realm = RealmUtils.getInstance(insID, getClass().getName());
            long messageTime = AppUtils.getCurrentTime();

            if (MessageAction.FORWARD.name().equalsIgnoreCase(action)) {
                // The request's message string is split on commas into ids, e.g. "a1,b2" becomes
                // ["a1","b2"], and all matching stored messages are fetched in one call.
                List<RealmMessage> messageList = MessageApi.getMessageList(realm, Arrays.asList(chatData.getMessage().split(",")));
                if (messageList != null && messageList.size() > 0) {
                    for (RealmMessage realmMessage : messageList) {
                        ChatData newChatData = realmMessage.getChatData();
                        // Each message gets the running time and the next one gets that time plus
                        // one, so three messages forwarded at T are stamped T, T+1 and T+2 and
                        // keep their order.
                        long time = messageTime + 1;
                        // Bubble type 6 is sent as type 1; every other type keeps its stored
                        // value.
                        if(newChatData.getBubbleType()==6)
                            newChatData.setBubbleType(1);
                        // The fresh id must be set before funCopyMediaFile, which names the copied
                        // file after it.
                        newChatData.setMessageId(AppUtils.getNewMsgID());
                        newChatData = funCopyMediaFile(newChatData);
                        newChatData.setConversationType(chatData.getConversationType());
                        newChatData.setTime(messageTime);
                        newChatData.setSenderJid(chatData.getSenderJid());
                        newChatData.setForwarded(chatData.isForwarded());
                        newChatData.setToJid(chatData.getToJid());
                        newChatData.setMessageDirection(1);
                            // Every copy records the full comma-separated id list, not only its
                            // own source id.
                            newChatData.setForwardedMessageId(chatData.getMessage());
                        newChatData.setUrlImage(realmMessage.getUrlImage());
                        newChatData.setUrlDesc(realmMessage.getUrlDesc());
                        newChatData.setUrlTitle(realmMessage.getUrlTitle());
                        newChatData.setUrlWeb(realmMessage.getUrlWeb());
                        SocialChainApp.getMainJobManager().addJobInBackground(new ChatMessageJob(newChatData));
                        messageTime = time;
                    }
                }

                // Looks up the whole message string as a single id, so this branch only finds a
                // message stored under exactly that string.
                RealmMessage realmMessage = MessageApi.getMessage(realm, chatData.getMessage());

                // Runs only for a message sent by another user. Utilities' stored value blocks a
                // second run for the same id string until a different one is recorded.
                if (realmMessage != null && !realmMessage.getSenderJid().equals(SocialChainApp.getUserName()) && !Utilities.getSameMultiForward().equals(chatData.getMessage())) {
                    Utilities.setSameMultiForward(chatData.getMessage());
                    // The new message's text is the source's stanza id. It is addressed to the
                    // source's conversation, and both its jids are this user's original jid.
                    ChatData newChatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(), realmMessage.getStanzaId(), 1, SocialChainApp.getMyOriginalJid(), SocialChainApp.getMyOriginalJid(), realmMessage.getConversationJid(), -22, realmMessage.getMessageConversationType());
                    SocialChainApp.getMainJobManager().addJobInBackground(new ChatMessageJob(newChatData));
                }
            }
        } catch (Exception e) {
            // Any failure is printed and ends the forward; messages already queued in the loop
            // stay queued.
            e.printStackTrace();
        } finally {
            // Runs on every path, so the Realm instance is released even after an exception.
            RealmUtils.closeInstance(realm, insID, getClass().getName());
        }
    }

    @Override
    public void onRun() throws Throwable {
        // Running only writes an empty log entry, since the job's work is done when it is added.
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
