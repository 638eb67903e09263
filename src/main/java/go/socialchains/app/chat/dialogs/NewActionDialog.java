/*
 * Opens a frameless menu above an anchor view with three entries: a direct message, a circle and a
 * broadcast. Each entry dismisses the menu and starts an activity, tagging the intent with an
 * ARGS_INTENT extra. The circle and broadcast entries are gated on the "user_profile" string read
 * from SecurePrefsManager. The circle entry accepts "completed" or "basic", while the broadcast
 * entry accepts only "completed". Any other value shows the verify-me alert instead of starting an
 * activity.
 */
package go.socialchains.app.chat.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import go.socialchains.app.R;
import go.socialchains.app.chat.activity.AddMemberActivity;
import go.socialchains.app.chat.activity.CreateBroadcastActivity;
import go.socialchains.app.chat.activity.NewCircleInOneActivity;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.SecurePrefsManager;

public class NewActionDialog extends DialogFragment {

    private Context context;
    private View source;
    /**
     * Obtained in the constructor from the passed context. It stays null on an instance built
     * through the empty constructor, which onCreate relies on.
     */
    SecurePrefsManager securePrefsManager;


    public NewActionDialog() {
    }

    public static NewActionDialog newInstance(View sourceView, Context context) {
        return new NewActionDialog(sourceView, context);
    }

    public NewActionDialog(View anchor, Context context) {
        this.source = anchor;
        this.context = context;
        securePrefsManager = SecurePrefsManager.Companion.getInstance(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, 0);
        // Re-created by the system (rotation, process restore) through the empty constructor: no
        // context or prefs manager, so the menu closes itself.
        if (securePrefsManager == null) {
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Same dim level and outside-tap cancel as the message popups.
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getDialog().getWindow().setDimAmount(0.2f);
        getDialog().getWindow().setBackgroundDrawable(ChatUtils.setBackgoundBorder(0, 10, -1, -1));
        getDialog().setCanceledOnTouchOutside(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_newchathomemenu, container, false);
        setDialogPosition();

        LinearLayout llBrd =rootView.findViewById(R.id.llBrd);
        LinearLayout llCircle =rootView.findViewById(R.id.llCircle);
        LinearLayout llDM =rootView.findViewById(R.id.llDm);

        llDM.setOnClickListener(v -> {
            dismiss();
            // The stored constructor context builds the intent, and the fragment starts it. The
            // extra tells the member picker that a new message is being started.
            startActivity(new Intent(context, AddMemberActivity.class)
                    .putExtra("ARGS_INTENT", "NEW_MESSAGE"));
        });
        llCircle.setOnClickListener(v -> {
            dismiss();
            // Worked case: a profile of "basic" passes this check and opens the circle screen, but
            // the broadcast check below rejects it and shows the alert.
            if(!securePrefsManager.getString("user_profile").equals("completed") && !securePrefsManager.getString("user_profile").equals("basic")) {
                Utilities.setAlertForVerifyMe(context);
            }else {
                startActivity(new Intent(context, NewCircleInOneActivity.class)
                        .putExtra("ARGS_INTENT", "GROUP"));
            }
        });
        llBrd.setOnClickListener(v -> {
            dismiss();
            // Broadcasts are stricter than circles and need a fully completed profile.
            if(securePrefsManager.getString("user_profile").equals("completed")) {
                startActivity(new Intent(context, CreateBroadcastActivity.class)
                    .putExtra("ARGS_INTENT", "BROADCAST"));
            }else {
                Utilities.setAlertForVerifyMe(context);
            }
        });
        return rootView;
    }
    private void setDialogPosition() {
        if (source == null)
            return;

        int[] actLoc = new int[2];
        source.getLocationOnScreen(actLoc);

        int x = actLoc[0];
        int y = actLoc[1];

        Window window = getDialog().getWindow();
        window.setGravity(Gravity.TOP | Gravity.LEFT);

        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.x = x;
        // Places the menu 170 dp above the anchor and aligned with its left edge. At density 3.0,
        // an anchor at y = 1800 puts the menu at y = 1800 - 510 = 1290.
        wlp.y = y - dpToPx(170);
        window.setAttributes(wlp);
    }
    public int dpToPx(float dp) {
        // Converts dp to pixels with the activity's display metrics and truncates the result. It
        // needs the fragment to be attached.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getActivity().getResources().getDisplayMetrics());
    }
}
