// Stand-in for Google's native ad templates (com.google.android.ads.nativetemplates). A small
// replacement written for this project from the app's calls; it is not the published library.
package com.google.android.ads.nativetemplates;

import android.graphics.drawable.ColorDrawable;

/** Style for a {@link TemplateView}: only an optional main background colour. */
public class NativeTemplateStyle {
    private ColorDrawable mainBackgroundColor;

    public ColorDrawable getMainBackgroundColor() {
        return mainBackgroundColor;
    }

    public static class Builder {
        private final NativeTemplateStyle style = new NativeTemplateStyle();

        public Builder withMainBackgroundColor(ColorDrawable color) {
            style.mainBackgroundColor = color;
            return this;
        }

        public NativeTemplateStyle build() {
            return style;
        }
    }
}
