/*
 * Receives broadcasts from chat notification actions. An inline reply, found through RemoteInput
 * results under "key_reply", is first written into the visible notification and then sent with
 * ChatUtils.sendMessage. A dismiss intent carrying "key_dismiss" cancels the notification and
 * queues a job that marks the conversation read. The reply notification is rebuilt with an action
 * whose PendingIntent targets this same receiver with the same JID, type and id extras. This lets
 * further replies come back through onReceive.
 */
package go.socialchains.app.chat.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Person;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.jobs.UpdateContactListReadJob;
import go.socialchains.app.chat.utilschat.NotificationUtils;
import go.socialchains.app.helper.ChatUtils;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Results are present only when the broadcast came from a reply action. Otherwise only the
        // dismiss extra is checked.
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            String msgContent = remoteInput.getCharSequence("key_reply").toString();
            String jid = intent.getStringExtra("ARGS_JID");
            int conversationType = intent.getIntExtra("ARGS_CONVERSATION_TYPE", -1);
            // The notification id doubles as the PendingIntent request code, and it defaults to 0
            // when the extra is missing.
            int requestCode = intent.getIntExtra("ARGS_UID", 0);

            // The notification is updated before the message is sent, so the reply appears in the
            // shade even if sending is slow.
            addReplyToMessage(context, msgContent, requestCode, jid, conversationType);
            ChatUtils.sendMessage(msgContent, false, jid, conversationType);
        } else {
            if (intent.hasExtra("key_dismiss")) {
                int uid = intent.getIntExtra("ARGS_UID", 0);
                String jid = intent.getStringExtra("ARGS_JID");
                int type = intent.getIntExtra("ARGS_CONVERSATION_TYPE", -1);
                cancelNotification(context, uid, NotificationUtils.SUMMARY_NOTIFICATION_ID);
                SocialChainApp.getMiscJobManager().addJobInBackground(new UpdateContactListReadJob(jid, type));
            }
        }
    }

    /**
     * Cancels one chat notification, or its group summary when that notification is the last child
     * left. This applies only on Android N and later and only when a summary id is given. For
     * example, if only notification 11 and its summary share a group key, cnt is 2 and the summary
     * id is cancelled. With a third notification in the group, cnt is 3 and only 11 is cancelled.
     */
    public static void cancelNotification(Context context, int notificationID, int groupNotificationID) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] activeNotificationStatus;
        boolean goForCancel = false;
        String groupKey = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && groupNotificationID != 0) {
            activeNotificationStatus = notificationManager.getActiveNotifications();
            for (StatusBarNotification notification : activeNotificationStatus) {
                if (notificationID == notification.getId()) {
                    // If no active notification has this id, groupKey stays null. Then no equals
                    // check matches, cnt is 0, and the plain id is cancelled.
                    groupKey = notification.getGroupKey();
                    break;
                }
            }

            int cnt = 0;
            for (StatusBarNotification notification : activeNotificationStatus) {
                if (notification.getGroupKey().equals(groupKey)) {
                    cnt++;
                }
            }

            // Only this notification and its group summary are left, so drop the summary
            if (cnt == 2) {
                goForCancel = true;
            }
        }

        if (goForCancel) {
            notificationManager.cancel(groupNotificationID);
        } else {
            notificationManager.cancel(notificationID);
        }
    }

    /**
     * Looks the id up among the app's active notifications on Android M and later. It returns null
     * when the id is not found or on older versions.
     */
    private Notification findActiveNotification(Context context, int notificationId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            for (StatusBarNotification notification :
                    notificationManager.getActiveNotifications()) {
                if (notification.getId() == notificationId) {
                    return notification.getNotification();
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds an active conversation notification with the user's reply added. It works on
     * Android N and later, and only changes anything on Android P and later. The old messaging
     * style's title and messages are copied into a new style whose own person is "You". The reply
     * is appended with the current time. The same id is then re-posted, which replaces the old
     * notification in place.
     */
    private void addReplyToMessage(Context context, String cs, int requestCode, String jid, int conversationType) {
        // This key must match the one onReceive reads results from, or replies from the rebuilt
        // action would be ignored.
        String mReplyKey = "key_reply";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Notification notification = findActiveNotification(context, requestCode);
            NotificationCompat.MessagingStyle oldStyle =
                    NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(notification);
            Notification.Builder builder = Notification.Builder.recoverBuilder(context, notification);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Person me = new Person.Builder().setName("You").build();
                Notification.MessagingStyle newStyle = new Notification.MessagingStyle(me);
                newStyle.setConversationTitle(oldStyle.getConversationTitle());
                for (NotificationCompat.MessagingStyle.Message oldMessage : oldStyle.getMessages()) {
                    newStyle.addMessage(new Notification.MessagingStyle.Message(
                            oldMessage.getText(), oldMessage.getTimestamp(),
                            oldMessage.getPerson().toAndroidPerson()));
                }

                newStyle.addMessage(new Notification.MessagingStyle.Message(
                        cs, System.currentTimeMillis(), me));
                builder.setStyle(newStyle);

                Intent intent = new Intent(SocialChainApp.getInstance(), NotificationReceiver.class);
                intent.putExtra("ARGS_JID", jid);
                intent.putExtra("ARGS_CONVERSATION_TYPE", conversationType);
                intent.putExtra("ARGS_UID", requestCode);
                // FLAG_UPDATE_CURRENT with the notification id as request code keeps one
                // PendingIntent per conversation and refreshes its extras.
                PendingIntent pduPendingIntent = PendingIntent.getBroadcast(SocialChainApp.getInstance(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                android.app.RemoteInput remoteInput = new android.app.RemoteInput.Builder(mReplyKey)
                        .setLabel("Reply")
                        .build();

                // setActions replaces the recovered actions with a single reply action.
                builder.setActions(new Notification.Action.Builder(
                        R.drawable.ic_action_send, "Reply",
                        pduPendingIntent)
                        .addRemoteInput(remoteInput)
                        .setAllowGeneratedReplies(true)
                        .build());

                NotificationManagerCompat.from(context).notify(requestCode, builder.build());
            }
        }
    }
}
