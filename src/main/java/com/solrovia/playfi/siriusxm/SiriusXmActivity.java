/*
 * Hosts a streaming service's screens in one container: login, main menu, browsing, now-playing
 * and settings fragments. Each screen is pushed by replaceFragment under a tag that is also its
 * back-stack entry name, which is why the navigation checks compare back-stack names with fragment
 * tags. Navigation is driven mostly by local broadcasts: onCreate registers
 * SiriusXmIntentReceiver, built with this activity, for a fixed list of actions, and LoginTask and
 * PauseTimeUpdateTask post their results through the same LocalBroadcastManager. Launch extras are
 * read in onCreate, onNewIntent and onResumeFragments, and each one-shot flag is set back to false
 * once acted on, so a later resume does not repeat it. The progress dialog and the one-second
 * pause timer are torn down in onDestroy and rebuilt after recreation from flags saved in
 * onSaveInstanceState.
 */
package com.solrovia.playfi.siriusxm;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.TuneInContentType;
import com.solrovia.playfi.preset.ui.SavePresetDialogFragment;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.siriusxm.PlaybackReason;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmErrorHandler;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmStatus;
import com.solrovia.playfi.siriusxm.dialogs.SiriusXmFavoriteDialog;
import com.solrovia.playfi.siriusxm.dialogs.SiriusXmMainMenuFragment;
import com.solrovia.playfi.siriusxm.aod.AbsChannelsFragment;
import com.solrovia.playfi.siriusxm.aod.FilterPopupFragment;
import com.solrovia.playfi.siriusxm.preset.channels.SiriusXmCategoriesFragment;
import com.solrovia.playfi.siriusxm.preset.channels.SiriusXmChannelsListFragment;
import com.solrovia.playfi.siriusxm.favorites.FavoritesFragment;
import com.solrovia.playfi.siriusxm.favorites.FavoritesMainFragment;
import com.solrovia.playfi.siriusxm.featured.CategoryShowsFragment;
import com.solrovia.playfi.siriusxm.featured.FeaturedShowsFragment;
import com.solrovia.playfi.siriusxm.featured.ShowContentsFragment;
import com.solrovia.playfi.siriusxm.featured.ShowsAndOnDemandFragment;
import com.solrovia.playfi.siriusxm.featured.ShowsByCategoryFragment;
import com.solrovia.playfi.siriusxm.featured.ShowsByChannelFragment;
import com.solrovia.playfi.siriusxm.featured.ShowsByGenreFragment;
import com.solrovia.playfi.siriusxm.login.SignUpFragment;
import com.solrovia.playfi.siriusxm.login.SiriusXmLoadingFragment;
import com.solrovia.playfi.siriusxm.login.SiriusXmLoginFragment;
import com.solrovia.playfi.siriusxm.nowplaying.EpisodeFragment;
import com.solrovia.playfi.siriusxm.nowplaying.LiveChannelFragment;
import com.solrovia.playfi.siriusxm.nowplaying.NowPlayingLoadingFragment;
import com.solrovia.playfi.siriusxm.settings.SiriusXmSettingsFragment;
import com.solrovia.playfi.siriusxm.viewmodel.BrowseViewModel;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;
import com.solrovia.playfi.widget.SelectableItem;
import com.solrovia.playfi.widget.Toggleable;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

/**
 * Hosts the SiriusXM login, browsing and now playing fragments.
 */
public class SiriusXmActivity extends PlayFiAppCompatActivityWithMasterVolume {

    private static final String LOGTAG = "SiriusXmActivity";

    /**
     * True between onResume and onPause; package-private, so other classes in the package can read
     * it.
     */
    boolean resumed;
    private RuntimePermissionsHelper permissionHelper;
    SiriusXmManager siriusXmManager;
    private ProgressDialog progressDialog;
    /**
     * Non-null only while a pause-time timer is scheduled; schedulePauseTimeUpdateTimer2 uses that
     * to avoid starting a second timer, and onSaveInstanceState and onDestroy cancel it and set it
     * back to null.
     */
    Timer pauseTimer;
    private androidx.fragment.app.FragmentManager fragmentManager;
    private AppSession serviceSourceManager;
    /**
     * Shared by this activity, its receiver registration and the two inner tasks, so every
     * broadcast in this class goes through the application-wide local manager.
     */
    LocalBroadcastManager localBroadcastManager17;
    /**
     * Kept so onDestroy can unregister the same receiver instance that onCreate registered.
     */
    private BroadcastReceiver broadcastReceiver;

    /**
     * Timer task to update the elapsed time text in buffer progress bar.
     */
    private static class PauseTimeUpdateTask extends TimerTask {
        private LocalBroadcastManager localBroadcastManager;
        private SiriusXmPlaybackManager siriusXmHelper;

        /**
         * Takes the manager from the activity because a static nested task holds no reference to
         * the activity itself.
         */
        PauseTimeUpdateTask(final LocalBroadcastManager localBroadcastManager){
            this.localBroadcastManager = localBroadcastManager;
            this.siriusXmHelper = SiriusXmPlaybackManager.getInstance();
        }

        /**
         * Shows or dismisses the buffer almost full dialog depending on the pause time,
         * then sends an intent to update the elapsed time.
         */
        @Override
        public void run() {
            // Reads the live offset from the singleton manager on every tick. For example, with an
            // offset of 17500 the dialog branch runs, and it shows the dialog only if the flag is
            // not already set; with 18500 the dismiss branch runs instead.
            if(SiriusXmManager.getInstance().getLiveOffset() > 17100){
                if(SiriusXmManager.getInstance().getLiveOffset() > 18000) {
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.siriusxm.dismiss_generic_dialog");
                    localBroadcastManager.sendBroadcast(intent);
                    // Clearing the flag lets the almost-full dialog be shown again the next time
                    // the offset falls between the two thresholds; dropping back to or below 17100
                    // leaves the flag unchanged.
                    siriusXmHelper.setActive(false);
                } else {
                    // The active flag on the playback manager makes the dialog broadcast fire once
                    // per crossing instead of once per second.
                    if(!siriusXmHelper.isActive()) {
                        siriusXmHelper.setActive(true);
                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.siriusxm.generic_dialog_fragment");
                        // The dialog type travels as an enum ordinal, which matches the
                        // "GenericDialogFragment:" plus ordinal tag scheme used by
                        // dismissGenericDialogs.
                        intent.putExtra("com.solrovia.playfi.siriusxm.dialog_type", SiriusXmFavoriteDialog.FavoriteDialogType.BUFFER_ALMOST_FULL.ordinal());
                        localBroadcastManager.sendBroadcast(intent);
                    }
                }
            }

            // Sent on every tick whatever the offset, so the elapsed-time display keeps advancing
            // even while a dialog is up.
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.siriusxm.now_playing_channel_update_elapsed_time");
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return BrowseViewModel.class;
    }

