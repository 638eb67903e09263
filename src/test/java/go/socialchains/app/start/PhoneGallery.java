package go.socialchains.app.start;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's media store (authority media), which a phone has and this JVM doesn't: the pictures
 * that {@link Host#picture} put on the device, served at MediaStore.Images.Media.EXTERNAL_CONTENT_URI
 * with the columns the app reads (_id, display name, size, MIME type, date added, and _data, the
 * picture's file).
 */
public class PhoneGallery extends ContentProvider {
    private static final List<File> PICTURES = new ArrayList<>();

    /** Registers the provider with the running application's ContentResolver; the device has no pictures yet. */
    static void install() {
        PICTURES.clear();
        Robolectric.setupContentProvider(PhoneGallery.class, MediaStore.AUTHORITY);
    }

    /**
     * Puts a picture on the device at dest: a copy of source, or, where source doesn't exist, a JPEG
     * photo of one colour, as the camera app leaves it in the phone's Pictures folder.
     */
    static File addPicture(File source, File dest) throws Exception {
        dest.getParentFile().mkdirs();
        if (source.isFile()) {
            Files.copy(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else {
            Bitmap bmp = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            new Canvas(bmp).drawColor(Color.rgb(90, 140, 200));
            try (OutputStream out = new FileOutputStream(dest)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        PICTURES.add(dest);
        return dest;
    }

    /** The picture's address in the media store. */
    static Uri uriOf(File picture) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PICTURES.lastIndexOf(picture) + 1);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!isItem(uri) || ContentUris.parseId(uri) > PICTURES.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(PICTURES.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_ADDED, MediaStore.MediaColumns.DATA};
        MatrixCursor all = new MatrixCursor(columns);
        long one = isItem(uri) ? ContentUris.parseId(uri) : -1;
        // Newest first, as the date_added sort of the app's query asks.
        for (int i = PICTURES.size() - 1; i >= 0; i--) {
            File f = PICTURES.get(i);
            if (!uri.getPath().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath()) || (one >= 0 && one != i + 1)) {
                continue;
            }
            all.addRow(new Object[] {i + 1, f.getName(), f.length(), "image/jpeg", f.lastModified() / 1000, f.getAbsolutePath()});
        }
        if (projection == null) {
            return all;
        }
        MatrixCursor out = new MatrixCursor(projection);
        while (all.moveToNext()) {
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                int at = all.getColumnIndex(projection[c]);
                row[c] = at < 0 ? null : all.getString(at);
            }
            out.addRow(row);
        }
        return out;
    }

    private static boolean isItem(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+");
    }

    @Override
    public String getType(Uri uri) {
        return isItem(uri) ? "image/jpeg" : "vnd.android.cursor.dir/image";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the test puts pictures on the device with addPicture");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
