/*
 * Serves the media authority from one in-memory SQLite database: audio, genres, playlists and
 * playlist members are tables, while albums, artists and playlist_audio are views over the audio
 * rows, so they need no upkeep when songs are added. Each ContentResolver call maps its URI to a
 * code, picks a table or view, and ANDs any id from the path onto the caller's selection.
 */
package com.solrovia.playfi.stubs.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * Stands in for Android's media provider (authority "media") in Robolectric tests: the audio
 * files, their albums, artists and genres, and the playlists with their members, in an in-memory
 * SQLite database with MediaStore's column names. The albums and artists are derived from the
 * audio rows. Tests fill it through {@link #addSong} (or ContentResolver inserts) after
 * {@link #install()}.
 */
public class StandInMediaStore extends ContentProvider {

    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int ALBUMS = 3;
    private static final int ARTISTS = 4;
    private static final int GENRES = 5;
    private static final int GENRE_MEMBERS = 6;
    private static final int PLAYLISTS = 7;
    private static final int PLAYLIST_ID = 8;
    private static final int PLAYLIST_MEMBERS = 9;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/media", AUDIO);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/media/#", AUDIO_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/albums", ALBUMS);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/artists", ARTISTS);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/genres", GENRES);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/genres/#/members", GENRE_MEMBERS);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/playlists", PLAYLISTS);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/playlists/#", PLAYLIST_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/playlists/#/members", PLAYLIST_MEMBERS);
    }

    private SQLiteDatabase db;

    /** Registers a fresh, empty store as the "media" provider and returns it. */
    public static StandInMediaStore install() {
        return Robolectric.setupContentProvider(StandInMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, title_key TEXT, album TEXT,"
                + " album_id INTEGER, artist TEXT, artist_id INTEGER, _data TEXT, _display_name TEXT, duration INTEGER,"
                + " is_music INTEGER DEFAULT 1, is_podcast INTEGER DEFAULT 0, track INTEGER, genre_id INTEGER)");
        db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT,"
                + " date_added INTEGER, date_modified INTEGER)");
        db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                + " audio_id INTEGER, play_order INTEGER)");
        // Album art is always NULL here, and album_key and artist_key are the plain names, unlike
        // the platform's collation keys.
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, album AS album_key, artist, artist_id,"
                + " NULL AS album_art, COUNT(*) AS numsongs FROM audio GROUP BY album_id");
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist AS artist_key,"
                + " COUNT(*) AS number_of_tracks, COUNT(DISTINCT album_id) AS number_of_albums FROM audio GROUP BY artist_id");
        db.execSQL("CREATE VIEW playlist_audio AS SELECT m._id AS _id, m.playlist_id, m.audio_id, m.play_order,"
                + " a.title, a.title_key, a.album, a.album_id, a.artist, a.artist_id, a._data, a._display_name, a.duration,"
                + " a.is_music, a.is_podcast, a.track FROM playlist_members m JOIN audio a ON a._id = m.audio_id");
        return true;
    }

    /**
     * Adds a music file (an existing file path, for playback) with its album, artist and genre;
     * albums, artists and genres are numbered by name. Returns the audio id.
     */
    public long addSong(String title, String artist, String album, String genre, int track, String path) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        // A lower-cased title, not the platform's collation key.
        values.put("title_key", title.toLowerCase());
        values.put("album", album);
        values.put("album_id", idOf("album", album));
        values.put("artist", artist);
        values.put("artist_id", idOf("artist", artist));
        values.put("_data", path);
        values.put("_display_name", path.substring(path.lastIndexOf('/') + 1));
        // A fixed duration of 1000 ms for every song, not read from the file.
        values.put("duration", 1000);
        values.put("track", track);
        // Each song has one genre here; the platform can link a song to several.
        values.put("genre_id", genreId(genre));
        return db.insert("audio", null, values);
    }

    /** A podcast episode (is_podcast set, is_music not). */
    public long addPodcast(String title, String artist, String album, String path) {
        long id = addSong(title, artist, album, "Podcast", 1, path);
        db.execSQL("UPDATE audio SET is_music = 0, is_podcast = 1 WHERE _id = ?", new Object[]{id});
        return id;
    }

    private long idOf(String column, String value) {
        Cursor cursor = db.rawQuery("SELECT " + column + "_id FROM audio WHERE " + column + " = ? LIMIT 1", new String[]{value});
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        Cursor max = db.rawQuery("SELECT IFNULL(MAX(" + column + "_id), 0) + 1 FROM audio", null);
        try {
            max.moveToFirst();
            return max.getLong(0);
        } finally {
            max.close();
        }
    }

    private long genreId(String genre) {
        Cursor cursor = db.rawQuery("SELECT _id FROM genres WHERE name = ?", new String[]{genre});
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("name", genre);
        return db.insert("genres", null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case AUDIO:
                return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
            case AUDIO_ID:
                return db.query("audio", projection, where("_id = " + ContentUris.parseId(uri), selection), selectionArgs, null, null, sortOrder);
            case ALBUMS:
                return db.query("albums", projection, selection, selectionArgs, null, null, sortOrder);
            case ARTISTS:
                return db.query("artists", projection, selection, selectionArgs, null, null, sortOrder);
            case GENRES:
                return db.query("genres", projection, selection, selectionArgs, null, null, sortOrder);
            case GENRE_MEMBERS:
                return db.query("audio", projection, where("genre_id = " + uri.getPathSegments().get(3), selection), selectionArgs, null, null, sortOrder);
            case PLAYLISTS:
                return db.query("playlists", projection, selection, selectionArgs, null, null, sortOrder);
            case PLAYLIST_ID:
                return db.query("playlists", projection, where("_id = " + ContentUris.parseId(uri), selection), selectionArgs, null, null, sortOrder);
            case PLAYLIST_MEMBERS:
                return db.query("playlist_audio", projection, where("playlist_id = " + uri.getPathSegments().get(3), selection), selectionArgs, null, null, sortOrder);
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)) {
            case AUDIO:
                return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
            case PLAYLISTS:
                return ContentUris.withAppendedId(uri, db.insert("playlists", null, values));
            case PLAYLIST_MEMBERS:
                ContentValues member = new ContentValues(values);
                member.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
                return ContentUris.withAppendedId(uri, db.insert("playlist_members", null, member));
            default:
                return null;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (MATCHER.match(uri)) {
            case PLAYLISTS:
                return db.delete("playlists", selection, selectionArgs);
            case PLAYLIST_MEMBERS:
                return db.delete("playlist_members", where("playlist_id = " + uri.getPathSegments().get(3), selection), selectionArgs);
            default:
                // Deleting audio rows is not supported here: nothing is removed and 0 is returned.
                return 0;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (MATCHER.match(uri)) {
            case PLAYLISTS:
                return db.update("playlists", values, selection, selectionArgs);
            default:
                return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        // Null for every URI, unlike the platform, which reports MIME types for its audio URIs.
        return null;
    }

    private static String where(String fixed, String selection) {
        return selection == null || selection.isEmpty() ? fixed : fixed + " AND (" + selection + ")";
    }
}
