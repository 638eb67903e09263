/*
 * Hosts the contact-referral screen. It sets the toolbar title and divider colour, and places a
 * ReferContactsFragment in the frame. The fragment's selection count drives the invite button
 * through onContactsSelected, and onClick sends toolbar taps either to the view model or to
 * closing the activity.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.refer

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.floatingactionbutton.FloatingActionButton

import go.socialchains.app.R
import go.socialchains.app.views.homeScreen.newUI.SharedViewModel

class ReferContactsScreen : AppCompatActivity(), ReferContactsFragment.InviteContactsFragmentListner {
    /**
     * Obtained in onCreate from ViewModelProvider(this), so it is scoped to this activity;
     * onClick's safe call does nothing while it is null.
     */
    var sharedViewmodel: SharedViewModel? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.refer_contacts_activity)
        sharedViewmodel = ViewModelProvider(this)[SharedViewModel::class.java]
        findViewById<TextView>(com.hbb20.R.id.title).text = getString(R.string.refer)
        findViewById<View>(R.id.divider).setBackgroundColor(Color.parseColor("#E9EBF4"))
        // This runs only on first creation, so after recreation the restored fragment is kept.
        // commitAllowingStateLoss avoids the exception a plain commit throws once state is
        // saved.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.refer_contacts_frame, ReferContactsFragment()).commitAllowingStateLoss()
        }
    }

    /**
     * Shows the invite button for one or more selected contacts and hides it for zero or a
     * negative count.
     */
    override fun onContactsSelected(selectedCount: Int) {
        if (selectedCount > 0) {
            findViewById<FloatingActionButton>(R.id._fabInvite).show()
        } else {
            findViewById<FloatingActionButton>(R.id._fabInvite).hide()
        }
    }

    /**
     * Only backButtonMain is forwarded to the view model; any other view routed here closes the
     * activity.
     */
    fun onClick(v: View) {
        when (v.id) {
            R.id.backButtonMain -> sharedViewmodel?.selectedMenuItem(true)
            else -> finish()
        }
    }


}
