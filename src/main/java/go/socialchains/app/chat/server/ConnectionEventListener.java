package go.socialchains.app.chat.server;

/**
 * Has a single method, so a lambda can implement it.
 */
public interface ConnectionEventListener {
    /**
     * callback when connection to xmpp is updated.
     *
     * @param connected true, if xmpp server is connected otherwise false will be sent.
     */
    void onConnectionCallback(boolean connected);
}
