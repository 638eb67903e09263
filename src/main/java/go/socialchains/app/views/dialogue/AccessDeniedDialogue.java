/*
 * Shows a modal, non-cancelable alert through one shared instance when the user lacks access. If
 * the stored flags say the identity check is not done but manual verification is pending, only a
 * pending notice appears. Otherwise the caller's message is shown with a button that opens profile
 * update and a cancel button. Failures while building the dialog or opening profile update are
 * caught and printed.
 */
package go.socialchains.app.views.dialogue;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.gdacciaro.iOSDialog.iOSDialog;
import com.gdacciaro.iOSDialog.iOSDialogBuilder;

import go.socialchains.app.R;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.views.ApplicationNavigation;

import java.lang.ref.WeakReference;

public class AccessDeniedDialogue {
    private static final AccessDeniedDialogue ourInstance = new AccessDeniedDialogue();

    public static AccessDeniedDialogue getInstance() {
        return ourInstance;
    }

    public void showAccessDeniedDialogue(Context context, String message) {
        try {
            SecurePrefsManager securePrefsManager = SecurePrefsManager.Companion.getInstance(context);
            // The pending notice wins only when KYC_DONE is false and MANUAL_VERIFICATION is true;
            // any other combination shows the caller's message.
            if (!securePrefsManager.getBoolean("KYC_DONE") && securePrefsManager.getBoolean("MANUAL_VERIFICATION"))
                profilePending(context);
            else {
                // The Verify Me handler reaches the context only through this weak reference, so
                // it may get null if the context is gone by the time of the tap.
                WeakReference<Context> weakReference = new WeakReference<>(context);
                Typeface dialogueFont = ResourcesCompat.getFont(context, R.font.noir_pro_light);
                new iOSDialogBuilder(weakReference.get())
                        .setFont(dialogueFont)
                        .setTitle(context.getResources().getString(R.string.alert_title_note))
                        .setSubtitle(message)
                        .setCancelable(false)
                        .setPositiveListener("Verify Me", dialog -> {
                            try {
                                dialog.dismiss();
                                ApplicationNavigation.getInstance().updateProfile(weakReference.get());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        })
                        .setNegativeListener("Cancel", iOSDialog::dismiss).build().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a fixed pending-verification notice whose only button dismisses it.
     */
    public void profilePending(Context context) {
        try {
            WeakReference<Context> weakReference = new WeakReference<>(context);
            Typeface dialogueFont = ResourcesCompat.getFont(context, R.font.noir_pro_light);
            new iOSDialogBuilder(weakReference.get())
                    .setFont(dialogueFont)
                    .setTitle(context.getResources().getString(R.string.alert_title_note))
                    .setSubtitle("Your verification is pending")
                    .setCancelable(false)
                    .setPositiveListener("OK", iOSDialog::dismiss).build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
