/*
 * Shows an image file in a crop view, lets the user rotate and crop it, then writes the cropped
 * bitmap back over the same file on a background task. The file path arrives as the "data" intent
 * extra. On success the activity returns that path as the "image" result extra. Otherwise it shows
 * a toast and closes without setting a result.
 */
package go.socialchains.app.imageCroper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.theartofdev.edmodo.cropper.CropImageView

import go.socialchains.app.R
import go.socialchains.app.views.dialogue.bottomSheet.DialogUtils

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

class ImageEditorActivity : AppCompatActivity(), View.OnClickListener{
    var path: String? = ""
    var bitmapCroped: Bitmap? = null
    /**
     * Degrees added on each tap of the rotate button.
     */
    var CURRENT_ROATATION = 90
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_editor)
        path = intent.getStringExtra("data")
        findViewById<CropImageView>(R.id.cropImageView).setImageUriAsync(Uri.fromFile(File(path)))
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.cancel->onBackPressed()
            R.id.done->{
                 bitmapCroped = findViewById<CropImageView>(R.id.cropImageView).croppedImage
                // The background task starts only when the crop view returned a bitmap.
                bitmapCroped?.let { ImageeCroping().execute() }}
            R.id.rotate->findViewById<CropImageView>(R.id.cropImageView).rotateImage(CURRENT_ROATATION)

        }
    }

   inner class ImageeCroping : AsyncTask<Void, Void, Void>(){

       override fun onPreExecute() {
           showProgress()
           super.onPreExecute()
       }

       override fun onPostExecute(result: Void?) {
           closeProgress()
           super.onPostExecute(result)
       }

       override fun doInBackground(vararg params: Void?): Void? {
           createCropedImage()
           return null
       }
   }

    fun createCropedImage() {
        try {
            // Writes to the same path the image was loaded from, so the original file is replaced.
            val myFile = File(path!!)
            var written = false
            try {
                val outStream: OutputStream = FileOutputStream(myFile)
                try {
                    // PNG is lossless, so the quality argument of 60 has no effect on the output.
                    written = bitmapCroped?.compress(Bitmap.CompressFormat.PNG, 60, outStream) == true
                    outStream.flush()
                } finally {
                    outStream.close()
                }
            } catch (e: Exception) {
                written = false
                Log.e(javaClass.simpleName, "Error writing bitmap", e)
            }
            // This runs on the background thread, so the failure toast is posted to the UI thread.
            // A result is set only when compress reported success and the file exists.
            if (written && myFile.exists()) {
                val returnIntent = Intent()
                returnIntent.putExtra("image", myFile.absolutePath)
                setResult(Activity.RESULT_OK, returnIntent)
            } else
                runOnUiThread { Toast.makeText(this, "Something went wrong. Try again!", Toast.LENGTH_SHORT).show() }

            // Closes the activity on both outcomes.
            finish()
        } catch (ignored: Exception) {
            ignored.printStackTrace()

        }

    }

    fun showProgress() {
        runOnUiThread {
            DialogUtils.showProgress(this@ImageEditorActivity)
        }
    }

    fun closeProgress() {
        runOnUiThread {
            DialogUtils.dismissProgress()
        }
    }
}
