/*
 * Tells the user a service is down and closes the calling screen once they acknowledge, through
 * one shared instance. The same stored flags as the access-denied alert decide the path. If the
 * identity check is not done and manual verification is pending, a pending notice is shown
 * instead. Otherwise the subtitle is the message held by the service availability repository.
 * Errors while building or acting are caught and printed.
 */
package go.socialchains.app.views.dialogue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.gdacciaro.iOSDialog.iOSDialog;
import com.gdacciaro.iOSDialog.iOSDialogBuilder;

import go.socialchains.app.R;
import go.socialchains.app.cache.ServiceAvailabilityRepository;
import go.socialchains.app.manager.SecurePrefsManager;

import java.lang.ref.WeakReference;

public class ServiceDownDialogue {
    private static final ServiceDownDialogue ourInstance = new ServiceDownDialogue();

    public static ServiceDownDialogue getInstance() {
        return ourInstance;
    }

    public void showServiceDownDialogue(Context context) {
        try {
            SecurePrefsManager securePrefsManager = SecurePrefsManager.Companion.getInstance(context);
            // The pending notice appears only when KYC_DONE is false and MANUAL_VERIFICATION is
            // true; in that case the screen is not closed.
            if (!securePrefsManager.getBoolean("KYC_DONE") && securePrefsManager.getBoolean("MANUAL_VERIFICATION"))
                profilePending(context);
            else {
                WeakReference<Context> weakReference = new WeakReference<>(context);
                Typeface dialogueFont = ResourcesCompat.getFont(context, R.font.noir_pro_light);
                new iOSDialogBuilder(weakReference.get())
                        .setFont(dialogueFont)
                        .setTitle(context.getResources().getString(R.string.alert_title_note))
                        .setSubtitle(ServiceAvailabilityRepository.getInstance().getServiceMessage())
                        .setCancelable(false)
                        .setPositiveListener("OK", dialog -> {
                            // The dialog is dismissed before the cast. A context that is not an
                            // Activity throws ClassCastException here, which is caught and
                            // printed, and the screen stays open.
                            try {
                                dialog.dismiss();
                                ((Activity) context).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }).build().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A fixed pending-verification notice; its OK only dismisses and does not finish the screen.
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

    public interface AccessDeniedDialogueListner {
        void accessDeniedActionMyAccount();
    }
}
