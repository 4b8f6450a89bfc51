/*
 * Turns broadcast actions into navigation calls on MediaBrowserActivity. While the activity's
 * mbResumed flag is false, each intent is added to the view model's intents list instead of being
 * handled. Once it is resumed, the action string picks the activity method to call, and the name,
 * id, category, playlist or dialog extras are read and passed along. Actions not matched by the
 * switch are ignored.
 */
package com.solrovia.playfi.mediabrowser.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.TuneInContentType;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.mediabrowser.viewmodel.IntentListViewModel;
import com.solrovia.playfi.localmedia.MediaCategory;
import com.solrovia.playfi.localmedia.Playlist2;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;

/**
 * Broadcast Receiver for Media Browser Activity
 */
class MediaBrowserReceiver extends BroadcastReceiver {
    /**
     * Activity reference that supplies mbResumed, viewModel, fragmentManager and the show and pop
     * methods used below.
     */
    final MediaBrowserActivity activity;

    MediaBrowserReceiver(MediaBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // While the activity is not resumed, intents are kept in the view model's list rather than
        // acted on; the cast expects the activity's viewModel to be an IntentListViewModel.
        if (!activity.mbResumed) {
            ((IntentListViewModel) activity.viewModel).intents.add(intent);
        }
        else {
            switch (intent.getAction()) {
                // The album, artist, folder, album-songs and genre actions all read their name, id
                // and category from the same extras keys.
                case "com.solrovia.playfi.mediabrowser.albums_of_an_artist_fragment":
                    String artistName = intent.getStringExtra("com.solrovia.playfi.mediabrowser.extra.name");
                    String id = intent.getStringExtra("com.solrovia.playfi.mediabrowser.extra.id");
                    MediaCategory category = (MediaCategory) intent.getSerializableExtra("com.solrovia.playfi.mediabrowser.extra.category");
                    activity.showArtistAlbums(artistName, id, category);
                    break;
                case "com.solrovia.playfi.mediabrowser.songs_of_an_artist_fragment":
                    String artistTitle = intent.getStringExtra("com.solrovia.playfi.mediabrowser.extra.name");
                    String artistId = intent.getStringExtra("com.solrovia.playfi.mediabrowser.extra.id");
                    MediaCategory artistCategory = (MediaCategory) intent.getSerializableExtra("com.solrovia.playfi.mediabrowser.extra.category");
                    activity.showArtistSongs(artistTitle, artistId, artistCategory);
                    break;
                case "com.solrovia.playfi.mediabrowser.songs_of_a_folder_fragment":
                    String title = intent.getStringExtra("com.solrovia.playfi.mediabrowser.extra.name");
                    String idFolder = intent.getStringExtra("com.solrovia.playfi.mediabrowser.extra.id");
                    MediaCategory folderCategory = (MediaCategory) intent.getSerializableExtra("com.solrovia.playfi.mediabrowser.extra.category");
                    activity.showFolderSongs(title, idFolder, folderCategory);
                    break;
                case "com.solrovia.playfi.mediabrowser.songs_of_an_album_fragment":
                    String song_name = intent.getStringExtra("com.solrovia.playfi.mediabrowser.extra.name");
                    String song_id = intent.getStringExtra("com.solrovia.playfi.mediabrowser.extra.id");
                    MediaCategory songCategory = (MediaCategory) intent.getSerializableExtra("com.solrovia.playfi.mediabrowser.extra.category");
                    activity.showAlbumSongs(song_name, song_id, songCategory);
                    break;
                case "com.solrovia.playfi.mediabrowser.songs_of_a_playlist_fragment":
                    // The two playlist actions carry a serialized Playlist2 in place of a name and
                    // id.
                    Playlist2 playlist = (Playlist2) intent.getSerializableExtra("com.solrovia.playfi.mediabrowser.extra.playlist");
                    MediaCategory playlistCategory = (MediaCategory) intent.getSerializableExtra("com.solrovia.playfi.mediabrowser.extra.category");
                    activity.showPlaylistSongs(playlist, playlistCategory);
                    break;
                case "com.solrovia.playfi.mediabrowser.playlist_edit_fragment":
                    Playlist2 playlistEdit = (Playlist2) intent.getSerializableExtra("com.solrovia.playfi.mediabrowser.extra.playlist");
                    MediaCategory playlistEditCategory = (MediaCategory) intent.getSerializableExtra("com.solrovia.playfi.mediabrowser.extra.category");
                    activity.showPlaylistEdit(playlistEdit, playlistEditCategory);
                    break;
                case "com.solrovia.playfi.mediabrowser.songs_of_a_genre_fragment":
                    String genreTitle = intent.getStringExtra("com.solrovia.playfi.mediabrowser.extra.name");
                    String genreId = intent.getStringExtra("com.solrovia.playfi.mediabrowser.extra.id");
                    MediaCategory genreCategory = (MediaCategory) intent.getSerializableExtra("com.solrovia.playfi.mediabrowser.extra.category");
                    activity.showGenreSongs(genreTitle, genreId, genreCategory);
                    break;
                case "com.solrovia.playfi.mediabrowser.now_playing_fragment":
                    // When the intent names a zone that is not the current one (compared by
                    // reference), the request is dropped. An intent with no zone extra, such as
                    // the one BaseMediaListFragment.showNowPlaying sends, always shows the screen.
                    ZoneId playbackZone = (ZoneId) intent.getSerializableExtra("com.solrovia.playfi.mediabrowser.now_playing_fragment.extra_zone_enum");
                    AppSession appSession = AppSession.getInstance();
                    ZoneId currentZone = appSession.getCurrentZone();
                    Logger.debug(MediaBrowserActivity.LOG_TAG, "LAUNCH_NOW_PLAYING_INTENT_ACTION - playbackZone: " + playbackZone + ", currentZone: " + currentZone);
                    if (playbackZone != null && playbackZone != currentZone) {
                        break;
                    }

                    activity.showNowPlaying();
                    break;
                case "com.solrovia.playfi.mediabrowser.now_playing_queue_fragment":
                    activity.showNowPlayingQueue();
                    break;
                case "com.solrovia.playfi.mediabrowser.nowplaying_loading_fragment":
                    activity.showNowPlayingLoading();
                    break;
                case "com.solrovia.playfi.mediabrowser.nowplaying_failure":
                    // The file check error goes to onPlayerStateChanged and is null when the extra
                    // is missing.
                    FileCheckError error = (FileCheckError) intent.getSerializableExtra("com.solrovia.playfi.mediabrowser.file_format_error");
                    Logger.debug(MediaBrowserActivity.LOG_TAG, "NOW_PLAYING_FAILURE_INTENT_ACTION = " + error);
                    activity.onPlayerStateChanged(error);
                    break;
                case "com.solrovia.playfi.mediabrowser.register_play_error_callback":
                    // Registers the activity as a playback state listener for the current zone.
                    TuneInContentType.addPlaybackStateListener(activity, AppSession.getInstance().getCurrentZone());
                    break;
                case "com.solrovia.playfi.mediabrowser.pop_now_playing":
                    activity.resetToNowPlayingLoading();
                    break;
                case "com.solrovia.playfi.mediabrowser.pop_to_specified_tag":
                    final String popToTag = intent.getStringExtra("com.solrovia.playfi.mediabrowser.pop_tag_arg");
                    Logger.debug(MediaBrowserActivity.LOG_TAG, "POP_TO_SPECIFIED_TAG_INTENT_ACTION - popToTag: " + popToTag);
                    activity.popBackStackTo(popToTag);
                    break;
                case "com.solrovia.playfi.mediabrowser.pop_current_fragment":
                    // Pops only the top back-stack entry, whatever its tag.
                    activity.fragmentManager.popBackStack();
                    break;
                case "com.solrovia.playfi.mediabrowser.show_saved_preset_dialog":
                    // The preset dialog extras use unprefixed keys, and a missing icon resource
                    // defaults to 0.
                    MediaSourceType contentSource = (MediaSourceType) intent.getSerializableExtra("audio_content_source_enum");
                    String albumArtUrl = intent.getStringExtra("album_art_url_string");
                    int serviceIconResId = intent.getIntExtra("service_icon_drawable_res", 0);
                    String titleText = intent.getStringExtra("title_text_string");
                    String subText = intent.getStringExtra("sub_text_string");
                    activity.showSavePresetDialog(contentSource, albumArtUrl, serviceIconResId, titleText, subText);
                    break;
            }
        }
    }
}
