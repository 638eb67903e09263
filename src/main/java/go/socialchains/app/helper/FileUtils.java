/*
 * Handles the chat's media files on disk and over the network. Outgoing media is copied into
 * per-type "Send" folders under the first external media directory, and images other than GIFs are
 * recompressed on the way. Attachments are downloaded into type folders while progress is written
 * to Realm. Files are uploaded through a form POST whose signed fields are cached in preferences
 * and reused until they expire. Message keys 2, 3, 4 and 5 select images, video, audio and
 * documents in every method that switches on them. Most failures are printed and returned as ""
 * instead of being thrown, and the upload and download methods block, so they cannot run on
 * Android's main thread.
 */
package go.socialchains.app.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64OutputStream;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.model.MediaFile;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.modal.PostFeeds.S3MediaParamsResponse;
import go.socialchains.app.modal.PostFeeds.uploadMediaToS3Response;
import go.socialchains.app.services.Api;
import go.socialchains.app.services.ApiClient;

import io.realm.Realm;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.io.FilenameUtils;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * Static-only helper. Every method resolves its folders from getExternalFilePath(), so the root
 * directory is the one piece of state they all share.
 */
public class FileUtils {

    /**
     * Name of the empty marker file created in the media root and in the image Send folder.
     * Android's media scanner skips any folder that contains it.
     */
    public static final String TMP_NO_MEDIA = ".nomedia";

    /**
     * Private constructor so that the class is never instantiated.
     */
    private FileUtils() {
    }

