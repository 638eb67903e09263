package go.socialchains.app.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.server.NetworkManager;

/**
 * Eagerly created singleton that answers whether the device currently has a usable network.
 */
public class NetwotkUtil {

    private static final NetwotkUtil ourInstance = new NetwotkUtil();

    private NetwotkUtil() {
    }

    public static NetwotkUtil getInstnace() {
        return ourInstance;
    }

    /**
     * True when the active network is connected and can reach the internet. On Android 6 and
     * later this reads the active network's capabilities; earlier versions fall back to the
     * connected check in NetworkManager. Any failure reads as not connected.
     */
    public boolean isNetworkConnected() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    SocialChainApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = connectivityManager.getActiveNetwork();
                if (network == null) {
                    return false;
                }
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                return capabilities != null
                        && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            }
            return NetworkManager.isNetworkAvailable();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
