/*
 * Hosts the notifications layout, handles the back button through onClick, and resets the shared
 * repository progress flag when the screen is destroyed.
 */
package go.socialchains.app.views.notificationScreen.newUI

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import go.socialchains.app.R

class NotificationsActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications)
    }

    /**
     * Only actionBack is handled; any other id does nothing.
     */
    override fun onClick(v: View?) {
        when(v?.id)
        {
            R.id.actionBack -> onBackPressed()
        }
    }

    override fun onDestroy() {
        // The repository is a singleton, so its progress flag outlives this screen; posting false
        // stops the next observer from seeing a stale busy state.
        NotificationRepository.instance._progressObserver.postValue(false)
        super.onDestroy()
    }
}
