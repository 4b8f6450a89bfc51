/*
 * Routes local broadcasts, by action string, to navigation and error-display methods on the
 * hosting activity. While the activity is not resumed, each intent is queued on its view model in
 * arrival order instead of being handled. Most server-flow actions carry a status integer in a
 * shared extra, which is compared against ServerEvent ordinals. Actions are tested in several
 * independent if/else chains, so one intent is checked against each chain in turn.
 */
package com.solrovia.playfi.dlna.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.dlna.viewmodel.NowPlayingViewModel;
import com.solrovia.playfi.sdk.dlna.BrowseResultCode;
import com.solrovia.playfi.sdk.dlna.DlnaErrorCode;
import com.solrovia.playfi.sdk.dlna.DlnaException;
import com.solrovia.playfi.sdk.dlna.DlnaFacade;
import com.solrovia.playfi.sdk.dlna.MediaServer;
import com.solrovia.playfi.sdk.player.MediaSourceType;

import java.util.ArrayList;

/**
 * Receiver for DLNA navigation broadcasts, handled by {@link DlnaMainActivity}.
 */
class DlnaIntentReceiver extends BroadcastReceiver {

    /**
     * Host activity whose resumed flag, view model, DLNA manager and navigation methods drive all
     * handling below.
     */
    final DlnaMainActivity activity;

