/*
 * Shows the members of a group conversation as rows in a RecyclerView. Each row shows the member's
 * name, or "You" for the signed-in user, and a circular avatar. It then shows either an admin
 * label or a verification badge. The label wording for the owner depends on the viewer's level in
 * conversationMain, the group's own conversation. Taps go to OnMemberClick. Tapping your own row
 * does nothing, tapping the owner's row calls clickOnChiefAdmin, and tapping any other member
 * calls addAdmin with that member's role flags.
 */
package go.socialchains.app.chat.chatarea.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.db.groupMember.RealmGroupMember;
import go.socialchains.app.chat.realm.utils.DBUtils;

import java.util.List;

public class GroupMembersAdapter extends RecyclerView.Adapter<GroupMembersAdapter.ViewHolder> {
    /**
     * Rows in display order. Each entry must carry a conversation, because binding reads its jid
     * and avatar without a null check.
     */
    private List<RealmGroupMember> list;
    private Context context;
    private OnMemberClick onMemberClick;
    /**
     * The group's own conversation. Only getMyLevel is read from it, to choose how the owner's
     * label is worded.
     */
    private RealmConversation conversationMain;

    public GroupMembersAdapter(Context context, List<RealmGroupMember> data, RealmConversation conversationMain, OnMemberClick onMemberClick) {
        this.list = data;
        this.context = context;
        this.onMemberClick = onMemberClick;
        this.conversationMain = conversationMain;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewItem = LayoutInflater.from(context).inflate(R.layout.layout_group_member, parent, false);
        return new ViewHolder(viewItem);
    }

