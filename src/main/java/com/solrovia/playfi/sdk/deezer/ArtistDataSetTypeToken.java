package com.solrovia.playfi.sdk.deezer;

import com.google.gson.reflect.TypeToken;
import com.solrovia.playfi.sdk.deezer.models.ArtistDataSet;

/**
 * Its generic supertype gives Gson the ArtistDataSet type for cached JSON.
 */
class ArtistDataSetTypeToken extends TypeToken<ArtistDataSet> {
    @SuppressWarnings("unused")
    final DeezerCache cache;

    ArtistDataSetTypeToken(DeezerCache cache) {
        this.cache = cache;
    }
}
