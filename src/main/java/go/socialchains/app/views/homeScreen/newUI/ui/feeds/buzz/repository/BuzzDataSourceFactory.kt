/*
 * Builds the paging data source for the buzz feed of the currently selected user, passing the
 * shared network-status LiveData to each source. It keeps the latest source so that refresh can
 * invalidate it. Invalidation makes the paging library call create again, and create reads the
 * user id that refresh stored.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.feeds.buzz.repository

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import go.socialchains.app.modal.viewFeeds.FeedsItem
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.BuzzRepository
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.mybuzz.repository.BuzzDataSource

class BuzzDataSourceFactory(private val networkRequestStatus: MutableLiveData<Boolean>,
                            private val repository: BuzzRepository) : DataSource.Factory<Int, FeedsItem>() {
    private val newsDataSourceLiveData = MutableLiveData<BuzzDataSource>()
    private val selectedUserID=MutableLiveData<Int>()

    override fun create(): DataSource<Int, FeedsItem> {
        val newsDataSource =BuzzDataSource(
            networkRequestStatus,
            repository,
            selectedUserID.value
         )
        newsDataSourceLiveData.postValue(newsDataSource)
        return newsDataSource
    }

    fun refresh(userID: Int?) {
        // A null id keeps the previously selected user
        if (userID != null) {
            // Setting value must happen on the main thread, and the new id only takes effect in
            // the source built after the invalidate below.
            selectedUserID.value=userID
        }
        newsDataSourceLiveData.value?.invalidate()

    }


}
