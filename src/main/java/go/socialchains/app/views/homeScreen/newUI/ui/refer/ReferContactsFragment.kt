/*
 * Shows the user's invitable contacts from a Realm-backed store, lets them search and multi-select
 * entries, and sends the selection an SMS invitation carrying a referral link; a separate button
 * shares the same text through the system share sheet. onCreateView opens the Realm handle, asks
 * for the contacts permission when the stored flag is false, and asks the presenter for the link,
 * which arrives in onSuccess. Typed search text is debounced, passed to the activity-scoped
 * SharedViewModel, and comes back through its searchQuery LiveData to getAllInviteUsers, which
 * refills contactsList in place for the adapter. Invites start from the shared model's
 * inviteClickObserver, and every subscription lives in compositeDisposable, which is cleared in
 * onDestroyView.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.refer

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.gdacciaro.iOSDialog.iOSDialogBuilder
import com.google.gson.JsonObject

import go.socialchains.app.R
import go.socialchains.app.cache.ServiceAvailabilityRepository
import go.socialchains.app.chat.base.RxFunction
import go.socialchains.app.chat.db.conversation.RealmConversation
import go.socialchains.app.chat.realm.utils.RealmUtils
import go.socialchains.app.manager.PreferenceManager
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.modal.contacts.ContactInviteModel
import go.socialchains.app.modal.inviteFriends.GetInviteFriendsLinkResponse
import go.socialchains.app.presenter.InviteFriendsPopupPresenter
import go.socialchains.app.views.adapter.InviteContactsListAdapter
import go.socialchains.app.views.homeScreen.newUI.SharedViewModel
import go.socialchains.app.views.homeScreen.newUI.ui.contacts.InviteActions
import go.socialchains.app.views.popups.InvitefriendsPopup.InviteFriendsPopupView

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

import kotlinx.android.synthetic.main.fragment_refer_contacts.*

import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Acts as the presenter's view through the onSuccess, onFailure and onInviteSent callbacks, and as
 * InviteActions for the list adapter, which receives this fragment in initViews.
 */
class ReferContactsFragment : Fragment(), InviteFriendsPopupView, InviteActions {

    /**
     * Request code for the contacts permission; onRequestPermissionsResult handles only results
     * carrying this value.
     */
    private val PERMISSION_REQUEST_CODE = 1000
    /**
     * The same instance is handed to the adapter in initViews, so getAllInviteUsers clears and
     * refills it rather than assigning a new list; assigning a new one would leave the adapter
     * showing stale rows.
     */
    var contactsList: ArrayList<ContactInviteModel> = ArrayList()
    /**
     * Taken from the activity's ViewModel store, so search and invite-click state are shared with
     * the host and any other fragment using it.
     */
    var sharedViewmodel: SharedViewModel? = null
    var inviteContactsListAdapter: InviteContactsListAdapter? = null

    private lateinit var securePrefsManager: SecurePrefsManager

    var realm: Realm? = null
    /**
     * Key for this fragment's Realm handle, passed together with the class name to both
     * RealmUtils.getInstance and closeInstance.
     */
    var uuid: String = UUID.randomUUID().toString()
    /**
     * First filled from the cached preference in initViews, then overwritten when the presenter
     * reports success; both the SMS text and the share text read it.
     */
    var referalLink: String? = null
    var popupPresenter: InviteFriendsPopupPresenter? = null

    /**
     * Holds the debounced search subscription and every query subscription; clear() disposes them
     * but leaves the container reusable if the view is created again.
     */
    var compositeDisposable = CompositeDisposable()
    /**
     * Passed unchanged to every RxFunction.getAllInviteUsers call; nothing in this class changes
     * it.
     */
    var inviteVisible: Boolean = true

    var contextInstance: Context? = null

    /**
     * Set in onAttach only when the host implements the listener; it receives the selected-contact
     * count.
     */
    private var intractionListner: InviteContactsFragmentListner? = null

