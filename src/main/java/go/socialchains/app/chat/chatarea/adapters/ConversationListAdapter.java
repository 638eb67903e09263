package go.socialchains.app.chat.chatarea.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import go.socialchains.app.R;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.utilschat.NotificationUtils;
import go.socialchains.app.helper.BubbleType;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.ConversationType;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversations to forward or share into, each with a check box. The rows are detached copies
 * (copyFromRealm) handed over through updateData. selectedJidArray is the screen's own selection
 * list, held by reference: the screen changes it on each tap and then rebinds the row, so the
 * check box follows it in every adapter that shares the list.
 */
public class ConversationListAdapter extends RecyclerView.Adapter<ConversationListAdapter.ViewHolder> {

    private final Context context;
    private final List<String> selectedJidArray;
    private final RecyclerItemClickListener listener;
    private List<RealmConversation> list = new ArrayList<>();

    public ConversationListAdapter(Context context, List<String> selectedJidArray, RecyclerItemClickListener listener) {
        this.context = context;
        this.selectedJidArray = selectedJidArray != null ? selectedJidArray : new ArrayList<>();
        this.listener = listener;
    }

    /**
     * Replaces the rows and rebinds the whole list. A null list empties it.
     */
    public void updateData(List<RealmConversation> list) {
        this.list = list != null ? list : new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_conversation_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RealmConversation conversation = list.get(position);

        holder.tvName.setText(funGetName(conversation));
        // Circles and broadcasts get the group placeholder, people the person placeholder.
        ChatUtils.setProfileImage(holder.img, conversation.getAvatar(), conversation.getConversationType());

        String subTitle = funGetSubTitle(conversation);
        holder.tvSubTitle.setText(subTitle);
        holder.tvSubTitle.setVisibility(subTitle.isEmpty() ? View.GONE : View.VISIBLE);

        holder.imgSelection.setImageResource(selectedJidArray.contains(conversation.getJid())
                ? R.drawable.ic_red_checked : R.drawable.ic_new_unchecked);

        // The position is read at tap time, since rows can move after binding.
        holder.rlMain.setOnClickListener(view -> {
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION) {
                listener.onItemClick(list.get(adapterPosition), adapterPosition);
            }
        });
    }

    private String funGetName(RealmConversation conversation) {
        if (!conversation.getName().trim().isEmpty()) {
            return conversation.getName();
        }
        return conversation.getMobileNumber().trim().isEmpty() ? conversation.getJid() : conversation.getMobileNumber();
    }

    /**
     * The last message preview when there is one; otherwise a circle's member count, or nothing.
     */
    private String funGetSubTitle(RealmConversation conversation) {
        RealmMessage lastMessage = conversation.getRealmMessage();
        if (lastMessage != null) {
            if (lastMessage.getBubbleType() == BubbleType.MSG_DELETE || lastMessage.getBubbleType() == BubbleType.MSG_DELETED) {
                return context.getResources().getString(R.string.this_message_was_deleted);
            }
            return NotificationUtils.getNotificationMessage(lastMessage);
        }
        if (conversation.getConversationType() == ConversationType.GROUP && conversation.getGroupMemberCount() > 0) {
            return context.getResources().getString(R.string.txt_members_count, conversation.getGroupMemberCount());
        }
        return "";
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface RecyclerItemClickListener {
        void onItemClick(RealmConversation realmConversation, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rlMain;
        ImageView img, imgSelection;
        TextView tvName, tvSubTitle;

        ViewHolder(View v) {
            super(v);
            rlMain = v.findViewById(R.id.rlMain);
            img = v.findViewById(R.id.img);
            imgSelection = v.findViewById(R.id.imgSelection);
            tvName = v.findViewById(R.id.tvName);
            tvSubTitle = v.findViewById(R.id.tvSubTitle);
        }
    }
}
