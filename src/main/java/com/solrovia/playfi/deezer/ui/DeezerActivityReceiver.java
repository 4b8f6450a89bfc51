/*
 * Routes local broadcasts to the Deezer activity. Each known action string maps to one activity
 * call, usually navigation, a dialog, a toast or login and logout handling, with any needed values
 * pulled from the intent extras. While the activity is not resumed, no case runs and the intent is
 * added to the view model's pendingIntents list instead. Actions not listed in the switch have no
 * effect.
 */
package com.solrovia.playfi.deezer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.deezer.results.DeezerResultsViewModel;
import com.solrovia.playfi.sdk.deezer.DeezerError;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.player.MediaSourceType;

class DeezerActivityReceiver extends BroadcastReceiver {

    /**
     * The activity whose package-private fields and methods every case reads or calls; it is fixed
     * at construction.
     */
    final DeezerActivity activity;

    DeezerActivityReceiver(DeezerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checked before the switch, so no case below runs while the activity is not resumed; the
        // cast requires the activity's viewModel to be a DeezerResultsViewModel.
        if (!activity.resumed) {
            ((DeezerResultsViewModel) activity.viewModel).pendingIntents.add(intent);
            return;
        }

        switch (intent.getAction()) {
            case "com.solrovia.playfi.deezer.login_progress":
                activity.launchLoadingProgress();
                break;
            case "com.solrovia.playfi.deezer.login_success":
                activity.handlePresetSignInResult(intent.getExtras());
                break;
            case "com.solrovia.playfi.deezer.login_fail":
                activity.handleLoginFailure(intent.getExtras());
                break;
            case "com.solrovia.playfi.deezer.on_load_failure":
                activity.handleLoadError(intent);
                break;
            case "com.solrovia.playfi.deezer.log_out":
                activity.startLogout();
                break;
            case "com.solrovia.playfi.deezer.time_limit_warning":
                activity.resetToTimeLimitWarning();
                break;
            case "com.solrovia.playfi.deezer.search_fragment":
                activity.launchSearch();
                break;
            case "com.solrovia.playfi.deezer.upgrade_success":
                activity.resetToLogin();
                break;
            case "com.solrovia.playfi.deezer.launch_main_menu_fragment":
                activity.popBackStackToRoot();
                activity.showMainMenuFragment();
                break;
            case "com.solrovia.playfi.deezer.launch_settings_fragment":
                activity.launchSettings();
                break;
            case "com.solrovia.playfi.deezer.launch_explore_fragment":
                activity.showExploreOrError();
                break;
            case "com.solrovia.playfi.deezer.launch_charts_fragment":
                activity.showCharts();
                break;
            case "com.solrovia.playfi.deezer.launch_radio_category":
                activity.launchRadioCategory();
                break;
            case "com.solrovia.playfi.deezer.launch_my_playlists":
                activity.launchFavoritePlaylists();
                break;
            case "com.solrovia.playfi.deezer.launch_my_albums":
                activity.launchFavoriteAlbums();
                break;
            case "com.solrovia.playfi.deezer.launch_my_mp3":
                activity.launchMyMp3();
                break;
            case "com.solrovia.playfi.deezer.album_contents_fragment":
                Bundle albumArgs = intent.getExtras();
                activity.showAlbumContents(albumArgs);
                break;
            case "com.solrovia.playfi.deezer.playlist_contents_fragment":
                Bundle playlistArgs = intent.getExtras();
                activity.showPlaylistContents(playlistArgs);
                break;
            case "com.solrovia.playfi.deezer.launch_alert_dialog":
                // The incoming extras are handed on unchanged as the dialog's argument bundle.
                activity.showAlertDialog(intent.getExtras());
                break;
            case "com.solrovia.playfi.deezer.launch_artist_tracks":
                Bundle artistTracksArgs = intent.getExtras();
                activity.showArtistContents(artistTracksArgs);
                break;
            case "com.solrovia.playfi.deezer.now_playing_progress_fragment":
                activity.launchNowPlayingLoading();
                break;
            case "com.solrovia.playfi.deezer.now_playing_queue_fragment":
                activity.launchNowPlayingQueue();
                break;
            case "com.solrovia.playfi.deezer.now_playing_tracks_fragment":
                Bundle bundle = intent.getExtras();
                // Defaults to false both when the intent has no extras and when the flag is
                // missing from them.
                boolean isCancellable = false;
                if (bundle != null) {
                    isCancellable = bundle.getBoolean("com.solrovia.playfi.deezer.extra.cancellable", false);
                }
                activity.showNowPlayingTracksIfNeeded(isCancellable);
                break;
            case "com.solrovia.playfi.deezer.now_playing_radio_fragment":
                Bundle nowPlayingRadioModeExtras = intent.getExtras();
                activity.showNowPlayingRadioIfNeeded(nowPlayingRadioModeExtras);
                break;
            case "com.solrovia.playfi.deezer.now_playing_failure":
                // A missing error code arrives as -1; the enum-typed error travels separately as a
                // serialized DeezerException.
                int errorCode = intent.getIntExtra("com.solrovia.playfi.deezer.extra.error_code", -1);
                DeezerException exception = (DeezerException) intent.getSerializableExtra("com.solrovia.playfi.deezer.extra.error_code_enum");
                DeezerError error = null;
                // Without an exception the activity receives a null DeezerError alongside the
                // numeric code.
                if (exception != null) {
                    error = exception.getErrorEnum();
                }
                activity.showPlaybackError(errorCode, error);
                break;
            case "com.solrovia.playfi.deezer.launch_radio_channels":
                activity.launchRadioChannels(intent.getExtras());
                break;
            case "com.solrovia.playfi.deezer.navigate_back_to_main_menu":
                activity.goToMainMenu();
                // finish() closes this activity after goToMainMenu has been called.
                activity.finish();
                break;
            case "com.solrovia.playfi.deezer.launch_favorite_channels":
                activity.launchFavoriteChannels();
                break;
            case "com.solrovia.playfi.deezer.pop_album_contents":
                activity.popFragmentIfTop("AlbumContentsFragment");
                break;
            case "com.solrovia.playfi.deezer.launch_similar_artists":
                activity.showSimilarArtists(intent.getExtras());
                break;
            case "com.solrovia.playfi.deezer.launch_artist_albums":
                activity.launchArtistAlbums(intent.getExtras());
                break;
            case "com.solrovia.playfi.deezer.add_to_playlist_dialog_fragment":
                // A missing track id arrives as -1 and is passed on unchanged.
                long trackId = intent.getLongExtra("com.solrovia.playfi.deezer.extra.track_id", -1);
                String trackName = intent.getStringExtra("com.solrovia.playfi.deezer.extra.track_name");
                activity.showAddToPlaylistDialog(trackId, trackName);
                break;
            case "com.solrovia.playfi.deezer.add_to_playlist_success":
                String addTrackName = intent.getStringExtra("com.solrovia.playfi.deezer.extra.track_name");
                String addPlaylistName = intent.getStringExtra("com.solrovia.playfi.deezer.extra.playlist_name");
                activity.showPlaylistAddedToast(addTrackName, addPlaylistName);
                break;
            case "com.solrovia.playfi.deezer.add_to_playlist_failure":
                String failTrackName = intent.getStringExtra("com.solrovia.playfi.deezer.extra.track_name");
                String failPlaylistName = intent.getStringExtra("com.solrovia.playfi.deezer.extra.playlist_name");
                // Separates a duplicate add from other failures; a missing flag counts as false,
                // meaning a plain failure.
                boolean already_added = intent.getBooleanExtra("com.solrovia.playfi.deezer.extra.already_added", false);
                activity.showTrackAlreadySavedOrFailure(failTrackName, failPlaylistName, already_added);
                break;
            case "com.solrovia.playfi.deezer.skip_limit_reached":
                // This action carries no extras; the error shown is always the hourly skip limit
                // one.
                activity.showErrorDialog(DeezerError.PLAYFI_DEEZER_HOURLY_SKIP_LIMIT_REACHED);
                break;
            case "com.solrovia.playfi.deezer.delete_playlist_success":
                activity.onPlaylistUpdated();
                break;
            case "com.solrovia.playfi.deezer.pop_now_playing_fragment":
                activity.popNowPlayingStack();
                break;
            case "com.solrovia.playfi.deezer.logout_success_intent_action":
                // On logout success the progress dialog is closed and the shared singleton is
                // reset and marked not loading before the back stack is popped and the login
                // fragment is shown with no arguments.
                activity.dismissProgressDialog();
                DeezerSingleton.getInstance().reset();
                DeezerSingleton.getInstance().setLoading(false);
                activity.popBackStackToRoot();
                activity.showLoginFragment(null);
                break;
            case "com.solrovia.playfi.deezer.logout_failed_intent_action":
                // A failed logout only closes the progress dialog; singleton state and the current
                // screens stay as they were.
                activity.dismissProgressDialog();
                break;
            case "com.solrovia.playfi.deezer.show_saved_preset_dialog":
            {
                MediaSourceType sourceType = (MediaSourceType) intent.getSerializableExtra("audio_content_source_enum");
                String albumArt = intent.getStringExtra("album_art_url_string");
                // 0 when no drawable resource id was sent.
                int serviceIcon = intent.getIntExtra("service_icon_drawable_res", 0);
                String titleText = intent.getStringExtra("title_text_string");
                String subText = intent.getStringExtra("sub_text_string");
                activity.showSavePresetDialog(sourceType, albumArt, serviceIcon, titleText, subText);
            }
                break;
        }
    }
}
