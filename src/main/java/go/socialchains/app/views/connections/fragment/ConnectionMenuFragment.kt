/*
 * Shows a bottom-sheet menu for one connection, with its avatar, name, profession and action
 * titles, and passes taps to a ConnectionClickListner. Callers build it through getInstance, which
 * sets the item and listener with the secondary constructor. onViewCreated runs setUpActions,
 * which fills the views through handleUserData, then sets the titles and click handlers. onClick
 * waits 300 ms, picks a listener method by the tapped view's id, then closes the sheet.
 */
package go.socialchains.app.views.connections.fragment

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
import go.socialchains.app.modal.connections.ConnectionsItem
import go.socialchains.app.views.connections.listner.ConnectionClickListner
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.FeedUtil

class ConnectionMenuFragment() : BottomSheetDialogFragment(), View.OnClickListener {
    /**
     * Set only by the secondary constructor. Reading it on an instance built with the empty
     * constructor throws UninitializedPropertyAccessException.
     */
    lateinit var item: ConnectionsItem
    lateinit var listner: ConnectionClickListner

    /**
     * The values are held only as fields on this instance and are not put into an arguments
     * Bundle, so a re-created fragment does not have them.
     */
    constructor(item: ConnectionsItem, listner: ConnectionClickListner) : this() {
        this.item = item
        this.listner = listner
    }


    companion object {
        fun getInstance(item: ConnectionsItem, listner: ConnectionClickListner): ConnectionMenuFragment {
            return ConnectionMenuFragment(item, listner)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the system (rotation, process restore) with the empty constructor: the
        // item and listener are not kept, so the sheet closes itself.
        if (!this::listner.isInitialized) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_connection_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpActions()
    }

     private fun setUpActions() {
        // A failure anywhere here, such as a missing view id or an unset item, is only logged. The
        // sheet stays open with whatever was filled in before the failure.
        try {
            handleUserData()

            requireView().findViewById<TextView>(R.id._tvMessageTitle).text = "Message ${item.firstName}"
            requireView().findViewById<TextView>(R.id._tvConnectTitle).text = "Connect ${item.firstName}"
            requireView().findViewById<TextView>(R.id._tvDisconnectTitle).text = "Disconnect ${item.firstName}"
            requireView().findViewById<TextView>(R.id._tvBlockTitle).text = "Block ${item.firstName}"
            requireView().findViewById<LinearLayout>(R.id._actionDisconnect).setOnClickListener(this)
            requireView().findViewById<LinearLayout>(R.id._actionMessage).setOnClickListener(this)
            requireView().findViewById<RelativeLayout>(R.id.itemMyConnections).setOnClickListener(this)
            requireView().findViewById<LinearLayout>(R.id._actionProfile).setOnClickListener(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun handleUserData() {
        if (item.userPic != null && item.userPic?.isNotEmpty()!!) {
            // The URL is trimmed before loading. The placeholder shows until the image arrives,
            // and the circle crop applies to the loaded picture.
            Glide.with(requireView().findViewById<ImageView>(R.id._ivAvatar)).load("${item.userPic}".trim()).placeholder(R.drawable.ic_user_pic_new).apply(RequestOptions.circleCropTransform())
                    .into(requireView().findViewById<ImageView>(R.id._ivAvatar))
            // The tick mark is set only on this branch, so a connection with no picture keeps the
            // layout's default tick-mark view.
            FeedUtil.setProfileTickMark(requireView().findViewById(R.id._ivAvatartickmark),item.user_profile)
        } else {

            Glide.with(requireView().findViewById<ImageView>(R.id._ivAvatar)).load(R.drawable.ic_user_pic_new).into(requireView().findViewById<ImageView>(R.id._ivAvatar))

        }

        // When firstName is null or empty, _tvName keeps its layout text.
        if (item.firstName?.isNotEmpty() == true) {
            requireView().findViewById<TextView>(R.id._tvName).setText("${item.firstName} ${item.lastName}")
        }


        if (item.connectorProfession != null && item.connectorProfession?.isNotEmpty()!!) {
            requireView().findViewById<TextView>(R.id._tvProfession).setText("${item.connectorProfession}")

        }else{
            // INVISIBLE keeps the view's space, so the rows below do not move up when there is no
            // profession.
            requireView().findViewById<TextView>(R.id._tvProfession).visibility=View.INVISIBLE
        }
    }

    override fun onClick(p0: View?) {
        // Handle the action after a short delay, then close the sheet
        p0?.postDelayed({
            // A null view skips everything, including dismiss.
            when (p0.id) {
                // Tapping the avatar row or the profile action has the same effect.
                R.id._actionProfile, R.id.itemMyConnections -> listner.showProfile(item)
                R.id._actionDisconnect -> listner.disconnectConnection(item)
                R.id._actionMessage -> listner.startConveration(item)
            }

            // This runs for every tapped id, including ids that have no branch in the when.
            dismiss()
        }, 300)
    }


}
