/*
 * Runs the photo ID step of identity verification: the user photographs the front and then the
 * back of an ID, each image is compressed, passed through an in-app editor, and uploaded to S3
 * with presigned POST parameters. The `isFrontIdSession` flag is set by whichever button was
 * tapped and is passed through every presenter callback, so each result is applied to the right
 * side. Progress is persisted in `SecurePrefsManager` string flags ("frontSideId", "backSideId",
 * "sourceKey"), which `onCreate` reads to resume at the back side or go straight on. A front
 * upload triggers a server verification through the presenter. A successful back upload, or some
 * front outcomes, hand control to `facialRecognitionScreen`, and this activity then finishes.
 */
package go.socialchains.app.views.verifyPhotoIDScreen;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;

import go.socialchains.app.R;
import go.socialchains.app.cache.AmazonS3Cache;
import go.socialchains.app.chat.server.NetworkManager;
import go.socialchains.app.helper.GlobalFilePathLocator;
import go.socialchains.app.helper.ImageCompressor;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.imageCroper.ImageEditorActivity;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.PostFeeds.S3MediaParamsResponse;
import go.socialchains.app.modal.PostFeeds.uploadMediaToS3Response;
import go.socialchains.app.presenter.verifyPhotoIdPresenter;
import go.socialchains.app.views.dialogue.UploadDialogUtils;
import go.socialchains.app.views.facialRecognitionScreen.facialRecognitionScreen;
import go.socialchains.app.views.homeScreen.newUI.HomeActivity;
import go.socialchains.app.views.popups.uploadPicturePopup;

import java.io.File;

import retrofit2.Response;

/**
 * Acts as the view for `verifyPhotoIdPresenter`: it launches the camera, gallery and editor
 * activities itself, then receives the presenter's S3-parameter, upload and verification results
 * through the view callbacks below.
 */
public class verifyPhotoIdScreen extends AppCompatActivity implements verifyPhotoIdView, View.OnClickListener, uploadPicturePopup.uploadPictureInterface {

