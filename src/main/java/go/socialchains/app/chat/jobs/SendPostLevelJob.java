/*
 * Forwards each ChatData in the list to each selected jid that has a valid local conversation. For
 * every pair it copies the message, gives the copy a new message ID and the target jid, and queues
 * it as a MediaJob or a ChatMessageJob depending on its bubble type. For example, 2 valid jids and
 * 3 messages queue 6 jobs. The job needs network, does its work in onRun, and logs any exception's
 * message; pairs queued before a failure stay queued.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.model.ChatData;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.BubbleType;
import go.socialchains.app.helper.ChatUtils;

import io.realm.Realm;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class SendPostLevelJob extends Job {

    private List<String> selectedJidPostList;
    private List<ChatData> chatDataList;

    public SendPostLevelJob(List<String> selectedJidPostList, List<ChatData> chatDataList) {
        super(new Params(1000).requireNetwork().persist());
        this.selectedJidPostList = selectedJidPostList;
        this.chatDataList = chatDataList;
    }

    @Override
    public void onAdded() {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    @Override
    public void onRun() {
        String instanceID = UUID.randomUUID().toString();
        Realm myRealm = null;
        try {
            myRealm = RealmUtils.getInstance(instanceID, getClass().getName());
            for (int i = 0; i < selectedJidPostList.size(); i++) {
                String selectedJidPost = selectedJidPostList.get(i);
                RealmConversation realmConversation = ConversationApi.getConversation(myRealm, selectedJidPost);
                // Jids without a valid local conversation are skipped silently.
                if (DBUtils.checkRealmObjectValid(realmConversation)) {
                    for (ChatData chatData : chatDataList) {
                        // Working on a copy leaves the shared source list unchanged between
                        // recipients, because message ID and recipient are set per copy.
                        ChatData cloneChatData = MessageApi.funGetCopyChatData(chatData);
                        cloneChatData.setMessageId(AppUtils.getNewMsgID());
                        cloneChatData.setToJid(selectedJidPost);
                        // Bubble types found in BubbleType.MediaBubble go to the media queue, and
                        // every other type goes to the main queue.
                        if (Arrays.asList(BubbleType.MediaBubble).contains(cloneChatData.getBubbleType()))
                            SocialChainApp.getMediaJobManager().addJobInBackground(new MediaJob(cloneChatData));
                        else
                            SocialChainApp.getMainJobManager().addJobInBackground(new ChatMessageJob(cloneChatData));
                    }
                }
            }
        } catch (Exception e) {
            ChatUtils.printLog("FileCreateDeleteLog", "" + e.getLocalizedMessage());
        } finally {
            if (myRealm != null)
                RealmUtils.closeInstance(myRealm, instanceID, getClass().getName());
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