    @Override
    protected void onResumeFragments() {
        // Runs after the fragments are resumed, so the back stack and any committed fragments can
        // be looked up safely here.
        super.onResumeFragments();

        Intent intent = getIntent();

        if(intent.getBooleanExtra("SiriusXmLaunchedGeneralErrorDialogExternally",
                false)){

            // The cast assumes the exception extra is present whenever the externally-launched
            // error flag is true.
            final SiriusXMException exception = (SiriusXMException)intent.getSerializableExtra(
                                                                    "com.solrovia.playfi.sdk.siriusxm.exception");

            // Resets the one-shot flag on the stored intent so the next resume does not show the
            // error again.
            intent.putExtra("SiriusXmLaunchedGeneralErrorDialogExternally",
                    false);

            // Clears the error held by the shared error handler before the dialog for it is shown.
            SiriusXmErrorHandler.getInstance().clearError();

            switch(exception.getErrorEnum()){

                case PLAYFI_SIRIUSXM_BYPASS_MODE:
                {
                    // With a non-empty back stack, bypass mode either returns early or breaks to
                    // the generic error dialog without a toast.
                    final int backStackEntryCount = fragmentManager.getBackStackEntryCount();

                    if (backStackEntryCount > 0) {
                        final String topFragmentTag = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();

                        // Nothing more is done unless bypass, pause, an episode or one of these screens is active.
                        if (!TuneInContentType.isPlaying(serviceSourceManager.getCurrentZone())
                                && !TuneInContentType.isPaused(serviceSourceManager.getCurrentZone())
                                && TuneInContentType.getSourceType(serviceSourceManager.getCurrentZone())
                                    != MediaSourceType.SIRIUSXM_EPISODE
                                && !topFragmentTag.equals("FavoritesMainFragment")
                                && !topFragmentTag.equals("RecommendedForYouFragment")) {
                            return;
                        }
                        // Reaching this break skips the toast, and the error dialog below is still
                        // shown.
                        break;
                    }
                }
                // With an empty back stack the bypass toast is shown.

                case BYPASS_MODE_CHANNEL:
                {
                    // Shared by both bypass cases: the explicit channel case, and the bypass-mode
                    // case when the back stack is empty.
                    final String messageToShow = getResources().getString(R.string.Server_In_Bypass_Mode);
                    Toast.makeText(getApplicationContext(),
                            messageToShow,
                            Toast.LENGTH_SHORT).show();
                }
                break;

                case SERVER_ERROR:
                {
                    // Looks the channel screen up by its tag, so this does nothing unless a
                    // LiveChannelFragment is currently in the manager.
                    final Fragment top = fragmentManager.findFragmentByTag("NowPlayingChannelsFragment");

                    if(top instanceof LiveChannelFragment) {
                        ((LiveChannelFragment)top).isProgressHidden();
                    }
                }
                break;

                default:{

                }

            }

            // Reached by every error enum except the early return in the bypass branch.
            showGenericErrorDialog(exception.getErrorEnum());
        }

        // Both launch flags are read before either is cleared; if both are true, only the
        // now-playing resume runs and the login flag stays set for a later resume.
        final boolean launchedExternally = intent.getBooleanExtra( "com.solrovia.playfi.extra.launched_externally",
                false);
        final boolean loginLaunchedExternally = intent.getBooleanExtra( "com.solrovia.playfi.extra.login.launched_externally",
                false);

        if( launchedExternally ) {
            // Brings the screen that matches the current zone's source type to the top, and the
            // flag is cleared straight after so a later resume does not push it again.
            resumeNowPlayingFragment();
            intent.putExtra( "com.solrovia.playfi.extra.launched_externally", false );
        } else if (loginLaunchedExternally){
            // Passes the whole extras bundle on, so sign-in data such as the username reaches the
            // login fragment.
            handleLoginLaunch(intent.getExtras());
            intent.putExtra( "com.solrovia.playfi.extra.login.launched_externally", false );
        }

        // Independent of the two launch flags above, so it can act on the same resume as either of
        // them.
        if (intent.getBooleanExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", false)) {
            showNowPlayingFragments();
            intent.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", false);
        }
    }

    @Override
    protected String getServiceRootKey(){
        return AppSession.getInstance().getActivityClassName(AppSession.MusicService.SIRIUSXM);
    }

    /**
     * Exposed so fragments and callbacks can run permission checks through the helper that
     * onCreate built.
     */
    public RuntimePermissionsHelper getPermissionHelper() {
        return permissionHelper;
    }

