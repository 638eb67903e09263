/*
 * Shows one piece of media full screen, chosen by the "flag" and "mediaUrl" intent extras. "Video"
 * plays the URL in a VideoView with a MediaController, "Text" loads nothing, and any other flag
 * loads the URL as an image through Glide into a zoomable PhotoView. A loading indicator is shown
 * at start and hidden once the video is prepared or fails, or once the image load finishes either
 * way. The back button and the video error dialog both finish the activity.
 */
package go.socialchains.app.views.viewMediaFullScreen;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.gdacciaro.iOSDialog.iOSDialogBuilder;
import com.github.chrisbanes.photoview.PhotoView;
import com.wang.avi.AVLoadingIndicatorView;

import go.socialchains.app.R;

public class viewMediaFullScreen extends AppCompatActivity implements View.OnClickListener {
    private VideoView videoView;
    private PhotoView imageView;
    private AVLoadingIndicatorView avLoadingIndicatorView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_media_full_screen);
        ImageView backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        videoView =findViewById(R.id.videoFullScreen);
        imageView = findViewById(R.id.imageFullScreen);
        avLoadingIndicatorView = findViewById(R.id.indicator);
        avLoadingIndicatorView.show();
                // The intent must carry a "flag" extra, because the equals calls below are made on
                // it directly.
                String flag = getIntent().getStringExtra("flag");
                if(flag.equals("Video")){
                    imageView.setVisibility(View.INVISIBLE);
                    String videoUrl = getIntent().getStringExtra("mediaUrl");
                    MediaController mediaController= new MediaController(this);
                    mediaController.setAnchorView(videoView);
                    videoView.setMediaController(mediaController);
                    videoView.setVideoURI(Uri.parse(videoUrl));

                    mediaController.requestFocus();
                    // Playback starts only once the video is prepared; show(0) keeps the playback
                    // controls on screen until they are hidden instead of letting them time out.
                    videoView.setOnPreparedListener(mp -> {
                        mediaController.show(0);
                        avLoadingIndicatorView.hide();
                        videoView.start();
                    });

                    // Returning true marks the error as handled, so VideoView shows no built-in
                    // error dialog and only the custom one appears; the try block stops a failure
                    // while hiding the indicator or building the dialog from crashing the screen.
                    videoView.setOnErrorListener((mp, what, extra) -> {
                        try{
                            avLoadingIndicatorView.hide();
                            customDialogError();
                        }catch (Exception e){
                            Log.e("error", e.toString());
                        }
                        return  true;

                    });




                }else if(flag.equals("Text")){
                    // text posts have no media to load
            }
                else{
                    videoView.setVisibility(View.INVISIBLE);
                    String mediaUrl = getIntent().getStringExtra("mediaUrl");
                    // Both callbacks return true, which tells Glide the event was handled, so
                    // Glide does not put the image into the view itself; onResourceReady therefore
                    // sets the drawable by hand, and on failure the view stays empty.
                    Glide.with(this).load(mediaUrl).addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            avLoadingIndicatorView.hide();
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            avLoadingIndicatorView.hide();
                            imageView.setImageDrawable(resource);
                            return true;
                        }
                    }).into(imageView);
                }

          }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backButton) {
            finish();
        }
    }

    /**
     * Non-cancellable alert, so back presses and outside taps don't dismiss it; OK closes both the
     * dialog and the activity, since a video that can't play leaves nothing to show.
     */
    private void customDialogError() {
        new iOSDialogBuilder(this)
                .setTitle(getString(R.string.msgPopupHeadingAlert))
                .setSubtitle(getString(R.string.msgCantPlayVideo))
                .setCancelable(false)
                .setPositiveListener("OK", dialog -> {
                    dialog.dismiss();
                    finish();
                }).build().show();

    }
}
