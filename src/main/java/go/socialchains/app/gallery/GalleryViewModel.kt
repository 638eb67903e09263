/*
 * Gives GalleryActivity the device's images or videos as GalleryItem lists through LiveData.
 * getGallery starts a coroutine in viewModelScope on the IO dispatcher and runs queryVideos or
 * queryImages. Each query walks a MediaStore cursor and builds a content Uri, name, duration, size
 * and MIME type for each row. The list goes out with postValue, and observers of observeGallery
 * receive the latest one. Each call replaces the value from the previous call.
 */
package go.socialchains.app.gallery

import android.app.Application
import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Loads the device's pictures or videos from MediaStore for GalleryActivity, newest first. The
 * query runs on the IO dispatcher and the list is posted to observeGallery().
 */
class GalleryViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Only this class writes it; observeGallery hands it out as read-only LiveData.
     */
    private val gallery = MutableLiveData<List<GalleryItem>>()

    fun observeGallery(): LiveData<List<GalleryItem>> = gallery

    /**
     * type is GalleryActivity.IMAGES or GalleryActivity.VIDEOS. Without the storage permission the
     * query fails and an empty list is posted.
     */
    fun getGallery(type: Int) {
        // The job belongs to viewModelScope, so it is cancelled when the ViewModel is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            val items = try {
                // Any type other than VIDEOS, including unknown values, loads images.
                if (type == GalleryActivity.VIDEOS) queryVideos() else queryImages()
            } catch (e: Exception) {
                Log.e(TAG, "gallery query failed", e)
                // Failures such as a missing column or a denied permission still post a value, so
                // the observer is not left without one.
                emptyList()
            }
            // postValue, because this runs off the main thread. When two posts land before the
            // main thread runs, observers receive only the later list.
            gallery.postValue(items)
        }
    }

    private fun queryImages(): List<GalleryItem> {
        val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.MIME_TYPE
        )
        val items = ArrayList<GalleryItem>()
        // A null cursor skips the block and returns an empty list. use closes the cursor even when
        // a row throws.
        getApplication<Application>().contentResolver.query(
            collection, projection, null, null, "${MediaStore.Images.Media.DATE_ADDED} DESC"
        )?.use { cursor ->
            val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
            // getColumnIndexOrThrow throws for a missing column, and getGallery catches that.
            val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
            val sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)
            val mimeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)
            while (cursor.moveToNext()) {
                val uri: Uri = ContentUris.withAppendedId(collection, cursor.getLong(idColumn))
                items.add(
                    GalleryItem(
                        uri,
                        cursor.getString(nameColumn),
                        0,
                        cursor.getLong(sizeColumn).toInt(),
                        cursor.getString(mimeColumn) ?: "image/*"
                    )
                )
            }
        }
        return items
    }

    /**
     * Same walk as queryImages over the video collection, adding the DURATION column in
     * milliseconds.
     */
    private fun queryVideos(): List<GalleryItem> {
        val collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.MIME_TYPE
        )
        val items = ArrayList<GalleryItem>()
        getApplication<Application>().contentResolver.query(
            collection, projection, null, null, "${MediaStore.Video.Media.DATE_ADDED} DESC"
        )?.use { cursor ->
            val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
            val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)
            val durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)
            val sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)
            val mimeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)
            // Rows come newest first, from the DATE_ADDED DESC sort order.
            while (cursor.moveToNext()) {
                val uri: Uri = ContentUris.withAppendedId(collection, cursor.getLong(idColumn))
                items.add(
                    GalleryItem(
                        uri,
                        cursor.getString(nameColumn),
                        cursor.getInt(durationColumn),
                        cursor.getLong(sizeColumn).toInt(),
                        cursor.getString(mimeColumn) ?: "video/*"
                    )
                )
            }
        }
        return items
    }

    companion object {
        private const val TAG = "GalleryViewModel"
    }
}
