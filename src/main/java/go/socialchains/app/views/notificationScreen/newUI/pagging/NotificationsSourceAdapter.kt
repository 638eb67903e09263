/*
 * Paging factory that builds a fresh NotificationsSource on each create call, sharing one
 * disposable container across all of them, and publishes the newest source through LiveData so
 * observers can reach it.
 */
package go.socialchains.app.views.notificationScreen.newUI.pagging

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import androidx.paging.PageKeyedDataSource

import go.socialchains.app.views.notificationScreen.newUI.AppNotification

import io.reactivex.disposables.CompositeDisposable

class NotificationsSourceAdapter(val compositeDisposable: CompositeDisposable) : DataSource.Factory<Int, AppNotification>()
{
    val dataSourceLiveData = MutableLiveData<PageKeyedDataSource<Int, AppNotification>>()

    override fun create(): DataSource<Int, AppNotification>
    {
        val source = NotificationsSource(compositeDisposable)
        // postValue is used because create may run off the main thread; several posts made close
        // together can collapse into the last one.
        dataSourceLiveData.postValue(source)
        return  source
    }

    fun getData(): LiveData<PageKeyedDataSource<Int, AppNotification>> = dataSourceLiveData

}
