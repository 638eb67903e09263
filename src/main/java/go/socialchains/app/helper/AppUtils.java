/*
 * Static helpers for the chat client. They convert plain user names to and from XMPP JIDs by
 * adding or stripping fixed domain suffixes, make message ids and timestamps, label stored
 * messages for previews, decide whether a notification should show, and share or parse circle
 * invite links. Most methods reach the app through SocialChainApp.getInstance() instead of taking
 * a Context, so the application object must already exist. Copying a content URI into a cache file
 * runs from getFilePathFromInputStreamUri to createTemporalFileFrom to createTemporalFile.
 */
package go.socialchains.app.helper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import org.jivesoftware.smack.packet.Message;

public class AppUtils {

  /**
   * Private constructor, because every member is static.
   */
  private AppUtils() {
  }

  /*
   * Hides the soft keyboard from the currently focused view
   * */
  public static void hideSoftKeyboard(Activity activity) {
    // Without a focused view there is no window token, so the second getCurrentFocus() call would
    // throw a NullPointerException.
    if (activity.getCurrentFocus() != null) {
      InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }
  }

  /**
   * No stanza is sent; the new Smack Message is only used for the stanza id it reports.
   */
  public static String getNewMsgID() {
    return new Message().getStanzaId();
  }

  /**
   * Uses the application context, so callers need no Activity; like any Toast, it must be shown
   * from a thread with a Looper.
   */
  public static void toast(String msg) {
    Toast.makeText(SocialChainApp.getInstance(), msg, Toast.LENGTH_SHORT).show();
  }

  /**
   * ROOM_DOMAIN joins the room service name and the server name with no separator, so any dot
   * between them must be part of the room constant.
   */
  private static final String USER_DOMAIN = "@" + Constant.CHAT_SERVER_SERVICE_NAME;
  private static final String ROOM_DOMAIN = "@" + Constant.CHAT_ROOM_SERVICE_NAME + Constant.CHAT_SERVER_SERVICE_NAME;

  /**
   * Tests for the bare server name, not "@" plus that name, so a name that already contains the
   * server name anywhere is returned unchanged; otherwise "alice" becomes "alice" + USER_DOMAIN.
   */
  public static String getBareJid(String userName) {
    if (!userName.contains(Constant.CHAT_SERVER_SERVICE_NAME))
      userName = userName + USER_DOMAIN;
    return userName;
  }

  /**
   * Tests for the full room suffix, so calling this twice adds the suffix only once.
   */
  public static String getDomainBareJid(String userName) {
    if (!userName.contains(ROOM_DOMAIN))
      userName = userName + ROOM_DOMAIN;

    return userName;
  }

  /**
   * USER_DOMAIN is tested first, and the cut is made by suffix length from the end, so the suffix
   * is assumed to end the string; a JID with neither suffix is returned as given.
   */
  public static String getUserName(String jid) {
    if (jid.contains(USER_DOMAIN))
      jid = jid.substring(0, jid.length() - USER_DOMAIN.length());

    else if (jid.contains(ROOM_DOMAIN))
      jid = jid.substring(0, jid.length() - ROOM_DOMAIN.length());

    return jid;
  }

  /**
   * Keeps the text before the first "@", so "bob@host/res" gives "bob"; null becomes an empty
   * string instead of propagating.
   */
  public static String getValidJid(String jid) {
    if (jid != null && jid.contains("@"))
      jid = jid.split("@")[0];

    if (jid == null)
      jid = "";

    return jid;
  }

  /**
   * Milliseconds since the epoch, the same clock as System.currentTimeMillis().
   */
  public static long getCurrentTime() {
    return new Date().getTime();
  }

  public static String getRandomId() {
    return UUID.randomUUID().toString();
  }

