package com.solrovia.playfi.stubs.services;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the music services' servers: reads the small data file of one service,
 * stubs/data/&lt;service&gt;.json (folder set by the system property playfi.stubs.data, default
 * stubs/data under the working directory). The service shadows and stand-in servers answer
 * from it.
 */
public final class ServiceData {

    private ServiceData() {
    }

    public static JSONObject load(String service) {
        String dir = System.getProperty("playfi.stubs.data", "stubs/data");
        try {
            byte[] bytes = Files.readAllBytes(Paths.get(dir, service + ".json"));
            return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read stand-in data for " + service + " in " + dir, e);
        }
    }

    /**
     * True when text contains the query, ignoring case; an empty query matches everything.
     */
    public static boolean matches(String text, String query) {
        return query == null || query.isEmpty() || (text != null && text.toLowerCase().contains(query.toLowerCase()));
    }
}
