/*
 * Hosts the TuneIn browsing and playback screens as a stack of fragments in one container and
 * routes events to them. Work arrives as local broadcasts, handled by TuneInActionReceiver and the
 * package methods here, plus launch intents, back presses and controller callbacks. Every screen
 * is pushed through replaceFragment, which names each back-stack entry with the same string as the
 * fragment tag, so the top fragment can always be found from the top entry's name. On start the
 * activity sets the speaker partners, initializes the manager, checks runtime permissions, then
 * either requests the device location or shows the browse menu. Intents held in the view model's
 * list are broadcast again on resume.
 */
package com.solrovia.playfi.tunein.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.TuneInContentType;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.preset.ui.SavePresetDialogFragment;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.tunein.TuneInCallbackManager;
import com.solrovia.playfi.sdk.tunein.TuneInErrorCode;
import com.solrovia.playfi.sdk.tunein.TuneInManager;
import com.solrovia.playfi.tunein.ui.nowplaying.NowPlayingFragment;
import com.solrovia.playfi.tunein.ui.nowplaying.NowPlayingLoadingFragment;
import com.solrovia.playfi.tunein.ui.nowplaying.TuneInPodcastControls;
import com.solrovia.playfi.tunein.ui.nowplaying.TuneInStationControls;
import com.solrovia.playfi.tunein.ui.search.SearchFragment2;
import com.solrovia.playfi.tunein.viewmodel.TuneInViewModel;
import com.solrovia.playfi.widget.BaseSearchFragment;
import com.solrovia.playfi.widget.PermissionCallbacks;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;
import com.solrovia.playfi.widget.SelectableItem;
import com.solrovia.playfi.widget.Toggleable;

import java.util.ArrayList;

public class TuneInActivity extends PlayFiAppCompatActivityWithMasterVolume implements PermissionCallbacks {


    /**
     * Local broadcast channel used both to receive the actions registered in onCreate and to send
     * actions, often to this same activity.
     */
    LocalBroadcastManager localBroadcastManager22;

    /**
     * Created only after manager initialization succeeds in onCreate, so it can still be null in
     * later callbacks.
     */
    RuntimePermissionsHelper permissionHelper;

    private AppSession playFiManager;

    /**
     * Non-null only while a dialog created by showProgressDialog exists; dismissProgressDialog
     * sets it back to null.
     */
    private ProgressDialog progressDialog;

    /**
     * Handles every TuneIn action added to the filter in onCreate; it is unregistered in
     * onDestroy.
     */
    private BroadcastReceiver actionReceiver;

    // Listens for location provider changes
    private final BroadcastReceiver locationReceiver = new LocationChangeReceiver(this);

    /**
     * Set in onCreate; every back-stack lookup in this class goes through it.
     */
    private FragmentManager fragmentManager;

    /**
     * Singleton, fetched in onCreate before any call that uses it.
     */
    TuneInManager tuneInManager;

    /**
     * True between onResume and onPause.
     */
    boolean resumed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view model cast below relies on the base class having built the view model from
        // getViewModelClass, which returns TuneInViewModel.
        super.onCreate(savedInstanceState);

        // SETUP ACTIVITY LAYOUT
        setContentView(R.layout.generic_activity);
        setupToolbar();

        // GET APP SESSION INSTANCE
        playFiManager = AppSession.getInstance();
        tuneInManager = TuneInManager.getInstance();
        fragmentManager = getSupportFragmentManager();
        // The list lives in the view model, so it is kept across configuration changes; it is
        // created only the first time so that onResume can iterate it without a null check.
        if (((TuneInViewModel) viewModel).intents == null) {
            ((TuneInViewModel) viewModel).intents = new ArrayList<>();
        }

