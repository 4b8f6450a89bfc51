/*
 * SharedSQLiteStatement compiles the query from createQuery once and reuses it for later calls,
 * each binding a preset type.
 */
package com.solrovia.playfi.preset.data;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * Statement that deletes the oldest {@code preset_table} record of a given preset type.
 */
class PresetDeleteOldestStatement extends SharedSQLiteStatement {

    final PresetDataAccess presetDao;

    PresetDeleteOldestStatement(PresetDataAccess presetDao, RoomDatabase db) {
        super(db);
        this.presetDao = presetDao;
    }

    @Override
    public String createQuery() {
        // The subquery finds the smallest time_created among rows of the bound type, and the outer
        // DELETE removes rows with that time; with no rows of that type, nothing is deleted.
        return  "DELETE FROM preset_table " +
                "WHERE time_created IN " +
                "(SELECT time_created FROM preset_table WHERE preset_type = ? ORDER BY time_created ASC LIMIT 1)";
    }
}
