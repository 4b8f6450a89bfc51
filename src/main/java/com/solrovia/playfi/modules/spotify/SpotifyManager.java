package com.solrovia.playfi.modules.spotify;

import com.solrovia.playfi.sdk.player.PlayerFeatures;
import com.solrovia.playfi.session.SpotifySessionHandler;

import java.util.Collections;
import java.util.List;

/**
 * Spotify's entry for the capability list: Spotify Connect plays from the Spotify app, so its one
 * capability is the shared SpotifySessionHandler.
 */
public class SpotifyManager {

    private static final SpotifyManager instance = new SpotifyManager();

    public static SpotifyManager getInstance() {
        return instance;
    }

    public List<PlayerFeatures> getCapabilities() {
        return Collections.singletonList(SpotifySessionHandler.getInstance());
    }
}
