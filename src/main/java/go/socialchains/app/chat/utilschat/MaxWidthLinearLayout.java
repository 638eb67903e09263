package go.socialchains.app.chat.utilschat;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A LinearLayout that never gets wider than a maximum width. Chat bubbles use it for the link
 * preview, so a long title or a wide preview image does not stretch the bubble across the screen.
 * The limit comes from android:maxWidth in the layout; without it, three quarters of the screen
 * width is used.
 */
public class MaxWidthLinearLayout extends LinearLayout {

    private static final float DEFAULT_SCREEN_FRACTION = 0.75f;

    private int maxWidth;

    public MaxWidthLinearLayout(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public MaxWidthLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MaxWidthLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        int fromLayout = 0;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxWidth});
            fromLayout = array.getDimensionPixelSize(0, 0);
            array.recycle();
        }
        maxWidth = fromLayout > 0 ? fromLayout
                : (int) (context.getResources().getDisplayMetrics().widthPixels * DEFAULT_SCREEN_FRACTION);
    }

    /**
     * A value of 0 or less removes the limit.
     */
    public void setMaxWidth(int maxWidthPx) {
        if (maxWidth != maxWidthPx) {
            maxWidth = maxWidthPx;
            requestLayout();
        }
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    /**
     * The width spec is capped at the limit, keeping its mode; an unspecified width becomes
     * AT_MOST the limit.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxWidth > 0) {
            int mode = View.MeasureSpec.getMode(widthMeasureSpec);
            int size = View.MeasureSpec.getSize(widthMeasureSpec);
            if (mode == View.MeasureSpec.UNSPECIFIED) {
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
            } else if (size > maxWidth) {
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, mode);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
