/*
 * Gson type token for Track, which DeezerCache uses to turn a stored track's JSON back into an
 * object.
 */
package com.solrovia.playfi.sdk.deezer;

import com.google.gson.reflect.TypeToken;
import com.solrovia.playfi.sdk.deezer.models.Track;

class TrackTypeToken extends TypeToken<Track> {
    @SuppressWarnings("unused")
    final DeezerCache cache;

    TrackTypeToken(DeezerCache cache) {
        this.cache = cache;
    }
}
