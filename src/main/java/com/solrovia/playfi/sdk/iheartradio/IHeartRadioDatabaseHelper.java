/*
 * Creates and upgrades the SQLite file that caches iHeartRadio station, genre, market, location
 * and image data, along with recent search terms. Android's SQLiteOpenHelper calls onCreate for a
 * new file, onUpgrade when the stored version is below DATABASE_VERSION, and onOpen on every open.
 * Upgrading drops every table and the trigger and then reruns onCreate, so all cached rows and the
 * search history are discarded. onOpen turns on foreign key enforcement for writable connections,
 * which the two link tables declare.
 */
package com.solrovia.playfi.sdk.iheartradio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SQLite Database Helper, used for caching iHeartRadio stream and streaming station list information.
 */
public class IHeartRadioDatabaseHelper extends SQLiteOpenHelper {

    /**
     * The file associated with the SQLiteDatabase.
     */
    private static final String DATABASE_NAME = "iheartradio.db";
    /**
     * The version of the database.
     */
    private static final int DATABASE_VERSION = 2;

    public IHeartRadioDatabaseHelper(Context context) {
        // Null selects the default cursor factory; raising DATABASE_VERSION is what makes the
        // helper run onUpgrade on existing installs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates all tables and the trigger used for caching iHeartRadio stream/streaming station list information.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        IHeartLogger.log("IHEARTRADIO_DB", "creating tables...");

        // Every statement uses IF NOT EXISTS, so rerunning onCreate against a file that already
        // holds some tables only adds what is missing.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS iheartradio_streams_version( streams_list_version integer primary key  );");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS iheartradio_img_urls( image_url_id integer primary key, image_url text );");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS iheartradio_live_station_list( station_id integer primary key, station_count integer, station_cume text, station_band text, station_call_letter text, station_call_letter_alias text, station_call_letter_royalty text, station_countries text, station_description text, station_esid text, station_format text, station_frequency text, station_is_active integer, station_logo text, station_modified text, station_name text, station_provider text, station_rds text, station_response_type text, station_score text, station_stream_flv text, station_stream_hls text, station_stream_pls text, station_stream_secure_rtmp text, station_stream_shoutcast text, station_stream_stw text, station_website text  );");
        // The two station link tables have no primary key and tie rows to a station only by
        // station_id, so duplicate rows are accepted.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS iheartradio_stations_markets( stations_market_id integer, station_id integer, stations_market_count integer, stations_market_name text, stations_market_state text, stations_market_state_abbreviation text, stations_market_state_id text, stations_market_sort_order integer  );");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS iheartradio_stations_genres( stations_genre_id integer, stations_genre_name text, stations_genre_sort_index integer, station_id integer  );");

        IHeartLogger.log("IHEARTRADIO_DB", "halfway there...");

        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS iheartradio_genres_list( genre_id integer primary key, genre_name text, genre_count integer  );");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS iheartradio_genres_streams( genres_stream_id integer, genre_id integer, FOREIGN KEY (genre_id) REFERENCES iheartradio_genres_list (genre_id)  );");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS iheartradio_states_list( state_id integer primary key, state_abbreviation text, state_name text  );");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS iheartradio_cities_list( city_id integer primary key, city_name text, city_abbreviation text, city_state_id text, city_state text, city_state_abbreviation text, city_country_id text, city_country text, city_country_abbreviation text  );");

        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS iheartradio_markets_streams( markets_stream_Id integer primary key, city_id integer, FOREIGN KEY (city_id) REFERENCES iheartradio_cities_list (city_id)  );");
        // Autoincrement ids only grow, so the trigger can rank terms by _id. After each insert it
        // deletes the single row at offset 10 of the newest-first list: with _id 1 to 11 present,
        // that row is _id 1, which leaves 10.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS last_search( _id integer primary key autoincrement, search_term text not null);");
        // Keeps only the ten most recent search terms
        sqLiteDatabase.execSQL("CREATE TRIGGER IF NOT EXISTS last_search_trigger after insert on last_search begin delete from last_search where _id in ( select _id from last_search order by _id desc limit 10, 1); end;");

        IHeartLogger.log("IHEARTRADIO_DB", "All tables created successfully! ");

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // SQLite's foreign key setting belongs to the connection, so it is set on each open, after
        // the base onOpen, and only when the handle can write.
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * Drops the outdated versions of the tables and then recreates them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // The old and new version numbers are not consulted; every upgrade is a full drop and
        // rebuild.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS iheartradio_streams_version");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS iheartradio_img_urls");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS iheartradio_live_station_list");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS iheartradio_stations_markets");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS iheartradio_stations_genres");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS iheartradio_genres_list");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS iheartradio_genres_streams");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS iheartradio_states_list");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS iheartradio_cities_list");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS iheartradio_markets_streams");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS last_search");
        sqLiteDatabase.execSQL("DROP TRIGGER IF EXISTS last_search_trigger");
        // Recreates all tables and the search trim trigger from scratch.
        onCreate(sqLiteDatabase);
    }
}
