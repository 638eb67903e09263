/*
 * Shows the same item_notification rows as NotificationAdapter, but items come from a paged list.
 * PagedListAdapter holds them and compares each new list with the old one on a background thread,
 * using the callback below, so only changed rows are redrawn.
 */
package go.socialchains.app.views.notificationScreen.newUI

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil

import go.socialchains.app.R

class NotificationAdapterBkp(val listner: NotificationClickListner) : PagedListAdapter<AppNotification, NotificationViewModelBkp>(getItemDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewModelBkp =
        NotificationViewModelBkp(LayoutInflater.from(parent.context).inflate(R.layout.item_notification, null, false), listner)

    override fun onBindViewHolder(holder: NotificationViewModelBkp, position: Int) {

        holder.bind( getItem(position))
    }

    companion object {
        /**
         * Rows count as the same item when their ids match. They need no rebind when the items are
         * equal by ==. An item that keeps its id but differs in content is rebound in place rather
         * than removed and re-added.
         */
        private val ItemDiffCallback: DiffUtil.ItemCallback<AppNotification> = object : DiffUtil.ItemCallback<AppNotification>() {
            override fun areItemsTheSame(oldItem: AppNotification, newItem: AppNotification): Boolean = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: AppNotification, newItem: AppNotification): Boolean = oldItem == newItem
        }

        fun getItemDiffCallback() = ItemDiffCallback
    }
}
