/*
 * Activity that previews a post before it is sent, filling the text, an image or video preview and
 * the user's name, profession and picture from intent extras and secure preferences. The "flag"
 * extra picks the mode: "editPost" sends the post button to the presenter's edit calls, while
 * "newPost" hands the media to CreatePostWorker and closes at once. The presenter answers through
 * the newPostPreviewView callbacks. Those callbacks show errors, write the "isPostCalled" or
 * "isPostEdited" markers and the first feed page URL into preferences, and finish the screen.
 * Privacy is chosen in a separate activity and kept under "postType".
 */
package go.socialchains.app.views.newPostPreviewScreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.wang.avi.AVLoadingIndicatorView;

import go.socialchains.app.R;
import go.socialchains.app.appWorker.CreatePostWorker;
import go.socialchains.app.helper.Constant;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.PostFeeds.S3MediaParamsResponse;
import go.socialchains.app.modal.PostFeeds.postFeeds;
import go.socialchains.app.modal.PostFeeds.uploadMediaToS3Response;
import go.socialchains.app.modal.viewFeeds.FeedsItem;
import go.socialchains.app.presenter.newPostPreviewPresenter;
import go.socialchains.app.views.ApplicationNavigation;
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.BuzzRepository;
import go.socialchains.app.views.newPostScreen.newPostScreen;
import go.socialchains.app.views.postPrivacy.PostPrivacyActivity;

import java.io.File;

import retrofit2.Response;

/**
 * Serves both as the handler for the layout's clicks through onClick and as the view the presenter
 * calls back.
 */
public class newPostPreviewScreen extends AppCompatActivity implements View.OnClickListener, newPostPreviewView {

    SecurePrefsManager securePrefsManager;
    /**
     * When true, a successful post opens the home screen before this activity finishes.
     */
    boolean sharedContent;

    private ImageButton deleteAttachment;
    private EditText textField;
    private Button postButton;

    TextView professionView, nameView, selectedPrivacy;
    ImageView profilePicView;

    private newPostPreviewPresenter newPostPreviewPresenter;
    private FeedsItem feedsItem;

    private String text, flag;

    private String imageUrl, videoUrl;
    /**
     * Chooses editSharedPost over editPost in edit mode, and is passed to both.
     */
    private boolean isSharedPost = false;
    /**
     * The "flag" value for edit mode; it governs the post button route, the title, the delete
     * button and whether privacy can be changed.
     */
    String intentEdit = "editPost";


    private AVLoadingIndicatorView indicatorView;

