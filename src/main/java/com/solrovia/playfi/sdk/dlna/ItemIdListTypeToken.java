/*
 * Gson type token for ArrayList<ItemId>, so deserialization keeps the element type that erasure
 * would otherwise lose.
 */
package com.solrovia.playfi.sdk.dlna;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class ItemIdListTypeToken extends TypeToken<ArrayList<ItemId>> {

    final DlnaSingleton singleton;

    ItemIdListTypeToken(DlnaSingleton dlnaSingleton) {
        singleton = dlnaSingleton;
    }
}
