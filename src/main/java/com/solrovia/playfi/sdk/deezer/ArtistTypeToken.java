package com.solrovia.playfi.sdk.deezer;

import com.google.gson.reflect.TypeToken;
import com.solrovia.playfi.sdk.deezer.models.Artist;

/**
 * Its generic supertype gives Gson the Artist type for cached JSON.
 */
class ArtistTypeToken extends TypeToken<Artist> {
    @SuppressWarnings("unused")
    final DeezerCache cache;

    ArtistTypeToken(DeezerCache cache) {
        this.cache = cache;
    }
}
