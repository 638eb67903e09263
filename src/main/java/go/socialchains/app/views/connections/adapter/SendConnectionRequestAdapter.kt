/*
 * Shows a list of connection requests, filling each row with a person's name, profession, avatar
 * and profile badge, and supports searching by name. updateData loads the same items into
 * _rawConnections, the full list, and into connections, the list on screen. The Filter searches
 * _rawConnections and replaces connections with the matches. TYPE picks which fields a row uses:
 * INBOX rows read name, profession and actorPic, and any other value reads connectedName or first
 * and last name, connectorProfession and userPic.
 */
package go.socialchains.app.views.connections.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import go.socialchains.app.R
import go.socialchains.app.views.connections.listner.ConnectionClickListner
import go.socialchains.app.views.connections.repository.pojo.RequestObject

/**
 * bind compares TYPE only with INBOX, so SENTBOX and any other value get the non-inbox fields.
 */
class SendConnectionRequestAdapter(val TYPE: Int, val listner: ConnectionClickListner) : RecyclerView.Adapter<SendConnectionRequestAdapter.ViewHolder>(), Filterable {

    /**
     * getItemCount and getItem read only this list, so positions always refer to the current
     * filtered view.
     */
    var connections: ArrayList<RequestObject> = ArrayList()
    /**
     * Keeps the unfiltered items so a shorter or cleared query can widen the results again.
     */
    var _rawConnections: ArrayList<RequestObject> = ArrayList()


    companion object {
        val INBOX = 1
        val SENTBOX = 2
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_send_connections, null)

        return ViewHolder(view)

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun getItemCount(): Int {
        return connections.count()
    }

    fun getItem(position: Int): RequestObject = connections[position]


    /**
     * Both lists are refilled with the same items, so any active search is dropped until the
     * filter runs again; an empty list shows no rows.
     */
    fun updateData(data: List<RequestObject>) {
        _rawConnections.clear()
        _rawConnections.addAll(data)
        connections.clear()
        connections.addAll(data)
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {

        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {

                // In Kotlin a null constraint becomes the text "null", which is then searched as a
                // name instead of showing every item.
                val searchStr = constraint.toString()
                val filteredList = ArrayList<RequestObject>()

                if (searchStr.isNotEmpty()) {

                    // Match on first or last name, ignoring case
                    for (item in _rawConnections) {

                        // The emptiness check runs before trim, so a query of only spaces trims to
                        // "" and matches every item; " an " matches a first name containing "AN"
                        // in any case.
                        if (item.firstName.contains(searchStr.trim(), true) ||
                                item.lastName.contains(searchStr.trim(), true)) {
                            filteredList.add(item)
                        }

                    }

                } else {
                    // An empty query brings back the full list.
                    filteredList.addAll(_rawConnections)
                }

                val filterResults = FilterResults()

                filterResults.values = filteredList

                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {

                try {
                    // If results is null the cast throws and is caught, so the rows on screen stay
                    // as they were.
                    val _connections: ArrayList<RequestObject> = results?.values as ArrayList<RequestObject>
                    connections.clear()
                    connections.addAll(_connections)
                    notifyDataSetChanged()
                } catch (exp: Exception) {
                    exp.printStackTrace()
                }
            }
        }

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        override fun onClick(v: View?) {
            val id = v?.id
            when (id) {

            }
        }


        /**
         * Set on each bind; reading it before the first bind throws.
         */
        lateinit var item: RequestObject

        init {
            itemView.setOnClickListener(this)
        }

        /**
         * Everything is inside one try, so an exception partway through leaves a recycled row
         * showing some fields from its previous item.
         */
        fun bind(item: RequestObject) {
            try {

                this.item = item
                if (TYPE == INBOX) {
                    itemView.findViewById<TextView>(R.id._tvName).text = item.name
                    var profession = item.profession

                    // The view is made visible again explicitly because a recycled row may have
                    // been hidden for an earlier item without a profession.
                    if (profession != null && profession.isNotEmpty()) {
                        itemView.findViewById<TextView>(R.id._tvProfession).text = profession
                        itemView.findViewById<TextView>(R.id._tvProfession).visibility = View.VISIBLE
                    } else {
                        itemView.findViewById<TextView>(R.id._tvProfession).visibility = View.GONE
                    }

                    val pic = item.actorPic
                    if (pic != null) {
                        Glide.with(itemView.context).load(pic.trim())
                                .placeholder(R.drawable.ic_user_pic_new)
                                .apply(RequestOptions.circleCropTransform())
                                .into(itemView.findViewById<ImageView>(R.id._ivAvatar))
                    } else {
                        // Clearing any pending Glide load stops a late image for the row's
                        // previous item from replacing this placeholder.
                        Glide.with(itemView.context).clear(itemView.findViewById<ImageView>(R.id._ivAvatar))
                        itemView.findViewById<ImageView>(R.id._ivAvatar).setImageResource(R.drawable.ic_user_pic_new)
                    }
                } else {
                    // Name fallback order is connectedName, then first and last name, then blank;
                    // firstName "X" with an empty lastName shows "X " with a trailing space.
                    if (item.connectedName.isNotEmpty()) {
                        itemView.findViewById<TextView>(R.id._tvName).text = item.connectedName.toString()
                    } else if (item.firstName.isNotEmpty()) {
                        itemView.findViewById<TextView>(R.id._tvName).text = item.firstName + " " + item.lastName
                    } else {
                        itemView.findViewById<TextView>(R.id._tvName).text = ""
                    }

                    var profession = item.connectorProfession

                    if (profession != null && profession.isNotEmpty()) {
                        itemView.findViewById<TextView>(R.id._tvProfession).text = profession
                        itemView.findViewById<TextView>(R.id._tvProfession).visibility = View.VISIBLE
                    } else {
                        itemView.findViewById<TextView>(R.id._tvProfession).visibility = View.GONE
                    }


                    val pic = item.userPic
                    // A non-null but blank userPic still goes to Glide, which shows the
                    // placeholder while it loads.
                    if (pic != null) {
                        Glide.with(itemView.context).load(pic.trim())
                                .placeholder(R.drawable.ic_user_pic_new)
                                .apply(RequestOptions.circleCropTransform())
                                .into(itemView.findViewById<ImageView>(R.id._ivAvatar))
                    } else {
                        Glide.with(itemView.context).clear(itemView.findViewById<ImageView>(R.id._ivAvatar))
                        itemView.findViewById<ImageView>(R.id._ivAvatar).setImageResource(R.drawable.ic_user_pic_new)
                    }

                }
                // Both row types take the badge from userProfile.
                setProfileTickMark(itemView.findViewById(R.id._ivAvatartickmark), item.userProfile)

            } catch (exp: Exception) {
                exp.printStackTrace()
            }
        }

    }


    /**
     * The match is exact and case-sensitive: "basic" and "completed" show their badge, and any
     * other value, such as "Basic", hides it. A null view is skipped.
     */
    fun setProfileTickMark(profilePicTickMark: ImageView?, userType: String) {
        if (profilePicTickMark != null) {
            try {
                if (userType == "basic") {
                    profilePicTickMark.setImageResource(R.drawable.ic_basic_user_badge_new_latest)
                    profilePicTickMark.visibility = View.VISIBLE
                } else if (userType == "completed") {
                    profilePicTickMark.setImageResource(R.drawable.ic_fully_verified_user_badge_new_latest)
                    profilePicTickMark.visibility = View.VISIBLE
                } else {
                    profilePicTickMark.visibility = View.GONE
                }
            } catch (ex: Exception) {
                profilePicTickMark.visibility = View.GONE
                ex.printStackTrace()
            }
        }

    }

}
