// Stand-in for the AVLoadingIndicatorView library (com.wang.avi). A small replacement written for
// this project from the app's calls; it is not the published library.
package com.wang.avi;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * An indeterminate platform spinner with show()/hide(). The layout attributes app:indicatorName
 * (kept, not used for drawing) and app:indicatorColor (tints the spinner) are read when the app's
 * resources declare them (stubs/libs/res/values/attrs.xml).
 */
public class AVLoadingIndicatorView extends ProgressBar {
    private String indicatorName;

    public AVLoadingIndicatorView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        setIndeterminate(true);
        if (attrs == null) {
            return;
        }
        // The attrs live in the app's own R (merged from stubs/libs/res), so they are looked up by
        // name instead of through a library R class.
        int nameAttr = context.getResources().getIdentifier("indicatorName", "attr", context.getPackageName());
        int colorAttr = context.getResources().getIdentifier("indicatorColor", "attr", context.getPackageName());
        if (nameAttr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{nameAttr}, defStyleAttr, 0);
            try {
                indicatorName = a.getString(0);
            } finally {
                a.recycle();
            }
        }
        if (colorAttr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{colorAttr}, defStyleAttr, 0);
            try {
                if (a.hasValue(0)) {
                    setIndeterminateTintList(ColorStateList.valueOf(a.getColor(0, 0xFFFFFFFF)));
                }
            } finally {
                a.recycle();
            }
        }
    }

    /** Makes the spinner visible. */
    public void show() {
        setVisibility(VISIBLE);
    }

    /** Removes the spinner from the layout (GONE). */
    public void hide() {
        setVisibility(GONE);
    }

}
