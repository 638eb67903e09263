/*
 * Describes one media file for the gallery and makes it Parcelable so it can travel in an Intent;
 * a top-level data binding adapter loads its thumbnail with Glide.
 */
package go.socialchains.app.gallery

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.widget.ImageView
import androidx.databinding.BindingAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import go.socialchains.app.R

data class GalleryItem(val uri: Uri, val name: String? = "Unknown", val duration: Int, val size: Int, val mimeType: String) : Parcelable {

    /**
     * Field order here must match the reads in createFromParcel, or values land in the wrong
     * fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(uri, flags)
        parcel.writeString(name)
        parcel.writeInt(duration)
        parcel.writeInt(size)
        parcel.writeString(mimeType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GalleryItem> {
            override fun createFromParcel(parcel: Parcel): GalleryItem {
                // name may come back null, since its default applies only when the argument is
                // omitted; a null uri or mimeType fails the !! checks.
                return GalleryItem(
                        parcel.readParcelable(GalleryItem::class.java.classLoader)!!,
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<GalleryItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}

@BindingAdapter("bindGalleyThumbnail")
fun bindGalleyThumbnail(view: ImageView, item: GalleryItem) {
    // A mimeType such as "image/png" gets the image placeholder, while "video/mp4" gets the video
    // one; decoding is sized to 150 by 150.
    Glide.with(view)
            .load(item.uri)
            .placeholder(if (item.mimeType.startsWith("image")) R.drawable.ic_image_thumbnail else R.drawable.ic_video_thumbnail)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .override(150, 150)
            .into(view)
}
