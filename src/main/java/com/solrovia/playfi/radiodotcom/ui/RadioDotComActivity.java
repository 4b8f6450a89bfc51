/*
 * Hosts the browsing screens for the radio service by swapping station, genre, podcast and
 * now-playing fragments into one container, each pushed on the back stack under a name equal to
 * its fragment tag, so the top entry's name identifies the visible screen. Navigation is driven
 * mostly by local broadcasts delivered to a RadioActionReceiver registered in onCreate, and
 * intents placed in the view model's pendingIntents list are resent in onResume. Startup asks for
 * location permission, then LoadMarketsTask fetches markets in the background and reports the
 * outcome by broadcast, which leads to either the main menu or an unsupported-location alert. Back
 * presses and now-playing pops strip now-playing entries and refresh the screen underneath when it
 * is Refreshable.
 */
package com.solrovia.playfi.radiodotcom.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.TuneInContentType;
import com.solrovia.playfi.preset.ui.SavePresetDialogFragment;
import com.solrovia.playfi.radiodotcom.AlertDialogFragment;
import com.solrovia.playfi.radiodotcom.RadioDotComManager;
import com.solrovia.playfi.radiodotcom.ui.d.Refreshable;
import com.solrovia.playfi.radiodotcom.ui.genres.GenresFragment;
import com.solrovia.playfi.radiodotcom.ui.e.LocationsFragment;
import com.solrovia.playfi.radiodotcom.ui.e.VerificationFragment;
import com.solrovia.playfi.radiodotcom.ui.g.NowPlayingLoadingFragment;
import com.solrovia.playfi.radiodotcom.ui.g.PodcastNowPlayingFragment;
import com.solrovia.playfi.radiodotcom.ui.g.StationNowPlayingFragment;
import com.solrovia.playfi.radiodotcom.ui.podcasts.CategoriesFragment;
import com.solrovia.playfi.radiodotcom.ui.podcasts.CategoryPodcastFragment;
import com.solrovia.playfi.radiodotcom.ui.podcasts.EpisodesFragment;
import com.solrovia.playfi.radiodotcom.ui.podcasts.LocalPodcastFragment;
import com.solrovia.playfi.radiodotcom.ui.stations.AllStationsFragment;
import com.solrovia.playfi.radiodotcom.ui.stations.GenreStationsFragment;
import com.solrovia.playfi.radiodotcom.ui.stations.LocalStationsFragment;
import com.solrovia.playfi.radiodotcom.ui.stations.LocationStationsFragment;
import com.solrovia.playfi.radiodotcom.ui.f.SelectionViewModel;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComErrorCode;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComSingleton;
import com.solrovia.playfi.sdk.radiodotcom.StationSessionManager;
import com.solrovia.playfi.sdk.radiodotcom.models.MarketDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;
import com.solrovia.playfi.widget.BaseSearchFragment;
import com.solrovia.playfi.widget.PermissionCallbacks;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;
import com.solrovia.playfi.widget.SelectableItem;
import com.solrovia.playfi.widget.Toggleable;

import java.util.ArrayList;

/**
 * Acts as the root activity of the service (isServiceRootActivity returns true) and implements
 * PermissionCallbacks so RuntimePermissionsHelper can report the location permission outcome back
 * here.
 */
public class RadioDotComActivity extends PlayFiAppCompatActivityWithMasterVolume implements PermissionCallbacks {
    /**
     * Set in onCreate. Every navigation helper goes through it, so none of them may run before
     * onCreate.
     */
    private FragmentManager fragmentManager;
    private AppSession settings;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it receives navigation broadcasts
     * for the whole life of the activity.
     */
    private BroadcastReceiver receiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * True only between onResume and onPause. popFragmentIfTagMatches checks it so the back stack
     * is not changed while the activity is in the background.
     */
    boolean resumed;
    /**
     * Created either by requestLocationPermission or by onCreate when restoring state.
     * onRequestPermissionsResult dereferences it and relies on one of those paths having run.
     */
    private RuntimePermissionsHelper permissionHelper;

    // region Helpers
    private void clearBackStack() {
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every entry. The count
        // check skips the call when the stack is already empty.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private void dismissAlertDialog() {
        AlertDialogFragment dialog = (AlertDialogFragment) fragmentManager.findFragmentByTag(
                "AlertDialogFragmentTag");
        // The dialog is only present while one was shown under this tag, so a missing dialog is a
        // normal case.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private String getTopFragmentTag() {
        // Starts as an empty string, not null, so callers can switch on or call equals on the
        // result without a null check. For example, with 3 entries it returns the name at index 2,
        // and with 0 entries it returns "".
        String topFragmentTag = "";
        if (fragmentManager.getBackStackEntryCount() > 0) {
            topFragmentTag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
        }
        return topFragmentTag;
    }

