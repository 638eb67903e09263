/*
 * Gives the job queue a network status taken from the XMPP session rather than from the device
 * network: 1 when the shared connection exists and is authenticated, otherwise 0. Each listener
 * gets the status when it registers and again every time onAuthenticated is called.
 */
package go.socialchains.app.chat.server;

import android.content.Context;

import com.birbit.android.jobqueue.network.NetworkEventProvider;
import com.birbit.android.jobqueue.network.NetworkUtil;

import go.socialchains.app.SocialChainApp;

import org.jivesoftware.smack.XMPPConnection;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CustomJobNetworkUtils implements NetworkUtil, NetworkEventProvider {
    private static CustomJobNetworkUtils customJobNetworkUtils;
    /**
     * A CopyOnWriteArrayList lets onAuthenticated iterate while another thread registers a
     * listener without a ConcurrentModificationException.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private CustomJobNetworkUtils() { }

    public static CustomJobNetworkUtils getInstance() {
        if (customJobNetworkUtils == null) customJobNetworkUtils = new CustomJobNetworkUtils();
        return customJobNetworkUtils;
    }

    @Override
    public int getNetworkStatus(Context context) {
        XMPPConnection connection = SocialChainApp.getInstance().getConnection();

        // A connection that is open but not yet logged in still reports 0, so jobs that wait for
        // the network stay on hold until authentication.
        if (connection == null || !connection.isAuthenticated()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void setListener(Listener listener) {
        // The listener receives the status at registration and again from onAuthenticated.
        listeners.add(listener);
        // Reports the current status at once, so a listener added after login does not wait for
        // the next onAuthenticated call.
        listener.onNetworkChange(getNetworkStatus(SocialChainApp.getInstance()));
    }

    /**
     * Tells every job queue that the session is authenticated, so jobs that wait for it run.
     */
    public void onAuthenticated() {
        for (Listener listener : listeners) listener.onNetworkChange(getNetworkStatus(SocialChainApp.getInstance()));
    }
}
