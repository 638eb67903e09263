package com.notbytes.barcode_reader;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.barcode.Barcode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads barcodes from still images: a photo taken with the device's camera app, an image picked
 * from the device, or a Bitmap handed in through scanBitmap. Every image is decoded off the main
 * thread and the result goes to the BarcodeReaderListener on the main thread.
 */
public class BarcodeReaderFragment extends Fragment implements View.OnClickListener {

    protected static final String KEY_AUTO_FOCUS = "key_auto_focus";
    protected static final String KEY_USE_FLASH = "key_use_flash";
    private static final String KEY_CAPTURE_PATH = "key_capture_path";

    private static final int REQUEST_CAPTURE_IMAGE = 4101;
    private static final int REQUEST_PICK_IMAGE = 4102;
    private static final int REQUEST_CAMERA_PERMISSION = 4103;

    // Larger images are sampled down before decoding; a licence PDF417 still reads at this size.
    private static final int MAX_IMAGE_SIDE = 2048;

    /**
     * Results of a scan. A scan that finds codes calls onBitmapScanned with all of them, then
     * onScannedMultiple when there are several, then onScanned with the first (a code carrying
     * licence data is put first). A scan that finds nothing calls onScanError.
     */
    public interface BarcodeReaderListener {
        void onScanned(Barcode barcode);

        void onScannedMultiple(List<Barcode> barcodes);

        void onBitmapScanned(SparseArray<Barcode> sparseArray);

        void onScanError(String errorMessage);

        void onCameraPermissionDenied();
    }

    private BarcodeReaderListener listener;
    private boolean scanningPaused = false;
    private String capturePath;

    private ImageView preview;
    private TextView status;
    private ProgressBar progress;
    private Button captureButton;
    private Button pickButton;

    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static BarcodeReaderFragment newInstance(boolean autoFocus, boolean useFlash) {
        BarcodeReaderFragment fragment = new BarcodeReaderFragment();
        fragment.setArguments(createArguments(autoFocus, useFlash));
        return fragment;
    }

