/*
 * Implements the dao directly on Room's runtime classes. The constructor builds one insert adapter
 * and four shared delete statements on the same database. Each write runs between beginTransaction
 * and endTransaction and marks success only after its statement returns, so a thrown error rolls
 * the work back. Each read binds a user name to a pooled RoomSQLiteQuery, copies the cursor rows
 * into model objects and closes the cursor and releases the query in a finally block. Results are
 * plain lists copied out of the cursor, not live queries.
 */
package com.solrovia.playfi.sdk.siriusxm;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solrovia.playfi.sdk.siriusxm.favorites.FavoriteEpisode;
import com.solrovia.playfi.sdk.siriusxm.favorites.FavoriteShows;
import com.solrovia.playfi.sdk.siriusxm.models.EventDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Concrete class that implements {@link SiriusXMDao}.
 */

@SuppressWarnings({"unchecked", "deprecation"})
public final class SiriusXMDaoImpl implements SiriusXMDao {
    // Every helper is built on this same database, so its statements run on the connection the
    // transactions below open; each helper is created once and reused for the life of the dao.
    public SiriusXMDaoImpl(RoomDatabase database) {
        this.database = database;
        this.eventInsertAdapter =  new EventDataSetInsertAdapter(this, database);
        this.deleteEventDataSetQuery = new DeleteEventDataSetQuery(this, database);
        this.deleteFavoriteShowsQuery = new DeleteFavoriteShowsQuery(this, database);
        this.deleteFavoriteEpisodesQuery = new DeleteFavoriteEpisodesQuery(this, database);
        this.deleteFavoriteShowEpisodeListQuery = new DeleteFavoriteShowEpisodeListQuery(this, database);
    }

    @Override
    public void insertEventDataSet(EventDataSet eventDataSet) {
        // setTransactionSuccessful is reached only when the insert returns normally.
        // endTransaction runs on every path, including after an exception.
        this.database.beginTransaction();
        try {
            // Through the adapter's nullif(?, 0), an event id of 0 is written as NULL and SQLite
            // assigns the next autoincrement id; a nonzero id that already exists makes INSERT OR
            // ABORT throw, which skips setTransactionSuccessful.
            this.eventInsertAdapter.insert(eventDataSet);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteFavoriteEpisodes() {
        // The statement is acquired before beginTransaction and passed back to the same query
        // object in finally, after endTransaction, on every path.
        SupportSQLiteStatement acquire = this.deleteFavoriteEpisodesQuery.acquire();
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteFavoriteEpisodesQuery.release(acquire);
        }
    }

    @Override
    public void deleteFavoriteShows() {
        // Same sequence as deleteFavoriteEpisodes. Without the release in finally, the shared
        // statement would stay marked in use, and later acquire calls would compile a new
        // statement each time.
        SupportSQLiteStatement acquire = this.deleteFavoriteShowsQuery.acquire();
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteFavoriteShowsQuery.release(acquire);
        }
    }

    @Override
    public void deleteEventDataSet(int eventId) {
        SupportSQLiteStatement acquire = this.deleteEventDataSetQuery.acquire();
        this.database.beginTransaction();
        // The int widens to long because SQLite binds integers as 64-bit values; for example, 42
        // binds as 42L. An id with no matching row deletes nothing and raises no error, since the
        // returned row count is ignored.
        long id = (long) eventId;
        try {
            acquire.bindLong(1, id);
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteEventDataSetQuery.release(acquire);
        }
    }

    @Override
    public List<FavoriteEpisode> getFavoriteEpisodes(String username) {
        // The pooled query is sized for one argument and must be released after use, which the
        // finally block does once the cursor is closed.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * from favorite_episode WHERE user_name = ? ", 1);
        // A null user name binds SQL NULL, and since user_name = NULL is never true in SQL, the
        // result is an empty list, not the rows that lack a user.
        if (username == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, username);
        }
        Cursor query = this.database.query(acquire);
        try {
            // Indexes are resolved by name once, before the loop, so the mapping does not depend
            // on the table's column order; a missing column throws IllegalArgumentException.
            int columnIndexOrThrow = query.getColumnIndexOrThrow("user_name");
            int columnIndexOrThrow2 = query.getColumnIndexOrThrow("episode_name");
            int columnIndexOrThrow3 = query.getColumnIndexOrThrow("episode_id");
            int columnIndexOrThrow4 = query.getColumnIndexOrThrow("episode_description");
            int columnIndexOrThrow5 = query.getColumnIndexOrThrow("episode_accesscontrol_id");
            int columnIndexOrThrow6 = query.getColumnIndexOrThrow("episode_program_id");
            int columnIndexOrThrow7 = query.getColumnIndexOrThrow("episode_base_url");
            int columnIndexOrThrow8 = query.getColumnIndexOrThrow("episode_image_url");
            int columnIndexOrThrow9 = query.getColumnIndexOrThrow("episode_is_special");
            int columnIndexOrThrow10 = query.getColumnIndexOrThrow("episode_is_now_playing");
            int columnIndexOrThrow11 = query.getColumnIndexOrThrow("episode_aired_date");
            int columnIndexOrThrow12 = query.getColumnIndexOrThrow("episode_remaining_days_to_expire");
            int columnIndexOrThrow13 = query.getColumnIndexOrThrow("episode_remaining_hrs_to_expire");
            int columnIndexOrThrow14 = query.getColumnIndexOrThrow("episode_remaining_mins_to_expire");
            int columnIndexOrThrow15 = query.getColumnIndexOrThrow("episode_channel_id");
            int columnIndexOrThrow16 = query.getColumnIndexOrThrow("episode_show_id");
            List<FavoriteEpisode> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                // The constructor receives the columns at indexes 2 to 16 as strings, flags and
                // expiry counters included; user_name is applied afterwards through setUserName.
                FavoriteEpisode favoriteEpisode = new FavoriteEpisode(query.getString(columnIndexOrThrow2), query.getString(columnIndexOrThrow3), query.getString(columnIndexOrThrow4), query.getString(columnIndexOrThrow5), query.getString(columnIndexOrThrow6), query.getString(columnIndexOrThrow7), query.getString(columnIndexOrThrow8), query.getString(columnIndexOrThrow9), query.getString(columnIndexOrThrow10), query.getString(columnIndexOrThrow11), query.getString(columnIndexOrThrow12), query.getString(columnIndexOrThrow13), query.getString(columnIndexOrThrow14), query.getString(columnIndexOrThrow15), query.getString(columnIndexOrThrow16));
                favoriteEpisode.setUserName(query.getString(columnIndexOrThrow));
                arrayList.add(favoriteEpisode);
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }

