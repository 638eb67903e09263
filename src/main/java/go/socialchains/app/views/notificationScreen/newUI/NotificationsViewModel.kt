/*
 * Exposes the singleton repository's notification list and progress flag as LiveData, and forwards
 * accept, reject and refresh calls. Every repository call receives this model's single disposable
 * container, so clearing the model cancels all pending requests.
 */
package go.socialchains.app.views.notificationScreen.newUI

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import io.reactivex.disposables.CompositeDisposable

class NotificationsViewModel : ViewModel()
{
    val compositeDisposable = CompositeDisposable()

    /**
     * The first read starts a fetch and returns the shared observer; later reads reuse it without
     * fetching again, so refresh is the way to reload.
     */
    val notifications : LiveData<List<AppNotification>> by lazy {
        NotificationRepository.instance.getNotifications(compositeDisposable)
        NotificationRepository.instance.notificationsObserver
    }

    val progressObserver : LiveData<Boolean> by lazy {
        NotificationRepository.instance._progressObserver
    }

    override fun onCleared() {
        // clear disposes the current subscriptions but leaves the container able to accept new
        // ones.
        compositeDisposable.clear()
        super.onCleared()
    }

    /**
     * Each call returns the repository's own LiveData for that request's outcome.
     */
    fun acceptRequest(notification : AppNotification): LiveData<Boolean> = NotificationRepository.instance.acceptRequest(compositeDisposable, notification)

    fun rejectRequest(notification : AppNotification): LiveData<Boolean> = NotificationRepository.instance.rejectRequest(compositeDisposable, notification)

    fun refresh()
    {
           NotificationRepository.instance.getNotifications(compositeDisposable)
    }
}
