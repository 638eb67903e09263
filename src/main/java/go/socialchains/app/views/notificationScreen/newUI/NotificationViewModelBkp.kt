/*
 * Binds one AppNotification into a RecyclerView row by showing its name, profession and a
 * circle-cropped avatar, then wires the ignore, accept and avatar taps to forward that
 * notification to the listener.
 */
package go.socialchains.app.views.notificationScreen.newUI

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import go.socialchains.app.R

class NotificationViewModelBkp(itemView: View, val listner: NotificationClickListner) : RecyclerView.ViewHolder(itemView)
{
    /**
     * Set only by bind; the click lambdas read this field when tapped, so they always act on the
     * most recently bound item.
     */
    lateinit var notification : AppNotification

    fun bind(item: AppNotification?)
    {
        // A null item changes nothing, so the row keeps the texts, image and listeners from its
        // previous bind.
        item?.let {
            notification = it

            itemView.findViewById<TextView>(R.id.name).text = notification.name
            itemView.findViewById<TextView>(R.id.designation).text = notification.profession
            // Trims leading and trailing characters up to the space code; a null picture loads an
            // empty string, and the same default drawable serves as placeholder and error image.
            Glide.with(itemView.context).load(if (notification.actorPic != null) notification.actorPic?.trim { c -> c <= ' ' } else "")
                    .placeholder(R.drawable.ic_user_pic_new).error(R.drawable.ic_user_pic_new).apply(RequestOptions.circleCropTransform()).into(itemView.findViewById<ImageView>(R.id.avatar))

            itemView.findViewById<Button>(R.id.ignore).setOnClickListener {
                listner.onNotificationIgnored(notification)
            }

            itemView.findViewById<Button>(R.id.accept).setOnClickListener {
                listner.onNotificationAccepted(notification)
            }
            itemView.findViewById<ImageView>(R.id.avatar).setOnClickListener {
                listner.onAvatarClicked(notification)
            }
        }
    }
}
