/*
 * Hosts a BarcodeReaderFragment in fm_container and reads the focus, flash and region flags from
 * its launch intent. The fragment reports each scan back through the listener methods below.
 * onScanned keeps or drops a code by region, pauses the fragment, then hands the code to
 * sendSuccessResult. That method sets the result once and closes the screen after a short delay.
 * Errors, permission denials and empty scans are only logged, so the screen stays open for another
 * try.
 */
package com.notbytes.barcode_reader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.vision.barcode.Barcode;

import java.util.List;

/**
 * Portrait scanning screen. It returns the first accepted barcode as RESULT_OK with the Barcode
 * under KEY_CAPTURED_BARCODE and its raw text under KEY_CAPTURED_RAW_BARCODE, or RESULT_CANCELED
 * when the user leaves without one.
 */
public class BarcodeReaderActivity extends AppCompatActivity implements BarcodeReaderFragment.BarcodeReaderListener {

    /**
     * These four extra keys are written by getLaunchIntent and read back in onCreate, so both
     * sides must keep using the same constants.
     */
    private static final String KEY_AUTO_FOCUS = "key_auto_focus";
    private static final String KEY_USE_FLASH = "key_use_flash";
    private static final String _IS_INDIA = "INDIA";
    private static final String _IS_US_CANADA = "US_CANADA";
    // The same keys as the landscape reader, so callers read either result the same way.
    public static final String KEY_CAPTURED_BARCODE = "key_captured_barcode";
    public static final String KEY_CAPTURED_RAW_BARCODE = "key_captured_raw_barcode";

    private static final String FRAGMENT_TAG = "barcode_reader";

    private boolean autoFocus = false;
    private boolean useFlash = false;
    private boolean IS_INDIA = false;
    private boolean IS_US_CANADA = false;
    /**
     * Set by the first sendSuccessResult call, so any later call before finish runs posts no
     * second result.
     */
    private boolean resultSent = false;

    private BarcodeReaderFragment mBarcodeReaderFragment;
    TextView counter;
    ImageView scannerFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_reader);
        counter = findViewById(R.id.counter);
        scannerFrame = findViewById(R.id.scannerFrame);

        Intent intent = getIntent();
        if (null != intent) {
            autoFocus = intent.getBooleanExtra(KEY_AUTO_FOCUS, false);
            useFlash = intent.getBooleanExtra(KEY_USE_FLASH, false);
            IS_INDIA = intent.getBooleanExtra(_IS_INDIA, false);
            IS_US_CANADA = intent.getBooleanExtra(_IS_US_CANADA, false);
        }
        // Only the US/Canada flag picks the title; with both flags false the generic code title is
        // shown.
        counter.setText(IS_US_CANADA ? R.string.barcode_reader_title_license : R.string.barcode_reader_title_code);

        // After the activity is recreated, the fragment manager restores the tagged fragment. It
        // is reused here and given this activity as listener instead of adding a second reader on
        // top.
        Fragment existing = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (existing instanceof BarcodeReaderFragment) {
            mBarcodeReaderFragment = (BarcodeReaderFragment) existing;
            mBarcodeReaderFragment.setListener(this);
        } else {
            mBarcodeReaderFragment = attachBarcodeReaderFragment();
        }

        LogUtil.getInstance().captureLog("Scan Started :::SCANAPP:::", this);
    }

    private BarcodeReaderFragment attachBarcodeReaderFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        BarcodeReaderFragment fragment = BarcodeReaderFragment.newInstance(autoFocus, useFlash);
        fragment.setListener(this);
        // The tag is what lets onCreate find this fragment again after recreation.
        fragmentTransaction.replace(R.id.fm_container, fragment, FRAGMENT_TAG);
        // Unlike commit, this does not throw when the activity's state is already saved, but the
        // transaction can then be lost.
        fragmentTransaction.commitAllowingStateLoss();
        return fragment;
    }

    /**
     * When both region flags are false, onScanned accepts any barcode, as for India.
     */
    public static Intent getLaunchIntent(Context context, boolean autoFocus, boolean useFlash, boolean is_india, boolean is_usa) {
        Intent intent = new Intent(context, BarcodeReaderActivity.class);
        intent.putExtra(KEY_AUTO_FOCUS, autoFocus);
        intent.putExtra(KEY_USE_FLASH, useFlash);
        intent.putExtra(_IS_INDIA, is_india);
        intent.putExtra(_IS_US_CANADA, is_usa);
        return intent;
    }

    @Override
    public void onScanned(final Barcode barcode) {
        try {
            // A null barcode changes nothing: no pause and no result, so the user can scan again.
            if (barcode == null) {
                LogUtil.getInstance().captureLog((IS_US_CANADA ? "US_CANDA" : "INDIA") + " : Nothing captured", this);
                return;
            }
            if (IS_US_CANADA) {
                LogUtil.getInstance().captureLog("US_CANDA : " + barcode.rawValue, this);
                // Only a code with driver licence fields is taken; the reader stays open for
                // another photo otherwise.
                if (barcode.driverLicense == null) {
                    return;
                }
            } else {
                LogUtil.getInstance().captureLog("INDIA : " + barcode.rawValue, this);
            }
            // Pausing first makes the fragment drop any decode that finishes during the 300 ms
            // delay and disables its buttons.
            if (mBarcodeReaderFragment != null) {
                mBarcodeReaderFragment.pauseScanning();
            }
            sendSuccessResult(barcode);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.getInstance().captureLog("Error : " + e.getMessage(), this);
        }
    }

    void sendSuccessResult(final Barcode barcode) {
        if (resultSent) return;
        resultSent = true;
        // The success frame stays on screen during the delay as the only sign that the code was
        // accepted.
        scannerFrame.setImageResource(R.drawable.barcode_frame_rectangle_success);
        LogUtil.getInstance().captureLog("Scan Completed :::SCANAPP:::", this);
        // The short delay keeps the success frame visible before the screen closes.
        new Handler(getMainLooper()).postDelayed(() -> {
            Intent data = new Intent();
            data.putExtra(KEY_CAPTURED_BARCODE, barcode);
            data.putExtra(KEY_CAPTURED_RAW_BARCODE, barcode.rawValue);
            setResult(RESULT_OK, data);
            finish();
        }, 300);
    }

    @Override
    public void onScannedMultiple(List<Barcode> barcodes) {
        // Only logged; the first, highest-ranked code still arrives through onScanned, which the
        // fragment calls after this.
        LogUtil.getInstance().captureLog("Scanned " + barcodes.size() + " codes in one image", this);
    }

    @Override
    public void onBitmapScanned(SparseArray<Barcode> sparseArray) {
    }

    @Override
    public void onScanError(String errorMessage) {
        // The fragment has already shown the message in its status text; nothing here ends the
        // screen.
        LogUtil.getInstance().captureLog("ScanError : " + errorMessage, this);
    }

    @Override
    public void onCameraPermissionDenied() {
        // The screen stays open; the pick button still works without the camera permission.
        LogUtil.getInstance().captureLog("Error : CameraPermissionDenied", this);
    }
}
