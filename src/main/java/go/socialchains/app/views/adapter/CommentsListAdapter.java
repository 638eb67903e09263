/*
 * Binds a list of Comment objects to comment rows: a circle-cropped avatar, the author name, the
 * date, the text and a read-more link for long texts. Tapping the avatar or the name opens the
 * author's profile through ApplicationNavigation. setSelectedCommentID stores an id and rebinds
 * every row, so the row with that id flashes a highlight that fades to transparent over three
 * seconds. The adapter holds the caller's list by reference, so the caller's changes show only
 * after a notify call.
 */
package go.socialchains.app.views.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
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
import go.socialchains.app.modal.commentFeeds.Comment;
import go.socialchains.app.views.ApplicationNavigation;

import java.util.List;

public class CommentsListAdapter extends RecyclerView.Adapter<CommentsListAdapter.ViewHolder> {

    private Context context;
    private List<Comment> commentObjectList;
    /**
     * String form of the comment id to highlight. It is parsed to an int on every bind, and null
     * means no highlight.
     */
    private String commentID;


    public CommentsListAdapter(Context ctx, List<Comment> arrayList) {
        this.context = ctx;
        this.commentObjectList = arrayList;
    }

    /**
     * notifyDataSetChanged rebinds all rows, so the matching row runs its highlight animation
     * again on this call.
     */
    public void setSelectedCommentID(String commentID) {
        this.commentID = commentID;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView userImage;
        TextView username, createdDate;
        ImageView userProfileTickMark;
        TextView comment,commentReadMore;
        View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            userImage = itemView.findViewById(R.id.image_view);
            username = itemView.findViewById(R.id.username);
            comment = itemView.findViewById(R.id.comment);

            commentReadMore = itemView.findViewById(R.id.commentReadMore);

            comment.setLinkTextColor(Color.GRAY);
            createdDate = itemView.findViewById(R.id.date);
            userProfileTickMark = itemView.findViewById(R.id.userProfileTickMark);

            userImage.setOnClickListener(this);
            username.setOnClickListener(this);


        }

        /**
         * The item is read at getAdapterPosition(), so a click gets the comment currently at that
         * row even after the list has shifted. The author's user value is passed on as a string
         * through String.valueOf.
         */
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.image_view:
                case R.id.username:
                    ApplicationNavigation.getInstance().showProfileByUserId(context, String.valueOf(getItem(getAdapterPosition()).getUser()));
                    break;

            }

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.comments_list_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int pos) {

        Comment commentObject = getItem(pos);
        viewHolder.username.setText(commentObject.getName());
        // A non-empty URL is trimmed and shows the default avatar as a placeholder while it loads.
        // A null or empty URL loads that default drawable directly, with the same circle crop.
        if (commentObject.getProfilepic()!=null && !commentObject.getProfilepic().isEmpty()) {
            Glide.with(context)
                    .load(commentObject.getProfilepic().trim())
                    .apply(RequestOptions.circleCropTransform())
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_user_pic_new)).into(viewHolder.userImage);
        } else {
            Glide.with(context)
                    .load(R.drawable.ic_user_pic_new)
                    .apply(RequestOptions.circleCropTransform()).into(viewHolder.userImage);

        }
        viewHolder.createdDate.setText(commentObjectList.get(pos).getCreated());

        if (commentObject.getText() != null && !commentObject.getText().isEmpty()) {
            viewHolder.comment.setText(commentObject.getText());
            // Read-more is shown from 220 characters up: a 220-character comment shows it and a
            // 219-character one does not. The click listener is set again on each bind, so it
            // always opens the comment this row now holds.
            viewHolder.commentReadMore.setVisibility(commentObject.getText().length() >= 220 ?View.VISIBLE:View.GONE );
            viewHolder.commentReadMore.setOnClickListener(v -> ApplicationNavigation.getInstance().showFullComment(context, commentObject));

        } else {
            // With null or empty text only the link is hidden, and the comment TextView is not set
            // on this bind.
            viewHolder.commentReadMore.setVisibility(View.GONE);
        }

        try {
            // A commentID that is not numeric makes parseInt throw. The catch below logs it and
            // the row is not highlighted.
            if (commentID != null && (commentObject.getId() == Integer.parseInt(commentID))) {


                // Animates an ARGB value from the selection colour to transparent over 3000 ms.
                // Each animation frame writes that value as the row's background colour.
                ValueAnimator colorAnimation = ValueAnimator.ofArgb(ContextCompat.getColor(context, R.color.multiMsgSelectionColor),
                        ContextCompat.getColor(context, android.R.color.transparent));
                colorAnimation.setDuration(3000);
                colorAnimation.start();
                colorAnimation.addUpdateListener(animator -> viewHolder.itemView.setBackgroundColor((int) animator.getAnimatedValue()));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return commentObjectList.size();
    }

    public Comment getItem(int pos) {
        return commentObjectList.get(pos);
    }

    /**
     * Only "basic" and "completed" pick a badge, and any other status hides it. A null status
     * throws inside the try, and the catch hides the badge too.
     */
    public void setProfileTickMark(ImageView profilePicTickMark, String userProgressionStatus) {
        if (profilePicTickMark != null) {
            try {
                if (userProgressionStatus.equals("basic")) {
                    profilePicTickMark.setImageResource(R.drawable.ic_basic_user_badge_new_latest);
                    profilePicTickMark.setVisibility(View.VISIBLE);
                } else if (userProgressionStatus.equals("completed")) {
                    profilePicTickMark.setImageResource(R.drawable.ic_fully_verified_user_badge_new_latest);
                    profilePicTickMark.setVisibility(View.VISIBLE);
                } else {
                    profilePicTickMark.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                profilePicTickMark.setVisibility(View.GONE);
            }
        }
    }


}
