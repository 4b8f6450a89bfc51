/*
 * A process-wide singleton that remembers the last Deezer error and the zone session it came from.
 * It forwards each new error to one listener on the main thread through ErrorNotifier.
 */
package com.solrovia.playfi.sdk.deezer;

import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.ZoneId;

public class DeezerErrorManager {

    private DeezerError error;
    ErrorListener listener;
    private ZoneId session;

    /**
     * The holder class creates the instance on first call, and JVM class initialization makes that
     * thread-safe.
     */
    public static DeezerErrorManager getInstance() {
        return DeezerErrorManager.InstanceHolder.instance;
    }

    public ZoneId getSession() {
        return session;
    }


    /**
     * clears the session error
     */
    public void clearError() {
        // Clears only the error; the last session stays in place.
        this.error = null;
    }

    public void setListener(ErrorListener listener) {
        this.listener = listener;
    }

    /**
     * A null error is ignored and changes neither the error nor the session.
     */
    public void setError(DeezerError error, ZoneId session) {
        if (error != null) {
            this.error = error;
            this.session = session;

            if (listener != null) {
                // Posted only if a listener is set now; ErrorNotifier checks the listener again
                // when it runs on the main thread.
                new Handler(Looper.getMainLooper()).post(new ErrorNotifier(this, error));
            }
        }
    }

    public DeezerError getError() {
        return this.error;
    }

    @Deprecated
    public interface ErrorListener {
        void onError(DeezerError erroCode);
    }

    private static class InstanceHolder {
        private static final DeezerErrorManager instance = new DeezerErrorManager();
    }
}
