package com.solrovia.playfi.sdk.deezer;

import com.google.gson.reflect.TypeToken;
import com.solrovia.playfi.sdk.deezer.models.PlaylistDataSet;

/**
 * Its generic supertype gives Gson the PlaylistDataSet type for cached JSON.
 */
class PlaylistDataSetTypeToken extends TypeToken<PlaylistDataSet> {
    @SuppressWarnings("unused")
    final DeezerCache cache;

    PlaylistDataSetTypeToken(DeezerCache cache) {
        this.cache = cache;
    }
}
