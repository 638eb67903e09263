/*
 * Uploads a message's local media file, stores the returned remote url on the message, and then
 * sends the message stanza. onAdded marks the upload as started when the job is queued. onRun,
 * started only with network, uploads only when the MediaFile has no remote url, so a file that
 * already has one goes straight to sending. Steps (8) to (12) are written to the
 * MediaUploadDelayLog to trace progress across both callbacks. A missing url or any exception
 * marks the transfer as failed.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.model.MediaFile;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.FileUtils;

import io.realm.Realm;

import java.util.UUID;

public class FileUploadJob extends Job {

    MediaFile mediaFile;
    /**
     * The empty defaults are always replaced by the constructor.
     */
    String messageId = "";
    String jid = "";

    public FileUploadJob(String jid, String messageId, MediaFile mediaFile) {
        super(new Params(1000).requireNetwork().persist());
        this.jid = jid;
        this.mediaFile = mediaFile;
        this.messageId = messageId;
    }

    @Override
    public void onAdded() {
        String rId = UUID.randomUUID().toString();
        Realm realm = null;
        try {
            realm = RealmUtils.getInstance(rId, getClass().getName());
            MessageApi.updateFileUploadDownloadStart(realm, messageId);
            ChatUtils.addLogInStorage("MediaUploadDelayLog", messageId + " : (8) onAdded() update upload status");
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
            String url = mediaFile.getRemoteFilePath();
            // Upload only when the file has no remote url yet
            if (url.isEmpty()) {
                ChatUtils.addLogInStorage("MediaUploadDelayLog", messageId + " : (9) onRun() start uploading file to s3, local path : " + mediaFile.getLocalFilePath());
                // uploadFile returns an empty string on failure, which falls through to the failed
                // branch below.
                url = FileUtils.uploadFile(mediaFile.getLocalFilePath());
                ChatUtils.addLogInStorage("MediaUploadDelayLog", messageId + " : (10) update successfully, remote url : " + url);
                if (!url.isEmpty()) {
                    MessageApi.updateRemoteFilePath(realm, messageId, url);
                    ChatUtils.addLogInStorage("MediaUploadDelayLog", messageId + " : (11) update remote url to message");
                    RealmConversation conversation = ConversationApi.getConversation(realm, jid);
                    // Only a valid conversation of type 3 also gets the url copied onto its
                    // broadcast messages.
                    if (DBUtils.checkRealmObjectValid(conversation) && conversation.getConversationType() == 3) {
                        MessageApi.updateRemoteFilePathOfBroadcastMessages(realm, messageId, url);
                    }
                }
            }

            // Reached after a fresh upload and also when the MediaFile already had a url, so on
            // either path the url and the broadcast copies are written before sending.
            if (!url.isEmpty()) {
                MessageApi.updateRemoteFilePath(realm, messageId, url);
                RealmConversation conversation = ConversationApi.getConversation(realm, jid);
                if (DBUtils.checkRealmObjectValid(conversation) && conversation.getConversationType() == 3) {
                    MessageApi.updateRemoteFilePathOfBroadcastMessages(realm, messageId, url);
                }
                ChatUtils.addLogInStorage("MediaUploadDelayLog", messageId + " : (12) start sending message to xmpp");
                // Sending comes last, after the message already holds its remote url.
                ChatMessageJob.sendStanza(realm, messageId, null, "FileUploadJob");
            } else {
                MessageApi.updateFileUploadDownloadFailed(realm, messageId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (realm != null) {
                // Marking the failure is guarded too, so an error here is printed instead of
                // escaping onRun.
                try {
                    MessageApi.updateFileUploadDownloadFailed(realm, messageId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } finally {
            if (realm != null) {
                RealmUtils.closeInstance(realm, rId, getClass().getName());
            }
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
