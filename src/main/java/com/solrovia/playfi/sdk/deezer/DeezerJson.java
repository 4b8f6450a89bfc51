package com.solrovia.playfi.sdk.deezer;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

/**
 * Reads Deezer API answers: one object, the "data" list, and the "total" and "checksum" of a
 * page.
 */
class DeezerJson {

    static <T> T parseObject(Class<T> clazz, String jsonString) {
        return new Gson().fromJson(jsonString, clazz);
    }

    static <T> List<T> parseList(Class<T> clazz, String jsonString) {
        return new JsonListParser<>(clazz).parseList(jsonString);
    }

    /**
     * 0 when the answer has no total.
     */
    static int getTotal(String jsonString) {
        JsonElement total = field(jsonString, "total");
        return total != null ? total.getAsInt() : 0;
    }

    /**
     * null when the answer has no checksum.
     */
    static String getChecksum(String jsonString) {
        JsonElement checksum = field(jsonString, "checksum");
        return checksum != null ? checksum.getAsString() : null;
    }

    private static JsonElement field(String jsonString, String name) {
        JsonObject object = new JsonParser().parse(jsonString).getAsJsonObject();
        JsonElement element = object.get(name);
        return (element == null || element.isJsonNull()) ? null : element;
    }
}
