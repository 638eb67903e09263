/*
 * Opens and logs in the app's XMPP connection on a background thread, retrying every 30 seconds
 * while the user stays logged in. Constructing an instance starts the connect thread. The static
 * reset state and Utilities' connecting flag, guarded by the class lock, make these threads run
 * one after another. A finishing thread either starts the instance queued during a reset or clears
 * the flag. processConnectToXmpp reuses the app's connection or builds one, then connects,
 * attaches listeners, logs in and sends presence, recording progress in the _Connection_Status_
 * preference.
 */
package go.socialchains.app.chat.server;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.apis.LogApi;
import go.socialchains.app.chat.event.XmppDisconnectTask;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.Constant;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.manager.PreferenceManager;

import io.realm.Realm;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.android.ServerPingWithAlarmManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

public class ConnectToXmpp {

    private static final String TMP_XMPP_LOG = "XmppConnection";
    private static final int PORT = 5223;
    String calledFrom = "";
    /**
     * Shared by all instances and touched only under the ConnectToXmpp.class lock.
     */
    private static boolean resetRequested = false;
    private static ConnectToXmpp pendingAfterReset = null;


    public ConnectToXmpp(String calledFrom) {
        this.calledFrom = calledFrom;
        // The class lock and the isConnecting flag let only one connect thread run at a time. A
        // call made while one is running starts nothing, unless it follows resetConnection; then it
        // starts once the running thread ends.
        synchronized (ConnectToXmpp.class) {
            if (!Utilities.getIsConnecting()) {
                Utilities.setIsConnecting(true);
                createXmppThread();
            } else if (resetRequested) {
                // Only one waiting instance is kept: a later call in the same reset window
                // replaces an earlier one, which then never starts a thread.
                pendingAfterReset = this;
            }
        }
    }

    /**
     * Lets the next ConnectToXmpp start a thread once any running one ends, then disconnects in the
     * background.
     */
    public static void resetConnection() {
        synchronized (ConnectToXmpp.class) {
            // With no thread running there is nothing to wait for, since the next constructor
            // starts one at once.
            if (Utilities.getIsConnecting()) {
                resetRequested = true;
            }
        }
        new XmppDisconnectTask().execute();
    }

