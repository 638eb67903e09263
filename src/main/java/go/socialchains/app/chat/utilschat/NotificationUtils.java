/*
 * Builds and posts chat notifications. displayNotification is the entry point: it ignores the
 * user's own messages and muted conversations, sends action bubbles such as likes, pins and member
 * additions to a one-off messaging notification, and otherwise either schedules ShowNotification
 * on a shared Timer one second later on Android N and up or posts a single inbox notification on
 * older versions. The singleton and the static NotificationManager are set together in
 * getInstance. The channel helpers create channels on Android O and up and return null below it.
 */
package go.socialchains.app.chat.utilschat;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.activity.ConversationActivity;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.model.ChatData;
import go.socialchains.app.chat.server.NotificationReceiver;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.helper.BubbleType;
import go.socialchains.app.helper.ConversationType;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.views.homeScreen.newUI.HomeActivity;

import io.realm.Realm;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class NotificationUtils {

    /**
     * One Timer thread runs every scheduled ShowNotification, so tasks execute one at a time in
     * schedule order. Each incoming message on N and up schedules its own task, and because every
     * run rebuilds from the current unread messages and reuses per-conversation ids, a burst of
     * messages reposts the same notifications rather than adding new ones.
     */
    private static final Timer notificationTimer = new Timer();
    /**
     * Shared by every per-conversation notification and the summary so the system bundles them
     * together.
     */
    public static final String GROUP_KEY_BUNDLED = "group_key_bundled";
    /**
     * Reposting with this fixed id replaces the previous summary.
     */
    public static final int SUMMARY_NOTIFICATION_ID = 890;
    private static final String CHANNEL_ID = "SocialChainz";
    private static final String SUMMARY_CHANNEL_ID = "SummarySocialChainz";
    private static final String SUMMARY_CHANNEL_NAME = "Miscellaneous";
    /**
     * Both statics are assigned only inside getInstance; notificationMarshmallowOrBelow and
     * ShowNotification call mNotificationManager directly, so they need getInstance to have run at
     * least once.
     */
    private static NotificationUtils mNotificationUtils;
    private static NotificationManager mNotificationManager;
    /**
     * Overwritten on every pre-N notification; only the latest intent is kept.
     */
    private PendingIntent resultPending;


    /**
     * The first caller's context fixes the manager; the application context is used so no activity
     * is held, and later calls ignore their argument.
     */
    public static NotificationUtils getInstance(Context context) {

        if (mNotificationUtils == null) {

            mNotificationUtils = new NotificationUtils();
            mNotificationManager = ((NotificationManager) context.getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE));
        }

        return mNotificationUtils;
    }

    /**
     * Gives the preview text for a stored message: text, reply and info bubbles show the message
     * body, image, video, audio, document and contact bubbles show a symbol prefix with a fixed
     * label, and any other type gives an empty string. A null body also becomes an empty string at
     * the return.
     */
    public static String getNotificationMessage(RealmMessage message) {

        String str = "";

        // Cases are the message bubble types
        switch (message.getBubbleType()) {

            case BubbleType.MSG_TEXT:

                str = message.getMessage();

                break;
            case BubbleType.MSG_REPLY:

                str = message.getMessage();

                break;
            case BubbleType.MSG_INFO:

                str = message.getMessage();

                break;

            case BubbleType.MSG_IMAGE:

                // Lower-casing with Locale.ROOT makes the check independent of the device
                // language, so a path ending in .GIF also shows the GIF label.
                if (message.getRemoteFilePath().toLowerCase(Locale.ROOT).contains(".gif")) {

                    str = "\ud83d\udcf8 " + "GIF";

                } else {

                    str = "\ud83d\udcf8 " + "Image";
                }

                break;
            case BubbleType.MSG_VIDEO:

                str = "\ud83c\udfa5 " + "Video";

                break;
            case BubbleType.MSG_AUDIO:

                str = "\ud83c\udfa7 " + "Audio";

                break;
            case BubbleType.MSG_DOCUMENT:

                str = "\ud83d\udcc4 " + "Document";

                break;

            case BubbleType.MSG_CONTACT:

                str = "\ud83d\udcde " + "Contact";
                break;
        }

        return str != null ? str : "";
    }

    /**
     * Creates the CHANNEL_ID channel at default importance with private lock-screen visibility and
     * returns its id; below Android O there are no channels and it returns null, which callers
     * replace with CHANNEL_ID. Creating a channel that already exists only updates its name, so
     * this can run before every post.
     */
    public static String createNotificationChannel(Context context) {

        CharSequence channelName = SocialChainApp.getInstance().getString(R.string.app_name) + " summary";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, importance);

            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            // A null sound makes every notification posted to this channel silent.
            channel.setSound(null, null);

            channel.setShowBadge(true);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.createNotificationChannel(channel);

            return CHANNEL_ID;
        }

        return null;
    }

    /**
     * Same as createNotificationChannel but at high importance and with the default sound left in
     * place; the group summary is posted on it.
     */
    public static String createSummaryNotificationChannel(Context context) {

        String channelName = SUMMARY_CHANNEL_NAME;
        int importance = NotificationManager.IMPORTANCE_HIGH;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel(SUMMARY_CHANNEL_ID, channelName, importance);

            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            channel.setShowBadge(true);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.createNotificationChannel(channel);

            return SUMMARY_CHANNEL_ID;
        }

        return null;
    }

    /**
     * Uses the application context, so it works without getInstance having been called.
     */
    public static void clearNotify(int notifyId) {

        NotificationManager nm = (NotificationManager) SocialChainApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        nm.cancel(notifyId);
    }

    /**
     * The conversation looked up by getToJid supplies the mute flag; a missing conversation counts
     * as not muted.
     */
    public void displayNotification(Realm mRealm, ChatData chatData) {

        RealmConversation realmConversation = ConversationApi.getConversation(mRealm, chatData.getToJid());

        boolean isConversationMuted = false;

        if (realmConversation != null && realmConversation.getMuteConversation()) {

            isConversationMuted = true;
        }

        // Messages whose sender is the logged-in user, and any message in a muted conversation,
        // produce nothing.
        if (!chatData.getSenderJid().equals(SocialChainApp.getUserName()) && !isConversationMuted) {

            // Bubble types listed in BubbleType.BubbleForOtherNotification take the single
            // action-notification path instead of the unread rebuild.
            if (Arrays.asList(BubbleType.BubbleForOtherNotification).contains(chatData.getBubbleType())) {

                showNotificationForAction(mRealm, chatData);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                // chatData is not passed on: the task reads all unread messages from the database
                // when it fires one second later.
                ShowNotification showNotification = new ShowNotification();

                notificationTimer.schedule(showNotification, 1000);

            } else {

                notificationMarshmallowOrBelow(mRealm);
            }
        }
    }

    /**
     * getMessage holds the id of the message the action refers to. If that message was sent by the
     * current user, the notification uses its conversation and original time; otherwise only a
     * member addition to a group conversation is shown, stamped with the action's own time. Every
     * other case posts nothing.
     */
    private void showNotificationForAction(Realm mRealm, ChatData chatData) {

        RealmMessage message = MessageApi.getMessage(mRealm, chatData.getMessage());

        Intent mIntent = new Intent(SocialChainApp.getInstance(), ConversationActivity.class);

        // A unique action per call keeps each PendingIntent distinct despite request code 0, so
        // FLAG_UPDATE_CURRENT does not rewrite the extras of an earlier notification's intent.
        mIntent.setAction(Long.toString(System.currentTimeMillis()));

        mIntent.putExtra("ARGS_JID", chatData.getToJid());

        mIntent.putExtra("ARGS_STANZA_ID", chatData.getMessage());

        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(SocialChainApp.getInstance(), 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (message != null && message.getSenderJid().equals(SocialChainApp.getUserName())) {

            createOtherBubbleNotification(ConversationApi.getConversation(mRealm, message.getConversationJid()), chatData, message.getTime(), pendingIntent);

        } else if (chatData.getBubbleType() == BubbleType.MSG_ACTION_ADD_MEMBER) {

            RealmConversation realmConversation = ConversationApi.getConversation(mRealm, chatData.getToJid());

            // Conversation type 2 is a group
            if (DBUtils.checkRealmObjectValid(realmConversation) && realmConversation.getConversationType() == ConversationType.GROUP) {

                createOtherBubbleNotification(realmConversation, chatData, chatData.getTime(), pendingIntent);
            }
        }
    }

    /**
     * Posts one messaging notification whose sender Person is the conversation, named by its name
     * or, when that is empty, its jid. Nothing is posted if the conversation object is no longer
     * valid.
     */
    private void createOtherBubbleNotification(RealmConversation realmConversation, ChatData chatData, long time, PendingIntent pendingIntent) {

        final String channelId = createNotificationChannel(SocialChainApp.getInstance());

        if (DBUtils.checkRealmObjectValid(realmConversation)) {

            Person mPerson = new Person.Builder()
                    .setName(realmConversation.getName().isEmpty() ? realmConversation.getJid() : realmConversation.getName())
                    .setKey(realmConversation.getJid())
                    .build();

            NotificationCompat.MessagingStyle.Message message = new NotificationCompat.MessagingStyle.Message(getMessageForAction(chatData), time, mPerson);

            NotificationCompat.MessagingStyle messagingStyle = new NotificationCompat.MessagingStyle(mPerson);

            messagingStyle.addMessage(message);

            // The id is the current time in whole seconds, taken modulo Integer.MAX_VALUE so it
            // fits an int: at 5,000,123 ms it is 5000. Two actions in the same second share an id
            // and the later one replaces the earlier.
            final int notificationId = (int) (new Date().getTime() / 1000L % Integer.MAX_VALUE);

            // The branches differ only in the builder: Android O and up must name a channel,
            // falling back to CHANNEL_ID when creation returned null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                Notification mNotification = new NotificationCompat.Builder(SocialChainApp.getInstance(),
                        (channelId != null ? channelId : CHANNEL_ID))
                        .setStyle(messagingStyle)
                        .setContentTitle(realmConversation.getName())
                        .setColor(ContextCompat.getColor(SocialChainApp.getInstance(), R.color.colorPrimary))
                        .setColorized(true)
                        .setContentIntent(pendingIntent)
                        .setContentText(getMessageForAction(chatData))
                        .setSmallIcon(R.drawable.ic_aapoon_icon)
                        .setAutoCancel(true)
                        .build();

                NotificationManager mNotificationManager = (NotificationManager) SocialChainApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

                mNotificationManager.notify(notificationId, mNotification);

            } else {

                Notification mNotification = new NotificationCompat.Builder(SocialChainApp.getInstance())
                        .setStyle(messagingStyle)
                        .setContentTitle(realmConversation.getName())
                        .setColor(ContextCompat.getColor(SocialChainApp.getInstance(), R.color.colorPrimary))
                        .setColorized(true)
                        .setContentIntent(pendingIntent)
                        .setContentText(getMessageForAction(chatData))
                        .setSmallIcon(R.drawable.ic_aapoon_icon)
                        .setAutoCancel(true)
                        .build();

                NotificationManager mNotificationManager = (NotificationManager) SocialChainApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

                mNotificationManager.notify(notificationId, mNotification);
            }
        }
    }

    /**
     * Turns an action bubble type into a sentence that starts with the sender's name; unlisted
     * types give an empty string, which then becomes the notification text.
     */
    private String getMessageForAction(ChatData chatData) {

        String message = "";

        // Cases are the action bubble types
        switch (chatData.getBubbleType()) {

            case BubbleType.MSG_ACTION_LIKE:

                message = chatData.getSenderName() + " has liked your message";

                break;
            case BubbleType.MSG_ACTION_DISLIKE:

                message = chatData.getSenderName() + " has disliked your message";

                break;
            case BubbleType.MSG_ACTION_PIN_MESSAGE:

                message = chatData.getSenderName() + " has pinned your message";

                break;
            case BubbleType.MSG_ACTION_FORWARD_NOTIFICATION:

                message = chatData.getSenderName() + " has forwarded your message";

                break;
            case BubbleType.MSG_ACTION_ADD_MEMBER:

                message = chatData.getSenderName() + " added you in circle";

                break;
            default:

                message = "";

                break;
        }

        return message;
    }

    /**
     * Pre-N fallback: one inbox notification with id 11 that lists a line per unread message in
     * non-muted conversations, opens HomeActivity when tapped and plays the default notification
     * sound. It is posted only when the stored isUserLoggedIn value equals true.
     */
    private void notificationMarshmallowOrBelow(Realm mRealm) {

        Context context = SocialChainApp.getInstance();

        Notification notification;

        Notification.Builder builder = new Notification.Builder(context);

        String lines = "";

        Notification.InboxStyle inboxStyle = new Notification.InboxStyle();

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_aapoon_icon);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        inboxStyle.setBigContentTitle(context.getString(R.string.app_name));

        builder.setSmallIcon(R.drawable.ic_aapoon_icon);

        builder.setLargeIcon(icon);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }

        builder.setAutoCancel(true);

        Intent mIntent = new Intent(SocialChainApp.getInstance(), HomeActivity.class);

        resultPending = PendingIntent.getActivity(SocialChainApp.getInstance(), 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(resultPending);

        builder.setSound(notificationSound);

        builder.setContentTitle(context.getString(R.string.app_name));

        String userName = "";

        String roomName = "";

        for (RealmMessage realmMessage : MessageApi.getAllUnreadMessages(mRealm, false)) {

            // The sender's name comes from a conversation keyed by the sender's jid, falling back
            // to the name stored on the message.
            RealmConversation realmConversation = ConversationApi.getConversation(mRealm, realmMessage.getSenderJid());

            userName = (realmConversation != null ? realmConversation.getName() : realmMessage.getSenderName());

            RealmConversation mRoom = ConversationApi.getConversation(mRealm, realmMessage.getConversationJid());

            if (mRoom != null && Boolean.TRUE.equals(mRoom.getMuteConversation())) {

                continue;
            }

            roomName = (mRoom != null ? mRoom.getName() : "");

            // Conversation type 2 is a group
            if (mRoom != null && mRoom.getConversationType() == ConversationType.GROUP) {

                // Group lines read like Sender @ Room : hello, direct lines like Sender : hello.
                lines = userName + " @ " + roomName + " : " + NotificationUtils.getNotificationMessage(realmMessage);

            } else {

                lines = userName + " : " + NotificationUtils.getNotificationMessage(realmMessage);
            }

            inboxStyle.addLine(lines);
        }

        // The collapsed text is the last line added; when every conversation is muted or nothing
        // is unread it stays empty, yet the notification is still posted.
        builder.setContentText(lines);

        builder.setStyle(inboxStyle);

        if (SecurePrefsManager.Companion
                .getInstance(SocialChainApp.getContext())
                .getString("isUserLoggedIn").equals("true")) {

            notification = builder.build();

            mNotificationManager.notify(11, notification);
        }
    }

    /**
     * Returns false as soon as any foreground process lists this package, and true otherwise. Any
     * exception, including a null process list from getRunningAppProcesses, also yields false, so
     * failures count as foreground.
     */
    public static boolean isAppIsInBackground(Context context) {

        boolean isInBackground = true;

        try {

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {

                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                    for (String activeProcess : processInfo.pkgList) {

                        if (activeProcess.equals(context.getPackageName())) {

                            isInBackground = false;
                        }
                    }
                }
            }

        } catch (Exception e) {

            isInBackground = false;
        }

        return isInBackground;
    }

    /**
     * Shows one messaging notification per conversation with unread messages, bundled under a
     * summary. Each has a Reply action and a dismiss intent, both handled by NotificationReceiver.
     */
    private class ShowNotification extends TimerTask {

        @Override
        public void run() {
            // The Realm instance belongs to the timer thread and is closed in finally, so every
            // exit, including the logged-out return, releases it.
            Realm realm = Realm.getDefaultInstance();
            try {
                Context context = SocialChainApp.getInstance();
                if (!SecurePrefsManager.Companion.getInstance(context).getString("isUserLoggedIn").equals("true")) {
                    return;
                }
                String channelId = createNotificationChannel(context);
                // LinkedHashMap groups unread messages by conversation jid while keeping the order
                // in which each conversation first appears in the query.
                Map<String, List<RealmMessage>> unread = new LinkedHashMap<>();
                for (RealmMessage realmMessage : MessageApi.getAllUnreadMessages(realm, false)) {
                    List<RealmMessage> list = unread.get(realmMessage.getConversationJid());
                    if (list == null) {
                        list = new ArrayList<>();
                        unread.put(realmMessage.getConversationJid(), list);
                    }
                    list.add(realmMessage);
                }
                int shown = 0;
                for (Map.Entry<String, List<RealmMessage>> entry : unread.entrySet()) {
                    RealmConversation conversation = ConversationApi.getConversation(realm, entry.getKey());
                    // Conversations that are no longer valid or are muted get no notification and
                    // do not count toward shown.
                    if (!DBUtils.checkRealmObjectValid(conversation) || Boolean.TRUE.equals(conversation.getMuteConversation())) {
                        continue;
                    }
                    String title = conversation.getName().isEmpty() ? conversation.getJid() : conversation.getName();
                    // The style's user is labelled You; only group conversations get a
                    // conversation title and the group flag, while direct chats rely on the
                    // content title.
                    NotificationCompat.MessagingStyle style = new NotificationCompat.MessagingStyle(new Person.Builder().setName("You").build());
                    // Conversation type 2 is a group
                    if (conversation.getConversationType() == ConversationType.GROUP) {
                        style.setConversationTitle(title);
                        style.setGroupConversation(true);
                    }
                    for (RealmMessage realmMessage : entry.getValue()) {
                        // A null or empty sender name falls back to the conversation title.
                        String sender = realmMessage.getSenderName() == null || realmMessage.getSenderName().isEmpty() ? title : realmMessage.getSenderName();
                        style.addMessage(getNotificationMessage(realmMessage), realmMessage.getTime(),
                                new Person.Builder().setName(sender).setKey(realmMessage.getSenderJid()).build());
                    }
                    // The conversation uid is both the notification id and the request code, so
                    // each run replaces that conversation's earlier notification instead of adding
                    // another.
                    int uid = conversation.getUid();

                    Intent open = new Intent(context, ConversationActivity.class);
                    // A fresh action keeps this activity PendingIntent distinct from earlier ones
                    // with the same uid.
                    open.setAction(Long.toString(System.currentTimeMillis()));
                    open.putExtra("ARGS_JID", conversation.getJid());
                    open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    Intent reply = new Intent(context, NotificationReceiver.class);
                    reply.putExtra("ARGS_JID", conversation.getJid());
                    reply.putExtra("ARGS_CONVERSATION_TYPE", conversation.getConversationType());
                    reply.putExtra("ARGS_UID", uid);
                    // The dismiss intent copies reply and differs only in the key_dismiss extra;
                    // since extras do not make PendingIntents distinct, it gets request code -uid
                    // - 1. For uid 7, reply uses 7 and dismiss uses -8, and for any non-negative
                    // uid the dismiss code is negative, so it never matches a reply code.
                    Intent dismiss = new Intent(reply).putExtra("key_dismiss", true);

                    // Text typed into the Reply action arrives in the broadcast's RemoteInput
                    // results under key_reply.
                    NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(R.drawable.ic_action_send, "Reply",
                            PendingIntent.getBroadcast(context, uid, reply, PendingIntent.FLAG_UPDATE_CURRENT))
                            .addRemoteInput(new RemoteInput.Builder("key_reply").setLabel("Reply").build())
                            .build();

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId == null ? CHANNEL_ID : channelId)
                            .setSmallIcon(R.drawable.ic_aapoon_icon)
                            .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                            .setStyle(style)
                            .setContentTitle(title)
                            .setAutoCancel(true)
                            .setGroup(GROUP_KEY_BUNDLED)
                            .setContentIntent(PendingIntent.getActivity(context, uid, open, PendingIntent.FLAG_UPDATE_CURRENT))
                            .setDeleteIntent(PendingIntent.getBroadcast(context, -uid - 1, dismiss, PendingIntent.FLAG_UPDATE_CURRENT))
                            .addAction(replyAction);
                    mNotificationManager.notify(uid, builder.build());
                    shown++;
                }
                // The summary, on the high-importance summary channel, is posted only when at
                // least one conversation notification went out in this run.
                if (shown > 0) {
                    String summaryChannel = createSummaryNotificationChannel(context);
                    Notification summary = new NotificationCompat.Builder(context, summaryChannel == null ? SUMMARY_CHANNEL_ID : summaryChannel)
                            .setSmallIcon(R.drawable.ic_aapoon_icon)
                            .setContentTitle(context.getString(R.string.app_name))
                            .setGroup(GROUP_KEY_BUNDLED)
                            .setGroupSummary(true)
                            .setAutoCancel(true)
                            .build();
                    mNotificationManager.notify(SUMMARY_NOTIFICATION_ID, summary);
                }
            } finally {
                realm.close();
            }
        }
    }
}
