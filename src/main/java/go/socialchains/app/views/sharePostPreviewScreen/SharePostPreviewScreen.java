/*
 * Preview screen for re-sharing a feed post, which arrives as the serializable "data" extra.
 * onCreate copies the post's fields, then initViews shows the viewer's own profile from
 * SecurePrefsManager, and bindData renders the original post. The post's media is shown as an
 * image or a looping video, depending on the URL's extension. The chosen audience is kept in
 * secure prefs under "postType", which is reset to "connections" on each creation and updated from
 * the privacy-picker result. sharePost hands the comment and the post's ids to the presenter. Its
 * callbacks restore the share button, and on success they record a flag and close the screen.
 */
package go.socialchains.app.views.sharePostPreviewScreen;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonElement;
import com.wang.avi.AVLoadingIndicatorView;

import go.socialchains.app.R;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.viewFeeds.FeedsItem;
import go.socialchains.app.presenter.sharePostPreviewPresenter;
import go.socialchains.app.views.ApplicationNavigation;
import go.socialchains.app.views.postPrivacy.PostPrivacyActivity;

import retrofit2.Response;

public class SharePostPreviewScreen extends AppCompatActivity implements View.OnClickListener, SharePostPreviewView {

    /**
     * Request code for the privacy picker; onActivityResult matches it to route the result.
     */
    final int PRIVACY_SELECTION = 9;
    VideoView videoView;
    ImageView imageDisplayView;
    TextView childUserNameView;
    TextView childUserProfessionView;
    TextView childUserTextView;
    ImageView childUserProfilePicView;
    SecurePrefsManager securePrefsManager;
    private ImageView playButton;
    private Button shareButton;
    private EditText textField;
    private FrameLayout video_layout;
    private TextView selectedPrivacy;
    private String mediaUrl;
    /**
     * Stays null until the video is prepared. The pause and play taps call it directly.
     */
    private MediaPlayer mediaPlayer;
    private String userName;
    private String userProfilePic;
    private String userDesignation;
    private String userText;
    private String userId;
    private String feedId;
    private String sharedId;
    private FeedsItem feedsItem;
    private AVLoadingIndicatorView indicatorView, indicatorView2;
    private sharePostPreviewPresenter sharePostPreviewPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sharepost_preview);
        securePrefsManager = SecurePrefsManager.Companion.getInstance(this);
        sharePostPreviewPresenter = new sharePostPreviewPresenter(this, this);
        // Must run before initViews, because bindData reads the fields filled here.
        handleIntent();
        initViews();
    }

    private void handleIntent() {
        // Any exception is only logged. Fields after the failing line stay null; for example, a
        // null profile picture fails on trim and leaves the profession, text and all ids null.
        // bindData null-checks each field it shows.
        try {
            feedsItem = (FeedsItem) getIntent().getSerializableExtra("data");
            mediaUrl = feedsItem.getUrl();
            userName = feedsItem.getCreatedby();
            userProfilePic = feedsItem.getProfilepic().trim();
            userDesignation = feedsItem.getProfession();
            userText = feedsItem.getText();
            userId = String.valueOf(feedsItem.getCreatedbyId());
            feedId = String.valueOf(feedsItem.getFeeds());
            sharedId = String.valueOf(feedsItem.getSharedId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        try {
            // Resets the audience each time the screen is created, so an earlier selection is not
            // carried into a new share.
            securePrefsManager.saveString("postType", "connections");
            selectedPrivacy = findViewById(R.id.selectedPrivacy);
            selectedPrivacy.setText("My Network");
            imageDisplayView = findViewById(R.id.childImageView);
            shareButton = findViewById(R.id.shareButton);
            indicatorView = findViewById(R.id.indicator);
            indicatorView2 = findViewById(R.id.indicator2);
            textField = findViewById(R.id.editText);
            video_layout = findViewById(R.id.video_layout);
            video_layout.setOnClickListener(this);
            playButton = findViewById(R.id.playButton);
            playButton.setOnClickListener(this);
            videoView = findViewById(R.id.childVideoView);

            childUserTextView = findViewById(R.id.childText);
            childUserProfilePicView = findViewById(R.id.childProfilePic);
            childUserNameView = findViewById(R.id.childName);
            childUserProfessionView = findViewById(R.id.childProfession);
            ImageView profilePic = findViewById(R.id.pro_pic);
            Glide.with(this)
                    .load(securePrefsManager.getString("profilePic"))
                    .apply(RequestOptions.circleCropTransform())
                    .into(profilePic);
            TextView username = findViewById(R.id.username);
            username.setText(securePrefsManager.getString("username"));
            TextView profession = findViewById(R.id.profession);
            profession.setText(securePrefsManager.getString("profession"));
            bindData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindData() {
        // Each part of the original post is shown only if present; empty text hides its view
        // instead.
        if (userProfilePic != null && !userProfilePic.isEmpty())
            Glide.with(this)
                    .load(userProfilePic)
                    .apply(RequestOptions.circleCropTransform())
                    .into(childUserProfilePicView);
        if (userName != null && !userName.isEmpty())
            childUserNameView.setText(userName);

        if (userText != null && !userText.isEmpty()) {
            childUserTextView.setText(userText);
        } else {
            childUserTextView.setVisibility(View.GONE);
        }

        // The extension decides the branch. A video URI disables the tap-to-pause layout until
        // onPrepared runs, so a tap cannot reach the still-null mediaPlayer. Unknown types and a
        // missing URL hide all media views.
        if (mediaUrl != null && !mediaUrl.isEmpty()) {
            if (isImage(mediaUrl)) {
                Glide.with(this)
                        .load(mediaUrl)
                        .into(imageDisplayView);
                videoView.setVisibility(View.GONE);
                video_layout.setVisibility(View.GONE);
            } else if (isVideo(mediaUrl)) {
                videoView.setVideoURI(Uri.parse(this.mediaUrl));
                video_layout.setEnabled(false);
                indicatorView2.setVisibility(View.VISIBLE);
                indicatorView2.show();
                // Once prepared, the player is kept for later pause and play, looped and started.
                // The layout is enabled again and the spinner removed.
                videoView.setOnPreparedListener(mp -> {
                    mediaPlayer = mp;
                    mp.setLooping(true);
                    videoView.start();
                    video_layout.setEnabled(true);
                    indicatorView2.hide();
                    indicatorView2.setVisibility(View.GONE);
                });
                imageDisplayView.setVisibility(View.GONE);
            } else {
                imageDisplayView.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                video_layout.setVisibility(View.GONE);
            }
        } else {
            imageDisplayView.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            video_layout.setVisibility(View.GONE);
        }

        if (userDesignation != null && !userDesignation.isEmpty())
            childUserProfessionView.setText(userDesignation);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backButton:
                onBackPressed();
                break;

            case R.id.shareButton:
                sharePost();
                break;

            case R.id.selectPrivacy:
                //open an activity to select options here
                ApplicationNavigation.getInstance().selectPrivacyForSharingPost(this, PRIVACY_SELECTION);
                break;

            // Tapping the video pauses it and shows the play button; the play button hides itself
            // and resumes.
            case R.id.video_layout:
                mediaPlayer.pause();
                playButton.setVisibility(View.VISIBLE);
                break;

            case R.id.playButton:
                playButton.setVisibility(View.GONE);
                mediaPlayer.start();
                break;
        }

    }


    private void sharePost() {
        indicatorView.show();
        // The share button stays hidden until a callback restores it, which blocks a second submit
        // while the request runs.
        shareButton.setVisibility(View.INVISIBLE);
        // The trimmed comment is sent together with the original text, author id, feed id and
        // shared id, plus the full item.
        sharePostPreviewPresenter.shareFeeds(textField.getText().toString().trim(), userText, userId, feedId, sharedId, feedsItem);
    }

    @Override
    public void onShareFeedSuccess(Response<JsonElement> response) {
        indicatorView.hide();
        shareButton.setVisibility(View.VISIBLE);
        // Saves the string flag "true" in secure prefs before closing the screen.
        securePrefsManager.saveString("isSharedCalled", "true");
        finish();
    }

    @Override
    public void onShareFeedFailure(String msg) {
        indicatorView.hide();
        shareButton.setVisibility(View.VISIBLE);
        // Without a connection, the server message is replaced by the generic no-connection text.
        if (Utilities.internetConnectionAvailable(2000)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The extension is the text after the last dot, lowercased and matched as a whole. "clip.MP4"
     * gives "mp4" and returns true. "clip.mp4?x=1" gives "mp4?x=1" and returns false. A URL with
     * no dot is tested as a whole.
     */
    public boolean isVideo(String url) {
        try {
            if (url != null) {
                String[] array = url.split("\\.");
                String extension = array[array.length - 1].toLowerCase();
                return extension.matches("mpeg|3gpp|mp4");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the same last-segment rule. "photo.JPEG" returns true; any video extension returns
     * false here.
     */
    public boolean isImage(String url) {
        try {
            if (url != null) {
                String[] array = url.split("\\.");
                String extension = array[array.length - 1].toLowerCase();
                return extension.matches("jpg|jpeg|png|gif|bmp");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the current audience and label unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PRIVACY_SELECTION:
                    try {
                        handlePrivacySelection(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * A null intent changes nothing, and a missing type resets the audience to "connections". An
     * unrecognised type is still saved but leaves the label as it was.
     */
    private void handlePrivacySelection(Intent data) {
        try {
            if (data != null) {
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
                    securePrefsManager.saveString("postType", "connections");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
