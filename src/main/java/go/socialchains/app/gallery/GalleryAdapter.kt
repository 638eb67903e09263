/*
 * Backs the gallery RecyclerView with a plain list of GalleryItem: submitList replaces the
 * contents, onBindViewHolder binds each item through data binding, and a tap on a row goes to the
 * listener passed in.
 */
package go.socialchains.app.gallery

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import go.socialchains.app.R
import go.socialchains.app.databinding.ItemGalleryBinding

class GalleryAdapter(val clickListener: GalleryAdapterItemClickListener) : RecyclerView.Adapter<GalleryAdapter.ViewHolder>() {

    private val galleryItem = ArrayList<GalleryItem>()

    inner class ViewHolder(val binding: ItemGalleryBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            // adapterPosition is NO_POSITION while a row is being removed or not yet laid out, so
            // taps in that state are ignored.
            binding.root.setOnClickListener { if (adapterPosition != RecyclerView.NO_POSITION) clickListener.onGalleryItemClicked(getItem(adapterPosition)) }
        }

        fun bindData(item: GalleryItem) {
            binding.gallery = item
            binding.executePendingBindings()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(ItemGalleryBinding.bind(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_gallery, parent, false)
            ))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(getItem(position))
    }

    override fun getItemCount(): Int = galleryItem.size

    fun getItem(position: Int): GalleryItem = galleryItem[position]

    fun submitList(list: List<GalleryItem>?) {
        // Null is a no-op; otherwise the whole list is swapped and every row redrawn, with no
        // diffing.
        if (list != null) {
            galleryItem.clear()
            galleryItem.addAll(list)
            notifyDataSetChanged()
        }
    }

    interface GalleryAdapterItemClickListener {
        fun onGalleryItemClicked(item: GalleryItem)
    }
}
