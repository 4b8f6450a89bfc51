/*
 * Routes in-app Qobuz UI broadcasts to the owning QobuzActivity by matching the intent action
 * string and calling one activity method per action. Most branches pass along the intent extras,
 * or a few values read from them, and leave the work to the activity. The resumed check runs
 * before any action is matched. While the activity is not resumed, every intent is parked in the
 * view model's pendingIntents list instead of being handled. Only the first matching branch runs,
 * and an action with no branch is ignored.
 */
package com.solrovia.playfi.qobuz.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.browsedata.MediaBrowseData;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.qobuz.QobuzError;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;

/**
 * A {@link BroadcastReceiver} that dispatches the Qobuz UI broadcasts to the {@link QobuzActivity}.
 */
class QobuzActivityBroadcastReceiver extends BroadcastReceiver {
    /**
     * The activity whose resumed flag, view model and UI methods every branch uses; it is fixed at
     * construction for the receiver's lifetime.
     */
    final QobuzActivity activity;

    QobuzActivityBroadcastReceiver(QobuzActivity activity) {
        this.activity = activity;
    }

    // On receive, retrieves the parameters in the intent
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // This check comes before any action test, so a paused activity never reacts to any
        // broadcast, whatever its action. The cast requires the activity's viewModel to be a
        // MediaBrowseData, or a ClassCastException is thrown.
        if(!activity.resumed) {
            // Not resumed so safely store intent for later
            ((MediaBrowseData)activity.viewModel).pendingIntents.add(intent);
        }else if (intent.getAction().equals("com.solrovia.playfi.qobuz.login_progress")) {
            activity.showLoadingProgressFragmentAlias();
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.login_success")) {
            // A missing extra reads as false, so an intent without the flag counts as needing no
            // renewal. The full extras bundle is also passed on, and it is null when the intent
            // carries no extras.
            final boolean renewSubscriptionRequired = intent.getBooleanExtra("com.solrovia.playfi.qobuz.extra.renew_subscription_required", false);
            activity.startLoginCompleteAnimation(renewSubscriptionRequired, intent.getExtras());
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.log_out")) {
            activity.startLogoutTask();
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.logout_success")) {
            // The renewal flag is read with the same key and the same false default as on login
            // success.
            activity.onLoggedOut(intent.getBooleanExtra("com.solrovia.playfi.qobuz.extra.renew_subscription_required", false));
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.logout_failed")) {
            activity.dismissProgressDialog();
            // The progress dialog is dismissed first so it does not stay on screen after the
            // failure message appears.
            Toast.makeText(activity, activity.getResources().getString(R.string.Tidal_Logout_Failed), Toast.LENGTH_SHORT).show();
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.login_fail")) {
            activity.handleLoginFailure(intent.getExtras());
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.discover_fragment")){
            activity.showDiscoverFragment();
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.favorites_fragment")){
            activity.showFavoritesFragment();
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.playlists_fragment")){
            activity.showPlaylistsFragmentAlias();
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.purchases_fragment")){
            activity.showPurchasesFragmentAlias();
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.settings_fragment")) {
            activity.showSettingsFragmentAlias();
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.streaming_quality_fragment")) {
            activity.showStreamingQualityFragmentAlias();
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.artist_contents_fragment")) {
            // Artist, album, recommended-album and search branches pass the raw extras bundle
            // without checking it, so any keys they need are read by the activity.
            activity.launchArtistTasksDialog(intent.getExtras());
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.album_contents_fragment")) {
            activity.launchAlbumTasksDialog(intent.getExtras());
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.recommended_albums_fragment")) {
            activity.showRecommendedAlbums(intent.getExtras());
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.search_fragment")) {
            activity.showSearchFragmentAlias();
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.search_albums_fragment")) {
            activity.launchSearchedAlbumTasksDialog(intent.getExtras());
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.search_track_fragment")) {
            activity.showSearchTracks(intent.getExtras());
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.search_artist_fragment")) {
            activity.showSearchArtists(intent.getExtras());
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.search_playlist_fragment")) {
            activity.showSearchPlaylists(intent.getExtras());
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.playlist_contents_fragment")) {
            activity.showPlaylistContentsFragment(intent.getExtras());
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.launch_alert_dialog")) {
            activity.launchAlertDialog(intent.getExtras());
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.pop_artist_contents")) {
            // The artist, album, playlist and playlist-edit pop actions differ only in the fixed
            // name string handed to popBackStackAlias.
            activity.popBackStackAlias("ArtistContentsFragment");
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.pop_album_contents")) {
            activity.popBackStackAlias("AlbumContentsFragment");
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.now_playing_loading_fragment")) {
            activity.showNowPlayingLoadingFragment();
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.now_playing_queue_fragment")) {
            activity.showNowPlayingQueueFragment();
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.now_playing_fragment")) {
            final Bundle extras = intent.getExtras();
            // Either no extras at all or a missing key gives false, so the now-playing fragment is
            // not cancellable unless the sender sets the flag explicitly.
            final boolean cancellable = extras != null && extras.getBoolean("com.solrovia.playfi.qobuz.extra.cancellable", false);
            activity.showNowPlayingFragment(cancellable);
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.now_playing_failure")) {
            // A missing error code reads as 0.
            final int errorCode = intent.getIntExtra("com.solrovia.playfi.qobuz.extra.error_code", 0);
            // The serializable stored under this key is cast to QobuzException, so any other
            // serializable type there throws ClassCastException, while a missing extra yields
            // null.
            final QobuzException exception = (QobuzException) intent.getSerializableExtra("com.solrovia.playfi.qobuz.extra.error_code_enum");
            // With no exception extra, the failure fragment gets the numeric code and a null error
            // enum.
            final QobuzError errorEnum = (exception != null) ? exception.getErrorEnum() : null;
            activity.showNowPlayingFailureFragment(errorCode, errorEnum);
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.pop_now_playing_and_queue")) {
            activity.popNowPlaying();
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.navigate_back_to_main_menu")) {
            // The main menu is opened first, then this activity finishes, so it does not stay on
            // the back stack behind the menu.
            activity.goToMainMenu();
            activity.finish();
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.renew_subscription")) {
            activity.openSubscriptionPage();
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.renew_subscription_cancel")) {
            activity.resetToLogin();
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.add_to_playlist_dialogfragment")){
            activity.showAddToPlaylistFragment(intent.getExtras());
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.add_to_playlist_success")){
            activity.onAddedToPlaylist(intent.getExtras());
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.launch_playlist_task")) {
            activity.showPlaylistTasksDialog(intent.getExtras());
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.pop_playlist_contents")) {
            activity.popBackStackAlias("PlaylistContentsFragment");
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.playlist_contents_edit_fragment")) {
            activity.showPlaylistContentsEdit(intent.getExtras());
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.playlist_contents_edit_success")) {
            activity.onPlaylistModified(intent.getExtras());
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.playlist_contents_edit_failed")) {
            activity.showOperationFailedToast();
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.pop_playlist_contents_edit")) {
            activity.popBackStackAlias("PlaylistContentsEditFragment");
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.featured_playlist_fragment")) {
            activity.showFeaturedPlaylistFragment();
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.load_failure_intent_action")) {
            // This is the only branch that hands over the whole intent rather than its extras or
            // values read from them.
            activity.handleLoadFailure(intent);
        }else if(intent.getAction().equals("com.solrovia.playfi.qobuz.show_saved_preset_dialog")) {
            // Each of the five extras is read with a null or 0 default when absent, and all are
            // forwarded unchecked to the save-preset dialog.
            MediaSourceType sourceType = (MediaSourceType) intent.getSerializableExtra("audio_content_source_enum");
            String artUrl = intent.getStringExtra("album_art_url_string");
            int serviceIcon = intent.getIntExtra("service_icon_drawable_res", 0);
            String title = intent.getStringExtra("title_text_string");
            String subText = intent.getStringExtra("sub_text_string");
            activity.showSavePresetDialog(sourceType, artUrl, serviceIcon, title, subText);
        }
    }
}
