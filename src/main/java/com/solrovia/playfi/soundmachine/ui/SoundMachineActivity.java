package com.solrovia.playfi.soundmachine.ui;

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
import com.solrovia.playfi.playbackstate.PlaybackStateViewModel;
import com.solrovia.playfi.preset.ui.SavePresetDialogFragment;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.soundmachine.ErrorDispatcher;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineErrorCode;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineManager;
import com.solrovia.playfi.sdk.soundmachine.models.Error;
import com.solrovia.playfi.sdk.soundmachine.models.SoundMachineException;
import com.solrovia.playfi.soundmachine.ui.a.LoadingListener;
import com.solrovia.playfi.soundmachine.ui.c.NowPlayingFragment;
import com.solrovia.playfi.soundmachine.ui.c.NowPlayingLoadingFragment;
import com.solrovia.playfi.soundmachine.ui.password.ResetPasswordFragment;
import com.solrovia.playfi.soundmachine.ui.password.SoundMachineSettingsFragment;
import com.solrovia.playfi.soundmachine.ui.b.SignInFragment;
import com.solrovia.playfi.soundmachine.ui.b.SignInLoadingFragment;
import com.solrovia.playfi.widget.Toggleable;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.SelectableItem;

import java.util.ArrayList;

/**
 * An AppCompatActivity for Sound Machine UI and interaction.
 */

public class SoundMachineActivity extends PlayFiAppCompatActivityWithMasterVolume {

    private SoundMachineManager soundMachineController;

    boolean resumed;

    private AppSession configManager;
    private FragmentManager fragmentManager;

    private ProgressDialog progressDialog;

    private LocalBroadcastManager localBroadcastManager18;
    private BroadcastReceiver actionReceiver;

    /**
     * Pops all fragments off the back stack if there are any.
     */
    final void clearBackStack() {
        // Nothing is popped on an empty stack. The inclusive pop of null removes every entry.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Shows the now playing screen unless Sound Machine media is playing and the now playing
     * screen is already on top.
     */
    private void returnToNowPlaying() {
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            String trackFragmentTag = fragmentManager.getBackStackEntryAt(count - 1).getName();
            // Nothing happens on an empty stack. Otherwise the screen is pushed unless Sound
            // Machine media is current and "NowPlayingFragment" is already on top.
            if (TuneInContentType.getSourceType(configManager.getCurrentZone()) != MediaSourceType.SOUNDMACHINE_MEDIA ||
                    !trackFragmentTag.equals("NowPlayingFragment")) {
                showNowPlayingFragment(null);
            }
        }
    }

    /**
     * Dismisses the ProgressDialog if it is already showing.
     */
    final void dismissProgressDialog() {
        // Nullify the logout dialog so that it will not show
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Shows the Settings screen.
     */
    final void showSettings() {
        Fragment toAdd = new SoundMachineSettingsFragment();
        replaceFragment(toAdd, "SettingsFragment");
    }

    /**
     * Shows the now playing loading screen unless it is already on top.
     */
    final void showNowPlayingLoading() {
        int count = fragmentManager.getBackStackEntryCount();
        // Nothing is pushed on an empty stack or when the loading screen is already on top.
        if(count > 0 && !fragmentManager.getBackStackEntryAt(count-1).getName().equals("NowPlayingLoadingFragment")) {
            NowPlayingLoadingFragment toAdd = new NowPlayingLoadingFragment();
            replaceFragment(toAdd, "NowPlayingLoadingFragment");
            // The footer is reset only when the loading screen was actually pushed.
            hideNowPlayingFooter();
        }
    }

    /**
     * Shows the Reset Password screen.
     */
    final void showResetPassword() {
        Fragment toAdd = new ResetPasswordFragment();
        replaceFragment(toAdd, "ResetPasswordFragment");
    }

    /**
     * Starts the Sound Machine logout background task.
     *
     * @see LogoutTask
     */
    final void logout() {
        new LogoutTask().execute();
    }

    /**
     * Clears the fragment back stack and returns the user to the Sound Machine login screen.
     */
    final void resetToLogin() {
        // The dialog is dismissed before the stack is cleared and the login screen is pushed.
        dismissProgressDialog();
        clearBackStack();
        showLoginFragment(null);
    }

    /**
     * Loads the progress spinner fragment.
     */
    final void showLoadingProgress() {
        showLoadingProgressFragment();
    }

    /**
     * Pops the Sound Machine now playing, now playing loading and now playing queue fragments
     * from the stack.
     */
    final void popNowPlayingFragments() {
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            String backStackTopFTag = fragmentManager.getBackStackEntryAt(count - 1).getName();
            boolean wasPrevNowPlaying = false;
            // Pop the top 2 stacks if they are part of the NOW_PLAYING_STATE & last state is part
            // of this state
            // Handle NOW_PLAYING_QUEUE
            if(backStackTopFTag.equals("NowPlayingQueueFragment")) {
                fragmentManager.popBackStack();
                fragmentManager.popBackStack();
                wasPrevNowPlaying = true;
            }
            // Handle NOW_PLAYING
            if(backStackTopFTag.equals("NowPlayingFragment")) {
                fragmentManager.popBackStack();
                wasPrevNowPlaying = true;
            }
            // Get the top fragment again
            fragmentManager.executePendingTransactions();
            count = fragmentManager.getBackStackEntryCount();
            // Handle NOW_PLAYING_LOADING
            if(count > 0) {
                backStackTopFTag = fragmentManager.getBackStackEntryAt(count-1).getName();
                if(wasPrevNowPlaying && backStackTopFTag.equals("NowPlayingLoadingFragment")) {
                    fragmentManager.popBackStack();
                }
            }
            // Notify the fragment now on top
            fragmentManager.executePendingTransactions();
            count = fragmentManager.getBackStackEntryCount();
            if(count > 0) {
                backStackTopFTag = fragmentManager.getBackStackEntryAt(count-1).getName();
                Fragment tag = fragmentManager.findFragmentByTag(backStackTopFTag);
                // Only a fragment implementing LoadingListener is notified. Any other fragment
                // left on top is not notified.
                if(tag instanceof LoadingListener) {
                    ((LoadingListener) tag).onLoaded();
                }
            }
        }
    }

