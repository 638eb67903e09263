/*
 * Previews a chosen video with ExoPlayer and lets the user add a caption before sending it to one
 * conversation. When the screen was opened with ACTION_SEND, tapping send posts the video itself
 * and opens the conversation; otherwise it hands the caption, file path and level back to the
 * caller as an activity result. onCreate reads the intent extras and finds the views before the
 * Realm-backed conversation lookup and the player setup, since both write to those views. The
 * Realm instance opened in onCreate and the conversation listener are both released in onDestroy.
 */
package go.socialchains.app.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.jobs.MediaJob;
import go.socialchains.app.chat.jobs.SendMessageToHierarchyCircleJob;
import go.socialchains.app.chat.model.ChatData;
import go.socialchains.app.chat.model.MediaFile;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.BubbleType;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.ConversationType;
import go.socialchains.app.helper.MessageDirection;
import go.socialchains.app.helper.RoleType;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VideoCaptionActivity extends Activity implements View.OnClickListener {

    private SimpleExoPlayer player;
    private String imagePath = "";
    private PlayerView mVideoView;
    private ImageView mPlayView;
    private ImageView imgPostSettings, imgClose, ivSend;
    private EmojiconEditText emojiconEditText;
    /**
     * Sent back as ARGS_SELECTED_LEVEL, and when non-blank in a group it also queues a
     * hierarchy-circle job from sendVideo.
     */
    private String selectedLevel = "";
    private String conversationJid = "";
    Handler mHandler;
    Runnable mRunnable;
    private RealmConversation conversation;
    /**
     * Random per activity instance; the same value keys both RealmUtils.getInstance and
     * RealmUtils.closeInstance, so it must not change between them.
     */
    String uuid = UUID.randomUUID().toString();
    Realm realm = null;

    // Post settings are shown only for group conversations with sub circles and a sufficient role
    private RealmChangeListener<RealmConversation> conversationChangeListener = conversation -> {
        if (conversation.isValid()) {
            if (this.conversation != null
                    && this.conversation.getConversationType() == ConversationType.GROUP
                    && this.conversation.getRole() <= RoleType.ROLE_ADMIN
                    && this.conversation.getSubCircleCount() != 0) {
                imgPostSettings.setVisibility(View.VISIBLE);
            } else {
                imgPostSettings.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_caption);
        // When this returns null, setData is skipped and the post-settings icon keeps its layout
        // visibility.
        realm = RealmUtils.getInstance(uuid, getClass().getName());
        getIntentData();
        initView();
        if (realm != null)
            setData();
        setOnclickListner();
        buildMediaSource(Uri.parse(imagePath));
    }

    private void setOnclickListner() {
        mPlayView.setOnClickListener(this);
        ivSend.setOnClickListener(this);
        imgPostSettings.setOnClickListener(this);
        imgClose.setOnClickListener(this);
    }

    private void setData() {
        // The lookup may return null or an invalid object, so the listener and visibility are set
        // only after both checks pass.
        conversation = ConversationApi.getConversation(realm, conversationJid);
        if (conversation != null && conversation.isValid()) {
            // Registered here and removed in onDestroy before the Realm instance is closed.
            conversation.addChangeListener(conversationChangeListener);

            if (conversation.getConversationType() == ConversationType.GROUP
                    && conversation.getRole() <= RoleType.ROLE_ADMIN
                    && conversation.getSubCircleCount() != 0) {
                imgPostSettings.setVisibility(View.VISIBLE);
            } else {
                imgPostSettings.setVisibility(View.GONE);
            }
        }
    }

    private void getIntentData() {
        imagePath = getIntent().getStringExtra("ARGS_MEDIA_FILE");
        conversationJid = getIntent().getStringExtra("ARGS_JID");
    }

    private void initView() {
        mVideoView = findViewById(R.id.videoView);
        imgPostSettings = findViewById(R.id.imgPostSettings);
        mPlayView = findViewById(R.id.icon_video_play);
        emojiconEditText = findViewById(R.id.emojicon_edit_text);
        ivSend = findViewById(R.id.ivSend);
        imgClose = findViewById(R.id.imgClose);
    }

    /**
     * Builds an outgoing video ChatData from the current user to this conversation, then routes
     * it. With isFromHierarchies the message goes to the circle-map picker under the
     * conversation's server circle id; otherwise a MediaJob is queued. The moderation toast is
     * shown in both cases.
     */
    private void sendVideo(String mediaFilePath, String caption, boolean isFromHierarchies) {
        ChatData chatData = new ChatData(ChatUtils.getCurrentTime(),
                AppUtils.getNewMsgID(), caption, MessageDirection.OUT,
                SocialChainApp.getMyOriginalJid(), SocialChainApp.getMyOriginalJid(),
                conversation.getJid(), BubbleType.MSG_VIDEO
                , conversation.getConversationType());
        MediaFile mediaFile = new MediaFile(mediaFilePath);
        chatData.setMediaFile(mediaFile);
        // The constructor was given ChatUtils.getCurrentTime; this sets the time again from
        // AppUtils.getCurrentTime.
        chatData.setTime(AppUtils.getCurrentTime());
        if (isFromHierarchies) {
            List<ChatData> chatDataList = new ArrayList<>();
            chatDataList.add(chatData);
            // The server circle id is turned into a String by appending an empty string.
            ChatUtils.funOpenCircleMapPostLevel(this, conversation.getServerCircleId() + "", chatDataList);
        } else {
            SocialChainApp.getMediaJobManager().addJobInBackground(new MediaJob(chatData));
        }
        ChatUtils.funShowToastForModeration(this, conversation.getConversationType() , conversation.getIsModeration() , conversation.getRole());
        // Queues the extra hierarchy job only for group conversations with a non-blank level and
        // only on the direct path, so the picker path never sends it twice.
        if (conversation.getConversationType() == ConversationType.GROUP
                && !selectedLevel.trim().isEmpty() && !isFromHierarchies) {
            SendMessageToHierarchyCircleJob job = new SendMessageToHierarchyCircleJob(conversation.getJid(), BubbleType.MSG_VIDEO
                    , selectedLevel, null, false, "", caption, mediaFilePath,"","","");
            SocialChainApp.getMiscJobManager().addJobInBackground(job);
            // Cleared after queuing so a repeated send does not post to the same level again.
            selectedLevel = "";
        }

        // Only the direct path opens the conversation; the picker path leaves navigation to
        // ChatUtils.
        if (!isFromHierarchies) {
            Intent intent = new Intent(this, ConversationActivity.class);
            intent.putExtra("ARGS_JID", conversation.getJid());
            startActivity(intent);
        }
    }

    /**
     * The video at mUri is wrapped in a progressive source and attached to the PlayerView. It is
     * prepared with playWhenReady false, so the player loads without starting and playback waits
     * for a tap on the play icon.
     */
    private void buildMediaSource(Uri mUri) {
        String userAgent = Util.getUserAgent(this, getString(R.string.app_name));
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, userAgent, new DefaultBandwidthMeter());
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(mUri));
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
        player = new SimpleExoPlayer.Builder(this)
                .setTrackSelector(trackSelector)
                .build();

        mVideoView.setPlayer(player);
        player.addMediaSource(mediaSource);
        // Set before prepare so loading never begins playback.
        player.setPlayWhenReady(false);
        player.prepare();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(@Player.State int playbackState) {
                // Rewind and show the play icon once playback has finished
                if (playbackState == Player.STATE_ENDED) {
                    // Rewinding and clearing playWhenReady makes the next tap replay from the
                    // start, and the icon reset keeps it matching the flag that
                    // onClickVideoPlayPause reads.
                    player.seekTo(0);
                    player.setPlayWhenReady(false);
                    mPlayView.setImageResource(R.drawable.ic_video_play);
                }
            }
        });
    }

    /**
     * Toggles on getPlayWhenReady rather than the actual playback state, and the icon shows the
     * action the next tap will take.
     */
    private void onClickVideoPlayPause() {
        if (player.getPlayWhenReady()) {
            mPlayView.setImageResource(R.drawable.ic_video_play);
            player.setPlayWhenReady(false);
        } else {
            mPlayView.setImageResource(R.drawable.ic_video_pause);
            player.setPlayWhenReady(true);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Only pauses here; the player is kept for when the screen returns and is released in
        // onDestroy.
        pausePlayer();
        if (mRunnable != null)
            mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (conversation != null)
            conversation.removeChangeListener(conversationChangeListener);
        if (realm != null)
            RealmUtils.closeInstance(realm, uuid, getClass().getName());
        // Setting the field to null in releasePlayer makes any later pausePlayer call a no-op.
        releasePlayer();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void pausePlayer() {
        if (player != null) {
            mPlayView.setImageResource(R.drawable.ic_video_play);
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivSend:
                // A share launch sends directly and opens the conversation; any other launch
                // returns the caption, path and level with RESULT_OK. finish runs in both cases.
                if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
                    sendVideo(imagePath, emojiconEditText.getText().toString().trim(), false);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("ARGS_MESSAGE", emojiconEditText.getText().toString().trim());
                    intent.putExtra("ARGS_MEDIA_FILE", imagePath);
                    intent.putExtra("ARGS_SELECTED_LEVEL", selectedLevel);
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            case R.id.imgPostSettings:
                // Hands the video to the circle-map picker without finishing, so the caption
                // screen stays open.
                sendVideo(imagePath, emojiconEditText.getText().toString().trim(), true);
                break;
            case R.id.imgClose:
                // Finishes without calling setResult, so the caller receives Android's default
                // RESULT_CANCELED.
                finish();
                break;
            case R.id.icon_video_play:
                onClickVideoPlayPause();
                break;
        }
    }

}
