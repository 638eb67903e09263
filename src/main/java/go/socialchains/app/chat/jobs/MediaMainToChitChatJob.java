/*
 * Network-bound job that forwards a media message. It saves the message via
 * ChatMessageJob.processMessage, gets a local file, and fills a missing thumbnail for outgoing
 * images and videos. It then stores the updated media file on the message and queues a
 * FileUploadJob for it. The local file comes from FileDownloadJob unless fromOutApp is set, in
 * which case the existing local path is used.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.model.ChatData;
import go.socialchains.app.chat.model.MediaFile;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.FileUtils;

import io.realm.Realm;

import java.util.UUID;

public class MediaMainToChitChatJob extends Job {

    private ChatData chatData;
    private String jobId = "";
    /**
     * When true, the media file's local path is taken as is and no download is made.
     */
    private boolean fromOutApp;

    public MediaMainToChitChatJob(ChatData chatData, boolean fromOutApp) {
        super(new Params(1000).requireNetwork().persist());
        this.chatData = chatData;
        this.fromOutApp = fromOutApp;
        jobId = getId();
    }

    @Override
    public void onAdded() {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    @Override
    public void onRun() {
        String instanceId = UUID.randomUUID().toString();
        Realm realmInstance = null;
        try {
            realmInstance = RealmUtils.getInstance(instanceId, getClass().getName());
            MediaFile mediaFile = chatData.getMediaFile();

            // The message is saved before the download, which then receives its message id.
            ChatMessageJob.processMessage(realmInstance, chatData.getToJid(), chatData, jobId);

            String localFilePath = funFileDownload(realmInstance);
            // The path from funFileDownload replaces the local path before the thumbnail step
            // reads it.
            mediaFile.setLocalFilePath(localFilePath);
            chatData.setMediaFile(mediaFile);
            if ((chatData.getMessageDirection() == 1) && (mediaFile.getFileThumb().isEmpty())) {
                if (chatData.getBubbleType() == 2) {
                    mediaFile.setFileThumb(FileUtils.getFileThumb(mediaFile.getLocalFilePath()));
                } else if (chatData.getBubbleType() == 3) {
                    mediaFile.setFileThumb(FileUtils.getVideoFileThumb(mediaFile.getLocalFilePath()));
                }
                chatData.setMediaFile(mediaFile);
            }
            MessageApi.funUpdateMediaFile(realmInstance, chatData.getMessageId(), chatData.getMediaFile());
            // Queued whenever the steps above complete without throwing, using the media file just
            // written to the message.
            SocialChainApp.getMediaUploadJobManager().addJobInBackground(new FileUploadJob(chatData.getToJid(), chatData.getMessageId(), chatData.getMediaFile()));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realmInstance != null) {
                RealmUtils.closeInstance(realmInstance, instanceId, getClass().getName());
            }
        }
    }

    private String funFileDownload(Realm realmInstance) {
        if (!fromOutApp) {
            return FileDownloadJob.funFileDownloadAndUpdateField(realmInstance, true, chatData.getMessageId(), chatData.getBubbleType(), chatData.getMediaFile().getRemoteFilePath());
        } else {
            return chatData.getMediaFile().getLocalFilePath();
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
