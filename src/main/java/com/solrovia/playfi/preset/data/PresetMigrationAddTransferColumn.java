package com.solrovia.playfi.preset.data;

/**
 * Migration to add the transfer to speaker column to the preset table.
 */
final class PresetMigrationAddTransferColumn extends androidx.room.migration.Migration {

    PresetMigrationAddTransferColumn(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
        // The default is required because SQLite rejects adding a NOT NULL column without one. The
        // column must match the one PresetDatabaseCallback checks.
        database.execSQL("ALTER TABLE preset_table ADD COLUMN transfer_to_speaker_enabled INTEGER NOT NULL DEFAULT ''");
    }
}
