package com.solrovia.playfi.sdk.deezer;

import com.google.gson.reflect.TypeToken;
import com.solrovia.playfi.sdk.deezer.models.FavoritePlaylistDataSet;

/**
 * Its generic supertype gives Gson the FavoritePlaylistDataSet type for cached JSON.
 */
class FavoritePlaylistDataSetTypeToken extends TypeToken<FavoritePlaylistDataSet> {
    @SuppressWarnings("unused")
    final DeezerCache cache;

    FavoritePlaylistDataSetTypeToken(DeezerCache cache) {
        this.cache = cache;
    }
}
