/*
 * Reacts to connectivity change broadcasts while a user is logged in. The status from
 * Network.getConnectivityStatus is passed to every registered InternetConnection, and a
 * ClearTypingTask is started when that status is 0.
 */
package go.socialchains.app.chat.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.event.ClearTypingTask;
import go.socialchains.app.chat.utilschat.Network;
import go.socialchains.app.manager.SecurePrefsManager;

public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive while no user is logged in are ignored entirely.
        if (SecurePrefsManager.Companion.getInstance(context).isUserLoggedIn()) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                int status = Network.getConnectivityStatus(context);

                // A null listener list skips notification, but the status 0 check below still
                // runs.
                if (SocialChainApp.getInstance().getInternetConnectionlist() != null) {
                    // notify all classes that implement InternetConnection to reflect change
                    for (InternetConnection internetConnection : SocialChainApp.getInstance().getInternetConnectionlist()) {
                        internetConnection.internetConnection(status);
                    }
                }

                // A status of 0 starts the typing cleanup task even when no listeners are
                // registered.
                if (status == 0) {
                    ClearTypingTask clearTypingTask = new ClearTypingTask();
                    clearTypingTask.execute();
                }
            }
        }
    }
}
