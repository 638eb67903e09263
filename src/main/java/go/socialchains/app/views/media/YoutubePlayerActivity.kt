/*
 * Shows a YouTube video whose id comes from the VIDEO_ID extra, cueing it once the embedded player
 * reports it is ready. Because the player view observes the activity lifecycle, it reacts to the
 * activity's state changes without extra calls here.
 */
package go.socialchains.app.views.media

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import go.socialchains.app.R

class YoutubePlayerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube_player)

        val youTubePlayerView = findViewById<YouTubePlayerView>(R.id.youtube_player_view)
        lifecycle.addObserver(youTubePlayerView)
        youTubePlayerView.addYouTubePlayerListener(object :
            AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                val videoId = intent.getStringExtra(VIDEO_ID)
                videoId?.let {
                    // cueVideo loads the video at 0 seconds without starting playback; if the
                    // extra is missing, nothing is loaded and the player stays empty.
                    youTubePlayer.cueVideo(it, 0f)
                }
                super.onReady(youTubePlayer)
            }
        })
    }

    companion object {
        val VIDEO_ID = "vid_id"
    }
}
