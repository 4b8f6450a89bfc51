package com.solrovia.playfi.preset.data;

/**
 * Migration to add the transfer to speaker column to the preset table.
 */
final class PresetMigrationAddTransferColumn extends b.p.a.a_2 {

    PresetMigrationAddTransferColumn(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void a(b.q.a.b_2 database) {
        // The default is required because SQLite rejects adding a NOT NULL column without one. The
        // column must match the one PresetDatabaseCallback checks.
        database.b("ALTER TABLE preset_table ADD COLUMN transfer_to_speaker_enabled INTEGER NOT NULL DEFAULT ''");
    }
}