    private ImageView videoView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newpost_preview);

        securePrefsManager = SecurePrefsManager.Companion.getInstance(this);

        newPostPreviewPresenter = new newPostPreviewPresenter(newPostPreviewScreen.this, this);

        initViews();

    }


    private void initViews() {

        // Resets privacy to public each time the views are built, so a choice from an earlier post
        // does not carry over; handlePrivacySelection overwrites it.
        securePrefsManager.saveString("postType", "public");

        professionView = findViewById(R.id.profession);
        profilePicView = findViewById(R.id.profilePic);
        nameView = findViewById(R.id.name);
        selectedPrivacy = findViewById(R.id.selectedPrivacy);
        postButton = findViewById(R.id.postButton);
        indicatorView = findViewById(R.id.indicator);
        deleteAttachment = findViewById(R.id.deleteButton);
        ImageView imageView = findViewById(R.id.imageDisplay);
        videoView = findViewById(R.id.videoDisplay);
        TextView title = findViewById(R.id.title);
        indicatorView = findViewById(R.id.indicator);
        FrameLayout videoLayout = findViewById(R.id.video_layout);


        // Each extra is read only if present, so a missing extra leaves its field null or false.
        if (getIntent().hasExtra("ImageUri"))
            imageUrl = getIntent().getStringExtra("ImageUri");

        if (getIntent().hasExtra("sharedContent"))
            sharedContent = getIntent().getBooleanExtra("sharedContent", false);

        if (getIntent().hasExtra("textContent"))
            text = getIntent().getStringExtra("textContent");

        if (getIntent().hasExtra("isSharedPost"))
            isSharedPost = getIntent().getBooleanExtra("isSharedPost", false);

        if (getIntent().hasExtra("flag"))
            flag = getIntent().getStringExtra("flag");

        // The post being edited; the cast holds only if the caller put a FeedsItem as a
        // Serializable extra.
        if (getIntent().hasExtra("feedItem"))
            feedsItem = (FeedsItem) getIntent().getSerializableExtra("feedItem");

        if (getIntent().hasExtra("VideoUri"))
            videoUrl = getIntent().getStringExtra("VideoUri");

        // With no image the view is INVISIBLE, so it still takes its layout space.
        if (imageUrl != null) {
            Glide.with(this)
                    .load(imageUrl)
                    .into(imageView);
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }

        // With no video the whole frame is GONE and takes no space, unlike the image.
        if (videoUrl != null) {
            Glide.with(this)
                    .load(videoUrl)
                    .into(videoView);
        } else {
            videoLayout.setVisibility(View.GONE);
            videoView.setVisibility(View.INVISIBLE);
        }

        textField = findViewById(R.id.editText);

        // With no flag, the title and the delete button keep their layout defaults.
        if(flag != null){
            if (flag.equals(intentEdit)) {
                deleteAttachment.setVisibility(View.GONE);
                title.setText(getString(R.string.editPostTitle));
            } else {
                deleteAttachment.setVisibility(View.VISIBLE);
                title.setText(getString(R.string.newPostTitle));
            }
        }

        if (text != null) {
            textField.setText(text);
        }

        bindUserProfile();


    }

    /**
     * Fills the header from preferences; the placeholder shows while the picture loads or when
     * none loads.
     */
    void bindUserProfile() {
        professionView.setText(securePrefsManager.getString("profession"));

        Glide.with(this).load(securePrefsManager.getString("profilePic"))
                .apply(RequestOptions.circleCropTransform())
                .apply(RequestOptions.placeholderOf(R.drawable.ic_user_pic_new))
                .into(profilePicView);

        nameView.setText(securePrefsManager.getString("name"));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                onBackPressed();
                break;
            // Returns to a text-only new post screen, carrying over the typed text but not the
            // attachment, and closes this preview.
            case R.id.deleteButton:
                ApplicationNavigation.getInstance()
                        .createNewPost(this, newPostScreen.TYPE.TEXT, textField.getText().toString());
                finish();
                break;
            // With no flag nothing is sent. In new post mode the image takes precedence over the
            // video, the upload runs in the worker, and the screen finishes without waiting for
            // the result.
            case R.id.postButton:
                if(flag != null){
                    if (flag.equals(intentEdit)) {
                        if (isSharedPost) {
                            newPostPreviewPresenter.editSharedPost(feedsItem, textField.getText().toString(), isSharedPost);
                        } else {
                            newPostPreviewPresenter.editPost(feedsItem, textField.getText().toString(), isSharedPost);
                        }
                    } else if(flag.equals("newPost")){
                        if (imageUrl != null) {

                            indicatorView.show();
                            postButton.setVisibility(View.INVISIBLE);

                            // Passes 1 on the image path and 2 on the video path, with the current
                            // time as the first argument.
                            CreatePostWorker.Companion.run(System.currentTimeMillis(), textField.getText().toString(), imageUrl, 1);
                            Toast.makeText(this, "Uploading to Buzz", Toast.LENGTH_SHORT).show();
                        } else if (videoUrl != null) {
                            indicatorView.show();
                            postButton.setVisibility(View.INVISIBLE);

                            CreatePostWorker.Companion.run(System.currentTimeMillis(), textField.getText().toString(), videoUrl, 2);
                            Toast.makeText(this, "Uploading to Buzz", Toast.LENGTH_SHORT).show();
                        }

                        finish();
                    }
                }

                break;
            case R.id.video_layout:
                ApplicationNavigation.getInstance().playVideo(this, videoUrl);
                break;
            case R.id.postSettings:
            case R.id.choosePostPrivacy:
                // Written as intentEdit.equals(flag) so a null flag does not throw; in edit mode
                // both privacy views do nothing.
                if(!intentEdit.equals(flag)) {
                    ApplicationNavigation.getInstance().selectPrivacy(this, PRIVACY_SELECTION);
                }
                break;
        }
    }

    /**
     * Request code that onActivityResult uses to pick out the result of the privacy selector.
     */
    private static final int PRIVACY_SELECTION = 9;

    @Override
    public void ons3FeedMediaParamsSuccess(Response<S3MediaParamsResponse> response, String url) {
        // Copies the upload form fields from the body, which must be non-null here, and passes
        // them with the media url to the presenter's upload step.
        String awsAccessKeyId = response.body().getAWSAccessKeyId();
        String postAction = response.body().getPostAction();
        String acl = response.body().getAcl();
        String key = response.body().getKey();
        String signature = response.body().getSignature();
        String policy = response.body().getPolicy();

        newPostPreviewPresenter.uploadMediaToS3(awsAccessKeyId, postAction, acl, key, signature, policy, url);
    }

    @Override
    public void ons3FeedMediaParamsFailure(String message) {

        // A failure is shown only when the connectivity check fails; otherwise it passes silently.
        if (!Utilities.internetConnectionAvailable(2000)) {
            Toast.makeText(this, getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void uploadMediaToS3Success(Response<uploadMediaToS3Response> response) {
        // Any exception, including a null body, restores the post button and tells the user, and
        // the post is not submitted.
        try {
            // The uploaded object's location becomes the post's attachment, sent with the trimmed
            // text.
            String attachUrl = response.body().getLocation();
            newPostPreviewPresenter.postFeeds(attachUrl, textField.getText().toString().trim());

            if (imageUrl != null && imageUrl.length() > 0) {
                File fdelete = new File(imageUrl);
                if (fdelete.exists()) {
                    // deleteOnExit only marks the local image for deletion when the JVM exits; the
                    // file stays until then.
                    fdelete.deleteOnExit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            indicatorView.hide();
            postButton.setVisibility(View.VISIBLE);
            Toast.makeText(this, "Unable to upload to Buzz", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void uploadMediaToS3Failure(String message) {

        if (!Utilities.internetConnectionAvailable(2000)) {
            Toast.makeText(this, getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPostFeedSuccess(Response<postFeeds> response) {
        securePrefsManager.saveString("isPostCalled", "true");
        // Builds the first feed page URL for this user from two constants around the userId, so
        // the feed reloads from its start.
        String feedsUrl = Constant.VIEW_FEEDS_INITIAL_URL_1 + securePrefsManager.getString("userId") + Constant.VIEW_FEEDS_INITIAL_URL_2;
        securePrefsManager.saveString("feedPaginationUrl", feedsUrl);


        // Restores the post button before leaving, matching the loading state set when posting
        // began.
        indicatorView.hide();
        postButton.setVisibility(View.VISIBLE);
        onPostSubmited();
    }

    private void onPostSubmited() {

        // A post that began from shared content goes to the home screen first.
        if (sharedContent) {
            ApplicationNavigation.getInstance().startHomeScreen(this);
        }

        finish();

    }

    @Override
    public void onPostFeedFailure(String message) {
        // The button comes back before the connectivity check, so the user can retry even when no
        // message is shown.
        indicatorView.hide();
        postButton.setVisibility(View.VISIBLE);
        if (!Utilities.internetConnectionAvailable(2000)) {
            Toast.makeText(this, getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPostTextFeedSuccess(Response<postFeeds> response) {

    }

    @Override
    public void onPostTextFeedFailure(String message) {

        if (!Utilities.internetConnectionAvailable(2000)) {
            Toast.makeText(this, getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFeedManipulationSuccess(Response<FeedsItem> response) {

        // Updates the cached feed with the server's copy when a body is present; the screen is
        // marked edited and closes even with an empty body.
        if (response.body() != null) {
            BuzzRepository.Companion.updateModifiedFeed(response.body());
        }
        updatedFeed();


    }

    /**
     * Marks the feed as edited, resets the feed to its first page and closes the screen.
     */
    private void updatedFeed() {
        securePrefsManager.saveString("isPostEdited", "true");
        String feedsUrl = Constant.VIEW_FEEDS_INITIAL_URL_1 + securePrefsManager.getString("userId") + Constant.VIEW_FEEDS_INITIAL_URL_2;
        securePrefsManager.saveString("feedPaginationUrl", feedsUrl);
        finish();
    }

    @Override
    public void onFeedManipulationFailure(String message) {

        // Shows the server's message when online and the connectivity message otherwise.
        if (Utilities.internetConnectionAvailable(2000)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSharedFeedManipulationSuccess(Response<FeedsItem> response) {
        // finish() here does not stop this method, so the cached feed is still updated after the
        // call.
        updatedFeed();

        if (response.body() != null) {
            BuzzRepository.Companion.updateModifiedFeed(response.body());
        }
    }

    @Override
    public void onSahredFeedManipulationFailure(String message) {
        if (Utilities.internetConnectionAvailable(2000)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for the privacy request is handled; any exception it throws is logged
        // and ignored.
        if (resultCode == RESULT_OK && requestCode == PRIVACY_SELECTION) {
            try {
                handlePrivacySelection(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handlePrivacySelection(Intent data) {
        if (data != null) {
            try {
                // A known privacy value is stored and labelled. An unknown value is stored, but
                // the label stays as it was. A missing value falls back to public.
                String type = data.getStringExtra(PostPrivacyActivity.Companion.getPRIVACY());

                if (type != null) {
                    securePrefsManager.saveString("postType", type);

                    if (type.equals(PostPrivacyActivity.Companion.getPUBLIC())) {
                        selectedPrivacy.setText("Public");
                    } else if (type.equals(PostPrivacyActivity.Companion.getMY_NETWORK())) {
                        selectedPrivacy.setText("My Network");
                    } else if (type.equals(PostPrivacyActivity.Companion.getFRIENDS_OF_MY_NETWORK())) {
                        selectedPrivacy.setText("Friends of My Network");
                    }
                } else {
                    securePrefsManager.saveString("postType", "public");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
