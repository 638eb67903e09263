/*
 * Displays the refer-and-earn screen with its toolbar titled from the refer string.
 */
package go.socialchains.app.views

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import go.socialchains.app.R

class ReferEarnActivity : AppCompatActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.refer_earn_activity)
        initViews()
    }

    private fun initViews() {
        // The title view sits inside _tbActionBar and is addressed by a com.hbb20 R id.
        val profileMsg = findViewById<View>(R.id._tbActionBar).findViewById<TextView>(com.hbb20.R.id.title)
        profileMsg.setText(getString(R.string.refer))
    }

    /**
     * Only backButton is handled, and it closes the screen through onBackPressed.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.backButton -> onBackPressed()
        }
    }
}
