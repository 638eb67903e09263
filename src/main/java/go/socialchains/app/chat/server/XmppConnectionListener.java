/*
 * Mirrors Smack connection lifecycle events into app state. Each event writes a status string
 * under "_Connection_Status_" and a timestamp through PreferenceManager. It also logs a Realm
 * entry, reading back the status it just wrote. Authentication hands the connection and its MUC
 * manager to SocialChainApp, reports true to every registered ConnectionEventListener, refreshes
 * jobs, fetches recent messages after a delay, and resends pending stanzas. A close reports false
 * and queues a LoginJob when the user is logged in. A close on a stream conflict error stops
 * early, before the reconnect and the log entry.
 */
package go.socialchains.app.chat.server;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.apis.LogApi;
import go.socialchains.app.chat.event.ClearTypingTask;
import go.socialchains.app.chat.jobs.LoginJob;
import go.socialchains.app.chat.jobs.ReSendStanzaJob;
import go.socialchains.app.chat.jobs.RetrieveRecentMsgJob;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.DateTimeUtils;
import go.socialchains.app.manager.PreferenceManager;

import io.realm.Realm;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

public class XmppConnectionListener implements ConnectionListener {

    private static final String TMP_XMPP_LOG = "XmppConnection";
    private static final String TMP_XMPP_STATUS = "XmppConnectionListener and XmppStatus :- ";
    /**
     * A copy-on-write list lets listeners be added or removed while a callback is iterating,
     * without a ConcurrentModificationException.
     */
    private static List<ConnectionEventListener> connectionEventListeners = new CopyOnWriteArrayList<>();
    private static XmppConnectionListener instance;

    public static void addListeners(ConnectionEventListener connectionEventListener) {
        connectionEventListeners.add(connectionEventListener);
    }

    public static void removeListeners(ConnectionEventListener connectionEventListener) {
        connectionEventListeners.remove(connectionEventListener);
    }

    public static XmppConnectionListener getInstance() {
        if (instance == null) {
            instance = new XmppConnectionListener();
        }

        return instance;
    }


