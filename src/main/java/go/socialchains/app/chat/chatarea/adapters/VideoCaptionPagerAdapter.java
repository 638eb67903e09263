package go.socialchains.app.chat.chatarea.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import go.socialchains.app.chat.fragment.FullScreenVideoFragment;

import java.util.List;

/**
 * Caption pager of MediaCaptionActivity when videos were picked: one player page per local video
 * path. The caption is typed below the pager, so the pages show none.
 */
public class VideoCaptionPagerAdapter extends FragmentStatePagerAdapter {

    private List<String> videoPathList;

    public VideoCaptionPagerAdapter(FragmentManager fm, List<String> videoPathList) {
        // Only the visible page is resumed, so swiping away pauses the previous video.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.videoPathList = videoPathList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return FullScreenVideoFragment.newInstance(videoPathList.get(position), "");
    }

    @Override
    public int getCount() {
        return videoPathList == null ? 0 : videoPathList.size();
    }

    /**
     * POSITION_NONE rebuilds the pages on notifyDataSetChanged, so a deleted or newly picked video
     * shows up in place.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    /**
     * The activity passes its own list again after the picker returns; it is kept by reference.
     */
    public void updateData(List<String> videoPathList) {
        this.videoPathList = videoPathList;
        notifyDataSetChanged();
    }
}
