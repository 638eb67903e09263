/*
 * Static helpers for the chat screens: phone-number-to-JID normalisation, time, size and duration
 * formatting, avatar loading through Glide, link detection and URL decoding, permission-denial
 * dialogs, manufacturer-specific auto-start screens, website field validation, filter-switch
 * persistence through Realm, Firebase topic subscription, and sample conversation and message
 * builders. A few methods chain together: getJidFromNumber runs contectNoUpdate and then
 * getOnlyNumerics, checkPermissionDeny reads the two-element list built by
 * funGetArrayMsgAndIsEnter, and subscribeOrUnsubscribeFirebase hands each outcome to a background
 * thread that stores it on the conversation. The one mutable shared structure is the per-JID
 * typing-timer map. The SecurePrefsManager taken at class load supplies the country code used for
 * numbers. Realm writes run inside transactions on the thread that owns the Realm instance.
 */
package go.socialchains.app.helper;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;
import com.suke.widget.SwitchButton;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.activity.NewCircleMapActivity;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.event.AsyncTaskThread;
import go.socialchains.app.chat.jobs.AddContactAndConnectionJob;
import go.socialchains.app.chat.jobs.ChatMessageJob;
import go.socialchains.app.chat.jobs.UpdateContactListReadJob;
import go.socialchains.app.chat.model.ChatData;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.chat.utilschat.RequestTypeCode;
import go.socialchains.app.manager.SecurePrefsManager;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class ChatUtils {

    /**
     * Twelve-hour pattern for android.text.format.DateFormat, where "aa" yields the AM/PM marker.
     * The 24-hour pattern below is chosen instead when the device is set to 24-hour time.
     */
    private static final String TODAY_TIME_FORMAT = "hh:mm aa";
    private static final String TODAY_TIME_24_FORMAT = "HH:mm";
    /**
     * Created when the class is first loaded, from SocialChainApp.getContext(), so the application
     * context must already exist before any ChatUtils member is touched. contectNoUpdate reads the
     * stored "countryCode" from it.
     */
    private static SecurePrefsManager securePrefsManager = SecurePrefsManager.Companion.getInstance(SocialChainApp.getContext());

    public static final String SHARE_CONTACT_TYPE = "contact_type";
    public static final String SHARE_CONTACT_ARRAY = "array";
    public static final String SHARE_CONTACT_MOBILE = "mobile";
    public static final String SHARE_CONTACT_NAME = "name";
    public static final String SHARE_CONTACT_NAMES = "names";
    public static final String SHARE_CONTACT_AVTAR = "avatar";

    /**
     * Typing-indicator timers keyed by conversation JID; at most one timer per JID, because a
     * later put replaces the earlier entry.
     */
    private static HashMap<String, CountDownTimer> typingTimerList = new HashMap<>();

    /* Private constructor to prevent instantiation */
    private ChatUtils() {
    }

    /**
     * Stores the timer under the JID. Any timer already stored for that JID is replaced in the map
     * without being cancelled, so the caller must cancel the old one itself if it should stop.
     */
    public static void addTypingTimer(String jid, CountDownTimer timer) {
        typingTimerList.put(jid, timer);
    }

    public static void removeTypingTimer(String jid) {
        typingTimerList.remove(jid);
    }

    /**
     * Returns the stored timer, or null when none is registered for the JID.
     */
    public static CountDownTimer getTypingTimer(String jid) {
        return typingTimerList.containsKey(jid) ? typingTimerList.get(jid) : null;
    }

    /**
     * Epoch milliseconds of the current wall-clock time.
     */
    public static long getCurrentTime() {
        return new Date().getTime();
    }

    /**
     * Returns Base64 text for a message payload. For bubble type 2 the whole file at filePath is
     * encoded through FileUtils. For any other type filePath is treated as a video: a micro
     * thumbnail is cut to 80x80, compressed to PNG at quality 100 and Base64-encoded. Any
     * exception, including a null thumbnail when the frame can't be read, is caught and yields an
     * empty string.
     */
    public static String encodeFile(String filePath, int bubble_type) {

        try {
            if (bubble_type == 2) {
                // An empty or null path for bubble type 2 yields an empty string without touching
                // FileUtils.
                if (filePath != null && !TextUtils.isEmpty(filePath))
                    return FileUtils.convertFileToBase64(filePath);
                else
                    return "";
            }else {
                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MICRO_KIND);
                // extractThumbnail scales and centre-crops the frame to exactly 80x80 pixels,
                // which keeps the encoded string small.
                Bitmap bm = ThumbnailUtils.extractThumbnail(thumb, 80, 80);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] byteArrayImage = baos.toByteArray();

                // Base64.DEFAULT inserts line breaks every 76 characters, so the result can span
                // several lines.
                return Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
            }


        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Formats only the clock time of the given instant, in the device's default time zone.
     * Example: 13:05 local time gives "13:05" with 24-hour time on, and "01:05 PM" otherwise.
     */
    public static String getMessageTimeFromMiliSecs(long miliSeconds) {
        Calendar calender = Calendar.getInstance();
        calender.setTimeInMillis(miliSeconds);

        String timeFormat;
        // Follows the user's system 12/24-hour setting, read through the application instance.
        if (android.text.format.DateFormat.is24HourFormat(SocialChainApp.getInstance()))
            timeFormat = TODAY_TIME_24_FORMAT;
        else
            timeFormat = TODAY_TIME_FORMAT;



        return android.text.format.DateFormat.format(timeFormat, calender).toString();
    }

    /**
     * Normalises a phone number into the digits-only form used as a chat JID. Example: "+1 (555)
     * 123-4567" passes validation, loses the leading "+" in contectNoUpdate and is stripped to
     * "15551234567" here. A number that contectNoUpdate rejects returns null, and getOnlyNumerics
     * turns that into an empty string.
     */
    public static String getJidFromNumber(String number) {
        String mobileNO = contectNoUpdate(number);
         mobileNO = ChatUtils.getOnlyNumerics(mobileNO);
        if (mobileNO == null)
            mobileNO = "";
        return mobileNO;
    }


    //Send JobId
    public static String getJobOrFileId() {
        // A fresh random UUID string, used as a job or file identifier.
        return UUID.randomUUID().toString();
    }

    /**
     * Validates and rewrites a raw phone number into international form without a leading "+" or
     * "00". It returns null when the number has characters other than digits, "-", "+", "(", ")"
     * and space, or when its trimmed length is 9 or less. The number must not be null, since
     * matches is called on it directly.
     */
    public static String contectNoUpdate(String number) {
        if (!number.matches("[0-9-+() ]*") || number.trim().length() <= 9) {
            return null;
        }

        // Country code taken from secure preferences; it is prefixed onto numbers written with a
        // single leading trunk zero.
        String countryCode = securePrefsManager.getString("countryCode");

        // The length check always holds once the earlier length test has passed. Numbers starting
        // with "1800" skip every rewrite and are only trimmed.
        if(number.length() >= 4 && !number.startsWith("1800")) {
            // The "00" international prefix is dropped. Example: "00441234567890" becomes
            // "441234567890".
            if (number.startsWith("00")) {
                number = number.substring(2);

            } else if (number.startsWith("0")) {
                // A single leading "0" is swapped for the stored country code. Example: with code
                // "44", "01234567890" becomes "441234567890".
                number = countryCode + number.substring(1);
            } else {
                if (number.startsWith("+")) {
                    // A leading "+" is removed and the rest trimmed. Inner spaces and brackets
                    // stay until getOnlyNumerics strips them.
                    number = number.substring(1).trim();
                }
            }
        }

        return  number.trim();
    }


    /**
     * Keeps only characters for which Character.isDigit is true, in order. Null gives an empty
     * string. isDigit also accepts non-ASCII digits, so those survive too.
     */
    public static String getOnlyNumerics(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder strBuff = new StringBuilder();
        char c;
        for (int i = 0; i < str.length(); i++) {
            c = str.charAt(i);
            if (Character.isDigit(c)) {
                strBuff.append(c);
            }
        }
        return strBuff.toString();
    }

    /**
     * Loads an avatar with circle crop. Types 2 and 3 use the group placeholder and every other
     * type the direct-message one. With a null or empty URL the placeholder drawable itself is
     * loaded, without the circle crop.
     */
    public static void setProfileImage(ImageView imageView, String imageUrl, int type) {

        if (imageUrl != null && !imageUrl.isEmpty())

            if (type == 2 || type == 3) {
                // The placeholder shows while the remote image loads; circleCropTransform crops
                // the loaded image to a circle.
                Glide.with(SocialChainApp.getInstance()).load(imageUrl).placeholder(R.drawable.ic_temp_group).apply(RequestOptions.circleCropTransform()).into(imageView);
            } else {
                Glide.with(SocialChainApp.getInstance()).load(imageUrl).placeholder(R.drawable.ic_error_new_dm).apply(RequestOptions.circleCropTransform()).into(imageView);
            }
        else

            if (type == 2 || type == 3) {
                Glide.with(SocialChainApp.getInstance()).load(R.drawable.ic_temp_group).into(imageView);
            } else {
                Glide.with(SocialChainApp.getInstance()).load(R.drawable.ic_error_new_dm).into(imageView);
            }
    }

    /**
     * Loads a media preview centre-cropped. With a null or empty URL nothing is requested, so the
     * view keeps whatever it showed before.
     */
    public static void setMediaImage(ImageView imageView, String imageUrl) {
        if (imageUrl != null && !imageUrl.isEmpty())

            Glide.with(SocialChainApp.getInstance()).load(imageUrl).placeholder(R.drawable.ic_error_drawable).centerCrop().into(imageView);


    }

    /**
     * Remote avatar for the banner. Types 2 and 3 get the empty-circle placeholder, others the
     * direct-message one. dontAnimate stops Glide's default transition, so the image swaps in
     * directly.
     */
    private static void funDisplayActuelAvtar(int type, String imageUrl, ImageView imageView) {

        if (type == 2 || type == 3) {
            Glide.with(SocialChainApp.getInstance()).load(imageUrl).placeholder(R.drawable.ic_empty_circle_brd).centerCrop().dontAnimate().into(imageView);
        } else {
            Glide.with(SocialChainApp.getInstance()).load(imageUrl).placeholder(R.drawable.ic_error_new_dm).centerCrop().dontAnimate().into(imageView);
        }

    }


    /**
     * Placeholder-only variant used when no URL exists; it picks the same drawables by type as
     * funDisplayActuelAvtar.
     */
    private static void funDisplayDummyAvtar(int type, ImageView imageView) {

        if (type == 2 || type == 3) {
            Glide.with(SocialChainApp.getInstance()).load(R.drawable.ic_empty_circle_brd).dontAnimate().into(imageView);
        } else {
            Glide.with(SocialChainApp.getInstance()).load(R.drawable.ic_error_new_dm).dontAnimate().into(imageView);
        }
    }

    /**
     * Chooses between the remote and the placeholder banner avatar depending on whether the URL is
     * non-empty.
     */
    public static void setProfileImageBannerNewUI(ImageView imageView, String imageUrl, int type) {
        if (imageUrl != null && !imageUrl.isEmpty())//Actual Avtar Display
        {
            funDisplayActuelAvtar(type, imageUrl, imageView);

        } else {

            funDisplayDummyAvtar(type, imageView);


        }

    }

    /**
     * Conversation-list avatar. Types 2 and 3 are centre-cropped into the view's bounds, while
     * other types are circle-cropped.
     */
    private static void funDisplayForConversation(int type, String imageUrl, ImageView imageView) {

        if (type == 2 || type == 3) {
            Glide.with(SocialChainApp.getInstance()).load(imageUrl).placeholder(R.drawable.ic_empty_circle_brd).centerCrop().into(imageView);
        } else {
            Glide.with(SocialChainApp.getInstance()).load(imageUrl).placeholder(R.drawable.ic_error_new_dm).apply(RequestOptions.circleCropTransform()).into(imageView);
        }

    }

    /**
     * Placeholder counterpart of funDisplayForConversation; only the non-group drawable gets the
     * circle crop.
     */
    private static void funDisplayForDummyConversation(int type, ImageView imageView) {

        if (type == 2 || type == 3) {
            Glide.with(SocialChainApp.getInstance()).load(R.drawable.ic_empty_circle_brd).into(imageView);
        } else {
            Glide.with(SocialChainApp.getInstance()).load(R.drawable.ic_error_new_dm).apply(RequestOptions.circleCropTransform()).into(imageView);
        }
    }


    /**
     * Routes to the remote or placeholder conversation avatar; null and empty URLs both take the
     * placeholder path.
     */
    public static void setProfileInConversation(ImageView imageView, String imageUrl, int type) {

        if (imageUrl != null && !imageUrl.isEmpty())//Actual Avtar Display
        {
            funDisplayForConversation(type, imageUrl, imageView);

        } else //Dummy Avtar
        {

            funDisplayForDummyConversation(type, imageView);


        }
    }

    /**
     * Broadcast avatar. It always uses the empty-circle drawable, as the placeholder for a URL or
     * as the image itself when the URL is null or empty.
     */
    public static void setProfileImageBroadcastNewUI(ImageView imageView, String imageUrl) {
        if (imageUrl != null && !imageUrl.isEmpty())
            Glide.with(SocialChainApp.getInstance()).load(imageUrl).placeholder(R.drawable.ic_empty_circle_brd).centerCrop().into(imageView);
        else {

            Glide.with(SocialChainApp.getInstance()).load(R.drawable.ic_empty_circle_brd).into(imageView);

        }
    }

    /**
     * Joins the first character of each element when that character is an ASCII letter or digit.
     * Example: {"alpha", "Beta", "#x"} gives "aB". An empty element makes substring throw, and the
     * catch then returns an empty string for the whole array.
     */
    public static String getFirstLatterOfString(String[] name) {
        String latter = "";


        try {
            StringBuilder nameWunLetter = new StringBuilder();
            for (String s : name) {

                // Only unaccented ASCII letters and digits pass this check; punctuation, emoji and
                // accented initials are dropped.
                if ("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".contains(s.substring(0, 1)))
                    nameWunLetter.append(s.substring(0, 1));
            }
            latter = nameWunLetter.toString();

        } catch (Exception e) {
            latter = "";
        }


        return latter;
    }


    /**
     * Queues contact-and-connection creation on the background misc job manager and returns at
     * once; the result is not reported to the caller.
     */
    public static void addContactAndConnection(String jid, String name, String avatar) {
        SocialChainApp.getMiscJobManager().addJobInBackground(new AddContactAndConnectionJob(jid, name, avatar));
    }

    /**
     * Ensures the temporary image folder under the external file path exists and holds a
     * ".nomedia" marker, which tells the Android media scanner not to index the folder's images.
     */
    public static void createImageTempFolder() {
        FileUtils.checkDirectoryExist("aapoon/aapoon Images/tmp");
        File f = new File(FileUtils.getExternalFilePath() + "aapoon/aapoon Images/tmp", ".nomedia");

        // The marker is written once; later calls find it and skip the write. Its content is a
        // single zero byte, because only the file's presence matters.
        if (!f.exists()) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(0);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Scans the permission results for permissions that were denied while
     * shouldShowRequestPermissionRationale returns false. It returns a two-element list: index 0
     * is a Boolean flag set when any such permission exists, and index 1 is the list of
     * user-facing labels. checkPermissionDeny reads both by position, so that order must stay.
     */
    private static List<Object> funGetArrayMsgAndIsEnter(String[] permissions, int[] grantResults, Activity activity) {
        List<Object> list = new ArrayList<>();
        List<String> arrayMsg = new ArrayList<>();
        boolean isEneter = false;

        for (int a = 0; a < permissions.length; a++) {

            String permission = permissions[a];
            // grantResults is read at the same index as permissions, so both arrays must be the
            // same length.
            boolean isPermissionDenied = grantResults[a] == PackageManager.PERMISSION_DENIED;
            boolean result = !activity.shouldShowRequestPermissionRationale(permission);

            // Both conditions must hold: the permission was denied, and the rationale check
            // returned false.
            if (funCheckPermissionAddedInArray(isPermissionDenied, result)) {

                // Each label is added at most once. Both storage permissions map to the single
                // "Storage" label, so denying both gives one entry.
                if (funCheckPermissionAddedInArray(permission.equals(Manifest.permission.READ_CONTACTS), (!arrayMsg.contains("Contacts")))) {
                    arrayMsg.add("Contacts");
                } else if (funCheckPermissionAddedInArray(permission.equals(Manifest.permission.CAMERA), (!arrayMsg.contains("Camera")))) {

                    arrayMsg.add("Camera");
                } else if (funCheckPermissionAddedInArray(permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE), (!arrayMsg.contains("Storage")))) {
                    arrayMsg.add("Storage");
                } else if (funCheckPermissionAddedInArray(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE), (!arrayMsg.contains("Storage")))) {
                    arrayMsg.add("Storage");
                } else if (funCheckPermissionAddedInArray(permission.equals(Manifest.permission.RECORD_AUDIO), (!arrayMsg.contains("Microphone")))) {
                    arrayMsg.add("Microphone");
                }

                // The flag is raised for any qualifying permission, including ones that map to no
                // label, in which case the label list can stay empty.
                isEneter = true;

            }
        }
        list.add(isEneter);
        list.add(arrayMsg);
        return list;
    }


    /**
     * Shows a non-cancellable dialog that leads to the app's system settings page when
     * funGetArrayMsgAndIsEnter reports a qualifying denial. A Contacts denial takes priority and
     * gets its own message with only a Settings button.
     */
    public static void checkPermissionDeny(Activity mContext, String[] permissions, int[] grantResults) {

        List<Object> list = funGetArrayMsgAndIsEnter(permissions, grantResults, mContext);
        // The list elements are cast by position; the unchecked cast relies on index 1 holding a
        // List of String.
        boolean isEnter = (boolean) list.get(0);
        List<String> arrayMsg = (List<String>) list.get(1);
        if (isEnter) {
            if (arrayMsg.contains("Contacts")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(mContext.getResources().getString(R.string.alert_title_note));
                builder.setCancelable(false);
                builder.setMessage(mContext.getResources().getString(R.string.alert_mesg_for_contact_deny));
                builder.setPositiveButton(mContext.getResources().getString(R.string.txt_settings), (dialog, which) -> {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A "package:" URI naming this app makes ACTION_APPLICATION_DETAILS_SETTINGS
                    // open this app's own details page.
                    Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
                    intent.setData(uri);
                    mContext.startActivity(intent);
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // getButton only returns a button after show() has run, so the colour is set after
                // show().
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(mContext, R.color.black));


            } else {
                // List.toString gives "[Camera, Storage]"; removing the brackets leaves "Camera,
                // Storage", which is spliced twice into the message.
                String allString = arrayMsg.toString().replace("[", "").replace("]", "");
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(mContext.getResources().getString(R.string.alert_title_note));
                builder.setCancelable(false);

                builder.setMessage(mContext.getResources().getString(R.string.media_permission_deined) + "You can enable aapoon to access " + allString + " by Tap Setting > Permissions and turn " + allString + " on.");

                builder.setPositiveButton(mContext.getResources().getString(R.string.txt_settings), (dialog, which) -> {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
                    intent.setData(uri);
                    mContext.startActivity(intent);
                });

                // A null listener on "Not now" still dismisses the dialog.
                builder.setNegativeButton(mContext.getResources().getString(R.string.txt_not_now), null);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(mContext, R.color.black));
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(mContext, R.color.black));

            }

        }


    }

    /**
     * use to hide softkeyboard
     *
     * @param activity Activity context
     */
    public static void hideSoftKeyboard(Activity activity) {

        // The token of the decor view's root is the window token, which hideSoftInputFromWindow
        // needs to close the keyboard for the whole activity window. Exceptions, such as a missing
        // window, are printed and swallowed.
        try {
            InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(activity.getWindow().getDecorView().getRootView().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a filled rounded rectangle with a stroke of the given width and colour. The radius
     * goes through a string round trip that equals a plain float conversion: 8 becomes "8.0" and
     * then 8.0f.
     */
    public static GradientDrawable setBackgoundBorder(int width, int radius, int backcolor, int colorcorner) {

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(backcolor);
        gd.setStroke(width, colorcorner);
        String value = "" + (radius + 0.0f);
        gd.setCornerRadius(Float.parseFloat(value));
        return gd;
    }

    /**
     * Builds a filled oval whose stroke uses the fill colour, so the stroke only widens the
     * coloured area and shows no separate border.
     */
    public static GradientDrawable setCircleBackgroundBorder(int stroke, int Background) {

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        gd.setColor(Background);
        gd.setStroke(stroke, Background);
        return gd;
    }

    /**
     * Opens an email composer addressed to support, with the error as subject, device model and OS
     * details in the body and the file attached, when AppUtils.deviceHasGoogleAccount returns
     * true. Otherwise it shows an info dialog instead, and that branch casts the context to
     * Activity, so callers must pass an Activity.
     */
    public static void sendLogToSupportMail(final Context activity, String error, File filePath) {

        if (AppUtils.deviceHasGoogleAccount()) {
            String body = error + "App version info \n34.4 (191) \n\n";
            body = body + "Device info \n Model : " + Build.MANUFACTURER + " " + Build.MODEL + " \n OS : " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("vnd.android.cursor.dir/email");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@chatapp.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, error);
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);
            // The authority must match a FileProvider declared in the manifest as the package name
            // plus ".provider", or getUriForFile throws IllegalArgumentException.
            Uri contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", filePath);
            emailIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            // Grants the receiving mail app temporary read access to the content URI, without
            // which it can't open the attachment.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(emailIntent);
        } else {
            Utilities.customDialogErrorInfo((Activity) activity, activity.getString(R.string.alert_title_note), "");
        }
    }

    /**
     * Formats a byte count with two decimals using 1024-based units. Example: 1536 gives "1.50
     * KB", 512 gives "0.50 KB" and 5242880 gives "5.00 MB". Sizes of 1 TB or more return an empty
     * string. DecimalFormat follows the default locale, so the decimal separator can be a comma.
     */
    public static String getStringSizeLengthFile(long size) {

        DecimalFormat df = new DecimalFormat("0.00");

        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;
        float sizeTb = sizeGb * sizeKb;


        if (size < sizeMb)
            return df.format(size / sizeKb) + " KB";
        else if (size < sizeGb)
            return df.format(size / sizeMb) + " MB";
        else if (size < sizeTb)
            return df.format(size / sizeGb) + " GB";

        return "";
    }

    /**
     * True only when both flags are true; it is used above as a plain logical AND.
     */
    private static boolean funCheckPermissionAddedInArray(boolean isPermissionDenied, boolean result) {
        return isPermissionDenied && result;

    }

    /**
     * Enables or disables every tab view inside the TabLayout's internal strip, which
     * getTabViewGroup finds. Nothing happens when the layout is null, empty or has an unexpected
     * first child.
     */
    public static void enableTabs(TabLayout tl, Boolean trueOrFalse) {

        ViewGroup viewGp = getTabViewGroup(tl);
        if (viewGp == null) {
            return;
        }
        for (int i = 0; i < viewGp.getChildCount(); i++) {
            View view = viewGp.getChildAt(i);
            if (view != null) {
                view.setEnabled(trueOrFalse);
            }
        }
    }

    /**
     * The first child of a TabLayout is the container holding the tab views; anything that is not
     * a ViewGroup yields null.
     */
    private static ViewGroup getTabViewGroup(TabLayout tl) {
        if (tl == null || tl.getChildCount() <= 0) {
            return null;
        }
        View view = tl.getChildAt(0);
        if (view instanceof ViewGroup) {
            return (ViewGroup) view;
        }
        return null;
    }

    // posi == 0 adds hours, otherwise days
    public static long getCalculatedDate(int posi, int days) {
        // Offsets the current time by the given amount; negative values move backwards. Example:
        // posi 0 and days 5 gives now plus five hours, and posi 1 and days 5 gives now plus five
        // days, as epoch milliseconds.
        Calendar cal = Calendar.getInstance();
        if (posi == 0) {
            cal.add(Calendar.HOUR_OF_DAY, days);

        } else {
            cal.add(Calendar.DAY_OF_YEAR, days);
        }
        return cal.getTimeInMillis();
    }

    private static final Pattern urlPattern = Pattern.compile(
            "(?:^|[\\W])((ht|f)tp(s?)://|www\\.)"
                    + "(([\\w\\-]+\\.){1,}?([\\w\\-.~]+/?)*"
                    + "[\\p{Alnum}.,%_=?&#\\-+()\\[\\]$~@!:/{};'])",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    public static String extractLinkFromText(String text) {
        Matcher matcher = urlPattern.matcher(text);
        if (matcher.find()) {
            // start(1) is used instead of start() so the space or punctuation consumed before the
            // prefix is not returned.
            int matchStart = matcher.start(1);
            int matchEnd = matcher.end();
            return text.substring(matchStart, matchEnd);
        }
        return "";

    }


    /**
     * Splits on whitespace and reports true as soon as any single token matches Patterns.WEB_URL
     * in full. An empty input yields one empty token, so the result is false. A link glued to
     * other text without spaces must still match as a whole token.
     */
    public static boolean containsLink(String input) {
        boolean result = false;

        String[] parts = input.split("\\s+");

        for (String item : parts) {
            if (Patterns.WEB_URL.matcher(item).matches()) {
                result = true;
                break;
            }
        }

        return result;
    }

    public static String resolveURL(final String base, final String relative) {
        if (URLUtil.isValidUrl(relative)) return relative;
        URI absolute = null;
        try {
            absolute = new URI(base);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (absolute != null)
            return absolute.resolve(relative).toString();
        return "";
    }

    /**
     * Returns the fallback when str is null, empty, or the text "null" in any letter case;
     * whitespace-only strings are returned as they are.
     */
    public static String notNullString(String str, String returnStr) {
        if (str == null || str.equalsIgnoreCase("null"))
            return returnStr;
        else if (str.equalsIgnoreCase(""))
            return returnStr;
        return str;
    }


    /**
     * Uses the same test as notNullString: null, empty, or "null" in any case count as missing.
     */
    public static boolean checkStringIsNullOrEmpty(String str) {

        if (str == null || str.equalsIgnoreCase("null"))
            return true;
        return str.equalsIgnoreCase("");
    }


    /**
     * True only when the whole string matches youTubeUrlPattern: an optional http or https scheme,
     * an optional "www"-style prefix, then the host pattern and at least one character after a
     * slash. Null, empty and "null" inputs give false.
     */
    public static boolean isYoutubeUrl(String youTubeURl) {
        boolean success;
        String youTubeUrlPattern = "^(http(s)?:\\/\\/)?((w){3}.)?youtu(be|.be)?(\\.com)?\\/.+";
        String answer = notNullString(youTubeURl, "");
        if (!answer.isEmpty() && youTubeURl != null) {

            if (youTubeURl.matches(youTubeUrlPattern)) {
                success = true;
            } else {
                success = false;
            }
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Returns the part of the JID before the first "@", or the JID itself when it has no "@".
     * Example: "12345@host/res" gives "12345". Null, empty or "null" input gives an empty string.
     */
    public static String getJidFromBarePeer(String jid) {
        if (checkStringIsNullOrEmpty(jid))
            return "";

        if (jid.contains("@")) {
            String[] jidArray = jid.split("@");
            return jidArray[0];
        }
        return jid;


    }

    /**
     * Builds an unsaved one-to-one conversation whose name is "User " followed by the index and
     * whose mobile number is the JID itself, with pin and mute off and the last-message time set
     * to now. Persisting it is left to the caller.
     */
    public static RealmConversation createContactDetails(String jid, int i) {
        RealmConversation realmConversation = new RealmConversation(jid);

        realmConversation.setConversationType(1);
        realmConversation.setName("User " + i);
        realmConversation.setIsLoad(1);
        realmConversation.setContactType(2);
        realmConversation.setMobileNumber(jid);
        realmConversation.setPinConversation(false);
        realmConversation.setMuteConversation(false);
        realmConversation.setLastMessageTime(DateTimeUtils.getLongDate());
        return realmConversation;
    }

    /**
     * Builds an unsaved sample image message (bubble type 2) for the given conversation. The
     * stanza id comes from a freshly created Smack Message. Outgoing direction 0 is marked
     * read-sent, and any other direction gets message status 0 instead.
     */
    public static RealmMessage generateImageTestMessage(int messageDirection, String recJid) {
        final org.jivesoftware.smack.packet.Message messageObj = new org.jivesoftware.smack.packet.Message();
        // A new Smack Message generates its own stanza id, which gives the sample a unique id
        // without sending anything.
        String stanzaId = messageObj.getStanzaId();
        RealmMessage realmMessage = new RealmMessage();

        try {
            realmMessage.setConversationJid(recJid);
            realmMessage.setStanzaId(stanzaId);
            realmMessage.setNoOfGroupMemberCount(0);
            realmMessage.setMessageConversationType(1);
            realmMessage.setMessage("");
            realmMessage.setMessageDirection(messageDirection);
            realmMessage.setFileName("http://files.example/TESTFILE/Imag/IMG1.jpg");//filePath
            realmMessage.setFileThumb("http://files.example/TESTFILE/Imag/IMG1.jpg");//thumbNailImage
            realmMessage.setBubbleType(2);
            realmMessage.setMessageTime(DateTimeUtils.getLongDate());
            realmMessage.setDownloadStart(false);
            realmMessage.setLocalFilePath("");
            realmMessage.setRemoteFilePath("http://files.example/TESTFILE/Imag/IMG1.jpg");//downloadImageUrl

            if (messageDirection == 0) {
                realmMessage.setReadSend(true);
            } else {
                realmMessage.setMessageStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return realmMessage;
    }

    /**
     * Builds an unsaved sample video message (bubble type 3) with a remote file path and no local
     * file name or thumbnail. Direction handling matches the image sample.
     */
    public static RealmMessage generateVideoTestMessage(int messageDirection, String recJid) {

        RealmMessage realmMessage = new RealmMessage();

        try {

            final org.jivesoftware.smack.packet.Message messageObj = new org.jivesoftware.smack.packet.Message();
            realmMessage.setConversationJid(recJid);
            realmMessage.setStanzaId(messageObj.getStanzaId());
            realmMessage.setMessageConversationType(1);
            realmMessage.setMessage("");
            realmMessage.setMessageDirection(messageDirection);
            realmMessage.setRemoteFilePath("https://s3.us-east-2.amazonaws.com/okdonemedia/1.mp4");//downloadImageUrl
            realmMessage.setFileName("");//filePath
            realmMessage.setFileThumb("");//thumbNailImage
            realmMessage.setBubbleType(3);
            realmMessage.setNoOfGroupMemberCount(0);
            realmMessage.setMessageTime(DateTimeUtils.getLongDate());
            realmMessage.setDownloadStart(false);

            if (messageDirection == 0) {
                realmMessage.setReadSend(true);
            } else {
                realmMessage.setMessageStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realmMessage;
    }

    /**
     * Builds an unsaved sample document message (bubble type 5) with a file name but no remote
     * path. Direction handling matches the other samples.
     */
    public static RealmMessage generateDocumentTestMessage(int messageDirection, String recJid) {

        RealmMessage realmMessage = new RealmMessage();

        try {

            final org.jivesoftware.smack.packet.Message messageObj = new org.jivesoftware.smack.packet.Message();
            realmMessage.setConversationJid(recJid);
            realmMessage.setStanzaId(messageObj.getStanzaId());
            realmMessage.setMessageConversationType(1);
            realmMessage.setMessage("");
            realmMessage.setMessageDirection(messageDirection);
            realmMessage.setRemoteFilePath("");//downloadImageUrl
            realmMessage.setFileName("TestDocument.pdf");//filePath
            realmMessage.setFileThumb("");//thumbNailImage
            realmMessage.setBubbleType(5);
            realmMessage.setNoOfGroupMemberCount(0);
            realmMessage.setMessageTime(DateTimeUtils.getLongDate());
            realmMessage.setDownloadStart(false);
            if (messageDirection == 0) {
                realmMessage.setReadSend(true);
            } else {
                realmMessage.setMessageStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realmMessage;
    }

    /**
     * Builds an unsaved sample text message (bubble type 1) whose text carries the current
     * formatted date, so repeated samples can be told apart.
     */
    public static RealmMessage generateTestMessageSend(int messageDirection, String jid) {

        RealmMessage realmMessage = new RealmMessage();

        try {

            final org.jivesoftware.smack.packet.Message messageObj = new org.jivesoftware.smack.packet.Message();
            realmMessage.setConversationJid(jid);
            realmMessage.setStanzaId(messageObj.getStanzaId());
            realmMessage.setMessageConversationType(1);
            realmMessage.setMessage("Test @ " + DateTimeUtils.getCurrentDateStringFormate());
            realmMessage.setMessageDirection(messageDirection);
            realmMessage.setBubbleType(1);
            realmMessage.setNoOfGroupMemberCount(0);
            realmMessage.setMessageTime(DateTimeUtils.getLongDate());
            realmMessage.setDownloadStart(false);
            if (messageDirection == 0) {
                realmMessage.setReadSend(true);
            } else {
                realmMessage.setMessageStatus(0);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        return realmMessage;
    }

    /**
     * Returns the string form of a newly generated random UUID.
     */
    public static String getRandomID() {
        return UUID.randomUUID().toString() != null ? UUID.randomUUID().toString() : "";
    }

    /**
     * "Active" only when the application has a connection object and it reports connected;
     * otherwise "Inactive".
     */
    public static String getConnectionStatus() {
        return SocialChainApp.getInstance().getConnection() != null && SocialChainApp.getInstance().getConnection().isConnected() ? "Active" : "Inactive";

    }

    /**
     * True when there is no connection or it isn't connected, so a login is needed; it is the
     * boolean complement of getConnectionStatus.
     */
    public static boolean shouldLogin() {
        if (SocialChainApp.getInstance().getConnection() == null)
            return true;

        return !SocialChainApp.getInstance().getConnection().isConnected();
    }

    /**
     * Percent-decodes a message while keeping a bare "%" and a literal "+". Example: "100%
     * a+b%20c" becomes "100%25 a%2Bb%20c" and then decodes to "100% a+b c". If decoding still
     * fails, the partly escaped string is returned.
     */
    public static String replacer(String replaceMsg) {
        try {

            // A "%" not followed by two hex digits would make URLDecoder throw, so it is first
            // turned into "%25", which decodes back to "%".
            replaceMsg = replaceMsg.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
            // URLDecoder turns "+" into a space, so each plus is escaped to "%2B" first and comes
            // back as "+".
            replaceMsg = replaceMsg.replaceAll("\\+", "%2B");
            replaceMsg = URLDecoder.decode(replaceMsg, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return replaceMsg;
    }


    // Opens vendor-specific auto-start settings screens
    private static void funMiuiAutoStart() {
        // Launches the auto-start management screen for the first manufacturer matched in
        // openAutoStartPermissionPage. FLAG_ACTIVITY_NEW_TASK is required because the activity is
        // started from the application context, not from an Activity.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SocialChainApp.getInstance().startActivity(intent);
    }

    /**
     * Third fallback for the Oppo brand: it uses the package name as the intent action and opens
     * the floating-window list. Failure is only printed.
     */
    private static void funOppoAutoStartThree(String tmpPackeg) {
        try {
            Intent intent = new Intent(tmpPackeg);
            intent.setComponent(new ComponentName(tmpPackeg, "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SocialChainApp.getInstance().startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Second fallback for the Oppo brand, reached when the first component can't be launched; on
     * failure it tries funOppoAutoStartThree with the same package.
     */
    private static void funOppoAutoStartTwo(String tmpPackeg) {
        try {
            Intent intent = new Intent("action.coloros.safecenter.FloatWindowListActivity");
            intent.setComponent(new ComponentName(tmpPackeg, "com.coloros.safecenter.permission.floatwindow.FloatWindowListActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SocialChainApp.getInstance().startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            funOppoAutoStartThree(tmpPackeg);
        }


    }

    /**
     * First attempt for the Oppo brand. Any exception, such as a missing activity, moves on to the
     * next candidate component, so the three Oppo variants are tried in order.
     */
    private static void funOppoAutoStart() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName("com.oppo.safe", "com.oppo.safe.permission.floatwindow.FloatWindowListActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SocialChainApp.getInstance().startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            funOppoAutoStartTwo("com.coloros.safecenter");

        }

    }


    /**
     * First attempt for the Vivo brand; any exception moves on to funVivoAutoStartTwo, which in
     * turn falls back to funVivoAutoStartThree.
     */
    private static void funVivoAutoStart() {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SocialChainApp.getInstance().startActivity(intent);

        } catch (Exception e) {

            funVivoAutoStartTwo();
        }

    }

    private static void funVivoAutoStartTwo() {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SocialChainApp.getInstance().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            funVivoAutoStartThree();
        }


    }

    /**
     * Last fallback for the Vivo brand; it addresses the activity by class name.
     */
    private static void funVivoAutoStartThree() {
        Intent intent = new Intent();
        intent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SocialChainApp.getInstance().startActivity(intent);
    }


    /**
     * Dispatches to the auto-start helper for this device. The first and last two checks use
     * Build.MANUFACTURER and the middle two use Build.BRAND, all compared without regard to case.
     * Devices matching none of the checks get no screen at all.
     */
    public static void openAutoStartPermissionPage() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.equalsIgnoreCase("xiaomi")) {
            funMiuiAutoStart();

        } else if (Build.BRAND.equalsIgnoreCase("Oppo")) {

            funOppoAutoStart();

        } else if (Build.BRAND.equalsIgnoreCase("Vivo")) {

            funVivoAutoStart();

        } else if ("Letv".equalsIgnoreCase(manufacturer)) {

            funLetvAutoStart();

        } else if ("Honor".equalsIgnoreCase(manufacturer)) {

            funHonorAutoStart();

        }


    }

    /**
     * Starts the protected-apps screen only when PackageManager resolves the intent to at least
     * one activity, so devices without it are skipped quietly.
     */
    private static void funHonorAutoStart() {
        try {
            Intent mIntent = new Intent();
            mIntent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!SocialChainApp.getInstance().getPackageManager().queryIntentActivities(mIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty())
                SocialChainApp.getInstance().startActivity(mIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same resolve-before-start guard as funHonorAutoStart, applied to the auto-boot manager
     * screen.
     */
    private static void funLetvAutoStart() {
        try {
            Intent mIntent = new Intent();
            mIntent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!SocialChainApp.getInstance().getPackageManager().queryIntentActivities(mIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty())
                SocialChainApp.getInstance().startActivity(mIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Takes a function name and message but only calls isUserLoggedIn on the preferences manager;
     * the arguments are not stored.
     */
    public static void addLogInStorage(String fun_name, String message) {
        securePrefsManager.isUserLoggedIn();
    }

    /**
     * Fills the view with topic initials. A topic with a space uses getFirstLatterOfString on the
     * space-split words, so "Open Source" gives "OS"; otherwise it shows the first character. Two
     * spaces in a row produce an empty word, which makes getFirstLatterOfString return an empty
     * string.
     */
    public static void funSetTopics(String topic1, TextView txtFirstSubSubTopic) {
        if (topic1.trim().contains(" ")) {
            txtFirstSubSubTopic.setText(ChatUtils.getFirstLatterOfString(topic1.trim().split(" ")));
        } else
            txtFirstSubSubTopic.setText(topic1.trim().isEmpty() ? "" : topic1.trim().substring(0, 1));
    }

    /**
     * Runs the runnable once typing in the field has paused for the given number of milliseconds;
     * debounce drops the earlier events in a burst. Results are observed on the main thread, so
     * the Handler created in onNext binds to the main looper.
     */
    public static void setRxTextViewSearching(EditText etSearch, long milleSecond, Runnable runnable) {
        RxTextView.textChangeEvents(etSearch).debounce(milleSecond, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TextViewTextChangeEvent>() {
                    @Override
                    public void onCompleted() {
                        ChatUtils.printLog("FileCreateDeleteLog", "");
                    }

                    @Override
                    public void onError(Throwable e) {
                        ChatUtils.printLog("FileCreateDeleteLog", "");
                    }

                    @Override
                    public void onNext(TextViewTextChangeEvent textViewTextChangeEvent) {
                        // Posting instead of running directly lets the current text-change
                        // dispatch finish before the search work starts.
                        new Handler().post(runnable);

                    }
                });
    }

    /**
     * Sets up one-way syncing: selecting a tab moves the ViewPager to that tab's position.
     * Unselect and reselect only call printLog.
     */
    public static void setTabSelectedListener(TabLayout tbLayout, ViewPager vpPaget) {
        tbLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                vpPaget.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ChatUtils.printLog("FileCreateDeleteLog", "");
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                ChatUtils.printLog("FileCreateDeleteLog", "");

            }
        });
    }

    /**
     * Installs the framework android.widget.Toolbar with id toolbar as the activity's action bar
     * and shows the Up arrow. The view must exist and be a framework Toolbar. setActionBar throws
     * IllegalStateException if the window's theme already provides an action bar.
     */
    public static void setToolbarGlobal(Activity mActivity) {
        Toolbar toolBar = mActivity.findViewById(R.id.toolbar);
        mActivity.setActionBar(toolBar);
        mActivity.getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Posts the runnable to a Handler on the calling thread's looper after every edit, so it runs
     * once the current edit has completed. This must be called on a thread with a Looper, normally
     * the UI thread.
     */
    public static void funSetEditTextWatcher(EditText etSearch, Runnable runnable) {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                ChatUtils.printLog("FileCreateDeleteLog", "");

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                ChatUtils.printLog("FileCreateDeleteLog", "");

            }

            @Override
            public void afterTextChanged(Editable editable) {
                new Handler().post(runnable);
            }
        });
    }

    /**
     * Splits the trimmed field text on dots, or returns null when the text has no dot.
     */
    private static String[] funGetWebOne(EditText etWebSite) {
        String[] readAzArray = null;
        if (etWebSite.getText().toString().trim().contains(".")) {
            readAzArray = etWebSite.getText().toString().trim().split("\\.");
        }
        return readAzArray;
    }

    private static String funGetWebLink(String[] readAzArray) {
        String finalWebSite = "";
        if (readAzArray != null) {
            finalWebSite = readAzArray[readAzArray.length - 1];
        }
        return finalWebSite;
    }

    /**
     * Keeps the part before the first "/", so "com/path" becomes "com", the bare extension
     * compared against the allowed list.
     */
    private static String funCheckWebSlash(String webs1) {
        if (webs1.toLowerCase().contains("/")) {
            webs1 = webs1.split("/")[0];
        }
        return webs1;
    }

    /**
     * True when any dot-separated segment of the field equals a block-list entry exactly and with
     * the same letter case. Text without a dot is never flagged.
     */
    private static boolean funCheckBedWords(List<String> badList, EditText etWebSite) {
        if (etWebSite.getText().toString().trim().contains(".")) {
            String[] readAzArray = etWebSite.getText().toString().trim().split("\\.");
            for (String bad : readAzArray) {
                if (badList.contains(bad)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean funCheckWebSiteValidation(Activity aActivity, EditText etWebSite1, EditText etWebSite2, EditText etWebSite3) {


        // Allowed top-level extensions come from a string-array resource, so the list can change
        // without code edits.
        List<String> websiteExtantion = new ArrayList<String>(Arrays.asList(aActivity.getResources().getStringArray(R.array.websiteExtantion)));

        String[] readAzArray1 = funGetWebOne(etWebSite1);
        String[] readAzArray2 = funGetWebOne(etWebSite2);
        String[] readAzArray3 = funGetWebOne(etWebSite3);

        // An input without a dot gives an empty extension here, which then fails the allowed-list
        // check.
        String webs1 = funGetWebLink(readAzArray1);
        String webs2 = funGetWebLink(readAzArray2);
        String webs3 = funGetWebLink(readAzArray3);

        webs1 = funCheckWebSlash(webs1);
        webs2 = funCheckWebSlash(webs2);
        webs3 = funCheckWebSlash(webs3);


        String blockContent = "@$$|AssMonkey|Assface|Biatch|BlowJob|CarpetMuncher|Clit|Cock|CockSucker|Ekrem|Ekto|Felcher|Flikker|Fotze|Fu|FudgePacker|Fukah|Fuken|Fukin|Fukk|Fukkah|Fukken|Fukker|Fukkin|Goddamned|Huevon|Kurac|Lesbian|Lezzian|Lipshits|Lipshitz|MothaFucker|MothaFuker|MothaFukkah|MothaFukker|MotherFucker|MotherFukah|MotherFuker|MotherFukkah|MotherFukker|MuthaFucker|MuthaFukah|MuthaFuker|MuthaFukkah|MuthaFukker|Phuc|Phuck|Phuk|Phuker|Phukker|Poonani|Shitty|Shity|Sht|Shyt|Shyte|Shytty|Skanky|Slutty|ahole|amcik|andskota|anus|arschloch|arse|ash0le|ash0les|asholes|ass|assh0le|assh0lez|asshole|assholes|assholz|assrammer|asswipe|ayir|azzhole|b00bs|b17ch|b1tch|bassterds|bastard|bastards|bastardz|basterds|basterdz|bch|bi7ch|bich|bitch|bitches|blowjob|boffing|boiolas|bollock|boobs|breasts|btch|buceta|bullshit|butthole|buttpirate|buttwipe|c0ck|c0cks|c0k|cabron|cawk|cawks|cazzo|chink|chraa|chuj|cipa|clit|clits|cnts|cntz|cock|cockhead|cocks|cocksucker|crap|cum|cunt|cunts|cuntz|d4mn|damn|daygo|dego|dick|dike|dild0|dild0s|dildo|dildos|dilld0|dilld0s|dirsa|dominatricks|dominatrics|dominatrix|dupa|dyke|dziwka|ejackulate|ejakulate|enculer|enema|faen|fag|fag1t|faget|fagg1t|faggit|faggot|fagit|fags|fagz|faig|faigs|fanculo|fanny|fart|fatass|fcuk|feces|feg|ficken|fitt|flipping|foreskin|fuchah|fuck|fucka|fucker|fuckin|fucking|fucks|fuk|fukah|fuker|fukka|fukkah|fukker|futkretzn|fux0r|g00k|gay|gaybor|gayboy|gaygirl|gays|gayz|gook|guiena|h00r|h0ar|h0r|h0re|h4x0r|hell|hells|helvete|hoar|hoer|honkey|hoor|hoore|hore|hui|injun|jackoff|jap|japs|jerkoff|jisim|jism|jiss|jizm|jizz|kanker|kawk|kike|klootzak|knob|knobs|knobz|knulle|kraut|kuk|kuksuger|kunt|kunts|kuntz|kurwa|kusi|kyrpa|l3i+ch|l3itch|lesbian|lesbo|mamhoon|masochist|masokist|massterbait|masstrbait|masstrbate|masterbaiter|masterbat|masterbat3|masterbate|masterbates|masturbat|masturbate|merd|mibun|mofo|monkleigh|motha|motherfucker|mouliewop|muie|mulkku|muschi|mutha|n1gr|nastt|nasty|nazi|nazis|nepesaurio|nigga|niggas|nigger|nigur|niiger|niigr|nutsack|orafis|orgasim|orgasm|orgasum|oriface|orifice|orifiss|orospu|p0rn|packi|packie|packy|paki|pakie|paky|paska|pecker|peeenus|peeenusss|peenus|peinus|pen1s|penas|penis|penisbreath|penus|penuus|perse|phuck|picka|pierdol|pillu|pimmel|pimpis|piss|pizda|polac|polack|polak|poontsee|poop|porn|pr0n|pr1c|pr1ck|pr1k|preteen|pula|pule|pusse|pussee|pussy|puta|puto|puuke|puuker|qahbeh|queef|queer|queers|queerz|qweers|qweerz|qweir|rautenberg|recktum|rectum|retard|s.o.b.|sadist|scank|schaffer|scheiss|schlampe|schlong|schmuck|screw|screwing|scrotum|semen|sex|sexx|sexxx|sexy|sh1t|sh1ter|sh1ts|sh1tter|sh1tz|sharmuta|sharmute|shemale|shin|shipal|shit|shits|shitt|shitter|shitz|shiz|skanck|skank|skankee|skankey|skanks|skrib|slut|sluts|slutz|smut|sonofabitch|sx|teets|teez|testical|testicle|tit|tits|titt|turd|va1jina|vag1na|vagiina|vagina|vaj1na|vajina|vullva|vulva|w00se|w0p|wank|wh00r|wh0re|whoar|whore|xrated|xxx";
        // The pipe-separated block list becomes exact tokens; funCheckBedWords compares whole
        // segments, so a blocked word inside a longer segment doesn't match.
        List<String> badList = new ArrayList<String>(Arrays.asList(blockContent.split("\\|")));
        boolean isContainBadWord1 = funCheckBedWords(badList, etWebSite1);
        boolean isContainBadWord2 = funCheckBedWords(badList, etWebSite2);
        boolean isContainBadWord3 = funCheckBedWords(badList, etWebSite3);

        // The pattern allows an optional scheme and "www" prefix, and a negative lookahead rejects
        // a second scheme or "www" later in the text. Then come a host label, one or more
        // dot-letter parts, optional slash segments of word characters or "#", and an optional
        // final segment with a query string of key=value pairs.
        if (etWebSite1.getText().toString().trim().length() > 0
                && (!websiteExtantion.contains(webs1) || !etWebSite1.getText().toString().trim().matches("^((ftp|http|https):\\/\\/)?(www.)?(?!.*(ftp|http|https|www.))[a-zA-Z0-9_-]+(\\.[a-zA-Z]+)+((\\/)[\\w#]+)*(\\/\\w+\\?[a-zA-Z0-9_]+=\\w+(&[a-zA-Z0-9_]+=\\w+)*)?$")
                || isContainBadWord1)) {
            // A blocked word gets its own message; any other failure gets a generic message naming
            // the field.
            Toast.makeText(aActivity, isContainBadWord1 ? aActivity.getResources().getString(R.string.msgBadWord) : "Please enter a valid website 1", Toast.LENGTH_SHORT).show();
            return false;
        } else if (etWebSite2.getText().toString().trim().length() > 0
                && (!websiteExtantion.contains(webs2) || !etWebSite2.getText().toString().trim().matches("^((ftp|http|https):\\/\\/)?(www.)?(?!.*(ftp|http|https|www.))[a-zA-Z0-9_-]+(\\.[a-zA-Z]+)+((\\/)[\\w#]+)*(\\/\\w+\\?[a-zA-Z0-9_]+=\\w+(&[a-zA-Z0-9_]+=\\w+)*)?$")
                || isContainBadWord2)) {
            Toast.makeText(aActivity, isContainBadWord2 ? aActivity.getResources().getString(R.string.msgBadWord) : "Please enter a valid website 2", Toast.LENGTH_SHORT).show();
            return false;
        } else if (etWebSite3.getText().toString().trim().length() > 0
                && (!websiteExtantion.contains(webs3) || !etWebSite3.getText().toString().trim().matches("^((ftp|http|https):\\/\\/)?(www.)?(?!.*(ftp|http|https|www.))[a-zA-Z0-9_-]+(\\.[a-zA-Z]+)+((\\/)[\\w#]+)*(\\/\\w+\\?[a-zA-Z0-9_]+=\\w+(&[a-zA-Z0-9_]+=\\w+)*)?$") || isContainBadWord3)) {
            Toast.makeText(aActivity, isContainBadWord3 ? aActivity.getResources().getString(R.string.msgBadWord) : "Please enter a valid website 3", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!etWebSite1.getText().toString().trim().isEmpty()
                && (etWebSite1.getText().toString().trim().equalsIgnoreCase(etWebSite2.getText().toString().trim())
                || etWebSite1.getText().toString().trim().equalsIgnoreCase(etWebSite3.getText().toString().trim()))) {
            Toast.makeText(aActivity, aActivity.getResources().getString(R.string.msgUniqueWebsite), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!etWebSite2.getText().toString().trim().isEmpty()
                && (etWebSite2.getText().toString().trim().equalsIgnoreCase(etWebSite3.getText().toString().trim())
                || etWebSite2.getText().toString().trim().equalsIgnoreCase(etWebSite1.getText().toString().trim()))) {
            Toast.makeText(aActivity, aActivity.getResources().getString(R.string.msgUniqueWebsite), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!etWebSite3.getText().toString().trim().isEmpty()
                && (etWebSite3.getText().toString().trim().equalsIgnoreCase(etWebSite1.getText().toString().trim())
                || etWebSite3.getText().toString().trim().equalsIgnoreCase(etWebSite2.getText().toString().trim()))) {
            Toast.makeText(aActivity, aActivity.getResources().getString(R.string.msgUniqueWebsite), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reacts to the filter switch. When on, it shows the activate label and delegates to
     * funFilterTurnOn. When off, it shows the deactivate label, clears filterApply in a
     * transaction if the Realm object is still valid, and toasts. The Realm must belong to the
     * calling thread, as executeTransaction requires.
     */
    public static void funChangeFilterSwitch(Realm mRealm, RealmConversation realmConversation, SwitchButton switchFilter, TextView tvSwitchName, int isEdit, int mAdapterSize) {


        if (switchFilter.isChecked()) {
            tvSwitchName.setText(SocialChainApp.getInstance().getResources().getString(R.string.txtActivate));
            funFilterTurnOn(mRealm, realmConversation, isEdit, mAdapterSize);

        } else {
            tvSwitchName.setText(SocialChainApp.getInstance().getResources().getString(R.string.txtDeactivate));
            if (DBUtils.checkRealmObjectValid(realmConversation))
                mRealm.executeTransaction(realm -> realmConversation.setFilterApply(false));

            Toast.makeText(SocialChainApp.getInstance(), SocialChainApp.getInstance().getResources().getString(R.string.msgFilterOff), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets filterApply to true only when the object is valid and both the filter member count and
     * the member list are non-empty. The "on" toast depends only on isEdit being 0 and the adapter
     * having items, so it can show even when the flag was not set.
     */
    private static void funFilterTurnOn(Realm mRealm, RealmConversation realmConversation, int isEdit, int mAdapterSize) {

        if ((DBUtils.checkRealmObjectValid(realmConversation) && !realmConversation.getFilterMemberCount().isEmpty() && !realmConversation.getFilterMember().isEmpty())) {
            mRealm.executeTransaction(realm -> realmConversation.setFilterApply(true));
        }

        if (isEdit == 0 && mAdapterSize > 0) {
            Toast.makeText(SocialChainApp.getInstance(), SocialChainApp.getInstance().getString(R.string.msgFilterOn), Toast.LENGTH_SHORT).show();
        }


    }

    /*---------------Exit/Finish activity---------------*/
    public static void exitActivity(Activity activity) {
        // Null-safe finish; any exception is passed to printLog instead of propagating.
        if (activity != null)
            try {
                activity.finish();
            } catch (Exception e) {
                ChatUtils.printLog("FileCreateDeleteLog", "" + e.getLocalizedMessage());
            }
    }

    /**
     * Copies the stored filter flag into the switch and label. When the conversation object is no
     * longer valid, the activity is finished instead. Boolean.TRUE.equals treats a null flag as
     * off for the label.
     */
    public static void funUpdateSwitchFilter(Activity mActivity, RealmConversation realmConversation, SwitchButton switchFilter, TextView tvSwitchName) {
        if (DBUtils.checkRealmObjectValid(realmConversation)) {
            switchFilter.setChecked(realmConversation.getFilterApply());
            if (Boolean.TRUE.equals(realmConversation.getFilterApply())) {
                tvSwitchName.setText(SocialChainApp.getInstance().getResources().getString(R.string.txtActivate));
            } else
                tvSwitchName.setText(SocialChainApp.getInstance().getResources().getString(R.string.txtDeactivate));
        } else
            ChatUtils.exitActivity(mActivity);
    }

    /**
     * Builds the welcome text by appending a fixed phrase to the given name.
     */
    public static String getWelComeMessage(String name) {
        return name + " is on Aapoon!";
    }

    /**
     * Opens NewCircleMapActivity with the post id and a copy of the chat list, then finishes the
     * current activity. The list is copied into an ArrayList so putExtra takes the Serializable
     * overload, which means ChatData must be serializable for the intent to be delivered.
     */
    public static void funOpenCircleMapPostLevel(Activity activity, String post_ID, List<ChatData> mListChat) {
        Intent intent = new Intent(activity, NewCircleMapActivity.class);
        intent.putExtra("ARGS_SERVER_CIRCLE_ID", post_ID);
        intent.putExtra("ARGS_POST_MESSAGE", new ArrayList<>(mListChat));
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Returns the media duration in milliseconds as text, read from the content or file URI. Any
     * failure returns "0". extractMetadata returns null when the source stores no duration. The
     * retriever is released in finally on both paths.
     */
    public static String funGetAudioDuration(Context mContext, String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(mContext, Uri.parse(path));
            return mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Formats milliseconds as [HH:]MM:SS, showing hours only when non-zero and zero-padding each
     * part to two digits. Example: 3725000 gives hours 1, minutes 2, seconds 5 and so "01:02:05";
     * 65000 gives "01:05"; 36000000 gives "10:00:00". A negative input returns "0" rather than
     * "00:00".
     */
    public static String funGetAudioDuration(int duration) {
        StringBuilder finalTimerString = new StringBuilder();
        try {
            if (duration < 0) {
                return String.valueOf(0);
            }

            // Convert total duration into time
            int hours = (duration / 1000) / 3600;
            // Minutes and seconds are taken modulo 60, so the larger units above absorb the
            // overflow.
            int minutes = ((duration / 1000) / 60) % 60;
            int seconds = (duration / 1000) % 60;

            // Add hours if there
            if (hours > 0 && hours < 10) {
                finalTimerString.append("0").append(hours).append(":");
            } else if (hours > 0) {
                finalTimerString.append(hours).append(":");
            }

            // Prepending 0 to minutes if it is one digit
            if (minutes < 10) {
                finalTimerString.append("0").append(minutes).append(":");
            } else {
                finalTimerString.append(minutes).append(":");
            }

            // Prepending 0 to seconds if it is one digit
            if (seconds < 10) {
                finalTimerString.append("0").append(seconds);
            } else {
                finalTimerString.append(seconds);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalTimerString.toString().isEmpty() ? "00:00" : finalTimerString.toString();
    }

    /**
     * Opens the system contact-insert screen with the JID prefilled as phone number. The result
     * comes back to the activity's onActivityResult under RequestTypeCode.ADD_CONTACT_INTO_BOOK.
     */
    public static void addContactIntoBook(Activity activity, String jid) {

        Intent intent = new Intent(Intent.ACTION_INSERT);

        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

        // Build.VERSION.SDK is the API level as a string. The "finishActivityOnSaveCompleted"
        // extra asks the contacts app to return to the caller once saving is done.
        if (Integer.valueOf(android.os.Build.VERSION.SDK) > Build.VERSION_CODES.ICE_CREAM_SANDWICH)

            intent.putExtra("finishActivityOnSaveCompleted", true);

        intent.putExtra(ContactsContract.Intents.Insert.PHONE, jid);

        activity.startActivityForResult(intent, RequestTypeCode.ADD_CONTACT_INTO_BOOK);
    }

    /**
     * Subscribes to or unsubscribes from the topic named by the JID plus "-android". Subscribe
     * results, success or failure, are stored on the conversation through
     * funUpdateSubscribeTopicValue. Unsubscribe results are only passed to printLog. Both calls
     * are asynchronous, so the method returns before the outcome is known.
     */
    public static void subscribeOrUnsubscribeFirebase(String jid, boolean isSubscrive) {
        if (isSubscrive) {
            FirebaseMessaging.getInstance().subscribeToTopic(jid + "-android").addOnFailureListener(e -> {
                funUpdateSubscribeTopicValue(jid, false);
            }).addOnSuccessListener(aVoid -> {
                funUpdateSubscribeTopicValue(jid, true);
            });
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(jid + "-android").addOnFailureListener(e -> {
                ChatUtils.printLog("qq", "Unsubscribe --> Jid : " + jid + " | Exception : " + e.getLocalizedMessage());
            }).addOnSuccessListener(aVoid -> {
                ChatUtils.printLog("qq", "Unsubscribe --> Jid : " + jid);
            });
        }
    }

    /**
     * Writes the subscribe flag on a new low-priority thread. synchronized only covers creating
     * the thread, not the write. Realm instances are confined to the thread that opens them, so
     * the thread opens its own instance under a random name and closes it in finally.
     */
    private static synchronized void funUpdateSubscribeTopicValue(String jid, boolean isSubscrive) {
        Thread _thread = new Thread(() -> {
            Realm mRealm = null;
            String threadName = UUID.randomUUID().toString();
            try {
                mRealm = RealmUtils.getInstance(threadName, SocialChainApp.getInstance().getClass().getName());
                RealmConversation realmConversation = ConversationApi.getConversation(mRealm, jid);
                // If the instance is already inside a transaction, executeTransaction would throw,
                // so the setter is called directly.
                if (mRealm.isInTransaction()) {
                    realmConversation.setSubscribe(isSubscrive);
                } else {
                    mRealm.executeTransaction(realm -> realmConversation.setSubscribe(isSubscrive));
                }


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mRealm != null)
                    RealmUtils.closeInstance(mRealm, threadName, SocialChainApp.getInstance().getClass().getName());
            }
        });
        _thread.setPriority(Thread.MIN_PRIORITY);
        _thread.start();
    }

    /**
     * Parses each element with Integer.parseInt in order. Example: {"3", "10"} gives [3, 10]. A
     * non-numeric element throws NumberFormatException to the caller.
     */
    public static Integer[] convertStringArrayToIntArray(String[] values) {
        Integer[] result = new Integer[values.length];

        for (int i = 0; i < values.length; i++)
            result[i] = Integer.parseInt(values[i]);
        return result;
    }

    public static void printLog(String name, String message) {
    }

    /**
     * Shows the "under review" toast only when all three hold: the conversation is a group,
     * moderation is on, and the role is listed in RoleType.ModerationRole.
     */
    public static void funShowToastForModeration(Context mContext, int _conversionType, int _isModeration, int _role) {

        if (_conversionType == ConversationType.GROUP && _isModeration == Constant.MODERATION_ON && Arrays.asList(RoleType.ModerationRole).contains(_role)) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.msgYourMsgUnderReview), Toast.LENGTH_SHORT).show();
        }
    }

    public static Spanned getHtmlAdminCanPost() {

        // The HTML colours and bolds the word "admin"; Html.fromHtml turns the tags into spans.
        String adminText = "Only <font color='#E25630'><b>admin</b></font> can post";

        // The two-argument fromHtml exists from API 24; older devices use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            return Html.fromHtml(adminText, Html.FROM_HTML_MODE_COMPACT); // for 24 api and more
        } else {

            return Html.fromHtml(adminText);//for less than 24 api
        }
    }

    /**
     * Scans running services for one whose class name equals the given class. From API 26
     * getRunningServices reports only the caller's own services, which is enough for checking this
     * app's service.
     */
    public static boolean isXmppServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) SocialChainApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends trimmed text by queuing a ChatMessageJob, and separately queues an
     * UpdateContactListReadJob for the recipient. Blank or whitespace-only text sends nothing. The
     * isPostLevel argument is not read. Exceptions, including a null message, are printed and
     * swallowed.
     */
    public static void sendMessage(String smg, boolean isPostLevel, String recJID, int convType) {
        try {
            if (!smg.trim().isEmpty()) {

                // The own JID fills two sender fields of ChatData, next to a new message id and
                // the current time.
                ChatData chatData = new ChatData(ChatUtils.getCurrentTime(), AppUtils.getNewMsgID(), smg.trim(), 1, SocialChainApp.getMyOriginalJid(), SocialChainApp.getMyOriginalJid(), recJID, 1, convType);
                SocialChainApp.getMainJobManager().addJobInBackground(new ChatMessageJob(chatData));
                SocialChainApp.getMiscJobManager().addJobInBackground(new UpdateContactListReadJob(recJID, convType));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds a read more / show less toggle for texts longer than lengthSeek. Each click swaps a
     * LengthFilter on the message view: any shown length other than lengthSeek collapses to
     * lengthSeek characters, and exactly lengthSeek expands to the full text. Example with
     * lengthSeek 200 and a 500-character message: shown at 500, a click cuts it to 200; the next
     * click restores 500 and shows "show less".
     */
    public static void funReadMoreTextChat(TextView mTxtReadMore, TextView txtMsg, String reverseMsg, int lengthSeek) {
        // The toggle starts hidden with the "read more" label, so a reused view does not keep an
        // earlier message's state.
        mTxtReadMore.setVisibility(View.GONE);
        mTxtReadMore.setText(R.string.read_more);

        if (reverseMsg.length() > lengthSeek) {

            mTxtReadMore.setVisibility(View.VISIBLE);

            mTxtReadMore.setOnClickListener(view -> {

                if (txtMsg.getText().length() != lengthSeek) {


                    // LengthFilter cuts text set afterwards, so setText then shows only the first
                    // lengthSeek characters.
                    txtMsg.setFilters(new InputFilter[]{new InputFilter.LengthFilter(lengthSeek)});
                    txtMsg.setText(reverseMsg);
                    mTxtReadMore.setText(R.string.read_more);
                } else {
                    txtMsg.setFilters(new InputFilter[]{new InputFilter.LengthFilter(reverseMsg.length())});
                    txtMsg.setText(reverseMsg);
                    mTxtReadMore.setText(R.string.show_less);
                }

            });

        } else {
            mTxtReadMore.setVisibility(View.GONE);

        }

    }

    /**
     * Background check of whether the device's phone contacts already hold the receiver's number.
     * The result is then shown as an info dialog, or the contact-insert screen opens when no match
     * is found.
     */
    public static class CheckContactExistRefreshTask extends AsyncTaskThread<Void, Boolean> {

        private final String receiver_jid;
        private Activity activity;

        public CheckContactExistRefreshTask(Activity activity, String receiver_jid) {
            this.receiver_jid = receiver_jid;
            this.activity = activity;

        }

        @Override
        public Boolean doInBackground(Void... voids) {

            try {

                // A null receiver skips the scan and reports false, so onPostExecute opens the
                // insert screen with a null number.
                if (receiver_jid != null) {
                    ContentResolver cr = activity.getContentResolver();

                    // Reads every phone-number row. Without contact permission the query throws,
                    // the outer catch prints it, and the result is false.
                    try (Cursor curContacts = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null)) {
                        while (curContacts.moveToNext()) {
                            String mobileNumber = curContacts.getString(curContacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            // Removes everything except ASCII letters and digits. Example: "+1
                            // 555-123-4567" becomes "15551234567", which matches a receiver of
                            // "15551234567".
                            String contactNo = mobileNumber.replaceAll("[^A-Za-z0-9]", "");
                            // Numbers of 8 characters or fewer are skipped, which cuts down false
                            // matches from short strings in the two-way containment test below.
                            if (contactNo.length() > 8) {

                                if (receiver_jid.contains(contactNo) || contactNo.contains(receiver_jid))
                                    return true;
                            }

                        }
                    }

                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;

        }

        @Override
        public void onPostExecute(Boolean isContactExist) {
            // Runs after doInBackground finishes. A match shows a note that the contact is already
            // listed; otherwise the add-contact screen opens for the receiver.
            if (isContactExist)
                Utilities.customDialogErrorInfo(activity, activity.getResources().getString(R.string.alert_title_note), activity.getResources().getString(R.string.contactExistinContactList));
            else
                addContactIntoBook(activity, receiver_jid);
        }
    }
}
