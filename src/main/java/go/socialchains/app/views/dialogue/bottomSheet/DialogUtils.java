/*
 * Keeps one shared, non-cancelable progress dialog for the whole app. showProgress reopens it, and
 * dismissProgress closes it and forgets it; any exception in either is printed and swallowed.
 */
package go.socialchains.app.views.dialogue.bottomSheet;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtils {
    static ProgressDialog progressDialog;

    public static void showProgress(Context mContext) {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // An existing instance is reused with the Context it was first built with. Only after
            // dismissProgress clears it does the next call use a new Context.
            if (progressDialog == null)
                progressDialog = new ProgressDialog(mContext);

            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            progressDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