    @Override
    protected void handleConnectionLost() {
        // Lets the base class react first, then asks the now-playing screen to close through a
        // broadcast.
        super.handleConnectionLost();

        // The manager is set in onCreate, so this guard covers a connection loss reported before
        // that point.
        if (localBroadcastManager17 != null) {
            final Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.siriusxm.pop_now_playing_fragment");
            localBroadcastManager17.sendBroadcast(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // With one entry or none, the base class handles back, so the last screen is never popped
        // here and the default behaviour applies instead.
        final int backStackEntryCount = fragmentManager.getBackStackEntryCount();

        if (backStackEntryCount > 1) {
            final String topFragmentTag = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
            // Entry names equal fragment tags because replaceFragment adds each transaction to the
            // back stack under its tag.
            final Fragment top = fragmentManager.findFragmentByTag(topFragmentTag);
            boolean backActionValidated;

            if (top != null) {
                if (top instanceof Toggleable) {
                    // A fragment that closes an open panel instead swallows the press: nothing is
                    // popped and the default back handling does not run.
                    backActionValidated = ((Toggleable) top).isToggled();
                } else {
                    backActionValidated = true;
                }
                if (backActionValidated) {
                    // Stops the channel list's metadata refresh before the screen leaves, so the
                    // refresh does not keep running for a fragment that is going away.
                    if (top instanceof AbsChannelsFragment) {
                        final AbsChannelsFragment fragment = (AbsChannelsFragment) top;
                        fragment.stopMetadataRefresh();
                    }

                    if (topFragmentTag.equals("FavoritesMainFragment")) {
                        // The cast is sound because this tag is only ever given to a
                        // FavoritesMainFragment by showFavorites.
                        final FavoritesMainFragment favoritesFragment = (FavoritesMainFragment) fragmentManager.findFragmentByTag(topFragmentTag);
                        // The fragment handles the back action itself when this returns true.
                        if (favoritesFragment.validateConfiguration()) {
                            return;
                        }
                    }

                    // These screens go through goToMainMenu rather than the plain back-stack call
                    // used for other screens.
                    if (topFragmentTag.equals("LoadingProgressFragment")
                            || topFragmentTag.equals("LoginFragment")
                            || topFragmentTag.equals("MainMenuFragment")) {
                        // goToMainMenu is inherited; these three tags mark the login and loading
                        // path and the main menu itself, so back from them leaves the service's
                        // menus rather than stepping back one screen.
                        goToMainMenu();
                    } else if (top instanceof FilterPopupFragment) {
                        final FilterPopupFragment filterPopup = (FilterPopupFragment) top;
                        // The popup gets first claim on back: the fragment is popped only when
                        // dismissFilterPopup returns false.
                        if (!filterPopup.dismissFilterPopup()) {
                            // popBackStackImmediate runs the pop now, so the new top is in place
                            // before this method returns.
                            fragmentManager.popBackStackImmediate();
                        }
                    } else {
                        fragmentManager.popBackStackImmediate();
                    }

                }
            } else
                super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must supply R.id.fragment_container, because replaceFragment places every
        // screen there.
        setContentView(R.layout.generic_activity);

        setupToolbar();

        // Both are process-wide singletons, so the state read here is shared with the SDK and with
        // every other screen.
        siriusXmManager = SiriusXmManager.getInstance();
        serviceSourceManager = AppSession.getInstance();

        localBroadcastManager17 = LocalBroadcastManager.getInstance(getApplicationContext());
        fragmentManager = getSupportFragmentManager();

        ((BrowseViewModel)viewModel).intents = new ArrayList<>();
        // Intent Broadcast Filter Added. Any new Action added to intent filter must be handled in intentReceiver
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.siriusxm.login_progress");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.login_fragment");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.sign_up_fragment");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.login_fail");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.login_success");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.log_out");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.main_menu_fragment");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.channels_category_fragment");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.channels_list_fragment");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.my_stations_fragment");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.live_radio_fragment");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.settings_fragment");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.recommended_shows_channels_fragment");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.shows_by_channel_fragment");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.shows_by_category_fragment");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.shows_by_genre_fragment");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.category_shows_fragment");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.show_contents_fragment");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.generic_dialog_fragment");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.generic_error_dialog_fragment");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.dismiss_progress_dialog");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.navigate_back_to_main_menu");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.dismiss_generic_dialog");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.on_content_unavailable");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.bypass_mode");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.permissions_granted");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.now_playing_loading_fragment");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.skip_limit_dialog_fragment");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.now_playing_custom_radio_fragment");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.now_playing_episode_fragment");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.now_playing_channel_fragment");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.now_playing_failure");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.handle_bypass_mode_intent_action");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.pop_now_playing_channel_fragment");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.pop_now_playing_on_error");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.pop_now_playing_fragment");
        intentFilter.addAction("com.solrovia.playfi.sdk.siriusxm.playback_started");
        intentFilter.addAction("com.solrovia.playfi.sdk.siriusxm.playback_paused");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.show_saved_preset_dialog");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.on_load_failure");
        intentFilter.addAction("com.solrovia.playfi.siriusxm.show_progress_dialog");

        // The receiver is built with this activity so it can call the show, pop and dialog methods
        // below; it must handle every action added to the filter above.
        broadcastReceiver = new SiriusXmIntentReceiver(this);

        // Registered before the permission check, so broadcasts are received even when the login
        // flow below does not start yet.
        localBroadcastManager17.registerReceiver(broadcastReceiver, intentFilter);

        final SiriusXmPermissionCallback callback = new SiriusXmPermissionCallback(this);
        // Gates the login flow on CALL_PHONE; the callback also receives this activity, so a later
        // grant can resume the flow.
        permissionHelper = new RuntimePermissionsHelper(this,
                Manifest.permission.CALL_PHONE,
                callback,
                false,
                "com.solrovia.playfi.siriusxm.SiriusXmActivity");

        final Intent intent = getIntent();
        // Both extras may be absent; the nulls are passed straight to setZones and logged.
        final DeviceGroup primaryDevice = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
        final ArrayList<DeviceGroup> deviceForPlaylist = (ArrayList<DeviceGroup>) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
        Logger.debug(LOGTAG, "onCreate - Remote Takeover - primaryDevice: " + primaryDevice + ", deviceList: " + deviceForPlaylist);
        SiriusXmManager.getInstance().setZones(primaryDevice, deviceForPlaylist);

        boolean loginLaunchedExternally = intent.getBooleanExtra("com.solrovia.playfi.extra.login.launched_externally", false);

        // Initialised with the primary device before the permission check, so the manager is set
        // up even if the method returns early below.
        siriusXmManager.initialize(getApplicationContext(), primaryDevice);

        // Restores the helper's saved state before checkPermission runs, so the check sees any
        // request already in progress.
        if (savedInstanceState != null )
            this.permissionHelper.restoreState(savedInstanceState);

        // Without the permission nothing further happens here; no login or main menu is shown
        // until it is granted.
        if( !permissionHelper.checkPermission( R.string.SiriusXm_Runtime_Permission_Call_Phone ) ) return;

        // Only a fresh start begins the flow; after recreation the fragment manager restores the
        // back stack, and starting again would push a second login or menu.
        if( savedInstanceState == null ) {
            InactivityTimeoutHelper.startCheckingForTimeout(getApplication());

            if(loginLaunchedExternally) {
                handleLoginLaunch(intent.getExtras());
            } else {
                startLoginFlow();
            }
        }
    }

    /**
     * Either updates a login screen already on top with the new sign-in data or pushes a new one
     * through showLogin.
     */
    private void handleLoginLaunch(final Bundle bundle) {
        final int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        boolean showLoginNeeded = true;

        if (backStackEntryCount > 0) {
            final String topFragmentTag = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();

            // Reuse the login fragment already on top instead of pushing a new one.
            if (topFragmentTag.equals("LoginFragment") && fragmentManager.findFragmentByTag(topFragmentTag) != null) {
                showLoginNeeded = false;
                final String username = bundle.getString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username");
                final SiriusXmLoginFragment loginFragment = (SiriusXmLoginFragment) fragmentManager.findFragmentByTag(topFragmentTag);
                // A blank username from the extras leaves whatever the login field already holds.
                if (StringUtils.isNotBlank(username)) {
                    loginFragment.setUsername(username);
                }
                // Replacing the arguments hands the rest of the sign-in data to the existing
                // fragment.
                loginFragment.setArguments(bundle);
            }
        }

        if (showLoginNeeded) {
            showLogin(bundle);
        }
    }

    /**
     * Does nothing with an empty back stack, so a fresh external launch that has no screens yet is
     * left to the normal login flow.
     */
    private void resumeNowPlayingFragment() {
        final int backStackEntryCount = fragmentManager.getBackStackEntryCount();

        if (backStackEntryCount > 0) {
            final String topFragmentTag = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
            // The zone's source type picks the screen: radio gives the channel screen, episode
            // gives the episode screen, and any other type leaves the stack alone.
            final MediaSourceType sourceType = TuneInContentType.getSourceType(serviceSourceManager.getCurrentZone());

            switch (sourceType) {
                case SIRIUSXM_RADIO:
                    if (!topFragmentTag.equals("NowPlayingChannelsFragment")) {
                        // Passes false because playback is already running; the screen is only
                        // being brought back, not started.
                        showNowPlayingChannels(false);
                    }
                    break;
                case SIRIUSXM_EPISODE:
                    if (!topFragmentTag.equals("NowPlayingEpisodeFragment")) {
                        showNowPlayingEpisode(false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registerReceiver call in onCreate; without it the local manager would keep
        // this destroyed activity reachable and keep delivering to it.
        localBroadcastManager17.unregisterReceiver(broadcastReceiver);

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Cancels the timer thread so it stops sending elapsed-time broadcasts after the activity
        // is gone.
        if (pauseTimer != null) {
            pauseTimer.cancel();
            pauseTimer = null;
        }
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);

        // Replacing the stored intent lets onResumeFragments, which reads getIntent, act on the
        // new extras.
        setIntent(newIntent);

        final DeviceGroup primaryDevice = (DeviceGroup) newIntent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
        final ArrayList<DeviceGroup> deviceList = (ArrayList<DeviceGroup>)newIntent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
        Logger.debug(LOGTAG, "onNewIntent - Remote Takeover - primaryDevice: " + primaryDevice + ", deviceList: " + deviceList);
        // Updates the zones on every new intent, even when both extras are absent and nulls are
        // passed.
        SiriusXmManager.getInstance().setZones(primaryDevice, deviceList);

        final boolean siriusXmLaunchedGeneralErrorDialogExternally = newIntent.getBooleanExtra("SiriusXmLaunchedGeneralErrorDialogExternally", false);
        final boolean launchedExternally = newIntent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally",
                                                                     false);

        // Only a plain re-launch runs the support check; error relaunches and external launches
        // are handled in onResumeFragments.
        if(!siriusXmLaunchedGeneralErrorDialogExternally && !launchedExternally){
            final SiriusXmManager siriusXmManager = SiriusXmManager.getInstance();
            DeviceGroup primaryPlayFiDevice = siriusXmManager.getPrimaryZone();
            if(primaryPlayFiDevice == null) {
                // Falls back to the controller's current zone when the manager has no primary zone
                // yet.
                primaryPlayFiDevice = controllerSdk.getZoneDevice(controllerSdk.getCurrentZone());
            }
            // A device that is not allowed records an unsupported-partner error on the handler;
            // otherwise the display for the current zone is refreshed.
            if(primaryPlayFiDevice != null && !siriusXmManager.isItemAllowed(primaryPlayFiDevice)) {
                SiriusXmErrorHandler.getInstance().setError(new SiriusXMException(SiriusXmStatus.UNSUPPORTED_PARTNER),
                        SiriusXmManager.getInstance().getZone());
            } else {
                this.siriusXmManager.sendDisplayUpdate(serviceSourceManager.getCurrentZone());
            }
        }

    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        Logger.debug(LOGTAG, "onRequestPermissionsResult() ");
        super.onRequestPermissionsResult(requestCode,
                permissions,
                grantResults);
        // Forwards the result to the helper so it can run the callback registered in onCreate.
        this.permissionHelper.onRequestPermissionsResult(requestCode,
                permissions,
                grantResults);
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        Logger.debug(LOGTAG, "onRestoreInstanceState() get called.");
        // The flag is written only when a dialog existed at save time, and it is false if that
        // dialog was not showing.
        if( savedInstanceState.getBoolean("com.solrovia.playfi.siriusxm.extra.progress_dialog_is_showing") )
            showProgressDialog();

        // The timer was cancelled in onSaveInstanceState, and it restarts here only if the zone is
        // still paused radio.
        if( savedInstanceState.getBoolean("com.solrovia.playfi.siriusxm.extra.is_timer_running") )
            schedulePauseTimeUpdateTimer2();

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {

        // Set after super so the flag turns true only once the base class has finished resuming.
        super.onResume();
        resumed = true;
        // Deliver the intents held in the view model, then clear them.
        for(Intent intent : ((BrowseViewModel)viewModel).intents){
            localBroadcastManager17.sendBroadcast(intent);
        }
        ((BrowseViewModel)viewModel).intents.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.debug(LOGTAG, "onSaveInstanceState() get called.");
        // Saves the permission helper's state first so onCreate can restore it before it checks
        // the permission again.
        this.permissionHelper.saveState(outState);

        if( progressDialog != null ) {
            outState.putBoolean( "com.solrovia.playfi.siriusxm.extra.progress_dialog_is_showing", progressDialog.isShowing() );
        }

        // Stop the pause timer and remember that it was running.
        if( pauseTimer != null ) {
            // A Timer cannot outlive the activity usefully, so it is stopped now and only the fact
            // that it was running is saved.
            outState.putBoolean( "com.solrovia.playfi.siriusxm.extra.is_timer_running", true );
            pauseTimer.cancel();
            pauseTimer = null;
        }

        super.onSaveInstanceState( outState );
    }

    @Override
    protected AppSession.MusicService getPlayingService(){
        return AppSession.MusicService.SIRIUSXM;
    }

    /**
     * Maps a file check error to a message string resource, and both too-short cases share one
     * message; for example, BIT_DEPTH_NOT_SUPPORTED gives File_Format_Error_Bit_Depth, and any
     * value not listed falls back to Server_Temporarily_Unavailable.
     */
    public static int getFileFormatErrorResId(final FileCheckError error) {

        int messageResource;

        switch (error) {

            case FILE_SIZE_TOO_SMALL:
            case AUDIO_DURATION_TOO_SHORT: {
                messageResource = R.string.File_Format_Error_Too_Short;
                break;
            }

            case SAMPLE_RATE_NOT_SUPPORTED: {
                messageResource = R.string.File_Format_Error_Sample_Rate;
                break;
            }

            case BIT_DEPTH_NOT_SUPPORTED: {
                messageResource = R.string.File_Format_Error_Bit_Depth;
                break;
            }

            case NUMBER_OF_CHANNELS_NOT_SUPPORTED: {
                messageResource = R.string.File_Format_Error_Channels;
                break;
            }

            case UNKNOWN_FILE_FORMAT: {
                messageResource = R.string.File_Format_Error_Unknown;
                break;
            }

            case UNSUPPORTED_FILE_FORMAT: {
                messageResource =  R.string.File_Format_Error_Unsupported;
                break;
            }

            case COULD_NOT_CONNECT_TO_STREAMING_SERVER: {
                messageResource =  R.string.File_Format_Error_Server_Issue;
                break;
            }

            default: {
                messageResource = R.string.Server_Temporarily_Unavailable;
                break;
            }

        }

        return messageResource;
    }

    final void showContentUnavailableToast(){
        // Uses the application context and a long duration, so the toast stays on screen even if
        // the activity changes.
        Toast toast = Toast
                .makeText(getApplicationContext(),
                        R.string.Content_Unavailable,
                        Toast.LENGTH_LONG);

        // show the toast near the top of the screen
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP,
                0,
                120);

        toast.show();
    }

    final void showProgressDialog() {
        // Dismisses any earlier dialog first, so at most one progress dialog is held and later
        // dismissed.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(SiriusXmActivity.this);
        String message = this.getString(R.string.Please_Wait);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so only dismissProgressDialog, onDestroy or a repeat call to this method
        // removes it; key presses go to SiriusXmDialogKeyListener.
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new SiriusXmDialogKeyListener (this));
        progressDialog.show();
    }

    final void switchToLivePlayback() {
        Logger.verbose(LOGTAG, "!!!!!!!!==== Buffer Runs Out... Switching to LIVE playback ");
        final Bundle bundle = new Bundle();
        // The live-playback flag in the bundle tells the playback manager to restart the channel
        // live, with SWITCH_PLAYBACK as the reason.
        bundle.putBoolean("com.solrovia.playfi.siriusxm.is_live_channel_playback", true);
        SiriusXmPlaybackManager.getInstance().startPlayback(localBroadcastManager17, bundle, PlaybackReason.SWITCH_PLAYBACK);
    }

    final void restoreTopFragment(){
        final int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        if (backStackEntryCount > 0) {
            final String topFragmentTag = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
            int choice;

            // Maps the top tag to a choice number, then acts on it; for example,
            // "FavoritesMainFragment" gives 2, which clears the stack and shows the main menu, and
            // any other tag gives -1, which does nothing.
            switch (topFragmentTag) {
                case "RecommendedForYouFragment":
                    choice = 3;
                    break;
                case "NowPlayingLoadingFragment":
                    choice = 1;
                    break;
                case "NowPlayingEpisodeFragment":
                    choice = 0;
                    break;
                case "FavoritesMainFragment":
                    choice = 2;
                    break;
                default:
                    choice = -1;
                    break;
            }

            switch (choice) {
                case 0: {
                    // For an episode on top, this tries to pop the now-playing screens so the
                    // screen below is shown.
                    showNowPlayingFragments();
                    break;
                }
                case 1: {
                    popFragmentIfNamed("NowPlayingLoadingFragment");
                    break;
                }
                case 2: {
                    popAllFragments();
                    showMainMenu();
                    break;
                }
                case 3: {
                    popFragmentIfNamed("RecommendedForYouFragment");
                    break;
                }
                default:{
                    break;
                }
            }
        }
    }

    final void dismissProgressDialog(){
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    final void dismissGenericDialogs(){
        // Walks every dialog type, because each may be showing under its own
        // "GenericDialogFragment:" plus ordinal tag.
        for (final SiriusXmFavoriteDialog.FavoriteDialogType dialogType : SiriusXmFavoriteDialog.FavoriteDialogType.values()) {
            final String dialogTag = "GenericDialogFragment:" + dialogType.ordinal();
            final SiriusXmFavoriteDialog genericDialog = (SiriusXmFavoriteDialog) fragmentManager.findFragmentByTag(dialogTag);
            if (genericDialog != null) {
                genericDialog.dismiss();
            }
        }
    }

    final void exitActivity(){
        // Pops the whole stack, hands off to the inherited main-menu navigation, then finishes;
        // popAllAndFinish does the same three steps.
        popAllFragments();
        goToMainMenu();
        finish();
    }

    final void showChannelsCategory(){
        final Fragment fragment = new SiriusXmCategoriesFragment();
        replaceFragment(fragment, "ChannelsCategoryFragment");
    }

    final void showFavorites(){
        final Fragment fragment = new FavoritesMainFragment();
        replaceFragment(fragment, "FavoritesMainFragment");
    }

    final void showNowPlayingLoading(){
        final Fragment fragment = new NowPlayingLoadingFragment();
        replaceFragment(fragment, "NowPlayingLoadingFragment");
        // The now-playing footer is hidden while the loading screen covers the player.
        hideNowPlayingFooter();
    }

    final void showRecommendedForYou(){
        final Fragment fragment = new FeaturedShowsFragment();
        replaceFragment(fragment, "RecommendedForYouFragment");
    }

    final void showSettings(){
        final Fragment fragment = new SiriusXmSettingsFragment();
        replaceFragment(fragment, "SettingsFragment");
    }

    final void showShowsByCategory(){
        final Fragment fragment = new ShowsByCategoryFragment();
        replaceFragment(fragment, "ShowsByCategoryFragment");
    }

    final void showShowsByChannel(){
        final Fragment fragment = new ShowsByChannelFragment();
        replaceFragment(fragment, "ShowsByChanelFragment");
    }

    final void showShowsByGenre(){
        final Fragment fragment = new ShowsByGenreFragment();
        replaceFragment(fragment, "ShowsByGenreFragment");
    }

    final void showShowsAndOnDemand(){
        final Fragment fragment = new ShowsAndOnDemandFragment();
        replaceFragment(fragment, "ShowsAndOnDemandFragment");
    }

    final void showSignUp(){
        final Fragment fragment = new SignUpFragment();
        replaceFragment(fragment, "SignUpFragment");
    }

    final void showLoadingProgress(){
        final Fragment fragment = new SiriusXmLoadingFragment();
        replaceFragment(fragment, "LoadingProgressFragment");
    }

    final void runLoginTask(){
        // A new task is created each time, since an AsyncTask instance can run only once.
        final LoginTask loginTask = new LoginTask(localBroadcastManager17, siriusXmManager);
        loginTask.execute();
    }

    final void showNowPlayingFragments(){
        // Each call pops only if its tag is the current top; popBackStack only queues the pop, so
        // a later call in the same run still sees the old top and does not match it.
        popFragmentIfNamed("NowPlayingEpisodeFragment");
        popFragmentIfNamed("NowPlayingChannelsFragment");
        popFragmentIfNamed("NowPlayingLoadingFragment");
    }

    /**
     * Starts the timer that updates the pause time of a paused live channel.
     */
    final void schedulePauseTimeUpdateTimer2() {
        // All three conditions must hold: a radio source, a paused zone and no timer already
        // running; otherwise the call does nothing.
        if(TuneInContentType.getSourceType(serviceSourceManager.getCurrentZone()) == MediaSourceType.SIRIUSXM_RADIO) {
            if(TuneInContentType.isPaused(serviceSourceManager.getCurrentZone())) {
                if( pauseTimer == null ){
                    Logger.debug(LOGTAG, "schedulePauseTimeUpdateTimer()");
                    pauseTimer = new Timer();
                    // The first tick runs at once, with a 1000 millisecond period, on the Timer's
                    // own thread rather than the main thread.
                    pauseTimer.scheduleAtFixedRate(new PauseTimeUpdateTask(localBroadcastManager17),
                            0L,
                            1000L);
                }
            }
        }
    }

    final void startLoginFlow(){
        // The manager's login state picks the first screen: the main menu when logged in,
        // otherwise a login screen with no arguments.
        if (siriusXmManager.isLoggedIn()) {
            Logger.debug(LOGTAG, "Already logged in starting Main Menu. ");
            showMainMenu();
        } else {
            Logger.debug(LOGTAG, "user needs to Login. ");
            showLoginFragment();
        }
    }

    private void showLoginFragment() {
        showLogin(null);
    }

    final void showMainMenu(){
        // pop LoadingFragment
        popFragmentIfNamed("LoadingProgressFragment");

        Fragment fragment = new SiriusXmMainMenuFragment();
        replaceFragment(fragment, "MainMenuFragment");
    }

    private void popAllFragments() {
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        // Queues one pop per entry counted at the start; the pops run later, when the fragment
        // manager processes its pending transactions.
        for (int i = 0; i < backStackEntryCount; i++) {
            fragmentManager.popBackStack();
        }
    }

    private void popAllAndFinish() {
        popAllFragments();
        goToMainMenu();
        finish();
    }

    public void handleLoginFailure(Bundle errorData){

        // pop LoadingFragment
        popFragmentIfNamed("LoadingProgressFragment");

        // Runs the queued pop at once so the login fragment lookup below sees the stack after the
        // loading screen has gone.
        fragmentManager.executePendingTransactions();

        SiriusXmLoginFragment loginFragment = (SiriusXmLoginFragment)this.fragmentManager.findFragmentByTag("LoginFragment");
        if ( loginFragment != null) {
            // A toast is shown only for a visible login screen that got an exception extra, and
            // only when the login fragment turns that exception into a non-blank message.
            if (loginFragment.isVisible() && errorData != null && errorData.getSerializable("com.solrovia.playfi.siriusxm.extra.exception") != null) {
                String errorMessage = loginFragment.resolveErrorMessage((SiriusXMException) errorData.getSerializable("com.solrovia.playfi.siriusxm.extra.exception"));

                if (StringUtils.isNotBlank(errorMessage)) {
                    Toast.makeText(this.getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public void handleLoginSuccess(Bundle bundle) {

        // A null bundle means a normal login; a non-null bundle carries a sign-in request whose
        // result is sent back as a broadcast before the activity closes.
        if(bundle == null) {
            Logger.debug(LOGTAG, "onLoginSuccess() called  LOADING fragment popped off");

            // An error recorded during login is shown as a dialog; an exception with no enum is
            // shown as bypass mode.
            if (SiriusXmManager.getInstance().hasError()) {

                SiriusXMException exception = SiriusXmManager.getInstance().getError();

                if (exception.getErrorEnum() != null) {
                     showGenericErrorDialog(exception.getErrorEnum());
                } else {
                     showGenericErrorDialog(SiriusXmStatus.PLAYFI_SIRIUSXM_BYPASS_MODE);
                }
            }

            // pop LoadingFragment
            popFragmentIfNamed("LoadingProgressFragment");

            // pop LoginFragment
            popFragmentIfNamed("LoginFragment");

            popFragmentIfNamed("LoadingProgressFragment");

            // Shows the main menu
            showMainMenu();
        } else {
            Intent intent = new Intent();
            // Copies the username back to whoever listens for the sign-in result, and marks the
            // result as successful.
            intent.putExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username",
                    bundle.getString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username"));
            intent.putExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_result", true);
            intent.setAction("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_action");

            localBroadcastManager17.sendBroadcast(intent);
            // After reporting the result the activity is closed, since it was opened only to sign
            // in.
            popAllAndFinish();
        }
    }

    final void handleLoadFailure(final Intent intent){

        // A toast is shown only when the exception extra is present; its own non-blank message
        // replaces the default load-failure text.
        if(intent != null && intent.hasExtra("com.solrovia.playfi.siriusxm.extra.exception")){

            final String defaultMessage = getString(R.string.Load_Failure);

            String message = defaultMessage;

            final SiriusXMException exception = (SiriusXMException)intent.getSerializableExtra("com.solrovia.playfi.siriusxm.extra.exception");

            if(exception != null && exception.getErrorMessage() != null) {
                if (StringUtils.isNotBlank(exception.getErrorMessage().getMessage())){
                    message = exception.getErrorMessage().getMessage();
                }
            }

            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }

        int backStackEntryCount = fragmentManager.getBackStackEntryCount();

        // At least two entries are needed, so a failing first screen is never popped away to leave
        // an empty container.
        if (backStackEntryCount > 1) {
            String topFragmentTag = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
            Fragment top = fragmentManager.findFragmentByTag(topFragmentTag);

            // The featured and favorites lists stay in place after a failure, and any other screen
            // on top is popped at once.
            if (!(top instanceof FeaturedShowsFragment)
                    && !(top instanceof FavoritesFragment)) {
                fragmentManager.popBackStackImmediate();
            }
        }
    }

    final void showNowPlayingChannels(final boolean isNewPlaybackRequest) {
        // pop EpisodeFragment and LoadingFragment
        popFragmentIfNamed("NowPlayingEpisodeFragment");
        popFragmentIfNamed("NowPlayingLoadingFragment");

        // Tell the fragment whether this is a new playback request
        final Bundle bundle = new Bundle();
        // The flag tells the new fragment whether it should start a new playback or attach to one
        // already running.
        bundle.putBoolean("com.solrovia.playfi.siriusxm.extra.is_new_playback_request", isNewPlaybackRequest);

        final Fragment fragment = new LiveChannelFragment();
        fragment.setArguments(bundle);
        replaceFragment(fragment, "NowPlayingChannelsFragment");
    }

    public void showNowPlayingEpisode(final boolean isNewPlaybackRequest) {
        // pop ChannelFragment and LoadingFragment
        popFragmentIfNamed("NowPlayingChannelsFragment");
        popFragmentIfNamed("NowPlayingLoadingFragment");

        // Closes every open generic dialog before the episode screen appears.
        dismissGenericDialogs();

        // Tell the fragment whether this is a new playback request
        final Bundle bundle = new Bundle();
        bundle.putBoolean("com.solrovia.playfi.siriusxm.extra.is_new_playback_request", isNewPlaybackRequest);

        final Fragment fragment = new EpisodeFragment();
        fragment.setArguments(bundle);
        replaceFragment(fragment, "NowPlayingEpisodeFragment");
    }

    public void showShowContents(final Bundle bundle){
        final Fragment fragment = new ShowContentsFragment();
        // An empty bundle is treated like null and leaves the fragment with no arguments.
        if(bundle != null && !bundle.isEmpty()){
            fragment.setArguments(bundle);
        }
        replaceFragment(fragment, "ShowContentsFragment");
    }

    final void showChannelsList(final Bundle bundle){
        final Fragment fragment = new SiriusXmChannelsListFragment();
        fragment.setArguments(bundle);
        replaceFragment(fragment, "ChannelsListFragment");
    }

    /**
     * Pops only when the top entry's name equals the tag, and returns whether a pop was queued;
     * entries further down are never touched.
     */
    final boolean popFragmentIfNamed(final String tag) {
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();

        // The count and the top entry reflect only transactions already executed, not pops or
        // commits that are still queued.
        if (backStackEntryCount >= 1 && fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName().equals(tag)) {
            fragmentManager.popBackStack();
            return true;
        }

        return false;
    }

    public void showLogin(final Bundle dataBundle) {
        // With a null name, flag value 1 (POP_BACK_STACK_INCLUSIVE) pops every entry, so the login
        // screen becomes the only screen.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null,
                    1);
        }
        final Fragment fragment = new SiriusXmLoginFragment();
        // A null bundle is allowed and gives the login fragment no arguments.
        fragment.setArguments(dataBundle);
        replaceFragment(fragment, "LoginFragment");
    }

    final void showSavePresetDialog(final MediaSourceType sourceType, final String urlToDisplay, final int placeholderImageId,
                                    final String titleText, final String secondaryText) {

        final SavePresetDialogFragment savePresetDialog = new SavePresetDialogFragment();

        // Gather data for Dialog
        Bundle dialogData = new Bundle();
        // The keys here are the ones SavePresetDialogFragment reads; the source type is stored as
        // a Serializable enum.
        dialogData.putSerializable("audio_content_source_enum", sourceType);
        dialogData.putString("album_art_url_string", urlToDisplay);
        dialogData.putInt("service_icon_drawable_res", placeholderImageId);
        dialogData.putString("title_text_string", titleText);
        dialogData.putString("sub_text_string", secondaryText);

        savePresetDialog.setArguments(dialogData);

        savePresetDialog.show(fragmentManager,
                "siriusxm.SavePresetDialogFragment");
    }

    final void showCategoryShows(final Bundle categoryInfoBundle){
        final Fragment fragment = new CategoryShowsFragment();
        // A null bundle leaves the fragment without arguments instead of setting them to null.
        if(categoryInfoBundle != null) {
            fragment.setArguments(categoryInfoBundle);
        }
        replaceFragment(fragment, "CategoryShowsFragment");
    }

    final void showNowPlayingFailure(final int errorCodeResId, final SiriusXMException exception) {

        Logger.debug(LOGTAG, "BYPASS : Inside nowPlayingFailure : Exception is : " + exception + " : ErrorCode is : " +
                errorCodeResId);

        // pop LoadingFragment
        popFragmentIfNamed("NowPlayingLoadingFragment");

        final int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        String topFragmentTag = null;

        // The top tag is kept only when the stack has two or more entries; otherwise it stays null
        // and no footer is shown for a paused zone.
        if (backStackEntryCount > 1) {
            topFragmentTag = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
        }

        // A playing zone always gets the footer; a paused one gets it only when the top screen is
        // not a now-playing screen.
        if (TuneInContentType.isPlaying(serviceSourceManager.getCurrentZone())) {
            showNowPlayingFooter();
        } else if (TuneInContentType.isPaused(serviceSourceManager.getCurrentZone())) {
            if (topFragmentTag != null && !(topFragmentTag.equals("NowPlayingChannelsFragment") ||
                    topFragmentTag.equals("NowPlayingEpisodeFragment"))) {
                showNowPlayingFooter();
            }
        }

        String message = null;

        // The exception takes priority over the resource id. For example,
        // PLAYFI_SIRIUSXM_UNAVAILABLE_AOD shows the bypass text, and a null exception shows
        // getString(errorCodeResId).
        if(exception != null && exception.getErrorEnum() != null){

            final SiriusXmStatus errorEnum = exception.getErrorEnum();
            if(errorEnum == SiriusXmStatus.PLAYFI_SIRIUSXM_BYPASS_MODE || errorEnum == SiriusXmStatus.PLAYFI_SIRIUSXM_UNAVAILABLE_AOD){
                message = getResources().getString(R.string.Server_In_Bypass_Mode);
            } else if(errorEnum == SiriusXmStatus.PLAYFI_SIRIUSXM_CONTENT_UNAVAILABLE){
                message = getString(R.string.Content_Unavailable_Message);
            }
            else if(exception.getErrorMessage() != null){
                message = exception.getErrorMessage().getMessage();
            }
        } else {
            message = getString(errorCodeResId);
        }

        // An enum with no matching branch and no error message leaves the message null, so nothing
        // is shown.
        if (StringUtils.isNotBlank(message)) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }


    public void showGenericErrorDialog(final SiriusXmStatus error) {

        // A single fixed tag means a second error arriving while the dialog is up is dropped
        // rather than stacked.
        final Fragment fragment = fragmentManager.findFragmentByTag("GenericDialogFragment:90001");
        if (fragment == null) {
            final SiriusXmFavoriteDialog dialog = new SiriusXmFavoriteDialog();
            final Bundle bundle = new Bundle();
            bundle.putSerializable("com.solrovia.playfi.siriusxm.extra.error_code_enum",
                    error);
            dialog.setArguments(bundle);
            // Not cancelable, so the dialog stays until it is dismissed by its own controls or by
            // code.
            dialog.setCancelable(false);
            dialog.show(fragmentManager, "GenericDialogFragment:90001");
        }
    }

    final void showGenericDialog(final int dialogType, final Intent intent) {
        SiriusXmFavoriteDialog dialog = new SiriusXmFavoriteDialog();
        // All of the intent's extras become the dialog's arguments; the dialog type is used only
        // to build the tag.
        dialog.setArguments(intent.getExtras());
        dialog.show(fragmentManager, "GenericDialogFragment:" + dialogType);
    }

    private void replaceFragment(final Fragment fragment,
                                 final String fragmentTag) {
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        if (backStackEntryCount > 0) {
            String topFragmentTag = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
            // Uses the back-stack name as the tag, which holds because every push below uses the
            // same string for both.
            Fragment top = fragmentManager.findFragmentByTag(topFragmentTag);
            // Clear the search view of a selectable fragment before leaving it
            if(top instanceof SelectableItem && ((SelectableItem)top).isSelectable()) {
                View searchView = getSupportActionBar().getCustomView();
                if(searchView instanceof SearchView) {
                    searchView.clearFocus();
                }
                getSupportActionBar().setDisplayShowCustomEnabled(false);
            }

        }

        androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        TransitionUtils.applyFragmentTransition(fragmentTransaction, TransitionUtils.TransitionType
                .SLIDE_RIGHT, TransitionUtils.TransitionType.SLIDE_LEFT);
        fragmentTransaction.replace(R.id.fragment_container, fragment, fragmentTag);
        // The entry name equals the tag, which popFragmentIfNamed, onBackPressed and
        // restoreTopFragment depend on.
        fragmentTransaction.addToBackStack(fragmentTag);
        // Transition 0 is TRANSIT_NONE, so no standard transition is added to the slide animations
        // set above.
        fragmentTransaction.setTransition(0);
        // commit is asynchronous, so the new fragment and back-stack entry appear only after the
        // manager runs its pending work.
        fragmentTransaction.commit();
    }

    @Override
    protected boolean isServiceRootActivity() {
        return true;
    }

    /**
     * AsyncTask that resets the SiriusXM session and then shows the login fragment.
     */
    private static class LoginTask extends AsyncTask<Object, Void, Boolean> {

        private final LocalBroadcastManager localBroadcastManager;
        private final SiriusXmManager siriusXmManager;

        LoginTask(final LocalBroadcastManager localBroadcastManager, final SiriusXmManager siriusXmManager) {
            this.localBroadcastManager = localBroadcastManager;
            this.siriusXmManager = siriusXmManager;
        }

        @Override
        protected void onPostExecute(Boolean loginStatus) {

            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.siriusxm.dismiss_progress_dialog");
            localBroadcastManager.sendBroadcast(intent);

            // Show LoginFragment once the reset succeeded.
            if (loginStatus) {
                Intent showLoginIntent = new Intent();
                showLoginIntent.setAction("com.solrovia.playfi.siriusxm.login_fragment");
                localBroadcastManager.sendBroadcast(showLoginIntent);
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, so the progress dialog appears
            // before the reset starts.
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.siriusxm.show_progress_dialog");
            localBroadcastManager.sendBroadcast(intent);
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            try {
                // Any exception from the reset is printed and turned into false rather than
                // crashing the task.
                siriusXmManager.resetSession();
            } catch (Exception pException) {
                pException.printStackTrace();
                return false;
            }

            return true;
        }
    }

}
