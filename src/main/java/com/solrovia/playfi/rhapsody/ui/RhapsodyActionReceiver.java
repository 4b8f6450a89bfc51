/*
 * Routes broadcasts for the Rhapsody screens to the owning RhapsodyActivity. Each received
 * Intent's action string picks one activity method, and the Intent's extras are unpacked into that
 * method's arguments. While the activity's resumed flag is false, intents are added to the view
 * model's pendingIntents list instead of being handled, so they take effect only if the activity
 * later reads that list. Most branches only read extras and delegate. The playlist-delete branch
 * works on the fragment back stack directly, and unmatched actions are dropped.
 */
package com.solrovia.playfi.rhapsody.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.solrovia.playfi.rhapsody.results.RhapsodyResultSets;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbum;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyGenre;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPosts;

/**
 * This class handles all broadcasts related to Rhapsody operations.
 */
class RhapsodyActionReceiver extends BroadcastReceiver {

    // The activity that handles the received broadcasts
    final RhapsodyActivity activity;

    /**
     * Keeps the activity for the receiver's whole lifetime; every branch of onReceive dereferences
     * it, including its resumed flag, viewModel and fragmentManager.
     */
    RhapsodyActionReceiver(final RhapsodyActivity activity) {
        this.activity = activity;
    }

    /**
     * Checks the resumed flag first, then dispatches on the action; nothing is handled twice
     * because the queued path returns before the switch.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Broadcasts received while the activity is not resumed are kept for later
        if (!activity.resumed) {
            ((RhapsodyResultSets) activity.viewModel).pendingIntents.add(intent);
            // The same Intent object is queued without checking for duplicates, so two identical
            // broadcasts become two entries. The cast requires viewModel to be a
            // RhapsodyResultSets, otherwise a ClassCastException is thrown here.
            return;
        }
        // A switch on a String dereferences it, so every broadcast reaching this point must carry
        // a non-null action or a NullPointerException is thrown.
        switch (intent.getAction()) {
            case "com.solrovia.playfi.rhapsody.login_progress":
                activity.openLoadingProgress();
                break;
            case "com.solrovia.playfi.rhapsody.login_success": {
                final String userName = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.username");
                final String password = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.password");
                // Each flag defaults to false when its extra is absent, so a sender that omits
                // them reports an active, streamable, non-preset login.
                final boolean isTrialExpired = intent.getBooleanExtra("com.solrovia.playfi.rhapsody.extra.is_expired", false);
                final boolean isSubscriptionSuspended = intent.getBooleanExtra("com.solrovia.playfi.rhapsody.extra.is_suspended", false);
                final boolean isCannotStream = intent.getBooleanExtra("com.solrovia.playfi.rhapsody.extra.cannot_stream", false);
                final boolean isRequestFromPreset = intent.getBooleanExtra("com.solrovia.playfi.rhapsody.extra.preset_login", false);
                // The arguments are passed in the order they were read: credentials first, then
                // the four flags.
                activity.handleSignInResult(userName, password, isTrialExpired, isSubscriptionSuspended, isCannotStream, isRequestFromPreset);
                break;
            }
            case "com.solrovia.playfi.rhapsody.login_fail":
                activity.openLoginFragment();
                break;
            case "com.solrovia.playfi.rhapsody.change_login":
                activity.returnToLogin();
                break;
            case "com.solrovia.playfi.rhapsody.settings_fragment":
                activity.openSettings();
                break;
            case "com.solrovia.playfi.rhapsody.now_playing_loading_fragment":
                activity.openNowPlayingLoading();
                break;
            case "com.solrovia.playfi.rhapsody.pop_now_playing_queue_fragment": {
                // An absent extra yields 0, which the check below treats as "no message". Example:
                // a broadcast with no error extra skips the toast but still pops the screen.
                final int errorStringResourceId = intent.getIntExtra("com.solrovia.playfi.rhapsody.extra.error_code", 0);
                // Resource ids from aapt are positive, so the > 0 test separates a real message
                // from the default; the toast is also skipped once the activity is finishing.
                if (!activity.isFinishing() && errorStringResourceId > 0) {
                    // The application context is used, so the toast is not tied to the activity's
                    // window.
                    Toast.makeText(activity.getApplicationContext(), errorStringResourceId, Toast.LENGTH_SHORT).show();
                }
                // The pop runs whether or not a toast was shown.
                activity.popNowPlaying();
                break;
            }
            case "com.solrovia.playfi.rhapsody.now_playing_failure": {
                // The "error_code" key is read as an int here, but the on_load_failure branch
                // reads the same key as a serializable RhapsodyErrorCode; senders must match the
                // type each branch expects.
                final int stringResId = intent.getIntExtra("com.solrovia.playfi.rhapsody.extra.error_code", 0);
                RhapsodyException exception = (RhapsodyException) intent.getSerializableExtra("com.solrovia.playfi.rhapsody.extra.error_code_enum");
                // When the exception extra is absent, a null error code is passed along with
                // whatever resource id arrived, possibly 0.
                final RhapsodyErrorCode errorCode = exception != null ? exception.getErrorEnum() : null;
                activity.showPlayerError(stringResId, errorCode);
                break;
            }
            case "com.solrovia.playfi.rhapsody.now_playing_fragment":
                activity.openNowPlaying();
                break;
            case "com.solrovia.playfi.rhapsody.radio_now_playing_fragment":
                activity.openNowPlayingRadio();
                break;
            case "com.solrovia.playfi.rhapsody.my_music_fragment":
                activity.openMyMusic();
                break;
            case "com.solrovia.playfi.rhapsody.featured_fragment":
                activity.openFeatured();
                break;
            case "com.solrovia.playfi.rhapsody.new_releases_fragment":
                activity.openNewReleases();
                break;
            case "com.solrovia.playfi.rhapsody.popular_fragment":
                activity.openPopular();
                break;
            case "com.solrovia.playfi.rhapsody.browse_fragment":
                activity.openBrowse();
                break;
            case "com.solrovia.playfi.rhapsody.radio_fragment":
                activity.openRadio();
                break;
            case "com.solrovia.playfi.rhapsody.my_music_favorites_tracks_fragment":
                activity.openMyMusicFavoriteTracks();
                break;
            case "com.solrovia.playfi.rhapsody.my_music_playlists_fragment":
                activity.openMyMusicPlaylists();
                break;
            case "com.solrovia.playfi.rhapsody.my_music_artists_fragment":
                activity.openMyMusicArtists();
                break;
            case "com.solrovia.playfi.rhapsody.my_music_albums_fragment":
                activity.openMyMusicAlbums();
                break;
            case "com.solrovia.playfi.rhapsody.my_music_tracks_fragment":
                activity.openMyMusicTracks();
                break;
            case "com.solrovia.playfi.rhapsody.my_music_stations_fragment":
                activity.openMyMusicStations();
                break;
            case "com.solrovia.playfi.rhapsody.my_music_add_to_playlist_dialogfragment": {
                final String trackId = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.track_id");
                final String trackName = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.track_name");
                // Without the extra, the id is handled as a track, not an album.
                final boolean isAlbum = intent.getBooleanExtra("com.solrovia.playfi.rhapsody.extra.is_album", false);
                activity.showAddToPlaylistDialog(trackId, trackName, isAlbum);
                break;
            }
            case "com.solrovia.playfi.rhapsody.pop_playlist_edit_fragment":
                activity.refreshPlaylistContentsEdit();
                break;
            case "com.solrovia.playfi.rhapsody.pop_playlist_contents_fragment":
                activity.refreshPlaylistContents();
                break;
            case "com.solrovia.playfi.rhapsody.my_music_playlist_task_dialogfragment": {
                final String playlistId = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.playlist_id");
                final String playlistName = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.playlist_name");
                final String trackTitle = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.track_name");
                final String trackId = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.track_id");
                final String taskTitle = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.playlist_task_title");
                // Task type and track position default to 0 when absent.
                final int taskCategory = intent.getIntExtra("com.solrovia.playfi.rhapsody.extra.playlist_task_type", 0);
                final int trackPosition = intent.getIntExtra("com.solrovia.playfi.rhapsody.extra.playlist_track_position", 0);
                // The flag comes from the "is_playlist_size_one" extra and defaults to false.
                final boolean isLastTrackInPlaylist = intent.getBooleanExtra("com.solrovia.playfi.rhapsody.extra.is_playlist_size_one", false);
                // The arguments are passed in a different order from how they were read: task type
                // and title come before the playlist and track fields.
                activity.showPlaylistTaskDialog(taskCategory, taskTitle, playlistId, playlistName, trackId, trackTitle, trackPosition, isLastTrackInPlaylist);
                break;
            }
            case "com.solrovia.playfi.rhapsody.delete_playlist_success":
                activity.refreshPlaylistIfTop();
                break;
            case "com.solrovia.playfi.rhapsody.delete_playlist_track_success": {
                final String trackId = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.track_id");
                // An absent position extra yields 0, which cannot be told apart from a real
                // position of 0, so senders must always supply it.
                final int playlistTrackPosition = intent.getIntExtra("com.solrovia.playfi.rhapsody.extra.playlist_track_position", 0);
                activity.updatePlaylistContentsItem(trackId, playlistTrackPosition);
                break;
            }
            case "com.solrovia.playfi.rhapsody.reorder_playlist_success": {
                // getStringArrayExtra returns null when the extra is absent, and that null is
                // passed on unchanged.
                final String[] reorderedTracksIds = intent.getStringArrayExtra("com.solrovia.playfi.rhapsody.extra.playlist_track_order");
                activity.updatePlaylistContents(reorderedTracksIds);
                break;
            }
            case "com.solrovia.playfi.rhapsody.user_library_artist_contents_fragment":
            // Two actions share one body and differ only in the isUserLibrary flag derived on the
            // next line.
            case "com.solrovia.playfi.rhapsody.artist_contents_fragment": {
                // Example: the user_library_artist_contents_fragment action gives true, and
                // artist_contents_fragment gives false.
                final boolean isUserLibrary = intent.getAction().equals("com.solrovia.playfi.rhapsody.user_library_artist_contents_fragment");
                final String artistId = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.artist_id");
                final String artistName = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.artist_name");
                final boolean isSearchDisabled = intent.getBooleanExtra("com.solrovia.playfi.rhapsody.extra.search_disabled", false);
                final boolean shouldForceShowNowPlaying = intent.getBooleanExtra("com.solrovia.playfi.rhapsody.extra.force_show_now_playing_footer", false);
                activity.showArtistContents(artistId, artistName, isUserLibrary, isSearchDisabled, shouldForceShowNowPlaying);
                break;
            }
            case "com.solrovia.playfi.rhapsody.artists_all_albums_fragment": {
                final String artistId = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.artist_id");
                final String artistName = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.artist_name");
                activity.openArtistAllAlbums(artistId, artistName);
                break;
            }
            case "com.solrovia.playfi.rhapsody.artists_top_tracks_fragment": {
                final String artistId = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.artist_id");
                final String artistName = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.artist_name");
                activity.openArtistTopTracks(artistId, artistName);
                break;
            }
            case "com.solrovia.playfi.rhapsody.artists_similar_artist_fragment": {
                // Same extras as the other artist branches, only stored under different local
                // names.
                final String artistIdSimilar = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.artist_id");
                final String artistNameSimilar = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.artist_name");
                activity.openArtistSimilar(artistIdSimilar, artistNameSimilar);
                break;
            }
            case "com.solrovia.playfi.rhapsody.artists_featured_post_fragment": {
                final String artistIdFeatured = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.artist_id");
                final String artistNameFeatured = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.artist_name");
                activity.openArtistFeaturedPosts(artistIdFeatured, artistNameFeatured);
                break;
            }
            case "com.solrovia.playfi.rhapsody.user_library_album_contents_fragment":
            // Like the artist pair above, the library flag is taken from whichever of the two
            // actions arrived.
            case "com.solrovia.playfi.rhapsody.album_contents_fragment": {
                final boolean isUserLibrary = intent.getAction().equals("com.solrovia.playfi.rhapsody.user_library_album_contents_fragment");
                // getSerializableExtra returns null when the extra is missing, and the cast passes
                // null through, so openAlbumContents can receive a null album.
                final RhapsodyAlbum rhapsodyAlbum = (RhapsodyAlbum) intent.getSerializableExtra("com.solrovia.playfi.rhapsody.extra.rhapsody_album");
                final String duration = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.duration_hhmmss");
                final String albumLabelName = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.album_label_name");
                final boolean isSearchDisabled = intent.getBooleanExtra("com.solrovia.playfi.rhapsody.extra.search_disabled", false);
                // The total track count defaults to 0 when the sender omits it.
                final int trackCount = intent.getIntExtra("com.solrovia.playfi.rhapsody.extra.total_tracks", 0);
                final boolean shouldForceShowNowPlaying = intent.getBooleanExtra("com.solrovia.playfi.rhapsody.extra.force_show_now_playing_footer", false);
                activity.openAlbumContents(rhapsodyAlbum, duration, albumLabelName, trackCount, isUserLibrary, isSearchDisabled, shouldForceShowNowPlaying);
                break;
            }
            // This and the five browse branches after it read the same genre id and genre name
            // extras and differ only in the activity method they call.
            case "com.solrovia.playfi.rhapsody.browse_stations_fragment": {
                final String genreId = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.genre_id");
                final String categoryTitle = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.genre_name");
                activity.openBrowseStations(genreId, categoryTitle);
                break;
            }
            case "com.solrovia.playfi.rhapsody.browse_artists_fragment": {
                final String genreId = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.genre_id");
                final String categoryTitle = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.genre_name");
                activity.openBrowseArtists(genreId, categoryTitle);
                break;
            }
            case "com.solrovia.playfi.rhapsody.browse_albums_fragment": {
                final String genreId = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.genre_id");
                final String categoryTitle = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.genre_name");
                activity.openBrowseAlbums(genreId, categoryTitle);
                break;
            }
            case "com.solrovia.playfi.rhapsody.browse_new_releases_fragment": {
                final String genreId = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.genre_id");
                final String categoryTitle = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.genre_name");
                activity.openBrowseNewReleases(genreId, categoryTitle);
                break;
            }
            case "com.solrovia.playfi.rhapsody.browse_tracks_fragment": {
                final String genreId = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.genre_id");
                final String categoryTitle = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.genre_name");
                activity.openBrowseTracks(genreId, categoryTitle);
                break;
            }
            case "com.solrovia.playfi.rhapsody.browse_featured_posts_fragment": {
                final String genreId = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.genre_id");
                final String categoryTitle = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.genre_name");
                activity.openBrowseFeatured(genreId, categoryTitle);
                break;
            }
            // Unlike the other browse branches, this one also passes the serialized RhapsodyGenre,
            // which is null if the extra is absent.
            case "com.solrovia.playfi.rhapsody.browse_contents_fragment": {
                final String genreId = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.genre_id");
                final String genreName = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.genre_name");
                final RhapsodyGenre rhapsodyGenre = (RhapsodyGenre) intent.getSerializableExtra("com.solrovia.playfi.rhapsody.extra.genre");
                activity.openBrowseContents(genreId, genreName, rhapsodyGenre);
                break;
            }
            case "com.solrovia.playfi.rhapsody.posts_contents_fragment": {
                // Post id and name come from the "posts_id" and "posts_name" extras, the same keys
                // used by the post-tracks branch.
                final String postId = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.posts_id");
                final String postName = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.posts_name");
                activity.openPostDetails(postId, postName);
                break;
            }
            case "com.solrovia.playfi.rhapsody.playlist_contents_fragment": {
                final String playlistId = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.playlist_id");
                final String playlistName = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.playlist_name");
                final boolean isSearchDisabled = intent.getBooleanExtra("com.solrovia.playfi.rhapsody.extra.search_disabled", false);
                // Both flags default to false, so a sender that omits them gets search enabled and
                // a non-editorial playlist.
                final boolean isEditorialPlaylist = intent.getBooleanExtra("com.solrovia.playfi.rhapsody.extra.editorial_playlist", false);
                activity.openPlaylistContentsFromArgs(playlistId, playlistName, isSearchDisabled, isEditorialPlaylist);
                break;
            }
            case "com.solrovia.playfi.rhapsody.playlist_contents_edit_fragment": {
                final String playlistId = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.playlist_id");
                final String playlistName = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.playlist_name");
                final boolean isSearchDisabled = intent.getBooleanExtra("com.solrovia.playfi.rhapsody.extra.search_disabled", false);
                activity.showPlaylistContentsEdit(playlistId, playlistName, isSearchDisabled);
                break;
            }
            case "com.solrovia.playfi.rhapsody.playlist_contents_delete_success": {
                // Pop the playlist contents off the back stack and refresh the fragment below it
                int fragmentStackCount = activity.fragmentManager.getBackStackEntryCount();
                // This guard is needed because getBackStackEntryAt(count - 1) would throw on an
                // empty stack.
                if (fragmentStackCount > 0) {
                    // Only acts when the top back stack entry is named "PlaylistContentsFragment".
                    // getName() is dereferenced, so the top entry must have been added with a
                    // non-null name.
                    if (activity.fragmentManager.getBackStackEntryAt(fragmentStackCount - 1).getName().equals("PlaylistContentsFragment")) {
                        // The immediate pop is synchronous, so the count read on the next line
                        // already excludes the removed entry. Example: 3 entries with the playlist
                        // on top leaves 2, and index 1 becomes the new top.
                        activity.fragmentManager.popBackStackImmediate();
                        if (activity.fragmentManager.getBackStackEntryCount() > 0) {
                            // The back stack entry name is used as the fragment tag for the
                            // lookup, so the refresh works only when entries are named with the
                            // same string as their fragment's tag.
                            String newTopFragmentTag = activity.fragmentManager.getBackStackEntryAt(activity.fragmentManager.getBackStackEntryCount() - 1).getName();
                            Fragment newTopFragment = activity.fragmentManager.findFragmentByTag(newTopFragmentTag);
                            // instanceof is false for null, so a tag with no matching fragment, or
                            // a fragment that is not Refreshable, is skipped without a refresh.
                            if (newTopFragment instanceof Refreshable) {
                                ((Refreshable) newTopFragment).refresh();
                            }
                        }
                    }
                }
                // If the top entry is some other fragment, or the stack is empty, this broadcast
                // has no effect.
                break;
            }
            case "com.solrovia.playfi.rhapsody.posts_tracks_contents_fragment": {
                final String postId = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.posts_id");
                final String postName = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.posts_name");
                // Here search_disabled defaults to true, unlike the false default in the other
                // branches, so omitting it disables search on this screen.
                final boolean isSearchDisabled = intent.getBooleanExtra("com.solrovia.playfi.rhapsody.extra.search_disabled", true);
                // The post details are null when the extra is absent.
                final RhapsodyPosts rhapsodyPosts = (RhapsodyPosts) intent.getSerializableExtra("com.solrovia.playfi.rhapsody.extra.post_details");
                activity.openPostTracks(postId, postName, isSearchDisabled, rhapsodyPosts);
                break;
            }
            case "com.solrovia.playfi.rhapsody.nowplaying_queue_fragment": {
                // The queue position defaults to 0 when the extra is missing.
                final int queuePosition = intent.getIntExtra("com.solrovia.playfi.rhapsody.extra.now_playing_counter", 0);
                activity.openNowPlayingQueue(queuePosition);
                break;
            }
            case "com.solrovia.playfi.rhapsody.track_playback_fragment":
                // Handled by a different activity method from the now_playing_fragment action
                // above.
                activity.openNowPlayingFromBack();
                break;
            case "com.solrovia.playfi.rhapsody.log_out":
                // Three separate actions lead back toward login: change_login, log_out and
                // logout_completed_launch_login_fragment. Each calls its own activity method.
                activity.logout();
                break;
            case "com.solrovia.playfi.rhapsody.add_to_playlist_success": {
                final String trackName = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.track_name");
                final String playlistName = intent.getStringExtra("com.solrovia.playfi.rhapsody.extra.playlist_name");
                // Both names are passed as read and are null if their extras are absent.
                activity.showAddedToPlaylistToast(trackName, playlistName);
                break;
            }
            case "com.solrovia.playfi.rhapsody.network_failure": {
                activity.popFragmentAndCollapseSearch();
                break;
            }
            case "com.solrovia.playfi.rhapsody.on_load_failure": {
                // The same "error_code" key is read as an int elsewhere; here the cast expects a
                // RhapsodyErrorCode and yields null when the extra is absent.
                final RhapsodyErrorCode error = (RhapsodyErrorCode) intent.getSerializableExtra("com.solrovia.playfi.rhapsody.extra.error_code");
                activity.showErrorToast(error);
                break;
            }
            case "com.solrovia.playfi.rhapsody.search_fragment":
                activity.openSearch();
                break;
            case "com.solrovia.playfi.rhapsody.skip_limit_dialog_fragment":
                activity.showSkipLimitDialog();
                break;
            case "com.solrovia.playfi.rhapsody.logout_completed_launch_login_fragment":
                activity.resetToLogin();
                break;
            // This action uses the sdk namespace, unlike the others, but leads to the same
            // openNowPlaying call as the now_playing_fragment action.
            case "com.solrovia.playfi.sdk.rhapsody.launch_now_playing_tracks":
                activity.openNowPlaying();
                break;
            case "com.solrovia.playfi.rhapsody.show_saved_preset_dialog": {
                // The preset extras use bare keys without the package prefix used elsewhere, so
                // senders must use exactly these strings.
                final MediaSourceType mediaSourceType = (MediaSourceType) intent.getSerializableExtra("audio_content_source_enum");
                final String albumArtUrl = intent.getStringExtra("album_art_url_string");
                // A missing logo extra yields 0, which is not a valid resource id.
                final int serviceLogo = intent.getIntExtra("service_icon_drawable_res", 0);
                final String containerTitle = intent.getStringExtra("title_text_string");
                // The "sub_text_string" extra is passed as the artist name, and
                // "title_text_string" as the container title.
                final String artistName = intent.getStringExtra("sub_text_string");
                activity.showSavePresetDialog(mediaSourceType, albumArtUrl, serviceLogo, containerTitle, artistName);
                break;
            }
            // Unmatched actions are dropped here without being queued, because queuing happens
            // only on the not-resumed path before the switch.
            default:
                break;
        }
    }
}
