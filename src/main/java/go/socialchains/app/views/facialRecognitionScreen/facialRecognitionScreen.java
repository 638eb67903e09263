/*
 * Takes a face photo from the camera or gallery, compresses it and sends it through an image
 * editor, uploads the result to S3 with form parameters, then asks the presenter to run KYC
 * verification or a profile-picture update. Clicks lead to permission checks and activity
 * launches, and onActivityResult chains camera or gallery, then compression, then the editor, then
 * either a preview or an upload. Presenter callbacks continue the chain: S3 params lead to the
 * upload, the upload to initKyc, and initKyc to the success or failure handlers. The "From" extra
 * equal to "ProfilePicUpdate" changes titles and controls, skips the preview step and routes to
 * the home screen afterward. Fields such as imageFile, ActualFileUri, croppedImagePath,
 * PIC_FROM_GALLERY and the cached S3 params carry state between these asynchronous steps.
 */
package go.socialchains.app.views.facialRecognitionScreen;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.gdacciaro.iOSDialog.iOSDialogBuilder;
import com.notbytes.barcode_reader.LogUtil;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.cache.AmazonS3Cache;
import go.socialchains.app.chat.jobs.UpdateSelfConversationJob;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.FileUtils;
import go.socialchains.app.helper.GlobalFilePathLocator;
import go.socialchains.app.helper.ImageCompressor;
import go.socialchains.app.helper.NetwotkUtil;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.imageCroper.ImageEditorActivity;
import go.socialchains.app.manager.PrefManager;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.PostFeeds.S3MediaParamsResponse;
import go.socialchains.app.modal.PostFeeds.uploadMediaToS3Response;
import go.socialchains.app.presenter.facialRecognitionPresenter;
import go.socialchains.app.views.dialogue.NetworkFailureDialogue;
import go.socialchains.app.views.dialogue.UploadDialogUtils;
import go.socialchains.app.views.homeScreen.newUI.HomeActivity;
import go.socialchains.app.views.profile.MyInfoActivity;

import java.io.File;

import retrofit2.Response;

/**
 * Acts as the view for facialRecognitionPresenter, which reports results back through the
 * facialRecognitionView callbacks below, and as the click listener for every button and image
 * wired in initView.
 */
public class facialRecognitionScreen extends AppCompatActivity implements facialRecognitionView, View.OnClickListener {
    Button btnCapture;
    SecurePrefsManager securePrefsManager;
    ScrollView selfeContent;
    RelativeLayout dataHolder;

    /**
     * Set to false when a camera result arrives and to true only after a gallery image compresses
     * successfully, then passed to kycVerification so the presenter knows which source the
     * uploaded image came from.
     */
    boolean PIC_FROM_GALLERY = false;
    private String INAVLID_FILE_MSG = "Invalid file";
    private String from;
    /**
     * Permission request code for the gallery path; onRequestPermissionsResult opens the picker
     * when it sees this code.
     */
    private static final int REQUEST_WRITE_STORAGE_PERMISSION_FOR_GALLERY = 1002;
    private static final int REQUEST_EDIT_IMAGE = 1003;
    int attempts;
    private File tempFile;
    CircleImageView imgUserSelfie;
    S3MediaParamsResponse s3MediaParamsResponse;
    private File imageFile;
    /**
     * Activity result code for the camera intent. It shares the value 3 with the permission code
     * below, but activity results and permission results arrive through separate callbacks, so the
     * two never meet.
     */
    private int FACIAL_CAMERA_INTENT_REQUEST_CODE = 3;
    Uri ActualFileUri;
    private static final int REQUEST_CAMERA_AND_WRITE_STORAGE_PERMISSION = 3;
    private int PICK_IMAGE_REQUEST = 6;
    LinearLayout instructions, basicUserActions, loadingHolder;
    AVLoadingIndicatorView indicatorView;
    TextView tvRetake;
    PrefManager prefManager;
    TextView updatesubTitle1, updatesubTitle2, selfiesubTitle, locadingMessage;
    /**
     * Stays empty until the editor returns in the selfie flow. updateSelfieToServer uploads this
     * path when the user taps "Continue".
     */
    String croppedImagePath = "";
    private static final int FACIAL_RECOGNITION_REQUEST_CODE = 4;

