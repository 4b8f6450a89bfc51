package com.solrovia.playfi.sdk.siriusxm;

import b.p.a.a_2;
import b.q.a.b_2;

/**
 * Migration that drops the legacy tables and creates the event dataset table.
 */

final class LegacyTablesMigration extends a_2 {
    /**
     * Version numbers are passed through unchanged, so this class serves whatever range it is
     * built with.
     */
    LegacyTablesMigration(int startVersion, int endVersion) {
        super(startVersion,endVersion);

    }

    @Override
    public void a(b_2 database) {
        // Any data in these three tables is discarded. IF EXISTS keeps the step from failing when
        // a table is absent.
        database.b("DROP TABLE IF EXISTS reporting_requirements");
        database.b("DROP TABLE IF EXISTS episode_consumption");
        database.b("DROP TABLE IF EXISTS channel_list");
        // These columns must match the insert adapter and the queries. AUTOINCREMENT keeps the ids
        // of deleted rows from being reused.
        database.b("CREATE TABLE IF NOT EXISTS event_dataset_table ( event_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,  user_name TEXT NOT NULL,  event_info_list TEXT )");
    }
}
