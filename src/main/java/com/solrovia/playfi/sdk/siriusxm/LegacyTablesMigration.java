/*
 * Room migration for the version pair passed to its constructor: drops three older tables and
 * creates event_dataset_table with an autoincrement id, required user name and nullable serialized
 * event list. The IF EXISTS and IF NOT EXISTS guards let it succeed whether or not those tables
 * are already present.
 */
package com.solrovia.playfi.sdk.siriusxm;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Migration that drops the legacy tables and creates the event dataset table.
 */

final class LegacyTablesMigration extends Migration {
    LegacyTablesMigration(int startVersion, int endVersion) {
        super(startVersion,endVersion);

    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS reporting_requirements");
        database.execSQL("DROP TABLE IF EXISTS episode_consumption");
        database.execSQL("DROP TABLE IF EXISTS channel_list");
        database.execSQL("CREATE TABLE IF NOT EXISTS event_dataset_table ( event_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,  user_name TEXT NOT NULL,  event_info_list TEXT )");
    }
}
