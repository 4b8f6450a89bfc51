/*
 * Reacts to activity lifecycle events for a PlayFiApplication. On resume it passes the activity to
 * the application's showErrorDialog. On pause, stop or destroy it clears the application's
 * currentActivity, but only while holding the application's monitor, which is the lock the service
 * error listeners hold while they read currentActivity.
 */
package com.solrovia.playfi;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks the currently resumed Activity and forgets it once it is paused, stopped or destroyed.
 */
class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    // -- Dependencies -- //

    final PlayFiApplication application;

    // -- Interface Methods -- //

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        //do nothing
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume does not assign currentActivity here; the resumed activity is only handed to
        // showErrorDialog.
        application.showErrorDialog(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        synchronized (application) {
            // This is a reference comparison. If a newer activity has already become current
            // before an older one reports its pause, the newer one stays set.
            if (activity == application.currentActivity) {
                application.currentActivity = null;
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (application) {
            if (activity == application.currentActivity) {
                application.currentActivity = null;
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        //do nothing
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    /**
     * Destroy repeats the same guarded clear, so whichever of the three callbacks arrives first
     * for the current activity nulls it.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (application) {
            if (activity == application.currentActivity) {
                application.currentActivity = null;
            }
        }
    }

    // -- Constructor -- //

    /**
     * Constructs a new instance.
     */
    ActivityLifecycleTracker(PlayFiApplication application) {
        this.application = application;
    }
}
