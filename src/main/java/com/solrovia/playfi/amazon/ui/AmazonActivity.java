package com.solrovia.playfi.amazon.ui;

import android.app.ProgressDialog;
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
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.TuneInContentType;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.amazon.ui.AmazonPlaybackManager.ContainerType;
import com.solrovia.playfi.amazon.ui.login.AmazonLoginFragment;
import com.solrovia.playfi.amazon.ui.login.AutoLoginFragment;
import com.solrovia.playfi.amazon.ui.login.IconLoadingFragment;
import com.solrovia.playfi.amazon.ui.login.RenewSubscriptionFragment;
import com.solrovia.playfi.amazon.ui.nowplaying.NowPlayingFragment;
import com.solrovia.playfi.amazon.ui.nowplaying.NowPlayingLoadingFragment;
import com.solrovia.playfi.amazon.ui.nowplaying.NowPlayingRadioFragment;
import com.solrovia.playfi.amazon.ui.search.SearchFragment2;
import com.solrovia.playfi.amazon.ui.settings.AmazonSettingsFragment;
import com.solrovia.playfi.amazon.ui.settings.StreamingQualityFragment;
import com.solrovia.playfi.amazon.viewmodel.BrowseViewModel;
import com.solrovia.playfi.preset.ui.SavePresetDialogFragment;
import com.solrovia.playfi.sdk.amazon.AmazonErrorEnum;
import com.solrovia.playfi.sdk.amazon.AmazonException;
import com.solrovia.playfi.sdk.amazon.AmazonManager;
import com.solrovia.playfi.sdk.amazon.Error;
import com.solrovia.playfi.sdk.amazon.ErrorManager;
import com.solrovia.playfi.sdk.amazon.ErrorOption;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.BaseSearchFragment;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.SelectableItem;
import com.solrovia.playfi.widget.Toggleable;

import java.util.ArrayList;
import java.util.List;

/**
 * The AmazonActivity hosts all the Fragments that show information from the Amazon Online Service.
 * <ul>
 * <li> The class controls navigation and visibility of all fragments under the Amazon Online Service </li>
 * <li> The class registers a receiver that is invoked by the Intents from the fragments and other components </li>
 * </ul>
 */
public class AmazonActivity extends PlayFiAppCompatActivityWithMasterVolume {
    private LocalBroadcastManager localBroadcastManager;

    /**
     * AmazonManager sdk
     */
    AmazonManager amazonSdk;
    private ProgressDialog progressDialog;
    FragmentManager fragmentManager;
    boolean resumed;
    private BroadcastReceiver actionReceiver;
    private AppSession playFiSession;


    /**
     * Shows the Now Playing Fragment
     */
    private void showNowPlayingFragment() {
        replaceFragment(new NowPlayingFragment(), "NowPlayingFragment");
        updateFooter();
    }

    /**
     * Displays the Now playing loading fragment while we are trying to launch the music service
     * and wait for a playback state
     */
    private void showNowPlayingLoadingFragment() {
        replaceFragment(new NowPlayingLoadingFragment(), "NowPlayingLoadingFragment");
        updateFooter();
    }

    /**
     * Shows the Now Playing Radio Fragment
     */
    private void showNowPlayingRadioFragment() {
        updateFooter();
        replaceFragment(new NowPlayingRadioFragment(), "NowPlayingRadioFragment");
    }

    /**
     * Shows the Settings Fragment
     */
    private void showSettingsFragment() {
        replaceFragment(new AmazonSettingsFragment(), "SettingsFragment");
    }

    /**
     * Shows the streaming quality settings
     */
    private void showStreamingQualityFragment() {
        replaceFragment(new StreamingQualityFragment(), "StreamingQualitySettingsFragment");
    }