    @Override
    public void connected(XMPPConnection connection) {
        PreferenceManager.setString("_Connection_Status_", "XmppConnected");
        ChatUtils.printLog(TMP_XMPP_LOG, "connected");
        // The disconnection time is stamped at connect as well, so it holds the most recent
        // connection event.
        PreferenceManager.setDisConnectionTime((new Date()).getTime());
        SocialChainApp.getInstance().setConnection((AbstractXMPPConnection) connection);
        String traceId = UUID.randomUUID().toString();
        Realm realm = null;
        try {
            // A fresh trace id pairs this Realm open with the close in finally. The instance is
            // closed even if writing the log throws.
            realm = RealmUtils.getInstance(traceId, getClass().getName());
            LogApi.addLog(realm, "", "connected ", "connected", TMP_XMPP_STATUS + PreferenceManager.getString("_Connection_Status_"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realm != null) {
                RealmUtils.closeInstance(realm, traceId, getClass().getName());
            }
        }
    }


    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {

        PreferenceManager.setString("_Connection_Status_", "XmppAuthenticated");
        Realm realm = null;
        String traceId;
        traceId = UUID.randomUUID().toString();
        ChatUtils.printLog(TMP_XMPP_LOG, "authenticated " + DateTimeUtils.getLongDate());
        PreferenceManager.setConnectionAuthenticationTime((new Date()).getTime());
        SocialChainApp.getInstance().setConnection((AbstractXMPPConnection) connection);
        // The MUC manager is taken from the newly authenticated connection so group chat uses it.
        MultiUserChatManager multiUserChatManager = MultiUserChatManager.getInstanceFor(connection);
        SocialChainApp.getInstance().setMUCManager(multiUserChatManager);
        PreferenceManager.setDisConnectionTime((new Date()).getTime());
        for (ConnectionEventListener connectionEventListener : connectionEventListeners) {
            connectionEventListener.onConnectionCallback(true);
        }

        // Jobs are refreshed before the recent-message fetch and the stanza resend are queued.
        AppUtils.refreshJobs();
        CustomJobNetworkUtils.getInstance().onAuthenticated();

        // Each authentication starts a new Timer that queues RetrieveRecentMsgJob after 500 ms,
        // off the callback thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                SocialChainApp.getMainJobManager().addJobInBackground(new RetrieveRecentMsgJob());
            }
        }, 500);

        try {
            realm = RealmUtils.getInstance(traceId, getClass().getName());
            LogApi.addLog(realm, "", "authenticated ", "authenticated", TMP_XMPP_STATUS + PreferenceManager.getString("_Connection_Status_"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realm != null) {
                RealmUtils.closeInstance(realm, traceId, getClass().getName());
            }
        }
        // Pending stanzas are resent only after the log entry for authentication is written.
        SocialChainApp.getMainJobManager().addJobInBackground(new ReSendStanzaJob());
    }

    @Override
    public void connectionClosed() {
        PreferenceManager.setString("_Connection_Status_", "XmppConnectionClosed");
        ChatUtils.printLog(TMP_XMPP_LOG, "connectionClosed");
        String traceId = UUID.randomUUID().toString();
        PreferenceManager.setDisConnectionTime((new Date()).getTime());

        // Listeners hear false before any relogin is attempted.
        for (ConnectionEventListener connectionEventListener : connectionEventListeners) {
            connectionEventListener.onConnectionCallback(false);
        }
        AppUtils.refreshJobs();
        // A normal close also triggers relogin for a logged-in user; only the logged-in flag
        // decides this.
        if (PreferenceManager.isUserLoggedIn()) {
            SocialChainApp.getLoginJobManager().addJobInBackground(new LoginJob(ChatUtils.getJobOrFileId(), "XmppConnectionListener > connectionClosed"));
        }
        Realm realm = null;
        try {
            realm = RealmUtils.getInstance(traceId, getClass().getName());
            LogApi.addLog(realm, "", "connectionClosed ", "connectionClosed", TMP_XMPP_STATUS + PreferenceManager.getString("_Connection_Status_"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realm != null) {
                RealmUtils.closeInstance(realm, traceId, getClass().getName());
            }
        }
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        PreferenceManager.setString("_Connection_Status_", "XmppConnectionClosedOnError");
        ChatUtils.printLog(TMP_XMPP_LOG, "connectionClosedOnError Exception :- " + e.getLocalizedMessage() + "  Time :- " + DateTimeUtils.getLongDate());
        String traceId = UUID.randomUUID().toString();
        PreferenceManager.setDisConnectionTime((new Date()).getTime());

        // Listeners are told false even on a conflict, before the early return below.
        for (ConnectionEventListener connectionEventListener : connectionEventListeners) {
            connectionEventListener.onConnectionCallback(false);
        }
        // A conflict means another session took over this resource, so no reconnect is attempted
        if (e instanceof XMPPException.StreamErrorException) {
            XMPPException.StreamErrorException xmppException = (XMPPException.StreamErrorException) e;
            StreamError error = xmppException.getStreamError();
            if (StreamError.Condition.conflict == error.getCondition()) {
                ChatUtils.printLog(TMP_XMPP_LOG, "Connection conflict");
                return;
            }
        }

        // Unlike connectionClosed, the stored connection is cleared here, and typing indicators
        // are reset by ClearTypingTask.
        SocialChainApp.getInstance().setConnection(null);
        new ClearTypingTask().execute();
        if (PreferenceManager.isUserLoggedIn()) {
            SocialChainApp.getLoginJobManager().addJobInBackground(new LoginJob(ChatUtils.getJobOrFileId(), "XmppConnectionListener > connectionClosedOnError"));
        }
        // A conflict returns before this point, so conflicts get only the printed log and no Realm
        // entry.
        Realm realm = null;
        try {
            realm = RealmUtils.getInstance(traceId, getClass().getName());
            LogApi.addLog(realm, "", "connectionClosedOnError", "Exception :- " + e.getLocalizedMessage(), TMP_XMPP_STATUS + PreferenceManager.getString("_Connection_Status_"));
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (realm != null) {
                RealmUtils.closeInstance(realm, traceId, getClass().getName());
            }
        }
    }
}
