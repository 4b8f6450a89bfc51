/*
 * Runnable bound to one manager and one zone. When run, it asks the manager to play the next
 * track. Only if that returns false does it start a stream with all-null arguments for QQ Music on
 * the zone, send zone command 391800, and clear the manager's current track.
 */
package com.solrovia.playfi.qqmusic;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;

/**
 * Plays the next track; if that fails, clears the playback state for the zone.
 */
class FallbackPlayTask implements Runnable {
    final QqMusicSingleton manager;
    final ZoneId request;


    FallbackPlayTask(QqMusicSingleton thisInstance, ZoneId sender) {
        manager = thisInstance;
        request = sender;
    }

    @Override
    public void run() {
        if (!manager.playNext(request)) {
            PlayerManager.getInstance().startStream(null, null, null, null, null, MediaSourceType.QQMUSIC_MEDIA, request);
            PlayerManager.getInstance().dispatchZoneCommand(request, 391800);
            manager.m_currentTrack = null;
        }
    }
}
