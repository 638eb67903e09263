/*
 * An Android Service that keeps the chat login going and reacts to app visibility and contact
 * changes. Each start command queues a background LoginJob when the stored session says the user
 * is logged in but the application's XMPP connection is missing or unauthenticated. START_STICKY
 * asks the system to recreate the service after it is killed. onCreate installs the app's
 * Foreground tracker with this service as listener and watches contacts when READ_CONTACTS is
 * granted, and onDestroy undoes both.
 */
package go.socialchains.app.helper;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;

import com.sjl.foreground.Foreground;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.jobs.LoginJob;
import go.socialchains.app.manager.SecurePrefsManager;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public class MyXmppService extends Service implements Foreground.Listener {

    private static final MyXmppService single_instance = new MyXmppService();
    SecurePrefsManager securePrefsManager;
    MyObserver myObserver = new MyObserver(new Handler());
    XMPPTCPConnection connection = null;
    private final IBinder mBinder = new IBinder(this);

    public MyXmppService() {
        // The preferences manager comes from the application context at construction, so
        // SocialChainApp must be initialised before any instance, including the static one, is
        // built.
        securePrefsManager = SecurePrefsManager.Companion.getInstance(SocialChainApp.getContext());
    }

    public static MyXmppService getInstance() {
        return single_instance;
    }

    public static void sendPresenceOnline(boolean isPresenceOnline) {
        try {
            // Static, so it uses the application's connection rather than the connection field. It
            // sends only on an authenticated connection and otherwise does nothing: online is
            // available/available, offline is unavailable with do-not-disturb, both at priority 0.
            if (SocialChainApp.getInstance().getConnection() != null && SocialChainApp.getInstance().getConnection().isAuthenticated()) {
                Presence presence;
                if (isPresenceOnline)
                    presence = new Presence(Presence.Type.available, "Online",
                            0, Presence.Mode.available);
                else
                    presence = new Presence(Presence.Type.unavailable, "Offline",
                            0, Presence.Mode.dnd);

                SocialChainApp.getInstance().getConnection().sendStanza(presence);
            }
        } catch (Exception e) {
            // Any send error is printed and swallowed, so callers never see a failure.
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            // When the task is swiped away, a one-shot PendingIntent with request code 1001 is set
            // on AlarmManager to start this service again, using elapsed-realtime time with
            // wakeup.
            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1001, new Intent(getApplicationContext(), MyXmppService.class), PendingIntent.FLAG_ONE_SHOT);
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 2000, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        SocialChainApp.getInstance().setForeground(com.sjl.foreground.Foreground.init(SocialChainApp.getInstance()));
        SocialChainApp.getInstance().getForeground().addListener(this);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        IntentFilter ci = new IntentFilter();
        ci.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        // Without READ_CONTACTS the observer is not registered here.
        if (ContextCompat.checkSelfPermission(SocialChainApp.getInstance(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                this.getContentResolver() != null) {
            getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, myObserver);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A job is queued on every start command while the user is logged in and no authenticated
        // connection exists; once authenticated, further starts queue nothing.
        if (securePrefsManager.isUserLoggedIn()
                && (SocialChainApp.getInstance().getConnection() == null || !SocialChainApp.getInstance().getConnection().isAuthenticated())) {


            LoginJob reftoLoginjob = new LoginJob(ChatUtils.getJobOrFileId(), "MyXmppService > onStartCommand");
            SocialChainApp.getLoginJobManager().addJobInBackground(reftoLoginjob);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Teardown mirrors onCreate: the observer and foreground listener are removed, then the
        // application is told the service is gone, before the superclass runs.
        getContentResolver().unregisterContentObserver(myObserver);
        SocialChainApp.getInstance().getForeground().removeListener(this);
        SocialChainApp.getInstance().onServiceDestroy();
        super.onDestroy();
    }


    @Override
    public void onBecameForeground() {
        // Coming to the foreground only writes a log entry with an empty message.
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    @Override
    public void onBecameBackground() {
        try {
            if (this.getContentResolver() != null) {
                // Unregistering first keeps the observer from being registered twice when it
                // re-registers for contact changes in the background; this path does not check
                // READ_CONTACTS.
                this.getContentResolver().unregisterContentObserver(myObserver);
                this.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, myObserver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The binder that onBind hands to bound clients; it exposes the Service it was created with,
     * so a client can reach the instance directly.
     */
    public class IBinder extends Binder {
        IBinder(Service serviceObj) {
            this.service = serviceObj;
        }

        public final Service service;
    }
}
