/*
 * A bottom sheet shows a searched user's avatar, name, profession and badge, then shows only the
 * action rows that match that user's status. Once the view exists, setUpActions fills the profile
 * data and labels, hides every action row, sets the badge, and then calls handleUserActions to
 * show rows for the status. Each click goes to onClick, which waits 300 ms, passes the item to the
 * listener and closes the sheet. The item and listener are set only by the two-argument
 * constructor, so onCreate closes a sheet that lacks a listener.
 */
package go.socialchains.app.views.search.user.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import go.socialchains.app.R
import go.socialchains.app.modal.searchUsers.ResultsItem
import go.socialchains.app.views.search.user.listner.SearchuserClickListner
import go.socialchains.app.views.search.user.repository.UserStatus

class DefultUserActionsMenuFragment() : BottomSheetDialogFragment(), View.OnClickListener {
    /**
     * Both fields are lateinit and are set only by the secondary constructor, so any method that
     * reads them before then throws.
     */
    lateinit var item: ResultsItem
    lateinit var listner: SearchuserClickListner

    /**
     * The system rebuilds fragments with the no-argument constructor, and it does not call this
     * one, so after such a rebuild both fields stay unset.
     */
    constructor(item: ResultsItem, listner: SearchuserClickListner) : this() {
        this.item = item
        this.listner = listner
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the system (rotation, process restore) with the empty constructor: the
        // item and listener are not kept, so the sheet closes itself.
        if (!this::listner.isInitialized) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_defult_user_actions_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpActions()
    }

    override fun getTheme(): Int {
        return R.style.CustomBottomSheetDialog
    }

