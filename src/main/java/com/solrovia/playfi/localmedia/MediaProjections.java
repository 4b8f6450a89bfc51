/*
 * Holds the MediaStore column lists used as query projections for playlists, songs, artists,
 * albums and playlist members. A cursor built from one of these arrays returns its columns in
 * array order, so code that reads by position depends on the order here. Playlist2 instead looks
 * its columns up by name.
 */
package com.solrovia.playfi.localmedia;

import android.provider.MediaStore;

public class MediaProjections {

    static final String[] PLAYLIST_PROJECTION = new String[] {
            MediaStore.Audio.Playlists._ID,            // index 0
            MediaStore.Audio.Playlists.NAME            // index 1
    };

    /**
     * The unlabelled entries continue the numbering: TRACK is index 11 and IS_PODCAST is index 12.
     */
    static final String[] SONG_PROJECTION = new String[] {
            MediaStore.Audio.Media._ID,                // 0
            MediaStore.Audio.Media.ALBUM,            // 1
            MediaStore.Audio.Media.ALBUM_ID,        // 2
            MediaStore.Audio.Media.ARTIST,            // 3
            MediaStore.Audio.Media.ARTIST_ID,        // 4
            MediaStore.Audio.Media.TITLE,            // 5
            MediaStore.Audio.Media.TITLE_KEY,        // 6
            MediaStore.Audio.Media.DATA,            // 7
            MediaStore.Audio.Media.DISPLAY_NAME,    // 8
            MediaStore.Audio.Media.DURATION,        // 9
            MediaStore.Audio.Media.IS_MUSIC,        // 10
            MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.IS_PODCAST
    };

    /**
     * NUMBER_OF_TRACKS, unlabelled, sits at index 3.
     */
    static final String[] ARTIST_PROJECTION = new String[] {
            MediaStore.Audio.Artists._ID,            // 0
            MediaStore.Audio.Artists.ARTIST_KEY,    // 1
            MediaStore.Audio.Artists.ARTIST,        // 2
            MediaStore.Audio.Artists.NUMBER_OF_TRACKS
    };

    /**
     * ALBUM_ART is index 4; ALBUM_KEY_PROJECTION below has the same first four columns without it.
     */
    static final String[] ALBUM_PROJECTION = new String[] {
            MediaStore.Audio.Albums._ID,            // 0
            MediaStore.Audio.Albums.ALBUM_KEY,        // 1
            MediaStore.Audio.Albums.ALBUM,            // 2
            MediaStore.Audio.Albums.ARTIST,            // 3
            MediaStore.Audio.Albums.ALBUM_ART
    };

    static final String[] ALBUM_KEY_PROJECTION = new String[]{
            MediaStore.Audio.Albums._ID,            // 0
            MediaStore.Audio.Albums.ALBUM_KEY,        // 1
            MediaStore.Audio.Albums.ALBUM,            // 2
            MediaStore.Audio.Albums.ARTIST,            // 3
    };

    /**
     * Unlike SONG_PROJECTION, IS_PODCAST comes before TRACK here (11, then 12), followed by
     * AUDIO_ID at 13 and PLAY_ORDER at 14, so positional reads can't be shared between the two.
     * Members._ID identifies the membership row, while AUDIO_ID is the track's id in the audio
     * table.
     */
    static final String[] PLAYLIST_MEMBER_PROJECTION = new String[] {
            MediaStore.Audio.Playlists.Members._ID,        // 0
            MediaStore.Audio.Playlists.Members.ALBUM,            // 1
            MediaStore.Audio.Playlists.Members.ALBUM_ID,        // 2
            MediaStore.Audio.Playlists.Members.ARTIST,            // 3
            MediaStore.Audio.Playlists.Members.ARTIST_ID,        // 4
            MediaStore.Audio.Playlists.Members.TITLE,            // 5
            MediaStore.Audio.Playlists.Members.TITLE_KEY,        // 6
            MediaStore.Audio.Playlists.Members.DATA,            // 7
            MediaStore.Audio.Playlists.Members.DISPLAY_NAME,    // 8
            MediaStore.Audio.Playlists.Members.DURATION,        // 9
            MediaStore.Audio.Playlists.Members.IS_MUSIC,        // 10
            MediaStore.Audio.Playlists.Members.IS_PODCAST,        // 11
            MediaStore.Audio.Playlists.Members.TRACK,
            MediaStore.Audio.Playlists.Members.AUDIO_ID,
            MediaStore.Audio.Playlists.Members.PLAY_ORDER
    };
}
