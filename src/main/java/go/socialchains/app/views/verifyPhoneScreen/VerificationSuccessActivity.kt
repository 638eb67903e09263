/*
 * Shows the verification success layout for 2.5 seconds, then opens the home screen and closes
 * itself.
 */
package go.socialchains.app.views.verifyPhoneScreen

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

import go.socialchains.app.R
import go.socialchains.app.views.ApplicationNavigation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VerificationSuccessActivity : AppCompatActivity() {

    private var job: Job? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verification_success)

        // The scope is not tied to the activity, so onDestroy cancels the job to stop navigation
        // after the screen is gone.
        job = CoroutineScope(Dispatchers.Main).launch {
            delay(2500)
            ApplicationNavigation.getInstance().startHomeScreen(this@VerificationSuccessActivity)
            finish()
        }


    }

    override fun onDestroy() {
        job?.cancel()
        job = null
        super.onDestroy()
    }

}
