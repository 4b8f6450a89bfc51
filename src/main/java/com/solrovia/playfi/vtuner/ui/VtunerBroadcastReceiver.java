/*
 * Routes local broadcast actions from the vtuner screens to VtunerActivity, mapping each action
 * string to one activity call: opening a list, search, playback, a dialog or the main menu. While
 * the activity is not resumed, each intent is appended to the pendingIntents of its retained state
 * instead of being handled. An action not listed in the switch is ignored.
 */
package com.solrovia.playfi.vtuner.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.vtuner.VTunerErrorCode;
import com.solrovia.playfi.sdk.vtuner.VtunerException;
import com.solrovia.playfi.vtuner.viewmodel.VtunerRetainedState;

class VtunerBroadcastReceiver extends BroadcastReceiver
{

    final VtunerActivity activity;

    VtunerBroadcastReceiver( VtunerActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onReceive( Context context, Intent intent )
    {

        // The cast requires activity.viewModel to be a VtunerRetainedState. Intents are appended
        // in the order they arrive, and the method returns without looking at the action.
        if( !activity.resumed )
        {
            VtunerRetainedState viewModel =
                    (VtunerRetainedState) activity.viewModel;
            viewModel.pendingIntents.add( intent );
            return;
        }

        final String action = intent.getAction();

        switch( action )
        {

            // MainMenuFragment sends this for a tapped entry or for the Favorites folder, with
            // general_object, is_favorite and is_location in the extras passed on here.
            case "com.solrovia.playfi.vtuner.launch_common_list_fragment":
                activity.showCommonListFromArgs( intent.getExtras() );
                break;

            case "com.solrovia.playfi.vtuner.launch_search_fragment":
                activity.openSearch();
                break;
            case "com.solrovia.playfi.vtuner.launch_now_playing_loading":
                activity.showNowPlayingLoading();
                break;
            case "com.solrovia.playfi.vtuner.launch_now_playing_station":
                activity.showPlaybackFragment( false );
                break;
            case "com.solrovia.playfi.vtuner.launch_now_playing_podcast":
                activity.showPlaybackFragment( true );
                break;
            // error_code is read as an int defaulting to 0, while the enum comes from a
            // VtunerException stored under error_code_enum. When that extra is absent, null is
            // passed as the enum.
            case "com.solrovia.playfi.vtuner.now_playing_failure":
                int errorId = intent.getIntExtra( "com.solrovia.playfi.vtuner.extras.error_code", 0 );

                VtunerException vtunerException = (VtunerException) intent.getSerializableExtra( "com.solrovia.playfi.vtuner.extras.error_code_enum" );

                VTunerErrorCode errrorCodeEnum = null;

                if( vtunerException != null )
                {
                    errrorCodeEnum = vtunerException.getErrorCode();
                }

                activity.showLoadError( errorId, errrorCodeEnum );
                break;
            case "com.solrovia.playfi.vtuner.launch_alert_dialog":
                activity.showAlertDialog( intent.getExtras() );
                break;
            case "com.solrovia.playfi.vtuner.launch_full_search_results":
                activity.showFullSearchFromArgs( intent.getExtras() );
                break;
            case "com.solrovia.playfi.vtuner.navigate_to_main_menu":
                activity.goToMainMenu();
                activity.finish();
                break;
            case "com.solrovia.playfi.vtuner.pop_now_playing":
                activity.popToNowPlaying();
                break;

            // PermissionCallback.onGranted sends this action.
            case "com.solrovia.playfi.vtuner.permissions_granted":
                activity.onPermissionsChecked();
                break;
            // popBackStackImmediate pops the top back stack entry at once, before onReceive
            // returns.
            case "com.solrovia.playfi.vtuner.pop_favorites":
                activity.fragmentManager.popBackStackImmediate();
                break;
            case "com.solrovia.playfi.vtuner.connection_timed_out":
                activity.dismissSearchOrPopFragment();
                break;
            // A missing extra gives its neutral default here: 0 for the drawable resource and null
            // for the enum and the strings.
            case "com.solrovia.playfi.vtuner.show_saved_preset_dialog":

                MediaSourceType audioContentSourceEnum = (MediaSourceType) intent.getSerializableExtra( "audio_content_source_enum" );
                String albumArtUrlString = intent.getStringExtra( "album_art_url_string" );
                int serviceIconDrawableRes = intent.getIntExtra( "service_icon_drawable_res", 0 );
                String titleTextString = intent.getStringExtra( "title_text_string" );
                String subTextString = intent.getStringExtra( "sub_text_string" );

                activity.showSavePresetDialog( audioContentSourceEnum, albumArtUrlString, serviceIconDrawableRes, titleTextString, subTextString );

                break;
            // MainMenuFragment.handleBroadcast sends this with the failed load intent and its
            // extras.
            case "com.solrovia.playfi.vtuner.load_failure_intent_action":
                activity.handleLoadError( intent );
                break;

        }
    }
}
