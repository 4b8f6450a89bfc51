/*
 * Hosts the screens of a music-service flow in one fragment container and drives the navigation
 * between them. Each screen is pushed by replaceFragment, and its back-stack entry is named with
 * the same tag as the fragment, so later code can find the visible screen from the top entry's
 * name. Most navigation, dialog and task-result requests arrive as local broadcasts handled by a
 * receiver registered in onCreate. Intents left in the view model's queue are broadcast again in
 * onResume. LoginTask and LogOutTask run PlaybackManager calls off the main thread and report
 * their outcome with further broadcasts. onCreate first checks the phone-state permission, then
 * opens the stations list, an externally supplied login result, or a new login, and launch-intent
 * flags are reset once they have been handled.
 */
package com.solrovia.playfi.pandora.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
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
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.TuneInContentType;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.pandora.InteractionTimer;
import com.solrovia.playfi.pandora.PandoraErrorMessages;
import com.solrovia.playfi.pandora.viewmodel.PandoraViewModel;
import com.solrovia.playfi.pandora.ui.account.CreateAccountFragment;
import com.solrovia.playfi.pandora.ui.account.LoadingFragment;
import com.solrovia.playfi.pandora.ui.account.PandoraPasswordResetFragment;
import com.solrovia.playfi.pandora.ui.account.PandoraSignInFragment;
import com.solrovia.playfi.pandora.ui.browse.BrowseGenresFragment;
import com.solrovia.playfi.pandora.ui.browse.GenreStationsFragment;
import com.solrovia.playfi.pandora.ui.callbacks.UpdateListener;
import com.solrovia.playfi.pandora.ui.nowplaying.NowPlayingFragment;
import com.solrovia.playfi.pandora.ui.nowplaying.NowPlayingLoadingFragment;
import com.solrovia.playfi.pandora.ui.search.PandoraCreateStationFragment;
import com.solrovia.playfi.pandora.ui.search.PandoraFinalSearchResultFragment;
import com.solrovia.playfi.pandora2.ErrorCode;
import com.solrovia.playfi.pandora2.ErrorCodeException;
import com.solrovia.playfi.pandora2.ErrorDispatcher;
import com.solrovia.playfi.pandora2.PlaybackManager;
import com.solrovia.playfi.preset.ui.SavePresetDialogFragment;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.BaseSearchFragment;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;
import com.solrovia.playfi.widget.SelectableItem;
import com.solrovia.playfi.widget.Toggleable;

import java.util.ArrayList;

/**
 * Hosts the fragments of the Pandora flow.
 */
public class PandoraActivity extends PlayFiAppCompatActivityWithMasterVolume {

    /**
     * Shared singleton fetched in onCreate. All initialization, playlist, login and stop calls in
     * this class go through it.
     */
    PlaybackManager pandoraManager;

    /**
     * Captured in onCreate. All back-stack inspection below depends on each entry's name matching
     * its fragment's tag.
     */
    private FragmentManager fragmentManager;
    /**
     * Used both to receive the navigation actions registered in onCreate and to post task results
     * back through that same receiver.
     */
    LocalBroadcastManager localBroadcastManager;
    /**
     * Only one login task is tracked at a time. cancelLoginTask cancels it and drops the reference
     * before a new one is created.
     */
    LoginTask loginTask;
    LogOutTask logOutTask;
    /**
     * True only between onResume and onPause. popFragmentIfTop does nothing while it is false, and
     * onResume sets it before replaying queued intents.
     */
    boolean resumed;

    private BroadcastReceiver receiver;
    /**
     * Holds only the sign-out spinner. onSaveInstanceState records whether it is showing so that
     * onCreate can rebuild it after recreation.
     */
    private ProgressDialog progressDialog;

    private RuntimePermissionsHelper permissionHelper;
    private AppSession appSettings;

    /**
     * Cancel the LoginTask if it is still running
     */
    final void cancelLoginTask() {
        // A task that has already finished is not cancelled, but the reference is cleared either
        // way. cancel(true) may interrupt the background call, and a cancelled AsyncTask gets
        // onCancelled instead of onPostExecute, so it sends no result broadcast.
        if (loginTask != null && loginTask.getStatus() != AsyncTask.Status.FINISHED) {
            loginTask.cancel(true);
        }
        loginTask = null;
    }

