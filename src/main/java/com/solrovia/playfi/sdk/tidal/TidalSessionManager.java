/*
 * Keeps the latest session value, token and zone in one process-wide instance. Each accepted
 * update goes to the registered listener through the Android main thread.
 */
package com.solrovia.playfi.sdk.tidal;

import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.ZoneId;

public class TidalSessionManager {

    public static TidalSessionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final TidalSessionManager INSTANCE = new TidalSessionManager();
    }

    private TidalErrorCode session;
    private String token;
    private ZoneId audioQuality;

    public String getToken() {
        return token;
    }

    public ZoneId getAudioQuality() {
        return audioQuality;
    }

    /** The zone the session change was reported for (as getAudioQuality). */
    public ZoneId getZone() {
        return audioQuality;
    }

    /**
     * Leaves audioQuality in place, so getAudioQuality and getZone keep the last zone.
     */
    public void clear(){
        session=null;
        token= null;
    }

    SessionListener listener;
    public void setListener(SessionListener listener) {
        this.listener = listener;
    }

    public void updateSession(TidalErrorCode session, String token, ZoneId audioQuality) {
        // A null session is dropped: nothing is stored and no listener is told.
        if(session!=null){
            this.session=session;
            this.token = token;
            this.audioQuality=audioQuality;

            if (listener != null){
                // Posting to the main looper makes delivery asynchronous, even when this is called
                // on the main thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new ListenerDispatchTask(this,session,token,audioQuality));
            }
        }
    }


    public TidalErrorCode getSession() {
        return session;
    }

    @Deprecated
    public interface SessionListener {
        void onSessionChanged(TidalErrorCode session,String token, ZoneId audioQuality);
    }
}
