package go.socialchains.app.chat.chatarea.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import go.socialchains.app.chat.fragment.AudioFragment;
import go.socialchains.app.chat.fragment.DocumentFragment;
import go.socialchains.app.chat.fragment.ImageFragment;
import go.socialchains.app.chat.fragment.VideoFragment;

/**
 * Pages of MediaActivity, in the order of its tabs: Image, Audio, Video and Document. Each page
 * reads the conversation jid from the hosting activity's intent itself.
 */
public class MyAdapter extends FragmentStatePagerAdapter {

    private final int totalTabs;

    /**
     * totalTabs is the tab count of the activity's TabLayout; positions beyond the four media
     * kinds fall back to the image page.
     */
    public MyAdapter(FragmentManager fm, int totalTabs) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.totalTabs = totalTabs;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return AudioFragment.newInstance();
            case 2:
                return VideoFragment.newInstance();
            case 3:
                return DocumentFragment.newInstance();
            case 0:
            default:
                return ImageFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return totalTabs;
    }
}
