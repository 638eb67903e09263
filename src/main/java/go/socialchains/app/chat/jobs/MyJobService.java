/*
 * Framework JobScheduler service through which the job queue library reaches the main job manager
 * when scheduled jobs become runnable.
 */
package go.socialchains.app.chat.jobs;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;

import go.socialchains.app.SocialChainApp;

public class MyJobService extends FrameworkJobSchedulerService {

    @Override
    protected JobManager getJobManager() {
        return SocialChainApp.getMainJobManager();
    }

}
