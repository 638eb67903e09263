/*
 * Adapts rows of a parsed CSV table to a RecyclerView with three text columns per row. All rows
 * live in one list that setData extends. Each ViewHolder records its columns' original typefaces
 * and backgrounds when it is created. It styles the row at adapter position 0 as a bold grey
 * header and restores the recorded defaults on every other row, so a recycled header view does not
 * carry its styling into data rows.
 */
package go.socialchains.app.views.inviteCSVViewer

import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import go.socialchains.app.R

import kotlinx.android.synthetic.main.item_csv_record.view.*

class CSVItemAdapter : RecyclerView.Adapter<CSVItemAdapter.ViewHolder>() {

    val rows: ArrayList<Array<String>> = ArrayList()

    // Appends rather than replaces, so two calls show both batches one after the other; a null
    // list changes nothing.
    fun setData(data: List<Array<String>>?) {
        data?.let {
            data.let {
                rows.addAll(it)
                notifyDataSetChanged()
            }
        }
    }

    fun getItem(index: Int): Array<String> {
        return rows[index]
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val headerBackgroundColor = "#e5e5e5"

        private val columns = listOf(itemView.column1, itemView.column2, itemView.column3)
        /**
         * Captured at construction, before bind can apply header styling, so these hold the
         * layout's defaults for later restoring.
         */
        private val defaultTypefaces = columns.map { it.typeface }
        private val defaultBackgrounds = columns.map { it.background?.constantState }

        /**
         * Each item needs at least three entries. With two, item[2] throws after columns 1 and 2
         * are set; the error is printed, and column 3 keeps its recycled text and styling.
         */
        fun bind(item: Array<String>) {
                try{
                    itemView.column1.text = item[0]
                    itemView.column2.text = item[1]
                    itemView.column3.text = item[2]
                    // The first row is the header
                    if (adapterPosition==0){
                        itemView.column1.setTypeface(null, Typeface.BOLD)
                        itemView.column1.setBackgroundColor(Color.parseColor(headerBackgroundColor))
                        itemView.column2.setTypeface(null, Typeface.BOLD)
                        itemView.column2.setBackgroundColor(Color.parseColor(headerBackgroundColor))
                        itemView.column3.setTypeface(null, Typeface.BOLD)
                        itemView.column3.setBackgroundColor(Color.parseColor(headerBackgroundColor))
                    } else {
                        columns.forEachIndexed { i, column ->
                            column.typeface = defaultTypefaces[i]
                            column.background = defaultBackgrounds[i]?.newDrawable()
                        }
                    }
                }catch (err:Exception){
                    err.printStackTrace()
                }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_csv_record, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun getItemCount(): Int = rows.size


}
