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
import go.socialchains.app.chat.model.SubConversation;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.ConversationType;

import java.util.List;

/**
 * Sub-circles of the selected level in NewCircleMapActivity, as the sub-circle API returned them
 * (unread ones first). In browse mode a row shows the circle's unread badge and a tap opens it; in
 * post mode a tick shows whether the circle is a target and a tap toggles it. Either way the tap
 * is reported through OnCircleItemClick, and the activity changes the selection list, which is its
 * own and is read on every bind.
 */
public class NewCircleMapAdapter extends RecyclerView.Adapter<NewCircleMapAdapter.ViewHolder> {

    /**
     * Colors cycle by position for circles without a picture: position 9 uses index 2 (9 % 7).
     */
    private final int[] backgroundColors = {R.color.emptydpcolor1, R.color.emptydpcolor2,
            R.color.emptydpcolor3, R.color.emptydpcolor4, R.color.emptydpcolor5, R.color.emptydpcolor6, R.color.emptydpcolor7};
    private final Context context;
    private final List<String> selectedJidPostList;
    private final boolean isPostMessage;
    private final CircleMapLevelAdapter levelAdapter;
    private final OnCircleItemClick onCircleItemClick;
    private List<SubConversation> data;

    public NewCircleMapAdapter(Context context, List<SubConversation> data, List<String> selectedJidPostList,
                               boolean isPostMessage, CircleMapLevelAdapter levelAdapter, OnCircleItemClick onCircleItemClick) {
        this.context = context;
        this.data = data;
        this.selectedJidPostList = selectedJidPostList;
        this.isPostMessage = isPostMessage;
        this.levelAdapter = levelAdapter;
        this.onCircleItemClick = onCircleItemClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_circle_map_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SubConversation subConversation = data.get(position);

        holder.tvName.setText(subConversation.getName());
        holder.tvTotalSubCircle.setText(funGetSubCircleCount(subConversation.getSubCircleCount()));

        // With no picture, the first letter on a coloured circle replaces the image. INVISIBLE
        // keeps the image's space in the layout.
        if (subConversation.getImage().isEmpty()) {
            int bgColor = ContextCompat.getColor(context, backgroundColors[(position % backgroundColors.length)]);
            holder.imgProfile.setVisibility(View.INVISIBLE);
            holder.tvFirstLatter.setVisibility(View.VISIBLE);
            holder.tvFirstLatter.setBackground(ChatUtils.setCircleBackgroundBorder(0, bgColor));
            holder.tvFirstLatter.setText(funGetLatterText(subConversation.getName()));
        } else {
            holder.imgProfile.setVisibility(View.VISIBLE);
            holder.tvFirstLatter.setVisibility(View.GONE);
            // Type 2 is a circle, so the circle placeholder is used while loading.
            ChatUtils.setProfileImageBannerNewUI(holder.imgProfile, subConversation.getImage(), ConversationType.GROUP);
        }

        if (isPostMessage) {
            holder.tvUnreadCount.setVisibility(View.GONE);
            holder.imgSelect.setVisibility(View.VISIBLE);
            boolean isSelected = selectedJidPostList != null && selectedJidPostList.contains(subConversation.getJid());
            holder.imgSelect.setImageResource(isSelected ? R.drawable.ic_red_checked : R.drawable.ic_new_unchecked);
        } else {
            holder.imgSelect.setVisibility(View.GONE);
            int unreadCount = subConversation.getUnreadCount();
            holder.tvUnreadCount.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
            // Counts above 99 are capped, so 150 shows "99+".
            holder.tvUnreadCount.setText(unreadCount > 99 ? "99+" : "" + unreadCount);
            holder.tvUnreadCount.setBackground(ChatUtils.setCircleBackgroundBorder(0,
                    ContextCompat.getColor(context, R.color.newThemeColor)));
        }

        holder.llItemClick.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && onCircleItemClick != null) {
                onCircleItemClick.onCircleClick(data.get(pos).getJid(), pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * The activity passes its own list after each load, search or page; it is kept by reference.
     */
    public void updateData(List<SubConversation> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Called when the circle at pos is opened: its messages are about to be read, so its badge is
     * cleared. The level strip is refreshed along with it.
     */
    public void updateUnreadCount(String jid, int pos) {
        if (pos < 0 || pos >= getItemCount()) {
            return;
        }
        SubConversation subConversation = data.get(pos);
        if (jid != null && jid.equals(subConversation.getJid())) {
            subConversation.setUnreadCount(0);
            notifyItemChanged(pos);
            if (levelAdapter != null) {
                levelAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A count of 0 gives the no-further-circles string; 5 gives "Total circles inside 5".
     */
    private String funGetSubCircleCount(int count) {
        return count == 0 ? context.getResources().getString(R.string.txtNoFurtherCircles) : "Total circles inside " + count;
    }

    private String funGetLatterText(String name) {
        String trimmed = name.trim();
        return trimmed.isEmpty() ? "" : trimmed.substring(0, 1).toUpperCase();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llItemClick;
        CircleImageView imgProfile;
        TextView tvName, tvTotalSubCircle, tvFirstLatter, tvUnreadCount;
        ImageView imgSelect;

        ViewHolder(View itemView) {
            super(itemView);
            llItemClick = itemView.findViewById(R.id.llItemClick);
            imgProfile = itemView.findViewById(R.id.imgProfile);
            tvName = itemView.findViewById(R.id.tvName);
            tvTotalSubCircle = itemView.findViewById(R.id.tvTotalSubCircle);
            tvFirstLatter = itemView.findViewById(R.id.tvFirstLatter);
            tvUnreadCount = itemView.findViewById(R.id.tvUnreadCount);
            imgSelect = itemView.findViewById(R.id.imgSelect);
        }
    }

    public interface OnCircleItemClick {
        void onCircleClick(String jid, int pos);
    }
}
