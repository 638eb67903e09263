/*
 * Plays an HLS video stream whose address arrives as the DATA intent extra, usually sent by the
 * companion's play helper. onCreate stores that address in path, initializePlayer builds a player
 * for it and releasePlayer tears the player down. On API 24 and up the player follows
 * onStart/onStop, and on older versions it follows onResume/onPause. releasePlayer saves the
 * position, window index and playWhenReady flag so the next initializePlayer resumes from there,
 * and rotateScreen switches between a portrait view 200dp high and landscape full screen.
 */
package go.socialchains.app.views.media

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import go.socialchains.app.R

class ExoPlayerActivity : AppCompatActivity() {
    /**
     * Null whenever no player exists, which onResume uses to decide whether to build one.
     */
    private var player: SimpleExoPlayer? = null
    /**
     * Together with the next two fields, playback state that releasePlayer saves and
     * initializePlayer restores across a release.
     */
    private var playWhenReady = true
    private var currentWindow = 0
    private var playbackPosition = 0L
    lateinit var videoView: PlayerView
    private var isFullScreen = false
    /**
     * Stays empty when the intent has no DATA extra, and is passed as it stands to
     * MediaItem.fromUri.
     */
    var path = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exo_player)

        videoView = findViewById(R.id.video_view)

        if (intent.hasExtra(DATA)) {
            // The !! throws if the extra key is present but its value is null.
            path = intent.getStringExtra(DATA)!!
        }

    }

    /**
     * Works by casting the clicked view to ImageButton; any failure, including a failed cast, is
     * caught and only printed, so isFullScreen stays unchanged.
     */
    fun rotateScreen(view: View) {
        try {
            if (isFullScreen) {
                (view as ImageButton).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exo_controls_fullscreen_exit))
                // Zero clears every system UI flag, so the status and navigation bars come back.
                this.window.decorView.systemUiVisibility = 0  // show
                this.supportActionBar?.show()
                this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                val params: ViewGroup.LayoutParams =
                    videoView.layoutParams
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                // Converts 200dp to pixels; for example, at density 2.75 the height is 550 px.
                params.height = (200 * applicationContext.resources.displayMetrics.density).toInt()
                videoView.layoutParams = params
                isFullScreen = false
            } else {
                (view as ImageButton).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exo_controls_fullscreen_enter))
                this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                this.supportActionBar?.hide()
                this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                val params: ViewGroup.LayoutParams =
                    videoView.layoutParams
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height = ViewGroup.LayoutParams.MATCH_PARENT
                videoView.layoutParams = params
                isFullScreen = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()
        // From API 24 an activity can stay visible while paused in multi-window mode, so the
        // player is built at start rather than resume.
        if (Util.SDK_INT >= 24) {
            initializePlayer()
        }
    }

    override fun onResume() {
        super.onResume()
        hideSystemUi()
        // Also covers API 24+ when onStart built no player, because player is still null.
        if ((Util.SDK_INT < 24 || player == null)) {
            initializePlayer()
        }
    }

    override fun onPause() {
        super.onPause()
        // Mirrors onResume, so below API 24 the player exists only between resume and pause.
        if (Util.SDK_INT < 24) {
            releasePlayer()
        }
    }

    override fun onStop() {
        super.onStop()
        if (Util.SDK_INT >= 24) {
            releasePlayer()
        }
    }

    private fun releasePlayer() {
        player?.run {
            // State is read before release(); the qualified this@ on the next lines is needed
            // because inside run, playWhenReady alone refers to the player's property.
            playbackPosition = this.currentPosition
            currentWindow = this.currentWindowIndex
            this@ExoPlayerActivity.playWhenReady = this.playWhenReady
            release()
        }
        // Reset so onResume or onStart builds a fresh player instead of reusing the released one.
        player = null
    }

    @SuppressLint("InlinedApi")
    private fun hideSystemUi() {
        // Sets immersive sticky flags on the player view, so the bars reappear only briefly after
        // a swipe.
        videoView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LOW_PROFILE
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
    }

    private fun initializePlayer() {

        val trackSelector = DefaultTrackSelector(this)
        // Limits the video tracks the selector picks to standard definition.
        trackSelector.setParameters(trackSelector.buildUponParameters().setMaxVideoSizeSd())
        val bandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory =
             DefaultDataSourceFactory(
                    this, Util.getUserAgent(this, "Exo2"), bandwidthMeter
                    );
        val extractorFactory = DefaultHlsExtractorFactory()
        val hlsmediaSource = HlsMediaSource.Factory(dataSourceFactory)
            .setExtractorFactory(extractorFactory)
            .setAllowChunklessPreparation(true)
            .createMediaSource(MediaItem.fromUri(path))


        val newPlayer = SimpleExoPlayer.Builder(this)
            .setTrackSelector(trackSelector)
            .build()
        videoView.player = newPlayer
        newPlayer.addMediaSource(hlsmediaSource)

        // Saved state is applied before prepare(), so loading starts at the restored window and
        // position; on the first run that is window 0 at 0 ms.
        newPlayer.playWhenReady = playWhenReady
        newPlayer.seekTo(currentWindow, playbackPosition)
        newPlayer.prepare()
        player = newPlayer
    }

    companion object {
        /**
         * Extra key shared by play() and onCreate.
         */
        val DATA = "_data"
        fun play(context: Context, source: String) {
            val launcher = Intent(context, ExoPlayerActivity::class.java)
            launcher.putExtra(DATA, source)
            context.startActivity(launcher)
        }
    }
}
