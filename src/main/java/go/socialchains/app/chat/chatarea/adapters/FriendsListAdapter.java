/*
 * Lists conversations from a live Realm collection, showing each one's name and avatar, and
 * reports the jid of a tapped conversation through OnFriendClick. The base
 * RealmRecyclerViewAdapter is built with autoUpdate set to true, so changes to the collection
 * refresh the rows without manual notify calls. For that to work, the collection must be managed
 * by a Realm open on the UI thread.
 */
package go.socialchains.app.chat.chatarea.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.conversation.RealmConversation;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

public class FriendsListAdapter extends RealmRecyclerViewAdapter<RealmConversation, FriendsListAdapter.ViewHolder> {

    private Context context;
    private OnFriendClick onFriendClick;

    public FriendsListAdapter(Context context, OrderedRealmCollection<RealmConversation> data, OnFriendClick onFriendClick) {
        // true turns on automatic updates, so changes to data redraw rows through the base
        // adapter's own change listener.
        super(data, true);
        this.context = context;
        this.onFriendClick = onFriendClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_total_member, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RealmConversation conversation = getItem(position);

        // The selection image in the shared layout is hidden on every bind in this list.
        holder.imgSelection.setVisibility(View.GONE);
        holder.tvMemberName.setText(conversation.getName());

        funSetImage(conversation.getAvatar(), holder.img);

        // Only the jid goes to the listener, and it is read from the conversation when the tap
        // happens.
        holder.rlMain.setOnClickListener(view -> onFriendClick.onFrdConvClick(conversation.getJid()));
    }

    /**
     * Loads a remote avatar with circle crop and Glide's automatic disk caching; a null or empty
     * string shows the placeholder drawable instead.
     */
    private void funSetImage(String image, ImageView img) {
        if (image != null && !image.isEmpty()) {
            Glide.with(SocialChainApp.getInstance()).load(image)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.ic_error_new_dm)
                    .apply(RequestOptions.circleCropTransform())
                    .into(img);
        } else {
            Glide.with(SocialChainApp.getInstance()).load(R.drawable.ic_error_new_dm).into(img);
        }
    }

    /**
     * Receives only the jid of the tapped conversation.
     */
    public interface OnFriendClick {
        void onFrdConvClick(String jid);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvMemberName;
        RelativeLayout rlMain;
        ImageView imgSelection, img;

        ViewHolder(View v) {
            super(v);
            rlMain = v.findViewById(R.id.rlMain);
            imgSelection = v.findViewById(R.id.imgSelection);
            img = v.findViewById(R.id.img);
            tvMemberName = v.findViewById(R.id.tvMemberName);
        }
    }
}
