/*
 * Process-wide store of the latest error and its zone. It also passes each non-null report to one
 * listener by posting to the main looper, so the callback runs on the main thread whichever thread
 * called report.
 */
package com.solrovia.playfi.sdk.vtuner;

import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * Keeps the last vTuner error and its zone, and hands each report to the listener on the main
 * thread.
 */
public class ErrorReporter {
    private VTunerErrorCode error;
    private ZoneId zone;
    Listener listener;

    /**
     * The JVM initialises the holder class on the first getInstance call, which gives one lazily
     * created instance without locking.
     */
    private static class InstanceHolder {
        private static final ErrorReporter instance = new ErrorReporter();
    }

    public interface Listener {
        void onVtunerError(VTunerErrorCode error, ZoneId zoneId);
    }

    public static ErrorReporter getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Resets only the error. The zone keeps the last one.
     */
    public void resetError() {
        this.error = null;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void report(VTunerErrorCode error, ZoneId zoneId) {
        // A null error is dropped completely: it is neither stored nor sent.
        if (error != null) {
            this.error = error;
            this.zone = zoneId;
            if (this.listener != null) {
                final VTunerErrorCode reported = error;
                final ZoneId reportedZone = zoneId;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the listener again when the task runs, so a listener cleared with
                        // setListener(null) after posting gets no callback.
                        Listener current = listener;
                        if (current != null) {
                            current.onVtunerError(reported, reportedZone);
                        }
                    }
                });
            }
        }
    }

    public VTunerErrorCode getError() {
        return this.error;
    }

    public ZoneId getZone() {
        return this.zone;
    }
}