    /**
     * Keeps the caller's list reference and redraws every row, because no per-item change is
     * reported.
     */
    public void updateData(List<RealmGroupMember> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * A null or empty avatar shows the fallback drawable without cropping. A URL loads with the
     * same drawable as placeholder and is cropped to a circle. Glide is bound to the application
     * instance, so the load follows the app's lifecycle rather than the screen's.
     */
    private void funDisplayAvatar(String avatar, ImageView img) {
        if (avatar == null || avatar.isEmpty()) {
            Glide.with(SocialChainApp.getInstance()).load(R.drawable.ic_error_new_dm).into(img);
        } else {
            Glide.with(SocialChainApp.getInstance()).load(avatar).placeholder(R.drawable.ic_error_new_dm).apply(RequestOptions.circleCropTransform()).into(img);
        }
    }

    /**
     * The signed-in user's row is found by comparing the conversation jid with
     * SocialChainApp.getUserName().
     */
    private String funGetMemberName(RealmConversation conversation) {
        return conversation.getJid().equals(SocialChainApp.getUserName()) ? "You" : conversation.getName();
    }

    private boolean funIsAdminOrOwner(RealmGroupMember realmGroupMember) {
        return realmGroupMember != null && ((realmGroupMember.isAdmin() || realmGroupMember.getOwner()));
    }

    /**
     * Owner rows read "chief admin" only when conversationMain is still valid and my level is 0.
     * For any other level, or a stale conversation, they read "executive admin". Every non-owner
     * gets the plain admin text.
     */
    private void funSetAdminText(RealmGroupMember realmGroupMember, TextView tvAdmin) {
        if (realmGroupMember != null && realmGroupMember.getOwner()) {
            if (DBUtils.checkRealmObjectValid(conversationMain)) {
                if(conversationMain.getMyLevel() == 0){
                    tvAdmin.setText(this.context.getResources().getString(R.string.txtChiefAdmin));
                }else{
                    tvAdmin.setText(this.context.getResources().getString(R.string.txtExecutiveAdmin));
                }
            } else {
                tvAdmin.setText(this.context.getResources().getString(R.string.txtExecutiveAdmin));
            }
        } else {
            tvAdmin.setText(this.context.getResources().getString(R.string.txtAdmin));
        }
    }

    /**
     * The profile value is matched ignoring case: "completed" gives the fully verified text and
     * colour, and "basic" gives the basic one. For any other value the text and colour are left as
     * they were. A null member hides the view.
     */
    private void funSetUserStatus(TextView tvUserStatus, RealmGroupMember realmGroupMember) {
        if (realmGroupMember != null) {
            tvUserStatus.setVisibility(View.VISIBLE);
            if (realmGroupMember.getUserProfile().equalsIgnoreCase("completed")) {
                tvUserStatus.setText(this.context.getResources().getString(R.string.statusFullyVerified));
                tvUserStatus.setTextColor(ContextCompat.getColor(context, R.color.fullyVerifyText));
            } else if (realmGroupMember.getUserProfile().equalsIgnoreCase("basic")) {
                tvUserStatus.setText(this.context.getResources().getString(R.string.statusBasicVerified));
                tvUserStatus.setTextColor(ContextCompat.getColor(context, R.color.basicVerifyText));
            }
        } else {
            tvUserStatus.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The same member object is passed to the label, status and click handling below.
        final RealmGroupMember realmGroupMember = list.get(position);
        final RealmConversation realmConversation = list.get(position).getRealmConversation();
        holder.tvMemberName.setText(funGetMemberName(realmConversation));
        funDisplayAvatar(realmConversation.getAvatar(), holder.img);
        // The profile status view is never shown by this adapter.
        holder.tvProfileStatus.setVisibility(View.GONE);
        // Admins and owners get the role label instead of a verification badge, so only one of the
        // two views is visible on a row.
        if (funIsAdminOrOwner(realmGroupMember)) {
            holder.tvAdmin.setVisibility(View.VISIBLE);
            holder.tvUserStatus.setVisibility(View.GONE);
        } else {
            holder.tvAdmin.setVisibility(View.GONE);
            funSetUserStatus(holder.tvUserStatus, realmGroupMember);
        }
        // The label text is set on every bind, but it only shows when the branch above made
        // tvAdmin visible.
        funSetAdminText(realmGroupMember, holder.tvAdmin);
        // The listener is replaced on every bind, so a recycled row always acts on the member
        // currently bound to it.
        holder.itemView.setOnClickListener(view -> funClickItem(realmConversation, realmGroupMember));
    }

    /**
     * Nothing happens if either object is missing. Your own row is ignored even if you are the
     * owner. An owner row calls clickOnChiefAdmin, and every other row calls addAdmin, which also
     * receives the moderator and default-admin flags.
     */
    private void funClickItem(RealmConversation conversation, RealmGroupMember realmGroupMember) {
        if (conversation != null && realmGroupMember != null) {
            if (conversation.getJid().equals(SocialChainApp.getUserName()) || realmGroupMember.getOwner()) {
                if (!conversation.getJid().equals(SocialChainApp.getUserName())) {
                    onMemberClick.clickOnChiefAdmin(conversation.getName(), conversation.getJid(), realmGroupMember.getUserId(), realmGroupMember.isAdmin(), realmGroupMember.getOwner());
                }
            } else {
                onMemberClick.addAdmin(conversation.getName(), conversation.getJid(), realmGroupMember.getUserId(), realmGroupMember.isAdmin(), realmGroupMember.getOwner(), realmGroupMember.getModerator(), realmGroupMember.getDefaultAdmin());
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvMemberName, tvAdmin, tvProfileStatus, tvUserStatus;
        ImageView img;

        ViewHolder(View itemView) {
            super(itemView);
            tvMemberName = itemView.findViewById(R.id.tvMemberName);
            tvAdmin = itemView.findViewById(R.id.tvAdmin);
            img = itemView.findViewById(R.id.img);
            tvProfileStatus = itemView.findViewById(R.id.tvProfileStatus);
            tvUserStatus = itemView.findViewById(R.id.tvUserStatus);
            // The theme's selectableItemBackground is resolved through the application theme and
            // applied as the row background, which gives rows the standard touch feedback.
            TypedValue typedValue = new TypedValue();
            SocialChainApp.getInstance().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
            itemView.setBackgroundResource(typedValue.resourceId);
        }
    }

    /**
     * Callbacks receive the member's name, jid, user id and role flags, so the host can act
     * without looking the member up again.
     */
    public interface OnMemberClick {

        void addAdmin(String name, String jid, String realmUserModelId, Boolean isAdmin, Boolean isOwner, Boolean isModerator, Boolean isDefaultAdmin);

        void clickOnChiefAdmin(String name, String jid, String realmUserModelId, Boolean isAdmin, Boolean isOwner);
    }
}
