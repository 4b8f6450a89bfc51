/*
 * Turns local broadcast actions from the TuneIn screens into calls on TuneInActivity, so code
 * outside the activity can drive navigation, dialogs and now-playing views by action string. While
 * the activity is not resumed, onReceive only queues the intent in the view model's intents list.
 * Otherwise the action picks one activity method, and any extras are read and handed on. Missing
 * or unknown actions are ignored.
 */
package com.solrovia.playfi.tunein.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.tunein.TuneInException;
import com.solrovia.playfi.tunein.viewmodel.TuneInViewModel;

class TuneInActionReceiver extends BroadcastReceiver {

    /**
     * The activity every action is applied to; its resumed flag and view model are read on each
     * broadcast.
     */
    final TuneInActivity activity;

    TuneInActionReceiver (final TuneInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive (final Context context, final Intent intent) {

        // The intent is queued rather than handled, so no fragment or dialog work runs while the
        // activity is paused. The whole intent is kept, extras included, and this method never
        // reads the queue back.
        if (!activity.resumed) {
            ((TuneInViewModel) activity.viewModel).intents.add(intent);
            return;
        }

        final String action = intent.getAction();

        // A broadcast with no action is dropped, because switching on a null string would throw a
        // NullPointerException.
        if (action == null) {
            return;
        }

        // The string switch compares with equals, so actions must match exactly; any action not
        // listed falls through with no effect.
        switch (action) {

            case "com.solrovia.playfi.tunein.pop_now_playing":
                activity.popNowPlayingFragments();
                break;

            case "com.solrovia.playfi.tunein.permissions_granted":
                activity.requestDeviceLocation();
                break;

            case "com.solrovia.playfi.tunein.navigate_back_to_main_menu":
                // The extra defaults to false, so the failure toast shows only when the sender set
                // it to true.
                if (intent.getBooleanExtra("com.solrovia.playfi.tunein.extras.is_location_update", false)) {
                    Toast.makeText(context, R.string.Location_Retrieval_Failed_Message, Toast.LENGTH_SHORT).show();
                }
                activity.goToMainMenu();
                activity.finish();
                break;

            case "com.solrovia.playfi.tunein.general_error":
                activity.closeSearchOverlay();
                break;

            case "com.solrovia.playfi.tunein.enable_location_settings":
                AppSession.openLocationSettings(activity);
                break;

            case "com.solrovia.playfi.tunein.cancel_settings_dialog":
                activity.finish();
                activity.goToMainMenu();
                break;

            case "com.solrovia.playfi.tunein.launch_common_fragment":
                // Extras are null when the sender added none, and they are passed on unchecked.
                activity.openMainMenu(intent.getExtras());
                break;

            case "com.solrovia.playfi.tunein.location_received":
                activity.dismissProgressDialog();
                // The location (or its absence) is now known, so the first start goes on to the
                // main menu.
                activity.openMainMenu(null);
                break;

            case "com.solrovia.playfi.tunein.location_enabled":
                activity.requestDeviceLocation();
                break;

            case "com.solrovia.playfi.tunein.launch_search":
                activity.handleSearchQuery(intent.getExtras());
                break;

            case "com.solrovia.playfi.tunein.launch_alert_dialog":
                activity.showAlertDialogFragment(intent.getExtras());
                break;

            case "com.solrovia.playfi.tunein.launch_item_details":
                activity.showAlertDialogFragment(intent.getExtras());
                break;

            case "com.solrovia.playfi.tunein.launch_now_playing_loading":
                activity.showNowPlayingLoading();
                break;

            case "com.solrovia.playfi.tunein.launch_now_playing_station":
                // Stations and podcasts share showNowPlaying; the flag is true for a station and
                // false for the podcast case below.
                activity.showNowPlaying(true);
                break;

            case "com.solrovia.playfi.tunein.launch_now_playing_podcast":
                activity.showNowPlaying(false);
                break;

            case "com.solrovia.playfi.tunein.now_playing_failure":
                // A missing code gives 0, and a missing exception gives null, in which case a null
                // error enum is passed on.
                final int error = intent.getIntExtra("com.solrovia.playfi.tunein.extras.error_code", 0);
                final TuneInException tuneInException = (TuneInException) intent.getSerializableExtra("com.solrovia.playfi.tunein.extras.error_code_enum");
                activity.showStartupError(error, tuneInException != null ? tuneInException.getTuneInErrorEnum() : null);
                break;

            case "com.solrovia.playfi.tunein.launch_recents_fragment_intent_action":
                activity.openRecentFragment(intent.getExtras());
                break;

            case "com.solrovia.playfi.tunein.show_progress_dialog":
                activity.showProgressDialog();
                break;

            case "com.solrovia.playfi.tunein.hide_progress_dialog":
                activity.dismissProgressDialog();
                break;

            case "com.solrovia.playfi.tunein.show_saved_preset_dialog":
                // Each extra is read on its own. Absent ones arrive as null, or as 0 for the icon
                // resource, and go to the dialog as they are.
                final MediaSourceType sourceType = (MediaSourceType) intent.getSerializableExtra("audio_content_source_enum");
                final String artUrl = intent.getStringExtra("album_art_url_string");
                final int drawableRes = intent.getIntExtra("service_icon_drawable_res", 0);
                final String titleText = intent.getStringExtra("title_text_string");
                final String subText = intent.getStringExtra("sub_text_string");
                activity.showSavePresetDialog(sourceType, artUrl, drawableRes, titleText, subText);
                break;
        }
    }
}