    /**
     * Streams the file through a Base64OutputStream in 8 KB chunks, so the raw bytes are never
     * held in memory all at once. With Base64.DEFAULT the text is wrapped with line breaks. The
     * try-with-resources closes the encoder before output.toString() runs, which flushes the final
     * padding. A missing or unreadable file is caught here rather than thrown, so the caller gets
     * "" or a partial encoding.
     */
    public static String convertFileToBase64(final String filePath) throws IOException {
        final byte[] buffer = new byte[8192];
        final ByteArrayOutputStream output = new ByteArrayOutputStream();

        try (final Base64OutputStream encoder = new Base64OutputStream(output, Base64.DEFAULT);
             final InputStream file = new FileInputStream(filePath)) {
            int n;
            while ((n = file.read(buffer)) != -1) {
                encoder.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return output.toString();
    }

    /**
     * The name is resolved relative to the media root and may contain slashes, for example
     * "chatapp/chatapp Images". mkdirs creates every missing parent folder, and its result is
     * ignored.
     */
    public static void checkDirectoryExist(String fileDirName) {
        final File file = new File(getExternalFilePath(), fileDirName);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Asks the media scanner to index a single path. A null MIME type lets the scanner infer the
     * type from the extension, and the completion callback only writes a log line.
     */
    public static void reScanMediaDirectory(Context context, String path) {
        MediaScannerConnection.scanFile(context,
                new String[]{path},
                null,
                (path1, uri) -> ChatUtils.printLog("FileCreateDeleteLog", ""));
    }

    /**
     * Looks up the DATA column through the activity-managed query. Any failure falls back to the
     * Uri's own path: a null cursor, a missing column, or an empty result where getString is
     * called before the first row.
     */
    public static String getRealPathFromURI(Activity activity, Uri contentURI) {
        try {
            Cursor cursor = activity.managedQuery(contentURI, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);

        } catch (Exception e) {
            return contentURI.getPath();
        }
    }

    /**
     * Decodes a Base64 thumbnail string into a bitmap and saves it with persistImage. Null or
     * empty input returns "". Bytes that do not form an image give a null bitmap, and persistImage
     * then still creates an empty file and returns its path.
     */
    public static String getFilePathFromThumb(final String fileThumb) {
        try {
            if (fileThumb != null && !TextUtils.isEmpty(fileThumb)) {
                final byte[] decodedString = Base64.decode(fileThumb, Base64.DEFAULT);
                Bitmap image = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                return persistImage(image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Writes into the app's internal files folder under a name that begins with a dot and carries
     * a random id. The JPEG is compressed at quality 100. The path is returned even when the write
     * failed, and a null bitmap leaves a zero-byte file.
     */
    public static String persistImage(final Bitmap bitmap) {
        final File imageFile = new File(SocialChainApp.getInstance().getFilesDir(), "." + ChatUtils.getRandomID() + ".jpg");
        try (final OutputStream fos = new FileOutputStream(imageFile)) {
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }

            fos.flush();

            // Scans the new file once the stream is flushed, so the scanner reads complete data.
            FileUtils.reScanMediaDirectory(SocialChainApp.getInstance(), imageFile.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imageFile.getAbsolutePath() == null ? "" : imageFile.getAbsolutePath();
    }

    /**
     * extractThumbnail centre-crops and scales the decoded image to 50x50. The EXIF orientation is
     * then applied so the thumbnail appears upright. A photo tagged ROTATE_90 is rotated by 90
     * degrees, and any other tag, or an unreadable EXIF block, keeps the unrotated thumbnail.
     */
    public static String getFileThumb(final String localFilePath) {
        Bitmap bitmap = null;
        Bitmap rotateBmp = null;

        bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(localFilePath, new BitmapFactory.Options()), 50, 50);

        try {
            final ExifInterface exif = new ExifInterface(localFilePath);
            // The default of 0 is ORIENTATION_UNDEFINED, which matches no case, so rotateBmp stays
            // null.
            final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotateBmp = Utilities.getRotateBitmap(bitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotateBmp = Utilities.getRotateBitmap(bitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotateBmp = Utilities.getRotateBitmap(bitmap, 270);
                    break;
            }

        } catch (final IOException e) {
            e.printStackTrace();
        }
        return rotateBmp != null ? FileUtils.persistImage(rotateBmp) : FileUtils.persistImage(bitmap);
    }

    /**
     * If no frame can be read, the Throwable is swallowed and persistImage(null) still returns the
     * path of an empty file.
     */
    public static String getVideoFileThumb(final String localFilePath) {
        Bitmap thumb = null;
        try {
            thumb = getVideoThumbFrame(localFilePath);
        } catch (final Throwable e) {
            e.printStackTrace();
        }
        return FileUtils.persistImage(thumb);
    }

    /**
     * getFrameAtTime() with no argument lets the retriever pick a representative frame. The
     * retriever is released in finally on both success and failure, and any exception is rethrown
     * as a Throwable whose message carries the cause.
     */
    private static Bitmap getVideoThumbFrame(final String videoPath) throws Throwable {
        MediaMetadataRetriever mediaMetadataRetriever = null;
        Bitmap bitmap = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(videoPath);
            bitmap = mediaMetadataRetriever.getFrameAtTime();
        } catch (final Exception e) {
            throw new Throwable("Exception in getVideoThumbFrame(String p_videoPath)" + e.getMessage());
        } finally {
            if (mediaMetadataRetriever != null) {
                mediaMetadataRetriever.release();
            }
        }
        return bitmap;
    }

    /**
     * Returns a two-element list: index 0 is a Boolean that says whether the source already sits
     * in the type's Send folder, and index 1 is that Send folder. Keys outside 2–5 give [false,
     * null]. Only the parent type folder is created here. The Send subfolder is created later by
     * funCreateFileForMedia.
     */
    private static List<Object> funGetFileDirAndCheckSendFolder(final int messageKey, final String localFilePath) {
        final List<Object> objectList = new ArrayList<>();
        boolean isFromSendFolder = false;
        File orgMediaFileDirectory = null;
        switch (messageKey) {
            case 2:
                // A plain substring test, so any path that contains this fragment counts as
                // already being in the Send folder.
                isFromSendFolder = localFilePath.contains("chatapp/chatapp Images/Send");
                checkDirectoryExist("chatapp/chatapp Images");
                orgMediaFileDirectory = new File(getExternalFilePath(), "chatapp/chatapp Images/Send");
                break;
            case 3:
                isFromSendFolder = localFilePath.contains("chatapp/chatapp Video/Send");
                checkDirectoryExist("chatapp/chatapp Video");
                orgMediaFileDirectory = new File(getExternalFilePath(), "chatapp/chatapp Video/Send");
                break;
            case 4:
                isFromSendFolder = localFilePath.contains("chatapp/chatapp Audio/Send");
                checkDirectoryExist("chatapp/chatapp Audio");
                orgMediaFileDirectory = new File(getExternalFilePath(), "chatapp/chatapp Audio/Send");
                break;
            case 5:
                isFromSendFolder = localFilePath.contains("chatapp/chatapp Documents/Send");
                checkDirectoryExist("chatapp/chatapp Documents");
                orgMediaFileDirectory = new File(getExternalFilePath(), "chatapp/chatapp Documents/Send");
                break;
        }

        // The order of the adds is the contract: copyFileToDirectory unboxes index 0 as a boolean
        // and casts index 1 to File.
        objectList.add(isFromSendFolder);
        objectList.add(orgMediaFileDirectory);
        return objectList;
    }

    /**
     * True only when the source is outside the Send folder and the folder exists. This keeps a
     * file that is already in Send from being copied onto itself.
     */
    private static boolean funCheckNoSendFileAndExist(final boolean isFromSendFolder, final File orgMediaFileDirectory) {
        return !isFromSendFolder && orgMediaFileDirectory != null && orgMediaFileDirectory.exists();
    }

    /**
     * Moves an outgoing attachment into its Send folder and repoints mediaFile. A source file that
     * does not exist throws FileNotFoundException. Non-GIF images are recompressed to
     * IMG_<ID>.jpg, and other media is copied byte for byte. The same MediaFile instance is
     * changed and returned. If the target path is empty or the new file is empty, the object is
     * returned unchanged.
     */
    public static MediaFile copyFileToDirectory(final String messageId, final int messageKey, final MediaFile mediaFile)
            throws FileNotFoundException {
        final String localFilePath = mediaFile.getLocalFilePath();
        if (!new File(localFilePath).exists()) {
            throw new FileNotFoundException();
        }

        final List<Object> objectList = funGetFileDirAndCheckSendFolder(messageKey, localFilePath);
        final boolean isFromSendFolder = (boolean) objectList.get(0);
        final File orgMediaFileDirectory = (File) objectList.get(1);

        // The marker goes into the media root before any media is written there, and then the Send
        // folder is created so the existence check that follows can pass.
        funCreateNoMediaFile();
        funCreateFileForMedia(orgMediaFileDirectory);
        if (funCheckNoSendFileAndExist(isFromSendFolder, orgMediaFileDirectory)) {
            final String imageNewPath = funGetNewFilePathOfCopy(funGetNewFilePathString(messageKey, localFilePath, messageId), messageKey, localFilePath, orgMediaFileDirectory.getAbsolutePath(), messageId);
            // length() is 0 for a missing file as well as an empty one, so a failed compress or
            // copy never replaces the stored path.
            if (!ChatUtils.checkStringIsNullOrEmpty(imageNewPath) && new File(imageNewPath).length() > 0) {
                // The source is deleted only after the new copy is confirmed, and only when it
                // matches the pictures-folder pattern checked there.
                funDeleteFileIfExistInPictureFolder(mediaFile.getLocalFilePath());
                mediaFile.setLocalFilePath(imageNewPath);
            }
        }
        return mediaFile;
    }

    /**
     * Deletes the source only when its path contains the fixed pictures-folder fragment.
     * java.nio.file.Files exists only from API 26, so older devices use File.delete(). Errors are
     * printed and otherwise ignored.
     */
    private static void funDeleteFileIfExistInPictureFolder(final String mediaLocalFilePath) {
        try {
            if (mediaLocalFilePath.contains("0/Pictures/Chatapp_Image/IMG_")) {

                final File fileDelete = new File(mediaLocalFilePath);
                if (fileDelete.exists()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Files.deleteIfExists(fileDelete.toPath());
                    } else {
                        final boolean oldFileDeleted = fileDelete.delete();
                        if (oldFileDeleted) {
                            ChatUtils.printLog("FileCreateDeleteLog", "" + oldFileDeleted);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same key-to-folder mapping as funGetFileDirAndCheckSendFolder but without the Send-folder
     * test, so a forwarded file is copied even when it already lives in Send. Keys outside 2–5
     * return null.
     */
    private static File funGetFileOfCopyForward(final int messageKey) {
        File orgMediaFileDirectory = null;
        switch (messageKey) {
            case 2:
                checkDirectoryExist("chatapp/chatapp Images");
                orgMediaFileDirectory = new File(getExternalFilePath(), "chatapp/chatapp Images/Send");
                break;
            case 3:
                checkDirectoryExist("chatapp/chatapp Video");
                orgMediaFileDirectory = new File(getExternalFilePath(), "chatapp/chatapp Video/Send");
                break;
            case 4:
                checkDirectoryExist("chatapp/chatapp Audio");
                orgMediaFileDirectory = new File(getExternalFilePath(), "chatapp/chatapp Audio/Send");
                break;
            case 5:
                checkDirectoryExist("chatapp/chatapp Documents");
                orgMediaFileDirectory = new File(getExternalFilePath(), "chatapp/chatapp Documents/Send");
                break;
        }
        return orgMediaFileDirectory;
    }

    /**
     * createNewFile returns false when the marker already exists, so calling this before every
     * copy does no harm. An IOException, for example when the root is missing, is only printed.
     */
    private static void funCreateNoMediaFile() {

        final String path1 = FileUtils.getExternalFilePath().getPath();
        final File noMediaFile = new File(path1, TMP_NO_MEDIA);
        try {
            final boolean newNoMediaFileCreated = noMediaFile.createNewFile();
            if (newNoMediaFileCreated) {
                ChatUtils.printLog("FileCreateDeleteLog", "" + newNoMediaFileCreated);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static boolean funCheckFileExistOrNot(final File orgMediaFileDirectory) {
        return orgMediaFileDirectory != null && orgMediaFileDirectory.exists();
    }

    /**
     * Only key 2 with an extension other than gif is recompressed, and the result is the path
     * getCompressFilePath writes to. Every other case returns "", which tells
     * funGetNewFilePathOfCopy to do a plain copy. For example, "shot.PNG" gives "PNG" and is
     * recompressed, while "anim.GIF" matches gif case-insensitively and is copied. The path must
     * contain a dot, otherwise substring throws.
     */
    private static String funGetNewFilePathString(final int messageKey, final String localFilePath, final String messageId) {
        String newFilePath = "";
        final String imageExe = localFilePath.substring(localFilePath.lastIndexOf(".")).replace(".", "");
        switch (messageKey) {
            case 2:
                if (!imageExe.equalsIgnoreCase("gif"))
                    newFilePath = getCompressFilePath(localFilePath, messageId);
                break;

        }
        return newFilePath;
    }

    /**
     * Documents keep their original file name. Other media is named tag + upper-cased messageId +
     * default extension. For example, key 3 with id "ab12" gives <dir>/VID_AB12.mp4, and key 5
     * with ".../report.pdf" gives <dir>/report.pdf. The extension is computed before the branch,
     * so a dot is required in every case.
     */
    private static String funGetNewFilePathOfDocOthers(final int messageKey, final String absolutePath, final String localFilePath, final String messageId) {
        final String fileExt = "." + getMediaFileDefaultExtention(localFilePath, messageKey);
        String mediaPath;
        if (messageKey == 5) {
            mediaPath = absolutePath + File.separator + localFilePath.substring(localFilePath.lastIndexOf(File.separator) + 1);
        } else {
            mediaPath = absolutePath + File.separator + getMediaFileTagName(messageKey) + messageId.toUpperCase() + fileExt;
        }
        return mediaPath;
    }

    /**
     * A non-empty path means the image was already recompressed. An existing target file is reused
     * without copying. copyFile catches its own IOExceptions, so a failed copy is detected by
     * comparing file sizes and also gives "".
     */
    private static String funGetNewFilePathOfCopy(String newFilePath, final int messageKey, final String localFilePath, final String absolutePath, final String messageId) {
        if (ChatUtils.checkStringIsNullOrEmpty(newFilePath)) {

            newFilePath = funGetNewFilePathOfDocOthers(messageKey, absolutePath, localFilePath, messageId);
            final File file = new File(newFilePath);
            if (!file.exists()) {
                try {
                    copyFile(localFilePath, file);
                    if (file.length() != new File(localFilePath).length()) {
                        // The short copy is deleted before the method returns "". Otherwise the
                        // existing-file shortcut would reuse the incomplete file on the next call
                        // with the same name.
                        deleteMediaFromStorage(newFilePath);
                        newFilePath = "";
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    newFilePath = "";
                }
            }
        }
        return newFilePath;
    }

    /**
     * Unlike copyFileToDirectory, this always copies, never deletes the source, and stores the
     * result even when it is "" after a failed copy. A key outside 2–5 gives a null folder, and
     * mediaFile is then returned untouched.
     */
    public static MediaFile copyFileForward(final String messageId, final int messageKey, final MediaFile mediaFile)
            throws FileNotFoundException {
        final String localFilePath = mediaFile.getLocalFilePath();

        if (!new File(localFilePath).exists()) {
            throw new FileNotFoundException();
        }
        final File orgMediaFileDirectory = funGetFileOfCopyForward(messageKey);
        funCreateNoMediaFile();
        funCreateFileForMedia(orgMediaFileDirectory);
        if (funCheckFileExistOrNot(orgMediaFileDirectory)) {
            mediaFile.setLocalFilePath(funGetNewFilePathOfCopy(funGetNewFilePathString(messageKey, localFilePath, messageId), messageKey, localFilePath, orgMediaFileDirectory.getAbsolutePath(), messageId));
        }

        return mediaFile;
    }

    /**
     * Scales an image to fit within 1080x1920 while keeping its aspect ratio, applies the EXIF
     * rotation, and writes it as a quality-50 JPEG named from imageFileName in the image Send
     * folder. For example, a 4000x3000 image has a ratio of 1.33, which is above 0.5625, so it is
     * width-bound: 1080/4000 = 0.27, giving 1080x810. A 1000x4000 image has a ratio of 0.25, so it
     * is height-bound: 1920/4000 = 0.48, giving 480x1920. Images already inside the limits keep
     * their size.
     */
    public static String getCompressFilePath(final String localFilePath, final String imageFileName) {
        int actualHeight = 0;
        int actualWidth = 0;
        String filePath = "";

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the dimensions are read into options and bmp stays null.
        // Both the size maths and the later OutOfMemoryError fallback depend on this.
        Bitmap bmp = BitmapFactory.decodeFile(localFilePath, options);
        actualHeight = options.outHeight;
        actualWidth = options.outWidth;

        float imgRatio = imageRatio(actualWidth, actualHeight);
        float maxRatio = 9.0f / 16.0f;
        float maxHeight = 1920;
        float maxWidth = 1080;

        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;
            }
        }

        // options still holds the original outWidth and outHeight at this point. The sample size
        // lets the full decode below load a smaller bitmap than the source.
        options.inSampleSize = new ImageLoadingUtils()
                .calculateInSampleSize(options, actualWidth, actualHeight);

        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[32 * 1024];

        // If the full decode runs out of memory, bmp is still null from the bounds-only pass.
        // Nothing is then drawn and a blank image of the target size is saved.
        try {
            bmp = BitmapFactory.decodeFile(localFilePath, options);
        } catch (final OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        Bitmap scaledBitmap = null;
        // Creating a bitmap of the target size can fail, for instance on non-positive dimensions.
        // A 100x100 canvas is used instead.
        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (final Exception e) {
            e.printStackTrace();
            scaledBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        }

        // After the full decode, outWidth and outHeight describe the sampled bitmap, so these
        // ratios map it onto the target. For example, if sampling gave 2000x1500 for a 1080x810
        // target, ratioX is 0.54. The bitmap is drawn at (-460, -345) so its centre lands at (540,
        // 405), and scaling around that centre stretches it across 0..1080.
        final float ratioX = actualWidth / (float) options.outWidth;
        final float ratioY = actualHeight / (float) options.outHeight;
        final float middleX = actualWidth / 2.0f;
        final float middleY = actualHeight / 2.0f;

        final Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        final Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        if (bmp != null) {
            canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2.0f,
                    middleY - bmp.getHeight() / 2.0f, new Paint(Paint.FILTER_BITMAP_FLAG));
        }

        // Rotation happens after scaling. With no rotate tag the matrix stays identity and the
        // copy keeps its orientation. If the EXIF data cannot be read, the scaled bitmap is kept
        // unrotated.
        try {
            final ExifInterface exif = new ExifInterface(localFilePath);

            final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

            final Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                    scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                    matrix, true);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        final String fileNameAndPath = getFilename(imageFileName);
        try {
            // The JPEG is written to "<path>.t" first and then renamed. The final name therefore
            // appears only after the stream has closed, so the length check in copyFileToDirectory
            // never sees a file that is still being written.
            try (final FileOutputStream out = new FileOutputStream(fileNameAndPath + ".t")) {
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            }
            final boolean renamed = new File(fileNameAndPath + ".t").renameTo(new File(fileNameAndPath));
            if (renamed) {
                ChatUtils.printLog("FileCreateDeleteLog", "" + renamed);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // The target path is returned whether or not the write and rename succeeded. Callers find
        // out about failure by checking the file's length.
        return fileNameAndPath != null ? fileNameAndPath : filePath;
    }

    /**
     * Builds <root>/chatapp/chatapp Images/Send/IMG_<ID>.jpg, so "ab-12" becomes IMG_AB-12.jpg.
     * The folder and its .nomedia marker are created only when the folder is missing. A folder
     * that already exists without the marker does not get one here.
     */
    private static String getFilename(final String imageFileName) {

        final File file = new File(getExternalFilePath(), "chatapp/chatapp Images/Send");
        if (!file.exists()) {
            file.mkdirs();
            final File nomedia = new File(FileUtils.getExternalFilePath() + File.separator +
                    "chatapp/chatapp Images/Send", TMP_NO_MEDIA);
            try {
                final boolean newNomediaFileCreated = nomedia.createNewFile();
                if (newNomediaFileCreated) {
                    ChatUtils.printLog("FileCreateDeleteLog", "" + newNomediaFileCreated);
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        return (file.getAbsolutePath() + File.separator +
                "IMG_" + imageFileName.toUpperCase() + ".jpg");
    }

    /**
     * Width divided by height as a float. For example, 1080x1920 gives 0.5625, which equals
     * maxRatio, so an image of that shape that is too large takes the final branch and is set to
     * exactly 1080x1920.
     */
    private static float imageRatio(final int imageWidth, final int imageHeight) {
        return imageWidth / (float) imageHeight;
    }

    /**
     * Takes the text after the last dot, keeping its case, and applies the key. Images keep gif
     * and otherwise become jpg, video becomes mp4, audio becomes mp3, documents keep their
     * extension, and anything else becomes jpg. For example, "clip.MOV" with key 3 gives "mp4",
     * and "x.GIF" with key 2 gives "GIF". The input must contain a dot.
     */
    public static String getMediaFileDefaultExtention(final String localFilePath, final int messageKey) {
        final String fileExe = localFilePath.substring(localFilePath.lastIndexOf(".")).replace(".", "");

        switch (messageKey) {

            case 2:
                return fileExe.equalsIgnoreCase("gif") ? fileExe : "jpg";

            case 3:
                return "mp4";

            case 4:
                return "mp3";

            case 5:
                return fileExe;

            default:
                return "jpg";
        }
    }

    /**
     * Opens the source through the ContentResolver with a file Uri and copies it.
     * copyInputStreamToFile catches its own errors, so the close below is still reached. A failed
     * open is only printed, and the target may then be missing or partial.
     */
    private static void copyFile(final String localFilePath, final File file) {
        try {
            final InputStream in = SocialChainApp.getInstance().getContentResolver().openInputStream(Uri.fromFile(new File(localFilePath)));
            copyInputStreamToFile(in, file);
            in.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the source to a fixed name in "chatapp/Buzz Profile", so each call overwrites the
     * previous copy. The bytes are copied unchanged, so the .png name does not convert the format.
     * The File is returned even if the copy failed.
     */
    public static File copyBuzzProfileFromGallery(String localFilePath) {
        final File root = new File(getExternalFilePath(), "chatapp/Buzz Profile");
        if (!root.exists()) {
            root.mkdirs();
        }

        final File buzzFile = new File(FileUtils.getExternalFilePath() + File.separator + "chatapp/Buzz Profile", "img_buzzprofile.png");
        copyFile(localFilePath, buzzFile);
        return buzzFile;
    }

    /**
     * Copies in 1 KB chunks into a file that is truncated first, stopping when read returns 0 or
     * -1. The output stream is closed here. The input stream belongs to the caller and stays open.
     * Errors are printed and may leave a partial file.
     */
    public static void copyInputStreamToFile(final InputStream in, final File file) {
        try (final OutputStream out = new FileOutputStream(file)) {
            final byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats a response as usable only if it is a 2xx status and has a body.
     */
    private static boolean checkMediaUploadResponse(final Response<?> response) {
        return response.isSuccessful() && response.body() != null;
    }

    /**
     * Blocking upload with fresh credentials. The parameters call is executed and the returned
     * fields are cached under mediaType. The file is then posted as multipart form data together
     * with those fields, and the location from the response is returned. Any exception, or a
     * response without a body, gives "".
     */
    private static String funGetApiUploadRemoteUrl(final String localFilePath, final String mediaType, final Call<S3MediaParamsResponse> getImageUploadParams, final String fileExtention) {
        String location = "";
        try {
            final Response<S3MediaParamsResponse> response = getImageUploadParams.execute();
            if (checkMediaUploadResponse(response)) {
                String AWSAccessKeyId = response.body().getAWSAccessKeyId();
                String postAction = response.body().getPostAction();
                String acl = response.body().getAcl();
                String key = response.body().getKey();
                String signature = response.body().getSignature();
                String policy = response.body().getPolicy();
                // The credentials are cached before the upload is attempted, so they are kept for
                // later calls even if this upload fails.
                PreferenceManager.saveMediaUploadCred(response.body(), mediaType);
                final RequestBody requestAccessKeyId = RequestBody.create(MultipartBody.FORM, AWSAccessKeyId);
                final RequestBody requestACL = RequestBody.create(MultipartBody.FORM, acl);
                final RequestBody requestKey = RequestBody.create(MultipartBody.FORM, key);
                final RequestBody requestSignature = RequestBody.create(MultipartBody.FORM, signature);
                final RequestBody requestPolicy = RequestBody.create(MultipartBody.FORM, policy);
                // With a success_action_status of 201, an S3-style form POST replies with an XML
                // document that contains the Location. That is why the Retrofit instance below
                // uses an XML converter.
                final RequestBody requestSuccessActionStatus = RequestBody.create(MultipartBody.FORM, "201");
                final RequestBody requestContentType = RequestBody.create(MultipartBody.FORM, "image/*");

                final File file = new File(localFilePath);
                final RequestBody imageBody =
                        RequestBody.create(MediaType.parse("images/*"), file);
                final MultipartBody.Part finalImage =
                        MultipartBody.Part.createFormData("file", get12CharUniqueId(fileExtention), imageBody);

                // A new Retrofit instance is built on each call with a non-strict Simple XML
                // converter, so unknown elements in the reply are ignored. postAction is passed as
                // the first argument of uploadMediaToS3.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://api.chatapp.example/")
                        .addConverterFactory(SimpleXmlConverterFactory.createNonStrict(new Persister(new AnnotationStrategy())))
                        .build();
                Api api = retrofit.create(Api.class);
                Call<uploadMediaToS3Response> upload_image_to_s3 = api.uploadMediaToS3(postAction, requestKey, requestAccessKeyId,
                        requestACL, requestSuccessActionStatus, requestPolicy, requestSignature, requestContentType, finalImage);
                final Response<uploadMediaToS3Response> finalUrlResponse = upload_image_to_s3.execute();
                location = funGetRemoveUrlFromResponse(finalUrlResponse);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return location;
    }

    /**
     * Replaces the storage host in the returned Location with the delivery host using a plain
     * string replace. A failed or empty response gives "".
     */
    private static String funGetRemoveUrlFromResponse(final Response<uploadMediaToS3Response> finalUrlResponse) {
        return (checkMediaUploadResponse(finalUrlResponse)
                ? finalUrlResponse.body().getLocation().replace("bucket.chatapp.example", "cdn.chatapp.example") : "");
    }

    /**
     * Same upload as funGetApiUploadRemoteUrl, but it uses the cached credentials directly and
     * neither fetches nor re-saves them.
     */
    private static String funGetRemoteUrlFromPreference(final String localFilePath, final S3MediaParamsResponse mediaUploadCreds, final String fileExtention) {
        String location = "";
        try {

            final RequestBody requestAccessKeyId = RequestBody.create(MultipartBody.FORM, mediaUploadCreds.getAWSAccessKeyId());
            final RequestBody requestACL = RequestBody.create(MultipartBody.FORM, mediaUploadCreds.getAcl());
            final RequestBody requestKey = RequestBody.create(MultipartBody.FORM, mediaUploadCreds.getKey());
            final RequestBody requestSignature = RequestBody.create(MultipartBody.FORM, mediaUploadCreds.getSignature());
            final RequestBody requestPolicy = RequestBody.create(MultipartBody.FORM, mediaUploadCreds.getPolicy());
            final RequestBody requestSuccessActionStatus = RequestBody.create(MultipartBody.FORM, "201");
            final RequestBody requestContentType = RequestBody.create(MultipartBody.FORM, "image/*");

            final File file = new File(localFilePath);
            final RequestBody imageBody =
                    RequestBody.create(MediaType.parse("images/*"), file);
            final MultipartBody.Part finalImage =
                    MultipartBody.Part.createFormData("file", get12CharUniqueId(fileExtention), imageBody);

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.chatapp.example/")
                    .addConverterFactory(SimpleXmlConverterFactory.createNonStrict(new Persister(new AnnotationStrategy())))
                    .build();
            Api api = retrofit.create(Api.class);
            Call<uploadMediaToS3Response> upload_image_to_s3 = api.uploadMediaToS3(mediaUploadCreds.getPostAction(), requestKey, requestAccessKeyId,
                    requestACL, requestSuccessActionStatus, requestPolicy, requestSignature, requestContentType, finalImage);
            Response<uploadMediaToS3Response> finalUrlResponse = upload_image_to_s3.execute();
            location = funGetRemoveUrlFromResponse(finalUrlResponse);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return location;
    }

    /**
     * Chooses the credential key from the file extension, then either uploads with the cached
     * credentials or fetches new ones first. The extension match is case-sensitive, so "JPG", or a
     * file with no extension, falls to the documents key. The call blocks until the upload ends,
     * and it returns the remote URL or "".
     */
    public static String uploadFile(final String localFilePath) {
        final String fileExtention = FilenameUtils.getExtension(localFilePath);
        final String mediaType = getPrefKeyForMedia(fileExtention);
        final S3MediaParamsResponse mediaUploadCreds = PreferenceManager.getMediaUploadCred(mediaType);
        long epoch_time = 0;
        if (mediaUploadCreds != null) {
            epoch_time = mediaUploadCreds.getEpoch_time();
        }
        // cached upload credentials are reused until their expiry (epoch seconds) has passed
        String expiry = epoch_time + "000";
        // Appending "000" converts epoch seconds to milliseconds, so 5000 becomes 5000000 ms.
        // Without cached credentials the epoch is 0, the expiry is 0 ms, and a fresh fetch always
        // happens. At exactly the expiry millisecond after() is false, so the cached credentials
        // are still used.
        Date expiryTime = new Date(Long.parseLong(expiry));
        Date currentTime = new Date();
        return currentTime.after(expiryTime) ? funGetApiUploadRemoteUrl(localFilePath, mediaType, getApiForMedia(fileExtention), fileExtention) : funGetRemoteUrlFromPreference(localFilePath, mediaUploadCreds, fileExtention);
    }

    /**
     * Exact, case-sensitive mapping of extension to preference key. It must stay in step with
     * getApiForMedia so that fetched credentials are saved under the same key uploadFile later
     * reads.
     */
    private static String getPrefKeyForMedia(final String fileExtention) {
        String mediaType;
        switch (fileExtention) {
            case "jpg":
            case "png":
                mediaType = "CHAT_IMAGE_UPLOAD";
                break;
            case "mp4":
                mediaType = "CHAT_VIDEO_UPLOAD";
                break;
            case "m4a":
                mediaType = "CHAT_AUDIO_UPLOAD";
                break;
            default:
                mediaType = "CHAT_DOCS_UPLOAD";
                break;
        }
        return mediaType;
    }

    /**
     * Only builds the call. Nothing is sent until funGetApiUploadRemoteUrl executes it. The token
     * and userId are read from preferences at build time.
     */
    private static Call<S3MediaParamsResponse> getApiForMedia(final String fileExtention) {
        final Api api = new ApiClient().getApi();
        Call<S3MediaParamsResponse> image_cred;
        switch (fileExtention) {
            case "jpg":
            case "png":
                image_cred = api.getChatImageParams(PreferenceManager.getString("token"),
                        PreferenceManager.getString("userId"));
                break;
            case "mp4":
                image_cred = api.getChatVideoParams(PreferenceManager.getString("token"),
                        PreferenceManager.getString("userId"));
                break;
            case "m4a":
                image_cred = api.getChatAudioParams(PreferenceManager.getString("token"),
                        PreferenceManager.getString("userId"));
                break;
            default:
                image_cred = api.getChatDocsParams(PreferenceManager.getString("token"),
                        PreferenceManager.getString("userId"));
                break;
        }
        return image_cred;
    }

    /**
     * Same expiry logic as uploadFile, but the key and the parameters endpoint depend only on
     * isFromLog, not on the extension. The extension is used only for the random upload name.
     */
    public static String updateCircleProfileAndLogs(final String localFilePath, final boolean isFromLog) {
        final String fileExtention = FilenameUtils.getExtension(localFilePath);
        final String mediaType = isFromLog ? "CHAT_LOG_UPLOAD" : "CHAT_PROFILE_UPLOAD";
        final S3MediaParamsResponse mediaUploadCreds = PreferenceManager.getMediaUploadCred(mediaType);
        long epoch_time = 0;
        if (mediaUploadCreds != null) {
            epoch_time = mediaUploadCreds.getEpoch_time();
        }
        String expiry = epoch_time + "000";
        Date expiryTime = new Date(Long.parseLong(expiry));
        Date currentTime = new Date();
        return currentTime.after(expiryTime) ? funGetApiUploadRemoteUrl(localFilePath, mediaType, funGetApisForProfileAndLog(isFromLog), fileExtention) : funGetRemoteUrlFromPreference(localFilePath, mediaUploadCreds, fileExtention);
    }

    /**
     * The log parameters call sends only the token, while the profile call also sends the userId.
     */
    private static Call<S3MediaParamsResponse> funGetApisForProfileAndLog(final boolean isFromLog) {
        final Api api = new ApiClient().getApi();
        return isFromLog ? api.getChatLogParams(PreferenceManager.getString("token")) : api.getChatProfileUpdateParams(PreferenceManager.getString("token"), PreferenceManager.getString("userId"));
    }

    /**
     * Builds <dir>/<tag><ID upper><ext>, so key 4 with id "ab12" and ".mp3" gives
     * <dir>/AUD_AB12.mp3. A null folder gives "".
     */
    private static String funGetFileNameIfNotNull(final File orgMediaFileDirectory, final int messageKey, final String messageId, final String attachment_ext) {
        String fileNameAndPath = "";
        if (orgMediaFileDirectory != null) {
            fileNameAndPath = orgMediaFileDirectory.getAbsolutePath() + File.separator + getMediaFileTagName(messageKey) + messageId.toUpperCase() + attachment_ext;
        }
        return fileNameAndPath;
    }

    private static String funGetAbsolutePathString(final File orgMediaFileDirectory) {
        String absolutepath = "";
        if (orgMediaFileDirectory != null) {
            absolutepath = orgMediaFileDirectory.getAbsolutePath();
        }
        return absolutepath;
    }

    /**
     * Downloads an attachment into its type folder, using the Send subfolder when isFromSend is
     * true. The file is named from the tag and messageId, and progress is pushed to the message in
     * Realm as it arrives. Returns the absolute path, or "" after any failure, in which case the
     * message's download state is reset. The call blocks, so it must run off the main thread.
     */
    public static String downloadFile(final Realm mRealm, final boolean isFromSend, final String messageId,
                                      final int messageKey, final String attachmentUrl) {
        InputStream input = null;
        OutputStream output = null;
        File orgMediaFileDirectory = null;
        String newAbsolutePath = null;
        try {
            orgMediaFileDirectory = funCreateDownloadFile(messageKey, isFromSend);
            final URL url = new URL(attachmentUrl);
            final URLConnection connection = url.openConnection();
            connection.connect();
            // The length comes from this first connection, while the bytes are read through the
            // stream openStream opens. When the server sends no length, getContentLength returns
            // -1.
            final int fileLength = connection.getContentLength();
            // download the file
            input = new BufferedInputStream(url.openStream(), 8192);
            // The extension is taken from the URL text after its last dot and then adjusted for
            // the key.
            final String attachment_ext = "." + FileUtils.getMediaFileDefaultExtention(attachmentUrl, messageKey);
            final String fileNameAndPath = funGetFileNameIfNotNull(orgMediaFileDirectory, messageKey, messageId, attachment_ext);
            final File orgMediaFile = new File(fileNameAndPath);
            // Canonical containment check: a messageId containing "../" that would escape the
            // folder throws here and ends as "". With a null folder the name is "", and the
            // FileOutputStream below fails instead.
            if (orgMediaFileDirectory != null && !isInsideDirectory(orgMediaFileDirectory, orgMediaFile)) {
                throw new IOException("Invalid attachment file name");
            }
            output = new FileOutputStream(fileNameAndPath);
            // The path is set before any bytes are written. The catch block turns it back into ""
            // on failure.
            newAbsolutePath = getNewAbsolutePath(orgMediaFile.getAbsolutePath());

            byte[] data = new byte[1024];
            long total = 0;
            int count;
            String lastLeadingDigit = "0";
            while ((count = input.read(data)) != -1) {
                total += count;
                // Whole-number percentage. For example, 350 of 1000 bytes gives 35, which is
                // formatted as "35".
                final int progress = (int) (((total * 100) / fileLength));
                String percentText = String.format("%02d", progress);

                // Realm is written only when the leading digit of the two-digit text changes,
                // which is about every 10%. For example, "05" keeps "0", "10" triggers a write and
                // stores "1", and "100" triggers one after "9x". The fileLength > 0 guard skips
                // updates when the length is unknown.
                if (fileLength > 0 && !percentText.startsWith(lastLeadingDigit)){
                    lastLeadingDigit = String.valueOf(percentText.charAt(0));
                    // Each update is its own async transaction that captures the current value of
                    // progress.
                    mRealm.executeTransactionAsync(realm -> MessageApi.getMessage(realm, messageId)
                            .setFileUploadDownloadProgress(progress));
                }
                output.write(data, 0, count);
            }
            output.flush();
            // Scans the folder path rather than the downloaded file itself.
            MediaScannerConnection.scanFile(SocialChainApp.getInstance(),
                    new String[]{funGetAbsolutePathString(orgMediaFileDirectory)}, null,
                    (s, uri) -> ChatUtils.printLog("<RR<>", "Scanned = " + s + "  AND  uri = " + String.valueOf(uri)));
        } catch (final Exception e) {
            // Any failure, including a bad URL, an I/O error or a failed path check, returns ""
            // and resets the message's download state.
            newAbsolutePath = "";
            MessageApi.funResetDownloadMsg(mRealm, messageId);
        } finally {
            // Runs on both paths, and closes only the streams that were actually opened.
            funCloseStreams(input, output);
        }
        return newAbsolutePath;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The trailing separator stops a sibling
     * folder such as ".../Send2" from matching ".../Send".
     */
    private static boolean isInsideDirectory(final File directory, final File file) throws IOException {
        final String basePath = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    private static void funCloseStreams(final InputStream input, final OutputStream output) {
        try {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * With isFromSend, "chatapp/chatapp Images" becomes "chatapp/chatapp Images/Send". Otherwise
     * the name is unchanged.
     */
    private static String funGetDirectoryName(final boolean isFromSend, final String directoryPath) {
        return isFromSend ? directoryPath + "/Send" : directoryPath;
    }

    /**
     * Must resolve to the same folder that funGetDirectoryName asked checkDirectoryExist to
     * create.
     */
    private static File funGetFileSendorReciever(final boolean isFromSend, final String directoryName) {
        return isFromSend ? new File(getExternalFilePath(), directoryName + "/Send") : new File(getExternalFilePath(), directoryName);
    }

    /**
     * Maps the key to its type folder, using the Send subfolder for the sender's own media, and
     * makes sure the folder exists. Keys outside 2–5 return null, and the mkdirs helper ignores
     * null.
     */
    public static File funCreateDownloadFile(final int messageKey, final boolean isFromSend) {
        File orgMediaFileDirectory = null;
        if (messageKey == 2) {
            checkDirectoryExist(funGetDirectoryName(isFromSend, "chatapp/chatapp Images"));
            orgMediaFileDirectory = funGetFileSendorReciever(isFromSend, "chatapp/chatapp Images");
        } else if (messageKey == 3) {
            checkDirectoryExist(funGetDirectoryName(isFromSend, "chatapp/chatapp Video"));
            orgMediaFileDirectory = funGetFileSendorReciever(isFromSend, "chatapp/chatapp Video");
        } else if (messageKey == 5) {
            checkDirectoryExist(funGetDirectoryName(isFromSend, "chatapp/chatapp Documents"));
            orgMediaFileDirectory = funGetFileSendorReciever(isFromSend, "chatapp/chatapp Documents");
        } else if (messageKey == 4) {
            checkDirectoryExist(funGetDirectoryName(isFromSend, "chatapp/chatapp Audio"));
            orgMediaFileDirectory = funGetFileSendorReciever(isFromSend, "chatapp/chatapp Audio");
        }
        funCreateFileForMedia(orgMediaFileDirectory);
        return orgMediaFileDirectory;
    }

    /**
     * Creates the folder and any missing parents. A null or already existing folder is left alone.
     */
    private static void funCreateFileForMedia(final File orgMediaFileDirectory) {
        if (orgMediaFileDirectory != null && !orgMediaFileDirectory.exists()) {
            orgMediaFileDirectory.mkdirs();
        }
    }

    /**
     * Deletes the file at the path if it exists, using java.nio on API 26 and above and
     * File.delete() below. A missing file is a no-op, and errors are only printed.
     */
    public static void deleteMediaFromStorage(String mediaPath) {
        try {
            final File fileToBeDeleted = new File(mediaPath);
            if (fileToBeDeleted.exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Files.deleteIfExists(fileToBeDeleted.toPath());
                } else {
                    final boolean fileDeleted = fileToBeDeleted.delete();
                    if (fileDeleted) {
                        ChatUtils.printLog("FileCreateDeleteLog", "" + fileDeleted);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean checkFileExistOrNot(final String fileLocalPath) {
        return new File(fileLocalPath).exists();
    }

    /**
     * The app's first external media folder. Every chat media folder in this class is built under
     * it.
     */
    public static File getExternalFilePath() {
        return SocialChainApp.getInstance().getExternalMediaDirs()[0];
    }

    /**
     * Requests only the storage permissions that are still missing, and opens the picker only when
     * none are missing. The activity receives the permission result under request code 2007 and
     * the picker result under 2006.
     */
    public static void checkForPermissionAndOpenGallery(Activity activity) {
        final String[] necessaryPermissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        final List<String> list = new ArrayList<>();
        for (final String permission : necessaryPermissions) {
            final int result = ContextCompat.checkSelfPermission(activity, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
        if (!list.isEmpty()) {
            ActivityCompat.requestPermissions(activity, list.toArray(new String[list.size()]), 2007);
        } else {
            Utilities.intentForPhotos(activity, 2006, null);
        }
    }

    /**
     * Tries GlobalFilePathLocator.getPath first and falls back to getSharedFileData when that
     * gives null or empty. A null Uri, or any exception, returns "".
     */
    public static String convertUriToRealPath(final Context context, final Uri uri) {
        String path = "";
        try {
            if (uri != null) {
                final String locatedPath = GlobalFilePathLocator.getPath(context, uri);
                path = ChatUtils.checkStringIsNullOrEmpty(locatedPath)
                        ? GlobalFilePathLocator.getSharedFileData(uri, context) : locatedPath;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Takes the first 12 characters of a random UUID and appends the extension. For example, the
     * result could be "3f2a9c1e-7b4.mp4".
     */
    private static String get12CharUniqueId(final String fileExtention) {
        return UUID.randomUUID().toString().substring(0, 12) + "." + fileExtention;
    }

    /**
     * Tag prefix for file names: key 3 gives VID_, 4 gives AUD_, 5 gives DOC_, and 2 or any other
     * key gives IMG_.
     */
    public static String getMediaFileTagName(int messageKey) {
        String tag = "IMG_";
        switch (messageKey) {

            case 2:
                tag = "IMG_";
                break;

            case 3:
                tag = "VID_";
                break;

            case 4:
                tag = "AUD_";
                break;

            case 5:
                tag = "DOC_";
                break;

            default:
                tag = "IMG_";
                break;
        }
        return tag;
    }

    /**
     * Turns a null path into "" so downloadFile always returns a non-null string.
     */
    private static String getNewAbsolutePath(final String newAbsolutePath) {
        return newAbsolutePath == null ? "" : newAbsolutePath;
    }
}
