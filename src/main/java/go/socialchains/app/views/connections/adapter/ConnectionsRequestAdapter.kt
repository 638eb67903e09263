/*
 * Shows a list of connection requests in one of two modes chosen by TYPE: inbox rows with accept
 * and reject buttons, or sent-box rows without them. updateData fills both a master copy
 * (_rawConnections) and the displayed list (connections). The Filter searches the master copy by
 * name on a worker thread, and publishResults replaces the displayed list on the main thread.
 * Accept and reject taps go to the listener with the row's bound item.
 */
package go.socialchains.app.views.connections.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import go.socialchains.app.R
import go.socialchains.app.views.connections.listner.ConnectionClickListner
import go.socialchains.app.views.connections.repository.pojo.RequestObject

import kotlinx.android.synthetic.main.item_common_connection_request.view.*

class ConnectionsRequestAdapter(val TYPE: Int, val listner: ConnectionClickListner) :
    RecyclerView.Adapter<ConnectionsRequestAdapter.ViewHolder>(), Filterable {

    // Displayed rows, which getItemCount and getItem read; it is refilled by updateData and by
    // filter results.
    var connections = arrayListOf<RequestObject>()
    // Unfiltered master copy that the filter searches; access is synchronized because
    // performFiltering reads it off the main thread.
    var _rawConnections = arrayListOf<RequestObject>()

    companion object {
        // Only TYPE == INBOX is tested, so any other value, SENTBOX included, gets the sent-box
        // layout and text.
        val INBOX = 1
        val SENTBOX = 2
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConnectionsRequestAdapter.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // With a null root, the parent does not apply the row root's layout_ attributes.
        val view = inflater.inflate(R.layout.item_common_connection_request, null)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var item = getItem(position)
        holder.bind(item)
    }

    override fun getItemCount(): Int {
        return connections.size
    }

    fun getItem(position: Int): RequestObject {
        return connections.get(position)
    }

    // Both lists get the new data, so any active search query is dropped until the filter runs
    // again.
    fun updateData(data: List<RequestObject>) {
        synchronized(_rawConnections) {
            _rawConnections.clear()
            _rawConnections.addAll(data)
        }
        connections.clear()
        connections.addAll(data)
        notifyDataSetChanged()
    }

    // Removes the first equal item from the displayed list only; _rawConnections keeps it, so an
    // empty query brings it back.
    fun deleteConnection(connection: RequestObject) {
        connections.remove(connection)
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {

        lateinit var item: RequestObject

        /**
         * TYPE never changes, so the action buttons' visibility can be fixed once per holder here.
         */
        init {
            itemView.run {
                setOnClickListener(this@ViewHolder)
                if (TYPE == INBOX) {
                    requestActionsHolder.visibility = View.VISIBLE
                } else {
                    requestActionsHolder.visibility = View.GONE
                }
                acceptRequest.setOnClickListener(this@ViewHolder)
                rejectRequest.setOnClickListener(this@ViewHolder)
            }
        }

        /**
         * Uses the item from the last bind; taps outside the two buttons do nothing.
         */
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.acceptRequest -> listner.acceptRequest(item)
                R.id.rejectRequest -> listner.rejectRequest(item)
                else -> {
                }
            }
        }

        fun bind(item: RequestObject) {
            try {
                this.item = item
                itemView.run {
                    // Inbox rows read name, profession and actorPic; sent rows read connectedName,
                    // firstName/lastName, connectorProfession and userPic.
                    if (TYPE == INBOX) {
                        requestActionsHolder.visibility = View.VISIBLE
                        _tvName.text = item.name
                        if (!item.profession.isNullOrEmpty()) {
                            _tvProfession.text = item.profession
                            _tvProfession.visibility = View.VISIBLE
                        } else {
                            _tvProfession.visibility = View.GONE
                        }
                        item.actorPic?.let {
                            Glide.with(itemView.context).load(it.trim()).placeholder(R.drawable.ic_user_pic_new)
                                .apply(RequestOptions.circleCropTransform())
                                .into(_ivAvatar)
                        } ?: run {
                            // Clearing cancels any pending load on this recycled view, so an
                            // earlier avatar cannot replace the placeholder.
                            Glide.with(itemView.context).clear(_ivAvatar)
                            _ivAvatar.setImageResource(R.drawable.ic_user_pic_new)
                        }
                    } else {
                        // Name fallback order: for example, empty connectedName, firstName "Ann"
                        // and lastName "Lee" show "Ann Lee".
                        if (item.connectedName.isNotEmpty()) {
                            _tvName.text = item.connectedName.toString()
                        } else if (item.firstName.isNotEmpty()) {
                            _tvName.text = "${item.firstName} ${item.lastName}"
                        } else {
                            _tvName.text = ""
                        }
                        if (!item.connectorProfession.isNullOrEmpty()) {
                            _tvProfession.text = item.connectorProfession
                            _tvProfession.visibility = View.VISIBLE
                        } else {
                            _tvProfession.visibility = View.GONE
                        }
                        // An image is loaded only when userPic is non-null.
                        item.userPic?.let {
                            Glide.with(itemView.context).load(it.trim()).placeholder(R.drawable.ic_user_pic_new)
                                .apply(RequestOptions.circleCropTransform())
                                .into(_ivAvatar)
                        }
                    }

                    // The badge comes from userProfile in both modes.
                    setProfileTickMark(_ivAvatartickmark, item.userProfile)
                }

            } catch (e: Exception) {
                // An exception here is only printed, so the row can be left partly bound.
                e.printStackTrace()
            }
        }

    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val query = constraint.toString()
                val filterResultList = arrayListOf<RequestObject>()
                // A snapshot copy is taken under the lock, so updateData or removeRequest cannot
                // change the list during iteration.
                val source = synchronized(_rawConnections) { ArrayList(_rawConnections) }
                if (query.isNotEmpty()) {
                    source.forEach {
                        val name: String = (it.name)
                        // Case-insensitive substring match on name: for example, the query "an"
                        // matches "Ann".
                        if (name.contains(query, true)) {
                            filterResultList.add(it)
                        }
                    }
                } else {
                    // An empty query returns the whole master list.
                    filterResultList.addAll(source)
                }
                val filterResults = FilterResults()
                filterResults.values = filterResultList
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                try {
                    // If results is null, the cast throws and the catch leaves the displayed list
                    // unchanged.
                    val data = (results?.values) as ArrayList<RequestObject>
                    connections.clear()
                    connections.addAll(data)
                    notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

        }
    }

    // "basic" shows the basic badge, "completed" shows the fully verified badge, and any other
    // value hides the badge; a null view does nothing.
    fun setProfileTickMark(profilePicTickMark: ImageView?, userType: String) {
        profilePicTickMark?.let {
            try {
                if (userType == "basic") {
                    profilePicTickMark.setImageResource(R.drawable.ic_basic_user_badge_new_latest)
                    profilePicTickMark.visibility = View.VISIBLE
                } else if (userType == "completed") {
                    profilePicTickMark.setImageResource(R.drawable.ic_fully_verified_user_badge_new_latest)
                    profilePicTickMark.visibility = View.VISIBLE
                } else {
                    // gone
                    profilePicTickMark.visibility = View.GONE
                }
            } catch (e: Exception) {
                profilePicTickMark.visibility = View.GONE
                e.printStackTrace()
            }
        }
    }

    // Removes the item from both lists, so it stays gone after later filtering, unlike
    // deleteConnection.
    fun removeRequest(requestObject: RequestObject) {
        connections.remove(requestObject)
        synchronized(_rawConnections) { _rawConnections.remove(requestObject) }
        notifyDataSetChanged()
    }

}
