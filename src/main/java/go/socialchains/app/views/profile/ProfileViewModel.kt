/*
 * Fetches one user's profile from the API and exposes it as LiveData for ProfileActivity.
 * getProfileUserId builds a query string from the id and its kind and sends it with the stored
 * token and the signed-in user's id. The call runs on an IO thread, and its result is posted into
 * userData on the main thread. A failed call posts an empty list. Each subscription is held in
 * compositeDisposable so that onCleared can drop it.
 */
package go.socialchains.app.views.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.JsonObject

import go.socialchains.app.SocialChainApp
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.modal.searchUsers.UserProfile
import go.socialchains.app.services.ApiClient

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ProfileViewModel : ViewModel() {

    var apiClient = ApiClient()
    /**
     * Holds the latest result, and each call replaces it. No sources are added, so it works as a
     * plain settable holder.
     */
    var userData: MediatorLiveData<List<UserProfile>> = MediatorLiveData()
    val compositeDisposable: CompositeDisposable = CompositeDisposable()

    fun getProfileUserId( userId : String?, TYPE: ProfileActivity.ID_TYPE) {
        val jsonObject = JsonObject().apply {
            addProperty("user", userId)
        }
        // With USERID and id "42" this gives "?user=42"; any other type gives "?jid=42". The id is
        // not encoded.
        var params = if ( TYPE == ProfileActivity.ID_TYPE.USERID) "?user=$userId" else "?jid=$userId"
        apiClient.getApi().getUserProfileNew( SecurePrefsManager.getInstance(SocialChainApp.getContext()).getString("token"),
                                                SecurePrefsManager.getInstance(SocialChainApp.getContext()).getString("userId"),
                                                params)
                                            .toObservable()
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(object : Observer<List<UserProfile>> {
                                                override fun onComplete() {}

                                                override fun onSubscribe(d: Disposable) {
                                                    // Kept so that onCleared can dispose a request that
                                                    // is still running.
                                                    compositeDisposable.add(d)
                                                }

                                                override fun onNext(data: List<UserProfile>) {
                                                    // Runs on the main thread because of observeOn
                                                    // above; postValue would also work from any other
                                                    // thread.
                                                    userData.postValue(data)
                                                }

                                                // An empty result on error, so the activity shows
                                                // "Profile not found" instead of its loading label.
                                                override fun onError(e: Throwable) {
                                                    userData.postValue(emptyList())
                                                }
                                            })
    }

    /**
     * Gives a read-only view, so only this class sets values.
     */
    fun getUserData(): LiveData<List<UserProfile>> = userData

    override fun onCleared() {
        super.onCleared()
        // Disposes every held subscription, so a late response no longer posts into userData.
        compositeDisposable.clear()
    }

}
