package com.solrovia.playfi.preset.data;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Creates, drops, opens and validates the preset database schema.
 */
class PresetDatabaseCallback extends b.p.i_2.a_2 {

    final PresetRoomDatabase_Impl database;

    PresetDatabaseCallback(PresetRoomDatabase_Impl databaseImpl, int version) {
        super(version);
        database = databaseImpl;
    }

    @Override
    public void a(b.q.a.b_2 db) {

        // This column list must match the one checked in e(). A column added here needs a
        // migration for existing databases, or validation throws on upgrade.
        db.b(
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
        db.b("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");

        // Identity hash of the current preset schema
        String hash = "1e84d654650ae625f53b59f94f4eb691";
        // INSERT OR REPLACE on the fixed id 42 keeps exactly one hash row, even when creation runs
        // on a table that already has one. The hash has to change whenever the schema does.
        db.b("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"" + hash + "\")");
    }

    @Override
    public void b(b.q.a.b_2 db) {
        db.b("DROP TABLE IF EXISTS `preset_table`");
    }

    @Override
    protected void c(b.q.a.b_2 db) {
        // Skipped when database.g is null; otherwise each element's a(db) is called in list order.
        if (database.g != null) {
            final int size = database.g.size();

            for (int i = 0; i < size; ++i) {
                ((b.p.g_2.b_2) database.g.get(i)).a(db);
            }
        }
    }

    @Override
    public void d(b.q.a.b_2 db) {
        // database.a is assigned before database.a(db) runs, and both happen before any element of
        // database.g sees b(db).
        database.a = db;
        database.a(db);
        if (database.g != null) {
            final int size = database.g.size();

            for (int i = 0; i < size; ++i) {
                ((b.p.g_2.b_2) database.g.get(i)).b(db);
            }
        }
    }

    @Override
    protected void e(b.q.a.b_2 db) {
        // Capacity 20 matches the 20 columns. Each entry gives the column name, declared type, NOT
        // NULL flag and primary key position. Here 1 marks time_created as the only key column,
        // and 0 means a column is not part of the key.
        final HashMap<String, b.p.b.a_2.a_3> hashMap = new HashMap<>(20);
        hashMap.put("time_created", new b.p.b.a_2.a_3("time_created", "INTEGER", true, 1));
        hashMap.put("audio_content_source_description", new b.p.b.a_2.a_3("audio_content_source_description", "TEXT", true, 0));
        hashMap.put("preset_name", new b.p.b.a_2.a_3("preset_name", "TEXT", true, 0));
        hashMap.put("preset_art_url", new b.p.b.a_2.a_3("preset_art_url", "TEXT", true, 0));
        hashMap.put("preset_container", new b.p.b.a_2.a_3("preset_container", "TEXT", true, 0));
        hashMap.put("preset_path", new b.p.b.a_2.a_3("preset_path", "TEXT", true, 0));
        hashMap.put("preset_extra_data", new b.p.b.a_2.a_3("preset_extra_data", "TEXT", true, 0));
        hashMap.put("preset_audio_quality", new b.p.b.a_2.a_3("preset_audio_quality", "TEXT", true, 0));
        hashMap.put("username", new b.p.b.a_2.a_3("username", "TEXT", true, 0));
        hashMap.put("device_ids", new b.p.b.a_2.a_3("device_ids", "TEXT", true, 0));
        hashMap.put("device_volumes", new b.p.b.a_2.a_3("device_volumes", "TEXT", true, 0));
        hashMap.put("device_volume_override_enabled", new b.p.b.a_2.a_3("device_volume_override_enabled", "TEXT", true, 0));
        hashMap.put("critical_listening_enabled", new b.p.b.a_2.a_3("critical_listening_enabled", "INTEGER", true, 0));
        hashMap.put("shuffle_available", new b.p.b.a_2.a_3("shuffle_available", "INTEGER", true, 0));
        hashMap.put("shuffle_enabled", new b.p.b.a_2.a_3("shuffle_enabled", "INTEGER", true, 0));
        hashMap.put("repeat_mode_available", new b.p.b.a_2.a_3("repeat_mode_available", "INTEGER", true, 0));
        hashMap.put("repeat_mode", new b.p.b.a_2.a_3("repeat_mode", "INTEGER", true, 0));
        hashMap.put("sort_position", new b.p.b.a_2.a_3("sort_position", "INTEGER", true, 0));
        hashMap.put("preset_type", new b.p.b.a_2.a_3("preset_type", "INTEGER", true, 0));
        hashMap.put("transfer_to_speaker_enabled", new b.p.b.a_2.a_3("transfer_to_speaker_enabled", "INTEGER", true, 0));
        // Both sets are empty, so the table is expected to have no foreign keys and no indices.
        final HashSet<b.p.b.a_2.b_2> hashSet0 = new HashSet<>(0);
        final HashSet<b.p.b.a_2.d_2> hashSet1 = new HashSet<>(0);
        final b.p.b.a_2 info = new b.p.b.a_2("preset_table", hashMap, hashSet0, hashSet1);
        final b.p.b.a_2 info2 = b.p.b.a_2.a(db, "preset_table");
        // Any difference between the expected and actual table info throws and aborts the open.
        // The message lists both so the mismatch can be seen.
        if (!info.equals(info2)) {
            throw new IllegalStateException("Migration didn't properly handle preset_table(com.solrovia.playfi.preset.data.Preset).\n Expected:\n" + info + "\n" + " Found:\n" + info2);
        }
    }
}
