/*
 * Lists circle conversations, each row showing a name, a photo or coloured initial, a sub-circle
 * count or typing text, and pin and mute icons. conversationType is set once at construction and
 * decides whether the privacy icon and unread badge appear: types 1 and 2 show them and type 3
 * hides both. Every row uses layout_new_circle_item, because getItemViewType(int) returns that
 * layout id and onCreateViewHolder inflates whatever id it is given. Taps and long-presses are
 * forwarded to OnItemLongClick with the bound conversation.
 */
package go.socialchains.app.chat.chatarea.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import go.socialchains.app.R;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.helper.ChatUtils;

import java.util.List;

public class HierarchyCircleAdapter extends RecyclerView.Adapter<HierarchyCircleAdapter.ViewHolder> {
    /**
     * Initial backgrounds cycle by position modulo 7. For example, position 9 uses index 2,
     * emptydpcolor3.
     */
    private final int[] backgroundColors = {R.color.emptydpcolor1, R.color.emptydpcolor2,
            R.color.emptydpcolor3, R.color.emptydpcolor4, R.color.emptydpcolor5, R.color.emptydpcolor6, R.color.emptydpcolor7};
    private Context context;
    private List<RealmConversation> data;
    private OnItemLongClick onItemLongClick;
    private int conversationType;

    public HierarchyCircleAdapter(Context context, int conversationType, List<RealmConversation> data, OnItemLongClick onItemLongClick) {
        this.conversationType = conversationType;
        this.context = context;
        this.data = data;
        this.onItemLongClick = onItemLongClick;
    }

    /**
     * viewType here is a layout resource id, taken from getItemViewType(int).
     */
    @Override
    public HierarchyCircleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewItem = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new HierarchyCircleAdapter.ViewHolder(viewItem);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private int getItemViewType() {
        switch (conversationType) {
            case 1:
                //I am Member
                return R.layout.layout_circle_as_member;
            case 2:
            case 3:
                //I am admin
                return R.layout.layout_circle_as_admin;
            default:
                return 0;
        }
    }

