/*
 * Shows the signed-in user's own profile header, a verification button and a two-tab gallery
 * pager. Profile fields and counts are read from SecurePrefsManager, so the header can be drawn
 * right away from stored values. The analytics observer writes fresh counts into those prefs and
 * then redraws from them. Each onResume removes and re-adds its observers, which stops duplicates
 * from building up. Renaming runs from NameUpdatePopUp through updateUserName, which drives
 * UpdateProfileViewModel and a progress sheet.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.feeds.mybuzz

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayoutMediator

import go.socialchains.app.R
import go.socialchains.app.cache.ServiceAvailabilityRepository
import go.socialchains.app.helper.ChatUtils
import go.socialchains.app.helper.Utilities
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.services.NetworkResponse
import go.socialchains.app.views.ApplicationNavigation
import go.socialchains.app.views.dialogue.NameUpdatePopUp
import go.socialchains.app.views.dialogue.bottomSheet.ProgressbarFragment
import go.socialchains.app.views.homeScreen.newUI.HomeActivity
import go.socialchains.app.views.homeScreen.newUI.HomeActivityIntractionListner
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.FeedUtil
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.MyBuzzGalleryAdapter
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.mybuzz.repository.BuzzGalleryItem
import go.socialchains.app.views.updateProfile.UpdateProfileViewModel

class MyBuzzFragment : Fragment(R.layout.fragment_my_buzz),
    MyBuzzGalleryAdapter.OnGalleryClickListner, NameUpdatePopUp.NameUpdatePopupListener {
    /**
     * Set in onCreate, which runs before the onResume and onActivityCreated paths that read from
     * it.
     */
    private lateinit var securePrefsManager: SecurePrefsManager
    private lateinit var viewModel: MyBuzzViewModel


    private lateinit var profileViewModel: UpdateProfileViewModel

    companion object {
        @JvmStatic
        fun newInstance(): MyBuzzFragment {
            return MyBuzzFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        securePrefsManager = SecurePrefsManager.getInstance(requireActivity())
        // Both ViewModels are scoped to this fragment, so they survive configuration changes but
        // not the fragment's removal.
        viewModel = ViewModelProvider(this).get(MyBuzzViewModel::class.java)
        profileViewModel = ViewModelProvider(this).get(UpdateProfileViewModel::class.java)


    }

    /**
     * Starts a service-status fetch, then swaps in a single observer. A toast appears only for a
     * non-empty message, so null or "" shows nothing.
     */
    private fun checkServiceState() {
        ServiceAvailabilityRepository.getInstance().getServiceStatus()
        ServiceAvailabilityRepository.getInstance().getServiceStateMessage().removeObservers(this)
        ServiceAvailabilityRepository.getInstance().getServiceStateMessage()
            .observe(this, androidx.lifecycle.Observer {
                if (!it.isNullOrEmpty()) {
                    Toast.makeText(requireActivity(), it, Toast.LENGTH_LONG).show()
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // The cast to HomeActivityIntractionListner relies on HomeActivity implementing that
        // interface. Under any other host, both the screen report and the service check are
        // skipped.
        if (activity is HomeActivity) {
            (activity as HomeActivityIntractionListner).onScreenChanged(HomeActivityIntractionListner.FRAGMENT_MY_BUZZ)
            checkServiceState()
        }
        // setProfile first draws the stored counts, and the analytics observer then replaces them
        // once a response arrives.
        setProfile()
        observeProfileAnalytics()


    }

    private fun observeProfileAnalytics() {
        // Removing old observers first keeps each resume from adding another callback.
        viewModel.analytics.removeObservers(this)
        viewModel.analytics
            .observe(this, androidx.lifecycle.Observer { response ->
                when (response.status) {
                    NetworkResponse.STATUS.SUCCESS -> {
                        response.data?.let {
                            // Counts are stored before setAnalytics runs, because setAnalytics
                            // reads them back from prefs rather than from the response.
                            securePrefsManager.setInt("feed_count", it.feedCount)
                            securePrefsManager.setInt(
                                "profile_network_count",
                                it.connectionsCount
                            )
                            setAnalytics()
                        } ?: run {
                            setAnalytics()
                        }
                    }
                    else -> {
                        setAnalytics()
                    }
                }
            })
    }

    private fun setAnalytics() {
        val postCount = securePrefsManager.getInt("feed_count")
        val connectionCount = securePrefsManager.getInt("profile_network_count")
        requireView().findViewById<TextView>(R.id.connectionCount).text =
            connectionCount.toString()
        requireView().findViewById<TextView>(R.id.postCount).text = postCount.toString()

    }

    /**
     * Does nothing when the view is absent. Any exception is printed and swallowed, so the header
     * can be left partly updated.
     */
    private fun setProfile() {
        try {
            view?.let {
                val profileImage = it.findViewById<ImageView>(R.id.avatar)
                profileImage?.let { ui ->
                    FeedUtil.loadUserPic(ui, securePrefsManager.getString("profilePic"))
                    ui.setOnClickListener {
                        // Only users with full access can open their own profile image.
                        if (Utilities.isUserHasFullAcess(context)) {
                            ApplicationNavigation.getInstance()
                                .showSelfProfileImage(requireContext())
                        }
                    }
                }

                val userNameView = view?.findViewById<TextView>(R.id.userName)
                userNameView?.let {
                    // An empty username makes the view INVISIBLE rather than GONE, so it still
                    // holds its space in the layout.
                    if (securePrefsManager.getString("username")!!.isEmpty()) {
                        it.visibility = View.INVISIBLE
                    } else {
                        it.text = securePrefsManager.getString("username")
                        it.visibility = View.VISIBLE
                        it.setOnClickListener {
                            // This fragment is passed as the listener, so a confirmed name arrives
                            // in updateUserName.
                            NameUpdatePopUp(requireContext(), this).show()
                        }
                    }

                }


                setProfileTickMark()

                setAnalytics()

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Picks the badge from userProfileType. "basic" gives the basic badge and "completed" gives
     * the verified badge. Any other value, or a user without full access, hides the badge.
     */
    fun setProfileTickMark() {
        val userBatch = view?.findViewById<ImageView>(R.id.userBadgeImageView)
        if (Utilities.isUserHasFullAcess(requireContext())) {
            when {
                (securePrefsManager.getString("userProfileType") == "basic") -> {
                    userBatch?.setImageResource(R.drawable.ic_basic_user_badge_new_latest)
                    userBatch?.visibility = View.VISIBLE
                }
                (securePrefsManager.getString("userProfileType") == "completed") -> {
                    userBatch?.setImageResource(R.drawable.ic_fully_verified_user_badge_new_latest)
                    userBatch?.visibility = View.VISIBLE
                }
                else -> {
                    userBatch?.visibility = (View.GONE)
                }
            }
        } else {
            userBatch?.visibility = (View.GONE)
        }
    }


    /**
     * The pager and button are set up once per view creation, while the profile header is
     * refreshed on every resume.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initAdapter()

        setupVerifyMeButton()

    }

    /**
     * The first matching branch wins. A pending manual verification, meaning KYC_DONE is false and
     * MANUAL_VERIFICATION is true, shows "Pending" even when the profile type is "completed".
     */
    private fun setupVerifyMeButton() {

        view?.let {
            it.findViewById<Button>(R.id.verifyMe)?.let { ui ->

                if (!securePrefsManager.getBoolean("KYC_DONE") && securePrefsManager.getBoolean(
                        "MANUAL_VERIFICATION"
                    )
                ) {
                    ui.visibility = View.VISIBLE
                    ui.text = "Pending"
                    ui.setTextColor(resources.getColor(R.color.appColorAccent))
                    ui.setBackgroundResource(R.drawable.ic_verifyme_button_pending)
                    // Clearing the listener turns the button into a plain status label.
                    ui.setOnClickListener(null)

                } else if (securePrefsManager.getString("userProfileType") == "completed") {
                    // Unlike the other two branches, this one leaves visibility as the layout set
                    // it.
                    ui.text = "Verified"
                    ui.setTextColor(resources.getColor(R.color.appGreen))
                    ui.setBackgroundResource(R.drawable.ic_verifyme_button_verified)
                    ui.setOnClickListener(null)
                } else {
                    ui.visibility = View.VISIBLE
                    ui.text = "Verify Me"
                    ui.setTextColor(resources.getColor(R.color.appColorAccent))
                    ui.setBackgroundResource(R.drawable.ic_verifyme_button_pending)
                    ui.setOnClickListener {
                        ApplicationNavigation.getInstance().updateProfile(requireContext())
                    }
                }
            }

        }
    }

    /**
     * MyBuzzPagerAdapter sets how many tabs there are. The mediator then gives position 1 the
     * video icon and every other position the photo icon.
     */
    private fun initAdapter() {


        activity?.let { mActivity ->
            requireView().findViewById<ViewPager2>(R.id.galleryPager).apply {
                adapter = MyBuzzPagerAdapter(mActivity)
            }
            // Pager and tabs are looked up again from the view, and attach() links tab selection
            // to page swipes in both directions.
            TabLayoutMediator(requireView().findViewById(R.id.tabs),
                requireView().findViewById<ViewPager2>(R.id.galleryPager)
            ) { tab, position ->
                when (position) {
                    1 -> {
                        tab.setIcon(R.drawable.ic_video)

                    }
                    else -> {
                        tab.setIcon(R.drawable.ic_photo_gallery)

                    }
                }

            }.attach()


        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array, which happens when the request is cancelled, is handled as a
        // denial. Only the first permission is checked, so with [GRANTED, DENIED] no denial
        // handling runs.
        if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // Runtime permission results only exist from API 23 (M) on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ChatUtils.checkPermissionDeny(activity, permissions, grantResults)
            }
        }
    }

    override fun onGalleryItemClicked(item: BuzzGalleryItem, adapterType: MyBuzzGalleryAdapter.TYPE) {

        // The gallery item's numeric id is passed on as a string.
        ApplicationNavigation.getInstance().showPostComments(requireContext(), item.id.toString())

    }

    /**
     * Each call makes a new progress sheet. It is shown on INPROGRESS, and every other state
     * dismisses it only if it was added, which avoids dismissing a fragment that was never shown.
     */
    override fun updateUserName(name: String) {

        val progressbar = ProgressbarFragment()
        progressbar.setProgressTitle("Updating Name....")
        profileViewModel.updateForm(name).observe(this, androidx.lifecycle.Observer {
            when (it.status) {
                NetworkResponse.STATUS.SUCCESS -> {
                    Toast.makeText(context, "Updated", Toast.LENGTH_SHORT).show()
                    // Redraws the whole header, rereading the username and counts from prefs.
                    setProfile()
                    if (progressbar.isAdded) {
                        progressbar.dismiss()
                    }

                }
                NetworkResponse.STATUS.ERROR -> {
                    if (progressbar.isAdded) {
                        progressbar.dismiss()
                    }
                    Toast.makeText(context, "Fail to update name", Toast.LENGTH_SHORT).show()
                }
                NetworkResponse.STATUS.INPROGRESS -> {
                    progressbar.show(childFragmentManager, "Update Name")
                }
                else -> {
                    if (progressbar.isAdded) {
                        progressbar.dismiss()
                    }
                }
            }
        })


    }


}
