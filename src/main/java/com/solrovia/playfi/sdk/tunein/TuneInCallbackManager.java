package com.solrovia.playfi.sdk.tunein;

import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * This class is used as an interface to specify the callbacks and result dispatching
 */
public class TuneInCallbackManager {

    /**
     * Returns the singleton instance
     *
     * @return returns the instance
     */
    public static TuneInCallbackManager getInstance() {
        // The holder idiom creates the instance on the first call. JVM class initialisation makes
        // this thread-safe.
        return InstanceHolder.INSTANCE;
    }

    /**
     * Package-private so ResultDispatcher can read it when it runs.
     */
    ResultListener listener;
    private TuneInErrorCode lastResult;
    private ZoneId lastCallback;

    /**
     * Return the last callback
     *
     * @return last callback result
     */
    public ZoneId getLastCallback() {
        return lastCallback;
    }

    /**
     * Clears the last result
     */
    public void clearResult() {
        // Only the result is cleared. lastCallback keeps its value.
        lastResult = null;
    }

    /**
     * Sets the callback to be used for notifications from various TUNEIN Engine operations.
     *
     * @param listener A user implementation of the ResultListener interface.
     */
    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Dispatches the result and notifies the callback
     *
     * @param result   result to be dispatched
     * @param callback Callback to be dispatched
     */
    public void dispatchResult(TuneInErrorCode result, ZoneId callback) {

        // A null result is ignored: last values stay unchanged and nothing is posted.
        if (result != null) {

            // Recorded even without a listener, so getLastResult can be polled.
            this.lastResult = result;
            this.lastCallback = callback;

            if (this.listener != null) {
                // Posting means onResult runs later on the UI thread, never inside this call.
                new Handler(Looper.getMainLooper()).post(new ResultDispatcher(this, result, callback));
            }
        }
    }

    public TuneInErrorCode getLastResult() {
        return this.lastResult;
    }

    @Deprecated
    public interface ResultListener {
        /**
         * A callback for results to know about the TUNEIN Engine operation results. This is installable by user to
         * receive Success/Failure notifications from various TUNEIN Engine operations.
         *
         * @param result   Result code for the method call which triggered this callback.
         * @param callback The type & objectid for the parent in the call that caused this callback.
         */
        void onResult(TuneInErrorCode result, ZoneId callback);
    }

    /**
     * Lazily initialized holder for the singleton instance.
     */
    private static class InstanceHolder {
        private static final TuneInCallbackManager INSTANCE = new TuneInCallbackManager();
    }
}
