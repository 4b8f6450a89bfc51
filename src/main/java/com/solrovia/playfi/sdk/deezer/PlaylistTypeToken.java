/*
 * Gson type token for Playlist, which DeezerCache uses to turn a stored playlist's JSON back into
 * an object.
 */
package com.solrovia.playfi.sdk.deezer;

import com.google.gson.reflect.TypeToken;
import com.solrovia.playfi.sdk.deezer.models.Playlist;

class PlaylistTypeToken extends TypeToken<Playlist> {
    @SuppressWarnings("unused")
    final DeezerCache cache;

    PlaylistTypeToken(DeezerCache cache) {
        this.cache = cache;
    }
}