    /**
     * Constructor.
     *
     * @param activity The activity hosting the receiver. The activity should handle the callback.
     */
    DlnaIntentReceiver(DlnaMainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Queued intents skip all handling here; the cast requires the activity's view model to be
        // a NowPlayingViewModel.
        if (!activity.isResumed) {
            ((NowPlayingViewModel) activity.viewModel).intents.add(intent);
            return;
        }

        // Every intent reaching this point must carry an action, because each branch calls equals
        // on it.
        String action = intent.getAction();

        if (action.equals("com.solrovia.playfi.dlna.track.content_fragment")) {

            // Missing string extras come back null and isAlbum defaults to false; all four values
            // are passed through unchanged.
            String contentId = intent.getStringExtra("com.solrovia.playfi.dlna.extras.content_id");
            String contentName = intent.getStringExtra("com.solrovia.playfi.dlna.extras.content_name");
            String contentURI = intent.getStringExtra("com.solrovia.playfi.dlna.extras.content_thumbnail");
            boolean isAlbum = intent.getBooleanExtra("com.solrovia.playfi.dlna.extras.is_album", false);

            activity.proceedToContent(contentId, contentName, contentURI, isAlbum);

        } else if (action.equals("com.solrovia.playfi.dlna.no_connection_to_media_server_fragment")) {

            // The back stack is cleared first so the no-connection screen is the only fragment
            // left.
            activity.popAllFragments();
            activity.proceedToNoConnectionFragment();

        } else if (action.equals("com.solrovia.playfi.dlna.search_for_server_success")) {

            int status;
            activity.popAllFragments();

            // handles successful connection to media server
            status = intent.getIntExtra("com.solrovia.playfi.dlna.extras.put_extra_data", 0);

            // A missing status extra yields 0, which matches whichever ServerEvent has ordinal 0,
            // so a missing extra is handled as that event rather than ignored.
            if (status == DlnaMainActivity.ServerEvent.FOUNDSAVEDSERVER.ordinal()) {

                //Only goes to "getDeviceName" if there is actually a DMS present.
                activity.proceedToContent("0", activity.dlnaManager.getCurrentServer() != null ? activity.dlnaManager.getCurrentServer().getDeviceName() : null, null, false);

            } else if (status == DlnaMainActivity.ServerEvent.FOUNDSERVERS.ordinal()) {

                // False is passed here; only the server_selection_fragment action further down
                // forwards a caller-supplied switch flag.
                activity.proceedToServerSelection(false);

            } else if (status == DlnaMainActivity.ServerEvent.FOUNDSINGLESERVER.ordinal()) {

                activity.proceedToConnectingToServer();

            } else {
                // Any status not matched above, including unknown values, ends on the
                // no-media-servers screen.
                activity.proceedToNoMediaServersFragment();
            }

        } else if (action.equals("com.solrovia.playfi.dlna.connection_to_server_success")) {

            int status;
            activity.popAllFragments();

            status = intent.getIntExtra("com.solrovia.playfi.dlna.extras.put_extra_data", 0);
            Logger.debug("com.solrovia.playfi", "DLNA received LAUNCH_CONNECTING_TO_SERVER_SUCCESS_INTENT_ACTION action with status :  " + status);

            // The content root is opened with id "0" and the current server's device name, or a
            // null name when no server is current.
            if (status == DlnaMainActivity.ServerEvent.CONNECTEDTOSERVER.ordinal()) {

                activity.proceedToContent("0", activity.dlnaManager.getCurrentServer() != null ? activity.dlnaManager.getCurrentServer().getDeviceName() : null, null, false);

            } else if (status == DlnaMainActivity.ServerEvent.CONNECTIONLOST.ordinal()) {

                activity.proceedToNoConnectionFragment();

            } else if (status == DlnaMainActivity.ServerEvent.CONNECTIONCANCELLED.ordinal()) {

                // goToMainMenu runs after this block only when no server is known.
                ArrayList<MediaServer> servers = DlnaFacade.getInstance().refreshMediaServers(false);
                // Worked cases: with 1 server only the first block runs and goes to the main menu;
                // with 3 servers the user picks one; with 0 or null only the second check fires.
                if (null != servers) {

                    if (servers.size() == 1) {
                        activity.goToMainMenu();

                    } else if (servers.size() > 1) {
                        activity.proceedToServerSelection(false);
                    }
                }
                if (null == servers || servers.isEmpty()) {
                    activity.goToMainMenu();
                }
            }

        } else if (action.equals("com.solrovia.playfi.dlna.no_connection_to_media_server_success")) {

            int status;
            // Fragments are popped and the SDK is restarted for every status, even one that
            // matches neither branch below.
            activity.popAllFragments();

            // handles the choice made on the no-connection screen
            status = intent.getIntExtra("com.solrovia.playfi.dlna.extras.put_extra_data", 0);
            activity.dlnaManager.startSdk(activity.getApplicationContext());

            if (status == DlnaMainActivity.ServerEvent.ONSEARCH.ordinal()) {
                activity.proceedToSearchForServer();
            } else if (status == DlnaMainActivity.ServerEvent.ONSELECTANOTHERSERVER.ordinal()) {
                activity.proceedToServerSelection(false);
            }

        } else if (action.equals("com.solrovia.playfi.dlna.no_media_server_found_success")) {

            int status;

            // handles the choice made on the no-media-server screen
            status = intent.getIntExtra("com.solrovia.playfi.dlna.extras.put_extra_data", 0);

            // Only the search path pops fragments; the Wi-Fi path leaves the current screen under
            // the settings screen.
            if (status == DlnaMainActivity.ServerEvent.ONSEARCHFORMEDIASERVER.ordinal()) {

                activity.popAllFragments();
                activity.proceedToSearchForServer();

            } else if (status == DlnaMainActivity.ServerEvent.ONWIFISETTINGS.ordinal()) {
                // load wifi settings screen
                Intent wifiIntent = new Intent("android.settings.WIFI_SETTINGS");
                // Launched with request code 0 through the activity, so any result is delivered to
                // the activity, not to this receiver.
                activity.startActivityForResult(wifiIntent, 0);
            }
        } else if (action.equals("com.solrovia.playfi.dlna.server_selection_success")) {

            activity.popAllFragments();
            int status;

            // handles successful selection of server
            status = intent.getIntExtra("com.solrovia.playfi.dlna.extras.put_extra_data", 0);

            // A status matching neither event leaves the screen empty, since fragments were
            // already popped above.
            if (status == DlnaMainActivity.ServerEvent.NOSERVERSFOUND.ordinal()) {

                Logger.verbose("com.solrovia.playfi", "DlnaMainActivity - noServersFound");
                activity.proceedToNoMediaServersFragment();

            } else if (status == DlnaMainActivity.ServerEvent.SERVERSELECTED.ordinal()) {

                Logger.verbose("com.solrovia.playfi", "DlnaMainActivity - serverSelected");
                activity.proceedToContent("0", activity.dlnaManager.getCurrentServer() != null ? activity.dlnaManager.getCurrentServer().getDeviceName() : null, null, false);
            }
        }

        // This check sits outside the chain above, so it and each check below run for every
        // action, whether or not an earlier branch matched.
        if (action.equals("com.solrovia.playfi.dlna.server_selection_fragment")) {
            boolean switchServer = intent.getBooleanExtra("com.solrovia.playfi.dlna.extras.switch_server", false);
            activity.proceedToServerSelection(switchServer);
        }

        if (action.equals("com.solrovia.playfi.dlna.server_unavailable")) {

        }

        if (action.equals("com.solrovia.playfi.dlna.track_url_expired")) {

        }

        // Third independent chain, covering now-playing, queue and content screens and their
        // errors.
        if (action.equals("com.solrovia.playfi.dlna.now_playing_loading_fragment")) {

            activity.showNowPlayingLoading();

        } else if (action.equals("com.solrovia.playfi.dlna.now_playing_fragment")) {

            activity.returnToNowPlaying();

        } else if (action.equals("com.solrovia.playfi.dlna.now_playing_queue_fragment")) {

            activity.showNowPlayingQueue();

        } else if (action.equalsIgnoreCase("com.solrovia.playfi.dlna.content_fragment")) {

            // The action is matched without regard to case; the error toast is considered only
            // when a ContentFragment was on top and got popped.
            if (activity.popIfTopIs("ContentFragment")) {
                BrowseResultCode errorCode = (BrowseResultCode) intent.getSerializableExtra("com.solrovia.playfi.dlna.extras.error_code");
                // -1 means no toast; only NO_AUDIO_FOUND sets a message, and any other code,
                // including null, leaves it at -1.
                int errorResId = -1;
                if (errorCode == BrowseResultCode.NO_AUDIO_FOUND) {
                    errorResId = R.string.No_Audio_Content_Found;
                } else if (errorCode == BrowseResultCode.NO_AUDIO_FOUND_FOR_THIS_CALL) {
                }

                // The toast is skipped while the activity is finishing.
                if (errorResId != -1 && !activity.isFinishing()) {
                    Toast.makeText(activity.getApplicationContext(), errorResId, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (action.equals("com.solrovia.playfi.dlna.now_playing_failure")) {
            // The numeric code defaults to 0; the exception extra is optional, and when it is
            // absent a null error enum is passed on.
            int errorCode = intent.getIntExtra("com.solrovia.playfi.dlna.extras.error_code", 0);

            DlnaException dlnaException = (DlnaException) intent.getSerializableExtra("com.solrovia.playfi.dlna.extras.error_code_enum");
            boolean clearQueueOnFailure = intent.getBooleanExtra("com.solrovia.playfi.dlna.extras.clear_queue_on_failure_boolean", false);
            DlnaErrorCode dlnaErrorCode = null;
            if (dlnaException != null) {
                dlnaErrorCode = dlnaException.getErrorEnum();
            }
            activity.showServerErrorToast(errorCode, dlnaErrorCode, clearQueueOnFailure);

        } else if (action.equals("com.solrovia.playfi.dlna.pop_now_playing_fragment")) {
            // The extra is used directly as a string resource id, so only positive values produce
            // a toast and the 0 default suppresses it.
            int errorCode = intent.getIntExtra("com.solrovia.playfi.dlna.extras.error_code", 0);
            if (!activity.isFinishing() && errorCode > 0) {
                Toast.makeText(activity.getApplicationContext(), errorCode, Toast.LENGTH_SHORT).show();
            }
            activity.popToNowPlaying();
        } else if (action.equals("pop_now_playing_queue_now_playing_fragment")) {
            // This action string has no package prefix, so senders must use exactly this literal
            // for it to match.
            activity.popNowPlayingQueueAndFragments();
        } else if (action.equals("com.solrovia.playfi.dlna.pop_now_playing_queue_fragment")) {
            int errorCode = intent.getIntExtra("com.solrovia.playfi.dlna.extras.error_code", 0);
            if (!activity.isFinishing() && errorCode > 0) {
                Toast.makeText(activity.getApplicationContext(), errorCode, Toast.LENGTH_SHORT).show();
            }
            activity.popNowPlayingQueue();
        } else if (action.equals("com.solrovia.playfi.dlna.pop_now_playing_queue_transit_to_now_playing_fragment")) {
            // When popping back to now playing returns false, the now-playing screen is shown
            // again through returnToNowPlaying instead.
            if (!activity.popUntilNowPlaying()) {
                activity.returnToNowPlaying();
            }
        } else if (action.equals("com.solrovia.playfi.dlna.show_saved_preset_dialog")) {
            // These extras use short keys without the package prefix; a missing icon resource
            // defaults to 0 and missing strings to null.
            MediaSourceType serviceName = (MediaSourceType) intent.getSerializableExtra("audio_content_source_enum");
            String artWorkUrl = intent.getStringExtra("album_art_url_string");
            int serviceIconRes = intent.getIntExtra("service_icon_drawable_res", 0);
            String lineOneText = intent.getStringExtra("title_text_string");
            String lineTwoText = intent.getStringExtra("sub_text_string");
            activity.showSavePresetDialog(serviceName, artWorkUrl, serviceIconRes, lineOneText, lineTwoText);
        }
    }
}
