/*
 * Video counterpart of the picture chooser. It reuses the same picture-chooser layout and label,
 * and forwards gallery or camera choices to the uploadVideoInterface listener before dismissing.
 */
package go.socialchains.app.views.popups;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import go.socialchains.app.R;

public class uploadVideoPopup extends Dialog {

    private uploadVideoInterface uploadVideoInterface;

    public uploadVideoPopup(Context context, uploadVideoPopup.uploadVideoInterface uploadVideoInterface) {
        super(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.uploadVideoInterface = uploadVideoInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uploadpicture_popup);
        // Back presses, outside taps and the close button all dismiss without any callback, so the
        // listener only hears about a gallery or camera choice.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        ((TextView) findViewById(R.id.choosePhotoText)).setText("Upload");
        FrameLayout imageLayout = findViewById(R.id.imageLayout);

        findViewById(R.id.close).setOnClickListener((view) -> {
            dismiss();
        });
        imageLayout.setOnClickListener((view) -> {
            // Each choice calls the listener first and then dismisses the dialog.
            uploadVideoInterface.videoFromGallery();
            dismiss();
        });

        FrameLayout cameraLayout = findViewById(R.id.cameraLayout);
        cameraLayout.setOnClickListener((view) ->
        {
            uploadVideoInterface.videoFromCamera();
            dismiss();
        });
    }

    /**
     * Unlike the picture listener, it has no close callback.
     */
    public interface uploadVideoInterface {
        void videoFromGallery();
        void videoFromCamera();
    }


}
