package com.solrovia.playfi.widget.job;

import android.content.Intent;

import androidx.core.app.JobIntentService;

/**
 * Handles running a job periodically. If it is scheduled through {@link JobSchedulerHelper},
 * it will be run. Otherwise, it will cancel itself. Schedule this job by using
 * {@link com.solrovia.playfi.widget.job.JobSchedulerHelper#enqueueAndSchedule(Class, int, long)}
 * with the child class.
 */

public abstract class PeriodicJobIntentService extends JobIntentService
{
    /**
     * This is final so that subclasses add their work through doWork. Work runs only while the job
     * id is recorded as scheduled.
     */
    @Override
    protected final void onHandleWork(Intent intent)
    {
        JobSchedulerHelper helper = JobSchedulerHelper.getInstance(this);
        int jobId = resolveJobId();

        // scheduledIds exists only in the helper's memory. In a fresh process the list is empty,
        // so a run started by the system cancels its job.
        boolean isScheduled = helper.isScheduled(jobId);

        if (isScheduled)
        {
            doWork(intent);
        } else
        {
            helper.cancel(jobId);
        }
    }

    protected abstract void doWork(Intent intent);

    /**
     * Resolve the job id.
     * @return the job id to cancel or evaluate if scheduled.
     */
    protected abstract int resolveJobId();
}
