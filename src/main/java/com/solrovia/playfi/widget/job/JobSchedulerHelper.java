package com.solrovia.playfi.widget.job;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.util.SparseArray;

import androidx.core.app.JobIntentService;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to use {@link android.app.job.JobService} if applicable, else {@link Handler}
 * Periodic Runnables to run a pending job periodically.
 */
public class JobSchedulerHelper
{
    /**
     * Only the application context is held, so the static instance does not keep an Activity
     * alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static JobSchedulerHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;

    private JobScheduler jobScheduler;
    /**
     * These are tracked in memory only and are lost when the process ends. schedule and cancel
     * keep this list in step with the system or handler jobs.
     */
    private List<Integer> scheduledIds = new ArrayList<>();
    private SparseArray<PeriodicJobRunnable> pendingRunnables = new SparseArray<>();

    /**
     * Private constructor. Please get one through {@link #getInstance(Context)}.
     * @param context the context for which to utilize this instance.
     */
    private JobSchedulerHelper(Context context)
    {
        // The application context is used so the singleton never holds a short-lived Activity or
        // Service.
        this.context = context.getApplicationContext();
        if (usesJobScheduler())
        {
            jobScheduler = (JobScheduler) this.context.getSystemService(
                    Context.JOB_SCHEDULER_SERVICE);
        }
    }

    /**
     * Gets the shared instance, creating it with the application context of the given context.
     * @param context a valid context for the app.
     * @return an instance to use to manage the pending job.
     */
    public static JobSchedulerHelper getInstance(Context context)
    {
        // This lock ensures concurrent first calls create only one instance. Later calls keep the
        // context from the first call.
        synchronized (JobSchedulerHelper.class)
        {
            if(instance == null)
            {
                instance = new JobSchedulerHelper(context);
            }
        }

        return instance;
    }

    /**
     * Enqueue and schedule a job with an empty intent and the given interval. Calls
     * {@link #enqueue(Class, int, Intent)} with an empty intent and then
     * {@link #schedule(Class, int, long)}.
     * @param clazz clazz for which to put in the job queue.
     * @param jobId the job id to use to refer to the job.
     * @param intervalMillis the interval to evaluate if it should be run or not.
     * @return the result of {@link #schedule(Class, int, long)}.
     */
    public synchronized boolean enqueueAndSchedule(
            final Class<? extends JobIntentService> clazz,
            final int jobId,
            final long intervalMillis)
    {
        // The work is enqueued before the schedule exists. It still sees the id as scheduled,
        // because isScheduled locks on this same instance and waits until this method returns. If
        // schedule fails, that first run cancels the job.
        final Intent intent = new Intent();
        enqueue(clazz, jobId, intent);
        return schedule(clazz, jobId, intervalMillis);
    }

    /**
     * Convenience method to determine if the given job id is already scheduled (pending) or no.
     * @param jobId the job id to test.
     * @return true if the given id is currently scheduled.
     */
    public synchronized boolean isScheduled(final int jobId)
    {
        return scheduledIds.contains(jobId);
    }

    /**
     * Enqueues work by class name with an empty intent.
     * @param context the context used to resolve the package name and enqueue the work.
     * @param className the name of the class to enqueue.
     * @param jobId the job id of the work to enqueue.
     */
    static void enqueueWorkByName(
            final Context context,
            final String className,
            final int jobId)
    {
        final Intent launchIntent = new Intent();

        enqueueWorkWithIntent(context, className, jobId, launchIntent);
    }

    /**
     * Enqueues the given job intent service class with the given job id and an empty intent.
     * @param context the context used to resolve the package name and enqueue the work.
     * @param clazz the class to put into the queue.
     * @param jobId the job id to assign the job.
     * @see JobIntentService#enqueueWork(Context, ComponentName, int, Intent)
     */
    private static void enqueueWork(
            final Context context,
            final Class<? extends JobIntentService> clazz,
            final int jobId)
    {
        enqueueWorkByName(context, clazz.getName(), jobId);
    }

    /**
     * Enqueues a JobIntentService class by its name with a job id and the given intent.
     * @param context the context used to resolve the package name and enqueue the work.
     * @param clazz the JobIntentService class to enqueue.
     * @param jobId the job id to assign the job.
     * @param work the intent which will be delivered upon job execution.
     * @see JobIntentService#enqueueWork(Context, ComponentName, int, Intent)
     */
    private static void enqueueWorkForClass(
            final Context context,
            final Class<? extends JobIntentService> clazz,
            final int jobId,
            final Intent work)
    {
        enqueueWorkWithIntent(context, clazz.getName(), jobId, work);
    }

    /**
     * Generic method to call to enqueue any class, using the given intent.
     * @param context the context used to resolve the package name and enqueue the work.
     * @param className the name of the class to enqueue.
     * @param jobId the job id to use to refer to the work.
     * @param work the intent which will be delivered upon job execution.
     * @see JobIntentService#enqueueWork(Context, ComponentName, int, Intent)
     */
    private static void enqueueWorkWithIntent(
            final Context context,
            final String className,
            final int jobId,
            final Intent work)
    {
        JobIntentService.enqueueWork(context,
                new ComponentName(context.getPackageName(), className),
            jobId, work);
    }

