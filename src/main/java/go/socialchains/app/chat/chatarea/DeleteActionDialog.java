/*
 * Offers a choice between deleting a message for the current user only or for everyone, reports
 * the choice through a listener, and closes. The caller builds it with newInstance, passing an
 * open Realm, the message's stanza id and the flags, and sets the listener before showing it. When
 * the view is built, the message is read from the Realm. The delete-for-everyone row is then
 * hidden unless the flags or the message's state allow it.
 */
package go.socialchains.app.chat.chatarea;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import go.socialchains.app.R;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.helper.BubbleType;
import go.socialchains.app.helper.ChatMessageStatus;
import go.socialchains.app.helper.ConversationType;
import go.socialchains.app.helper.MessageDirection;

import io.realm.Realm;

public class DeleteActionDialog extends DialogFragment {

    /**
     * Receives the chosen action. Both click handlers call it directly, so it must be set before
     * the dialog is shown.
     */
    private OnButtonClickedListener mOnButtonClickedListener;
    private boolean multiSelection,isDeleteForAllAllow;
    Realm realm;
    private String stanzaId;
    private int conversationType;

    /**
     * The Realm, stanza id and flags are kept in plain fields, not in the fragment arguments, so a
     * dialog re-created by the system (rotation, process restore) has none of them and closes
     * itself in onCreate. The Realm must stay open while the dialog builds its view.
     */
    public static DeleteActionDialog newInstance(Realm realm, String stanzaId, int conversationType, boolean multiSelection, boolean isDeleteForAllAllow) {
        DeleteActionDialog deleteActionDialog = new DeleteActionDialog();
        deleteActionDialog.realm = realm;
        deleteActionDialog.stanzaId = stanzaId;
        deleteActionDialog.conversationType=conversationType;
        deleteActionDialog.multiSelection = multiSelection;
        deleteActionDialog.isDeleteForAllAllow = isDeleteForAllAllow;
        return deleteActionDialog;
    }

    public void setOnButtonClickedListener(final OnButtonClickedListener onButtonClickedListener) {
        mOnButtonClickedListener = onButtonClickedListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Dialog);
        if (realm == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is set, and the
        // DialogFragment sets that content only after this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.dialog_choose_delete_action, container, false);
        LinearLayout llDeleteForMe = view.findViewById(R.id.llDeleteForMe);
        LinearLayout llDeleteForAll = view.findViewById(R.id.llDeleteForAll);
        RealmMessage realmMessage = MessageApi.getMessage(realm, stanzaId);
        // When multi-selection is allowed for everyone, the row is shown without looking at the
        // single message. A multi-selection that is not allowed falls through to the checks on the
        // message found by stanza id.
        if (multiSelection && isDeleteForAllAllow) {
            llDeleteForAll.setVisibility(View.VISIBLE);
        } else if (realmMessage == null) {
            llDeleteForAll.setVisibility(View.GONE);
        } else if (realmMessage.getMessageDirection() == MessageDirection.IN || realmMessage.getBubbleType() == BubbleType.MSG_DELETE
                || realmMessage.getMessageStatus() == ChatMessageStatus.STATUS_WAIT || realmMessage.getMessageStatus() == ChatMessageStatus.HIDDEN
                || !realmMessage.getBroadcastGroupId().isEmpty() || conversationType == ConversationType.BROADCAST) {
            llDeleteForAll.setVisibility(View.GONE);
        }
        // Each row reports its choice first and then dismisses the dialog.
        llDeleteForMe.setOnClickListener(view1 -> {
            mOnButtonClickedListener.onDeleteForMe();
            dismiss();
        });
        llDeleteForAll.setOnClickListener(view12 -> {
            mOnButtonClickedListener.onDeleteForEveryOne();
            dismiss();
        });
        return view;
    }

    public interface OnButtonClickedListener {
        void onDeleteForMe();

        void onDeleteForEveryOne();
    }
}
