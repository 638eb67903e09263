// Stand-in for Google's native ad templates (com.google.android.ads.nativetemplates). A small
// replacement written for this project from the app's calls; it is not the published library.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/** Shows a native ad's headline and body as text. */
public class TemplateView extends FrameLayout {
    private TextView headlineView;
    private TextView bodyView;
    private NativeTemplateStyle styles;
    private UnifiedNativeAd nativeAd;

    public TemplateView(Context context) {
        super(context);
        init(context);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds two text views in code, ignoring attributes; the published TemplateView inflates the
     * small or medium layout its template type attribute names.
     */
    private void init(Context context) {
        int pad = Math.round(8 * context.getResources().getDisplayMetrics().density);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(pad, pad, pad, pad);

        headlineView = new TextView(context);
        headlineView.setTypeface(Typeface.DEFAULT_BOLD);
        headlineView.setTextColor(Color.BLACK);
        headlineView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        column.addView(headlineView);

        bodyView = new TextView(context);
        bodyView.setTextColor(Color.DKGRAY);
        bodyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        column.addView(bodyView);

        addView(column, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setStyles(NativeTemplateStyle styles) {
        this.styles = styles;
        if (styles != null && styles.getMainBackgroundColor() != null) {
            setBackground(styles.getMainBackgroundColor());
        }
    }

    /**
     * Shows only headline and body and registers the ad with no native ad view, unlike the
     * published TemplateView.
     */
    public void setNativeAd(UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
        String headline = nativeAd != null ? nativeAd.getHeadline() : null;
        String body = nativeAd != null ? nativeAd.getBody() : null;
        headlineView.setText(headline);
        bodyView.setText(body);
        bodyView.setVisibility(body == null || body.isEmpty() ? GONE : VISIBLE);
    }

}