    interface InviteContactsFragmentListner {
        fun onContactsSelected(selectedCount: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The shared model is fetched before anything else in onCreate, so it exists before any
        // view callback reads it.
        sharedViewmodel = ViewModelProvider(requireActivity())[SharedViewModel::class.java]
        super.onCreate(savedInstanceState)
        // Must be set here, before onCreateView reads the stored permission flag.
        securePrefsManager = SecurePrefsManager.getInstance(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_refer_contacts, container, false)

        // Opened on each view creation and closed in onDestroy with the same uuid and class name.
        realm = RealmUtils.getInstance(uuid, javaClass.name)

        // The stored flag is checked, not the live grant. A permission request is always made; if
        // the system will not prompt again, the result callback sends the user to the app
        // settings page.
        if (!securePrefsManager.getContactsReadPermission()) {
            requestPermission()
        }

        // The presenter reports the link back through onSuccess or onFailure on this fragment.
        popupPresenter = InviteFriendsPopupPresenter(context, this)
        popupPresenter!!.getInviteLink()
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()

        share_now_view.setOnClickListener {
            shareLink()
        }

        setupSearchArea()
        observerSearchQuery()
        observerMenuClickActions()
    }

    private fun setReferalLinkData(referalLink: String) {
        try {
            // Synthetic view access is wrapped so a missing view is only logged.
            share_nw_txt.text = referalLink
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // The service-status toast is shown only when the host activity is ReferContactsScreen.
        if (activity is ReferContactsScreen) {
            checkServiceState()
        }

        // The live grant is checked on every resume, so a permission turned on from the settings
        // page is picked up on return, stored, and the full list is reloaded.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.READ_CONTACTS
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            securePrefsManager.setContactsReadPermissionGranted(true)
            loadDefultContacts()
        }

        // When the user has turned contact sync off, the adapter is detached so no rows show;
        // otherwise the existing adapter is attached again.
        if (securePrefsManager.isContactSyncDisabledByUser()) {
            inviteContactsRecyclerview.adapter = null
        } else {
            if (inviteContactsListAdapter != null) inviteContactsRecyclerview.adapter =
                inviteContactsListAdapter
        }
    }

    fun initViews() {
        // The adapter shares contactsList and receives this fragment for its selection and invite
        // callbacks.
        inviteContactsListAdapter = InviteContactsListAdapter(requireActivity(), contactsList, this)
        val llm = LinearLayoutManager(requireActivity())
        inviteContactsRecyclerview.layoutManager = llm
        val dividerItemDecoration =
            DividerItemDecoration(inviteContactsRecyclerview.context, llm.orientation)
        inviteContactsRecyclerview.addItemDecoration(dividerItemDecoration)
        inviteContactsRecyclerview.adapter = inviteContactsListAdapter

        // Shows the cached link right away so the share text is filled before the presenter
        // answers.
        val refLink = PreferenceManager.getString("REFERAL_LINK")!!
        referalLink = refLink
        setReferalLinkData(refLink)
        // Seeds the shared search with an empty query before the search and menu observers are
        // attached in onViewCreated.
        sharedViewmodel?.search("")
        _searchView.requestFocus(0)
    }

    private fun checkServiceState() {
        // Triggers a fresh status request, then observes the message LiveData with the fragment as
        // owner.
        ServiceAvailabilityRepository.getInstance().getServiceStatus()
        val responseLiveData = ServiceAvailabilityRepository.getInstance().getServiceStateMessage()
        // Earlier observers are removed first, because this runs on every resume and would
        // otherwise stack one observer per resume.
        responseLiveData.removeObservers(this)
        responseLiveData.observe(this, androidx.lifecycle.Observer<String> { value ->
            value?.let {
                Toast.makeText(activity, it, Toast.LENGTH_LONG).show()
            }
        })
    }

