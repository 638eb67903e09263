// Stand-in for Google Play services GCM Network Manager (com.google.android.gms.gcm), only the
// members android-priority-jobqueue 2.0.1 links against. A small replacement written for this
// project; it is not the published library, and it schedules nothing (the app uses it only below
// Lollipop).
package com.google.android.gms.gcm;

import android.os.Bundle;

/** What a run of a scheduled task receives: its tag and extras. */
public class TaskParams {
    private final String tag;
    private final Bundle extras;

    public TaskParams(String tag) {
        this(tag, null);
    }

    public TaskParams(String tag, Bundle extras) {
        this.tag = tag;
        this.extras = extras;
    }

    public String getTag() {
        return tag;
    }

    public Bundle getExtras() {
        return extras;
    }
}
