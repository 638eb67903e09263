/*
 * Starts the app's screens from one shared instance obtained through getInstance. Most methods
 * build an explicit Intent for one activity, put the extras that screen reads under fixed keys,
 * and start it from the caller's context. Some use startActivityForResult with request code 1234,
 * 301 or one the caller passes, and those need the context to be an Activity. updateProfile reads
 * verification flags stored as strings and opens the next verification screen. The media helpers
 * choose between a FileProvider uri, an HLS player and a full-screen viewer.
 */
package go.socialchains.app.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.FileProvider;
import androidx.core.util.Pair;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.activity.ConversationActivity;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.PrefManager;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.commentFeeds.Comment;
import go.socialchains.app.modal.viewFeeds.FeedsItem;
import go.socialchains.app.views.barcodescanner.DocumentChooserActivity;
import go.socialchains.app.views.basicUserFlow.UserTypeSelectionActivity;
import go.socialchains.app.views.buzz.NewBuzzCreationActivity;
import go.socialchains.app.views.commentScreen.CommentFullViewActivity;
import go.socialchains.app.views.commentScreen.CommentScreenActivity;
import go.socialchains.app.views.covid.CovidFormScreen;
import go.socialchains.app.views.facialRecognitionScreen.facialRecognitionScreen;
import go.socialchains.app.views.homeScreen.newUI.HomeActivity;
import go.socialchains.app.views.media.ExoPlayerActivity;
import go.socialchains.app.views.media.YoutubePlayerActivity;
import go.socialchains.app.views.newPostScreen.newPostScreen;
import go.socialchains.app.views.notificationScreen.newUI.NotificationsActivity;
import go.socialchains.app.views.postPrivacy.PostPrivacyActivity;
import go.socialchains.app.views.profile.MyInfoActivity;
import go.socialchains.app.views.profile.ProfileActivity;
import go.socialchains.app.views.profile.selfProfile.SelfProfilePicActivity;
import go.socialchains.app.views.search.user.view.SearchUserActivity;
import go.socialchains.app.views.signupInitialScreen.MyAccount;
import go.socialchains.app.views.updateProfile.UpdateProfileActivity;
import go.socialchains.app.views.verifyPhotoIDScreen.verifyPhotoIdScreen;
import go.socialchains.app.views.viewMediaFullScreen.viewMediaFullScreen;

import java.io.File;

/**
 * this class will handle all the navigation for all activities
 */

public class ApplicationNavigation {

    /**
     * Created eagerly at class initialization, so securePrefsManager is looked up once, then,
     * through the application-wide context.
     */
    private static final ApplicationNavigation ourInstance = new ApplicationNavigation();
    /**
     * Reassigned by updateProfile on every call; other methods build their own local PrefManager.
     */
    PrefManager prefManager;
    SecurePrefsManager securePrefsManager = SecurePrefsManager.Companion.getInstance(SocialChainApp.getContext());


    public static synchronized ApplicationNavigation getInstance() {
        return ourInstance;
    }

    /**
     * based up on update required , slected document , scanned id card , basic flows this method will start the respective activity to perform total verification
     * @param context
     */

    public void updateProfile(Context context) {
        prefManager = new PrefManager(context);
        // Fully verified users go straight to MyAccount, and the stored flags are only read when
        // this check fails.
        if (Utilities.isUserFullyVerified(context)) {
            startVerification(context);
        } else {
            // Each flag is true only when the stored string is exactly "true"; any other value
            // counts as false.
            boolean isAccountDetailsUpdated = prefManager.getString("isAccountDetailsUpdated").equals("true") ? true : false;
            boolean isPhotoIdVerified = prefManager.getString("photoIdVerified").equals("true") ? true : false;
            boolean isSelfieCompleted = prefManager.getString("isSelfieCompleted").equals("true") ? true : false;
            boolean isBarcodeRead = prefManager.getString("isBarcodeRead").equals("true") ? true : false;

            if (Utilities.isUserBasicyVerified(context)) {
                // In the basic-verified branch isSelfieCompleted is not consulted: a non-empty
                // photo_id with a verified photo ID always opens face registration, and anything
                // else opens ID verification.
                if (prefManager.getString("photo_id").length() > 0 && isPhotoIdVerified)
                    faceRegistration(context);
                else {
                    startIdVerification(context);
                }
            } else if (Utilities.isAllowedToScanGovernamentId(context)) {
                // Here a selfie not yet done and account details updated are both required.
                // Example: details "true", photoIdVerified "false", selfie "false" opens ID
                // verification. If the selfie is already completed, no screen opens.
                if (isAccountDetailsUpdated && isPhotoIdVerified && !isSelfieCompleted)
                    faceRegistration(context);
                else if (isAccountDetailsUpdated && !isPhotoIdVerified && !isSelfieCompleted)
                    startIdVerification(context);
            } else {
                // Applies the same rule as the government-ID branch, so both non-basic cases
                // behave identically.
                if (isAccountDetailsUpdated && isPhotoIdVerified && !isSelfieCompleted) {
                    faceRegistration(context);
                }else if(isAccountDetailsUpdated && !isPhotoIdVerified && !isSelfieCompleted) {
                    startIdVerification(context);
                }
            }
        }
    }

