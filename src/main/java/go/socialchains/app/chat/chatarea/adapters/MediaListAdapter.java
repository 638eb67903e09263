package go.socialchains.app.chat.chatarea.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import go.socialchains.app.R;
import go.socialchains.app.chat.chatarea.OnImageItemClickListener;

import java.io.File;
import java.net.URLConnection;
import java.util.List;

/**
 * Horizontal strip of the picked media in MediaCaptionActivity. The item shown in the pager is
 * framed; tapping a thumbnail reports its position so the activity moves the pager there.
 */
public class MediaListAdapter extends RecyclerView.Adapter<MediaListAdapter.ViewHolder> {

    private final Context context;
    private final OnImageItemClickListener onImageItemClickListener;
    private List<String> mediaPathList;
    private int selectedPosition = 0;

    public MediaListAdapter(Context context, List<String> mediaPathList, OnImageItemClickListener onImageItemClickListener) {
        this.context = context;
        this.mediaPathList = mediaPathList;
        this.onImageItemClickListener = onImageItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_media_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String path = mediaPathList.get(position);
        // Glide takes a frame of a local video as its thumbnail, so one call serves both kinds.
        Glide.with(context)
                .load(path == null || path.isEmpty() ? null : new File(path))
                .placeholder(R.drawable.placeholder_image)
                .error(R.drawable.placeholder_image)
                .centerCrop()
                .into(holder.imgThumb);
        holder.imgVideoIcon.setVisibility(isVideo(path) ? View.VISIBLE : View.GONE);
        holder.flItem.setBackgroundColor(position == selectedPosition
                ? ContextCompat.getColor(context, R.color.newThemeColor) : Color.TRANSPARENT);
        holder.flItem.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && onImageItemClickListener != null) {
                onImageItemClickListener.imageClickListener(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mediaPathList == null ? 0 : mediaPathList.size();
    }

    /**
     * Frames the item at position, the one now shown in the pager.
     */
    public void refrshAdapter(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * The activity passes its own list again after the picker returns; it is kept by reference. The
     * frame stays on its position while that still exists, otherwise it moves to the first item.
     */
    public void updateData(List<String> mediaPathList) {
        this.mediaPathList = mediaPathList;
        if (selectedPosition >= getItemCount()) {
            selectedPosition = 0;
        }
        notifyDataSetChanged();
    }

    private static boolean isVideo(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        String mimeType = URLConnection.guessContentTypeFromName(path);
        if (mimeType == null) {
            String lower = path.toLowerCase();
            return lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".mkv")
                    || lower.endsWith(".webm") || lower.endsWith(".mov");
        }
        return mimeType.startsWith("video");
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout flItem;
        ImageView imgThumb, imgVideoIcon;

        ViewHolder(View itemView) {
            super(itemView);
            flItem = itemView.findViewById(R.id.flItem);
            imgThumb = itemView.findViewById(R.id.imgThumb);
            imgVideoIcon = itemView.findViewById(R.id.imgVideoIcon);
        }
    }
}
