/*
 * Fetches notifications for paging, calling the API with the token and userId read from secure
 * preferences. The whole response is delivered as one initial page, and neither loadAfter nor
 * loadBefore ever calls its callback, so no further pages are appended. The request is added to
 * the caller's disposable container, so clearing that container cancels it.
 */
package go.socialchains.app.views.notificationScreen.newUI.pagging

import androidx.paging.PageKeyedDataSource

import go.socialchains.app.SocialChainApp
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.services.ApiClient
import go.socialchains.app.views.notificationScreen.newUI.AppNotification

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class NotificationsSource(val compositeDisposable: CompositeDisposable) : PageKeyedDataSource<Int, AppNotification>()
{
    val apiClient = ApiClient()
    val securePrefsManager = SecurePrefsManager.getInstance(SocialChainApp.getContext())

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, AppNotification>
    )
    {
        // The request runs on the io scheduler, and the result callback is invoked on that same
        // background thread because no observeOn is applied.
        compositeDisposable.add(apiClient.getApi().getNotifications(securePrefsManager.getString("token"),
            securePrefsManager.getString("userId"))
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    // Previous key null means there are no earlier pages; next key 1 lets paging
                    // call loadAfter with key 1.
                    callback.onResult(it, null, 1)

                    // On error the callback is never invoked, so the initial load never receives a
                    // result.
                    println("notifications===>$it")
                }, {
                    // errors are ignored
                }

            )
        )
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, AppNotification>)
    {
        val page = params.key
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, AppNotification>)
    {

    }

}