    /**
     * Pop every entry of the fragment back stack
     */
    final void popFragmentBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE removes every entry. The pop is only
        // scheduled, so the count read straight after this call can still include the old entries.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Dismiss the progress dialog
     */
    final void dismissProgressDialog() {
        // Clearing the field matters because onSaveInstanceState records dialog state only while
        // the field is set.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Show the BrowseGenres fragment
     */
    final void showBrowseGenresFragment(){
        replaceFragment(new BrowseGenresFragment(), "BrowseGenresFragment", true);
    }

    /**
     * Show the CreateAccount fragment
     */
    final void showCreateAccountFragment(){
        replaceFragment(new CreateAccountFragment(), "CreateAccountFragment", true);
    }

    /**
     * Show Loading Progress Fragment with no animation.
     */
    final void showLoadingProgressFragment() {
        // Pushed without the slide animation, but still added to the back stack under
        // "LoadingProgressFragment". hideLoadingProgressFragment pops it by that exact tag.
        replaceFragment(new LoadingFragment(), "LoadingProgressFragment", false);
    }

    /**
     * Show NoSavedStations fragment
     */
    final void showNoSavedStationsFragment(){
        // The stations list is removed first only if it is the top entry and the activity is
        // resumed. Otherwise the empty-state screen is stacked on top of it.
        popFragmentIfTop("StationsListFragment");
        replaceFragment(new NoSavedStationsFragment(), "NoSavedStationsFragment", true);
    }

    /**
     * Show Now Playing Loading Fragment
     */
    final void showNowPlayingLoadingFragment() {
        replaceFragment(new NowPlayingLoadingFragment(), "NowPlayingLoadingFragment", true);
        // The footer stays hidden while this loading screen is up. The back handler,
        // handleSignInComplete and showErrorMessage are among the places that show it again.
        hideNowPlayingFooter();
    }

    /**
     * Show Request Password Fragment
     */
    final void showRequestPasswordFragment() {
        replaceFragment(new PandoraPasswordResetFragment(), "RequestPasswordFragment", true);
    }

    /**
     * Show the search results fragment
     */
    final void showSearchResultFragment(){
        replaceFragment(new PandoraFinalSearchResultFragment(), "SearchResultFragment", true);
    }

    /**
     * Show Stations List Fragment
     */
    final void showStationsListFragment() {
        replaceFragment(new StationsListFragment(), "StationsListFragment", true);
    }

    /**
     * Hide the Loading Progress fragment
     */
    final void hideLoadingProgressFragment() {
        // The login screen is pushed even when nothing was popped, for example when the loading
        // screen was not on top or the activity was paused.
        popFragmentIfTop("LoadingProgressFragment");
        showLoginFragment(null);
    }

    /**
     * Logs user in using an Asynchronous task
     */
    final void startLoginTask() {
        // The whole stack is cleared first. Pending transactions run in order, so the loading
        // screen pushed by the task's onPreExecute ends up as the only entry.
        popFragmentBackStack();
        cancelLoginTask();
        loginTask = new LoginTask();
        // execute runs onPreExecute synchronously on this thread before returning, then runs
        // doInBackground on AsyncTask's default serial executor.
        loginTask.execute();
    }

    /**
     * Pop the NowPlaying and NowPlayingLoading fragments if they are on top.
     */
    final void popNowPlayingFragments() {
        // The order matters because each call executes its pop at once. With a stack of [...,
        // NowPlayingLoading, NowPlayingStations], the first call removes the player and the second
        // then finds the loading screen on top and removes it too.
        popFragmentIfTop("NowPlayingStationsFragment");
        popFragmentIfTop("NowPlayingLoadingFragment");
    }

    /**
     * Toast Email_Sent is displayed and pops RequestPasswordFragment from back stack
     */
    final void onPasswordEmailSent() {
        Toast.makeText(this, PandoraActivity.this.getString(R.string.Email_Sent), Toast.LENGTH_SHORT).show();
        // Has no effect if the activity is paused or another screen was pushed above the reset
        // screen.
        popFragmentIfTop("RequestPasswordFragment");
    }

    /**
     * Show Progress Dialog while the user is signing out
     */
    final void showSignOutProgressDialog() {
        // Any existing spinner is dismissed and replaced, so repeated calls never leave two
        // dialogs on screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.Please_Wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so Back and taps outside the dialog do not close it. Key presses are
        // still delivered to BackKeyListener.
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new BackKeyListener(this));
        progressDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Custom handling applies only with two or more entries. With one entry or none, the
        // superclass handles Back.
        int backStackSize = fragmentManager.getBackStackEntryCount();

        if (backStackSize > 1) {
            // Entry names equal fragment tags because replaceFragment uses the same string for
            // both, so the name can be used to look up the visible fragment.
            String topFragmentTag = fragmentManager.getBackStackEntryAt(backStackSize - 1).getName();

            Fragment currentFragment = fragmentManager.findFragmentByTag(topFragmentTag);

            boolean allowBackNavigation = true;
            // Toggleable fragments other than search fragments can block Back: it continues only
            // while isToggled() returns true. Search fragments never block it.
            if (currentFragment instanceof Toggleable && !(currentFragment instanceof BaseSearchFragment)) {
                allowBackNavigation = ((Toggleable)currentFragment).isToggled();
            }

            if (allowBackNavigation == false) {
                return;
            }

            // A selectable screen has its custom action-bar view turned off before the pop.
            // replaceFragment does the same when moving forward.
            if (currentFragment instanceof SelectableItem) {
                if (((SelectableItem)currentFragment).isSelectable()) {
                    ActionBar actionBar = getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setDisplayShowCustomEnabled(false);
                    }
                }

                // Leaving the create-station screen while the saved list is empty makes the action
                // bar background transparent. Any failure here, such as a null lookup or a failed
                // cast, is printed and ignored, so the pop below still runs.
                if (topFragmentTag.equals("CreateStationFragment")) {
                    try {
                        StationsListFragment stationsFragment = (StationsListFragment) fragmentManager.findFragmentByTag("StationsListFragment");
                        if (stationsFragment.isStationListEmpty()) {
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // popBackStackImmediate runs synchronously, so the count read after the branches
                // already reflects the removal.
                fragmentManager.popBackStackImmediate();
            } else if(topFragmentTag.equals("NowPlayingStationsFragment") && currentFragment instanceof NowPlayingFragment) {
                showNowPlayingFooter();
                NowPlayingFragment nowPlayingFragment = (NowPlayingFragment)currentFragment;
                if(nowPlayingFragment != null && nowPlayingFragment.getArguments() != null) {
                    // The player's arguments decide what lies beneath it. With is_new_playback set
                    // to true, a stack of [StationsList, CreateStation, NowPlayingStations] is
                    // cleared and a fresh stations list is pushed. Otherwise only the player is
                    // popped. A missing key reads as false.
                    boolean isNewPlayback = nowPlayingFragment.getArguments().getBoolean("com.solrovia.playfi.pandora.is_new_playback");
                    if(isNewPlayback) {

                        popFragmentBackStack();

                        // This pushes the stations list fragment onto the stack.
                        showStationsListFragment();
                    } else {
                        // Pop this fragment off the stack.
                        fragmentManager.popBackStackImmediate();
                    }
                } else {
                    // Pop this fragment off the stack.
                    fragmentManager.popBackStackImmediate();
                }
            } else if (topFragmentTag.equals("StationsListFragment")) {
                // On the stations list, Back calls goToMainMenu instead of popping. The
                // stations-list entry itself is not removed here.
                goToMainMenu();
            } else {
                fragmentManager.popBackStackImmediate();
            }

            // After any branch, the fragment now on top receives onUpdate() if it implements
            // UpdateListener. With an empty stack, nothing is notified.
            if (fragmentManager.getBackStackEntryCount() >= 1) {
                String fragmentTag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
                Fragment fragmentBelowTop = fragmentManager.findFragmentByTag(fragmentTag);

                if (fragmentBelowTop instanceof UpdateListener) {
                    ((UpdateListener)fragmentBelowTop).onUpdate();
                }
            }
        } else {
            // Reached with a single back-stack entry or none at all.
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appSettings = AppSession.getInstance();

        pandoraManager = PlaybackManager.getInstance();

        // The layout has to be in place before setupToolbar runs and before any fragment is put
        // into R.id.fragment_container.
        setContentView(R.layout.generic_activity_toolbar_overlay);
        setupToolbar();

        fragmentManager = getSupportFragmentManager();

        ((PandoraViewModel) viewModel).intentQueue = new ArrayList<>();

        // Init error messages
        if (PandoraErrorMessages.messages.size() == 0) {
            // The static list is filled only while it is empty, so later instances reuse the
            // strings from the first creation. showErrorAndFinish and LogOutTask read it by index
            // using ErrorCode.getCode() values.
            new PandoraErrorMessages(
                    getString(R.string.SUCCESS),
                    getString(R.string.ASYNCTASK_CANCELLED),
                    getString(R.string.MAINTENANCE_MODE),
                    getString(R.string.SECURE_PROTOCOL_REQUIRED),
                    getString(R.string.CERTIFICATE_REQUIRED),
                    getString(R.string.API_VERSION_NOT_SUPPORTED),
                    getString(R.string.LICENSING_RESTRICTIONS),
                    getString(R.string.READ_ONLY_MODE),
                    getString(R.string.INVALID_LOGIN),
                    getString(R.string.USER_NOT_ACTIVE),
                    getString(R.string.MAX_STATIONS_REACHED),
                    getString(R.string.Station_Deleted_Message),
                    getString(R.string.CALL_NOT_ALLOWED),
                    getString(R.string.DEVICE_NOT_FOUND),
                    getString(R.string.STATION_NAME_TOO_LONG),
                    getString(R.string.ERROR_DEVICE_DISABLED),
                    getString(R.string.CONNECTION_FAILED),
                    getString(R.string.Login_Failed),
                    getString(R.string.CONNECTION_TIMEOUT),
                    getString(R.string.SOCKET_TIMEOUT));
        }

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Every action the receiver should handle must be listed here. An action left out of this
        // filter is never delivered to PandoraBroadcastReceiver, even when broadcast locally.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.pandora.login_fragment");
        filter.addAction("com.solrovia.playfi.pandora.navigate_back_to_main_menu");
        filter.addAction("com.solrovia.playfi.pandora.login_progress");
        filter.addAction("com.solrovia.playfi.pandora.logout_task");
        filter.addAction("com.solrovia.playfi.pandora.login_success");
        filter.addAction("com.solrovia.playfi.pandora.log_out");
        filter.addAction("com.solrovia.playfi.pandora.log_out_task_complete");
        filter.addAction("com.solrovia.playfi.pandora.request_password_success");
        filter.addAction("com.solrovia.playfi.pandora.login_fail");
        filter.addAction("com.solrovia.playfi.pandora.create_account_fragment");
        filter.addAction("com.solrovia.playfi.pandora.create_station_fragment");
        filter.addAction("com.solrovia.playfi.pandora.station_list_fragment");
        filter.addAction("com.solrovia.playfi.pandora.search_result_fragment");
        filter.addAction("com.solrovia.playfi.pandora.request_password_fragment");
        filter.addAction("com.solrovia.playfi.pandora.now_playing_fragment");
        filter.addAction("com.solrovia.playfi.pandora.now_playing_loading_fragment");
        filter.addAction("com.solrovia.playfi.pandora.pop_now_playing_loading_fragment");
        filter.addAction("com.solrovia.playfi.pandora.pop_now_playing_fragment");
        filter.addAction("com.solrovia.playfi.pandora.logout_dialog_fragment");
        filter.addAction("com.solrovia.playfi.pandora.error_dialog_fragment");
        filter.addAction("com.solrovia.playfi.pandora.skip_limit_dialog_fragment");
        filter.addAction("com.solrovia.playfi.pandora.error_toast");
        filter.addAction("com.solrovia.playfi.pandora.delete_station_dialog_fragment");
        filter.addAction("com.solrovia.playfi.pandora.rename_station_dialog_fragment");
        filter.addAction("com.solrovia.playfi.pandora.goto_main_menu");
        filter.addAction("com.solrovia.playfi.pandora.now_playing_failure");
        filter.addAction("com.solrovia.playfi.pandora.login_error_dialog_fragment");
        filter.addAction("com.solrovia.playfi.pandora.delete_station_success");
        filter.addAction("com.solrovia.playfi.pandora.add_variety_dialog_fragment");
        filter.addAction("com.solrovia.playfi.pandora.show_progress_dialog");
        filter.addAction("com.solrovia.playfi.pandora.hide_progress_dialog");
        filter.addAction("com.solrovia.playfi.pandora.genre_stations_fragment");
        filter.addAction("com.solrovia.playfi.pandora.browse_genres_fragment");
        filter.addAction("com.solrovia.playfi.pandora.no_saved_stations_fragment");
        filter.addAction("com.solrovia.playfi.pandora.permissions_granted");
        filter.addAction("com.solrovia.playfi.pandora.show_saved_preset_dialog");

        // The receiver is created with a reference to this activity. onDestroy unregisters it from
        // the same LocalBroadcastManager.
        receiver = new PandoraBroadcastReceiver(this);

        localBroadcastManager.registerReceiver(receiver, filter);

        PermissionCallback permissionCallback = new PermissionCallback(this);

        // A helper for the READ_PHONE_STATE runtime permission, keyed with this activity's class
        // name. Results are forwarded to it from onRequestPermissionsResult.
        permissionHelper = new RuntimePermissionsHelper(this, Manifest.permission.READ_PHONE_STATE, permissionCallback, true,
                "com.solrovia.playfi.pandora.PandoraActivity");

        if (savedInstanceState != null) {
            // Restores the helper's saved state on recreation so an earlier request is not lost.
            permissionHelper.restoreState(savedInstanceState);
        }

        // The rest of the setup runs only when checkPermission returns true. Otherwise onCreate
        // ends here with no screen pushed.
        if (permissionHelper.checkPermission(R.string.Runtime_Permission_Phone_State_Requirement)) {
            Intent intent = getIntent();

            // Device information from a remote takeover is applied to the manager before
            // initialization is attempted.
            handleRemoteTakeover(intent);

            boolean loginLaunchedExternally = intent.getBooleanExtra("com.solrovia.playfi.extra.login.launched_externally", false);

            // Because || short-circuits, an externally launched login skips initialize().
            // Otherwise initialize() must return true, and a false result shows the
            // unsupported-partner alert in the else branch.
            if (loginLaunchedExternally || pandoraManager.initialize(getApplicationContext())) {
                // The returned value is not used.
                pandoraManager.isPlaying();
                // On first creation, a connected manager opens the stations list. An external
                // login passes its extras to handleLoginResult and has its flag cleared. A plain
                // external launch pushes nothing here. Any other case starts a login task.
                if (savedInstanceState == null) {
                    boolean launchedExternally = intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false);
                    if (pandoraManager.isConnected()) {
                        showStationsListFragment();
                    } else {
                        if (launchedExternally || loginLaunchedExternally) {
                            if (loginLaunchedExternally) {
                                Bundle bundle = intent.getExtras();
                                handleLoginResult(bundle);
                                intent.putExtra("com.solrovia.playfi.extra.login.launched_externally", false);
                            }
                        } else {
                            // Same steps as startLoginTask but without clearing the back stack,
                            // which is empty on a first creation.
                            cancelLoginTask();
                            loginTask = new LoginTask();
                            loginTask.execute();
                        }
                    }
                } else {

                    // On recreation, FragmentManager restores the screens itself, so only the
                    // sign-out spinner needs rebuilding. A missing key reads as false.
                    boolean saveSignOutShowProgress = savedInstanceState.getBoolean("com.solrovia.playfi.pandora.extra.sign_out_progress_dialog");
                    if (saveSignOutShowProgress) {
                        showSignOutProgressDialog();
                    }
                }
                // Started on both first creation and recreation, whenever the initialization check
                // above passes.
                InteractionTimer.startTimer(getApplication());
            } else {
                // The tag is "DialogFragmentError" plus the enum constant's name, and -1 means no
                // message index. showAlertDialog skips it if a dialog with that tag is already
                // attached.
                showAlertDialog(PandoraAlertDialogFragment.AlertType.UNSUPPORTED_PARTNER.ordinal(),
                        "DialogFragmentError" + PandoraAlertDialogFragment.AlertType.UNSUPPORTED_PARTNER,
                        -1, null);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed after super.onDestroy. The field is cleared as well.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (localBroadcastManager != null) {
            // Removes the receiver that onCreate registered.
            localBroadcastManager.unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        // getIntent() will now return this intent, and handleLaunchIntent reads its flags through
        // getIntent().
        setIntent(intent);

        DeviceGroup playbackDevice = (DeviceGroup)intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
        ArrayList<DeviceGroup> deviceList = (ArrayList<DeviceGroup>)intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
        Logger.debug("PandoraActivity", "onNewIntent - Remote Takeover - primaryDevice: " + playbackDevice + ", deviceList: " + deviceList);
        // Unlike handleRemoteTakeover, this does not check for the extras first, so an intent
        // without them passes nulls to setPlaylist.
        pandoraManager.setPlaylist(playbackDevice, deviceList);

        // Any of these three flags marks the intent as carrying an error, playback or login
        // request for handleLaunchIntent. For example, launched_externally=true skips the
        // initialization check below.
        boolean playlistUpdate =
                intent.getBooleanExtra("PandoraLaunchedGeneralErrorDialogExternally", false) ||
                intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false) ||
                intent.getBooleanExtra("com.solrovia.playfi.extra.login.launched_externally", false);
        // The manager is re-initialized only when the current zone resolves to a device. A false
        // result posts PARTNER_NOT_SUPPORTED through ErrorDispatcher with the manager's callback
        // instead of showing a dialog directly.
        if(!playlistUpdate &&
                PlayFiController.getInstance().getZoneDevice(appSettings.getCurrentZone()) != null) {
            // Check to see if the PlaybackManager is ready.
            if (!pandoraManager.initialize(getApplicationContext())) {
                ErrorDispatcher.getInstance().postError(ErrorCode.PARTNER_NOT_SUPPORTED,
                        pandoraManager.getCallback());
            }
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so fragment pops stop from this point on.
        resumed = false;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets the helper finish its request and notify PermissionCallback.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        // Intents held in the view model's queue are broadcast in order now that resumed is true,
        // then the queue is emptied so none is sent twice. onCreate replaces the queue with a new
        // empty list, so entries queued before a recreation are not replayed.
        for (Intent intent : ((PandoraViewModel) viewModel).intentQueue) {
            localBroadcastManager.sendBroadcast(intent);
        }
        ((PandoraViewModel) viewModel).intentQueue.clear();
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        permissionHelper.saveState(savedInstanceState);
        // The key is written only while the dialog field is set. When it is absent, onCreate reads
        // it as false and shows no spinner.
        if (progressDialog != null) {
            savedInstanceState.putBoolean("com.solrovia.playfi.pandora.extra.sign_out_progress_dialog", progressDialog.isShowing());
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected boolean isServiceRootActivity() {
        return true;
    }

    @Override
    protected AppSession.MusicService getPlayingService() {
        return AppSession.MusicService.PANDORA;
    }

    @Override
    protected String getServiceRootKey() {
        // Reads the activity class name that AppSession stores for the PANDORA service.
        return AppSession.getInstance().getActivityClassName(AppSession.MusicService.PANDORA);
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        // onCreate and onResume cast viewModel to PandoraViewModel, which holds only because of
        // this class.
        return PandoraViewModel.class;
    }

    @Override
    protected void handleLaunchIntent() {
        super.handleLaunchIntent();

        Intent launchIntent = getIntent();

        // The flag is reset on the intent and the dispatcher's error is cleared before the dialog
        // is shown, so handling the same intent again shows nothing.
        if (launchIntent.getBooleanExtra("PandoraLaunchedGeneralErrorDialogExternally", false)) {
            ErrorCode errorCode = (ErrorCode) launchIntent.getSerializableExtra("com.solrovia.playfi.sdk.pandora.error_enum");

            launchIntent.putExtra("PandoraLaunchedGeneralErrorDialogExternally", false);

            ErrorDispatcher.getInstance().clearError();
            // PARTNER_NOT_SUPPORTED and PLAYBACK_ERROR get their own alert types. Any other code
            // goes to showGeneralError, which uses a separate tag for each code.
            if (errorCode == ErrorCode.PARTNER_NOT_SUPPORTED) {
                showAlertDialog(PandoraAlertDialogFragment.AlertType.UNSUPPORTED_PARTNER.ordinal(),
                        "DialogFragmentError" + PandoraAlertDialogFragment.AlertType.UNSUPPORTED_PARTNER,
                        -1, null);
            } else if (errorCode == ErrorCode.PLAYBACK_ERROR) {
                showAlertDialog(PandoraAlertDialogFragment.AlertType.PLAYBACK_ERROR.ordinal(),
                        "DialogFragmentError" + PandoraAlertDialogFragment.AlertType.PLAYBACK_ERROR,
                        -1, null);
            } else {
                showGeneralError(errorCode);
            }
        }

        // The two flags are handled one way or the other: the login extras are read only when
        // launched_externally is false. Each flag is reset to false after use so it fires only
        // once per intent.
        boolean playlistUpdate =
                launchIntent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false);
        boolean loginLaunchedExternally = launchIntent.getBooleanExtra("com.solrovia.playfi.extra.login.launched_externally",
                false);
        if (playlistUpdate) {
            showNowPlayingStationsIfNeeded();
            launchIntent.putExtra("com.solrovia.playfi.extra.launched_externally", false);
        } else if (loginLaunchedExternally) {
            Bundle bundle = launchIntent.getExtras();
            handleLoginResult(bundle);
            launchIntent.putExtra("com.solrovia.playfi.extra.login.launched_externally",
                    false);
        }

        // Checked on its own, after the branches above, so a single intent can both trigger
        // playback or login handling and pop the player screens.
        boolean shouldPopNowPlayingFragments = launchIntent.getBooleanExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", false);
        if (shouldPopNowPlayingFragments) {
            popNowPlayingFragments();
            launchIntent.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", false);
        }
    }

    @Override
    protected void handleConnectionLost() {
        // Instead of popping directly, this broadcasts pop_now_playing_fragment so the request
        // goes through the same receiver as other navigation actions. Nothing is sent when the
        // broadcast manager was never set.
        super.handleConnectionLost();
        if(localBroadcastManager != null) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.pandora.pop_now_playing_fragment");
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Maps a FileCheckError to a string resource. error must be non-null, since switching on a
     * null enum throws NullPointerException.
     */
    public static int getFileFormatErrorResId(FileCheckError error) {

        int resId;
        switch (error) {
            // Both too-small cases share one message: FILE_SIZE_TOO_SMALL and
            // AUDIO_DURATION_TOO_SHORT each return File_Format_Error_Too_Short.
            case FILE_SIZE_TOO_SMALL:
            case AUDIO_DURATION_TOO_SHORT: {
                resId = R.string.File_Format_Error_Too_Short;
                break;
            }
            case SAMPLE_RATE_NOT_SUPPORTED: {
                resId = R.string.File_Format_Error_Sample_Rate;
                break;
            }
            case BIT_DEPTH_NOT_SUPPORTED: {
                resId = R.string.File_Format_Error_Bit_Depth;
                break;
            }
            case NUMBER_OF_CHANNELS_NOT_SUPPORTED: {
                resId = R.string.File_Format_Error_Channels;
                break;
            }
            case UNKNOWN_FILE_FORMAT: {
                resId = R.string.File_Format_Error_Unknown;
                break;
            }
            case UNSUPPORTED_FILE_FORMAT: {
                resId = R.string.File_Format_Error_Unsupported;
                break;
            }
            case COULD_NOT_CONNECT_TO_STREAMING_SERVER:
                resId = R.string.File_Format_Error_Server_Issue;
                break;
            // Any value not listed above, including constants added to FileCheckError later, falls
            // back to Server_Temporarily_Unavailable.
            default: {
                resId = R.string.Server_Temporarily_Unavailable;
                break;
            }
        }

        return resId;
    }

    /**
     * Show the dialog for saving the given content as a preset
     */
    final void showSavePresetDialog(MediaSourceType mediaSource, String albumArtUrl, int serviceIconRes,
                                    String title, String subtitle) {
        // The arguments travel under fixed keys read by SavePresetDialogFragment.
        // DialogFragment.show commits without adding to the back stack, so this dialog never
        // appears in the entry names checked elsewhere.
        SavePresetDialogFragment fragment = new SavePresetDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("audio_content_source_enum", mediaSource);
        bundle.putString("album_art_url_string", albumArtUrl);
        bundle.putInt("service_icon_drawable_res", serviceIconRes);
        bundle.putString("title_text_string", title);
        bundle.putString("sub_text_string", subtitle);
        fragment.setArguments(bundle);
        fragment.show(fragmentManager, "pandora.SavePresetDialogFragment");
    }

    private void finishWithNavigation() {
        // Clears the stack, requests the main menu, then finishes this activity, in that order.
        popFragmentBackStack();
        goToMainMenu();
        finish();
    }

    /**
     * Show Now Playing Stations Fragment
     * @param optionalBundle Optional bundle that can be passed to Fragment
     */
    void showNowPlayingStations(Bundle optionalBundle) {
        hideNowPlayingFooter();
        NowPlayingFragment nowPlayingFragment = new NowPlayingFragment();
        // With no bundle the player has no arguments, and onBackPressed then just pops it, as if
        // is_new_playback were false.
        if (optionalBundle != null) {
            nowPlayingFragment.setArguments(optionalBundle);
        }
        replaceFragment(nowPlayingFragment, "NowPlayingStationsFragment", true);
    }

    /**
     * Without a bundle, return to the stations list. With one, broadcast the
     * preset sign-in result and leave the flow.
     */
    void handleSignInComplete(Bundle bundle) {
        // A null bundle means an in-flow sign-in: the stack is cleared and a fresh stations list
        // becomes the only screen.
        if (bundle == null) {
            popFragmentBackStack();
            showNowPlayingFooter();
            showStationsListFragment();
        } else {
            // Reports a successful result for playback presets, carrying the username under that
            // same playback key.
            Intent intent = new Intent();
            intent.putExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username",
                    bundle.getString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username"));
            intent.putExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_result", true);
            intent.setAction("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_action");
            localBroadcastManager.sendBroadcast(intent);

            // Sends the same success report for hardware presets, with the username read from the
            // hardware key.
            Intent hardwareIntent = new Intent();
            hardwareIntent.putExtra("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_username",
                    bundle.getString("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_username"));
            hardwareIntent.putExtra("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_result", true);
            hardwareIntent.setAction("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_action");
            localBroadcastManager.sendBroadcast(hardwareIntent);

            // Both broadcasts are sent before the activity finishes.
            finishWithNavigation();
        }
    }

    /**
     * Show Now Playing Stations Fragment unless Pandora's is already on top of the back stack
     */
    private void showNowPlayingStationsIfNeeded() {
        int backStackSize = fragmentManager.getBackStackEntryCount();
        // Does nothing with an empty stack. Example: if the zone plays PANDORA_MEDIA and the top
        // is NowPlayingStationsFragment, nothing is pushed. With any other source, or any other
        // top screen, a new player without arguments is pushed.
        if (backStackSize > 0) {
            FragmentManager.BackStackEntry topFragment = fragmentManager.getBackStackEntryAt(backStackSize - 1);
            String fragmentTag = topFragment.getName();

            if (TuneInContentType.getSourceType(appSettings.getCurrentZone()) != MediaSourceType.PANDORA_MEDIA ||
                    !fragmentTag.equals("NowPlayingStationsFragment")) {
                showNowPlayingStations(null);
            }
        }
    }

    /**
     * Show a error message and leave the flow.
     * @param messageId Index of message in PandoraErrorMessages
     */
    final void showErrorAndFinish(final int messageId) {
        // -1 skips the toast but still leaves the flow.
        if(messageId != -1) {
            Context context = getApplicationContext();
            // Concatenating with "" turns the stored message into a CharSequence, even when it is
            // null. messageId must be a valid index into messages, or List.get throws.
            CharSequence text = "" + PandoraErrorMessages.messages.get(messageId);
            int duration = Toast.LENGTH_SHORT;

            Toast.makeText(context, text, duration).show();
        }
        goToMainMenu();
        finish();
    }

    /**
     * Show a error message.
     * @param messageId String resource id of the message
     */
    final void showErrorMessage(final int messageId) {
        // The loading screen is popped first, so the top tag read below is whatever remains. This
        // happens only while resumed.
        popFragmentIfTop("NowPlayingLoadingFragment");

        int backStackSize = fragmentManager.getBackStackEntryCount();

        String fragmentTag = null;
        // With one entry or none, fragmentTag stays null, which disables the second footer
        // condition below.
        if (backStackSize > 1) {
            fragmentTag = fragmentManager.getBackStackEntryAt(backStackSize - 1).getName();
        }

        MediaSourceType zoneSource = TuneInContentType.getSourceType(appSettings.getCurrentZone());
        // Shows the footer when another source is playing, or when PANDORA_MEDIA is playing and
        // the player is not on top. Example: PANDORA_MEDIA with a top of "StationsListFragment"
        // shows it. NO_MUSIC_SOURCE never does.
        if ((zoneSource != MediaSourceType.NO_MUSIC_SOURCE && zoneSource != MediaSourceType.PANDORA_MEDIA) ||
                (zoneSource == MediaSourceType.PANDORA_MEDIA && fragmentTag != null && !fragmentTag.equals("NowPlayingStationsFragment"))) {
            showNowPlayingFooter();
        }
        // Here messageId is a string resource id, not an index into PandoraErrorMessages.
        Toast.makeText(this, PandoraActivity.this.getString(messageId), Toast.LENGTH_SHORT).show();
    }

    void handleRemoteTakeover(final Intent intent) {
        // Only intents carrying the primary-device extra update the playlist. The device list is
        // passed as read, even if it is absent.
        if (intent != null && intent.hasExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device")) {

            DeviceGroup playbackDevice = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
            ArrayList<DeviceGroup> deviceList = (ArrayList<DeviceGroup>) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
            Logger.debug("PandoraActivity", "onCreate - Remote Takeover - primaryDevice: " + playbackDevice + ", deviceList: " + deviceList);

            pandoraManager.setPlaylist(playbackDevice, deviceList);
        }
    }

    /**
     * Show the create station fragment
     */
    void showCreateStation(Bundle optionalBundle) {
        PandoraCreateStationFragment createStationFragment = new PandoraCreateStationFragment();
        // A null bundle leaves the fragment without arguments.
        if (optionalBundle != null) {
            createStationFragment.setArguments(optionalBundle);
        }
        replaceFragment(createStationFragment, "CreateStationFragment", true);
    }

    /**
     * Show GenreStations fragment
     */
    void showGenreStations(Bundle optionalBundle) {
        GenreStationsFragment genreStationsFragment = new GenreStationsFragment();
        // A null bundle leaves the fragment without arguments.
        if (optionalBundle != null) {
            genreStationsFragment.setArguments(optionalBundle);
        }
        replaceFragment(genreStationsFragment, "GenreStationsFragment", true);
    }

    /**
     * Shows login fragment
     *
     * @param bundle Optional bundle argument to include, can be null
     */
    void showLoginFragment(Bundle bundle) {
        PandoraSignInFragment loginFragment = new PandoraSignInFragment();
        // A null bundle gives the fragment no arguments. The screen is pushed without animation as
        // "LoginFragment", the tag that handleLoginResult looks for.
        loginFragment.setArguments(bundle);
        replaceFragment(loginFragment, "LoginFragment", false);
    }

    /**
     * Passes the sign-in extras to the login fragment on top, or shows a new login fragment.
     *
     * @param bundle Sign-in extras
     */
    void handleLoginResult(Bundle bundle) {
        boolean showNewLoginFragment = true;
        int backStackSize = fragmentManager.getBackStackEntryCount();

        // The existing login screen is reused only when it is the top entry and can be found by
        // its tag. Otherwise a new one is pushed.
        if (backStackSize > 0) {
            FragmentManager.BackStackEntry topFragment = fragmentManager.getBackStackEntryAt(backStackSize - 1);
            String fragmentTag = topFragment.getName();

            if (fragmentTag.equals("LoginFragment")) {
                Fragment fragmentBelowTop = fragmentManager.findFragmentByTag(fragmentTag);

                if (fragmentBelowTop != null) {
                    // Handle the callback for the login fragment.
                    showNewLoginFragment = false;

                    // bundle must be non-null on this path. Only the playback-preset username key
                    // is read, and a blank or missing name leaves the fragment's current username
                    // unchanged.
                    String username = bundle.getString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username");

                    PandoraSignInFragment loginFragment = (PandoraSignInFragment)fragmentBelowTop;
                    if (org.apache.commons.lang3.StringUtils.isNotBlank(username)) {
                        loginFragment.setUsername(username);
                    }

                    // Replaces the arguments of the fragment that is already shown. No new screen
                    // is pushed.
                    loginFragment.setArguments(bundle);
                }
            }
        }

        if (showNewLoginFragment) {
            showLoginFragment(bundle);
        }
    }

    /**
     * Pop the fragment only if it's on top of the stack.
     *
     * @param fragmentTag Fragment tag to check if at top of stack
     */
    void popFragmentIfTop(String fragmentTag) {
        // Every pop through this method is gated by resumed. While paused, the call is skipped and
        // this method does not retry it later.
        if (resumed) {
            int backStackSize = fragmentManager.getBackStackEntryCount();
            if (backStackSize >= 1) {
                String topFragmentTag = fragmentManager.getBackStackEntryAt(backStackSize - 1).getName();
                if (topFragmentTag.equals(fragmentTag)) {
                    // popBackStack only schedules the pop. executePendingTransactions runs it now,
                    // so the count and top read next reflect it. Example: with [A, B, C] and tag
                    // C, C is removed and B receives onUpdate if it is an UpdateListener.
                    fragmentManager.popBackStack();
                    fragmentManager.executePendingTransactions();
                    if (fragmentManager.getBackStackEntryCount() >= 1) {
                        String fragmentTagAtTopOfStack = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();

                        Fragment fragmentAtTopOfStack = fragmentManager.findFragmentByTag(fragmentTagAtTopOfStack);

                        if (fragmentAtTopOfStack instanceof UpdateListener) {
                            ((UpdateListener)fragmentAtTopOfStack).onUpdate();
                        }
                    }
                }
            }
        }
    }

    /**
     * Pop the NowPlaying fragment if requested
     *
     * @param intent - bundle containing information about pop now playing request
     */
    void popNowPlayingIfRequested(Bundle intent) {
        // Playback is stopped before the player screen is popped. A missing or null bundle, or a
        // false flag, does nothing.
        if(intent != null && intent.getBoolean("com.solrovia.playfi.pandora.pop_now_playing", false)) {
            pandoraManager.stopAll();
            popFragmentIfTop("NowPlayingStationsFragment");
        }
    }

    /**
     * Show an alert dialog fragment unless one with the same tag is already shown
     * @param alertType Ordinal of the PandoraAlertDialogFragment.AlertType
     * @param fragmentTag Tag of the dialog fragment
     * @param errorMessageIndex Index of message in PandoraErrorMessages, or -1
     * @param bundle Optional arguments, can be null
     */
    void showAlertDialog(int alertType, String fragmentTag, int errorMessageIndex, Bundle bundle) {
        // A dialog with this tag that is already attached suppresses a new one, which avoids
        // duplicates after recreation or repeated broadcasts.
        boolean showDialog = fragmentManager.findFragmentByTag(fragmentTag) == null;
        if (showDialog) {
            PandoraAlertDialogFragment alertDialogFragment = new PandoraAlertDialogFragment();

            // A caller-supplied bundle is modified in place to receive the two keys below. A null
            // bundle is replaced with a new one.
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt("com.solrovia.playfi.pandora.extra.alert_dialog_type", alertType);
            bundle.putInt("com.solrovia.playfi.pandora.extra.error_message_index", errorMessageIndex);

            alertDialogFragment.setArguments(bundle);

            // Login-error, general-error and add-variety dialogs cannot be dismissed with Back or
            // outside taps. All other types keep the default.
            if (alertType == PandoraAlertDialogFragment.AlertType.ERROR_IN_LOGIN.ordinal() ||
                    alertType == PandoraAlertDialogFragment.AlertType.GENERAL_ERROR.ordinal() ||
                    alertType == PandoraAlertDialogFragment.AlertType.ADD_VARIETY.ordinal()) {
                alertDialogFragment.setCancelable(false);
            }

            alertDialogFragment.show(fragmentManager, fragmentTag);
        }
    }

    private void showGeneralError(ErrorCode errorCode) {
        // The tag is "ErrorDialog" plus the ErrorCode constant's name. Each code therefore gets
        // its own dialog, separate from the "DialogFragmentError" tags used with showAlertDialog.
        boolean showDialog = fragmentManager.findFragmentByTag("ErrorDialog" + errorCode) == null;
        if (showDialog) {
            PandoraAlertDialogFragment alertDialogFragment = new PandoraAlertDialogFragment();
            Bundle bundle = new Bundle();

            bundle.putInt("com.solrovia.playfi.pandora.extra.alert_dialog_type", PandoraAlertDialogFragment.AlertType.GENERAL_ERROR.ordinal());
            // The message index is the error's own code, matching the indexing used with
            // PandoraErrorMessages.
            bundle.putInt("com.solrovia.playfi.pandora.extra.error_message_index", errorCode.getCode());

            alertDialogFragment.setArguments(bundle);
            alertDialogFragment.setCancelable(false);
            alertDialogFragment.show(fragmentManager, "ErrorDialog" + errorCode);
        }
    }

    /**
     * Replaces the top fragment with the input fragment, but also closes the action bar if currently showing.
     * @param fragment The fragment to replace the top fragment with
     * @param fragmentTag The tag of the fragment
     * @param animate Whether the slide transition is applied
     */
    private void replaceFragment(Fragment fragment, String fragmentTag, boolean animate) {
        // Before the swap, the current top screen's action-bar state is tidied so it does not
        // carry over to the new screen.
        int backStackSize = fragmentManager.getBackStackEntryCount();
        if (backStackSize > 0) {
            String topFragmentTag = fragmentManager.getBackStackEntryAt(backStackSize - 1).getName();
            Fragment topFragment = fragmentManager.findFragmentByTag(topFragmentTag);

            // Clear the search focus of a selectable top fragment.
            if (topFragment instanceof SelectableItem && ((SelectableItem)topFragment).isSelectable()) {
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {

                    View v = actionBar.getCustomView();
                    if (v instanceof SearchView) {
                        v.clearFocus();
                    }

                    actionBar.setDisplayShowCustomEnabled(false);
                }
            }
        }

        FragmentTransaction transaction = fragmentManager
                .beginTransaction();

        // The loading and login screens pass false and appear without the slide transition.
        if(animate) {
            TransitionUtils.applyFragmentTransition(transaction, TransitionUtils.TransitionType.SLIDE_RIGHT,
                    TransitionUtils.TransitionType.SLIDE_LEFT);
        }

        // Replaces whatever is in R.id.fragment_container with the new fragment, registered under
        // fragmentTag.
        transaction.replace(R.id.fragment_container, fragment, fragmentTag);
        // The back-stack entry is named with the same tag. onBackPressed, popFragmentIfTop,
        // handleLoginResult and the other lookups rely on this to map an entry name back to its
        // fragment.
        transaction.addToBackStack(fragmentTag);
        // TRANSIT_NONE (0) turns off the standard transition. Custom animations set by
        // TransitionUtils above still apply.
        transaction.setTransition(0);
        // commit is asynchronous. Calling it after the activity's state has been saved throws
        // IllegalStateException.
        transaction.commit();
    }

    /**
     * Asynchronous task that signs user out
     */
    class LogOutTask extends PriorityTask<Void, Void, ErrorCode> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is shown on the UI thread before background work starts.
            showSignOutProgressDialog();
        }

        @Override
        protected ErrorCode doInBackground(Void... params) {
            try {
                // Any ErrorCodeException is converted into its ErrorCode, and a normal return
                // yields SUCCESS.
                PlaybackManager.getInstance().skipPrevious();
            } catch (ErrorCodeException e) {
                return e.getError();
            }
            return ErrorCode.SUCCESS;
        }

        @Override
        protected void onPostExecute(ErrorCode errorCode) {
            super.onPostExecute(errorCode);

            // The completion broadcast is sent first on every outcome. The spinner itself is not
            // dismissed in this method.
            Intent intent = new Intent("com.solrovia.playfi.pandora.log_out_task_complete");
            localBroadcastManager.sendBroadcast(intent);

            // On success, log_out follows so the receiver can act on the sign-out.
            if (errorCode == ErrorCode.SUCCESS) {
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.pandora.log_out");
                localBroadcastManager.sendBroadcast(intent);
            } else if (errorCode == ErrorCode.MAINTENANCE_MODE || errorCode == ErrorCode.READ_ONLY_MODE ||
                    errorCode == ErrorCode.LICENSING_RESTRICTIONS || errorCode == ErrorCode.ERROR_DEVICE_DISABLED ||
                    errorCode == ErrorCode.USER_NOT_ACTIVE || errorCode == ErrorCode.CONNECTION_TIMEOUT) {
                // These listed codes go through ErrorDispatcher with the manager's callback. Any
                // other failure shows a long toast whose text is read from messages at the code's
                // index.
                ErrorDispatcher.getInstance().postError(errorCode, PlaybackManager.getInstance().getCallback());
            } else {
                Toast.makeText(getApplicationContext(),
                        PandoraErrorMessages.messages.get(errorCode.getCode()),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asynchronous task that logs user into Pandora
     */
    class LoginTask extends AsyncTask<Void, Void, ErrorCode> {

        @Override
        protected ErrorCode doInBackground(Void... params) {
            try {
                // When the manager is not ready, CONNECTION_TIMEOUT is returned without calling
                // skipNext.
                if (!PlaybackManager.getInstance().isReady()) {
                    return ErrorCode.CONNECTION_TIMEOUT;
                }
                // Any ErrorCodeException is converted into its ErrorCode.
                PlaybackManager.getInstance().skipNext();
            } catch (ErrorCodeException e) {
                return e.getError();
            }
            return ErrorCode.SUCCESS;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work: it hides the footer and pushes the
            // loading screen.
            hideNowPlayingFooter();
            showLoadingProgressFragment();
        }

        @Override
        protected void onPostExecute(ErrorCode result) {
            // Each result is mapped to one action. SUCCESS broadcasts login_success, and every
            // failure is reported through a broadcast or a toast.
            if (result == ErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.pandora.login_success");
                localBroadcastManager.sendBroadcast(intent);
            } else if (result == ErrorCode.MAINTENANCE_MODE || result == ErrorCode.ERROR_DEVICE_DISABLED) {
                // MAINTENANCE_MODE and ERROR_DEVICE_DISABLED show their message and leave the flow
                // at once.
                showErrorAndFinish(result.getCode());
            } else if (result == ErrorCode.LICENSING_RESTRICTIONS) {
                Intent intent = new Intent();
                // LICENSING_RESTRICTIONS is shown as a login error dialog using the code as its
                // message index.
                intent.putExtra("com.solrovia.playfi.pandora.extra.error_message_index", result.getCode());
                intent.setAction("com.solrovia.playfi.pandora.login_error_dialog_fragment");
                localBroadcastManager.sendBroadcast(intent);
            } else if (result == ErrorCode.CONNECTION_TIMEOUT) {
                Intent intent = new Intent();
                intent.putExtra("com.solrovia.playfi.pandora.extra.error_message_index", result.getCode());
                // A timeout uses the same dialog action, adding the Network_Problems title and a
                // warning icon.
                intent.putExtra("com.solrovia.playfi.pandora.extra.alert_dialog_title", getString(R.string.Network_Problems));
                intent.putExtra("com.solrovia.playfi.pandora.extra.alert_dialog_icon", R.drawable.warning_icon_yellow);
                intent.setAction("com.solrovia.playfi.pandora.login_error_dialog_fragment");
                localBroadcastManager.sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                // Any other code, with no message index attached, is reported as a plain
                // login_fail.
                intent.setAction("com.solrovia.playfi.pandora.login_fail");
                localBroadcastManager.sendBroadcast(intent);
            }
        }
    }
}
