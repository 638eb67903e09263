/*
 * Hosts a landscape barcode-reading fragment and returns either RESULT_OK with the captured
 * barcode or RESULT_CANCELED when a countdown runs out. onCreate reads the launch extras, attaches
 * the fragment with this activity as its listener, and starts a MyCountDownTimer that shows the
 * seconds left. The fragment calls onScanned, which pauses scanning and passes the barcode to
 * sendSuccessResult unless TIME_OUT is already set. The timer's onFinish sets TIME_OUT and
 * finishes, and sendSuccessResult cancels the timer, so only one of the two results is normally
 * delivered.
 */
package com.notbytes.barcode_reader.lanscape;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.vision.barcode.Barcode;
import com.notbytes.barcode_reader.BarcodeReaderFragment;
import com.notbytes.barcode_reader.LogUtil;
import com.notbytes.barcode_reader.R;

import java.util.List;

public class BarcodeReaderLandscapeActivity extends AppCompatActivity implements BarcodeReaderFragment.BarcodeReaderListener {

    private static final String KEY_AUTO_FOCUS = "key_auto_focus";
    private static final String KEY_USE_FLASH = "key_use_flash";
    private static final String _IS_INDIA = "INDIA";
    private static final String _IS_US_CANADA = "US_CANADA";
    private boolean autoFocus = false;
    private boolean useFlash = false;
    private boolean IS_INDIA = false;
    private boolean IS_US_CANADA = false;
    public static String KEY_CAPTURED_BARCODE = "key_captured_barcode";
    public static String KEY_CAPTURED_RAW_BARCODE = "key_captured_raw_barcode";
    private BarcodeReaderLanscapeFragment mBarcodeReaderFragment;

    TextView counter;
    ImageView scannerFrame;
    private MyCountDownTimer myCountDownTimer;

