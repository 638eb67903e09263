/*
 * Holds one upload progress dialog in a static field shared by every caller.
 */
package go.socialchains.app.views.dialogue;

import android.content.Context;

public class UploadDialogUtils {

    static UploadDialog uploadDialog;

    public static void showProgress(Context mContext) {
        try {
            if (uploadDialog != null && uploadDialog.isShowing()) {
                uploadDialog.dismiss();
            }
            // The dialog is created only when the field is null, so showing again before
            // dismissProgress reuses the dialog bound to the first context.
            if (uploadDialog == null) {
                uploadDialog = new UploadDialog(mContext);
            }

            uploadDialog.setCancelable(false);
            uploadDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void dismissProgress() {
        try {
            if (uploadDialog != null && uploadDialog.isShowing()) {
                uploadDialog.dismiss();
            }
            // Clearing the field makes the next showProgress build a dialog on its own context.
            uploadDialog = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
