package go.socialchains.app.chat.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import go.socialchains.app.SocialChainApp;

/**
 * Holds the optional locks that keep the chat connection alive while the screen is off: a partial
 * wake lock (CPU stays on) and a Wi-Fi lock (radio stays on). Each is held only while its setting
 * is on; both settings are off unless turned on, so by default nothing is held.
 * <p>
 * NetworkManager applies both settings after it registers its receiver, and whoever changes a
 * setting calls the matching onXxxSettingsChanged again.
 */
public class WakeLockManager {

    /**
     * Default shared preferences keys; true keeps the lock held.
     */
    public static final String CONNECTION_WAKE_LOCK = "CONNECTION_WAKE_LOCK";
    public static final String CONNECTION_WIFI_LOCK = "CONNECTION_WIFI_LOCK";

    private static final String LOCK_TAG = "SocialChains:XmppConnection";

    private static PowerManager.WakeLock wakeLock;
    private static WifiManager.WifiLock wifiLock;

    private WakeLockManager() {
    }

    /**
     * Acquires or releases the partial wake lock to match the CONNECTION_WAKE_LOCK setting.
     */
    public static synchronized void onWakeLockSettingsChanged() {
        try {
            if (isEnabled(CONNECTION_WAKE_LOCK)) {
                if (wakeLock == null) {
                    PowerManager powerManager = (PowerManager) SocialChainApp.getInstance()
                            .getSystemService(Context.POWER_SERVICE);
                    if (powerManager == null) {
                        return;
                    }
                    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_TAG);
                    wakeLock.setReferenceCounted(false);
                }
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire();
                }
            } else if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            // A missing WAKE_LOCK permission throws SecurityException; the lock is simply not held.
            e.printStackTrace();
        }
    }

    /**
     * Acquires or releases the Wi-Fi lock to match the CONNECTION_WIFI_LOCK setting.
     */
    public static synchronized void onWifiLockSettingsChanged() {
        try {
            if (isEnabled(CONNECTION_WIFI_LOCK)) {
                if (wifiLock == null) {
                    WifiManager wifiManager = (WifiManager) SocialChainApp.getInstance()
                            .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager == null) {
                        return;
                    }
                    wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, LOCK_TAG);
                    wifiLock.setReferenceCounted(false);
                }
                if (!wifiLock.isHeld()) {
                    wifiLock.acquire();
                }
            } else if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read straight from the default shared preferences file, so this works whether or not
     * PreferenceManager has been set up yet.
     */
    private static boolean isEnabled(String key) {
        SharedPreferences sharedPreferences =
                android.preference.PreferenceManager.getDefaultSharedPreferences(SocialChainApp.getInstance());
        return sharedPreferences.getBoolean(key, false);
    }
}