    public XMPPTCPConnection processConnectToXmpp() throws InterruptedException {
        try {
            boolean isRetry = false;
            // A run whose status is XmppLoading, XmppConnected or XmppAuthenticated returns null
            // at once. The test is a substring check on the joined string: XmppOtherException
            // passes on and is replaced by XmppLoading, while XmppConnected stops the run. This
            // method itself writes only XmppLoading and XmppOtherException.
            if (PreferenceManager.getString("_Connection_Status_").isEmpty()) {
                PreferenceManager.setString("_Connection_Status_", "XmppLoading");
            } else if ("XmppLoading-XmppConnected-XmppAuthenticated".contains(PreferenceManager.getString("_Connection_Status_"))) {
                return null;
            } else {
                PreferenceManager.setString("_Connection_Status_", "XmppLoading");
            }
            int retryCounter = 0;
            DomainBareJid serviceName = null;
            try {
                // If parsing throws, serviceName stays null and is passed to setXmppDomain as is.
                serviceName = JidCreate.domainBareFrom(Constant.CHAT_SERVER_SERVICE_NAME);
            } catch (XmppStringprepException e) {
                e.printStackTrace();
            }

            String jid = PreferenceManager.getString("XMPP_LOGIN_JID");
            // With no stored login jid, the country code and phone number are joined and saved for
            // later runs; for example, 44 and 7000000000 give 447000000000.
            if (jid == null || jid.isEmpty()) {
                jid = PreferenceManager.getString("countryCode") + PreferenceManager.getString("phoneNo");
                PreferenceManager.setString("XMPP_LOGIN_JID", jid);
            }

            XMPPTCPConnection con = null;
            do {
                try {
                    SocialChainApp chainApp = SocialChainApp.getInstance();
                    // A connection already held by the app is reused, and disconnected first if it
                    // is connected, so connect() below starts a fresh session on it with its
                    // existing configuration and credentials.
                    con = (XMPPTCPConnection) chainApp.getConnection();
                    if (con == null) {
                        XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
                        builder.setConnectTimeout(30 * 1000);
                        builder.setXmppDomain(serviceName);
                        builder.setHost(Constant.CHAT_SERVER_SERVICE_NAME);
                        builder.setPort(PORT);
                        builder.setSendPresence(true);
                        builder.setCompressionEnabled(true);
                        builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
                        builder.setUsernameAndPassword(jid, chainApp.getValidToken());
                        builder.setResource("Android");
                        // TLS contexts use the platform's default trust store
                        try {
                            final SSLContext sslContext = SSLContext.getInstance("TLS");
                            sslContext.init(null, null, null);

                            builder.setCustomSSLContext(sslContext);
                        } catch (final Exception ex) {
                            ex.printStackTrace();
                            // Rethrowing sends control to the outer catch, which counts a failed
                            // attempt and retries.
                            throw new RuntimeException("connecting failed", ex);
                        }
                        SSLContext sslContext = SSLContext.getInstance("TLS");
                        sslContext.init(null, null, new SecureRandom());

                        builder.setCustomSSLContext(sslContext);
                        XMPPTCPConnectionConfiguration config = builder.build();
                        con = new XMPPTCPConnection(config);
                        // These two listeners are attached only to a connection built here, so a
                        // reused one keeps whatever listeners it already had.
                        con.addConnectionListener(XmppConnectionListener.getInstance());
                        con.addStanzaAcknowledgedListener(new StanzaAckListener());
                    } else {
                        if (con.isConnected()) {
                            con.disconnect();
                        }
                    }

                    // Stream management and resumption are set on every pass, before connect(), so
                    // they apply to the stream that connect() opens.
                    con.setUseStreamManagementResumption(true);
                    con.setUseStreamManagement(true);
                    con.setPreferredResumptionTime(15);

                    ChatUtils.printLog(TMP_XMPP_LOG, "Start connect");

                    if (con != null) {
                        con.connect();
                    }

                    ChatUtils.printLog(TMP_XMPP_LOG, "End connect");

                    DeliveryReceiptManager deliveryReceiptManager = DeliveryReceiptManager.getInstanceFor(con);
                    // Disabled so that Smack does not answer receipt requests on its own.
                    deliveryReceiptManager.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.disabled);
                    ServerPingWithAlarmManager.getInstanceFor(con).setEnabled(true);

                    StanzaFilter nomal = MessageTypeFilter.NORMAL;
                    // Normal and chat messages each go to their own listener, which is called
                    // asynchronously.
                    con.addAsyncStanzaListener(NormalStanzaListener.getInstance(), nomal);

                    StanzaFilter msgs = MessageTypeFilter.CHAT;
                    con.addAsyncStanzaListener(MessageListeners.getInstance(), msgs);

                    // Login runs only for a logged-in user. Its failures are caught here and never
                    // reach the retry catch, so the pass still ends the loop. Presence is sent
                    // only after doLogin returns normally.
                    if (PreferenceManager.isUserLoggedIn()) {
                        try {
                            ConnectionManager.getInstance().doLogin(con, calledFrom);

                            Presence presence = new Presence(Presence.Type.available);
                            presence.setStatus("available");
                            con.sendStanza(presence);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (SmackException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (XMPPException e) {
                            e.printStackTrace();
                        }
                    }

                    isRetry = false;
                } catch (Exception e) {
                    // Each failed pass records XmppOtherException and writes a Realm log line with
                    // the attempt count. It then waits 30 seconds before the loop condition is
                    // checked.
                    PreferenceManager.setString("_Connection_Status_", "XmppOtherException");
                    ChatUtils.printLog(TMP_XMPP_LOG, "Exception :- " + e.getLocalizedMessage());
                    e.printStackTrace();
                    isRetry = true;
                    retryCounter++;

                    String uid = UUID.randomUUID().toString();
                    Realm myRealm = null;

                    try {
                        myRealm = RealmUtils.getInstance(uid, getClass().getName());

                        LogApi.addLog(myRealm, "", "processConnectToXmpp ", "Exception attempt :- " + retryCounter + " and XmppStatus :- " + PreferenceManager.getString("_Connection_Status_"), "" + e.getLocalizedMessage());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    } finally {
                        if (myRealm != null) {
                            RealmUtils.closeInstance(myRealm, uid, getClass().getName());
                        }
                    }

                    // An interrupt here propagates out of the method; the thread body catches it
                    // and still runs its hand-off block.
                    Thread.sleep(30000);
                }
            } while (PreferenceManager.isUserLoggedIn() && isRetry && ((con == null) || (!con.isConnected())));
            return con;
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    /**
     * Runs processConnectToXmpp at minimum priority and ignores its return value, then hands off
     * under the class lock.
     */
    private void createXmppThread() {
        Thread xmppConnectingThread = new Thread(() -> {
            try {
                processConnectToXmpp();
            } catch (Exception e) {
                ChatUtils.printLog(TMP_XMPP_LOG, "createXmppThread() > Exception : " + e.getLocalizedMessage());
                e.printStackTrace();
            }

            synchronized (ConnectToXmpp.class) {
                ConnectToXmpp next = pendingAfterReset;
                pendingAfterReset = null;
                resetRequested = false;
                // A queued instance starts its own thread while isConnecting stays true, so
                // constructors called in between still start nothing. With none queued, the flag
                // is cleared for the next caller.
                if (next != null) {
                    next.createXmppThread();
                } else {
                    Utilities.setIsConnecting(false);
                }
            }
        });

        xmppConnectingThread.setPriority(Thread.MIN_PRIORITY);
        xmppConnectingThread.start();
    }
}
