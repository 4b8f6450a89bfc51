/*
 * Converts a list of strings to and from JSON text with a shared Gson instance. A null input
 * string gives an immutable empty list instead of reaching Gson.
 */
package com.solrovia.playfi.preset.data.converters;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class StringListJson {

    private static final Gson gson = new Gson();

    public static List<String> fromJson(String json) {
        if (json == null) {
            return Collections.emptyList();
        }

        // The subclass token keeps the full List<String> type, so Gson builds String elements.
        Type listType = new StringListTypeToken().getType();
        return gson.fromJson(json, listType);
    }

    public static String toJson(List<String> list) {
        return gson.toJson(list);
    }
}
