// Stand-in for Google Play services GCM Network Manager (com.google.android.gms.gcm), only the
// members android-priority-jobqueue 2.0.1 links against. A small replacement written for this
// project; it is not the published library, and it schedules nothing (the app uses it only below
// Lollipop).
package com.google.android.gms.gcm;

import android.os.Bundle;

/** A task description: tag, target service, extras, network requirement, persistence. */
public abstract class Task {
    public static final int NETWORK_STATE_CONNECTED = 0;
    public static final int NETWORK_STATE_UNMETERED = 1;
    public static final int NETWORK_STATE_ANY = 2;

    private final String tag;
    private final String serviceName;
    private final Bundle extras;
    private final int requiredNetwork;
    private final boolean persisted;

    protected Task(String tag, String serviceName, Bundle extras, int requiredNetwork, boolean persisted) {
        this.tag = tag;
        this.serviceName = serviceName;
        this.extras = extras;
        this.requiredNetwork = requiredNetwork;
        this.persisted = persisted;
    }

    public String getTag() {
        return tag;
    }

    public String getServiceName() {
        return serviceName;
    }

    public Bundle getExtras() {
        return extras;
    }

}
