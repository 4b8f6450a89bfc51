/*
 * Holds one lazily built, shared list of player controls, filled in the private constructor with
 * the single session handler instance.
 */
package com.solrovia.playfi.session;

import com.solrovia.playfi.sdk.player.PlayerControl;

import java.util.ArrayList;
import java.util.List;

public class PlayerSessionRegistry {
    
    public static PlayerSessionRegistry getInstance() {
        return PlayerSessionRegistry.SingletonHolder.instance;
    }

    private final List<PlayerControl> players = new ArrayList<>();

    private PlayerSessionRegistry() {

        this.players.add(SpotifySessionHandler.getInstance());
    }

    public List<PlayerControl> getPlayers() {
        // Returns the backing list itself, so a caller's additions or removals change the shared
        // registry.
        return players;
    }

    private static class SingletonHolder {
        private static final PlayerSessionRegistry instance = new PlayerSessionRegistry();
    }
}
