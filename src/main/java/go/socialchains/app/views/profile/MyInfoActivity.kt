/*
 * Hosts a profile-editing fragment under a toolbar and routes the toolbar clicks. A save click is
 * passed to the MyInfo fragment in R.id.myInfoFragment through validateAndUpdate, and the
 * profile-view click opens the profile for the "userId" stored in SecurePrefsManager. How back
 * behaves depends on whether the "from_full_varification" extra was present at launch.
 */
package go.socialchains.app.views.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import go.socialchains.app.R
import go.socialchains.app.manager.SecurePrefsManager
import go.socialchains.app.views.ApplicationNavigation
import go.socialchains.app.views.Fragments.Profile.MyInfo.MyInfo
import go.socialchains.app.views.homeScreen.newUI.HomeActivity
import kotlinx.android.synthetic.main.activity_my_info.*

class MyInfoActivity : AppCompatActivity(), View.OnClickListener {
    var isFromKyc = false
    // Assigned in onCreate before any click can arrive. The profile-view click reads it.
    private lateinit var securePrefsManager: SecurePrefsManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_info)
        securePrefsManager = SecurePrefsManager.getInstance(this)
        initViews()
    }

    private fun initViews() {

        // Only the presence of the extra matters, not its value.
        isFromKyc = intent.hasExtra("from_full_varification")
        toolBarTitle.text = getString(R.string.my_profile)

    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.actionBack -> {
                onBackPressed()
            }
            R.id.showProfileView -> {
                ApplicationNavigation.getInstance().showProfileByUserId(this, securePrefsManager.getString("userId"))
            }
            R.id.saveDetails -> {
                // The cast throws if that container holds no fragment or one of another type.
                val fragment = supportFragmentManager.findFragmentById(R.id.myInfoFragment) as MyInfo
                fragment.validateAndUpdate()
            }
        }
    }

    private fun startHomeScreen() {
        try {
            val intent = Intent(this, HomeActivity::class.java)
            // Together with finishAffinity, these flags drop this screen and those below it in the
            // task, so back from home cannot land here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finishAffinity()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        // When opened with the verification flag, back leads to home rather than to the previous
        // screen.
        if (isFromKyc) {
            startHomeScreen()
        } else {
            setResult(Activity.RESULT_OK)
            super.onBackPressed()
        }
    }
}
