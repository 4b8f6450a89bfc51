package com.solrovia.playfi.sdk.deezer;

import com.google.gson.reflect.TypeToken;
import com.solrovia.playfi.sdk.deezer.models.AlbumDataSet;

/**
 * Its generic supertype gives Gson the AlbumDataSet type for cached JSON.
 */
class AlbumDataSetTypeToken extends TypeToken<AlbumDataSet> {
    @SuppressWarnings("unused")
    final DeezerCache cache;

    AlbumDataSetTypeToken(DeezerCache cache) {
        this.cache = cache;
    }
}
