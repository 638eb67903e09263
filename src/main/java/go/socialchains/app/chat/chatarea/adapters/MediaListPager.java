package go.socialchains.app.chat.chatarea.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import go.socialchains.app.R;

import java.io.File;
import java.util.List;

/**
 * Caption pager of MediaCaptionActivity when images were picked: one zoomable page per local image
 * path. The list is the activity's own, so deletions there show up after notifyDataSetChanged.
 */
public class MediaListPager extends PagerAdapter {

    private final Context context;
    private final LayoutInflater layoutInflater;
    private List<String> imagePathList;

    public MediaListPager(Context context, List<String> imagePathList) {
        this.context = context;
        this.imagePathList = imagePathList;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return imagePathList == null ? 0 : imagePathList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View itemView = layoutInflater.inflate(R.layout.layout_media_list_pager_item, container, false);
        PhotoView imgImage = itemView.findViewById(R.id.imgImage);
        String path = imagePathList.get(position);
        // Paths come from the picker as plain file paths; a missing file shows the placeholder.
        Glide.with(context)
                .load(path == null || path.isEmpty() ? null : new File(path))
                .placeholder(R.drawable.placeholder_image)
                .error(R.drawable.placeholder_image)
                .into(imgImage);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /**
     * POSITION_NONE rebuilds every page on notifyDataSetChanged, so a deleted or newly picked image
     * shows up in place instead of a stale page.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    /**
     * The activity passes its own list again after the picker returns; it is kept by reference.
     */
    public void updateData(List<String> imagePathList) {
        this.imagePathList = imagePathList;
        notifyDataSetChanged();
    }
}
