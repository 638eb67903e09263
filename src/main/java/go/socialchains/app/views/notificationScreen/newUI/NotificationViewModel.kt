/*
 * Binds one AppNotification to an item_notification row. It fills in the name and profession,
 * loads a circle-cropped avatar with Glide, and picks a badge from the profile type. Each bind
 * reattaches the accept, ignore, avatar and name handlers to the shared listener. These handlers
 * read the notification field at click time, so a recycled holder reports the item it last bound.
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

class NotificationViewModel(itemView: View, val listner: NotificationClickListner) : RecyclerView.ViewHolder(itemView) {

    lateinit var notification: AppNotification

    /**
     * A null item leaves the row untouched, including its earlier text and handlers.
     */
    fun bind(item: AppNotification?) {
        item?.let {
            notification = it
            itemView.findViewById<TextView>(R.id.name).text = notification.name
            itemView.findViewById<TextView>(R.id.designation).text = notification.profession
            // A null URL becomes an empty string and surrounding spaces are trimmed. If the load
            // fails, ic_user_pic_new is shown instead.
            val avatar = notification.actorPic?.trim().orEmpty()
            setProfileTickMark(itemView.findViewById(R.id.profilePicTickMark), notification.userProfile)

            Glide
                .with(itemView.context)
                .load(avatar)
                .placeholder(R.drawable.ic_user_pic_new)
                .error(R.drawable.ic_user_pic_new)
                .apply(RequestOptions.circleCropTransform())
                .into(itemView.findViewById(R.id.avatar))
            itemView.findViewById<Button>(R.id.ignore).setOnClickListener { listner.onNotificationIgnored(notification) }
            itemView.findViewById<Button>(R.id.accept).setOnClickListener { listner.onNotificationAccepted(notification) }
            itemView.findViewById<ImageView>(R.id.avatar).setOnClickListener { listner.onAvatarClicked(notification) }
            itemView.findViewById<TextView>(R.id.name).setOnClickListener { listner.onAvatarClicked(notification) }


        }
    }

    /**
     * Shows the basic badge for "basic" and the fully verified badge for "completed". It hides the
     * view for any other value, null included, and also when setting the image throws. A null view
     * is skipped.
     */
    fun setProfileTickMark(profilePicTickMark: ImageView?, userType: String?) {

        if (profilePicTickMark != null) {
            try {
                if (userType=="basic") {
                    profilePicTickMark.setImageResource(R.drawable.ic_basic_user_badge_new_latest)
                    profilePicTickMark.visibility = View.VISIBLE }
                else if (userType=="completed"){
                    profilePicTickMark.setImageResource(R.drawable.ic_fully_verified_user_badge_new_latest)
                    profilePicTickMark.visibility = View.VISIBLE
                }
                else{
                    profilePicTickMark.visibility = View.GONE }
            } catch (e:Exception) {profilePicTickMark.visibility =  View.GONE

                e.printStackTrace()}}}
}
