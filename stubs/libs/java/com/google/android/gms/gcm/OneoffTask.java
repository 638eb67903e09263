// Stand-in for Google Play services GCM Network Manager (com.google.android.gms.gcm), only the
// members android-priority-jobqueue 2.0.1 links against. A small replacement written for this
// project; it is not the published library, and it schedules nothing (the app uses it only below
// Lollipop).
package com.google.android.gms.gcm;

import android.os.Bundle;

/** A task run once inside an execution window (seconds from scheduling). */
public class OneoffTask extends Task {
    private final long windowStart;
    private final long windowEnd;

    private OneoffTask(Builder b) {
        super(b.tag, b.service != null ? b.service.getName() : null, b.extras, b.requiredNetwork, b.persisted);
        this.windowStart = b.windowStart;
        this.windowEnd = b.windowEnd;
    }

    public static class Builder {
        private String tag;
        private Class<? extends GcmTaskService> service;
        private Bundle extras;
        private int requiredNetwork = NETWORK_STATE_CONNECTED;
        private boolean persisted;
        private long windowStart;
        private long windowEnd;

        public Builder() {
        }

        public Builder setExecutionWindow(long windowStartSeconds, long windowEndSeconds) {
            this.windowStart = windowStartSeconds;
            this.windowEnd = windowEndSeconds;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            this.persisted = persisted;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetwork) {
            this.requiredNetwork = requiredNetwork;
            return this;
        }

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public OneoffTask build() {
            return new OneoffTask(this);
        }
    }
}