    private void handleLaunchedExternally() {
        getTopFragmentTag();
        // The current zone's source type decides which now-playing screen is shown.
        MediaSourceType currentContentType = TuneInContentType.getSourceType(settings.getCurrentZone());

        hideNowPlayingFooter();
        // Any type other than a station, podcast or otherwise, falls through to the podcast
        // now-playing screen.
        if (currentContentType == MediaSourceType.RADIODOTCOM_STATION) {
            showNowPlayingStations();
        } else {
            showNowPlayingPodcast();
        }
    }

    private void startMarketCheck() {
        // A new task is created on every call. It reports through localBroadcastManager, which
        // onCreate sets before either caller (requestLocationPermission or onGranted) can run.
        new LoadMarketsTask(localBroadcastManager).execute();
    }
    // endregion

    // region Methods to handle various methods coming from the UI
    final void popNowPlayingFragments() {
        // Removes now-playing screens from the top and refreshes what is left. For example, a
        // stack of [Genres, Loading, NowPlayingStations] first loses NowPlayingStations, then
        // Loading, and then Genres is refreshed if it is Refreshable.
        int backStackCount = fragmentManager.getBackStackEntryCount();

        if (backStackCount > 0) {
            String topFragmentTag = fragmentManager.getBackStackEntryAt(backStackCount - 1).getName();
            if (topFragmentTag.equals("NowPlayingStationsFragmentTag") || topFragmentTag.equals("NowPlayingPodcastFragmentTag")) {
                // The immediate pop matters because the count is read again just below and must
                // already reflect this removal.
                fragmentManager.popBackStackImmediate();
            }

            backStackCount = fragmentManager.getBackStackEntryCount();
            // A loading entry can sit directly under a now-playing screen, so it is checked only
            // after the first pop has run.
            if (backStackCount > 0 && fragmentManager.getBackStackEntryAt(backStackCount - 1).getName().equals("NowPlayingLoadingFragmentTag")) {
                fragmentManager.popBackStackImmediate();
            }

            int newBackStackCount = fragmentManager.getBackStackEntryCount();
            if (newBackStackCount > 0) {
                String fragmentToReloadTag = fragmentManager.getBackStackEntryAt(newBackStackCount - 1).getName();
                Fragment fragmentToReload = fragmentManager.findFragmentByTag(fragmentToReloadTag);
                // The uncovered screen is refreshed so it reflects whatever changed while
                // now-playing was on top.
                if (fragmentToReload instanceof Refreshable) {
                    ((Refreshable) fragmentToReload).refresh();
                }
            }
        }
    }

    final void showAllStations() {
        AllStationsFragment allStationsFragment = new AllStationsFragment();
        // Every screen push goes through replaceFragment, so each screen gets its own back-stack
        // entry named by its tag.
        replaceFragment(allStationsFragment, "AllStationsFragmentTag");
    }

    final void showGenres() {
        GenresFragment allStationsFragment = new GenresFragment();
        replaceFragment(allStationsFragment, "GenresFragmentTag");
    }

    final void showLoadingProgress() {
        VerificationFragment allStationsFragment = new VerificationFragment();
        replaceFragment(allStationsFragment, "LoadingProgressFragmentTag");
    }

    final void showLocalPodcasts() {
        LocalPodcastFragment allStationsFragment = new LocalPodcastFragment();
        replaceFragment(allStationsFragment, "LocalPodcstFragmentTag");
    }

    final void showLocalStations() {
        LocalStationsFragment allStationsFragment = new LocalStationsFragment();
        replaceFragment(allStationsFragment, "LocalStationsFragmentTag");
    }

    final void showGenreList() {
        LocationsFragment allStationsFragment = new LocationsFragment();
        replaceFragment(allStationsFragment, "GenresFragmentTag");
    }

    private void showMainMenu() {
        // Back presses check for this exact tag and finish the activity when it is on top.
        RadioMainMenuFragment radioMainMenuFragment = new RadioMainMenuFragment();
        replaceFragment(radioMainMenuFragment, "MainMenuFragment");
    }

    final void showNowPlayingPodcast() {
        // Any open alert is closed first so it does not stay over the now-playing screen.
        dismissAlertDialog();
        PodcastNowPlayingFragment podcastNowPlayingFragment = new PodcastNowPlayingFragment();
        replaceFragment(podcastNowPlayingFragment, "NowPlayingPodcastFragmentTag");
        // The footer is hidden while a now-playing screen is visible. onBackPressed shows it again
        // when leaving that screen.
        hideNowPlayingFooter();
    }

    final void showNowPlayingLoading() {
        dismissAlertDialog();
        NowPlayingLoadingFragment radioNowPlayingLoadingFragment = new NowPlayingLoadingFragment();
        replaceFragment(radioNowPlayingLoadingFragment, "NowPlayingLoadingFragmentTag");
        hideNowPlayingFooter();
    }

