package go.socialchains.app.chat.chatarea.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.db.groupMember.RealmGroupMember;
import go.socialchains.app.chat.model.GroupMemberAndConversation;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.helper.RoleType;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice list of circle members for handing over the chief admin role. The current user
 * is left out, since the role cannot be handed to oneself. One row at a time carries the check
 * mark; every tap is reported through OnMemberClick, which keeps the screen's choice.
 * <p>
 * Only members with a user profile can be chosen: tapping any other member clears the mark (the
 * screen clears its choice for them too).
 */
public class ChooseSuperAdminAdapter extends RecyclerView.Adapter<ChooseSuperAdminAdapter.ViewHolder> {

    private final Context context;
    private final RealmConversation circleConversation;
    private final OnMemberClick onMemberClick;
    private List<GroupMemberAndConversation> list = new ArrayList<>();
    /**
     * Jid of the checked member, or "" when none is checked. Kept across updateList, so a search
     * does not lose the choice.
     */
    private String selectedJid = "";

    public ChooseSuperAdminAdapter(Context context, RealmConversation circleConversation,
                                   List<GroupMemberAndConversation> data, OnMemberClick onMemberClick) {
        this.context = context;
        this.circleConversation = circleConversation;
        this.onMemberClick = onMemberClick;
        this.list = funWithoutSelf(data);
    }

    /**
     * Shows the given members, without the current user. The check mark stays on its member while
     * that member is in the new list.
     */
    public void updateList(List<GroupMemberAndConversation> data) {
        this.list = funWithoutSelf(data);
        notifyDataSetChanged();
    }

    private List<GroupMemberAndConversation> funWithoutSelf(List<GroupMemberAndConversation> data) {
        List<GroupMemberAndConversation> result = new ArrayList<>();
        if (data != null) {
            String selfJid = SocialChainApp.getUserName();
            for (GroupMemberAndConversation model : data) {
                if (model != null && model.conversation != null && model.groupMember != null
                        && !model.conversation.getJid().equalsIgnoreCase(selfJid)) {
                    result.add(model);
                }
            }
        }
        return result;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_choose_super_admin, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GroupMemberAndConversation model = list.get(position);
        RealmConversation conversation = model.conversation;
        RealmGroupMember groupMember = model.groupMember;

        holder.tvMemberName.setText(conversation.getName().isEmpty() ? conversation.getJid() : conversation.getName());
        funDisplayAvatar(conversation.getAvatar(), holder.img);
        funSetRole(holder.tvAdmin, groupMember);
        funSetUserStatus(holder.tvUserStatus, groupMember);

        boolean isSelected = !selectedJid.isEmpty() && selectedJid.equals(conversation.getJid());
        holder.imgSelection.setImageResource(isSelected ? R.drawable.ic_red_checked : R.drawable.ic_new_unchecked);

        holder.rlMain.setOnClickListener(view -> funClickItem(model));
    }

    private void funClickItem(GroupMemberAndConversation model) {
        String userProfile = model.groupMember.getUserProfile();
        selectedJid = userProfile == null || userProfile.isEmpty() ? "" : model.conversation.getJid();
        notifyDataSetChanged();
        onMemberClick.onMemberClick(model);
    }

    private void funDisplayAvatar(String avatar, ImageView img) {
        if (avatar == null || avatar.isEmpty()) {
            Glide.with(SocialChainApp.getInstance()).load(R.drawable.ic_error_new_dm).into(img);
        } else {
            Glide.with(SocialChainApp.getInstance()).load(avatar).placeholder(R.drawable.ic_error_new_dm)
                    .apply(RequestOptions.circleCropTransform()).into(img);
        }
    }

    /**
     * Owners are labelled chief admin in a top-level circle (level 0) and executive admin in a
     * sub-circle; admins (role 20 or the admin flag) are labelled admin. Others have no label.
     */
    private void funSetRole(TextView tvAdmin, RealmGroupMember groupMember) {
        if (Boolean.TRUE.equals(groupMember.getOwner()) || groupMember.getUserRole() == RoleType.ROLE_SUPER_ADMIN) {
            boolean isTopLevel = !DBUtils.checkRealmObjectValid(circleConversation) || circleConversation.getMyLevel() == 0;
            tvAdmin.setText(context.getResources().getString(isTopLevel ? R.string.txtChiefAdmin : R.string.txtExecutiveAdmin));
            tvAdmin.setVisibility(View.VISIBLE);
        } else if (Boolean.TRUE.equals(groupMember.isAdmin()) || groupMember.getUserRole() == RoleType.ROLE_ADMIN) {
            tvAdmin.setText(context.getResources().getString(R.string.txtAdmin));
            tvAdmin.setVisibility(View.VISIBLE);
        } else {
            tvAdmin.setVisibility(View.GONE);
        }
    }

    /**
     * "completed" and "basic" (any case) get their verification label; any other value hides it.
     */
    private void funSetUserStatus(TextView tvUserStatus, RealmGroupMember groupMember) {
        String userProfile = groupMember.getUserProfile() != null ? groupMember.getUserProfile() : "";
        if (userProfile.equalsIgnoreCase("completed")) {
            tvUserStatus.setVisibility(View.VISIBLE);
            tvUserStatus.setText(context.getResources().getString(R.string.statusFullyVerified));
            tvUserStatus.setTextColor(ContextCompat.getColor(context, R.color.fullyVerifyText));
        } else if (userProfile.equalsIgnoreCase("basic")) {
            tvUserStatus.setVisibility(View.VISIBLE);
            tvUserStatus.setText(context.getResources().getString(R.string.statusBasicVerified));
            tvUserStatus.setTextColor(ContextCompat.getColor(context, R.color.basicVerifyText));
        } else {
            tvUserStatus.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnMemberClick {
        void onMemberClick(GroupMemberAndConversation model);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rlMain;
        ImageView img, imgSelection;
        TextView tvMemberName, tvAdmin, tvUserStatus;

        ViewHolder(View itemView) {
            super(itemView);
            rlMain = itemView.findViewById(R.id.rlMain);
            img = itemView.findViewById(R.id.img);
            imgSelection = itemView.findViewById(R.id.imgSelection);
            tvMemberName = itemView.findViewById(R.id.tvMemberName);
            tvAdmin = itemView.findViewById(R.id.tvAdmin);
            tvUserStatus = itemView.findViewById(R.id.tvUserStatus);
        }
    }
}
