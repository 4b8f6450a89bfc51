/*
 * A process-wide singleton, created by its holder class on the first getInstance call, that
 * registers itself as the PlaybackManager state listener. It hands out two helpers, each created
 * on first request. When playback reports onFinished, the stations context menu manager cancels
 * its pending work, if that manager exists. It also converts Station2 to and from JSON with Gson
 * for storage in preset data.
 */
package com.solrovia.playfi.pandora.ui;

import android.content.Context;

import com.google.gson.Gson;
import com.solrovia.playfi.pandora.stations.StationsContextMenuManager;
import com.solrovia.playfi.pandora.ui.bookmark.TrackBookmarker;
import com.solrovia.playfi.pandora2.Callback;
import com.solrovia.playfi.pandora2.Station2;
import com.solrovia.playfi.pandora2.PlaybackManager;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

import java.util.List;

public class PandoraManager implements Callback {

    private StationsContextMenuManager cache;
    private TrackBookmarker uiCache;

    public static PandoraManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void onFinished() {
        if (cache != null) {
            cache.cancelAll();
        }
    }

    private PandoraManager() {
        PlaybackManager playbackManager = PlaybackManager.getInstance();
        playbackManager.setStateListener(this);

    }

    public StationsContextMenuManager getCache(Context context) {
        // Created on first request from the application context rather than the caller's context,
        // then reused on every later call.
        if (cache == null) {
            cache = new StationsContextMenuManager(context.getApplicationContext());
        }
        return cache;
    }

    public TrackBookmarker getUiCache(Context context) {
        if (uiCache == null) {
            uiCache = new TrackBookmarker(context.getApplicationContext());
        }
        return uiCache;
    }

    public List<PlayerFeatures> getCapabilities() {
        return PlaybackManager.getInstance().getSongs();
    }

    /**
     * A new Gson is made per call. fromJson below reverses this, and returns null for a null or
     * empty string.
     */
    public String toJson(Station2 station) {
        Gson gson = new Gson();
        return gson.toJson(station);
    }

    public Station2 fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, Station2.class);
    }

    private static class InstanceHolder {
        private static final PandoraManager INSTANCE = new PandoraManager();
    }
}
