package go.socialchains.app.views.homeScreen.newUI

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton

import go.socialchains.app.R
import go.socialchains.app.SocialChainApp
import go.socialchains.app.account.SocialChainsAccount
import go.socialchains.app.account.SyncAdapter
import go.socialchains.app.cache.ServiceAvailabilityRepository
import go.socialchains.app.cache.UserProfileManager
import go.socialchains.app.chat.activity.AddMemberActivity
import go.socialchains.app.chat.activity.ConversationActivity
import go.socialchains.app.chat.activity.CreateBroadcastActivity
import go.socialchains.app.chat.activity.NewCircleInOneActivity
import go.socialchains.app.chat.activity.ShareLogActivity
import go.socialchains.app.chat.base.RxFunction
import go.socialchains.app.chat.db.apis.ConversationApi
import go.socialchains.app.chat.db.conversation.RealmConversation
import go.socialchains.app.chat.fragment.NewChatHomeFragment
import go.socialchains.app.chat.jobs.FetchContactsJob
import go.socialchains.app.chat.realm.utils.RealmUtils
import go.socialchains.app.chat.server.ConnectToXmpp
import go.socialchains.app.helper.AppUpdaterHelper
import go.socialchains.app.helper.AppUtils
import go.socialchains.app.helper.Constant
import go.socialchains.app.helper.HyperLinkTextHelper
import go.socialchains.app.helper.PermissionUtils
import go.socialchains.app.helper.Utilities
import go.socialchains.app.manager.PrefManager
import go.socialchains.app.manager.PreferenceManager
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.views.ApplicationNavigation
import go.socialchains.app.views.ReferEarnActivity
import go.socialchains.app.views.basicUserFlow.BasicRegistrationActivity
import go.socialchains.app.views.commentScreen.CommentScreenActivity
import go.socialchains.app.views.dialogue.ServiceDownDialogue
import go.socialchains.app.views.homeScreen.newUI.ui.contacts.InviteContactsFragment
import go.socialchains.app.views.homeScreen.newUI.ui.refer.ReferEarnFragment
import go.socialchains.app.views.privacySettingsScreen.Privacy
import go.socialchains.app.views.signInScreen.SignInWithPhoneNumber
import go.socialchains.app.views.updatephone.UpdatePhoneNumber
import go.socialchains.app.views.verifyPhoneScreen.verifyPhoneScreen

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults

import java.util.UUID
import java.util.concurrent.TimeUnit

class HomeActivity : AppCompatActivity() , ReferEarnFragment.InviteContactsFragmentListner,InviteContactsFragment.InviteContactsFragmentListner,View.OnClickListener,HomeActivityIntractionListner {


    companion object {
        lateinit var navView: BottomNavigationView
    }

    var realm: Realm? = null
    private val menuClickListener = View.OnClickListener { view ->
        when (view.id) {
            R.id.tvUserName -> ApplicationNavigation.getInstance().updateUserName(this)
            R.id.tvVerifyMe -> ApplicationNavigation.getInstance().updateProfile(this)
            R.id.imgProfile -> if (Utilities.isUserHasFullAcess(this)) {
                val profilePic = prefManager.getString("profilePic")
                if (profilePic.isEmpty()) {
                    ApplicationNavigation.getInstance().updateProfilePicture(this)
                } else
                    ApplicationNavigation.getInstance().showSelfProfileImage(this)
            }
            R.id.llMyProfile -> {

                ApplicationNavigation.getInstance().startMyInfo(this)
            }
            R.id.llReferrals -> {

                val intent = Intent(this, ReferEarnActivity::class.java);
                startActivity(intent);
            }
            R.id.llSettings -> {
                startActivity(Intent(this, Privacy::class.java))
            }
            R.id.llSupport -> ApplicationNavigation.getInstance().showHelpdesk(this)
            R.id.llUpdatePhoneNumber -> {
                val intent = Intent(this, UpdatePhoneNumber::class.java);
                intent.putExtra("myAccountIntent",true);
                startActivity(intent)
            }
        }
    }

