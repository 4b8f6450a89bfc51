/*
 * Gson type token for Album, which DeezerCache uses to turn a stored album's JSON back into an
 * object.
 */
package com.solrovia.playfi.sdk.deezer;

import com.google.gson.reflect.TypeToken;
import com.solrovia.playfi.sdk.deezer.models.Album;

class AlbumTypeToken extends TypeToken<Album> {
    @SuppressWarnings("unused")
    final DeezerCache cache;

    AlbumTypeToken(DeezerCache cache) {
        this.cache = cache;
    }
}