    public void showProfileByUserId(Context context, String user_id) {
        Intent intent = new Intent(context, ProfileActivity.class);
        // Both profile launchers use the same id extra, and the TYPE extra tells ProfileActivity
        // whether the value is a user id or a JID.
        intent.putExtra(ProfileActivity.Companion.getPARAM_USER_ID(), user_id);
        intent.putExtra(ProfileActivity.Companion.getTYPE(), ProfileActivity.ID_TYPE.USERID);
        context.startActivity(intent);
    }

    public void showProfileByJId(Context context, String j_id) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra(ProfileActivity.Companion.getPARAM_USER_ID(), j_id);
        intent.putExtra(ProfileActivity.Companion.getTYPE(), ProfileActivity.ID_TYPE.JID);
        context.startActivity(intent);
    }

    public void createNewPost(Context context, newPostScreen.TYPE type) {
        Intent intent_buzz_creation = new Intent(context, NewBuzzCreationActivity.class);
        // Opens the post editor in new-post mode through "_type"; the type argument does not reach
        // the intent.
        intent_buzz_creation.putExtra("_type", "_new");
        context.startActivity(intent_buzz_creation);
    }

    /**
     * When the argument's static type is Activity, Java picks this overload. The result then comes
     * back to the caller's onActivityResult with request code 1234.
     */
    public void createNewPost(Activity context, newPostScreen.TYPE type) {
        Intent intent_buzz_creation = new Intent(context, NewBuzzCreationActivity.class);
        intent_buzz_creation.putExtra("_type", "_new");
        context.startActivityForResult(intent_buzz_creation, 1234);
    }

    public void editPost(Context context, FeedsItem feedsItem){
        Intent intent_buzz_creation = new Intent(context, NewBuzzCreationActivity.class);
        // Edit and share modes carry the post itself as an extra under "_data".
        intent_buzz_creation.putExtra("_type", "_edit");
        intent_buzz_creation.putExtra("_data", feedsItem);
        context.startActivity(intent_buzz_creation);
    }

    public void sharePost(Context context, FeedsItem feedsItem){
        Intent intent_buzz_creation = new Intent(context, NewBuzzCreationActivity.class);
        intent_buzz_creation.putExtra("_type", "_share");
        intent_buzz_creation.putExtra("_data", feedsItem);
        context.startActivity(intent_buzz_creation);
    }

    public void createNewPost(Context context, newPostScreen.TYPE type, String content) {
        // Unlike the other createNewPost overloads, this opens newPostScreen, passing the type
        // enum itself and the prefilled text in EXTRA_TEXT.
        Intent intent = new Intent(context, newPostScreen.class);
        intent.putExtra("_type", type);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        context.startActivity(intent);
    }

    public void faceRegistration(Context context) {
        Intent facialScreen = new Intent(context, facialRecognitionScreen.class);
        context.startActivity(facialScreen);
    }

    public void faceRegistrationForBasic(Context context) {
        Intent facialScreen = new Intent(context, facialRecognitionScreen.class);
        // Differs from faceRegistration only in this flag.
        facialScreen.putExtra("basicRegistration", true);
        context.startActivity(facialScreen);
    }

    public void startIdVerification(Context context) {
        Intent verfyPhotoId = new Intent(context, verifyPhotoIdScreen.class);
        context.startActivity(verfyPhotoId);
    }

    public void startVerification(Context context) {
        Intent intent = new Intent(context, MyAccount.class);
        context.startActivity(intent);
    }

    public void startDocumentScan(Context context) {
        Intent intent_document_scan = new Intent(context, DocumentChooserActivity.class);
        context.startActivity(intent_document_scan);
    }

    public void basicRegistration(Context context) {
        Intent basicReg = new Intent(context, UserTypeSelectionActivity.class);
        context.startActivity(basicReg);
    }

    /**
     * this method will navigate to search user activity and perform transition animation
     * @param context
     * @param layout
     * @param actionbar
     * @param imageView
     * @param textView
     * @param textViewTitle
     */

    public void searchUsers(Context context, View layout, View actionbar, View imageView, View textView, View textViewTitle) {
        // From Lollipop on, each view is paired with a transition name from string resources for a
        // shared-element animation. SearchUserActivity needs views with the same names for the
        // animation to match. The cast requires an Activity context. Older versions start the
        // screen without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Pair<View, String> p1 = Pair.create(actionbar, context.getString(R.string.transaction_actionbar));
            Pair<View, String> p2 = Pair.create(imageView, context.getString(R.string.transaction_actionBack));
            Pair<View, String> p3 = Pair.create(textView, context.getString(R.string.transaction_actionSearch));
            Pair<View, String> p4 = Pair.create(textViewTitle, context.getString(R.string.transaction_actionTitle));

            Pair<View, String> p0 = Pair.create(layout, context.getString(R.string.transaction_body));
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, p0, p1, p2, p3, p4);
            Intent searchIntent = new Intent(context, SearchUserActivity.class);
            context.startActivity(searchIntent, options.toBundle());
        } else
            context.startActivity(new Intent(context, SearchUserActivity.class));
    }

    public void searchUsers(Context context) {
        Intent intent = new Intent(context, SearchUserActivity.class);
        // Search mode also sets isFromSearch; growNework opens the same screen in GROW_NETWORK
        // mode without that flag.
        intent.putExtra(SearchUserActivity.Companion.getTYPE(), SearchUserActivity.Companion.getSEARCH());
        intent.putExtra("isFromSearch",true);
        context.startActivity(intent);
    }

    public void growNework(Context context) {
        Intent intent = new Intent(context, SearchUserActivity.class);
        intent.putExtra(SearchUserActivity.Companion.getTYPE(), SearchUserActivity.Companion.getGROW_NETWORK());
        context.startActivity(intent);
    }

    public void openConverstions(Context context, String jid) {
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra("ARGS_JID", jid);
        context.startActivity(intent);
    }

    public void showPostComments(Context context, FeedsItem feedsItem) {
        Intent intent = new Intent(context, CommentScreenActivity.class);
        // Concatenating with "" turns the getFeeds value into the String the other overload takes.
        // This overload also passes the whole post under "feed".
        intent.putExtra("feedId", "" + feedsItem.getFeeds());
        intent.putExtra("feed", feedsItem);
        context.startActivity(intent);
    }

    public void showPostComments(Context context, String feed_id){
        Intent intent = new Intent(context, CommentScreenActivity.class);
        intent.putExtra("feedId", feed_id);
        context.startActivity(intent);
    }

    public void playVideo(Context activity, String url) {
        try {
            Intent videoIntent = new Intent(Intent.ACTION_VIEW);
            // setFlags replaces any flags already set. The read grant lets the receiving video app
            // open the content uri.
            videoIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            File file = new File(url);
            // The url is treated as a local file path; if no file exists there, nothing starts.
            if (file.exists()) {
                videoIntent.setDataAndType(getUri(activity, file), "video/*");
                activity.startActivity(videoIntent);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public void showSelfProfileImage(Context context) {
        try {
            PrefManager prefManager = new PrefManager(context);
            Intent intent = new Intent(context, SelfProfilePicActivity.class);
            // The stored "profilePic" preference is the image location shown.
            intent.putExtra(SelfProfilePicActivity.Companion.getMEDIA_LOCATION(), prefManager.getString("profilePic"));
            context.startActivity(intent);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public void updateProfilePicture(Context context) {
        try {
            Intent intent = new Intent(context, facialRecognitionScreen.class);
            // Reuses the face screen, with the "From" extra marking a profile picture update.
            intent.putExtra("From", "ProfilePicUpdate");
            context.startActivity(intent);
        }catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public static Uri getUri(Context mContext, File file) {
        try {
            // From Android N, a content uri comes from the FileProvider whose authority is the
            // package name plus ".provider", e.g. package a.b gives "a.b.provider". The manifest
            // must declare a provider with that authority. Earlier versions get a plain file uri.
            // If getUriForFile throws, the exception is printed and null is returned.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return FileProvider.getUriForFile(
                        mContext,
                        mContext.getApplicationContext()
                                .getPackageName() + ".provider", file);
            } else {
                return Uri.fromFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void selectPrivacy(Context context, int REQUEST_CODE) {
        try {
            Intent intent = new Intent(context, PostPrivacyActivity.class);
            // The stored "postType" is handed over under PRIVACY. If the context is not an
            // Activity, the cast throws, the exception is caught and printed, and nothing opens.
            intent.putExtra(PostPrivacyActivity.Companion.getPRIVACY(), securePrefsManager.getString("postType"));
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public void selectPrivacyForSharingPost(Context context, int REQUEST_CODE) {
        try {
            Intent intent = new Intent(context, PostPrivacyActivity.class);
            intent.putExtra(PostPrivacyActivity.Companion.getPRIVACY(), securePrefsManager.getString("postType"));
            // Same as selectPrivacy plus the IS_SHARING flag.
            intent.putExtra(PostPrivacyActivity.Companion.getIS_SHARING(), true);
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public void showFullComment(Context context, Comment comment) {
        try {
            Intent showFullIntent = new Intent(context, CommentFullViewActivity.class);
            // The comment object travels as an extra; a failed Activity cast is caught like the
            // privacy pickers.
            showFullIntent.putExtra(CommentFullViewActivity.Companion.getCOMMENT(), comment);
            ((Activity) context).startActivity(showFullIntent);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public void playYoutubeVideo(Context context, String videoId){
        try {
            Intent intent = new Intent(context, YoutubePlayerActivity.class);
            // Only the video id is passed; YoutubePlayerActivity resolves playback from it.
            intent.putExtra(YoutubePlayerActivity.Companion.getVIDEO_ID(), videoId);
            context.startActivity(intent);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * this method will navigate to help desk activity
     * @param context
     */

    public void showHelpdesk(Context context) {
        // Opens the help desk screen.
        Intent helpdesk = new Intent(context, HelpdeskActivity.class);
        context.startActivity(helpdesk);
    }
    /**
     * this method will navigate to notification activity
     * @param context
     */

    public void showNotifications(Context context) {
        Intent notification = new Intent(context, NotificationsActivity.class);
        context.startActivity(notification);
    }

    public void startHomeScreen(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        // CLEAR_TOP finishes any activities above an existing HomeActivity in the task, and
        // NEW_TASK allows starting it from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void startMyInfo(Activity context) {
        Intent intent = new Intent(context, MyInfoActivity.class);
        // Shares request code 301 with updateUserName, so a caller launching both cannot tell the
        // results apart by code alone.
        context.startActivityForResult(intent, 301);
    }

    public void startCovidForm(Context context) {
        Intent intent = new Intent(context, CovidFormScreen.class);
        context.startActivity(intent);
    }

    public void showFeedFullImage(Context context, String media) {
        Intent intent_view_Image = new Intent(context, viewMediaFullScreen.class);
        intent_view_Image.putExtra("flag", "Image");
        intent_view_Image.putExtra("mediaUrl", media);
        context.startActivity(intent_view_Image);
    }

    public void showFeedFullVideo(Context context, String videoUrl) {
        String videoType = videoUrl.substring(videoUrl.lastIndexOf("."));
        // Since videoType always starts with '.', the regex match succeeds only for exactly
        // ".m3u8", which goes to ExoPlayerActivity; every other url opens the full-screen viewer
        // with flag "Video".
        if (videoType.matches(".m3u8")) {
            ExoPlayerActivity.Companion.play(context, videoUrl);
        } else {
            Intent intent_view_video = new Intent(context, viewMediaFullScreen.class);
            intent_view_video.putExtra("flag", "Video");
            intent_view_video.putExtra("mediaUrl", videoUrl);
            context.startActivity(intent_view_video);
        }
    }

    public void updateUserName(Activity activity) {
        Intent intent = new Intent(activity, UpdateProfileActivity.class);
        // Uses request code 301, the same one startMyInfo uses.
        activity.startActivityForResult(intent, 301);
    }
}
