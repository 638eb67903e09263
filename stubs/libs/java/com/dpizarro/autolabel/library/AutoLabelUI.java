// Stand-in for the AutoLabelUI library (com.dpizarro.autolabel.library). A small replacement
// written for this project from the app's calls; it is not the published library.
package com.dpizarro.autolabel.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Lays labels out in rows that wrap. Each label is a horizontal LinearLayout (its tag is the label
 * text) holding a TextView and, when the settings show it, a cross ImageView.
 *
 * <p>Tapping a cross calls the remove listener with the label view and its position; if the
 * listener did not remove the label itself (for example with {@link #removeLabel(int)}), it is
 * removed afterwards, so it is removed exactly once. Without a listener the cross just removes it.
 */
public class AutoLabelUI extends ViewGroup {

    public interface OnRemoveLabelListener {
        void onRemoveLabel(View view, int position);
    }

    private AutoLabelUISettings settings = new AutoLabelUISettings.Builder().build();
    private OnRemoveLabelListener removeListener;

    public AutoLabelUI(Context context) {
        super(context);
    }

    public AutoLabelUI(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLabelUI(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Applies to labels added from now on. */
    public void setSettings(AutoLabelUISettings settings) {
        this.settings = settings != null ? settings : new AutoLabelUISettings.Builder().build();
    }

    public void setOnRemoveLabelListener(OnRemoveLabelListener listener) {
        this.removeListener = listener;
    }

    /** Adds a label at the end. Returns true. */
    public boolean addLabel(String text) {
        // Adds the label with no upper limit and the method always returns true in this stub,
        // unlike the library, whose addLabel returns false and adds nothing once the settings'
        // maximum number of labels is reached.
        addView(createLabel(text));
        return true;
    }

    /** Removes the label at {@code position}; false when there is none. */
    public boolean removeLabel(int position) {
        if (position < 0 || position >= getChildCount()) {
            return false;
        }
        removeViewAt(position);
        return true;
    }

    /** Removes the first label whose text equals {@code text}; false when there is none. */
    public boolean removeLabel(String text) {
        for (int i = 0; i < getChildCount(); i++) {
            Object tag = getChildAt(i).getTag();
            if (tag != null && tag.toString().equals(text)) {
                removeViewAt(i);
                return true;
            }
        }
        return false;
    }


    private View createLabel(String text) {
        Context context = getContext();
        int pad = dp(6);

        LinearLayout label = new LinearLayout(context);
        label.setOrientation(LinearLayout.HORIZONTAL);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setTag(text);
        label.setPadding(dp(10), pad, settings.isShowCross() ? pad : dp(10), pad);
        if (settings.getBackgroundResource() != 0) {
            label.setBackgroundResource(settings.getBackgroundResource());
        }
        label.setClickable(settings.isLabelsClickables());

        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(settings.getTextColor() != 0
                ? ContextCompat.getColor(context, settings.getTextColor()) : Color.BLACK);
        if (settings.getTextSize() != 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(settings.getTextSize()));
        }
        label.addView(textView);

        if (settings.isShowCross()) {
            ImageView cross = new ImageView(context);
            cross.setImageResource(settings.getIconCross() != 0
                    ? settings.getIconCross() : android.R.drawable.ic_menu_close_clear_cancel);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(18), dp(18));
            lp.leftMargin = pad;
            cross.setOnClickListener(v -> onCrossClicked(label));
            label.addView(cross, lp);
        }

        MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(dp(4), dp(4), dp(4), dp(4));
        label.setLayoutParams(params);
        return label;
    }

    private void onCrossClicked(View label) {
        int position = indexOfChild(label);
        if (position < 0) {
            return;
        }
        if (removeListener != null) {
            removeListener.onRemoveLabel(label, position);
        }
        if (label.getParent() == this) {
            removeView(label);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int contentMax = maxWidth == Integer.MAX_VALUE
                ? Integer.MAX_VALUE : maxWidth - getPaddingLeft() - getPaddingRight();

        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > 0 && x + w > contentMax) {
                y += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            x += w;
            usedWidth = Math.max(usedWidth, x);
            rowHeight = Math.max(rowHeight, h);
        }
        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int contentMax = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > 0 && x + w > contentMax) {
                y += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + x + lp.leftMargin;
            int top = getPaddingTop() + y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
