/*
 * Presents a frameless, dimmed popup at an anchor view, listing actions for one chat message in a
 * grid. The fragment only positions and styles the window. The grid adapter receives the context,
 * anchor, message, action names, this dialog and the callback, so it builds the cells and handles
 * the taps.
 */
package go.socialchains.app.chat.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;

import go.socialchains.app.R;
import go.socialchains.app.chat.chatarea.MessageActionApiCallInterface;
import go.socialchains.app.chat.chatarea.adapters.CustomGridViewAdapter;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.helper.ChatUtils;

import java.util.List;

public class MsgActionsPopup extends DialogFragment {

    /**
     * Used here only to build the grid adapter.
     */
    private Context context;
    private View source;
    private RealmMessage message;
    /**
     * Labels for the grid cells, one cell each. When this is null or empty, no adapter is set.
     */
    private List<String> names;
    private MessageActionApiCallInterface messageActionApiCallInterface;

    public MsgActionsPopup() {
    }


    public static MsgActionsPopup newInstance(View sourceView, Context context, RealmMessage message, List<String> actionList, MessageActionApiCallInterface messageActionApiCallInterface) {
        return new MsgActionsPopup(sourceView, context, message, actionList, messageActionApiCallInterface);
    }

    public MsgActionsPopup(View anchor, Context context, RealmMessage message, List<String> listData, MessageActionApiCallInterface messageActionApiCallInterface) {
        this.context = context;
        this.source = anchor;
        this.message = message;
        this.names = listData;
        this.messageActionApiCallInterface = messageActionApiCallInterface;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getDialog().getWindow().setDimAmount(0.2f);
        getDialog().getWindow().setBackgroundDrawable(ChatUtils.setBackgoundBorder(0, 10, -1, -1));
        // Touching outside the popup cancels it and no action runs.
        getDialog().setCanceledOnTouchOutside(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_msg_action_view, container, false);
        setDialogPosition();

        GridView gridView = rootView.findViewById(R.id.gvOptionList);

        // With no names the grid gets no adapter, and the popup shows only its empty frame.
        if(funCheckNameArrayNotEmpty())
            gridView.setAdapter(new CustomGridViewAdapter(context,source, message, names, getDialog(), messageActionApiCallInterface));

        return rootView;
    }

    private boolean funCheckNameArrayNotEmpty() {
        return names != null && !names.isEmpty();
    }

    private void setDialogPosition() {
        if(source == null)
            return;

        int[] actLoc = new int[2];
        source.getLocationOnScreen(actLoc);

        int x = actLoc[0];
        int y = actLoc[1];

        Window window = getDialog().getWindow();
        // The window is pinned to the top and centered horizontally, unlike the other two popups,
        // which pin it to the top-left.
        window.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);

        WindowManager.LayoutParams wlp = window.getAttributes();
        // The horizontal offset is the anchor's raw screen x with no adjustment. With an anchor at
        // y = 120 the popup goes to y = 200, and at y = 650 it stays at 650.
        wlp.x = x;
        // Keep the popup at least 200px from the top of the screen
        wlp.y = Math.max(y, 200);
        window.setAttributes(wlp);
    }
}
