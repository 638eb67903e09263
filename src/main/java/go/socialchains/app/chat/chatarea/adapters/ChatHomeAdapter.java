package go.socialchains.app.chat.chatarea.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.chatarea.ChatHomeItemClickListener;
import go.socialchains.app.chat.chatarea.ChatHomeLongPressInterface;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.utilschat.NotificationUtils;
import go.socialchains.app.helper.BubbleType;
import go.socialchains.app.helper.ChatMessageStatus;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.DateTimeUtils;
import go.socialchains.app.helper.MessageDirection;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The DM list of the chat home, backed by a live Realm collection of conversations. A row shows
 * the avatar, name, last message (or the typing text), its time, the unread count and the pin and
 * mute marks.
 * <p>
 * While selectedJidList is not empty the list is in selection mode: every row shows a check box,
 * checked for the selected jids. The fragment owns the selection; taps and long presses are only
 * reported to it.
 */
public class ChatHomeAdapter extends RealmRecyclerViewAdapter<RealmConversation, ChatHomeAdapter.ViewHolder> {

    private static final int MAX_UNREAD_SHOWN = 99;

    private final Context context;
    private List<String> selectedJidList;
    private final ProgressBar pbBar;
    private final ChatHomeLongPressInterface longPressInterface;
    private final ChatHomeItemClickListener itemClickListener;

    /**
     * Passing true lets the base adapter refresh itself when the Realm collection changes, so data
     * must be a managed collection on a looper thread. pbBar is the list's loading indicator: it
     * is hidden as soon as a row is bound, because from then on there is something to show.
     */
    public ChatHomeAdapter(Context context, OrderedRealmCollection<RealmConversation> data, List<String> selectedJidList,
                           ProgressBar pbBar, ChatHomeLongPressInterface longPressInterface,
                           ChatHomeItemClickListener itemClickListener) {
        super(data, true);
        this.context = context;
        this.selectedJidList = selectedJidList != null ? selectedJidList : new ArrayList<>();
        this.pbBar = pbBar;
        this.longPressInterface = longPressInterface;
        this.itemClickListener = itemClickListener;
    }

    /**
     * Takes the fragment's list by reference and rebinds every row, so the check boxes follow it.
     */
    public void updateSelectedList(List<String> selectedJidList) {
        this.selectedJidList = selectedJidList != null ? selectedJidList : new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_chat_home_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RealmConversation conversation = getItem(position);
        // A row whose object was deleted in the meantime is left as it is; the change listener
        // rebinds the list right after.
        if (!DBUtils.checkRealmObjectValid(conversation)) {
            return;
        }
        if (pbBar != null && pbBar.getVisibility() == View.VISIBLE) {
            pbBar.setVisibility(View.GONE);
        }

        holder.tvName.setText(funGetName(conversation));
        funSetImage(conversation.getAvatar(), holder.img);
        funSetLastMessage(holder, conversation);
        funSetUnreadCount(holder.tvUnreadCount, conversation.getUnreadCount());

        // Boolean.TRUE.equals treats a null flag as false.
        holder.imgPin.setVisibility(Boolean.TRUE.equals(conversation.isPinConversation()) ? View.VISIBLE : View.GONE);
        holder.imgMute.setVisibility(Boolean.TRUE.equals(conversation.getMuteConversation()) ? View.VISIBLE : View.GONE);

        funSetSelection(holder, conversation.getJid());

        holder.rlMain.setOnClickListener(view -> {
            if (DBUtils.checkRealmObjectValid(conversation)) {
                itemClickListener.onItemClick(conversation);
            }
        });
        // The long press is consumed, so releasing the finger does not also open the chat.
        holder.rlMain.setOnLongClickListener(view -> {
            if (DBUtils.checkRealmObjectValid(conversation)) {
                longPressInterface.onLongPress(conversation, holder.tvName);
            }
            return true;
        });
    }

    /**
     * Falls back to the mobile number, then the jid, for a contact saved without a name.
     */
    private String funGetName(RealmConversation conversation) {
        if (!conversation.getName().trim().isEmpty()) {
            return conversation.getName();
        }
        if (!conversation.getMobileNumber().trim().isEmpty()) {
            return conversation.getMobileNumber();
        }
        return conversation.getJid();
    }

    private void funSetSelection(ViewHolder holder, String jid) {
        if (selectedJidList.isEmpty()) {
            holder.imgSelection.setVisibility(View.GONE);
            holder.rlMain.setSelected(false);
            holder.rlMain.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        } else {
            boolean isSelected = selectedJidList.contains(jid);
            holder.imgSelection.setVisibility(View.VISIBLE);
            holder.imgSelection.setImageResource(isSelected ? R.drawable.ic_red_checked : R.drawable.ic_new_unchecked);
            holder.rlMain.setSelected(isSelected);
            holder.rlMain.setBackgroundColor(ContextCompat.getColor(context,
                    isSelected ? R.color.multiMsgSelectionColor : android.R.color.transparent));
        }
    }

