/*
 * Downloads the media file of a chat message and records the result on the message in Realm.
 * onAdded marks the transfer as started when the job is queued. onRun, which the queue starts only
 * with network, either reuses an existing local file or downloads from the remote path, then
 * stores the local path or marks the transfer failed. Other code can also call the static download
 * helper directly with an open Realm.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.model.MediaFile;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.FileUtils;

import io.realm.Realm;

import java.io.File;
import java.util.UUID;

public class FileDownloadJob extends Job {

    String messageId;
    int bubbleType;
    MediaFile mediaFile;
    boolean isSend;

    public FileDownloadJob(boolean isSend, String messageId, MediaFile mediaFile, int bubbleType) {
        // requireNetwork holds the job until the device is online, and persist keeps it across
        // restarts.
        super(new Params(1000).requireNetwork().persist());
        this.messageId = messageId;
        this.bubbleType = bubbleType;
        this.mediaFile = mediaFile;
        this.isSend = isSend;
    }

    @Override
    public void onAdded() {
        String rId = UUID.randomUUID().toString();
        Realm realm = null;
        try {
            realm = RealmUtils.getInstance(rId, getClass().getName());
            MessageApi.updateFileUploadDownloadStart(realm, messageId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realm != null) {
                RealmUtils.closeInstance(realm, rId, getClass().getName());
            }
        }
    }

    @Override
    public void onRun() {
        String rId = UUID.randomUUID().toString();
        Realm realm = null;
        try {
            realm = RealmUtils.getInstance(rId, getClass().getName());
            String localFilePath = mediaFile.getLocalFilePath();
            // Download only when the file is not already available locally
            if (localFilePath.isEmpty() || !new File(localFilePath).exists()) {
                funFileDownloadAndUpdateField(realm, isSend, messageId, bubbleType, mediaFile.getRemoteFilePath());
            } else {
                // The file is already present, so only the paths are written back to the message.
                MessageApi.updateLocalFilePath(realm, messageId, localFilePath, mediaFile.getRemoteFilePath());
            }
        } catch (Exception e) {
            if (realm != null) {
                // Any exception from the download or the database writes marks the transfer as
                // failed.
                MessageApi.updateFileUploadDownloadFailed(realm, messageId);
            }
        } finally {
            if (realm != null) {
                RealmUtils.closeInstance(realm, rId, getClass().getName());
            }
        }
    }

    /**
     * FileUtils.downloadFile signals failure with an empty path, and the same string is returned
     * so callers can test isEmpty() in the same way.
     */
    public static String funFileDownloadAndUpdateField(Realm realm, boolean isSend, String messageId, int bubbleType, String url) {
        String localFilePath = FileUtils.downloadFile(realm, isSend, messageId, bubbleType, url);
        if (!localFilePath.isEmpty()) {
            MessageApi.updateLocalFilePath(realm, messageId, localFilePath, url);
        } else {
            MessageApi.updateFileUploadDownloadFailed(realm, messageId);
        }
        return localFilePath;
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