    /**
     * Replaces the current fragment with {@link SignInLoadingFragment}
     * to display Sound Machine login progress.
     */
    private void showLoadingProgressFragment() {
        SignInLoadingFragment toAdd = new SignInLoadingFragment();
        replaceFragment(toAdd, "LoadingProgressFragment");
    }

    /**
     * Replaces the current fragment with {@link SoundMachineMainMenuFragment}.
     */
    final void showMainMenu() {
        SoundMachineMainMenuFragment toAdd = new SoundMachineMainMenuFragment();
        replaceFragment(toAdd, "MainMenuFragment");
    }

    /**
     * Shows an "Incorrect Credentials" toast and requests the login screen when the top
     * fragment is not the login fragment.
     */
    private void showLoginError() {
        // Nothing happens on an empty stack or when the login screen is on top.
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            String tag = fragmentManager.getBackStackEntryAt(count - 1).getName();
            if (!tag.equals("LoginFragment")) {
                Toast.makeText(getApplicationContext(), getString(R.string.SoundMachine_Incorrect_Credentials), Toast.LENGTH_SHORT).show();
                Intent signOutIntent = new Intent("com.solrovia.playfi.soundmachine.login_fragment");
                // This action is one of those this activity's receiver registers for in onCreate.
                localBroadcastManager18.sendBroadcast(signOutIntent);
            }
        }
    }

    /**
     * Shows a ProgressDialog when logging out.
     */
    private void showLogoutProgressDialog() {
        // Dismiss any dialog already showing before creating a new one
        if(progressDialog != null) {
            // Any earlier dialog is dismissed first, so at most one logout dialog is referenced at
            // a time.
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Making sure we're not finishing or already finished to prevent WindowLeak
        if (!isFinishing()) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.Please_Wait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The dialog cannot be cancelled, so it stays up until logout results dismiss it.
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new SoundMachineKeyListener(this));
            // The field is set before show, so dismissProgressDialog and onDestroy can reach the
            // dialog that is actually showing.
            this.progressDialog = progressDialog;
            this.progressDialog.show();
        }
    }

    /**
     * Clears the fragment back stack, calls {@link #goToMainMenu()} and finishes the Activity.
     */
    private void finishLogout() {
        // Order matters: history is cleared before goToMainMenu2 runs and the activity finishes.
        clearBackStack();
        goToMainMenu();
        finish();
    }

    /**
     * A background task to log out the current user from Sound Machine.
     */
    private class LogoutTask extends PriorityTask<Void, Void, SoundMachineErrorCode> {

        /**
         * Shows the Logout progress ProgressDialog.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLogoutProgressDialog();
        }

        /**
         * Instructs the {@link SoundMachineManager} to reset in order to emulate a log out.
         */
        @Override
        protected SoundMachineErrorCode doInBackground(Void... voids) {
            // Only SUCCESS is assigned, so onPostExecute takes the success branch for the code
            // shown.
            SoundMachineErrorCode errorCode = SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_SUCCESS;

            soundMachineController.logout();
            return errorCode;
        }

        /**
         * Broadcasts a logout success or logout failed action back to the Sound Machine UI.
         *
         * @param result the SoundMachineErrorCode result of the logout task
         */
        @Override
        protected void onPostExecute(SoundMachineErrorCode result) {
            Intent intent = new Intent();

            // The result goes out as a local broadcast, and this activity's own receiver is
            // registered for both logout actions.
            if (result == SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_SUCCESS) {
                intent.setAction("com.solrovia.playfi.soundmachine.logout_success");
            } else {
                intent.setAction("com.solrovia.playfi.soundmachine.logout_failed");
            }
            localBroadcastManager18.sendBroadcast(intent);
        }
    }

    /**
     * Sets {@link PlaybackStateViewModel} as the Class instantiated for {@link #viewModel}
     */
    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        // Every cast of viewModel to PlaybackStateViewModel in this class relies on this return
        // value.
        return PlaybackStateViewModel.class;
    }

    /**
     * Handles the flags of the current intent.
     */
    @Override
    protected void handleLaunchIntent() {
        // Each launch flag is reset to false after handling, because getIntent keeps returning the
        // same intent on later calls and would repeat the action.
        super.handleLaunchIntent();
        Intent intent = getIntent();

        // Show SoundMachineErrorDialog if Activity was launched externally
        if(intent.getBooleanExtra("SoundMachineLaunchedErrorDialogExternally", false)) {
            // The error dialog is handled before the login, now-playing and pop flags, so it is
            // requested first when several are set.
            SoundMachineException exception = (SoundMachineException) intent.getSerializableExtra("com.solrovia.playfi.sdk.soundmachine.exception");
            intent.putExtra("SoundMachineLaunchedErrorDialogExternally", false);
            ErrorDispatcher.getInstance().clearError();
            showSoundMachineError(exception);
        }

        // This flag is read before the login launch is handled, and it is acted on afterwards.
        boolean launchedExternally = intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false);

        // If login was launched externally, go to login fragment with bundle and reset the flag
        if (intent.getBooleanExtra("com.solrovia.playfi.extra.login.launched_externally", false)) {
            handleLoginLaunch(intent.getExtras());
            intent.putExtra("com.solrovia.playfi.extra.login.launched_externally", false);
        }

        if (launchedExternally) {
            // Go into the Now Playing Fragment.
            returnToNowPlaying();

            // Reset the boolean so this does not happen again.
            intent.putExtra("com.solrovia.playfi.extra.launched_externally", false);
        }

        // Pop now playing fragments - Remote Takeover
        if (intent.getBooleanExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", false)) {
            popNowPlayingFragments();

            // Reset this flag
            intent.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", false);
        }
    }

    /**
     * Broadcasts the pop now playing fragment action after losing connection.
     */
    @Override
    protected void handleConnectionLost() {
        super.handleConnectionLost();
        // The broadcast manager is set only in onCreate, so this guard covers a call made before
        // it is set.
        if(localBroadcastManager18 != null) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.soundmachine.pop_now_playing_fragment");
            localBroadcastManager18.sendBroadcast(intent);
        }
    }

    /**
     * Manages the fragment stack on back press and sends the user to the main menu or closes the
     * activity when necessary.
     */
    @Override
    public void onBackPressed() {
        int count = fragmentManager.getBackStackEntryCount();

        // With one entry or none, the superclass handles back. Everything below assumes at least
        // two entries.
        if (count > 1) {
            String tag = fragmentManager.getBackStackEntryAt(count - 1).getName();
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            // A BackPressInterceptor that is not toggled consumes the press, and the stack is left
            // untouched.
            if(fragment instanceof Toggleable && !(((Toggleable) fragment).isToggled())) {
                // Ignoring click here on view
                return;
            }
            // Just refreshing the menu so do this first off the bat
            if(fragment instanceof SelectableItem && ((SelectableItem) fragment).isSelectable()) {
                if(getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayShowCustomEnabled(false);
                }
            }
            switch (tag) {
                case "LoadingProgressFragment": {
                    goToMainMenu();
                    return;
                }
                case "LoginFragment": {
                    goToMainMenu();
                    return;
                }
                // Only the main menu finishes the activity. The sign-in and login-progress screens
                // call goToMainMenu2 without finishing.
                case "MainMenuFragment": {
                    goToMainMenu();
                    finish();
                    return;
                }
                case "NowPlayingFragment": {
                    // Need to navigate to the Main Menu or go back based on how
                    // playback service was launched.
                    showNowPlayingFooter();
                    NowPlayingFragment nowFrag = (NowPlayingFragment)fragment;
                    // A fragment created for new playback goes back to the main menu with an empty
                    // history. Otherwise only the now-playing screen, and a loading screen under
                    // it, are removed.
                    if (nowFrag != null && nowFrag.getArguments() != null && nowFrag.getArguments().getBoolean("com.solrovia.playfi.soundmachine.extras.is_new_playback", false)) {
                        // Clear all back stack entries and navigate to main menu.
                        clearBackStack();
                        showMainMenu();
                    } else {
                        fragmentManager.popBackStack();
                        count = fragmentManager.getBackStackEntryCount();
                        String loadingTag = fragmentManager.getBackStackEntryAt(count-1).getName();
                        // If the currently visible fragment on the stack is the loading fragment then
                        // pop it off too so that back-push once again triggers the loading fragment.
                        if (loadingTag.equals("NowPlayingLoadingFragment")) {
                            fragmentManager.popBackStack();
                        }
                    }

                    break;
                }
                case "NowPlayingLoadingFragment": {
                    showNowPlayingFooter();
                    // count - 2 is valid here because count > 1 was checked above.
                    FragmentManager.BackStackEntry underentry = fragmentManager.getBackStackEntryAt(count - 2);

                    // A loading screen sitting on the sign-in or login-progress screen means a new
                    // source was loaded. History is then reset to the main menu rather than
                    // popped.
                    if(underentry.getName() != null &&
                                (underentry.getName().equals("LoadingProgressFragment")
                            || underentry.getName().equals("LoginFragment"))) {
                        // Came from loading a new source
                        clearBackStack();
                        showMainMenu();
                    } else {
                        // Came from a song inside an existing queue
                        // We should pop to the queue now instead of to a navigation fragment
                        fragmentManager.popBackStack();
                    }
                    break;
                }
                // The queue returns early, so the cleanup loop below never runs after popping the
                // queue.
                case "NowPlayingQueueFragment": {
                    fragmentManager.popBackStack();

                    count = fragmentManager.getBackStackEntryCount();
                    if(count >= 1) {
                        String nextTag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount()-1).getName();
                        Fragment loadingFrag = fragmentManager.findFragmentByTag(nextTag);
                        if(loadingFrag instanceof LoadingListener) {
                            ((LoadingListener)loadingFrag).onLoaded();
                        }
                    }
                    return;
                }
                default: {
                    fragmentManager.popBackStack();
                    break;
                }
            }
            // Pop any now playing fragments left on top of the stack
            popLoop:
            do {
                fragmentManager.executePendingTransactions();
                count = fragmentManager.getBackStackEntryCount();
                if (count > 0) {
                    String nextTag = fragmentManager.getBackStackEntryAt(count - 1).getName();
                    switch (nextTag) {
                        case "NowPlayingFragment":
                        case "NowPlayingLoadingFragment":
                            fragmentManager.popBackStack();
                            break;
                        case "NowPlayingQueueFragment":
                            fragmentManager.popBackStack();
                            fragmentManager.popBackStack();
                            break;
                        default:
                            break popLoop;
                    }
                }
            } while (fragmentManager.getBackStackEntryCount() > 0);
            // The screen left on top is told loading is done if it implements LoadingListener.
            if(fragmentManager.getBackStackEntryCount() >= 1) {
                String nextTag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount()-1).getName();
                Fragment loadingFrag = fragmentManager.findFragmentByTag(nextTag);
                if(loadingFrag instanceof LoadingListener) {
                    ((LoadingListener)loadingFrag).onLoaded();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Defines the layout of the view and performs the initial fragment transaction for
     * displaying the screen that should be shown according to the given intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity);
        setupToolbar();

        fragmentManager = getSupportFragmentManager();
        soundMachineController = SoundMachineManager.getInstance();
        configManager = AppSession.getInstance();

        // The same manager instance both sends and receives the activity's actions. Only receivers
        // in this app process see them.
        localBroadcastManager18 = LocalBroadcastManager.getInstance(getApplicationContext());

        // Initialize pendingIntents
        if (((PlaybackStateViewModel) viewModel).pendingIntents == null) {
            ((PlaybackStateViewModel) viewModel).pendingIntents = new ArrayList<Intent>();
        }

        // Initialize controller with context
        soundMachineController.initialize(getApplicationContext());

        // Add broadcast receiver
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("com.solrovia.playfi.soundmachine.login_fragment");
        actionFilter.addAction("com.solrovia.playfi.soundmachine.login_out_fragment");
        actionFilter.addAction("com.solrovia.playfi.soundmachine.login_progress");
        actionFilter.addAction("com.solrovia.playfi.soundmachine.login_fail");
        actionFilter.addAction("com.solrovia.playfi.soundmachine.login_success");
        actionFilter.addAction("com.solrovia.playfi.soundmachine.log_out");
        actionFilter.addAction("com.solrovia.playfi.soundmachine.logout_success");
        actionFilter.addAction("com.solrovia.playfi.soundmachine.logout_failed");
        actionFilter.addAction("com.solrovia.playfi.soundmachine.common_browse_fragment");
        actionFilter.addAction("com.solrovia.playfi.soundmachine.alert_dialog_fragment");
        actionFilter.addAction("com.solrovia.playfi.soundmachine.now_playing_loading_fragment");
        actionFilter.addAction("com.solrovia.playfi.soundmachine.now_playing_fragment");
        actionFilter.addAction("com.solrovia.playfi.soundmachine.now_playing_failure");
        actionFilter.addAction("com.solrovia.playfi.soundmachine.pop_now_playing_fragment");
        actionFilter.addAction("com.solrovia.playfi.soundmachine.navigate_back_to_main_menu");
        actionFilter.addAction("com.solrovia.playfi.soundmachine.load_failure_intent_action");
        actionFilter.addAction("com.solrovia.playfi.soundmachine.schedules_playback_failed");
        actionFilter.addAction("com.solrovia.playfi.soundmachine.launch_main_menu_fragment");
        actionFilter.addAction("com.solrovia.playfi.soundmachine.launch_reset_password_fragment");
        actionFilter.addAction("com.solrovia.playfi.soundmachine.show_saved_preset_dialog");
        actionReceiver = new SoundMachineBroadcastReceiver(SoundMachineActivity.this);
        // The receiver is registered here and unregistered in onDestroy. The two calls must stay
        // paired.
        localBroadcastManager18.registerReceiver(actionReceiver, actionFilter);

        // Get devices for Remote Takeover
        Intent intent = getIntent();
        DeviceGroup primaryDevice = (DeviceGroup)intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
        ArrayList deviceList = (ArrayList)intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
        Logger.debug("SoundMachineActivity","onCreate - Remote Takeover - primaryDevice: " + primaryDevice + ", deviceList: " + deviceList);
        // Set the session devices
        com.solrovia.playfi.soundmachine.ui.SoundMachineManager.getInstance().setSourceAndQueue(primaryDevice,deviceList);

        // set the callback
        soundMachineController.setCallback(configManager.getCurrentZone());

        // Pick the first screen only on a fresh start
        if (savedInstanceState == null) {
            boolean launchedExternally = intent.getBooleanExtra("com.solrovia.playfi.extra.login.launched_externally", false);

            try {
                if (!launchedExternally) {
                    if (soundMachineController.resumePlayback()) {
                        // Signed in: go to main menu
                        showMainMenu();
                    } else {
                        // Not signed in: go to sign in
                        showLoginFragment(null);
                    }
                } else {
                    handleLoginLaunch(intent.getExtras());
                }
            } catch (Exception ex) {
                Logger.error("SoundMachineActivity", ex.getMessage());
                Logger.recordException2(ex);
            }
        } else {
            // This restores the logout dialog that onSaveInstanceState recorded as showing. A
            // missing key counts as not showing.
            if (savedInstanceState.getBoolean("com.solrovia.playfi.soundmachine.extra.logout_progress_dialog", false)){
                showLogoutProgressDialog();
            }
        }
    }

    /**
     * Dismisses the logout progress ProgressDialog and unregisters the broadcast receiver on
     * destruction.
     *
     * @see LocalBroadcastManager#unregisterReceiver(BroadcastReceiver)
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Make sure ProgressDialog is cleaned up
        if( progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        localBroadcastManager18.unregisterReceiver(actionReceiver);
    }

    /**
     * Handles a new intent for the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, including handleIntent, read this intent rather
        // than the launch intent.
        setIntent(intent);

        // set the callback
        soundMachineController.setCallback(configManager.getCurrentZone());

        // Get devices for Remote Takeover
        DeviceGroup primaryDevice = (DeviceGroup)intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
        ArrayList deviceList = (ArrayList)intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
        Logger.debug("SoundMachineActivity","onNewIntent - Remote Takeover - primaryDevice: " + primaryDevice + ", deviceList: " + deviceList);

        // Set the session devices
        com.solrovia.playfi.soundmachine.ui.SoundMachineManager.getInstance().setSourceAndQueue(primaryDevice,deviceList);
    }

    /**
     * Tracks whether the activity is paused or not.
     */
    @Override
    protected void onPause() {
        // resumed is package-visible. It is false from just before super.onPause until just after
        // super.onResume.
        resumed = false;
        super.onPause();
    }

    /**
     * Checks {@link PlaybackStateViewModel#pendingIntents} for pending intents and broadcasts
     * them when the activity regains focus.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Queued intents are broadcast in insertion order and then the list is emptied, so each is
        // delivered once.
        for (Intent intent: ((PlaybackStateViewModel) viewModel).pendingIntents){
            localBroadcastManager18.sendBroadcast(intent);
        }
        ((PlaybackStateViewModel) viewModel).pendingIntents.clear();
    }

    /**
     * Preserves the logout ProgressDialog status.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // If Logout Progress is showing, it needs to be restored complete with current state.
        if( progressDialog != null) {
            // The key is written only when a dialog exists. Otherwise onCreate reads its false
            // default.
            savedInstanceState.putBoolean("com.solrovia.playfi.soundmachine.extra.logout_progress_dialog", progressDialog.isShowing());
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected boolean isServiceRootActivity(){
        return true;
    }

    @Override
    protected AppSession.MusicService getPlayingService() {
        return AppSession.MusicService.SOUNDMACHINE;
    }

    @Override
    protected String getServiceRootKey(){
        return AppSession.getInstance().getActivityClassName(AppSession.MusicService.SOUNDMACHINE);
    }

    /**
     * Sends result of Sound Machine sign in back to preset process.
     *
     * @param bundle the result parameters of preset sign in.
     */
    void sendPresetSignInResult(Bundle bundle) {
        // A null bundle goes to the main menu. Otherwise both preset listeners receive the
        // username and a true result, and the activity finishes.
        if (bundle == null) {
            showMainMenu();
        } else {
            Intent intent = new Intent();
            // send intent to preset view model
            intent.putExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username", bundle.getString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username"));
            intent.putExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_result", true);
            intent.setAction("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_action");
            localBroadcastManager18.sendBroadcast(intent);

            // send intent to preset hardware manager
            Intent nextIntent = new Intent();
            nextIntent.putExtra("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_username", bundle.getString("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_username"));
            nextIntent.putExtra("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_result", true);
            nextIntent.setAction("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_action");
            localBroadcastManager18.sendBroadcast(nextIntent);
            finishLogout();
        }
    }

    /**
     * Replaces the current fragment with a new {@link SignInFragment}.
     *
     * @param args the SignInFragment bundle arguments
     * @see Bundle
     */
    void showLoginFragment(Bundle args) {
        Fragment toAdd = new SignInFragment();
        toAdd.setArguments(args);
        replaceFragment(toAdd, "LoginFragment");
    }

    /**
     * Replaces the current fragment with a new {@link NowPlayingFragment}.
     *
     * @param args the NowPlayingFragment bundle arguments
     */
    private void showNowPlayingFragment(Bundle args) {
        Fragment toAdd = new NowPlayingFragment();
        toAdd.setArguments(args);
        replaceFragment(toAdd, "NowPlayingFragment");
    }

    /**
     * Handles a login launch by updating the login fragment on top or showing a new one.
     *
     * @param args the login fragment bundle arguments
     */
    private void handleLoginLaunch(Bundle args) {
        int count = fragmentManager.getBackStackEntryCount();
        boolean replaceFragment = true;

        if (count > 0) {
            String tag = fragmentManager.getBackStackEntryAt(count - 1).getName();
            // When the login screen is already on top and still attached, it is updated in place
            // rather than pushed again. This keeps a second "LoginFragment" entry off the stack.
            if (tag.equals("LoginFragment")) {
                if (fragmentManager.findFragmentByTag(tag) != null) {
                    replaceFragment = false;
                    // The args must be non-null on this path, because getString is called on them
                    // directly.
                    String email = args.getString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username");
                    SignInFragment login = (SignInFragment) fragmentManager.findFragmentByTag(tag);
                    if (org.apache.commons.lang3.StringUtils.isNotBlank(email)) {
                        login.setUsername(email);
                    }
                    login.setArguments(args);
                }
            }
        }
        if (replaceFragment) {
            showLoginFragment(args);
        }
    }

    /**
     * Converts the given bundle arguments into a AlertDialogFragment and shows it.
     *
     * @param args the bundle arguments of the alert dialog
     * @see Bundle
     */
    void showAlertDialog(Bundle args) {
        AlertDialogFragment dialog = new AlertDialogFragment();
        // Null args leave the dialog without arguments. The dialog cannot be cancelled either way.
        if (args != null) {
            dialog.setArguments(args);
        }
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "AlertDialogFragment");
    }

    /**
     * Replaces the current fragment with a new {@link CommonBrowseFragment}.
     *
     * @param args the CommonBrowseFragment bundle arguments
     * @see Bundle
     */
    void showBrowseFragment(Bundle args) {
        if (args != null) {
            // The pop is queued before the replace transaction, so the new browse screen takes the
            // place of the current top entry in history.
            if (args.getBoolean("com.solrovia.playfi.soundmachine.extra.clear_immediate", false)) {
                fragmentManager.popBackStack();
            }
        }
        Fragment currentTag = new CommonBrowseFragment();
        currentTag.setArguments(args);
        replaceFragment(currentTag, "AbsBrowseFragment");
    }

    /**
     * Shows the now playing screen unless it is cancellable and the now playing loading
     * screen is not on top.
     *
     * @param args the now playing screen Bundle arguments.
     */
    void showNowPlaying(Bundle args) {
        int count = fragmentManager.getBackStackEntryCount();
        boolean doBackStackCheck = false;
        // count > 1 is needed, so a loading screen that is the only entry does not count.
        if(count > 1 && fragmentManager.getBackStackEntryAt(count-1).getName().equals("NowPlayingLoadingFragment")) {
            doBackStackCheck = true;
        }
        boolean nowPlayingCancellable = false;
        if(args != null) {
            nowPlayingCancellable = args.getBoolean("com.solrovia.playfi.soundmachine.extra.cancellable", false);
        }
        // The fragment is skipped only when the args mark it cancellable and the loading screen is
        // not on top. With null args it is never cancellable.
        if(doBackStackCheck || !nowPlayingCancellable) {
            showNowPlayingFragment(args);
        }
    }

    /**
     * Displays a custom AlertPrompt for incorrect login and sign out.
     *
     * @param args an error bundle with error information.
     */
    void handleLoginFailure(Bundle args) {
        // Nothing happens without args, the error-code key, or a non-null code.
        if (args != null && args.containsKey("com.solrovia.playfi.soundmachine.extra.login_fail_error_code")) {
            SoundMachineErrorCode errorCode = (SoundMachineErrorCode) args.getSerializable("com.solrovia.playfi.soundmachine.extra.login_fail_error_code");
            if( errorCode != null) {
                String errorDescription = "";
                switch (errorCode) {
                    // These three codes share the fixed incorrect-credentials text. Other codes
                    // use the message of the Error extra, and the description stays "" when there
                    // is none.
                    case PLAYFI_SOUND_MACHINE_BAD_REQUEST:
                        // Intended fall-through to same action
                    case PLAYFI_SOUND_MACHINE_INVALID_PARAMS:
                        // Intended fall-through to same action
                    case PLAYFI_SOUND_MACHINE_INVALID_AUTH:
                        errorDescription = getString(R.string.SoundMachine_Incorrect_Credentials);
                        break;
                    default:
                        if (args.containsKey("com.solrovia.playfi.soundmachine.extra.error_code") && args.getSerializable("com.solrovia.playfi.soundmachine.extra.error_code") != null) {
                            Error error = (Error) args.getSerializable("com.solrovia.playfi.soundmachine.extra.error_code");
                            if (error != null)
                                errorDescription = error.getErrorMessage();
                        }
                        break;
                }
                showLoginFailure(errorDescription);
            }
        }
    }

    /**
     * Returns a resource ID associated with a FileCheckError to show presentable error strings
     * on the UI.
     *
     * @param fileCheckError the FileCheckError to get a user-friendly display string for
     * @return the resource ID associated with the FileCheckError enum
     */
    public static int getFileErrorStringRes(FileCheckError fileCheckError) {
        int stringRes;
        // A null argument throws NullPointerException at this switch. Any constant without its own
        // case falls to the default message.
        switch(fileCheckError) {
            case FILE_SIZE_TOO_SMALL :
                // Intended fall-through to same action.
            case AUDIO_DURATION_TOO_SHORT :
                stringRes = R.string.File_Format_Error_Too_Short;
                break;
            case SAMPLE_RATE_NOT_SUPPORTED :
                stringRes = R.string.File_Format_Error_Sample_Rate;
                break;
            case BIT_DEPTH_NOT_SUPPORTED:
                stringRes = R.string.File_Format_Error_Bit_Depth;
                break;
            case NUMBER_OF_CHANNELS_NOT_SUPPORTED :
                stringRes = R.string.File_Format_Error_Channels;
                break;
            case UNKNOWN_FILE_FORMAT :
                stringRes = R.string.File_Format_Error_Unknown;
                break;
            case UNSUPPORTED_FILE_FORMAT :
                stringRes = R.string.File_Format_Error_Unsupported;
                break;
            case COULD_NOT_CONNECT_TO_STREAMING_SERVER :
                stringRes = R.string.File_Format_Error_Server_Issue;
                break;
            case UNSUPPORTED :
                // Intended fall through case
            case INVALID_URL :
                // -1 means "no message". showErrorToast skips the toast for it, so callers must
                // not pass it to getString.
                stringRes = -1;
                break;
            default :
                stringRes = R.string.Server_Temporarily_Unavailable;
                break;
        }
        return stringRes;
    }

    /**
     * Shows a Save Preset dialog fragment with the provided Now Playing information.
     *
     * @param audioSource the source of the content currently being played.
     * @param apiSource the album art URL of the content currently being played.
     * @param albumArtUri the service icon drawable resource.
     * @param guideId the title text.
     * @param name the sub text.
     */
    final void showSavePresetDialog(MediaSourceType audioSource, String apiSource, int albumArtUri, String guideId, String name) {
        // Values are stored by position, not by parameter name. apiSource goes under the album-art
        // key, albumArtUri is the icon resource, guideId is the title and name is the sub text.
        SavePresetDialogFragment savePresetDialog = new SavePresetDialogFragment();
        Bundle savePresetDialogArgs = new Bundle();
        savePresetDialogArgs.putSerializable("audio_content_source_enum", audioSource);
        savePresetDialogArgs.putString("album_art_url_string", apiSource);
        savePresetDialogArgs.putInt("service_icon_drawable_res", albumArtUri);
        savePresetDialogArgs.putString("title_text_string", guideId);
        savePresetDialogArgs.putString("sub_text_string", name);

        savePresetDialog.setArguments(savePresetDialogArgs);
        savePresetDialog.show(fragmentManager, "soundmachine.SavePresetDialogFragment");
    }

    /**
     * Replaces the current fragment with a given new <code>Fragment</code> and tag.
     *
     * @param toAdd the new Fragment to show in the fragment container
     * @param tag the tag of the new Fragment.
     */
    private void replaceFragment(Fragment toAdd, String tag) {


        // If the screen being covered is a SelectableItem in its selectable state, focus is cleared on
        // the SearchView and K().e(false) is called before the transaction. The same handling runs
        // on back press.
        int stackCount = fragmentManager.getBackStackEntryCount();
        if (stackCount > 0) {
            String prevFragTag = fragmentManager.getBackStackEntryAt(stackCount-1).getName();
            Fragment prevFrag = fragmentManager.findFragmentByTag(prevFragTag);
            if(prevFrag instanceof SelectableItem && ((SelectableItem) prevFrag).isSelectable()) {
                if(getSupportActionBar() != null) {
                    View view = getSupportActionBar().getCustomView();
                    if(view instanceof SearchView) {
                        view.clearFocus();
                    }
                    getSupportActionBar().setDisplayShowCustomEnabled(false);
                }
            }
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        TransitionUtils.applyFragmentTransition(transaction, TransitionUtils.TransitionType.SLIDE_RIGHT, TransitionUtils.TransitionType.SLIDE_LEFT);
        // The tag is used both as the fragment tag and as the back-stack entry name. Every other
        // method looks up the top entry's name and passes it to findFragmentByTag, so the two must
        // stay equal.
        transaction.replace(R.id.fragment_container, toAdd, tag);
        // Add FTAG to back-stack
        transaction.addToBackStack(tag);
        // Force clear animations from FragmentTransaction
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.commit();
    }

    /**
     * Checks the status of the given error intent and shows an error toast
     * when playback or load failures occur.
     *
     * @param args the error intent
     */
    void showLoadFailureToast(Intent args) {
        String error = getString(R.string.Load_Failure);

        if(args != null) {
            // An Error object in the extras wins over the enum extra. The enum is read only when
            // no Error is present.
            if(args.hasExtra("com.solrovia.playfi.soundmachine.extra.error_code") && args.getSerializableExtra("com.solrovia.playfi.soundmachine.extra.error_code") != null) {
                Error amazonError = (Error)args.getSerializableExtra("com.solrovia.playfi.soundmachine.extra.error_code");
                if(org.apache.commons.lang3.StringUtils.isNotBlank(amazonError.getErrorMessage())) {
                    error =  amazonError.getErrorMessage();
                }
            // Otherwise do a second check on the Error Enum to see if we could possibly have it
            } else if(args.hasExtra("com.solrovia.playfi.soundmachine.extra.error_code_enum") && args.getSerializableExtra("com.solrovia.playfi.soundmachine.extra.error_code_enum") != null) {
                SoundMachineErrorCode errorCode = (SoundMachineErrorCode)args.getSerializableExtra("com.solrovia.playfi.soundmachine.extra.error_code_enum");
                // Keep the generic message for these codes
                if (!(errorCode == SoundMachineErrorCode.LIBCURLE_OPERATION_TIMEDOUT) &&
                    !(errorCode == SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_UNKNOWN_ERROR) &&
                    !(errorCode == SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_INVALID_ACTIONS) &&
                    !(errorCode == SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_INVALID_AUTH)) {
                    error = errorCode.name();
                }
            }
        }

        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a toast with the given error string or the error string resource ID
     * provided as an argument.
     *
     * @param resourceId the string resource ID of the error string
     * @param errorCode the SoundMachineErrorCode
     * @param errorString the error string used when an error code is given
     */
    void showErrorToast(int resourceId, SoundMachineErrorCode errorCode, String errorString) {
        // Pop the loading fragment if we were creating a new NowPlayingFragment and show footer.
        String tag = null;
        int count = fragmentManager.getBackStackEntryCount();
        if(count > 1) {
            tag = fragmentManager.getBackStackEntryAt(count - 1).getName();
            if (tag.equals("NowPlayingLoadingFragment")) {
                // This pop runs synchronously, unlike popBackStack, so the loading screen is gone
                // before the footer and toast are shown.
                fragmentManager.popBackStackImmediate();
            }
        }
        // The && binds tighter than the ||, so showsFooter alone is enough.
        // showsFooterOffNowPlaying counts only when a tag was read and it is not
        // "NowPlayingFragment". The tag is the one read before the pop, so a popped loading screen
        // still counts as "not now playing".
        MediaSourceType zoneSource = TuneInContentType.getSourceType(configManager.getCurrentZone());
        if((zoneSource != MediaSourceType.NO_MUSIC_SOURCE && zoneSource != MediaSourceType.SOUNDMACHINE_MEDIA) ||
           zoneSource == MediaSourceType.SOUNDMACHINE_MEDIA && (tag != null && !tag.equals("NowPlayingFragment"))) {
            showNowPlayingFooter();
        }

        String errorText = null;
        // When an error code is given, errorString is used and resourceId is ignored. A resourceId
        // of -1 with no error code shows no toast. That is the value getFileErrorStringRes returns
        // for UNSUPPORTED and INVALID_URL.
        if (errorCode != null) {
            errorText = errorString;
            if (org.apache.commons.lang3.StringUtils.isEmpty(errorString)) {
                errorText = "" + getResources().getString(R.string.Server_Error_Please_Try_Again_Later);
            }
        } else {
            if (resourceId != -1) {
                // A lookup failure is only printed, and errorText stays null, so no toast appears.
                try {
                    errorText = getString(resourceId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (errorText != null && !isFinishing())
            Toast.makeText(this, errorText, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a specific AlertDialog depending on the SoundMachineException thrown.
     */
    private void showSoundMachineError(SoundMachineException exception) {
        // The dialog tag includes the exception's string form. A dialog already showing for an
        // exception with the same string is not shown twice. The exception must be non-null,
        // because getErrorEnum is called on it.
        Fragment errorDialog = fragmentManager.findFragmentByTag("ErrorDialog" + exception);
        boolean startNewDialog = (errorDialog == null);

        if (startNewDialog) {
            // BAD_REQUEST shows no dialog. It toasts and sends the login broadcast instead, and
            // only when the login screen is not already on top.
            if (exception.getErrorEnum() == SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_BAD_REQUEST) {
                showLoginError();
            } else {
                AlertDialogFragment alertDialog = new AlertDialogFragment();
                Bundle errorArgs = new Bundle();
                // Codes without a case below keep their enum name as the message, with the generic
                // title and OK button.
                String message = exception.getErrorEnum().name();
                String title = getString(R.string.Amazon_Error);
                String positiveButton = getString(R.string.OK);
                AlertDialogFragment.ErrorType taskEnum = AlertDialogFragment.ErrorType.GENERAL_ERROR;

                switch(exception.getErrorEnum()) {
                    case PLAYFI_SOUND_MACHINE_INVALID_ACTIONS :
                        message = getString(R.string.SoundMachine_Another_Device_Is_Active_Msg);
                        title = getString(R.string.SoundMachine_Another_Device_Is_Active);
                        positiveButton = getString(R.string.SoundMachine_Restart_Playback_Here);
                        errorArgs.putString("alert_dialog_negative_button_text", getString(R.string.SoundMachine_Do_Not_Restart));
                        taskEnum = AlertDialogFragment.ErrorType.DEVICE_IN_USE;
                        break;
                    case LIBCURLE_COULDNT_RESOLVE_HOST :
                        // Intended fall-through to same action
                    case LIBCURLE_SSL_CONNECT_ERROR :
                        // Intended fall-through to same action
                    case PLAYFI_SOUND_MACHINE_UNKNOWN_ERROR :
                        // Intended fall-through to same action
                    case LIBCURLE_OPERATION_TIMEDOUT :
                        message = getString(R.string.SoundMachine_Generic_Error_String);
                        break;
                    // INVALID_AUTH reuses the "another device is active" title, but with its own
                    // message, buttons and task type.
                    case PLAYFI_SOUND_MACHINE_INVALID_AUTH :
                        message = getString(R.string.SoundMachine_Invalid_Auth_Msg);
                        title = getString(R.string.SoundMachine_Another_Device_Is_Active);
                        positiveButton = getString(R.string.SoundMachine_Resume_Control_Here);
                        errorArgs.putString("alert_dialog_negative_button_text", getString(R.string.SoundMachine_Do_Not_Take_Control));
                        taskEnum = AlertDialogFragment.ErrorType.INVALID_AUTH;
                        break;
                }

                errorArgs.putString("alert_dialog_title", title);
                errorArgs.putString("alert_dialog_message", message);
                errorArgs.putString("alert_dialog_positive_button_text", positiveButton);
                errorArgs.putSerializable("alert_dialog_taskenum", taskEnum);

                alertDialog.setArguments(errorArgs);
                alertDialog.setCancelable(false);
                alertDialog.show(fragmentManager, "ErrorDialog" + exception);
            }
        }
    }

    /**
     * Shows a login failure alert dialog with the provided error message or
     * goes to the login fragment if there is no message.
     *
     * @param errorDescription the error description that will be displayed in the alert dialog
     */
    private void showLoginFailure(String errorDescription) {
        // If we have a reason then pop up an error dialog. If not then send user to login screen.
        if(org.apache.commons.lang3.StringUtils.isNotBlank(errorDescription)) {
            Bundle errorArgs = new Bundle();
            errorArgs.putString("alert_dialog_title", getString(R.string.SoundMachine_Unable_to_Log_In));
            errorArgs.putString("alert_dialog_message", errorDescription);
            errorArgs.putString("alert_dialog_positive_button_text", getString(R.string.OK).toUpperCase());
            errorArgs.putSerializable("alert_dialog_taskenum", AlertDialogFragment.ErrorType.AUTO_LOGIN_FAILURE);
            // SHOW DIALOG INSTEAD
            showAlertDialog(errorArgs);
        // Neutral failure case
        } else {
            // Clear user info from local storage
            SecureSharedPreferences secureSharedPrefs = SecureSharedPreferences.getInstance(getApplicationContext());
            secureSharedPrefs.putString("com.solrovia.playfi.sdk.soundmachine.username", null);
            secureSharedPrefs.putString("com.solrovia.playfi.sdk.soundmachine.password", null);
            // Play Toast to user
            Toast.makeText(getApplicationContext(), getString(R.string.Login_Failed_Title), Toast.LENGTH_SHORT).show();
            // Clear back stack and present user with Login Fragment
            clearBackStack();
            showLoginFragment(null);
        }
    }
}
