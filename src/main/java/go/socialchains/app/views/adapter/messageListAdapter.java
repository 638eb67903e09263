package go.socialchains.app.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import go.socialchains.app.R;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.messages.conversationDetail.Message;

import java.util.List;

/**
 * Binds the messages of the legacy REST chat screen. Messages sent by the signed-in user
 * ("meProfileId") are drawn as right-hand bubbles, the other party's as left-hand bubbles, each
 * with its content and the server's ready-made relative time.
 */
public class messageListAdapter extends RecyclerView.Adapter<messageListAdapter.viewHolder> {

    private static final int TYPE_SENT = 0;
    private static final int TYPE_RECEIVED = 1;

    private Context context;
    private List<Message> messageList;
    private String meProfileId;

    public messageListAdapter(Context context, List<Message> messageList) {
        this.context = context;
        this.messageList = messageList;
        this.meProfileId = SecurePrefsManager.Companion.getInstance(context).getString("meProfileId");
    }

    @Override
    public int getItemViewType(int position) {
        Message message = messageList.get(position);
        return String.valueOf(message.getSenderUserId()).equals(meProfileId) ? TYPE_SENT : TYPE_RECEIVED;
    }

    @Override
    public viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_SENT ? R.layout.message_list_item_sent : R.layout.message_list_item_received;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(viewHolder holder, int position) {
        Message message = messageList.get(position);
        holder.content.setText(message.getContent() != null ? message.getContent() : "");
        // The server sends a formatted age such as "5 minutes ago"; the raw sent_at is the
        // fallback.
        String time = message.getDate_difference_formatted();
        if (time == null || time.isEmpty()) {
            time = message.getSentAt();
        }
        if (time != null && !time.isEmpty()) {
            holder.time.setText(time);
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return messageList == null ? 0 : messageList.size();
    }

    public class viewHolder extends RecyclerView.ViewHolder {
        TextView content;
        TextView time;

        public viewHolder(View view) {
            super(view);
            content = view.findViewById(R.id.messageContent);
            time = view.findViewById(R.id.messageTime);
        }
    }
}
