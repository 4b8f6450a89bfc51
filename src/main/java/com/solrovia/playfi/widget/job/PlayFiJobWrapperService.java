package com.solrovia.playfi.widget.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;

/**
 * JobService that enqueues the JobIntentService whose class name and job id are given in the
 * job extras.
 */
public class PlayFiJobWrapperService extends JobService
{
    /**
     * The same keys are written into the job extras by JobSchedulerHelper.schedule, so the two
     * must stay in sync.
     */
    static String classNameExtraKey = "WrapJobServiceClassName";
    static String jobIdExtraKey = "WrapJobServiceJobId";

    @Override
    public boolean onStartJob(JobParameters params)
    {
        PersistableBundle bundle = params.getExtras();
        String className = bundle.getString(classNameExtraKey);
        int jobId = bundle.getInt(jobIdExtraKey);
        JobSchedulerHelper.enqueueWorkByName(this, className, jobId);

        // False tells JobScheduler the job is already finished. The actual work runs later through
        // JobIntentService.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params)
    {
        // False means a stopped run is not rescheduled. The periodic schedule still fires the next
        // time.
        return false;
    }
}
