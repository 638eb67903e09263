// Stand-in for Smack's smack-android ServerPingWithAlarmManager
// (org.jivesoftware.smackx.ping.android). A small replacement written for this project from the
// app's calls; it is not the published library. It uses Smack's own PingManager timer instead of
// the AlarmManager.
package org.jivesoftware.smackx.ping.android;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.ping.PingManager;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps a connection alive with a server ping every 30 minutes while enabled: enabling sets the
 * connection's PingManager interval to 30 * 60 s, disabling sets it to -1 (no pings).
 */
public final class ServerPingWithAlarmManager {
    /** The ping interval used while enabled, in seconds. */
    public static final int PING_INTERVAL_SECONDS = 30 * 60;

    private static final Map<XMPPConnection, ServerPingWithAlarmManager> INSTANCES = new WeakHashMap<>();

    private final java.lang.ref.WeakReference<XMPPConnection> connection;
    private boolean enabled;

    private ServerPingWithAlarmManager(XMPPConnection connection) {
        this.connection = new java.lang.ref.WeakReference<>(connection);
    }

    public static synchronized ServerPingWithAlarmManager getInstanceFor(XMPPConnection connection) {
        ServerPingWithAlarmManager manager = INSTANCES.get(connection);
        if (manager == null) {
            manager = new ServerPingWithAlarmManager(connection);
            INSTANCES.put(connection, manager);
        }
        return manager;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        XMPPConnection con = connection.get();
        if (con != null) {
            PingManager.getInstanceFor(con).setPingInterval(enabled ? PING_INTERVAL_SECONDS : -1);
        }
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }
}
