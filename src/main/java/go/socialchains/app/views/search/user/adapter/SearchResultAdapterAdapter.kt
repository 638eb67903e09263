/*
 * Feeds a RecyclerView of user search results, where each row shows an avatar, name, profession
 * and an optional profile badge. The rows live in an AsyncListDiffer, so updateData, clearData and
 * deleteItem submit whole new lists and the differ works out which rows changed. The status
 * methods instead change one ResultsItem in place and refresh its row, which they find with
 * indexOf on the differ's current list. A row click passes the bound item to the listener given at
 * construction.
 */
package go.socialchains.app.views.search.user.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import go.socialchains.app.R
import go.socialchains.app.helper.Utilities
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.modal.searchUsers.ResultsItem
import go.socialchains.app.views.search.user.listner.SearchuserClickListner
import go.socialchains.app.views.search.user.repository.UserStatus
import go.socialchains.app.views.search.user.view.SearchUserActivity

class SearchResultAdapterAdapter(val listner: SearchuserClickListner) : RecyclerView.Adapter<SearchResultAdapterAdapter.ViewHolder>() {
    /**
     * When this equals SearchUserActivity.SEARCH, bind hides each row's add_contact_icon; null
     * leaves the icon as the layout sets it.
     */
    var selectedType: Int? = null

    /**
     * ResultsItemListDiffUtill is the comparison the differ uses between the old and the newly
     * submitted list.
     */
    var differ: AsyncListDiffer<ResultsItem> = AsyncListDiffer(this, ResultsItemListDiffUtill())
    var tempList: ArrayList<ResultsItem> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_user_search_result, null)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    override fun getItemCount(): Int {
        return this.differ.currentList.size
    }

    /**
     * Reads from the differ's current list, so position must be below getItemCount or an
     * IndexOutOfBoundsException is thrown.
     */
    fun getItem(position: Int): ResultsItem {
        return this.differ.currentList[position]
    }

    fun updateData(data: List<ResultsItem>) {
        this.differ.submitList(data)
    }
      /**
       * List minus an element drops only the first item equal to connection, so with two equal
       * entries one remains; any exception is logged and the list is kept.
       */
      fun deleteItem(connection: ResultsItem) {
          try {
              // the differ's current list is read-only, so submit a copy without the item
              this.differ.submitList(this.differ.currentList - connection)
              notifyDataSetChanged()
          } catch (e: Exception) {
              e.printStackTrace()
          }

      }

    fun clearData() {
    try{
        // Submitting an empty list lets the differ remove every row.
        this.updateData(ArrayList())
    }catch (e: Exception) {
        e.printStackTrace()
    }
 }


    fun connectionRequestSent(connection : ResultsItem) {
        try {
            connection.status = UserStatus.REQUEST_SENT
            // The new status is written into the item object the differ already holds, so only
            // that row's rebind is requested; indexOf finds the row by ResultsItem equality.
            notifyItemChanged(differ.currentList.indexOf(connection))
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun userDisconnected(connection: ResultsItem) {
        try {
            connection.status = UserStatus.DISCONNECTED
            notifyItemChanged(differ.currentList.indexOf(connection))
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun requestAcepted(connection: ResultsItem) {
        try {
            connection.status = UserStatus.CONNECTION
            notifyItemChanged(differ.currentList.indexOf(connection))
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun userBlocked(connection: ResultsItem) {
        try {
            connection.status = UserStatus.BLOCKED
            notifyItemChanged(differ.currentList.indexOf(connection))
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun userUnblocked(connection: ResultsItem) {
        try {
            connection.status = UserStatus.NOT_A_CONNECTION
            notifyItemChanged(differ.currentList.indexOf(connection))
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * Set on every bind, so a click reports the item currently shown in this recycled row.
         */
        lateinit var item : ResultsItem

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            listner.onUserItemClicked(item)
        }

        fun bind(item: ResultsItem) {
            try {
                this.item = item
                if (!item.profilepic.isNullOrEmpty())
                    Glide.with(itemView.context)
                        .load((item.profilepic ?: "").trim())
                        .placeholder(R.drawable.ic_user_pic_new)
                        .apply(RequestOptions.circleCropTransform())
                        .into(itemView.findViewById<ImageView>(R.id._ivAvatar))
                else
                    Glide.with(itemView.context)
                        .load(R.drawable.ic_user_pic_new)
                        .into(itemView.findViewById<ImageView>(R.id._ivAvatar))
                // An empty string is written when there is no name, so a recycled row never keeps
                // the previous user's name.
                if(!item.name.isNullOrEmpty())
                itemView.findViewById<TextView>(R.id._tvName).text = item.name
                else
                itemView.findViewById<TextView>(R.id._tvName).text = ""
                if(!item.profession.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id._tvProfession).text = item.profession
                itemView.findViewById<TextView>(R.id._tvProfession).visibility = View.VISIBLE
                }
                else
                    itemView.findViewById<TextView>(R.id._tvProfession).visibility = View.INVISIBLE


               setProfileTickMark(itemView.findViewById(R.id._ivAvatartickmark),item.userProfile)

                if (selectedType!=null && selectedType==SearchUserActivity.SEARCH) {
                    itemView.findViewById<ImageView>(R.id.add_contact_icon).visibility = View.GONE
                }

            }catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun setProfileTickMark(profilePicTickMark: ImageView?, userType: String) {
        if (profilePicTickMark == null) return
        try {

            // Logs the viewer's stored profile type; the badge choice itself depends only on
            // userType and the full-access check.
            Log.i("profile", " profile tick mark" + SecurePrefsManager.getInstance(profilePicTickMark!!.context).getString("userProfileType"))
            // Badges appear only when the viewer has full access: userType basic gives the basic
            // badge, completed gives the fully verified one, and any other value hides it.
            if(Utilities.isUserHasFullAcess(profilePicTickMark.context)){
                if (userType == "basic") {
                    profilePicTickMark?.setImageResource(R.drawable.ic_basic_user_badge_new_latest);
                    profilePicTickMark?.visibility = View.VISIBLE
                } else if (userType == "completed") {
                    profilePicTickMark?.setImageResource(R.drawable.ic_fully_verified_user_badge_new_latest);
                    profilePicTickMark?.visibility = View.VISIBLE
                }
                else{
                    profilePicTickMark?.visibility = View.GONE
                }


            }
            else{
                profilePicTickMark?.visibility = View.GONE
            }

        }catch (e:Exception) {
            // On any error the badge is hidden rather than left half set.
            profilePicTickMark?.visibility = View.GONE
            e.printStackTrace()
        }

    }

}
