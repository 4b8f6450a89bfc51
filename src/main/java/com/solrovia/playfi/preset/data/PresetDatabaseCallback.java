/*
 * Builds and checks the SQLite schema for the preset store as the delegate that RoomOpenHelper
 * calls while opening the database. createAllTables makes preset_table and room_master_table and
 * records the schema identity hash, while dropAllTables removes only preset_table. onCreate and
 * onOpen forward to every callback registered on the shared database object, and onOpen first
 * hands the connection to that object. validateMigration describes the expected preset_table,
 * reads the real one from the connection and throws when they differ, so it must agree with the
 * CREATE statement column for column.
 */
package com.solrovia.playfi.preset.data;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Creates, drops, opens and validates the preset database schema.
 */
class PresetDatabaseCallback extends androidx.room.RoomOpenHelper.Delegate {

    /**
     * Generated database that owns the registered callbacks list and receives the opened
     * connection; it is set once in the constructor and read by each hook.
     */
    final PresetRoomDatabase_Impl database;

    /**
     * The version goes to the Delegate superclass, and the database reference is kept for the
     * create and open hooks.
     */
    PresetDatabaseCallback(PresetRoomDatabase_Impl databaseImpl, int version) {
        super(version);
        database = databaseImpl;
    }

    @Override
    public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase db) {

        // This column list must match the one checked in validateMigration(). A column added here needs a
        // migration for existing databases, or validation throws on upgrade.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS `preset_table` (" +
                        "`time_created` INTEGER NOT NULL, " +
                        "`audio_content_source_description` TEXT NOT NULL, " +
                        "`preset_name` TEXT NOT NULL, " +
                        "`preset_art_url` TEXT NOT NULL, " +
                        "`preset_container` TEXT NOT NULL, " +
                        "`preset_path` TEXT NOT NULL, " +
                        "`preset_extra_data` TEXT NOT NULL, " +
                        "`preset_audio_quality` TEXT NOT NULL, " +
                        "`username` TEXT NOT NULL, " +
                        "`device_ids` TEXT NOT NULL, " +
                        "`device_volumes` TEXT NOT NULL, " +
                        "`device_volume_override_enabled` TEXT NOT NULL, " +
                        "`critical_listening_enabled` INTEGER NOT NULL, " +
                        "`shuffle_available` INTEGER NOT NULL, " +
                        "`shuffle_enabled` INTEGER NOT NULL, " +
                        "`repeat_mode_available` INTEGER NOT NULL, " +
                        "`repeat_mode` INTEGER NOT NULL, " +
                        "`sort_position` INTEGER NOT NULL, " +
                        "`preset_type` INTEGER NOT NULL, " +
                        "`transfer_to_speaker_enabled` INTEGER NOT NULL, " +
                        "PRIMARY KEY(`time_created`))");

        // Creates the master table that holds the schema identity hash
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");

        // Identity hash of the current preset schema
        String hash = "1e84d654650ae625f53b59f94f4eb691";
        // The fixed id 42 makes INSERT OR REPLACE overwrite that hash row on each run instead of
        // adding another, so repeated runs leave one row for that id.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"" + hash + "\")");
    }

    /**
     * Only the preset table is dropped; room_master_table and its hash row stay in place.
     */
    @Override
    public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `preset_table`");
    }

    @Override
    protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // Skipped when there are no callbacks; otherwise each one's onCreate(db) is called in list order.
        if (database.callbacks() != null) {
            final int size = database.callbacks().size();

            // Each element is cast to RoomDatabase.Callback, so a list holding any other type
            // throws ClassCastException here.
            for (int i = 0; i < size; ++i) {
                ((androidx.room.RoomDatabase.Callback) database.callbacks().get(i)).onCreate(db);
            }
        }
    }

    @Override
    public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // The database is assigned and its invalidation tracker started before any callback sees
        // onOpen(db).
        database.onOpened(db);
        // Same forwarding as onCreate, but each callback receives onOpen(db), and nothing is
        // forwarded when callbacks() returns null.
        if (database.callbacks() != null) {
            final int size = database.callbacks().size();

            for (int i = 0; i < size; ++i) {
                ((androidx.room.RoomDatabase.Callback) database.callbacks().get(i)).onOpen(db);
            }
        }
    }

    /**
     * Compares an in-code description of preset_table with the one SQLite reports for the open
     * connection; the exception message lists the expected layout and then the found one.
     */
    @Override
    protected void validateMigration(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // The initial capacity of 20 equals the number of columns added below.
        final HashMap<String, androidx.room.util.TableInfo.Column> hashMap = new HashMap<>(20);
        // The last argument is the primary-key position: 1 for time_created, the sole key column,
        // and 0 for every column outside the key; true marks NOT NULL, matching the CREATE
        // statement.
        hashMap.put("time_created", new androidx.room.util.TableInfo.Column("time_created", "INTEGER", true, 1));
        hashMap.put("audio_content_source_description", new androidx.room.util.TableInfo.Column("audio_content_source_description", "TEXT", true, 0));
        hashMap.put("preset_name", new androidx.room.util.TableInfo.Column("preset_name", "TEXT", true, 0));
        hashMap.put("preset_art_url", new androidx.room.util.TableInfo.Column("preset_art_url", "TEXT", true, 0));
        hashMap.put("preset_container", new androidx.room.util.TableInfo.Column("preset_container", "TEXT", true, 0));
        hashMap.put("preset_path", new androidx.room.util.TableInfo.Column("preset_path", "TEXT", true, 0));
        hashMap.put("preset_extra_data", new androidx.room.util.TableInfo.Column("preset_extra_data", "TEXT", true, 0));
        hashMap.put("preset_audio_quality", new androidx.room.util.TableInfo.Column("preset_audio_quality", "TEXT", true, 0));
        hashMap.put("username", new androidx.room.util.TableInfo.Column("username", "TEXT", true, 0));
        hashMap.put("device_ids", new androidx.room.util.TableInfo.Column("device_ids", "TEXT", true, 0));
        hashMap.put("device_volumes", new androidx.room.util.TableInfo.Column("device_volumes", "TEXT", true, 0));
        hashMap.put("device_volume_override_enabled", new androidx.room.util.TableInfo.Column("device_volume_override_enabled", "TEXT", true, 0));
        hashMap.put("critical_listening_enabled", new androidx.room.util.TableInfo.Column("critical_listening_enabled", "INTEGER", true, 0));
        hashMap.put("shuffle_available", new androidx.room.util.TableInfo.Column("shuffle_available", "INTEGER", true, 0));
        hashMap.put("shuffle_enabled", new androidx.room.util.TableInfo.Column("shuffle_enabled", "INTEGER", true, 0));
        hashMap.put("repeat_mode_available", new androidx.room.util.TableInfo.Column("repeat_mode_available", "INTEGER", true, 0));
        hashMap.put("repeat_mode", new androidx.room.util.TableInfo.Column("repeat_mode", "INTEGER", true, 0));
        hashMap.put("sort_position", new androidx.room.util.TableInfo.Column("sort_position", "INTEGER", true, 0));
        hashMap.put("preset_type", new androidx.room.util.TableInfo.Column("preset_type", "INTEGER", true, 0));
        hashMap.put("transfer_to_speaker_enabled", new androidx.room.util.TableInfo.Column("transfer_to_speaker_enabled", "INTEGER", true, 0));
        // The expected table declares no foreign keys and no indices, matching the CREATE
        // statement, which defines neither.
        final HashSet<androidx.room.util.TableInfo.ForeignKey> hashSet0 = new HashSet<>(0);
        final HashSet<androidx.room.util.TableInfo.Index> hashSet1 = new HashSet<>(0);
        final androidx.room.util.TableInfo info = new androidx.room.util.TableInfo("preset_table", hashMap, hashSet0, hashSet1);
        // Reads the live table's columns, foreign keys and indices from the given connection.
        final androidx.room.util.TableInfo info2 = androidx.room.util.TableInfo.read(db, "preset_table");
        // Equality covers the table name and its column set, so a missing, extra or differently
        // declared column makes the check throw.
        if (!info.equals(info2)) {
            throw new IllegalStateException("Migration didn't properly handle preset_table(com.solrovia.playfi.preset.data.Preset).\n Expected:\n" + info + "\n" + " Found:\n" + info2);
        }
    }
}
