/*
 * Shows a user's profile. The activity reads an id and its kind from the launching intent, asks
 * ProfileViewModel to fetch the profile and observes its LiveData. It then renders the first
 * returned profile into one section per field. Each section goes through commonViewBinder, which
 * hides a section with no data and clears _NO_DATA_TRIGGER when any section has some. After
 * rendering, the DM button is shown or hidden, and a profile with only a picture jumps straight to
 * the full-screen image viewer and closes this screen. onClick dispatches back, DM and avatar taps
 * by view id.
 */
package go.socialchains.app.views.profile

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide

import go.socialchains.app.R
import go.socialchains.app.SocialChainApp
import go.socialchains.app.helper.ChatUtils
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.modal.searchUsers.UserProfile
import go.socialchains.app.services.ApiClient
import go.socialchains.app.views.ApplicationNavigation
import go.socialchains.app.views.viewMediaFullScreen.viewMediaFullScreen

class ProfileActivity : AppCompatActivity(),View.OnClickListener {
    companion object {
        /**
         * Intent extra key for the id to load; it holds either a user id or a JID, as the TYPE
         * extra says.
         */
        val PARAM_USER_ID = "_userId"
        /**
         * Intent extra key for a serialized ID_TYPE that says how to read PARAM_USER_ID and which
         * query parameter the view model sends.
         */
        val TYPE = "_type"
    }

    var apiClient = ApiClient()
    /**
     * Comes from the intent for USERID, or from the loaded profile's id for JID, so the
     * own-profile check in renderData works for both kinds.
     */
    var userId : String? = null
    /**
     * Set only when the activity is opened with ID_TYPE.JID.
     */
    var JID : String? = null
    lateinit var _idType: ID_TYPE
    lateinit var viewModel: ProfileViewModel
    /**
     * Replaced by the first fetched profile in renderData; showFullImage and openConversation read
     * it.
     */
    var userData: UserProfile = UserProfile()
    /**
     * Stays true until some section binder finds a non-empty value; renderData reads it only after
     * every binder has run.
     */
    var _NO_DATA_TRIGGER: Boolean = true