    fun observerSearchQuery() {
        try {
            // Bound to viewLifecycleOwner so it stops with the view; queries run only while the
            // stored permission flag is true, and an empty query is passed on as the empty string
            // used for the default load.
            sharedViewmodel!!.searchQuery.observe(viewLifecycleOwner, androidx.lifecycle.Observer { s ->
                if (securePrefsManager.getContactsReadPermission()) {
                    if (s.isNotEmpty()) getAllInviteUsers(s) else getAllInviteUsers("")
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getAllInviteUsers(searchString: String) {
        try {
            // Each call adds a new subscription to the composite; each onNext replaces the list
            // contents with the latest result.
            compositeDisposable.add(RxFunction.getAllInviteUsers(realm, searchString, inviteVisible)
                .subscribeWith(object : DisposableObserver<List<RealmConversation?>>() {
                    override fun onNext(realmConversations: List<RealmConversation?>) {
                        try {
                            // Cleared in place so the adapter's reference stays valid; for
                            // example, three conversations produce exactly three rows however many
                            // were shown before.
                            if (contactsList.isNotEmpty()) contactsList.clear()
                            for (conversation in realmConversations) {
                                // Only name, mobile number and contact id are copied; a null
                                // conversation gives a model whose three fields are null.
                                val inviteModel = ContactInviteModel()
                                inviteModel.contactName = conversation?.name
                                inviteModel.phoneNumber = conversation?.mobileNumber
                                inviteModel.contactId = conversation?.contactId
                                contactsList.add(inviteModel)
                            }
                            if (inviteContactsListAdapter != null)
                                inviteContactsListAdapter?.notifyDataSetChanged()

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }

                    override fun onComplete() {
                    }
                })
            )
        } catch (ignored: Exception) {
        }
    }

    /**
     * Assumes a non-null response; the new link replaces the cached one on screen and in later
     * invite texts.
     */
    override fun onSuccess(response: GetInviteFriendsLinkResponse?) {
        referalLink = response!!.referralLink
        setReferalLinkData(referalLink!!)
    }

    /**
     * On failure nothing changes, so the cached preference link stays in use.
     */
    override fun onFailure(msg: String?) {

    }

    override fun toggleInviteControll() {
        // Called by the adapter when the selection changes; the host receives the current number
        // of selected rows.
        intractionListner!!.onContactsSelected(inviteContactsListAdapter!!.selected.size)
    }

    override fun inviteContacts() {
        try {
            when {
                // With sync turned off, only a one-button dialog is shown and no message is sent.
                securePrefsManager.isContactSyncDisabledByUser() -> {
                    val title = getString(R.string.enable_contact_sync_error_title)
                    customDialogWithOneBtn(title)
                }
                else -> {
                    val selectedList = inviteContactsListAdapter!!.selected
                    // An empty selection sends nothing.
                    if (selectedList != null && selectedList.size > 0) {
                        Log.i("contacts", " getSelected count" + selectedList.size)
                        var mNumbers = ""
                        // Builds a comma-joined recipient list: a contact with several numbers
                        // adds all of them, otherwise its single phone number. For example, A with
                        // 111 and 222 plus B with 333 gives "111,222,333," with a trailing comma.
                        for (model in selectedList) {
                            if (model.getMultipleContactNumbersList() != null && model.getMultipleContactNumbersList().size > 0) {
                                for (i in model.getMultipleContactNumbersList().indices) {
                                    mNumbers += model.getMultipleContactNumbersList()[i]
                                    mNumbers += ","
                                }
                            } else {
                                mNumbers += model.getPhoneNumber()
                                mNumbers += ","
                            }
                        }
                        // Same wording as shareLink, with the current referalLink appended.
                        val inviteMessage = ("Hey Hi," + "\nEnjoy safe and secure chat, circles, calls and video conferences free in All-Inclusive aapoon app.\n"
                                + "Download and install aapoon -The new age messaging app." + "\n" + "Invitation link:" + referalLink)
                        sendMessage(inviteMessage, mNumbers)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loadDefultContacts() {
        // Loads the unfiltered list only when the stored flag says the permission was granted.
        if (securePrefsManager.getContactsReadPermission()) getAllInviteUsers("")
    }

    //request access to all contacts
    private fun requestPermission() {
        requestPermissions(
            arrayOf(Manifest.permission.READ_CONTACTS),
            PERMISSION_REQUEST_CODE
        )
    }

    //permission result callback
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        // An empty result array, as when the request is interrupted, is ignored; only the first
        // entry is read because a single permission is requested.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.isNotEmpty()) {
            val isPermissionAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED
            Log.i("SocialChains", " permission accepted $isPermissionAccepted")
            securePrefsManager.setContactsReadPermissionGranted(isPermissionAccepted)
            if (isPermissionAccepted) {
                loadDefultContacts()
            } else {
                // After a denial, Android reports false here when it will no longer show the
                // prompt, which is the only case that leads to the settings dialog below.
                val showRationale = shouldShowRequestPermissionRationale(
                    Manifest.permission.READ_CONTACTS
                )
                securePrefsManager.setAskPermissionRationally(showRationale)
                // Sync is switched off in both the secure store and the plain preferences.
                securePrefsManager.setContactSyncStatus(false)
                PreferenceManager.setContactSyncStatus(false)
                Log.i("SocialChains", " show rationale flag $showRationale")
                if (!showRationale) {
                    //point the user to the app settings to turn the permission on
                    showAlertDialog(
                        "Note",
                        "You have denied aapoon to sync your contacts. Tap Settings > Permissions, and turn Contacts on."
                    )
                }
            }
        }
    }

    /**
     * A non-cancelable dialog whose positive button opens this app's details page in system
     * settings; on return, onResume re-checks the grant.
     */
    private fun showAlertDialog(title: String, message: String) {
        val font = ResourcesCompat.getFont(
            requireContext(),
            R.font.noir_pro_light
        )
        iOSDialogBuilder(context)
            .setTitle(title)
            .setSubtitle(message)
            .setFont(font)
            .setCancelable(false)
            .setNegativeListener("Cancel") { dia -> dia.dismiss() }
            .setPositiveListener(
                "Go To Settings"
            ) { dia ->
                dia.dismiss()
                startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:go.socialchains.app")
                    )
                )
            }
            .build().show()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Keeps the context and, when the host implements the listener, stores it for the
        // selection-count callback.
        contextInstance = context
        if (context is InviteContactsFragmentListner)
            intractionListner = context
    }

    private fun shareLink() {
        try {
            val inviteMessage = ("Hey Hi," + "\nEnjoy safe and secure chat, circles, calls and video conferences free in All-Inclusive aapoon app.\n"
                    + "Download and install aapoon -The new age messaging app." + "\n" + "Invitation link:" + referalLink)
            // A plain-text ACTION_SEND shown through a chooser with no title; any failure to start
            // it is caught and logged.
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, inviteMessage)
                type = "text/plain"
            }
            val shareIntent = Intent.createChooser(sendIntent, null)
            startActivity(shareIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * One-button notice with the resource title and the given text as subtitle.
     */
    private fun customDialogWithOneBtn(msg: String) {
        val font = ResourcesCompat.getFont(
            requireContext(),
            R.font.noir_pro_light
        )
        iOSDialogBuilder(context)
            .setTitle(requireContext().resources.getString(R.string.alert_title_note))
            .setFont(font)
            .setSubtitle(msg)
            .setCancelable(false)
            .setPositiveListener("OK") { dia -> dia.dismiss() }
            .build().show()
    }

    fun sendMessage(message: String?, numbers: String) {
        // Selection and search text are reset before sending; clearing the text fires the text
        // watcher, so after the debounce the full list is requested again.
        inviteContactsListAdapter!!.resetSellection()
        _searchView.setText("")
        val intent = Intent(Intent.ACTION_SENDTO)
        Log.i("message", "String $numbers")
        // The smsto URI carries the comma-joined numbers, and the body goes in the sms_body extra.
        intent.data = Uri.parse("smsto:$numbers")
        intent.putExtra("sms_body", message)
        // The intent is started only if some activity can handle it; otherwise nothing opens,
        // although the selection has already been reset.
        if (intent.resolveActivity(requireActivity().packageManager) != null) {
            startActivity(intent)
        }

    }

    private fun setupSearchArea() {
        try {
            // The search action is consumed only when text is present; any other action, or an
            // empty field, falls through to default handling.
            _searchView.setOnEditorActionListener { _, actionId, _ ->
                actionId == EditorInfo.IME_ACTION_SEARCH && _searchView.text.isNotEmpty()
            }
            // emits the search text on every change, debounced below
            val observable = Observable.create(
                ObservableOnSubscribe<String> { emitter ->
                    _searchView.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        }

                        // Every text change emits the full current text; the debounce below passes
                        // a value on only after one second without a new one, so typing "ann"
                        // quickly yields a single "ann".
                        override fun afterTextChanged(s: Editable?) {
                            emitter.onNext(s.toString())
                        }
                    })
                }).debounce(1000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
            // Each surviving value goes to the shared model, whose searchQuery observer runs the
            // query.
            compositeDisposable.add(observable.subscribe(
                { searchText -> sharedViewmodel?.search(searchText) }) { obj: Throwable -> obj.printStackTrace() })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        // Cleared before super so the search and query subscriptions of this view stop with it.
        compositeDisposable.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Closes the handle opened in onCreateView, using the same uuid and class name.
        RealmUtils.closeInstance(realm, uuid, javaClass.name)
        super.onDestroy()
    }

    private fun observerMenuClickActions() {
        try {
            sharedViewmodel?.inviteClickObserver?.observe(viewLifecycleOwner, androidx.lifecycle.Observer { b ->
                if (b == null || !b) return@Observer
                inviteContacts()
                sharedViewmodel!!.selectedMenuItem(false)
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sent-invite results from the presenter are not acted on here.
     */
    override fun onInviteSentSuccess(jsonObject: JsonObject?) {
    }

    /**
     * Invite failures are not acted on here.
     */
    override fun onInviteSentFailure(msg: String?) {
    }
}
