/*
 * Gson type token for HashMap<String, MediaServer>, letting Gson rebuild the map with its generic
 * key and value types.
 */
package com.solrovia.playfi.sdk.dlna;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class MediaServerMapTypeToken extends TypeToken<HashMap<String, MediaServer>> {

    final DlnaSingleton singleton;

    MediaServerMapTypeToken(DlnaSingleton dlnaSingleton) {
        singleton = dlnaSingleton;
    }
}
