/*
 * Broadcast receiver that routes SiriusXM action strings to SiriusXmActivity. Each known action
 * shows a screen, dialog or toast, or updates playback state on the activity, and unknown actions
 * are ignored. While the activity is not resumed, intents are queued on its BrowseViewModel
 * instead of being handled here. The permissions_granted branch stores speaker zones on the
 * SiriusXmManager before it starts login, and the playback started and paused actions manage the
 * activity's pause timer.
 */
package com.solrovia.playfi.siriusxm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmStatus;
import com.solrovia.playfi.siriusxm.viewmodel.BrowseViewModel;

import java.util.ArrayList;

class SiriusXmIntentReceiver extends BroadcastReceiver {
    final SiriusXmActivity activity;

    SiriusXmIntentReceiver(SiriusXmActivity siriusXmActivity) {
        this.activity = siriusXmActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The resumed flag decides between queuing and handling. A queued intent is added as is,
        // with its extras, and nothing in it is acted on here.
        if (!this.activity.resumed) {
            // Keep the intent to be handled later
            ((BrowseViewModel) this.activity.viewModel).intents.add(intent);
        } else {
            String action = intent.getAction();
            SiriusXMException exception;
            // A switch on a String throws NullPointerException when the action is null, so every
            // intent reaching this branch must carry an action.
            switch (action) {
                // Screen actions that need no extras call the matching activity method and return.
                case "com.solrovia.playfi.siriusxm.main_menu_fragment":
                    this.activity.showMainMenu();
                    return;
                case "com.solrovia.playfi.siriusxm.login_progress":
                    this.activity.showLoadingProgress();
                    return;
                case "com.solrovia.playfi.siriusxm.login_fragment":
                    // Login is shown with a null argument, unlike the cases that pass extras.
                    this.activity.showLogin(null);
                    return;
                case "com.solrovia.playfi.siriusxm.sign_up_fragment":
                    this.activity.showSignUp();
                    return;
                // Bypass mode shows a short notice, then runs the same login success handling with
                // this intent's extras.
                case "com.solrovia.playfi.siriusxm.bypass_mode":
                    Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.Server_In_Bypass_Mode), Toast.LENGTH_SHORT).show();
                    // falls through to the login success handling
                case "com.solrovia.playfi.siriusxm.login_success":
                    this.activity.handleLoginSuccess(intent.getExtras());
                    return;
                case "com.solrovia.playfi.siriusxm.login_fail":
                    this.activity.handleLoginFailure(intent.getExtras());
                    return;
                case "com.solrovia.playfi.siriusxm.dismiss_progress_dialog":
                    this.activity.dismissProgressDialog();
                    return;
                // This action exits the activity rather than showing a fragment.
                case "com.solrovia.playfi.siriusxm.navigate_back_to_main_menu":
                    this.activity.exitActivity();
                    return;
                // Dismissing the generic dialog also returns playback to live.
                case "com.solrovia.playfi.siriusxm.dismiss_generic_dialog":
                    this.activity.dismissGenericDialogs();
                    this.activity.switchToLivePlayback();
                    return;
                case "com.solrovia.playfi.siriusxm.channels_category_fragment":
                    this.activity.showChannelsCategory();
                    return;
                case "com.solrovia.playfi.siriusxm.channels_list_fragment":
                    this.activity.showChannelsList(intent.getExtras());
                    return;
                case "com.solrovia.playfi.siriusxm.my_stations_fragment":
                    this.activity.showFavorites();
                    return;
                case "com.solrovia.playfi.siriusxm.recommended_shows_channels_fragment":
                    this.activity.showRecommendedForYou();
                    return;
                case "com.solrovia.playfi.siriusxm.shows_by_channel_fragment":
                    this.activity.showShowsByChannel();
                    return;
                case "com.solrovia.playfi.siriusxm.shows_by_category_fragment":
                    this.activity.showShowsByCategory();
                    return;
                case "com.solrovia.playfi.siriusxm.shows_by_genre_fragment":
                    this.activity.showShowsByGenre();
                    return;
                case "com.solrovia.playfi.siriusxm.category_shows_fragment":
                    this.activity.showCategoryShows(intent.getExtras());
                    return;
                case "com.solrovia.playfi.siriusxm.show_contents_fragment":
                    this.activity.showShowContents(intent.getExtras());
                    return;
                case "com.solrovia.playfi.siriusxm.live_radio_fragment":
                    this.activity.showShowsAndOnDemand();
                    return;
                case "com.solrovia.playfi.siriusxm.settings_fragment":
                    this.activity.showSettings();
                    return;
                case "com.solrovia.playfi.siriusxm.generic_dialog_fragment":
                    // A missing dialog type extra reads as -1. The dialog is skipped entirely
                    // while the manager reports a timed-out playback, so no generic dialog appears
                    // during a timeout.
                    int dialogType = intent.getIntExtra("com.solrovia.playfi.siriusxm.dialog_type", -1);
                    if (!SiriusXmManager.getInstance().isPlaybackTimedOut()) {
                        this.activity.showGenericDialog(dialogType, intent);
                        return;
                    }
                    return;
                case "com.solrovia.playfi.siriusxm.generic_error_dialog_fragment":
                    // The status extra is cast to SiriusXmStatus; if it is absent, the activity
                    // receives null.
                    SiriusXmStatus status = (SiriusXmStatus) intent.getSerializableExtra("com.solrovia.playfi.siriusxm.extra.error_code_enum");
                    this.activity.showGenericErrorDialog(status);
                    return;
                case "com.solrovia.playfi.siriusxm.now_playing_loading_fragment":
                    this.activity.showNowPlayingLoading();
                    return;
                case "com.solrovia.playfi.siriusxm.now_playing_episode_fragment":
                    // The new-playback-request flag defaults to false when the extra is missing;
                    // the channel case below reads it the same way.
                    this.activity.showNowPlayingEpisode(intent.getBooleanExtra("com.solrovia.playfi.siriusxm.extra.is_new_playback_request", false));
                    return;
                case "com.solrovia.playfi.siriusxm.now_playing_channel_fragment":
                    this.activity.showNowPlayingChannels(intent.getBooleanExtra("com.solrovia.playfi.siriusxm.extra.is_new_playback_request", false));
                    return;
                case "com.solrovia.playfi.siriusxm.now_playing_failure":
                    // The error code defaults to 0, and the exception is passed as null when the
                    // error extra is absent, so showNowPlayingFailure may receive a null
                    // exception.
                    int errorCode = intent.getIntExtra("com.solrovia.playfi.siriusxm.extra.error_code", 0);
                    if (intent.hasExtra("com.solrovia.playfi.siriusxm.extra.error_code_enum")) {
                        exception = (SiriusXMException) intent.getSerializableExtra("com.solrovia.playfi.siriusxm.extra.error_code_enum");
                    } else {
                        exception = null;
                    }
                    this.activity.showNowPlayingFailure(errorCode, exception);
                    return;
                // This action only restores the top fragment; the bypass notice comes from the
                // bypass_mode case.
                case "com.solrovia.playfi.siriusxm.handle_bypass_mode_intent_action":
                    this.activity.restoreTopFragment();
                    return;
                case "com.solrovia.playfi.siriusxm.pop_now_playing_channel_fragment":
                    // The toast appears only when the activity is not finishing and the extra
                    // holds a positive value, which is used as a string resource id. A missing
                    // extra reads as 0 and skips the toast. The now playing channels fragment is
                    // popped either way.
                    int serverMsgID = intent.getIntExtra("com.solrovia.playfi.siriusxm.extra.error_code", 0);
                    if (!(this.activity.isFinishing() || serverMsgID <= 0)) {
                        Toast.makeText(this.activity.getApplicationContext(), serverMsgID, Toast.LENGTH_SHORT).show();
                    }
                    this.activity.popFragmentIfNamed("NowPlayingChannelsFragment");
                    return;
                case "com.solrovia.playfi.siriusxm.pop_now_playing_on_error":
                    this.activity.popFragmentIfNamed("NowPlayingChannelsFragment");
                    this.activity.popFragmentIfNamed("NowPlayingEpisodeFragment");
                    return;
                case "com.solrovia.playfi.siriusxm.on_content_unavailable":
                    this.activity.showContentUnavailableToast();
                    return;
                case "com.solrovia.playfi.siriusxm.log_out":
                    this.activity.runLoginTask();
                    return;
                case "com.solrovia.playfi.siriusxm.pop_now_playing_fragment":
                    this.activity.showNowPlayingFragments();
                    return;
                case "com.solrovia.playfi.sdk.siriusxm.playback_started":
                    // A live offset above 18000 switches back to live playback; the manager
                    // defines the offset's unit. Either way, any pending pause timer is cancelled
                    // and set to null once playback starts.
                    if (this.activity.siriusXmManager.getLiveOffset() > 18000) {
                        Logger.debug("SiriusXmActivity", "BUFFER_TEST : PLAYBACK_STARTED_INTENT_ACTION : startLivePlayback");
                        this.activity.switchToLivePlayback();
                    }
                    if (this.activity.pauseTimer != null) {
                        this.activity.pauseTimer.cancel();
                        this.activity.pauseTimer = null;
                        return;
                    }
                    return;
                case "com.solrovia.playfi.sdk.siriusxm.playback_paused":
                    Logger.debug("SiriusXmActivity", "BUFFER_TEST : PLAYBACK_PAUSED_INTENT_ACTION");
                    // A pause schedules the activity's pause timer update, which the playback
                    // started case above cancels.
                    this.activity.schedulePauseTimeUpdateTimer2();
                    return;
                case "com.solrovia.playfi.siriusxm.permissions_granted":
                    // Reads the primary device and the device list from the speaker-session extras
                    // and stores them as the manager's zones. Login starts only after that, so it
                    // runs with the zones in place.
                    DeviceGroup primaryDevice = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
                    ArrayList devices = (ArrayList) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
                    Logger.debug("SiriusXmActivity", "onCreate - Remote Takeover - primaryDevice: " + primaryDevice + ", deviceList: " + devices);
                    SiriusXmManager.getInstance().setZones(primaryDevice, devices);

                    this.activity.startLoginFlow();
                    return;
                case "com.solrovia.playfi.siriusxm.show_saved_preset_dialog":
                    // A missing string extra reads as null and a missing icon resource as 0; the
                    // source type is cast from its serializable extra.
                    this.activity.showSavePresetDialog((MediaSourceType) intent.getSerializableExtra("audio_content_source_enum"), intent.getStringExtra("album_art_url_string"), intent.getIntExtra("service_icon_drawable_res", 0), intent.getStringExtra("title_text_string"), intent.getStringExtra("sub_text_string"));
                    return;
                case "com.solrovia.playfi.siriusxm.on_load_failure":
                    // The whole intent is passed on, so the activity can read any extras the
                    // failure carries.
                    this.activity.handleLoadFailure(intent);
                    return;
                case "com.solrovia.playfi.siriusxm.show_progress_dialog":
                    this.activity.showProgressDialog();
                    return;
                // Unknown actions are dropped without logging.
                default:
                    return;
            }
        }
    }
}
