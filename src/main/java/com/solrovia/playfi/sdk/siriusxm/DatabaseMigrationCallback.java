/*
 * Supplies the open-helper delegate that creates, drops, opens and checks the SQLite schema behind
 * SiriusXMRoomDatabase_Impl. createAllTables and validateMigration describe the same four tables:
 * event_dataset_table, favorite_episode, favorite_show_episode_list and favorite_show. One
 * describes them as SQL and the other as expected TableInfo objects, so the two must be changed
 * together, column by column. onCreate and onOpen pass the open database on to the callback list
 * held by the owning database, and onOpen first hands it to database.onOpened. dropAllTables
 * removes only the four data tables and leaves room_master_table in place.
 */
package com.solrovia.playfi.sdk.siriusxm;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Each hook reaches the owning database through the single field set in the constructor, and keeps
 * no other state of its own.
 */
class DatabaseMigrationCallback extends androidx.room.RoomOpenHelper.Delegate {

    /**
     * Supplies callbacks() for onCreate and onOpen, and onOpened for onOpen.
     */
    final SiriusXMRoomDatabase_Impl database;

    /**
     * The int is passed unchanged to the Delegate superclass constructor, which reads it; this
     * class never reads it.
     */
    DatabaseMigrationCallback(SiriusXMRoomDatabase_Impl database, int i) {
        super(i);
        this.database = database;
    }
    
