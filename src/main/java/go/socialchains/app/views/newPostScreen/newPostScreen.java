/*
 * Implements the screen where a user writes a new post, either as text alone or with a photo or
 * video. Both startup and new intents first check the stored login flag, then route shared text,
 * images or videos from other apps into the screen, turning away streams that point into the app's
 * own storage. Images usually go through the image editor before the post preview, while GIFs and
 * videos go straight to the preview, and text-only posts go to CreatePostWorker. Permission
 * results and activity results resume whichever step was waiting. The camera output location,
 * ActualFileUri, survives recreation through the saved state, and the "postType" privacy value is
 * kept in secure prefs.
 */
package go.socialchains.app.views.newPostScreen;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.wang.avi.AVLoadingIndicatorView;

import go.socialchains.app.R;
import go.socialchains.app.appWorker.CreatePostWorker;
import go.socialchains.app.helper.Constant;
import go.socialchains.app.helper.GlobalFilePathLocator;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.imageCroper.ImageEditorActivity;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.PostFeeds.postFeeds;
import go.socialchains.app.views.ApplicationNavigation;
import go.socialchains.app.views.dialogue.NetworkFailureDialogue;
import go.socialchains.app.views.newPostPreviewScreen.newPostPreviewScreen;
import go.socialchains.app.views.popups.uploadPicturePopup;
import go.socialchains.app.views.popups.uploadVideoPopup;
import go.socialchains.app.views.postPrivacy.PostPrivacyActivity;
import go.socialchains.app.views.signInScreen.SignInWithPhoneNumber;

import java.io.File;
import java.io.IOException;

import retrofit2.Response;