    enum class ID_TYPE{
        USERID,
        JID
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        // The title label also works as a status line: the loading text now, the user's name after
        // rendering, or "Profile not found".
        findViewById<TextView>(R.id._actionLable).text = "Loading profile..."
        // Content stays hidden until a profile arrives; renderData makes it visible.
        findViewById<ScrollView>(R.id._profileHolder).visibility = View.GONE
        viewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)
        handleIntent()
    }

    fun handleIntent() {
        // The type decides which field takes the id and which query parameter the view model
        // sends.
        _idType = intent.getSerializableExtra(TYPE) as ID_TYPE
        if ( _idType == ID_TYPE.JID ) {
            JID = intent.getStringExtra(PARAM_USER_ID)
            viewModel.getProfileUserId(JID, _idType)
        } else {
            userId = intent.getStringExtra(PARAM_USER_ID)
            viewModel.getProfileUserId(userId, _idType)
        }
        // Observing after the request starts loses nothing, because LiveData hands its latest
        // value to an observer once it becomes active.
        observeData()
    }

    fun observeData() {
        viewModel.getUserData().observe(this, Observer {
            renderData(it)
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id._actionBack -> onBackPressed()
            R.id._actionDM -> openConversation(userData.jid)
            R.id._ivAvatar -> showFullImage()
        }
    }

    fun showFullImage() {
        try {
            // The viewer opens only when there is a picture URL.
            if (userData.profilepic.isNotEmpty()) {
                val intent = Intent(this, viewMediaFullScreen::class.java).also {
                    it.putExtra("flag", "Image")
                    it.putExtra("mediaUrl", userData.profilepic)
                    startActivity(it)
                }
            }
        } catch (e : Exception){
            e.printStackTrace()
        }
    }

    private fun openConversation(jid: String) {
        try{
            // The contact is registered from the loaded profile before navigating, not from the
            // jid argument.
            ChatUtils.addContactAndConnection(userData.jid,userData.name,userData.profilepic)
            // conversation is opened by the user part of the JID, before "@"
            val indexJid = jid.indexOf("@")
            // For "name@host" this gives "name". With no "@", indexOf returns -1, substring
            // throws, and the catch below just prints it, so no conversation opens.
            val userJid = jid.substring(0, indexJid)
            ApplicationNavigation.getInstance().openConverstions(this,userJid)
        } catch (e : Exception){
            e.printStackTrace()
        }
    }

    fun renderData(data: List<UserProfile>) {
        try {
            if (data.isNotEmpty()) {
                // Only the first profile is used; any others in the list are ignored.
                userData = data[0]
                if (_idType == ID_TYPE.JID) userId = userData.id
                findViewById<ScrollView>(R.id._profileHolder).visibility = View.VISIBLE
                setUserAvatar()
                setUserAbout()
                setUserName()
                setUserEmail()
                setUserMobileNumber()
                setUserEducation()
                setUserProfession()
                setUserSkills()
                setUserExperience()
                setUserInterests()
                setUserSports()
                setUserPoliticalIntrests()
                setUserLookingFor()
                // On the signed-in user's own profile there is no DM button.
                if ( userId == SecurePrefsManager.getInstance(SocialChainApp.getContext()).getString("userId")) {
                    findViewById<ImageButton>(R.id._actionDM).visibility = View.GONE
                } else {
                    // A status of "4" hides the DM button as well; a null or other status shows
                    // it.
                    if (userData.status != null && (userData.status == "4"))  {
                        findViewById<ImageButton>(R.id._actionDM).visibility = View.GONE
                    } else {
                        findViewById<ImageButton>(R.id._actionDM).visibility = View.VISIBLE
                    }
                }

                // no profile field was filled in: only the picture is shown
                if ( _NO_DATA_TRIGGER && !userData.profilepic.isNullOrEmpty() ) {
                    // The viewer starts before finish, so leaving the viewer does not come back to
                    // this screen.
                    showFullImage()
                    finish()
                }
            } else {
                // The view model also posts an empty list when the request fails, so errors end
                // here too.
                findViewById<TextView>(R.id._actionLable).text = "Profile not found"
            }
        }catch (e : Exception){
            // Any exception during binding gives the same label, even if some sections were
            // already filled.
            e.printStackTrace()
            findViewById<TextView>(R.id._actionLable).text = "Profile not found"
        }
    }

    private fun setUserAvatar() {
        userData.profilepic?.let {
            if (it.isNotEmpty() ) {
                // The URL is trimmed before loading; the same placeholder shows while loading and
                // on failure.
                Glide.with(this)
                        .load(it.trim())
                        .placeholder(R.drawable.ic_user_pic_new)
                        .error(R.drawable.ic_user_pic_new)
                        .into(findViewById<ImageView>(R.id._ivAvatar))
            }
        }
    }

    private fun setUserName() {
        findViewById<TextView>(R.id._actionLable).text = userData.name
    }

    private fun setUserAbout() {
        val _holder = findViewById<LinearLayout>(R.id._aboutMeHolder)
        val _tv = findViewById<TextView>(R.id._tvAboutMe)
        commonViewBinder(_holder,_tv,userData.about_me)
    }

    private fun setUserEmail() {
        val _holder = findViewById<LinearLayout>(R.id._emailHolder)
        val _tv = findViewById<TextView>(R.id._tvEmail)
        commonViewBinder(_holder, _tv, userData.publiEmail)
    }

    private fun setUserMobileNumber() {
        val _holder = findViewById<LinearLayout>(R.id._mobileHolder)
        val _tv = findViewById<TextView>(R.id._tvMobile)
        commonViewBinder(_holder, _tv, userData.phone)
    }

    private fun setUserEducation() {
        val _holder = findViewById<LinearLayout>(R.id._educationHolder)
        val _tv = findViewById<TextView>(R.id._tvEducation)
        commonViewBinder(_holder, _tv, userData.education)
    }

    private fun setUserProfession() {
        val _holder = findViewById<LinearLayout>(R.id._profissionHolder)
        val _tv = findViewById<TextView>(R.id._tvProfession)
        commonViewBinder(_holder, _tv, userData.profession)
    }

    private fun setUserSkills() {
        val _holder = findViewById<LinearLayout>(R.id._skillsHolder)
        val _tv = findViewById<TextView>(R.id._tvSkills)
        commonViewBinder(_holder, _tv, userData.skillset)
    }

    private fun setUserExperience() {
        val _holder = findViewById<LinearLayout>(R.id._experienceHolder)
        val _tv = findViewById<TextView>(R.id._tvExeperiencec)
        commonViewBinder(_holder, _tv, userData.experience)
    }

    private fun setUserInterests() {
        val _holder = findViewById<LinearLayout>(R.id._interestHolder)
        val _tv = findViewById<TextView>(R.id._tvInterest)
        commonViewBinder(_holder, _tv, userData.interests)
    }

    private fun setUserSports() {
        val _holder = findViewById<LinearLayout>(R.id._sportsHolder)
        val _tv = findViewById<TextView>(R.id._tvSports)
        commonViewBinder(_holder, _tv, userData.sports)
    }

    private fun setUserPoliticalIntrests() {
        val _holder = findViewById<LinearLayout>(R.id._politicalIntrestHolder)
        val _tv = findViewById<TextView>(R.id._tvPoliticalIntrest)
        commonViewBinder(_holder, _tv, userData.politicalInterests)
    }

    private fun setUserLookingFor() {
        val _holder = findViewById<LinearLayout>(R.id._wantsNeedsHolder)
        val _tv = findViewById<TextView>(R.id._tvWantsNeeds)
        commonViewBinder(_holder, _tv, userData.lookingFor)
    }

    /**
     * Fills a text section, or hides the whole section when the value is null or empty. Visibility
     * is only ever set to GONE here, never back to visible.
     */
    fun commonViewBinder(holder: View, _tv: TextView, data: String?){
        try {
            if (data != null && data.isNotEmpty()) {
                _tv.text = data
                _NO_DATA_TRIGGER = false
            } else {
                holder.visibility = View.GONE
            }
        }catch (e : Exception){
            e.printStackTrace()
            holder.visibility = View.GONE
        }
    }

    /**
     * List version with the same rules; the text is built by prepareArrayToUserString.
     */
    fun commonViewBinder (holder: View, _tv: TextView, data: List<String>? ) {
        try {
            if (data != null && data.isNotEmpty()) {
                _tv.text = prepareArrayToUserString(data)
                _NO_DATA_TRIGGER = false
            } else {
                holder.visibility = View.GONE
            }
        } catch (e : Exception){
            e.printStackTrace()
            holder.visibility = View.GONE
        }
    }

    /**
     * Prefixes each entry with "#" and follows it with a space, so ["a", "b"] gives "#a #b " with
     * a trailing space; an empty list gives "".
     */
    fun prepareArrayToUserString(data: List<String>): String {
        var tempString = ""
        for (string in data) {
            tempString += "#" + string + " "
        }
        return tempString
    }

}
