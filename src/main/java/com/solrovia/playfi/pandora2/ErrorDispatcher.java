/*
 * Process-wide singleton that remembers the most recent error and the zone it came from. When a
 * listener is set, it also hands that error to an ErrorNotifier on the main looper. The last
 * posted error stays readable through getError until clearError resets it, which leaves the stored
 * zone in place.
 */
package com.solrovia.playfi.pandora2;

import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.ZoneId;

public class ErrorDispatcher
{

    @Deprecated
    public interface ErrorListener
    {
        void onError(ErrorCode error);
    }

    private ZoneId zoneId;

    private ErrorCode error;

    /**
     * Package-private so that ErrorNotifier can read it; the notifier reads it when it runs, not
     * when the error is posted.
     */
    ErrorListener listener;

    public static ErrorDispatcher getInstance()
    {
        return ErrorDispatcherHolder.instance;
    }

    public ZoneId getController()
    {
        return zoneId;
    }

    public void clearError()
    {
        error = null;
    }

    public void setListener(ErrorListener listener)
    {
        this.listener = listener;
    }

    public void postError(ErrorCode error, ZoneId zoneId)
    {
        // A null error is ignored, which leaves the stored error and zone unchanged and posts
        // nothing.
        if (error != null)
        {
            this.error = error;
            this.zoneId = zoneId;
            if (listener != null)
            {
                // Listener is notified on the main thread
                new Handler(Looper.getMainLooper()).post(new ErrorNotifier(this, error));
            }
        }
    }

    public ErrorCode getError()
    {
        return error;
    }

    /**
     * The instance is created once, when this holder class is first loaded during the first
     * getInstance call.
     */
    private static class ErrorDispatcherHolder
    {
        private static final ErrorDispatcher instance = new ErrorDispatcher();
    }
}
