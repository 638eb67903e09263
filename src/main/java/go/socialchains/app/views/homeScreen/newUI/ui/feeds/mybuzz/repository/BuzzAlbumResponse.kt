/*
 * Gson model of one page of an album listing: a total count, optional next and previous page
 * links, and that page's gallery items.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.feeds.mybuzz.repository

import com.google.gson.annotations.SerializedName

data class BuzzAlbumResponse(
    @field:SerializedName("count")
    var count: Int,
    @field:SerializedName("next")
    var next: String?,
    @field:SerializedName("previous")
    var previous: String?,
    @field:SerializedName("results")
    var results: List<BuzzGalleryItem>
)
