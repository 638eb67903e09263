/*
 * Shows a grid of device images or videos and returns the one tapped. A companion launcher starts
 * it for a result with the gallery type extra; onCreate wires the adapter, asks GalleryViewModel
 * to load that type and observes its list, which feeds the adapter. A tap sends the item back as a
 * Parcelable and finishes the screen.
 */
package go.socialchains.app.gallery

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import go.socialchains.app.R

class GalleryActivity : AppCompatActivity(), View.OnClickListener, GalleryAdapter.GalleryAdapterItemClickListener {

    lateinit var viewModel: GalleryViewModel
    private lateinit var _rvGalleryItems: RecyclerView
    private val galleryAdapter = GalleryAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)

        viewModel = ViewModelProvider(this).get(GalleryViewModel::class.java)

        findViewById<TextView>(com.hbb20.R.id.title).text = "Gallery"

        _rvGalleryItems = findViewById<RecyclerView>(R.id._gallery).apply {
            adapter = galleryAdapter
        }

        getGallery()
    }

    private fun getGallery() {
        // Without the type extra there is nothing to load, so the screen closes at once; both
        // launchers always set it.
        if (intent.hasExtra(GALLERY_TYPE)) {
            viewModel.getGallery(intent.getIntExtra(GALLERY_TYPE, IMAGES))
            observeGallery()
        } else onBackPressed()
    }

    private fun observeGallery() {
        // Tied to this activity's lifecycle, so updates stop once it is destroyed; each emitted
        // list replaces the adapter contents.
        viewModel.observeGallery().observe(this, Observer { list -> galleryAdapter.submitList(list) })
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.backButton -> onBackPressed()
        }
    }

    override fun onGalleryItemClicked(item: GalleryItem) {
        // The caller reads the item under RESULT_DATA in its onActivityResult, matched by the
        // request code it passed.
        val intent = Intent().apply { putExtra(RESULT_DATA, item) }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        const val IMAGES = 0
        const val VIDEOS = 1
        val RESULT_DATA = "data"
        private val GALLERY_TYPE = "galleryType"

        /**
         * The context must be an AppCompatActivity, otherwise the cast throws ClassCastException;
         * showVideos has the same rule.
         */
        fun showImages(context: Context, requestCode: Int) {
            val intent = Intent(context, GalleryActivity::class.java).apply {
                putExtra(GALLERY_TYPE, IMAGES)
            }
            (context as AppCompatActivity).startActivityForResult(intent, requestCode)
        }

        fun showVideos(context: Context, requestCode: Int) {
            val intent = Intent(context, GalleryActivity::class.java).apply {
                putExtra(GALLERY_TYPE, VIDEOS)
            }
            (context as AppCompatActivity).startActivityForResult(intent, requestCode)
        }
    }
}
