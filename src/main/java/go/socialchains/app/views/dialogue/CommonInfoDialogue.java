/*
 * Shows a non-cancelable note dialog with the caller's text and a single Ok button that dismisses
 * it, from one shared instance; errors while building or showing it are caught and printed.
 */
package go.socialchains.app.views.dialogue;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.gdacciaro.iOSDialog.iOSDialogBuilder;

import go.socialchains.app.R;

import java.lang.ref.WeakReference;

public class CommonInfoDialogue {
    /**
     * Created eagerly once; it holds no fields, so sharing it across callers keeps no state.
     */
    private static final CommonInfoDialogue ourInstance = new CommonInfoDialogue();

    public static CommonInfoDialogue getInstance() {
        return ourInstance;
    }

    public void show(Context context, String subTitle) {
        try {
            WeakReference<Context> weakReference = new WeakReference<>(context);
            Typeface dialogueFont = ResourcesCompat.getFont(context, R.font.noir_pro_light);
            // The title is read through the weak reference, which still points at the context
            // because the parameter holds it for this call.
            new iOSDialogBuilder(weakReference.get())
                    .setTitle(weakReference.get().getString(R.string.alert_title_note))
                    .setFont(dialogueFont)
                    .setSubtitle(subTitle)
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