    final void showNowPlayingStations() {
        dismissAlertDialog();
        StationNowPlayingFragment radioNowPlayingFragment = new StationNowPlayingFragment();
        replaceFragment(radioNowPlayingFragment, "NowPlayingStationsFragmentTag");
        hideNowPlayingFooter();
    }

    final void showPodcastCategories() {
        CategoriesFragment podcastCategoriesFragment = new CategoriesFragment();
        replaceFragment(podcastCategoriesFragment, "PodcastCategoriesFragmentTag");
    }

    private void showLocationUnsupportedAlert() {
        // Reuses the shared alert tag, so only one alert of any type can be present at a time.
        AlertDialogFragment dialog = (AlertDialogFragment) fragmentManager.findFragmentByTag(
                "AlertDialogFragmentTag");

        // Check to see if the dialog fragment already exists, if so, don't show again
        if (dialog == null) {
            dialog = new AlertDialogFragment();
            Bundle dialogArgs = new Bundle();
            // The alert type is stored as its enum ordinal, so whatever reads it must map the
            // ordinal back with the same enum order.
            dialogArgs.putInt("com.solrovia.playfi.radiodotcom.extra.alert_dialog_type",
                    AlertDialogFragment.AlertType.LOCATION_UNSUPPORTED
                            .ordinal());
            dialog.setArguments(dialogArgs);
            dialog.show(fragmentManager, "AlertDialogFragmentTag");
        }
    }
    // endregion

    final void finishWithPermissionDenied() {
        // Clears the stack before handing off to the main menu and closing, so no radio screens
        // are left behind.
        clearBackStack();
        goToMainMenu();
        finish();
    }

    private void requestLocationPermission() {
        // Coarse and fine location are requested together through a single helper.
        String[] permissionsThatNeedRequest = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        permissionHelper = new RuntimePermissionsHelper(this,
                permissionsThatNeedRequest, this, true, "com.solrovia.playfi.radiodotcom.RadioDotComActivity");
        // A false result means permission is not granted yet. The flow then continues in
        // onGranted, which starts the same market check, or ends in onDenied or
        // onRationaleRequired.
        if(!permissionHelper.checkPermission(R.string.RadioDotCom_Runtime_Permission_Stations_Podcasts_Location_Requirement)) {
            // Can't do anything until permission is enabled.
            return;
        }
        Logger.debug("RadioDotComActivity", "Network Location is enabled.");
        startMarketCheck();
    }

    // region LifeCycle Methods
    @Override
    protected void handleLaunchIntent() {
        // Runs the base launch handling first, then the radio-specific extras below.
        super.handleLaunchIntent();

        Intent intent = getIntent();
        boolean launchedExternally = intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false);

        boolean showErrorDialog = intent.getBooleanExtra("RadioDotComLaunchedErrorDialogExternally", false);

        if (showErrorDialog) {
            // The error enum is read only when the error-dialog flag is set.
            RadioDotComErrorCode errorCode = (RadioDotComErrorCode) intent.getSerializableExtra("com.solrovia.playfi.sdk.radiodotcom.error_enum");
            // Each flag is reset after use so the same intent, kept via setIntent, does not repeat
            // its action when it is handled again.
            intent.putExtra("RadioDotComLaunchedErrorDialogExternally", false);
            // The station session is cleared for every error code. Only a playback error also pops
            // the now-playing screens.
            StationSessionManager.getInstance().clearStation();
            if (errorCode == RadioDotComErrorCode.PLAYBACK_ERROR) {
                popNowPlayingFragments();
            }
        }

        // The external launch is handled after any error handling, so a fresh now-playing screen
        // is pushed onto the cleaned-up stack.
        if (launchedExternally) {
            handleLaunchedExternally();
            intent.putExtra("com.solrovia.playfi.extra.launched_externally", false);
        }

        // This pop flag is handled last, so if it is set together with an external launch, the
        // screen just pushed is removed again.
        boolean popNowPlaying = intent.getBooleanExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", false);

