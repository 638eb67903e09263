// Stand-in for the iOSDialog library (com.gdacciaro.iOSDialog). A small replacement written for
// this project from the app's calls; it is not the published library.
package com.gdacciaro.iOSDialog;

import android.content.Context;
import android.graphics.Typeface;

/** Collects the dialog's texts, font and button listeners, then builds an {@link iOSDialog}. */
public class iOSDialogBuilder {
    private final Context context;
    private String title;
    private String subtitle;
    private Typeface font;
    private boolean cancelable = true;
    private String positiveLabel;
    private iOSDialogClickListener positiveListener;
    private String negativeLabel;
    private iOSDialogClickListener negativeListener;

    public iOSDialogBuilder(Context context) {
        this.context = context;
    }

    public iOSDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public iOSDialogBuilder setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public iOSDialogBuilder setFont(Typeface font) {
        this.font = font;
        return this;
    }

    public iOSDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public iOSDialogBuilder setPositiveListener(String label, iOSDialogClickListener listener) {
        this.positiveLabel = label;
        this.positiveListener = listener;
        return this;
    }

    public iOSDialogBuilder setNegativeListener(String label, iOSDialogClickListener listener) {
        this.negativeLabel = label;
        this.negativeListener = listener;
        return this;
    }

    public iOSDialog build() {
        return new iOSDialog(context, title, subtitle, font, cancelable,
                positiveLabel, positiveListener, negativeLabel, negativeListener);
    }
}
