/*
 * Builds a chat notification for a circle event and shows it, provided the circle exists locally
 * and the user and circle allow notifications. The bubble type, room id and sender jid come from
 * the constructor. All the work runs in onAdded, when the job enters the queue, through a Realm
 * instance opened and closed in that method. If the room conversation is missing or invalid,
 * nothing is shown and onRun only logs.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.model.ChatData;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.chat.utilschat.NotificationUtils;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.manager.PreferenceManager;

import io.realm.Realm;

import java.util.UUID;

/**
 * Persistent job that shows a notification when a member is added to a circle
 */
public class AddMemberCircleNotifyJob extends Job {
    /**
     * Decides, through AppUtils.shouldBubbleAbleToDisplayNotification, whether this event may
     * produce a notification at all.
     */
    int bubbleType;
    String roomID;
    String senderJid;

    public AddMemberCircleNotifyJob(int bubbleType, String roomID, String senderJid) {
        super(new Params(1000).persist());
        this.bubbleType = bubbleType;
        this.roomID = roomID;
        this.senderJid = senderJid;
    }

    @Override
    public void onAdded() {
        String instanceId = UUID.randomUUID().toString();
        Realm myRealm = null;
        try {
            myRealm = RealmUtils.getInstance(instanceId, this.getClass().getName());
            RealmConversation roomConversation = ConversationApi.getConversation(myRealm, roomID);
            if (DBUtils.checkRealmObjectValid(roomConversation)) {
                RealmConversation senderConversation = ConversationApi.getConversation(myRealm, senderJid);
                ChatData chatData = new ChatData();
                chatData.setToJid(roomConversation.getJid());
                chatData.setBubbleType(bubbleType);
                chatData.setSenderJid(senderJid);
                // Falls back to the raw sender jid as the display name when the sender has no
                // valid local conversation.
                chatData.setSenderName(DBUtils.checkRealmObjectValid(senderConversation) ? senderConversation.getName() : senderJid);
                chatData.setTime(ChatUtils.getCurrentTime());
                // All three checks must pass: a logged-in user, notifications enabled for the
                // target jid, and a bubble type that allows them. The open Realm is handed to
                // displayNotification before the finally block closes it.
                if (PreferenceManager.isUserLoggedIn() && AppUtils.shoudShowNotification(chatData.getToJid()) && AppUtils.shouldBubbleAbleToDisplayNotification(chatData.getBubbleType()))
                    NotificationUtils.getInstance(SocialChainApp.getInstance()).displayNotification(myRealm, chatData);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (myRealm != null) {
                RealmUtils.closeInstance(myRealm, instanceId, this.getClass().getName());
            }
        }
    }

    @Override
    public void onRun() {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }


}
