/*
 * Runs a delayed people search and applies connection actions to the results. Each text change
 * cancels the pending search and reschedules it on a main-thread Handler; the keyboard's search
 * action runs it at once. search() hands the trimmed query to SearchUserViewModel. Three LiveData
 * streams drive the screen: results replace the adapter data and set the empty message, search
 * status toggles the progress bar, and action results update the affected row in place before
 * resetActionsResult clears them. Each callback from the action menu goes through withFullAccess,
 * except onShowProfile and onUserItemClicked, which opens the menu.
 */
package go.socialchains.app.views.search.user.view

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import go.socialchains.app.R
import go.socialchains.app.helper.ChatUtils
import go.socialchains.app.helper.Utilities
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.modal.searchUsers.ResultsItem
import go.socialchains.app.views.ApplicationNavigation
import go.socialchains.app.views.dialogue.AccessDeniedDialogue
import go.socialchains.app.views.search.user.adapter.SearchResultAdapterAdapter
import go.socialchains.app.views.search.user.fragment.DefultUserActionsMenuFragment
import go.socialchains.app.views.search.user.listner.SearchuserClickListner
import go.socialchains.app.views.search.user.repository.UserActionApiStatus
import go.socialchains.app.views.search.user.repository.UserSearchApiStatus
import go.socialchains.app.views.search.user.viewModel.SearchUserViewModel

/**
 * People search. Typing searches (after a short pause, or at once on the keyboard's search
 * action); tapping a result opens DefultUserActionsMenuFragment with the actions its connection
 * status allows (connect, accept, resend, disconnect, block, unblock, message, profile). The
 * TYPE extra picks the mode: SEARCH from the feed's search bar, GROW_NETWORK from the menu.
 */
class SearchUserActivity : AppCompatActivity(), View.OnClickListener, SearchuserClickListner {

    lateinit var viewModel: SearchUserViewModel
    /**
     * Built with this activity as its click listener; onCreate sets its selectedType before any
     * results arrive.
     */
    private val adapter = SearchResultAdapterAdapter(this)
    private lateinit var queryInput: EditText
    private lateinit var resultsView: RecyclerView
    private lateinit var noResultsView: TextView
    private lateinit var progressView: ProgressBar
    /**
     * Mode from the TYPE extra, with SEARCH as the default when the extra is missing.
     */
    private var selectedType = SEARCH

    /**
     * Posts to the main looper so the delayed search runs on the UI thread and can read
     * queryInput. removeCallbacks only cancels a run when it is given this same Runnable instance.
     */
    private val searchHandler = Handler(Looper.getMainLooper())
    private val searchRunnable = Runnable { search() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_user)
        viewModel = ViewModelProvider(this).get(SearchUserViewModel::class.java)

        // Must come before initViews, which picks the title from selectedType.
        selectedType = intent.getIntExtra(TYPE, SEARCH)
        adapter.selectedType = selectedType

