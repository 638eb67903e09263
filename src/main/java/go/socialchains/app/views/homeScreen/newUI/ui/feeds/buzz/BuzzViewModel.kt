/*
 * Holds the paged feed list for the buzz screen and forwards actions on single feed items to
 * BuzzRepository. feedList is built lazily from BuzzDataSourceFactory, which is handed this
 * ViewModel's networkRequestStatus and repository, so paging loads and refreshes share them.
 * refreshData either refreshes the factory at once or first asks the repository whether newer
 * feeds exist. compositeDisposable is disposed when the ViewModel is cleared.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.feeds.buzz

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import go.socialchains.app.modal.viewFeeds.FeedsItem
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.BuzzRepository
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.buzz.repository.BuzzDataSourceFactory
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.mybuzz.repository.BuzzDataSource

import io.reactivex.disposables.CompositeDisposable

class BuzzViewModel() : ViewModel() {
    val compositeDisposable = CompositeDisposable()
    /**
     * Starts as true, and refreshData sets it to false when the update check fails or finds
     * nothing new; the data source factory also receives this LiveData.
     */
    val networkRequestStatus = MutableLiveData(true)
    val repository = BuzzRepository()
    val modifiedFeedListener: LiveData<FeedsItem> = BuzzRepository.modifiedFeeds
    /**
     * Created on first use, by feedList or by a refresh, whichever comes first.
     */
    private val myBuzzDataSourceFactory: BuzzDataSourceFactory by lazy {
        BuzzDataSourceFactory(
            networkRequestStatus,
            repository
        )
    }

    /**
     * The first load asks for the same number of items as each later page.
     */
    val config = PagedList.Config.Builder()
        .setPageSize(BuzzDataSource.PAGE_LIMIT)
        .setInitialLoadSizeHint(BuzzDataSource.PAGE_LIMIT)
        .build()

    val feedList: LiveData<PagedList<FeedsItem>> by lazy {
        LivePagedListBuilder(myBuzzDataSourceFactory, config).build()
    }

    fun refreshData(
        buzzFragment: BuzzFragment,
        cacheLength: Int,
        userID: Int?
    ) {
        // A cacheLength of 0 skips the update check and refreshes the list straight away.
        if (cacheLength == 0)
            myBuzzDataSourceFactory.refresh(userID = userID)
        else {
            // The observer is tied to buzzFragment's lifecycle, so it stops receiving statuses
            // once that fragment is destroyed.
            repository.checkForLatestFeeds().observe(buzzFragment, Observer {
                when (it) {
                    BuzzRepository.RefreshStatus.REQUERIED_REFRESH,
                    BuzzRepository.RefreshStatus.DATA_UPDATED -> {
                        //refresh the list
                        myBuzzDataSourceFactory.refresh(userID = userID)
                    }
                    // While the check runs, the list and networkRequestStatus are left unchanged.
                    BuzzRepository.RefreshStatus.INPROGRESS -> {}
                    BuzzRepository.RefreshStatus.API_ERROR,
                    BuzzRepository.RefreshStatus.NO_UPDATES_FOUND -> {
                        // postValue may be called from any thread, and observers receive the value
                        // on the main thread.
                        networkRequestStatus.postValue(false)
                    }
                }
            })
        }
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }

    fun deletePost(item: FeedsItem) = repository.deletePost(item)

    fun feedLiked(item: FeedsItem) = repository.likePost(item)

    fun feedDisliked(item: FeedsItem) = repository.dislikePost(item)

    fun hidePost(item: FeedsItem) = repository.hidePost(item)

    fun blockUser(item: FeedsItem) = repository.blockUser(item)

    fun reportPost(item: FeedsItem) = repository.reportPost(item)

    fun connectUser(user: Int, connected: Int) = repository.connectUser(user, connected)

    fun disconnectUser(connectedId: String, user: Int, connected: Int) =
        repository.disconnectUser(connectedId.toInt(), user, connected)

    fun connectionRequestOperation(position: Int, id: Int, status: Int, isConnected: Boolean,actor:Int,connected:Int) {
        repository.connectionRequestOperation(
            id = id,
            status = status,
            isConnected = isConnected,
            actor = actor,
            connected = connected
        )
    }

    /**
     * Refreshes the list like refreshData does with a cacheLength of 0, but prints and swallows
     * any exception the refresh throws.
     */
    fun hardResetData(userID:Int?) {
        try{
            myBuzzDataSourceFactory.refresh(userID = userID)
        }
        catch (e:Exception){
            e.printStackTrace()
        }
    }
}
