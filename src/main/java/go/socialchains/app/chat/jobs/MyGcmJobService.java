/*
 * GCM scheduler service through which the job queue library reaches the app's main job manager to
 * run scheduled jobs.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.GcmJobSchedulerService;

import go.socialchains.app.SocialChainApp;

public class MyGcmJobService extends GcmJobSchedulerService {

    @Override
    protected JobManager getJobManager() {
        return SocialChainApp.getMainJobManager();
    }

}
