package go.socialchains.app.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.gdacciaro.iOSDialog.iOSDialogBuilder;

import go.socialchains.app.BuildConfig;
import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.manager.PrefManager;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.views.ApplicationNavigation;
import go.socialchains.app.views.dialogue.AccessDeniedDialogue;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;
import io.reactivex.ObservableEmitter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens: the common dialogs and the one shared progress dialog,
 * network checks, verification and country checks read from the stored profile, phone number,
 * URL, date, bitmap and media helpers, and a few flags and selections that live as long as the
 * process.
 */
public class Utilities {

    private static final String TAG = "Utilities";

    /**
     * The one progress dialog shared by every screen. Null when none has been shown or after
     * dismissProgress; callers check isShowing() before opening another one.
     */
    public static Dialog custDailog;

    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Callers ask for the camera output file more than once while building one capture intent,
     * so a file that was handed out a moment ago and has not been written yet is handed out
     * again.
     */
    private static final long OUTPUT_FILE_REUSE_WINDOW = 10 * 1000;
    private static final String CAMERA_IMAGE_FOLDER = "Chatapp_Image";

    private static final String YOUTUBE_VIDEO_ID_PATTERN = "(?<=watch\\?v=|/videos/|embed/|youtu\\.be/|/v/|/e/|/shorts/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%2F|youtu\\.be%2F|%2Fv%2F)[^#&?\\n/ ]*";
    private static final Pattern URL_PATTERN = Pattern.compile(
            "((https?|ftp)://|www\\.)[\\w\\-]+(\\.[\\w\\-]+)+([\\w\\-.,@?^=%&:/~+#!$*'()\\[\\];]*[\\w\\-@?^=%&/~+#])?",
            Pattern.CASE_INSENSITIVE);

    /**
     * Open screens by simple class name. Several instances of one screen can be open at once, so
     * each name keeps a list; the references are weak so finished screens can be collected.
     */
    private static final Map<String, List<WeakReference<Activity>>> openActivities = new HashMap<>();

    /**
     * Members picked in the add-member screens, and their jids normalised with
     * AppUtils.getValidJid. The two lists are kept in step by the callers.
     */
    private static final List<RealmConversation> selectedMemberArray = Collections.synchronizedList(new ArrayList<>());
    private static final List<String> selectedMemberJidArray = Collections.synchronizedList(new ArrayList<>());

    private static volatile boolean isConnecting = false;
    private static volatile boolean isFilterUpdate = false;
    private static volatile boolean isSwipeItem = true;
    private static volatile int chatTabPosition = 0;
    private static String sameMultiForward = "";
    private static String referalLink = "";
    private static String inviteLinkFromLogin = "";
    private static WeakReference<FragmentManager> supportFm = new WeakReference<>(null);
    private static View viewInfoMsg;

    private static File lastOutputMediaFile;
    private static int lastOutputMediaType;
    private static long lastOutputMediaTime;

    private Utilities() {
    }

    /* ********************************************************************************************
     * Dialogs
     * *******************************************************************************************/

