/*
 * Carries one update from TidalSessionManager.updateSession to the listener. run reads
 * manager.listener when it executes, so the listener set at that moment, not at posting, receives
 * session, token and audioQuality.
 */
package com.solrovia.playfi.sdk.tidal;

import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * Delivers a session change to the registered listener on the main thread.
 */
class ListenerDispatchTask implements Runnable {
    final TidalSessionManager manager;
    final TidalErrorCode session;
    final String token;
    final ZoneId audioQuality;

    ListenerDispatchTask(TidalSessionManager manager, TidalErrorCode session, String token, ZoneId audioQuality) {
        this.manager = manager;
        this.session = session;
        this.token = token;
        this.audioQuality = audioQuality;
    }

    @Override
    public void run() {
        manager.listener.onSessionChanged(session,token,audioQuality);
    }
}
