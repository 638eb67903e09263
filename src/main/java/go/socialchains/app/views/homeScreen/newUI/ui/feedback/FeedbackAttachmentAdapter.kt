/*
 * Shows feedback image attachments as thumbnails, built from a list of path strings, each with a
 * delete button. addImage, removeImage and resetData change attachmentsList and then redraw the
 * whole list. A holder's delete button removes the path that holder was last bound to. Glide loads
 * each path into the thumbnail and shows a placeholder until the image is ready.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.feedback

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import go.socialchains.app.R

class FeedbackAttachmentAdapter : RecyclerView.Adapter<FeedbackAttachmentAdapter.ViewHolder>() {
    val attachmentsList = ArrayList<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_feedback_attachment, null)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return attachmentsList.size
    }

    fun getItem(position: Int): String {
        return attachmentsList[position]
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    fun addImage(realPath : String){
        attachmentsList.add(realPath)
        notifyDataSetChanged()
    }

    fun removeImage(realPath : String){
        // Removes only the first equal path, so a path added twice leaves one copy; a path that is
        // not in the list changes nothing.
        attachmentsList.remove(realPath)
        notifyDataSetChanged()
    }

    fun resetData(){
        attachmentsList.clear()
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Reassigned on every bind, so the delete listener set up once in init removes the current
         * item, not the first one.
         */
        lateinit var path : String
        init {
            itemView.findViewById<ImageView>(R.id.delete_img).setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    removeImage(path)
                }
            })
        }

        fun bind(item: String) {
            path = item
            Glide.with(itemView.context).load(path).placeholder(R.drawable.ic_placeholder)
                .into(itemView.findViewById<ImageView>(R.id.thumbnail))

        }
    }
}
