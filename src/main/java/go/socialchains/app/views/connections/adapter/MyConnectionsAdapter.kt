/*
 * Shows a list of connections in a RecyclerView, with a name filter and a per-row popup menu whose
 * choices go to the listener passed in. Two lists work together: _rawConnections holds every
 * connection and is what the filter searches, and connections holds the rows on screen. updateData
 * fills both lists, and deleteConnection removes an item from both. The filter rebuilds
 * connections from _rawConnections. Each row holds its bound item so that a menu choice is
 * reported for that exact connection.
 */
package go.socialchains.app.views.connections.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import go.socialchains.app.R
import go.socialchains.app.modal.connections.ConnectionsItem
import go.socialchains.app.views.connections.listner.ConnectionClickListner
import kotlinx.android.synthetic.main.item_my_connection.view.*

class MyConnectionsAdapter(val listner: ConnectionClickListner) : RecyclerView.Adapter<MyConnectionsAdapter.ViewHolder>(),Filterable {
     // The list on screen. getItemCount and getItem read it, and the filter clears and refills
     // this same instance instead of replacing it.
     public var connections : ArrayList<ConnectionsItem> = ArrayList()
     // The unfiltered source the filter searches. Updates assign a new list here rather than
     // changing the old one.
     public var _rawConnections : ArrayList<ConnectionsItem> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_my_connection,null))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun getItemCount(): Int {
        return connections.size
    }

    fun getItem(position: Int): ConnectionsItem
    {
        return connections.get(position)
    }

    fun updateData(data:List<ConnectionsItem>)
    {
        // Copies the input, so later changes to the caller's list or to connections leave the
        // source untouched. Refilling connections with the full data also drops any active filter.
        _rawConnections = ArrayList(data)

        connections.let {
            it.clear()
            it.addAll(data)

        }

        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun deleteConnection(connection: ConnectionsItem)
    {
        connections.remove(connection)
        // Builds a new list without the item instead of editing the old one, so a filter pass
        // already holding the old list keeps a stable snapshot. remove uses equals and drops only
        // the first match.
        _rawConnections = ArrayList(_rawConnections).apply { remove(connection) }

        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
       return object:Filter(){
           override fun performFiltering(constraint: CharSequence?): FilterResults {
               val query = constraint.toString()
               val filteredItems = ArrayList<ConnectionsItem>()
               // The list is read once here. performFiltering runs off the main thread, so later
               // reassignments of _rawConnections do not affect this pass.
               val source = _rawConnections

               if (query.isNotEmpty()) {
                   for (item in source) {
                       // Case-insensitive substring match on each name field separately. For
                       // example, "an" matches first name "Anna" or last name "Morgan", but "Anna
                       // Smith" matches neither field on its own.
                       if (item.firstName.contains(query, ignoreCase = true) || item.lastName.contains(query, ignoreCase = true)) {
                           filteredItems.add(item)
                       }
                   }
               } else {
                   // An empty query shows every connection.
                   filteredItems.addAll(source)
               }

               val filterResults = FilterResults()
               filterResults.values = filteredItems
               return filterResults
           }

           @SuppressLint("NotifyDataSetChanged")
           override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
               try {
                   // The cast is unchecked. If results is null, the cast throws, the error is
                   // caught, and the shown list stays as it was.
                   val filtertedList = results?.values as ArrayList<ConnectionsItem>
                   connections.clear()
                   connections.addAll(filtertedList)
                   notifyDataSetChanged()
               } catch (e: Exception) {
                   e.printStackTrace()
               }
           }

       }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),View.OnClickListener {
        /**
         * Set by bind, and onClick reads it. A click before any bind would throw because the
         * property is uninitialized.
         */
        lateinit var item : ConnectionsItem

        init {
            // Only the overflow icon opens the menu; the rest of the row has no click handler.
            itemView.findViewById<ImageView>(R.id.overflow_icon).setOnClickListener(this)

        }

        override fun onClick(v: View?) {
            // The cast holds because this listener is attached only to the overflow ImageView.
            showPopupMenu(item, v as ImageView)
        }


        @SuppressLint("RestrictedApi")
        private fun showPopupMenu(item:ConnectionsItem, v:ImageView)
        {
            val popup = PopupMenu(v.context, v)

            popup.menuInflater.inflate(R.menu.my_network_connection_options,popup.menu)
            popup.setOnMenuItemClickListener(object:PopupMenu.OnMenuItemClickListener{
                override fun onMenuItemClick(it: MenuItem?): Boolean {
                    // Each option passes the row's bound item to the listener. Returning true
                    // marks the click as handled, even for an id that matches none of the options.
                    when(it!!.itemId)
                    {
                        R.id.view_profile ->
                        {
                            listner.showProfile(item)
                        }
                        R.id.sendMessages ->
                        {
                            listner.startConveration(item)
                        }
                        R.id.disconnect ->
                        {
                            listner.disconnectConnection(item)
                        }
                    }
                    return true
                }

            })

            // Make the menu item icons visible in the popup
            try {
                // Reflection looks up this method on the menu's runtime class so the item icons
                // appear. If that fails, the error is logged and the menu shows without icons.
                val setIconsVisible = popup.menu.javaClass.getDeclaredMethod("setOptionalIconsVisible", Boolean::class.java)
                setIconsVisible.isAccessible = true

                setIconsVisible(popup.menu,true)
            }catch ( e: java.lang.Exception)
            {
                e.printStackTrace()
            }
            popup.show()
        }

        fun bind(item:ConnectionsItem)
        {
            try {
                this.item = item

                val imagePath = item.userPic

                // A non-blank path is trimmed, loaded with a placeholder and cropped to a circle.
                // A null or empty path loads the default drawable without the crop.
                Glide.with(itemView.context).also {
                    if (imagePath!=null && imagePath.isNotEmpty())
                        it.load(imagePath.trim()).placeholder(R.drawable.ic_user_pic_new)
                            .apply(RequestOptions.circleCropTransform()).into(itemView._ivAvatar)
                    else
                        it.load(R.drawable.ic_user_pic_new).into(itemView._ivAvatar)
                }
                // With an empty first name only the last name is shown.
                if (item.firstName.isNotEmpty()) {
                    itemView._tvName.text = item.firstName + " " + item.lastName
                } else {
                    itemView._tvName.text = item.lastName
                }
                // Null or empty both hide the view. INVISIBLE keeps its space in the row layout.
                if(item.connectorProfession?.isEmpty() != false)
                {
                    itemView._tvProfession.visibility = View.INVISIBLE
                }
                else {
                    itemView._tvProfession.text = item.connectorProfession
                    itemView._tvProfession.visibility = View.VISIBLE
                }
                setProfileTickMark(itemView._ivAvatartickmark, item.user_profile)
            }catch ( e: Exception)
            {
                e.printStackTrace()
            }
        }
    }

    // Exact, case-sensitive match: "basic" and "completed" each choose a badge, and any other
    // value hides it.
    fun setProfileTickMark(profilePicTickMark: ImageView?, userType: String) {
        try {
            if (profilePicTickMark!=null) {
                if(userType == "basic"){
                    profilePicTickMark.setImageResource(R.drawable.ic_basic_user_badge_new_latest)
                    profilePicTickMark.visibility = View.VISIBLE
                }
                else if(userType == "completed"){
                    profilePicTickMark.setImageResource(R.drawable.ic_fully_verified_user_badge_new_latest)
                    profilePicTickMark.visibility = View.VISIBLE
                } else{
                    profilePicTickMark.visibility = View.GONE
                }
            }

        } catch (e: Exception) {
            // If setting the badge fails, the badge is hidden.
            profilePicTickMark?.visibility = View.GONE
            e.printStackTrace()
        }
    }


}
