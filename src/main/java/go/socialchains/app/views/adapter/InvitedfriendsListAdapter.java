/*
 * Binds invited-friend records to rows that show an avatar, full name, email and a status icon.
 * Glide loads the avatar with a placeholder and circle crop, skipping the memory cache while
 * caching on disk. The status icon is a green check when KYC is done and a clock otherwise. The
 * adapter holds the caller's list by reference.
 */
package go.socialchains.app.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import go.socialchains.app.R;
import go.socialchains.app.modal.inviteFriends.InvitedFriendsListResponse;

import java.util.List;

public class InvitedfriendsListAdapter extends RecyclerView.Adapter<InvitedfriendsListAdapter.ViewHolder> {

    private Context context;
    /**
     * Held by reference, so the caller must call a notify method after changing it.
     */
    private List<InvitedFriendsListResponse> invitedfriendsList;

    public InvitedfriendsListAdapter(Context ctx, List<InvitedFriendsListResponse> arrayList) {
        this.context = ctx;
        this.invitedfriendsList = arrayList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView profilePic,statusIcon;
        TextView userName, userEmail;

        public ViewHolder(View itemView) {
            super(itemView);

            this.profilePic = itemView.findViewById(R.id.profile_pic);
            this.statusIcon = itemView.findViewById(R.id.status_icon);
            this.userName = itemView.findViewById(R.id.userName);
            this.userEmail = itemView.findViewById(R.id.user_email);
        }
    }

    @Override
    public InvitedfriendsListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.invited_friends_list_item, viewGroup, false);
        return new InvitedfriendsListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InvitedfriendsListAdapter.ViewHolder viewHolder, int pos) {

        InvitedFriendsListResponse invitedFriendsListResponseObject = invitedfriendsList.get(pos);
        // skipMemoryCacheOf(true) makes each bind load again from disk or network.
        // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk, and the
        // placeholder shows while loading.
        Glide.with(context)
                .load(invitedFriendsListResponseObject.getLogo())
                .apply(RequestOptions.placeholderOf(R.drawable.default_profilepic))
                .apply(RequestOptions.circleCropTransform())
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)).into(viewHolder.profilePic);

        // Plain string concatenation turns a null part into "null", so a missing last name shows
        // as "Sam null".
        viewHolder.userName.setText(invitedFriendsListResponseObject.getFirstName()+ " "+invitedFriendsListResponseObject.getLastName());
        viewHolder.userEmail.setText(invitedFriendsListResponseObject.getEmail());
        // The KYC flag alone picks the icon, and any false value shows the clock.
        if(invitedFriendsListResponseObject.isKycDone() == true){
            Glide.with(context).load(R.drawable.ic_greencheck).into(viewHolder.statusIcon);
        } else{
            Glide.with(context).load(R.drawable.ic_clock).into(viewHolder.statusIcon);
        }

    }

    @Override
    public int getItemCount() {
        return invitedfriendsList.size();
    }
}
