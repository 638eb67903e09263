/*
 * Feeds a ViewPager2 with two gallery pages. Position 1 creates the video gallery and every other
 * position, in practice 0, creates the image gallery.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.feeds.mybuzz

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.MyBuzzGalleryAdapter

class MyBuzzPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment {
        if(position == 1) return MyBuzzGalleryFragment.newInstance(MyBuzzGalleryAdapter.TYPE.VIDEO)
        return MyBuzzGalleryFragment.newInstance(MyBuzzGalleryAdapter.TYPE.IMAGE)
    }
}
