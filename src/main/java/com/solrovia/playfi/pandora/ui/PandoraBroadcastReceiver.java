/*
 * Routes the Pandora screen's local broadcasts to PandoraActivity, with each action string
 * choosing one screen change, dialog, toast or background task on the activity. An intent that
 * arrives while the activity is not resumed is not acted on; it is appended to the view model's
 * intentQueue, so fragment transactions and dialogs are attempted only while the activity is in
 * the foreground. Some actions read extras: the error dialogs take an error message index, the
 * station and login-error dialogs pass the whole extras bundle on, and the error toast takes an
 * ErrorCode.
 */
package com.solrovia.playfi.pandora.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.pandora.PandoraErrorMessages;
import com.solrovia.playfi.pandora.viewmodel.PandoraViewModel;
import com.solrovia.playfi.pandora2.ErrorCode;
import com.solrovia.playfi.sdk.player.MediaSourceType;

class PandoraBroadcastReceiver extends BroadcastReceiver {
    /**
     * The activity every action works on; its resumed flag, view model, manager and task fields
     * are read and written directly.
     */
    final PandoraActivity activity;

    PandoraBroadcastReceiver(PandoraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // intentQueue is appended to directly, so it has to be non-null whenever an intent arrives
        // before the activity resumes.
        if (!activity.resumed) {
            // Queue the intent until the activity is resumed.
            ((PandoraViewModel) activity.viewModel).intentQueue.add(intent);
        } else {
            // An action matching no case is ignored. A null action throws, because a switch on a
            // String calls hashCode on it.
            switch (intent.getAction()) {
                case "com.solrovia.playfi.pandora.login_progress": {
                    activity.showLoadingProgressFragment();
                    break;
                }
                case "com.solrovia.playfi.pandora.login_fragment": {
                    // When the login screen is requested because of a licensing restriction error,
                    // the manager is refreshed before the back stack is popped and the login
                    // fragment is shown.
                    if (intent.getBooleanExtra("com.solrovia.playfi.pandora.extra.handle_licensing_restrictions_error", false)) {
                        activity.pandoraManager.refresh();
                    }
                    activity.popFragmentBackStack();
                    activity.showLoginFragment(null);
                    break;
                }
                case "com.solrovia.playfi.pandora.show_progress_dialog": {
                    activity.showSignOutProgressDialog();
                    break;
                }
                case "com.solrovia.playfi.pandora.hide_progress_dialog": {
                    activity.dismissProgressDialog();
                    break;
                }
                case "com.solrovia.playfi.pandora.navigate_back_to_main_menu": {
                    // -1 is passed as the error message index here and in the dialog cases below
                    // that carry no index; goto_main_menu passes the index from its extras
                    // instead.
                    activity.showErrorAndFinish(-1);
                    break;
                }
                case "com.solrovia.playfi.pandora.login_success": {
                    activity.handleSignInComplete(intent.getExtras());
                    break;
                }
                case "com.solrovia.playfi.pandora.request_password_success": {
                    activity.onPasswordEmailSent();
                    break;
                }
                case "com.solrovia.playfi.pandora.delete_station_success": {
                    activity.popNowPlayingIfRequested(intent.getExtras());
                    break;
                }
                case "com.solrovia.playfi.pandora.login_fail": {
                    activity.hideLoadingProgressFragment();
                    break;
                }
                case "com.solrovia.playfi.pandora.log_out_task_complete": {
                    // Completing the log-out task only dismisses the progress dialog, the same as
                    // hide_progress_dialog.
                    activity.dismissProgressDialog();
                    break;
                }
                case "com.solrovia.playfi.pandora.log_out": {
                    activity.startLoginTask();
                    break;
                }
                case "com.solrovia.playfi.pandora.create_account_fragment": {
                    activity.showCreateAccountFragment();
                    break;
                }
                case "com.solrovia.playfi.pandora.create_station_fragment": {
                    activity.showCreateStation(intent.getExtras());
                    // After the create-station screen is shown, the bar is set to the opaque
                    // primary color. This keeps it opaque even if a transparent bar, as
                    // NoSavedStationsFragment sets, is still in place.
                    ActionBar actionBar = activity.getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity.getApplicationContext(), R.color.pandora_material_colorPrimary)));
                    }
                    break;
                }
                case "com.solrovia.playfi.pandora.station_list_fragment": {
                    activity.showStationsListFragment();
                    break;
                }
                case "com.solrovia.playfi.pandora.search_result_fragment": {
                    activity.showSearchResultFragment();
                    break;
                }
                case "com.solrovia.playfi.pandora.request_password_fragment": {
                    activity.showRequestPasswordFragment();
                    break;
                }
                case "com.solrovia.playfi.pandora.now_playing_loading_fragment": {
                    activity.showNowPlayingLoadingFragment();
                    break;
                }
                case "com.solrovia.playfi.pandora.no_saved_stations_fragment": {
                    activity.showNoSavedStationsFragment();
                    break;
                }
                case "com.solrovia.playfi.pandora.pop_now_playing_loading_fragment":
                    // The loading screen is identified by the fragment tag
                    // NowPlayingLoadingFragment.
                    activity.popFragmentIfTop("NowPlayingLoadingFragment");
                    break;
                case "com.solrovia.playfi.pandora.pop_now_playing_fragment":
                    activity.popNowPlayingFragments();
                    break;
                case "com.solrovia.playfi.pandora.now_playing_fragment": {
                    activity.showNowPlayingStations(intent.getExtras());
                    break;
                }
                case "com.solrovia.playfi.pandora.logout_dialog_fragment": {
                    // The dialog type is passed as the AlertType ordinal. The tag joins a prefix
                    // to the enum constant, which gives DialogFragmentLogOutSIGN_OUT here unless
                    // AlertType overrides toString.
                    activity.showAlertDialog(PandoraAlertDialogFragment.AlertType.SIGN_OUT.ordinal(), "DialogFragmentLogOut" + PandoraAlertDialogFragment.AlertType.SIGN_OUT, -1, null);
                    break;
                }
                case "com.solrovia.playfi.pandora.error_dialog_fragment": {
                    // getExtras() is used without a null check, so this action must be sent with
                    // extras; getInt gives 0 when the index key is absent.
                    int errorMessageIndex = intent.getExtras().getInt("com.solrovia.playfi.pandora.extra.error_message_index");
                    activity.showAlertDialog(PandoraAlertDialogFragment.AlertType.GENERAL_ERROR.ordinal(), "DialogFragmentError" + PandoraAlertDialogFragment.AlertType.GENERAL_ERROR, errorMessageIndex, null);
                    break;
                }
                case "com.solrovia.playfi.pandora.skip_limit_dialog_fragment": {
                    activity.showAlertDialog(PandoraAlertDialogFragment.AlertType.SKIP_LIMIT_REACHED.ordinal(), "DialogFragmentError" + PandoraAlertDialogFragment.AlertType.SKIP_LIMIT_REACHED, -1, null);
                    break;
                }
                case "com.solrovia.playfi.pandora.error_toast": {
                    // A null code shows no toast. DEVICE_NOT_FOUND shows a short activation
                    // prompt, and any other code shows a long toast with the message looked up by
                    // its numeric code.
                    ErrorCode errorCode = (ErrorCode)intent.getExtras().getSerializable("com.solrovia.playfi.pandora.extra.error_code_enum");
                    if (errorCode != null) {
                        if (errorCode == ErrorCode.DEVICE_NOT_FOUND) {
                            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.Complete_Activation), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity.getApplicationContext(), PandoraErrorMessages.messages.get(errorCode.getCode()), Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                }
                case "com.solrovia.playfi.pandora.delete_station_dialog_fragment": {
                    activity.showAlertDialog(PandoraAlertDialogFragment.AlertType.DELETE_STATION.ordinal(), "DialogFragmentError" + PandoraAlertDialogFragment.AlertType.DELETE_STATION, -1, intent.getExtras());
                    break;
                }
                case "com.solrovia.playfi.pandora.rename_station_dialog_fragment": {
                    activity.showAlertDialog(PandoraAlertDialogFragment.AlertType.RENAME_STATION.ordinal(), "DialogFragmentError" + PandoraAlertDialogFragment.AlertType.RENAME_STATION, -1, intent.getExtras());
                    break;
                }
                case "com.solrovia.playfi.pandora.login_error_dialog_fragment": {
                    int errorMessageIndex = intent.getExtras().getInt("com.solrovia.playfi.pandora.extra.error_message_index");
                    // Unlike the general error dialog, the login error dialog also receives the
                    // full extras bundle.
                    activity.showAlertDialog(PandoraAlertDialogFragment.AlertType.ERROR_IN_LOGIN.ordinal(), "DialogFragmentError" + PandoraAlertDialogFragment.AlertType.ERROR_IN_LOGIN, errorMessageIndex, intent.getExtras());
                    break;
                }
                case "com.solrovia.playfi.pandora.add_variety_dialog_fragment": {
                    activity.showAlertDialog(PandoraAlertDialogFragment.AlertType.ADD_VARIETY.ordinal(), "DialogFragmentError" + PandoraAlertDialogFragment.AlertType.ADD_VARIETY, -1, null);
                    break;
                }
                case "com.solrovia.playfi.pandora.goto_main_menu": {
                    int errorMessageIndex = intent.getExtras().getInt("com.solrovia.playfi.pandora.extra.error_message_index");
                    activity.showErrorAndFinish(errorMessageIndex);
                    break;
                }
                case "com.solrovia.playfi.pandora.now_playing_failure": {
                    // Defaults to 0 when the intent carries no error code.
                    int errorCode = intent.getIntExtra("com.solrovia.playfi.pandora.extra.error_code", 0);
                    activity.showErrorMessage(errorCode);
                    break;
                }
                case "com.solrovia.playfi.pandora.logout_task": {
                    // A new LogOutTask is built for every request because an AsyncTask instance
                    // can be executed only once; the field then points at the newest task.
                    activity.logOutTask = activity.new LogOutTask();
                    activity.logOutTask.execute();
                    break;
                }
                case "com.solrovia.playfi.pandora.genre_stations_fragment": {
                    activity.showBrowseGenresFragment();
                    break;
                }
                case "com.solrovia.playfi.pandora.browse_genres_fragment": {
                    activity.showGenreStations(intent.getExtras());
                    break;
                }
                case "com.solrovia.playfi.pandora.permissions_granted": {
                    // Any remote takeover in the launching intent is handled before the manager is
                    // initialized. If initialization fails, the unsupported-partner dialog is
                    // shown and onReceive returns at once.
                    activity.handleRemoteTakeover(activity.getIntent());

                    if (!activity.pandoraManager.initialize(activity.getApplicationContext())) {
                        activity.showAlertDialog(PandoraAlertDialogFragment.AlertType.UNSUPPORTED_PARTNER.ordinal(), "DialogFragmentError" + PandoraAlertDialogFragment.AlertType.UNSUPPORTED_PARTNER, -1, null);
                        return;
                    }

                    activity.pandoraManager.isPlaying();
                    // An existing connection goes straight to the station list. Otherwise any
                    // earlier login task is cancelled and a fresh one is started.
                    if (activity.pandoraManager.isConnected()) {
                        activity.showStationsListFragment();
                        break;
                    }

                    activity.cancelLoginTask();
                    activity.loginTask = activity.new LoginTask();
                    activity.loginTask.execute();
                    break;
                }
                case "com.solrovia.playfi.pandora.show_saved_preset_dialog": {
                    // Each preset dialog value comes as its own extra: a missing drawable id
                    // defaults to 0 and a missing string to null.
                    MediaSourceType contentSourceType = (MediaSourceType) intent.getSerializableExtra("audio_content_source_enum");
                    String albumArtUrl = intent.getStringExtra("album_art_url_string");
                    int serviceIconDrawableId = intent.getIntExtra("service_icon_drawable_res", 0);
                    String titleText = intent.getStringExtra("title_text_string");
                    String subText = intent.getStringExtra("sub_text_string");

                    activity.showSavePresetDialog(contentSourceType, albumArtUrl, serviceIconDrawableId, titleText, subText);
                    break;
                }
            }
        }
    }
}
