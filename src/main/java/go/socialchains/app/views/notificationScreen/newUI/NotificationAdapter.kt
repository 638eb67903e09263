/*
 * Fills a RecyclerView from an in-memory list of AppNotification. Each row is an item_notification
 * layout whose holder shares the one click listener. updateList swaps in the whole list at once,
 * with no diffing.
 */
package go.socialchains.app.views.notificationScreen.newUI

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import go.socialchains.app.R

class NotificationAdapter(val listener: NotificationClickListner) : RecyclerView.Adapter<NotificationViewModel>() {

    /**
     * Backing list read by getItemCount and getItem. Change it only through updateList, so the
     * view is told when the data changes.
     */
    val notifications = ArrayList<AppNotification>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewModel =
            NotificationViewModel(LayoutInflater.from(parent.context).inflate(R.layout.item_notification, null, false), listener)

    override fun onBindViewHolder(holder: NotificationViewModel, position: Int) {
        holder.bind(getItem(position))
    }
    private fun getItem(position: Int): AppNotification = notifications[position]

    override fun getItemCount(): Int {
        return notifications.size
    }

    fun updateList(result: List<AppNotification>) {
        notifications.clear()
        notifications.addAll(result)

        notifyDataSetChanged()


    }

}
