// Stand-in for the AutoLabelUI library (com.dpizarro.autolabel.library). A small replacement
// written for this project from the app's calls; it is not the published library.
package com.dpizarro.autolabel.library;

/**
 * How labels look. Every value is a resource id (0 = not set): background drawable/color, cross
 * icon drawable, text color (color resource) and text size (dimen resource).
 */
public class AutoLabelUISettings {
    private final int backgroundResource;
    private final int iconCross;
    private final boolean labelsClickables;
    private final boolean showCross;
    private final int textColor;
    private final int textSize;

    private AutoLabelUISettings(Builder b) {
        backgroundResource = b.backgroundResource;
        iconCross = b.iconCross;
        labelsClickables = b.labelsClickables;
        showCross = b.showCross;
        textColor = b.textColor;
        textSize = b.textSize;
    }

    public int getBackgroundResource() {
        return backgroundResource;
    }

    public int getIconCross() {
        return iconCross;
    }

    public boolean isLabelsClickables() {
        return labelsClickables;
    }

    public boolean isShowCross() {
        return showCross;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public static class Builder {
        private int backgroundResource;
        private int iconCross;
        private boolean labelsClickables;
        private boolean showCross = true;
        private int textColor;
        private int textSize;

        public Builder withBackgroundResource(int backgroundResource) {
            this.backgroundResource = backgroundResource;
            return this;
        }

        public Builder withIconCross(int iconCross) {
            this.iconCross = iconCross;
            return this;
        }

        public Builder withLabelsClickables(boolean labelsClickables) {
            this.labelsClickables = labelsClickables;
            return this;
        }

        public Builder withShowCross(boolean showCross) {
            this.showCross = showCross;
            return this;
        }

        public Builder withTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder withTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public AutoLabelUISettings build() {
            return new AutoLabelUISettings(this);
        }
    }
}
