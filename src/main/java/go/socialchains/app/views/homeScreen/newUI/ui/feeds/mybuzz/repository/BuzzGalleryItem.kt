/*
 * Gson model of one album gallery entry: its ID, thumbnail address and media URL.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.feeds.mybuzz.repository

import com.google.gson.annotations.SerializedName

data class BuzzGalleryItem(
    @field:SerializedName("id")
    var id: Int,
    @field:SerializedName("thumbnail")
    var thumbnail: String,
    @field:SerializedName("url")
    var url: String)
