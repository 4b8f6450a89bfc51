/*
 * Keeps two SQLite stores: search history for each user, and a cache that holds Gson-serialized
 * objects with a checksum and is keyed by URL. Each public data method opens the writable database
 * on first use, so callers need not open it first. The three cache methods run under one lock and
 * do nothing unless the Deezer singleton reports a logged-in user. The history methods take no
 * lock and instead require a non-null user id. Objects go in as JSON bytes and come back typed: a
 * DeezerDataSetType ordinal picks the matching type token.
 */
package com.solrovia.playfi.sdk.deezer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class DeezerCache {

    private final DatabaseHelper dbHelper;
    /**
     * Null until the first call that needs it; close does not reset it.
     */
    private SQLiteDatabase database;

    /**
     * The column order here fixes the cursor indexes read below: 0 is _id, 1 is the term, 2 is the
     * type.
     */
    private final String[] searchHistoryColumns = {"_id", "search_term", "search_type", "user_id"};
    /**
     * Index 1 is the URL, 2 is the checksum and 3 is the JSON blob.
     */
    private final String[] localDataColumns = {"_id", "_url", "_checksum", "_data"};

    /**
     * Guards only getChecksum, storeDataLocally and getLocallyStoredData.
     */
    private final Object lock = new Object();

    public DeezerCache(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * To get all the saved searches
     *
     * @return All search terms on which a search has been made
     */
    public List<SearchTerm> getSearchHistory(String userId) {
        // A null user id returns null rather than an empty list.
        if (userId != null) {
            List<SearchTerm> allschat = new ArrayList<>();
            if (database == null) {
                openDatabase();
            }
            Cursor cursor = database.query("search_history", searchHistoryColumns, "user_id = ? ", new String[]{userId}, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                SearchTerm term = cursorToSearchTerm(cursor);
                allschat.add(term);
                cursor.moveToNext();
            }
            // The query has no ORDER BY, so this reverses whatever order the rows came back in.
            Collections.reverse(allschat);
            cursor.close();
            return allschat;
        }
        return null;
    }

    public String getChecksum(String url) {
        synchronized (lock) {
            // When no user is logged in this skips the database and returns null.
            if (PlayFiDeezerSingleton.getInstance().isLoggedIn()) {
                if (database == null) {
                    openDatabase();
                }
                Cursor cursor = database.query("deezer_local_data", localDataColumns, "_url = ? ", new String[]{url}, null, null, null);
                cursor.moveToFirst();
                // storeDataLocally always inserts and never replaces, so several rows can share
                // one URL; the checksum comes from the first row the cursor yields.
                if (!cursor.isAfterLast()) {
                    DeezerLog.log("Deezer", " getCheckSum: ID = " + cursor.getString(0) + "  URL = " + cursor.getString(1) + " CHECKSUM = " + cursor.getString(2));
                    String checksum = cursor.getString(2);
                    cursor.close();
                    return checksum;
                }
                cursor.close();
            }
            return null;
        }
    }

    public void addSearchHistory(String term, String type, String userid) {
        // A null term or user id adds nothing; a null type is left out of the row.
        if (term != null && userid != null) {
            ContentValues values = new ContentValues();
            values.put("search_term", term);
            if (type != null) {
                values.put("search_type", type);
            }
            values.put("user_id", userid);

            if (database == null) {
                openDatabase();
            }
            Cursor cursor = database.query("search_history", searchHistoryColumns, "user_id = ? ", new String[]{userid}, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // The match ignores case. If the user already has "Adele" stored with type
                // "artist", adding "adele" with type "track" deletes the old row and inserts
                // "adele" with type "artist".
                if (cursor.getString(1).equalsIgnoreCase(term)) {
                    // A stored type overrides the type passed in; a stored null keeps the new one.
                    if (cursor.getString(2) != null) {
                        values.put("search_type", cursor.getString(2));
                    }

                    deleteSearchEntry(cursor.getLong(0));
                }
                cursor.moveToNext();
            }
            cursor.close();

            // Inserting after the delete gives the term a new, higher _id, and the table trigger
            // may then prune the oldest row across all users.
            database.insert("search_history", null, values);
        }
    }

    /**
     * Creates or upgrades the schema through DatabaseHelper when needed.
     */
    public void openDatabase() {
        database = dbHelper.getWritableDatabase();
    }

    private void deleteSearchEntry(long id) {
        // The id is a long, so it is appended to the where clause directly instead of being bound.
        database.delete("search_history", "_id" + " = " + id, null);
    }

    public void clearSearchHistory(String userid) {
        if (userid != null) {
            if (database == null) {
                openDatabase();
            }
            database.delete("search_history", "user_id = ? ", new String[]{userid});
        }
    }

    /**
     * Copies only the term; the type and user columns are not carried into the result.
     */
    private SearchTerm cursorToSearchTerm(Cursor cursor) {
        SearchTerm comment = new SearchTerm();
        comment.setTerm(cursor.getString(1));
        return comment;
    }


    /**
     * Returns 0 when no user is logged in or the database is closed. Otherwise it returns the
     * insert result, which SQLiteDatabase reports as -1 on failure.
     */
    public long storeDataLocally(String url, String checksum, Object object) {
        synchronized (lock) {
            long id = 0;
            if (PlayFiDeezerSingleton.getInstance().isLoggedIn()) {
                if (database == null) {
                    openDatabase();
                }
                if (database.isOpen()) {
                    Gson gson = new Gson();
                    ContentValues values = new ContentValues();
                    values.put("_url", url);
                    values.put("_checksum", checksum);
                    // Encodes with the platform default charset; getLocallyStoredData decodes with
                    // the same default.
                    values.put("_data", gson.toJson(object).getBytes());
                    id = database.insert("deezer_local_data", null, values);
                    DeezerLog.log("Deezer", "storeDataLocally: INSERT " + id);
                }

            }
            return id;
        }
    }

    /**
     * The ordinal must equal some DeezerDataSetType constant's ordinal. An ordinal matching none
     * of the ten branches returns null, as do no login, a closed database, no row and any parse
     * failure.
     */
    public Object getLocallyStoredData(String url, int ordinal) {
        synchronized (lock) {
            if (PlayFiDeezerSingleton.getInstance().isLoggedIn()) {
                if (database == null) {
                    openDatabase();
                }
                if (database.isOpen()) {
                    Cursor cursor = database.query("deezer_local_data", localDataColumns, "_url = ? ", new String[]{url}, null, null, null);
                    cursor.moveToFirst();
                    Object object = null;
                    if (!cursor.isAfterLast()) {

                        try {
                            byte[] data = cursor.getBlob(cursor.getColumnIndex("_data"));
                            String jsonString = new String(data);
                            DeezerLog.log("Deezer", "getLocallyStoredData: ID = " + cursor.getString(0) + "  URL = " + cursor.getString(1) + " CHECKSUM = " + cursor.getString(2)
                                    + " ordinal = " + ordinal);
                            Gson gson = new Gson();

                            // For example, passing DeezerDataSetType.ALBUM.ordinal() reaches the
                            // AlbumTypeToken branch and yields an Album.
                            if (ordinal == DeezerDataSetType.TRACKDATASET.ordinal()) {
                                object = gson.fromJson(jsonString, (new TrackDataSetTypeToken(this)).getType());

                            } else if (ordinal == DeezerDataSetType.ARTISTDATASET.ordinal()) {
                                object = gson.fromJson(jsonString, (new ArtistDataSetTypeToken(this)).getType());

                            } else if (ordinal == DeezerDataSetType.ALBUMDATASET.ordinal()) {
                                object = gson.fromJson(jsonString, (new AlbumDataSetTypeToken(this)).getType());

                            } else if (ordinal == DeezerDataSetType.FAVORITE_PLAYLIST_DATA_SET.ordinal()) {
                                object = gson.fromJson(jsonString, (new FavoritePlaylistDataSetTypeToken(this)).getType());

                            } else if (ordinal == DeezerDataSetType.PLAYLISTDATASET.ordinal()) {
                                object = gson.fromJson(jsonString, (new PlaylistDataSetTypeToken(this)).getType());

                            } else if (ordinal == DeezerDataSetType.RADIODATASET.ordinal()) {
                                object = gson.fromJson(jsonString, (new RadioDataSetTypeToken(this)).getType());

                            } else if (ordinal == DeezerDataSetType.ALBUM.ordinal()) {
                                object = gson.fromJson(jsonString, (new AlbumTypeToken(this)).getType());

                            } else if (ordinal == DeezerDataSetType.TRACK.ordinal()) {
                                object = gson.fromJson(jsonString, (new TrackTypeToken(this)).getType());

                            } else if (ordinal == DeezerDataSetType.PLAYLIST.ordinal()) {
                                object = gson.fromJson(jsonString, (new PlaylistTypeToken(this)).getType());

                            } else if (ordinal == DeezerDataSetType.ARTIST.ordinal()) {
                                object = gson.fromJson(jsonString, (new ArtistTypeToken(this)).getType());

                            }
                            // Closes here because the return skips the close below; the catch path
                            // falls through to it instead.
                            cursor.close();
                            return object;
                        } catch (Exception e) {

                            // Any exception from reading the blob or parsing the JSON is printed
                            // and swallowed, so the caller just gets null.
                            e.printStackTrace();
                        }
                    }
                    cursor.close();
                }

            }
            return null;
        }

    }

}
