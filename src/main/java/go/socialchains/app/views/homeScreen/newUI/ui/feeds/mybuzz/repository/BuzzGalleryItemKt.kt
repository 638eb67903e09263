/*
 * Data-binding adapter that loads a gallery thumbnail into an ImageView and tells FeedUtil whether
 * the entry is a video.
 */
@file:JvmName("BuzzGalleryItemKt")

package go.socialchains.app.views.homeScreen.newUI.ui.feeds.mybuzz.repository

import android.widget.ImageView

import androidx.databinding.BindingAdapter

import go.socialchains.app.views.homeScreen.newUI.ui.feeds.FeedUtil
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.MyBuzzGalleryAdapter

/**
 * With requireAll false, either attribute can be bound alone; a missing type counts as not a
 * video.
 */
@BindingAdapter(value = ["imageUrl", "type"], requireAll = false)
fun loadImage(view: ImageView, imageUrl: String?, type: MyBuzzGalleryAdapter.TYPE?) {
    FeedUtil.loadBuzzGalleryImageThumbnail(
        postImage = view,
        imageUrl = imageUrl,
        isVideo = type == MyBuzzGalleryAdapter.TYPE.VIDEO
    )
}
