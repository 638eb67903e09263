/*
 * Lists the conversations of one contact with a check image, and records picks keyed by jid in
 * five caller-owned parallel lists (jid, name, contact id, type, avatar) at matching indexes.
 * ShareContactAdapter's sub-contact dialog hands this adapter its own working lists, so taps
 * change only the dialog's copy until Save merges it into the shared selection. After each tap the
 * current count is reported through OnMemberClick.
 */
package go.socialchains.app.chat.chatarea.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import go.socialchains.app.R;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.helper.ChatUtils;

import java.util.List;

public class SubContactSendMsgAdapter extends RecyclerView.Adapter<SubContactSendMsgAdapter.ViewHolder> {
    /**
     * Indexed by position % 7, together with textColors, so both arrays pair by index; e.g. row 8
     * uses index 1 of each.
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
     * Jid list; a jid's index here locates the matching entry in the other four lists.
     */
    private List<String> selectedInviteArray;
    private List<String> subArrayType;
    private List<String> selectedInviteArrayContactID;
    private List<String> subArrayImage;

    public SubContactSendMsgAdapter(Context context, List<RealmConversation> data,
                                    List<String> selectedInviteArray,
                                    List<String> selectedInviteArrayName,
                                    List<String> selectedInviteArrayContactID,
                                    List<String> subArrayType,
                                    List<String> subArrayImage,
                                    OnMemberClick onMemberClick) {
        this.list = data;
        this.context = context;
        this.onMemberClick = onMemberClick;
        this.selectedInviteArrayName = selectedInviteArrayName;
        this.selectedInviteArrayContactID = selectedInviteArrayContactID;
        this.selectedInviteArray = selectedInviteArray;
        this.subArrayType = subArrayType;
        this.subArrayImage = subArrayImage;
    }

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

        // Set on every bind because recycled holders keep the previous row's image.
        if (selectedInviteArray.contains(conversation.getJid()))
            holder.imgSelection.setImageResource(R.drawable.ic_red_checked);
        else
            holder.imgSelection.setImageResource(R.drawable.ic_new_unchecked);

        holder.imgSelection.setOnClickListener(view -> {
            if (selectedInviteArray.contains(conversation.getJid())) {
                holder.imgSelection.setImageResource(R.drawable.ic_new_unchecked);
                // One index drives removal from all five lists, so the entry leaves as a unit and
                // the lists stay aligned.
                int index = selectedInviteArray.indexOf(conversation.getJid());
                subArrayImage.remove(index);
                selectedInviteArray.remove(index);
                selectedInviteArrayName.remove(index);
                selectedInviteArrayContactID.remove(index);
                subArrayType.remove(index);

            } else {
                // The 40 cap counts only the lists given to this adapter; in the share dialog the
                // shared total is checked again on Save.
                if (selectedInviteArray.size() < 40) {
                    holder.imgSelection.setImageResource(R.drawable.ic_red_checked);
                    selectedInviteArray.add(conversation.getJid());
                    selectedInviteArrayName.add(conversation.getName());
                    selectedInviteArrayContactID.add(conversation.getContactId());
                    // String concatenation stores a null type or avatar as the text "null".
                    subArrayType.add(conversation.getContactType() + "");
                    subArrayImage.add(conversation.getAvatar() + "");
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.alert_max_selection), Toast.LENGTH_SHORT).show();
                }
            }
            // Reported on every tap, including refused ones, with the jid count.
            onMemberClick.onMemberClick(selectedInviteArray.size());
        });

        // Row taps are routed through the check image so both share one handler.
        holder.rlMain.setOnClickListener(v -> holder.imgSelection.performClick());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the views found by id in layout_sub_contact_item.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvMemberName;
        TextView tvMobileNo;
        RelativeLayout rlMain;
        ImageView imgSelection;
        TextView tvFirstLatter;

        ViewHolder(View itemView) {
            super(itemView);
            tvMemberName = itemView.findViewById(R.id.tvMemberName);
            tvMobileNo = itemView.findViewById(R.id.tvMobileNo);
            rlMain = itemView.findViewById(R.id.rlMain);
            imgSelection = itemView.findViewById(R.id.imgSelection);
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
