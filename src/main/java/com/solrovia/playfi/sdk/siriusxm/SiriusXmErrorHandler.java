package com.solrovia.playfi.sdk.siriusxm;

import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * Class that handles Siriusxm error
 */
public class SiriusXmErrorHandler {
    private ZoneId session;
    private SiriusXMException error;
    ErrorListener listener;

    public static SiriusXmErrorHandler getInstance() {
        return InstanceHolder.instance;
    }

    public ZoneId getSession() {
        return session;
    }

    /**
     * Only the error is reset; getSession keeps returning the zone from the last setError.
     */
    public void clearError() {
        error = null;
    }

    public void setListener(ErrorListener newListener) {
        listener = newListener;
    }

    /**
     * Stores the error and notifies the listener, if any, on the main thread.
     * @param error updated error handle
     * @param zoneId Zone for which error is received
     */
    public void setError(SiriusXMException error, ZoneId zoneId) {
        // A null error is ignored: the stored error and zone stay as they were.
        if (error != null) {
            this.error = error;
            this.session = zoneId;

            if (listener != null) {
                // Posted rather than called, so the listener runs later on the main thread even
                // when setError already runs there.
                new Handler(Looper.getMainLooper()).post(new ErrorDispatchTask(this, error));
            }
        }
    }

    public SiriusXMException getError() {
        return error;
    }

    private static class InstanceHolder {
        private static final SiriusXmErrorHandler instance = new SiriusXmErrorHandler();
    }

    /**
     * Listener notified when an error is set.
     */
    @Deprecated
    public interface ErrorListener {
        void onSiriusXmError(SiriusXMException exception);
    }
}
