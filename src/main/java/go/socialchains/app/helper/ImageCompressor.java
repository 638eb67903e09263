/*
 * Shrinks a photo file in place. It reads only the image bounds, fits them inside 612 by 816
 * keeping the aspect ratio, decodes a subsampled bitmap and scales it onto a canvas of the target
 * size. It then rotates the result by the EXIF orientation and rewrites the same file as JPEG at
 * quality 90, with calculateInSampleSize choosing the decode step from the bounds pass. The
 * listener hears pregress first, then success or failure, and the same File is returned on success
 * and null otherwise.
 */
package go.socialchains.app.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor {

    public static final ImageCompressor instance = new ImageCompressor();

    //compress and save image file
    public File compressImage(File file, ImageCompressionListner imageCompressionListner) {
        try {
            imageCompressionListner.pregress();
            Bitmap bitmap;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, so
            // large photos are measured cheaply.
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(file.getPath(), options);

            int actualHeight = options.outHeight;
            int actualWidth = options.outWidth;

            // 0.75 equals 612/816, the shape of the target box.
            float imgRatio = actualWidth / (float) actualHeight;//for preserve aspect ratio
            float maxHeight = 816.0f;
            float maxWidth = 612.0f;

            // Only oversized images shrink. For example, 4000x3000 has ratio 1.33, so width
            // becomes 612 and height (612/4000)*3000 = 459. 2000x4000 has ratio 0.5, so height
            // becomes 816 and width 408, and an exact 0.75 image becomes 612x816.
            if (actualHeight > maxHeight || actualWidth > maxWidth) {
                if (imgRatio < 0.75f) {
                    actualWidth = (int) ((maxHeight / actualHeight) * actualWidth);
                    actualHeight = (int) maxHeight;
                } else if (imgRatio > 0.75f) {
                    actualHeight = (int) ((maxWidth / actualWidth) * actualHeight);
                    actualWidth = (int) maxWidth;
                } else {
                    actualHeight = (int) maxHeight;
                    actualWidth = (int) maxWidth;
                }
            }

            // The bounds from the first pass are still in options, so the sample size compares the
            // original size with the target; clearing inJustDecodeBounds then makes the next
            // decode return pixels.
            options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);//setting inSampleSize based on actualHeight and Width
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            // A 16 * 1024-byte scratch buffer for the decoder.
            options.inTempStorage = new byte[16 * 1024];
            try {
                bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
                imageCompressionListner.failure();
                return null;
            }

            Bitmap scaledBitmap = null;
            try {
                scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
                imageCompressionListner.failure();
                return null;
            }

            // After the real decode, outWidth and outHeight hold the subsampled size, so these
            // ratios map the decoded bitmap exactly onto the target.
            float ratioX = actualWidth / (float) options.outWidth;
            float ratioY = actualHeight / (float) options.outHeight;
            float middleX = actualWidth / 2.0f;
            float middleY = actualHeight / 2.0f;

            Matrix scaledBitmapMatrix = new Matrix();
            // Scaling about the centre, with the bitmap drawn centred, stretches it to fill the
            // whole target canvas; the filter flag smooths the resampling.
            scaledBitmapMatrix.setScale(ratioX, ratioY, middleX, middleY);

            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaledBitmapMatrix);
            canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

            ExifInterface exifInterface = null;
            try {
                exifInterface = new ExifInterface(file.getPath());

                // The default 0, and any orientation other than the three rotations, leaves the
                // matrix as identity, so the bitmap is copied unrotated.
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                Log.d("EXIF", "Exif: " + orientation);

                Matrix matrix = new Matrix();

                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270);
                    Log.d("EXIF", "Exif: " + orientation);
                }

                // For 90 or 270 degrees the new bitmap swaps width and height, so 612x459 becomes
                // 459x612.
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);

            } catch (IOException exception) {
                // An unreadable EXIF block fails the whole compression even though the scaled
                // bitmap already exists.
                exception.printStackTrace();
                imageCompressionListner.failure();
                return null;
            }

            FileOutputStream out = null;
            try {
                // Opening the stream truncates the original file before the JPEG is written.
                out = new FileOutputStream(file);

                //overwrite the source file with the compressed bitmap.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

            } catch (FileNotFoundException exception) {
                exception.printStackTrace();
                imageCompressionListner.failure();
                return null;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException exception) {
                        // A close failure is only printed and does not turn the result into
                        // failure.
                        exception.printStackTrace();
                    }
                }
            }

            // The failure paths above leave before this point, so success() never follows
            // failure().
            imageCompressionListner.success();

            return file;

        } catch (Exception exception) {
            // Any other exception, including one thrown by the listener, reports failure and
            // returns null.
            exception.printStackTrace();
            imageCompressionListner.failure();
        }

        return null;
    }

    public String getFilename() {
        // Builds a timestamped .jpg path under MyFolder/Images in external storage, creating the
        // folders first; compressImage does not use it.
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "MyFolder/Images");
        if (!file.exists()) {
            file.mkdirs();
        }

        return (file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
    }

    public static ImageCompressor getInstance() {
        return instance;
    }

    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        // Starts from the smaller of the rounded height and width ratios, then raises the value
        // until the decoded pixel count is at most twice the target. Example: 4000x3000 toward
        // 612x459 gives round(6.54) = 7 for both, and 12,000,000/49 ≈ 244,898 is below the 561,816
        // cap, so 7 is returned.
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            inSampleSize = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = inSampleSize < widthRatio ? inSampleSize : widthRatio;
        }
        final float totalPixels = width * height;
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        // This loop only raises the value; an image already within the target starts at 1 and
        // stays there, because its pixel count cannot exceed the cap.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * Callbacks run synchronously on the thread that calls compressImage, with pregress first.
     */
    public interface ImageCompressionListner {
        void success();

        void failure();

        void pregress();
    }
}
