/*
 * Activity that shows one user's buzz feed by hosting a BuzzFragment whose arguments mark it as
 * opened for that user. The toolbar title comes from the "user_name" extra.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.feeds.buzz

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import go.socialchains.app.R

class UserBuzzScreen : AppCompatActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_buzz_layout)
        initTitleBar()
        buzzFragment()
    }

    private fun buzzFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        val bundle = Bundle()
        bundle.putBoolean("isFromUser", true)
        // If the starting intent has no "user_id" extra, the fragment receives -1.
        bundle.putInt("user_id", intent.getIntExtra("user_id", -1))
        val fragment = BuzzFragment()
        fragment.arguments = bundle
        // commitAllowingStateLoss still commits after the activity state is saved, but the
        // transaction can be lost if the activity is later restored.
        transaction.replace(R.id.buzz_fragment, fragment).commitAllowingStateLoss()
    }

    private fun initTitleBar() {
        val view: TextView = findViewById<View>(R.id.toolbar).findViewById(R.id.title)
        view.text = intent.getStringExtra("user_name")
    }

    override fun onClick(v: View?) {
        val viewID = v?.id
        when(viewID){
            R.id.backButton->{
                onBackPressed()
            }
        }
    }
}
