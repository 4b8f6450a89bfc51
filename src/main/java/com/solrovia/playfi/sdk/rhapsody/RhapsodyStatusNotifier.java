/*
 * Keeps the most recent Rhapsody status and its zone in one shared instance and, when a listener
 * is set, delivers each update on the Android main thread. updateStatus stores the values first
 * and then posts a StatusDispatchRunnable, so getStatus and getData reflect an update before the
 * listener hears of it.
 */
package com.solrovia.playfi.sdk.rhapsody;

import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.ZoneId;

public class RhapsodyStatusNotifier {
    private RhapsodyErrorCode status;
    private ZoneId data;
    StatusListener listener;

    private static class InstanceHolder {
        private static final RhapsodyStatusNotifier instance = new RhapsodyStatusNotifier();
    }

    @Deprecated
    public interface StatusListener {
        void onStatusChanged(RhapsodyErrorCode rhapsodyErrorCode, ZoneId zoneId);
    }

    public static RhapsodyStatusNotifier getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Only status is reset; data keeps the last zone.
     */
    public void clear() {
        this.status = null;
    }

    public void setListener(StatusListener statusListener) {
        this.listener = statusListener;
    }

    public void updateStatus(RhapsodyErrorCode status, ZoneId zoneId) {
        if (status != null) {
            this.status = status;
            this.data = zoneId;
            if (this.listener != null) {
                new Handler(Looper.getMainLooper()).post(new StatusDispatchRunnable(this, status, zoneId));
            }
        }
    }

    public RhapsodyErrorCode getStatus() {
        return this.status;
    }

    public ZoneId getData() {
        return this.data;
    }
}