        initViews()
        // Registered after initViews because the observers read the lateinit views, which would
        // throw if read before assignment.
        subscribeToObservers()
    }

    private fun initViews() {
        findViewById<View>(R.id.backButton).setOnClickListener(this)
        findViewById<TextView>(R.id._tvSearchTitle).setText(
            if (selectedType == GROW_NETWORK) R.string.grow_network_title else R.string.search_people_title
        )

        resultsView = findViewById(R.id._rvSearchResults)
        val layoutManager = LinearLayoutManager(this)
        resultsView.layoutManager = layoutManager
        resultsView.addItemDecoration(DividerItemDecoration(this, layoutManager.orientation))
        resultsView.adapter = adapter

        noResultsView = findViewById(R.id._tvNoResults)
        progressView = findViewById(R.id._pbSearch)

        queryInput = findViewById(R.id._etSearchQuery)
        queryInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Waits for a pause in typing, so one request is sent per word rather than per key.
                searchHandler.removeCallbacks(searchRunnable)
                // Example: typing "ann" quickly posts and cancels twice, so only the run scheduled
                // 500 ms after the last key fires.
                searchHandler.postDelayed(searchRunnable, SEARCH_DELAY_MS)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        queryInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The pending delayed run is cancelled first so the same query is not sent twice;
                // returning true consumes the action.
                searchHandler.removeCallbacks(searchRunnable)
                search()
                true
            } else false
        }
        queryInput.requestFocus()
    }

    private fun search() {
        val query = queryInput.text.toString().trim()
        if (query.isEmpty()) {
            // Only the empty message is hidden here; the results observer also keeps it hidden for
            // an empty query because it requires hasQuery.
            noResultsView.visibility = View.GONE
        }
        // An empty query clears the results without a request.
        viewModel.search(query)
    }

    private fun subscribeToObservers() {
        viewModel.searchResult.observe(this, Observer { results ->
            val list = results ?: emptyList()
            // A new ArrayList gives the adapter its own list object; the items themselves are
            // still shared.
            adapter.updateData(ArrayList(list))
            // The field is read again when results arrive, so results that come back after the
            // field was cleared show no empty message.
            val hasQuery = queryInput.text.toString().trim().isNotEmpty()
            noResultsView.visibility = if (list.isEmpty() && hasQuery) View.VISIBLE else View.GONE
        })

        viewModel.searchApiRepository.networkStatus.observe(this, Observer { status ->
            if (status == null) return@Observer
            when (status.first) {
                UserSearchApiStatus.LOADING -> progressView.visibility = View.VISIBLE
                UserSearchApiStatus.COMPLETED -> progressView.visibility = View.GONE
                UserSearchApiStatus.ERROR -> {
                    progressView.visibility = View.GONE
                    showNetworkError()
                }
            }
        })

        viewModel.userActionResult.observe(this, Observer { result ->
            // A handled result is reset to null, so it is not delivered again.
            if (result == null) return@Observer
            val item = result.second
            when (result.first) {
                UserActionApiStatus.LOADING -> {
                    progressView.visibility = View.VISIBLE
                    // Returning here skips the progress hide and the reset, so LOADING stays until
                    // a final status replaces it.
                    return@Observer
                }
                UserActionApiStatus.REQUEST_SENT_SUCUSSES -> {
                    // The adapter changes the row's status in place; a result without an item
                    // still shows the toast but updates no row.
                    item?.let { adapter.connectionRequestSent(it) }
                    showMessage(getString(R.string.msgConnectionRequestSent))
                }
                UserActionApiStatus.ACCEPTED_SUCUSSES -> {
                    item?.let { adapter.requestAcepted(it) }
                    showMessage(getString(R.string.msgConnectionRequestAccepted))
                }
                UserActionApiStatus.BLOCKED_SUCUSSES -> {
                    item?.let { adapter.userBlocked(it) }
                    showMessage(getString(R.string.msgUserBlocked))
                }
                UserActionApiStatus.UNBLOCKED_SUCUSSES -> {
                    item?.let { adapter.userUnblocked(it) }
                    showMessage(getString(R.string.msgUserUnblocked))
                }
                UserActionApiStatus.DISCONNECTED_SUCUSSES -> {
                    item?.let { adapter.userDisconnected(it) }
                    showMessage(getString(R.string.msgUserDisconnected))
                }
                // ERROR and COMPLETED update no row, but still fall through to hide the progress
                // bar and reset the result.
                UserActionApiStatus.ERROR -> showNetworkError()
                UserActionApiStatus.COMPLETED -> {}
            }
            progressView.visibility = View.GONE
            // Must run after each handled status; without it the LiveData would keep a finished
            // result and hand it to the next observer.
            viewModel.resetActionsResult()
        })
    }

    private fun showNetworkError() {
        // The connectivity check chooses between the generic error and the no-internet message.
        if (Utilities.internetConnectionAvailable(2000)) {
            showMessage(getString(R.string.msgErrorOccured))
        } else {
            showMessage(getString(R.string.internetConnectionNotAvailable))
        }
    }

    private fun showMessage(msg: String) {
        // An empty string is dropped so no blank toast appears.
        if (msg.isNotEmpty()) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Connection actions need a basic or fully verified profile; others get the access-denied
     * dialogue instead.
     */
    private fun withFullAccess(action: () -> Unit) {
        if (Utilities.isUserHasFullAcess(this)) {
            action()
        } else {
            AccessDeniedDialogue.getInstance().showAccessDeniedDialogue(this, getString(R.string.limitedUserAccessMsg))
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.backButton -> onBackPressed()
        }
    }

    override fun onUserItemClicked(item: ResultsItem) {
        // The menu gets this activity as its listener, so the user's choice comes back through the
        // callbacks below.
        DefultUserActionsMenuFragment(item, this).show(supportFragmentManager, "DefultUserActionsMenuFragment")
    }

    override fun onShowProfile(item: ResultsItem) {
        val jid = item.jid
        // A result with a JID opens by JID; without one, the profile is found from the user ids
        // instead.
        if (!jid.isNullOrEmpty()) {
            ApplicationNavigation.getInstance().showProfileByJId(this, jid)
        } else {
            // A result pairs two users; the profile is the one that is not the signed-in user.
            val meProfileId = SecurePrefsManager.getInstance(this).getString("meProfileId")
            // Example: stored id "42", actor 42, connected 9 opens 9; actor 9 opens 9 as well.
            val userId = if (item.actor.toString() == meProfileId) item.connected else item.actor
            ApplicationNavigation.getInstance().showProfileByUserId(this, userId.toString())
        }
    }

    /**
     * Adds the user as a chat contact and opens the conversation, which is keyed by the local part
     * of the JID ("user" of "user@host").
     */
    override fun onStartConveration(item: ResultsItem) {
        val jid = item.jid
        // Without a JID there is no chat to open, so nothing happens, not even the access check.
        if (jid.isNullOrEmpty()) return
        withFullAccess {
            try {
                // The name falls back to the JID and a missing picture to "".
                ChatUtils.addContactAndConnection(jid, item.name ?: jid, item.profilepic?.trim() ?: "")
                // substringBefore returns the whole JID when it has no '@'.
                ApplicationNavigation.getInstance().openConverstions(this, jid.substringBefore("@"))
            } catch (e: Exception) {
                // Any failure from adding the contact or opening the chat becomes a generic error
                // toast instead of a crash.
                e.printStackTrace()
                showMessage(getString(R.string.msgErrorOccured))
            }
        }
    }

    override fun onConnectClicked(item: ResultsItem) {
        withFullAccess { viewModel.sendConnectionRequest(item) }
    }

    override fun onResendClicked(item: ResultsItem) {
        withFullAccess { viewModel.resendConnectionRequest(item) }
    }

    /**
     * Withdrawing a sent request ends the pending connection the same way a disconnect does.
     */
    override fun onCancelClicked(item: ResultsItem) {
        withFullAccess { viewModel.disconnectRequest(item) }
    }

    override fun onDisconnectConnection(item: ResultsItem) {
        withFullAccess { viewModel.disconnectRequest(item) }
    }

    override fun onBlockUser(item: ResultsItem) {
        withFullAccess { viewModel.blockConnectionRequest(item) }
    }

    override fun onUnBlockUser(item: ResultsItem) {
        withFullAccess { viewModel.unblockConnectionRequest(item) }
    }

    override fun onAcceptedRequest(item: ResultsItem) {
        withFullAccess { viewModel.acceptConnectionRequest(item) }
    }

    override fun onDestroy() {
        // Cancels a pending search so it cannot run after the activity is destroyed; the queued
        // Runnable would otherwise keep a reference to this activity.
        searchHandler.removeCallbacks(searchRunnable)
        super.onDestroy()
    }

    companion object {
        /**
         * Intent extra holding the mode; Java callers read these through Companion getters.
         */
        val TYPE = "type"
        /**
         * SEARCH is also what onCreate falls back to when the extra is missing.
         */
        val SEARCH = 1
        val GROW_NETWORK = 2
        /**
         * How long typing must pause before search() runs.
         */
        private const val SEARCH_DELAY_MS = 500L
    }
}
