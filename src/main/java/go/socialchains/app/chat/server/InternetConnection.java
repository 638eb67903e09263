/*
 * Callback through which ConnectivityReceiver hands each listener a connectivity status code.
 */
package go.socialchains.app.chat.server;

public interface InternetConnection {
    void internetConnection(int mobileConnectionStatus);
}
