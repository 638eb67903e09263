package go.socialchains.app.chat.chatarea.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.utilschat.NotificationUtils;
import go.socialchains.app.helper.BubbleType;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.ConversationType;
import go.socialchains.app.helper.DateTimeUtils;
import go.socialchains.app.helper.MessageDirection;
import go.socialchains.app.helper.RoleType;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

/**
 * The circle tab's flat lists: circles (conversationType 2) or broadcasts (3), backed by a live
 * Realm collection. A circle row shows its picture (or first letter), name, privacy mark, my role,
 * the last message with its sender, time, unread count, pin and mute. A broadcast row shows the
 * number of recipients while it has no message yet.
 * <p>
 * title is the name of the list (for example "My Circle" or "My Broadcast") and is read out with
 * each row by accessibility services.
 */
public class CircleAndBrdAdapter extends RealmRecyclerViewAdapter<RealmConversation, CircleAndBrdAdapter.ViewHolder> {

    private static final int MAX_UNREAD_SHOWN = 99;

    /**
     * Colors for the first-letter avatar cycle by position: position 9 uses index 2 (9 % 7).
     */
    private final int[] backgroundColors = {R.color.emptydpcolor1, R.color.emptydpcolor2,
            R.color.emptydpcolor3, R.color.emptydpcolor4, R.color.emptydpcolor5, R.color.emptydpcolor6, R.color.emptydpcolor7};

    private final Context context;
    private final int type;
    private final String title;
    private final OnItemLongClick onItemLongClick;

    /**
     * type 3 shows the rows as broadcasts; any other value as circles. The base adapter refreshes
     * itself when the Realm collection changes.
     */
    public CircleAndBrdAdapter(Context context, int type, String title, OrderedRealmCollection<RealmConversation> data,
                               OnItemLongClick onItemLongClick) {
        super(data, true);
        this.context = context;
        this.type = type;
        this.title = title != null ? title : "";
        this.onItemLongClick = onItemLongClick;
    }

    private boolean isBroadcastList() {
        return type == ConversationType.BROADCAST;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_circle_brd_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RealmConversation conversation = getItem(position);
        // A row whose Realm object is no longer valid is left unbound; the collection's change
        // rebinds the list right after.
        if (!DBUtils.checkRealmObjectValid(conversation)) {
            return;
        }
        boolean isBroadcast = isBroadcastList() || conversation.getConversationType() == ConversationType.BROADCAST;

        holder.tvName.setText(conversation.getName());
        funSetAvatar(holder, conversation, isBroadcast, position);
        funSetLastMessage(holder, conversation, isBroadcast);
        funSetUnreadCount(holder.tvUnreadCount, conversation.getUnreadCount());

        // Privacy "2" marks a private circle. Broadcasts have neither privacy nor roles.
        holder.imgPrivacy.setVisibility(!isBroadcast && "2".equals(conversation.getPrivacy()) ? View.VISIBLE : View.GONE);
        funSetRole(holder.tvRole, conversation, isBroadcast);

        // Boolean.TRUE.equals treats a null flag as false.
        holder.imgPin.setVisibility(Boolean.TRUE.equals(conversation.isPinConversation()) ? View.VISIBLE : View.GONE);
        holder.imgMute.setVisibility(Boolean.TRUE.equals(conversation.getMuteConversation()) ? View.VISIBLE : View.GONE);

        holder.llItemClick.setContentDescription(title.isEmpty() ? conversation.getName() : title + ", " + conversation.getName());
        holder.llItemClick.setOnClickListener(view -> onItemLongClick.onItemClick(conversation));
        // The long press is consumed, so the release does not also open the conversation. The
        // name view anchors the popup menu.
        holder.llItemClick.setOnLongClickListener(v -> {
            onItemLongClick.onItemLongClick(conversation, holder.tvName);
            return true;
        });
    }

    /**
     * Without a picture a circle shows its first letter on a colored disc; a broadcast shows the
     * broadcast placeholder.
     */
    private void funSetAvatar(ViewHolder holder, RealmConversation conversation, boolean isBroadcast, int position) {
        if (isBroadcast) {
            holder.imgProfile.setVisibility(View.VISIBLE);
            holder.tvFirstLatter.setVisibility(View.GONE);
            ChatUtils.setProfileImageBroadcastNewUI(holder.imgProfile, conversation.getAvatar());
        } else if (conversation.getAvatar().isEmpty() && !conversation.getName().trim().isEmpty()) {
            int bgColor = ContextCompat.getColor(context, backgroundColors[(position % backgroundColors.length)]);
            // INVISIBLE keeps the image's space in the layout.
            holder.imgProfile.setVisibility(View.INVISIBLE);
            holder.tvFirstLatter.setVisibility(View.VISIBLE);
            holder.tvFirstLatter.setBackground(ChatUtils.setCircleBackgroundBorder(0, bgColor));
            holder.tvFirstLatter.setText(conversation.getName().trim().substring(0, 1));
        } else {
            holder.imgProfile.setVisibility(View.VISIBLE);
            holder.tvFirstLatter.setVisibility(View.GONE);
            ChatUtils.setProfileImageBannerNewUI(holder.imgProfile, conversation.getAvatar(), conversation.getConversationType());
        }
    }