    String intentProfilePicUpdate = "ProfilePicUpdate";
    String image_lable = "image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences are loaded before initView, and the observer is registered after it, because
        // initView creates the presenter that the observer callback logs through.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facial_recognition);
        securePrefsManager = SecurePrefsManager.Companion.getInstance(this);
        prefManager = new PrefManager(this);
        attempts = securePrefsManager.getInt("attempts");
        initView();
        observeS3Details();
    }

    /**
     * The LiveData is bound to this activity's lifecycle, so each emission while the screen is
     * active replaces the cached params. Later uploads then skip the network fetch for
     * credentials.
     */
    private void observeS3Details() {
        AmazonS3Cache.getInstance().getS3KYCMediaParamsLiveData().observe(this, s3MediaParamsResponse -> {
            this.s3MediaParamsResponse = s3MediaParamsResponse;
            facialRecognitionPresenter.printLog("Facial Screen received s3 credentials", TAG);
        });
    }

    /**
     * The presenter is created first because the catch block and every later step log through it.
     * Visibility is decided in three passes: profile-update or selfie mode, then verified or
     * unverified user, then the basicRegistration and business-user overrides.
     */
    private void initView() {
        try {
            if (getIntent().hasExtra("From")) {
                from = getIntent().getStringExtra("From");
            }
            facialRecognitionPresenter = new facialRecognitionPresenter(this, this);
            facialRecognitionPresenter.printLog("Facial Screen view started from :::" + from, TAG);
            TextView tvTitle = findViewById(R.id.title);
            selfeContent = findViewById(R.id.selfeContent);
            basicUserActions = findViewById(R.id.basicUserActions);
            instructions = findViewById(R.id.instructions);
            updatesubTitle1 = findViewById(R.id.updateSelfieSubTitle1);
            updatesubTitle2 = findViewById(R.id.updateSelfieSubTitle2);
            selfiesubTitle = findViewById(R.id.selfieSubTitle);
            loadingHolder = findViewById(R.id.loadingHolder);
            locadingMessage = findViewById(R.id.locadingMessage);
            dataHolder = findViewById(R.id.dataHolder);
            btnCapture = findViewById(R.id.btnCapture);
            tvRetake = findViewById(R.id.tvRetake);
            imgUserSelfie = findViewById(R.id.imgUserSelfie);
            btnCapture.setOnClickListener(this);
            tvRetake.setOnClickListener(this);
            ImageView addPhotoImage = findViewById(R.id.addPhotoImage);
            ImageView imagePhotoGallery = findViewById(R.id.addPhotoImagegallery);
            ImageView imagePhotoGallery2 = findViewById(R.id.addPhotoImagegallery2);
            addPhotoImage.setOnClickListener(this);
            imagePhotoGallery.setOnClickListener(this);
            imagePhotoGallery2.setOnClickListener(this);
            // Profile update shows the two update subtitles and hides the capture button. The
            // selfie flow instead relies on btnCapture and hides the first gallery icon.
            if (from != null && from.equals(intentProfilePicUpdate)) {
                tvTitle.setText("Profile Picture");
                updatesubTitle1.setVisibility(View.VISIBLE);
                updatesubTitle2.setVisibility(View.VISIBLE);
                selfiesubTitle.setVisibility(View.GONE);
                btnCapture.setVisibility(View.GONE);
            } else {
                tvTitle.setText("Let's Take a Selfie");
                updatesubTitle1.setVisibility(View.GONE);
                updatesubTitle2.setVisibility(View.GONE);
                selfiesubTitle.setVisibility(View.GONE);
                imagePhotoGallery.setVisibility(View.GONE);
                btnCapture.setVisibility(View.VISIBLE);
            }
            ImageView imgBackButton = findViewById(R.id.backButton);
            indicatorView = findViewById(R.id.indicator);
            Button cancelButton = findViewById(R.id.cancelButton);
            cancelButton.setOnClickListener(this);
            // A user who is neither basic nor fully verified cannot go back or pick from the
            // gallery and sees only basicUserActions. For example, a verified user in the selfie
            // flow ends with instructions and selfeContent visible and basicUserActions gone.
            if (!Utilities.isUserBasicyVerified(this) && !Utilities.isUserFullyVerified(this)) {
                imgBackButton.setVisibility(View.GONE);
                imagePhotoGallery.setVisibility(View.GONE);
                imagePhotoGallery2.setVisibility(View.GONE);
                instructions.setVisibility(View.GONE);
                tvTitle.setText("Take a selfie");
                basicUserActions.setVisibility(View.VISIBLE);
                selfeContent.setVisibility(View.GONE);
            } else {
                imgBackButton.setVisibility(View.VISIBLE);
                imgBackButton.setOnClickListener(this);
                if (from != null && from.equals(intentProfilePicUpdate)) {
                    instructions.setVisibility(View.GONE);
                    basicUserActions.setVisibility(View.VISIBLE);
                    selfeContent.setVisibility(View.GONE);
                } else {
                    basicUserActions.setVisibility(View.GONE);
                    selfeContent.setVisibility(View.VISIBLE);
                    instructions.setVisibility(View.VISIBLE);
                }
            }
            if (getIntent().getBooleanExtra("basicRegistration", false))
                imagePhotoGallery2.setVisibility(View.VISIBLE);
            // Profile update always gets a back button. Otherwise a business user loses it, and
            // anyone else keeps the visibility decided above.
            if (from != null && from.equals(intentProfilePicUpdate))
                imgBackButton.setVisibility(View.VISIBLE);
            else
                imgBackButton.setVisibility(PreferenceManager.getBoolean("IS_BUISNESS_USER") ?
                        View.GONE : imgBackButton.getVisibility());
        } catch (Exception e) {
            e.printStackTrace();
            facialRecognitionPresenter.printLog("Facial Screen view started with exception :::" + e.getLocalizedMessage(), TAG);
        }
    }

    @Override
    public void onSuccess(String msg) {

    }

    /**
     * Generic presenter failure. A non-empty message is written to the failure log, a toast
     * appears only when the device reports no network, and the content area is restored.
     */
    @Override
    public void onFailure(String msg) {
        if (msg.length() > 0) {
            LogUtil.getInstance().captureFileFailureLog(msg, this);
        }
        if (!NetwotkUtil.getInstnace().isNetworkConnected()) {
            Toast.makeText(this, getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();
        }
        closeCustomProgress();
    }

    /**
     * Only the selfie flow touches the profile flags: it requests a data refresh, upgrades a
     * "phoneVerified" profile to "basic" and marks the profile type completed. The profile-picture
     * flow leaves them as they are. Both flows then leave this screen.
     */
    @Override
    public void onSuccessVerification(String message) {
        try {
            facialRecognitionPresenter.printLog("Facial verification completed succesfully", TAG);
            indicatorView.hide();
            closeProgress();
            if (from == null || !from.equals(intentProfilePicUpdate)) {
                PreferenceManager.setString("shouldRefreshData", "true");
                if (PreferenceManager.getString("user_profile").equalsIgnoreCase("phoneVerified")) {
                    PreferenceManager.setString("user_profile", "basic");
                }
                PreferenceManager.setString("userProfileType", "completed");
            }
            Toast.makeText(this, "" + message, Toast.LENGTH_SHORT).show();
            startInfoOrHomeScreen();
        } catch (Exception e) {
            Log.e("error", e.toString());
            facialRecognitionPresenter.printLog("Facial verification completed succesfully but with error " + e.getLocalizedMessage(), TAG);
        }
    }

    /**
     * The attempts count from the presenter replaces the local one. It is written to preferences
     * only when positive, so a final zero is never stored. When the connectivity check fails, a
     * network dialog appears instead of the message dialog.
     */
    @Override
    public void onFailureVerification(String msg, int attempts) {
        try {
            this.attempts = attempts;
            facialRecognitionPresenter.printLog("Facial verification fail with error " + msg, TAG);
            if (msg.length() > 0) {
                LogUtil.getInstance().captureFileFailureLog(msg, this);
            }
            if (Utilities.internetConnectionAvailable(2000)) {
                // The dialog captures this attempts value. With zero, its OK button navigates
                // away; with any positive count, the user stays to retry.
                customDialogFailure(msg, this, attempts);
                if (attempts > 0)
                    PreferenceManager.setInt("attempts", attempts);
            } else {
                facialRecognitionPresenter.printLog("Facial verification fail with error : NETWORK ERROR", TAG);
                NetworkFailureDialogue.getInstance().show(this);
            }
            indicatorView.hide();
            closeCustomProgress();
        } catch (Exception e) {
            Log.e("error", e.toString());
        }
    }

    /**
     * Reached either from the presenter after fetching params or directly with the cached params.
     * It unpacks the form fields of the S3 POST and hands them, with the local image path, to the
     * presenter's upload call.
     */
    @Override
    public void ons3FeedImageParamsSuccess(S3MediaParamsResponse s3MediaParamsResponse, String
            imagePath) {
        String awsAccessKeyID = s3MediaParamsResponse.getAWSAccessKeyId();
        String url = s3MediaParamsResponse.getPostAction();
        String acl = s3MediaParamsResponse.getAcl();
        String key = s3MediaParamsResponse.getKey();
        String signature = s3MediaParamsResponse.getSignature();
        String policy = s3MediaParamsResponse.getPolicy();
        facialRecognitionPresenter.printLog("uplading image to S3 ", TAG);
        facialRecognitionPresenter.uploadMediaToS3(awsAccessKeyID, url, acl, key, signature, policy, imagePath);
    }


    /**
     * Progress is hidden before the dialog appears. When online, the dialog's OK leaves the screen
     * through startInfoOrHomeScreen, so a credential failure ends this flow rather than allowing a
     * retry here.
     */
    @Override
    public void ons3FeedImageParamsFailure(String msg) {
        facialRecognitionPresenter.printLog("S3 Credential error", TAG);
        if (msg.length() > 0) {
            LogUtil.getInstance().captureFileFailureLog(msg, this);
        }
        indicatorView.hide();
        closeCustomProgress();
        if (NetwotkUtil.getInstnace().isNetworkConnected()) {
            customDialog(getString(R.string.msgPopupHeadingFailed),
                    "Image upload failed",
                    facialRecognitionScreen.this
            );
        } else {
            NetworkFailureDialogue.getInstance().show(this);
        }
    }

    /**
     * Mirrors the params-failure handling: it logs, restores the content, then shows either the
     * upload-failed dialog or the network dialog depending on connectivity.
     */
    @Override
    public void uploadMediaToS3Failure(String msg) {
        facialRecognitionPresenter.printLog("Fail to upload Image to S3", TAG);
        if (msg.length() > 0) {
            LogUtil.getInstance().captureFileFailureLog(msg, this);
        }
        indicatorView.hide();
        closeCustomProgress();
        if (NetwotkUtil.getInstnace().isNetworkConnected()) {
            customDialog(getString(R.string.msgPopupHeadingFailed),
                    "Image upload failed",
                    facialRecognitionScreen.this
            );
        } else {
            facialRecognitionPresenter.printLog("Fail to upload Image to S3 ::: NETWORK ISSUE", TAG);
            NetworkFailureDialogue.getInstance().show(this);
        }
    }

    /**
     * Non-cancelable, so tapping OK is the only way out. It sets the refresh flag and then
     * navigates away from this screen.
     */
    private void customDialog(String title, String subTile,
                              Context context) {
        try {
            Typeface font = ResourcesCompat.getFont(context, R.font.noir_pro_light);
            new iOSDialogBuilder(context)
                    .setTitle(title)
                    .setFont(font)
                    .setSubtitle(subTile)
                    .setCancelable(false)
                    .setPositiveListener("OK", dialog -> {
                        PreferenceManager.setString("shouldRefreshData", "true");
                        dialog.dismiss();
                        startInfoOrHomeScreen();
                    })
                    .build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Business users and the profile-update flow go to HomeActivity; everyone else goes to
     * MyInfoActivity with from_full_varification set. CLEAR_TOP|NEW_TASK together with
     * finishAffinity clears this task's stack, so back cannot return here. A background
     * UpdateSelfConversationJob is queued before finishing.
     */
    private void startInfoOrHomeScreen() {
        try {
            Intent intent;
            if (prefManager.getBoolean("IS_BUISNESS_USER") || (from != null && from.equals(intentProfilePicUpdate)))
                intent = new Intent(this, HomeActivity.class);
            else {
                intent = new Intent(this, MyInfoActivity.class);
                intent.putExtra("from_full_varification", true);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            SocialChainApp.getMiscJobManager().addJobInBackground(new UpdateSelfConversationJob());
            finishAffinity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a titleless, non-cancelable dialog with a transparent rounded background and shows
     * the verification failure message.
     */
    private void customDialogFailure(String message, Context context, int attempts) {
        Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(ChatUtils.setBackgoundBorder(Color.TRANSPARENT, 11, Color.WHITE, Color.WHITE));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_alert_popup);
        TextView messageText = dialog.findViewById(R.id.message);
        Button btnOkay = dialog.findViewById(R.id.okayButton);
        messageText.setText(message);
        btnOkay.setOnClickListener(v -> {
            dialog.dismiss();
            if (attempts == 0) {
                startInfoOrHomeScreen();
            }
        });
        dialog.show();
    }

    /**
     * Replaces the substring "storage-bucket.example" in the returned location with "cdn.example"
     * and treats the result as the image URL for verification.
     */
    @Override
    public void uploadMediaToS3Success(Response<uploadMediaToS3Response> response) {
        String s3url = response.body().getLocation().replace("storage-bucket.example", "cdn.example");
        facialRecognitionPresenter.printLog("uploaded Image to S3 ::: " + s3url, TAG);
        initKyc(s3url);
    }

    /**
     * Shows the progress dialog and stores the URL under "targetKey" in secure prefs and under
     * "targetKey" and "targetKey_TEMP" in PreferenceManager before verification starts. A null
     * "from" is sent as an empty string.
     */
    void initKyc(String imgUrl) {
        facialRecognitionPresenter.printLog("KYC init " + imgUrl, TAG);
        showProgress();
        securePrefsManager.saveString("targetKey", imgUrl);
        PreferenceManager.setString("targetKey", imgUrl);
        PreferenceManager.setString("targetKey_TEMP", imgUrl);

        // Only the profile-picture flow records the new URL as "profilePic".
        if (from != null && from.equals(intentProfilePicUpdate))
            PreferenceManager.setString("profilePic", imgUrl);

        if (from != null)
            facialRecognitionPresenter.kycVerification(from, PIC_FROM_GALLERY);
        else
            facialRecognitionPresenter.kycVerification("", PIC_FROM_GALLERY);
    }

    /**
     * Both requested permissions must be granted. The length check also covers a cancelled
     * request, which can deliver empty arrays. Without a grant, nothing happens and the user must
     * tap again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            switch (requestCode) {
                case REQUEST_WRITE_STORAGE_PERMISSION_FOR_GALLERY: {
                    if (grantResults.length > 1
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        pickImages();
                    }
                    break;
                }
                // Relaunches the camera that fromCamera could not start. Unlike fromCamera, this
                // path does not add the front-camera extra.
                case REQUEST_CAMERA_AND_WRITE_STORAGE_PERMISSION: {
                    if (grantResults.length > 1
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Utilities.getOutputMediaFile(1) != null) {
                            imageFile = Utilities.getOutputMediaFile(1);
                            ActualFileUri = Uri.fromFile(imageFile);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".helper.AppFileProvider", imageFile));
                            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivityForResult(cameraIntent, FACIAL_CAMERA_INTENT_REQUEST_CODE);
                        }
                    }
                    break;
                }
            }
        } catch (ActivityNotFoundException ignored) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // tvRetake and both add-photo ids reopen the camera, and both gallery ids open the picker.
        // The back and cancel ids finish the activity without any result.
        switch (v.getId()) {
            case R.id.tvRetake:
            case R.id.addPhotoImage:
            case R.id.addPhotoImage2:
                fromCamera();
                break;
            case R.id.addPhotoImagegallery:
            case R.id.addPhotoImagegallery2:
                picturesFromGallery();
                break;
            case R.id.backButton:
                finish();
                break;
            case R.id.btnCapture:
                // The label is the state here. It reads "Capture" until the editor returns in the
                // selfie flow and sets it to "Continue", after which the same button uploads
                // croppedImagePath.
                if (btnCapture.getText().toString().equals("Capture")) {
                    fromCamera();
                } else {
                    updateSelfieToServer();
                }
                break;
            case R.id.cancelButton:
                facialRecognitionPresenter.printLog("CLICKED ON CANCEL/BACK ACTION ::: ", TAG);
                finish();
                break;
        }
    }

    /**
     * With cached params, the upload starts at once. Otherwise the presenter fetches params first
     * and then calls ons3FeedImageParamsSuccess with the same path.
     */
    private void updateSelfieToServer() {
        indicatorView.show();
        showProgress();
        if (s3MediaParamsResponse != null) {
            facialRecognitionPresenter.printLog("STARTED UPLOADING ::: ", TAG);
            ons3FeedImageParamsSuccess(s3MediaParamsResponse, croppedImagePath);
        } else {
            facialRecognitionPresenter.getS3ImageParamsForKyc(croppedImagePath);
        }
    }


    /**
     * When either permission is missing, the request is sent and the second check fails, so
     * nothing launches now; onRequestPermissionsResult starts the camera after the grant.
     */
    public void fromCamera() {
        facialRecognitionPresenter.printLog("CLICKED ON CAMERA ACTION ::: ", TAG);
        int WRITE_PERMISSION = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int CAMERA_PERMISSION = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        Log.i("selfie", "permission " + WRITE_PERMISSION + " " + CAMERA_PERMISSION);
        if (WRITE_PERMISSION != PackageManager.PERMISSION_GRANTED
                || CAMERA_PERMISSION != PackageManager.PERMISSION_GRANTED) {
            requestPermissionStorage();
        }

        if (WRITE_PERMISSION == PackageManager.PERMISSION_GRANTED
                && CAMERA_PERMISSION == PackageManager.PERMISSION_GRANTED) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Utilities.getOutputMediaFile(1) != null) {
                imageFile = Utilities.getOutputMediaFile(1);
                ActualFileUri = Uri.fromFile(imageFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".helper.AppFileProvider", imageFile));
                // Extra read by some camera apps to open the front camera. Apps that do not
                // support it ignore it and use their default camera.
                cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(cameraIntent,
                        FACIAL_CAMERA_INTENT_REQUEST_CODE);
            }
        }

    }

    /**
     * Re-checks both permissions and requests write storage and camera together. The answer
     * returns with REQUEST_CAMERA_AND_WRITE_STORAGE_PERMISSION.
     */
    private void requestPermissionStorage() {
        facialRecognitionPresenter.printLog("REQUESTING PERMISSIONS ::: ", TAG);
        int WRITE_PERMISSION = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int CAMERA_PERMISSION = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        Log.i("selfie", "permission " + WRITE_PERMISSION + " " + CAMERA_PERMISSION);
        if (WRITE_PERMISSION != PackageManager.PERMISSION_GRANTED
                || CAMERA_PERMISSION != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                    REQUEST_CAMERA_AND_WRITE_STORAGE_PERMISSION);
        }

    }

    /**
     * Routes each result by request code. A camera or gallery image is compressed and then opened
     * in the editor. The editor's result is either uploaded at once (profile update) or previewed
     * (selfie). Any non-OK result is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FACIAL_CAMERA_INTENT_REQUEST_CODE) {
                PIC_FROM_GALLERY = false;
                if (imageFile != null && ActualFileUri != null) {
                    // Posting to the main looper runs the compression on a later message of the UI
                    // thread rather than inside this callback.
                    new Handler(getMainLooper()).post(() -> {
                        ImageCompressor.getInstance().compressImage(imageFile, new ImageCompressor.ImageCompressionListner() {
                            @Override
                            public void success() {
                                facialRecognitionPresenter.printLog("CAPTURED IMAGE COMPRESSED SUCCESS ::: ", TAG);
                                indicatorView.hide();
                                Uri uri = Uri.parse(ActualFileUri.getEncodedPath());
                                openImageEditor(uri.toString());
                            }

                            @Override
                            public void pregress() {
                                facialRecognitionPresenter.printLog("CAPTURED IMAGE COMPRESSION INPROGRESS ::: ", TAG);
                                indicatorView.show();
                            }

                            @Override
                            public void failure() {
                                facialRecognitionPresenter.printLog("CAPTURED IMAGE COMPRESSION FAIL ::: ", TAG);
                                indicatorView.hide();
                                Utilities.customDialog(getString(R.string.alert_title_note),
                                        getString(R.string.temporary_error),
                                        facialRecognitionScreen.this);

                            }
                        });
                    });
                } else {
                    facialRecognitionPresenter.printLog("CAPTURED EMPTY IMAGE ::: ", TAG);
                }
            } else if (requestCode == PICK_IMAGE_REQUEST) {
                // A picker result without a data Uri is dropped without any message.
                if (data != null && data.getData() != null) {
                    new Handler(getMainLooper()).post(() -> {
                        String selectedImagePath = handleSelectedImage(data);
                        if (selectedImagePath != null) {
                            tempFile = new File(selectedImagePath);
                            // A zero-length selection is rejected with an alert. Otherwise
                            // compression and editing act on the file returned by
                            // FileUtils.copyBuzzProfileFromGallery, not on tempFile.
                            if (tempFile.length() > 0) {
                                File filetemp = FileUtils.copyBuzzProfileFromGallery(tempFile.getAbsolutePath());
                                ImageCompressor.getInstance().compressImage(filetemp, new ImageCompressor.ImageCompressionListner() {
                                    @Override
                                    public void success() {
                                        facialRecognitionPresenter.printLog("IMAGE COMPRESSION SUCCESS ::: ", TAG);
                                        indicatorView.hide();
                                        // The source flag flips only after compression succeeds,
                                        // so a failed gallery attempt leaves the previous value.
                                        PIC_FROM_GALLERY = true;
                                        openImageEditor(filetemp.getAbsolutePath());
                                    }

                                    @Override
                                    public void pregress() {
                                        facialRecognitionPresenter.printLog("IMAGE COMPRESSION INPROGRESS ::: ", TAG);
                                        indicatorView.show();
                                    }

                                    @Override
                                    public void failure() {
                                        facialRecognitionPresenter.printLog("IMAGE COMPRESSION FAIL ::: ", TAG);
                                        indicatorView.hide();
                                        Utilities.customDialog(getString(R.string.alert_title_note),
                                                "Fail to upload image",
                                                facialRecognitionScreen.this);

                                    }
                                });
                            } else {
                                facialRecognitionPresenter.printLog("INVALID IMAGE PICKED FAIL ::: ", TAG);
                                Utilities.customDialog(getString(R.string.alert_title_note),
                                        "Fail to upload image",
                                        this);
                            }
                        } else {
                            facialRecognitionPresenter.printLog("PICKED IMAGE WITH EMPTY PATH ::: ", TAG);
                        }
                    });
                }
            } else if (requestCode == REQUEST_EDIT_IMAGE) {
                // The editor returns its output path under the "image" extra. A zero-length file
                // is ignored with no message.
                if (data.hasExtra(image_lable)) {
                    String imgPath = data.getStringExtra(image_lable);
                    File file = new File(imgPath);
                    if (file.length() > 0) {
                        // Profile update uploads immediately, reusing cached S3 params when
                        // present. The selfie flow instead previews the image, relabels the button
                        // "Continue", shows the retake option and waits for a tap.
                        if (from != null && from.equals(intentProfilePicUpdate)) {
                            indicatorView.show();
                            showCustomProgress();
                            if (s3MediaParamsResponse != null) {
                                facialRecognitionPresenter.printLog("STARTED UPLOADING ::: ", TAG);
                                ons3FeedImageParamsSuccess(s3MediaParamsResponse, data.getStringExtra(image_lable));
                            } else {
                                facialRecognitionPresenter.getS3ImageParamsForKyc(data.getStringExtra(image_lable));
                            }

                        } else {
                            btnCapture.setText("Continue");
                            tvRetake.setVisibility(View.VISIBLE);
                            croppedImagePath = file.getAbsolutePath();
                            displayImageOnUI(file.getAbsolutePath());
                        }
                    }

                } else {
                    facialRecognitionPresenter.printLog("IMAGE EDITING FAIL ::: ", TAG);
                }
            } else if (requestCode == FACIAL_RECOGNITION_REQUEST_CODE) {
                // Takes the "ImageUri" extra and starts the S3 params fetch for it, showing the
                // progress overlay. A missing extra does nothing.
                String kycImgUrl = data.getStringExtra("ImageUri");
                if (kycImgUrl != null) {
                    indicatorView.show();
                    showCustomProgress();
                    facialRecognitionPresenter.getS3ImageParamsForKyc(kycImgUrl);
                }
            }
        } else {
            if (requestCode == FACIAL_CAMERA_INTENT_REQUEST_CODE) {
                facialRecognitionPresenter.printLog("fail camera request ::: ", TAG);
            } else if (requestCode == PICK_IMAGE_REQUEST) {
                facialRecognitionPresenter.printLog("fail to pic image ::: ", TAG);
            } else {
                facialRecognitionPresenter.printLog("fail to capture image ::: ", TAG);
            }
        }
    }

    /**
     * Glide is bound to the application context rather than this activity, so the load is not tied
     * to the activity's lifecycle. The placeholder circle shows until the image loads.
     */
    private void displayImageOnUI(String profilePic) {
        Glide
                .with(SocialChainApp.getInstance())
                .load(profilePic)
                .placeholder(R.drawable.ic_empty_circle_brd)
                .centerCrop()
                .into(imgUserSelfie);
    }


    /**
     * Resolves the picked Uri to a file path. If GlobalFilePathLocator finds a path that does not
     * exist, the shared-file fallback is returned without an existence check. If no path is found,
     * the fallback is used only when its file exists. Every other case shows a toast and returns
     * null.
     */
    private String handleSelectedImage(Intent data) {
        try {
            Uri selectedImage = data.getData();
            if (selectedImage != null) {
                String selectedImagePath = GlobalFilePathLocator.getPath(this, selectedImage);
                if (selectedImagePath != null) {
                    File file = new File(selectedImagePath);
                    if (!file.exists()) {
                        // resolved path does not exist, fall back to the shared file data
                        return GlobalFilePathLocator.getSharedFileData(selectedImage, this);
                    } else {
                        return selectedImagePath;
                    }
                } else {
                    // no path could be resolved, fall back to the shared file data
                    selectedImagePath = GlobalFilePathLocator.getSharedFileData(selectedImage, this);
                    if (new File(selectedImagePath).exists()) {
                        return selectedImagePath;
                    } else {
                        Toast.makeText(this, INAVLID_FILE_MSG, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(this, INAVLID_FILE_MSG, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, INAVLID_FILE_MSG, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The message follows "from": "ProfilePicUpdate" gives "Updating profile picture", any other
     * non-empty value gives "Facial comparison is in progress", and null or empty gives "Basic
     * verification is in progress". The content is hidden behind the progress dialog.
     */
    void showCustomProgress() {
        try {
            if (from != null && (from.length() > 0)) {
                if (from.equals(intentProfilePicUpdate))
                    locadingMessage.setText("Updating profile picture");
                else
                    locadingMessage.setText("Facial comparison is in progress");
            } else
                locadingMessage.setText("Basic verification is in progress");
            dataHolder.setVisibility(View.GONE);
            showProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of showCustomProgress: shows the content again and dismisses the progress
     * dialog.
     */
    void closeCustomProgress() {
        try {
            dataHolder.setVisibility(View.VISIBLE);
            closeProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires camera as well as write permission even for the gallery. Follows the same deferred
     * pattern as fromCamera, using request code 1002.
     */
    public void picturesFromGallery() {
        facialRecognitionPresenter.printLog("CLICKED ON GALLERY ACTION ::: ", TAG);
        int WRITE_PERMISSION = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int CAMERA_PERMISSION = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (WRITE_PERMISSION != PackageManager.PERMISSION_GRANTED
                || CAMERA_PERMISSION != PackageManager.PERMISSION_GRANTED) {
            requestPermissionStorageForGallery();
        }
        if (WRITE_PERMISSION == PackageManager.PERMISSION_GRANTED
                && CAMERA_PERMISSION == PackageManager.PERMISSION_GRANTED) {
            pickImages();
        }
    }

    private void pickImages() {
        Utilities.intentForPhotos(this, PICK_IMAGE_REQUEST, null);
    }

    /**
     * Requests both permissions under the gallery code so that the grant opens the picker rather
     * than the camera.
     */
    private void requestPermissionStorageForGallery() {
        int WRITE_PERMISSION = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int CAMERA_PERMISSION = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (WRITE_PERMISSION != PackageManager.PERMISSION_GRANTED
                || CAMERA_PERMISSION != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                    REQUEST_WRITE_STORAGE_PERMISSION_FOR_GALLERY);
        }
    }

    /**
     * Reads the DATA column through managedQuery. On any exception, including a null cursor or a
     * missing column, it falls back to the Uri's own path.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        try {
            Cursor cursor = managedQuery(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            return contentUri.getPath();
        }
    }

    /**
     * The editor receives the path under "data" and answers under "image" with REQUEST_EDIT_IMAGE.
     * A null path shows the invalid-file toast instead.
     */
    void openImageEditor(String filePath) {
        if (filePath != null) {
            Intent intent = new Intent(this, ImageEditorActivity.class);
            intent.putExtra("data", filePath);
            startActivityForResult(intent, REQUEST_EDIT_IMAGE);
        } else {
            Toast.makeText(this, INAVLID_FILE_MSG, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any exception from dismissing the shared upload progress dialog is printed, not propagated,
     * so callers can dismiss it freely.
     */
    private void closeProgress() {
        try {
            UploadDialogUtils.dismissProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgress() {
        try {
            UploadDialogUtils.showProgress(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back works in the profile-update flow and for non-business users. For a business user
     * outside that flow, the press is swallowed and the screen stays.
     */
    @Override
    public void onBackPressed() {
        if (from != null && from.equals(intentProfilePicUpdate))
            super.onBackPressed();
        else if (!PreferenceManager.getBoolean("IS_BUISNESS_USER"))
            super.onBackPressed();
    }

    private static final String TAG = "facialScreen";
    /**
     * Assigned in initView. Every log call and network step goes through it, so it must be set
     * before any click or callback arrives.
     */
    facialRecognitionPresenter facialRecognitionPresenter;
}
