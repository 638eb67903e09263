/*
 * Declares the same three row callbacks as NotificationClickListner, each taking an
 * AppNotification.
 */
package go.socialchains.app.views.notificationScreen.newUI

interface NotificationClickListnerBkp {
    fun onNotificationAccepted(notification: AppNotification)
    fun onNotificationIgnored(notification: AppNotification)
    fun onAvatarClicked(notification: AppNotification)
}
