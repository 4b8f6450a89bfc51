/*
 * Turns each received broadcast into one call on KKBoxActivity, chosen by the intent's action
 * string. Some actions open a screen using the action alone. Others pass on the whole extras
 * Bundle, or read a few typed extras here and pass those on, so the extra keys used below must
 * match what senders put in. The activity's resumed flag decides whether an intent is dispatched
 * now or stored on the activity's view model.
 */
package com.solrovia.playfi.kkbox.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.kkbox.viewmodel.KKBoxViewModel;
import com.solrovia.playfi.sdk.kkbox.KkboxErrorCode;
import com.solrovia.playfi.sdk.kkbox.models.Error;
import com.solrovia.playfi.sdk.player.MediaSourceType;

/**
 * Dispatches KKBOX broadcasts to the activity, queueing them while the activity is not resumed.
 **/
class KKBoxActivityReceiver extends BroadcastReceiver {

    /**
     * This is the activity whose package-visible resumed flag, view model and navigation methods
     * all the handling below relies on.
     */
    final KKBoxActivity activity;

    KKBoxActivityReceiver(KKBoxActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // While the activity is not resumed, the intent is stored unhandled in the view model's
        // pendingIntents list and no case below runs. The cast requires viewModel to be a
        // KKBoxViewModel, or a ClassCastException is thrown.
        if (!activity.resumed) {
            ((KKBoxViewModel) activity.viewModel).pendingIntents.add(intent);
            return;
        }

        // A switch on a String throws NullPointerException when getAction() returns null, so every
        // intent sent here needs an action. An action that matches no case falls through to
        // default and is ignored.
        switch (intent.getAction()) {

            // Auto-login success only returns to the main menu, whereas navigate_back_to_main_menu
            // below also finishes the activity.
            case "com.solrovia.playfi.kkbox.auto_login_success":
                activity.returnToMainMenu();
                break;
            case "com.solrovia.playfi.kkbox.auto_login_fail":
            {
                activity.returnToLaunchFragment();
                break;
            }
            // The failure extras go to onPresetSignInFailed unchanged. getExtras() returns null
            // when the intent carries none.
            case "com.solrovia.playfi.kkbox.login_fail":
            {
                Bundle extras = intent.getExtras();
                activity.onPresetSignInFailed(extras);
                break;
            }
            case "com.solrovia.playfi.kkbox.launch_fragment":
            {
                activity.dismissProgressDialog();
                activity.showLaunchFragment();
                break;
            }
            case "com.solrovia.playfi.kkbox.login_success":
            {
                activity.popBackStack();
                Bundle extras = intent.getExtras();
                activity.openAuthorize(extras);
                break;
            }
            case "com.solrovia.playfi.kkbox.authorize_success":
            {
                Bundle extras = intent.getExtras();
                activity.onLoginResult(extras);
                break;
            }
            // Cases like this one pass no extras: the screen to open is decided by the action
            // string alone.
            case "com.solrovia.playfi.kkbox.login_fragment":
                activity.openWebViewLogin();
                break;
            case "com.solrovia.playfi.kkbox.search_fragment":
                activity.openSearch();
                break;
            case "com.solrovia.playfi.kkbox.my_library_fragment":
                activity.openMyLibrary();
                break;
            case "com.solrovia.playfi.kkbox.radio_fragment":
                activity.openRadio();
                break;
            case "com.solrovia.playfi.kkbox.settings_fragment":
                activity.openSettings();
                break;
            case "com.solrovia.playfi.kkbox.favorite_stations_fragment":
                activity.openFavoriteStations();
                break;
            // The extras Bundle is handed over whole, so the sender's keys must be the ones
            // openPlaylistTracks reads. The same holds for the other cases that pass extras.
            case "com.solrovia.playfi.kkbox.playlist_contents_fragment":
            {
                Bundle extras = intent.getExtras();
                activity.openPlaylistTracks(extras);
                break;
            }
            case "com.solrovia.playfi.kkbox.album_contents_fragment":
            {
                Bundle extras = intent.getExtras();
                activity.openAlbumTracks(extras);
                break;
            }
            case "com.solrovia.playfi.kkbox.collected_songs_fragment":
                activity.openCollectedSongs();
                break;
            case "com.solrovia.playfi.kkbox.collected_albums_fragment":
                activity.openCollectedAlbums();
                break;
            case "com.solrovia.playfi.kkbox.collected_playlists_fragment":
                activity.openCollectedPlaylists();
                break;
            case "com.solrovia.playfi.kkbox.my_playlists_fragment":
                activity.openMyPlaylists();
                break;
            case "com.solrovia.playfi.kkbox.featured":
                activity.openFeatured();
                break;
            case "com.solrovia.playfi.kkbox.featured_playlist":
            {
                Bundle extras = intent.getExtras();
                activity.openFeaturedPlaylists(extras);
                break;
            }
            case "com.solrovia.playfi.kkbox.charts":

                activity.openCharts();
                break;
            case "com.solrovia.playfi.kkbox.launch_hits_fragment":
                activity.openHits();
                break;
            case "com.solrovia.playfi.kkbox.category_albums_fragment":
            {
                Bundle extras = intent.getExtras();
                activity.openCategoryAlbums(extras);
                break;
            }
            case "com.solrovia.playfi.kkbox.now_playing_failure":
            {
                // The int code falls back to -1 when the extra is missing. The enum comes from a
                // separate error_enum key, and both values go to showErrorMessage together.
                int errorCodeInt = intent.getIntExtra("com.solrovia.playfi.kkbox.extra.error_code", -1);
                KkboxErrorCode errorCode = (KkboxErrorCode) intent.getSerializableExtra("com.solrovia.playfi.kkbox.error_enum");
                activity.showErrorMessage(errorCodeInt, errorCode);
                break;
            }
            case "com.solrovia.playfi.kkbox.now_playing_tracks_fragment":
            {
                // Cancellable defaults to false. The second argument is false here for tracks and
                // true in the station case below, which is the only difference between the two
                // actions.
                boolean cancellable = intent.getBooleanExtra("com.solrovia.playfi.kkbox.extra.cancellable", false);
                activity.showNowPlayingIfNeeded(cancellable, false);
                break;
            }
            case "com.solrovia.playfi.kkbox.launch_now_playing_station_fragment":
            {
                boolean cancellable = intent.getBooleanExtra("com.solrovia.playfi.kkbox.extra.cancellable", false);
                activity.showNowPlayingIfNeeded(cancellable, true);
                break;
            }
            case "com.solrovia.playfi.kkbox.kkbox_app":
                activity.launchKkboxApp();
                break;
            case "com.solrovia.playfi.kkbox.load_failed":
            {
                // This case passes the whole intent, not its extras, so showLoadFailure has access
                // to the action as well as every extra.
                activity.showLoadFailure(intent);
                break;
            }
            case "com.solrovia.playfi.kkbox.gener_station_fragment":
            {
                Bundle extras = intent.getExtras();
                activity.openGenerStationCategory(extras);
                break;
            }
            case "com.solrovia.playfi.kkbox.show_error_dialog":
            {
                // Here the error_code key holds a serialized KkboxErrorCode, while
                // now_playing_failure reads the same key as an int. A sender must use the type the
                // receiving case expects: otherwise this cast throws ClassCastException, or the
                // int lookup falls back to -1.
                KkboxErrorCode kkboxErrorCode = (KkboxErrorCode) intent.getSerializableExtra("com.solrovia.playfi.kkbox.extra.error_code");
                // The Error is null when the extra is absent, and it is passed along with the
                // enum.
                Error error = (Error) intent.getSerializableExtra("com.solrovia.playfi.kkbox.error");
                activity.showErrorDialog(kkboxErrorCode, error);
                break;
            }
            case "com.solrovia.playfi.kkbox.navigate_back_to_main_menu":
            {
                activity.returnToMainMenu();
                // finish() runs only after returnToMainMenu has been called, so the activity
                // closes once the main menu has been requested.
                activity.finish();
                break;
            }
            case "com.solrovia.playfi.kkbox.pop_now_playing":
                activity.popNowPlaying();
                break;

            case "com.solrovia.playfi.kkbox.launch_now_playing_loading":
                activity.openNowPlayingLoading();
                break;
            case "com.solrovia.playfi.kkbox.launch_artist_contents_fragment":
            {
                Bundle extras = intent.getExtras();
                activity.showArtistAlbumsFragment(extras);
                break;
            }
            case "com.solrovia.playfi.kkbox.launch_search_albums_fragment":
            {
                Bundle extras = intent.getExtras();
                activity.showSearchAlbumsFragment(extras);
                break;
            }
            case "com.solrovia.playfi.kkbox.launch_search_artist_fragment":
            {
                Bundle extras = intent.getExtras();
                activity.showSearchArtistsFragment(extras);
                break;
            }
            case "com.solrovia.playfi.kkbox.launch_search_playlist_fragment":
            {
                Bundle extras = intent.getExtras();
                activity.showSearchPlaylistsFragment(extras);
                break;
            }
            case "com.solrovia.playfi.kkbox.launch_search_tracks_fragment":
            {
                Bundle extras = intent.getExtras();
                activity.showSearchTracksFragment(extras);
                break;
            }
            case "com.solrovia.playfi.kkbox.launch_alert_dialog":
            {
                Bundle extras = intent.getExtras();
                activity.showAlertDialog(extras);
                break;
            }
            case "com.solrovia.playfi.kkbox.launch_new_hits_fragment":
                activity.openNewHits();
                break;

            case "com.solrovia.playfi.kkbox.sign_out":
                activity.startLogoutTask();
                break;
            case "com.solrovia.playfi.kkbox.show_saved_preset_dialog":
                // This case and the account_expired one have no braces, so their locals (including
                // extras at the end) are scoped to the whole switch. A later case declaring any of
                // these names would fail to compile, because Java forbids redeclaring a local
                // inside its enclosing scope.
                MediaSourceType mediaSourceType = (MediaSourceType) intent.getSerializableExtra("audio_content_source_enum");
                String albumArtUrl = intent.getStringExtra("album_art_url_string");
                // A missing icon extra gives 0. Missing strings give null, and so does a missing
                // media source type.
                int serviceIcon = intent.getIntExtra("service_icon_drawable_res", 0);
                String title = intent.getStringExtra("title_text_string");
                String description = intent.getStringExtra("sub_text_string");
                activity.showSavePresetDialog(mediaSourceType, albumArtUrl, serviceIcon, title, description);
                break;
            case "com.solrovia.playfi.kkbox.account_expired_warning":
                Bundle extras = intent.getExtras();
                activity.resetToRenewSubscription(extras);
                break;
            // Actions not listed above are dropped without any effect.
            default:
                break;
        }
    }
}
