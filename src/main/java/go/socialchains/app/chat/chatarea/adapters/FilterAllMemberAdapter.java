/*
 * Lists group members for a filter picker, with a star that shows whether each member's
 * conversation jid is in filterMemberArray. The member list and the selected-jid list are stored
 * separately and can be replaced one at a time or together; each update redraws every row with
 * notifyDataSetChanged. A tap reports the row's RealmConversation to OnMemberClick, and the
 * adapter never changes the selection itself, so the caller must push the new jid list back in.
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
import com.bumptech.glide.request.RequestOptions;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.model.GroupMemberAndConversation;

import java.util.List;

public class FilterAllMemberAdapter extends RecyclerView.Adapter<FilterAllMemberAdapter.ViewHolder> {

    private final Context context;
    /**
     * Rows come from this list; each entry's conversation field must be non-null when its row is
     * bound.
     */
    private List<GroupMemberAndConversation> list;
    /**
     * Selected jids; a row is starred if its jid appears in this list at least once.
     */
    private List<String> filterMemberArray;
    private final OnMemberClick memberClick;

    public FilterAllMemberAdapter(Context context, List<GroupMemberAndConversation> data, List<String> filterMemberArray, OnMemberClick onMemberClick) {
        this.list = data;
        this.context = context;
        this.memberClick = onMemberClick;
        this.filterMemberArray=filterMemberArray;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_selected_filter_member, parent, false);
        return new ViewHolder(v);
    }

    public void updateData(List<GroupMemberAndConversation> list){
        this.list=list;
        notifyDataSetChanged();
    }
    public void updateDataFilterData(List<String> filterMemberArray){
        this.filterMemberArray=filterMemberArray;
        notifyDataSetChanged();
    }

    /**
     * Swaps both lists before a single redraw, so no row is ever drawn with a new member list and
     * an old selection.
     */
    public void updateBothData(List<String> filterMemberArray,List<GroupMemberAndConversation> list){
        this.filterMemberArray=filterMemberArray;
        this.list=list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RealmConversation conversation = list.get(position).conversation;
        // Both branches set the star image, so a recycled row never keeps the previous member's
        // state.
        if (filterMemberArray.contains(conversation.getJid())) {
            holder.imgChecked.setImageResource(R.drawable.ic_new_star);
        }else {
            holder.imgChecked.setImageResource(R.drawable.ic_new_unstar);
        }

        holder.tvMemberName.setText(conversation.getName());

        String image = conversation.getAvatar();

        // A null or empty avatar loads the placeholder drawable without the circle crop.
        if (image != null && !image.isEmpty()) {
            Glide.with(SocialChainApp.getInstance()).load(image)
                    .placeholder(R.drawable.ic_error_new_dm)
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.img);
        } else {
            Glide.with(SocialChainApp.getInstance()).load(R.drawable.ic_error_new_dm).into(holder.img);
        }
        // The listener captures the conversation from this bind and hands it over unchanged.
        holder.rlMain.setOnClickListener(view -> memberClick.onClickItem(conversation));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Receives the conversation of the tapped member.
     */
    public interface OnMemberClick {
        void onClickItem(RealmConversation conversation);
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
            imgChecked=v.findViewById(R.id.imgChecked);
        }
    }
}