    lateinit var navController: NavController

    lateinit var sharedViewmodel: SharedViewModel

    lateinit var homeViewModel: HomeActivityViewModel


    var _actionSearch: MenuItem? = null

    var _actionMenu: MenuItem? = null

    var _actionMore: MenuItem? = null

    var _actionNotification: MenuItem? = null

    var _actionSendlogs: MenuItem? = null

    var isContactPromShow: Boolean = false;
    var isFetchContacts = false

    lateinit var actionBarToolbar: Toolbar
    lateinit var homeBack: ImageButton
    lateinit var tvHomeTitle: TextView
    lateinit var tvHomeTitleRefer: TextView
    lateinit var tvHomeTitleMenu: TextView
    lateinit var tvUnreadChats: TextView
    lateinit var  prefManager: PrefManager
    lateinit var listUnreadConversation: RealmResults<RealmConversation>

    var uuid = UUID.randomUUID().toString()


    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        prefManager = PrefManager(this)

        MobileAds.initialize(this, getString(R.string.google_adds_id));

        realm = RealmUtils.getInstance(uuid,javaClass.name)
        val isAllowCotinue = handleIntent()
        if (isAllowCotinue) {

            Utilities.addActivities("HomeActivity", this)


            verifyPhoneScreen.isVerifyLogin=""
            BasicRegistrationActivity.isFirstRegister = ""

            sharedViewmodel = ViewModelProvider(this).get(SharedViewModel::class.java)

            homeViewModel = ViewModelProvider(this).get(HomeActivityViewModel::class.java)

            actionBarToolbar = findViewById(R.id._tbActionBar)

            setSupportActionBar(actionBarToolbar)

            navView = findViewById(R.id.nav_view)

            navController = findNavController(R.id.nav_host_fragment)

            homeBack = findViewById(R.id.actionBack_home)

            tvHomeTitle = findViewById(R.id._tvPageTitleHome)

            tvHomeTitleMenu = findViewById(R.id._tvPageTitleHomeMenu)

            tvHomeTitleRefer = findViewById(R.id._tvPageTitleHomeRefer)

            supportActionBar?.setDisplayShowHomeEnabled(true)

            val appBarConfiguration = AppBarConfiguration.Builder(
                setOf(
                        R.id.navigation_chitchat,
                        R.id.navigation_home,
                        R.id.navigation_mybuzz,
                        R.id.navigation_contacts,
                    R.id.navigation_menu
                )
            ).setFallbackOnNavigateUpListener { false }
                    .build()
            setupActionBarWithNavController(navController, appBarConfiguration)

            navView.setupWithNavController(navController)

            navView.selectedItemId = R.id.navigation_chitchat

            var bottomNavigationMenuView = navView.getChildAt(0) as BottomNavigationMenuView

            // Unread chat badge placed on the first bottom navigation item
            val  footer = LayoutInflater.from(this)
                    .inflate(R.layout.footer_unread_count, bottomNavigationMenuView, false)

            var itemView = bottomNavigationMenuView.getChildAt(0) as BottomNavigationItemView

            tvUnreadChats =  footer.findViewById(R.id.tvUnreadChats)
            itemView.addView(footer);

            realm?.let {
                listUnreadConversation = ConversationApi.getUnReadConversationNoForFooter(it)
                if (listUnreadConversation.isValid) {
                    listUnreadConversation.addChangeListener(circleUnreadListListener)
                    val unreadCount = listUnreadConversation.size
                    tvUnreadChats.setText(unreadCount.toString())

                    if (unreadCount == 0){
                        tvUnreadChats.visibility = View.GONE
                    }else{
                        tvUnreadChats.visibility = View.VISIBLE
                    }
                }
            }

            setupSearchArea()

            subscribeObservers()

            doStartupJobs()

            showSearchIcon()

            homeBack.setOnClickListener {
                onBackPressed()
            }

            navView.setOnNavigationItemSelectedListener { item ->
                NavigationUI.onNavDestinationSelected(item, navController)
            }

            val fabInvite = findViewById<FloatingActionButton>(R.id._fabInvite)

            fabInvite.setOnClickListener(this)

            val searchClose = findViewById<ImageButton>(R.id.closeSearch)

            searchClose.setOnClickListener(this)


        }

