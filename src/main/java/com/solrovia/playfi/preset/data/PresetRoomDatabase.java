package com.solrovia.playfi.preset.data;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;

/** Class extending RoomDatabase intended to provide access to the preset database */
public abstract class PresetRoomDatabase extends RoomDatabase {

    /**
     * Double-checked. The outer test skips locking once the database is built. The inner test
     * stops two threads that both saw null from each building a database.
     */
    private static volatile PresetRoomDatabase instance;

    public abstract PresetDao presetDao();

    static final Migration MIGRATION_1_2 = new PresetMigrationAddPlaybackColumns(1, 2);
    static final Migration MIGRATION_2_3 = new PresetMigrationAddTransferColumn(2, 3);

    /**
     * Static method used to retrieve the singleton PresetRoomDatabase.
     * @param context A context associated with this database
     * @return The PresetRoomDatabase singleton
     */
    public static PresetRoomDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (PresetRoomDatabase.class) {
                if(instance == null) {
                    // The application context is used so the singleton never holds on to an
                    // Activity passed in.
                    RoomDatabase.Builder<PresetRoomDatabase> builder = Room.databaseBuilder(context.getApplicationContext(), PresetRoomDatabase.class, "preset_database");
                    // Every schema version bump needs a migration added here. Room throws on open
                    // when no path leads from the stored version.
                    builder.addMigrations(MIGRATION_1_2, MIGRATION_2_3);
                    instance = builder.build();
                }
            }
        }
        return instance;
    }

}
