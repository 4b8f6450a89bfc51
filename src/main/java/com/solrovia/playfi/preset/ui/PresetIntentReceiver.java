/*
 * Routes local broadcasts about preset playback, service sign-in, list or grid view mode and
 * speaker group changes to the owning list fragment. While the fragment is resumed, each known
 * action triggers fragment calls at once, mostly hiding the wait dialog, starting playback,
 * showing a login dialog or rebuilding the layout and list. While it is not resumed, intents are
 * queued in pendingIntents instead, except playback start and sign-in required ones, which are
 * dropped.
 */
package com.solrovia.playfi.preset.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.playback.PresetPlaybackCallback;
import com.solrovia.playfi.preset.viewmodel.PresetListViewModel;
import com.solrovia.playfi.sdk.player.MediaSourceType;

import java.util.ArrayList;
import java.util.Locale;

class PresetIntentReceiver extends BroadcastReceiver {

    final BaseListFragment fragment;

    PresetIntentReceiver(BaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment.resumed) {
            switch (intent.getAction()) {
                case "com.solrovia.playfi.preset.preset_start_playback_intent_action":
                    // The wait dialog is hidden before playback continues, so it does not stay on
                    // screen once the playback intent is sent.
                    fragment.hidePleaseWaitDialog();
                    Logger.debug(fragment.tag, "PRESET_START_PLAYBACK_INTENT_ACTION");
                    fragment.sendPresetPlaybackIntent();
                    break;
                case "com.solrovia.playfi.preset.sign_in_required_result_intent_action":
                    fragment.hidePleaseWaitDialog();
                    // The status arrives as a serializable extra; only USER_DIFFERENT and
                    // SIGN_IN_FAILED lead to a dialog, and any other status shows nothing.
                    PresetPlaybackCallback.SignInStatus signInEnum = (PresetPlaybackCallback.SignInStatus) intent.getSerializableExtra("com.solrovia.playfi.preset.sign_in_required_result_intent_extra");
                    Logger.debug(fragment.tag, String.format(Locale.getDefault(), "PRESET_SIGN_IN_REQUIRED_RESULT_INTENT_ACTION - signInEnum: %s", signInEnum));
                    switch (signInEnum) {
                        case USER_DIFFERENT:
                            // A different user is logged into the service of the selected preset
                            AppSession.MusicService musicService = AppSession.getServiceForContent(MediaSourceType.fromLabel(((PresetListViewModel)fragment.viewModel).getSelectedPreset().getAudioContentSourceDescription()));
                            // The music service is found from the selected preset's audio content
                            // source description, and the name of the account stored for that
                            // service is passed to the dialog.
                            String currentlyLoggedInUser = AppSession.getInstance().getServiceInfo(musicService).getName();
                            fragment.showLogInNeededDialog(currentlyLoggedInUser);
                            break;
                        case SIGN_IN_FAILED:
                            // Signing in to the service of the selected preset failed
                            musicService = AppSession.getServiceForContent(MediaSourceType.fromLabel(((PresetListViewModel)fragment.viewModel).getSelectedPreset().getAudioContentSourceDescription()));
                            currentlyLoggedInUser = AppSession.getInstance().getServiceInfo(musicService).getName();
                            fragment.showUnableToLogInDialog(currentlyLoggedInUser);
                            break;
                    }
                    break;
                case "com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_action":
                    final PresetRecord presetData = ((PresetListViewModel) fragment.viewModel).getSelectedPreset();
                    boolean loginWasSuccessful = intent.getBooleanExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_result", false);
                    String username = intent.getStringExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username");
                    // Playback only continues when sign-in succeeded and the returned username
                    // equals the preset's stored username; a missing result extra reads as false
                    // and ends in the failure toast.
                    if(loginWasSuccessful && presetData.getUsername().equals(username)) { //Login was successful, start playback process
                        fragment.sendPresetPlaybackIntent();
                    } else { //Login failed or was not to the correct username
                        Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.Login_Failure, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "com.solrovia.playfi.preset.ui.switch_list_to_grid_vice_versa_intent_action":
                    // The extra tells whether list mode is now on and defaults to true; the
                    // preference under getViewTypeKey() is stored as its negation, so switching to
                    // list mode stores false.
                    boolean hasSwitchedToListView = intent.getBooleanExtra("com.solrovia.playfi.preset.ui.intent_extra_boolean_is_in_list_mode", true);
                    fragment.applicationSingleton.setBooleanPreference(fragment.getViewTypeKey(), !hasSwitchedToListView);
                    fragment.inflateLayout();
                    fragment.refreshOptionsMenu();
                    // The list is rebuilt from a new ArrayList holding the current presets rather
                    // than from fragment.presets itself.
                    fragment.updatePresetList(new ArrayList<>(fragment.presets));
                    break;
                // A created or deleted group rebuilds the layout, menu and list just like a view
                // switch, but leaves the view type preference unchanged.
                case "com.solrovia.playfi.speaker.action.playfi_group_created_deleted_intent_action":
                    fragment.inflateLayout();
                    fragment.refreshOptionsMenu();
                    fragment.updatePresetList(new ArrayList<>(fragment.presets));
                    break;
            }
        } else {
            // Playback start and sign-in required intents are not kept
            if (!intent.getAction().contains("com.solrovia.playfi.preset.preset_start_playback_intent_action")
                    && !intent.getAction().contains("com.solrovia.playfi.preset.sign_in_required_result_intent_action")) {
                fragment.pendingIntents.add(intent); //Kept for later handling
            }
        }
    }
}
