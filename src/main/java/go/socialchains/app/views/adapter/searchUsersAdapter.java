/*
 * Lists user search results in a RecyclerView with picture, name, profession and verification
 * badge, and passes user actions back to the screen through ApiCallInterface. Tapping the options
 * icon sends the row's details to openOptionMenu, tapping the row opens the other party's profile,
 * and binding the last row asks for the next page. Each listener reads its item through
 * getAdapterPosition when tapped, so it follows the row if items move.
 */
package go.socialchains.app.views.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import go.socialchains.app.R;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.searchUsers.ResultsItem;
import go.socialchains.app.views.ApplicationNavigation;

import java.util.List;

public class searchUsersAdapter extends RecyclerView.Adapter<searchUsersAdapter.viewHolder> {

    private List<ResultsItem> usersItems;
    private Context context;
    /**
     * Shared by all rows and overwritten on each options tap; it only carries the email into
     * openOptionMenu.
     */
    private String userEmail;
    private ApiCallInterface apiCallInterface;

    public searchUsersAdapter(Context context, List<ResultsItem> usersItems, ApiCallInterface apiCallInterface) {
        this.usersItems = usersItems;
        this.context = context;
        this.apiCallInterface = apiCallInterface;
    }

    @Override
    public viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.search_users_list_item, parent, false);
        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(final viewHolder holder, int position) {
        // A non-empty picture URL is trimmed and circle-cropped, with the default avatar as
        // placeholder. Otherwise the default drawable is loaded through Glide without cropping,
        // which also replaces any pending load in this recycled view.
        if (usersItems.get(position).getProfilepic() != null && !usersItems.get(position).getProfilepic().isEmpty()) {

            Glide.with(context).load(usersItems.get(position).getProfilepic().trim())
                    .placeholder(R.drawable.ic_user_pic_new).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);

        } else {

            Glide.with(context).load(R.drawable.ic_user_pic_new).into(holder.profilePic);

        }
        // Null or empty values set empty text, so a recycled row does not keep the previous user's
        // name or profession.
        if (usersItems.get(position).getName() != null && !usersItems.get(position).getName().isEmpty()) {
            holder.userName.setText(usersItems.get(position).getName());
        } else {
            holder.userName.setText("");
        }
        if (usersItems.get(position).getProfession() != null && !usersItems.get(position).getProfession().isEmpty()) {
            holder.profession.setText(usersItems.get(position).getProfession());
        } else {
            holder.profession.setText("");
        }
        // A null or empty email and a null picture are both passed on as empty strings, and the
        // picture is trimmed as it is for display.
        holder.menuOptions.setOnClickListener(v -> {
            if (usersItems.get(holder.getAdapterPosition()).getEmail() != null && !usersItems.get(holder.getAdapterPosition()).getEmail().isEmpty()) {
                userEmail = usersItems.get(holder.getAdapterPosition()).getEmail();
            } else {
                userEmail = "";
            }
            String profilePic = usersItems.get(holder.getAdapterPosition()).getProfilepic();
            apiCallInterface.openOptionMenu(v, usersItems.get(holder.getAdapterPosition()).getName(), profilePic != null ? profilePic.trim() : "", userEmail, usersItems.get(holder.getAdapterPosition()
                    ).getStatus(), holder.getAdapterPosition(), usersItems.get(holder.getAdapterPosition()
                    ).getConnectedStatus());
        });
        holder.itemView.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("name", usersItems.get(holder.getAdapterPosition()).getName());
            bundle.putString("profilepic", usersItems.get(holder.getAdapterPosition()).getProfilepic());
            bundle.putString("profession", usersItems.get(holder.getAdapterPosition()).getProfession());
            bundle.putString("email", usersItems.get(holder.getAdapterPosition()).getEmail());
            bundle.putString("phone", usersItems.get(holder.getAdapterPosition()).getPhone());
            bundle.putStringArray("interests", usersItems.get(holder.getAdapterPosition()).getInterests());
            bundle.putString("country", usersItems.get(holder.getAdapterPosition()).getCountry());
            bundle.putString("address", usersItems.get(holder.getAdapterPosition()).getAddress());
            bundle.putString("city", usersItems.get(holder.getAdapterPosition()).getCity());
            bundle.putString("state", usersItems.get(holder.getAdapterPosition()).getState());
            bundle.putString("dob", usersItems.get(holder.getAdapterPosition()).getDateOfBirth());
            bundle.putString("relationship", usersItems.get(holder.getAdapterPosition()).getRelationshipStatus());
            bundle.putStringArray("education", usersItems.get(holder.getAdapterPosition()).getEducation());
            bundle.putStringArray("sports", usersItems.get(holder.getAdapterPosition()).getSports());
            bundle.putString("political_intetrests", usersItems.get(holder.getAdapterPosition()).getPoliticalInterests());
            bundle.putString("skills", usersItems.get(holder.getAdapterPosition()).getSkill());
            bundle.putString("experience", usersItems.get(holder.getAdapterPosition()).getExperience());
            bundle.putString("income", usersItems.get(holder.getAdapterPosition()).getIncome());
            String recieverId;
            // Opens the other party's profile: connected when actor equals the signed-in user's
            // meProfileId, actor otherwise. Example: actor 7, meProfileId 7 and connected 15 open
            // 15, while actor 7 with meProfileId 3 opens 7.
            if (String.valueOf(usersItems.get(holder.getAdapterPosition()).getActor()).equals(SecurePrefsManager.Companion.getInstance(context).getString("meProfileId"))) {
                Log.i("connections", "me profile check passed");
                recieverId = String.valueOf(usersItems.get(holder.getAdapterPosition()).getConnected());
            } else {
                recieverId = String.valueOf(usersItems.get(holder.getAdapterPosition()).getActor());
            }
            Log.i("connections", "receiver uid"+recieverId);
            ApplicationNavigation.getInstance().showProfileByUserId(context, recieverId);
        });
        // Binding the last position requests more results; the call carries no URL and repeats
        // each time the last row is bound again.
        if (!usersItems.isEmpty() && position >= usersItems.size() - 1) {
            apiCallInterface.callFeedPaginationApi();
        }

        setProfileTickMark(holder._ivAvatartickmark,usersItems.get(position).getUserProfile());
    }

    @Override
    public int getItemCount() {
        return usersItems.size();
    }

    /**
     * Holds one row's views; the badge view is found by id and may be null, which
     * setProfileTickMark checks.
     */
    public class viewHolder extends RecyclerView.ViewHolder {
        ImageView profilePic,_ivAvatartickmark;
        TextView userName;
        TextView profession;
        ImageView menuOptions;

        public viewHolder(View view) {
            super(view);
            profilePic = view.findViewById(R.id.userIcon);
            _ivAvatartickmark = view.findViewById(R.id._ivAvatartickmark);
            profession = view.findViewById(R.id.profession);
            userName = view.findViewById(R.id.userName);
            menuOptions = view.findViewById(R.id.menuOptions);
        }
    }

    public interface ApiCallInterface {
        /**
         * position is the adapter position at tap time, and connected_status receives the item's
         * getConnectedStatus.
         */
        void openOptionMenu(View view, String userName, String profilePic, String userEmail, String status, int position, String connected_status);

        void callFeedPaginationApi();
    }
    /**
     * Shows the basic badge for "basic" and the fully verified badge for "completed", and hides
     * the view otherwise. A null profile value throws inside the try, and the catch hides the
     * badge.
     */
    public void setProfileTickMark(ImageView _ivAvatartickmark, String userProfile) {
        try {
            if (_ivAvatartickmark != null) {
                if (userProfile.equals("basic")) {
                    _ivAvatartickmark.setImageResource(R.drawable.ic_basic_user_badge_new_latest);
                    _ivAvatartickmark.setVisibility(View.VISIBLE);
                } else if (userProfile.equals("completed")) {
                    _ivAvatartickmark.setImageResource(R.drawable.ic_fully_verified_user_badge_new_latest);
                    _ivAvatartickmark.setVisibility(View.VISIBLE);
                } else {
                    _ivAvatartickmark.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            _ivAvatartickmark.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

}
