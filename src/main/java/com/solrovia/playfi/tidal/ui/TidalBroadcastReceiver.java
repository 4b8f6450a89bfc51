/*
 * Routes broadcast intents from the Tidal screens to the hosting TidalActivity, turning each
 * action string into one call on that activity. onReceive first checks the activity's isResumed
 * flag; while it is false, the intent is added to the TidalResultsViewModel's intents collection
 * and nothing else runs. Otherwise the action string selects a case. That case reads its own
 * extras, getting Intent's typed defaults when they are missing, and passes them to the matching
 * activity method. The receiver holds no state apart from the activity reference it is built with,
 * so all navigation and dialog state lives in the activity.
 */
package com.solrovia.playfi.tidal.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solrovia.playfi.tidal.results.TidalResultsViewModel;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.tidal.AlbumFilterType;
import com.solrovia.playfi.sdk.tidal.Genre;
import com.solrovia.playfi.sdk.tidal.TidalException;

/**
 * One receiver handles every action listed in onReceive. Supporting a new action means adding a
 * case here, because unmatched actions fall to the default branch and are dropped.
 */
class TidalBroadcastReceiver extends BroadcastReceiver {
    /**
     * Besides being the target of every call, this activity is read for isResumed, viewModel and
     * isFinishing, so each broadcast is handled against the activity's state at the moment it
     * arrives.
     */
    final TidalActivity activity;
    TidalBroadcastReceiver(TidalActivity activity) {
        this.activity = activity;
    }

