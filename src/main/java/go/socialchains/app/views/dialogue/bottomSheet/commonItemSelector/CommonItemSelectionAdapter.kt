/*
 * Shows the selectable entries for one dialog type in a list, drawing entries already in
 * interestsChoices as selected and passing taps to the listener. _listRawData holds the full list
 * and is never changed, while listData is the copy on screen that the filter swaps out. A search
 * goes through performFiltering, which does a case-insensitive substring match on the full list,
 * then publishResults, which refills listData and redraws.
 */
package go.socialchains.app.views.dialogue.bottomSheet.commonItemSelector

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import go.socialchains.app.R
import go.socialchains.app.helper.MyInfoDataProvider

import java.util.Locale

class CommonItemSelectionAdapter(
    val context: Context,
    val itemSelectionFragment: CommonItemSelectionFragment,
    val listner: CommonItemSelectionListner,
    val interestsChoices: List<String>,
    val dialogType: CommonItemSelectionFragment.TYPE
) : RecyclerView.Adapter<CommonItemSelectionAdapter.ViewHolder>(), Filterable {

    /**
     * Loaded once for dialogType when the adapter is built. The filter always searches this list
     * and never listData, so clearing or widening a query brings back rows that an earlier query
     * hid.
     */
    val _listRawData: List<String> = MyInfoDataProvider.getInstance().getData(dialogType)
    var listData = arrayListOf<String>()

    /**
     * Until a filter runs, every raw entry is shown.
     */
    init {
        listData.addAll(_listRawData)
    }

    interface CommonItemSelectionListner {
        fun onCommonItemSelected(state: String?, dialogueType: CommonItemSelectionFragment.TYPE)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_profile_common_view, null))

    override fun getItemCount(): Int = listData.size

    /**
     * For a position outside listData, such as NO_POSITION (-1) during a layout change, the index
     * exception is caught and "" is returned; onClick treats an empty item as nothing to select.
     */
    fun getItem(position: Int): String? = try {
        listData[position]
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bindData(getItem(position))

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        lateinit var title: TextView

        init {
            title = itemView.findViewById(R.id.title)
            itemView.setOnClickListener(this)
        }

        // Both branches set the colour and the background, because a recycled view still carries
        // the styling of the row it showed before.
        fun bindData(item: String?) {
            title.text = item
            // Choices are stored upper-cased, so compare against the upper-cased item
            if (interestsChoices.contains(item?.uppercase(Locale.getDefault()))) {
                title.setTextColor(Color.WHITE)
                title.background = itemView.context.getDrawable(R.drawable.ic_myinfo_item_selector_selected)
            } else {
                title.setTextColor(Color.GRAY)
                title.background = itemView.context.getDrawable(R.drawable.ic_myinfo_item_selector_defult)
            }
        }

        // Only the view with id _item reacts. After the listener is told, the row is rebound so
        // that bindData checks interestsChoices again for that entry.
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id._item -> if (getItem(adapterPosition)!!.isNotEmpty()) {
                    listner.onCommonItemSelected(getItem(adapterPosition), dialogType)
                    notifyItemChanged(adapterPosition)
                }
            }
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // The query and each row are lowercased with the same locale, so the match ignores
                // case: "ind" matches both "India" and "Blind".
                val charString = constraint.toString().lowercase(Locale.getDefault())
                val filteredList = arrayListOf<String>()

                // An empty query gives back every raw entry in its original order.
                if (charString.isEmpty()) filteredList.addAll(_listRawData)
                else {
                    for (row in _listRawData) {
                        if (row.lowercase(Locale.getDefault()).contains(charString)
                        ) filteredList.add(row)
                    }
                }
                val filterResults = FilterResults()
                filterResults.values = filteredList
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // The whole list is replaced and redrawn, because any number of rows may have been
                // added or removed.
                if (listData.size > 0) listData.clear()
                (results?.values as MutableList<String>?)?.let { listData.addAll(it) }
                println("filter==>${listData.size}")
                notifyDataSetChanged()
            }
        }
    }
}