        try {
            if (intent != null && intent.hasExtra("notificationType") && intent.getStringExtra("notificationType") == "Buzz") {
                navView.selectedItemId = R.id.navigation_home
                val intent = Intent(this, CommentScreenActivity::class.java)
                intent.putExtra("feedId", getIntent().getStringExtra("feed_id"))
                if (this.intent.hasExtra("comment_id")) {
                    intent.putExtra("comment_id", getIntent().getStringExtra("comment_id"))
                }
                intent.putExtra(
                    "notificationType",
                    getIntent().getStringExtra("notificationType")
                )
                startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }



    private fun doStartupJobs() {

        try {
            setContactSyncStatus()
            SocialChainApp.setUserName(prefManager.getString("countryCode") + prefManager.getString("phoneNo"))
            SyncAdapter.performSync()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun setContactSyncStatus() {
        if (ContextCompat.checkSelfPermission(
                this@HomeActivity,
                android.Manifest.permission.READ_CONTACTS
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            PreferenceManager.setContactsReadPermissionGranted(true)
            if (PreferenceManager.isContactSyncEnabled()) {
                return
            }
            PreferenceManager.setContactSyncStatus(false)
        } else {
            PreferenceManager.setContactsReadPermissionGranted(false)
        }


        if (!PreferenceManager.getContactsReadPermission()) {
            isContactPromShow = true
            contactPermissionDialog()
        }

        if (prefManager.getString("isUserLoggedIn").equals("true")) {
            if (isContactPromShow) {
                fetchContacts()
            } else {
                fetchContacts()
            }
        }

    }

    private fun contactPermissionDialog() {
        if (ContextCompat.checkSelfPermission(
                this@HomeActivity, Manifest.permission.READ_CONTACTS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
            builder.setPositiveButton(
                resources.getString(R.string.txt_continue),
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    PermissionUtils.checkPermissions(
                        this@HomeActivity,
                        arrayOf(Manifest.permission.READ_CONTACTS),
                        Constant.PERMISSION_REQUEST_READ_CONTACT
                    )
                })
            val alertDialog = builder.create()
            alertDialog.setTitle(resources.getString(R.string.prominent_dis))
            alertDialog.setCancelable(false)
            alertDialog.setMessage("Aapoon access your device contacts and sync the contacts to our servers. This is done to enable you to invite your contacts to join aapoon and become a part of your network and also to connect with your contacts who are on aapoon")
            alertDialog.show()
        }
    }

    private fun fetchContacts() {
        if (!PreferenceManager.getBoolean("IS_CONTACT_FETCHED")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(
                        this@HomeActivity,
                        android.Manifest.permission.READ_CONTACTS
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    startFetchContact()
                } else {
                    if (isFetchContacts) {
                        isFetchContacts = false
                        PermissionUtils.checkPermissions(
                            this,
                            arrayOf(Manifest.permission.READ_CONTACTS),
                            Constant.PERMISSION_REQUEST_READ_CONTACT
                        )
                    }
                }
            } else {
                startFetchContact()
            }
        }
    }

    private fun startFetchContact() {
        SocialChainApp.getRosterJobManager().addJobInBackground(FetchContactsJob(false))
    }

    private fun handleIntent(): Boolean {

        if (prefManager?.getString("isUserLoggedIn") != "true") {
            val session = Intent(this, SignInWithPhoneNumber::class.java)
            startActivity(session);
            finish();
            return false;
        }
        if (intent.data != null && !intent.data.toString().contains("referral")) {
            Utilities.setInviteLinkFromLogin(intent.data.toString())
            // A circle's invite link: the circle is fetched by its link name and shown view-only,
            // where the user can join it as invited by the link's sender.
            val link = intent.data.toString()
            RxFunction.getOnlyGroupDetailsByLinkRX(realm, AppUtils.getInviteUniqueNameTEST(link)).subscribe({ circle ->
                if (circle.has("room_id")) startActivity(Intent(this, ConversationActivity::class.java).putExtra("ARGS_JID", circle.optString("room_id"))
                    .putExtra("ARGS_VIEW_ONLY", true).putExtra("ARGS_SENDER_ID", AppUtils.getInviteChannelSenderIdTEST(link)))
            }, { e ->
                e.printStackTrace()
                runOnUiThread { Toast.makeText(this, "Unable to open this link", Toast.LENGTH_LONG).show() }
            })
        }else if (SignInWithPhoneNumber.inviteToken.length > 0) {

            if (verifyPhoneScreen.isVerifyLogin.isEmpty() &&  BasicRegistrationActivity.isFirstRegister.isEmpty()) {
                if (prefManager?.getString("isUserLoggedIn") == "true") {
                    Utilities.customDialogWithoutAlert(
                        getString(R.string.uam),
                        this
                    )
                }
            }
        }
        return true
    }


    private var pendingClip: ClipData? = null

    override fun onCreateContextMenu(
        menu: ContextMenu,
        v: View,
        menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        super.onCreateContextMenu(menu, v, menuInfo)

        if (v.id === R.id.text) {
            menu.add(Menu.NONE, v.id, Menu.NONE, "Copy")

            val text = (v as TextView).tag.toString()
            val links = HyperLinkTextHelper.getInstance().pullLinks(text)

            val clip = when {
                links.isNotEmpty() -> ClipData.newPlainText("text", links[0])
                else -> ClipData.newPlainText("text", text)
            }

            pendingClip = clip

        }
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        if (item.itemId === R.id.text) {
            pendingClip?.let { (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(it) }
            Toast.makeText(applicationContext, "Copied", Toast.LENGTH_LONG).show()
        }

        return super.onContextItemSelected(item)
    }

    private fun setupSearchArea() {

        try {
            val searchView = findViewById<EditText>(R.id._searchView)

            searchView.setOnEditorActionListener(OnEditorActionListener { v, actionId, event ->

                var consumed = false;
                when (actionId) {
                    EditorInfo.IME_ACTION_SEARCH -> if (findViewById<EditText>(R.id._searchView).length() > 0) {
                        consumed = true
                    }
                }
                consumed
            })

            val userInputDisposable =
                Observable.create(ObservableOnSubscribe<String> { emitter ->

                    searchView.addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {

                        }

                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {

                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                            if (s != null && !emitter.isDisposed) {
                                emitter.onNext(s.toString())
                            }
                        }
                    })
                })
                    .debounce(1000, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())

            val inputDisposable =
                userInputDisposable.subscribe(Consumer { t -> sharedViewmodel.search(t) },
                    Consumer { e -> e.printStackTrace() }
                )
            homeViewModel.compositeDisposable.add(inputDisposable)

        } catch (e: Exception) {
            e.printStackTrace();
        }

    }

    override fun onResume() {
        super.onResume()
        AppUpdaterHelper.getInstance().checkUpdateFromServer(this)
        doUserValidation();
        hideKeyBoard();
    }

    private fun hideKeyBoard() {
        try {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun subscribeObservers() {
        try {
            ServiceAvailabilityRepository.getInstance().getServiceStatusLiveData().observe(this,
                Observer {

                    if (!it) {
                        ServiceDownDialogue.getInstance().showServiceDownDialogue(this)
                    }
                })

            ServiceAvailabilityRepository.getInstance().getServiceStateMessage().observe(this,
                Observer {

                    if (it != null && !it.isBlank()) {
                        Toast.makeText(this, "" + it, Toast.LENGTH_LONG).show()
                    }
                })


            UserProfileManager.instance.profileUpdated
                .observe(this, Observer {

                    setNotificationCount()
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setNotificationCount() {
        var count = PreferenceManager.getString("Notifications_count")
        var actionView: View? = _actionNotification?.actionView

        var badgeCount: TextView? = actionView?.findViewById(R.id.badgeCount)
        if (count.isNotEmpty() && count != "0") {
            badgeCount?.text = count

            badgeCount?.visibility = View.VISIBLE
        } else {
            badgeCount?.text = "0"
            badgeCount?.visibility = View.GONE


        }

    }

    private fun doUserValidation() {
        isVerifiedUser()
        UserProfileManager.instance.getUserProfile()
    }

    private fun isVerifiedUser() {
        if (prefManager?.getBoolean("IS_BUISNESS_USER")!!) {
            if (!prefManager.getBoolean("KYC_DONE")) {
                if (prefManager.getBoolean("MANUAL_VERIFICATION")) {
                    return
                }
            }
            if (prefManager.getString("userProfileType") != "completed") {
                ApplicationNavigation.getInstance().updateProfile(this)
            }
        } else {
            if (prefManager.getString("isUserLoggedIn") == "true") {
                if (prefManager.getString("user_profile")
                        .equals("phoneVerified", true)
                ) {
                    ApplicationNavigation.getInstance().basicRegistration(this)
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = getMenuInflater()
        inflater.inflate(R.menu.new_home_menu, menu)
        _actionSearch = menu?.findItem(R.id._actionSearch)
        _actionMenu = menu?.findItem(R.id._actionMenu)
        _actionMore = menu?.findItem(R.id._actionMore)
        _actionSendlogs = menu?.findItem(R.id._actionsendlogs)
        _actionNotification = menu?.findItem(R.id._actionNotification)
        setUpActionMenu()
        _actionNotification?.isVisible = false
        onContactsSelected(0)

        return true;
    }

    /**
     *
     * Set action menu visibility
     */

    private fun setUpActionMenu() {
        try {
            _actionSearch?.isVisible = CURRENT_VIEW == HomeActivityIntractionListner.FRAGMENT_CHIT_CHAT || CURRENT_VIEW == HomeActivityIntractionListner.FRAGMENT_FEEDS
            _actionMore?.isVisible =
                CURRENT_VIEW == HomeActivityIntractionListner.FRAGMENT_CHIT_CHAT && prefManager.getBoolean("DEVELOPER_MODE")
            _actionSendlogs?.isVisible =
                CURRENT_VIEW == HomeActivityIntractionListner.FRAGMENT_HELPDESK && prefManager.getBoolean("DEVELOPER_MODE")

            val view = _actionNotification?.actionView

            view?.setOnClickListener {
                ApplicationNavigation.getInstance().showNotifications(this)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openMenuDialog() {

        val dialog = BottomSheetDialog(this, R.style.CustomBottomSheetDialogTheme)

        dialog.setContentView(R.layout.layout_menu)

        var imgProfile: ImageView = dialog.findViewById(R.id.imgProfile) as ImageView
        tvUserName = dialog.findViewById(R.id.tvUserName) as TextView
        var tvVerifyMe: TextView = dialog.findViewById(R.id.tvVerifyMe) as TextView
        var tvTsPpEula: TextView = dialog.findViewById(R.id.tvTsPpEula) as TextView
        var menuImgViewFullVerify: ImageView =
                dialog.findViewById(R.id.imgFullVerifiedLabel) as ImageView
        var llMyProfile: LinearLayout = dialog.findViewById(R.id.llMyProfile) as LinearLayout
        var llSettings: LinearLayout = dialog.findViewById(R.id.llSettings) as LinearLayout
        var llReferrals: LinearLayout = dialog.findViewById(R.id.llReferrals) as LinearLayout
        var llUpdatePhoneNumber: LinearLayout = dialog.findViewById(R.id.llUpdatePhoneNumber) as LinearLayout
        var llSupport: LinearLayout = dialog.findViewById(R.id.llSupport) as LinearLayout
        var tvVersion: TextView = dialog.findViewById(R.id.tvVersionName) as TextView
        var versionName = "Version 34.4"
        tvVersion?.text = versionName

        Glide.with(this)
            .load(prefManager.getString("profilePic"))
            .apply(RequestOptions.circleCropTransform())
            .placeholder(R.drawable.ic_user_pic_new)
            .error(R.drawable.ic_user_pic_new)
            .into(imgProfile)

        tvUserName.text = prefManager.getString("username")
        tvTsPpEula.text = Html.fromHtml(getMenuTermContent())
        tvTsPpEula.movementMethod = LinkMovementMethod.getInstance()
        if (prefManager.getBoolean("KYC_DONE") ||
            !prefManager.getBoolean("MANUAL_VERIFICATION")
        ) {
            if (prefManager.getString("userProfileType") == "completed") {
                tvVerifyMe.text ="Verified"
                tvVerifyMe.setTextColor(
                    ContextCompat.getColor(
                        this,
                        android.R.color.tab_indicator_text
                    )
                )
                menuImgViewFullVerify.visibility = View.VISIBLE

            } else {
                tvVerifyMe.text = "Verify me"
                tvVerifyMe.setTextColor(ContextCompat.getColor(this, R.color.newThemeColor))
                menuImgViewFullVerify.visibility = View.GONE
                tvVerifyMe.setOnClickListener(menuClickListener)
            }
        } else {
            tvVerifyMe.text = "Verification pending"
            tvVerifyMe.setTextColor(ContextCompat.getColor(this, R.color.newThemeColor))
            menuImgViewFullVerify.visibility = View.GONE
        }


        tvUserName.setOnClickListener(menuClickListener)
        imgProfile.setOnClickListener(menuClickListener)
        llMyProfile.setOnClickListener(menuClickListener)
        llSettings.setOnClickListener(menuClickListener)
        llReferrals.setOnClickListener(menuClickListener)
        llUpdatePhoneNumber.setOnClickListener(menuClickListener)
        llSupport.setOnClickListener(menuClickListener)

        dialog.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(dialog: DialogInterface) {
                val d = dialog as BottomSheetDialog
                val bottomSheet: View? =
                    d.findViewById<View>(go.socialchains.app.R.id.design_bottom_sheet)

                if (bottomSheet != null) {
                    BottomSheetBehavior.from<View>(bottomSheet).setPeekHeight(
                        Resources.getSystem().displayMetrics.heightPixels - 85
                    )
                    setupFullHeight(bottomSheet)
                }
            }
        })

        dialog.show()
    }

    private fun setupFullHeight(bottomSheet: View) {
        val layoutParams = bottomSheet.layoutParams
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        bottomSheet.layoutParams = layoutParams
    }


    private fun getMenuTermContent(): String {
        return "" +
                "\n     <a href='" +
                prefManager.getString("terms_conditions_url") +
                "'>" +
                "<font color='" +
                "#E25630" +
                "'>" +
                "Terms of Service" +
                "</font></a>,\n     <a href='" +
                prefManager.getString("privacy_url") +
                "'>" +
                "<font color='" +
                "#E25630" +
                "'>" +
                "Privacy Policy &" +
                "</font></a>\n     <a href='" +
                prefManager.getString("eula") +
                "'>" +
                "<font color='" +
                "#E25630" +
                "'><br>" +
                "End-User License Agreement" +
                "</font></a>"
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id._actionMenu -> {
                openMenuDialog()
            }

            R.id._actionSearch -> {
                enableSearch()
            }

            R.id._actionMore -> {
                var view = findViewById<View>(R.id._actionMore)
                openPopupMenu(view)
            }

            R.id._actionsendlogs -> {
                startActivity(Intent(this, ShareLogActivity::class.java))
            }

            R.id._actionNotification -> {
                ApplicationNavigation.getInstance().showNotifications(this)

            }
        }
        return super.onOptionsItemSelected(item)
    }

    lateinit var tvUserName: TextView

    fun openPopupMenu(anchor: View) {

        Utilities.clearSelectedMemberArray();

        val popup = PopupMenu(this, anchor)

        val inflater = popup.getMenuInflater()
        inflater.inflate(R.menu.new_chat, popup.getMenu())

        popup.getMenu().findItem(R.id.deleteMessages).setVisible(false);

        val isDevModeOn = prefManager.getBoolean("DEVELOPER_MODE")

        popup.getMenu().findItem(R.id.itemShareLog).setVisible((isDevModeOn));


        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {

                when (item.itemId) {
                    R.id.newMessage -> {
                        startActivity(
                            Intent(
                                this@HomeActivity,
                                AddMemberActivity::class.java
                            ).putExtra("ARGS_INTENT", "NEW_MESSAGE")
                        );
                    }
                    R.id.newCircle -> {

                        if (prefManager.getString("user_profile") == "completed" ||
                            PreferenceManager.getString("user_profile") == "basic"
                        ) {
                            startActivity(
                                Intent(
                                    this@HomeActivity,
                                    NewCircleInOneActivity::class.java
                                ).putExtra("ARGS_INTENT", "GROUP")
                            );
                        } else {
                            Utilities.setAlertForVerifyMe(this@HomeActivity)
                        }

                    }
                    R.id.newBroadCast -> {
                        if (prefManager.getString("user_profile") == "completed") {
                            startActivity(
                                Intent(
                                    this@HomeActivity,
                                    CreateBroadcastActivity::class.java
                                ).putExtra("ARGS_INTENT", "BROADCAST")
                            );
                        } else {
                            Utilities.setAlertForVerifyMe(this@HomeActivity)
                        }
                    }

                    R.id.itemShareLog -> {
                        startActivity(Intent(this@HomeActivity, ShareLogActivity::class.java));
                    }

                    R.id.feedBackApp -> {
                        ApplicationNavigation.getInstance().showHelpdesk(this@HomeActivity)
                    }

                }

                return true
            }

        })

        if (isDevModeOn) {
            popup.show()
        }

    }

    private fun enableSearch() {

        when (navView.selectedItemId) {
            R.id.navigation_chitchat -> {

                findViewById<EditText>(R.id._searchView).requestFocus(0)

                val searchHolder = findViewById<RelativeLayout>(R.id.searchViewHolder)

                searchHolder.visibility = View.VISIBLE

                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT)
            }

            R.id.navigation_contacts -> {
                sharedViewmodel.search("")

                findViewById<EditText>(R.id._searchView).requestFocus(0)

                val searchHolder = findViewById<RelativeLayout>(R.id.searchViewHolder)

                searchHolder.visibility = View.VISIBLE
            }

            R.id.navigation_home ->{
                ApplicationNavigation.getInstance().searchUsers(this)
            }
            R.id.navigation_menu ->{
                ApplicationNavigation.getInstance().growNework(this)
            }

        }

    }

    override fun onContactsSelected(selectedCount: Int) {
        if (selectedCount > 0) {
            findViewById<FloatingActionButton>(R.id._fabInvite).show()
        } else {
            findViewById<FloatingActionButton>(R.id._fabInvite).hide()

        }
    }

    override fun onClick(view: View?) {

        when (view?.id) {

            R.id.closeSearch -> {
                findViewById<EditText>(R.id._searchView).setText("")

                findViewById<RelativeLayout>(R.id.searchViewHolder).visibility = View.GONE

                if (navView.selectedItemId == R.id.navigation_chitchat) {

                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .hideSoftInputFromWindow(findViewById<EditText>(R.id._searchView).windowToken, 0)
                }
            }
            R.id.logout -> {
                logoutFromApp()
            }
            R.id._fabInvite -> {
                sharedViewmodel.selectedMenuItem(true)
            }

        }

    }

    private fun logoutFromApp() {
        try {
            try {
                var firstTimeLaunch: String =
                    prefManager.getString("FirstTimeLaunch");
                PreferenceManager.clearPreference();
                SecurePrefsManager.getInstance(this).clearPreference()
                PreferenceManager.setBoolean("FCM_TOKEN_UPDATED", false);
                PreferenceManager.setString("FirstTimeLaunch", firstTimeLaunch);
                PreferenceManager.setString("user_profile", "");
                (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancelAll();
                RealmUtils.clearRealmDatabase()
                ConnectToXmpp.resetConnection();
            } catch (e: Exception) {
                e.printStackTrace();
            }
        } finally {
            Toast.makeText(this, "Logged Out Successfully", Toast.LENGTH_SHORT).show()
            val session = Intent(this, SignInWithPhoneNumber::class.java);
            startActivity(session);
            finish();
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == Constant.PERMISSION_REQUEST_READ_CONTACT) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PreferenceManager.setContactsReadPermissionGranted(true);
                SecurePrefsManager.getInstance(this).setContactsReadPermissionGranted(true)
                SocialChainsAccount.createSyncAccount(this)
                startFetchContact()
            }
        }
    }

    fun moveToInviteContacts(view: View) {
        val navView = findViewById<BottomNavigationView>(R.id.nav_view)
        navView.selectedItemId = R.id.navigation_contacts
    }

    private var CURRENT_VIEW = 0

    override fun onScreenChanged(currentScreen: Int) {

        CURRENT_VIEW = currentScreen;

        setUpActionMenu()
    }

    override fun onDestroy() {
        super.onDestroy()
        realm?.let {
            RealmUtils.closeInstance(it,uuid,javaClass.name)
        }
    }

    override fun onBackPressed() {

        if (actionBarToolbar.title.toString() == "aapoon" && Utilities.getChatTabPosition() != 0 && NewChatHomeFragment
                .vpPager !=null){
            navView.selectedItemId = R.id.navigation_chitchat
            var vpPager = NewChatHomeFragment
                    .vpPager
            vpPager.setCurrentItem(0)
        }else if ( actionBarToolbar.title.toString() == "Refer"){
            navView.selectedItemId = R.id.navigation_menu
        } else {
            if ( Utilities.getChatTabPosition() == 0) {
                super.onBackPressed()
                finishAffinity()
            } else {
                Handler().postDelayed({
                    showSearchIcon()
                }, 200)
                SignInWithPhoneNumber.inviteToken = "";
                onContactsSelected(0)
                super.onBackPressed()
            }
        }
    }

    fun showSearchIcon() {
        tvHomeTitle.visibility = View.VISIBLE
        tvHomeTitleMenu.visibility = View.GONE
        tvHomeTitleRefer.visibility = View.GONE

        findViewById<ConstraintLayout>(R.id.container1)
            .setBackgroundColor(resources.getColor(R.color.appColorAccent));

        _actionSearch?.isVisible = true
        _actionNotification?.isVisible = false
        homeBack.visibility =  View.GONE
        val window: Window = this.window
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.appColorAccent))
        var view = this.window.decorView
        view.systemUiVisibility = view.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv() //set status text light
    }

    fun showMenuRefer(){
        _actionNotification?.isVisible = false
        _actionSearch?.isVisible = false
        navView.visibility = View.GONE
        homeBack.visibility =  View.VISIBLE
        findViewById<ConstraintLayout>(R.id.container1)
                .setBackgroundColor(resources.getColor(R.color.appColorPrimary));

        homeBack.setBackgroundColor(resources.getColor(R.color.appColorPrimary));
        val window: Window = this.window
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.appColorPrimary))
        var view = this.window.decorView
        view.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; //set status text  dark

    }

    private val circleUnreadListListener: RealmChangeListener<RealmResults<RealmConversation>> =
            RealmChangeListener {
                if (it.isValid) {
                    val unreadCount = it.size
                    tvUnreadChats.setText(unreadCount.toString())

                    if (unreadCount == 0){
                        tvUnreadChats.visibility = View.GONE
                    }else{
                        tvUnreadChats.visibility = View.VISIBLE
                    }
                }
            }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == Activity.RESULT_OK){
            // The name shows in the menu sheet, which holds tvUserName only once it has been opened.
            if(requestCode == 301 && ::tvUserName.isInitialized){
                tvUserName.text = prefManager.getString("username");
            }
        }

    }
}
