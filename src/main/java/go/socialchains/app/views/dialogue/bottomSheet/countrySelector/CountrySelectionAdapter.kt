/*
 * Lists the countries parsed by AssetJsonParser, shows each one as its name followed by its code
 * in brackets, and lets the user narrow the list by name. The hosting Context must implement
 * CountrySelectionListner. A tap passes the chosen CountryModel to it and closes the bottom sheet.
 * As in the item selector, _listRawData stays whole and listData holds what the filter currently
 * shows.
 */
package go.socialchains.app.views.dialogue.bottomSheet.countrySelector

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

class CountrySelectionAdapter(
    val context: Context,
    val countrySelectionFragment: CountrySelectionFragment
) : RecyclerView.Adapter<CountrySelectionAdapter.ViewHolder>(), Filterable {

    val _listRawData: List<CountryModel> = AssetJsonParser.getInstance().getCountryList(context)
    /**
     * The cast runs when the adapter is built, so a Context that does not implement the interface
     * throws ClassCastException here, before any click.
     */
    val listner = context as CountrySelectionListner

    var listData = arrayListOf<CountryModel>()

    init {
        listData.addAll(_listRawData)
    }

    interface CountrySelectionListner {
        fun onCountrySelected(country: CountryModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_address_common_view, null))

    override fun getItemCount(): Int = listData.size

    /**
     * Unlike the item selector, an out-of-range position is not caught here and the exception
     * propagates.
     */
    fun getItem(position: Int): CountryModel = listData[position]

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bindData(getItem(position))

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        lateinit var title: TextView

        init {
            title = itemView.findViewById(R.id.title)
            itemView.setOnClickListener(this)
        }

        fun bindData(item: CountryModel) {
            // A country named "France" with code "FR" is shown as "France [FR]".
            title.text = "${item.name} [${item.code}]"
        }

        // The listener gets the country first, then the fragment is dismissed, so one tap both
        // selects and closes.
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id._item -> {
                    listner.onCountrySelected(getItem(adapterPosition))
                    countrySelectionFragment.dismiss()
                }
            }
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val charString = constraint.toString().lowercase(Locale.getDefault())
                val filteredList = arrayListOf<CountryModel>()

                if (charString.isEmpty()) filteredList.addAll(_listRawData)
                else {
                    for (row in _listRawData) {
                        // Only the name is searched. A query of "fr" matches "France", but the
                        // code shown in brackets is never matched on its own.
                        if (row.name.lowercase(Locale.getDefault()).contains(charString)
                        ) filteredList.add(row)
                    }
                }
                val filterResults = FilterResults()
                filterResults.values = filteredList
                return filterResults
            }

            /**
             * listData is emptied and refilled from the results, then the whole list is redrawn.
             */
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                if (listData.size > 0) listData.clear()
                (results?.values as MutableList<CountryModel>?)?.let { listData.addAll(it) }
                println("filter==>${listData.size}")
                notifyDataSetChanged()
            }
        }
    }
}
