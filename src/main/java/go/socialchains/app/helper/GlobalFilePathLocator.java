package go.socialchains.app.helper;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Turns a Uri picked from the gallery, a file manager or a share intent into something the app
 * can read as a plain file.
 * <ul>
 * <li>{@link #getPath} resolves the Uri to the path of the file behind it, or null when the
 * provider does not expose one (cloud documents, most streams from other apps). The path may name
 * a file this app cannot read, so callers check that it exists.</li>
 * <li>{@link #getSharedFileData} and {@link #getFilePathFromInputStreamURI} copy the Uri's content
 * into this app's cache directory and return the copy's path. They never return null (Kotlin
 * callers pass the result on as a String), so callers check that the file exists or is not
 * empty.</li>
 * </ul>
 */
public class GlobalFilePathLocator {

    private static final String SHARED_DIR = "shared";
    private static final int BUFFER_SIZE = 8 * 1024;

    private GlobalFilePathLocator() {
    }

    /**
     * Returns the file path behind the Uri, or null when none can be found. Handles document Uris
     * of the external storage, downloads and media providers, plain content Uris (through the
     * MediaStore _data column) and file Uris.
     */
    @Nullable
    public static String getPath(final Context context, final Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        try {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                if (isExternalStorageDocument(uri)) {
                    // "primary:DCIM/Camera/IMG_1.jpg"
                    final String[] split = docId.split(":");
                    if ("primary".equalsIgnoreCase(split[0])) {
                        return split.length > 1
                                ? Environment.getExternalStorageDirectory() + File.separator + split[1]
                                : Environment.getExternalStorageDirectory().toString();
                    }
                    // Removable volumes are mounted under /storage/<volume id>.
                    return split.length > 1 ? "/storage/" + split[0] + File.separator + split[1] : null;
                } else if (isDownloadsDocument(uri)) {
                    // Newer providers give "raw:/storage/..." ids that already hold the path.
                    if (docId.startsWith("raw:")) {
                        return docId.substring(4);
                    }
                    if (docId.startsWith("msf:")) {
                        return null;
                    }
                    try {
                        final Uri contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                        return getDataColumn(context, contentUri, null, null);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                } else if (isMediaDocument(uri)) {
                    // "image:1234"
                    final String[] split = docId.split(":");
                    if (split.length < 2) {
                        return null;
                    }
                    final String type = split[0];
                    Uri contentUri;
                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        contentUri = MediaStore.Files.getContentUri("external");
                    }
                    return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                }
            } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
                return getDataColumn(context, uri, null, null);
            } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the Uri's content into the cache directory under the name the provider reports for it
     * (OpenableColumns.DISPLAY_NAME) behind a short random prefix, so two picks with the same name
     * do not overwrite each other, or under a generated name with an extension from the MIME type.
     * Returns the copy's absolute path, or "" when the content cannot be read.
     */
    @NotNull
    public static String getSharedFileData(final Uri uri, final Context context) {
        if (context == null || uri == null) {
            return "";
        }
        String fileName = getDisplayName(context, uri);
        if (TextUtils.isEmpty(fileName)) {
            fileName = generateFileName(context, uri);
        } else {
            // A display name may carry path separators; only its last part is used.
            fileName = UUID.randomUUID().toString().substring(0, 8) + "_" + new File(fileName).getName();
        }
        final File dir = new File(context.getCacheDir(), SHARED_DIR);
        final File target = new File(dir, fileName);
        return copyToFile(context, uri, target) ? target.getAbsolutePath() : "";
    }

    /**
     * Copies the Uri's content into a temporary file (AppUtils.getFilePathFromInputStreamUri) and
     * returns its path, or "" when the content cannot be read; callers check the file's length.
     */
    @NotNull
    public static String getFilePathFromInputStreamURI(final Context context, final Uri uri) {
        if (context == null || uri == null) {
            return "";
        }
        return AppUtils.getFilePathFromInputStreamUri(context, uri);
    }

    private static boolean copyToFile(final Context context, final Uri uri, final File target) {
        final File dir = target.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            if (inputStream == null) {
                return false;
            }
            try (OutputStream outputStream = new FileOutputStream(target)) {
                final byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
            }
            return target.exists();
        } catch (Exception e) {
            e.printStackTrace();
            // A partial copy is not left behind.
            if (target.exists() && !target.delete()) {
                target.deleteOnExit();
            }
            return false;
        }
    }

    private static String getDisplayName(final Context context, final Uri uri) {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getLastPathSegment();
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * "FILE_" plus a short random id, with the extension of the Uri's MIME type when one is known
     * (for example FILE_1a2b3c4d5e6f.jpg).
     */
    private static String generateFileName(final Context context, final Uri uri) {
        String extension = null;
        try {
            final String mimeType = context.getContentResolver().getType(uri);
            if (mimeType != null) {
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(extension)) {
            extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        }
        final String name = "FILE_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        return TextUtils.isEmpty(extension) ? name : name + "." + extension;
    }

    private static String getDataColumn(final Context context, final Uri uri, final String selection,
                                        final String[] selectionArgs) {
        final String column = MediaStore.MediaColumns.DATA;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column},
                selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean isExternalStorageDocument(final Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(final Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(final Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
