/*
 * Lists the cities of one state in a RecyclerView and narrows them by search text. init loads the
 * full list once into _listRawData and copies it into listData, which the rows display. The Filter
 * always searches the full list and then replaces listData in place, so a wider query brings items
 * back. A row click reads the city at once, then after a delay passes it to the context, cast to
 * CitySelectionListner, and dismisses the owning fragment.
 */
package go.socialchains.app.views.dialogue.bottomSheet.citySelector

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import go.socialchains.app.R
import go.socialchains.app.helper.AssetJsonParser

import java.util.Locale

/**
 * Lists the cities for the state named by stateName. The context must implement
 * CitySelectionListner, or construction throws ClassCastException.
 */
class CitySelectionAdapter(val context: Context, val citySelectionFragment: CitySelectionFragment, val stateName: String) : RecyclerView.Adapter<CitySelectionAdapter.ViewHolder>(), Filterable {


    /**
     * The displayed rows. publishResults clears and refills this same list.
     */
    var listData : ArrayList<String>
    /**
     * Not changed after init. It is the source for every filter pass.
     */
    val _listRawData : ArrayList<String>
    /**
     * The cast runs when the adapter is constructed, not when a row is first clicked.
     */
    val listner = context as CitySelectionListner


    init {
        _listRawData= AssetJsonParser.getInstance().getCitesListByStateName(context,stateName)
        listData = ArrayList()
        // A separate copy, so clearing listData during filtering leaves _listRawData whole.
        listData.addAll(_listRawData)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_address_common_view, null))
    }

    override fun getItemCount(): Int {
            return listData.size
    }

    fun getItem(position: Int): String {
            return listData[position]
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            holder.bindData(getItem(position))

    }

    override fun getFilter(): Filter {
        return object: Filter() {
            override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
                // The match is a case-insensitive substring test. For example, "PUR" becomes "pur"
                // and keeps "Jaipur" and "Nagpur".
                val filterQry = constraint.toString().lowercase(Locale.getDefault())
                val tempList = ArrayList<String>()

                // An empty query restores the full list.
                if (filterQry.isEmpty()) {
                    tempList.addAll(_listRawData)
                } else {
                    for (item in _listRawData) {
                        if (item.lowercase(Locale.getDefault()).contains(filterQry)) {
                            tempList.add(item)
                        }
                    }
                }

                val filterResults = Filter.FilterResults()
                filterResults.values = tempList
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: Filter.FilterResults?) {
                // The old rows are removed before the new results are added, so results never pile
                // up across queries.
                if (listData.size > 0) {
                    listData.clear()
                }
                (results?.values as List<String>?)?.let { listData.addAll(it) }
                notifyDataSetChanged()
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            itemView.setOnClickListener(this)
        }

        fun bindData(data: String) {
            val title = itemView.findViewById<TextView>(R.id.title)
            title.text = data
        }

        /**
         * Only clicks on a view with id _item respond. The city is read at click time; the
         * selection fires 500 ms later and then closes the sheet.
         */
        override fun onClick(p0: View?) {
            when (p0?.id) {
                R.id._item -> {
                    val position = adapterPosition
                    // NO_POSITION means the holder is not bound to a current item, for example
                    // while a data change is pending. Returning avoids reading a wrong or missing
                    // index.
                    if (position == RecyclerView.NO_POSITION) return
                    // The city is captured before the delay, so a filter that changes listData
                    // within those 500 ms cannot change which city is reported.
                    val city = getItem(position)
                    p0.postDelayed({
                        listner.onCitySelected(city)
                        citySelectionFragment.dismiss()
                    }, 500)
                }
            }
        }

    }


    interface CitySelectionListner {
        fun onCitySelected(city: String)
    }

}
