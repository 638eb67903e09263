/*
 * Shows an alert dialog with a title, a message and an okay button that is the only way to close
 * it. The text passed to the constructor is held in fields until onCreate inflates the layout and
 * writes it into the views.
 */
package go.socialchains.app.views.popups;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TextView;

import go.socialchains.app.R;
import go.socialchains.app.helper.ChatUtils;

public class AlertPopup extends Dialog {

    private String message, title;

    public AlertPopup(Context context,String title, String message) {
        super(context, R.style.Theme_Dialog);
        Drawable back=ChatUtils.setBackgoundBorder(0, 11, Color.WHITE, Color.WHITE);
        getWindow().setBackgroundDrawable(back);
        this.message = message;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_alert_popup);
        // Back presses and outside taps do not close the dialog, so the okay listener below is the
        // only dismiss path.
        setCancelable(false);
        TextView heading = findViewById(R.id.heading);
        TextView messageText = findViewById(R.id.message);
        messageText.setText(message);
        heading.setText(title);
        findViewById(R.id.okayButton)
                .setOnClickListener((view) -> dismiss());
    }
}
