package go.socialchains.app.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.jobs.FetchContactsJob;
import go.socialchains.app.manager.SecurePrefsManager;

/**
 * Phone book observer used by MyXmppService (registered on ContactsContract.Contacts.CONTENT_URI).
 * When contacts change it queues a delta FetchContactsJob on the roster queue, which copies the
 * phone book into the chat contacts and syncs only the numbers not known before.
 * <p>
 * One edit fires several notifications, so they are collected for a short moment and one job is
 * queued for the burst; the job itself is single-instance as well.
 */
public class MyObserver extends ContentObserver {

    private static final long FETCH_DELAY_MS = 3000;

    private final Handler handler;
    private final Runnable fetchContactsRunnable = MyObserver::queueContactFetch;

    public MyObserver(Handler handler) {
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
        if (handler != null) {
            handler.removeCallbacks(fetchContactsRunnable);
            handler.postDelayed(fetchContactsRunnable, FETCH_DELAY_MS);
        } else {
            queueContactFetch();
        }
    }

    /**
     * Queued only for a logged-in user who still grants the contacts permission.
     */
    private static void queueContactFetch() {
        try {
            Context context = SocialChainApp.getContext();
            if (context == null) {
                return;
            }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (!SecurePrefsManager.Companion.getInstance(context).isUserLoggedIn()) {
                return;
            }
            ChatUtils.printLog(Constant.CONTACT_SYNC_LOG_FILE_NAME, "contacts changed, queueing FetchContactsJob");
            SocialChainApp.getRosterJobManager().addJobInBackground(new FetchContactsJob(true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
