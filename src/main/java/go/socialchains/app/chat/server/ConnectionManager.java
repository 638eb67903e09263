/*
 * Lazily creates one shared instance that manages the XMPP connection held by the application
 * object. reConnection builds a new ConnectToXmpp only when that connection is missing or not
 * authenticated. doLogin logs the caller and passes an already connected connection to loginUser.
 * disConnection closes the shared connection if one exists. After a successful login the reply
 * timeout is set, and the service is told whether the app is in the foreground or the background.
 */
package go.socialchains.app.chat.server;

import com.sjl.foreground.Foreground;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.MyXmppService;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public class ConnectionManager {
    private static ConnectionManager instance = null;

    private final static String TMP_XMPP_LOG = "XmppConnection";

    /**
     * Synchronized so that two threads making the first call at the same time still end up sharing
     * a single instance.
     */
    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    public void reConnection(String fromWhere) {
        ChatUtils.printLog(TMP_XMPP_LOG, "re-login call from :- " + fromWhere);
        // xmpp_login is true when there is no connection or when it is not authenticated. An
        // authenticated connection makes this call do nothing beyond writing the log line.
        boolean xmpp_login = !(null != SocialChainApp.getInstance().getConnection() && SocialChainApp.getInstance().getConnection().isAuthenticated());
        if (xmpp_login) {
            // The caller's label is passed along so the new attempt can report where it came from.
            new ConnectToXmpp(fromWhere);
        }
    }

    /**
     * Any failure raised by loginUser reaches the caller unchanged, so callers must handle all
     * four checked exceptions.
     */
    public void doLogin(final XMPPTCPConnection conn, String fromWhere) throws InterruptedException, XMPPException, SmackException, IOException {
        ChatUtils.printLog(TMP_XMPP_LOG, "doLogin() call from :- " + fromWhere);
        loginUser(conn);
    }

    public void disConnection() {
        ChatUtils.printLog(TMP_XMPP_LOG, "disConnection");
        if (SocialChainApp.getInstance().getConnection() != null) {
            SocialChainApp.getInstance().getConnection().disconnect();
        }
    }

    /**
     * The four checked exceptions from login are printed here and rethrown, so callers of doLogin
     * receive them and the foreground hook is skipped on failure.
     */
    private void loginUser(final XMPPTCPConnection connection) throws IOException, InterruptedException, SmackException, XMPPException {
        ChatUtils.printLog(TMP_XMPP_LOG, "ConnectionManager > loginUser()");

        try {
            connection.login();
            // The 30000 ms reply timeout is set only after login succeeds, so it governs later
            // requests on this connection and not the login itself.
            connection.setReplyTimeout(30000L);

            // Runs only when login did not throw, so a failed login never triggers either the
            // foreground or the background callback.
            if (Foreground.get().isForeground()) {
                MyXmppService.getInstance().onBecameForeground();
            } else {
                MyXmppService.getInstance().onBecameBackground();
            }
        } catch (XMPPException e) {
            e.printStackTrace();
            throw e;
        } catch (SmackException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw e;
        }

    }
}
