// Stand-in for the RecordView library (com.devlomi.record_view). A small replacement written for
// this project from the app's calls; it is not the published library.
package com.devlomi.record_view;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a small mic, an elapsed-time counter and a "slide to cancel" hint while a
 * {@link RecordButton} is held; its children are hidden otherwise.
 *
 * <p>Gestures (from the linked RecordButton): down calls {@link OnRecordListener#onStart()}.
 * Sliding the finger left by more than 120 dp plus the cancel bounds (dp) calls
 * {@link OnRecordListener#onCancel()} and then the {@link OnBasketAnimationEnd} listener. Up calls
 * {@link OnRecordListener#onFinish(long)} with the held time in ms, or
 * {@link OnRecordListener#onLessThanSecond()} when held under 1000 ms and that is not allowed.
 * A cancelled touch (ACTION_CANCEL) counts as a cancel. The custom sounds are stored only, not
 * played.
 */
public class RecordView extends LinearLayout {
    private static final float SLIDE_DP = 120f;

    private ImageView smallMic;
    private Chronometer counter;
    private TextView slideToCancel;

    private OnRecordListener recordListener;
    private OnBasketAnimationEnd basketListener;
    private float cancelBounds = 8f;
    private boolean lessThanSecondAllowed;
    private int startSound;
    private int finishSound;
    private int errorSound;

    private boolean recording;
    private long startTime;
    private float downX;

    public RecordView(Context context) {
        super(context);
        init(context);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(8);

        smallMic = new ImageView(context);
        smallMic.setImageResource(android.R.drawable.ic_btn_speak_now);
        smallMic.setColorFilter(Color.RED);
        addView(smallMic, new LayoutParams(dp(24), dp(24)));

        counter = new Chronometer(context);
        counter.setPadding(pad, 0, pad, 0);
        counter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(counter, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        slideToCancel = new TextView(context);
        slideToCancel.setText("< Slide To Cancel");
        slideToCancel.setGravity(Gravity.CENTER);
        slideToCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(slideToCancel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        showRecordingUi(false);
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.recordListener = listener;
    }

    public void setOnBasketAnimationEndListener(OnBasketAnimationEnd listener) {
        this.basketListener = listener;
    }

    /** Extra slide distance, in dp, needed before a left slide cancels. */
    public void setCancelBounds(float cancelBounds) {
        this.cancelBounds = cancelBounds;
    }

    /** Sound resource ids for start, finish and error (0 = none). Stored only. */
    public void setCustomSounds(int startSound, int finishSound, int errorSound) {
        this.startSound = startSound;
        this.finishSound = finishSound;
        this.errorSound = errorSound;
    }

    public void setLessThanSecondAllowed(boolean allowed) {
        this.lessThanSecondAllowed = allowed;
    }

    public void setSlideToCancelText(String text) {
        slideToCancel.setText(text);
    }

    public void setSmallMicColor(int color) {
        smallMic.setColorFilter(color);
    }


    void onActionDown(MotionEvent event) {
        recording = true;
        downX = event.getRawX();
        startTime = SystemClock.elapsedRealtime();
        counter.setBase(startTime);
        counter.start();
        showRecordingUi(true);
        if (recordListener != null) {
            recordListener.onStart();
        }
    }

    void onActionMove(MotionEvent event) {
        if (!recording) {
            return;
        }
        if (downX - event.getRawX() > dp(SLIDE_DP + cancelBounds)) {
            onActionCancel();
        }
    }

    void onActionUp() {
        if (!recording) {
            return;
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        stop();
        if (recordListener == null) {
            return;
        }
        if (elapsed < 1000 && !lessThanSecondAllowed) {
            recordListener.onLessThanSecond();
        } else {
            recordListener.onFinish(elapsed);
        }
    }

    void onActionCancel() {
        if (!recording) {
            return;
        }
        stop();
        if (recordListener != null) {
            recordListener.onCancel();
        }
        if (basketListener != null) {
            basketListener.onAnimationEnd();
        }
    }

    private void stop() {
        recording = false;
        counter.stop();
        showRecordingUi(false);
    }

    private void showRecordingUi(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        smallMic.setVisibility(visibility);
        counter.setVisibility(visibility);
        slideToCancel.setVisibility(visibility);
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
