/*
 * A full-screen, non-cancelable loading overlay for one activity. showDialog builds a fresh dialog
 * with an animated loader image each time, and hideDialog takes it down. hideDialog needs a prior
 * showDialog, because the dialog field stays null until then.
 */
package go.socialchains.app.views.dialogue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import go.socialchains.app.R;

import java.util.Objects;

public class ViewDialog {

    Dialog dialog;
    Activity activity;

    public ViewDialog(Activity activity) {
        this.activity = activity;
    }

    public void showDialog() {
        // Each call makes a new dialog and replaces the field; a previous one still showing is
        // dismissed first.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Because each call makes a new dialog, hideDialog only closes the latest one.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_gif_loader);
        Window window = dialog.getWindow();
        if (window != null) {
            Objects.requireNonNull(window).setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.white_99)));
            window.getAttributes().gravity = Gravity.CENTER;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Dims the activity behind to 0.2, a light shade; hideDialog clears the dim flag
            // before dismissing.
            window.setDimAmount(0.2f);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        ImageView gifImageView = dialog.findViewById(R.id.custom_loading_imageView);
        // Multiplies the image's colors by the same white_99 color used for the background.
        gifImageView.setColorFilter(ContextCompat.getColor(activity, R.color.white_99), PorterDuff.Mode.MULTIPLY);
        DrawableImageViewTarget imageViewTarget = new DrawableImageViewTarget(gifImageView);
        // Glide loads the loader drawable into the target and shows the same resource as a
        // placeholder until loading completes.
        Glide.with(activity).load(R.drawable.img_loader).placeholder(R.drawable.img_loader).centerCrop().into(imageViewTarget);
        dialog.show();
    }

    public void hideDialog() {
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.dismiss();
    }
}