    /**
     * Is it JobScheduler system service on this device?
     * @return {@code true} if Job Scheduler is used, or false if {@link Handler} Periodic
     * Runnables will be used. This is {@code true} if the device is {@link Build.VERSION_CODES#O}
     * or greater.
     */
    private static boolean usesJobScheduler()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Enqueues work for the given class with the given intent.
     * @param clazz the class which contains the service to call when enqueuing work.
     * @param jobId a consistent value for the job to refer to it in future calls.
     * @param work the intent which will be delivered upon job execution.
     * @see JobIntentService#enqueueWork(Context, ComponentName, int, Intent)
     */
    public void enqueue(
            final Class<? extends JobIntentService> clazz,
            final int jobId,
            final Intent work)
    {
        enqueueWorkForClass(context, clazz, jobId, work);
    }

    /**
     * Implements the behavior of {@link #enqueue(Class, int, Intent)} but with an empty intent.
     * @param clazz the class which contains the service to call when enqueuing work.
     * @param jobId a consistent value for the job to refer to it in future calls.
     * @see #enqueue(Class, int, Intent)
     */
    public void enqueueWithEmptyIntent(
            final Class<? extends JobIntentService> clazz,
            final int jobId)
    {
        final Intent emptyIntent = new Intent();
        enqueue(clazz, jobId, emptyIntent);
    }

    /**
     * Schedules a periodic job to run with the given job id.
     * @param clazz the job intent service class to enqueue on each run.
     * @param jobId a consistent value for the job to refer to it in future calls.
     * @param intervalMillis the interval at which to run the JobIntentServiceClass by the given id.
     * @return true if the job was added to the schedule. False if it is already scheduled
     * or was unable to be scheduled.
     */
    public synchronized boolean schedule(
            final Class<? extends JobIntentService> clazz,
            final int jobId,
            final long intervalMillis)
    {
        // Zero and negative intervals are rejected with IllegalStateException.
        if(intervalMillis < 1)
        {
            throw new IllegalStateException("You might want to use scheduleJobImmediate");
        }

        // A second schedule for an id that is already scheduled returns false and keeps the first
        // interval and class.
        if(scheduledIds.contains(jobId))
        {
            // It is already scheduled
            return false;
        }

        boolean success = false;

        if (usesJobScheduler())
        {
            ComponentName componentName = new ComponentName(context.getPackageName(),
                    PlayFiJobWrapperService.class.getName());

            PersistableBundle persistableBundle = new PersistableBundle();
            persistableBundle.putString(PlayFiJobWrapperService.classNameExtraKey, clazz.getName());
            persistableBundle.putInt(PlayFiJobWrapperService.jobIdExtraKey, jobId);

            // JobInfo clamps periods below the platform minimum, so on O and later the real period
            // can be longer than intervalMillis.
            JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(jobIdFor(jobId), componentName)
                    .setExtras(persistableBundle).setPeriodic(intervalMillis);

            // On O and later the system runs the wrapper service, which enqueues clazz by name.
            // Both clazz and the wrapper must be declared in the app's manifest.
            success = jobScheduler.schedule(jobInfoBuilder.build()) == JobScheduler.RESULT_SUCCESS;
        } else
        {
            PeriodicJobRunnable runnable = new PeriodicJobRunnable(context, clazz, jobId,
                    mainHandler, intervalMillis);
            // A later schedule for the same id replaces this map entry. cancel looks the runnable
            // up here to remove it.
            pendingRunnables.put(jobId, runnable);
            // The first run comes after one full interval, not right away.
            mainHandler.postDelayed(runnable, intervalMillis);

            success = true;
        }

        if(success)
        {
            // The id is recorded only after a successful schedule, so a failed attempt can be
            // retried.
            scheduledIds.add(jobId);
        }

        return success;
    }

    /**
     * Cancels the periodic job by the given job id.
     * @param jobId the job id to cancel.
     * @return {@code true} if the job id was in the scheduled list.
     */
    public synchronized boolean cancel(final int jobId)
    {
        if(usesJobScheduler())
        {
            jobScheduler.cancel(jobIdFor(jobId));
        } else
        {
            PeriodicJobRunnable runnable = pendingRunnables.get(jobId);

            if(runnable != null)
            {
                mainHandler.removeCallbacks(runnable);
            }
        }

        // Integer.valueOf selects remove(Object). A plain int would call remove(int) and remove by
        // list index instead.
        return scheduledIds.remove(Integer.valueOf(jobId));
    }

    /**
     * Maps the app's job id to the id handed to the system {@link JobScheduler}.
     * @return the given job id plus one.
     */
    private static int jobIdFor(final int jobId)
    {
        return jobId + 1;
    }

    /**
     * Builds a runnable for periodic scheduling, for pre-{@link Build.VERSION_CODES#O}.
     */
    private static class PeriodicJobRunnable implements Runnable
    {
        private final Context context;
        private final Class<? extends JobIntentService> serviceClass;
        private final int jobId;
        private final Handler handler;
        private final long intervalMillis;

        PeriodicJobRunnable(final Context context,
                            final Class<? extends JobIntentService> serviceClass,
                            final int jobId,
                            final Handler handler,
                            final long intervalMillis)
        {
            this.context = context;
            this.serviceClass = serviceClass;
            this.jobId = jobId;
            this.handler = handler;
            this.intervalMillis = intervalMillis;
        }

        @Override
        public void run()
        {
            enqueueWork(context, serviceClass, jobId);
            // Reposting after the enqueue keeps the interval measured from the start of one run to
            // the start of the next.
            handler.postDelayed(this, intervalMillis);
        }
    }
}
