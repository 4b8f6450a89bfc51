package com.solrovia.playfi.sdk.deezer;

import com.google.gson.reflect.TypeToken;
import com.solrovia.playfi.sdk.deezer.models.TrackDataSet;

/**
 * Its generic supertype gives Gson the TrackDataSet type for cached JSON.
 */
class TrackDataSetTypeToken extends TypeToken<TrackDataSet> {
    @SuppressWarnings("unused")
    final DeezerCache cache;

    TrackDataSetTypeToken(DeezerCache cache) {
        this.cache = cache;
    }
}
