/*
 * Lets the user rotate, crop and save a picked image before sending it to the post preview or back
 * to the calling screen. A background thread decodes the image at the ImageUri extra path and
 * rotates it by its EXIF orientation. It then shows the result, keeping it in the bitmap field and
 * a string copy under the fullbitmapString preference. Rotations run on AsyncTask and set
 * isImageEdited in SecurePrefsManager. Cropping happens in cropScreen, and its result returns
 * through the croppedbitmapString preference that onResume reads. Next saves edits to a new PNG
 * through saveNewImage when needed, and sendFinalImage passes on the new path or the original.
 */
package go.socialchains.app.views.newPostEditScreen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.wang.avi.AVLoadingIndicatorView;

import go.socialchains.app.R;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.views.cropScreen.cropScreen;
import go.socialchains.app.views.newPostPreviewScreen.newPostPreviewScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class newPostEditScreen extends AppCompatActivity implements View.OnClickListener {

    private ImageView imageDisplayView;
    private AVLoadingIndicatorView indicatorView;
    /**
     * Filesystem path of the source image, also used as the fallback path sent on when no new copy
     * exists.
     */
    private String imageUrl = "";
    /**
     * Path of the PNG written by saveNewImage. It is reset to "" whenever a save fails, which
     * makes sendFinalImage fall back to imageUrl.
     */
    private String newImageUri = "";
    private String fromIntent;
    /**
     * Set only by the Save button and cleared again if that save fails; while true, sendFinalImage
     * does not write another copy.
     */
    private boolean isImageSaved = false;
    /**
     * Working image, replaced by the decoding thread, by each rotation task and by onResume after
     * a crop. The UI thread reads it for display and saving.
     */
    private Bitmap bitmap;
    private int orientation;
    private ExifInterface exifInterface;
    SecurePrefsManager securePrefsManager;
    /**
     * Intent extra key names, not the values themselves.
     */
    String textContent = "textContent";
    String imageUri = "ImageUri";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newpost_edit);

        securePrefsManager = SecurePrefsManager.Companion.getInstance(this);

        initViews();
    }

    private void initViews() {
        indicatorView = findViewById(R.id.indicator);
        imageDisplayView = findViewById(R.id.imageDisplay);

        LinearLayout rotateLeftLayout = findViewById(R.id.rotateLeftLayout);
        rotateLeftLayout.setOnClickListener(this);

        LinearLayout rotateRightLayout = findViewById(R.id.rotateRightLayout);
        rotateRightLayout.setOnClickListener(this);

        LinearLayout cropLayout = findViewById(R.id.cropLayout);
        cropLayout.setOnClickListener(this);

        LinearLayout saveLayout = findViewById(R.id.saveLayout);
        saveLayout.setOnClickListener(this);

        Button nextButton = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);

        if (getIntent().hasExtra(imageUri))
            imageUrl = getIntent().getStringExtra(imageUri);

        if (getIntent().hasExtra("From"))
            fromIntent = getIntent().getStringExtra("From");

        new Thread(() -> {

            try {
                exifInterface = new ExifInterface(imageUrl);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The thread can run before layout, when the view's measured size is still 0, so the
            // decode falls back to a 500 by 700 frame. For example, a measured width of 0 becomes
            // 500 while a measured height of 900 is kept.
            int frameWidth = (imageDisplayView.getMeasuredWidth() == 0) ? 500 : imageDisplayView.getMeasuredWidth();
            int frameHeight = (imageDisplayView.getMeasuredHeight() == 0) ? 700 : imageDisplayView.getMeasuredHeight();
            Bitmap decoded = Utilities.convertImagePathToBitmap(imageUrl, frameWidth, frameHeight);

            try {
                // If the ExifInterface could not be opened it is null here, and the resulting
                // exception is caught, so orientation keeps its default of 0.
                orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The decoded image is turned upright once here, so later rotations start from what
            // the user sees.
            bitmap = Utilities.rotateBitmap(decoded, orientation);

            // Views and Glide must be touched on the UI thread, so the display and the preference
            // write are posted back there.
            runOnUiThread(() -> {
                if (indicatorView != null)
                    indicatorView.hide();

                Glide.with(newPostEditScreen.this).load(bitmap).into(imageDisplayView);
                // The string copy is stored only when decoding produced a bitmap.
                if (bitmap != null)
                    securePrefsManager.saveString("fullbitmapString", Utilities.convertBitmapIntoString(bitmap));
            });

        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rotateLeftLayout:
                // Rotation runs off the UI thread and does nothing until the first decode has set
                // bitmap. Setting isImageEdited makes Next write a new file before sending, and
                // the stored string is refreshed to the rotated image.
                AsyncTask.execute(() -> {
                    if (bitmap == null)
                        return;
                    bitmap = Utilities.getRotateBitmap(bitmap, -90.0F);
                    securePrefsManager.saveString("isImageEdited", "true");

                    if (bitmap != null)
                        securePrefsManager.saveString("fullbitmapString", Utilities.convertBitmapIntoString(bitmap));

                    runOnUiThread(() -> Glide.with(newPostEditScreen.this).load(bitmap).into(imageDisplayView));
                });
                break;

            // Same as the left rotation, but by +90 degrees.
            case R.id.rotateRightLayout:
                AsyncTask.execute(() -> {
                    if (bitmap == null)
                        return;
                    bitmap = Utilities.getRotateBitmap(bitmap, 90.0F);
                    securePrefsManager.saveString("isImageEdited", "true");

                    if (bitmap != null)
                        securePrefsManager.saveString("fullbitmapString", Utilities.convertBitmapIntoString(bitmap));

                    runOnUiThread(() -> Glide.with(newPostEditScreen.this).load(bitmap).into(imageDisplayView));
                });
                break;

            case R.id.cropLayout:
                cropImage();
                break;

            case R.id.saveLayout:
                // Clearing isImageEdited means a later Next will not save again. saveNewImage runs
                // synchronously on the UI thread here, so its callbacks fire before this case
                // ends.
                securePrefsManager.saveString("isImageEdited", "");
                isImageSaved = true;
                saveNewImage(new SaveImageActions() {
                    @Override
                    public void onImageSaved() {

                    }

                    @Override
                    public void onFailToSave() {
                        isImageSaved = false;
                        Toast.makeText(newPostEditScreen.this, getString(R.string.msgErrorOccuredWhileSaving), Toast.LENGTH_SHORT).show();
                    }
                });
                break;

            case R.id.nextButton:
                // Only the rotations set this flag to "true". Otherwise the image goes out without
                // this save, and sendFinalImage decides whether a copy is still needed.
                if (securePrefsManager.getString("isImageEdited").equals("true")) {
                    saveNewImage(new SaveImageActions() {
                        @Override
                        public void onImageSaved() {
                            sendFinalImage();
                        }

                        @Override
                        public void onFailToSave() {
                            Toast.makeText(newPostEditScreen.this, getString(R.string.msgErrorOccuredWhileSaving), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    sendFinalImage();
                }
                break;
        }
    }

    private void sendFinalImage() {
        try {
            // Without an explicit save or an edited copy, the current bitmap is written to a new
            // file, so the original stays as it was; if that fails, the original is sent.
            if (!isImageSaved && (newImageUri == null || newImageUri.isEmpty()))
                saveNewImage(new SaveImageActions() {
                    @Override
                    public void onImageSaved() {

                    }

                    @Override
                    public void onFailToSave() {

                    }
                });

            // With a From tag the image goes back to the caller. Only VerifyPhotoId and
            // FacialRecognition set a result and finish; any other tag leaves the screen open.
            if (fromIntent != null) {
                if (fromIntent.equals("VerifyPhotoId") || fromIntent.equals("FacialRecognition")) {
                    securePrefsManager.saveString("fullbitmapString", "");
                    // The launching intent is reused as the result, so the caller gets its own
                    // extras back with ImageUri set to the chosen path.
                    Intent intent = getIntent();

                    if (newImageUri != null && !newImageUri.isEmpty())
                        intent.putExtra(imageUri, newImageUri);
                    else
                        intent.putExtra(imageUri, imageUrl);

                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                // Without a From tag the flow moves on to the post preview. It carries the chosen
                // path, any textContent extra from the launching intent, and the newPost flag.
                securePrefsManager.saveString("fullbitmapString", "");

                Intent intent = new Intent(this, newPostPreviewScreen.class);

                if (newImageUri != null && !newImageUri.isEmpty())
                    intent.putExtra(imageUri, newImageUri);
                else
                    intent.putExtra(imageUri, imageUrl);

                if (getIntent().hasExtra(textContent))
                    intent.putExtra(textContent, getIntent().getStringExtra(textContent));

                intent.putExtra("flag", "newPost");

                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the source file with the current bitmap as a PNG and asks the media scanner to
     * index it. The quality value of 100 has no effect on lossless PNG, and the scan is requested
     * even if the write failed.
     */
    public void saveExistingImage() {
        try (FileOutputStream fos = new FileOutputStream(imageUrl)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(imageUrl));
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    public void saveNewImage(SaveImageActions action) {
        try {
            // newImageUri is set before the write, so a failed write must reset it, as both catch
            // blocks do.
            File fileNewImage = Utilities.getOutputMediaFile(1);
            newImageUri = Uri.fromFile(fileNewImage).getEncodedPath();

            try (FileOutputStream fos = new FileOutputStream(newImageUri)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (IOException e) {
                e.printStackTrace();
                newImageUri = "";
                action.onFailToSave();
                return;
            }

            // The media scanner broadcast lets gallery apps see the new file.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(newImageUri));
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
            // Runs after the broadcast on the calling thread; a write IOException caught above
            // calls onFailToSave instead.
            action.onImageSaved();
        } catch (Exception e) {
            // Failures outside the write itself, such as a null bitmap or output file, also clear
            // newImageUri and report onFailToSave.
            e.printStackTrace();
            newImageUri = "";
            action.onFailToSave();
        }
    }

    /**
     * Opens the crop screen without waiting for a result; the cropped image returns through the
     * croppedbitmapString preference that onResume checks.
     */
    public void cropImage() {
        Intent intent = new Intent(this, cropScreen.class);
        startActivity(intent);
    }

    /**
     * Decodes the Base64 string stored under croppedbitmapString into a mutable ARGB_8888 bitmap,
     * and returns null when the preference is empty.
     */
    public Bitmap getCroppedBitmap() {
        Bitmap croppedBitmap = null;
        String croppedBitmapString = securePrefsManager.getString("croppedbitmapString");
        if (!croppedBitmapString.isEmpty()) {
            byte[] encodeByte = Base64.decode(croppedBitmapString, Base64.DEFAULT);
            croppedBitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length).copy(Bitmap.Config.ARGB_8888, true);
        }
        return croppedBitmap;
    }

    /**
     * Outcome callbacks for saveNewImage, called synchronously on whichever thread called it.
     */
    interface SaveImageActions {
        void onImageSaved();

        void onFailToSave();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate. A pending crop result
        // replaces the working image, and the key is cleared so it is applied only once.
        if (!securePrefsManager.getString("croppedbitmapString").isEmpty()) {
            bitmap = getCroppedBitmap();
            Glide.with(this).load(bitmap).into(imageDisplayView);
            securePrefsManager.saveString("croppedbitmapString", "");
        }
    }
}
