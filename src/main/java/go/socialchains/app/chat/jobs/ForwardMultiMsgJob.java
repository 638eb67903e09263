/*
 * Fans one share or forward selection out to several recipients, sending one message per recipient
 * with a one-second pause between them. The selectedJid and selectedConversationType lists are
 * read in parallel by index. Depending on the flags and the payload, each recipient gets a
 * ForwardMessageJob, a MediaMainToChitChatJob on the media job manager, or a plain ChatMessageJob.
 * This job only dispatches from onAdded; its onRun merely logs.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.enums.MessageAction;
import go.socialchains.app.chat.model.ChatData;
import go.socialchains.app.chat.model.MediaFile;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.FileUtils;

import java.io.FileNotFoundException;
import java.util.List;

public class ForwardMultiMsgJob extends Job {

    /**
     * Recipients. Entry i pairs with entry i of selectedConversationType, so that list must be at
     * least as long.
     */
    private List<String> selectedJid;
    private List<Integer> selectedConversationType;
    /**
     * When forwarding, this is a comma-separated id list. Otherwise it is a share payload: either
     * plain text, or a link and a media name joined by the #'-_-'# separator.
     */
    private String selectedMessageIds;
    private boolean isForward;
    /**
     * True when the shared path comes from outside the app and must be copied in; false treats the
     * link as a remote path.
     */
    private boolean fromOutApp;

    public ForwardMultiMsgJob(boolean isForward, boolean fromOutApp, String selectedMessageIds, List<String> selectedJid, List<Integer> selectedConversationType) {
        super(new Params(1000).persist());
        this.isForward = isForward;
        this.selectedJid = selectedJid;
        this.selectedMessageIds = selectedMessageIds;
        this.selectedConversationType = selectedConversationType;
        this.fromOutApp = fromOutApp;
    }

    @Override
    public void onAdded() {

        for (int i = 0; i < selectedJid.size(); i++) {
            // No pause is made before the first recipient.
            if (i > 0) {
                try {
                    Thread.sleep(1000); // wait 1 second between recipients
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and carries on. Later sleeps then throw at once,
                    // so the remaining recipients are sent without pauses.
                    Thread.currentThread().interrupt();
                }
            }
            funCreateChatDataToSendMsg(selectedJid.get(i), selectedConversationType.get(i));

        }

    }

    /**
     * Returns the part after the separator, or "" when there is none. For example, "path#'-_-'#"
     * yields only ["path"], because split drops trailing empty strings.
     */
    private String funGetMediaName(String[] value) {
        return value.length > 1 ? value[1] : "";
    }

    /**
     * An empty link sends the media name as a plain text message of bubble type 1. Otherwise a
     * media message is built and queued on the media job manager.
     */
    private void funSendMediaMainToChat(String mediaName, String sendLink, String toJid, Integer conversationType) {

        if (sendLink.isEmpty()) {
            ChatData newChatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(), mediaName, 1, SocialChainApp.getMyOriginalJid(), SocialChainApp.getMyOriginalJid(), toJid, 1, conversationType);
            SocialChainApp.getMainJobManager().addJobInBackground(new ChatMessageJob(newChatData));
        } else {
            String extension = "";
            // The extension is the text after the last dot, e.g. "/dcim/clip.MP4" gives "MP4" and
            // bubble type 3. With no dot it stays "", which gives type 2.
            if (sendLink.toLowerCase().contains(".")) {
                String[] array = sendLink.split("\\.");
                extension = array[array.length - 1];
            }
            ChatData newChatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(), mediaName, 1, SocialChainApp.getMyOriginalJid(), SocialChainApp.getMyOriginalJid(), toJid, funGetBubbleTypeOfMedia(extension), conversationType);
            newChatData.setMediaFile(funShareFromOutApp(newChatData, sendLink));
            // The time is stamped again after the media file has been prepared.
            newChatData.setTime(AppUtils.getCurrentTime());
            newChatData.setDownloadStart(true);
            SocialChainApp.getMediaJobManager().addJobInBackground(new MediaMainToChitChatJob(newChatData, fromOutApp));
        }
    }

    /**
     * For outside-app shares, the link becomes the local path and is copied into the app's
     * directory under the new message id; a missing file is printed and the MediaFile still
     * carries the link as its local path. Otherwise only the remote path is set.
     */
    private MediaFile funShareFromOutApp(ChatData chatData, String sendLink) {
        MediaFile mediaFile = new MediaFile();
        if (fromOutApp) {
            try {
                mediaFile.setLocalFilePath(sendLink);
                FileUtils.copyFileToDirectory(chatData.getMessageId(), chatData.getBubbleType(), mediaFile);
            } catch (FileNotFoundException fe) {
                fe.printStackTrace();
            }
        } else mediaFile.setRemoteFilePath(sendLink);
        return mediaFile;
    }

    private void funCreateChatDataToSendMsg(String toJid, Integer conversationType) {
        // Forwarding wraps the id list in a placeholder message of bubble type -1, marked as
        // forwarded. All per-message work is left to ForwardMessageJob.
        if (this.isForward) {
            ChatData newChatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(), selectedMessageIds, 1, SocialChainApp.getMyOriginalJid(), SocialChainApp.getMyOriginalJid(), toJid, -1, conversationType);
            newChatData.setForwarded(true);
            SocialChainApp.getMainJobManager().addJobInBackground(new ForwardMessageJob(newChatData, MessageAction.FORWARD.name()));
        } else if (selectedMessageIds.toLowerCase().contains("#'-_-'#")) {
            String[] array = selectedMessageIds.split("#'-_-'#");
            funSendMediaMainToChat(funGetMediaName(array), array[0], toJid, conversationType);
        } else {
            // Any other payload is sent as a plain text message of bubble type 1.
            ChatData newChatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(), selectedMessageIds, 1, SocialChainApp.getMyOriginalJid(), SocialChainApp.getMyOriginalJid(), toJid, 1, conversationType);
            SocialChainApp.getMainJobManager().addJobInBackground(new ChatMessageJob(newChatData));
        }
    }

    /**
     * Only mp4 and mkv, ignoring case, map to bubble type 3; every other extension, including "",
     * maps to 2.
     */
    private int funGetBubbleTypeOfMedia(String extension) {
        if (extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("mkv"))
            return 3;
        else return 2;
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
