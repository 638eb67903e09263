/*
 * Receives push messages and turns them into system notifications, and also keeps the stored
 * device token up to date. For a logged-in user who needs a chat login, each message first queues
 * a background login job. A data message with both "feed_id" and "body" becomes a "buzz"
 * notification that opens the splash screen with the feed extras. Any other message becomes a
 * generic notification that opens the home screen. Both paths share one high-importance channel,
 * and onCreate loads the preference store and large icon they need, which is why onCreate must run
 * before any message arrives.
 */
package go.socialchains.app.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.jobs.LoginJob;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.manager.PrefManager;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.views.Splashscreen;
import go.socialchains.app.views.homeScreen.newUI.HomeActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMessagingService";
    // Channel ID for the notification
    public static final String NOTIFICATION_CHANNEL_ID = "10001";

    // User visible Channel Name
    public static final String NOTIFICATION_CHANNEL_NAME = "Social Chains";

    /**
     * Created in onCreate; onNewToken and onMessageReceived both write through it.
     */
    PrefManager prefManager;
    private Bitmap bitmap;

    @Override
    public void onCreate() {
        prefManager = new PrefManager(this);
        bitmap = BitmapFactory.decodeResource(getResources(), go.socialchains.app.R.drawable.ic_bar_notifications);
    }


    /**
     * Called when the FCM registration token is generated or updated.
     */

    @Override
    public void onNewToken(String token) {
        // Stores the new token under device_token and resets the FCM_TOKEN_UPDATED flag to false.
        prefManager.saveBoolean("FCM_TOKEN_UPDATED", false);
        prefManager.saveString("device_token", token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "ChatUtils.shouldLogin() " + ChatUtils.shouldLogin());
        // This login check runs before either notification path, so a message can queue a login
        // job even when no notification is shown.
        if (PreferenceManager.isUserLoggedIn() && ChatUtils.shouldLogin()) {


            // Clears the stored connection status before the login job is queued.
            prefManager.saveString("_Connection_Status_", "");
            SocialChainApp.getLoginJobManager().addJobInBackground(new LoginJob(ChatUtils.getJobOrFileId(), "FCM"));

        }


        try {
            Log.d("fromnoti", "From: " + remoteMessage.getData());
            // Both keys must be present for the buzz path; the early return stops the same message
            // from also producing a generic notification. If building the buzz notification
            // throws, the catch lets control fall through to the generic path.
            if (PreferenceManager.isUserLoggedIn() && remoteMessage.getData().containsKey("feed_id")
                    && remoteMessage.getData().containsKey("body")) {
                generateBuzzNotification(remoteMessage);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("fromnoti", "From: " + remoteMessage.getFrom());
        try {
            if (PreferenceManager.isUserLoggedIn()) {
                generateNotification(remoteMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void generateBuzzNotification(RemoteMessage remoteMessage) {
        // The millisecond clock, narrowed to int, serves as the PendingIntent request code and as
        // the notification id. Each buzz therefore gets its own entry and keeps its own extras
        // instead of replacing an earlier one.
        int requestID = (int) System.currentTimeMillis();
        Intent intent = new Intent(MyFirebaseMessagingService.this, Splashscreen.class);
        // NEW_TASK with CLEAR_TASK starts the splash screen in a fresh task, discarding activities
        // already in it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("notificationType", "Buzz");
        intent.putExtra("feed_id", remoteMessage.getData().get("feed_id"));
        intent.putExtra("requestID", requestID);
        if (remoteMessage.getData().containsKey("comment_id")) {
            intent.putExtra("comment_id", remoteMessage.getData().get("comment_id"));
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, requestID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        String showContent = remoteMessage.getData().get("body");
        // Strips brackets and double quotes from the body: ["Hello"] becomes Hello.
        String Desc = showContent.replace("[", "").replace("]", "").replace("\"", "");
        // The channel must exist on Android O and later before a notification posted to it can be
        // shown.
        createNotificationChannel(true);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(go.socialchains.app.R.drawable.ic_bar_notifications)
                .setColor(getResources().getColor(R.color.appColorAccent))
                .setContentTitle(remoteMessage.getData().get("Nick"))
                .setContentText(Desc)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(Desc))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager mgr =
                    getSystemService(NotificationManager.class);

            Notification notification = mBuilder.build();
            // Plain assignment replaces every flag bit the builder set, leaving only auto-cancel.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            mgr.notify(requestID, notification);
        } else {
            NotificationManagerCompat manager = NotificationManagerCompat.from(this);
            Notification notification = mBuilder.build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            manager.notify(requestID, notification);
        }
    }

    private void createNotificationChannel(boolean isBuzz) {
        // Android reads the pattern as alternating wait and vibrate durations in milliseconds,
        // starting with a 100 ms wait.
        long[] buzzNotification = new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.canShowBadge();
            mChannel.setShowBadge(true);
            mChannel.setLockscreenVisibility(2);
            mChannel.setVibrationPattern(buzzNotification);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * The title and body come from the message's notification payload. When a message has none,
     * getNotification() returns null, and the resulting exception is caught in onMessageReceived.
     * The constant id 0 means each new generic notification replaces the previous one. The
     * requestID still varies the PendingIntent.
     */
    public void generateNotification(RemoteMessage message) {
        int requestID = (int) System.currentTimeMillis();
        Log.d("Inside", "Called");
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP reuses an existing home screen in the task and removes the activities above
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("notificationFlag", "notify");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(go.socialchains.app.R.drawable.notification_icon)
                .setColor(getResources().getColor(go.socialchains.app.R.color.colorPrimary))
                .setLargeIcon(bitmap)
                .setContentTitle("aapoon")
                .setContentText(message.getNotification().getTitle() + "")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message.getNotification().getBody() + ""))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent) ;
        createNotificationChannel(false);

        // The channel is created just before posting; the builder only stores the channel id, so
        // this order is enough.
        NotificationManagerCompat.from(this).notify(0, mBuilder.build());
    }
}
