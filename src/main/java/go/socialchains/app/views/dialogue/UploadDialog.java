/*
 * A centered, titleless progress dialog for uploads, drawn on a transparent window so only the
 * layout's content shows, and not closable with the back key.
 */
package go.socialchains.app.views.dialogue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;

import go.socialchains.app.R;

import java.util.Objects;

public class UploadDialog extends Dialog {
    public UploadDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_upload_progress);
        // Set the window background to transparent
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Set gravity to center
        getWindow().getAttributes().gravity = Gravity.CENTER;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, so the dialog cannot be closed by it; other keys fall
        // through to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Swallow back button presses
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
