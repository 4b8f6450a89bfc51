/*
 * Converts lists of EventInfo to and from JSON with Gson; each call builds its own Gson instance.
 */
package com.solrovia.playfi.sdk.siriusxm;

import com.google.gson.Gson;
import com.solrovia.playfi.sdk.siriusxm.models.EventInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class EventInfoJson {
    public static ArrayList<EventInfo> parseEventList(String json) {
        // A TypeToken subclass keeps the ArrayList<EventInfo> element type, which erasure would
        // otherwise lose.
        Type firstType = new EventInfoListType().getType();
        Gson parse = new Gson();
        return parse.fromJson(json, firstType);
    }

    public static String serializeEventList(ArrayList<EventInfo> eventList) {
        Gson lazySerializer = new Gson();
        return lazySerializer.toJson(eventList);
    }
}
