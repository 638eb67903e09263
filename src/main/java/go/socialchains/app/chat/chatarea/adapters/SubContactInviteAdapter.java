/*
 * Lists the conversations of one contact as checkbox rows and records picks in three caller-owned
 * lists (mobile numbers, names, contact ids), with the mobile number as the key for checked state.
 * Each tap on a checkbox or its row toggles that number, up to 40, and then reports the current
 * count through OnMemberClick so the caller can update its own view.
 */
package go.socialchains.app.chat.chatarea.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import go.socialchains.app.R;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.helper.ChatUtils;

import java.util.List;

public class SubContactInviteAdapter extends RecyclerView.Adapter<SubContactInviteAdapter.ViewHolder> {
    /**
     * Indexed by position % 7, together with textColors, so both arrays pair by index; e.g. rows 3
     * and 10 both use index 3.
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
    private List<RealmConversation> list;
    private Context context;
    private OnMemberClick onMemberClick;
    private List<String> selectedInviteArrayName;
    /**
     * Removal is by value in all three lists, so each list loses its first element equal to the
     * tapped row's number, name or contact id.
     */
    private List<String> selectedInviteArray;
    private List<String> selectedInviteContactId;

    public SubContactInviteAdapter(Context context, List<RealmConversation> data,
                                   List<String> selectedInviteArray,
                                   List<String> selectedInviteArrayName,
                                   List<String> selectedInviteContactId,
                                   OnMemberClick onMemberClick) {
        this.list = data;
        this.context = context;
        this.onMemberClick = onMemberClick;
        this.selectedInviteArrayName = selectedInviteArrayName;
        this.selectedInviteArray = selectedInviteArray;
        this.selectedInviteContactId = selectedInviteContactId;
    }


    /**
     * used to set view to show
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_sub_contact_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        RealmConversation conversation = list.get(position);
        int backgroundColor = ContextCompat.getColor(context, this.backgroundColors[(position % 7)]);
        int textColor = ContextCompat.getColor(context, this.textColors[(position % 7)]);

        // Label is the name followed by the contact type text in parentheses.
        holder.tvMemberName.setText(conversation.getName() + " (" + conversation.getContactTypeForContacts() + ")");
        holder.tvMobileNo.setText(conversation.getMobileNumber());

        holder.tvFirstLatter.setBackground(ChatUtils.setCircleBackgroundBorder( 0, backgroundColor));
        holder.tvFirstLatter.setTextColor(textColor);

        // Names with a space use ChatUtils.getFirstLatterOfString on the words; otherwise the
        // first character is used, or an empty string for a blank name.
        if (conversation.getName().trim().contains(" ")) {
            holder.tvFirstLatter.setText(ChatUtils.getFirstLatterOfString(conversation.getName().trim().split(" ")));
        } else {
            holder.tvFirstLatter.setText(conversation.getName().trim().isEmpty() ? "" : conversation.getName().substring(0, 1));
        }

        // setChecked does not fire the OnClickListener, so restoring the state on bind never
        // changes the selection.
        holder.cbBox.setChecked(selectedInviteArray.contains(conversation.getMobileNumber()));
        // By the time this runs, the CheckBox has already toggled itself.
        holder.cbBox.setOnClickListener(view -> {
            if (selectedInviteArray.contains(conversation.getMobileNumber())) {
                selectedInviteArray.remove(conversation.getMobileNumber());
                selectedInviteArrayName.remove(conversation.getName());
                selectedInviteContactId.remove(conversation.getContactId());
            } else {
                // At 39 a 40th number is added; at 40 the pick is refused.
                if (selectedInviteArray.size() < 40) {
                    selectedInviteArray.add(conversation.getMobileNumber());
                    selectedInviteArrayName.add(conversation.getName());
                    selectedInviteContactId.add(conversation.getContactId());
                } else {
                    // Flips the box back to undo its automatic toggle, so a refused pick leaves it
                    // unchecked.
                    holder.cbBox.setChecked(!holder.cbBox.isChecked());
                    Toast.makeText(context,context.getResources().getString(R.string.alert_max_selection), Toast.LENGTH_SHORT).show();
                }
            }
            // Fires after every tap, including refused ones, with the current number of selected
            // mobile numbers.
            onMemberClick.onMemberClick(selectedInviteArray.size());
        });

        // Row taps go through the checkbox so it toggles and runs the same listener.
        holder.rlMain.setOnClickListener(v -> holder.cbBox.performClick());

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * used to hold the unique views
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvMemberName;
        TextView tvMobileNo;
        RelativeLayout rlMain;
        CheckBox cbBox;
        TextView tvFirstLatter;


        ViewHolder(View itemView) {
            super(itemView);
            tvMemberName = itemView.findViewById(R.id.tvMemberName);
            tvMobileNo = itemView.findViewById(R.id.tvMobileNo);
            rlMain = itemView.findViewById(R.id.rlMain);
            cbBox = itemView.findViewById(R.id.cbBox);
            tvFirstLatter = itemView.findViewById(R.id.tvFirstLatter);
        }
    }

    /**
     * Receives the selection size after each tap.
     */
    public interface OnMemberClick {
        void onMemberClick(int totalSelection);
    }

}
