/*
 * Shows one picture full screen: Glide loads the location from the MEDIA_LOCATION intent extra in
 * onCreate, and the header is built from the stored username. A custom request listener puts the
 * loaded drawable into _imageFullView itself and swallows failures, so the view keeps whatever the
 * layout gives it. A click on actionBack leaves the screen, and a click on actionNewPicture hands
 * off to ApplicationNavigation before closing this activity.
 */
package go.socialchains.app.views.profile.selfProfile

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import go.socialchains.app.R
import go.socialchains.app.manager.PreferenceManager
import go.socialchains.app.views.ApplicationNavigation

class SelfProfilePicActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Key of the intent extra holding the picture location string that loadPic passes to Glide as
     * its model.
     */
    companion object{
        val MEDIA_LOCATION = "MEDIA_LOCATION"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_self_profile_pic)

        val _profileName: TextView = findViewById(R.id.profileName)
        // For a stored username of alex, the header reads alex's Profile.
        _profileName.text = PreferenceManager.getString("username") +"'s "+ "Profile"

        loadPic()
    }

    fun loadPic() {
        try {
            Glide.with(this)
                .load(intent.getStringExtra(MEDIA_LOCATION))
                .addListener(object: RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning true marks the failure as handled, so Glide does not pass it
                        // on to the target and no error drawable is set.
                        return true
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any,
                        target: Target<Drawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        findViewById<ImageView>(R.id._imageFullView).setImageDrawable(resource)
                        return true
                        // returning true because the listener sets the resource itself
                    }
                }).into(findViewById<ImageView>(R.id._imageFullView))
        }
        catch (e: Exception) {
            // Any exception while building the request is only logged, and the screen then stays
            // without a picture.
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.actionBack -> onBackPressed()

            R.id.actionNewPicture -> {
                ApplicationNavigation.getInstance().updateProfilePicture(this)
                finish()
            }
        }
    }
}
