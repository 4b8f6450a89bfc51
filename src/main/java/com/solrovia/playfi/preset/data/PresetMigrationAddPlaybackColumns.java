package com.solrovia.playfi.preset.data;

/**
 * Migration to add playback columns to the preset table.
 */
final class PresetMigrationAddPlaybackColumns extends b.p.a.a_2 {

    PresetMigrationAddPlaybackColumns(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void a(b.q.a.b_2 database) {
        // SQLite only accepts a NOT NULL column added by ALTER TABLE if it has a non-null default.
        // These columns must also match those built and checked by PresetDatabaseCallback.
        database.b("ALTER TABLE preset_table ADD COLUMN preset_audio_quality TEXT NOT NULL DEFAULT ''");
        database.b("ALTER TABLE preset_table ADD COLUMN shuffle_available INTEGER NOT NULL DEFAULT ''");
        database.b("ALTER TABLE preset_table ADD COLUMN repeat_mode_available INTEGER NOT NULL DEFAULT ''");
    }
}
