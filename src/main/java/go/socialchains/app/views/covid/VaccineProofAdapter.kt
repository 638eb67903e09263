/*
 * Shows a list of image path strings as thumbnails, each with a delete control. Callers add,
 * remove or clear paths through the adapter, and each change redraws the whole list. A row's
 * delete click removes that row's path through the same removeImage call.
 */
package go.socialchains.app.views.covid

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import go.socialchains.app.R

class VaccineProofAdapter : RecyclerView.Adapter<VaccineProofAdapter.ViewHolder>() {
    /**
     * Duplicates are allowed; getImageProofList returns this same list, so changes made through it
     * do not trigger a redraw.
     */
    private val imageProofList=ArrayList<String>()

    fun getImageProofList(): ArrayList<String> {
        return imageProofList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_vaccine_proof, null)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return imageProofList.size
    }

    fun getItem(position: Int): String {
        return imageProofList[position]
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            return holder.bind(getItem(position))
    }

    fun addImage(realPath:String){
        imageProofList.add(realPath)
        notifyDataSetChanged()
    }
    fun removeImage(realPath: String){
        // Only the first equal path is removed, so with duplicates one copy stays.
        imageProofList.remove(realPath)
        notifyDataSetChanged()
    }
    fun resetData(){
        imageProofList.clear()
        notifyDataSetChanged()
    }
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * bind sets this before the row shows; the delete listener reads it at click time, so a
         * recycled row deletes its current item.
         */
        lateinit var path: String
        init {
            itemView.findViewById<ImageView>(R.id.delete_img).setOnClickListener {
                removeImage(path)
            }
        }
        fun bind(item: String) {
            path=item
            Glide.with(itemView.context).load(path).placeholder(R.drawable.ic_placeholder).into(itemView.findViewById(R.id.thumbnail))
        }
    }
}
