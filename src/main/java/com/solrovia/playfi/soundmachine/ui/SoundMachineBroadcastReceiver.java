/*
 * Translates local broadcast actions from the SoundMachine screens into calls on the owning
 * SoundMachineActivity. Most actions are navigation (login, browse, now playing, settings, main
 * menu), and a few show error toasts. onReceive matches each action string and routes it to one
 * activity method, unpacking extras first for some actions. While the activity is not resumed,
 * nothing is dispatched and incoming intents are queued on the activity's view model instead, so
 * this relies on the activity keeping its resumed flag and viewModel current.
 */
package com.solrovia.playfi.soundmachine.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.playbackstate.PlaybackStateViewModel;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineErrorCode;
import com.solrovia.playfi.sdk.soundmachine.models.SoundMachineException;

class SoundMachineBroadcastReceiver extends BroadcastReceiver {

    /**
     * Activity that every handled action calls into; onReceive also reads its resumed flag and
     * view model.
     */
    final SoundMachineActivity activity;

    SoundMachineBroadcastReceiver(SoundMachineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        // Fragment and dialog changes are not attempted while the activity is paused; the intent
        // is appended to pendingIntents unchanged and the method returns before its action is
        // examined.
        if (!this.activity.resumed) {
            ((PlaybackStateViewModel) this.activity.viewModel).pendingIntents.add(intent);
            return;
        }
        final String action = intent.getAction();
        // Switching on a String calls hashCode on it, so an intent with no action throws
        // NullPointerException here; an action that is not listed falls through with no effect.
        switch (action) {
            case "com.solrovia.playfi.soundmachine.login_fragment":
                // The back stack is cleared before the login fragment is shown, so earlier screens
                // do not remain beneath the login screen.
                this.activity.clearBackStack();
                this.activity.showLoginFragment(null);
                break;

            case "com.solrovia.playfi.soundmachine.login_progress":
                this.activity.showLoadingProgress();
                break;

            case "com.solrovia.playfi.soundmachine.login_success":
                this.activity.sendPresetSignInResult(intent.getExtras());
                break;

            case "com.solrovia.playfi.soundmachine.log_out":
                this.activity.logout();
                break;

            case "com.solrovia.playfi.soundmachine.logout_success":
                this.activity.resetToLogin();
                break;

            case "com.solrovia.playfi.soundmachine.logout_failed":
                this.activity.dismissProgressDialog();
                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.Tidal_Logout_Failed), Toast.LENGTH_SHORT).show();
                break;

            case "com.solrovia.playfi.soundmachine.login_fail":
                this.activity.handleLoginFailure(intent.getExtras());
                break;

            case "com.solrovia.playfi.soundmachine.login_out_fragment":
                this.activity.showSettings();
                break;

            case "com.solrovia.playfi.soundmachine.common_browse_fragment":
                this.activity.showBrowseFragment(intent.getExtras());
                break;

            case "com.solrovia.playfi.soundmachine.alert_dialog_fragment":
                this.activity.showAlertDialog(intent.getExtras());
                break;

            case "com.solrovia.playfi.soundmachine.now_playing_loading_fragment":
                this.activity.showNowPlayingLoading();
                break;

            case "com.solrovia.playfi.soundmachine.now_playing_fragment":
                this.activity.showNowPlaying(intent.getExtras());
                break;

            case "com.solrovia.playfi.soundmachine.now_playing_failure":
                // The error code defaults to -1 when the extra is absent. With no exception extra,
                // the enum and message stay null; an exception without an errors object still
                // supplies its enum but leaves the message null.
                int errorCode = intent.getIntExtra("com.solrovia.playfi.soundmachine.extra.error_code", -1);
                SoundMachineException exception = (SoundMachineException) intent.getSerializableExtra("com.solrovia.playfi.soundmachine.extra.error_code_enum");
                String errorMessage = null;
                SoundMachineErrorCode errorCodeEnum = null;
                if (exception != null) {
                    errorCodeEnum = exception.getErrorEnum();
                    if (exception.getErrors() != null) {
                        errorMessage = exception.getErrors().getErrorMessage();
                    }
                }
                this.activity.showErrorToast(errorCode, errorCodeEnum, errorMessage);
                break;

            case "com.solrovia.playfi.soundmachine.pop_now_playing_fragment":
                this.activity.popNowPlayingFragments();
                break;

            case "com.solrovia.playfi.soundmachine.navigate_back_to_main_menu":
                // Unlike launch_main_menu_fragment, this action does not clear the back stack
                // first, and it finishes the activity after opening the main menu.
                this.activity.goToMainMenu();
                this.activity.finish();
                break;

            case "com.solrovia.playfi.soundmachine.load_failure_intent_action":
                this.activity.showLoadFailureToast(intent);
                break;

            case "com.solrovia.playfi.soundmachine.schedules_playback_failed":
                String errorMsg = intent.getStringExtra("com.solrovia.playfi.soundmachine.error_message");
                // The toast appears only for a non-null, non-empty message, but the now playing
                // fragments are popped in every case.
                if (org.apache.commons.lang3.StringUtils.isNotEmpty(errorMsg))
                    Toast.makeText(this.activity.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();

                this.activity.popNowPlayingFragments();
                break;

            case "com.solrovia.playfi.soundmachine.launch_main_menu_fragment":
                this.activity.clearBackStack();
                this.activity.goToMainMenu();
                break;

            case "com.solrovia.playfi.soundmachine.launch_reset_password_fragment":
                this.activity.showResetPassword();
                break;

            case "com.solrovia.playfi.soundmachine.show_saved_preset_dialog":
                // Extras are passed through as read: a missing icon extra becomes 0, and missing
                // strings or source become null.
                MediaSourceType mediaSourceType = (MediaSourceType) intent.getSerializableExtra("audio_content_source_enum");
                String serviceBackgroundImageUrl = intent.getStringExtra("album_art_url_string");
                int serviceIconDrawable = (int) intent.getIntExtra("service_icon_drawable_res", 0);
                String titleToShow = intent.getStringExtra("title_text_string");
                String subTitleToShow = intent.getStringExtra("sub_text_string");
                this.activity.showSavePresetDialog(mediaSourceType, serviceBackgroundImageUrl, serviceIconDrawable, titleToShow, subTitleToShow);
                break;
        }
    }
}
