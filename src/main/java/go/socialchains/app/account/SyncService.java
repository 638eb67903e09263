/*
 * Android service that gives the sync framework the binder of a SyncAdapter, which is built in
 * onCreate with parallel syncs allowed.
 */
package go.socialchains.app.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncService extends Service {

    private static final Object LOCK = new Object();
    private static SyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        synchronized (LOCK) {
            syncAdapter = new SyncAdapter(this, false, true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

}
