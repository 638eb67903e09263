/*
 * Shows a swipe-refreshable, paged list of posts, either the general feed or, when a user id is
 * passed in, one user's posts. Loading goes through BuzzViewModel.refreshData and hardResetData,
 * and the results come back through LiveData that feed BuzzAdapter, the refresh spinner and the
 * empty-state view. Per-post actions raised by the adapter each start a view-model request and
 * observe its LiveData, then patch the adapter, remove the item or reload everything. The shared
 * refreshView is only assigned in initAdapter, so any status handler that runs before
 * onActivityCreated would hit an uninitialized lateinit property. onCreate starts the first load,
 * onActivityCreated wires the views and observers, and onResume refreshes again once the list
 * already holds items.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.feeds.buzz

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.snackbar.Snackbar
import com.wang.avi.AVLoadingIndicatorView

import go.socialchains.app.R
import go.socialchains.app.cache.FeedsCache
import go.socialchains.app.cache.ServiceAvailabilityRepository
import go.socialchains.app.chat.activity.ShareImageVideoActivity
import go.socialchains.app.chat.enums.MessageAction
import go.socialchains.app.helper.ChatUtils
import go.socialchains.app.helper.Utilities
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.modal.viewFeeds.FeedsItem
import go.socialchains.app.services.ApiStatus
import go.socialchains.app.views.ApplicationNavigation
import go.socialchains.app.views.dialogue.AccessDeniedDialogue
import go.socialchains.app.views.dialogue.FeedActionConfirmationDialogues
import go.socialchains.app.views.homeScreen.newUI.HomeActivity
import go.socialchains.app.views.homeScreen.newUI.HomeActivityIntractionListner
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.BuzzAdapter
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.BuzzRepository
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.mybuzz.repository.BuzzDataSource
import go.socialchains.app.views.newPostScreen.newPostScreen

/**
 * Implements the adapter's click interface, so like, dislike, menu and share events from rows
 * arrive at the overrides below.
 */
class BuzzFragment : Fragment(R.layout.fragment_buzz), BuzzAdapter.BuzzAdapterClickInterface {
    /**
     * Scoped to this fragment through ViewModelProvider(this), so it lives as long as the fragment
     * instance does.
     */
    private lateinit var viewModel: BuzzViewModel
    private lateinit var securePrefsManager: SecurePrefsManager
    private lateinit var refreshView: SwipeRefreshLayout
    private var isFromUser = false
    /**
     * Null means the general feed. A non-null value hides the new-post button, changes the
     * empty-state text and is passed to every refreshData and hardResetData call.
     */
    private var userID: Int? = null

    /**
     * Created on first access, which is the itemCount read in onCreate, so it exists before any
     * view is built.
     */
    private val adapter: BuzzAdapter by lazy {
        BuzzAdapter(this@BuzzFragment, BuzzAdapter.Type.ALL)
    }