    /**
     * The focus and flash choices are kept with the fragment; the camera app that takes the photo
     * applies its own.
     */
    protected static Bundle createArguments(boolean autoFocus, boolean useFlash) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_AUTO_FOCUS, autoFocus);
        args.putBoolean(KEY_USE_FLASH, useFlash);
        return args;
    }

    public void setListener(BarcodeReaderListener listener) {
        this.listener = listener;
    }

    /**
     * Stops delivering results: an image still being decoded is dropped, and the buttons are
     * disabled.
     */
    public void pauseScanning() {
        scanningPaused = true;
        updateButtons(false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // After the activity is recreated the listener set through setListener is gone; the
        // hosting activity takes its place when it implements the interface.
        if (listener == null && context instanceof BarcodeReaderListener) {
            listener = (BarcodeReaderListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            capturePath = savedInstanceState.getString(KEY_CAPTURE_PATH);
        }
    }

    /**
     * The layout must hold the ids barcode_preview, barcode_status, barcode_progress,
     * barcode_capture and barcode_pick.
     */
    protected int getLayoutId() {
        return R.layout.fragment_barcode_reader;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        preview = view.findViewById(R.id.barcode_preview);
        status = view.findViewById(R.id.barcode_status);
        progress = view.findViewById(R.id.barcode_progress);
        captureButton = view.findViewById(R.id.barcode_capture);
        pickButton = view.findViewById(R.id.barcode_pick);
        captureButton.setOnClickListener(this);
        pickButton.setOnClickListener(this);
        progress.setVisibility(View.GONE);
        status.setText(R.string.barcode_reader_hint);
        updateButtons(!scanningPaused);
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may outlive this process; the file it writes to is needed afterwards.
        outState.putString(KEY_CAPTURE_PATH, capturePath);
    }

    @Override
    public void onDestroy() {
        decoder.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (scanningPaused) return;
        int id = v.getId();
        if (id == R.id.barcode_capture) {
            startCapture();
        } else if (id == R.id.barcode_pick) {
            startPick();
        }
    }

    private void startCapture() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        launchCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA_PERMISSION) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launchCamera();
        } else {
            status.setText(R.string.barcode_reader_camera_denied);
            if (listener != null) listener.onCameraPermissionDenied();
        }
    }

    /**
     * The camera app writes a full-size photo into the cache directory through the app's file
     * provider (authority "<package>.provider"); the thumbnail it returns otherwise is too small
     * for a PDF417 code.
     */
    private void launchCamera() {
        Context context = requireContext();
        try {
            File dir = new File(context.getCacheDir(), "barcode");
            if (!dir.exists()) dir.mkdirs();
            File file = new File(dir, "scan_" + System.currentTimeMillis() + ".jpg");
            capturePath = file.getAbsolutePath();
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            capturePath = null;
            reportError(R.string.barcode_reader_no_camera);
        }
    }

    private void startPick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            reportError(R.string.barcode_reader_no_picker);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE_IMAGE) {
            String path = capturePath;
            capturePath = null;
            if (resultCode == Activity.RESULT_OK && path != null && new File(path).length() > 0) {
                scanUri(Uri.fromFile(new File(path)), new File(path));
            } else if (path != null) {
                new File(path).delete();
            }
        } else if (requestCode == REQUEST_PICK_IMAGE) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                scanUri(data.getData(), null);
            }
        }
    }

    /**
     * Decodes the image behind uri; a temporary capture file is deleted once it is read.
     */
    private void scanUri(final Uri uri, @Nullable final File tempFile) {
        if (scanningPaused) return;
        final Context appContext = requireContext().getApplicationContext();
        showProgress();
        decoder.execute(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = loadBitmap(appContext, uri);
            } catch (IOException | SecurityException | OutOfMemoryError e) {
                LogUtil.getInstance().captureLog("Image read failed : " + e, appContext);
            } finally {
                if (tempFile != null) tempFile.delete();
            }
            if (bitmap == null) {
                mainHandler.post(() -> reportError(R.string.barcode_reader_read_failed));
                return;
            }
            decodeAndDeliver(bitmap);
        });
    }

    /**
     * Reads the barcodes in bitmap, e.g. a frame or photo the caller already holds.
     */
    public void scanBitmap(final Bitmap bitmap) {
        if (scanningPaused || bitmap == null || !isAdded()) return;
        showProgress();
        decoder.execute(() -> decodeAndDeliver(bitmap));
    }

    // Runs on the decoder thread.
    private void decodeAndDeliver(final Bitmap bitmap) {
        List<Barcode> barcodes;
        try {
            barcodes = BitmapBarcodeDecoder.decode(bitmap);
        } catch (RuntimeException | OutOfMemoryError e) {
            final String message = "Decoding failed : " + e;
            mainHandler.post(() -> reportError(message));
            return;
        }
        final List<Barcode> found = barcodes;
        mainHandler.post(() -> deliver(bitmap, found));
    }

    private void deliver(Bitmap bitmap, List<Barcode> barcodes) {
        if (!isAdded() || scanningPaused) return;
        hideProgress();
        preview.setImageBitmap(bitmap);
        if (barcodes.isEmpty()) {
            reportError(R.string.barcode_reader_not_found);
            return;
        }
        status.setText(R.string.barcode_reader_found);
        if (listener == null) return;
        SparseArray<Barcode> sparseArray = new SparseArray<>();
        for (int i = 0; i < barcodes.size(); i++) {
            sparseArray.put(i, barcodes.get(i));
        }
        listener.onBitmapScanned(sparseArray);
        if (barcodes.size() > 1) {
            listener.onScannedMultiple(barcodes);
        }
        listener.onScanned(barcodes.get(0));
        // A listener that takes the code pauses scanning; one that does not leaves the screen
        // ready for another image.
        if (!scanningPaused && isAdded()) {
            status.setText(R.string.barcode_reader_not_accepted);
        }
    }

    private void reportError(int messageId) {
        if (!isAdded()) return;
        reportError(getString(messageId));
    }

    private void reportError(String message) {
        if (!isAdded()) return;
        hideProgress();
        status.setText(message);
        if (listener != null) listener.onScanError(message);
    }

    private void showProgress() {
        if (progress == null) return;
        progress.setVisibility(View.VISIBLE);
        status.setText(R.string.barcode_reader_scanning);
        updateButtons(false);
    }

    private void hideProgress() {
        if (progress == null) return;
        progress.setVisibility(View.GONE);
        updateButtons(!scanningPaused);
    }

    private void updateButtons(boolean enabled) {
        if (captureButton != null) captureButton.setEnabled(enabled);
        if (pickButton != null) pickButton.setEnabled(enabled);
    }

    /**
     * Samples the image down to at most MAX_IMAGE_SIDE pixels a side and turns it upright as its
     * EXIF orientation says.
     */
    static Bitmap loadBitmap(Context context, Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) return null;
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_IMAGE_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) return null;
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) return null;

        int rotation = 0;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in != null) {
                int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotation = 90;
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotation = 180;
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotation = 270;
            }
        } catch (IOException ignored) {
            // no EXIF data: keep the image as decoded
        }
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) bitmap.recycle();
            bitmap = rotated;
        }
        return bitmap;
    }
}
