/*
 * Creates a MyBuzzDataSource each time Paging asks, passing every source the same disposable
 * container and status flag, and keeps the latest one so refresh can invalidate it.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.feeds.mybuzz.repository

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import go.socialchains.app.modal.viewFeeds.FeedsItem
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.BuzzRepository

import io.reactivex.disposables.CompositeDisposable

class MyBuzzDataSourceFactory(
    val compositeDisposable: CompositeDisposable,
    private val networkRequestStatus: MutableLiveData<Boolean>,
    private val repository: BuzzRepository
) : DataSource.Factory<Int, FeedsItem>() {

    private val newsDataSourceLiveData = MutableLiveData<MyBuzzDataSource>()

    override fun create(): DataSource<Int, FeedsItem> {
        val dataSource = MyBuzzDataSource(compositeDisposable, networkRequestStatus)
        // postValue publishes on the main thread later, so refresh called right after create may
        // still see the previous source or none.
        newsDataSourceLiveData.postValue(dataSource)
        return dataSource
    }

    fun refresh() {
        // Invalidation makes Paging call create again for a fresh source starting at page 1; with
        // no source stored this does nothing.
        newsDataSourceLiveData.value?.invalidate()
    }
}
