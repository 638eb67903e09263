/*
 * Parses a chat message's text into a SmartMsgModel and sends getMsgQty numbered messages from it,
 * one per second. Each message is queued as a ChatMessageJob on the media job manager.
 * singleInstanceBy keys the job on the original message ID, so the queue keeps one such job per
 * message. onAdded and onCancel only write an empty log entry.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.model.ChatData;
import go.socialchains.app.chat.smartchat.SmartMessageParse;
import go.socialchains.app.chat.smartchat.SmartMsgModel;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class SmartChatMessageJob extends Job {

    private ChatData chatData;

    public SmartChatMessageJob(ChatData chatData) {
        super(new Params(1000).singleInstanceBy("SmartChatMessageJob : From : " + chatData.getMessageId()).persist());
        this.chatData = chatData;
    }

    @Override
    public void onAdded() {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    @Override
    public void onRun() {
        SmartMessageParse msmPar = new SmartMessageParse(chatData.getMessage());

        SmartMsgModel smartMsgModel = msmPar.parseMsg();

        // Messages are numbered from 0, so a quantity of 3 sends messages 0, 1 and 2.
        for (int i = 0; i < smartMsgModel.getMsgQty(); i++) {

            try {
                // A one-second pause before each send spaces the messages out. After an interrupt
                // the flag stays set, so each later sleep throws at once and the remaining
                // messages go out without delay.
                Thread.sleep(1000);
            } catch (final InterruptedException e) {
                // Restore the interrupted status
                Thread.currentThread().interrupt();
            }

            List<String> messageId = new ArrayList<>();
            List<String> messageString = new ArrayList<>();

            messageId.add(AppUtils.getNewMsgID());
            // With the text "Hi", the first message reads "Hi - 0 " followed by the formatted
            // current time.
            messageString.add(smartMsgModel.getMsg() + " - " + i + " " + DateTimeUtils.getTimeSmartFormat());

            // The same chatData object is updated on every pass and handed to each new job.
            chatData.setMessageId(messageId.get(0));
            chatData.setMessage(messageString.get(0));
            chatData.setMessageTime(ChatUtils.getCurrentTime());

            SocialChainApp.getMediaJobManager().addJobInBackground(new ChatMessageJob(chatData));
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