    /**
     * A typing text replaces the last message and is shown in the theme color. A circle message
     * is prefixed with its sender ("You" for mine); info messages are shown as they are. Without
     * any message a broadcast shows its number of recipients and a circle its member count.
     */
    private void funSetLastMessage(ViewHolder holder, RealmConversation conversation, boolean isBroadcast) {
        String typingMessage = conversation.getTypingMessage();
        RealmMessage lastMessage = conversation.getRealmMessage();
        if (typingMessage != null && !typingMessage.isEmpty()) {
            holder.tvLastMsg.setText(typingMessage);
            holder.tvLastMsg.setTextColor(ContextCompat.getColor(context, R.color.newThemeColor));
        } else {
            holder.tvLastMsg.setTextColor(ContextCompat.getColor(context, R.color.gray));
            if (DBUtils.checkRealmObjectValid(lastMessage)) {
                holder.tvLastMsg.setText(funGetMessagePreview(lastMessage, isBroadcast));
            } else if (isBroadcast) {
                holder.tvLastMsg.setText(context.getResources().getString(R.string.txt_recipients_count, conversation.getGroupMemberCount()));
            } else if (conversation.getGroupMemberCount() > 0) {
                holder.tvLastMsg.setText(context.getResources().getString(R.string.txt_members_count, conversation.getGroupMemberCount()));
            } else {
                holder.tvLastMsg.setText("");
            }
        }
        long lastMessageTime = conversation.getLastMessageTime();
        holder.tvTime.setText(lastMessageTime > 0 ? DateTimeUtils.getFormattedDate(lastMessageTime) : "");
    }

    private String funGetMessagePreview(RealmMessage message, boolean isBroadcast) {
        String preview;
        if (message.getBubbleType() == BubbleType.MSG_DELETE || message.getBubbleType() == BubbleType.MSG_DELETED) {
            preview = context.getResources().getString(R.string.this_message_was_deleted);
        } else {
            preview = NotificationUtils.getNotificationMessage(message);
        }
        if (message.getBubbleType() == BubbleType.MSG_INFO || message.getMessageDirection() == MessageDirection.INFO) {
            return preview;
        }
        String sender;
        if (message.getMessageDirection() == MessageDirection.OUT
                || message.getSenderJid().equals(SocialChainApp.getUserName())) {
            sender = context.getResources().getString(R.string.txt_you);
        } else {
            sender = message.getSenderName();
        }
        // Broadcasts only carry my own messages, so the sender is left out there.
        if (isBroadcast || sender == null || sender.trim().isEmpty()) {
            return preview;
        }
        return sender + ": " + preview;
    }

    /**
     * My role in the circle: chief or executive admin (10), admin (20) or moderator (30). Members,
     * an unset role (0) and broadcasts show nothing.
     */
    private void funSetRole(TextView tvRole, RealmConversation conversation, boolean isBroadcast) {
        int textRes = 0;
        if (!isBroadcast && Boolean.TRUE.equals(conversation.getExistInCircle())) {
            switch (conversation.getRole()) {
                case RoleType.ROLE_SUPER_ADMIN:
                    // The owner of a sub-circle of a hierarchy is its executive admin.
                    textRes = conversation.getMyLevel() == 0 ? R.string.txtChiefAdmin : R.string.txtExecutiveAdmin;
                    break;
                case RoleType.ROLE_ADMIN:
                    textRes = R.string.txtAdmin;
                    break;
                case RoleType.ROLE_MODERATOR:
                    textRes = R.string.txt_moderator;
                    break;
                default:
                    break;
            }
        }
        if (textRes == 0) {
            tvRole.setVisibility(View.GONE);
        } else {
            tvRole.setVisibility(View.VISIBLE);
            tvRole.setText(textRes);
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

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llItemClick;
        CircleImageView imgProfile;
        ImageView imgPrivacy, imgPin, imgMute;
        TextView tvName, tvFirstLatter, tvRole, tvTime, tvLastMsg, tvUnreadCount;

        ViewHolder(View itemView) {
            super(itemView);
            llItemClick = itemView.findViewById(R.id.llItemClick);
            imgProfile = itemView.findViewById(R.id.imgProfile);
            imgPrivacy = itemView.findViewById(R.id.imgPrivacy);
            imgPin = itemView.findViewById(R.id.imgPin);
            imgMute = itemView.findViewById(R.id.imgMute);
            tvName = itemView.findViewById(R.id.tvName);
            tvFirstLatter = itemView.findViewById(R.id.tvFirstLatter);
            tvRole = itemView.findViewById(R.id.tvRole);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvLastMsg = itemView.findViewById(R.id.tvLastMsg);
            tvUnreadCount = itemView.findViewById(R.id.tvUnreadCount);
        }
    }

    /**
     * Taps and long presses on a row; CircleFragment implements it together with
     * HierarchyCircleAdapter's interface of the same shape.
     */
    public interface OnItemLongClick {
        void onItemClick(RealmConversation realmConversation);

        void onItemLongClick(RealmConversation realmConversation, View v);
    }
}
