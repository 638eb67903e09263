package go.socialchains.app.chat.utilschat;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that grows with its rows but never gets taller than a maximum height, after which
 * it scrolls. The limit comes from android:maxHeight in the layout; without it, half of the screen
 * height is used, so a list inside a dialog never pushes the dialog's buttons off screen.
 */
public class MaxHeightRecyclerView extends RecyclerView {

    private static final float DEFAULT_SCREEN_FRACTION = 0.5f;

    private int maxHeight;

    public MaxHeightRecyclerView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public MaxHeightRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MaxHeightRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        int fromLayout = 0;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxHeight});
            fromLayout = array.getDimensionPixelSize(0, 0);
            array.recycle();
        }
        maxHeight = fromLayout > 0 ? fromLayout
                : (int) (context.getResources().getDisplayMetrics().heightPixels * DEFAULT_SCREEN_FRACTION);
    }

    /**
     * A value of 0 or less removes the limit.
     */
    public void setMaxHeight(int maxHeightPx) {
        if (maxHeight != maxHeightPx) {
            maxHeight = maxHeightPx;
            requestLayout();
        }
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    /**
     * The height spec is capped at the limit: AT_MOST for wrap_content and unspecified heights, and
     * the smaller of the two for an exact height.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (maxHeight > 0) {
            int mode = View.MeasureSpec.getMode(heightSpec);
            int size = View.MeasureSpec.getSize(heightSpec);
            if (mode == View.MeasureSpec.EXACTLY) {
                heightSpec = View.MeasureSpec.makeMeasureSpec(Math.min(size, maxHeight), View.MeasureSpec.EXACTLY);
            } else if (mode == View.MeasureSpec.AT_MOST) {
                heightSpec = View.MeasureSpec.makeMeasureSpec(Math.min(size, maxHeight), View.MeasureSpec.AT_MOST);
            } else {
                heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