  /**
   * Media messages get a fixed label instead of their body. An image whose remote path contains
   * ".gif" in any case, such as "a.GIF", is labelled "GIF". Locale.ROOT keeps lowercasing
   * independent of the device language. All other types return the stored text.
   */
  public static String getMessage(RealmMessage realmMessage) {
    switch (realmMessage.getBubbleType()) {
      case BubbleType.MSG_IMAGE:
        String path = realmMessage.getRemoteFilePath().toLowerCase(Locale.ROOT);
        return path.contains(".gif") ? "GIF" : "Image";
      case BubbleType.MSG_VIDEO:
        return "Video";
      case BubbleType.MSG_AUDIO:
        return "Audio";
      case BubbleType.MSG_DOCUMENT:
        return "Document";
      default:
        return realmMessage.getMessage();
    }
  }

  /**
   * Only writes the pending counts of six job managers under the "NetworkLog" tag; it starts,
   * stops and clears nothing. The labels are concatenated without separators.
   */
  public static void refreshJobs() {
    ChatUtils.printLog("NetworkLog", "count: misc: " + SocialChainApp.getMiscJobManager().count() +
            "main: " + SocialChainApp.getMainJobManager().count() +
            "media: " + SocialChainApp.getMediaJobManager().count() +
            "roster: " + SocialChainApp.getRosterJobManager().count() +
            "mediaUpload: " + SocialChainApp.getMediaUploadJobManager().count() +
            "receipt: " + SocialChainApp.getReceiptJobManager().count());
  }

  /**
   * A notification shows when the app is in the background, or when it is in the foreground but
   * the message's receiver differs from the receiver id the app currently holds.
   */
  public static boolean shoudShowNotification(String fromMsgReceiverId) {
    return !applicationInForeground() || !SocialChainApp.getInstance().getReceiverId().equals(fromMsgReceiverId);
  }

  /**
   * Example: MSG_ACTION_LIKE (-3) is not in CommandMessageForNotification, so this returns true
   * for it. MSG_DELETE (7) and MSG_DELETED (-2) are both rejected, one by the explicit test and
   * one by the array.
   */
  public static boolean shouldBubbleAbleToDisplayNotification(int bubbleType) {
    return bubbleType != BubbleType.MSG_DELETE && !Arrays.asList(BubbleType.CommandMessageForNotification).contains(bubbleType);
  }

  /**
   * Only the first entry of the running-process list is examined. The result is true only if that
   * entry has this app's package name and IMPORTANCE_FOREGROUND; a null or empty list gives false.
   */
  public static boolean applicationInForeground() {
    ActivityManager activityManager = (ActivityManager) SocialChainApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> services = activityManager.getRunningAppProcesses();
    boolean isActivityFound = false;
    if (services != null && !services.isEmpty()) {
      if (services.get(0).processName
              .equalsIgnoreCase(SocialChainApp.getInstance().getPackageName()) && services.get(0).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
        isActivityFound = true;
      }
    }
    return isActivityFound;
  }

  /**
   * FLAG_ACTIVITY_NEW_TASK is needed because the share sheet is started from the application
   * context, not from an Activity. The "ARGS_INTENT" extra travels with the plain-text link.
   */
  public static void inviteChannel(String inviteLink) {
    Intent sendIntent = new Intent();
    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    sendIntent.setAction(Intent.ACTION_SEND);
    sendIntent.putExtra(Intent.EXTRA_TEXT, inviteLink);
    sendIntent.putExtra("ARGS_INTENT", "INVITE_CIRCLE");
    sendIntent.setType("text/plain");
    SocialChainApp.getInstance().startActivity(sendIntent);
  }

  /**
   * Handles two link forms and returns the input unchanged when neither matches. Links containing
   * "/?c=" have the circle_deep_link prefix cut off by length, and the part before "/?q=" is kept;
   * for example, prefix + "abc/?q=42" gives "abc". Other links use the older prefix and keep the
   * part before "/?q=" only when that split gives at least two pieces.
   */
  public static String getInviteUniqueNameTEST(String inviteLink) {
    String circleUniqueName = inviteLink;
    if (inviteLink.contains("/?c=")) {
      String deep_link = SocialChainApp.getInstance().getString(R.string.circle_deep_link);
      if (inviteLink.contains(deep_link)) {
        circleUniqueName = inviteLink.substring(deep_link.length());
        String[] circleProperties = circleUniqueName.split(Pattern.quote("/?q="));
        if (circleProperties != null && circleProperties.length > 0) {
          circleUniqueName = circleProperties[0];
        }
      }
    } else {
      String deep_link = SocialChainApp.getInstance().getString(R.string.circle_deep_link_prod_old_link);
      if (inviteLink.contains(deep_link)) {
        String linkPath = inviteLink.substring(deep_link.length());
        if (linkPath.contains("?q=")) {
          String[] circleProperties = linkPath.split(Pattern.quote("/?q="));
          if (circleProperties != null && circleProperties.length > 1) {
            circleUniqueName = ChatUtils.notNullString(circleProperties[0], "");
          }
        }
      }
    }
    return circleUniqueName;
  }

