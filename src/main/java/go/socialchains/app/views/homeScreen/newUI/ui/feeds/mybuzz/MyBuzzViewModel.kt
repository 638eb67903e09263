/*
 * Holds the repository, a lazily loaded profile analytics LiveData and two paged gallery streams.
 * The image and video streams come from source factories that differ only in the "images" or
 * "videos" string, and both use the same paging config. The fragment observes one stream, chosen
 * by its type.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.feeds.mybuzz

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import go.socialchains.app.services.NetworkResponse
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.BuzzRepository
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.mybuzz.repository.BuzzGalleryItem
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.mybuzz.repository.ProfileAnalytics
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.mybuzz.repository.gallery.BuzzGallerySourceFactory

class MyBuzzViewModel : ViewModel() {

    /**
     * One instance is shared by analytics and both source factories.
     */
    val repository = BuzzRepository()
    val IMAGES = "images"
    val VIDEOS = "videos"

    /**
     * Lazy, so the analytics request starts only when this property is first read.
     */
    val analytics: LiveData<NetworkResponse<ProfileAnalytics>> by lazy {
        repository.getProfileAnalytics()
    }

    private val imageGallerySourceFactory: BuzzGallerySourceFactory by lazy {
        BuzzGallerySourceFactory(repository, IMAGES)
    }

    private val videoGallerySourceFactory: BuzzGallerySourceFactory by lazy {
        BuzzGallerySourceFactory(repository, VIDEOS)
    }

    private val PAGE_DEFULT_SIZE = 20
    private val PAGE_INITIAL_SIZE = 30

    var imageGalleryResult: LiveData<PagedList<BuzzGalleryItem>>
    var videoGalleryResult: LiveData<PagedList<BuzzGalleryItem>>

    init {
        // The first load asks for 30 items and later pages for 20. Placeholders are off, so a
        // list's size counts only loaded items, which the fragment's empty check relies on.
        val config = PagedList.Config.Builder().setPageSize(PAGE_DEFULT_SIZE)
            .setInitialLoadSizeHint(PAGE_INITIAL_SIZE)
            .setEnablePlaceholders(false)
            .build()

        imageGalleryResult = LivePagedListBuilder(imageGallerySourceFactory, config).build()
        videoGalleryResult = LivePagedListBuilder(videoGallerySourceFactory, config).build()
    }
}
