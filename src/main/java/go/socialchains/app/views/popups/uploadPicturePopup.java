/*
 * Dialog offering three choices: gallery, camera or close. Each choice reports to the
 * uploadPictureInterface listener given to the constructor and then dismisses the dialog.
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

public class uploadPicturePopup extends Dialog {

    private uploadPictureInterface uploadPictureInterface;

    public uploadPicturePopup(Context context, uploadPictureInterface uploadPictureInterface) {
        super(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.uploadPictureInterface = uploadPictureInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uploadpicture_popup);
        // Back presses and outside taps also close the dialog but skip the listener, so
        // onCloseButtonClicked fires only from the close button.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        ((TextView)findViewById(R.id.choosePhotoText)).setText("Upload");
        FrameLayout imageLayout = findViewById(R.id.imageLayout);

        findViewById(R.id.close).setOnClickListener((view)-> {
            // The listener is notified before dismiss, so it runs while the dialog is still
            // showing.
            uploadPictureInterface.onCloseButtonClicked();
            dismiss();
        });
        imageLayout.setOnClickListener((view)-> {
            uploadPictureInterface.picturesFromGallery();
            dismiss();
        });

        FrameLayout cameraLayout = findViewById(R.id.cameraLayout);
        cameraLayout.setOnClickListener((view)->
        {
            uploadPictureInterface.picturesFromCamera();
            dismiss();
        });
    }

    /**
     * Implemented by the caller to act on the chosen picture source or on an explicit close.
     */
    public interface uploadPictureInterface {
        void picturesFromGallery();
        void picturesFromCamera();
        void onCloseButtonClicked();
    }
}
