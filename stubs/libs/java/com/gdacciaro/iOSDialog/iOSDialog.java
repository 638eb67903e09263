// Stand-in for the iOSDialog library (com.gdacciaro.iOSDialog). A small replacement written for
// this project from the app's calls; it is not the published library.
package com.gdacciaro.iOSDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A plain dialog with a bold title, a subtitle and one or two buttons (negative on the left,
 * positive on the right). The view is built in code. A button without a listener just dismisses.
 */
public class iOSDialog extends Dialog {
    private final TextView titleView;
    private final TextView subtitleView;
    private final Button positiveButton;
    private final Button negativeButton;

    public iOSDialog(Context context, String title, String subtitle, Typeface font, boolean cancelable,
                     String positiveLabel, iOSDialogClickListener positiveListener,
                     String negativeLabel, iOSDialogClickListener negativeListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(16);
        root.setPadding(0, pad, 0, 0);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(12));
        root.setBackground(bg);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setPadding(pad, 0, pad, dp(4));
        root.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        subtitleView = new TextView(context);
        subtitleView.setGravity(Gravity.CENTER);
        subtitleView.setTextColor(Color.DKGRAY);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        subtitleView.setPadding(pad, 0, pad, pad);
        root.addView(subtitleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View divider = new View(context);
        divider.setBackgroundColor(Color.LTGRAY);
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        negativeButton = makeButton(context, negativeLabel, negativeListener);
        positiveButton = makeButton(context, positiveLabel, positiveListener);
        if (negativeLabel != null || negativeListener != null) {
            buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        titleView.setText(title);
        subtitleView.setText(subtitle);
        if (font != null) {
            titleView.setTypeface(font, Typeface.BOLD);
            subtitleView.setTypeface(font);
            positiveButton.setTypeface(font);
            negativeButton.setTypeface(font);
        } else {
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
        }

        setContentView(root);
        setCancelable(cancelable);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        }
    }

    private Button makeButton(Context context, String label, final iOSDialogClickListener listener) {
        Button button = new Button(context);
        button.setText(label != null ? label : "OK");
        button.setAllCaps(false);
        button.setTextColor(Color.rgb(0, 122, 255));
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(iOSDialog.this);
            } else {
                dismiss();
            }
        });
        return button;
    }

    /** Replaces the message text; used to reuse a built dialog with a new message. */
    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }
}
