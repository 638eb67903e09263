/*
 * Builds the account menu screen: a fixed list of entries, a header with profile picture,
 * username, last login, verification badge and version text, and tappable legal links.
 * onViewCreated fills the list and starts watching profile updates. onResume tells the host
 * activity which screen is showing and then refreshes the header, the click handlers and the
 * links. Header values and link targets come from SecurePrefsManager. A tapped entry is routed by
 * matching its title against string resources.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.menu

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import go.socialchains.app.R
import go.socialchains.app.cache.UserProfileManager
import go.socialchains.app.helper.Utilities
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.views.ApplicationNavigation
import go.socialchains.app.views.dialogue.AccessDeniedDialogue
import go.socialchains.app.views.homeScreen.newUI.HomeActivity
import go.socialchains.app.views.homeScreen.newUI.HomeActivityIntractionListner
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.FeedUtil
import go.socialchains.app.views.privacySettingsScreen.Privacy
import go.socialchains.app.views.updatephone.UpdatePhoneNumber

class MenuFragment : Fragment(R.layout.fragment_menu), View.OnClickListener,
    MenuAdapter.OnMenuClickListener {
    /**
     * Only touched by setCheckerOn, which sets it back to 0.
     */
    private var tempClickCount = 0
    private lateinit var menuViewModel: MenuViewModel
    private lateinit var tvVersionName: TextView
    /**
     * Assigned at the end of onViewCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var instance: SecurePrefsManager
    /**
     * Resolved on first use through requireContext, so the fragment must be attached by then.
     */
    private val securePrefsManager by lazy { SecurePrefsManager.getInstance(requireContext()) }

    /**
     * Rebuilt on every read, so the three link targets read from prefs reflect the stored values
     * each time onResume runs.
     */
    private val termsAndConditionsContent: String
        get() {
            return "\n" +
                    "     <a href='" + securePrefsManager.getString("terms_conditions_url") + "'><font color='#000000'>Terms of Service</font></a>,\n" +
                    "     <a href='" + securePrefsManager.getString("privacy_url") + "'><font color='#000000'>Privacy Policy</font></a>\n" +
                    "     <br/>& <a href='" + securePrefsManager.getString("eula") + "'><font color='#000000'>End-User License Agreement</font></a>"
        }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        menuViewModel = ViewModelProvider(this).get(MenuViewModel::class.java)
        // Called from onViewCreated because addMenuItems needs requireView.
        addMenuItems()
        observerUserProfileUpdates()
        instance = SecurePrefsManager.getInstance(requireContext())
    }

    /**
     * The titles set here are the keys onMenuItemClicked matches on, so each must come from the
     * same string resource as its branch there. Entries appear in the order they are added.
     */
    private fun addMenuItems() {
        val menuList = arrayListOf<MenuModel>()
        menuList.add(getString(R.string.my_profile).let { MenuModel(it, R.drawable.ic_my_profile) })
        menuList.add(
            getString(R.string.privacy_settings)
                .let { MenuModel(it, R.drawable.ic_settings) })
        menuList.add(getString(R.string.refer).let { MenuModel(it, R.drawable.ic_contacts) })
        menuList.add(
            getString(R.string.update_phone_number)
                .let { MenuModel(it, R.drawable.ic_phone) })
        menuList.add(
            getString(R.string.helpdeskTitle)
                .let { MenuModel(it, R.drawable.ic_helpdesk) })

        requireView().findViewById<RecyclerView>(R.id.menu_list).apply {
            layoutManager = LinearLayoutManager(
                requireContext(),
                LinearLayoutManager.VERTICAL,
                false
            )
            adapter = MenuAdapter(requireContext(), menuList, this@MenuFragment)
        }
    }

    private fun observerUserProfileUpdates() {
        // The observer is bound to viewLifecycleOwner, so it stops when the view is destroyed.
        // Each profile update reattaches the handlers in handleCovidRegistration.
        UserProfileManager.instance.profileUpdated.observe(viewLifecycleOwner, {
            handleCovidRegistration()
        })
    }

    /**
     * Both the mask icon and its text open the same form, and the info icon shows a dialog.
     * Running this repeatedly is harmless because setOnClickListener replaces the previous
     * listener.
     */
    private fun handleCovidRegistration() {
        Log.d("response.isVaccinated", "handleCovidRegistration")
        requireView().findViewById<ImageView>(R.id.ic_mask_view).setOnClickListener {
            ApplicationNavigation.getInstance().startCovidForm(requireContext())
        }
        requireView().findViewById<TextView>(R.id.covid_txt).setOnClickListener {
            ApplicationNavigation.getInstance().startCovidForm(requireContext())
        }

        requireView().findViewById<ImageView>(R.id.covid_info_icon).setOnClickListener {
                Utilities.customDialog(
                    getString(R.string.covid_free_title),
                    getString(R.string.covid_info_desc), requireContext()
                )
            }
    }


    override fun onResume() {
        super.onResume()
        Log.d("HomeActivity", "onResume")
        // The screen change is only reported when the host is HomeActivity, which is cast to
        // HomeActivityIntractionListner.
        if (activity is HomeActivity) {
            (activity as HomeActivityIntractionListner?)!!.onScreenChanged(HomeActivityIntractionListner.FRAGMENT_MENU)
        }
        setProfile()
        handleCovidRegistration()
        // Html.fromHtml turns the anchor markup into link spans, and LinkMovementMethod makes
        // those spans respond to taps.
        requireView().findViewById<TextView>(R.id.legal_age_terms).text =
            Html.fromHtml(termsAndConditionsContent)
        requireView().findViewById<TextView>(R.id.legal_age_terms).movementMethod =
            LinkMovementMethod.getInstance()
    }

    private fun setProfile() {
        // An exception in any step is only printed, and the steps after it are skipped, including
        // setProfileTickMark. For example, a null lastLogin fails at its !! and no badge is
        // updated.
        try {
            val view = view
            if (view != null) {
                val avatar = view.findViewById<ImageView>(R.id.avatar)
                if (avatar != null) {
                    FeedUtil.loadUserPic(
                        avatar,
                        securePrefsManager.getString("profilePic")
                    )
                    // The tap opens the user's own profile image only for users with full access.
                    avatar.setOnClickListener {
                        if (Utilities.isUserHasFullAcess(requireContext())) {
                            ApplicationNavigation.getInstance().showSelfProfileImage(requireContext())
                        }
                    }
                }
                val userName = view.findViewById<TextView>(R.id.userName)
                if (userName != null) {
                    // With an empty username the view is hidden but keeps its layout space, and no
                    // click handler is set.
                    if (securePrefsManager.getString("username")!!.isEmpty()) {
                        userName.visibility = View.INVISIBLE
                    } else {
                        userName.text = securePrefsManager.getString("username")
                        userName.visibility = View.VISIBLE
                        userName.setOnClickListener {
                            ApplicationNavigation.getInstance().updateUserName(requireActivity())
                        }
                    }
                }

                val lastLogin = view.findViewById<TextView>(R.id.lastLogin)
                if (lastLogin != null) {
                    // The stored value is cut at its first dot and only the part before it is
                    // formatted. For example, "12:30:45.250" yields "12:30:45", and a value with
                    // no dot is passed through whole.
                    val regex = "\\.".toRegex()
                    val split =
                        securePrefsManager.getString("lastLogin")!!.split(regex, 0).toTypedArray()
                    val lastLoginDate = Utilities.formatdate(split[0])
                    lastLogin.text = "Last login at $lastLoginDate"
                }

                tvVersionName = view.findViewById(R.id.tvVersionName)
                tvVersionName.text = "App Version 34.4"
                tvVersionName.setOnClickListener(this)
            }
            setProfileTickMark()


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The badge is shown only for full-access users whose userProfileType is "basic" or
     * "completed", each with its own icon. Any other value, including null, removes the badge from
     * the layout with GONE.
     */
    fun setProfileTickMark() {
        if (Utilities.isUserHasFullAcess(requireContext())) {
            if (securePrefsManager.getString("userProfileType")
                    .equals("basic")
            ) {
                requireView().findViewById<ImageView>(R.id.profile_tickmark)
                    .setImageResource(R.drawable.ic_basic_user_badge_new_latest)
                requireView().findViewById<ImageView>(R.id.profile_tickmark).visibility =
                    View.VISIBLE
            } else if (securePrefsManager.getString("userProfileType")
                    .equals("completed")
            ) {
                requireView().findViewById<ImageView>(R.id.profile_tickmark)
                    .setImageResource(R.drawable.ic_fully_verified_user_badge_new_latest)
                requireView().findViewById<ImageView>(R.id.profile_tickmark).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.profile_tickmark).visibility =
                    View.GONE
            }
        } else {
            requireView().findViewById<ImageView>(R.id.profile_tickmark).visibility = View.GONE
        }
    }

    /**
     * Posts a reset of tempClickCount to 0 after 3000 ms on the calling thread's Looper. The !!
     * requires that thread to have a Looper.
     */
    private fun setCheckerOn() {
        Handler(Looper.myLooper()!!).postDelayed({
            tempClickCount = 0
        }, 3000)
    }

    /**
     * Each branch compares against the current string resources, and the first equal title wins. A
     * title that matches no branch does nothing.
     */
    override fun onMenuItemClicked(menuModel: MenuModel) {
        when (menuModel.title) {
            getString(R.string.my_profile) -> {
                ApplicationNavigation.getInstance().startMyInfo(requireActivity())
            }
            getString(R.string.privacy_settings) -> {
                startActivity(Intent(requireContext(), Privacy::class.java))
            }
            // The access-denied dialog is shown only when the user lacks full access and also has
            // no verified phone number; otherwise this branch does nothing.
            getString(R.string.my_network) -> {
                if (!Utilities.isUserHasFullAcess(requireContext())
                    && !Utilities.isPhoneNumberVerified(requireContext())
                ) {
                    AccessDeniedDialogue.getInstance().showAccessDeniedDialogue(
                        requireContext(),
                        getString(R.string.limitedUserAccessMsg)
                    )
                }
            }
            getString(R.string.grow_network) -> {
                ApplicationNavigation.getInstance().growNework(requireContext())
            }
            getString(R.string.helpdeskTitle) -> {
                ApplicationNavigation.getInstance().showHelpdesk(requireContext())
            }
            getString(R.string.update_phone_number) -> {
                val intent = Intent(requireContext(), UpdatePhoneNumber::class.java)
                intent.putExtra("myAccountIntent", true)
                startActivity(intent)
            }
            getString(R.string.refer) -> {
                // Switches the bottom navigation to contacts through HomeActivity's static
                // navView, which must already be set.
                HomeActivity.navView.selectedItemId = R.id.navigation_contacts
            }
        }
    }

    override fun onClick(v: View?) {}

}