    @Override
    public List<FavoriteShows> getFavoriteShows(String username) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire(" SELECT * from favorite_show WHERE user_name = ? ", 1);
        if (username == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, username);
        }
        Cursor query = this.database.query(acquire);
        try {
            int columnIndexOrThrow = query.getColumnIndexOrThrow("user_name");
            int columnIndexOrThrow2 = query.getColumnIndexOrThrow("show_name");
            int columnIndexOrThrow3 = query.getColumnIndexOrThrow("show_id");
            int columnIndexOrThrow4 = query.getColumnIndexOrThrow("show_total_episode");
            int columnIndexOrThrow5 = query.getColumnIndexOrThrow("show_channel_id");
            int columnIndexOrThrow6 = query.getColumnIndexOrThrow("show_channel_name");
            int columnIndexOrThrow7 = query.getColumnIndexOrThrow("show_channel_description");
            int columnIndexOrThrow8 = query.getColumnIndexOrThrow("show_is_live");
            int columnIndexOrThrow9 = query.getColumnIndexOrThrow("show_is_first_run");
            List<FavoriteShows> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                // Here user_name goes into the constructor first, and the two flag columns are
                // read as integers. isNull is checked first so that a NULL flag becomes a null
                // Integer rather than whatever getInt yields.
                arrayList.add(new FavoriteShows(query.getString(columnIndexOrThrow), query.getString(columnIndexOrThrow2), query.getString(columnIndexOrThrow3), query.getString(columnIndexOrThrow4), query.getString(columnIndexOrThrow5), query.getString(columnIndexOrThrow6), query.getString(columnIndexOrThrow7), query.isNull(columnIndexOrThrow8) ? null : Integer.valueOf(query.getInt(columnIndexOrThrow8)), query.isNull(columnIndexOrThrow9) ? null : Integer.valueOf(query.getInt(columnIndexOrThrow9))));
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }

    @Override
    public void deleteFavoriteShowEpisodeList() {
        SupportSQLiteStatement acquire = this.deleteFavoriteShowEpisodeListQuery.acquire();
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteFavoriteShowEpisodeListQuery.release(acquire);
        }
    }

    @Override
    public List<EventDataSet> getEventDataSets(String username) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * from event_dataset_table WHERE user_name = ? ", 1);
        if (username == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, username);
        }
        Cursor query = this.database.query(acquire);
        try {
            int columnIndexOrThrow = query.getColumnIndexOrThrow("event_id");
            int columnIndexOrThrow2 = query.getColumnIndexOrThrow("user_name");
            int columnIndexOrThrow3 = query.getColumnIndexOrThrow("event_info_list");
            List<EventDataSet> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                // event_info_list holds the text the insert adapter serialized with EventInfoJson,
                // and parseEventList turns it back into a list; a NULL column reaches the parser
                // as null from getString.
                EventDataSet eventDataSet = new EventDataSet(query.getString(columnIndexOrThrow2), EventInfoJson.parseEventList(query.getString(columnIndexOrThrow3)));
                // The constructor call here takes only the user name and event list, so the stored
                // id is set afterwards, and callers can pass it to deleteEventDataSet.
                eventDataSet.setEventId(query.getInt(columnIndexOrThrow));
                arrayList.add(eventDataSet);
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }

    private final  RoomDatabase database;
    private final  EntityInsertionAdapter eventInsertAdapter;
    // Each statement serves exactly one delete method, which acquires it before its transaction
    // and releases it afterwards.
    private final  SharedSQLiteStatement deleteEventDataSetQuery,
                                                                deleteFavoriteEpisodesQuery,
                                                                deleteFavoriteShowsQuery,
                                                                deleteFavoriteShowEpisodeListQuery;
}