    /**
     * Stays -1 when the launching intent has no "FAILURE_COUNTER" extra, and SCANNER_RUN_TIME then
     * keeps its 60000 ms default.
     */
    int FAILURE_COUNTER = -1;
    int SCANNER_RUN_TIME = 60000;
    boolean TIME_OUT = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_reader_lanscape);
        counter = findViewById(R.id.counter);


        scannerFrame = findViewById(R.id.scannerFrame);

        Intent intent = getIntent();

        TIME_OUT = false;
        if (null != intent) {
            autoFocus = intent.getBooleanExtra(KEY_AUTO_FOCUS, false);
            useFlash = intent.getBooleanExtra(KEY_USE_FLASH, false);
            IS_INDIA = intent.getBooleanExtra(_IS_INDIA, false);
            IS_US_CANADA = intent.getBooleanExtra(_IS_US_CANADA, false);

            // For example, a counter of 0 gives 60 s, while any other value, such as 2, gives 45
            // s.
            if (intent.hasExtra("FAILURE_COUNTER")) {
                FAILURE_COUNTER = intent.getIntExtra("FAILURE_COUNTER", 0);

                if (FAILURE_COUNTER == 0) {
                    SCANNER_RUN_TIME = 60000;
                } else {
                    SCANNER_RUN_TIME = 45000;
                }
            }

        }
        // The fragment and the timer are created only after the extras are read, so they get the
        // final autoFocus, useFlash and SCANNER_RUN_TIME values.
        mBarcodeReaderFragment = attachBarcodeReaderFragment();

        //start countdown timer
        myCountDownTimer = new MyCountDownTimer(SCANNER_RUN_TIME, 1000);
        myCountDownTimer.start();

        LogUtil.getInstance().captureLog("Scan Started :::SCANAPP:::", this);
    }

    private void runTimeForScanner() {

        if (FAILURE_COUNTER >= 0) {
            android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mBarcodeReaderFragment != null) {
                        mBarcodeReaderFragment.pauseScanning();
                    }
                    TIME_OUT = true;
                    setResult(RESULT_CANCELED);
                    BarcodeReaderLandscapeActivity.this.finish();
                }
            }, SCANNER_RUN_TIME);
        }
    }

    /**
     * Sets the listener before committing so that scan callbacks reach this activity.
     * commitAllowingStateLoss lets the commit go through even if the activity state has already
     * been saved.
     */
    private BarcodeReaderLanscapeFragment attachBarcodeReaderFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        BarcodeReaderLanscapeFragment fragment = BarcodeReaderLanscapeFragment.newInstance(autoFocus, useFlash);
        fragment.setListener(this);
        fragmentTransaction.replace(R.id.fm_container, fragment);
        fragmentTransaction.commitAllowingStateLoss();
        return fragment;
    }

    /**
     * Writes the keys that onCreate reads back. It does not add "FAILURE_COUNTER", so an intent
     * built here always gets the 60 s default.
     */
    public static Intent getLaunchIntent(Context context, boolean autoFocus, boolean useFlash, boolean is_india, boolean is_usa) {
        Intent intent = new Intent(context, BarcodeReaderLandscapeActivity.class);
        intent.putExtra(KEY_AUTO_FOCUS, autoFocus);
        intent.putExtra(KEY_USE_FLASH, useFlash);

        intent.putExtra(_IS_INDIA, is_india);
        intent.putExtra(_IS_US_CANADA, is_usa);

        return intent;
    }

    @Override
    public void onScanned(final Barcode barcode) {

        try {

            if (barcode != null) {

                // Only IS_US_CANADA decides the branch. IS_INDIA is not read here, so every other
                // case, including both flags false, takes the second branch.
                if (IS_US_CANADA) {
                    LogUtil.getInstance().captureLog("US_CANDA : " + barcode.rawValue, this);
                    // need driver license info only
                    if (barcode.driverLicense != null) {

                        if (mBarcodeReaderFragment != null) {
                            mBarcodeReaderFragment.pauseScanning();
                        }

                        // Guards against a barcode that arrives after onFinish has already set
                        // RESULT_CANCELED and called finish.
                        if (!TIME_OUT)
                            sendSuccessResult(barcode);
                    }
                } else {
                    LogUtil.getInstance().captureLog("INDIA : " + barcode.rawValue, this);


                    if (mBarcodeReaderFragment != null) {
                        mBarcodeReaderFragment.pauseScanning();
                    }

                    // Any non-null barcode is accepted in this branch, whatever its format.
                    if (!TIME_OUT)
                        sendSuccessResult(barcode);

                }


            } else {
                // BARCODE NULL
                if (IS_US_CANADA) {
                    LogUtil.getInstance().captureLog("US_CANDA : Nothing captured", this);
                } else {
                    LogUtil.getInstance().captureLog("INDIA : Nothing captured", this);
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
            LogUtil.getInstance().captureLog("Error : " + e.getMessage(), this);
        }

    }

    /**
     * Cancels the timer first so that onFinish cannot set RESULT_CANCELED during the 300 ms delay.
     * The success frame image is shown during that delay. The result carries both the Barcode
     * object and its raw string.
     */
    void sendSuccessResult(final Barcode barcode) {

        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }

        scannerFrame.setImageResource(R.drawable.barcode_frame_rectangle_success);

        LogUtil.getInstance().captureLog("Scan Completed :::SCANAPP:::", this);
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                final Intent data = new Intent();
                data.putExtra(KEY_CAPTURED_BARCODE, barcode);
                data.putExtra(KEY_CAPTURED_RAW_BARCODE, barcode.rawValue);
                setResult(RESULT_OK, data);
                finish();
            }
        }, 300);

    }

    @Override
    protected void onDestroy() {
        // Stops the timer so that onTick and onFinish do not run against an activity that is being
        // destroyed.
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Multiple-barcode and bitmap results are ignored. This activity only acts on single scans.
     */
    @Override
    public void onScannedMultiple(List<Barcode> barcodes) {

    }

    @Override
    public void onBitmapScanned(SparseArray<Barcode> sparseArray) {
    }

    @Override
    public void onScanError(String errorMessage) {
        LogUtil.getInstance().captureLog("ScanError : " + errorMessage, this);
    }

    @Override
    public void onCameraPermissionDenied() {
        LogUtil.getInstance().captureLog("Error : CameraPermissionDenied", this);
    }

    public class MyCountDownTimer extends CountDownTimer {


        /**
         * Kept in its own field but not read elsewhere in this class.
         */
        long millisInFuture = 0 ;
        /**
         * Holds the latest millisUntilFinished value so that the posted Runnable can read it on
         * the counter's thread.
         */
        long finishedTime ;
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.millisInFuture = millisInFuture ;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                // The Runnable reads this field when it runs, not when it is posted, so it shows
                // the most recent tick.
                this.finishedTime = millisUntilFinished ;
                counter.post(new Runnable() {
                    @Override
                    public void run() {

                        int seconds = (int) (finishedTime / 1000);

                        // Integer division rounds down, so one second is added. For example, 44600
                        // ms gives 44, which is displayed as "45 sec"; the last tick, under 1000
                        // ms, shows "1 sec".
                        counter.setText((seconds + 1) + " sec");
                    }
                });
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            // Takes the same steps as a timeout cancel: pause scanning, set TIME_OUT so that late
            // onScanned calls are dropped, then finish with RESULT_CANCELED.
            try {
                if (mBarcodeReaderFragment != null) {
                    mBarcodeReaderFragment.pauseScanning();
                }

                TIME_OUT = true;
                setResult(RESULT_CANCELED);
             BarcodeReaderLandscapeActivity.this.finish();
            } catch (Exception e) {
                LogUtil.getInstance().captureLog("ScanError : " + e.getMessage(), BarcodeReaderLandscapeActivity.this);
                e.printStackTrace();
            }
        }



    }
}
