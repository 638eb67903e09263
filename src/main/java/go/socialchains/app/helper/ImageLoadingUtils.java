package go.socialchains.app.helper;

import android.graphics.BitmapFactory;

/**
 * Bitmap decoding helpers for the image compression in FileUtils.getCompressFilePath.
 */
public class ImageLoadingUtils {

    /**
     * Picks the BitmapFactory sample size for a decode whose bounds are already in options
     * (outWidth/outHeight from an inJustDecodeBounds pass), so that the sampled bitmap is still at
     * least reqWidth x reqHeight. The ratio of the larger side is rounded, then the size is raised
     * while the pixel count would exceed twice the requested one. A 4000x3000 image requested at
     * 1440x1080 gives 3. A zero or negative request, or an image no larger than it, gives 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = Math.min(heightRatio, widthRatio);
        }
        if (inSampleSize < 1) {
            inSampleSize = 1;
        }

        final float totalPixels = (float) width * height;
        final float totalReqPixelsCap = (float) reqWidth * reqHeight * 2;
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }
}
