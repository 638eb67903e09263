/*
 * Shows a small frameless popup beside a chat message with its like, dislike, reply and forward
 * counts, and turns a tap on one of those cards into a call on the supplied
 * MessageActionApiCallInterface. The anchor view, message and callback are handed in through the
 * constructor. onCreate drops a popup that has no callback. onCreateView inflates the layout,
 * moves the window next to the anchor, fills in the counts and wires the four cards. onStart then
 * dims what is behind the window and gives it its background.
 */
package go.socialchains.app.chat.dialogs;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import go.socialchains.app.R;
import go.socialchains.app.chat.chatarea.MessageActionApiCallInterface;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.helper.ChatUtils;

public class ConfirmBox extends DialogFragment {

    private View source;
    private RealmMessage message;
    private MessageActionApiCallInterface messageActionApiCallInterface;

    public ConfirmBox() {
    }

    public static ConfirmBox newInstance(View sourceView, RealmMessage message, MessageActionApiCallInterface messageActionApiCallInterface) {
        return new ConfirmBox(sourceView, message, messageActionApiCallInterface);
    }

    /**
     * The values are held only in fields, not in the fragment arguments, so they exist only on an
     * instance built through this constructor or newInstance.
     */
    public ConfirmBox(View anchor, RealmMessage message, MessageActionApiCallInterface messageActionApiCallInterface) {
        this.source = anchor;
        this.message = message;
        this.messageActionApiCallInterface = messageActionApiCallInterface;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, 0);
        // Re-created by the system (rotation, process restore) through the empty constructor: no
        // message or callback, so the popup closes itself.
        if (messageActionApiCallInterface == null) {
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Dims the screen behind the popup to 20 percent so the popup stands out without hiding
        // the chat.
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getDialog().getWindow().setDimAmount(0.2f);
        getDialog().getWindow().setBackgroundDrawable(ChatUtils.setBackgoundBorder(0, 10, -1, -1));
        // A tap outside the popup cancels it without calling any action.
        getDialog().setCanceledOnTouchOutside(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_msg_action_counts, container, false);
        // The window is placed while the view is built, from where the anchor is on screen at that
        // moment.
        setDialogPosition();


        CardView cvLike = rootView.findViewById(R.id.cvLike);
        CardView cvDisLike = rootView.findViewById(R.id.cvDisLike);
        CardView cvReply = rootView.findViewById(R.id.cvReply);
        CardView cvForward = rootView.findViewById(R.id.cvForward);

        TextView tvForward = rootView.findViewById(R.id.tvForward);
        TextView tvReply = rootView.findViewById(R.id.tvReply);
        TextView tvDisLike = rootView.findViewById(R.id.tvDisLike);
        TextView tvLike = rootView.findViewById(R.id.tvLike);

        // When the message is no longer valid, the four labels keep the text set in the layout.
        if(DBUtils.checkRealmObjectValid(message)) {
            // Concatenating with an empty string makes a numeric count into text, so setText shows
            // the digits instead of taking the number as a string resource id.
            tvLike.setText(message.getNoOfLike() + "");
            tvDisLike.setText(message.getNoOfDislike() + "");
            tvReply.setText(message.getNoOfReply() + "");
            tvForward.setText(message.getNoOfForward() + "");
        }


        // Each handler dismisses first and then calls back, so the popup is closed before the
        // chosen action runs.
        cvDisLike.setOnClickListener(v -> {
            dismiss();
            // Dislike is sent only when getLikeAction() is 0. For a message already acted on, or
            // one deleted from the store while the popup was shown, the tap just closes the popup.
            if(DBUtils.checkRealmObjectValid(message) && message.getLikeAction() == 0){
                messageActionApiCallInterface.onDisLike(message);
            }
        });
        cvLike.setOnClickListener(v -> {
            dismiss();
            if(DBUtils.checkRealmObjectValid(message) && message.getLikeAction() == 0) {
                messageActionApiCallInterface.onLike(message);
            }
        });
        // Reply and forward hand the message to the callback without the validity and like-state
        // check that the two cards above use.
        cvReply.setOnClickListener(v -> {
            dismiss();
            messageActionApiCallInterface.onReply(message);
        });
        cvForward.setOnClickListener(v -> {
            dismiss();
            messageActionApiCallInterface.onForward(message);
        });
        return rootView;
    }

    private void setDialogPosition(){
        // Without an anchor the window keeps its default position.
        if(source == null)
            return;

        int[] actLoc = new int[2];
        source.getLocationOnScreen(actLoc);

        int x = actLoc[0];
        int y = actLoc[1];

        Window window = getDialog().getWindow();
        window.setGravity(Gravity.TOP|Gravity.LEFT);

        WindowManager.LayoutParams wlp = window.getAttributes();
        // The popup opens up and to the left of the anchor. At density 2.0, an anchor at (500,
        // 900) gives x = 500 - 220 = 280 and y = 900 - 160 = 740.
        wlp.x = x - dpToPx(110);
        wlp.y = y - dpToPx(80);
        window.setAttributes(wlp);
    }

    public int dpToPx(float dp) {
        // Converts dp to pixels with the activity's display metrics and truncates the result. It
        // needs the fragment to be attached.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getActivity().getResources().getDisplayMetrics());
    }
}
