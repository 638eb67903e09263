/*
 * Lets the user crop an image handed over through secure preferences, and hands the result back
 * the same way. On create, the Base64 PNG stored under the full-bitmap key is decoded into the
 * crop view. The crop button shows the indicator and starts an asynchronous crop. Its completion
 * callback either stores the cropped image under the cropped-bitmap key with an edited flag and
 * closes the screen, or hides the indicator and shows a toast.
 */
package go.socialchains.app.views.cropScreen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.wang.avi.AVLoadingIndicatorView;

import go.socialchains.app.R;
import go.socialchains.app.manager.SecurePrefsManager;

import java.io.ByteArrayOutputStream;

public class cropScreen extends AppCompatActivity implements CropImageView.OnCropImageCompleteListener {
    private AVLoadingIndicatorView indicatorView;
    SecurePrefsManager securePrefsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop);
        securePrefsManager = SecurePrefsManager.Companion.getInstance(this);
        CropImageView cropImageView =  findViewById(R.id.crop_view);
        cropImageView.setOnCropImageCompleteListener(this);
        ImageView cropButton =  findViewById(R.id.crop);
        ImageView closeButton =  findViewById(R.id.cross);
        indicatorView =  findViewById(R.id.indicator);
        // Shows nothing when the full-bitmap key is empty, since getFullBitmap then returns null.
        cropImageView.setImageBitmap(getFullBitmap());
        cropButton.setOnClickListener(v -> {
            indicatorView.show();
            cropImageView.getCroppedImageAsync();
        });
        closeButton.setOnClickListener(v -> finish());
    }

    /**
     * Encodes the bitmap as Base64 PNG text for the preference store and then recycles it, so the
     * caller must not use the bitmap afterward.
     */
    public void saveNewBitmapString(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        String encoded = android.util.Base64.encodeToString(byteArray, android.util.Base64.DEFAULT);
        bitmap.recycle();
        securePrefsManager.saveString("croppedbitmapString", encoded);
    }

    public Bitmap getFullBitmap() {
        Bitmap bitmap = null;
        String base64String = securePrefsManager.getString("fullbitmapString");
        if (!base64String.isEmpty()) {
            byte[] decodedString = android.util.Base64.decode(base64String, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            // Replaces the decoded bitmap with a mutable ARGB_8888 copy.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        return bitmap;
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // Only a successful crop saves and closes; any other result hides the indicator and
        // reports the failure.
        if (result.isSuccessful()) {
            indicatorView.hide();
            securePrefsManager.saveString("isImageEdited", "true");
            // The edited flag is saved before the image, and both are written before the screen
            // closes on the next line.
            saveNewBitmapString(view.getCroppedImage());
            finish();
        } else {
            indicatorView.hide();
            Toast.makeText(this, "Unable to crop image", Toast.LENGTH_SHORT).show();
        }
    }
}