  /**
   * Takes the piece after the first "?q=", so "...?q=42" gives "42"; "0" is returned when the
   * marker is absent, and is also passed to ChatUtils.notNullString as its fallback.
   */
  public static String getInviteChannelSenderIdTEST(String inviteLink) {
    String senderId = "0";
    if (inviteLink.contains("?q=")) {
      String[] circleProperties = inviteLink.split(Pattern.quote("?q="));
      if (circleProperties != null && circleProperties.length > 1) {
        senderId = ChatUtils.notNullString(circleProperties[1], "0");
      }
    }
    return senderId;
  }

  /**
   * Returns "" when the URI has no authority or when any step throws, including a null stream that
   * leaves the copied file null. The input stream is closed in finally whether or not the copy
   * succeeded.
   */
  public static String getFilePathFromInputStreamUri(final Context context, final Uri contentUri) {
    String filePath = "";
    InputStream inputStream = null;
    if (contentUri.getAuthority() != null) {
      try {
        inputStream = context.getContentResolver().openInputStream(contentUri);
        File file = (createTemporalFileFrom(context, inputStream, contentUri));
        filePath = file.getPath();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        try {
          if (inputStream != null) {
            inputStream.close();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    return filePath;
  }

  /**
   * Copies in 8 KiB chunks into the file named by createTemporalFile, truncating any existing file
   * of that name. If the copy fails, the partial file is deleted and the error is rethrown as an
   * IOException. A null stream returns null.
   */
  private static File createTemporalFileFrom(Context context, InputStream inputStream, Uri contentUri) throws IOException {
    File targetFile = null;
    if (inputStream != null) {
      int read;
      byte[] buffer = new byte[8 * 1024];
      targetFile = createTemporalFile(context, contentUri);
      try (OutputStream outputStream = new FileOutputStream(targetFile)) {
        while ((read = inputStream.read(buffer)) != -1) {
          outputStream.write(buffer, 0, read);
        }
        outputStream.flush();
      } catch (Exception e) {
        e.printStackTrace();
        targetFile.delete();
        throw new IOException(e);
      }
    }
    return targetFile;
  }

  /**
   * Only builds the File path in the external cache directory; nothing is created on disk here.
   */
  public static File createTemporalFile(Context context, Uri contentUri) {
    String fileName = null;
    String contentScheme = contentUri.getScheme();

    // Checks whether the Uri is a content uri include description
    if (contentScheme.equals(ContentResolver.SCHEME_CONTENT)) {

      /* Gets the display name from the content resolver */
      try (Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null)) {
        // An empty cursor fails moveToFirst, so the name stays null and the URI path is used
        // instead. new File(name).getName() removes any directory parts from the display name, so
        // the target stays in the cache directory.
        if (cursor != null && cursor.moveToFirst()) {
          fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
          if (fileName != null) fileName = new File(fileName).getName();
        }
      }
    }

    if (fileName == null) {
      fileName = contentUri.getPath();
      int cut = fileName.lastIndexOf('/');
      if (cut != -1) {
        fileName = fileName.substring(cut + 1);
      }
    }

    return new File(context.getExternalCacheDir(), fileName);
  }

  /**
   * True when at least one account of type "com.google" is visible to the app.
   */
  public static boolean deviceHasGoogleAccount() {
    AccountManager accMan = AccountManager.get(SocialChainApp.getInstance());
    Account[] accArray = accMan.getAccountsByType("com.google");
    return accArray.length >= 1;
  }
}