    /**
     * Shows a progress dialog until the Logout process is finished
     */
    private void showLogoutProgressDialog() {
        // An older dialog is dismissed first so only one is ever held in progressDialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // A dialog is not shown on a finishing activity because its window would be gone.
        // progressDialog then stays null.
        if (!isFinishing()) {
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.Please_Wait));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The dialog cannot be cancelled. The back key goes to AmazonBackKeyListener instead.
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new AmazonBackKeyListener(AmazonActivity.this));
            progressDialog = dialog;
            progressDialog.show();
        }
    }

    /**
     * Clears the back stack, goes to the main menu and finishes this activity
     */
    final void exitActivity() {
        popFragmentIfAny();
        goToMainMenu();
        finish();
    }

    /**
     * Clears the back stack and shows the root Browse Fragment
     */
    final void showBrowseRoot() {
        popFragmentIfAny();
        // The root is opened with empty strings rather than nulls for the path and titles, and a
        // NODE container.
        showBrowseFragment("", "", "", "",
                null, null,null, ContainerType.NODE, "");
    }

    /**
     * Pops the whole back stack, if it is not empty
     */
    private void popFragmentIfAny() {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }


    /**
     * Navigates to the appropriate "Now Playing" fragment based on the session's source type and the current fragment on activity
     */
    private void navigateToNowPlaying() {
        // Now Playing is shown only when it is not already the top label. Sources other than
        // Amazon track and radio are ignored.
        int size = fragmentManager.getBackStackEntryCount();
        if (size > 0) {
            String fragmentName = fragmentManager.getBackStackEntryAt(size - 1).getName();
            MediaSourceType sourceName = TuneInContentType.getSourceType(playFiSession.getCurrentZone());
            switch (sourceName) {
                case AMAZON_TRACK:
                    if (!fragmentName.equals("NowPlayingFragment")) {
                        showNowPlaying();
                    }
                    break;
                case AMAZON_RADIO:
                    if (!fragmentName.equals("NowPlayingRadioFragment")) {
                        showNowPlayingRadio();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Dismisses the logout progress dialog, if it is shown
     */
    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Pops the AutoLogin Fragment and shows the root Browse Fragment
     */
    final void showAutoLoginMenu() {
        popFragmentNamed("AutoLoginFragment");
        showBrowseFragment("", "", "", "",
                null, null, null, ContainerType.NODE, "");
    }

    /**
     * To remove the progressDialog, pop the Mainmenu Fragment and show the Launch Fragment
     */
    final void returnToLaunch() {
        dismissProgressDialog();
        popFragmentNamed("MainMenuFragment");
        showLaunchFragment();
    }

    /**
     * To invoke the NowPlayingfragment
     */
    final void showNowPlaying() {
        showNowPlayingFragment();
    }

    /**
     * Clears the back stack and shows the Login Fragment
     */
    final void resetToLogin() {
        popFragmentIfAny();
        showLogin(null);
    }

    /**
     * To invoke the Now Playing Radio Fragment
     */
    final void showNowPlayingRadio() {
        showNowPlayingRadioFragment();
    }

    /**
     * To invoke the Search Fragment
     */
    final void showSearchFragment() {
        replaceFragment(new SearchFragment2(), "SearchFragment");
    }

    /**
     * To refresh the SearchFragment
     */
    final void refreshSearchFragment() {
        // Only a SearchFragment currently on top is refreshed. A search screen buried under other
        // fragments keeps its old results.
        int size = fragmentManager.getBackStackEntryCount();
        if (size > 1) {
            String fragmentName = fragmentManager.getBackStackEntryAt(size - 1).getName();
            if (fragmentName.equals("SearchFragment")) {
                SearchFragment2 searchFragment = (SearchFragment2) fragmentManager.findFragmentByTag(fragmentName);
                if (searchFragment != null) {
                    searchFragment.showResultsLoading();
                }
            }
        }
    }

    /**
     * To invoke Amazon Settings Fragment
     */
    final void openSettings() {
        showSettingsFragment();
    }

    /**
     * To invoke the streaming Quality Fragment
     */
    final void openStreamingQualitySettings() {
        showStreamingQualityFragment();
    }

    /**
     * To invoke the user entered endpoint Dialog Fragment
     */
    final void showUserEnteredEndpointDialog() {
        FragmentManager manager = fragmentManager;
        // The tag lookup keeps a second endpoint dialog from opening while one exists.
        Fragment prev = manager.findFragmentByTag("userEnteredEndpoint");
        boolean safeToLaunchDialog = prev == null;

        if (safeToLaunchDialog) {
            AmazonErrorDialogFragment newFragment = new AmazonErrorDialogFragment();
            Bundle args = new Bundle();
            args.putBoolean("com.solrovia.playfi.amazon.extra.user_entered_endpoint", true);
            args.putString("com.solrovia.playfi.amazon.extra.user_entered_endpoint_title", getResources().getString(R.string.Amazon));
            args.putString("com.solrovia.playfi.amazon.extra.user_entered_endpoint_msg", getResources().getString(R.string.Amazon_Base_Url));
            newFragment.setArguments(args);
            newFragment.setCancelable(false);
            newFragment.show(manager, "userEnteredEndpoint");
        }
    }

    /**
     * To invoke LoadingProgressFragment
     */
    final void openLoadingProgress() {
        showLoadingProgressFragment();
    }

    /**
     * To start the logout request
     */
    final void startLogoutTask() {
        new LogoutTask().execute();
    }

    /**
     * To invoke the NowPlayingLoadingFragment
     */
    final void openNowPlayingLoading() {
        showNowPlayingLoadingFragment();
    }


    /**
     * Pops the Now Playing fragments from the back stack
     */
    final void popNowPlayingFromIntent() {
        popNowPlayingFragments();
    }


    /**
     * To clear all Fragments in stack, finish the activity, and return to the service menu
     */
    final void exitAndFinish() {
        popFragmentIfAny();
        goToMainMenu();
        finish();
    }

    /**
     * To pop out all the invoked NowPlayingFragments
     */
    private void popNowPlayingFragments() {
        // The order matters: first Now Playing, then the loading fragment under it, then a refresh
        // of what is left. For example, Browse, NowPlayingLoading and NowPlaying become Browse,
        // and Browse is refreshed. At most one of each is removed per call.
        FragmentManager manager = fragmentManager;
        int size = manager.getBackStackEntryCount();
        if (size > 0) {
            String fragmentName = fragmentManager.getBackStackEntryAt(size - 1).getName();
            if (fragmentName.equals("NowPlayingRadioFragment") || fragmentName.equals("NowPlayingFragment")) {
                fragmentManager.popBackStackImmediate();
            }
            size = fragmentManager.getBackStackEntryCount();
            if (size > 0) {
                String fragmentName1 = fragmentManager.getBackStackEntryAt(size - 1).getName();
                if (fragmentName1.equals("NowPlayingLoadingFragment")) {
                    fragmentManager.popBackStackImmediate();
                }
            }

            size = fragmentManager.getBackStackEntryCount();
            if (size > 0) {
                String fragName = fragmentManager.getBackStackEntryAt(size - 1).getName();
                Fragment f = fragmentManager.findFragmentByTag(fragName);
                if (f instanceof Refreshable) {
                    Refreshable fragment = (Refreshable) f;

                    fragment.refresh();
                }
            }
        }
    }

    /**
     * To invoke Auto-Login Fragment
     */
    private void showAutoLoginFragment() {
        replaceFragment(new AutoLoginFragment(), "AutoLoginFragment");
    }

    /**
     * To invoke Launch Fragment
     */
    private void showLaunchFragment() {
        // RenewSubscriptionFragment is labelled "LaunchFragment". onBackPressed treats that label
        // as leaving to the main menu. handlePresetSignInFailure pushes the same fragment under
        // the same label directly.
        replaceFragment(new RenewSubscriptionFragment(), "LaunchFragment");
    }


    /**
     * To invoke LoadingProgressFragment
     */
    private void showLoadingProgressFragment() {
        replaceFragment(new IconLoadingFragment(), "LoadingProgressFragment");
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return BrowseViewModel.class;
    }

    @Override
    protected boolean isServiceRootActivity() {
        return true;
    }

    /**
     * Handles the extras of an intent that launched this activity from outside: the login request,
     * a general error to show and the request to show the Now Playing screen.
     */
    @Override
    protected void handleLaunchIntent() {
        super.handleLaunchIntent();
        Intent intent = this.getIntent();
        if (intent.getBooleanExtra("com.solrovia.playfi.extra.login.launched_externally", false)) {
            updateLoginFragment(intent.getExtras());
            // The flag is cleared in the stored intent so a later checkLaunchIntent, for example
            // after onNewIntent, does not open the login fragment a second time.
            intent.putExtra("com.solrovia.playfi.extra.login.launched_externally", false);
        }
        // The login extra above is handled regardless of this check. The error dialog and Now
        // Playing requests below are handled only while the SDK reports a pending refresh.
        if (!amazonSdk.hasPendingRefresh()) {
            return;
        }
        if (intent.getBooleanExtra("AmazonLaunchedGeneralErrorDialogExternally", false)) {
            Error error = (Error) intent.getSerializableExtra("com.solrovia.playfi.sdk.amazon.error");
            intent.putExtra("AmazonLaunchedGeneralErrorDialogExternally", false);
            // The global error is cleared before the dialog is shown, so the same error is not
            // reported again from ErrorManager.
            ErrorManager.getInstance().clearError();
            showPlaybackErrorDialog(error, error.shouldLogout());
        }
        if (intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false)) {
            navigateToNowPlaying();
            // The flag is cleared so repeated checks do not navigate again.
            intent.putExtra("com.solrovia.playfi.extra.launched_externally", false);
        }
    }

    /**
     * Asks for the Now Playing fragment to be popped when the connection is lost.
     */
    @Override
    protected void handleConnectionLost() {
        super.handleConnectionLost();
        if (localBroadcastManager != null) {
            Intent intent = new Intent();
            // This goes through the activity's own receiver, which listens for this action. The
            // pop happens there, not directly here.
            intent.setAction("com.solrovia.playfi.amazon.pop_now_playing_fragment");
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = fragmentManager;
        int size = manager.getBackStackEntryCount();
        // With one entry or none, the base class handles back, so the bottom fragment is never
        // popped here.
        if (size > 1) {
            String fragmentName = fragmentManager.getBackStackEntryAt(size - 1).getName();
            Fragment f = fragmentManager.findFragmentByTag(fragmentName);
            // A Toggleable fragment can veto the back press, but search fragments are excluded and
            // always go back.
            if (f instanceof Toggleable && !(f instanceof BaseSearchFragment)) {
                boolean toggle = !((Toggleable) f).isToggled();
                if (toggle) {
                    return;
                }
            }
            // A pending selection mode is ended before leaving, so the action bar does not keep
            // the old fragment's selection state.
            if (f instanceof SelectableItem) {
                boolean hasSelectedItems = ((SelectableItem) f).isSelectable();
                if (hasSelectedItems && getSupportActionBar() != null) {
                    ActionBar actionBar = getSupportActionBar();
                    if (actionBar != null) {
                        View view = actionBar.getCustomView();
                        if (view instanceof SearchView) { // clear focus from search view if we were searching
                            SearchView searchView = (SearchView) view;
                            searchView.clearFocus();
                        }
                        actionBar.setDisplayShowCustomEnabled(false);
                    }
                }
            }
            int fragment;
            switch (fragmentName) {
                case "LaunchFragment":
                    fragment = 0;
                    break;
                case "NowPlayingFragment":
                    fragment = 1;
                    break;
                case "NowPlayingRadioFragment":
                    fragment = 2;
                    break;
                case "NowPlayingLoadingFragment":
                    fragment = 3;
                    break;
                default:
                    fragment = -1;
                    break;
            }
            switch (fragment) {
                case 0:
                    // LaunchFragment goes to the main menu without popping anything.
                    goToMainMenu();
                    return;
                case 1:
                case 2:
                    // The footer is shown again because the full Now Playing screen is being left.
                    // The loading fragment that was pushed beneath Now Playing is removed as well,
                    // so back never lands on a spinner.
                    showNowPlayingFooter();
                    fragmentManager.popBackStackImmediate();
                    // also pop the loading fragment beneath the Now playing fragment
                    size = fragmentManager.getBackStackEntryCount();
                    String fragmentNameTop = fragmentManager.getBackStackEntryAt(size - 1).getName();
                    if (fragmentNameTop.equals("NowPlayingLoadingFragment")) {
                        fragmentManager.popBackStackImmediate();
                    }
                    break;
                case 3:
                    // Leaving the loading screen also restores the footer, then falls through to
                    // the single pop below.
                    showNowPlayingFooter();
                    // fall through
                default:
                    fragmentManager.popBackStackImmediate();
            }

            // Pop out all the NowPlaying Fragments left on top of the BackStack
            while (fragmentManager.getBackStackEntryCount() > 0) {
                size = fragmentManager.getBackStackEntryCount();
                String fragmentNameTopInside = fragmentManager.getBackStackEntryAt(size - 1).getName();
                if (!fragmentNameTopInside.equals("NowPlayingFragment")
                        && !fragmentNameTopInside.equals("NowPlayingRadioFragment")
                        && !fragmentNameTopInside.equals("NowPlayingLoadingFragment")) {
                    break;
                }
                fragmentManager.popBackStackImmediate();
            }

            // The fragment that ends up on top is refreshed, because its data may be stale after
            // the Now Playing screens.
            if (fragmentManager.getBackStackEntryCount() >= 1) {
                //Refresh the top of Stack
                size = fragmentManager.getBackStackEntryCount();
                String fragName = fragmentManager.getBackStackEntryAt(size - 1).getName();
                Fragment f1 = fragmentManager.findFragmentByTag(fragName);
                if (f1 instanceof Refreshable) {
                    Refreshable fragment1 = (Refreshable) f1;
                    fragment1.refresh();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity);
        //set amazon activity default toolbar and background colors
        setupToolbar();
        applyFooterColors(R.color.amazon_window_background_color, R.color.amazon_white, true);
        setPlayPauseButtonColor(R.color.amazon_white);
        fragmentManager = getSupportFragmentManager();

        //Initialisation:Get instance of Amazon SDK and Session
        amazonSdk = AmazonManager.getInstance();
        playFiSession = AppSession.getInstance();

        //Reset the intents stored in the viewmodel, they are sent when the activity is resumed
        BrowseViewModel bvg = (BrowseViewModel) viewModel;
        // The list is replaced on every creation, including recreation with a surviving view
        // model. Any intents queued before a recreation are discarded here, not delivered.
        bvg.intents = new ArrayList<>();

        // Any initialization failure becomes a RuntimeException, so the activity never continues
        // without an initialized SDK. The interaction timer starts only after a successful
        // initialize.
        try {
            amazonSdk.initialize(this.getApplicationContext());
            InteractionTimer.startTimer();
        } catch (final Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Failed to initialize Amazon Music SDK");
        }

        final ZoneId zone = playFiSession.getCurrentZone();

        // This must be assigned before the launch handling below and before any broadcast.
        // handleConnectionLost checks it for null because an earlier failure in onCreate leaves it
        // unset.
        localBroadcastManager = LocalBroadcastManager.getInstance(this.getApplicationContext());
        Intent intent = getIntent();

        DeviceGroup primaryDevice = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
        List<DeviceGroup> deviceList = (ArrayList) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");

        Logger.debug("AmazonActivity", "onCreate - Remote Takeover - primaryDevice: " + primaryDevice + ", deviceList: " + deviceList);
        // The playback manager receives the devices exactly as given in the intent, including
        // nulls. The zone device override below only affects the exit check and updateDeviceNames.
        AmazonPlaybackManager.getInstance().setSpeaker(primaryDevice, deviceList);

        if (PlayFiController.getInstance().getZoneDevice(zone) != null) {
            primaryDevice = PlayFiController.getInstance().getZoneDevice(zone);
        }
        boolean loginLaunchedExternally = intent.getBooleanExtra("com.solrovia.playfi.extra.login.launched_externally", false);

        // Without a device the activity exits with a toast. The exception is an external login
        // launch, which may proceed with no device.
        if (primaryDevice == null && !loginLaunchedExternally) {
            Toast.makeText(this.getApplicationContext(), getString(R.string.Select_Device_To_Get_Started),
                    Toast.LENGTH_LONG).show();
            exitActivity();
            return;
        }
        // Initial fragments are pushed only on first creation. On recreation, the framework
        // restores the fragments, and only the logout dialog is brought back from the saved flag.
        if(savedInstanceState==null){
            updateDeviceNames(primaryDevice,deviceList);
            intent = getIntent();

            boolean launchedExternally = intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false);
            //do not show the below fragment if it's a caprica login
            if (!(intent.getBooleanExtra("amazonCapricaServiceLoginRequest", false))) {
                // With playback already active, the auto login screen is skipped and the Browse
                // root opens directly.
                if (amazonSdk.isPlaybackActive()) {
                    showBrowseFragment("", "", "", "", null, null, null, ContainerType.NODE, "");
                } else if (!launchedExternally && !loginLaunchedExternally) {
                    showAutoLoginFragment();
                } else if (loginLaunchedExternally) {
                    updateLoginFragment(intent.getExtras());
                    // The flag is cleared so the checkLaunchIntent call does not update the login
                    // fragment a second time for the same launch.
                    intent.putExtra("com.solrovia.playfi.extra.login.launched_externally", false);
                }
            }
        } else if (savedInstanceState.getBoolean("com.solrovia.playfi.amazon.logout_progress_dialog")) {
            showLogoutProgressDialog();
        }

        // Register broadcast receiver with actions
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.amazon.login_fail");
        intentFilter.addAction("com.solrovia.playfi.amazon.login_progress");
        intentFilter.addAction("com.solrovia.playfi.amazon.login_success");
        intentFilter.addAction("com.solrovia.playfi.amazon.auto_login_success");
        intentFilter.addAction("com.solrovia.playfi.amazon.auto_login_fail");
        intentFilter.addAction("com.solrovia.playfi.amazon.server_unavailable");
        intentFilter.addAction("com.solrovia.playfi.amazon.change_login");
        intentFilter.addAction("com.solrovia.playfi.amazon.log_out");
        intentFilter.addAction("com.solrovia.playfi.amazon.artist_contents_fragment");
        intentFilter.addAction("com.solrovia.playfi.amazon.item.browse_node");
        intentFilter.addAction("com.solrovia.playfi.amazon.track.browse_node");
        intentFilter.addAction("com.solrovia.playfi.amazon.now_playing_loading_fragment");
        intentFilter.addAction("com.solrovia.playfi.amazon.now_playing_fragment");
        intentFilter.addAction("com.solrovia.playfi.amazon.radio_now_playing_fragment");
        intentFilter.addAction("com.solrovia.playfi.amazon.login_fragment");
        intentFilter.addAction("com.solrovia.playfi.amazon.logout_successful_login_fragment");
        intentFilter.addAction("com.solrovia.playfi.amazon.user_entered_endpoint");
        intentFilter.addAction("com.solrovia.playfi.amazon.settings_fragment");
        intentFilter.addAction("com.solrovia.playfi.amazon.settings.streaming_quality_fragment");
        intentFilter.addAction("com.solrovia.playfi.amazon.extra.skip_this_fragment");
        intentFilter.addAction("com.solrovia.playfi.amazon.goto_main_menu_intent_action");
        intentFilter.addAction("com.solrovia.playfi.amazon.error_dialog_fragment_intent_action");
        intentFilter.addAction("com.solrovia.playfi.amazon.browse_fragment");
        intentFilter.addAction("com.solrovia.playfi.amazon.now_playing_failure");
        intentFilter.addAction("com.solrovia.playfi.amazon.pop_now_playing_fragment");
        intentFilter.addAction("com.solrovia.playfi.amazon.pop_caprica_login_fragment");
        intentFilter.addAction("com.solrovia.playfi.amazon.pop_now_playing_radio_fragment");
        intentFilter.addAction("com.solrovia.playfi.amazon.now_playing_radio_track_rating_failed");
        intentFilter.addAction("com.solrovia.playfi.amazon.playback_error_reporting_dialog_intent_action");
        intentFilter.addAction("com.solrovia.playfi.amazon.logout_failed");
        intentFilter.addAction("com.solrovia.playfi.amazon.baseurl_changed_intent_action");
        intentFilter.addAction("com.solrovia.playfi.amazon.launch_search_fragment");
        intentFilter.addAction("com.solrovia.playfi.amazon.launch_search_results_loading_fragment");
        intentFilter.addAction("com.solrovia.playfi.amazon.launch_search_results_tab_fragment");
        intentFilter.addAction("com.solrovia.playfi.amazon.search_results_failure");
        intentFilter.addAction("com.solrovia.playfi.amazon.on_browse_failure");
        intentFilter.addAction("com.solrovia.playfi.amazon.launch_search_results");
        intentFilter.addAction("com.solrovia.playfi.sdk.amazon.launch_access_token_expired");
        intentFilter.addAction("com.solrovia.playfi.amazon.show_saved_preset_dialog");

        // The receiver is registered last, after the initial fragments. It is unregistered in
        // onDestroy.
        actionReceiver = new AmazonActionReceiver(this);
        localBroadcastManager.registerReceiver(actionReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This dismisses the dialog so it does not outlive the activity's window.
        dismissProgressDialog();
        localBroadcastManager.unregisterReceiver(actionReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent is stored so later getIntent calls in checkLaunchIntent and onResume see the
        // new extras, not the launch ones.
        setIntent(intent);

        // The playback listener is rebound to whatever zone is current when the new intent
        // arrives.
        amazonSdk.reportSdkVersion(playFiSession.getCurrentZone());


        DeviceGroup primaryDevice = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
        List<DeviceGroup> deviceList = (ArrayList) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");

        Logger.debug("AmazonActivity", "onNewIntent - Remote Takeover - primaryDevice: " + primaryDevice + ", deviceList: " + deviceList);

            if (intent.getBooleanExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing",false)) {
                popNowPlayingFragments();
                // The flag is cleared so the same stored intent does not pop Now Playing again.
                intent.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", false);
            }


        AmazonPlaybackManager.getInstance().setSpeaker(primaryDevice, deviceList);
        updateDeviceNames(primaryDevice, deviceList);
    }

    @Override
    protected void onPause() {
        // The flag is cleared before super.onPause and set after super.onResume. popFragmentNamed
        // reads it.
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        BrowseViewModel bvg = (BrowseViewModel) viewModel;

        // Queued intents are handed to localBroadcastManager in order. The list is cleared after
        // the loop, not inside it, which would throw ConcurrentModificationException. This way
        // each queued intent is sent once per resume.
        for (Intent intent : bvg.intents) {
            localBroadcastManager.sendBroadcast(intent);
        }
        bvg.intents.clear();

        // Every resume with an initialized SDK sends login_success again, not just the first one.
        // The preset sign-in extras are forwarded only when the username key is present, so
        // receivers can tell a preset sign-in from a normal login.
        if (amazonSdk.isInitialized()) {
            Intent successIntent = new Intent("com.solrovia.playfi.amazon.login_success");

            // Pass on the preset sign in extras, if any
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras
                    .containsKey("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username")) {
                successIntent.putExtras(extras);
            }
            localBroadcastManager.sendBroadcast(successIntent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (progressDialog != null) {
            // The flag is saved only when a dialog exists. onCreate reads it with false as the
            // default.
            outState.putBoolean("com.solrovia.playfi.amazon.logout_progress_dialog", progressDialog.isShowing());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected AppSession.MusicService getPlayingService() {
        return AppSession.MusicService.AMAZON;
    }

    @Override
    protected String getServiceRootKey() {
        return AppSession.getInstance().getActivityClassName(AppSession.MusicService.AMAZON);
    }

    /**
     * @param bundle has error constants passed in the intent to handle the error
     */
    final void handleSdkErrorBundle(Bundle bundle) {
        if (bundle != null && bundle.containsKey("com.solrovia.playfi.amazon.extra.error_code_enum")) {
            AmazonErrorEnum errorEnum = (AmazonErrorEnum) bundle.getSerializable("com.solrovia.playfi.amazon.extra.error_code_enum");
            // Create a String and set based off error
            int errorRes = getAmazonErrorRes(errorEnum);
            if (errorRes != -1) {
                String message2Show = getString(errorRes);
                if (org.apache.commons.lang3.StringUtils.isNotEmpty(message2Show) && !isFinishing()) {
                    Toast.makeText(getApplicationContext(), message2Show, Toast.LENGTH_SHORT).show();
                }
            }
        }
        // pop the fragment on top of the back stack
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStackImmediate();
        }
    }

    /**
     * Handles the Search Related Errors from Intents
     *
     * @param bundle has error constants passed in the intent to handle the error
     */
    final void handleSearchErrorBundle(Bundle bundle) {
        if (bundle != null && bundle.containsKey("com.solrovia.playfi.amazon.extra.error_code_enum")) {
            AmazonErrorEnum errorEnum = (AmazonErrorEnum) bundle.getSerializable("com.solrovia.playfi.amazon.extra.error_code_enum");
            // Create a String and set based off error
            int errorRes = getAmazonErrorRes(errorEnum);
            if (errorRes != -1) {
                String message2Show = getString(errorRes);
                if (org.apache.commons.lang3.StringUtils.isNotEmpty(message2Show) && !isFinishing()) {
                    Toast.makeText(getApplicationContext(), message2Show, Toast.LENGTH_SHORT).show();
                }
            }
        }
        //Format the UI for the SearchFragment
        Fragment fragment = fragmentManager.findFragmentByTag("SearchFragment");
        if (fragment != null) {
            SearchFragment2 searchFragment = (SearchFragment2) fragment;
            searchFragment.hideResultsLoading();
        }
    }

    final void showLogin(Bundle bundle) {
        Fragment newFragment = new AmazonLoginFragment();
        newFragment.setArguments(bundle);
        replaceFragment(newFragment, "LoginFragment");
    }

    /**
     * Method to handle the pop of fragments on encountering the error obtained after a playback request
     */
    final void handleAmazonError(AmazonErrorEnum errorEnum) {
        // The Launch fragment is shown even when the AutoLogin pop did not happen, for example
        // while paused.
        if (errorEnum == AmazonErrorEnum.PLAYFI_AMAZON_AUTHENTICATION_REQUIRED) {
            popFragmentNamed("AutoLoginFragment");
            showLaunchFragment();
        } else if (errorEnum == AmazonErrorEnum.PLAYFI_AMAZON_SERVER_UNAVAILABLE) {//creating a error object for server not available
            Error error = new Error();
            ErrorOption option = new ErrorOption();
            option.setLabel(getString(R.string.OK));
            error.setOptions(new ErrorOption[]{option});
            error.setErrorString(getString(R.string.Server_Temporarily_Unavailable));
            error.setBrief(getString(R.string.Amazon_Error));
            // The enum ordinal becomes the error code and so part of the dialog tag. A second
            // server-unavailable error while the first dialog is open is ignored. Reordering
            // AmazonErrorEnum changes this code.
            error.setErrorCode(errorEnum.ordinal());
            showPlaybackErrorDialog(error, false);
        } else {
            // Clears the back stack and returns to the main menu while finishing this activity
            popFragmentIfAny();
            goToMainMenu();
            finish();
        }
    }

    /**
     * Main method to handle Playback errors if a fragment has been launched by an intent
     *
     * @param bundle - Bundle from the intent
     */
    void handlePlaybackErrorBundle(Bundle bundle) {
        // The top entry is removed before the dialog. The dialog only appears when the extra is
        // really an Error instance.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStackImmediate();
        }
        if (bundle != null && bundle.containsKey("com.solrovia.playfi.amazon.playback_error_reporting_dialog") && (bundle
                .get("com.solrovia.playfi.amazon.playback_error_reporting_dialog") instanceof Error)) {
            Error error = (Error) bundle.get("com.solrovia.playfi.amazon.playback_error_reporting_dialog");
            showPlaybackErrorDialog(error, false);
        }
    }

    /**
     * Reports a failed preset sign in and exits, or shows the Launch Fragment if no preset sign in is pending
     */
    void handlePresetSignInFailure(Bundle bundle) {
        // A pending preset sign-in is answered with the SDK session id under the username key and
        // a false result, then the activity exits. Without one, the stack is cleared and the
        // Launch screen shown.
        if (bundle != null && bundle.containsKey("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username")) {
            Intent intent = new Intent();
            intent.putExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username",
                    amazonSdk.getUserName());
            intent.putExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_result", false);
            intent.setAction("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_action");
            localBroadcastManager.sendBroadcast(intent);
            exitActivity();
        } else {
            popFragmentIfAny();
            replaceFragment(new RenewSubscriptionFragment(), "LaunchFragment");
        }

    }

    /**
     * Reports a successful preset sign in and exits, or shows the root Browse Fragment if no preset sign in is pending
     */
    void handlePresetSignInSuccess(Bundle bundle) {
        // This mirrors the failure path with a true result. Without a pending preset sign-in, the
        // stack is cleared and the Browse root shown.
        if (bundle != null && bundle.containsKey("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username")) {
            Intent intent = new Intent();
            intent.putExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username",
                    amazonSdk.getUserName());
            intent.putExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_result", true);
            intent.setAction("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_action");
            localBroadcastManager.sendBroadcast(intent);
            exitActivity();
        } else {
            popFragmentIfAny();
            showBrowseFragment("", "", "", "", null, null, null, ContainerType.NODE, "");
        }
    }

    /**
     * Converts a given FileCheckError to a appropriate resource for a String to be displayed as an error message
     *
     * @param errorEnum a FileCheckError object representing the error that occured
     * @return The Resource Id for a String that should be displayed as part of the error message, if there is one
     */
    public static int getFileFormatErrorRes(FileCheckError errorEnum) {
        // A null argument throws NullPointerException from the switch. INVALID_METADATA maps to
        // -1, meaning no message. Unlisted values fall back to the server-unavailable text.
        switch (errorEnum) {
            case FILE_SIZE_TOO_SMALL:
            case AUDIO_DURATION_TOO_SHORT:
                return R.string.File_Format_Error_Too_Short;
            case SAMPLE_RATE_NOT_SUPPORTED:
                return R.string.File_Format_Error_Sample_Rate;
            case BIT_DEPTH_NOT_SUPPORTED:
                return R.string.File_Format_Error_Bit_Depth;
            case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                return R.string.File_Format_Error_Channels;
            case UNKNOWN_FILE_FORMAT:
                return R.string.File_Format_Error_Unknown;
            case UNSUPPORTED_FILE_FORMAT:
                return R.string.File_Format_Error_Unsupported;
            case COULD_NOT_CONNECT_TO_STREAMING_SERVER:
                return R.string.File_Format_Error_Server_Issue;
            case INVALID_URL:
                return R.string.Amazon_Audio_URL_NULL;
            case INVALID_METADATA:
                return -1;
            default:
                return R.string.Server_Temporarily_Unavailable;
        }
    }

    /**
     * To pop out the top fragment from BackStack
     *
     * @param fragmentName to know the name of the fragment to be popped out
     */
    final void popFragmentNamed(String fragmentName) {
        // This only acts while the activity is resumed, and only when the named fragment is the
        // top entry. A match deeper in the stack is left in place. Callers such as
        // showAutoLoginMenu and handleAmazonError push their next fragment either way, so while
        // paused the new fragment lands on top of the old one.
        if (resumed) {
            int size = fragmentManager.getBackStackEntryCount();
            if ((size >= 1) && fragmentManager.getBackStackEntryAt(size - 1).getName().equals(fragmentName)) {
                fragmentManager.popBackStackImmediate();

                if (fragmentManager.getBackStackEntryCount() >= 1) {
                    // refresh the fragment now on top
                    String fragName = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
                    Fragment f = fragmentManager.findFragmentByTag(fragName);
                    if (f instanceof Refreshable) {
                        Refreshable fragment = (Refreshable) f;
                        fragment.refresh();
                    }
                }
            }
        }
    }


    /**
     * To check for the enum value of the Amazon Error and display user specific messgae
     *
     * @param errorEnum to get the type of Enum to return the Int Res value
     * @return The value of the Resource Id of the integer value of the String
     */
    private int getAmazonErrorRes(AmazonErrorEnum errorEnum) {
        // This lookup has a side effect: UN_AUTH and FORBIDDEN start the logout task. Both error
        // bundle handlers call it just to pick a toast text, so they can trigger a logout. A
        // result of -1 means no message is shown.
        int amazonErrorRes;

        if (errorEnum == AmazonErrorEnum.AMAZON_REQ_ERROR_BAD_REQ) {
            amazonErrorRes = R.string.Amazon_Bad_Request;
        } else if (errorEnum == AmazonErrorEnum.AMAZON_REQ_METHOD_NOT_ALLOWED) {
            amazonErrorRes = R.string.Amazon_Method_Not_Allowed;
        } else if (errorEnum == AmazonErrorEnum.AMAZON_REQ_ERROR_SERVER_ERR) {
            amazonErrorRes = R.string.Amazon_Server_Error;
        } else if (errorEnum == AmazonErrorEnum.PLAYFI_AMAZON_INVALID_REQUEST) {
            amazonErrorRes = R.string.Amazon_Invalid_Request;
        } else if (errorEnum == AmazonErrorEnum.AMAZON_REQ_ERROR_UN_AUTH
                || errorEnum == AmazonErrorEnum.AMAZON_REQ_ERROR_FORBIDDEN) {
            amazonErrorRes = R.string.Amazon_Unauthorized;
            startLogoutTask();
        } else if (errorEnum == AmazonErrorEnum.UNKNOWN_ERROR) {
            amazonErrorRes = R.string.Load_Failure;
        } else {
            amazonErrorRes = -1;
        }

        return amazonErrorRes;
    }

    /**
     * To Launch the Browse Fragment for a folder
     *
     * @param browseNodePath the Path of the Browse Node
     * @param descItemTitle  the description item to be highlighted
     * @param stationName    name of the station to be opened
     * @param stationId      id of the station to be opened
     * @param albumImageUrl  url of the album art of the station
     * @param actionBarTitle Action bar title for the fragment
     * @param artistName     the name of the artist when browsing a top tracks list
     * @param browseType     the type of browse node
     * @param containerId    Container id for the Browse
     */
    final void openBrowseFragment(String browseNodePath, String descItemTitle, String stationName, String stationId, String albumImageUrl, String actionBarTitle, String artistName, ContainerType browseType, String containerId) {
        showBrowseFragment(browseNodePath, descItemTitle, stationName,
                stationId, albumImageUrl, actionBarTitle, artistName, browseType, containerId);
    }

    /**
     * Passes the names of the primary device and of the other devices of the session to the Amazon SDK
     */
    private void updateDeviceNames(DeviceGroup primaryDevice, List<DeviceGroup> deviceList) {
        // Without a primary device, nothing is sent to the SDK.
        if (primaryDevice != null) {
            ZoneId zone = playFiSession.getCurrentZone();
            // This builds names joined by "-", starting with the primary. With primary "Kitchen"
            // and list Kitchen, Den and Patio, the result is "Kitchen-Den-Patio".
            StringBuilder deviceNames = new StringBuilder(primaryDevice.getGroupLabel());
            try {
            // Get list of devices in zone if no list was passed
            List<DeviceGroup> zoneDevices;
            if (deviceList == null) {
                zoneDevices = PlayFiController.getInstance().getDevicesForZone(zone);
            } else {
                zoneDevices = deviceList;
            }

            if (zoneDevices != null) {
                // For each device in zone add device name
                for (DeviceGroup zoneDevice : zoneDevices) {
                    // The comparison ignores case, so "kitchen" is skipped like "Kitchen".
                    if (!zoneDevice.getGroupLabel().equalsIgnoreCase(primaryDevice.getGroupLabel())) {
                        if (deviceList == null) {
                            // Devices taken from the zone are filtered by canSetZone. Devices from
                            // a passed list are all added.
                            if (PlayFiController.getInstance().canSetZone(zoneDevice, zone)) {
                                deviceNames.append("-");
                                deviceNames.append(zoneDevice.getGroupLabel());
                            }
                        } else {
                            deviceNames.append("-");
                            deviceNames.append(zoneDevice.getGroupLabel());
                        }
                    }
                }
            }
                if (false) {
                    throw (AmazonException) null;
                }
                amazonSdk.setMacAddress(deviceNames.toString());
            } catch (AmazonException | DeviceGroup.GroupException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * To Launch the Browse fragment with the required path and display the particular Folder
     *
     * @param browseNodePath   the Path of the browse node with the Folder id if present
     * @param descriptiveTitle Descriptive title for the fragment
     * @param stationName      name of the station to be opened
     * @param stationId        id of the station to be opened
     * @param albumImageUrl    url of the album art of the station
     * @param actionBarTitle   Action bar title for the fragment
     * @param artistName       the name of the artist when browsing a top tracks list
     * @param containerType    the type of browse node
     * @param containerId      Container id for the Browse
     */
    private void showBrowseFragment(String browseNodePath, String descriptiveTitle, String stationName, String stationId, String albumImageUrl, String actionBarTitle, String artistName, ContainerType containerType, String containerId) {
        Fragment newFragment = new AmazonBrowseFragment();
        Bundle args = new Bundle();
        // When artistName is null the key is absent, not present with a null value.
        if (artistName != null) {
            args.putString("com.solrovia.playfi.amazon.extra.artist_name", artistName);
        }
        args.putString("com.solrovia.playfi.amazon.extra.browse_node_path", browseNodePath);
        args.putString("com.solrovia.playfi.amazon.extra.desc_item_title", descriptiveTitle);
        args.putString("com.solrovia.playfi.amazon.extra.station_name", stationName);
        args.putString("com.solrovia.playfi.amazon.extra.station_id", stationId);
        args.putSerializable("com.solrovia.playfi.amazon.extra.browse_type", containerType);
        args.putString("com.solrovia.playfi.amazon.extra.album_image_url", albumImageUrl);
        args.putString("com.solrovia.playfi.amazon.action_bar_title", actionBarTitle);
        args.putString("com.solrovia.playfi.amazon.extra.container_id", containerId);
        newFragment.setArguments(args);
        // The Browse fragment is labelled "MainMenuFragment". returnToLaunch and the
        // "MainMenuFragment" pops refer to this Browse screen, not to a separate menu.
        replaceFragment(newFragment, "MainMenuFragment");
    }

    /**
     * Method that is responsible for showing a new fragment in the application
     *
     * @param fragment      New Fragment that needs to be pushed on top of the Fragment stack.
     * @param fragmentLabel Label of the fragment that is getting pushed.
     */
    private void replaceFragment(final Fragment fragment, final String fragmentLabel) {
        // Every fragment pushed here is identified later only by this label, which is passed twice
        // to the transaction below. onBackPressed, popNowPlayingFragments, popFragmentNamed and
        // the search helpers compare getName() and the tag against these exact literals. Renaming
        // a label in one place breaks navigation in the others.
        int size = fragmentManager.getBackStackEntryCount();
        if (size > 0) {
            // Find previous fragment and, if it is a SelectableItem with a selection, reset the action bar
            String prevFragName = fragmentManager.getBackStackEntryAt(size - 1).getName();
            Fragment prevFragment = fragmentManager.findFragmentByTag(prevFragName);
            if (prevFragment instanceof SelectableItem) {
                boolean hasSelectedItems = ((SelectableItem) prevFragment).isSelectable();
                if (hasSelectedItems && getSupportActionBar() != null) {
                    View view = getSupportActionBar().getCustomView();
                    if (view instanceof SearchView) { // clear focus from search view if we were searching
                        SearchView searchView = (SearchView) view;
                        searchView.clearFocus();
                    }
                    getSupportActionBar().setDisplayShowCustomEnabled(false);
                }
            }
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        TransitionUtils.applyFragmentTransition(transaction,TransitionUtils.TransitionType.SLIDE_RIGHT,
                TransitionUtils.TransitionType.SLIDE_LEFT);
        transaction.replace(R.id.fragment_container, fragment, fragmentLabel);
        transaction.addToBackStack(fragmentLabel);
        transaction.setTransition(0);
        transaction.commit();
    }

    /**
     * Updates the LoginFragment wit the updated bundle or instantiates new instance depending on whether or not the LoginFragment currently exists in the back stack
     *
     * @param bundle bundle with error type to be passed on update to the UI
     */
    private void updateLoginFragment(Bundle bundle) {
        boolean handledFragment = false;
        // check top of backstack, if it's the LoginFragment reuse it instead of recreating
        int size = fragmentManager.getBackStackEntryCount();
        if (size > 0) {
            String fragmentName = fragmentManager.getBackStackEntryAt(size - 1).getName();
            // A LoginFragment already on top gets the new bundle instead of a new fragment being
            // pushed. This keeps repeated login results from stacking login screens.
            if (fragmentName.equals("LoginFragment") && fragmentManager.findFragmentByTag(fragmentName) != null) {
                AmazonLoginFragment loginFragment = (AmazonLoginFragment) fragmentManager
                        .findFragmentByTag(fragmentName);
                loginFragment.setArguments(bundle);
                handledFragment = true;
            }
        }
        if (!handledFragment) {
            showLogin(bundle);
        }
    }

    /**
     * Show a Save Preset Dialog prompting the user to enter in a preset name for the current audio content.
     *
     * @param audioContentSource    the MediaSourceType for the current playing content.
     * @param albumArtUrl the album art url for the current playing content.
     * @param serviceIconResId the drawable id for the service icon.
     * @param sessionUserName the title text of the dialog.
     * @param customTitle the sub text of the dialog.
     */
    final void showSavePresetDialog(MediaSourceType audioContentSource, String albumArtUrl, int serviceIconResId,
                                    String sessionUserName, String customTitle) {
        SavePresetDialogFragment newFragment = new SavePresetDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("audio_content_source_enum", audioContentSource);
        args.putString("album_art_url_string", albumArtUrl);
        args.putInt("service_icon_drawable_res", serviceIconResId);
        args.putString("title_text_string", sessionUserName);
        args.putString("sub_text_string", customTitle);
        newFragment.setArguments(args);
        newFragment.show(fragmentManager, "amazon.SavePresetDialogFragment");
    }

    /**
     * Method that will handle and display the PlaybackErrorReporting dialog
     *
     * @param error Error object for the Dialog
     */
    final void showPlaybackErrorDialog(Error error, boolean isLogOutNeeded) {
        FragmentManager manager = fragmentManager;
        // The tag includes the error code, so only one dialog per code can be open at a time.
        // Errors with different codes can still stack their dialogs.
        Fragment prev = manager.findFragmentByTag("playBackReportingErrorDialog" + error
                .getErrorCode());
        boolean safeToLaunchDialog = prev == null;
        //Send intent to hide the progressDialog
        if (safeToLaunchDialog) {
            // The hide-progress broadcast goes out only when a dialog is really shown. A
            // suppressed duplicate leaves any progress indicator as it was.
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.amazon.hide_progress_dialog");
            LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intent);
            AmazonErrorDialogFragment newFragment = new AmazonErrorDialogFragment();
            Bundle args = new Bundle();
            args.putSerializable("com.solrovia.playfi.amazon.playback_error_reporting_dialog", error);
            args.putBoolean("com.solrovia.playfi.amazon.extra.should_log_out", isLogOutNeeded);
            newFragment.setArguments(args);
            newFragment.setCancelable(false);
            newFragment.show(manager, "playBackReportingErrorDialog" + error
                    .getErrorCode());
        }
    }

    /**
     * Shows an error toast
     *
     * @param messageRes The resource id for the message to display
     */
    final void showErrorToast(int messageRes, AmazonErrorEnum amazonErrorEnum) {
        String fragmentName = null;
        int size = fragmentManager.getBackStackEntryCount();
        // fragmentName stays null unless this check passes. A null name means the paused case
        // below never shows the footer.
        if (size > 1) {
            fragmentName = fragmentManager.getBackStackEntryAt(size - 1).getName();
            if (fragmentName.equals("NowPlayingLoadingFragment")) {
                fragmentManager.popBackStackImmediate();
            }
        }
        // Show the footer again depending on the playback state of the current zone
        if (TuneInContentType.isPlaying(playFiSession.getCurrentZone())
                || (TuneInContentType.isPaused(playFiSession.getCurrentZone()) && fragmentName != null
                && !fragmentName.equals("NowPlayingRadioFragment") && !fragmentName
                .equals("NowPlayingFragment"))) {
            showNowPlayingFooter();
        }
        String errorMsg = null;
        // Any non-null enum replaces messageRes with the generic server error text.
        if (amazonErrorEnum != null) {
            errorMsg = "" + getResources().getString(R.string.Server_Error_Please_Try_Again_Later);
        } else if (messageRes != -1) {
            // A bad resource id is swallowed here, so no toast is shown instead of a crash.
            try {
                errorMsg = getString(messageRes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (errorMsg != null && !isFinishing()) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Method that will forward the Error Intent to the SearchFragment
     *
     * @param bundle        Bundle sent with the intent
     * @param isLogoutError Status weather the error is a result of logout
     */
    final void forwardSearchError(Bundle bundle, boolean isLogoutError) {
        int size = fragmentManager.getBackStackEntryCount();
        if (size > 1) {
            String fragmentName = fragmentManager.getBackStackEntryAt(size - 1).getName();
            // The error reaches the search screen only when it is on top. Otherwise it is dropped.
            if (fragmentName.equals("SearchFragment")) {
                SearchFragment2 searchFragment = (SearchFragment2) fragmentManager.findFragmentByTag(fragmentName);
                if (searchFragment != null) {
                    searchFragment.showPredictiveSearchResults(bundle, isLogoutError);
                }
            }
        }
    }

    private class LogoutTask extends PriorityTask<Void, Void, AmazonErrorEnum> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown before the background work starts. The task itself never
            // dismisses it.
            showLogoutProgressDialog();
        }

        @Override
        protected AmazonErrorEnum doInBackground(Void... params) {
            AmazonErrorEnum amazonErrorEnum = AmazonErrorEnum.SUCCESS;
            try {
                amazonSdk.refreshAccessToken();
            } catch (Exception e) {
                // Any exception is reported as PLAYFI_AMAZON_RESPONSE_ERROR, which sends
                // logout_failed.
                amazonErrorEnum = AmazonErrorEnum.PLAYFI_AMAZON_RESPONSE_ERROR;
            }
            return amazonErrorEnum;
        }

        @Override
        protected void onPostExecute(AmazonErrorEnum amazonErrorEnum) {
            Intent intent = new Intent();
            if (amazonErrorEnum == AmazonErrorEnum.SUCCESS) {
                intent.setAction("com.solrovia.playfi.amazon.logout_successful_login_fragment");
            } else {
                intent.setAction("com.solrovia.playfi.amazon.logout_failed");
            }
            localBroadcastManager.sendBroadcast(intent);
        }
    }
}