    private Button uploadFrontPhotoIdButton, uploadBackPhotoIdButton;
    TextView toolbarTitle;
    private TextView skipBackOfPhotoIdView;
    private TextView photoIdInstructionsPoint1;
    private TextView photoIdInstructionsPoint2;
    private verifyPhotoIdPresenter verifyPhotoIdPresenter;
    /**
     * Request codes that `onActivityResult` dispatches on, so each must be distinct: 3 for the
     * camera capture, 4 and 5 for the front and back branches, 6 for the gallery pick and 7 for
     * the image editor.
     */
    private int PHOTO_ID_FROM_CAMERA_INTENT_REQUEST_CODE = 3;
    int FRONT_PHOTO_ID_REQUEST_CODE = 4;
    private int PICK_IMAGE_REQUEST = 6;
    private int REQUEST_EDIT_IMAGE = 7;
    /**
     * Permission request codes; `onRequestPermissionsResult` uses them to decide whether to resume
     * the camera launch (1001) or the gallery pick (1002) once access is granted.
     */
    int REQUEST_WRITE_STORAGE_PERMISSION_FOR_CAMERA = 1001;
    private static final int REQUEST_WRITE_STORAGE_PERMISSION_FOR_GALLERY = 1002;
    private ImageView imageIcon, id_icon2;
    /**
     * True after the front button is tapped, false after the back button; it is passed into S3
     * requests and also read by `startFacialDetectionActivity`.
     */
    private boolean isFrontIdSession = false;
    /**
     * Set only by the skip control; it changes which extras `startFacialDetectionActivity`
     * attaches.
     */
    private boolean isSkipped = false;
    /**
     * Type argument handed to `Utilities.getOutputMediaFile` when a camera output file is created.
     */
    int MEDIA_TYPE_IMAGE = 1;
    int BACK_PHOTO_ID_REQUEST_CODE = 5;
    /**
     * Content URI produced by `FileProvider` and given to the camera app as `EXTRA_OUTPUT`,
     * because the camera app needs a shareable URI rather than a raw file path.
     */
    private Uri CamerafileUri;
    TextView tvCaptureTitle;
    RelativeLayout instructions_layout;
    /**
     * Local file passed to `ImageCompressor` after a camera capture or a gallery pick; the camera
     * branch of `onActivityResult` refuses to continue if it is null.
     */
    private File tempFile;
    String verificationProgressMsg = "Verification is in progress";
    SecurePrefsManager securePrefsManager;
    /**
     * Extra key the editor result must contain; its value is the path of the edited image that
     * gets uploaded.
     */
    String image = "image";
    Uri ActualFileUri;
    /**
     * Cached S3 upload parameters, filled either by the LiveData observer or by the first
     * presenter response; while it is non-null, uploads skip the parameter request.
     */
    S3MediaParamsResponse s3KYCMediaParamsResponse;
    String invalidFile = "Invalid file";
    /**
     * Tip panels; each region and side branch below shows exactly one of the three and hides the
     * other two.
     */
    LinearLayout llFrontAadharTip, llFrontDlTip, llBackDlTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.verifyphotoid);
        securePrefsManager = SecurePrefsManager.Companion.getInstance(this);
        // The toolbar title view is looked up through another package's R class, so the layout
        // must contain a view with that id.
        toolbarTitle = findViewById(com.hbb20.R.id.title);
        toolbarTitle.setText(getString(R.string.photoIdVerificationTitle));
        ImageView backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        tvCaptureTitle = findViewById(R.id.tvCaptureTitle);
        llFrontAadharTip = findViewById(R.id.llFrontAadharTip);
        llFrontDlTip = findViewById(R.id.llFrontDlTip);
        llBackDlTip = findViewById(R.id.llBackDlTip);
        instructions_layout = findViewById(R.id.instructions_layout);
        photoIdInstructionsPoint1 = findViewById(R.id.data1);
        photoIdInstructionsPoint2 = findViewById(R.id.data2);
        skipBackOfPhotoIdView = findViewById(R.id.skipBackOfPhotoId);
        skipBackOfPhotoIdView.setVisibility(View.GONE);
        skipBackOfPhotoIdView.setOnClickListener(this);
        imageIcon = findViewById(R.id.id_icon);
        id_icon2 = findViewById(R.id.id_icon2);
        verifyPhotoIdPresenter = new verifyPhotoIdPresenter(this, this);
        uploadFrontPhotoIdButton = findViewById(R.id.uploadFrontPhotoIdButton);
        uploadFrontPhotoIdButton.setOnClickListener(this);
        uploadBackPhotoIdButton = findViewById(R.id.uploadBackPhotoIdButton);
        uploadBackPhotoIdButton.setOnClickListener(this);

        // Business users get no back arrow; `onBackPressed` also ignores the system back key for
        // them, so they cannot leave this step.
        if (securePrefsManager.getBoolean("IS_BUISNESS_USER")) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
        // Resumes saved progress. "fCaptured" means the front was already uploaded, so the
        // back-side UI is shown. "bCaptured" means both sides are done, so the face step starts
        // and this activity finishes. The front flag is checked first, and any other state starts
        // the front-side flow.
        if (!securePrefsManager.getString("frontSideId").isEmpty() && securePrefsManager.getString("frontSideId") != null && securePrefsManager.getString("frontSideId").equalsIgnoreCase("fCaptured")) {
            changeTitleOnBackSideVerification();
        } else if (!securePrefsManager.getString("backSideId").isEmpty() && securePrefsManager.getString("backSideId") != null && securePrefsManager.getString("backSideId").equalsIgnoreCase("bCaptured")) {
            startFacialDetectionActivity();
        } else {
            handleInformationmessages();
        }
        // The skip view was already hidden above; this repeats the same hide through the shared
        // helper.
        handleSkipButtons();
        observeS3Details();
    }

    /**
     * Subscribes to the cached KYC upload parameters for this activity's lifecycle; every emission
     * overwrites the field, so a later upload reuses whatever value was emitted last.
     */
    private void observeS3Details() {
        AmazonS3Cache.getInstance().getS3KYCMediaParamsLiveData().observe(this, s3KYCMediaParamsResponse -> {
            this.s3KYCMediaParamsResponse = s3KYCMediaParamsResponse;
        });
    }

    /**
     * Sets up the front-side screen for the detected region, checked in order India, USA/Canada,
     * Australia, then everything else. Each branch picks the sample image, instruction strings and
     * tip panel. Only the first three set the button and title texts, so the final branch keeps
     * the layout defaults. Any exception is printed and the screen keeps its current state.
     */
    private void handleInformationmessages() {
        try {
            if (Utilities.isIndia(this)) {
                id_icon2.setVisibility(View.GONE);
                photoIdInstructionsPoint1.setText(R.string.photoIdInstructionsPoint1India);
                photoIdInstructionsPoint2.setText(R.string.photoIdInstructionsPoint2India);
                imageIcon.setImageResource(R.drawable.aadhar_sample);
                uploadFrontPhotoIdButton.setText("Capture front of the Aadhaar");
                tvCaptureTitle.setText("Capture front of your Aadhaar");
                llFrontAadharTip.setVisibility(View.VISIBLE);
                llFrontDlTip.setVisibility(View.GONE);
                llBackDlTip.setVisibility(View.GONE);
            } else if (Utilities.isUsaOrCanada(this)) {
                id_icon2.setVisibility(View.GONE);
                imageIcon.setImageResource(R.drawable.drivers_license_sample);
                photoIdInstructionsPoint1.setText(R.string.photoIdInstructionsPoint1UsCanada);
                photoIdInstructionsPoint2.setText(R.string.photoIdInstructionsPoint2UsCanada);
                uploadFrontPhotoIdButton.setText("Capture front of the License");
                tvCaptureTitle.setText("Capture front of your License");
                llFrontAadharTip.setVisibility(View.GONE);
                llFrontDlTip.setVisibility(View.VISIBLE);
                llBackDlTip.setVisibility(View.GONE);
            } else if (Utilities.isAustralia(this)) {
                id_icon2.setVisibility(View.GONE);
                imageIcon.setImageResource(R.drawable.australia_front_side);
                photoIdInstructionsPoint1.setText(R.string.photoIdInstructionsPoint1UsCanada);
                photoIdInstructionsPoint2.setText(R.string.photoIdInstructionsPoint2UsCanada);
                uploadFrontPhotoIdButton.setText("Capture front of the License");
                tvCaptureTitle.setText("Capture front of your License");
                llFrontAadharTip.setVisibility(View.GONE);
                llFrontDlTip.setVisibility(View.VISIBLE);
                llBackDlTip.setVisibility(View.GONE);
            } else {
                id_icon2.setVisibility(View.GONE);
                imageIcon.setImageResource(R.drawable.drivers_license_sample);
                photoIdInstructionsPoint1.setText(R.string.photoIdInstructionsPoint1ForOthers);
                photoIdInstructionsPoint2.setText(R.string.photoIdInstructionsPoint2ForOthers);
                llFrontAadharTip.setVisibility(View.GONE);
                llFrontDlTip.setVisibility(View.VISIBLE);
                llBackDlTip.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the screen to back-side capture by hiding the instructions and front button and
     * showing the back button, then applies region texts. Australia has no branch of its own here
     * and falls into the final branch, which also overrides the toolbar title with the generic
     * "second side" wording. The India branch keeps the Aadhaar tip panel visible.
     */
    private void changeTitleOnBackSideVerification() {
        toolbarTitle.setText("Verify Back of your ID");
        instructions_layout.setVisibility(View.GONE);
        uploadFrontPhotoIdButton.setVisibility(View.GONE);
        uploadBackPhotoIdButton.setVisibility(View.VISIBLE);

        if (Utilities.isIndia(this)) {
            uploadBackPhotoIdButton.setVisibility(View.VISIBLE);
            id_icon2.setVisibility(View.GONE);
            imageIcon.setImageResource(R.drawable.aadhar_sample_backside);
            uploadBackPhotoIdButton.setText(R.string.cap_back_aadhar);
            tvCaptureTitle.setText(R.string.cap_back_aadhar);
            llFrontAadharTip.setVisibility(View.VISIBLE);
            llFrontDlTip.setVisibility(View.GONE);
            llBackDlTip.setVisibility(View.GONE);
        }
            // ========= for usa canada ============ //
        else if (Utilities.isUsaOrCanada(this)) {
            id_icon2.setVisibility(View.GONE);
            imageIcon.setImageResource(R.drawable.drivers_license_sample_backside);
            uploadBackPhotoIdButton.setText("Capture back of the License");
            tvCaptureTitle.setText("Capture Back of your License");
            llFrontAadharTip.setVisibility(View.GONE);
            llFrontDlTip.setVisibility(View.GONE);
            llBackDlTip.setVisibility(View.VISIBLE);

        } else {
            id_icon2.setVisibility(View.GONE);
            imageIcon.setImageResource(R.drawable.drivers_license_sample_backside);
            toolbarTitle.setText("Verify Second Side Of The ID");
            uploadBackPhotoIdButton.setText("Capture other side of the Id");
            tvCaptureTitle.setText("Capture Back of your Id");
            llFrontAadharTip.setVisibility(View.GONE);
            llFrontDlTip.setVisibility(View.GONE);
            llBackDlTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called after the front image passed server verification. India always continues to the back
     * side. Elsewhere, if either stored flag "isBarcodeRead" or "isSecureQRCode" equals "true",
     * the back capture is skipped and the face step starts. Otherwise the screen switches to
     * back-side capture.
     */
    @Override
    public void onSuccessVerification(String msg) {
        hideProgress();
        Snackbar.make(findViewById(android.R.id.content), getString(R.string.frontIdSuccessMessage), Snackbar.LENGTH_SHORT).show();
        if (Utilities.isIndia(this)) {
            handleSkipButtons();
            changeTitleOnBackSideVerification();
        } else {
            if (securePrefsManager.getString("isBarcodeRead").equals("true") || securePrefsManager.getString("isSecureQRCode").equals("true")) {
                startFacialDetectionActivity();
            } else {
                handleSkipButtons();
                changeTitleOnBackSideVerification();
            }
        }
    }

    /**
     * Front verification failed with a message: clearing "frontSideId" makes the next launch start
     * at the front again, and the front button, hidden during the upload, is shown again for a
     * retry.
     */
    @Override
    public void onFailureVerification(String msg) {
        try {
            hideProgress();
            securePrefsManager.saveString("frontSideId", "");
            uploadFrontPhotoIdButton.setVisibility(View.VISIBLE);
            Utilities.customDialog(getString(R.string.msgPopupHeadingFailed), msg, this);
        } catch (Exception e) {
            Log.e("error", e.toString());
        }
    }

    /**
     * Structured failure. A true "back" field moves to back-side capture, but only for India;
     * other regions just lose the progress dialog. Otherwise the front is reset and the
     * "exception" string is shown. A missing field or a non-string value throws, and the exception
     * is printed by the catch.
     */
    @Override
    public void onFailureVerification(JsonObject response) {
        try {
            hideProgress();
            if (response.has("back") && response.get("back").getAsBoolean()) {
                if (Utilities.isIndia(this)) {
                    uploadBackPhotoIdButton.setVisibility(View.VISIBLE);
                    handleSkipButtons();
                    changeTitleOnBackSideVerification();
                }
            } else {
                securePrefsManager.saveString("frontSideId", "");
                uploadFrontPhotoIdButton.setVisibility(View.VISIBLE);
                Utilities.customDialog(getString(R.string.msgPopupHeadingFailed), response.get("exception").getAsString(), this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards presigned POST fields to the presenter's upload together with the local image URI
     * and side. The first response received is cached so later uploads skip the request. When
     * offline, `isNetworkAvailable` has already shown the dialog and hidden the progress, so
     * nothing is uploaded.
     */
    @Override
    public void ons3FeedImageParamsSuccess(S3MediaParamsResponse response, String uri, boolean isFrontIdSession) {
        if (isNetworkAvailable()) {
            if (s3KYCMediaParamsResponse == null)
                s3KYCMediaParamsResponse = response;
            String awsAccessKeyIdProd = response.getAWSAccessKeyId();
            String postActionProd = response.getPostAction();
            String aclProd = response.getAcl();
            String keyProd = response.getKey();
            String signatureProd = response.getSignature();
            String policyProd = response.getPolicy();
            verifyPhotoIdPresenter.uploadMediaToS3(awsAccessKeyIdProd, postActionProd, aclProd, keyProd, signatureProd, policyProd, uri, isFrontIdSession);
        }
    }

    /**
     * Fetching S3 parameters failed: the button of the side being uploaded is restored. The dialog
     * shows the server message when it is non-empty, a generic upload error when it is empty, or a
     * no-connection note when offline.
     */
    @Override
    public void ons3FeedImageParamsFailure(String msg, boolean isFrontIdSession) {
        try {
            hideProgress();
            if (isFrontIdSession) {
                uploadFrontPhotoIdButton.setVisibility(View.VISIBLE);
            } else {
                uploadBackPhotoIdButton.setVisibility(View.VISIBLE);
            }
            if (isNetworkAvailable()) {
                if (msg != null && msg.length() > 0) {
                    Utilities.customDialog(getString(R.string.msgPopupHeadingFailed), msg, this);
                } else {
                    Utilities.customDialog(getString(R.string.msgPopupHeadingFailed), "Image upload failed", this);
                }
            } else {
                Utilities.customDialog(getResources().getString(R.string.alert_title_note), getResources().getString(R.string.internetConnectionNotAvailable), this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same message handling as the parameter failure; a front failure additionally clears
     * "frontSideId" so a relaunch does not resume at the back side.
     */
    @Override
    public void uploadMediaToS3Failure(String msg, boolean isFrontIdSession) {
        hideProgress();
        if (isFrontIdSession) {
            securePrefsManager.saveString("frontSideId", "");
            uploadFrontPhotoIdButton.setVisibility(View.VISIBLE);
        } else {
            uploadBackPhotoIdButton.setVisibility(View.VISIBLE);
        }
        if (isNetworkAvailable()) {
            if (msg != null && msg.length() > 0) {
                Utilities.customDialog(getString(R.string.msgPopupHeadingFailed), msg, this);
            } else {
                Utilities.customDialog(getString(R.string.msgPopupHeadingFailed), "Image upload failed", this);
            }
        } else {
            Utilities.customDialog(getResources().getString(R.string.alert_title_note), getResources().getString(R.string.internetConnectionNotAvailable), this);
        }
    }

    /**
     * The S3 response body's location identifies the uploaded file. For the front, the progress
     * dialog stays up: the flags record the front as captured, the location is stored under
     * "sourceKey" and "sourceKey_TEMP", and `kycVerification` later answers through
     * `onSuccessVerification` or `onFailureVerification`. For the back, a non-empty "sourceKey"
     * (front done) records "bCaptured", stores the back location and moves on to the face step;
     * otherwise only a snackbar appears.
     */
    @Override
    public void uploadMediaToS3Success(Response<uploadMediaToS3Response> response, boolean isFrontIdSession) {
        String uploadedFileUri = response.body().getLocation();
        if (isFrontIdSession) {
            if (isNetworkAvailable()) {
                securePrefsManager.saveString("frontSideId", "fCaptured");
                securePrefsManager.saveString("backSideId", "");
                securePrefsManager.saveString("sourceKey", uploadedFileUri);
                securePrefsManager.saveString("sourceKey_TEMP", uploadedFileUri);
                verifyPhotoIdPresenter.kycVerification();
            }
        } else {
            hideProgress();
            if (!securePrefsManager.getString("sourceKey").isEmpty()) {
                securePrefsManager.saveString("frontSideId", "");
                securePrefsManager.saveString("backSideId", "bCaptured");
                securePrefsManager.saveString("sourceKeyBackSide", uploadedFileUri);
                startFacialDetectionActivity();
            } else {
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.backIdSuccessMessage), Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Clears this activity off the back stack and opens home, since the verification flow is
     * finished.
     */
    @Override
    public void basicUserKycCompleted() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * A positive attempt count is persisted under "attempts" before moving on; zero or negative
     * counts leave the stored value untouched. The face step starts in every case.
     */
    @Override
    public void basicUserKycError(String msg, int attempts) {
        if (attempts > 0) {
            try {
                securePrefsManager.setInt("attempts", attempts);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startFacialDetectionActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;

            // The "photoIdVerifiedSkipped" flag persists across launches, while `isSkipped` only
            // affects the extras of the face-step intent launched next.
            case R.id.skipBackOfPhotoId:
                securePrefsManager.saveString("photoIdVerifiedSkipped", "true");
                isSkipped = true;
                startFacialDetectionActivity();
                break;

            case R.id.uploadBackPhotoIdButton:
                // The side is recorded before capture because the flag is read later in
                // `onActivityResult` and in the upload callbacks.
                isFrontIdSession = false;
                captureImage();
                break;

            case R.id.uploadFrontPhotoIdButton:
                isFrontIdSession = true;
                captureImage();
                break;

        }
    }

    /**
     * Both buttons go straight to the camera; the gallery path is reached only through the popup's
     * `picturesFromGallery` callback. Any exception from the launch is printed and ignored.
     */
    private void captureImage() {
        try {
            picturesFromCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs both storage and camera permission even for the gallery. If either is missing, a
     * request is issued and the pick resumes in `onRequestPermissionsResult`; the two checks are
     * exclusive, so only one of the two actions runs.
     */
    @Override
    public void picturesFromGallery() {
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (storagePermission != PackageManager.PERMISSION_GRANTED || cameraPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissionStorageForGallery();
        }
        if (storagePermission == PackageManager.PERMISSION_GRANTED && cameraPermission == PackageManager.PERMISSION_GRANTED) {
            pickImages();
        }

    }

    /**
     * Launches the camera only when both permissions are held; otherwise it asks for them, and the
     * launch is repeated in `onRequestPermissionsResult`. The `FileProvider` authority is the
     * package name plus ".helper.AppFileProvider", which must match the provider declared for the
     * app. Read permission on the URI is granted to the camera app. If no output file can be
     * created, nothing happens.
     */
    @Override
    public void picturesFromCamera() {
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (storagePermission == PackageManager.PERMISSION_GRANTED && cameraPermission == PackageManager.PERMISSION_GRANTED) {
            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Utilities.getOutputMediaFile(MEDIA_TYPE_IMAGE) != null) {
                tempFile = Utilities.getOutputMediaFile(MEDIA_TYPE_IMAGE);
                this.ActualFileUri = Uri.fromFile(tempFile);
                CamerafileUri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".helper.AppFileProvider", Utilities.getOutputMediaFile(MEDIA_TYPE_IMAGE));
                takePicture.putExtra(MediaStore.EXTRA_OUTPUT, CamerafileUri);
                takePicture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(takePicture, PHOTO_ID_FROM_CAMERA_INTENT_REQUEST_CODE);
            }
        } else {
            requestPermissionStorageForCamera();
        }
    }

    /**
     * Re-checks before requesting so no dialog appears when both permissions are already held; the
     * gallery request code routes the grant back to `pickImages`.
     */
    private void requestPermissionStorageForGallery() {
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (storagePermission != PackageManager.PERMISSION_GRANTED || cameraPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_WRITE_STORAGE_PERMISSION_FOR_GALLERY);
        }
    }

    /**
     * Same check as the gallery variant, but the camera request code makes the grant resume the
     * camera launch.
     */
    private void requestPermissionStorageForCamera() {
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (storagePermission != PackageManager.PERMISSION_GRANTED || cameraPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_WRITE_STORAGE_PERMISSION_FOR_CAMERA);
        }
    }

    /**
     * The picker's result comes back to `onActivityResult` under `PICK_IMAGE_REQUEST`.
     */
    private void pickImages() {
        Utilities.intentForPhotos(this, PICK_IMAGE_REQUEST, null);
    }

    /**
     * Both entries must be granted, in the order requested: storage at index 0, camera at index 1.
     * A denial or a short result array leaves the screen as it was. The camera branch repeats the
     * launch from `picturesFromCamera`, including setting the temp file and both URIs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_WRITE_STORAGE_PERMISSION_FOR_GALLERY && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            pickImages();
        } else if (requestCode == REQUEST_WRITE_STORAGE_PERMISSION_FOR_CAMERA && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Utilities.getOutputMediaFile(MEDIA_TYPE_IMAGE) != null) {
                tempFile = Utilities.getOutputMediaFile(MEDIA_TYPE_IMAGE);
                this.ActualFileUri = Uri.fromFile(Utilities.getOutputMediaFile(MEDIA_TYPE_IMAGE));
                this.CamerafileUri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".helper.AppFileProvider", Utilities.getOutputMediaFile(MEDIA_TYPE_IMAGE));
                takePicture.putExtra(MediaStore.EXTRA_OUTPUT, CamerafileUri);
                takePicture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(takePicture, PHOTO_ID_FROM_CAMERA_INTENT_REQUEST_CODE);
            }
        }
    }

    /**
     * Results other than `RESULT_OK` are ignored, so a cancelled capture or edit leaves the
     * buttons and flags as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == PHOTO_ID_FROM_CAMERA_INTENT_REQUEST_CODE) {
                // These fields are set only just before the camera launch and are not saved in
                // instance state, so a recreated activity sees null here and shows an error
                // instead of continuing.
                if (ActualFileUri == null) {
                    Utilities.customDialog(getResources().getString(R.string.alert_title_note), getString(R.string.fileUploadError), this);
                    return;
                }
                if (tempFile == null) {
                    Utilities.customDialog(getResources().getString(R.string.alert_title_note), getString(R.string.fileUploadError), this);
                    return;
                }
                new Handler(getMainLooper()).post(() -> ImageCompressor.getInstance().compressImage(tempFile, new ImageCompressor.ImageCompressionListner() {
                    @Override
                    public void success() {
                        hideProgress();
                        Uri ActualUri = Uri.parse(ActualFileUri.getEncodedPath());
                        openImageEditor(ActualUri.toString());
                    }

                    @Override
                    public void pregress() {
                        hideProgress();
                    }

                    @Override
                    public void failure() {
                        hideProgress();
                        Utilities.customDialog(getResources().getString(R.string.alert_title_note), getString(R.string.fileUploadError), verifyPhotoIdScreen.this);
                    }
                }));


            } else if (requestCode == FRONT_PHOTO_ID_REQUEST_CODE) {
                // Reads the image path from the "ImageUri" extra, shows progress and hides the
                // button with INVISIBLE so the layout keeps its space. It then uploads with the
                // cached S3 parameters when present, or asks the presenter for them first.
                if (isNetworkAvailable()) {
                    String imageUri = data.getStringExtra("ImageUri");
                    showProgress(verificationProgressMsg);
                    uploadFrontPhotoIdButton.setVisibility(View.INVISIBLE);
                    if (s3KYCMediaParamsResponse != null) {
                        this.ons3FeedImageParamsSuccess(s3KYCMediaParamsResponse, imageUri, isFrontIdSession);
                    } else {
                        verifyPhotoIdPresenter.getS3ImageParamsForKyc(imageUri, isFrontIdSession);
                    }
                }
            } else if (requestCode == BACK_PHOTO_ID_REQUEST_CODE) {
                // Same as the front branch except for the button it hides; the side passed on is
                // still the current `isFrontIdSession` value.
                if (isNetworkAvailable()) {
                    String imageUri = data.getStringExtra("ImageUri");
                    showProgress(verificationProgressMsg);
                    uploadBackPhotoIdButton.setVisibility(View.INVISIBLE);
                    if (s3KYCMediaParamsResponse != null) {
                        this.ons3FeedImageParamsSuccess(s3KYCMediaParamsResponse, imageUri, isFrontIdSession);
                    } else {
                        verifyPhotoIdPresenter.getS3ImageParamsForKyc(imageUri, isFrontIdSession);
                    }
                }
            } else if (requestCode == PICK_IMAGE_REQUEST) {

                // Resolves the picked content to a local file path, compresses that file, then
                // opens the editor on the same path; an unresolved path stops here, with
                // `handleSelectedImage` having already shown the toast.
                if (data != null && data.getData() != null) {
                    String realPath = handleSelectedImage(data);
                    if (realPath != null) {
                        tempFile = new File(realPath);
                        new Handler(getMainLooper()).post(() -> ImageCompressor.getInstance().compressImage(tempFile, new ImageCompressor.ImageCompressionListner() {
                            @Override
                            public void success() {

                                hideProgress();
                                openImageEditor(realPath);
                            }

                            @Override
                            public void pregress() {
                                // Unlike the camera branch, compression progress shows the dialog,
                                // and success or failure then dismisses it.
                                showProgress("Image compression is in progress");
                            }

                            @Override
                            public void failure() {
                                hideProgress();
                                Utilities.customDialog(getResources().getString(R.string.alert_title_note), getString(R.string.fileUploadError), verifyPhotoIdScreen.this);
                            }
                        }));
                    }
                }
            } else if (requestCode == REQUEST_EDIT_IMAGE) {
                // The editor returns the edited image path under the "image" key; results without
                // it are ignored. The button of the current side is hidden while the upload runs,
                // and the parameter reuse matches the front and back branches.
                if (data != null) {
                    if (data.hasExtra(image)) {
                        if (isNetworkAvailable()) {
                            showProgress(verificationProgressMsg);
                            if (isFrontIdSession) {
                                uploadFrontPhotoIdButton.setVisibility(View.INVISIBLE);
                            } else {
                                uploadBackPhotoIdButton.setVisibility(View.INVISIBLE);
                            }
                            if (s3KYCMediaParamsResponse != null) {
                                this.ons3FeedImageParamsSuccess(s3KYCMediaParamsResponse, data.getStringExtra(image), isFrontIdSession);
                            } else {
                                verifyPhotoIdPresenter.getS3ImageParamsForKyc(data.getStringExtra(image), isFrontIdSession);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a readable local path for the picked image, or null after a toast. A direct path is
     * used when its file exists. When there is no path, or the file is missing,
     * `getSharedFileData` supplies the path instead. Any exception also yields the toast and null.
     */
    private String handleSelectedImage(Intent data) {
        try {
            Uri selectedImage = data.getData();
            if (selectedImage != null) {
                String imagePath = GlobalFilePathLocator.getPath(this, selectedImage);
                if (imagePath != null) {
                    File imgFile = new File(imagePath);
                    if (!imgFile.exists()) {
                        return GlobalFilePathLocator.getSharedFileData(selectedImage, this);
                    }
                    return imagePath;
                } else {
                    imagePath = GlobalFilePathLocator.getSharedFileData(selectedImage, this);
                    if (new File(imagePath).exists()) {
                        return imagePath;
                    }
                    Toast.makeText(this, invalidFile, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, invalidFile, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception ex) {
            Toast.makeText(this, invalidFile, Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up the media DATA column for the URI. Any exception, including an empty cursor where
     * `getString` fails after `moveToFirst`, falls back to the URI's own path.
     */
    public String getRealPathFromURI(Uri contentUri) {
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            return contentUri.getPath();
        }
    }

    /**
     * Hides the skip control; it is called whenever the screen moves to back-side capture, and any
     * exception is only printed.
     */
    public void handleSkipButtons() {
        try {
            skipBackOfPhotoIdView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has side effects when offline: it shows the no-connection dialog and dismisses progress.
     * Callers can therefore simply stop on false without doing their own UI cleanup.
     */
    public boolean isNetworkAvailable() {
        if (NetworkManager.getInstance().isInternetAvailable(this)) {
            return true;
        } else {
            Utilities.customDialog(getResources().getString(R.string.alert_title_note), getResources().getString(R.string.internetConnectionNotAvailable), this);
            hideProgress();
            return false;
        }
    }

    /**
     * Dismisses the shared progress dialog; any exception is printed, so callbacks can call it
     * even when no dialog is showing.
     */
    public void hideProgress() {
        try {
            UploadDialogUtils.dismissProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the shared upload dialog from `UploadDialogUtils`; any failure is printed so the
     * calling flow continues.
     */
    public void showProgress(String mesg) {
        try {
            UploadDialogUtils.showProgress(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The editor receives the path under "data", and its result returns under
     * `REQUEST_EDIT_IMAGE`, which starts the upload; a null path only shows a toast.
     */
    void openImageEditor(String filePath) {
        if (filePath != null) {
            Intent intent = new Intent(this, ImageEditorActivity.class);
            intent.putExtra("data", filePath);
            startActivityForResult(intent, REQUEST_EDIT_IMAGE);
        } else {
            Toast.makeText(this, invalidFile, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds "From"="photoId" unless the user skipped during a back-side session, so the face screen
     * can tell how it was reached. `finish()` removes this screen from the back stack.
     */
    public void startFacialDetectionActivity() {
        Intent intent = new Intent(this, facialRecognitionScreen.class);
        if (isSkipped) {
            if (isFrontIdSession) {
                intent.putExtra("From", "photoId");
            }
        } else {
            intent.putExtra("From", "photoId");
        }
        startActivity(intent);
        finish();
    }

    /**
     * Back is swallowed for business users, matching the hidden back arrow in `onCreate`.
     */
    @Override
    public void onBackPressed() {
        if (!(securePrefsManager.getBoolean("IS_BUISNESS_USER"))) {
            super.onBackPressed();
        }
    }

    /**
     * Required by the implemented interfaces; these three callbacks have empty bodies, so the
     * popup's close, success and failure events change nothing on this screen.
     */
    @Override
    public void onCloseButtonClicked() {
    }

    @Override
    public void onSuccess(String msg) {
    }

    @Override
    public void onFailure(String msg) {
    }
}
