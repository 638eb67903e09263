/*
 * Runs a custom tap overlay on top of a YouTube player. A YouTubePlayerTracker is registered on
 * the player and records its latest state. Taps on the play/pause button or the surrounding panel
 * read that state to decide between pause and play. State callbacks show the button only while
 * paused, and onReady hides the loading indicator. The full-screen callbacks resize the overlay
 * root so it either fills its parent or wraps its content height.
 */
package go.socialchains.app.views.Fragments.WalkThrough;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker;

import go.socialchains.app.R;

class CustomPlayerUiController extends AbstractYouTubePlayerListener implements YouTubePlayerFullScreenListener {

    private YouTubePlayer youTubePlayer;
    private final View playerUi;
    private View panel;
    private final YouTubePlayerTracker playerTracker;
    private ImageView playPauseButton;
    private Context context;
    private View progressbar;

    /**
     * The tracker is added to the player here, so every state the player reports reaches it before
     * any tap reads getState().
     */
    CustomPlayerUiController(Context context, View customPlayerUi, YouTubePlayer youTubePlayer) {
        this.playerUi = customPlayerUi;
        this.context = context;
        this.youTubePlayer = youTubePlayer;

        playerTracker = new YouTubePlayerTracker();
        youTubePlayer.addListener(playerTracker);

        initViews(customPlayerUi);
    }

    private void initViews(View playerUi) {
        panel = playerUi.findViewById(R.id.panel);
        progressbar = playerUi.findViewById(R.id.progressbar);
        playPauseButton = playerUi.findViewById(R.id.play_pause_button);

        // Only PLAYING leads to pause. Every other tracked state (paused, buffering, ended,
        // unstarted, cued) leads to play.
        playPauseButton.setOnClickListener(view -> {
            if (playerTracker.getState() == PlayerConstants.PlayerState.PLAYING)
                youTubePlayer.pause();
            else
                youTubePlayer.play();
        });

        // A panel tap changes the button's visibility at once instead of waiting for
        // onStateChange. Pausing shows the button and playing hides it, so the button reacts to
        // the tap with no delay.
        panel.setOnClickListener(view -> {
            if (playerTracker.getState() == PlayerConstants.PlayerState.PLAYING) {
                playPauseButton.setVisibility(View.VISIBLE);
                youTubePlayer.pause();
            } else {
                playPauseButton.setVisibility(View.INVISIBLE);
                youTubePlayer.play();
            }
        });
    }

    @Override
    public void onReady(@NonNull YouTubePlayer youTubePlayer) {
        // The indicator is set to GONE rather than INVISIBLE, so it also gives up its layout space
        // once the player can take commands.
        progressbar.setVisibility(View.GONE);
    }

    @Override
    public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState state) {
        // The panel background is reset to transparent on every state change, whatever the new
        // state is.
        panel.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));

        // BUFFERING and VIDEO_CUED hide the button just as PLAYING does. States not listed here,
        // such as ENDED or UNSTARTED, leave its visibility as it was.
        if (state == PlayerConstants.PlayerState.PLAYING || state == PlayerConstants.PlayerState.BUFFERING || state == PlayerConstants.PlayerState.VIDEO_CUED) {
            playPauseButton.setVisibility(View.INVISIBLE);
        }
        else if (state == PlayerConstants.PlayerState.PAUSED) {
            playPauseButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCurrentSecond(@NonNull YouTubePlayer youTubePlayer, float second) {
    }

    @Override
    public void onVideoDuration(@NonNull YouTubePlayer youTubePlayer, float duration) {

    }


    @Override
    public void onYouTubePlayerEnterFullScreen() {
        // getLayoutParams() is null until the view has a parent, so this and the exit handler
        // expect the overlay to be attached already.
        ViewGroup.LayoutParams layoutParams = playerUi.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        playerUi.setLayoutParams(layoutParams);
    }

    @Override
    public void onYouTubePlayerExitFullScreen() {
        ViewGroup.LayoutParams layoutParams = playerUi.getLayoutParams();
        // Leaving full screen only restores a wrapped height. The width stays MATCH_PARENT in both
        // modes.
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        playerUi.setLayoutParams(layoutParams);
    }
}