    /**
     * A typing text replaces the last message and is shown in the theme color. Otherwise the last
     * message is previewed like in a notification, with the delivery tick for messages I sent.
     */
    private void funSetLastMessage(ViewHolder holder, RealmConversation conversation) {
        String typingMessage = conversation.getTypingMessage();
        if (typingMessage != null && !typingMessage.isEmpty()) {
            holder.tvLastMsg.setText(typingMessage);
            holder.tvLastMsg.setTextColor(ContextCompat.getColor(context, R.color.newThemeColor));
            holder.imgMsgStatus.setVisibility(View.GONE);
        } else {
            holder.tvLastMsg.setTextColor(ContextCompat.getColor(context, R.color.gray));
            RealmMessage lastMessage = conversation.getRealmMessage();
            if (DBUtils.checkRealmObjectValid(lastMessage)) {
                holder.tvLastMsg.setText(funGetMessagePreview(lastMessage));
                funSetMessageStatus(holder.imgMsgStatus, lastMessage);
            } else {
                holder.tvLastMsg.setText("");
                holder.imgMsgStatus.setVisibility(View.GONE);
            }
        }

        long lastMessageTime = conversation.getLastMessageTime();
        holder.tvTime.setText(lastMessageTime > 0 ? DateTimeUtils.getFormattedDate(lastMessageTime) : "");
    }

    private String funGetMessagePreview(RealmMessage message) {
        if (message.getBubbleType() == BubbleType.MSG_DELETE || message.getBubbleType() == BubbleType.MSG_DELETED) {
            return context.getResources().getString(R.string.this_message_was_deleted);
        }
        return NotificationUtils.getNotificationMessage(message);
    }

    /**
     * Only outgoing messages get a tick: single for sent, double for delivered, the read tick for
     * read, and the clock for anything still waiting.
     */
    private void funSetMessageStatus(ImageView imgMsgStatus, RealmMessage message) {
        if (message.getMessageDirection() != MessageDirection.OUT
                || message.getBubbleType() == BubbleType.MSG_DELETE) {
            imgMsgStatus.setVisibility(View.GONE);
            return;
        }
        imgMsgStatus.setVisibility(View.VISIBLE);
        switch (message.getMessageStatus()) {
            case ChatMessageStatus.SENT:
                imgMsgStatus.setImageResource(R.drawable.ic_single_tick);
                break;
            case ChatMessageStatus.DELIVERED:
                imgMsgStatus.setImageResource(R.drawable.ic_deliver_tick);
                break;
            case ChatMessageStatus.READ:
            case ChatMessageStatus.HIDDEN:
                imgMsgStatus.setImageResource(R.drawable.ic_read_tick);
                break;
            default:
                imgMsgStatus.setImageResource(R.drawable.ic_pending_tick);
                break;
        }
    }

    /**
     * Counts above 99 are capped, so 150 shows "99+". A zero count hides the badge.
     */
    private void funSetUnreadCount(TextView tvUnreadCount, int unreadCount) {
        if (unreadCount > 0) {
            tvUnreadCount.setVisibility(View.VISIBLE);
            tvUnreadCount.setText(unreadCount > MAX_UNREAD_SHOWN
                    ? context.getResources().getString(R.string.txt_unread_count_max) : String.valueOf(unreadCount));
            tvUnreadCount.setBackground(ChatUtils.setBackgoundBorder(0, 50,
                    ContextCompat.getColor(context, R.color.newThemeColor), ContextCompat.getColor(context, R.color.newThemeColor)));
        } else {
            tvUnreadCount.setVisibility(View.GONE);
        }
    }

    private void funSetImage(String image, ImageView img) {
        if (image != null && !image.isEmpty()) {
            // A null or empty avatar shows the placeholder without a circle crop.
            Glide.with(SocialChainApp.getInstance()).load(image)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.ic_error_new_dm)
                    .apply(RequestOptions.circleCropTransform())
                    .into(img);
        } else {
            Glide.with(SocialChainApp.getInstance()).load(R.drawable.ic_error_new_dm).into(img);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rlMain;
        ImageView img, imgSelection, imgMsgStatus, imgMute, imgPin;
        TextView tvName, tvTime, tvLastMsg, tvUnreadCount;

        ViewHolder(View v) {
            super(v);
            rlMain = v.findViewById(R.id.rlMain);
            img = v.findViewById(R.id.img);
            imgSelection = v.findViewById(R.id.imgSelection);
            imgMsgStatus = v.findViewById(R.id.imgMsgStatus);
            imgMute = v.findViewById(R.id.imgMute);
            imgPin = v.findViewById(R.id.imgPin);
            tvName = v.findViewById(R.id.tvName);
            tvTime = v.findViewById(R.id.tvTime);
            tvLastMsg = v.findViewById(R.id.tvLastMsg);
            tvUnreadCount = v.findViewById(R.id.tvUnreadCount);
        }
    }
}