    /**
     * The order of steps matters. The rows are hidden before handleUserActions shows some of them
     * again, and the status handlers can change labels that were set here. If any step throws, the
     * exception is only printed and the steps after it are skipped, which can leave the sheet half
     * filled.
     */
    private fun setUpActions() {
        try {

            handleUserData()

            requireView().findViewById<TextView>(R.id._tvMessageTitle).text = "Message ${item.firstname}"
            requireView().findViewById<TextView>(R.id._tvConnectTitle).text = "Connect with ${item.firstname}"
            requireView().findViewById<TextView>(R.id._tvAcceptTitle).text = "Accept request"
            requireView().findViewById<TextView>(R.id._tvDisconnectTitle).text = "Disconnect with ${item.firstname}"
            requireView().findViewById<TextView>(R.id._tvResendTitle).text = "Resend request to ${item.firstname}"
            requireView().findViewById<TextView>(R.id._tvCancelRequestTitle).text = "Cancel Request ${item.firstname}"
            requireView().findViewById<TextView>(R.id._tvBlockTitle).text = "Block ${item.firstname}"
            requireView().findViewById<TextView>(R.id._tvUnblockTitle).text = "Unblock ${item.firstname}"
            requireView().findViewById<TextView>(R.id._tvUnblockSecondTitle).text = "Blocked ${item.firstname}"


            // These lines reset every status row to GONE. The profile row is not in this list, so
            // its visibility comes from the layout.
            requireView().findViewById<LinearLayout>(R.id._actionConnect).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id._actionAccept).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id._actionBlock).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id._actionUnblock).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id._actionDisconnect).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id._actionResendRequest).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id._actionCancelRequest).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id._actionMessage).visibility = View.GONE


            // The view is nullable, and setProfileTickMark does nothing when it is null.
            val avatarTickMark: ImageView? = requireView().findViewById(R.id._ivAvatartickmark)
            val userProfile = item.userProfile
            setProfileTickMark(avatarTickMark, userProfile)

            handleUserActions()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The profile row always gets a click listener. The other rows depend on the status. A status
     * that matches none of the five constants leaves no status rows visible.
     */
    private fun handleUserActions() {
        requireView().findViewById<LinearLayout>(R.id._actionProfile).setOnClickListener(this)
        if (item.status.equals(UserStatus.CONNECTION)) {
            handleConnectedUserActions()
        } else if (item.status.equals(UserStatus.REQUEST_SENT)) {
            handleRequestSentUserActions()
        } else if (item.status.equals(UserStatus.NOT_A_CONNECTION)) {
            handleUnconnectedUserActions()
        } else if (item.status.equals(UserStatus.DISCONNECTED)) {
            handleResendUserActions()
        } else if (item.status.equals(UserStatus.BLOCKED)) {
            handleBlockedUserActions()
        }
    }

    fun handleConnectedUserActions() {
        //Message
        requireView().findViewById<LinearLayout>(R.id._actionMessage).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id._actionMessage).setOnClickListener(this)
        //Disconnect
        requireView().findViewById<LinearLayout>(R.id._actionDisconnect).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id._actionDisconnect).setOnClickListener(this)
        // This row also sends its clicks to onClick. onClick has no branch for its id, so a tap
        // there only closes the sheet after the delay.
        requireView().findViewById<RelativeLayout>(R.id.itemMyConnections).setOnClickListener(this)
    }

    fun handleUnconnectedUserActions() {
        //Connect
        requireView().findViewById<LinearLayout>(R.id._actionConnect).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id._actionConnect).setOnClickListener(this)
        //Block
        requireView().findViewById<LinearLayout>(R.id._actionBlock).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id._actionBlock).setOnClickListener(this)
    }

    fun handleResendUserActions() {
        //Resend
        requireView().findViewById<LinearLayout>(R.id._actionResendRequest).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id._actionResendRequest).setOnClickListener(this)
        //Block
        requireView().findViewById<LinearLayout>(R.id._actionBlock).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id._actionBlock).setOnClickListener(this)
    }

    /**
     * Block is always shown here. When connectedStatus is "1", Accept is shown as well. Any other
     * value shows the resend row as a status line, "Request sent to <name>", with its second title
     * hidden. That row gets no click listener in this branch, so tapping it does nothing.
     */
    fun handleRequestSentUserActions() {
        requireView().findViewById<LinearLayout>(R.id._actionBlock).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id._actionBlock).setOnClickListener(this)
        if (item.connectedStatus.equals("1")) {
            requireView().findViewById<LinearLayout>(R.id._actionAccept).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id._actionAccept).setOnClickListener(this)
        } else {
            requireView().findViewById<LinearLayout>(R.id._actionResendRequest).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id._tvResendTitle).text = "Request sent to ${item.firstname}"
            requireView().findViewById<TextView>(R.id._tvResendSecondTitle).visibility = View.GONE
        }
    }

    fun handleBlockedUserActions() {
        requireView().findViewById<LinearLayout>(R.id._actionUnblock).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id._actionUnblock).setOnClickListener(this)
    }

    /**
     * The avatar comes from profilepic when it is non-null and not empty. In that case the trimmed
     * URL is loaded with a circle crop, and the placeholder is shown while it loads. A null or
     * empty value loads the placeholder drawable directly, with no crop.
     */
    fun handleUserData() {
        item.profilepic?.let {
            when (!it.isNullOrEmpty()) {
                true -> {
                    Glide
                        .with(requireView().findViewById<ImageView>(R.id._ivAvatar))
                        .load(it.trim())
                        .placeholder(R.drawable.ic_user_pic_new)
                        .apply(RequestOptions.circleCropTransform())
                        .into(requireView().findViewById<ImageView>(R.id._ivAvatar))
                }

                false -> {
                    Glide
                        .with(requireView().findViewById<ImageView>(R.id._ivAvatar))
                        .load(R.drawable.ic_user_pic_new)
                        .into(requireView().findViewById<ImageView>(R.id._ivAvatar))
                }
            }
        } ?: run {
            Glide
                .with(requireView().findViewById<ImageView>(R.id._ivAvatar))
                .load(R.drawable.ic_user_pic_new)
                .into(requireView().findViewById<ImageView>(R.id._ivAvatar))
        }

        // firstname is used as a non-null String. When it is empty, the name view keeps the text
        // from the layout.
        if (item.firstname.isNotEmpty())
            requireView().findViewById<TextView>(R.id._tvName).text = item.firstname

        // A null or empty profession makes its view INVISIBLE rather than GONE, so the view still
        // takes up its space in the layout.
        item.profession?.let {
            when (it.isNotEmpty()) {
                true -> {
                    requireView().findViewById<TextView>(R.id._tvProfession).text = it
                }
                false -> {
                    requireView().findViewById<TextView>(R.id._tvProfession).visibility = View.INVISIBLE
                }
            }
        } ?: run {
            requireView().findViewById<TextView>(R.id._tvProfession).visibility = View.INVISIBLE
        }
    }

    /* set profile tick mark */
    fun setProfileTickMark(profilePicTickMark: ImageView?, userType: String) {
        // Only the exact strings "basic" and "completed" get a badge, each with its own drawable.
        // Any other value, including a different case such as "Basic", hides the view. If setting
        // the image throws, the view is hidden too.
        profilePicTickMark?.let {
            try {
                if (userType == "basic") {
                    it.setImageResource(R.drawable.ic_basic_user_badge_new_latest)
                    it.visibility = View.VISIBLE
                } else if (userType == "completed") {
                    it.setImageResource(R.drawable.ic_fully_verified_user_badge_new_latest)
                    it.visibility = View.VISIBLE
                } else {
                    it.visibility = View.GONE
                }
            } catch (e: Exception) {
                it.visibility = View.GONE
                e.printStackTrace()
            }
        }
    }

    /**
     * The 300 ms postDelayed holds off both the listener call and the dismiss. v and it are the
     * same view, so v.id inside the lambda is the id of the view that was clicked.
     */
    override fun onClick(v: View?) {
        v?.let {
           it.postDelayed({
               when (v.id) {
                   /* on accepted clicked */
                   R.id._actionAccept -> {
                       listner.onAcceptedRequest(item)
                   }

                   /* on disconnect connection */
                   R.id._actionDisconnect -> {
                       listner.onDisconnectConnection(item)
                   }

                   /* on show profile */
                   R.id._actionProfile, R.id._viewProfile -> {
                       listner.onShowProfile(item)
                   }

                   /* on connect clicked */
                   R.id._actionConnect -> {
                       listner.onConnectClicked(item)
                   }

                   /* on cancel request */
                   R.id._actionCancelRequest -> {
                       listner.onCancelClicked(item)
                   }

                   /* on resend clicked */
                   R.id._actionResendRequest -> {
                       listner.onResendClicked(item)
                   }

                   /* on block user */
                   R.id._actionBlock -> {
                       listner.onBlockUser(item)
                   }

                   /* on un block user */
                   R.id._actionUnblock -> {
                       listner.onUnBlockUser(item)
                   }

                   /* on conversation start */
                   R.id._actionMessage -> {
                       listner.onStartConveration(item)
                   }
               }
               // dismiss runs after every click, including ids that match no branch. For example,
               // a tap on itemMyConnections reaches this line without calling the listener.
               dismiss()
           }, 300)
        }
    }
}