public class newPostScreen extends AppCompatActivity implements View.OnClickListener, newPostView, uploadPicturePopup.uploadPictureInterface,
        uploadVideoPopup.uploadVideoInterface {

    /**
     * Request codes for permission prompts; onRequestPermissionsResult uses them to choose between
     * reopening the picture popup, reopening the video popup, or rerunning shared-intent handling.
     */
    private static final int REQUEST_WRITE_STORAGE_PERMISSION_FOR_PICTURES = 5;
    private static final int REQUEST_WRITE_STORAGE_PERMISSION_FOR_VIDEO = 6;
    private static final int REQUEST_PERMISIONS_AT_RUNTIME = 8;
    /**
     * Request code for the image editor, whose result carries the edited file path in the "image"
     * extra.
     */
    private static final int REQUEST_EDIT_IMAGE = 7;


    //region variables
    SecurePrefsManager securePrefsManager;
    ImageView profilePicView;
    TextView nameView,professionView;
    /**
     * Gates the picture, video, privacy and post actions; initUI sets it only when the
     * "isSelfieCompleted" pref is exactly "true".
     */
    private boolean isFacialRecognitionComplete = false;
    /**
     * Set when content arrives through a share intent, and forwarded to the preview screen as the
     * "sharedContent" extra.
     */
    boolean sharedContent = false;
    /**
     * Activity-result request codes, matched in onActivityResult.
     */
    private static final int VIDEO_FROM_GALLERY_INTENT_REQUEST_CODE = 3;
    private static final int PICTURE_FROM_GALLERY_INTENT_REQUEST_CODE = 4;
    private static final int VIDEO_FROM_CAMERA_INTENT_REQUEST_CODE = 2;
    private static final int PICTURE_FROM_CAMERA_INTENT_REQUEST_CODE = 1;
    /**
     * Passed to Utilities.getOutputMediaFile to ask for an image or a video output file.
     */
    int MEDIA_TYPE_IMAGE = 1;
    int MEDIA_TYPE_VIDEO = 2;
    /**
     * CamerafileUri is the URI handed to the camera app, and ActualFileUri is the file URI of the
     * same output, whose path is read back in onActivityResult.
     */
    private Uri CamerafileUri;
    private Uri ActualFileUri;
    /**
     * initUI overwrites this with the PARAM_TYPE extra, which is null when the extra is absent; in
     * that case launchStartUpAction opens nothing.
     */
    TYPE _launchType = TYPE.TEXT;
    private EditText shareThoughts;
    private Button postButton;
    private static final int PRIVACY_SELECTION = 9;
    TextView selectedPrivacy;
    private AVLoadingIndicatorView indicatorView;
    public static final String PARAM_TYPE = "_type";
    /**
     * GIF is used as a regex against the shared MIME type, so only the exact type "image/gif"
     * skips the editor and goes straight to the preview.
     */
    String GIF="image/gif",INVALID_STREAM="Invalid stream";

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera output URI if the activity was recreated while the camera app was
        // open, so onActivityResult can still find the captured file.
        if (savedInstanceState != null) {
            ActualFileUri = savedInstanceState.getParcelable("ActualFileUri");
        }
        setContentView(R.layout.newpost);
        // Must be set before initUI, which reads the selfie state and the profile values through
        // it.
        securePrefsManager=SecurePrefsManager.Companion.getInstance(this);
        initUI();
        // Shared content is handled only for logged-in users; otherwise checkIsUserLogin has
        // already redirected and finished.
        if (checkIsUserLogin()) {
            handleIntnt();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the pending capture location; a recreated activity would otherwise have no path
        // for the captured file.
        outState.putParcelable("ActualFileUri", ActualFileUri);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleIntnt reads getIntent() rather than a parameter, so the new intent must be set
        // before it runs.
        setIntent(intent);
        if (checkIsUserLogin()) {
            handleIntnt();
        }
    }

    /**
     * Returns true only when the pref equals "true"; any other value shows a toast, opens phone
     * sign-in and finishes this screen.
     */
    boolean checkIsUserLogin(){
        if (!securePrefsManager.getString("isUserLoggedIn").equals("true")) {
            Toast.makeText(this, "You can't share files with out login", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, SignInWithPhoneNumber.class));
            finish();
            return false;
        }
        return  true;
    }

    /**
     * A SEND intent with a MIME type is dispatched to the text, image or video handler, and a
     * non-SEND intent carrying EXTRA_TEXT only fills the text box. For non-text shares without
     * write-storage permission it requests permissions and stops, and onRequestPermissionsResult
     * calls it again once the first permission is granted. A SEND whose type is not text, image or
     * video does nothing, and exceptions are printed and swallowed.
     */
    private void handleIntnt() {
        try {
            String action = getIntent().getAction();
            String type = getIntent().getType();
            if ("android.intent.action.SEND".equals(action) && type != null) {
                // Plain text needs no storage access, so "text/plain" skips the permission
                // request.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && !type.equals("text/plain")) {
                    sharedContent=true;
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                            REQUEST_PERMISIONS_AT_RUNTIME);
                    Toast.makeText(this, "Please allow storage and camera permissions to share files", Toast.LENGTH_SHORT).show();
                } else if (type.equals("text/plain")) {
                    handleSendText(getIntent());
                    sharedContent=true;
                } else if (type.startsWith("image/")) {
                    sharedContent=true;
                    handleSendImage(getIntent());
                } else if (type.startsWith("video/")) {
                    sharedContent=true;
                    handleSendVideo(getIntent());
                }
            } else if (getIntent().hasExtra(Intent.EXTRA_TEXT)) {
                handleSendText(getIntent());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the shared text into the input and places the cursor at its end; a missing extra leaves
     * the field unchanged.
     */
    void handleSendText(Intent intent) {
        try {
            String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (sharedText != null) {
                shareThoughts.setText(sharedText);
                shareThoughts.setSelection(sharedText.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a shared image into a readable file path. It rejects app-private URIs and resolved
     * paths inside the app data dir, then uses the resolved path when that file exists, or else a
     * copy from GlobalFilePathLocator.getSharedFileData. GIFs open the post preview directly and
     * other images open the editor first, while a null stream gives a failure toast.
     */
    void handleSendImage(Intent intent) {
        try {
            String mime=getIntent().getType();
            Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            // Blocks URIs that point into this app's own storage before any path lookup runs.
            if (isAppPrivateUri(imageUri)) {
                Toast.makeText(this, INVALID_STREAM, Toast.LENGTH_SHORT).show();
                return;
            }
            if (imageUri != null) {
                String filePath = GlobalFilePathLocator.getPath(this, imageUri);
                // The resolved path is checked again, since a URI from another authority can still
                // resolve to a file under this app's data dir.
                if (filePath != null && isInAppDataDir(filePath)) {
                    Toast.makeText(this, INVALID_STREAM, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (filePath!=null) {
                    // The path resolved but no file exists there, so the stream's data is copied
                    // and used instead.
                    if (!new File(filePath).exists()) {
                        String sharedFile=GlobalFilePathLocator.getSharedFileData(imageUri, this);
                        if(mime.matches(GIF)){
                            openPostPreview(sharedFile);
                        }else {
                            openImageEditor(sharedFile);
                        }
                    } else {
                        if(mime.matches(GIF)){
                            openPostPreview(filePath);
                        }else {
                            openImageEditor(filePath);
                        }
                    }
                } else {
                    String sharedFile = GlobalFilePathLocator.getSharedFileData(imageUri, this);
                    // A null result would make new File throw, which the catch below absorbs; a
                    // copy that does not exist gives the invalid-stream toast.
                    if (new File(sharedFile).exists()) {
                        if(mime.matches(GIF)){
                            openPostPreview(sharedFile);
                        }else {
                            openImageEditor(sharedFile);
                        }
                    } else
                        Toast.makeText(this, INVALID_STREAM, Toast.LENGTH_SHORT).show();
                }
            } else
                Toast.makeText(this, "Oops! fail to send file", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Variant for gallery picks from onActivityResult, with the same privacy checks and path
     * fallback, but every picked image, GIFs included, goes through the editor.
     */
    void handleSendImage(final Uri imageUri) {
        try {
            if (isAppPrivateUri(imageUri)) {
                Toast.makeText(this, INVALID_STREAM, Toast.LENGTH_SHORT).show();
                return;
            }
            if (imageUri != null) {
                final String filePath = GlobalFilePathLocator.getPath(this, imageUri);
                if (filePath != null && isInAppDataDir(filePath)) {
                    Toast.makeText(this, INVALID_STREAM, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (filePath!=null) {
                    if (!new File(filePath).exists()) {
                        openImageEditor(GlobalFilePathLocator.getSharedFileData(imageUri, this));
                    } else
                        openImageEditor(filePath);
                } else {
                    String sharedFile = GlobalFilePathLocator.getSharedFileData(imageUri, this);
                    if (new File(sharedFile).exists()) {
                        openImageEditor(sharedFile);
                    } else
                        Toast.makeText(this, INVALID_STREAM, Toast.LENGTH_SHORT).show();
                }
            } else
                Toast.makeText(this, "Oops! fail to send file", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves a shared video the same way as an image, with one further fallback. When
     * getSharedFileData returns null, the stream is read through getFilePathFromInputStreamURI,
     * and that file is used only if it is not empty.
     */
    void handleSendVideo(Intent intent) {
        try {
            Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (isAppPrivateUri(imageUri)) {
                Toast.makeText(this, INVALID_STREAM, Toast.LENGTH_SHORT).show();
                return;
            }
            String filePath = GlobalFilePathLocator.getPath(this, imageUri);
            if (filePath != null && isInAppDataDir(filePath)) {
                Toast.makeText(this, INVALID_STREAM, Toast.LENGTH_SHORT).show();
                return;
            }
            // An empty resolved path is treated the same as no path.
            if (filePath != null && filePath.length() > 0) {
                if (!new File(filePath).exists()) {
                    openVideoPreview(GlobalFilePathLocator.getSharedFileData(imageUri, this));
                } else
                    openVideoPreview(filePath);
            } else {
                String sharedFile = GlobalFilePathLocator.getSharedFileData(imageUri, this);
                if (sharedFile != null) {
                    openVideoPreview(sharedFile);
                } else {
                    sharedFile = GlobalFilePathLocator.getFilePathFromInputStreamURI(this, imageUri);
                    if (new File(sharedFile).length() > 0) {
                        openVideoPreview(sharedFile);
                    } else
                        Toast.makeText(this, INVALID_STREAM, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * True for file URIs whose path is null or lies in the app data dir, and for other URIs whose
     * authority starts with this app's package name, such as the
     * "<package>.helper.AppFileProvider" authority used for the camera. A null URI returns false,
     * so the caller handles null.
     */
    private boolean isAppPrivateUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath() == null || isInAppDataDir(uri.getPath());
        }
        String authority = uri.getAuthority();
        return authority != null && authority.startsWith(getApplicationContext().getPackageName());
    }

    /**
     * Canonical paths are compared so that ".." segments or symlinks cannot hide a data-dir
     * location, and the separator suffix keeps a sibling such as "<dataDir>2/x" from matching. If
     * canonicalization throws, the path is treated as inside the data dir and rejected.
     */
    private boolean isInAppDataDir(String path) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String canonical = new File(path).getCanonicalPath();
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    private void initUI() {
        // Must be read before launchStartUpAction, which branches on it.
        _launchType = (TYPE) getIntent()
                .getSerializableExtra(PARAM_TYPE);
        String isSelfieCompleted = securePrefsManager.getString("isSelfieCompleted");
        if (isSelfieCompleted.equals("true")) {
            isFacialRecognitionComplete = true;
        }
        // Each new screen starts as public until the privacy screen returns a choice.
        securePrefsManager.saveString("postType", "public");
        TextView title = findViewById(R.id.title);
        title.setText(getString(R.string.newPostTitle));
        selectedPrivacy=findViewById(R.id.selectedPrivacy);
        postButton = findViewById(R.id.postButton);
        indicatorView = findViewById(R.id.indicator);
        professionView=findViewById(R.id.profession);
        profilePicView=findViewById(R.id.profilePic);
        nameView=findViewById(R.id.name);
        shareThoughts = findViewById(R.id.shareThoughts);
        shareThoughts.requestFocus();
        bindUserProfile();
        launchStartUpAction();
    }

    /**
     * PHOTO or VIDEO opens the matching upload popup at once, subject to the storage and camera
     * check; TEXT or null opens nothing.
     */
    private  void launchStartUpAction()
    {
        if(_launchType== TYPE.PHOTO)
        {
            openUploadPicturePopup();
        }
        else if(_launchType==TYPE.VIDEO)
        {
            openUploadVideoPopup();
        }
    }

    /**
     * Fills the header from stored profile values, and Glide shows the placeholder avatar until
     * the picture loads.
     */
    void bindUserProfile(){
        professionView.setText(securePrefsManager.getString("profession"));
        Glide.with(this).load(securePrefsManager.getString("profilePic"))
                .apply(RequestOptions.circleCropTransform())
                .apply(RequestOptions.placeholderOf(R.drawable.ic_user_pic_new))
                .into(profilePicView);
        nameView.setText(securePrefsManager.getString("name"));
    }
    /**
     * Picture, video and privacy clicks do nothing until the selfie step is complete.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.postButton:
            {
                onPostButtonClicked();
            }
            break;

            case R.id.profilePic:
            {
                ApplicationNavigation.getInstance().showSelfProfileImage(this);
                // Opening the profile image view closes this draft screen.
                finish();
            }
            break;

            case R.id.picture:
            {
                if (isFacialRecognitionComplete) {
                    openUploadPicturePopup();
                }
            }
            break;

            case R.id.video:
            {
                if (isFacialRecognitionComplete) {
                    openUploadVideoPopup();
                }
            }
            break;

            case R.id.postSettings:
            case R.id.choosePostPrivacy:
            {
                if (isFacialRecognitionComplete)
                    ApplicationNavigation.getInstance()
                            .selectPrivacy(this, PRIVACY_SELECTION);
            }
            break;

            case R.id.backButton: {
                finish();
            }
            break;
            default:
                break;
        }
    }


    /**
     * Sends a text-only post by handing the trimmed text to CreatePostWorker, with the current
     * time as the first argument, and then closing the screen at once. Nothing happens before the
     * selfie step is complete.
     */
    private void onPostButtonClicked() {
        if (isFacialRecognitionComplete) {
            String thoughts = shareThoughts.getText().toString().trim();
            // The field is cleared before the length check, so input made only of whitespace is
            // wiped without being posted.
            shareThoughts.setText("");
            if (thoughts.length() > 0) {
                indicatorView.show();
                postButton.setVisibility(View.INVISIBLE);
                CreatePostWorker.Companion.run(System.currentTimeMillis(), thoughts, null, 3);
                Toast.makeText(this, "Sharing post", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }


    /**
     * Each branch reads only grantResults[0], the write-storage entry; later actions re-check both
     * permissions through checkStoragePermissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode==REQUEST_PERMISIONS_AT_RUNTIME){
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                handleIntnt();
            }
            // Runs after the handleIntnt call above, so it overrides the flag that call sets, and
            // runs whether or not permission was granted.
            sharedContent=false;
        }
        else if (requestCode == REQUEST_WRITE_STORAGE_PERMISSION_FOR_PICTURES) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The grant reopens the popup that triggered the request, so the user can continue
                // where they were.
                uploadPicturePopup uploadPicturePopup = new uploadPicturePopup(newPostScreen.this, this);
                uploadPicturePopup.show();
            }
        } else if (requestCode == REQUEST_WRITE_STORAGE_PERMISSION_FOR_VIDEO) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                uploadVideoPopup uploadVideoPopup = new uploadVideoPopup(newPostScreen.this, this);
                uploadVideoPopup.show();
            }
        }

    }

    /**
     * On success, marks "isPostCalled" true and stores the first feed-page URL, built by placing
     * the user id between two constant fragments. It then restores the post button and closes the
     * screen.
     */
    @Override
    public void onPostFeedSuccess(Response<postFeeds> response) {
        securePrefsManager.saveString("isPostCalled", "true");
        String feedPaginationUrl = Constant.VIEW_FEEDS_INITIAL_URL_1 + securePrefsManager.getString("userId") + Constant.VIEW_FEEDS_INITIAL_URL_2;
        securePrefsManager.saveString("feedPaginationUrl", feedPaginationUrl);
        indicatorView.hide();
        postButton.setVisibility(View.VISIBLE);
        finish();

    }

    /**
     * On failure, marks "isPostCalled" false and restores the post button. The server message is
     * shown if Utilities.internetConnectionAvailable(2000) succeeds, and the network-failure
     * dialog otherwise.
     */
    @Override
    public void onPostFeedFailure(String msg) {
        securePrefsManager.saveString("isPostCalled","false");
        indicatorView.hide();
        postButton.setVisibility(View.VISIBLE);
        if (Utilities.internetConnectionAvailable(2000)) {
            try {
                Utilities.customDialog("Alert", msg, this);
            } catch (Exception e) {
                Log.e("error", e.toString());
            }
        } else {
            NetworkFailureDialogue.getInstance().show(this);
        }
    }


    /**
     * Closing the popup needs no extra work on this screen.
     */
    @Override
    public void onCloseButtonClicked() {

    }

    /**
     * Shows the picture popup when both permissions are held; otherwise it asks for them with the
     * picture code, so a grant reopens this popup.
     */
    public void openUploadPicturePopup() {
        if (checkStoragePermissions()) {
            uploadPicturePopup uploadPicturePopup = new uploadPicturePopup(newPostScreen.this, this);
            uploadPicturePopup.show();
        } else {
            requestStoragePermission(REQUEST_WRITE_STORAGE_PERMISSION_FOR_PICTURES);
        }
    }


    /**
     * The no-argument requestStoragePermission uses the video request code, so a grant reopens the
     * video popup.
     */
    public void openUploadVideoPopup() {
        if (checkStoragePermissions()) {
            uploadVideoPopup uploadVideoPopup = new uploadVideoPopup(newPostScreen.this, this);
            uploadVideoPopup.show();
        } else {
            requestStoragePermission();
        }
    }

    /*Requests the storage and camera permissions*/
    private void requestStoragePermission() {
        requestStoragePermission(REQUEST_WRITE_STORAGE_PERMISSION_FOR_VIDEO);
    }

    /**
     * Prompts only when a permission is missing, and asks for write storage and camera together.
     */
    private void requestStoragePermission(int requestCode) {
        if (!checkStoragePermissions()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA}, requestCode);
        }
    }

    /**
     * Both permissions are required; if either is missing the result is false.
     */
    private boolean checkStoragePermissions() {
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    /*Sets Picture from gallery*/
    @Override
    public void picturesFromGallery() {
        // The pick comes back under PICTURE_FROM_GALLERY_INTENT_REQUEST_CODE and goes to
        // handleSendImage(Uri).
        if (checkStoragePermissions()) {
            pickImages();
        } else {
            requestStoragePermission(REQUEST_WRITE_STORAGE_PERMISSION_FOR_PICTURES);
        }
    }

    /*Set picture from camera*/
    @Override
    public void picturesFromCamera() {
        // create Intent to take a picture and return control to the calling application
        if (checkStoragePermissions()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera URI and ActualFileUri must name the same file, because onActivityResult
            // reads the picture back through ActualFileUri.
            if (Utilities.getOutputMediaFile(MEDIA_TYPE_IMAGE) != null) {
                ActualFileUri = Uri.fromFile(Utilities.getOutputMediaFile(MEDIA_TYPE_IMAGE));
                // The camera app gets a FileProvider content URI with read permission, not the raw
                // file URI.
                CamerafileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".helper.AppFileProvider",
                        Utilities.getOutputMediaFile(MEDIA_TYPE_IMAGE));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, CamerafileUri); // set the image file name
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(intent, PICTURE_FROM_CAMERA_INTENT_REQUEST_CODE);
            }
        } else {
            requestStoragePermission(REQUEST_WRITE_STORAGE_PERMISSION_FOR_PICTURES);
        }
    }

    private void pickImages() {
        Utilities.intentForPhotos(this, PICTURE_FROM_GALLERY_INTENT_REQUEST_CODE, null);
    }

    /*Sets Video from gallery*/
    @Override
    public void videoFromGallery() {
        if (checkStoragePermissions()) {
            Intent getFilesIntentVideo = new Intent();
            getFilesIntentVideo.setType("video/*");
            getFilesIntentVideo.setAction(Intent.ACTION_GET_CONTENT);
            // EXTRA_LOCAL_ONLY asks the picker for content already on the device; the result comes
            // back under VIDEO_FROM_GALLERY_INTENT_REQUEST_CODE.
            getFilesIntentVideo.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(Intent.createChooser(getFilesIntentVideo, getString(R.string.msgSelectVideosToUpload)), VIDEO_FROM_GALLERY_INTENT_REQUEST_CODE);
        } else {
            requestStoragePermission();
        }
    }


    /*Sets Video from Camera*/
    @Override
    public void videoFromCamera() {
        try {
            if (checkStoragePermissions()) {
                if (!(Utilities.getOutputMediaFile(MEDIA_TYPE_VIDEO) == null)) {
                    // Above LOLLIPOP_MR1 the camera receives a FileProvider content URI, while
                    // older versions get the plain file URI; both branches record ActualFileUri
                    // for the result.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        ActualFileUri = Uri.fromFile(Utilities.getOutputMediaFile(MEDIA_TYPE_VIDEO));
                        CamerafileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".helper.AppFileProvider",
                                Utilities.getOutputMediaFile(MEDIA_TYPE_VIDEO));
                        Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        // EXTRA_VIDEO_QUALITY 1 selects the high-quality setting.
                        videoCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        videoCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        videoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, CamerafileUri);
                        startActivityForResult(videoCaptureIntent, VIDEO_FROM_CAMERA_INTENT_REQUEST_CODE);

                    } else {
                        ActualFileUri = Uri.fromFile(Utilities.getOutputMediaFile(MEDIA_TYPE_VIDEO));
                        Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        videoCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        videoCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        videoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, ActualFileUri);
                        startActivityForResult(videoCaptureIntent, VIDEO_FROM_CAMERA_INTENT_REQUEST_CODE);


                    }
                }

            } else {
                requestStoragePermission();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Acts only on RESULT_OK, so cancelled picks and captures are ignored, then dispatches by
     * request code; exceptions are printed and swallowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            try {
               if ((requestCode == PICTURE_FROM_CAMERA_INTENT_REQUEST_CODE)) {
                    if (ActualFileUri != null) {
                       openImageEditor(Uri.parse(ActualFileUri.getEncodedPath()).toString());
                    }

                } else if (requestCode == PICTURE_FROM_GALLERY_INTENT_REQUEST_CODE) {
                    if (intent != null && intent.getData()!=null) {
                        Uri uri = intent.getData();
                        // A picked URI containing ".mp4" or ".MP4" triggers an alert and does not
                        // open the editor.
                        if (uri.toString().contains(".MP4")
                                || uri.toString().contains(".mp4")) {
                            Utilities.customDialog(getString(R.string.msgPopupHeadingAlert),
                                    getString(R.string.msgUploadValidImage), this);
                        } else {
                            handleSendImage(uri);
                        }
                    }
                } else if (requestCode == VIDEO_FROM_CAMERA_INTENT_REQUEST_CODE) {
                    // Same file-URI to path conversion as for the photo capture.
                    openVideoPreview(Uri.parse(ActualFileUri.getEncodedPath()).toString());
                } else if (requestCode == VIDEO_FROM_GALLERY_INTENT_REQUEST_CODE) {
                   // Utilities.getSelectedVideos maps the pick to a path, which openVideoPreview
                   // then checks for size.
                   openVideoPreview(Utilities.getSelectedVideos(intent, this));
                } else if (requestCode == REQUEST_EDIT_IMAGE) {
                    // The editor returns the edited file's path under "image", and that path goes
                    // to the post preview.
                    if (intent.hasExtra("image"))
                        openPostPreview(intent.getStringExtra("image"));
                    else
                        Toast.makeText(this, "Unable to send image", Toast.LENGTH_SHORT).show();
                } else if(requestCode==PRIVACY_SELECTION){
                    handlePrivacySelection(intent);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Stores the returned value as "postType" and shows a label for the three known values; an
     * unknown non-null value is saved, but the label stays as it was. A missing extra resets the
     * value to "public", and a null intent changes nothing.
     */
    private void handlePrivacySelection(Intent intent){
        if (intent != null) {
            try {
                String privacy = intent.getStringExtra(PostPrivacyActivity.Companion.getPRIVACY());
                if (privacy != null) {
                    securePrefsManager.saveString("postType", privacy);
                    if(privacy.equals(PostPrivacyActivity.Companion.getPUBLIC()))
                        selectedPrivacy.setText("Public");
                    else if(privacy.equals(PostPrivacyActivity.Companion.getMY_NETWORK()))
                        selectedPrivacy.setText("My Network");
                    else if(privacy.equals(PostPrivacyActivity.Companion.getFRIENDS_OF_MY_NETWORK()))
                        selectedPrivacy.setText("Friends of My Network");

                } else {
                    securePrefsManager.saveString("postType", "public");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Rejects empty files and files larger than 102401 KB. A file of 104,858,624 bytes gives
     * 102401 KB and passes, but one of 102402 KB fails. A valid file opens the preview with the
     * path, the "newPost" flag, the current text and the shared flag, and this screen finishes.
     */
    private void openVideoPreview(String path){
        try {
            File actualFile = new File(path);
            File compressedFile = new File(actualFile.getPath());
            // Integer division truncates to whole kilobytes, so a 2047-byte file counts as 1 KB.
            long fileSize = compressedFile.length() / 1024;

            if(actualFile.length()==0)
                Toast.makeText(this, "Invalid file size", Toast.LENGTH_SHORT).show();
            else if (fileSize > 102400 + 1)
                Toast.makeText(this, "File size should be below 100MB", Toast.LENGTH_SHORT).show();
            else {
                Intent intent = new Intent(this, newPostPreviewScreen.class);
                intent.putExtra("VideoUri", path);
                intent.putExtra("flag", "newPost");
                intent.putExtra("textContent", shareThoughts.getText().toString());
                if(sharedContent)
                    intent.putExtra("sharedContent", sharedContent);
                startActivity(intent);
                finish();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * The edited result comes back under REQUEST_EDIT_IMAGE; a null path only shows a toast.
     */
    void openImageEditor(String path) {
        if (path != null) {
            Intent intent = new Intent(this, ImageEditorActivity.class);
            intent.putExtra("data", path);
            startActivityForResult(intent, REQUEST_EDIT_IMAGE);
        } else
            Toast.makeText(this, "Unable to proccess shared file", Toast.LENGTH_SHORT).show();
    }

    /**
     * Passes the image path, the current text and the shared flag to the preview and closes this
     * screen; unlike openVideoPreview, it does no size check.
     */
    void openPostPreview(String path) {
        Intent intent = new Intent(this, newPostPreviewScreen.class);
        intent.putExtra("ImageUri", path);
        intent.putExtra("flag", "newPost");
        intent.putExtra("textContent", shareThoughts.getText().toString());
        if(sharedContent)
            intent.putExtra("sharedContent", sharedContent);
        startActivity(intent);
        finish();
    }



    /**
     * Launch mode read from the PARAM_TYPE extra; it decides which upload popup opens at startup.
     */
    public enum TYPE{
        VIDEO,PHOTO,TEXT
    }


}
