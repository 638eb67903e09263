package go.socialchains.app.chat.chatarea.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.fragment.FullScreenVideoFragment;

import java.util.List;

/**
 * Full-screen pages of a conversation's video messages for FullScreenPagerActivity: one
 * FullScreenVideoFragment per message, playing the local file with the message text as caption.
 * The list is the activity's own (detached copies from Realm), so removals there show up after
 * notifyDataSetChanged.
 */
public class FullScreenImageAndVideoAdapter extends FragmentStatePagerAdapter {

    private final List<RealmMessage> messageList;

    public FullScreenImageAndVideoAdapter(FragmentManager fm, List<RealmMessage> messageList) {
        // Only the visible page is resumed, so a neighbouring page's player never starts on its
        // own.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.messageList = messageList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        RealmMessage message = messageList.get(position);
        String caption = message.getMessage() == null ? "" : message.getMessage();
        return FullScreenVideoFragment.newInstance(message.getLocalFilePath(), caption);
    }

    @Override
    public int getCount() {
        return messageList == null ? 0 : messageList.size();
    }

    /**
     * POSITION_NONE rebuilds every page on notifyDataSetChanged, so a deleted message's page does
     * not linger.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
