/*
 * Fills each connection row and sends its two taps back through connectionsList. onBindViewHolder
 * sets the picture, name, profession and badge, then attaches both click listeners. Each listener
 * reads the holder's position at click time and looks the item up again, so a row that moved after
 * binding acts on its current entry. The overflow tap passes the actor, the JID's local part, the
 * name, the trimmed picture and the position to the ApiCallInterface owner. The row tap picks
 * whichever side of the connection is not the signed-in user and opens that profile.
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
import go.socialchains.app.modal.connections.ConnectionsItem;
import go.socialchains.app.views.ApplicationNavigation;

import java.util.List;

/**
 * Binds the user's connections (picture, name, profession, verification badge) for the legacy
 * MyConnections fragment. The overflow icon opens the row's menu through ApiCallInterface; a tap
 * on the row opens the other user's profile.
 */
public class myConnectionsAdapter extends RecyclerView.Adapter<myConnectionsAdapter.viewHolder> {

    private Context context;
    private List<ConnectionsItem> connectionsList;
    /**
     * Receives every overflow tap; the adapter itself builds no menu.
     */
    private ApiCallInterface apiCallInterface;

    public myConnectionsAdapter(Context context, List<ConnectionsItem> connectionsList, ApiCallInterface apiCallInterface) {
        this.context = context;
        this.connectionsList = connectionsList;
        this.apiCallInterface = apiCallInterface;
    }

    @Override
    public viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_connection, parent, false);
        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(final viewHolder holder, int position) {
        ConnectionsItem item = connectionsList.get(position);

        String userPic = item.getUserPic();
        // A null, empty or whitespace-only URL skips the network load and shows the placeholder
        // without circle cropping; a URL with surrounding spaces is loaded trimmed.
        if (userPic != null && !userPic.trim().isEmpty()) {
            Glide.with(context).load(userPic.trim()).placeholder(R.drawable.ic_user_pic_new)
                    .apply(RequestOptions.circleCropTransform()).into(holder.avatar);
        } else {
            Glide.with(context).load(R.drawable.ic_user_pic_new).into(holder.avatar);
        }
        holder.name.setText(fullName(item));
        if (item.getConnectorProfession() != null && !item.getConnectorProfession().isEmpty()) {
            holder.profession.setText(item.getConnectorProfession());
            holder.profession.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the profession view's space in the layout, unlike the GONE used for
            // a hidden badge.
            holder.profession.setVisibility(View.INVISIBLE);
        }
        setProfileTickMark(holder.tickMark, item.getUser_profile());

        // Listeners are replaced on every bind; holder is final so the lambda can ask it for its
        // position when the tap happens rather than using the bind-time position.
        holder.overflow.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            // NO_POSITION means the row was removed or the data changed and is not yet laid out;
            // the tap is ignored rather than indexing the list with -1.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            ConnectionsItem connection = connectionsList.get(adapterPosition);
            String pic = connection.getUserPic() != null ? connection.getUserPic().trim() : "";
            // Chats are keyed by the local part of the JID ("user" of "user@host"). Connections
            // carry no e-mail address, so "" is passed for the token transfer screen.
            apiCallInterface.openOptionMenu(v, connection.getActor(), localPart(connection.getConnected_jid()),
                    fullName(connection), pic, "", adapterPosition);
        });

        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            ConnectionsItem connection = connectionsList.get(adapterPosition);
            // A connection pairs two users; the profile to open is the one that is not the
            // signed-in user.
            String meProfileId = SecurePrefsManager.Companion.getInstance(context).getString("meProfileId");
            // Example: stored id "42", actor 42, connected 7 opens user 7; actor 7, connected 42
            // also opens 7. A stored id that matches neither side, or none at all, opens the
            // actor.
            String receiverId = String.valueOf(connection.getActor()).equals(meProfileId)
                    ? String.valueOf(connection.getConnected()) : String.valueOf(connection.getActor());
            ApplicationNavigation.getInstance().showProfileByUserId(context, receiverId);
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return connectionsList == null ? 0 : connectionsList.size();
    }

    /**
     * Cuts at the first '@': "ann@host" gives "ann", a JID without '@' comes back whole, and null
     * becomes "".
     */
    private static String localPart(String jid) {
        if (jid == null) {
            return "";
        }
        int at = jid.indexOf('@');
        return at >= 0 ? jid.substring(0, at) : jid;
    }

    private static String fullName(ConnectionsItem item) {
        String first = item.getFirstName() != null ? item.getFirstName() : "";
        String last = item.getLastName() != null ? item.getLastName() : "";
        // Missing parts count as empty and trim removes the joining space: "Ann" with a null last
        // name gives "Ann"; both null give "".
        return (first + " " + last).trim();
    }

    /**
     * "basic" and "completed" show their badge; any other value (or none) hides it.
     */
    private void setProfileTickMark(ImageView tickMark, String userProfile) {
        // A row layout without the badge view yields null from findViewById, and the badge step is
        // then skipped.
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
        ImageView avatar, tickMark, overflow;
        TextView name, profession;

        public viewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id._ivAvatar);
            tickMark = view.findViewById(R.id._ivAvatartickmark);
            overflow = view.findViewById(R.id.overflow_icon);
            name = view.findViewById(R.id._tvName);
            profession = view.findViewById(R.id._tvProfession);
        }
    }

    /**
     * position is the adapter position at tap time, and jid is already the local part when it
     * comes from this adapter.
     */
    public interface ApiCallInterface {
        void openOptionMenu(View view, int actor, String jid, String recieverUserName,
                            String recieverProfilePic, String recieverEmail, int postion);
    }
}