    /**
     * Every table is created with IF NOT EXISTS, so running this on a database that already has
     * them adds nothing. Any column change here must be mirrored in the expected columns in
     * validateMigration, or validateMigration throws.
     */
    @Override
    public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // event_id is an INTEGER PRIMARY KEY with AUTOINCREMENT, so SQLite assigns it when an
        // insert leaves it out. It is the only integer key among the four tables, and
        // validateMigration expects it as INTEGER, not null, at key position 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS `event_dataset_table` (`event_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_name` TEXT NOT NULL, `event_info_list` TEXT)");
        // episode_accesscontrol_id is nullable here but NOT NULL in favorite_show_episode_list.
        // validateMigration checks each table against its own statement.
        db.execSQL("CREATE TABLE IF NOT EXISTS `favorite_episode` (`user_name` TEXT NOT NULL, `episode_name` TEXT NOT NULL, `episode_id` TEXT NOT NULL, `episode_description` TEXT NOT NULL, `episode_accesscontrol_id` TEXT, `episode_program_id` TEXT NOT NULL, `episode_base_url` TEXT NOT NULL, `episode_image_url` TEXT NOT NULL, `episode_is_special` TEXT NOT NULL, `episode_is_now_playing` TEXT NOT NULL, `episode_aired_date` TEXT NOT NULL, `episode_remaining_days_to_expire` TEXT, `episode_remaining_hrs_to_expire` TEXT NOT NULL, `episode_remaining_mins_to_expire` TEXT NOT NULL, `episode_channel_id` TEXT, `episode_show_id` TEXT, PRIMARY KEY(`episode_id`))");
        // episode_id is the sole primary key, so this table holds at most one row per episode id.
        // It has no user_name column, unlike favorite_episode.
        db.execSQL("CREATE TABLE IF NOT EXISTS `favorite_show_episode_list` (`episode_show_id` TEXT NOT NULL, `episode_name` TEXT NOT NULL, `episode_id` TEXT NOT NULL, `episode_description` TEXT NOT NULL, `episode_accesscontrol_id` TEXT NOT NULL, `episode_program_id` TEXT NOT NULL, `episode_base_url` TEXT NOT NULL, `episode_image_url` TEXT NOT NULL, `episode_is_special` TEXT NOT NULL, `episode_is_now_playing` TEXT NOT NULL, `episode_channel_id` TEXT, `episode_aired_date` TEXT, `episode_remaining_days_to_expire` TEXT, `episode_remaining_hrs_to_expire` TEXT, `episode_remaining_mins_to_expire` TEXT, PRIMARY KEY(`episode_id`))");
        // The key is show_id alone. show_is_live and show_is_first_run are the only INTEGER
        // columns here, and validateMigration must list them as INTEGER, not TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS `favorite_show` (`user_name` TEXT NOT NULL, `show_name` TEXT NOT NULL, `show_id` TEXT NOT NULL, `show_total_episode` TEXT NOT NULL, `show_channel_id` TEXT NOT NULL, `show_channel_name` TEXT NOT NULL, `show_channel_description` TEXT NOT NULL, `show_is_live` INTEGER NOT NULL, `show_is_first_run` INTEGER NOT NULL, PRIMARY KEY(`show_id`))");
        // The table is created here rather than with the data tables, and dropAllTables does not
        // remove it.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row at id 42, so running createAllTables again
        // overwrites the stored identity_hash instead of adding a second row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"17d4de49d766e36016cb1b211cf656b5\")");
    }

    /**
     * No table here declares foreign keys, so the drops can run in any order. IF EXISTS lets the
     * method run on a database where some or all of these tables are already gone.
     */
    @Override
    public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `event_dataset_table`");
        db.execSQL("DROP TABLE IF EXISTS `favorite_episode`");
        db.execSQL("DROP TABLE IF EXISTS `favorite_show_episode_list`");
        db.execSQL("DROP TABLE IF EXISTS `favorite_show`");
    }

    /**
     * Hands db to each of the database's callbacks in list order. A null list means nothing runs. The
     * size is read once, so entries added during the loop are skipped.
     */
    @Override
    protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase db) {
        if (database.callbacks() != null) {
            for (int i = 0, size = database.callbacks().size(); i < size; i++) {
                (database.callbacks().get(i)).onCreate(db);
            }
        }
    }

    /**
     * onOpened runs even when callbacks() returns null; only the forwarding loop is skipped.
     */
    @Override
    public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // The database is set and its invalidation tracker started before the callbacks run, so
        // they can already read it.
        database.onOpened(db);
        if (database.callbacks() != null) {
            for (int i = 0, size = database.callbacks().size(); i < size; i++) {
                (database.callbacks().get(i)).onOpen(db);
            }
        }
    }

    /**
     * Checks the four tables in order and throws IllegalStateException at the first one whose live
     * schema differs from the expected one, so later tables are not checked in that case. Each
     * Column is given a name, a declared type, a not-null flag and a primary key position, where 0
     * means the column is not part of the key. For example, event_id maps to INTEGER, true and 1,
     * which matches INTEGER PRIMARY KEY ... NOT NULL in createAllTables.
     */
    @Override
    protected void validateMigration(androidx.sqlite.db.SupportSQLiteDatabase db) {

        // The initial capacity of 3 is only a sizing hint that matches the three columns. Extra or
        // missing entries, not the capacity, are what make the comparison fail.
        final HashMap<String, androidx.room.util.TableInfo.Column> expectedEventDataset = new HashMap<>(3);
        expectedEventDataset.put("event_id", new androidx.room.util.TableInfo.Column("event_id", "INTEGER", true, 1));
        expectedEventDataset.put("user_name", new androidx.room.util.TableInfo.Column("user_name", "TEXT", true, 0));
        expectedEventDataset.put("event_info_list", new androidx.room.util.TableInfo.Column("event_info_list", "TEXT", false, 0));

        // An empty set means the table is expected to declare no foreign keys.
        final HashSet<androidx.room.util.TableInfo.ForeignKey> expectedEventDatasetForeignKeys = new HashSet<>(0);

        final HashSet<androidx.room.util.TableInfo.Index> expectedEventDatasetIndices = new HashSet<>(0);
        final androidx.room.util.TableInfo expectedEventDataset_1 = new androidx.room.util.TableInfo("event_dataset_table", expectedEventDataset, expectedEventDatasetForeignKeys, expectedEventDatasetIndices);
        // Reads the schema the database actually has now, so this check sees the result of
        // whatever migration or create step ran before it.
        final androidx.room.util.TableInfo foundEventDataset = androidx.room.util.TableInfo.read(db, "event_dataset_table");
        // The message prints both TableInfo objects, so a mismatching column can be spotted by
        // comparing the Expected and Found blocks.
        if (!expectedEventDataset_1.equals(foundEventDataset)) {
            throw new IllegalStateException("Migration didn't properly handle event_dataset_table(com.solrovia.playfi.sdk.siriusxm.models.EventDataSet).\n"
                    + " Expected:\n" + expectedEventDataset_1 + "\n"
                    + " Found:\n" + foundEventDataset);
        }

        // Sixteen columns, one for each column in the favorite_episode CREATE statement.
        final HashMap<String, androidx.room.util.TableInfo.Column> expectedFavoriteEpisode = new HashMap<>(16);
        expectedFavoriteEpisode.put("user_name", new androidx.room.util.TableInfo.Column("user_name", "TEXT", true, 0));
        expectedFavoriteEpisode.put("episode_name", new androidx.room.util.TableInfo.Column("episode_name", "TEXT", true, 0));
        expectedFavoriteEpisode.put("episode_id", new androidx.room.util.TableInfo.Column("episode_id", "TEXT", true, 1));
        expectedFavoriteEpisode.put("episode_description", new androidx.room.util.TableInfo.Column("episode_description", "TEXT", true, 0));
        // false matches the nullable episode_accesscontrol_id in favorite_episode. If this were
        // set to true, the check would fail against the table that createAllTables builds.
        expectedFavoriteEpisode.put("episode_accesscontrol_id", new androidx.room.util.TableInfo.Column("episode_accesscontrol_id", "TEXT", false, 0));
        expectedFavoriteEpisode.put("episode_program_id", new androidx.room.util.TableInfo.Column("episode_program_id", "TEXT", true, 0));
        expectedFavoriteEpisode.put("episode_base_url", new androidx.room.util.TableInfo.Column("episode_base_url", "TEXT", true, 0));
        expectedFavoriteEpisode.put("episode_image_url", new androidx.room.util.TableInfo.Column("episode_image_url", "TEXT", true, 0));
        expectedFavoriteEpisode.put("episode_is_special", new androidx.room.util.TableInfo.Column("episode_is_special", "TEXT", true, 0));
        expectedFavoriteEpisode.put("episode_is_now_playing", new androidx.room.util.TableInfo.Column("episode_is_now_playing", "TEXT", true, 0));
        expectedFavoriteEpisode.put("episode_aired_date", new androidx.room.util.TableInfo.Column("episode_aired_date", "TEXT", true, 0));
        // Only the days column is nullable. The hrs and mins columns below are NOT NULL in this
        // table, and all three must keep these flags to match the SQL.
        expectedFavoriteEpisode.put("episode_remaining_days_to_expire", new androidx.room.util.TableInfo.Column("episode_remaining_days_to_expire", "TEXT", false, 0));
        expectedFavoriteEpisode.put("episode_remaining_hrs_to_expire", new androidx.room.util.TableInfo.Column("episode_remaining_hrs_to_expire", "TEXT", true, 0));
        expectedFavoriteEpisode.put("episode_remaining_mins_to_expire", new androidx.room.util.TableInfo.Column("episode_remaining_mins_to_expire", "TEXT", true, 0));
        expectedFavoriteEpisode.put("episode_channel_id", new androidx.room.util.TableInfo.Column("episode_channel_id", "TEXT", false, 0));
        expectedFavoriteEpisode.put("episode_show_id", new androidx.room.util.TableInfo.Column("episode_show_id", "TEXT", false, 0));
        
        final HashSet<androidx.room.util.TableInfo.ForeignKey> expectedFavoriteEpisodeForeignKeys = new HashSet<>(0);

        final HashSet<androidx.room.util.TableInfo.Index> expectedFavoriteEpisodeIndices = new HashSet<>(0);

        final androidx.room.util.TableInfo expectedFavoriteEpisode_1 = new androidx.room.util.TableInfo("favorite_episode", expectedFavoriteEpisode, expectedFavoriteEpisodeForeignKeys, expectedFavoriteEpisodeIndices);

        final androidx.room.util.TableInfo foundFavoriteEpisode = androidx.room.util.TableInfo.read(db, "favorite_episode");

        if (!expectedFavoriteEpisode_1.equals(foundFavoriteEpisode)) {
            throw new IllegalStateException("Migration didn't properly handle favorite_episode(com.solrovia.playfi.sdk.siriusxm.favorites.FavoriteEpisodes).\n"
                    + " Expected:\n" + expectedFavoriteEpisode_1 + "\n"
                    + " Found:\n" + foundFavoriteEpisode);
        }

        // Fifteen columns: the same episode fields as favorite_episode minus user_name, with
        // episode_show_id first and several columns differing in nullability.
        final HashMap<String, androidx.room.util.TableInfo.Column> expectedFavoriteShowEpisode = new HashMap<>(15);
        expectedFavoriteShowEpisode.put("episode_show_id", new androidx.room.util.TableInfo.Column("episode_show_id", "TEXT", true, 0));
        expectedFavoriteShowEpisode.put("episode_name", new androidx.room.util.TableInfo.Column("episode_name", "TEXT", true, 0));
        expectedFavoriteShowEpisode.put("episode_id", new androidx.room.util.TableInfo.Column("episode_id", "TEXT", true, 1));
        expectedFavoriteShowEpisode.put("episode_description", new androidx.room.util.TableInfo.Column("episode_description", "TEXT", true, 0));
        expectedFavoriteShowEpisode.put("episode_accesscontrol_id", new androidx.room.util.TableInfo.Column("episode_accesscontrol_id", "TEXT", true, 0));
        expectedFavoriteShowEpisode.put("episode_program_id", new androidx.room.util.TableInfo.Column("episode_program_id", "TEXT", true, 0));
        expectedFavoriteShowEpisode.put("episode_base_url", new androidx.room.util.TableInfo.Column("episode_base_url", "TEXT", true, 0));
        expectedFavoriteShowEpisode.put("episode_image_url", new androidx.room.util.TableInfo.Column("episode_image_url", "TEXT", true, 0));
        expectedFavoriteShowEpisode.put("episode_is_special", new androidx.room.util.TableInfo.Column("episode_is_special", "TEXT", true, 0));
        expectedFavoriteShowEpisode.put("episode_is_now_playing", new androidx.room.util.TableInfo.Column("episode_is_now_playing", "TEXT", true, 0));
        expectedFavoriteShowEpisode.put("episode_channel_id", new androidx.room.util.TableInfo.Column("episode_channel_id", "TEXT", false, 0));
        // episode_aired_date is nullable here but NOT NULL in favorite_episode, so the two maps
        // cannot be copied from each other unchanged.
        expectedFavoriteShowEpisode.put("episode_aired_date", new androidx.room.util.TableInfo.Column("episode_aired_date", "TEXT", false, 0));
        expectedFavoriteShowEpisode.put("episode_remaining_days_to_expire", new androidx.room.util.TableInfo.Column("episode_remaining_days_to_expire", "TEXT", false, 0));
        // All three expiry columns are nullable in this table, unlike favorite_episode, where only
        // the days column is.
        expectedFavoriteShowEpisode.put("episode_remaining_hrs_to_expire", new androidx.room.util.TableInfo.Column("episode_remaining_hrs_to_expire", "TEXT", false, 0));
        expectedFavoriteShowEpisode.put("episode_remaining_mins_to_expire", new androidx.room.util.TableInfo.Column("episode_remaining_mins_to_expire", "TEXT", false, 0));

        final HashSet<androidx.room.util.TableInfo.ForeignKey> expectedFavoriteShowEpisodeForeignKeys = new HashSet<>(0);

        final HashSet<androidx.room.util.TableInfo.Index> expectedFavoriteShowEpisodeIndices = new HashSet<>(0);

        final androidx.room.util.TableInfo expectedFavoriteShowEpisode_1 = new androidx.room.util.TableInfo("favorite_show_episode_list", expectedFavoriteShowEpisode, expectedFavoriteShowEpisodeForeignKeys, expectedFavoriteShowEpisodeIndices);

        final androidx.room.util.TableInfo foundFavoriteShowEpisode = androidx.room.util.TableInfo.read(db, "favorite_show_episode_list");

        if (!expectedFavoriteShowEpisode_1.equals(foundFavoriteShowEpisode)) {
            throw new IllegalStateException("Migration didn't properly handle favorite_show_episode_list(com.solrovia.playfi.sdk.siriusxm.favorites.FavoriteShowEpisodeList).\n"
                    + " Expected:\n" + expectedFavoriteShowEpisode_1 + "\n"
                    + " Found:\n" + foundFavoriteShowEpisode);
        }

        // Nine columns. show_id is the only key column, at position 1.
        final HashMap<String, androidx.room.util.TableInfo.Column> expectedFavoriteShow = new HashMap<>(9);
        expectedFavoriteShow.put("user_name", new androidx.room.util.TableInfo.Column("user_name", "TEXT", true, 0));
        expectedFavoriteShow.put("show_name", new androidx.room.util.TableInfo.Column("show_name", "TEXT", true, 0));
        expectedFavoriteShow.put("show_id", new androidx.room.util.TableInfo.Column("show_id", "TEXT", true, 1));
        expectedFavoriteShow.put("show_total_episode", new androidx.room.util.TableInfo.Column("show_total_episode", "TEXT", true, 0));
        expectedFavoriteShow.put("show_channel_id", new androidx.room.util.TableInfo.Column("show_channel_id", "TEXT", true, 0));
        expectedFavoriteShow.put("show_channel_name", new androidx.room.util.TableInfo.Column("show_channel_name", "TEXT", true, 0));
        expectedFavoriteShow.put("show_channel_description", new androidx.room.util.TableInfo.Column("show_channel_description", "TEXT", true, 0));
        // The declared type string INTEGER must match the SQL exactly, so changing the CREATE
        // statement to another type such as BOOLEAN would fail this check.
        expectedFavoriteShow.put("show_is_live", new androidx.room.util.TableInfo.Column("show_is_live", "INTEGER", true, 0));
        expectedFavoriteShow.put("show_is_first_run", new androidx.room.util.TableInfo.Column("show_is_first_run", "INTEGER", true, 0));

        final HashSet<androidx.room.util.TableInfo.ForeignKey> expectedFavoriteShowForeignKeys = new HashSet<>(0);

        final HashSet<androidx.room.util.TableInfo.Index> expectedFavoriteShowIndices = new HashSet<>(0);

        final androidx.room.util.TableInfo expectedFavoriteShow_1 = new androidx.room.util.TableInfo("favorite_show", expectedFavoriteShow, expectedFavoriteShowForeignKeys, expectedFavoriteShowIndices);

        final androidx.room.util.TableInfo foundFavoriteShow = androidx.room.util.TableInfo.read(db, "favorite_show");

        // This is the last check. If all four tables match, the method returns normally and no
        // exception is thrown.
        if (!expectedFavoriteShow_1.equals(foundFavoriteShow)) {
            throw new IllegalStateException("Migration didn't properly handle favorite_show(com.solrovia.playfi.sdk.siriusxm.favorites.FavoriteShows).\n"
                    + " Expected:\n" + expectedFavoriteShow_1 + "\n"
                    + " Found:\n" + foundFavoriteShow);
        }
    }
}
