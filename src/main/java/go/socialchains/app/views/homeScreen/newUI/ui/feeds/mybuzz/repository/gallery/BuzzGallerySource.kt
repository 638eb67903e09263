/*
 * Pages gallery items of one type from repository.feedApi.getFeedAlbum for the Paging library,
 * running each request in a new coroutine on the IO dispatcher. loadInitial requests the first
 * page and loadAfter follows the keys it returns, with -1 ending the list. Exceptions are printed
 * and swallowed, so a failed request passes nothing to its callback.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.feeds.mybuzz.repository.gallery

import androidx.paging.PageKeyedDataSource

import go.socialchains.app.views.homeScreen.newUI.ui.feeds.BuzzRepository
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.mybuzz.repository.BuzzGalleryItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BuzzGallerySource(
    val repository: BuzzRepository,
    val type: String

) : PageKeyedDataSource<Int, BuzzGalleryItem>() {

    private var PAGE = 1

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, BuzzGalleryItem>
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // PAGE is never changed, so this request always asks for page 1.
                val response = repository.feedApi.getFeedAlbum(type = type, page = PAGE)

                if (response.results.isNullOrEmpty()) {
                } else {
                    // The next key is always PAGE + 1, here 2, whatever response.next says;
                    // loadAfter's checks then decide when paging stops.
                    callback.onResult(response.results, null, PAGE + 1)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, BuzzGalleryItem>) {
        // A key of -1, set when next was null, ends paging here.
        if (params.key <= 0)
            return

        val page = params.key


        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = repository.feedApi.getFeedAlbum(type = type, page = page)

                if (response.results.isNullOrEmpty()) {
                } else {

                    // From page 2 with next null the key becomes -1, which stops loadAfter;
                    // otherwise it is 3.
                    callback.onResult(
                        response.results,
                        if(response.next == null) -1 else page + 1
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, BuzzGalleryItem>
    ) {
    }
}
