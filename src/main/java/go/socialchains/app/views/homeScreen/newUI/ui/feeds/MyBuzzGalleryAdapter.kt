/*
 * Shows paged gallery entries in a RecyclerView, one inflated item_buzz_gallery row per entry, and
 * binds each row to its item plus the adapter's fixed TYPE. The paging library supplies the
 * entries, and DIFF_CALLBACK decides which rows changed when a new list arrives. Taps on a row go
 * to the listener together with that same TYPE, so one listener can tell which kind of gallery
 * sent the tap.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.feeds

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import go.socialchains.app.R
import go.socialchains.app.databinding.ItemBuzzGalleryBinding
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.mybuzz.repository.BuzzGalleryItem

/**
 * adapterType is fixed for the adapter's lifetime and is passed both to every row binding and to
 * every click callback.
 */
class MyBuzzGalleryAdapter(val listener: OnGalleryClickListner, val adapterType: TYPE) :
    PagedListAdapter<BuzzGalleryItem, MyBuzzGalleryAdapter.ViewHolder>(DIFF_CALLBACK) {

    enum class TYPE {
        VIDEO, IMAGE
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<BuzzGalleryItem>() {
            // Two entries count as the same row only when they are equal as whole objects, so any
            // change in an entry makes DiffUtil treat it as a different row.
            override fun areItemsTheSame(
                oldItem: BuzzGalleryItem,
                newItem: BuzzGalleryItem
            ): Boolean {
                return oldItem == newItem
            }

            // Contents are compared by id alone, so once two entries are the same row, they are
            // only redrawn if their ids differ.
            override fun areContentsTheSame(
                oldItem: BuzzGalleryItem,
                newItem: BuzzGalleryItem
            ): Boolean {
                return oldItem.id == newItem.id
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            ItemBuzzGalleryBinding.bind(
            LayoutInflater.from(parent.context).inflate(R.layout.item_buzz_gallery, parent, false)
        ))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItem returns null for a placeholder that is not loaded yet, and such a row is left
        // unbound.
        getItem(position)?.let {
            holder.bindData(it)
        }
    }

    inner class ViewHolder(val binding: ItemBuzzGalleryBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            // The click listener is set once per holder. The item is looked up at click time from
            // adapterPosition, so a recycled holder reports the row it currently shows, and a null
            // item, or a row being removed or not yet laid out (NO_POSITION), sends no click.
            itemView.setOnClickListener {
                val item = if (adapterPosition != RecyclerView.NO_POSITION) getItem(adapterPosition) else null
                item?.let {
                    listener.onGalleryItemClicked(it, adapterType)
                }
            }
        }

        fun bindData(myBuzzGalleryItem: BuzzGalleryItem) {
            binding.gallery = myBuzzGalleryItem
            binding.mediaType = adapterType
            // This applies the new values at once rather than on the next frame, so a recycled row
            // does not briefly show the previous item.
            binding.executePendingBindings()
        }
    }

    interface OnGalleryClickListner {
        fun onGalleryItemClicked(item: BuzzGalleryItem, adapterType: TYPE)
    }
}
