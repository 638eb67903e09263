/*
 * Tells the user the internet connection is unavailable in a non-cancelable note dialog with an Ok
 * button, from one shared instance; errors while building or showing it are caught and printed.
 */
package go.socialchains.app.views.dialogue;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.gdacciaro.iOSDialog.iOSDialogBuilder;

import go.socialchains.app.R;

import java.lang.ref.WeakReference;

public class NetworkFailureDialogue {
    private static final NetworkFailureDialogue ourInstance = new NetworkFailureDialogue();

    public static NetworkFailureDialogue getInstance() {
        return ourInstance;
    }

    /**
     * Takes only the context; the message is fixed, unlike the helpers that take a subtitle.
     */
    public void show(Context context) {
        try {
            WeakReference<Context> weakReference = new WeakReference<>(context);
            Typeface dialogueFont = ResourcesCompat.getFont(context, R.font.noir_pro_light);
            // Title and subtitle text both come from string resources, so the wording changes only
            // through resources; the only button just dismisses.
            new iOSDialogBuilder(weakReference.get())
                    .setTitle(weakReference.get().getString(R.string.msgPopupHeadingFailed))
                    .setFont(dialogueFont)
                    .setTitle(context.getResources().getString(R.string.alert_title_note))
                    .setSubtitle(weakReference.get().getString(R.string.internetConnectionNotAvailable))
                    .setCancelable(false)
                    .setPositiveListener("Ok", dialog -> {
                        dialog.dismiss();
                    })
                    .build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface AccessDeniedDialogueListner {
        void accessDeniedActionMyAccount();
    }
}
