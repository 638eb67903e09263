/*
 * Sends one message to every sub-circle below the sender's circle at the chosen level. It loads
 * the conversation for jid and the sub-circles that share its genesis ID and fall in range of its
 * level and selectedLevel. It keeps only those that descend from the sender's circle, then queues
 * one job per kept jid. Bubble types 2 and 3 go to the media queue as MediaJob, and any other type
 * goes to the main queue as ChatMessageJob. The two lists are state that funAddJidArray fills
 * before a send method reads them, and all of this runs in onAdded inside a Realm instance opened
 * and closed per call.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.model.ChatData;
import go.socialchains.app.chat.model.MediaFile;
import go.socialchains.app.chat.model.OldMessage;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.ChatUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SendMessageToHierarchyCircleJob extends Job {
    private final String jid, selectedLevel;
    private final int bubbleType;
    private final OldMessage oldMessage;
    private final boolean isWebPreview;
    private final String findLinkUrl, message, title, description, localFilePath, urlImage;
    /**
     * Parallel lists: the jid and server circle ID at the same index belong to the same collected
     * conversation.
     */
    private List<String> tobePostedJid = new ArrayList<>();
    private List<String> tobePostedServerCircleId = new ArrayList<>();

    public SendMessageToHierarchyCircleJob(String jid, int type, String selectedLevel, OldMessage oldMessage, boolean isWebPreview, String findLinkUrl,
                                           String message, String localFilePath, String title, String description, String urlImage) {
        super(new Params(1000).persist());
        this.jid = jid;
        this.selectedLevel = selectedLevel;
        this.bubbleType = type;
        this.oldMessage = oldMessage;
        this.isWebPreview = isWebPreview;
        this.findLinkUrl = findLinkUrl;
        this.message = message;
        this.title = title;
        this.description = description;
        this.localFilePath = localFilePath;
        this.urlImage = urlImage;
    }

    /**
     * Collects a conversation when its parent is the sender's circle, or when its parent was
     * collected earlier. Descent is only found in iteration order. With self circle S, A under S
     * and B under A, the order A, B collects both, but the order B, A collects only A. A
     * conversation can pass both checks and be added twice.
     */
    private void funAddJidArray(RealmConversation realmConversation, String selfServerCircleId) {
        if (realmConversation.getParentID().equals(selfServerCircleId)) {
            tobePostedJid.add(realmConversation.getJid());
            tobePostedServerCircleId.add(realmConversation.getServerCircleId());
        }
        if (tobePostedServerCircleId.contains(realmConversation.getParentID())) {
            tobePostedJid.add(realmConversation.getJid());
            tobePostedServerCircleId.add(realmConversation.getServerCircleId());
        }
    }

    // Bubble types 2 and 3 are sent as media
    private boolean funGetMediaBubble() {
        return (bubbleType == 2 || bubbleType == 3);
    }

    @Override
    public void onAdded() {
        // A random instance ID pairs this open with the close in finally.
        String instanceId = UUID.randomUUID().toString();
        Realm myrealm = null;
        try {
            myrealm = RealmUtils.getInstance(instanceId, getClass().getName());
            RealmConversation getExistingConversation = ConversationApi.getConversation(myrealm, jid);
            // selectedLevel must be numeric; otherwise parseInt throws, the catch below handles
            // it, and nothing is sent.
            RealmResults<RealmConversation> realmConversations = ConversationApi.getSubCircleJidByPostLevel(myrealm, getExistingConversation.getGenesisId(), getExistingConversation.getMyLevel(), Integer.parseInt(selectedLevel));
            // An invalid or empty result sends nothing, and the lists stay empty.
            if (DBUtils.checkRealmResultValid(realmConversations) && !realmConversations.isEmpty()) {
                for (RealmConversation realmConversation : realmConversations) {
                    funAddJidArray(realmConversation, getExistingConversation.getServerCircleId());
                }
                if (funGetMediaBubble())
                    funSendMediaMsg(getExistingConversation.getConversationType());
                else
                    funSendTextMsg(getExistingConversation.getConversationType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (myrealm != null)
                RealmUtils.closeInstance(myrealm, instanceId, getClass().getName());
        }
    }

    /**
     * Each recipient gets a fresh message ID, and the untrimmed text is used as a caption. The
     * message keeps the job's bubbleType and carries a MediaFile built from localFilePath.
     */
    private void funSendMediaMsg(int convType) {
        for (String postedJid : tobePostedJid) {
            ChatData chatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(),
                    message, 1, SocialChainApp.getMyOriginalJid(),
                    SocialChainApp.getMyOriginalJid(), postedJid,
                    bubbleType, convType);
            chatData.setOldMessage(oldMessage);
            chatData.setMediaFile(new MediaFile(localFilePath));
            // This overwrites the time with AppUtils.getCurrentTime, after the constructor was
            // given ChatUtils.getCurrentTime.
            chatData.setTime(AppUtils.getCurrentTime());
            SocialChainApp.getMediaJobManager().addJobInBackground(new MediaJob(chatData));
        }
    }

    /**
     * Text sends ignore the bubbleType field: type 1 is used for a plain message and type 6 when
     * oldMessage is set. The text is trimmed, so a null message throws inside onAdded's try.
     */
    private void funSendTextMsg(int convType) {
        for (String postedJid : tobePostedJid) {
            ChatData chatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(),
                    message.trim(), 1, SocialChainApp.getMyOriginalJid(),
                    SocialChainApp.getMyOriginalJid(), postedJid,
                    oldMessage == null ? 1 : 6, convType);
            chatData.setOldMessage(oldMessage);
            // The link preview fields are set only when isWebPreview is true; otherwise they stay
            // at ChatData's defaults.
            if (isWebPreview) {
                chatData.setUrlTitle(title);
                chatData.setUrlDesc(description);
                chatData.setUrlImage(urlImage);
                chatData.setUrlWeb(findLinkUrl);
            }
            SocialChainApp.getMainJobManager().addJobInBackground(new ChatMessageJob(chatData));
        }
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
