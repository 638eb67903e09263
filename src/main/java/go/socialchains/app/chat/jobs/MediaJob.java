/*
 * Prepares a media message and hands its file to the upload queue, all inside onAdded; onRun only
 * logs. It fills a missing thumbnail for outgoing images and videos and saves the message through
 * ChatMessageJob.processMessage. For outgoing messages it then copies the file with
 * copyFileToDirectory and writes the new paths to the message and, for broadcast conversations, to
 * the member copies. If the file ends up with a local path but no remote path, a FileUploadJob is
 * queued. Each step appends a numbered line to the MediaUploadDelayLog storage log.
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
import go.socialchains.app.chat.model.MediaFile;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.FileUtils;

import io.realm.Realm;

import java.util.UUID;

public class MediaJob extends Job {

    private ChatData chatData;
    /**
     * Captured from getId() in the constructor and passed to processMessage as the message's job
     * id.
     */
    private String jobId = "";

    public MediaJob(ChatData chatData) {
        super(new Params(1000).persist());
        this.chatData = chatData;
        jobId = getId();
    }

    /**
     * Acts only for direction 1 with an empty thumb. Bubble type 2 gets an image thumb and type 3
     * a video thumb from the local file; other types keep the empty thumb, though the media file
     * is still written back to chatData.
     */
    private void funSetMediaFile(MediaFile mediaFile) {
        if ((chatData.getMessageDirection() == 1) && (mediaFile.getFileThumb().isEmpty())) {
            if (chatData.getBubbleType() == 2) {
                mediaFile.setFileThumb(FileUtils.getFileThumb(mediaFile.getLocalFilePath()));
            } else if (chatData.getBubbleType() == 3) {
                mediaFile.setFileThumb(FileUtils.getVideoFileThumb(mediaFile.getLocalFilePath()));
            }
            chatData.setMediaFile(mediaFile);
        }
    }

    @Override
    public void onAdded() {
        String instanceId = UUID.randomUUID().toString();
        Realm realmInstance = null;
        try {
            realmInstance = RealmUtils.getInstance(instanceId, getClass().getName());
            String addLogMessage = " : (1) onAdded()";
            ChatUtils.addLogInStorage("MediaUploadDelayLog", chatData.getMessageId() + addLogMessage);
            MediaFile mediaFile = chatData.getMediaFile();
            String messageId = chatData.getMessageId();
            // Runs before processMessage, so the chatData it saves already holds the thumb.
            funSetMediaFile(mediaFile);
            addLogMessage = " : (2) create file thumb";
            ChatUtils.addLogInStorage("MediaUploadDelayLog", chatData.getMessageId() + addLogMessage);
            ChatMessageJob.processMessage(realmInstance, chatData.getToJid(), chatData, jobId);
            addLogMessage = " : (3) save message to database";
            ChatUtils.addLogInStorage("MediaUploadDelayLog", chatData.getMessageId() + addLogMessage);
            if (chatData.getMessageDirection() == 1) {
                // copyFileToDirectory returns a MediaFile, and the later path updates and the
                // upload check use its paths.
                mediaFile = FileUtils.copyFileToDirectory(messageId, chatData.getBubbleType(), mediaFile);

                addLogMessage = " : (4) copy file to aapoon folder";
                ChatUtils.addLogInStorage("MediaUploadDelayLog", chatData.getMessageId() + addLogMessage);
                MessageApi.updateLocalFilePath(realmInstance, messageId, mediaFile.getLocalFilePath(), mediaFile.getRemoteFilePath());

                addLogMessage = " : (5) update local file path in message";
                ChatUtils.addLogInStorage("MediaUploadDelayLog", chatData.getMessageId() + addLogMessage);
                RealmConversation realmConversation = ConversationApi.getConversation(realmInstance, chatData.getToJid());
                funUpdateLocalPathBrdMsg(realmInstance, realmConversation, messageId, mediaFile);

                addLogMessage = " : (6) if broadcast then updated path for each member";
                ChatUtils.addLogInStorage("MediaUploadDelayLog", chatData.getMessageId() + addLogMessage);
            }
            // Runs for both directions: for direction 1 mediaFile is the copied file, otherwise
            // the original.
            funUpdloadDownloadFile(mediaFile, messageId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            RealmUtils.closeInstance(realmInstance, instanceId, getClass().getName());
        }
    }

    private void funUpdloadDownloadFile(MediaFile mediaFile, String messageId) {
        // Upload is queued only when the file has a local path and no remote path yet. For
        // example, local "/x.jpg" with remote "" is uploaded, while a file that already has a
        // remote path is skipped.
        if ((mediaFile != null) && mediaFile.getRemoteFilePath().isEmpty() && !mediaFile.getLocalFilePath().isEmpty()) {
            String addLogMessage = " : (7) call FileUploadJob";
            ChatUtils.addLogInStorage("MediaUploadDelayLog", chatData.getMessageId() + addLogMessage);
            SocialChainApp.getMediaUploadJobManager().addJobInBackground(new FileUploadJob(chatData.getToJid(), messageId, mediaFile));
        }
    }


    private void funUpdateLocalPathBrdMsg(Realm realmInstance, RealmConversation realmConversation, String messageId, MediaFile mediaFile) {
        // Type 3 is the case the step log calls broadcast; only then are the member messages given
        // the new paths too.
        if ((realmConversation != null) && (realmConversation.getConversationType() == 3)) {
            MessageApi.updateLocalFilePathOfBroadcastMessages(realmInstance, messageId, mediaFile.getLocalFilePath(), mediaFile.getRemoteFilePath());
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
