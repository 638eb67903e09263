/*
 * Supplies a Paging list with FeedsItem pages from the feed API, using either one selected user's
 * feed or the general feed. loadInitial always requests page 1 and saves a sync timestamp. Each
 * loadAfter requests the page key it is given and returns key+1, or -1 once a page comes back
 * empty. Both loads run on a new IO coroutine and report through networkRequestStatus: true is
 * posted only when the initial load starts, and false when either load finishes or throws. The
 * companion isFinal flag is shared by every instance.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.feeds.mybuzz.repository

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource

import go.socialchains.app.SocialChainApp
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.modal.viewFeeds.FeedsItem
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.BuzzRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BuzzDataSource(
    private val networkRequestStatus: MutableLiveData<Boolean>,
    private val repository: BuzzRepository,
    private val selectedUserID: Int?
) : PageKeyedDataSource<Int, FeedsItem>() {

    /**
     * Never changed in this class, so the initial load always fetches page 1 and offers 2 as the
     * next key.
     */
    private var PAGE = 1
    private var securePrefsManager: SecurePrefsManager

    companion object {
        /**
         * Page size sent only with general-feed requests; selected-user requests pass no limit.
         */
        val PAGE_LIMIT = 10
        /**
         * Shared by all instances. It is reset to true at the start of every initial load and set
         * to false when a later page request throws.
         */
        var isFinal = true
    }

    init {
        val context: Context? = SocialChainApp.getContext()
        // The token and user ID are read from this store again on every request.
        securePrefsManager = SecurePrefsManager.getInstance(context!!)
    }


    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, FeedsItem>
    ) {

        // This outer catch only sees errors from starting the coroutine; request failures are
        // caught inside it.
        try {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    isFinal = true
                    networkRequestStatus.postValue(true)
                    // The new-posts check (BuzzRepository.checkForLatestFeeds) counts from here.
                    securePrefsManager.saveLong("last_feed_sync_time", System.currentTimeMillis())
                    // A non-null selectedUserID switches to the per-user endpoint, with the ID
                    // sent as a string.
                    val response = if (selectedUserID != null) {
                        repository.feedApi.getSelectedUserFeeds(
                            securePrefsManager.getString("token"),
                            securePrefsManager.getString("userId"),
                            "$selectedUserID", PAGE
                        )
                    } else {
                        repository.feedApi.getFeeds(
                            securePrefsManager.getString("token"),
                            securePrefsManager.getString("userId"),
                            PAGE, PAGE_LIMIT
                        )
                    }
                    val list = response.results
                    // A null or empty first page calls no callback, so the list gets no initial
                    // result.
                    if (list != null && list.isNotEmpty()) {
                        // The previous key is null, so Paging never asks loadBefore for earlier
                        // pages; the next key here is always 2.
                        callback.onResult(
                            list, null, if (list.isNotEmpty()) (PAGE + 1) else (-1)
                        )
                    }
                    networkRequestStatus.postValue(false)
                } catch (e: Exception) {
                    e.printStackTrace()
                    networkRequestStatus.postValue(false)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            networkRequestStatus.postValue(false)
        }


    }

    override fun loadAfter(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, FeedsItem>
    ) {
        val requestPage = params.key
        // A key of -1, or any non-positive key, skips the request and ends forward paging. For
        // example, page 3 returns items and gives key 4; page 4 returns none and gives -1; the
        // loadAfter for -1 then does nothing.
        if (requestPage > 0) {
            try {
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        val response = if (selectedUserID != null) {
                            repository.feedApi.getSelectedUserFeeds(
                                securePrefsManager.getString("token"),
                                securePrefsManager.getString("userId"),
                                "$selectedUserID", requestPage
                            )
                        } else {
                            repository.feedApi.getFeeds(
                                securePrefsManager.getString("token"),
                                securePrefsManager.getString("userId"),
                                requestPage, PAGE_LIMIT
                            )
                        }
                        val list = response.results
                        // Null results invoke no callback, but the status is still set to false
                        // below.
                        if (list != null) {
                            if (list.isNotEmpty()) {
                                val nextPage = requestPage + 1
                                callback.onResult(list, nextPage)
                            } else {
                                callback.onResult(list, -1)
                            }
                        }

                        networkRequestStatus.postValue(false)

                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Only a failed later page clears isFinal; an empty page does not.
                        isFinal = false
                        networkRequestStatus.postValue(false)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                networkRequestStatus.postValue(false)
            }
        }
    }

    /**
     * Left empty because the initial load gives no previous key.
     */
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, FeedsItem>) {

    }


}