    @Override
    public void onBindViewHolder(HierarchyCircleAdapter.ViewHolder holder, int position) {
        int bgColor = ContextCompat.getColor(context, backgroundColors[(position % backgroundColors.length)]);
        RealmConversation realmConversation = data.get(position);
        // A stale or deleted Realm object skips binding entirely, so a recycled row keeps its
        // previous contents and listeners.
        if (DBUtils.checkRealmObjectValid(realmConversation)) {
            // A non-empty typing message replaces the circle count and is drawn in the theme
            // colour. The count text is restored with the default tab text colour.
            if (realmConversation.getTypingMessage().isEmpty()) {
                holder.tvTotalSubCircle.setText("Total Circles " + realmConversation.getTotalSubCircleCount());
                holder.tvTotalSubCircle.setTextColor(ContextCompat.getColor(context, android.R.color.tab_indicator_text));
            } else {
                holder.tvTotalSubCircle.setText(realmConversation.getTypingMessage());
                holder.tvTotalSubCircle.setTextColor(ContextCompat.getColor(context, R.color.newThemeColor));
            }
            // With no avatar the photo is made invisible rather than gone, which keeps its space
            // in the layout. The first character of the name is drawn on the cycled background
            // colour instead.
            if (realmConversation.getAvatar().isEmpty()) {
                holder.imgProfile.setVisibility(View.INVISIBLE);
                holder.tvFirstLatter.setVisibility(View.VISIBLE);
                holder.tvFirstLatter.setBackground(ChatUtils.setCircleBackgroundBorder(0, bgColor));
                holder.tvFirstLatter.setText(funGetLatterText(realmConversation.getName()));
            } else {
                holder.imgProfile.setVisibility(View.VISIBLE);
                holder.tvFirstLatter.setVisibility(View.GONE);
                ChatUtils.setProfileImageBannerNewUI(holder.imgProfile, realmConversation.getAvatar(), realmConversation.getConversationType());
            }
            holder.tvName.setText(realmConversation.getName());
            // Boolean.TRUE.equals treats a null flag the same as false.
            holder.imgPin.setVisibility(Boolean.TRUE.equals(realmConversation.isPinConversation()) ? View.VISIBLE : View.GONE);
            holder.imgMute.setVisibility(Boolean.TRUE.equals(realmConversation.getMuteConversation()) ? View.VISIBLE : View.GONE);

            holder.llItemClick.setOnClickListener(view -> {
                onItemLongClick.onItemClick(realmConversation);
            });

            // Returning false leaves the long press unconsumed, so when the finger lifts the view
            // also fires its normal click, and onItemClick runs after onItemLongClick.
            holder.llItemClick.setOnLongClickListener(v -> {
                onItemLongClick.onItemLongClick(realmConversation, holder.tvName);
                return false;
            });
            switch (conversationType) {
                case 1:
                    // I am member
                    holder.imgPrivacy.setVisibility(realmConversation.getPrivacy().equals("2") ? View.VISIBLE : View.GONE);
                    holder.tvUnreadCount.setVisibility(realmConversation.getUnreadCount() != 0 ? View.VISIBLE : View.GONE);
                    // Counts over 99 are capped in the text. For example, 150 shows "99+" and 7
                    // shows "7". A count of 0 hides the badge.
                    holder.tvUnreadCount.setText(realmConversation.getUnreadCount() > 99 ? "99+" : "" + realmConversation.getUnreadCount());
                    break;
                case 2:
                    // I am admin
                    holder.imgPrivacy.setVisibility(realmConversation.getPrivacy().equals("2") ? View.VISIBLE : View.GONE);
                    holder.tvUnreadCount.setVisibility(realmConversation.getUnreadCount() != 0 ? View.VISIBLE : View.GONE);
                    holder.tvUnreadCount.setText(realmConversation.getUnreadCount() > 99 ? "99+" : "" + realmConversation.getUnreadCount());
                    break;
                // Type 3 hides both the badge and the privacy icon, whatever the conversation's
                // values are.
                case 3:
                    holder.tvUnreadCount.setVisibility(View.GONE);
                    holder.imgPrivacy.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Emptiness is tested on the trimmed name, but the character is taken from the untrimmed one.
     * A blank name gives an empty initial.
     */
    private String funGetLatterText(String name) {
        return name.trim().isEmpty() ? "" : name.substring(0, 1);
    }

    private String funGetSubCircleCount(int count) {
        return count == 0 ? context.getResources().getString(R.string.txtNoFurtherCircles) : "Total circles inside " + count;
    }

    /**
     * Keeps the caller's list reference and redraws every row.
     */
    public void updateList(List<RealmConversation> listMyHierarchyCircle) {
        this.data = listMyHierarchyCircle;
        notifyDataSetChanged();
    }

    /**
     * Every position reports the same layout id, which onCreateViewHolder inflates directly.
     */
    @Override
    public int getItemViewType(int position) {
        return R.layout.layout_new_circle_item;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvTotalSubCircle, tvFirstLatter;
        CircleImageView imgProfile;
        ImageView imgPrivacy, imgPin, imgMute;
        TextView tvUnreadCount;
        LinearLayout llItemClick;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvTotalSubCircle = itemView.findViewById(R.id.tvTotalSubCircle);
            imgProfile = itemView.findViewById(R.id.imgProfile);
            imgPrivacy = itemView.findViewById(R.id.imgPrivacy);
            tvUnreadCount = itemView.findViewById(R.id.tvUnreadCount);
            llItemClick = itemView.findViewById(R.id.llItemClick);
            imgMute = itemView.findViewById(R.id.imgMute);
            imgPin = itemView.findViewById(R.id.imgPin);
            tvFirstLatter = itemView.findViewById(R.id.tvFirstLatter);
        }
    }

    /**
     * onItemLongClick also receives the row's name view, which the host can use as an anchor.
     */
    public interface OnItemLongClick {
        void onItemClick(RealmConversation realmConversation);

        void onItemLongClick(RealmConversation realmConversation, View v);
    }
}