        // REGISTER BROADCAST RECEIVERS
        localBroadcastManager22 = LocalBroadcastManager.getInstance(getApplicationContext());
        // Every action the receiver handles must be listed here; an action sent without being
        // added is never delivered to this activity.
        IntentFilter filters = new IntentFilter();
        filters.addAction("com.solrovia.playfi.tunein.permissions_granted");
        filters.addAction("com.solrovia.playfi.tunein.pop_now_playing");
        filters.addAction("com.solrovia.playfi.tunein.enable_location_settings");
        filters.addAction("com.solrovia.playfi.tunein.navigate_back_to_main_menu");
        filters.addAction("com.solrovia.playfi.tunein.general_error");
        filters.addAction("com.solrovia.playfi.tunein.launch_alert_dialog");
        filters.addAction("com.solrovia.playfi.tunein.cancel_settings_dialog");
        filters.addAction("com.solrovia.playfi.tunein.launch_search");
        filters.addAction("com.solrovia.playfi.tunein.launch_common_fragment");
        filters.addAction("com.solrovia.playfi.tunein.launch_item_details");
        filters.addAction("com.solrovia.playfi.tunein.location_enabled");
        filters.addAction("com.solrovia.playfi.tunein.launch_now_playing_loading");
        filters.addAction("com.solrovia.playfi.tunein.launch_now_playing_station");
        filters.addAction("com.solrovia.playfi.tunein.launch_now_playing_podcast");
        filters.addAction("com.solrovia.playfi.tunein.now_playing_failure");
        filters.addAction("com.solrovia.playfi.tunein.launch_recents_fragment_intent_action");
        filters.addAction("com.solrovia.playfi.tunein.show_progress_dialog");
        filters.addAction("com.solrovia.playfi.tunein.hide_progress_dialog");
        filters.addAction("com.solrovia.playfi.tunein.location_received");
        filters.addAction("com.solrovia.playfi.tunein.show_saved_preset_dialog");
        actionReceiver = new TuneInActionReceiver(this);
        // Both receivers are registered before the early returns below, so the unconditional
        // unregister calls in onDestroy always have something to remove.
        localBroadcastManager22.registerReceiver(actionReceiver, filters);

