/*
 * Shows menu entries as a vertical list of rows, each with an icon and a title, and reports taps
 * to a listener. onCreateViewHolder inflates a row, onBindViewHolder fills it from the shared
 * menuItems list, and each holder's click handler looks up the tapped entry through getItem. The
 * adapter reads the list it is given and does not copy it.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.menu

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import go.socialchains.app.R
import go.socialchains.app.databinding.ItemMenuBinding

class MenuAdapter(
    val context: Context,
    val menuItems: ArrayList<MenuModel>,
    val onMenuClickListener: OnMenuClickListener
) : RecyclerView.Adapter<MenuAdapter.MenuViewHolder>() {

    /**
     * Holders are reused for different positions, so the single click listener set in init reads
     * adapterPosition when the tap happens. That way it reports whichever entry the holder shows
     * at that moment.
     */
    inner class MenuViewHolder(val itemMenuBinding: ItemMenuBinding) :
        RecyclerView.ViewHolder(itemMenuBinding.root) {

        init {
            itemMenuBinding.root.setOnClickListener {
                onMenuClickListener.onMenuItemClicked(
                    getItem(
                        adapterPosition
                    )
                )
            }
        }

        fun bind(menuModel: MenuModel) {
            itemMenuBinding.menuIcon.setImageResource(menuModel.imgResource)
            itemMenuBinding.menuTitle.text = menuModel.title
        }
    }

    /**
     * The row is inflated with attachToRoot false because RecyclerView attaches the returned view
     * itself. The inflated view is then wrapped in its generated binding.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        return MenuViewHolder(
            ItemMenuBinding.bind(
                LayoutInflater.from(context).inflate(
                    R.layout.item_menu, parent, false
                )
            )
        )
    }

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        val menuModel = menuItems[position]
        holder.bind(menuModel)
    }

    override fun getItemCount(): Int {
        return menuItems.size
    }

    /**
     * Indexes straight into menuItems, so position must be in 0 until menuItems.size.
     */
    fun getItem(position: Int): MenuModel {
        return menuItems[position]
    }

    interface OnMenuClickListener {
        fun onMenuItemClicked(menuModel: MenuModel)
    }
}
