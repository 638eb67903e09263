/*
 * Contact picker for sending invitations. Rows show a name, coloured initials and a checkbox. The
 * selection lives in three lists owned by the caller and changed in place: mobile numbers, names
 * and contact ids. A checkbox is ticked when its contact id is in the id list, and the number list
 * is capped at 40. When a contact id maps to more than one conversation, a tap opens a dialog for
 * choosing among that contact's numbers. The dialog takes those numbers out of the selection while
 * it is open; Cancel or close puts them back and Done merges the dialog's choice. After each
 * change the adapter updates btnInvite's visibility and reports the new count through
 * OnMemberClick. Done also updates cbAllSelect.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import go.socialchains.app.R;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.utilschat.MaxHeightRecyclerView;
import go.socialchains.app.helper.ChatUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class InvitePeopleAdapter extends RecyclerView.Adapter<InvitePeopleAdapter.ViewHolder> {
    /**
     * Initial backgrounds and text colours are picked by position modulo 7, so a row's pair stays
     * matched. For example, position 8 uses subtopiccolor2 with textColor2.
     */
    private final int[] backgroundColors = {R.color.subtopiccolor1, R.color.subtopiccolor2,
            R.color.subtopiccolor3, R.color.subtopiccolor4, R.color.subtopiccolor5, R.color.subtopiccolor6, R.color.subtopiccolor7};
    private final int[] textColors = {R.color.textColor1, R.color.textColor2,
            R.color.textColor3, R.color.textColor4, R.color.textColor5, R.color.textColor6, R.color.textColor7};
    /**
     * Used only to look up all conversations sharing a contact id.
     */
    Realm realm;
    private List<RealmConversation> list;
    private Context context;
    /**
     * Decides each checkbox's state on bind. It can differ from the number list after a
     * sub-contact merge.
     */
    private List<String> selectedInviteContactId;
    private OnMemberClick onMemberClick;
    private List<String> selectedInviteArrayName;
    /**
     * Selected mobile numbers. Its size is the count checked against the cap of 40 and reported to
     * the host.
     */
    private List<String> selectedInviteArray;
    /**
     * Owned by the host screen. Done ticks it exactly when the selection reaches the cap.
     */
    private CheckBox cbAllSelect;
    private Button btnInvite;

    public InvitePeopleAdapter(Context context, Realm realm, List<RealmConversation> data, OnMemberClick onMemberClick, List<String> selectedInviteArray,
                               List<String> selectedInviteArrayName, List<String> selectedInviteContactId, CheckBox cbAllSelect, Button btnInvite) {
        this.list = data;
        this.realm = realm;
        this.context = context;
        this.onMemberClick = onMemberClick;
        this.selectedInviteArrayName = selectedInviteArrayName;
        this.selectedInviteArray = selectedInviteArray;
        this.selectedInviteContactId = selectedInviteContactId;
        this.cbAllSelect = cbAllSelect;
        this.btnInvite = btnInvite;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewItem = LayoutInflater.from(context).inflate(R.layout.layout_invite_member_item, parent, false);
        return new ViewHolder(viewItem);
    }

    /**
     * Names with a space go to ChatUtils. A single word returns the first character of the
     * trimmed name.
     */
    private String funGetLatterText(String roomName) {
        if (roomName.trim().contains(" ")) {
            return ChatUtils.getFirstLatterOfString(roomName.trim().split(" "));
        } else {
            // For example, "  bob " gives "b", and a blank name gives an empty initial.
            return roomName.trim().isEmpty() ? "" : roomName.trim().substring(0, 1);
        }
    }

    private boolean funGetCheckedImage(String contactId) {
        return selectedInviteContactId.contains(contactId);
    }

    /**
     * Called from the checkbox's click listener, which runs after the CheckBox has already toggled
     * itself. Each setChecked(!isChecked) here therefore undoes that toggle when the selection
     * does not change. A contact with several numbers is left to the dialog; a single number
     * toggles in or out of the three lists together.
     */
    private void funImageClick(RealmConversation realmConversation, CheckBox cbBox) {
        List<RealmConversation> subContactList = ConversationApi.getContactListFromContactId(realm, realmConversation.getContactId());
        if (subContactList.size() > 1) {
            cbBox.setChecked(!cbBox.isChecked());
            openSubContactListDialog(subContactList);
        } else {
            if (selectedInviteArray.contains(realmConversation.getMobileNumber())) {
                selectedInviteArray.remove(realmConversation.getMobileNumber());
                selectedInviteArrayName.remove(realmConversation.getName());
                selectedInviteContactId.remove(realmConversation.getContactId());
            } else {
                // The check is made before adding. With 39 selected the 40th is accepted; at 40,
                // further taps are refused with a toast.
                if (selectedInviteArray.size() < 40) {
                    selectedInviteArray.add(realmConversation.getMobileNumber());
                    selectedInviteArrayName.add(realmConversation.getName());
                    selectedInviteContactId.add(realmConversation.getContactId());
                } else {
                    cbBox.setChecked(!cbBox.isChecked());
                    Toast.makeText(context, context.getResources().getString(R.string.alert_max_selection), Toast.LENGTH_LONG).show();
                }
            }
            // The host hears the count after every single-number change. The multi-number path
            // reports only after Done.
            btnInvite.setVisibility(selectedInviteArray.isEmpty() ? View.GONE : View.VISIBLE);
            onMemberClick.onMemberClick(selectedInviteArray.size());
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final RealmConversation realmConversation = list.get(position);
        final int backgroundColor = ContextCompat.getColor(context, backgroundColors[(position % backgroundColors.length)]);
        final int textColor = ContextCompat.getColor(context, textColors[(position % textColors.length)]);
        holder.tvMemberName.setText(realmConversation.getName());
        holder.tvFirstLatter.setText(funGetLatterText(realmConversation.getName()));
        holder.tvFirstLatter.setBackground(ChatUtils.setCircleBackgroundBorder(0, backgroundColor));
        holder.tvFirstLatter.setTextColor(textColor);
        // The checked state is re-derived from the contact id list on every bind, so the tick
        // survives row recycling.
        holder.cbBox.setChecked(funGetCheckedImage(realmConversation.getContactId()));
        holder.cbBox.setOnClickListener(view -> funImageClick(realmConversation, holder.cbBox));
        // A tap anywhere on the row goes through the checkbox's performClick, so the same toggle
        // and listener run.
        holder.rlMain.setOnClickListener(view -> holder.cbBox.performClick());
    }

    private void openSubContactListDialog(List<RealmConversation> subContactList) {
        Dialog myDialog = new Dialog(context, R.style.Theme_Dialog);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        myDialog.getWindow().setBackgroundDrawable(ChatUtils.setBackgoundBorder(0, 20, Color.WHITE, Color.WHITE));
        // The dialog cannot be dismissed by back or an outside tap, so it only closes through
        // Cancel, close or Done, each of which settles the selection.
        myDialog.setCancelable(false);
        myDialog.setContentView(R.layout.dialog_sub_contact_list);
        ImageView imgClose = myDialog.findViewById(R.id.imgClose);
        Button btnDone = myDialog.findViewById(R.id.btnDone);
        Button btnCancel = myDialog.findViewById(R.id.btnCancel);
        MaxHeightRecyclerView rvSubContactList = myDialog.findViewById(R.id.rvSubContactList);
        rvSubContactList.setLayoutManager(new LinearLayoutManager(context));

        List<String> tempSubContactArray = new ArrayList<>();
        List<String> tempSubContactArrayName = new ArrayList<>();
        List<String> tempSubContactArrayId = new ArrayList<>();
        List<String> removeSubContactArray = new ArrayList<>();
        List<String> removeSubContactArrayName = new ArrayList<>();
        List<String> removeSubContactArrayId = new ArrayList<>();
        // Each already-selected number of this contact is copied into the dialog's working lists
        // and into a restore snapshot, then removed from the shared selection. This lets the
        // dialog start from the current choice without counting it twice.
        for (RealmConversation subContact : subContactList) {
            if (selectedInviteArray.contains(subContact.getMobileNumber())) {
                tempSubContactArray.add(subContact.getMobileNumber());
                tempSubContactArrayName.add(subContact.getName());
                tempSubContactArrayId.add(subContact.getContactId());
                removeSubContactArray.add(subContact.getMobileNumber());
                removeSubContactArrayName.add(subContact.getName());
                removeSubContactArrayId.add(subContact.getContactId());
                selectedInviteArray.remove(subContact.getMobileNumber());
                selectedInviteArrayName.remove(subContact.getName());
                selectedInviteContactId.remove(subContact.getContactId());
            }
        }
        // The count callback is empty, so changes inside the dialog are not reported outward until
        // Done.
        SubContactInviteAdapter subContactInviteAdapter = new SubContactInviteAdapter(context, subContactList, tempSubContactArray, tempSubContactArrayName, tempSubContactArrayId, selectedCount -> {
        });
        rvSubContactList.setAdapter(subContactInviteAdapter);

        // Cancel appends the snapshot back to the shared lists, so the selection holds the same
        // entries as before the dialog, though possibly in a different order.
        btnCancel.setOnClickListener(view -> {
            selectedInviteArray.addAll(removeSubContactArray);
            selectedInviteArrayName.addAll(removeSubContactArrayName);
            selectedInviteContactId.addAll(removeSubContactArrayId);
            btnInvite.setVisibility(selectedInviteArray.isEmpty() ? View.GONE : View.VISIBLE);
            myDialog.dismiss();
        });

        // The close icon restores the selection the same way Cancel does.
        imgClose.setOnClickListener(view -> {
            selectedInviteArray.addAll(removeSubContactArray);
            selectedInviteArrayName.addAll(removeSubContactArrayName);
            selectedInviteContactId.addAll(removeSubContactArrayId);
            btnInvite.setVisibility(selectedInviteArray.isEmpty() ? View.GONE : View.VISIBLE);
            myDialog.dismiss();
        });

        // Done merges the working lists, refreshes the invite button and select-all box, reports
        // the count, and redraws every row so all checkboxes match the new id list.
        btnDone.setOnClickListener(view -> {
            funBtnDoneClick(tempSubContactArray, tempSubContactArrayName, tempSubContactArrayId);
            btnInvite.setVisibility(selectedInviteArray.isEmpty() ? View.GONE : View.VISIBLE);
            cbAllSelect.setChecked(funGetImageIfMoreThan());
            onMemberClick.onMemberClick(selectedInviteArray.size());
            notifyDataSetChanged();
            myDialog.dismiss();
        });
        myDialog.show();
    }

    /**
     * The three working lists are read by the same index, so they must stay the same length and in
     * the same order.
     */
    private void funBtnDoneClick(List<String> tempSubContactArray, List<String> tempSubContactArrayName, List<String> tempSubContactArrayId) {
        //Add all selected items into list
        for (int i = 0; i < tempSubContactArray.size(); i++) {
            if (!selectedInviteArray.contains(tempSubContactArray.get(i))) {
                if (selectedInviteArray.size() < 40) {
                    selectedInviteArray.add(tempSubContactArray.get(i));
                    selectedInviteArrayName.add(tempSubContactArrayName.get(i));
                    selectedInviteContactId.add(tempSubContactArrayId.get(i));
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.alert_max_selection), Toast.LENGTH_LONG).show();
                    // Merging stops at the cap. For example, with 38 selected and four numbers
                    // chosen, two are added, a toast is shown and the other two are dropped.
                    break;
                }
            } else {
                // When the number is already selected, only its contact id is appended.
                selectedInviteContactId.add(tempSubContactArrayId.get(i));
            }
        }
    }

    /**
     * True only when the selection is exactly at the cap of 40.
     */
    private boolean funGetImageIfMoreThan() {
        if (selectedInviteArray.size() == 40) {
            return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Keeps the caller's list reference and redraws every row.
     */
    public void updateList(List<RealmConversation> listt) {
        this.list = listt;
        notifyDataSetChanged();
    }

    /**
     * Switches to new selection lists supplied by the host. The argument order is names, numbers,
     * then ids, and all later changes go into these new lists.
     */
    public void updateSelectedList(List<String> selectedInviteArrayName, List<String> selectedInviteArray, List<String> selectedItemIdArray) {
        this.selectedInviteArrayName = selectedInviteArrayName;
        this.selectedInviteArray = selectedInviteArray;
        this.selectedInviteContactId = selectedItemIdArray;
        notifyDataSetChanged();
    }

    public interface OnMemberClick {
        /**
         * Receives the number of selected mobile numbers.
         */
        void onMemberClick(int selectedCount);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvMemberName, tvFirstLatter;
        CheckBox cbBox;
        RelativeLayout rlMain;

        ViewHolder(View itemView) {
            super(itemView);
            tvMemberName = itemView.findViewById(R.id.tvMemberName);
            rlMain = itemView.findViewById(R.id.rlMain);
            cbBox = itemView.findViewById(R.id.cbBox);
            tvFirstLatter = itemView.findViewById(R.id.tvFirstLatter);
        }
    }
}
