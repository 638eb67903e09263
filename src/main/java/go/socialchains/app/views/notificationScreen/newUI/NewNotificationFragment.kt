/*
 * Shows notifications from NotificationsViewModel in a RecyclerView, with a loading placeholder
 * and a no-data label. The fragment is also the adapter's click listener. Accept and ignore clicks
 * call the view model and call refresh only when the result is true, and avatar clicks open the
 * actor's profile.
 */
package go.socialchains.app.views.notificationScreen.newUI

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import go.socialchains.app.R
import go.socialchains.app.views.ApplicationNavigation

class NewNotificationFragment : Fragment(R.layout.fragment_new_notification),
    NotificationClickListner {

    private lateinit var _notificationsView: RecyclerView
    lateinit var viewModel: NotificationsViewModel

    /**
     * Lazy, so the adapter is created on first access, with this fragment passed in as its click
     * listener.
     */
    val adapter: NotificationAdapter by lazy { NotificationAdapter(this) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the view model lasts until the fragment is destroyed.
        viewModel = ViewModelProvider(this).get(NotificationsViewModel::class.java)
        // Views come first so the adapter is attached before the observers push any list into it.
        initViews()
        observerNotification()
    }

    private fun initViews() {
        view?.let {
            _notificationsView = it.findViewById(R.id._rvNotification)
            _notificationsView.adapter = adapter
        }
    }

    private fun observerNotification() {
        viewModel.notifications.observe(viewLifecycleOwner, Observer {
            adapter.updateList(it)
            // An empty list shows the noData label, and any other size hides it.
            handleNodataView(it.size)
        })
        viewModel.progressObserver.observe(viewLifecycleOwner, Observer {
            if (it) {
                view?.findViewById<TextView>(R.id.loadingPlaceholder)?.visibility = View.VISIBLE
                // Hides noData while loading; after loading ends, only the placeholder is hidden,
                // and noData is left to handleNodataView.
                view?.findViewById<TextView>(R.id.noData)?.visibility = View.GONE
            } else {
                view?.findViewById<TextView>(R.id.loadingPlaceholder)?.visibility = View.GONE
            }
        })
    }

    private fun handleNodataView(size: Int) {

        if (size == 0) {
            view?.findViewById<TextView>(R.id.noData)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<TextView>(R.id.noData)?.visibility = View.GONE
        }
    }

    override fun onNotificationIgnored(notification: AppNotification) {
        // Each click adds a new observer on the LiveData returned here, bound to the view
        // lifecycle; a false result leaves the list unrefreshed.
        viewModel.rejectRequest(notification).observe(viewLifecycleOwner, Observer {
            if (it) {
                viewModel.refresh()
            }
        })
    }

    override fun onNotificationAccepted(notification: AppNotification) {
        viewModel.acceptRequest(notification).observe(viewLifecycleOwner, Observer {
            if (it) {
                viewModel.refresh()
            }
        })
    }

    override fun onAvatarClicked(notification: AppNotification) {
        // The Int actor is turned into a string to serve as the user id for the profile screen.
        ApplicationNavigation.getInstance()
            .showProfileByUserId(context, notification.actor.toString())
    }

}
