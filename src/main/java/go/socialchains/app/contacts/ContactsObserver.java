package go.socialchains.app.contacts;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.ContextCompat;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.account.SyncAdapter;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.manager.SecurePrefsManager;

/**
 * Watches the phone book (registered on ContactsContract.RawContacts.CONTENT_URI) and asks the
 * sync adapter of the app's sync account to send the changes to the server.
 * <p>
 * A single edit fires several change notifications, so requests are collected for a short
 * moment and one sync is requested for the whole burst.
 */
public class ContactsObserver extends ContentObserver {

    private static final String TAG = "ContactsObserver";
    private static final long SYNC_DELAY_MS = 3000;

    private final Handler handler;
    private final Runnable syncRunnable = ContactsObserver::requestSync;

    public ContactsObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return false;
    }

    @Override
    public void onChange(boolean selfChange) {
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Writes made by the sync adapter itself would otherwise trigger another sync.
        if (selfChange) {
            return;
        }
        if (handler != null) {
            handler.removeCallbacks(syncRunnable);
            handler.postDelayed(syncRunnable, SYNC_DELAY_MS);
        } else {
            requestSync();
        }
    }

    /**
     * Requests the sync only while contact sync is on, the user did not turn it off, and the
     * contacts permission is still granted.
     */
    private static void requestSync() {
        try {
            Context context = SocialChainApp.getContext();
            if (context == null) {
                return;
            }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            SecurePrefsManager securePrefsManager = SecurePrefsManager.Companion.getInstance(context);
            if (!securePrefsManager.isContactSyncEnabled() || securePrefsManager.isContactSyncDisabledByUser()) {
                return;
            }
            if (PreferenceManager.getPreference() == null || !PreferenceManager.isContactSyncEnabled()) {
                return;
            }
            Log.i(TAG, "contacts changed, requesting sync");
            SyncAdapter.performSync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
