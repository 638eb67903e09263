/*
 * Shows a fixed registration success message, then closes itself after 2.5 seconds.
 */
package go.socialchains.app.views.covid

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import go.socialchains.app.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CovidFormSuccessActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verification_success)
        findViewById<TextView>(R.id.success_msg).text = "You have successfully registered in the lucky draw."
        // The delay is suspended on the main dispatcher, so finish runs on the UI thread.
        CoroutineScope(Dispatchers.Main).launch {
            delay(2500)
            finish()
        }
    }
}
