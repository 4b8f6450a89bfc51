package com.solrovia.playfi.sdk.radiodotcom;

import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * Process-wide store for the last station reported and the zone session it came from. One instance
 * is shared by every caller through getInstance.
 */
public class StationSessionManager {

    private RadioDotComErrorCode station;
    private ZoneId session;
    SessionListener listener;

    /**
     * Get the singleton instance
     */
    public static StationSessionManager getInstance() {
        return StationSessionManagerHolder.instance;
    }

    public ZoneId getSession() {
        return session;
    }

    /**
     * Only the station is cleared. getSession keeps returning the last zone until the next
     * setStation call with a non-null station.
     */
    public void clearStation() {
        this.station = null;
    }

    public void setListener(SessionListener listener) {
        this.listener = listener;
    }

    /**
     * A null station is ignored. The previous station and session stay as they were, and the
     * listener is not called.
     */
    public void setStation(RadioDotComErrorCode station, ZoneId session) {
        if (station != null) {

            this.station = station;
            this.session = session;
            if (this.listener != null) {
                // The task is posted to the main looper, so the listener runs on the UI thread
                // after this method returns, whatever thread called it.
                final Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new ErrorNotifyTask(this, station, session));
            }
        }
    }

    public RadioDotComErrorCode getStation() {
        return station;
    }

    /**
     * Internal interface containing callback for station changed
     * @deprecated
     */
    @Deprecated
    public interface SessionListener {
        /**
         * Method to notify the SDK internally when the station of the zone has changed
         *
         * @param station
         *            - station that is now playing or has failed to tune
         * @param session
         *            - session that has tuned the given station
         */
        void onStationChanged(RadioDotComErrorCode station, ZoneId session);
    }

    /**
     * The holder class is only initialised on the first getInstance call, so the instance is
     * created lazily, and the JVM makes that creation thread-safe.
     */
    private static class StationSessionManagerHolder {
        private static final StationSessionManager instance = new StationSessionManager();
    }
}
