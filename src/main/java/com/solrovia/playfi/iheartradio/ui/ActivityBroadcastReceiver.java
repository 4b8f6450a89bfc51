/*
 * Dispatches broadcast intents to the activity that owns this receiver. Each action string selects
 * one activity method, usually a screen, dialog, login or playback step, and the needed extras are
 * read from the intent and passed along. While the activity is not resumed, nothing is dispatched:
 * the intent is appended to the view model's pending list and the call ends. The receiver keeps no
 * state of its own beyond the activity reference, so every decision reads the activity's flags,
 * fragment manager and service, and the shared player and session singletons, as they are at the
 * moment of receipt.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.iheartradio.content.ContentViewModel;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioError;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;

/**
 * Package-private; each instance serves only the activity passed to its constructor.
 */
class ActivityBroadcastReceiver extends BroadcastReceiver {

    /**
     * The target of every dispatch. It is also read for its resumed flag, view model, service,
     * fragment manager and log tag, so those must be set before a broadcast arrives.
     */
    final IHeartRadioActivity activity;

    ActivityBroadcastReceiver(IHeartRadioActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs once per received broadcast. The if/else chain compares the action with each known
     * string in turn and the first match wins; an action that matches none is ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents that arrive while the activity is not active are queued
        if (!activity.isResumed) {
            ((ContentViewModel) activity.viewModel).pendingIntents.add(intent);
            // Returning here skips the whole chain, so a queued intent is not also acted on now.
            // The cast requires the activity's view model to be a ContentViewModel.
            return;
        }

        // Every branch calls equals on this value, so the intent must carry an action.
        final String action = intent.getAction();
        if (action.equals("com.solrovia.playfi.iheartradio.main_menu_fragment")) {
            activity.showMainMenu();

        } else if (action.equals("com.solrovia.playfi.iheartradio.permissions_granted")) {
            // This flag is read from the intent that started the activity, not from the broadcast.
            // A missing extra counts as false.
            boolean launchedExternally = activity.getIntent().getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false);
            SecureSharedPreferences securePrefs = SecureSharedPreferences.getInstance(activity.getApplicationContext());
            // Both conditions must hold to skip login: the service reports favorites, and the
            // stored init_finished value is non-null. For example, with favorites but no stored
            // value, the else branch runs.
            if (activity.iHeartRadioService.hasFavorites() && securePrefs.getString2("init_finished", null) != null) {
                // Initialisation already finished: go straight to the main menu
                activity.showMainMenu();
            } else {
                // An externally launched activity gets no login task here, so when neither
                // condition is met nothing happens.
                if (launchedExternally == false) {
                    activity.startLoginTask(false, false, null);
                }
            }

        } else if (action.equals("com.solrovia.playfi.iheartradio.extra.registration_success")) {
            // Removes the loading screen only if it is the top fragment, then clears the stored
            // login credentials.
            activity.popFragmentIfTop("LoadingProgressFragment");
            activity.clearLoginCredentials();

        } else if (action.equals("com.solrovia.playfi.iheartradio.extra.registration_failed")) {
            // The cast yields null if the extra is missing, and that null is passed on to the
            // failure handler.
            IHeartRadioError errorCode = (IHeartRadioError) intent.getSerializableExtra("com.solrovia.playfi.iheartradio.error_code");
            activity.onLoginFailure(errorCode);

        } else if (action.equals("com.solrovia.playfi.iheartradio.login_progress")) {
            activity.showLogin();

        } else if (action.equals("com.solrovia.playfi.iheartradio.login_success")) {
            activity.handleSignInResult(intent.getExtras());

        } else if (action.equals("com.solrovia.playfi.iheartradio.login_fail")) {
            Bundle bundle = intent.getExtras();
            // A missing bundle and a missing key both give false, so ignoreSavedLogin is true only
            // when the sender set the flag to true.
            boolean ignoreSavedLogin = bundle != null && bundle.getBoolean("com.solrovia.playfi.iheartradio.ignore_saved_login");
            activity.restartLogin(ignoreSavedLogin);

        } else if (action.equals("com.solrovia.playfi.iheartradio.for_you_fragment")) {
            activity.showForYou();

        } else if (action.equals("com.solrovia.playfi.iheartradio.my_stations_fragment")) {
            activity.showMyStations();

        } else if (action.equals("com.solrovia.playfi.iheartradio.my_playlists_fragment")) {
            activity.showMyPlaylists();

        } else if (action.equals("com.solrovia.playfi.iheartradio.live_radio_fragment")) {
            activity.openLiveRadio();

        } else if (action.equals("com.solrovia.playfi.iheartradio.create_radio_fragment")) {
            activity.showCreateStation();

        } else if (action.equals("com.solrovia.playfi.iheartradio.podcasts_fragment")) {
            activity.showPodcasts();

        } else if (action.equals("com.solrovia.playfi.iheartradio.settings_fragment")) {
            activity.showSettings();

        } else if (action.equals("com.solrovia.playfi.iheartradio.stations_near_you_fragment")) {
            activity.showStationsNearYou();

        } else if (action.equals("com.solrovia.playfi.iheartradio.browse_by_location_fragment")) {
            activity.showBrowseByLocation();

        } else if (action.equals("com.solrovia.playfi.iheartradio.music_and_entertainment_fragment")) {
            activity.showMusicAndEntertainment();

        } else if (action.equals("com.solrovia.playfi.iheartradio.talk_radio_fragment")) {
            activity.showTalkRadio();

        } else if (action.equals("com.solrovia.playfi.iheartradio.my_playlist_details_fragment")) {
            Bundle bundle = intent.getExtras();
            activity.showMyPlaylistDetails(bundle);

        } else if (action.equals("com.solrovia.playfi.iheartradio.genre_contents_fragment")) {
            // The id is -1 when no genre id was sent; the name may be null.
            int genreId = intent.getIntExtra("com.solrovia.playfi.iheartradio.extra.genre_id", -1);
            String genreName = intent.getStringExtra("com.solrovia.playfi.iheartradio.extra.genre_name");
            activity.showGenreContents(genreId, genreName);

        } else if (action.equals("com.solrovia.playfi.iheartradio.city_contents_fragment")) {
            String cityId = intent.getStringExtra("com.solrovia.playfi.iheartradio.extra.city_id");
            String cityName = intent.getStringExtra("com.solrovia.playfi.iheartradio.extra.city_name");
            String stateName = intent.getStringExtra("com.solrovia.playfi.iheartradio.extra.state_name");
            activity.showCityContents(cityId, cityName, stateName);

        } else if (action.equals("com.solrovia.playfi.iheartradio.search_fragment")) {
            activity.showSearch();

        } else if (action.equals("com.solrovia.playfi.iheartradio.more_results_fragment")) {
            activity.showMoreSearchResults(intent.getExtras());

        } else if (action.equals("com.solrovia.playfi.iheartradio.alert_dialog_fragment")) {
            activity.showAlertDialog(intent.getExtras());

        } else if (action.equals("com.solrovia.playfi.iheartradio.podcasts_contents_fragment")) {
            int categoryId = intent.getIntExtra("com.solrovia.playfi.iheartradio.extra.category_id", -1);
            String categoryName = intent.getStringExtra("com.solrovia.playfi.iheartradio.extra.category_name");
            activity.showPodcastsContents(categoryId, categoryName);

        } else if (action.equals("com.solrovia.playfi.iheartradio.setting.dismiss_reset_location_dialog")) {
            // The tag is the prefix AlertDialogFragment: joined to the dialog type's id.
            activity.dismissDialogFragment("AlertDialogFragment:" + LocationDialogFragment.AlertDialogType.RESET_LOCATION_DIALOG.getId());

        } else if (action.equals("com.solrovia.playfi.iheartradio.setting.dismiss_enable_location_dialog")) {
            activity.dismissDialogFragment("AlertDialogFragment:" + LocationDialogFragment.AlertDialogType.LOCATION_SETTING_DIALOG.getId());
            // Unlike the reset case above, this case also removes a loading screen left on top.
            activity.popFragmentIfTop("LoadingProgressFragment");

        } else if (action.equals("com.solrovia.playfi.iheartradio.location_enabled")) {
            activity.showLocationSettingDialog();

        } else if (action.equals("com.solrovia.playfi.iheartradio.podcasts_details_fragment")) {
            activity.showPodcastDetails(intent.getExtras());

        } else if (action.equals("com.solrovia.playfi.iheartradio.login_fragment")) {
            // The progress dialog and the top fragment are removed first; login then restarts with
            // its first flag true and its second false.
            activity.dismissProgressDialog();
            activity.popBackStack();
            activity.startLoginTask(true, false, null);

            PlayerManager playerFacade = PlayerManager.getInstance();
            AppSession appSingleton = AppSession.getInstance();
            // A paused player counts as playing here, so the footer check covers both states for
            // the current zone.
            boolean isPlaying = playerFacade.isPlaying(appSingleton.getCurrentZone()) ||
                    playerFacade.isPaused(appSingleton.getCurrentZone());

            if (isPlaying) {
                // Only live radio in the current zone brings back the footer; any other source
                // kind leaves it as it is.
                if (playerFacade.getSourceKind(appSingleton.getCurrentZone()) == MediaSourceType.IHEARTRADIO_LIVE_RADIO) {
                    activity.showNowPlayingFooter();
                }
            }
        } else if (action.equals("com.solrovia.playfi.iheartradio.now_playing_loading_fragment")) {
            activity.showNowPlayingLoading();

        } else if (action.equals("com.solrovia.playfi.iheartradio.skip_limit_dialog_fragment")) {
            IHeartRadioError errorCode = (IHeartRadioError) intent.getSerializableExtra("com.solrovia.playfi.iheartradio.extra.error_code_enum");
            activity.showSkipLimitDialog(errorCode);

        } else if (action.equals("com.solrovia.playfi.iheartradio.now_playing_custom_radio_fragment")) {
            activity.showNowPlayingCustomRadio();

        } else if (action.equals("com.solrovia.playfi.iheartradio.now_playing_custom_talk_fragment")) {
            activity.showNowPlayingCustomTalk();

        } else if (action.equals("com.solrovia.playfi.iheartradio.now_playing_live_radio_fragment")) {
            // This flag defaults to false when the sender omits it.
            boolean isNewPlaybackRequest = intent.getBooleanExtra("com.solrovia.playfi.iheartradio.extra.is_new_playback_request", false);
            activity.showNowPlayingLiveRadio(isNewPlaybackRequest);

        } else if (action.equals("com.solrovia.playfi.iheartradio.now_playing_tracks_fragment")) {
            activity.showNowPlayingTracks();

        } else if (action.equals("com.solrovia.playfi.iheartradio.now_playing_failure")) {
            // The int code defaults to 0. The error enum is taken from the serialized exception,
            // or is null when no exception was sent.
            int errorCode = intent.getIntExtra("com.solrovia.playfi.iheartradio.error_code", 0);
            IHeartRadioException exception = (IHeartRadioException) intent.getSerializableExtra("com.solrovia.playfi.iheartradio.extra.error_code_enum");
            IHeartRadioError errorCodeEnum = exception != null ? exception.getIHeartRadioErrorEnum() : null;
            activity.onCreateStationResult(errorCode, errorCodeEnum);

        } else if (action.equals("com.solrovia.playfi.iheartradio.pop_now_playing_fragment")) {
            int errorCode = intent.getIntExtra("com.solrovia.playfi.iheartradio.error_code", 0);
            String fragmentTag = intent.getStringExtra("com.solrovia.playfi.iheartradio.now_playing_fragment_tag");

            // With makeText's int overload, the code is used as a string resource id. It is shown
            // only when positive, and not while the activity is finishing.
            if (!activity.isFinishing() && errorCode > 0) {
                Toast.makeText(activity.getApplicationContext(), errorCode, Toast.LENGTH_SHORT).show();
            }
            // Success pops the fragment: a code of 0 pops the named fragment, a positive code only
            // shows a toast, and a negative code does neither.
            if (errorCode == 0) {
                activity.popFragmentIfTop(fragmentTag);
            }
        } else if (action.equals("com.solrovia.playfi.iheartradio.pop_now_playing")) {
            activity.popFragmentIfTop("NowPlayingLiveRadioFragment");
        } else if (action.equals("com.solrovia.playfi.iheartradio.log_out")) {
            activity.logout();

        } else if (action.equals("com.solrovia.playfi.iheartradio.force_hide_master_volume_footer")) {
            activity.refreshFooter();

        } else if (action.equals("com.solrovia.playfi.iheartradio.force_show_master_volume_footer")) {
            activity.showLinkingState();

        } else if (action.equals("com.solrovia.playfi.iheartradio.location_popup_dismissed")) {
            // With an empty back stack there is no screen to return to, so the activity closes.
            // Otherwise the dismissal changes nothing here.
            if (activity.fragmentManager.getBackStackEntryCount() == 0) {
                Logger.debug(activity.logTag, " onLocationDisabled: transitionToMainMenu...");
                activity.finish();
            }

        } else if (action.equals("com.solrovia.playfi.iheartradio.launch_web_for_device_activation")) {
            activity.launchBrowserForActivation();
        } else if (action.equals("com.solrovia.playfi.iheartradio.reset_preset_globals")) {
            activity.resetPresetState();
        } else if (action.equals("com.solrovia.playfi.iheartradio.extra.navigate_to_main_menu")) {
            // The main menu is requested first, and then the activity is finished right after.
            activity.showMainMenu();
            activity.finish();
        } else if (action.equals("com.solrovia.playfi.iheartradio.launch_playlist_task")) {
            activity.showPlaylistTaskDialog(intent.getExtras());
        } else if (action.equals("com.solrovia.playfi.iheartradio.add_tracks_to_playlist")) {
            activity.showAddToPlaylistDialog(intent.getExtras());
        } else if (action.equals("com.solrovia.playfi.iheartradio.pop_playlist_details_fragment")) {
            activity.showPlaylistDetails();
        } else if (action.equals("com.solrovia.playfi.iheartradio.pop_playlist_details_edit_fragment")) {
            activity.showPlaylistDetailsEdit();
        } else if (action.equals("com.solrovia.playfi.iheartradio.my_playlist_details_edit_fragment")) {
            Bundle bundle = intent.getExtras();
            activity.showPlaylistDetailsEdit(bundle);
        } else if (action.equals("com.solrovia.playfi.iheartradio.my_playlist_details_edit_success")) {
            activity.onPlaylistModified();
        } else if (action.equals("com.solrovia.playfi.iheartradio.my_playlist_details_edit_failed")) {
            activity.showErrorFromIntent(intent);
        } else if (action.equals("com.solrovia.playfi.iheartradio.load_failure")) {
            activity.handleIntentErrors(intent);
        } else if (action.equals("com.solrovia.playfi.iheartradio.show_saved_preset_dialog")) {
            // These extras use plain keys without the package prefix. Missing values arrive as
            // null, and a missing icon resource arrives as 0.
            MediaSourceType mediaSourceType = (MediaSourceType) intent.getSerializableExtra("audio_content_source_enum");
            String albumArtUrl = intent.getStringExtra("album_art_url_string");
            int serviceIcon = intent.getIntExtra("service_icon_drawable_res", 0);
            String titleText = intent.getStringExtra("title_text_string");
            String subText = intent.getStringExtra("sub_text_string");
            activity.showSavePresetDialog(mediaSourceType, albumArtUrl, serviceIcon, titleText, subText);
        } else if (action.equals("com.solrovia.playfi.iheartradio.rename_playlist_success")) {
            String newName = intent.getStringExtra("com.solrovia.playfi.iheartradio.extra.playlist_name");
            String playlistId = intent.getStringExtra("com.solrovia.playfi.iheartradio.extra.playlist_id");
            activity.updateNowPlayingFragment(playlistId, newName);
        } else if (action.equals("com.solrovia.playfi.iheartradio.location_configuration_intent_action")) {
            // Removes any loading screen on top before the extras go to the location handler.
            activity.popFragmentIfTop("LoadingProgressFragment");
            activity.handleLocationConfigResponse(intent.getExtras());
        }
    }
}