    /**
     * Sent with the storage permission request in shareMediaInChitChat. onRequestPermissionsResult
     * does not compare against it.
     */
    private val REQUEST_REAR_WRITE_PER_FOR_CHIT_CHAT = 7

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        securePrefsManager = SecurePrefsManager.getInstance(requireContext())
        // userID becomes non-null whenever the "isFromUser" key exists, whatever its boolean
        // value. If "user_id" is missing, Bundle.getInt yields 0.
        if (arguments != null && requireArguments().containsKey("isFromUser")) {

            isFromUser = requireArguments().getBoolean("isFromUser", false)
            userID = requireArguments().getInt("user_id")
        }
        // Keeps this instance across configuration changes, so onCreate and its initial load are
        // not repeated then.
        retainInstance = true
        viewModel = ViewModelProvider(this).get(BuzzViewModel::class.java)
        // Initial load. The adapter was just created here, so the count passed is 0.
        viewModel.refreshData(this@BuzzFragment, adapter.itemCount, userID)
        userID?.let { adapter.setUserID(it) }
    }

    /**
     * Handle the status of feed action requests such as block, hide and delete.
     */
    private fun handleFeedActionRequestsStatus(status: ApiStatus) {
        // Uses refreshView, so it must only run after initAdapter has assigned it. Any status
        // other than in-progress or success simply stops the spinner.
        when (status) {
            ApiStatus.INPREOGRES -> {
                refreshView.isRefreshing = true
            }
            ApiStatus.SUCCESS -> {
                refreshView.isRefreshing = false
                // After a successful action the list is reloaded with the current item count
                // rather than patched locally.
                viewModel.refreshData(this@BuzzFragment, adapter.itemCount, userID)
            }
            else -> {
                refreshView.isRefreshing = false
            }
        }
    }

    /**
     * Null or empty messages are ignored, so only a real service notice produces a toast.
     */
    private val serviceStateObserver = object : Observer<String?> {
        override fun onChanged(s: String?) {
            if (!s.isNullOrEmpty()) Toast.makeText(requireActivity(), s, Toast.LENGTH_LONG)
                .show()
        }
    }

    /**
     * Runs on every resume of a HomeActivity host. Observing again with the same observer instance
     * and the same owner does not add a second registration in LiveData, so toasts are not
     * duplicated.
     */
    private fun checkServiceState() {
        ServiceAvailabilityRepository.getInstance().getServiceStatus()
        ServiceAvailabilityRepository.getInstance().serviceStateMessage.observe(
            this,
            serviceStateObserver)
    }

    /**
     * Screen-change reporting and the service check only happen when the host is HomeActivity.
     * resetData runs for any host.
     */
    override fun onResume() {
        super.onResume()
        if (activity is HomeActivity) {
            (activity as HomeActivityIntractionListner?)!!.onScreenChanged(HomeActivityIntractionListner.FRAGMENT_FEEDS)
            checkServiceState()
        }
        resetData()
    }

    /**
     * Only refreshes when the list already has items. An empty list is left alone here.
     */
    private fun resetData() {
        if (adapter.itemCount > 0) {
            // After a post was commented on or edited, skip one refresh and clear the flags
            if (securePrefsManager.getBoolean("isPostCommented") || securePrefsManager.getString("isPostEdited") == "true") {
                // Both flags are cleared together even if only one was set, so the skip applies to
                // exactly one resume and the next one refreshes normally.
                securePrefsManager.saveBoolean("isPostCommented", false)
                securePrefsManager.saveString("isPostEdited", "")
            } else {
                viewModel.refreshData(this@BuzzFragment, adapter.itemCount, userID)
            }
        }
    }

    /**
     * The view exists by now, so initView and initAdapter can look up children. initAdapter must
     * run before any action status reaches refreshView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initAdapter()
    }

    private fun initView() {
        // On a single user's feed there is no new-post button.
        if (userID != null) {
            requireView().findViewById<FloatingActionButton>(R.id.newFeed).visibility = View.GONE
        }
        requireView().findViewById<FloatingActionButton>(R.id.newFeed).setOnClickListener {
            ApplicationNavigation.getInstance()
                .createNewPost(requireActivity(), newPostScreen.TYPE.TEXT)
        }
        observeNewFeed()
    }

    /**
     * The cached Triple's first value is used as the upload progress and its second as a finished
     * flag. While unfinished the progress holder stays visible and its bar is updated. Once
     * finished the list reloads and the cache is cleared.
     */
    private fun observeNewFeed() {
        FeedsCache.getInstance().newFeed.observe(
            viewLifecycleOwner
        ) { feedsItemTriple ->
            if (feedsItemTriple != null) {
                if (feedsItemTriple.second) {
                    try {
                        viewModel.refreshData(this@BuzzFragment, adapter.itemCount, userID)
                        // Clearing the cache makes the observer fire again with null, which takes
                        // the else branch and hides the progress holder.
                        FeedsCache.getInstance().setNewFeed(null)
                        showMessage(getString(R.string.msgPostedSuccessfully))
                        requireView().findViewById<RelativeLayout>(R.id.progressHolder).visibility =
                            View.GONE
                        (requireView().findViewById<RecyclerView>(R.id._rvFeeds).itemAnimator as SimpleItemAnimator?)!!.setChangeDuration(
                            0
                        )
                    } catch (e: Exception) {
                        // Clearing on failure stops the same finished entry from being replayed
                        // when the observer next receives it.
                        FeedsCache.getInstance().setNewFeed(null)
                    }
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.progressHolder).visibility =
                        View.VISIBLE
                }
                // The bar is set from the first value in both the finished and unfinished cases.
                requireView().findViewById<RelativeLayout>(R.id.progressHolder)
                    .findViewById<LinearProgressIndicator>(R.id.progress)
                    .setProgress(feedsItemTriple.first)
            } else {
                requireView().findViewById<RelativeLayout>(R.id.progressHolder).visibility =
                    View.GONE
            }
        }
    }

    /**
     * Anchored to the activity's content view, so the Snackbar shows even if this fragment's view
     * is not on screen. Failures, such as a detached fragment, are only printed.
     */
    private fun showMessage(message: String) {
        try {
            val rootView: View = requireActivity().findViewById<View>(android.R.id.content)
            Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initAdapter() {
        // The only assignment of refreshView. Every later isRefreshing write depends on this
        // having run.
        refreshView = requireView().findViewById(R.id.swipeRefresh)
        refreshView.setColorSchemeResources(R.color.gnt_orange)
        refreshView.setOnRefreshListener {
            // Pull-to-refresh reloads with the current item count, like the other non-destructive
            // refreshes.
            viewModel.refreshData(this@BuzzFragment, adapter.itemCount, userID)
        }
        (requireView().findViewById<RecyclerView>(R.id._rvFeeds).itemAnimator as SimpleItemAnimator?)!!.supportsChangeAnimations =
            false
        requireView().findViewById<RecyclerView>(R.id._rvFeeds).adapter = adapter

        viewModel.feedList.observe(
            viewLifecycleOwner,
            { pagedList -> adapter.submitList(pagedList) })

        // A null status is ignored. Otherwise the flag drives both the spinner and the delayed
        // empty-state check.
        viewModel.networkRequestStatus.observe(viewLifecycleOwner, { isInPerogress ->
            if (isInPerogress != null) {
                refreshView.isRefreshing = isInPerogress
                handleNodataVisibility(isInPerogress)
            }
        })

        // Posts changed elsewhere are pushed into the adapter without a reload. Null values are
        // skipped.
        viewModel.modifiedFeedListener.observe(
            viewLifecycleOwner,
            { feedsItem -> if (feedsItem != null) adapter.updatePost(feedsItem) })


        requireView().findViewById<RecyclerView>(R.id._rvFeeds)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // canScrollVertically(1) returning false means the list is at its bottom edge,
                    // the only place the bottom spinner may appear.
                    if (!recyclerView.canScrollVertically(1)) {
                        showBProgress()
                    } else {
                        requireView().findViewById<AVLoadingIndicatorView>(R.id.mbProgressBar).visibility =
                            View.GONE
                    }
                }
            })
    }


    private fun showBProgress() {
        // The bottom spinner is shown only while the static BuzzDataSource.isFinal flag is true,
        // and hidden otherwise.
        if (BuzzDataSource.isFinal) {
            requireView().findViewById<AVLoadingIndicatorView>(R.id.mbProgressBar).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<AVLoadingIndicatorView>(R.id.mbProgressBar).visibility =
                View.GONE
        }
    }

    /** Shows the empty state after a short delay when there are no posts and nothing is loading. */
    private fun handleNodataVisibility(isRefreshing: Boolean?) {
        try {
            // The check runs one second later. It reads adapter.itemCount at that moment but uses
            // isRefreshing as it was when posted. For example, with status false and 0 items, the
            // list is hidden and the empty holder shown after 1000 ms, unless items arrived in
            // between.
            requireView().findViewById<LinearLayout>(R.id.nodataHolder).postDelayed({
                // This inner try covers the view being destroyed during the delay, which makes
                // requireView throw.
                try {
                    if (adapter.itemCount <= 0 && isRefreshing != true) {
                        requireView().findViewById<RecyclerView>(R.id._rvFeeds).visibility =
                            View.GONE
                        requireView().findViewById<LinearLayout>(R.id.nodataHolder).visibility =
                            View.VISIBLE
                        if (userID != null) {
                            // On a single user's feed the generic text and its description are
                            // replaced by a single line.
                            requireView().findViewById<TextView>(R.id.user_posts).text =
                                "User doesn't have posts"
                            requireView().findViewById<TextView>(R.id.noposts_desc_txt).visibility = View.GONE
                        }
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.nodataHolder).visibility =
                            View.GONE
                        requireView().findViewById<RecyclerView>(R.id._rvFeeds).visibility =
                            View.VISIBLE
                    }

                } catch (e: Exception) {
                    e.printStackTrace()

                }
            }, 1000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Feed Action interaction.
     */
    override fun onFeedLike(feedsItem: FeedsItem, position: Int) {
        // Each like adds a new observer bound to the fragment, not the view, lifecycle. Only a
        // success that carries a post updates the row at that position. Other statuses leave the
        // row and spinner untouched.
        viewModel.feedLiked(feedsItem).observe(this@BuzzFragment, Observer {
            if (it?.first == ApiStatus.SUCCESS) {
                if (it.second != null) adapter.updatePost(it.second!!, position)
                refreshView.isRefreshing = false
            }
        })
    }
    override fun onFeedDislike(feedsItem: FeedsItem, position: Int) {
        // Mirrors onFeedLike for dislikes: the row is updated only on success with a returned
        // post.
        viewModel.feedDisliked(feedsItem).observe(this@BuzzFragment, Observer {
            if (it?.first == ApiStatus.SUCCESS) {
                if (it.second != null) adapter.updatePost(it.second!!, position)
                refreshView.isRefreshing = false

            }
        })
    }
    override fun openOptionsMenu(view: View?, clikedItem: FeedsItem, feedPosition: Int) {
        // Users without full access get the denial dialog and no menu at all.
        if (!Utilities.isUserHasFullAcess(requireContext())) {
            AccessDeniedDialogue.getInstance().showAccessDeniedDialogue(
                requireContext(), requireContext().getString(R.string.limitedUserAccessMsg)
            )
            return
        }
        val popupMenu = PopupMenu(requireContext(), view)
        if (clikedItem != null) {
            // Ownership is a case-sensitive comparison of the stored "userId" string with
            // createdbyId as text. A match gives the self menu, anything else the others menu.
            if (securePrefsManager.getString("userId")
                    .equals(clikedItem.createdbyId.toString(), ignoreCase = false)
            ) {
                requireActivity().menuInflater.inflate(
                    R.menu.self_feed_menu,
                    popupMenu.menu
                )
            } else {
                requireActivity().menuInflater.inflate(
                    R.menu.others_feed_menu,
                    popupMenu.menu
                )
            }
            enableMenuIcons(popupMenu)
            // Connection items are adjusted only on someone else's post, since only the others
            // menu is expected to hold them.
            if (!securePrefsManager.getString("userId")
                    .equals(clikedItem.createdbyId.toString(), ignoreCase = false)
            ) {
                handleMenuVisibility(popupMenu, clikedItem)
            }
            // Block, hide, report and delete go through FeedActionConfirmationDialogues instead of
            // starting a request here. Connect, disconnect, approve, edit and share act at once.
            // Every click returns true, consuming the event.
            popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    when (item.itemId) {
                        R.id.blockUser -> {
                            FeedActionConfirmationDialogues.showDialog(
                                FeedActionConfirmationDialogues.TYPE.BLOCK, clikedItem,
                                feedPosition, this@BuzzFragment, requireContext()
                            )
                        }
                        R.id.connectUser -> {
                            connectUser(clikedItem, feedPosition)
                        }
                        R.id.disconnectUser -> {
                            disconnectUser(clikedItem, feedPosition)
                        }
                        R.id.approveUser -> {
                            acceptRequest(clikedItem, feedPosition)
                        }
                        R.id.hidePost -> {
                            FeedActionConfirmationDialogues.showDialog(
                                FeedActionConfirmationDialogues.TYPE.HIDE, clikedItem,
                                feedPosition, this@BuzzFragment, requireContext()
                            )
                        }
                        R.id.reportAnAbuse -> {
                            FeedActionConfirmationDialogues.showDialog(
                                FeedActionConfirmationDialogues.TYPE.REPORT, clikedItem,
                                feedPosition, this@BuzzFragment, requireContext()
                            )
                        }
                        R.id.deletePost -> {
                            FeedActionConfirmationDialogues.showDialog(
                                FeedActionConfirmationDialogues.TYPE.DELETE, clikedItem,
                                feedPosition, this@BuzzFragment, requireContext()
                            )
                        }
                        R.id.editPost -> {
                            ApplicationNavigation.getInstance()
                                .editPost(requireActivity(), clikedItem)
                        }
                        R.id.shareInChitChat -> {
                            shareMediaInChitChat(requireContext(), clikedItem)
                        }
                    }
                    return true
                }
            })
            popupMenu.show()
        }
    }

    /**
     * Before Android 10 it finds the private "mPopup" field by reflection and calls
     * setForceShowIcon(true) on it. From Android 10 it uses the public PopupMenu.setForceShowIcon.
     * Any failure is printed and the menu still opens, just without icons.
     */
    private fun enableMenuIcons(popup: PopupMenu) {
        try {
            // Before Android 10 the icons can only be forced through the internal popup helper
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                for (field in popup.javaClass.declaredFields) {
                    if ("mPopup" == field.name) {
                        field.isAccessible = true
                        val menuPopupHelper = field[popup]
                        val classPopupHelper =
                            Class.forName(menuPopupHelper.javaClass.name)
                        val setForceShowIconMethod = classPopupHelper.getMethod(
                            "setForceShowIcon",
                            *arrayOf(Boolean::class.javaPrimitiveType)
                        )
                        setForceShowIconMethod.invoke(menuPopupHelper, true)
                        // Stops at the first field with that name.
                        break
                    }
                }
            } else {
                popup.setForceShowIcon(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun acceptRequest(feedItem: FeedsItem, feedPosition: Int) {
        // The local status is set to "2" before the request. When this post's menu next opens,
        // handleMenuVisibility then hides connect, resend and approve.
        feedItem.status = "2"
        // The literal 2 is passed as the operation code alongside the post's connection fields.
        viewModel.connectionRequestOperation(feedPosition,
            feedItem.id,
            2,
            feedItem.isConnected,
            feedItem.actor,
            feedItem.connected)
    }

    /**
     * Status "0" hides resend, and hides approve when connectedStatus is "1" or shows connect when
     * it is "0". Status "1" hides connect and resend, and shows approve only when connectedStatus
     * is "1". Statuses "2" to "4" hide all three. Other values leave the menu as inflated.
     */
    private fun handleMenuVisibility(popupMenu: PopupMenu, feedItem: FeedsItem) {
        // If a menu lacks one of these items, findItem gives null and the first access throws. The
        // catch prints it and the remaining visibility changes are skipped.
        try {
            val connectUser = popupMenu.menu.findItem(R.id.connectUser)
            val resendRequest = popupMenu.menu.findItem(R.id.resendRequest)
            val approveUser = popupMenu.menu.findItem(R.id.approveUser)
            when (feedItem.status) {
                "0" -> {
                    if (feedItem.connectedStatus == "1") {
                        approveUser.isVisible = false
                    } else if (feedItem.connectedStatus == "0") {
                        connectUser.isVisible = true
                    }
                    resendRequest.isVisible = false
                }
                "1" -> {
                    if (feedItem.connectedStatus == "0") {
                        connectUser.isVisible = false
                        resendRequest.isVisible = false
                        approveUser.isVisible = false
                    } else if (feedItem.connectedStatus == "1") {
                        connectUser.isVisible = false
                        resendRequest.isVisible = false
                        approveUser.isVisible = true
                    }
                }
                "2", "3", "4" -> {
                    connectUser.isVisible = false
                    resendRequest.isVisible = false
                    approveUser.isVisible = false
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * A successful block triggers hardResetData rather than removing one row, since the list is
     * rebuilt. Other statuses go to the shared status handler.
     */
    override fun blockUser(feedItem: FeedsItem, feedPosition: Int) {
        viewModel.blockUser(feedItem).observe(this@BuzzFragment, Observer {
            if (it.first == ApiStatus.SUCCESS) {
                viewModel.hardResetData(userID)
            } else {
                handleFeedActionRequestsStatus(it.first)
            }
        })
    }

    /**
     * On success the row is removed locally. The static BuzzRepository.isDelete flag gates a
     * single "Deleted" toast and is then reset. In progress turns the spinner on, and any other
     * status shows a failure toast.
     */
    override fun deletePost(feedItem: FeedsItem, feedPosition: Int) {
        viewModel.deletePost(feedItem).observe(this@BuzzFragment, Observer {
            if (it.first == ApiStatus.SUCCESS) {
                adapter.deletePost(feedItem, feedPosition)
                refreshView.isRefreshing = false
                if (BuzzRepository.isDelete) {
                    Toast.makeText(requireContext(), "Deleted", Toast.LENGTH_SHORT).show()
                    BuzzRepository.isDelete = false
                }
            } else if (it.first == ApiStatus.INPREOGRES) {
                refreshView.isRefreshing = true
            } else {
                Toast.makeText(requireContext(), "Fail to deleted", Toast.LENGTH_SHORT).show()
                refreshView.isRefreshing = false
            }
        })
    }

    /**
     * Hiding removes the row locally on success, like a delete. Other statuses go to the shared
     * handler.
     */
    override fun hidePost(feedItem: FeedsItem, feedPosition: Int) {
        viewModel.hidePost(feedItem).observe(this@BuzzFragment, Observer {
            if (it.first == ApiStatus.SUCCESS) {
                adapter.deletePost(feedItem, feedPosition)
                refreshView.isRefreshing = false
            } else {
                handleFeedActionRequestsStatus(it.first)
            }
        })
    }

    /**
     * Reporting also removes the row locally on success.
     */
    override fun reportPost(feedItem: FeedsItem, feedPosition: Int) {
        viewModel.reportPost(feedItem).observe(this@BuzzFragment, Observer {
            if (it.first == ApiStatus.SUCCESS) {
                adapter.deletePost(feedItem, feedPosition)
                refreshView.isRefreshing = false
            } else {
                handleFeedActionRequestsStatus(it.first)
            }
        })
    }

    /**
     * Sends the post's actor and connected values. On success the whole list is hard-reset so
     * every post's connection state is reloaded.
     */
    internal fun connectUser(feedItem: FeedsItem, feedPosition: Int) {
        viewModel.connectUser(
            feedItem.actor,
            feedItem.connected
        ).observe(this@BuzzFragment, Observer {
            if (it.first == ApiStatus.SUCCESS) {
                viewModel.hardResetData(userID)
                refreshView.isRefreshing = false
            } else {
                handleFeedActionRequestsStatus(it.first)
            }
        })
    }

    internal fun disconnectUser(feedItem: FeedsItem, feedPosition: Int) {
        // Disconnect also needs the stored connection id, which connect does not.
        val connectedId = feedItem.connectedId
        viewModel.disconnectUser(
            connectedId,
            feedItem.actor,
            feedItem.connected
        ).observe(this@BuzzFragment, Observer {
            if (it.first == ApiStatus.SUCCESS) {
                viewModel.hardResetData(userID)
                refreshView.isRefreshing = false
            } else {
                handleFeedActionRequestsStatus(it.first)
            }
        })
    }

    /**
     * Builds one string from the media URL and the post text joined by a fixed separator. A
     * YouTube URL is blanked first, so only the text travels. For example, a YouTube post gives an
     * empty URL part and skips the storage check entirely.
     */
    override fun shareMediaInChitChat(context: Context, feedsItem: FeedsItem) {
        val postText = feedsItem.text
        var imageURL = feedsItem.url
        if (ChatUtils.isYoutubeUrl(imageURL)) {
            imageURL = ""
        }
        val mediaUrl = "$imageURL#'-_-'#$postText"
        val imageUri = ChatUtils.notNullString(imageURL, "")
        // Storage permissions are needed only when a media URL remains. When they are missing,
        // this call only requests them and does not start the share, so the user has to tap share
        // again.
        if (imageUri.isNotEmpty()) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                val intent2 = Intent(context, ShareImageVideoActivity::class.java)
                intent2.action = MessageAction.FORWARD.name
                intent2.putExtra("ARGS_SELECTED_MESSAGE", mediaUrl)
                // Starts the share screen from the Context passed in, with the combined string as
                // the selected message and FORWARD as the action.
                context.startActivity(intent2)
            } else {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ),
                    REQUEST_REAR_WRITE_PER_FOR_CHIT_CHAT
                )
            }
        } else {
            val intent2 = Intent(context, ShareImageVideoActivity::class.java)
            intent2.action = MessageAction.FORWARD.name
            intent2.putExtra("ARGS_SELECTED_MESSAGE", mediaUrl)
            context.startActivity(intent2)
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, and for any request code. An empty result or a first
        // denial is passed to ChatUtils.checkPermissionDeny. A grant does nothing further here.
        if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ChatUtils.checkPermissionDeny(
                activity,
                permissions,
                grantResults
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request code 1234 it repeats the finished-upload steps from observeNewFeed: reload,
        // clear the cache, show the posted message, hide the progress holder and zero the change
        // duration.
        if (requestCode == 1234) {
            try {
                viewModel.refreshData(this@BuzzFragment, adapter.itemCount, userID)
                FeedsCache.getInstance().setNewFeed(null)
                showMessage(getString(R.string.msgPostedSuccessfully))
                requireView().findViewById<RelativeLayout>(R.id.progressHolder).visibility =
                    View.GONE
                (requireView().findViewById<RecyclerView>(R.id._rvFeeds).itemAnimator as SimpleItemAnimator?)!!.setChangeDuration(
                    0
                )

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
