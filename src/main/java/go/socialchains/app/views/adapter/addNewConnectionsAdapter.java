/*
 * Turns a list of found users into RecyclerView rows and routes the row taps back out. Each bind
 * fills the picture, name, profession and badge, and resets every field so a recycled row carries
 * nothing from its previous user. A tap on the menu button reads the row's current entry and
 * passes its ids and texts to the screen through ApiCallInterface. A tap elsewhere opens the other
 * user's profile, and binding the last row asks the screen for more results. The list is shared
 * with the caller, which owns its contents.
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
import com.bumptech.glide.request.RequestOptions;

import go.socialchains.app.R;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.searchUsers.ResultsItem;
import go.socialchains.app.views.ApplicationNavigation;

import java.util.List;

/**
 * Binds the people found on the "add new connections" screen (picture, name, profession and
 * verification badge). The row's menu button hands the row's connection data to
 * ApiCallInterface.openOptionMenu; binding the last row asks for the next page.
 */
public class addNewConnectionsAdapter extends RecyclerView.Adapter<addNewConnectionsAdapter.viewHolder> {

    /**
     * Kept as the caller's own list, not a copy; positions from binds and clicks index straight
     * into it.
     */
    private List<ResultsItem> connectionsList;
    private Context context;
    private ApiCallInterface apiCallInterface;

    public addNewConnectionsAdapter(Context context, List<ResultsItem> connectionsList, ApiCallInterface apiCallInterface) {
        this.connectionsList = connectionsList;
        this.context = context;
        this.apiCallInterface = apiCallInterface;
    }

    @Override
    public viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.add_new_connection_list_item, parent, false);
        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(final viewHolder holder, int position) {
        ResultsItem item = connectionsList.get(position);

        // A recycled row always gets a picture, so an old one never stays behind.
        if (item.getProfilepic() != null && !item.getProfilepic().trim().isEmpty()) {
            // The URL is trimmed before loading, and the placeholder shows while it loads; a null
            // or blank URL loads the default icon instead, without the circle crop.
            Glide.with(context).load(item.getProfilepic().trim())
                    .placeholder(R.drawable.ic_user_pic_new).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
        } else {
            Glide.with(context).load(R.drawable.ic_user_pic_new).into(holder.profilePic);
        }
        holder.userName.setText(item.getName() != null ? item.getName() : "");
        // INVISIBLE keeps the profession line's space in the layout, where GONE would drop it; the
        // text is also cleared so the recycled view shows nothing old.
        if (item.getProfession() != null && !item.getProfession().isEmpty()) {
            holder.profession.setText(item.getProfession());
            holder.profession.setVisibility(View.VISIBLE);
        } else {
            holder.profession.setText("");
            holder.profession.setVisibility(View.INVISIBLE);
        }
        setProfileTickMark(holder._ivAvatartickmark, item.getUserProfile());

        holder.menuOptions.setOnClickListener(v -> {
            // The position is read at click time, not taken from the bind, because the row may
            // have moved since. NO_POSITION means the row is being removed or the data changed
            // before the next layout, so the click is ignored.
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            ResultsItem user = connectionsList.get(adapterPosition);
            // Missing text values are passed as "", so the screen can test them with isEmpty().
            String email = user.getEmail() != null ? user.getEmail() : "";
            String profilePic = user.getProfilepic() != null ? user.getProfilepic().trim() : "";
            String status = user.getStatus() != null ? user.getStatus() : "";
            String connectedStatus = user.getConnectedStatus() != null ? user.getConnectedStatus() : "";
            // The connection id is what disconnect sends as "id".
            apiCallInterface.openOptionMenu(v, user.getActor(), user.getConnected(), user.getName(), profilePic,
                    email, status, String.valueOf(user.getConnId()), adapterPosition, connectedStatus);
        });

        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            ResultsItem user = connectionsList.get(adapterPosition);
            // The row pairs two users; the profile to open is the one that is not the signed-in
            // user.
            String meProfileId = SecurePrefsManager.Companion.getInstance(context).getString("meProfileId");
            // Compared as strings: with actor 12, connected 34 and meProfileId "12", profile 34
            // opens; for any other meProfileId, including null, profile 12 opens.
            String receiverId = String.valueOf(user.getActor()).equals(meProfileId)
                    ? String.valueOf(user.getConnected()) : String.valueOf(user.getActor());
            ApplicationNavigation.getInstance().showProfileByUserId(context, receiverId);
        });

        // Runs on every bind of the last position, so a rebind of that row after scrolling calls
        // callFeedPaginationApi again; position 9 of a 10-item list triggers it.
        if (!connectionsList.isEmpty() && position >= connectionsList.size() - 1) {
            apiCallInterface.callFeedPaginationApi();
        }
    }

    @Override
    public int getItemCount() {
        return connectionsList.size();
    }

    /**
     * "basic" and "completed" show their badge; any other value (or none) hides it.
     */
    private void setProfileTickMark(ImageView tickMark, String userProfile) {
        // A row layout without the badge view gives null here, and the row is then left without a
        // badge.
        if (tickMark == null) {
            return;
        }
        if ("basic".equals(userProfile)) {
            tickMark.setImageResource(R.drawable.ic_basic_user_badge_new_latest);
            tickMark.setVisibility(View.VISIBLE);
        } else if ("completed".equals(userProfile)) {
            tickMark.setImageResource(R.drawable.ic_fully_verified_user_badge_new_latest);
            tickMark.setVisibility(View.VISIBLE);
        } else {
            tickMark.setVisibility(View.GONE);
        }
    }

    public class viewHolder extends RecyclerView.ViewHolder {
        ImageView profilePic, _ivAvatartickmark;
        TextView userName;
        TextView profession;
        ImageView menuOptions;

        public viewHolder(View view) {
            super(view);
            // Views are looked up once per inflated row and reused on every later bind of that
            // holder.
            profilePic = view.findViewById(R.id.userIcon);
            _ivAvatartickmark = view.findViewById(R.id._ivAvatartickmark);
            userName = view.findViewById(R.id.userName);
            profession = view.findViewById(R.id.profession);
            menuOptions = view.findViewById(R.id.menuOptions);
        }
    }

    /**
     * Implemented by the screen that owns the list; the position passed to openOptionMenu is the
     * adapter position at the moment of the tap.
     */
    public interface ApiCallInterface {
        void openOptionMenu(View view, int actor, int connected, String recieverUserName, String recieverProfilePic,
                            String recieverEmail, String status, String id, int position, String connectedStatus);

        void callFeedPaginationApi();
    }
}
