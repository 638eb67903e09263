/*
 * Shows the members currently chosen as a filter. They arrive only as a list of jids, and each
 * jid's RealmConversation is looked up in the supplied Realm when its row is bound. Every row
 * shows the filled star, because the list holds only selected members. The three update methods
 * replace the list and redraw all rows. They also toggle an optional empty-state layout, which
 * only updateData(list, llEmptyView) sets; until that call it stays null and the other updates
 * leave visibility alone.
 */
package go.socialchains.app.chat.chatarea.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;

import io.realm.Realm;

import java.util.List;

public class FilterMemberAdapter extends RecyclerView.Adapter<FilterMemberAdapter.ViewHolder> {

    /**
     * Empty-state view; it stays null until updateData(list, llEmptyView) supplies it, and while
     * null the other updates skip the visibility change.
     */
    private LinearLayout llEmptyView;
    private Context context;
    private List<String> list;
    private OnMemberClick memberClick;
    /**
     * Realm used for the lookup on each bind; it must be open on the thread that binds rows,
     * because Realm instances are confined to one thread.
     */
    Realm realm;

    public FilterMemberAdapter(Context context,Realm realm, List<String> data, OnMemberClick onMemberClick) {
        this.list = data;
        this.realm = realm;
        this.context = context;
        this.memberClick = onMemberClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_selected_filter_member, parent, false);
        return new ViewHolder(v);
    }

    public void updateData(List<String> list){
        this.list=list;
        if(llEmptyView!=null)
            llEmptyView.setVisibility((list.isEmpty()? View.VISIBLE :View.GONE));
        notifyDataSetChanged();
    }
    public void updateSearchData(String searchText,List<String> list){
        this.list = list;
        if(llEmptyView!=null)
            llEmptyView.setVisibility(searchText.isEmpty() && list.isEmpty() ? View.VISIBLE :View.GONE );
        notifyDataSetChanged();
    }

    public void updateData(List<String> list,LinearLayout llEmptyView){
        this.llEmptyView=llEmptyView;
        this.list=list;
        if(llEmptyView!=null)
            llEmptyView.setVisibility((list.isEmpty() ? View.VISIBLE : View.GONE));
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A jid with no stored conversation gets the star, a blank name, the default avatar and
        // no click listener.
        RealmConversation conversation = ConversationApi.getConversation(realm, list.get(position));
        // The star is set for every row because every jid in this list counts as selected.
        holder.imgChecked.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_new_star));
        if (conversation != null) {
            holder.tvMemberName.setText(conversation.getName());

            String image = conversation.getAvatar();

            if (image != null && !image.isEmpty()) {
                Glide.with(SocialChainApp.getInstance()).load(image)
                        .placeholder(R.drawable.ic_error_new_dm)
                        .apply(RequestOptions.circleCropTransform())
                        .into(holder.img);
            } else {
                Glide.with(SocialChainApp.getInstance()).load(R.drawable.ic_error_new_dm).into(holder.img);
            }
            holder.rlMain.setOnClickListener(view -> memberClick.onClickFilterItem(conversation));
        } else {
            holder.tvMemberName.setText("");
            Glide.with(SocialChainApp.getInstance()).load(R.drawable.ic_error_new_dm).into(holder.img);
            holder.rlMain.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Receives the stored conversation behind a tapped row.
     */
    public interface OnMemberClick {
        void onClickFilterItem(RealmConversation conversation);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvMemberName;
        RelativeLayout rlMain;
        ImageView img,imgChecked;

        ViewHolder(View v) {
            super(v);
            tvMemberName = v.findViewById(R.id.tvMemberName);
            rlMain = v.findViewById(R.id.rlMain);
            img = v.findViewById(R.id.img);
            imgChecked = v.findViewById(R.id.imgChecked);
        }
    }
}