        // REGISTER BROAD CAST RECEIVER FOR GPS STATUS CHANGE LISTENER
        registerReceiver(locationReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));

        // Check activity launch intent before going to specific music service fragment
        Intent intent = getIntent();
        // Either extra may be absent, in which case null is passed on to setPartners.
        DeviceGroup primaryDevice = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
        ArrayList deviceList = (ArrayList) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
        Logger.debug("TuneInActivity", "onCreate - Remote Takeover - primaryDevice: " + primaryDevice + ", deviceList: " + deviceList);
        tuneInManager.setPartners(primaryDevice, deviceList);

        //Check audio device
        if (!tuneInManager.initialize(getApplicationContext(), null)) {
            // Stops setup when initialization fails; permissionHelper is then left null, which
            // onDestroy and onSaveInstanceState check for.
            return;
        }

        //Check runtime permissions
        String[] permissions = new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // The activity serves as both the host and the PermissionCallbacks receiver, so the result
        // arrives in onGranted, onRationaleRequired or onDenied.
        permissionHelper = new RuntimePermissionsHelper(this, permissions, this, true, "com.solrovia.playfi.tunein.TuneInActivity");
        if (savedInstanceState != null) {
            // Restores the helper's saved state before the permission check below runs.
            permissionHelper.restoreState(savedInstanceState);
        }
        // When permissions are missing, setup stops here and continues only after a grant, which
        // onGranted announces as a broadcast.
        if (!permissionHelper.checkPermission(R.string.Runtime_Permission_Location_And_Read_Phone_State_Requirement)) {
            return;
        }

        // On a fresh start, a missing session id means the location must be obtained first. With a
        // saved state the system restores the fragments, so the progress dialog is shown again and
        // a location request cancelled in onDestroy is started again.
        if (savedInstanceState == null) {
            // A known location skips the request and the progress dialog and goes straight to the
            // browse menu.
            if (tuneInManager.getLocation() == null) {
                requestDeviceLocation();
            } else {
                // Show Main Menu
                showMainMenuFragment(null);
            }
        } else {
            // The flag is written by onSaveInstanceState only when a progress dialog existed; an
            // absent key reads as false, so nothing is re-shown.
            if (savedInstanceState.getBoolean("com.solrovia.playfi.tunein.extras.progress_dialog")) {
                showProgressDialog();
                if (tuneInManager.getLocation() == null) {
                    requestDeviceLocation();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Location updates are cancelled by the same key that requestDeviceLocation used to start
        // them.
        super.onDestroy();
        // Skipped when setup returned before the helper was created, or when permissions are
        // missing.
        if ((permissionHelper != null) && (permissionHelper.hasAllPermissions())) {
            AppSession.getInstance().cancelLocationRequest(getApplicationContext(), "com.solrovia.playfi.tunein.ui.TuneInActivity.location_request");
        }
        // Dismissing here keeps the dialog from outliving its window.
        dismissProgressDialog();
        localBroadcastManager22.unregisterReceiver(actionReceiver);
        unregisterReceiver(locationReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls, including the one in
        // handleLaunchIntent, read this intent's extras.
        setIntent(intent);

        DeviceGroup primaryDevice = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
        ArrayList deviceList = (ArrayList) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
        Logger.debug("TuneInActivity", "onNewIntent - Remote Takeover - primaryDevice: " + primaryDevice + ", deviceList: " + deviceList);
        tuneInManager.setPartners(primaryDevice, deviceList);

        //Skip the audio device check when the error dialog or the activity was launched externally
        if (!(intent.getBooleanExtra("TuneInLaunchedErrorDialogExternally", false)
                || intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false))) {
            // Without a partner in the extras, the device for the current zone is used instead.
            if (primaryDevice == null) {
                primaryDevice = PlayFiController.getInstance().getZoneDevice(playFiManager.getCurrentZone());
            }
            if (primaryDevice != null) {
                // Re-initializes only when some primary device is known; unlike onCreate, the
                // result is not checked.
                TuneInManager.getInstance().initialize(getApplicationContext(), null);
            }



        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved when no dialog exists, so onCreate then reads false.
        if (progressDialog != null) {
            outState.putBoolean("com.solrovia.playfi.tunein.extras.progress_dialog", progressDialog.isShowing());
        }
        if (permissionHelper != null) {
            // Saves the helper state that onCreate restores with restoreState.
            permissionHelper.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // With one entry or fewer the default back handling runs, so the root screen is never
        // popped here.
        int stackCount = fragmentManager.getBackStackEntryCount();

        if (stackCount > 1) {
            String fragmentName = fragmentManager.getBackStackEntryAt(stackCount - 1).getName();
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentName);
            // A toggleable top fragment that is not toggled consumes the back press and nothing is
            // popped; search fragments skip this check.
            if (fragment instanceof Toggleable && !(fragment instanceof BaseSearchFragment)) {
                if (!((Toggleable) fragment).isToggled()) {
                    return;
                }
            }
            if (fragment instanceof NowPlayingFragment) {
                ((NowPlayingFragment) fragment).setPlayerBusy(false);
            }
            // A selectable fragment shows a custom action bar view, which must be hidden before it
            // leaves.
            if (fragment instanceof SelectableItem && ((SelectableItem) fragment).isSelectable()) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayShowCustomEnabled(false);
                }
            }
            // Leaving a now-playing screen brings the footer back first. Example: with a stack of
            // main, list, loading, podcast, the podcast entry and then the loading entry below it
            // are popped, leaving list on top.
            switch (fragmentName) {
                case "com.solrovia.playfi.tunein.now_playing_podcast_fragment":
                case "com.solrovia.playfi.tunein.now_playing_stations_fragment":
                    showNowPlayingFooter();
                    fragmentManager.popBackStackImmediate();
                    // Reads the count again because the pop above shrank the stack.
                    stackCount = fragmentManager.getBackStackEntryCount();
                    if (fragmentManager.getBackStackEntryAt(stackCount - 1).getName().equals("com.solrovia.playfi.tunein.now_playing_loading_fragment")) {
                        fragmentManager.popBackStackImmediate();
                    }
                    break;
                case "com.solrovia.playfi.tunein.now_playing_loading_fragment":
                    showNowPlayingFooter();
                    fragmentManager.popBackStackImmediate();
                    break;
                default:
                    fragmentManager.popBackStackImmediate();
                    break;
            }

            //Check for now playing fragments
            while (true) {
                stackCount = fragmentManager.getBackStackEntryCount();
                fragmentName = fragmentManager.getBackStackEntryAt(stackCount - 1).getName();
                if ((fragmentName.equals("com.solrovia.playfi.tunein.now_playing_podcast_fragment"))
                        || (fragmentName.equals("com.solrovia.playfi.tunein.now_playing_stations_fragment"))
                        || (fragmentName.equals("com.solrovia.playfi.tunein.now_playing_loading_fragment"))) {
                    fragmentManager.popBackStackImmediate();
                } else {
                    break;
                }
                if (fragmentManager.getBackStackEntryCount() <= 0) {
                    break;
                }
            }

            // The screen that is now visible is refreshed when it supports it.
            if (fragmentManager.getBackStackEntryCount() >= 1) {
                fragmentName = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount()- 1).getName();
                fragment = fragmentManager.findFragmentByTag(fragmentName);
                if (fragment instanceof Refreshable) {
                    ((Refreshable) fragment).refresh();
                }
            }

        } else {
            // Reached only when at most one entry remains.
            super.onBackPressed();
        }


    }

    /**
     * Maps a file check error to a string resource id, or returns -1 when no message applies.
     * INVALID_URL keeps the starting value -1, and showStartupError shows no toast for -1.
     * FILE_SIZE_TOO_SMALL and AUDIO_DURATION_TOO_SHORT share one message, and any constant not
     * listed falls to the default resource.
     */
    public static int getErrorMessageRes(FileCheckError error) {
        int errorMessageId = -1;
        switch (error) {
            case FILE_SIZE_TOO_SMALL:
            case AUDIO_DURATION_TOO_SHORT:
                errorMessageId = R.string.File_Format_Error_Too_Short;
                break;

            case SAMPLE_RATE_NOT_SUPPORTED:
                errorMessageId = R.string.File_Format_Error_Sample_Rate;
                break;

            case BIT_DEPTH_NOT_SUPPORTED:
                errorMessageId = R.string.File_Format_Error_Bit_Depth;
                break;

            case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                errorMessageId = R.string.File_Format_Error_Channels;
                break;

            case UNKNOWN_FILE_FORMAT:
                errorMessageId = R.string.File_Format_Error_Unknown;
                break;

            case UNSUPPORTED_FILE_FORMAT:
                errorMessageId = R.string.File_Format_Error_Unsupported;
                break;

            case COULD_NOT_CONNECT_TO_STREAMING_SERVER:
                errorMessageId = R.string.File_Format_Error_Server_Issue;
                break;

            case INVALID_URL:
                break;

            case ERROR_IN_CHECKTYPE:
                errorMessageId = R.string.Server_Error_Please_Try_Again_Later;
                break;
            default:
                errorMessageId = R.string.Server_Temporarily_Unavailable;
                break;
        }

        return errorMessageId;
    }

    private void showErrorDialog(TuneInErrorCode error) {
        // The tag includes the error name, so at most one dialog per error code is shown, and a
        // repeat of the same error while its dialog is open is ignored.
        Fragment fragment = fragmentManager.findFragmentByTag("ErrorDialog" + error);
        if (fragment == null) {
            AlertDialogFragment alertDialog = new AlertDialogFragment();
            Bundle args = new Bundle();
            String title = getString(R.string.Amazon_Error);
            // The default message is the enum constant's name; only the three codes handled below
            // get localized text.
            String message = error.name();
            args.putSerializable("alert_dialog_taskenum", AlertDialogFragment.DialogType.GENERAL_ERROR);

            // Only this code changes the dialog type; every other code keeps GENERAL_ERROR.
            if (error == TuneInErrorCode.PARTNER_NOT_SUPPORTED) {
                title = getString(R.string.TuneIn_Not_Available);
                message = getString(R.string.TuneIn_Not_Available_Message);
                args.putSerializable("alert_dialog_taskenum", AlertDialogFragment.DialogType.PARTNER_NOT_SUPPORTED);
            }  else if (error == TuneInErrorCode.OPERATION_TIMED_OUT) {
                message = getResources().getString(R.string.TuneIn_Generic_Error_String);
            } else if (error == TuneInErrorCode.PLAYBACK_ERROR) {
                title = getString(R.string.Playback_Failed);
                message = getString(R.string.Playback_Failed_Message);
            }

            args.putString("alert_dialog_title", title);
            args.putString("alert_dialog_message", message);
            args.putString("alert_dialog_positive_button_text", getString(R.string.OK));

            alertDialog.setArguments(args);
            // Not cancelable, so the dialog can be closed only through its button.
            alertDialog.setCancelable(false);
            alertDialog.show(fragmentManager, "ErrorDialog" + error);
        }
    }

    private void dismissAlertDialog() {
        // Finds only dialogs shown under this tag by showAlertDialogFragment; the error dialogs
        // from showErrorDialog use other tags and are left open.
        AlertDialogFragment alertDialogFragment = (AlertDialogFragment) fragmentManager.findFragmentByTag("com.solrovia.playfi.tunein.alert_dialog_fragment");
        if (alertDialogFragment != null) {
            alertDialogFragment.dismiss();
        }
    }

    @Override
    protected void handleLaunchIntent() {
        super.handleLaunchIntent();
        Intent intent = getIntent();

        boolean launchedExternally = intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false);
        // Launch the error dialog
        if (intent.getBooleanExtra("TuneInLaunchedErrorDialogExternally", false)) {
            TuneInErrorCode error = (TuneInErrorCode) intent.getSerializableExtra("com.solrovia.playfi.sdk.tunein.error_enum");
            // Each flag is set back to false in the stored intent once handled, so a later call
            // that reads the same intent does not act on it again.
            intent.putExtra("TuneInLaunchedErrorDialogExternally", false);
            TuneInCallbackManager.getInstance().clearResult();
            if (error == TuneInErrorCode.PLAYBACK_ERROR) {
                // A playback failure removes the player screens before the error dialog is shown.
                popNowPlayingFragments();
            }
            showErrorDialog(error);
        }

        // External launch of a Music Service
        if (launchedExternally) {
            intent.putExtra("com.solrovia.playfi.extra.launched_externally", false);
            // An external launch closes any alert dialog and puts the player that matches the
            // zone's content on top.
            dismissAlertDialog();
            ensureNowPlayingFragment();
        }

        boolean launchActivityPopNowPlaying = intent.getBooleanExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", false);
        if (launchActivityPopNowPlaying) {
            popNowPlayingFragments();
            intent.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", false);
        }
    }

    private void ensureNowPlayingFragment() {
        // Does nothing on an empty stack or for source types other than station and podcast; a
        // matching player already on top is not pushed again.
        int stackCount = fragmentManager.getBackStackEntryCount();
        if (stackCount > 0) {
            String fragmentName = fragmentManager.getBackStackEntryAt(stackCount - 1).getName();
            switch (TuneInContentType.getSourceType(playFiManager.getCurrentZone())) {
                case TUNEIN_STATION:
                    if (!fragmentName.equals("com.solrovia.playfi.tunein.now_playing_stations_fragment")) {
                        showNowPlayingStations();
                    }
                    break;
                case TUNEIN_PODCAST:
                    if (!fragmentName.equals("com.solrovia.playfi.tunein.now_playing_podcast_fragment")) {
                        showNowPlayingPodcast();
                    }
                    break;
            }
        }
    }

    void openMainMenu(Bundle extras) {
        showMainMenuFragment(extras);
    }

    void openRecentFragment(Bundle extras) {
        showRecentFragment(extras);
    }

    void handleSearchQuery(Bundle extras) {
        // Does nothing on an empty back stack, so a query that arrives before the first screen is
        // pushed is dropped.
        int stackCount = fragmentManager.getBackStackEntryCount();
        // Ensure that the back stack has at least 1 fragment
        if (stackCount > 0) {
            String fragmentName = fragmentManager.getBackStackEntryAt(stackCount - 1).getName();
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentName);
            // If the fragment is already a SearchFragment2, then update the query
            if (fragment instanceof SearchFragment2) {
                // An existing search screen gets the new query instead of a second search screen
                // being pushed.
                String searchQuery = extras.getString("com.solrovia.playfi.tunein.extras.search_query");
                ((SearchFragment2) fragment).setSearchQuery(searchQuery);
                // Else, show the SearchFragment
            } else {
                showSearchFragment(extras);
            }
        }
    }

    private void showMainMenuFragment(Bundle extras) {
        // With no extras the whole back stack is cleared first, so the browse menu becomes the
        // only entry; with extras it is pushed on top of the current stack.
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0 && extras == null) {
            int stackCount = fragmentManager.getBackStackEntryCount();
            if (stackCount > 1) {
                String fragmentName = fragmentManager.getBackStackEntryAt(stackCount - 1).getName();
                Fragment fragment = fragmentManager.findFragmentByTag(fragmentName);
                if (fragment instanceof SelectableItem && ((SelectableItem) fragment).isSelectable()) {
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setDisplayShowCustomEnabled(false);
                    }
                }
            }
            // A null name with the inclusive flag pops every entry.
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        Fragment mainMenuFragment = new TuneInBrowseFragment();
        mainMenuFragment.setArguments(extras);
        // Extras may be null; the new fragment then has no arguments.
        replaceFragment(mainMenuFragment, "com.solrovia.playfi.tunein.main_menu_fragment");
    }

    private void showRecentFragment(Bundle extras) {
        Fragment recentFragment = new RecentFragment();
        recentFragment.setArguments(extras);
        replaceFragment(recentFragment, "com.solrovia.playfi.tunein.recent_fragment");
    }

    private void showSearchFragment(Bundle extras) {
        Fragment searchFragment = new SearchFragment2();
        searchFragment.setArguments(extras);
        replaceFragment(searchFragment, "com.solrovia.playfi.tunein.search_fragment");
    }

    /**
     * A non-null error always shows the generic server error text, whatever the resource id;
     * without an error the id is used unless it is -1. Example: getErrorMessageRes for INVALID_URL
     * gives -1, so a call with -1 and a null error shows no toast.
     */
    void showStartupError(int errorMessageResId, TuneInErrorCode error) {
        int stackCount = fragmentManager.getBackStackEntryCount();
        String fragmentName = null;
        if (stackCount > 1) {
            fragmentName = fragmentManager.getBackStackEntryAt(stackCount - 1).getName();
            // A loading screen left on top is removed; popBackStack is asynchronous, so the pop
            // runs after this method returns.
            if (fragmentName.equals("com.solrovia.playfi.tunein.now_playing_loading_fragment")) {
                fragmentManager.popBackStack();
            }
        }
        // The footer returns when the zone is playing, or when it is paused and the top entry was
        // not a player screen; fragmentName is null unless the stack had more than one entry, so
        // the paused case needs that.
        if (TuneInContentType.isPlaying(playFiManager.getCurrentZone())
                || (TuneInContentType.isPaused(playFiManager.getCurrentZone())
                && fragmentName != null && !(fragmentName.equals("com.solrovia.playfi.tunein.now_playing_podcast_fragment") || fragmentName.equals("com.solrovia.playfi.tunein.now_playing_stations_fragment")))) {
            showNowPlayingFooter();
        }

        String errorMessage = null;
        if (error != null) {
            errorMessage = "" + getResources().getString(R.string.Server_Error_Please_Try_Again_Later);
        } else if (errorMessageResId != -1) {
            // A lookup failure is printed and leaves the message null, so no toast is shown.
            try {
                errorMessage = getString(errorMessageResId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // No toast once the activity is finishing.
        if (errorMessage != null && !isFinishing()) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    final void showNowPlayingLoading() {
        int stackCount = fragmentManager.getBackStackEntryCount();
        // Only pushed when the stack has more than one entry, and never twice in a row.
        if (stackCount > 1) {
            String fragmentName = fragmentManager.getBackStackEntryAt(stackCount - 1).getName();
            if (!fragmentName.equals("com.solrovia.playfi.tunein.now_playing_loading_fragment")) {
                replaceFragment(new NowPlayingLoadingFragment(), "com.solrovia.playfi.tunein.now_playing_loading_fragment");
                updateFooter();
            }
        }
    }

    final void dismissDialogAndRequestLocation() {
        dismissAlertDialog();
        requestDeviceLocation();
    }

    /**
     * Removes a station or podcast player from the top, then a loading screen directly below it,
     * then refreshes the new top if it can. Example: main, list, loading, stations becomes main,
     * list, and list is refreshed. Each step reads the count again because popBackStackImmediate
     * changes it at once.
     */
    final void popNowPlayingFragments() {
        int stackCount = fragmentManager.getBackStackEntryCount();
        if (stackCount > 0) {
            String fragmentName = fragmentManager.getBackStackEntryAt(stackCount - 1).getName();
            if ((fragmentName.equals("com.solrovia.playfi.tunein.now_playing_stations_fragment"))
                    || (fragmentName.equals("com.solrovia.playfi.tunein.now_playing_podcast_fragment"))) {
                fragmentManager.popBackStackImmediate();
            }

            stackCount = fragmentManager.getBackStackEntryCount();
            if (stackCount > 0) {
                fragmentName = fragmentManager.getBackStackEntryAt(stackCount - 1).getName();
                if (fragmentName.equals("com.solrovia.playfi.tunein.now_playing_loading_fragment")) {
                    fragmentManager.popBackStackImmediate();
                }
            }

            stackCount = fragmentManager.getBackStackEntryCount();
            if (stackCount > 0) {
                fragmentName = fragmentManager.getBackStackEntryAt(stackCount - 1).getName();
                Fragment fragment = fragmentManager.findFragmentByTag(fragmentName);
                if (fragment instanceof Refreshable) {
                    ((Refreshable) fragment).refresh();
                }
            }
        }
    }

    /**
     * Dismisses any open alert dialog and shows the now playing fragment for stations or podcasts.
     */
    void showNowPlaying(boolean isStation) {
        // Clears any tagged alert dialog before the player screen is pushed.
        dismissAlertDialog();
        if (isStation) {
            showNowPlayingStations();
        } else {
            showNowPlayingPodcast();
        }
    }

    /**
     * Shows the now playing fragment for stations.
     */
    private void showNowPlayingStations() {
        Fragment nowPlayingFragment = new TuneInStationControls();
        replaceFragment(nowPlayingFragment, "com.solrovia.playfi.tunein.now_playing_stations_fragment");
        updateFooter();
    }

    /**
     * Shows the now playing fragment for podcasts.
     */
    private void showNowPlayingPodcast() {
        Fragment nowPlayingFragment = new TuneInPodcastControls();
        replaceFragment(nowPlayingFragment, "com.solrovia.playfi.tunein.now_playing_podcast_fragment");
        updateFooter();
    }

    /**
     * Every screen push goes through here. The entry name and the fragment tag are the same
     * string, which the findFragmentByTag lookups on entry names throughout this class depend on.
     */
    private void replaceFragment(Fragment fragment, String fragmentName) {
        int stackCount = fragmentManager.getBackStackEntryCount();
        if (stackCount > 0) {
            String topStackFragmentTag = fragmentManager.getBackStackEntryAt(stackCount - 1).getName();
            Fragment topStackFragment = fragmentManager.findFragmentByTag(topStackFragmentTag);
            // Before a selectable screen is covered, the focus leaves its search view and the
            // custom action bar view is hidden, so neither stays on the new screen.
            if (topStackFragment instanceof SelectableItem && ((SelectableItem) topStackFragment).isSelectable()) {
                if (getSupportActionBar() != null) {
                    View actionItem = getSupportActionBar().getCustomView();
                    if (actionItem instanceof SearchView) {
                        actionItem.clearFocus();
                    }
                    getSupportActionBar().setDisplayShowCustomEnabled(false);
                }
            }
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        TransitionUtils.applyFragmentTransition(fragmentTransaction, TransitionUtils.TransitionType.SLIDE_RIGHT, TransitionUtils.TransitionType.SLIDE_LEFT);
        fragmentTransaction.replace(R.id.fragment_container, fragment, fragmentName);
        // Each push adds its own entry, so back removes the screens one at a time.
        fragmentTransaction.addToBackStack(fragmentName);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        fragmentTransaction.commit();
    }

    void showAlertDialogFragment(Bundle extras) {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        // Without extras the dialog is shown with no arguments.
        if (extras != null) {
            alertDialogFragment.setArguments(extras);
        }
        alertDialogFragment.setCancelable(false);
        // This tag is what dismissAlertDialog looks up.
        alertDialogFragment.show(getSupportFragmentManager(), "com.solrovia.playfi.tunein.alert_dialog_fragment");

    }

    /**
     * Dismisses the progress dialog, if one is shown.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so that onSaveInstanceState saves nothing and a second call does nothing.
            progressDialog = null;
        }
    }

    /**
     * Shows a non-cancelable "please wait" progress dialog.
     */
    final void showProgressDialog() {
        // Any existing dialog is replaced, so at most one is ever open.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // No dialog is created while the activity is finishing, and the field then stays null.
        if (!isFinishing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.Please_Wait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            // Because the dialog is not cancelable, key presses reach it only through this
            // listener.
            progressDialog.setOnKeyListener(new TuneInKeyListener(this));
            progressDialog.show();
        }
    }

    /**
     * Shows a dialog asking user to enable Location settings on the device.
     */
    private void showLocationSettingsDialog() {
        // Sent as a local broadcast instead of shown directly, so it is handled by the receiver
        // registered for this action in onCreate.
        Intent alertDialogIntent = new Intent("com.solrovia.playfi.tunein.launch_alert_dialog");
        alertDialogIntent.putExtra("alert_dialog_title", getString(R.string.IHeartRadio_Dialog_Location_Service_Title));
        alertDialogIntent.putExtra("alert_dialog_message", getString(R.string.IHeartRadio_Dialog_Location_Service_Message));
        alertDialogIntent.putExtra("alert_dialog_positive_button_text", getString(R.string.Settings));
        alertDialogIntent.putExtra("alert_dialog_negative_button_text", getString(R.string.Cancel));
        // SETTINGS_DIALOG marks the dialog whose positive button leads to the device settings.
        alertDialogIntent.putExtra("alert_dialog_taskenum", AlertDialogFragment.DialogType.SETTINGS_DIALOG);
        localBroadcastManager22.sendBroadcast(alertDialogIntent);
    }

    /**
     * Initiates the device location aquisition processes.
     * If location is enabled, continues onto the progress dialog, location acquisition etc
     */
    final void requestDeviceLocation() {
        //Check runtime permissions
        if (!permissionHelper.checkPermission(R.string.Runtime_Permission_Location_And_Read_Phone_State_Requirement)) {
            // When permissions are missing no request starts; the helper asks for them and a grant
            // arrives through onGranted.
            return;
        }
        if (!AppSession.getInstance().isLocationEnabled()) {
            // With location turned off, the user is asked to turn it on before any request is
            // made.
            showLocationSettingsDialog();
        } else {
            Logger.debug("TuneInActivity", "Network Location is enabled.");
            // REQUEST DEVICE LOCATION
            Intent progressDialogIntent = new Intent();
            progressDialogIntent.setAction("com.solrovia.playfi.tunein.show_progress_dialog");
            // The progress dialog is also requested by broadcast, before the location request
            // starts.
            localBroadcastManager22.sendBroadcast(progressDialogIntent);
            // The key passed here is the same one onDestroy uses to cancel the request; the result
            // is delivered to TuneInLocationListener.
            AppSession.getInstance().getLocation(getApplicationContext(), "com.solrovia.playfi.tunein.ui.TuneInActivity.location_request", new TuneInLocationListener(this));
        }
    }
    /**
     * Closes search overlay.
     */
    final void closeSearchOverlay() {
        int stackCount = fragmentManager.getBackStackEntryCount();
        // Acts only when the stack has more than one entry and the top screen is selectable;
        // anything else is left as is.
        if (stackCount > 1) {
            String topStackFragmentTag = fragmentManager.getBackStackEntryAt(stackCount - 1).getName();
            Fragment topStackFragment = fragmentManager.findFragmentByTag(topStackFragmentTag);
            if (topStackFragment instanceof SelectableItem && ((SelectableItem) topStackFragment).isSelectable()) {
                if (getSupportActionBar() != null) {
                    View actionItem = getSupportActionBar().getCustomView();
                    if (actionItem instanceof SearchView) {
                        actionItem.clearFocus();
                    }
                    getSupportActionBar().setDisplayShowCustomEnabled(false);
                }
                // Asynchronous pop, so the stack still holds the overlay when this method returns.
                fragmentManager.popBackStack();
            }
        }
    }

    final void showSavePresetDialog(MediaSourceType audioContentSource, String albumArtUrlString, int serviceIconDrawableRes, String titleTextString, String subTextString) {
        SavePresetDialogFragment savePresetDialogFragment = new SavePresetDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("audio_content_source_enum", audioContentSource);
        bundle.putString("album_art_url_string", albumArtUrlString);
        bundle.putInt("service_icon_drawable_res", serviceIconDrawableRes);
        bundle.putString("title_text_string", titleTextString);
        bundle.putString("sub_text_string", subTextString);
        savePresetDialogFragment.setArguments(bundle);
        // The arguments carry the item's source, artwork, icon and text under the keys the preset
        // dialog is given.
        savePresetDialogFragment.show(fragmentManager, "tunein.SavePresetDialogFragment");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the replay below, and the queued intents are broadcast in the order they were
        // added.
        resumed = true;
        // The list is cleared after sending, so each queued intent is sent once.
        for (Intent intent : ((TuneInViewModel) viewModel).intents) {
            localBroadcastManager22.sendBroadcast(intent);
        }
        ((TuneInViewModel) viewModel).intents.clear();
    }

    @Override
    protected void onPause() {
        // Cleared before the base class runs its pause handling.
        resumed = false;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper gets the result after the base class, and then calls one of the three
        // callbacks below.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onGranted() {
        // A grant is announced as a broadcast so the action receiver continues the setup that
        // onCreate stopped.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.tunein.permissions_granted");
        localBroadcastManager22.sendBroadcast(intent);
    }

    @Override
    public void onRationaleRequired() {
        Logger.debug("TuneInActivity", "Permission - onRuntimePermissionsRationaleCanceled");
        Toast.makeText(this, R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
        // Toasts, finishes this activity and returns to the app's main menu; onDenied below does
        // the same.
        finish();
        goToMainMenu();
    }

    @Override
    public void onDenied() {
        Logger.debug("TuneInActivity", "Permission - onRuntimePermissionsRationaleCanceled");
        Toast.makeText(this, R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
        finish();
        goToMainMenu();
    }

    @Override
    protected void handleConnectionLost() {
        super.handleConnectionLost();
        // Guarded because this can be called before onCreate has set the broadcast manager.
        if (localBroadcastManager22 != null) {
            Intent returnToMainMenuIntent = new Intent();
            // Sends the pop_now_playing action that onCreate registered, so the player screens are
            // removed after a lost connection.
            returnToMainMenuIntent.setAction("com.solrovia.playfi.tunein.pop_now_playing");
            localBroadcastManager22.sendBroadcast(returnToMainMenuIntent);
        }
    }

    @Override
    public void onControllerUpdated() {
        super.onControllerUpdated();
        // Broadcasts only when updatePodcastState returns true; this action is not in this
        // activity's filter.
        if (tuneInManager.updatePodcastState()) {
            Intent updateNeoplayerViewsIntent = new Intent("com.solrovia.playfi.tunein.update_next_button");
            localBroadcastManager22.sendBroadcast(updateNeoplayerViewsIntent);
        }
    }

    @Override
    protected boolean isServiceRootActivity() {
        // Marks this activity as the root activity of its music service.
        return true;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        // The view model class that the cast in onCreate and onResume depends on.
        return TuneInViewModel.class;
    }

    @Override
    protected AppSession.MusicService getPlayingService() {
        // The service this activity plays, TUNEIN.
        return AppSession.MusicService.TUNEIN;
    }

    @Override
    protected String getServiceRootKey() {
        // The key is the activity class name that AppSession holds for the TUNEIN service.
        return AppSession.getInstance().getActivityClassName(AppSession.MusicService.TUNEIN);
    }
}
