/*
 * Callbacks a notification row fires for accept, ignore and avatar-or-name taps.
 */
package go.socialchains.app.views.notificationScreen.newUI

interface NotificationClickListner {
    fun onNotificationAccepted(notification: AppNotification)
    fun onNotificationIgnored(notification: AppNotification)
    fun onAvatarClicked(notification: AppNotification)
}
