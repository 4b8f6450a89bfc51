package com.solrovia.playfi.sdk.amazon;

import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * Singleton class that can be used in order to store errors posted by Amazon actions.
 *
 */

public class ErrorManager {

    /**
     * The private variable containing a handle to the error (if any) that is currently
     * posted by this class.
     */
    private Error error;
    /**
     * The private variable containing a handle to the last zone/session that had an error.
     */
    private ZoneId session;
    /**
     * A handle to the listener.
     */
    ErrorListener listener;

    /**
     * Retrieve the singleton instance of this {@link ErrorManager}
     *
     * @return The single instance of this {@link ErrorManager}
     */
    public static ErrorManager getInstance() {
        // The holder class is loaded on the first call, so the JVM creates the instance lazily and
        // exactly once.
        return ErrorManager.SingletonHolder.INSTANCE;
    }

    /**
     * Retrieve the session/zone that an error occurred in, if any
     *
     * @return the {@link ZoneId} of the zone that had the error, null if none.
     */
    public ZoneId getSession() {
        return session;
    }

    /**
     * Call to clear an error from this ErrorManager
     */
    public void clearError() {
        // Only the error is cleared. getSession keeps returning the last zone until another error
        // is posted.
        error = null;
    }

    /**
     * Sets the listener to notify when an error is posted.
     * @param listener
     *      The ErrorListener to set.
     */
    public void setListener(ErrorListener listener) {
        this.listener = listener;
    }

    /**
     * Posts an error with this ErrorManager.
     * @param newError
     *      The error that occurred.
     * @param zoneId
     *      The zone that reported the error.
     */
    public void postError(Error newError, ZoneId zoneId) {
        // A null error is ignored rather than clearing the stored one. Only the latest error is
        // kept, and each post overwrites the previous one.
        if(newError != null) {
            this.error = newError;
            // The zone is stored as given, so a null zoneId replaces the previous session with
            // null.
            this.session = zoneId;

            if(this.listener != null) {
                //Handle the call to the delegate's methods via an event queue, so they do not interfere with our current task.
                Handler queue = new Handler(Looper.getMainLooper());
                // The listener therefore always runs on the main thread after postError returns,
                // even when postError is itself called from the main thread.
                queue.post(new ErrorDispatchTask(this, newError));
            }
        }
    }

    /**
     * Getter for the most recent error, if any.
     * @return
     *      The most recent error, if any.
     */
    public Error getError() {
        return this.error;
    }

    /**
     * These methods will be called when certain errors occur.
     */
    public interface ErrorListener {
        /**
         * A generic error occurred.
         * @param error
         *      The error that occurred.
         */
        void onError(Error error);
    }

    /**
     * This class is used to hold the singleton instance of {@link ErrorManager}
     */
    private static class SingletonHolder {
        private static final ErrorManager INSTANCE = new ErrorManager();
    }
}
