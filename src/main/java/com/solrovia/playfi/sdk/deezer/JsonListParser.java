/*
 * Turns a JSON response whose "data" member is an array into a list of one Gson-mapped class.
 */
package com.solrovia.playfi.sdk.deezer;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class JsonListParser<T> {

    private Class<T> clazz = null;

    /**
     * The class is needed because Gson cannot recover T at runtime.
     */
    public JsonListParser(Class<T> clazz) {
        if (clazz == null) {
            throw new IllegalArgumentException("Clazz can't be null.");
        }

        this.clazz = clazz;
    }

    public List<T> parseList(String jsonString) {
        Gson gson = new Gson();

        // The root must be an object holding a "data" array, for example {"data":[{...},{...}]}
        // yields two items. A missing "data" member or malformed JSON throws, and an empty array
        // yields an empty list.
        final JsonArray data = new JsonParser()
                .parse(jsonString)
                .getAsJsonObject()
                .get("data")
                .getAsJsonArray();

        List<T> list = new ArrayList<>();

        for (int i = 0; i < data.size(); i++) {
            list.add(gson.fromJson(data.get(i), clazz));
        }

        return list;
    }
}
