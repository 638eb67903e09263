/*
 * Loads the posts that getSelfPosts returns for the stored userId, page by page for the Paging
 * library, reading the token and user id from secure prefs on every request. loadInitial fetches
 * the first page and loadAfter follows the page keys it hands back, with -1 marking the end. Each
 * Rx subscription is added to the caller's CompositeDisposable, and the shared
 * networkRequestStatus flag is cleared when a request succeeds or fails.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.feeds.mybuzz.repository

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource

import go.socialchains.app.SocialChainApp
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.modal.viewFeeds.FeedsItem
import go.socialchains.app.modal.viewFeeds.ViewFeedsResponse
import go.socialchains.app.services.ApiClient

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class MyBuzzDataSource(
    val compositeDisposable: CompositeDisposable,
    private val networkRequestStatus: MutableLiveData<Boolean>
) : PageKeyedDataSource<Int, FeedsItem>() {

    private val apiClient = ApiClient()
    /**
     * Used only by the initial load and never changed, so each new source starts at page 1.
     */
    private var PAGE = 1
    private var securePrefsManager = SecurePrefsManager.getInstance(SocialChainApp.getContext())


    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, FeedsItem>
    ) {
        // The flag is raised only here, while the success and error handlers of both loads post
        // false.
        networkRequestStatus.postValue(true)
        compositeDisposable.add(
            apiClient.api.getSelfPosts(
                securePrefsManager.getString("token"),
                securePrefsManager.getString("userId"),
                PAGE,
                BuzzDataSource.PAGE_LIMIT
            )
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer<ViewFeedsResponse> {
                    // The previous key is null because loadBefore loads nothing; the next key is
                    // PAGE + 1, here 2, unless the server reports no next page, which gives -1.
                    callback.onResult(it.results, null,
                        if(it.next == null) -1 else PAGE +1
                    )
                    networkRequestStatus.postValue(false)
                }
                    , Consumer { t: Throwable? ->
                        networkRequestStatus.postValue(false)
                    })
        )
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, FeedsItem>) {
        // A key of -1, handed back when next was null, lands here and stops further requests.
        if (params.key <= 0)
            return
        val page = params.key
        compositeDisposable.add(
            apiClient.api.getSelfPosts(
                securePrefsManager.getString("token"),
                securePrefsManager.getString("userId"),
                page,
                BuzzDataSource.PAGE_LIMIT
            )
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer<ViewFeedsResponse> {
                    // A response for page 3 with next null gives key -1, so the following
                    // loadAfter returns at once; otherwise the key is 4.
                    callback.onResult(
                        it.results,
                        if(it.next == null) -1 else page + 1
                    )
                    networkRequestStatus.postValue(false)
                }
                    , Consumer { t: Throwable? ->
                        networkRequestStatus.postValue(false)
                    })
        )
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, FeedsItem>) {
    }
}
