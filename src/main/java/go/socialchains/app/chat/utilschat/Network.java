/*
 * Reports the active network as one of the four TYPE constants. From API 23 it reads the
 * transports in the active network's capabilities; older versions read the type of the active
 * NetworkInfo. A null context, no connectivity service, no active network, or a transport other
 * than WiFi, cellular or VPN, such as Ethernet, all give TYPE_NOT_CONNECTED.
 */
package go.socialchains.app.chat.utilschat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public class Network {

    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_VPN = 3;

    private Network() {
    }

    public static int getConnectivityStatus(Context context) {

        if (context == null) {

            return TYPE_NOT_CONNECTED;
        }

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (manager != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                android.net.Network net = manager.getActiveNetwork();

                NetworkCapabilities netCaps = manager.getNetworkCapabilities(net);

                if (netCaps == null)

                    return TYPE_NOT_CONNECTED;

                // Check order settles overlaps: a VPN running over WiFi carries both transports
                // and reports TYPE_WIFI, so TYPE_VPN appears only when neither WiFi nor cellular
                // is present.
                if (netCaps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {

                    return TYPE_WIFI;

                } else if (netCaps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {

                    return TYPE_MOBILE;

                } else if (netCaps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {

                    return TYPE_VPN;
                }

            } else {

                // The older NetworkInfo API gives each network a single type, so no overlap arises
                // here.
                NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

                if (activeNetwork == null)

                    return TYPE_NOT_CONNECTED;

                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {

                    return TYPE_WIFI;

                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {

                    return TYPE_MOBILE;

                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_VPN) {

                    return TYPE_VPN;
                }
            }
        }
        return TYPE_NOT_CONNECTED;
    }
}
