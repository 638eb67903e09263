package go.socialchains.app.chat.server;

import android.content.Context;

import com.birbit.android.jobqueue.network.NetworkEventProvider;
import com.birbit.android.jobqueue.network.NetworkUtil;

import go.socialchains.app.SocialChainApp;

import org.jivesoftware.smack.XMPPConnection;

/**
 * Reports the XMPP session state rather than the device network: 1 only with an authenticated
 * connection, 0 otherwise.
 */
public class CustomJobNetworkUtils implements NetworkUtil, NetworkEventProvider {
    private static CustomJobNetworkUtils customJobNetworkUtils;

    private CustomJobNetworkUtils() { }

    public static CustomJobNetworkUtils getInstance() {
        if (customJobNetworkUtils == null) customJobNetworkUtils = new CustomJobNetworkUtils();
        return customJobNetworkUtils;
    }

    @Override
    public int getNetworkStatus(Context context) {
        XMPPConnection connection = SocialChainApp.getInstance().getConnection();

        if (connection == null || !connection.isAuthenticated()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void setListener(Listener listener) {
        // The listener receives the status once at registration; no later change is pushed from
        // this class.
        listener.onNetworkChange(getNetworkStatus(SocialChainApp.getInstance()));
    }
}
