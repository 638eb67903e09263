/*
 * Shows conversations as selectable rows for sharing a contact, and records each pick in five
 * caller-owned parallel lists (jid, name, contact id, type, avatar) so that index i in every list
 * describes the same selection. Binding draws either an avatar or a coloured initial, plus the
 * check state. A tap on the row or its check image toggles the jid directly, or opens a dialog
 * backed by SubContactSendMsgAdapter when the row's contact id resolves through ConversationApi to
 * more than one conversation. The dialog moves that contact's selected entries into its own lists
 * and puts them back on Cancel or Save, and the shared selection is capped at 40.
 */
package go.socialchains.app.chat.chatarea.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.utilschat.MaxHeightRecyclerView;
import go.socialchains.app.helper.ChatUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class ShareContactAdapter extends RecyclerView.Adapter<ShareContactAdapter.ViewHolder> {
    /**
     * Used in the shown code only to look up the conversations that share a contact id when a row
     * is tapped.
     */
    Realm realm;
    /**
     * Seven palette colours. onBindViewHolder picks index position % 7 here and in textColors, so
     * the two arrays must keep the same length and order to stay paired; e.g. position 9 uses
     * index 2 of both.
     */
    private final int[] backgroundColors = {
            R.color.subtopiccolor1,
            R.color.subtopiccolor2,
            R.color.subtopiccolor3,
            R.color.subtopiccolor4,
            R.color.subtopiccolor5,
            R.color.subtopiccolor6,
            R.color.subtopiccolor7,
    };
    private final int[] textColors = {
            R.color.textColor1,
            R.color.textColor2,
            R.color.textColor3,
            R.color.textColor4,
            R.color.textColor5,
            R.color.textColor6,
            R.color.textColor7,
    };
    /**
     * Rows being shown; replaced as a whole by updateData.
     */
    private List<RealmConversation> list;
    private final Context context;
    /**
     * These five selection lists belong to the caller and are changed in place. Every add or
     * remove here touches all five at the same index so they stay aligned, and selectedInviteArray
     * (jids) is the key used for lookups.
     */
    private final List<String> selectedInviteArray;
    private final List<String> selectedContactIDArray;
    private final List<String> selectedInviteArrayName;
    private final List<String> selectedTypeArray;
    private final List<String> selectedImageArray;

    public ShareContactAdapter(Context context, Realm realm, List<RealmConversation> data,
                               List<String> selectedInviteArray,
                               List<String> selectedContactIDArray,
                               List<String> selectedInviteArrayName,
                               List<String> selectedTypeArray,
                               List<String> selectedImageArray) {

        this.list = data;
        this.realm = realm;
        this.context = context;
        this.selectedInviteArray = selectedInviteArray;
        this.selectedContactIDArray = selectedContactIDArray;
        this.selectedInviteArrayName = selectedInviteArrayName;
        this.selectedTypeArray = selectedTypeArray;
        this.selectedImageArray = selectedImageArray;
    }

    @Override
    public ShareContactAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_contact_selection, parent, false);
        return new ViewHolder(view);
    }


    /**
     * method used to get the visibility of avtar or not
     */
    private int funGetAvatarVisi(String avtar) {
        // INVISIBLE rather than GONE keeps the image's space in the layout while the initial shows
        // in its place; the avatar must be non-null, or isEmpty throws.
        return avtar.isEmpty() ? View.INVISIBLE : View.VISIBLE;
    }


    /**
     * method used to get the visibility of the first letter or not
     */
    private int funGetLatterVisi(String avtar) {
        // Mirror of funGetAvatarVisi, so exactly one of avatar and initial is visible for any
        // avatar string.
        return avtar.isEmpty() ? View.VISIBLE : View.INVISIBLE;
    }


    /**
     * method used to get the first latter from string
     */
    private String funGetLatterText(String name) {
        // Names with an inner space go to ChatUtils.getFirstLatterOfString with the words split on
        // single spaces; otherwise the first character of the trimmed name is used, e.g. "  alice
        // " gives "a", and a blank name gives an empty string.
        return name.trim().contains(" ") ? ChatUtils.getFirstLatterOfString(name.trim().split(" ")) : name.trim().isEmpty() ? "" : name.trim().substring(0, 1);
    }


    /**
     * method used to handle the click event on the selection image
     */
    private void funImageClickEvent(RealmConversation conversation, ImageView imgSelection) {
        // Starts empty so a row without a contact id always takes the single-selection branch.
        List<RealmConversation> contactList = new ArrayList<>();
        if (!conversation.getContactId().isEmpty())
            contactList = ConversationApi.getContactListFromContactId(realm, conversation.getContactId());

        // More than one conversation for the contact id means there are several entries to choose
        // from, so the choice moves to the dialog and this row's check image is not changed here.
        if (contactList.size() > 1) {
            openSubContactListDialog(contactList);
        } else {
            if (selectedInviteArray.contains(conversation.getJid())) {
                imgSelection.setImageResource(R.drawable.ic_new_unchecked);
                // The jid's index is used for all five lists so the matching name, contact id,
                // type and avatar leave together; removing by index keeps the lists aligned even
                // when two entries share a name.
                int index = selectedInviteArray.indexOf(conversation.getJid());
                selectedImageArray.remove(index);
                selectedInviteArray.remove(index);
                selectedInviteArrayName.remove(index);
                selectedContactIDArray.remove(index);
                selectedTypeArray.remove(index);
            } else {
                // Caps the selection at 40 entries: with 39 selected one more is added, and with
                // 40 the tap only shows a toast and nothing changes.
                if (selectedInviteArray.size() < 40) {
                    imgSelection.setImageResource(R.drawable.ic_red_checked);
                    selectedInviteArray.add(conversation.getJid());
                    selectedInviteArrayName.add(conversation.getName());
                    selectedContactIDArray.add(conversation.getContactId());
                    // Type and avatar are stored through string concatenation, so a null value is
                    // stored as the text "null".
                    selectedTypeArray.add(conversation.getContactType() + "");
                    selectedImageArray.add(conversation.getAvatar() + "");
                }else {
                    Toast.makeText(context, context.getResources().getString(R.string.alert_max_share_selection), Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * method used set data on the contact list
     */
    @Override
    public void onBindViewHolder(final ShareContactAdapter.ViewHolder holder, int position) {
        RealmConversation conversation = list.get(position);
        // The palette cycles by row position, not by contact, so a contact's colour can change
        // when the list is reordered or replaced.
        int backgroundColor = ContextCompat.getColor(context, this.backgroundColors[(position % 7)]);
        int textColor = ContextCompat.getColor(context, this.textColors[(position % 7)]);

        holder.imgProfile.setVisibility(funGetAvatarVisi(conversation.getAvatar()));
        holder.tvFirstLatter.setVisibility(funGetLatterVisi(conversation.getAvatar()));

        // Glide is given the application instance rather than the adapter's context, so the load
        // follows the application lifecycle; the placeholder shows while loading.
        Glide.with(SocialChainApp.getInstance()).load(conversation.getAvatar()).
                placeholder(R.drawable.ic_error_new_dm).apply(RequestOptions.circleCropTransform()).into(holder.imgProfile);
        holder.tvMemberName.setText(conversation.getName());
        holder.tvFirstLatter.setText(funGetLatterText(conversation.getName()));
        holder.tvFirstLatter.setBackground(ChatUtils.setCircleBackgroundBorder(0, backgroundColor));
        holder.tvFirstLatter.setTextColor(textColor);

        // Listeners are set again on every bind so a recycled holder acts on the conversation it
        // now shows, which the lambda captures.
        holder.imgSelection.setOnClickListener(view -> funImageClickEvent(conversation,holder.imgSelection));

        // A tap anywhere on the row is routed through the check image, so both paths share one
        // handler.
        holder.rlMain.setOnClickListener(v -> holder.imgSelection.performClick());
        // Set on every bind because recycled holders keep the previous row's image.
        if (funGetCheckedImage(conversation)) {
            holder.imgSelection.setImageResource(R.drawable.ic_red_checked);
        } else {
            holder.imgSelection.setImageResource(R.drawable.ic_new_unchecked);
        }
    }


    /**
     * method used to check whether the conversation is selected
     */
    private boolean funGetCheckedImage(RealmConversation conversation) {
        // A row also counts as checked when its non-empty contact id is already in
        // selectedContactIDArray under any jid, so an entry added from the sub-contact dialog with
        // the same contact id marks the main row checked.
        return selectedInviteArray.contains(conversation.getJid()) || (!conversation.getContactId().isEmpty() && selectedContactIDArray.contains(conversation.getContactId()));
    }


    /**
     * method used show the dialog for list of contacts
     */
    private void openSubContactListDialog(List<RealmConversation> contactList) {
        Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawable(ChatUtils.setBackgoundBorder(0, 20, Color.WHITE, Color.WHITE));
        // Not cancelable because opening removes this contact's entries from the shared lists;
        // only Cancel, the close icon and Save put them back, so any other way of dismissing would
        // lose them.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_sub_contact_list);
        ImageView imgClose = dialog.findViewById(R.id.imgClose);
        Button btnSave = dialog.findViewById(R.id.btnDone);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);

        MaxHeightRecyclerView rvSubContactList = dialog.findViewById(R.id.rvSubContactList);
        rvSubContactList.setLayoutManager(new LinearLayoutManager(context));

        // Working copy that SubContactSendMsgAdapter edits as the user taps; the clone lists keep
        // the state at open for Cancel.
        final List<String> subArray = new ArrayList<>();
        final List<String> subArrayName = new ArrayList<>();
        final List<String> subArrayContactID = new ArrayList<>();
        final List<String> subArrayType = new ArrayList<>();
        final List<String> subArrayImage = new ArrayList<>();

        final List<String> cloneSubArray = new ArrayList<>();
        final List<String> cloneSubArrayName = new ArrayList<>();
        final List<String> cloneSubArrayContactID = new ArrayList<>();
        final List<String> cloneSubArrayType = new ArrayList<>();
        final List<String> cloneSubArrayImage = new ArrayList<>();

        // Moves each of this contact's selected entries out of the shared lists into both copies;
        // e.g. with 40 shared entries of which 2 belong to this contact, the shared lists drop to
        // 38 while the dialog is open.
        for (RealmConversation conversation : contactList) {
            if (selectedInviteArray.contains(conversation.getJid())) {
                subArray.add(conversation.getJid());
                subArrayName.add(conversation.getName());
                subArrayContactID.add(conversation.getContactId());
                subArrayType.add(conversation.getContactType() + "");
                subArrayImage.add(conversation.getAvatar() + "");

                cloneSubArray.add(conversation.getJid());
                cloneSubArrayName.add(conversation.getName());
                cloneSubArrayContactID.add(conversation.getContactId());
                cloneSubArrayType.add(conversation.getContactType() + "");
                cloneSubArrayImage.add(conversation.getAvatar() + "");

                int index = selectedInviteArray.indexOf(conversation.getJid());
                selectedImageArray.remove(index);
                selectedInviteArray.remove(index);
                selectedInviteArrayName.remove(index);
                selectedContactIDArray.remove(index);
                selectedTypeArray.remove(index);
            }
        }

        // The count callback is unused here. The sub adapter's own 40 cap counts only the dialog's
        // lists, so the shared limit is checked again on Save.
        SubContactSendMsgAdapter subContactInviteAdapter = new SubContactSendMsgAdapter(context, contactList,
                subArray,
                subArrayName,
                subArrayContactID,
                subArrayType,
                subArrayImage,
                selectedCount -> {
                });
        rvSubContactList.setAdapter(subContactInviteAdapter);

        // Cancel appends the snapshot taken at open back onto the end of the shared lists and
        // discards the edits made in the dialog.
        btnCancel.setOnClickListener(v -> {
            selectedInviteArray.addAll(cloneSubArray);
            selectedInviteArrayName.addAll(cloneSubArrayName);
            selectedContactIDArray.addAll(cloneSubArrayContactID);
            selectedTypeArray.addAll(cloneSubArrayType);
            selectedImageArray.addAll(cloneSubArrayImage);
            dialog.dismiss();
        });

        // The close icon behaves like Cancel.
        imgClose.setOnClickListener(v -> btnCancel.performClick());

        // Save appends the dialog's choices that are not already shared, in dialog order, until
        // the shared lists hold 40; the first entry over the cap shows a toast and ends the loop,
        // dropping it and every later one.
        btnSave.setOnClickListener(v -> {
            for (int i = 0; i < subArray.size(); i++) {
                if (!selectedInviteArray.contains(subArray.get(i))) {
                    if (selectedInviteArray.size() < 40) {
                        selectedInviteArray.add(subArray.get(i));
                        selectedInviteArrayName.add(subArrayName.get(i));
                        selectedContactIDArray.add(subArrayContactID.get(i));
                        selectedTypeArray.add(subArrayType.get(i));
                        selectedImageArray.add(subArrayImage.get(i));
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.alert_max_selection), Toast.LENGTH_LONG).show();
                        break;
                    }
                }
            }
            // A full refresh lets every row's check image, including other rows with the same
            // contact id, be recomputed from the lists.
            notifyDataSetChanged();
            dialog.dismiss();
        });

        dialog.show();
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * method used to update/refresh the list of contacts
     */
    public void updateData(List<RealmConversation> temp) {
        // Stores the given list itself, not a copy, then redraws all rows; selections survive
        // because they live in the caller's lists.
        list = temp;
        notifyDataSetChanged();
    }

    /**
     * Static holder that caches the row views, found by id in layout_contact_selection.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvMemberName;
        RelativeLayout rlMain;
        ImageView imgSelection;
        TextView tvFirstLatter;
        CircleImageView imgProfile;


        ViewHolder(View itemView) {
            super(itemView);
            tvMemberName = itemView.findViewById(R.id.tvMemberName);
            rlMain = itemView.findViewById(R.id.rlMain);
            imgSelection = itemView.findViewById(R.id.imgSelection);
            tvFirstLatter = itemView.findViewById(R.id.tvFirstLatter);
            imgProfile = itemView.findViewById(R.id.imgProfile);
        }
    }

}
