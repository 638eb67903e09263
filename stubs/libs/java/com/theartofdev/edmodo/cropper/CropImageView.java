// Stand-in for the Android-Image-Cropper library (com.theartofdev.edmodo.cropper). A small
// replacement written for this project from the app's calls; it is not the published library.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An image view holding one bitmap and a crop rectangle in that bitmap's pixels. The rectangle
 * starts as the whole image (again after every new image or rotation); {@link #setCropRect}
 * changes it. The rectangle's outline is drawn over the image.
 */
public class CropImageView extends AppCompatImageView {

    /** Told when {@link #getCroppedImageAsync()} has finished, on the main thread. */
    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** The outcome of an asynchronous crop. */
    public static class CropResult {
        private final Bitmap bitmap;
        private final Uri uri;
        private final Exception error;
        private final Rect cropRect;
        private final int rotation;

        public CropResult(Bitmap bitmap, Uri uri, Exception error, Rect cropRect, int rotation) {
            this.bitmap = bitmap;
            this.uri = uri;
            this.error = error;
            this.cropRect = cropRect;
            this.rotation = rotation;
        }

        /** True when the crop produced a bitmap without error. */
        public boolean isSuccessful() {
            return error == null && bitmap != null;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        /** The source image URI, when the image came from {@link #setImageUriAsync}. */
        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        public Rect getCropRect() {
            return cropRect;
        }

        /** Total rotation applied to the image, in degrees (0..359). */
        public int getRotation() {
            return rotation;
        }
    }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private Uri imageUri;
    private final Rect cropRect = new Rect();
    private int rotation;
    private OnCropImageCompleteListener cropListener;

    public CropImageView(Context context) {
        super(context);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setScaleType(ScaleType.FIT_CENTER);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.cropListener = listener;
    }

    /** Holds and shows {@code bm} (null clears); the crop rectangle becomes the whole image. */
    @Override
    public void setImageBitmap(Bitmap bm) {
        setBitmapInternal(bm, null);
    }

    /** Decodes the image at {@code uri} on a background thread, then shows it on the main thread. */
    public void setImageUriAsync(final Uri uri) {
        final Context context = getContext();
        EXECUTOR.execute(() -> {
            Bitmap decoded = null;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                if (in != null) {
                    decoded = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Bitmap result = decoded;
            mainHandler.post(() -> setBitmapInternal(result, uri));
        });
    }

    private void setBitmapInternal(Bitmap bm, Uri uri) {
        bitmap = bm;
        imageUri = uri;
        rotation = 0;
        resetCropRect();
        super.setImageBitmap(bm);
    }

    private void resetCropRect() {
        if (bitmap == null) {
            cropRect.setEmpty();
        } else {
            cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    /** The crop rectangle in image pixels (a copy). */
    public Rect getCropRect() {
        return new Rect(cropRect);
    }

    /** Sets the crop rectangle in image pixels; it is clipped to the image. */
    public void setCropRect(Rect rect) {
        if (bitmap == null || rect == null) {
            return;
        }
        Rect r = new Rect(rect);
        if (!r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            return;
        }
        cropRect.set(r);
        invalidate();
    }

    /** A new bitmap with the crop rectangle's pixels, or null when no image is held. */
    public Bitmap getCroppedImage() {
        return crop(bitmap, cropRect);
    }

    private static Bitmap crop(Bitmap source, Rect rect) {
        if (source == null || rect.isEmpty()) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height());
        if (out == source) {
            // createBitmap may hand back the source itself; callers may recycle the result.
            out = source.copy(source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888, true);
        }
        return out;
    }

    /** Crops on a background thread and reports a CropResult to the listener on the main thread. */
    public void getCroppedImageAsync() {
        final Rect rect = new Rect(cropRect);
        final int rot = rotation;
        final Uri uri = imageUri;
        final Bitmap source = bitmap;
        EXECUTOR.execute(() -> {
            Bitmap cropped = null;
            Exception error = null;
            try {
                cropped = crop(source, rect);
                if (cropped == null) {
                    error = new IllegalStateException("No image to crop");
                }
            } catch (Exception e) {
                error = e;
            }
            final CropResult result = new CropResult(cropped, uri, error, rect, rot);
            mainHandler.post(() -> {
                if (cropListener != null) {
                    cropListener.onCropImageComplete(CropImageView.this, result);
                }
            });
        });
    }

    /** Rotates the held image clockwise by {@code degrees}; the crop rectangle becomes the whole image. */
    public void rotateImage(int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        int newRotation = ((rotation + degrees) % 360 + 360) % 360;
        Uri uri = imageUri;
        setBitmapInternal(rotated, uri);
        rotation = newRotation;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || cropRect.isEmpty() || getDrawable() == null) {
            return;
        }
        RectF r = new RectF(cropRect);
        getImageMatrix().mapRect(r);
        r.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(r, outlinePaint);
    }
}
