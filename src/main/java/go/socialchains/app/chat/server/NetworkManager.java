/*
 * Tracks network connectivity for the chat server as a lazily created singleton. Creating it
 * registers a ConnectivityReceiver for CONNECTIVITY_ACTION broadcasts on the app context. As a
 * close and initialization listener it unregisters that receiver, or registers it and then
 * refreshes the wake and Wi-Fi lock settings. Static helpers read ConnectivityManager's active
 * network to report whether one exists, whether it is connected, or whether it is Wi-Fi or mobile.
 */
package go.socialchains.app.chat.server;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import go.socialchains.app.SocialChainApp;

public class NetworkManager implements OnCloseListener, OnInitializedListener {

    /**
     * These are this class's own type codes, not ConnectivityManager's constants;
     * getConnectivityStatus maps the platform types onto them.
     */
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    /**
     * The status codes share numeric values with the type codes, so getConnectivityStatusString
     * maps 1 to 1, 2 to 2 and 0 to 0.
     */
    public static final int NETWORK_STATUS_NOT_CONNECTED = 0;
    public static final int NETWORK_STAUS_WIFI = 1;
    public static final int NETWORK_STATUS_MOBILE = 2;
    public static final int TYPE_NOT_CONNECTED = 0;

    private final ConnectivityReceiver connectivityReceiver;
    private static NetworkManager instance;

    public static NetworkManager getInstance()
    {
        // The first call builds the instance, and that also registers the connectivity receiver.
        if (instance == null)
        {
            instance = new NetworkManager();
        }

        return instance;
    }

    private NetworkManager() {
        connectivityReceiver = new ConnectivityReceiver();
        SocialChainApp.getInstance().registerReceiver(connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public boolean isInternetAvailable(Context _context) {

        ConnectivityManager connectivityManager = (ConnectivityManager)
                _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only checks that an active network exists, not that it is connected, unlike
        // isNetworkAvailable.
        return connectivityManager.getActiveNetworkInfo() != null;
    }


    @Override
    public void onClose() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so that
        // case only prints a stack trace.
        try {
            SocialChainApp.getInstance().unregisterReceiver(connectivityReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInitialized() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        SocialChainApp.getInstance().registerReceiver(connectivityReceiver,
                filter);
        // Lock settings are re-read only after the receiver is registered.
        WakeLockManager.onWakeLockSettingsChanged();
        WakeLockManager.onWifiLockSettingsChanged();
    }

    public static int getConnectivityStatusString(Context context) {
        int conn = NetworkManager.getConnectivityStatus(context);
        int status = 0;
        if (conn == TYPE_WIFI) {
            status = NETWORK_STAUS_WIFI;
        } else if (conn == TYPE_MOBILE) {
            status = NETWORK_STATUS_MOBILE;
        } else if (conn == TYPE_NOT_CONNECTED) {
            status = NETWORK_STATUS_NOT_CONNECTED;
        }
        return status;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) SocialChainApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static int getConnectivityStatus(Context context) {

        // A null context counts as not connected and skips the system service lookup.
        if (null == context) {
            return TYPE_NOT_CONNECTED;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (null != cm) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            // Active networks that are neither Wi-Fi nor mobile, such as ethernet, fall through to
            // TYPE_NOT_CONNECTED.
            if (null != activeNetwork) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    return TYPE_WIFI;
                }

                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return TYPE_MOBILE;
                }
            }
        }

        return TYPE_NOT_CONNECTED;
    }
}