    /**
     * Non-cancelable information dialog with a title, a message and one OK button. Nothing is
     * shown for a null or finishing context; any failure is only printed.
     */
    public static void customDialog(String title, String message, Context context) {
        try {
            if (context == null || isContextFinishing(context)) {
                return;
            }
            Typeface dialogueFont = ResourcesCompat.getFont(context, R.font.noir_pro_light);
            new iOSDialogBuilder(context)
                    .setTitle(title)
                    .setFont(dialogueFont)
                    .setSubtitle(message)
                    .setCancelable(false)
                    .setPositiveListener("OK", dialog -> dialog.dismiss())
                    .build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same dialog as customDialog, for error and information messages raised by an activity.
     */
    public static void customDialogErrorInfo(Activity activity, String title, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        customDialog(title, message, activity);
    }

    /**
     * Message-only dialog: no "Alert" title, just the message and an OK button.
     */
    public static void customDialogWithoutAlert(String message, Context context) {
        try {
            if (context == null || isContextFinishing(context)) {
                return;
            }
            Typeface dialogueFont = ResourcesCompat.getFont(context, R.font.noir_pro_light);
            new iOSDialogBuilder(context)
                    .setFont(dialogueFont)
                    .setSubtitle(message)
                    .setCancelable(false)
                    .setPositiveListener("OK", dialog -> dialog.dismiss())
                    .build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown from the onError of an API call: a network failure (or no connection at all) gets the
     * no-internet message, anything else the generic "something went wrong" one.
     */
    public static void showInternetConnectionErrorDialog(Activity activity, Throwable throwable) {
        try {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (throwable != null) {
                Log.e(TAG, "API error", throwable);
            }
            String message = (isNetworkError(throwable) || !isConnectedToInternet())
                    ? activity.getString(R.string.internetConnectionNotAvailable)
                    : activity.getString(R.string.alert_something_want_wrong);
            customDialogErrorInfo(activity, activity.getString(R.string.alert_title_note), message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells a user without the needed verification level to verify; the dialog's "Verify Me"
     * button opens the next verification step.
     */
    public static void setAlertForVerifyMe(Context context) {
        try {
            if (context == null) {
                return;
            }
            AccessDeniedDialogue.getInstance().showAccessDeniedDialogue(context,
                    context.getString(R.string.limitedUserAccessMsg));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the shared, non-cancelable progress dialog, replacing one that is still showing.
     */
    public static void showProgress(Context context) {
        dismissProgress();
        try {
            if (context == null || isContextFinishing(context)) {
                return;
            }
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            dialog.setContentView(progressBar);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            custDailog = dialog;
            dialog.show();
        } catch (Exception e) {
            // For example a BadTokenException when the window is already gone.
            e.printStackTrace();
            custDailog = null;
        }
    }

    public static void dismissProgress() {
        try {
            if (custDailog != null && custDailog.isShowing()) {
                custDailog.dismiss();
            }
        } catch (Exception e) {
            // The dialog's window may already be detached when its activity was destroyed.
            e.printStackTrace();
        } finally {
            custDailog = null;
        }
    }

    public static boolean isProgressShowing() {
        return custDailog != null && custDailog.isShowing();
    }

    /* ********************************************************************************************
     * Network
     * *******************************************************************************************/

    /**
     * Whether the device has a connected network. Fast, no traffic is sent.
     */
    public static boolean isConnectedToInternet() {
        return NetwotkUtil.getInstnace().isNetworkConnected();
    }

    /**
     * Whether the API host can be resolved within timeOut milliseconds, which needs a working
     * connection, not just a network. Blocks the caller for at most timeOut milliseconds.
     */
    public static boolean internetConnectionAvailable(int timeOut) {
        if (!isConnectedToInternet()) {
            return false;
        }
        InetAddress inetAddress = null;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            final String host = Uri.parse(BuildConfig.API).getHost();
            Future<InetAddress> future = executor.submit(() -> InetAddress.getByName(host));
            inetAddress = future.get(timeOut, TimeUnit.MILLISECONDS);
            future.cancel(true);
        } catch (Exception e) {
            // Timeout, unknown host or interruption all count as no connection.
            Log.d(TAG, "internetConnectionAvailable: " + e);
        } finally {
            executor.shutdownNow();
        }
        return inetAddress != null && !inetAddress.toString().isEmpty();
    }

    /**
     * False once the subscriber has disposed, so emitting would be pointless or throw.
     */
    public static <T> boolean checkEmitterNotDispose(ObservableEmitter<T> emitter) {
        return emitter != null && !emitter.isDisposed();
    }

    /* ********************************************************************************************
     * Open screens
     * *******************************************************************************************/

    /**
     * Records an open screen under a name, so closeAllScreens and checkExistActivity can find it.
     */
    public static void addActivities(String activityName, Activity activity) {
        if (activityName == null || activity == null) {
            return;
        }
        synchronized (openActivities) {
            List<WeakReference<Activity>> list = openActivities.get(activityName);
            if (list == null) {
                list = new ArrayList<>();
                openActivities.put(activityName, list);
            }
            removeDeadActivities(list);
            for (WeakReference<Activity> reference : list) {
                if (reference.get() == activity) {
                    return;
                }
            }
            list.add(new WeakReference<>(activity));
        }
    }

    /**
     * Finishes every open instance of the named screen and forgets them.
     */
    public static void closeAllScreens(String activityName) {
        if (activityName == null) {
            return;
        }
        List<WeakReference<Activity>> list;
        synchronized (openActivities) {
            list = openActivities.remove(activityName);
        }
        if (list == null) {
            return;
        }
        for (WeakReference<Activity> reference : list) {
            Activity activity = reference.get();
            try {
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Whether an instance of the named screen is still open (not finishing or destroyed).
     */
    public static boolean checkExistActivity(String activityName) {
        if (activityName == null) {
            return false;
        }
        synchronized (openActivities) {
            List<WeakReference<Activity>> list = openActivities.get(activityName);
            if (list == null) {
                return false;
            }
            removeDeadActivities(list);
            return !list.isEmpty();
        }
    }

    private static void removeDeadActivities(List<WeakReference<Activity>> list) {
        Iterator<WeakReference<Activity>> iterator = list.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next().get();
            if (activity == null || activity.isFinishing()
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                iterator.remove();
            }
        }
    }

    /* ********************************************************************************************
     * Verification level, read from the stored profile
     * *******************************************************************************************/

    /**
     * Profile type "completed": the user finished the full verification.
     */
    public static boolean isUserFullyVerified(Context context) {
        return Constant.USER_PROFILE_COMPLETED.equals(getUserProfileType(context));
    }

    /**
     * Profile type "basic": the user finished the basic verification only.
     */
    public static boolean isUserBasicyVerified(Context context) {
        return Constant.USER_PROFILE_BASIC.equals(getUserProfileType(context));
    }

    /**
     * Full access means a basic or a fully verified profile; any other user has limited access.
     */
    public static boolean isUserHasFullAcess(Context context) {
        return isUserFullyVerified(context) || isUserBasicyVerified(context);
    }

    public static boolean isPhoneNumberVerified(Context context) {
        return Constant.T_TRUE.equals(getPref(context, Constant.IS_PHONE_VERIFIED));
    }

    public static boolean isSecureQRCode(Context context) {
        return Constant.T_TRUE.equals(getPref(context, Constant.IS_SECURE_QRCODE));
    }

    /**
     * A stored field needs a proof document to change once it has a value and the details were
     * verified: full verification, a scanned ID, or a verified photo ID with updated account
     * details. An empty field can always be filled in.
     */
    public static boolean isProofsRequired(String value, Context context) {
        if (TextUtils.isEmpty(value) || value.trim().isEmpty()) {
            return false;
        }
        boolean isBarcodeRead = Constant.T_TRUE.equals(getPref(context, Constant.IS_BARCODE_READ));
        boolean isPhotoIdVerified = Constant.T_TRUE.equals(getPref(context, Constant.IS_PHOTO_ID_VERIFIED));
        boolean isAccountDetailsUpdated = Constant.T_TRUE.equals(getPref(context, Constant.IS_ACCOUNT_DETAILS_UPDATED));
        return isUserFullyVerified(context) || isBarcodeRead || (isPhotoIdVerified && isAccountDetailsUpdated);
    }

    /* ********************************************************************************************
     * Country of the user, from the stored ISO code (two or three letters)
     * *******************************************************************************************/

    public static boolean isIndia(Context context) {
        String countryIso = getCountryIso(context);
        if (countryIso.isEmpty()) {
            return "91".equals(getPref(context, Constant.COUNTRY_CODE));
        }
        return countryIso.equals("IN") || countryIso.equals("IND");
    }

    public static boolean isUsa(Context context) {
        String countryIso = getCountryIso(context);
        return countryIso.equals("US") || countryIso.equals("USA");
    }

    public static boolean isCanada(Context context) {
        String countryIso = getCountryIso(context);
        return countryIso.equals("CA") || countryIso.equals("CAN");
    }

    public static boolean isUsaOrCanada(Context context) {
        return isUsa(context) || isCanada(context);
    }

    public static boolean isAustralia(Context context) {
        String countryIso = getCountryIso(context);
        if (countryIso.isEmpty()) {
            return "61".equals(getPref(context, Constant.COUNTRY_CODE));
        }
        return countryIso.equals("AU") || countryIso.equals("AUS");
    }

    /**
     * An Indian user whose Aadhaar has already been scanned.
     */
    public static boolean isIndiaAndScanned(Context context) {
        return isIndia(context) && Constant.T_TRUE.equals(getPref(context, Constant.IS_BARCODE_READ));
    }

    /**
     * The ID scanner reads the Aadhaar QR code (India) and the driver's licence barcode (USA and
     * Canada); users elsewhere enter their details by hand.
     */
    public static boolean isAllowedToScanGovernamentId(Context context) {
        return isIndia(context) || isUsaOrCanada(context);
    }

    /**
     * Scanning also needs a camera: the barcode reader decodes a photo that the camera takes.
     */
    public static boolean isDocumentScanningAvailable(Context context) {
        if (!isAllowedToScanGovernamentId(context)) {
            return false;
        }
        try {
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /* ********************************************************************************************
     * Validation and phone numbers
     * *******************************************************************************************/

    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Checks the number against the numbering plan of the dialling code, e.g. "91" and
     * "9876543210". Without a code only the length is checked.
     */
    public static boolean isMobileNumberValid(String countryCode, String mobileNumber) {
        String number = ChatUtils.getOnlyNumerics(mobileNumber);
        if (number.isEmpty()) {
            return false;
        }
        String code = ChatUtils.getOnlyNumerics(countryCode);
        if (code.isEmpty()) {
            return number.length() >= 7 && number.length() <= 15;
        }
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(SocialChainApp.getInstance());
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse("+" + code + number, null);
            return phoneUtil.isValidNumber(phoneNumber);
        } catch (NumberParseException e) {
            return false;
        } catch (Exception e) {
            // Metadata could not be loaded; fall back to the length rule.
            e.printStackTrace();
            return number.length() >= 7 && number.length() <= 15;
        }
    }

    /**
     * The chat jid of a number: dialling code plus national number, digits only, e.g. "98765
     * 43210" with "91" gives "919876543210". A number that already carries an international
     * prefix keeps its own code.
     */
    public static String phoneNumberWithCountryCode(String mobile, String countryCode) {
        String code = ChatUtils.getOnlyNumerics(countryCode);
        if (mobile == null || mobile.trim().isEmpty()) {
            return "";
        }
        String raw = mobile.trim();
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(SocialChainApp.getInstance());
            String region = code.isEmpty() ? null : phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(code));
            if (raw.startsWith("00")) {
                raw = "+" + raw.substring(2);
            }
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(raw, region);
            return phoneNumber.getCountryCode() + phoneUtil.getNationalSignificantNumber(phoneNumber);
        } catch (Exception e) {
            // Not parseable: build it by hand.
            String digits = ChatUtils.getOnlyNumerics(raw);
            if (raw.startsWith("+")) {
                return digits;
            }
            if (raw.startsWith("00")) {
                return digits.substring(2);
            }
            if (digits.startsWith("0")) {
                digits = digits.substring(1);
            }
            if (!code.isEmpty() && digits.startsWith(code) && digits.length() > 10) {
                return digits;
            }
            return code + digits;
        }
    }

    /**
     * The jid for one phone book number during contact sync, resolved in the user's own region.
     * Fax and pager numbers give "", which the sync skips; unparseable numbers fall back to
     * ChatUtils.getJidFromNumber.
     */
    public static String phoneNumberWithCountryCodeForSync(String number, String labelName, String regionCode, PhoneNumberUtil phoneUtil) {
        if (number == null || number.trim().isEmpty()) {
            return "";
        }
        if (labelName != null) {
            String label = labelName.toLowerCase(Locale.ENGLISH);
            if (label.contains("fax") || label.contains("pager")) {
                return "";
            }
        }
        try {
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number, regionCode);
            return phoneNumber.getCountryCode() + phoneUtil.getNationalSignificantNumber(phoneNumber);
        } catch (Exception e) {
            return ChatUtils.getJidFromNumber(number);
        }
    }

    /* ********************************************************************************************
     * Text, links and dates
     * *******************************************************************************************/

    /**
     * Every http(s), ftp or www link in the text, in order. Empty for null or link-free text.
     */
    public static List<String> extractUrls(String text) {
        List<String> urls = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return urls;
        }
        Matcher matcher = URL_PATTERN.matcher(text);
        while (matcher.find()) {
            urls.add(matcher.group());
        }
        return urls;
    }

    /**
     * The video id of a YouTube link (watch, youtu.be, embed, shorts, ...), or null when the
     * link has none.
     */
    public static String getYoutubeVideoIdFromUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        Matcher matcher = Pattern.compile(YOUTUBE_VIDEO_ID_PATTERN, Pattern.CASE_INSENSITIVE).matcher(url.trim());
        if (matcher.find()) {
            String videoId = matcher.group();
            return videoId.isEmpty() ? null : videoId;
        }
        return null;
    }

    /**
     * Formats a server time "yyyy-MM-ddTHH:mm:ss" (UTC, fraction already cut off) in local time:
     * "Today at 10:30 am", "Yesterday at ..." or "dd-MM-yyyy at ...". Unparseable input comes
     * back unchanged.
     */
    public static String formatdate(String serverDate) {
        if (serverDate == null || serverDate.trim().isEmpty()) {
            return "";
        }
        try {
            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = serverFormat.parse(serverDate.trim());
            if (date == null) {
                return serverDate;
            }
            String localDate = new SimpleDateFormat(DateTimeUtils.DD_MM_YYYY_HH_MM_A_FORMAT, Locale.getDefault()).format(date);
            String formatted = DateTimeUtils.formatDateTimeValue(localDate);
            return formatted.isEmpty() ? localDate : formatted;
        } catch (Exception e) {
            e.printStackTrace();
            return serverDate;
        }
    }

    /* ********************************************************************************************
     * Views and navigation
     * *******************************************************************************************/

    /**
     * Light status bar in the primary app colour, with dark icons.
     */
    public static void updateStatusBarColor(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.appColorPrimary));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click listener for a user's name: opens that user's profile.
     */
    public static View.OnClickListener userNameClickListener(Context context, String userId) {
        return view -> {
            if (userId == null || userId.trim().isEmpty() || userId.equals("0") || userId.equalsIgnoreCase("null")) {
                return;
            }
            try {
                ApplicationNavigation.getInstance().showProfileByUserId(context, userId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    }

    public static View.OnClickListener userNameClickListener(Context context, int userId) {
        return userNameClickListener(context, String.valueOf(userId));
    }

    /* ********************************************************************************************
     * Media and bitmaps
     * *******************************************************************************************/

    /**
     * A new camera output file, Pictures/Chatapp_Image/IMG_<time>.jpg for type 1 or
     * VID_<time>.mp4 for a video type (2, or MediaStore's MEDIA_TYPE_VIDEO). Falls back to the
     * app's own Pictures folder when the shared one cannot be created; null when neither can, or
     * for any other type.
     */
    public static synchronized File getOutputMediaFile(int type) {
        boolean isImage = type == MEDIA_TYPE_IMAGE;
        boolean isVideo = type == MEDIA_TYPE_VIDEO || type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        if (!isImage && !isVideo) {
            return null;
        }
        int mediaType = isImage ? MEDIA_TYPE_IMAGE : MEDIA_TYPE_VIDEO;
        long now = System.currentTimeMillis();
        if (lastOutputMediaFile != null && lastOutputMediaType == mediaType
                && now - lastOutputMediaTime < OUTPUT_FILE_REUSE_WINDOW
                && (!lastOutputMediaFile.exists() || lastOutputMediaFile.length() == 0)) {
            return lastOutputMediaFile;
        }

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), CAMERA_IMAGE_FOLDER);
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            File appPictures = SocialChainApp.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            mediaStorageDir = appPictures == null ? null : new File(appPictures, CAMERA_IMAGE_FOLDER);
            if (mediaStorageDir == null || (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs())) {
                Log.d(TAG, "failed to create directory for camera output");
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        File mediaFile = isImage
                ? new File(mediaStorageDir, DirectoryNameHelper.IMAGE_TAG_NAME + timeStamp + Constant.JPG_EXTENSION)
                : new File(mediaStorageDir, DirectoryNameHelper.VIDEO_TAG_NAME + timeStamp + ".mp4");
        lastOutputMediaFile = mediaFile;
        lastOutputMediaType = mediaType;
        lastOutputMediaTime = now;
        return mediaFile;
    }

    /**
     * Opens the gallery to pick one image. The result goes to the fragment when one is given,
     * otherwise to the activity.
     */
    public static void intentForPhotos(Activity activity, int requestCode, Fragment fragment) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Constant.MIME_TYPE_IMAGE);
            Context context = fragment != null ? fragment.getContext() : activity;
            if (context != null && intent.resolveActivity(context.getPackageManager()) == null) {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType(Constant.MIME_TYPE_IMAGE);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
            }
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else if (activity != null) {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The file path of the video picked in a gallery result, or "" when there is none.
     */
    public static String getSelectedVideos(Intent data, Context context) {
        if (data == null || data.getData() == null) {
            return "";
        }
        return generatePath(data.getData(), context);
    }

    /**
     * A readable file path for a content or file Uri. When the Uri maps to no real file its
     * content is copied into the cache folder and that copy's path is returned; "" on failure.
     */
    public static String generatePath(Uri uri, Context context) {
        if (uri == null || context == null) {
            return "";
        }
        if ("file".equalsIgnoreCase(uri.getScheme()) && uri.getPath() != null) {
            return uri.getPath();
        }
        String path = FileUtils.convertUriToRealPath(context, uri);
        if (ChatUtils.checkStringIsNullOrEmpty(path) || !new File(path).exists()) {
            path = AppUtils.getFilePathFromInputStreamUri(context, uri);
        }
        return path == null ? "" : path;
    }

    /**
     * Decodes an image file scaled down (by powers of two) to about the requested size, so large
     * photos don't run out of memory. Null when the file cannot be decoded.
     */
    public static Bitmap convertImagePathToBitmap(String imagePath, int reqWidth, int reqHeight) {
        if (imagePath == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            int inSampleSize = 1;
            if (reqWidth > 0 && reqHeight > 0) {
                int halfHeight = options.outHeight / 2;
                int halfWidth = options.outWidth / 2;
                while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                    inSampleSize *= 2;
                }
            }
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(imagePath, options);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Turns a bitmap upright according to its EXIF orientation tag, including mirrored ones.
     * Normal or unknown orientations return the bitmap as it is.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }
        try {
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            return rotated;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    /**
     * A copy of the bitmap rotated clockwise by the given degrees; the source bitmap is left as
     * it is. Null for a null bitmap.
     */
    public static Bitmap getRotateBitmap(Bitmap bitmap, float degrees) {
        if (bitmap == null) {
            return null;
        }
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    /**
     * PNG bytes of the bitmap as Base64 (DEFAULT flags), the form the crop screen decodes from
     * the "fullbitmapString" pref. "" for a null bitmap.
     */
    public static String convertBitmapIntoString(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
    }

    /* ********************************************************************************************
     * Member selection shared by the add-member screens
     * *******************************************************************************************/

    public static List<RealmConversation> getSelectedMemberArray() {
        return selectedMemberArray;
    }

    public static void addSelectedMemberArray(RealmConversation conversation) {
        if (conversation != null) {
            selectedMemberArray.add(conversation);
        }
    }

    /**
     * Removes the member; when that exact object is not in the list, the entry with the same jid
     * is removed instead.
     */
    public static void removeSelectedMemberArray(RealmConversation conversation) {
        if (conversation == null) {
            return;
        }
        synchronized (selectedMemberArray) {
            if (selectedMemberArray.remove(conversation)) {
                return;
            }
            try {
                String jid = AppUtils.getValidJid(conversation.getJid());
                Iterator<RealmConversation> iterator = selectedMemberArray.iterator();
                while (iterator.hasNext()) {
                    if (AppUtils.getValidJid(iterator.next().getJid()).equals(jid)) {
                        iterator.remove();
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears both the selected members and their jids.
     */
    public static void clearSelectedMemberArray() {
        selectedMemberArray.clear();
        selectedMemberJidArray.clear();
    }

    public static List<String> getSelectedMemberJidArray() {
        return selectedMemberJidArray;
    }

    public static void addSelectedMemberJidArray(String jid) {
        if (jid != null && !selectedMemberJidArray.contains(jid)) {
            selectedMemberJidArray.add(jid);
        }
    }

    public static void removeSelectedMemberJidArray(String jid) {
        selectedMemberJidArray.remove(jid);
    }

    /* ********************************************************************************************
     * Process-wide state
     * *******************************************************************************************/

    /**
     * The last contact uid handed out; the caller adds one and stores it back under CONTACT_UID.
     * 0 when none was stored yet.
     */
    public static int getContactUid(Context context) {
        try {
            int uid = SecurePrefsManager.Companion.getInstance(context).getInt(Constant.CONTACT_UID);
            return Math.max(uid, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Set while a ConnectToXmpp thread is connecting, so a second one is not started.
     */
    public static boolean getIsConnecting() {
        return isConnecting;
    }

    public static void setIsConnecting(boolean connecting) {
        isConnecting = connecting;
    }

    /**
     * Set when a circle's member filter changed and the open conversation must reload.
     */
    public static boolean getIsFilterUpdate() {
        return isFilterUpdate;
    }

    public static void setIsFilterUpdate(boolean filterUpdate) {
        isFilterUpdate = filterUpdate;
    }

    /**
     * False right after a swipe-to-reply, so the release isn't also taken as a long press.
     */
    public static boolean getIsSwipeItem() {
        return isSwipeItem;
    }

    public static void setIsSwipeItem(boolean swipeItem) {
        isSwipeItem = swipeItem;
    }

    /**
     * The last message forwarded to several chats, so the same text is not forwarded twice.
     */
    public static String getSameMultiForward() {
        return sameMultiForward;
    }

    public static void setSameMultiForward(String message) {
        sameMultiForward = message == null ? "" : message;
    }

    /**
     * The user's referral link once fetched; "" until then.
     */
    public static String getReferalLink() {
        return referalLink;
    }

    public static void setReferalLink(String link) {
        referalLink = link == null ? "" : link;
    }

    public static void setInviteLinkFromLogin(String link) {
        inviteLinkFromLogin = link == null ? "" : link;
    }

    /**
     * The selected tab of the chat home pager; 0 is the first tab.
     */
    public static int getChatTabPosition() {
        return chatTabPosition;
    }

    public static void setChatTabPosition(int position) {
        chatTabPosition = position;
    }

    /**
     * The fragment manager of the open conversation, used to show its message action dialogs.
     */
    public static FragmentManager getSupportFm() {
        return supportFm.get();
    }

    public static void setSupportFm(FragmentManager fragmentManager) {
        supportFm = new WeakReference<>(fragmentManager);
    }

    /**
     * The message bubble view that MessageInfoActivity shows at its top.
     */
    public static View getViewInfoMsg() {
        return viewInfoMsg;
    }

    public static void setViewInfoMsg(View view) {
        viewInfoMsg = view;
    }

    /* ********************************************************************************************
     * Private helpers
     * *******************************************************************************************/

    private static String getPref(Context context, String key) {
        try {
            Context prefContext = context != null ? context : SocialChainApp.getContext();
            String value = new PrefManager(prefContext).getString(key);
            return value == null ? "" : value;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String getUserProfileType(Context context) {
        String profileType = getPref(context, Constant.USER_PROFILE_TYPE);
        if (profileType.isEmpty()) {
            profileType = getPref(context, Constant.USER_PROFILE);
        }
        return profileType;
    }

    private static String getCountryIso(Context context) {
        return getPref(context, Constant.COUNTRY_NAME_CODE).trim().toUpperCase(Locale.ENGLISH);
    }

    private static boolean isNetworkError(Throwable throwable) {
        Throwable cause = throwable;
        int depth = 0;
        while (cause != null && depth < 10) {
            if (cause instanceof IOException) {
                return true;
            }
            cause = cause.getCause();
            depth++;
        }
        return false;
    }

    private static boolean isContextFinishing(Context context) {
        Context base = context;
        while (base instanceof ContextWrapper && !(base instanceof Activity)) {
            Context next = ((ContextWrapper) base).getBaseContext();
            if (next == base) {
                break;
            }
            base = next;
        }
        return base instanceof Activity && ((Activity) base).isFinishing();
    }
}
