/*
 * Builds a BuzzGallerySource for the given type each time Paging asks, keeping the newest one so
 * refresh can invalidate it and force a reload from page 1.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.feeds.mybuzz.repository.gallery

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import go.socialchains.app.views.homeScreen.newUI.ui.feeds.BuzzRepository
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.mybuzz.repository.BuzzGalleryItem

class BuzzGallerySourceFactory(
    private val repository: BuzzRepository,
    val type: String
) : DataSource.Factory<Int, BuzzGalleryItem>() {

    private val newsDataSourceLiveData = MutableLiveData<BuzzGallerySource>()


    override fun create(): DataSource<Int, BuzzGalleryItem> {
        val dataSource = BuzzGallerySource(repository, type)
        // Posted asynchronously, so the stored source may lag behind the one just returned.
        newsDataSourceLiveData.postValue(dataSource)
        return dataSource
    }

    fun refresh() {
        newsDataSourceLiveData.value?.invalidate()
    }
}
