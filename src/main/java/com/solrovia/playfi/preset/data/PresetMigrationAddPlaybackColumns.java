/*
 * Brings an existing preset_table up to the given end version by adding three NOT NULL columns;
 * SQLite needs a default for each, and rows already present take it.
 */
package com.solrovia.playfi.preset.data;

/**
 * Migration to add playback columns to the preset table.
 */
final class PresetMigrationAddPlaybackColumns extends androidx.room.migration.Migration {

    PresetMigrationAddPlaybackColumns(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE preset_table ADD COLUMN preset_audio_quality TEXT NOT NULL DEFAULT ''");
        database.execSQL("ALTER TABLE preset_table ADD COLUMN shuffle_available INTEGER NOT NULL DEFAULT ''");
        database.execSQL("ALTER TABLE preset_table ADD COLUMN repeat_mode_available INTEGER NOT NULL DEFAULT ''");
    }
}
