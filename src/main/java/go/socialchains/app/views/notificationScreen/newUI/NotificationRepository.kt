/*
 * A single shared repository loads the user's notifications and answers connection requests
 * through ApiClient. Every call is signed with the token and userId read from SecurePrefsManager.
 * Loaded lists and progress go out through LiveData the screen observes. Accept and reject each
 * return a fresh LiveData holding one success flag. Callers pass their own CompositeDisposable, so
 * clearing it cancels pending requests.
 */
package go.socialchains.app.views.notificationScreen.newUI

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject

import go.socialchains.app.SocialChainApp
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.services.ApiClient

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class NotificationRepository {

    /**
     * The lazy delegate builds the repository once. The companion's instance reads it when the
     * companion initializes, so every user of instance shares that object.
     */
    object HOLDER {
        val INSTANCE by lazy { NotificationRepository() }
    }

    companion object {
        val instance: NotificationRepository = HOLDER.INSTANCE
    }

    var securePrefsManager = SecurePrefsManager.getInstance(SocialChainApp.getContext())
    val apiClient: ApiClient = ApiClient()
    private val _notifications = MutableLiveData<List<AppNotification>>()
    val notificationsObserver: LiveData<List<AppNotification>>
        get() = _notifications

    /**
     * Set to true when a load starts and to false on both success and error, so a spinner bound to
     * it stops either way.
     */
    val _progressObserver = MutableLiveData<Boolean>()

    /**
     * The request runs on the io scheduler with no observeOn, so results are posted with
     * postValue, which works off the main thread. An error leaves the last posted list in place.
     */
    fun getNotifications(compositeDisposable: CompositeDisposable) {
        _progressObserver.postValue(true)
        compositeDisposable.add(apiClient.api
            .getNotifications(securePrefsManager.getString("token"), securePrefsManager.getString("userId"))
            .subscribeOn(Schedulers.io())
            .subscribe({
                _progressObserver.postValue(false)
                _notifications.postValue(it)
            }, {
                _progressObserver.postValue(false)
            }))
    }

    /**
     * Sends status 2. rejectRequest sends the same body with status 3. The returned LiveData
     * receives true on success, false on any error, and nothing if the disposable is cleared
     * first.
     */
    fun acceptRequest(compositeDisposable: CompositeDisposable, notification: AppNotification): LiveData<Boolean> {
        val data = MediatorLiveData<Boolean>()
        val body = JsonObject()
        body.addProperty("id", notification.id)
        body.addProperty("status", 2)
        body.addProperty("is_connected", notification.isConnected)
        body.addProperty("actor", notification.actor)
        body.addProperty("connected", notification.connected)
        compositeDisposable.add(apiClient.api.acceptOrRejectConnectionRequest(securePrefsManager.getString("token"), securePrefsManager.getString("userId"), body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                data.postValue(true)
            }, {
                data.postValue(false)
            })
        )
        return data
    }

    fun rejectRequest(compositeDisposable: CompositeDisposable, notification: AppNotification): LiveData<Boolean> {
        val data = MediatorLiveData<Boolean>()
        val body = JsonObject()
        body.addProperty("id", notification.id)
        body.addProperty("status", 3)
        body.addProperty("is_connected", notification.isConnected)
        body.addProperty("actor", notification.actor)
        body.addProperty("connected", notification.connected)
        compositeDisposable.add(apiClient.api.acceptOrRejectConnectionRequest(securePrefsManager.getString("token"), securePrefsManager.getString("userId"), body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                data.postValue(true)
            }, {
                data.postValue(false)
            })
        )
        return data
    }
}