    /**
     * Handles one broadcast per call: it either queues the intent or runs exactly one case of the
     * switch below.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Queue intents that arrive while the activity is not resumed
        if (!activity.isResumed) {
            ((TidalResultsViewModel) activity.viewModel).intents.add(intent);
            // A queued intent gets no handling in this call, not even the toasts or finish further
            // down. Its only effect here is being added to the view model's list.
            return;
        }

        String action = intent.getAction();
        // A Java switch on a String throws NullPointerException when the value is null, so every
        // broadcast that gets past the guard must carry an action.
        switch (action) {
            case "com.solrovia.playfi.tidal.login_fail":
                activity.handleLoginFailure();
                break;
            case "com.solrovia.playfi.tidal.auth_code_received":
                activity.showAuthorize(intent.getExtras());
                break;
            case "com.solrovia.playfi.tidal.login_success":
                // Each flag defaults to false when its extra is absent, so a bare login_success
                // broadcast reads as an unexpired, unsuspended, streamable, non-preset login.
                boolean isExpired = intent.getBooleanExtra("com.solrovia.playfi.tidal.extra.is_expired", false);
                boolean isSuspended = intent.getBooleanExtra("com.solrovia.playfi.tidal.extra.is_suspended", false);
                boolean cannotStream = intent.getBooleanExtra("com.solrovia.playfi.tidal.extra.cannot_stream", false);
                boolean isPresetLogin = intent.getBooleanExtra("com.solrovia.playfi.tidal.extra.preset_login", false);
                activity.handleLoginResult(isExpired, isSuspended, cannotStream, isPresetLogin);
                break;
            case "com.solrovia.playfi.tidal.change_login":
                activity.showExistingLaunch();
                break;
            case "com.solrovia.playfi.tidal.launch_webview_login":
                activity.showWebViewLogin(intent.getExtras());
                break;
            case "com.solrovia.playfi.tidal.log_out_success":
                activity.restartLogin();
                break;
            case "com.solrovia.playfi.tidal.search_fragment":
                activity.openSearch();
                break;
            case "com.solrovia.playfi.tidal.search_tracks_fragment":
                // A missing search_query extra reaches the activity as null. The four search cases
                // differ only in which show method receives the query.
                String searchQueryTrack = intent.getStringExtra("com.solrovia.playfi.tidal.extra.search_query");
                activity.showSearchTrackResults(searchQueryTrack);
                break;
            case "com.solrovia.playfi.tidal.search_artists_fragment":
                String searchQueryArtists = intent.getStringExtra("com.solrovia.playfi.tidal.extra.search_query");
                activity.showSearchArtistResults(searchQueryArtists);
                break;
            case "com.solrovia.playfi.tidal.search_albums_fragment":
                String searchQueryAlbums = intent.getStringExtra("com.solrovia.playfi.tidal.extra.search_query");
                activity.showSearchAlbumResults(searchQueryAlbums);
                break;
            case "com.solrovia.playfi.tidal.search_playlists_fragment":
                String searchQueryPlaylists = intent.getStringExtra("com.solrovia.playfi.tidal.extra.search_query");
                activity.showSearchPlaylistResults(searchQueryPlaylists);
                break;
            case "com.solrovia.playfi.tidal.my_music_fragment":
                activity.openMyMusic();
                break;
            case "com.solrovia.playfi.tidal.rising_fragment":
                activity.openRising();
                break;
            case "com.solrovia.playfi.tidal.discovery_fragment":
                activity.openDiscovery();
                break;
            case "com.solrovia.playfi.tidal.whats_new_fragment":
                activity.openWhatsNew();
                break;
            case "com.solrovia.playfi.tidal.whats_new_playlists_fragment":
                activity.openWhatsNewPlaylists();
                break;
            case "com.solrovia.playfi.tidal.whats_new_albums_fragment":
                activity.openWhatsNewAlbums();
                break;
            case "com.solrovia.playfi.tidal.whats_new_tracks_fragment":
                activity.openWhatsNewTracks();
                break;
            case "com.solrovia.playfi.tidal.playlists_main_fragment":
                activity.openPlaylistsMain();
                break;
            case "com.solrovia.playfi.tidal.playlists_fragment":
                // Unlike the genre cases below, this one checks for null and skips the call, so a
                // playlists_fragment broadcast without a genre_object does nothing.
                Genre playlistsGenre = (Genre) intent.getSerializableExtra("com.solrovia.playfi.tidal.extra.genre_object");
                if (playlistsGenre != null) {
                    activity.openPlaylistsForGenre(playlistsGenre);
                }
                break;
            case "com.solrovia.playfi.tidal.genres_main_fragment":
                activity.openGenres();
                break;
            case "com.solrovia.playfi.tidal.genres_fragment":
                // There is no null check here or in the next three cases. A missing genre_object
                // is passed on as null, and an extra of another type throws ClassCastException at
                // the cast.
                Genre selectedGenre = (Genre) intent.getSerializableExtra("com.solrovia.playfi.tidal.extra.genre_object");
                activity.openGenresMainFragment(selectedGenre);
                break;
            case "com.solrovia.playfi.tidal.genres_playlists_fragment":
                Genre genre = (Genre) intent.getSerializableExtra("com.solrovia.playfi.tidal.extra.genre_object");
                activity.openGenresPlaylists(genre);
                break;
            case "com.solrovia.playfi.tidal.genres_albums_fragment":
                Genre gnre = (Genre) intent.getSerializableExtra("com.solrovia.playfi.tidal.extra.genre_object");
                activity.openGenresAlbums(gnre);
                break;
            case "com.solrovia.playfi.tidal.genres_tracks_fragment":
                Genre genreTracks = (Genre) intent.getSerializableExtra("com.solrovia.playfi.tidal.extra.genre_object");
                activity.showGenresTracks(genreTracks);
                break;
            case "com.solrovia.playfi.tidal.my_music_add_to_playlist_dialog_fragment":
                String trackAddId = intent.getStringExtra("com.solrovia.playfi.tidal.extra.track_id");
                String trackName = intent.getStringExtra("com.solrovia.playfi.tidal.extra.track_name");
                // is_album is an int flag, not a boolean. A missing extra gives 0, which is passed
                // unchanged to showAddToPlaylist.
                int isAlbum = intent.getIntExtra("com.solrovia.playfi.tidal.extra.is_album", 0);
                activity.showAddToPlaylist(trackAddId, trackName, isAlbum);
                break;
            case "com.solrovia.playfi.tidal.add_to_playlist_success":
                String trackNameSuccess = intent.getStringExtra("com.solrovia.playfi.tidal.extra.track_name");
                String playlistNameSuccess = intent.getStringExtra("com.solrovia.playfi.tidal.extra.playlist_name");
                activity.showAddedToast(trackNameSuccess, playlistNameSuccess);
                break;
            case "com.solrovia.playfi.tidal.show_track_info_dialog_fragment":
                String trackId = intent.getStringExtra("com.solrovia.playfi.tidal.extra.track_id");
                String displayName = intent.getStringExtra("com.solrovia.playfi.tidal.extra.track_name");
                activity.showTrackInfo(trackId, displayName);
                break;
            case "com.solrovia.playfi.tidal.show_wifi_streaming_fragment":
                activity.showStreamQualityDialog();
                break;
            case "com.solrovia.playfi.tidal.playlist_contents_fragment":
                // Playlists are identified by a string UUID, while albums and artists below use
                // long ids.
                String pid = intent.getStringExtra("com.solrovia.playfi.tidal.extra.playlist_uuid");
                String pName = intent.getStringExtra("com.solrovia.playfi.tidal.extra.playlist_name");
                String pImg = intent.getStringExtra("com.solrovia.playfi.tidal.extra.playlist_image_url");
                // Extra keys are case sensitive, and this one is upper case unlike its neighbours.
                // A sender using any other spelling has the value read as false.
                boolean isUserPlaylist = intent.getBooleanExtra("com.solrovia.playfi.tidal.extra.IS_USER_PLAYLIST", false);
                activity.openPlaylistContents(pid, pName, pImg, isUserPlaylist);
                break;
            case "com.solrovia.playfi.tidal.playlist_contents_edit_fragment":
                String editPid = intent.getStringExtra("com.solrovia.playfi.tidal.extra.playlist_uuid");
                String editPName = intent.getStringExtra("com.solrovia.playfi.tidal.extra.playlist_name");
                String editPImg = intent.getStringExtra("com.solrovia.playfi.tidal.extra.playlist_image_url");
                activity.openPlaylistEdit(editPid, editPName, editPImg);
                break;
            case "com.solrovia.playfi.tidal.album_contents_fragment":
                // A missing album_id yields 0 rather than an error. The arguments are handed on as
                // id, image, name, artist, which is not the order the extras are read in.
                long albumId = intent.getLongExtra("com.solrovia.playfi.tidal.extra.album_id", 0);
                String albumName = intent.getStringExtra("com.solrovia.playfi.tidal.extra.album_name");
                String albumImg = intent.getStringExtra("com.solrovia.playfi.tidal.extra.album_image_url");
                String albumArtist = intent.getStringExtra("com.solrovia.playfi.tidal.extra.artist_name");
                boolean forceShowFooter = intent.getBooleanExtra("com.solrovia.playfi.tidal.extra.force_show_now_playing_footer", false);
                activity.openAlbumContents(albumId, albumImg, albumName, albumArtist, forceShowFooter);
                break;
            case "com.solrovia.playfi.tidal.my_music_playlist_task_dialog_fragment":
                String edittingPid = intent.getStringExtra("com.solrovia.playfi.tidal.extra.playlist_uuid");
                String edittingPName = intent.getStringExtra("com.solrovia.playfi.tidal.extra.playlist_name");
                String edittingPETag = intent.getStringExtra("com.solrovia.playfi.tidal.extra.playlist_e_tag");
                String edittingTaskTitle = intent.getStringExtra("com.solrovia.playfi.tidal.extra.playlist_task_title");
                // Missing integers here default to 0. An absent task type or track position
                // therefore cannot be told apart from a real 0, such as the first position.
                int edittingTaskType = intent.getIntExtra("com.solrovia.playfi.tidal.extra.playlist_task_type", 0);
                String edittingTrackTitle = intent.getStringExtra("com.solrovia.playfi.tidal.extra.track_name");
                String edittingTrackId = intent.getStringExtra("com.solrovia.playfi.tidal.extra.track_id");
                int edittingTrackIndex = intent.getIntExtra("com.solrovia.playfi.tidal.extra.playlist_track_position", 0);
                // The argument order passes type and title first and the e-tag last, so a change
                // to showPlaylistTasks must be matched here position by position.
                activity.showPlaylistTasks(edittingTaskType, edittingTaskTitle, edittingPid, edittingPName, edittingTrackId, edittingTrackTitle, edittingTrackIndex, edittingPETag);
                break;
            case "com.solrovia.playfi.tidal.delete_playlist_track_success":
                // The new e-tag from the delete result is passed to updatePlaylistEdit together
                // with the removed index. With no track_position extra, the index is 0.
                String newEtag = intent.getStringExtra("com.solrovia.playfi.tidal.extra.playlist_e_tag");
                int trackDeleteIndex = intent.getIntExtra("com.solrovia.playfi.tidal.extra.track_position", 0);
                activity.updatePlaylistEdit(trackDeleteIndex, newEtag);
                break;
            case "com.solrovia.playfi.tidal.delete_playlist_concurrent_fail":
                activity.loadMoreOnTopFragment();
                break;
            case "com.solrovia.playfi.tidal.playlist_not_found":
                activity.popPlaylistFragments();
                break;
            case "com.solrovia.playfi.tidal.reorder_playlist_success":
                // getStringArrayExtra returns null when the extra is missing, and that null goes
                // straight to updatePlaylistEditTracks.
                String[] trackOrder = intent.getStringArrayExtra("com.solrovia.playfi.tidal.extra.playlist_track_order");
                activity.updatePlaylistEditTracks(trackOrder);
                break;
            case "com.solrovia.playfi.tidal.pop_playlist_edit_fragment":
                activity.refreshPlaylistContents();
                break;
            case "com.solrovia.playfi.tidal.artist_contents_fragment":
                long artistId = intent.getLongExtra("com.solrovia.playfi.tidal.extra.artist_id", 0);
                String cArtistImg = intent.getStringExtra("com.solrovia.playfi.tidal.extra.artist_image_url");
                String cArtistName = intent.getStringExtra("com.solrovia.playfi.tidal.extra.artist_name");
                boolean forceShowArtistFooter = intent.getBooleanExtra("com.solrovia.playfi.tidal.extra.force_show_now_playing_footer", false);
                activity.openArtistContents(artistId, cArtistImg, cArtistName, forceShowArtistFooter);
                break;
            // The action string contains a double underscore. Senders must broadcast exactly this
            // string for the case to match.
            case "com.solrovia.playfi.tidal.artist__tracks_contents_fragment":
                long artistTracksId = intent.getLongExtra("com.solrovia.playfi.tidal.extra.artist_id", 0);
                String artistTracksImg = intent.getStringExtra("com.solrovia.playfi.tidal.extra.artist_image_url");
                String artistTracksName = intent.getStringExtra("com.solrovia.playfi.tidal.extra.artist_name");
                activity.openArtistTracks(artistTracksId, artistTracksImg, artistTracksName);
                break;
            case "com.solrovia.playfi.tidal.artist_albums_contents_fragment":
                long artistAlbumsId = intent.getLongExtra("com.solrovia.playfi.tidal.extra.artist_id", 0);
                String artistAlbumsImg = intent.getStringExtra("com.solrovia.playfi.tidal.extra.artist_image_url");
                String artistAlbumsName = intent.getStringExtra("com.solrovia.playfi.tidal.extra.artist_name");
                // The filter travels under the artist_filter_url key as a Serializable
                // AlbumFilterType. A missing extra passes null, and a value of another type throws
                // at the cast.
                AlbumFilterType artistAlbumFilter = (AlbumFilterType) intent.getSerializableExtra("com.solrovia.playfi.tidal.extra.artist_filter_url");
                activity.openArtistAlbums(artistAlbumsId, artistAlbumsImg, artistAlbumsName, artistAlbumFilter);
                break;
            case "com.solrovia.playfi.tidal.settings_fragment":
                activity.openSettings();
                break;
            case "com.solrovia.playfi.tidal.log_out":
                activity.startLogOut();
                break;
            case "com.solrovia.playfi.tidal.now_playing_progress_fragment":
                activity.openNowPlayingLoading();
                break;
            case "com.solrovia.playfi.tidal.now_playing_fragment":
                activity.openNowPlaying();
                break;
            case "com.solrovia.playfi.tidal.now_playing_queue_fragment":
                activity.openNowPlayingQueue();
                break;
            case "com.solrovia.playfi.tidal.pop_now_playing_fragment":
                // error_code is used as a string resource id, because Toast.makeText with an int
                // argument loads that resource. The default of 0 means no message: an intent with
                // error_code 0, or with no such extra, skips the toast and only pops.
                int eventNP = intent.getIntExtra("com.solrovia.playfi.tidal.error_code", 0);
                // The toast is skipped while the activity is finishing, but popNowPlaying still
                // runs either way.
                if (!activity.isFinishing()) {
                    if (eventNP > 0) {
                        Toast.makeText(activity.getApplicationContext(), eventNP, Toast.LENGTH_SHORT).show();
                    }
                }
                activity.popNowPlaying();
                break;
            case "com.solrovia.playfi.tidal.pop_now_playing_queue_fragment":
                // Follows the same pattern as the now playing case above, applied to the queue: a
                // toast only for a positive resource id on a non-finishing activity, then an
                // unconditional pop.
                int eventNQ = intent.getIntExtra("com.solrovia.playfi.tidal.error_code", 0);
                if (!activity.isFinishing()) {
                    if (eventNQ > 0) {
                        Toast.makeText(activity.getApplicationContext(), eventNQ, Toast.LENGTH_SHORT).show();
                    }
                }
                activity.popNowPlayingQueue();
                break;
            case "com.solrovia.playfi.tidal.pop_now_playing_and_queue_fragment":
                // The queue is popped before refreshNowPlaying, so the refresh runs after the
                // queue screen has been removed.
                activity.popNowPlayingQueue();
                activity.refreshNowPlaying();
                break;
            case "com.solrovia.playfi.tidal.now_playing_failure":
                // Both the numeric code (default 0) and the TidalException value use keys without
                // the extra prefix. Either may be absent, which gives 0 or null respectively.
                int errorCode = intent.getIntExtra("com.solrovia.playfi.tidal.error_code", 0);
                TidalException errorEnum = (TidalException) intent.getSerializableExtra("com.solrovia.playfi.tidal.error_code_enum");
                activity.showPlaybackError(errorCode, errorEnum);
                break;
            case "com.solrovia.playfi.tidal.show_progress_dialog":
                activity.showLogOutProgress();
                break;
            case "com.solrovia.playfi.tidal.hide_progress_dialog":
                activity.dismissProgress();
                break;
            case "com.solrovia.playfi.tidal.launch_alert_dialog_intent_action":
                // The whole extras Bundle is forwarded, and getExtras returns null when the intent
                // has none. The same holds for showErrorFromBundle, showAuthorize and
                // showWebViewLogin.
                activity.showAlertDialog(intent.getExtras());
                break;
            case "com.solrovia.playfi.tidal.launch_load_failure_intent_action":
                activity.showErrorFromBundle(intent.getExtras());
                break;
            case "com.solrovia.playfi.tidal.navigate_back_to_subscription_screen":
                activity.returnToRenewSubscription();
                break;
            case "com.solrovia.playfi.tidal.navigate_back_to_login_screen":
                activity.clearSessionAndRestart();
                break;
            case "com.solrovia.playfi.tidal.navigate_back_to_main_menu":
                activity.showMainMenu();
                // finish runs right after showMainMenu in the same call, so this action always
                // ends the Tidal activity once it gets past the resume guard.
                activity.finish();
                break;
            case "com.solrovia.playfi.tidal.show_saved_preset_dialog":
                // These extras use bare keys without the com.solrovia.playfi.tidal.extra prefix, so
                // senders must use exactly these names.
                MediaSourceType audioContentSource = (MediaSourceType) intent.getSerializableExtra("audio_content_source_enum");
                String albumArtUrl = intent.getStringExtra("album_art_url_string");
                // A missing icon resource reads as 0. The two text extras below read as null when
                // absent.
                int serviceIconDrawableRes = intent.getIntExtra("service_icon_drawable_res", 0);
                String paramsOne = intent.getStringExtra("title_text_string");
                String paramsTwo = intent.getStringExtra("sub_text_string");
                activity.showSavePresetDialog(audioContentSource, albumArtUrl, serviceIconDrawableRes, paramsOne, paramsTwo);
                break;
            default:
                // Unrecognised actions are ignored without any feedback.
                break;
        }
    }
}
