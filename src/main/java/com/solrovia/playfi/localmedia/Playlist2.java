/*
 * Represents one MediaStore playlist by id and name, with an in-memory song list. getCount and
 * loadSongs each query the playlist's members on the external volume, sorted by play order.
 * getCount only counts the rows, while loadSongs rebuilds the list that getSongs hands out
 * directly. Serializing an instance also serializes that list, so its SongMetadata elements must
 * be serializable too.
 */
package com.solrovia.playfi.localmedia;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.solrovia.playfi.sdk.controller.SongMetadata;

import java.io.Serializable;
import java.util.ArrayList;

public class Playlist2 implements Serializable {

    private long id;
    private ArrayList<SongMetadata> songs;
    private String name;

    /**
     * Starts with an empty list; songs appear only after loadSongs.
     */
    Playlist2(long i, String n) {
        name = n;
        id = i;
        songs = new ArrayList<>();
    }

    /**
     * Changing the id leaves songs alone, and they keep the old id until loadSongs runs again.
     */
    void setId(long id) {
        this.id = id;
    }

    int getCount(Context context) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", this.getId()),
                MediaProjections.PLAYLIST_MEMBER_PROJECTION, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        // Stays 0 when the query returns a null cursor, so 0 can mean either an empty playlist or
        // a failed query.
        int counter = 0;
        if(cursor != null) {
            counter = cursor.getCount();
            cursor.close();
        }
        return counter;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<SongMetadata> getSongs(){
        return songs;
    }

    void setName(String name) {
        this.name = name;
    }

    void loadSongs(Context context) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", this.getId()),
                MediaProjections.PLAYLIST_MEMBER_PROJECTION, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        // Cleared before the null check, so a failed query leaves the list empty rather than
        // stale.
        songs.clear();
        if(cursor != null){
            if(cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        // Columns are found by name, so projection order doesn't matter. The
                        // playlist's name and its id as text fill the first two fields, AUDIO_ID
                        // and the member _ID go in as longs, and PLAY_ORDER goes in as an int.
                        SongMetadata song = new SongMetadata(this.getName(), "" + this.getId(), cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST)),
                                cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST_ID)), cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM)),
                                cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM_ID)), "albumArtURI", cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID)),
                                cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.TITLE)), cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DATA)), cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members._ID)),
                                cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.PLAY_ORDER)));
                        songs.add(song);
                    } while (cursor.moveToNext());
                }
            }
            // Closed once every row has been read.
            cursor.close();
        } else {
            LocalLog.logInfo("PlayFi-Playlist", "Playlist - Cursor was NULL!");
        }
    }
}
