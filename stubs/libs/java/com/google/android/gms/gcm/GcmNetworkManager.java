// Stand-in for Google Play services GCM Network Manager (com.google.android.gms.gcm), only the
// members android-priority-jobqueue 2.0.1 links against. A small replacement written for this
// project; it is not the published library, and it schedules nothing (the app uses it only below
// Lollipop).
package com.google.android.gms.gcm;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

/** Records scheduled tasks per context; nothing is ever run. */
public class GcmNetworkManager {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;
    public static final int RESULT_FAILURE = 2;

    private static final WeakHashMap<Context, GcmNetworkManager> INSTANCES = new WeakHashMap<>();

    private final List<Task> scheduled = new ArrayList<>();

    public static synchronized GcmNetworkManager getInstance(Context context) {
        Context key = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        GcmNetworkManager manager = INSTANCES.get(key);
        if (manager == null) {
            manager = new GcmNetworkManager();
            INSTANCES.put(key, manager);
        }
        return manager;
    }

    public synchronized void schedule(Task task) {
        cancelTask(task.getTag(), task.getServiceName());
        scheduled.add(task);
    }

    public synchronized void cancelTask(String tag, Class<? extends GcmTaskService> service) {
        cancelTask(tag, service.getName());
    }

    private void cancelTask(String tag, String serviceName) {
        for (int i = scheduled.size() - 1; i >= 0; i--) {
            Task t = scheduled.get(i);
            if (eq(t.getTag(), tag) && eq(t.getServiceName(), serviceName)) {
                scheduled.remove(i);
            }
        }
    }

    public synchronized void cancelAllTasks(Class<? extends GcmTaskService> service) {
        for (int i = scheduled.size() - 1; i >= 0; i--) {
            if (eq(scheduled.get(i).getServiceName(), service.getName())) {
                scheduled.remove(i);
            }
        }
    }


    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
