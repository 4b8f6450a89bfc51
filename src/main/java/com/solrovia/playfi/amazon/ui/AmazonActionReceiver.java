/*
 * Turns Amazon broadcast actions into calls on the owning activity, where each action string
 * selects one screen change, dialog, toast or task. While the activity is not resumed, an incoming
 * intent is only appended to the view model's intent list and nothing else happens. Each case
 * reads its own extras and passes them to the matching activity handler. Several cases build an
 * error object with a single OK option and hand it to showPlaybackErrorDialog.
 */
package com.solrovia.playfi.amazon.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.amazon.viewmodel.BrowseViewModel;
import com.solrovia.playfi.sdk.amazon.AmazonConfig;
import com.solrovia.playfi.sdk.amazon.AmazonErrorEnum;
import com.solrovia.playfi.sdk.amazon.AmazonException;
import com.solrovia.playfi.sdk.amazon.ErrorOption;
import com.solrovia.playfi.sdk.player.MediaSourceType;

/**
* A {@link BroadcastReceiver} that dispatches the Amazon broadcast actions
* to the <code>AmazonActivity</code>.
*/
class AmazonActionReceiver extends BroadcastReceiver {
    /**The parent <code>AmazonActivity</code>**/
    final AmazonActivity activity;

    /**
     * Constructor broadcast receiver and associates the activity with the
     * AmazonActivity.  While the activity is not resumed, intents received
     * by this broadcast receiver are queued instead of being handled.
     * @param amazonActivity The AmazonActivity associated with this BroadcastReceiver
     */
    AmazonActionReceiver(AmazonActivity amazonActivity) {
        super();
        activity = amazonActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The resumed check runs before any dispatch, so fragment transactions and dialogs start
        // only while the activity is in the foreground; intents arriving earlier are kept in the
        // view model rather than dropped.
        if (!activity.resumed) {
            //While the activity is not resumed, save up events so they can be acted on later.
            ((BrowseViewModel) activity.viewModel).intents.add(intent);
            return;
        }

        // There is no default branch, so an action that matches no case is ignored.
        switch (intent.getAction()) {
            case "com.solrovia.playfi.amazon.login_fail":
                // Uses the extras of the intent that launched the activity, not those of this
                // broadcast; the server-unavailable case below does the same.
                activity.showLogin(activity.getIntent().getExtras());
                break;
            case "com.solrovia.playfi.amazon.login_progress":
                activity.openLoadingProgress();
                break;
            case "com.solrovia.playfi.amazon.login_success":
                // Shuffle is switched off before continuing, in both the login and the auto-login
                // success cases.
                activity.amazonSdk.setShuffle(false);
                activity.handlePresetSignInSuccess(intent.getExtras());
                break;
            case "com.solrovia.playfi.amazon.auto_login_success":
                activity.amazonSdk.setShuffle(false);
                activity.showAutoLoginMenu();
                break;
            case "com.solrovia.playfi.amazon.on_browse_failure":
                activity.handlePlaybackErrorBundle(intent.getExtras());
                break;
            case "com.solrovia.playfi.amazon.auto_login_fail":
                AmazonErrorEnum ele = (AmazonErrorEnum) intent.getSerializableExtra("com.solrovia.playfi.amazon.extra.error_code_enum");
                activity.handleAmazonError(ele);
                break;
            case "com.solrovia.playfi.amazon.server_unavailable":
                activity.handlePresetSignInFailure(activity.getIntent().getExtras());
                break;
            case "com.solrovia.playfi.amazon.log_out":
                activity.startLogoutTask();
                break;
            case "com.solrovia.playfi.amazon.baseurl_changed_intent_action":
                activity.showBrowseRoot();
                break;
            case "com.solrovia.playfi.amazon.item.browse_node":
                // Any absent extra comes back from getStringExtra as null and is passed on as
                // null. The container id becomes itemLabel and goes last, the description title
                // becomes slotName, and the station name and id become name and arg.
                final String browsePath = intent.getStringExtra("com.solrovia.playfi.amazon.extra.browse_node_path");
                final String itemLabel = intent.getStringExtra("com.solrovia.playfi.amazon.extra.container_id");
                final String slotName = intent.getStringExtra("com.solrovia.playfi.amazon.extra.desc_item_title");
                final String name = intent.getStringExtra("com.solrovia.playfi.amazon.extra.station_name");
                final String arg = intent.getStringExtra("com.solrovia.playfi.amazon.extra.station_id");
                final String imageLocation = intent.getStringExtra("com.solrovia.playfi.amazon.extra.album_image_url");
                final String actionBarTitle = intent.getStringExtra("com.solrovia.playfi.amazon.action_bar_title");
                final String artistName = intent.getStringExtra("com.solrovia.playfi.amazon.extra.artist_name");
                AmazonPlaybackManager.ContainerType contType = (AmazonPlaybackManager.ContainerType) intent.getSerializableExtra("com.solrovia.playfi.amazon.extra.browse_type");
                activity.openBrowseFragment(browsePath, slotName, name, arg, imageLocation, actionBarTitle, artistName, contType, itemLabel);
                break;
            case "com.solrovia.playfi.amazon.now_playing_loading_fragment":
                activity.openNowPlayingLoading();
                break;
            case "com.solrovia.playfi.amazon.now_playing_fragment":
                activity.showNowPlaying();
                break;
            case "com.solrovia.playfi.amazon.radio_now_playing_fragment":
                activity.showNowPlayingRadio();
                break;
            case "com.solrovia.playfi.amazon.login_fragment":
                activity.resetToLogin();

                break;
            case "com.solrovia.playfi.amazon.logout_successful_login_fragment":
                activity.returnToLaunch();
                break;
            case "com.solrovia.playfi.amazon.user_entered_endpoint":
                activity.showUserEnteredEndpointDialog();
                break;
            case "com.solrovia.playfi.amazon.settings_fragment":
                activity.openSettings();
                break;
            case "com.solrovia.playfi.amazon.settings.streaming_quality_fragment":
                activity.openStreamingQualitySettings();
                break;
            case "com.solrovia.playfi.amazon.browse_fragment":
                activity.handleSdkErrorBundle(intent.getExtras());
                break;
            case "com.solrovia.playfi.amazon.goto_main_menu_intent_action":
                activity.exitActivity();
                break;
            case "com.solrovia.playfi.amazon.error_dialog_fragment_intent_action":
                AmazonErrorEnum eec = (AmazonErrorEnum) intent.getSerializableExtra("com.solrovia.playfi.amazon.extra.error_code_enum");
                // True only when the SDK environment is a user-entered endpoint; this flag goes to
                // the dialog, while the other dialog calls here pass false.
                final boolean isOnEndpoint = activity.amazonSdk.getEnvironment() == AmazonConfig.Environment2.USER_ENTERED_ENDPOINT;
                com.solrovia.playfi.sdk.amazon.Error dialogError = new com.solrovia.playfi.sdk.amazon.Error();
                ErrorOption opt = new ErrorOption();
                opt.setLabel(activity.getString(R.string.OK));
                dialogError.setOptions(new ErrorOption[]{opt});
                dialogError.setErrorString(activity.getString(R.string.Amazon_Network_Connection_Failure));
                dialogError.setBrief(activity.getString(R.string.Amazon_Error));
                // The error code is the ordinal of the enum read from the broadcast, so reordering
                // the enum constants changes the reported number.
                dialogError.setErrorCode(eec.ordinal());
                activity.showPlaybackErrorDialog(dialogError, isOnEndpoint);
                break;
            case "com.solrovia.playfi.amazon.now_playing_failure":
                AmazonErrorEnum errorEnum = null;
                // The message id defaults to 0 when the broadcast carries none. The exception
                // extra is optional; without it errorEnum stays null and no expired-track dialog
                // is built.
                final int errorMsgId = intent.getIntExtra("com.solrovia.playfi.amazon.extra.error_code", 0);
                AmazonException exception = (AmazonException) intent.getSerializableExtra("com.solrovia.playfi.amazon.extra.error_code_enum");
                if (exception != null) {
                    errorEnum = exception.getErrorEnum();
                }
                activity.showErrorToast(errorMsgId, errorEnum);
                // For an expired track the error is written into this intent's extras under the
                // dialog key, so the check below finds it and shows the dialog; for any other
                // error a dialog appears only if the sender already attached one.
                if (errorEnum == AmazonErrorEnum.PLAYFI_AMAZON_TRACK_EXPIRED) {
                    final com.solrovia.playfi.sdk.amazon.Error amazonError = new com.solrovia.playfi.sdk.amazon.Error();
                    ErrorOption errorOption = new ErrorOption();
                    errorOption.setLabel(activity.getString(R.string.OK));
                    amazonError.setOptions(new ErrorOption[]{errorOption});
                    amazonError.setErrorString(activity.getString(R.string.Amazon_Track_Has_Expired));
                    amazonError.setBrief(activity.getString(R.string.Amazon_Error));
                    amazonError.setErrorCode(errorEnum.ordinal());
                    intent.putExtra("com.solrovia.playfi.amazon.playback_error_reporting_dialog", amazonError);
                }
                if (intent.getExtras() != null && intent.getExtras().containsKey("com.solrovia.playfi.amazon.playback_error_reporting_dialog")) {
                    activity.showPlaybackErrorDialog((com.solrovia.playfi.sdk.amazon.Error) intent.getExtras().get("com.solrovia.playfi.amazon.playback_error_reporting_dialog"), false);
                }
                break;
            case "com.solrovia.playfi.amazon.pop_now_playing_fragment":
            case "com.solrovia.playfi.amazon.pop_now_playing_radio_fragment":
                final int popMessageId = intent.getIntExtra("com.solrovia.playfi.amazon.extra.error_code", 0);
                // A message id of 0 means none was sent, so no toast is shown; the pop still
                // happens in either case.
                if (!activity.isFinishing() && popMessageId > 0) {
                    Toast.makeText(activity.getApplicationContext(), popMessageId, Toast.LENGTH_SHORT).show();
                }
                activity.popNowPlayingFromIntent();
                break;
            case "com.solrovia.playfi.amazon.pop_caprica_login_fragment":
                // With more than one back-stack entry the login fragment is popped; with one or
                // none, popping would leave the stack empty, so the activity exits instead.
                if (activity.getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    activity.popFragmentNamed("AmazonCapricaLoginFragment");
                } else {
                    activity.exitActivity();
                }
                break;
            case "com.solrovia.playfi.amazon.now_playing_radio_track_rating_failed":
                if (!activity.isFinishing()) {
                    // A missing station or track name is concatenated as the text "null".
                    Toast.makeText(activity.getApplicationContext(), intent.getStringExtra("com.solrovia.playfi.amazon.extra.station_name") + " " + intent.getStringExtra("com.solrovia.playfi.amazon.extra.track_name") + " " + activity.getResources().getString(R.string.Amazon_Rating_Failed), Toast.LENGTH_SHORT).show();
                }
                break;
            case "com.solrovia.playfi.amazon.playback_error_reporting_dialog_intent_action":
                if (!activity.isFinishing() && intent.getExtras() != null && intent.getExtras().containsKey("com.solrovia.playfi.amazon.playback_error_reporting_dialog")) {
                    activity.showPlaybackErrorDialog((com.solrovia.playfi.sdk.amazon.Error) intent.getExtras().get("com.solrovia.playfi.amazon.playback_error_reporting_dialog"), false);
                }
                break;
            case "com.solrovia.playfi.amazon.logout_failed":
                // Only dismisses the progress dialog; no message is shown for a failed logout.
                activity.dismissProgressDialog();
                break;
            case "com.solrovia.playfi.amazon.launch_search_fragment":
                activity.showSearchFragment();
                break;
            case "com.solrovia.playfi.amazon.launch_search_results_loading_fragment":
                activity.refreshSearchFragment();
                break;
            case "com.solrovia.playfi.amazon.launch_search_results_tab_fragment":
                // The tab action and the plain results action below call the same method and
                // differ only in this flag.
                activity.forwardSearchError(intent.getExtras(), true);
                break;
            case "com.solrovia.playfi.amazon.search_results_failure":
                activity.handleSearchErrorBundle(intent.getExtras());
                break;
            case "com.solrovia.playfi.amazon.launch_search_results":
                activity.forwardSearchError(intent.getExtras(), false);
                break;
            case "com.solrovia.playfi.sdk.amazon.launch_access_token_expired":
                // The top entry is popped only when there is more than one entry and it is one of
                // the two now-playing fragments; the reset to login happens in every case.
                final int count = activity.fragmentManager.getBackStackEntryCount();
                if (count > 1) {
                    String fragmentTag = activity.fragmentManager.getBackStackEntryAt(count - 1).getName();
                    if (fragmentTag.equals("NowPlayingRadioFragment") || fragmentTag.equals("NowPlayingFragment")) {
                        activity.popFragmentNamed(fragmentTag);
                    }
                }
                activity.resetToLogin();
                break;
            case "com.solrovia.playfi.amazon.show_saved_preset_dialog":
                MediaSourceType type = (MediaSourceType) intent.getSerializableExtra("audio_content_source_enum");
                String albumArtUrl = intent.getStringExtra("album_art_url_string");
                // Defaults to 0 when the icon resource is absent; these extras use plain keys
                // rather than the package-prefixed keys used elsewhere.
                int serviceIconRes = intent.getIntExtra("service_icon_drawable_res", 0);
                String title = intent.getStringExtra("title_text_string");
                String subText = intent.getStringExtra("sub_text_string");
                activity.showSavePresetDialog(type, albumArtUrl, serviceIconRes, title, subText);
                break;
        }
    }
}
