/*
 * Routes broadcast actions to screen-changing calls on the owning RadioDotComActivity, or holds
 * them back while that activity is not resumed. RadioMainMenuFragment sends the menu actions
 * handled here. Each recognised action string maps to one activity method, and several of those
 * calls pass the intent's extras bundle straight through. An intent that arrives while the
 * activity's resumed flag is false is added to the view model's pendingIntents list and is not
 * acted on here.
 */
package com.solrovia.playfi.radiodotcom.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.radiodotcom.ui.f.SelectionViewModel;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComErrorCode;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;

class RadioActionReceiver extends BroadcastReceiver {
    /**
     * The activity whose resumed flag gates dispatch and whose methods every handled action calls.
     */
    final RadioDotComActivity activity;

    RadioActionReceiver(RadioDotComActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read on every broadcast: when false, no activity method runs and the whole intent is
        // queued instead.
        if (activity.resumed) {
            String action = intent.getAction();
            // An intent with no action, such as the one the menu sends for a header row, is
            // dropped here without being queued.
            if (action != null) {
                switch (action) {
                    case "com.solrovia.playfi.radio.LaunchPodcastCategoriesFragment":
                        activity.showPodcastCategories();
                        break;
                    case "com.solrovia.playfi.radio.Launch_Local_Stations_Fragment":
                        activity.showLocalStations();
                        break;
                    case "com.solrovia.playfi.radio.Launch_all_Stations_Fragment":
                        activity.showAllStations();
                        break;
                    case "com.solrovia.playfi.radio.Launch_genres_Fragment":
                        activity.showGenres();
                        break;
                    case "com.solrovia.playfi.radio.locations_Fragment":
                        activity.showGenreList();
                        break;
                    case "com.solrovia.playfi.radio.local_podcast_Fragment":
                        activity.showLocalPodcasts();
                        break;
                    case "com.solrovia.playfi.radio.genre_station_Fragment":
                        // getExtras returns null when the sender added no extras, and that null is
                        // passed on unchanged.
                        activity.showGenreStations(intent.getExtras());
                        break;
                    case "com.solrovia.playfi.radio.market_station_Fragment":
                        activity.showStationListFromBundle(intent.getExtras());
                        break;
                    case "com.solrovia.playfi.radio.category_podcast_Fragment":
                        activity.showCategoryPodcastFromBundle(intent.getExtras());
                        break;
                    case "com.solrovia.playfi.radio.episodes_Fragment":
                        activity.showLocationStations(intent.getExtras());
                        break;
                    case "com.solrovia.playfi.radiodotcom.ui.launch_now_playing_loading_intent_action":
                        activity.showNowPlayingLoading();
                        break;
                    case "com.solrovia.playfi.radiodotcom.ui.launch_loading_progress_intent_action":
                        activity.showLoadingProgress();
                        break;
                    case "com.solrovia.playfi.radio.LocationVerification":
                        activity.handleErrorCodeBundle(intent.getExtras());
                        break;
                    case "com.solrovia.playfi.radiodotcom.ui.launch_station_now_playing_intent_action":
                        activity.showNowPlayingStations();
                        break;
                    case "com.solrovia.playfi.radiodotcom.ui.launch_episode_now_playing_intent_action":
                        activity.showNowPlayingPodcast();
                        break;
                    case "com.solrovia.playfi.radiodotcom.now_playing_failure":
                        // Retrieve the error code from the parameters.
                        int errorCode = intent.getIntExtra("com.solrovia.playfi.radiodotcom.error_code", 0);
                        // Check to see if an error enum has been sent.
                        RadioDotComException exception = (RadioDotComException) intent.getSerializableExtra("com.solrovia.playfi.radiodotcom.error_code_enum");
                        // Stays null when no exception extra was sent, so the activity gets the
                        // int code (0 when absent) and, only if one came along, the enum held by
                        // the serialized exception.
                        RadioDotComErrorCode playerError = null;
                        if (exception != null) {
                            playerError = exception.getErrorEnum();
                        }
                        activity.onMarketLookupResult(errorCode, playerError);
                        break;
                    case "com.solrovia.playfi.radiodotcom.episode_details_intent_action":
                        activity.showEpisodeDetailsDialog(intent.getExtras());
                        break;
                    case "com.solrovia.playfi.radiodotcom.show_saved_preset_dialog":
                        activity.showSavedPresetDialog(intent.getExtras());
                        break;
                    case "com.solrovia.playfi.radiodotcom.pop_now_playing":
                        activity.popNowPlayingFragments();
                        break;
                    case "com.solrovia.playfi.radiodotcom_load_failure":
                        // Unlike the bundle-based cases, this hands over the whole intent rather
                        // than its extras.
                        activity.showLoadFailure(intent);
                        break;
                    case "com.solrovia.playfi.radiodotcom.navigate_back_to_main_menu":
                        activity.finishWithPermissionDenied();
                        break;
                    // Unrecognised actions are ignored and are not queued.
                    default:
                        break;
                }
            }
        } else {
            ((SelectionViewModel) activity.viewModel).pendingIntents.add(intent);
        }
    }
}
