// Stand-in for Google Play services GCM Network Manager (com.google.android.gms.gcm), only the
// members android-priority-jobqueue 2.0.1 links against. A small replacement written for this
// project; it is not the published library, and it schedules nothing (the app uses it only below
// Lollipop).
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** A service whose tasks are run through {@link #onRunTask}. Nothing here calls it by itself. */
public abstract class GcmTaskService extends Service {
    public GcmTaskService() {
    }

    /** Runs one task; returns a GcmNetworkManager.RESULT_* value. */
    public abstract int onRunTask(TaskParams params);

    /** Called when scheduled tasks must be set up again; nothing by default. */
    public void onInitializeTasks() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
