package go.socialchains.app.views.search.user.adapter

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil

import go.socialchains.app.modal.searchUsers.ResultsItem

/**
 * Diff rules for the search results held by SearchResultAdapterAdapter's AsyncListDiffer. A row is
 * the same person when the JID matches; its content is unchanged when the fields the row shows
 * (name, profession, picture, badge) and the connection status are unchanged.
 */
class ResultsItemListDiffUtill : DiffUtil.ItemCallback<ResultsItem>() {

    override fun areItemsTheSame(oldItem: ResultsItem, newItem: ResultsItem): Boolean {
        return if (oldItem.jid != null || newItem.jid != null) {
            oldItem.jid == newItem.jid
        } else {
            oldItem.id == newItem.id && oldItem.actor == newItem.actor && oldItem.connected == newItem.connected
        }
    }

    /**
     * The adapter changes an item's status in place and rebinds the row itself, so a status
     * compared here is the one the row already shows.
     */
    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: ResultsItem, newItem: ResultsItem): Boolean {
        return oldItem.status == newItem.status &&
                oldItem.connectedStatus == newItem.connectedStatus &&
                oldItem.name == newItem.name &&
                oldItem.profession == newItem.profession &&
                oldItem.profilepic == newItem.profilepic &&
                oldItem.userProfile == newItem.userProfile
    }
}