        if (popNowPlaying) {
            popNowPlayingFragments();
            intent.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", false);
        }
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return SelectionViewModel.class;
    }

    @Override
    protected void handleConnectionLost() {
        super.handleConnectionLost();
        // The pop is done by broadcast to this activity's own receiver instead of directly. The
        // null check covers a connection loss that arrives before onCreate has set the manager.
        if (localBroadcastManager != null) {
            Intent popNowPlaying = new Intent();
            popNowPlaying.setAction("com.solrovia.playfi.radiodotcom.pop_now_playing");
            localBroadcastManager.sendBroadcast(popNowPlaying);
        }
    }

    @Override
    public void onBackPressed() {

        // With one entry or none, the base class handles the back press.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            String fragmentTag = getTopFragmentTag();
            Fragment currentFragment = fragmentManager.findFragmentByTag(fragmentTag);
            // A null here means the top entry's fragment is not found by tag, and the press falls
            // through to the base class.
            if (currentFragment != null) {
                // A toggleable fragment (other than a search fragment) that is not toggled consumes the back press
                if (currentFragment instanceof Toggleable && (!(currentFragment instanceof BaseSearchFragment))
                        && !((Toggleable) currentFragment).isToggled()) {
                    return;
                }
                // If the fragment is in selection mode, reset the ActionBar before backing out
                if (currentFragment instanceof SelectableItem) {
                    SelectableItem baseInterface = (SelectableItem) currentFragment;

                    if (baseInterface.isSelectable()) {
                        ActionBar actionBar = getSupportActionBar();
                        if (actionBar != null) {

                            // If the ActionBar has a SearchView, clear it's focus
                            View activeActionBarView = actionBar.getCustomView();
                            if (activeActionBarView instanceof SearchView) {
                                activeActionBarView.clearFocus();
                            }

                            // Hide the custom ActionBar view
                            actionBar.setDisplayShowCustomEnabled(false);
                        }
                    }
                }

                // The screen being left decides what happens: the main menu exits the activity,
                // and the now-playing screens restore the footer before they are removed.
                switch (fragmentTag) {
                    case "MainMenuFragment": {
                        goToMainMenu();
                        finish();
                        return;
                    }
                    case "NowPlayingPodcastFragmentTag":
                    case "NowPlayingStationsFragmentTag":
                        // This shows the footer, as it is not displayed when the now playing fragments are displayed.
                        showNowPlayingFooter();
                        // The immediate pop lets the loop below see the entry underneath.
                        fragmentManager.popBackStackImmediate();
                        break;
                    case "NowPlayingLoadingFragmentTag":
                        // The loading entry is not popped here. Its tag matches in the loop below,
                        // which removes it.
                        showNowPlayingFooter();
                        break;
                    default:
                        // popBackStack is queued and only runs after this method returns.
                        fragmentManager.popBackStack();
                        break;
                }

                // Pop any now playing fragments left on top of the back stack
                while (true) {
                    boolean shouldRefresh=false;
                    switch(getTopFragmentTag()) {
                        case "NowPlayingPodcastFragmentTag":
                        case "NowPlayingStationsFragmentTag":
                        case "NowPlayingLoadingFragmentTag":{
                            shouldRefresh = true;
                            break;
                        }
                        default:
                            break;
                    }
                    if (!shouldRefresh) {
                        break;
                    }
                    fragmentManager.popBackStackImmediate();
                    // Stops on an empty stack. getTopFragmentTag would return "" there, which
                    // matches no case anyway.
                    if (fragmentManager.getBackStackEntryCount() <= 0) {
                        break;
                    }
                }

                String fromFragmentTag = getTopFragmentTag();
                Fragment fromFragment = fragmentManager.findFragmentByTag(fromFragmentTag);
                // The screen now on top is refreshed so it reflects changes made while now-playing
                // was showing.
                if (fromFragment instanceof Refreshable) {
                    Refreshable refreshable = (Refreshable) fromFragment;
                    refreshable.refresh();
                }
                return;
            }
        }
        // Reached when there is at most one entry or the top fragment could not be found.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout supplies fragment_container, the view that replaceFragment swaps fragments
        // into.
        setContentView(R.layout.generic_activity);
        setupToolbar();

        settings = AppSession.getInstance();

        // On remote takeover the launching intent passes the primary device and the device list
        Intent intent = getIntent();
        // Either extra may be missing. The values, possibly null, are passed to the manager as
        // they are.
        DeviceGroup primaryDevice = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
        ArrayList<DeviceGroup> deviceList = (ArrayList<DeviceGroup>) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
        Logger.debug("RadioDotComActivity",  "onCreate - Remote Takeover - primaryDevice: " + primaryDevice + ", deviceList: " + deviceList);
        RadioDotComManager rdcManager = RadioDotComManager.getInstance();
        rdcManager.setSpeakerAndList(primaryDevice, deviceList);

        // Must be set before requestLocationPermission runs below, because the permission and
        // market flows end up navigating through it.
        fragmentManager = getSupportFragmentManager();

        // Intents queued here are resent in onResume
        if (((SelectionViewModel)viewModel).pendingIntents == null) {
            ((SelectionViewModel)viewModel).pendingIntents = new ArrayList<>();
        }

        // Register for broadcasts to navigate between pages
        IntentFilter filter = new IntentFilter();
        // Each action added here reaches RadioActionReceiver. Any action that is not listed is
        // never delivered to it.
        filter.addAction("com.solrovia.playfi.radio.LaunchPodcastCategoriesFragment");
        filter.addAction("com.solrovia.playfi.radio.Launch_Local_Stations_Fragment");
        filter.addAction("com.solrovia.playfi.radio.Launch_all_Stations_Fragment");
        filter.addAction("com.solrovia.playfi.radio.Launch_genres_Fragment");
        filter.addAction("com.solrovia.playfi.radio.locations_Fragment");
        filter.addAction("com.solrovia.playfi.radio.local_podcast_Fragment");
        filter.addAction("com.solrovia.playfi.radio.genre_station_Fragment");
        filter.addAction("com.solrovia.playfi.radio.market_station_Fragment");
        filter.addAction("com.solrovia.playfi.radio.category_podcast_Fragment");
        filter.addAction("com.solrovia.playfi.radio.episodes_Fragment");
        filter.addAction("com.solrovia.playfi.radiodotcom.ui.launch_now_playing_loading_intent_action");
        filter.addAction("com.solrovia.playfi.radiodotcom.ui.launch_loading_progress_intent_action");
        filter.addAction("com.solrovia.playfi.radio.LocationVerification");
        filter.addAction("com.solrovia.playfi.radiodotcom.ui.launch_station_now_playing_intent_action");
        filter.addAction("com.solrovia.playfi.radiodotcom.ui.launch_episode_now_playing_intent_action");
        filter.addAction("com.solrovia.playfi.radiodotcom.now_playing_failure");
        filter.addAction("com.solrovia.playfi.radiodotcom.episode_details_intent_action");
        filter.addAction("com.solrovia.playfi.radiodotcom.show_saved_preset_dialog");
        filter.addAction("com.solrovia.playfi.radiodotcom.pop_now_playing");
        filter.addAction("com.solrovia.playfi.radiodotcom_load_failure");
        filter.addAction("com.solrovia.playfi.radiodotcom.navigate_back_to_main_menu");

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The receiver is handed this activity, so broadcasts can call the show methods on it.
        receiver = new RadioActionReceiver(this);
        // LocalBroadcastManager delivers only within this app's process.
        localBroadcastManager.registerReceiver(receiver, filter);

        // On recreation the helper's saved state is restored instead of starting a fresh request,
        // and the market check is not run again. The restored fragments stay as they were.
        if (savedInstanceState != null) {
            permissionHelper = new RuntimePermissionsHelper(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    this, true, "com.solrovia.playfi.radiodotcom.RadioDotComActivity");
            if (permissionHelper != null) {
                permissionHelper.restoreState(savedInstanceState);
                if (!permissionHelper.checkPermission(R.string.RadioDotCom_Runtime_Permission_Stations_Podcasts_Location_Requirement)) {
                    return;
                }
            }
        } else {
            // Only a first creation starts the permission request and, through it, the market
            // check.
            requestLocationPermission();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so a destroyed activity no longer receives
        // navigation broadcasts.
        localBroadcastManager.unregisterReceiver(receiver);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls, including those in
        // handleLaunchIntent, see the new extras.
        setIntent(intent);

        // Points the playback listener at the current zone each time a new intent arrives.
        RadioDotComSingleton.getInstance().setPlaybackListener(settings.getCurrentZone());

        // On remote takeover the launching intent passes the primary device and the device list
        DeviceGroup primaryDevice = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
        ArrayList<DeviceGroup> deviceList = (ArrayList<DeviceGroup>) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
        Logger.debug("RadioDotComActivity",  "onNewIntent - Remote Takeover - primaryDevice: " + primaryDevice + ", deviceList: " + deviceList);
        RadioDotComManager rdcManager = RadioDotComManager.getInstance();
        // Same remote-takeover handling as in onCreate, applied to the new intent.
        rdcManager.setSpeakerAndList(primaryDevice, deviceList);
    }

    @Override
    protected void onPause() {
        // Cleared before the base pause so popFragmentIfTagMatches stops acting as soon as pausing
        // begins.
        resumed = false;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the helper, which then calls onGranted, onDenied or
        // onRationaleRequired on this activity.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before resending below, so the resent broadcasts are handled while
        // popFragmentIfTagMatches is active again.
        resumed = true;

        // Check to see if there are any pending broadcasts to resend
        for (Intent intent : ((SelectionViewModel) viewModel).pendingIntents) {
            localBroadcastManager.sendBroadcast(intent);
        }
        ((SelectionViewModel) viewModel).pendingIntents.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (permissionHelper != null) {
            // The saved state is what onCreate restores on recreation.
            permissionHelper.saveState(savedInstanceState);
        }
    }

    @Override
    protected AppSession.MusicService getPlayingService() {
        // Identifies this activity's service to the base class.
        return AppSession.MusicService.RADIODOTCOM;
    }

    @Override
    protected String getServiceRootKey() {
        // The root key is this service's activity class name as recorded in AppSession.
        return AppSession.getInstance().getActivityClassName(AppSession.MusicService.RADIODOTCOM);
    }

    @Override
    protected boolean isServiceRootActivity() {
        return true;
    }

    // endregion

    public void showSavedPresetDialog(Bundle data) {
        // The bundle passes straight through as the dialog's arguments.
        SavePresetDialogFragment dialogFragment = new SavePresetDialogFragment();
        dialogFragment.setArguments(data);
        dialogFragment.show(fragmentManager,"RadioDotCom.SavedPresetsAlertDialogFragmentTag");
    }

    void handleErrorCodeBundle(Bundle data) {
        // If this is success, launch the main menu, otherwise display an error dialog that unsupported location
        fragmentManager.popBackStack();
        if (data != null &&
                data.getSerializable("com.solrovia.playfi.radiodotcom.error_code_enum")
                        instanceof RadioDotComErrorCode) {
            // Success opens the main menu. Every other code, network failures included, shows the
            // unsupported-location alert.
            if ((RadioDotComErrorCode) data.getSerializable("com.solrovia.playfi.radiodotcom.error_code_enum")
                    == RadioDotComErrorCode.PLAYFI_RADIO_DOT_COM_SUCCESS) {
                showMainMenu();
            } else {
                showLocationUnsupportedAlert();
            }
        }
    }

    public void showLoadFailure(Intent data) {
        // The generic text is the fallback when neither extra supplies something better.
        String failureText = getString(R.string.Load_Failure);
        if (data != null) {
            // An Error object takes precedence over the error enum when both extras are present.
            if ((data.hasExtra("com.solrovia.playfi.radiodotcom.error_code") && data.getSerializableExtra("com.solrovia.playfi.radiodotcom.error_code") != null)) {
                com.solrovia.playfi.sdk.radiodotcom.models.Error error =
                        (com.solrovia.playfi.sdk.radiodotcom.models.Error) data.getSerializableExtra("com.solrovia.playfi.radiodotcom.error_code");
                // A blank title keeps the generic text.
                if (org.apache.commons.lang3.StringUtils.isNotBlank(error.getTitle())) {
                    failureText = error.getTitle();
                }
            } else if ((data.hasExtra("com.solrovia.playfi.radiodotcom.error_code_enum")
                    && data.getSerializableExtra("com.solrovia.playfi.radiodotcom.error_code_enum") != null)) {
                RadioDotComErrorCode errorCode =
                        (RadioDotComErrorCode) data.getSerializableExtra("com.solrovia.playfi.radiodotcom.error_code_enum");

                // These four codes keep the generic text. Any other code shows its raw constant
                // name, for example PLAYFI_RADIO_DOT_COM_LOCATION_UNSUPPORTED.
                switch (errorCode) {
                    case LIBCURLE_OPERATION_TIMEDOUT:
                    case LIBCURLE_COULDNT_RESOLVE_HOST:
                    case PLAYFI_RADIO_DOT_COM_UNKNOWN_ERROR:
                    case PLAYFI_RADIO_DOT_COM_INVALID_PARAMS:
                        break;
                    default:
                        failureText = errorCode.name();
                        break;
                }
            }

        }
        // The application context ties the toast to the app rather than to this activity.
        Toast.makeText(getApplicationContext(), failureText, Toast.LENGTH_SHORT).show();
    }

    public void showLocationStations(Bundle data) {
        EpisodesFragment episodesFragment = new EpisodesFragment();
        episodesFragment.setArguments(data);
        replaceFragment(episodesFragment, "LocationStationsFragmentTag");
    }

    public void showGenreStations(Bundle data) {
        GenreStationsFragment radioGenreStationsFragment = new GenreStationsFragment();
        radioGenreStationsFragment.setArguments(data);
        replaceFragment(radioGenreStationsFragment, "GenreStationsFragmentTag");
    }

    private void popFragmentIfTagMatches(String fragmentTag) {
        // Nothing happens while paused, so this call is dropped rather than deferred.
        if (resumed) {
            int backStackCount = fragmentManager.getBackStackEntryCount();
            // Pops only when the top entry's name matches exactly.
            if ((backStackCount >= 1)
                    && fragmentManager.getBackStackEntryAt(backStackCount - 1).getName().equals(fragmentTag)) {
                // Pop the matching fragment
                fragmentManager.popBackStack();
                backStackCount = fragmentManager.getBackStackEntryCount();
                if (backStackCount >= 1) {
                    String fragmentTagToRefresh = fragmentManager.getBackStackEntryAt(
                            backStackCount - 1).getName();
                    Fragment fragmentToRefresh = fragmentManager.findFragmentByTag(
                            fragmentTagToRefresh);
                    if (fragmentToRefresh instanceof Refreshable) {
                        Refreshable fragment = ((Refreshable) fragmentToRefresh);
                        fragment.refresh();
                    }
                }
            }
        }
    }

    public void showEpisodeDetailsDialog(Bundle data) {
        AlertDialogFragment dialog =
                (AlertDialogFragment) fragmentManager.findFragmentByTag(
                        "AlertDialogFragmentTag");

        // Check to see if the dialog fragment already exists, if so, don't show again
        if (dialog == null && data != null) {
            dialog = new AlertDialogFragment();
            data.putInt("com.solrovia.playfi.radiodotcom.extra.alert_dialog_type",
                    AlertDialogFragment.AlertType.EPISODE_DETAILS
                            .ordinal());
            dialog.setArguments(data);
            dialog.show(fragmentManager, "AlertDialogFragmentTag");
        }
    }

    /**
     * Maps a file-check error to a string resource id. -1 means no message should be shown, which
     * onMarketLookupResult tests for. For example, INVALID_URL gives -1 and no toast, while
     * FILE_SIZE_TOO_SMALL gives the too-short message.
     */
    public static int errorToStringResource(FileCheckError error) {
        int resourceId;
        switch (error) {
            case FILE_SIZE_TOO_SMALL:
            case AUDIO_DURATION_TOO_SHORT:
                resourceId = R.string.File_Format_Error_Too_Short;
                break;
            case BIT_DEPTH_NOT_SUPPORTED:
                resourceId = R.string.File_Format_Error_Bit_Depth;
                break;
            case CHECKTYPE_FORBIDDEN_URL:
                resourceId = R.string.File_Format_Error_File_Forbidden;
                break;
            case INVALID_URL:
            case UNSUPPORTED:
                // -1 serves as the "no message" marker because it is outside the range of
                // generated resource ids.
                resourceId = -1;
                break;
            case COULD_NOT_CONNECT_TO_STREAMING_SERVER:
                resourceId = R.string.File_Format_Error_Server_Issue;
                break;
            case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                resourceId = R.string.File_Format_Error_Channels;
                break;
            case SAMPLE_RATE_NOT_SUPPORTED:
                resourceId = R.string.File_Format_Error_Sample_Rate;
                break;
            case UNKNOWN_FILE_FORMAT:
                resourceId = R.string.File_Format_Error_Unknown;
                break;
            case UNSUPPORTED_FILE_FORMAT:
                resourceId = R.string.File_Format_Error_Unsupported;
                break;
            default:
                // Every constant without its own case gets the server-unavailable text.
                resourceId = R.string.Server_Temporarily_Unavailable;
                break;
        }
        return resourceId;
    }

    private void replaceFragment(Fragment fragment, String tag) {
        // Reads the screen being left before the transaction, so its selection-mode action bar can
        // be torn down first.
        String fromFragmentTag = getTopFragmentTag();
        Fragment fromFragment = fragmentManager.findFragmentByTag(fromFragmentTag);
        if (fromFragment instanceof SelectableItem) {
            SelectableItem baseInterface = (SelectableItem) fromFragment;
            if (baseInterface.isSelectable()) {
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {

                    // If the ActionBar has a SearchView, clear it's focus
                    View activeActionBarView = actionBar.getCustomView();
                    if (activeActionBarView instanceof SearchView) {
                        activeActionBarView.clearFocus();
                    }

                    // Hide the custom ActionBar view
                    actionBar.setDisplayShowCustomEnabled(false);
                }
            }
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        TransitionUtils.applyFragmentTransition(fragmentTransaction,
                TransitionUtils.TransitionType.SLIDE_RIGHT, TransitionUtils.TransitionType.SLIDE_LEFT);
        // replace removes whatever is in the container and adds the new fragment under the given
        // tag.
        fragmentTransaction.replace(R.id.fragment_container, fragment, tag);
        // The back-stack name equals the fragment tag. getTopFragmentTag followed by
        // findFragmentByTag relies on this throughout the class.
        fragmentTransaction.addToBackStack(tag);
        // No standard transition is set because the custom slide animations applied above handle
        // the motion.
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        // commit is asynchronous, so the new fragment is not yet findable when this method
        // returns.
        fragmentTransaction.commit();
    }


    // region PermissionRequests Methods
    @Override public void onRationaleRequired() {
        Logger.debug("RadioDotComActivity", "Permission - onRuntimePermissionsRationaleCanceled");
        // Rationale and denial are handled the same way: a toast, then finishWithPermissionDenied.
        Toast.makeText(RadioDotComActivity.this, R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
        finishWithPermissionDenied();
    }

    @Override public void onDenied() {
        Logger.debug("RadioDotComActivity", "Permission - onRuntimePermissionsRationaleCanceled");
        Toast.makeText(RadioDotComActivity.this, R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
        finishWithPermissionDenied();
    }

    @Override public void onGranted() {
        Logger.debug("RadioDotComActivity", "Permission - onRuntimePermissionsGranted");
        // Granting resumes the startup flow at the same market check used when permission was
        // already present.
        startMarketCheck();
    }
    //endregion


    void showCategoryPodcastFromBundle(Bundle data) {
        CategoryPodcastFragment categoryFragment = new CategoryPodcastFragment();
        // The bundle becomes the fragment's arguments unchanged.
        categoryFragment.setArguments(data);
        replaceFragment(categoryFragment, "LocationStationsFragmentTag");
    }

    void showStationListFromBundle(Bundle data) {
        LocationStationsFragment radioLocationStationsFragment = new LocationStationsFragment();
        radioLocationStationsFragment.setArguments(data);
        replaceFragment(radioLocationStationsFragment, "LocationStationsFragmentTag");
    }

    public void onMarketLookupResult(int errorStringResId, RadioDotComErrorCode radioDotComErrorCode) {
        // Drops a top loading screen first, and only while resumed.
        popFragmentIfTagMatches("NowPlayingLoadingFragmentTag");
        String fromFragmentString = getTopFragmentTag();

        String errorString = null;
        // A non-null error code wins over the resource id and always shows the create-station
        // error. A resource id of -1 with no code shows nothing.
        if (radioDotComErrorCode != null) {
            errorString = (getResources().getString(R.string.IHeartRadio_Could_not_Create_Station_Error));
        } else if (errorStringResId != -1) {
            errorString = getString(errorStringResId);
        }

        if (errorString != null) {
            Toast.makeText(this, errorString, Toast.LENGTH_SHORT).show();
        }

        // Shows the footer only when the zone is playing a radio station or podcast and no
        // now-playing or loading screen is on top. For example, a playing station with Genres on
        // top shows the footer, while NowPlayingStations on top does not.
        if ((TuneInContentType.getSourceType(settings.getCurrentZone()) == MediaSourceType.RADIODOTCOM_STATION || TuneInContentType.getSourceType(settings.getCurrentZone()) == MediaSourceType.RADIODOTCOM_PODCAST)
                && (fromFragmentString != null && !(fromFragmentString.equals("NowPlayingLoadingFragmentTag")
                || fromFragmentString.equals("NowPlayingPodcastFragmentTag")
                || fromFragmentString.equals("NowPlayingStationsFragmentTag")))) {
            showNowPlayingFooter();
        }
    }
    // endregion

    // region Utility Classes
    public static class LoadMarketsTask extends PriorityTask<Void, Void, RadioDotComErrorCode> {
        private LocalBroadcastManager broadcastManager;

        LoadMarketsTask(LocalBroadcastManager broadcastManager) {
            this.broadcastManager = broadcastManager;
        }

        @Override
        protected void onPreExecute() {
            // Announces loading progress before the background work starts.
            Intent locationVerificationIntent =
                    new Intent("com.solrovia.playfi.radiodotcom.ui.launch_loading_progress_intent_action");
            broadcastManager.sendBroadcast(locationVerificationIntent);
            super.onPreExecute();
        }

        @Override
        protected RadioDotComErrorCode doInBackground(Void... params) {
            // Stays at success unless the lookup finds no markets or throws.
            RadioDotComErrorCode radioDotComErrorCode = RadioDotComErrorCode.PLAYFI_RADIO_DOT_COM_SUCCESS;
            try {
                MarketDataSet marketDataSet = RadioDotComSingleton.getInstance().getMarkets();
                // A null set or a null list of market IDs is treated as an unsupported location.
                if (marketDataSet == null || marketDataSet.getMarketIDs() == null) {
                    radioDotComErrorCode =
                            RadioDotComErrorCode.PLAYFI_RADIO_DOT_COM_LOCATION_UNSUPPORTED;
                }
            } catch (RadioDotComException e) {
                // A failing lookup reports the exception's own error code, so network errors reach
                // the same broadcast as location results.
                radioDotComErrorCode = e.getErrorEnum();
                e.printStackTrace();
            }
            return radioDotComErrorCode;
        }

        @Override
        protected void onPostExecute(RadioDotComErrorCode radioDotComErrorCode) {
            super.onPostExecute(radioDotComErrorCode);
            Intent locationVerificationIntent =
                    new Intent("com.solrovia.playfi.radio.LocationVerification");
            // Sent under the same key that handleErrorCodeBundle and showLoadFailure read the enum
            // from.
            locationVerificationIntent.putExtra("com.solrovia.playfi.radiodotcom.error_code_enum", radioDotComErrorCode);
            broadcastManager.sendBroadcast(locationVerificationIntent);
        }
    }

    // endregion
}
