/*
 * Plays one local video file with ExoPlayer and shows a caption with it. The path and caption come
 * from newInstance, are kept in the arguments Bundle and are re-read in onCreateView. That method
 * builds a paused player, wires a play/pause icon and rewinds when playback ends. onPause, the
 * hidden state from setUserVisibleHint and onDestroy pause or release the player, so video plays
 * only after the user taps the icon.
 */
package go.socialchains.app.chat.fragment;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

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
import go.socialchains.app.helper.ChatUtils;

public class FullScreenVideoFragment extends Fragment {

    private PlayerView videoView;
    private SimpleExoPlayer player;
    private ImageView mPlayView;
    private String localFilePath;
    private LinearLayout llCaptionBg;
    private TextView tvCaptionMessage, txtReadMore;
    private String captionMsg;
    private View view;

    /**
     * Also stores both values in the arguments, which the framework restores when it recreates the
     * fragment, unlike the plain fields.
     */
    public static FullScreenVideoFragment newInstance(String localFilePath, String captionMsg) {
        FullScreenVideoFragment fullScreenVideoFragment = new FullScreenVideoFragment();
        fullScreenVideoFragment.localFilePath = localFilePath;
        fullScreenVideoFragment.captionMsg = captionMsg;
        Bundle args = new Bundle();
        args.putString("localFilePath", localFilePath);
        args.putString("captionMsg", captionMsg);
        fullScreenVideoFragment.setArguments(args);
        return fullScreenVideoFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.full_screen_video_fragment, container, false);
        if (getArguments() != null) {
            localFilePath = getArguments().getString("localFilePath");
            captionMsg = getArguments().getString("captionMsg");
        }
        try {
            llCaptionBg = view.findViewById(R.id.llCaptionBg);
            tvCaptionMessage = view.findViewById(R.id.tvCaptionMessage);
            txtReadMore = view.findViewById(R.id.txtReadMore);
            videoView = view.findViewById(R.id.videoView);
            mPlayView = view.findViewById(R.id.icon_video_play);
            // No player is built for a null or empty path; the click handler and the end listener
            // then do nothing.
            if (!ChatUtils.checkStringIsNullOrEmpty(localFilePath)) {
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                        getActivity(),
                        Util.getUserAgent(getActivity(), getString(R.string.app_name)),
                        new DefaultBandwidthMeter()
                );
                ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(localFilePath));
                DefaultTrackSelector trackSelector = new DefaultTrackSelector(getActivity());
                // Releases any player left from an earlier view before building a new one, because
                // the player is released only in onDestroy while the view can be recreated sooner.
                releasePlayer();
                player = new SimpleExoPlayer.Builder(getActivity()).setTrackSelector(trackSelector).build();
                videoView.setPlayer(player);
                player.addMediaSource(videoSource);
                // Starts paused, so playback waits for a tap on the play icon.
                player.setPlayWhenReady(false);
                player.prepare();
            }


            mPlayView.setOnClickListener(view -> {
                if (player == null) return;
                // Toggles on getPlayWhenReady and shows the icon for the next action: the pause
                // icon while playing, the play icon while paused.
                if (player.getPlayWhenReady()) {
                    mPlayView.setImageResource(R.drawable.ic_video_play);
                    player.setPlayWhenReady(false);
                } else {
                    mPlayView.setImageResource(R.drawable.ic_video_pause);
                    player.setPlayWhenReady(true);
                }
            });

            if (player != null) player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    // On end the video rewinds to the start and pauses, so the next tap plays it
                    // again from the beginning.
                    if (state == Player.STATE_ENDED) {
                        player.seekTo(0L);
                        player.setPlayWhenReady(false);
                        mPlayView.setImageResource(R.drawable.ic_video_play);
                    }
                }
            });

            if (captionMsg.isEmpty()) {
                llCaptionBg.setVisibility(View.GONE);
            } else {
                llCaptionBg.setVisibility(View.VISIBLE);
                // The filter caps the displayed caption at 160 characters; the full caption and
                // the same limit go to ChatUtils for the read-more link.
                tvCaptionMessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(160)});
                tvCaptionMessage.setText(captionMsg);
                ChatUtils.funReadMoreTextChat(txtReadMore, tvCaptionMessage, captionMsg, 160);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Called from onPause; resets the icon so it matches the paused player.
     */
    private void pausePlayer() {
        if (player != null) {
            mPlayView.setImageResource(R.drawable.ic_video_play);
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page is hidden the player pauses and the icon resets; when it is shown the icon
        // is made visible and playback stays paused. The null checks cover calls made before
        // onCreateView.
        if (!isVisibleToUser) {
            if (videoView != null) {
                mPlayView.setImageResource(R.drawable.ic_video_play);
                if (player != null) {
                    player.setPlayWhenReady(false);
                    player.getPlaybackState();
                }
            }
        } else {
            if (mPlayView != null) {
                mPlayView.setVisibility(View.VISIBLE);
                if (player != null) {
                    player.setPlayWhenReady(false);
                    player.getPlaybackState();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releasing here rather than in onDestroyView keeps the player across view recreation
        // until onCreateView replaces it.
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops only the root view reference; the other view fields keep theirs until onCreateView
        // assigns them again.
        view = null;
    }

    @Override
    public void onPause() {
        pausePlayer();
        super.onPause();
    }
}
