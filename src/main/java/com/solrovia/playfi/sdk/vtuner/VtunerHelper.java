/*
 * Keeps episode positions in an in-memory map mirrored in private preferences. initialize loads
 * every integer entry, and savePosition writes each new value to both places. initialize must run
 * before savePosition, because preferences stays null until then.
 */
package com.solrovia.playfi.sdk.vtuner;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the playback position of each podcast episode, by episode id, in the
 * "VtunerEpisodePositions" preferences.
 */
class VtunerHelper {

    private final Context context;
    private SharedPreferences preferences;
    private final HashMap<String, Integer> positions = new HashMap<>();

    VtunerHelper(Context context) {
        this.context = context;
    }

    /**
     * Reads the stored positions into memory.
     */
    void initialize() {
        preferences = context.getSharedPreferences("VtunerEpisodePositions", Context.MODE_PRIVATE);
        // Clearing first makes a second initialize reload the entries rather than merge them.
        positions.clear();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // Entries of any other type in the file are skipped.
            if (entry.getValue() instanceof Integer) {
                positions.put(entry.getKey(), (Integer) entry.getValue());
            }
        }
    }

    HashMap<String, Integer> getPositions() {
        return positions;
    }

    boolean savePosition(String episodeId, int position) {
        if (episodeId == null) {
            // A null id is refused before the map or the file is touched.
            return false;
        }
        positions.put(episodeId, position);
        // commit writes at once and returns whether it succeeded. The map already holds the new
        // value either way.
        return preferences.edit().putInt(episodeId, position).commit();
    }
}
