package com.solrovia.playfi.sdk.deezer;

import com.google.gson.reflect.TypeToken;
import com.solrovia.playfi.sdk.deezer.models.RadioDataSet;

/**
 * Its generic supertype gives Gson the RadioDataSet type for cached JSON.
 */
class RadioDataSetTypeToken extends TypeToken<RadioDataSet> {
    @SuppressWarnings("unused")
    final DeezerCache cache;

    RadioDataSetTypeToken(DeezerCache cache) {
        this.cache = cache;
    }
}
