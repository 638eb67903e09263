/*
 * Shows a filterable list of state names for one country and reports a tapped state back to the
 * hosting context. The full list is loaded once through AssetJsonParser into _listRawData and
 * copied into listData, which is what the adapter displays. The filter always searches
 * _listRawData and replaces the contents of listData with the matches. A click on a row reads the
 * state at its current position, then after a delay calls the listener and dismisses the fragment.
 * The context passed in must implement StateSelectionListner.
 */
package go.socialchains.app.views.dialogue.bottomSheet.stateSelector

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

class StateSelectionAdapter(
    val context: Context,
    val stateSelectionFragment: StateSelectionFragment,
    val selectedCountry: String
) :
    RecyclerView.Adapter<StateSelectionAdapter.ViewHolder>(), Filterable {
    /**
     * Unfiltered source list; filtering never changes it, so clearing the query brings every state
     * back.
     */
    val _listRawData: ArrayList<String> = AssetJsonParser.getInstance()
        .getStatesListByCountryName(context, selectedCountry)
    val listner: StateSelectionListner
    /**
     * List currently shown; getItemCount and getItem read it, so positions refer to filtered
     * results.
     */
    var listData = ArrayList<String>()

    init {
        // Requires the context to implement StateSelectionListner, otherwise this cast throws
        // ClassCastException during construction.
        this.listner = context as StateSelectionListner
        listData.addAll(_listRawData)
    }

    interface StateSelectionListner {
        fun onStateSelected(state: String?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_address_common_view, null)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    fun getItem(position: Int): String? {
        return listData[position]
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(getItem(position))
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Android runs this method on a worker thread, so it builds a new list and leaves
             * listData alone.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // Matching is a case-insensitive substring test, so the query "new" keeps both
                // "New York" and "Renew".
                val query = constraint.toString().lowercase(Locale.getDefault())
                val filtered = ArrayList<String>()
                if (query.isEmpty()) {
                    filtered.addAll(_listRawData)
                } else {
                    for (item in _listRawData) {
                        if (item.lowercase(Locale.getDefault()).contains(query)) {
                            filtered.add(item)
                        }
                    }
                }
                val result = FilterResults()
                result.values = filtered
                return result
            }

            @Suppress("UNCHECKED_CAST")
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // publishResults runs on the UI thread; listData is refilled in place, so getItem
                // sees the new results after the notify.
                if (listData.size > 0)
                    listData.clear()
                val list = results?.values as MutableList<String>?
                if (list != null)
                    listData.addAll(list)
                notifyDataSetChanged()
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        init {
            // The whole row gets the listener; onClick then keeps only clicks whose view id is
            // _item.
            itemView.setOnClickListener(this)
        }

        fun bindData(item: String?) {
            val tv_state = itemView.findViewById<TextView>(R.id.title)
            tv_state.text = item
        }

        /**
         * Only a click on the view with id _item counts. After 500 ms the listener is told and the
         * sheet is dismissed. The state is read at click time, not when the delay fires.
         */
        override fun onClick(v: View?) {

            if (v?.id == R.id._item) {
                val position = adapterPosition
                // After a data change and before the next layout, the position can be NO_POSITION,
                // and such a click is ignored.
                if (position == RecyclerView.NO_POSITION) return
                val state = getItem(position)
                v.postDelayed({
                    listner.onStateSelected(state)
                    stateSelectionFragment.dismiss()
                }, 500)
            }
        }

    }

}
