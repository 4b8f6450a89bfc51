/*
 * Hosts the Deezer login, browsing and now playing screens in a single fragment container, and
 * moves between them in response to launch intents, local broadcasts and direct calls from the
 * package-private methods. Every screen change goes through replaceFragment, which uses the same
 * string as both the fragment tag and the back stack entry name, so back handling and the now
 * playing helpers decide what to pop by reading the top entry's name. A DeezerActivityReceiver
 * built with this activity is registered for the listed local actions in onCreate and unregistered
 * in onDestroy. Intents queued in the view model's pendingIntents list are re-broadcast each time
 * the activity resumes. Logout runs in LogoutTask behind a spinner dialog whose visibility is
 * saved across recreation.
 */
package com.solrovia.playfi.deezer.ui;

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
import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.BrandDefaults;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.TuneInContentType;
import com.solrovia.playfi.deezer.results.DeezerResultsViewModel;
import com.solrovia.playfi.deezer.ui.account.LoginFragment;
import com.solrovia.playfi.deezer.ui.account.SignInLoadingFragment;
import com.solrovia.playfi.deezer.ui.favoritealbums.FavoriteAlbumsFragment;
import com.solrovia.playfi.deezer.ui.artist.ArtistAlbumsFragment;
import com.solrovia.playfi.deezer.ui.artist.ArtistContentFragment;
import com.solrovia.playfi.deezer.ui.artist.SimilarArtistFragment;
import com.solrovia.playfi.deezer.ui.charts.ChartsTabFragment;
import com.solrovia.playfi.deezer.ui.explore.ExploreTabFragment;
import com.solrovia.playfi.deezer.ui.mymp3.MyMp3Fragment;
import com.solrovia.playfi.deezer.ui.nowplaying.NowPlayingLoadingFragment;
import com.solrovia.playfi.deezer.ui.nowplaying.NowPlayingQueueFragment;
import com.solrovia.playfi.deezer.ui.nowplaying.RadioNowPlayingFragment;
import com.solrovia.playfi.deezer.ui.nowplaying.TrackNowPlayingFragment;
import com.solrovia.playfi.deezer.ui.playlists.PlaylistContentsFragment;
import com.solrovia.playfi.deezer.ui.favorites2.RadioContentsFragment;
import com.solrovia.playfi.deezer.ui.favorites2.FavoriteChannelsFragment;
import com.solrovia.playfi.deezer.ui.favorites2.RadioChannelsFragment;
import com.solrovia.playfi.deezer.ui.search.SearchFragment2;
import com.solrovia.playfi.deezer.ui.settings.DeezerSettingsFragment;
import com.solrovia.playfi.preset.ui.SavePresetDialogFragment;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.deezer.DeezerError;
import com.solrovia.playfi.sdk.deezer.DeezerErrorManager;
import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.BaseSearchFragment;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.SelectableItem;
import com.solrovia.playfi.widget.Toggleable;

import java.util.ArrayList;

/**
 * An activity that provides the PlayFi UI needed in order to allow users to stream Deezer.
 */
public class DeezerActivity extends PlayFiAppCompatActivityWithMasterVolume {

    // fragment manager
    private FragmentManager fragmentManager;

    // shared objects
    private AppSession playFiManager;
    /**
     * Shared facade instance set in onCreate; it supplies login state, the user status check,
     * logout, editorials and the playback source.
     */
    private DeezerFacade deezerSdk;
    /**
     * Created in onCreate and used both to register the receiver and to send every local broadcast
     * here; it is null until onCreate runs, which is why handleConnectionLost checks it.
     */
    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private BroadcastReceiver receiver2;
    /**
     * Consulted in onCreate: while it reports loading, a logged-in user goes to the main menu
     * instead of the time limit warning.
     */
    private DeezerSingleton singleton;
    /**
     * Spinner shown during logout; it stays null until showLogoutProgressDialog creates one, and
     * dismissProgressDialog clears it only if it is showing.
     */
    private ProgressDialog progressDialog;
    /**
     * True between onResume and onPause. popFragmentIfTop pops only while this is set, because
     * fragment transactions run after state has been saved throw IllegalStateException.
     */
    boolean resumed;

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        // onCreate and onResume cast viewModel to DeezerResultsViewModel, so the class returned
        // here must match those casts.
        return DeezerResultsViewModel.class;
    }

    @Override
    protected void handleLaunchIntent() {
        super.handleLaunchIntent();

        Intent intent = getIntent();

        // Shows the error dialog requested by another component, then resets the flag in the
        // intent so a later pass over the same intent does not show it again.
        if (intent.getBooleanExtra("DeezerLaunchedErrorDialogExternally", false)) {
            DeezerError error = (DeezerError) intent.getSerializableExtra("com.solrovia.playfi.sdk.deezer.error_enum");
            intent.putExtra("DeezerLaunchedErrorDialogExternally", false);
            // The stored error is cleared before the dialog is shown, so the manager no longer
            // reports it once it is on screen.
            DeezerErrorManager.getInstance().clearError();
            showErrorDialog(error);
        }

        // Every flag read in this method is set back to false after it is handled, so running this
        // method twice on the same intent acts only once.
        boolean fromExternalLaunch = intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false);
        // handleLoginResult reuses a LoginFragment that is already on top, or pushes a new one
        // with these extras.
        if (intent.getBooleanExtra("com.solrovia.playfi.extra.login.launched_externally", false)) {
            handleLoginResult(intent.getExtras());
            intent.putExtra("com.solrovia.playfi.extra.login.launched_externally", false);
        }

        if (fromExternalLaunch) {
            // Pushes the now playing screen that matches the current zone's content, unless that
            // screen is already on top.
            resumeNowPlayingFragment();
            intent.putExtra("com.solrovia.playfi.extra.launched_externally", false);
        }

        boolean popNowPlayingFragmentStack = intent.getBooleanExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", false);
        if (popNowPlayingFragmentStack) {
            // Clears the queue, now playing and loading screens off the top and shows the footer.
            popNowPlayingStack();
            intent.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", false);
        }
    }

    @Override
    protected void handleConnectionLost() {
        super.handleConnectionLost();

        // Ask the now playing fragment to pop itself
        if (broadcastManager != null) {
            // This action is also in this activity's own filter, so the receiver registered in
            // onCreate gets it, as do any other receivers listening for it.
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.deezer.pop_now_playing_fragment");
            broadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // if more than one fragment exists, then remove the top one
        int fragmentCount = fragmentManager.getBackStackEntryCount();
        // With a single entry or none, the default handling in super is used; only deeper stacks
        // are handled by hand here.
        if (fragmentCount > 1) {
            String topFragmentName = fragmentManager.getBackStackEntryAt(fragmentCount-1).getName();

            // let a toggleable fragment keep the back press for itself
            Fragment topFragment = fragmentManager.findFragmentByTag(topFragmentName);
            // BaseSearchFragment is excluded, so a search screen pops normally even when it is not
            // toggled.
            if ((topFragment instanceof Toggleable) && !(topFragment instanceof BaseSearchFragment)
                    && !((Toggleable)topFragment).isToggled()) {
                return;
            }

            // A selectable screen has put a custom view in the action bar; hiding it keeps that
            // view from showing on the screen below.
            if (topFragment instanceof SelectableItem && ((SelectableItem)topFragment).isSelectable() && getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowCustomEnabled(false);
            }
            // LoadingProgressFragment and LoginFragment leave the service without popping;
            // MainMenuFragment and TimeLimitWarningFragment also finish the activity. The queue
            // pops and refreshes, then returns early, skipping the unwind loop below. The now
            // playing screens pop themselves together with a loading screen directly underneath.
            // Every other screen is popped once and then goes through the unwind loop.
            switch (topFragmentName) {
                case "LoadingProgressFragment":
                    goToMainMenu();
                    return;
                case "LoginFragment":
                    goToMainMenu();
                    return;
                case "MainMenuFragment":
                    goToMainMenu();
                    finish();
                    return;
                case "TimeLimitWarningFragment":
                    goToMainMenu();
                    finish();
                    return;
                case "NowPlayingQueueFragment":
                    fragmentManager.popBackStackImmediate();
                    refreshTopFragment();
                    return;
                case "NowPlaylingTracksFragment":
                case "NowPlaylingRadioFragment":
                    // also pop the loading screen below the now playing screen
                    showNowPlayingFooter();
                    fragmentManager.popBackStackImmediate();

                    // fragmentCount was at least 2 and one entry has been popped, so at least one
                    // entry is left to read here.
                    int count = fragmentManager.getBackStackEntryCount();
                    if (fragmentManager.getBackStackEntryAt(count - 1).getName().equals("NowPlaylingLoadingFragment")) {
                        fragmentManager.popBackStackImmediate();
                    }
                    break;
                case "NowPlaylingLoadingFragment":
                    // The loading screen is not popped here; the unwind loop below sees it on top
                    // and pops it.
                    showNowPlayingFooter();
                    break;
                default:
                    fragmentManager.popBackStackImmediate();
                    break;
            }

            // Removes now playing screens that are left on top after the first pop. For example,
            // with MainMenu, Album, Tracks, PlaylistContents, the default case pops
            // PlaylistContents, this loop pops Tracks, stops at Album, and Album is refreshed.
            unwind:
            do {
                String tag;
                int current = fragmentManager.getBackStackEntryCount();

                tag = fragmentManager.getBackStackEntryAt(current - 1).getName();
                // Tags that are not one of the four now playing names keep the value -1, which
                // reaches the default branch and ends the loop.
                int tagValue = -1;
                switch (tag) {
                    case "NowPlayingQueueFragment":
                        tagValue = TAG_NOW_PLAY_QUEUE;
                        break;
                    case "NowPlaylingTracksFragment":
                        tagValue = TAG_NOW_PLAY_TRACKS;
                        break;
                    case "NowPlaylingRadioFragment":
                        tagValue = TAG_NOW_PLAY_RADIO;
                        break;
                    case "NowPlaylingLoadingFragment":
                        tagValue = TAG_NOW_PLAY_LOADING;
                        break;
                }

                switch (tagValue) {
                    case TAG_NOW_PLAY_QUEUE:
                        // pop the queue and the screen below it
                        fragmentManager.popBackStackImmediate();
                        fragmentManager.popBackStackImmediate();
                        break;
                    case TAG_NOW_PLAY_LOADING:
                    case TAG_NOW_PLAY_RADIO:
                    case TAG_NOW_PLAY_TRACKS:
                        // pop the now playing screen on top
                        fragmentManager.popBackStackImmediate();
                        break;
                    default:
                        break unwind;
                }
            } while (fragmentManager.getBackStackEntryCount() > 0);

            // The screen now on top may be showing stale data after the screens above it were
            // popped, so it is asked to refresh.
            refreshTopFragment();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before setupToolbar and before any fragment is placed in
        // R.id.fragment_container.
        setContentView(R.layout.generic_activity);
        setupToolbar();
        deezerSdk = DeezerFacade.getInstance();
        singleton = DeezerSingleton.getInstance();
        playFiManager = AppSession.getInstance();
        // An existing list is kept, so intents queued before a recreation are still sent on the
        // next resume.
        if (((DeezerResultsViewModel)viewModel).pendingIntents == null) {
            ((DeezerResultsViewModel)viewModel).pendingIntents = new ArrayList<>();
        }

        // initialize the Deezer SDK
        try {
            // Without the SDK nothing in this activity can work, so a failed initialization is
            // turned into a RuntimeException that ends creation.
            deezerSdk.initialize(this, BrandDefaults.DEFAULT_BRAND);
        } catch (DeezerException e) {
            e.printStackTrace();
            throw new RuntimeException("Failed to initialize Deezer SDK");
        }

        Intent intent = getIntent();

        // Both extras are null when the launching intent does not carry them; the values are
        // passed on unchanged, nulls included, and onNewIntent repeats this step for later
        // intents.
        DeviceGroup primaryDevice = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
        ArrayList deviceList = (ArrayList) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");

        Logger.debug("DeezerActivity", "onCreate - Remote Takeover - primaryDevice: " + primaryDevice + ", deviceList: " + deviceList);

        DeezerSingleton.getInstance().setSources(primaryDevice, deviceList);

        // initialize the fragment manager
        fragmentManager = getSupportFragmentManager();

        // On recreation the fragment manager restores the screens by itself, so only the logout
        // dialog has to be brought back.
        if (savedInstanceState == null) {
            intent = getIntent();
            boolean loggedInFromExternalLaunch = intent.getBooleanExtra("com.solrovia.playfi.extra.login.launched_externally", false);
            // Cleared right after it is read so that later reads of the same intent do not handle
            // the login a second time.
            intent.putExtra("com.solrovia.playfi.extra.login.launched_externally", false);

            if (!loggedInFromExternalLaunch) {
                if (deezerSdk.isLoggedIn()) {
                    // While the singleton reports loading, or the user status is 2, a logged-in
                    // user gets the main menu; any other status shows the time limit warning.
                    if (!singleton.isLoading() && deezerSdk.getUserStatus() != 2) {
                        showTimeLimitWarningFragment();
                    } else {
                        // create and show the main menu fragment
                        showMainMenuFragment();
                    }
                } else {
                    // create and show the login fragment
                    showLoginFragment(null);
                }
            } else {
                // If we came from an external login, go into this activity
                handleLoginResult(intent.getExtras());
            }
        } else {
            // getBoolean returns false when the key is missing, which happens when no dialog
            // existed at save time.
            boolean isLogoutProgressDialogShowing = savedInstanceState.getBoolean("com.solrovia.playfi.deezer.logout_progress_dialog");
            if (isLogoutProgressDialogShowing) {
                showLogoutProgressDialog();
            }
        }

        // register the receiver
        IntentFilter filter = new IntentFilter();
        // The receiver only gets the actions added here, so a new action it handles has to be
        // added to this filter as well.
        filter.addAction("com.solrovia.playfi.deezer.login_fail");
        filter.addAction("com.solrovia.playfi.deezer.login_success");
        filter.addAction("com.solrovia.playfi.deezer.login_progress");
        filter.addAction("com.solrovia.playfi.deezer.log_out");
        filter.addAction("com.solrovia.playfi.deezer.time_limit_warning");
        filter.addAction("com.solrovia.playfi.deezer.search_fragment");
        filter.addAction("com.solrovia.playfi.deezer.upgrade_success");
        filter.addAction("com.solrovia.playfi.deezer.launch_main_menu_fragment");
        filter.addAction("com.solrovia.playfi.deezer.launch_settings_fragment");
        filter.addAction("com.solrovia.playfi.deezer.launch_explore_fragment");
        filter.addAction("com.solrovia.playfi.deezer.launch_charts_fragment");
        filter.addAction("com.solrovia.playfi.deezer.launch_radio_category");
        filter.addAction("com.solrovia.playfi.deezer.launch_my_playlists");
        filter.addAction("com.solrovia.playfi.deezer.launch_my_albums");
        filter.addAction("com.solrovia.playfi.deezer.launch_my_mp3");
        filter.addAction("com.solrovia.playfi.deezer.launch_alert_dialog");
        filter.addAction("com.solrovia.playfi.deezer.album_contents_fragment");
        filter.addAction("com.solrovia.playfi.deezer.playlist_contents_fragment");
        filter.addAction("com.solrovia.playfi.deezer.launch_artist_tracks");
        filter.addAction("com.solrovia.playfi.deezer.now_playing_tracks_fragment");
        filter.addAction("com.solrovia.playfi.deezer.now_playing_radio_fragment");
        filter.addAction("com.solrovia.playfi.deezer.now_playing_progress_fragment");
        filter.addAction("com.solrovia.playfi.deezer.now_playing_queue_fragment");
        filter.addAction("com.solrovia.playfi.deezer.now_playing_failure");
        filter.addAction("com.solrovia.playfi.deezer.launch_radio_channels");
        filter.addAction("com.solrovia.playfi.deezer.navigate_back_to_main_menu");
        filter.addAction("com.solrovia.playfi.deezer.launch_favorite_channels");
        filter.addAction("com.solrovia.playfi.deezer.pop_album_contents");
        filter.addAction("com.solrovia.playfi.deezer.add_to_playlist_dialog_fragment");
        filter.addAction("com.solrovia.playfi.deezer.add_to_playlist_success");
        filter.addAction("com.solrovia.playfi.deezer.add_to_playlist_failure");
        filter.addAction("com.solrovia.playfi.deezer.launch_similar_artists");
        filter.addAction("com.solrovia.playfi.deezer.launch_artist_albums");
        filter.addAction("com.solrovia.playfi.deezer.pop_now_playing_fragment");
        filter.addAction("com.solrovia.playfi.deezer.skip_limit_reached");
        filter.addAction("com.solrovia.playfi.deezer.delete_playlist_success");
        filter.addAction("com.solrovia.playfi.deezer.logout_success_intent_action");
        filter.addAction("com.solrovia.playfi.deezer.logout_failed_intent_action");
        filter.addAction("com.solrovia.playfi.deezer.show_saved_preset_dialog");
        filter.addAction("com.solrovia.playfi.deezer.on_load_failure");

        // Local broadcasts are delivered only inside this app's process.
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
        // The receiver is given this activity and is registered last, after the first screen has
        // been chosen.
        receiver2 = new DeezerActivityReceiver(this);
        broadcastManager.registerReceiver(receiver2, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed so that it is not left attached to a destroyed window.
        dismissProgressDialog();
        broadcastManager.unregisterReceiver(receiver2);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // handleLaunchIntent and the other getIntent readers see the new extras only because the
        // intent is replaced here.
        setIntent(intent);

        // The SDK plays to whatever zone is current when the new intent arrives.
        deezerSdk.setPlaybackSource(playFiManager.getCurrentZone());

        // Update our singleton for soft takeover.
        DeviceGroup primaryDevice = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
        ArrayList deviceList = (ArrayList) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");

        Logger.debug("DeezerActivity", "onNewIntent - Remote Takeover - primaryDevice: " + primaryDevice + ", deviceList: " + deviceList);

        DeezerSingleton.getInstance().setSources(primaryDevice, deviceList);
    }

    @Override
    protected void onPause(){
        // Cleared before super.onPause, so popFragmentIfTop stops popping from this point on.
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // The flag is set before the queued intents are sent, so receivers that pop fragments act
        // on them.
        resumed = true;
        // Each queued intent is broadcast once and the list is then cleared; an intent queued
        // while the activity is paused waits here until the next resume.
        for (Intent current:  ((DeezerResultsViewModel)viewModel).pendingIntents){
            broadcastManager.sendBroadcast(current);
        }
        ((DeezerResultsViewModel)viewModel).pendingIntents.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // When no dialog was ever created nothing is stored, and the restore step then reads
        // false.
        if (progressDialog != null) {
            outState.putBoolean("com.solrovia.playfi.deezer.logout_progress_dialog", progressDialog.isShowing());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected AppSession.MusicService getPlayingService() {
        return AppSession.MusicService.DEEZER;
    }

    @Override
    protected String getServiceRootKey() {
        // The key is the activity class name that AppSession holds for the DEEZER service.
        return AppSession.getInstance().getActivityClassName(AppSession.MusicService.DEEZER);

    }

    @Override
    protected boolean isServiceRootActivity() {
        // Tells the base class that this activity is the root screen of the service.
        return true;
    }

    /**
     * Creates and shows the radio channels fragment.
     * @param extras The extras to pass to the fragment.
     */
    final void launchRadioChannels(Bundle extras) {
        // The fragment created is a RadioContentsFragment, filed under the tag
        // RadioChannelsFragment.
        showRadioChannels(extras);
    }

    /**
     * Creates and shows the artist albums fragment.
     * @param extras The extras to pass to the fragment.
     */
    private void showArtistAlbums(Bundle extras) {
        Fragment fragment = new ArtistAlbumsFragment();
        // Without extras the fragment keeps no arguments at all.
        if (extras != null) {
            fragment.setArguments(extras);
        }
        replaceFragment(fragment, "ArtistAlbumsFragment");
    }

    /**
     * Creates and shows the login fragment.
     * @param extras The extras to pass to the fragment.
     */
    final void showLoginFragment(Bundle extras) {
        Fragment fragment = new LoginFragment();
        // Arguments are set even when extras is null, which leaves the fragment with no arguments.
        fragment.setArguments(extras);
        replaceFragment(fragment, "LoginFragment");
    }

    /**
     * Creates and shows the playlist contents fragment.
     * @param extras The extras to pass to the fragment.
     */
    final void showPlaylistContents(Bundle extras) {
        Fragment fragment = new PlaylistContentsFragment();
        if (extras != null) {
            fragment.setArguments(extras);
        }
        replaceFragment(fragment, "PlaylistContentsFragment");
    }

    /**
     * Creates and shows the radio channels fragment.
     * @param extras The extras to pass to the fragment.
     */
    private void showRadioChannels(Bundle extras) {
        // Back stack lookups compare tags, not classes: this class is filed as
        // RadioChannelsFragment, while RadioChannelsFragment itself is filed as
        // RadioCategoryFragment.
        Fragment fragment = new RadioContentsFragment();
        if (extras != null) {
            fragment.setArguments(extras);
        }
        replaceFragment(fragment, "RadioChannelsFragment");
    }

    /**
     * Creates and shows the similar artists fragment.
     * @param extras The extras to pass to the fragment.
     */
    final void showSimilarArtists(Bundle extras) {
        Fragment fragment = new SimilarArtistFragment();
        if (extras != null) {
            fragment.setArguments(extras);
        }
        // The tag here is SimilarArtistsFragment, which differs from the class name
        // SimilarArtistFragment.
        replaceFragment(fragment, "SimilarArtistsFragment");
    }

    /**
     * Creates and shows the favorite albums fragment.
     */
    private void showFavoriteAlbumsFragment() {
        replaceFragment(new FavoriteAlbumsFragment(), "FavoriteAlbumsFragment");
    }

    /**
     * Creates and shows the charts fragment.
     */
    private void showChartsFragment() {
        replaceFragment(new ChartsTabFragment(), "ChartsFragment");
    }

    /**
     * Creates and shows the explore fragment.
     */
    private void showExploreFragment() {
        replaceFragment(new ExploreTabFragment(), "ExploreFragment");
    }

    /**
     * Creates and shows the favorite channels fragment.
     */
    private void showFavoriteChannelsFragment() {
        replaceFragment(new FavoriteChannelsFragment(), "FavoriteChannelsFragment");
    }

    /**
     * Creates and shows the favorite playlists fragment.
     */
    private void showFavoritePlaylistsFragment() {
        replaceFragment(new com.solrovia.playfi.deezer.ui.playlists.FavoritePlaylistsFragment(), "FavoritePlaylistsFragment");
    }

    /**
     * Creates and shows the my mp3 fragment.
     */
    private void showMyMp3Fragment() {
        replaceFragment(new MyMp3Fragment(), "MyMp3Fragment");
    }

    /**
     * Creates and shows the now playing loading fragment.
     */
    private void showNowPlayingLoadingFragment() {
        // The spelling NowPlaylingLoadingFragment must match exactly the strings that
        // onBackPressed, popNowPlayingStack and the show-if-needed methods compare against.
        replaceFragment(new NowPlayingLoadingFragment(), "NowPlaylingLoadingFragment");
        // updateFooter is called after each now playing screen is pushed so that the footer
        // follows the screen change.
        updateFooter();
    }

    /**
     * Creates and shows the now playing queue fragment.
     */
    private void showNowPlayingQueueFragment() {
        // onBackPressed and popNowPlayingStack treat the entry under the queue as the screen the
        // queue was opened from and pop it along with the queue.
        replaceFragment(new NowPlayingQueueFragment(), "NowPlayingQueueFragment");
        updateFooter();
    }

    /**
     * Creates and shows the now playing radio fragment.
     */
    private void showNowPlayingRadioFragment() {
        replaceFragment(new RadioNowPlayingFragment(), "NowPlaylingRadioFragment");
        updateFooter();
    }

    /**
     * Creates and shows the now playing tracks fragment.
     */
    private void showNowPlayingTracksFragment() {
        // if the queue is on top, popping it reveals the now playing tracks fragment
        int count = fragmentManager.getBackStackEntryCount();

        // With Tracks and then Queue on top, the queue is popped to reveal the existing tracks
        // screen instead of pushing a second one; the footer is not updated on that path.
        if (count >= 1 && fragmentManager.getBackStackEntryAt(count - 1).getName().equals("NowPlayingQueueFragment")) {
            fragmentManager.popBackStackImmediate();
        } else {
            replaceFragment(new TrackNowPlayingFragment(), "NowPlaylingTracksFragment");
            updateFooter();
        }
    }

    /**
     * Creates and shows the radio category fragment.
     */
    private void showRadioCategoryFragment() {
        replaceFragment(new RadioChannelsFragment(), "RadioCategoryFragment");
    }

    /**
     * Creates and shows the search fragment.
     */
    private void showSearchFragment() {
        replaceFragment(new SearchFragment2(), "SearchFragment");
    }

    /**
     * Creates and shows the settings fragment.
     */
    private void showSettingsFragment() {
        replaceFragment(new DeezerSettingsFragment(), "SettingsFragment");
    }

    /**
     * Creates and shows the time limit warning fragment.
     */
    private void showTimeLimitWarningFragment() {
        // Filed as TimeLimitWarningFragment, so pressing back on this screen leaves the service
        // and finishes the activity.
        replaceFragment(new com.solrovia.playfi.deezer.ui.account.UpgradeFragment(), "TimeLimitWarningFragment");
    }

    private void showLoadingFragment() {
        // Filed as LoadingProgressFragment; pressing back on it goes to the main menu without
        // popping.
        replaceFragment(new SignInLoadingFragment(), "LoadingProgressFragment");
    }

    private void showLogoutProgressDialog() {
        // Any dialog already on screen is closed first, so at most one spinner is shown at a time.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // No dialog is created while the activity is finishing, which leaves the field null.
        if (!isFinishing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.Please_Wait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Back and outside taps cannot close the spinner; keys go to
            // DeezerActivityKeyListener.
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new DeezerActivityKeyListener(this));
            progressDialog.show();
        }
    }

    final void dismissProgressDialog() {
        // A dialog that exists but is not showing is left in the field unchanged.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Values for the now playing fragment tags found while unwinding the back stack.
     */
    private static final int TAG_NOW_PLAY_QUEUE = 0;
    /**
     * These values are used only by the unwind loop in onBackPressed and only need to be distinct
     * from one another and from -1.
     */
    private static final int TAG_NOW_PLAY_TRACKS = 1;
    private static final int TAG_NOW_PLAY_RADIO = 2;
    private static final int TAG_NOW_PLAY_LOADING = 3;

    final void showMainMenuFragment() {
        // Filed as MainMenuFragment, so pressing back here finishes the activity.
        replaceFragment(new DeezerMainMenuFragment(), "MainMenuFragment");
    }

    /**
     * Pops every entry off the back stack.
     */
    final void popBackStackToRoot() {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // Flag 1 is POP_BACK_STACK_INCLUSIVE; combined with a null name it pops every entry at
            // once. The count check skips the call when the stack is already empty.
            fragmentManager.popBackStackImmediate(null, 1);
        }
    }

    /**
     * Logs the user out of Deezer in the background and broadcasts the result.
     */
    private class LogoutTask extends PriorityTask<Void, Void, DeezerError> {
        /**
         * Set by doInBackground and read by onPostExecute. The success action needs both this flag and
         * a SUCCESS result.
         */
        boolean loggedOut;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner before the logout call starts; this task never dismisses it.
            showLogoutProgressDialog();
        }

        @Override
        protected DeezerError doInBackground(Void... params) {
            // Any exception from logout turns the result into PLAYFI_DEEZER_REQ_ERROR_FAILED and
            // leaves loggedOut false.
            DeezerError result = DeezerError.PLAYFI_DEEZER_SUCCESS;
            try {
                loggedOut = deezerSdk.logout(DeezerActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
                result = DeezerError.PLAYFI_DEEZER_REQ_ERROR_FAILED;
            }
            return result;
        }

        @Override
        protected void onPostExecute(DeezerError logoutResult) {
            Intent intent;
            // Both conditions are needed: if logout returns false without throwing, the result
            // stays SUCCESS but the failed action is sent.
            if (logoutResult == DeezerError.PLAYFI_DEEZER_SUCCESS && loggedOut) {
                intent = new Intent("com.solrovia.playfi.deezer.logout_success_intent_action");
            } else {
                intent = new Intent("com.solrovia.playfi.deezer.logout_failed_intent_action");
            }
            // Both actions are in this activity's filter, so the outcome reaches its own receiver
            // as well as any other listener.
            broadcastManager.sendBroadcast(intent);
        }
    }

    final void startLogout() {
        // A new task is created on every call, so calling this twice starts two logouts.
        new LogoutTask().execute();
    }

    private void refreshTopFragment() {
        // Nothing happens on an empty stack or when the top fragment does not implement
        // Refreshable.
        int fragmentCount = fragmentManager.getBackStackEntryCount();
        if (fragmentCount >= 1) {
            String tag = fragmentManager.getBackStackEntryAt(fragmentCount - 1).getName();
            Fragment refreshedFragment = fragmentManager.findFragmentByTag(tag);
            if (refreshedFragment instanceof Refreshable) {
                ((Refreshable)refreshedFragment).refresh();
            }
        }
    }

    final void launchArtistAlbums(Bundle extras) {
        showArtistAlbums(extras);
    }

    final void onPlaylistUpdated() {
        // If the activity is not resumed, the contents screen stays on the stack; the update
        // broadcast below is sent either way.
        popFragmentIfTop("PlaylistContentsFragment");
        Intent aDIntent = new Intent();
        // This action is not in this activity's filter, so only other receivers act on it.
        aDIntent.setAction("com.solrovia.playfi.deezer.update_favorite_playlist");
        broadcastManager.sendBroadcast(aDIntent);
    }

    final void resetToLogin() {
        // The stack is emptied first so that back from the login screen cannot return to screens
        // from the previous session.
        popBackStackToRoot();
        showLoginFragment(null);
    }

    final void showCharts() {
        showChartsFragment();
    }

    final void showExploreOrError(){
        try {

            // A null list, an empty list and a DeezerException all end in the same no-content
            // toast, and the explore screen is not pushed.
            if (deezerSdk.getEditorials()!=null && deezerSdk.getEditorials().size()>0){
                showExploreFragment();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.No_Content_Message), Toast.LENGTH_SHORT).show();
            }
        } catch (DeezerException e) {
            Toast.makeText(getApplicationContext(), getString(R.string.No_Content_Message), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    final void launchFavoriteAlbums() {
        showFavoriteAlbumsFragment();
    }

    final void launchFavoriteChannels() {
        showFavoriteChannelsFragment();
    }

    final void launchFavoritePlaylists() {
        showFavoritePlaylistsFragment();
    }

    final void launchMyMp3() {
        showMyMp3Fragment();
    }

    final void launchNowPlayingQueue() {
        showNowPlayingQueueFragment();
    }

    final void launchSearch() {
        showSearchFragment();
    }

    final void launchSettings() {
        showSettingsFragment();
    }

    final void resetToTimeLimitWarning() {
        popBackStackToRoot();
        showTimeLimitWarningFragment();
    }

    final void launchLoadingProgress() {
        showLoadingFragment();
    }

    final void launchNowPlayingLoading() {
        showNowPlayingLoadingFragment();
    }

    final void launchRadioCategory() {
        showRadioCategoryFragment();
    }

    final void handleLoginFailure(Bundle extras){
        DeezerError error = null;
        if (extras != null) {
            extras.containsKey("com.solrovia.playfi.deezer.extra.login_fail_error_code");
            // The error travels in the extras as a serializable DeezerError; if it is missing or
            // the extras are null, UNKNOWN_ERROR is used instead.
            error = (DeezerError) extras.getSerializable("com.solrovia.playfi.deezer.extra.login_fail_error_code");
        }

        if (error == null){
            error = DeezerError.PLAYFI_DEEZER_UNKNOWN_ERROR;
        }

        // The toast shows the raw enum name except for these three errors, which show the
        // localized login failed title; for example UNKNOWN_ERROR shows
        // PLAYFI_DEEZER_UNKNOWN_ERROR, while JSON_ERROR shows the title.
        String toastText = error.name();
        if(error == DeezerError.PLAYFI_DEEZER_JSON_ERROR || error == DeezerError.PLAYFI_DEEZER_REQ_ERROR_EMPTY_REPLY_FROM_SERVER || error == DeezerError.PLAYFI_DEEZER_REQ_ERROR_FAILED){
            toastText = getResources().getString(R.string.Login_Failed_Title);
        }
        Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();

        popBackStackToRoot();
        // The new login screen waits for the user: signing in again with the refused stored
        // credentials would fail and come back here without end.
        LoginFragment fragment = new LoginFragment();
        fragment.markCancelled();
        replaceFragment(fragment, "LoginFragment");
    }

    /**
     * Used when sign in action is done through a preset.
     * @param bundle is the data needed to be passed out after the sign in activity is complete.
     */
    final void handlePresetSignInResult(Bundle bundle) {
        // A null bundle means there is no preset request to answer, so the user is taken to a
        // fresh main menu.
        if (bundle == null) {
            popBackStackToRoot();
            showMainMenuFragment();
        } else {

            // send bundle info back to the requesting fragment
            Intent intent = new Intent();
            // Two results are sent, one for playback presets and one for hardware presets, each
            // carrying the username read from its own key in the bundle and a true result flag.
            intent.putExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username", bundle.getString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username"));
            intent.putExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_result", true);
            intent.setAction("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_action");
            broadcastManager.sendBroadcast(intent);

            intent = new Intent();
            intent.putExtra("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_username", bundle.getString("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_username"));
            intent.putExtra("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_result", true);
            intent.setAction("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_action");
            broadcastManager.sendBroadcast(intent);

            // After the results have been sent, the activity is closed instead of staying on the
            // Deezer screens.
            finishAfterLogin();
        }
    }

    /**
     * Clears the back stack, leaves the service and finishes this activity.
     */
    private void finishAfterLogin() {
        // Pops every entry first, then leaves for the main menu and ends this activity.
        popBackStackToRoot();
        goToMainMenu();
        finish();
    }

    /**
     * Passes the login extras to the login fragment on top, or shows a new login fragment.
     * @param extras The extras to pass to the fragment.
     */
    final void handleLoginResult(Bundle extras) {
        int count = fragmentManager.getBackStackEntryCount();
        boolean showLogin = true;
        if (count > 0) {
            String topFragmentName = fragmentManager.getBackStackEntryAt(count - 1).getName();
            // The reuse path needs both the top entry name and the fragment's class to match;
            // extras must not be null on this path because they are read directly.
            if (topFragmentName.equals("LoginFragment") && fragmentManager.findFragmentByTag(topFragmentName) instanceof LoginFragment) {
                showLogin = false;
                String username = extras.getString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username");
                LoginFragment loginFragment = (LoginFragment) fragmentManager.findFragmentByTag(topFragmentName);
                // A blank or missing username leaves the name already entered in the fragment
                // unchanged, while the arguments are replaced in every case.
                if (org.apache.commons.lang3.StringUtils.isNotBlank(username)) {
                    loginFragment.setUsername(username);
                }
                loginFragment.setArguments(extras);
            }
        }
        if (showLogin) {
            showLoginFragment(extras);
        }
    }

    /**
     * Creates and shows the now playing radio fragment if needed.
     * @param extras The extras to pass to the fragment.
     */
    final void showNowPlayingRadioIfNeeded(Bundle extras) {
        boolean cancellable;
        if (extras != null) {
            // A missing flag or null extras counts as not cancellable, which means the radio
            // screen is shown.
            cancellable = extras.getBoolean("com.solrovia.playfi.deezer.extra.cancellable", false);
        } else {
            cancellable = false;
        }

        boolean topIsNowPlaying = false;
        int fragmentCount = fragmentManager.getBackStackEntryCount();
        // With one entry or none, the top is not checked and counts as not now playing.
        if (fragmentCount > 1){

            String topFragmentName = fragmentManager.getBackStackEntryAt(fragmentCount-1).getName();
            topIsNowPlaying = topFragmentName.equals("NowPlaylingLoadingFragment")
                    || topFragmentName.equals("NowPlaylingRadioFragment")
                    || topFragmentName.equals("NowPlaylingTracksFragment");
        }
        // For example, a cancellable request with AlbumContentsFragment on top does nothing, while
        // the same request with the loading screen on top pushes the radio screen.
        if (topIsNowPlaying || !cancellable) {
            showNowPlayingRadioFragment();
        }
    }

    /**
     * Creates and shows the now playing tracks fragment if needed.
     * @param cancellable whether the request may be skipped when no now playing screen is on top.
     */
    final void showNowPlayingTracksIfNeeded(boolean cancellable) {
        boolean topIsNowPlaying = false;
        int fragmentCount = fragmentManager.getBackStackEntryCount();
        // Same test as the radio version; here the caller passes the cancellable flag directly
        // instead of in a bundle.
        if (fragmentCount > 1) {
            String topFragmentName = fragmentManager.getBackStackEntryAt(fragmentCount - 1).getName();
            topIsNowPlaying = topFragmentName.equals("NowPlaylingLoadingFragment")
                    || topFragmentName.equals("NowPlaylingRadioFragment")
                    || topFragmentName.equals("NowPlaylingTracksFragment");
        }
        // A cancellable request is dropped unless a loading, radio or tracks screen is already on
        // top.
        if (topIsNowPlaying || !cancellable) {
            showNowPlayingTracksFragment();
        }
    }

    /**
     * Shows the now playing screen that matches the current zone's content if it is not already on top.
     */
    private void resumeNowPlayingFragment() {
        int count = fragmentManager.getBackStackEntryCount();

        // An empty stack is left alone, so nothing is pushed on a fresh start.
        if (count>0) {
            String fragmentName = fragmentManager.getBackStackEntryAt(count-1).getName();
            Fragment tpf = fragmentManager.findFragmentByTag(fragmentName);
            MediaSourceType zoneChannelType = TuneInContentType.getSourceType(playFiManager.getCurrentZone());

            // Artist and track content share the tracks screen, and radio content gets the radio
            // screen; any other source type pushes nothing.
            switch(zoneChannelType){
                case DEEZER_ARTIST:
                case DEEZER_TRACK:
                    if (!(tpf instanceof TrackNowPlayingFragment)){
                        showNowPlayingTracksFragment();
                    }
                    break;
                case DEEZER_RADIO:
                    if (!(tpf instanceof RadioNowPlayingFragment)){
                        showNowPlayingRadioFragment();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    final void showAlbumContents(Bundle extras) {
        // Both public entry points pass false, so opening contents from here never shows the
        // footer.
        openAlbumContents(extras, false);
    }

    final void showArtistContents(Bundle extras) {
        openArtistContents(extras, false);
    }

    private void openArtistContents(Bundle extras, boolean showFooter) {
        if (showFooter) {
            showNowPlayingFooter();
        }
        Fragment fragment = new ArtistContentFragment();
        if (extras != null) {
            fragment.setArguments(extras);
        }
        replaceFragment(fragment, "ArtistContentsFragment");
    }

    private void openAlbumContents(Bundle extras, boolean showFooter) {
        if (showFooter) {
            showNowPlayingFooter();
        }
        Fragment fragment = new AlbumContentsFragment();
        // Unlike the artist path, arguments are set even when extras is null.
        fragment.setArguments(extras);
        replaceFragment(fragment, "AlbumContentsFragment");
    }

    private void showPlaylistContentsFragment(Bundle extras) {
        showPlaylistContents(extras);
    }

    private void showSimilarArtistsFragment(Bundle extras) {
        showSimilarArtists(extras);
    }

    /**
     * Pops the fragment with the given tag if it is on top while resumed, then refreshes the new top.
     */
    final void popFragmentIfTop(String tag) {
        // Nothing is popped unless the given tag is on top and the activity is resumed.
        if (resumed) {
            int count = fragmentManager.getBackStackEntryCount();
            if (count >= 1 && fragmentManager.getBackStackEntryAt(count - 1).getName().equals(tag)) {
                fragmentManager.popBackStackImmediate();
                // After the pop, the new top is refreshed when it implements Refreshable, the same
                // way refreshTopFragment does it.
                if (fragmentManager.getBackStackEntryCount() >= 1) {
                    String name = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
                    Fragment refreshedFragment = fragmentManager.findFragmentByTag(name);
                    if (refreshedFragment instanceof Refreshable) {
                        ((Refreshable) refreshedFragment).refresh();
                    }
                }
            }
        }
    }

    /**
     * Maps a file check error to the string resource that describes it.
     */
    public static int getFileErrorStringRes(FileCheckError error) {
        // error must not be null, because a switch on a null enum throws NullPointerException.
        int messageId;
        switch (error) {
            // Too small files and too short audio share one message; any value without a case here
            // falls back to the server-unavailable message.
            case FILE_SIZE_TOO_SMALL:
            case AUDIO_DURATION_TOO_SHORT:
                messageId = R.string.File_Format_Error_Too_Short;
                break;
            case SAMPLE_RATE_NOT_SUPPORTED:
                messageId = R.string.File_Format_Error_Sample_Rate;
                break;
            case BIT_DEPTH_NOT_SUPPORTED:
                messageId = R.string.File_Format_Error_Bit_Depth;
                break;
            case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                messageId = R.string.File_Format_Error_Channels;
                break;
            case UNKNOWN_FILE_FORMAT:
                messageId = R.string.File_Format_Error_Unknown;
                break;
            case UNSUPPORTED_FILE_FORMAT:
                messageId = R.string.File_Format_Error_Unsupported;
                break;
            case COULD_NOT_CONNECT_TO_STREAMING_SERVER:
                messageId = R.string.File_Format_Error_Server_Issue;
                break;
            default:
                messageId = R.string.Server_Temporarily_Unavailable;
                break;
        }
        return messageId;
    }

    final void showSavePresetDialog(MediaSourceType contentSource, String albumArtUrl, int serviceIconRes, String titleText, String subText) {
        SavePresetDialogFragment savePresetDialogFragment = new SavePresetDialogFragment();
        Bundle bundle = new Bundle();
        // The content source, art URL, icon resource, title and subtitle are passed to the dialog
        // as arguments under these keys.
        bundle.putSerializable("audio_content_source_enum", contentSource);
        bundle.putString("album_art_url_string", albumArtUrl);
        bundle.putInt("service_icon_drawable_res", serviceIconRes);
        bundle.putString("title_text_string", titleText);
        bundle.putString("sub_text_string", subText);
        savePresetDialogFragment.setArguments(bundle);
        // Unlike showErrorDialog, there is no check for a dialog already showing under this tag.
        savePresetDialogFragment.show(fragmentManager, "deezer.SavePresetDialogFragment");
    }

    /**
     * Replaces the current fragment and adds the change to the back stack under the given tag.
     */
    private void replaceFragment(Fragment fragment, String tag) {
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            String topFragmentName = fragmentManager.getBackStackEntryAt(count - 1).getName();
            Fragment topFragment = fragmentManager.findFragmentByTag(topFragmentName);
            // collapse the search view before leaving the screen
            if (topFragment instanceof SelectableItem && ((SelectableItem) topFragment).isSelectable() && getSupportActionBar() != null) {
                View searchView = getSupportActionBar().getCustomView();
                if (searchView instanceof SearchView) {
                    ((SearchView) searchView).clearFocus();
                }
                getSupportActionBar().setDisplayShowCustomEnabled(false);
            }
        }
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Custom slide animations are set for entering and leaving, and setTransition(0), which is
        // TRANSIT_NONE, adds no standard transition on top of them.
        TransitionUtils.applyFragmentTransition(transaction, TransitionUtils.TransitionType.SLIDE_RIGHT, TransitionUtils.TransitionType.SLIDE_LEFT);
        transaction.replace(R.id.fragment_container, fragment, tag);
        // The back stack entry is named with the same tag as the fragment; every lookup by name in
        // this class relies on this.
        transaction.addToBackStack(tag);
        transaction.setTransition(0);
        // commit schedules the transaction instead of running it at once, so code right after this
        // call still sees the old back stack.
        transaction.commit();
    }

    final void showPlaybackError(int messageId, DeezerError error) {
        String topFragmentName = null;
        int count = fragmentManager.getBackStackEntryCount();
        if (count >= 1) {
            topFragmentName = fragmentManager.getBackStackEntryAt(count - 1).getName();
            // drop the loading screen
            if (topFragmentName.equals("NowPlaylingLoadingFragment")) {
                fragmentManager.popBackStackImmediate();
            }
        }

        // The footer is shown when the zone is not playing Deezer track, artist or radio content,
        // or when it is but the top entry read before the pop is not a radio or tracks screen. For
        // example, DEEZER_RADIO with the loading screen on top shows the footer, DEEZER_TRACK with
        // the tracks screen on top does not, and an empty stack with Deezer content does not.
        if (!(TuneInContentType.getSourceType(playFiManager.getCurrentZone()) == MediaSourceType.DEEZER_TRACK || TuneInContentType.getSourceType(playFiManager.getCurrentZone()) == MediaSourceType.DEEZER_ARTIST || TuneInContentType.getSourceType(playFiManager.getCurrentZone()) == MediaSourceType.DEEZER_RADIO) || ((TuneInContentType.getSourceType(playFiManager.getCurrentZone()) == MediaSourceType.DEEZER_TRACK || TuneInContentType.getSourceType(playFiManager.getCurrentZone()) == MediaSourceType.DEEZER_ARTIST || TuneInContentType.getSourceType(playFiManager.getCurrentZone()) == MediaSourceType.DEEZER_RADIO)
                && topFragmentName != null
                && !(topFragmentName.equals("NowPlaylingRadioFragment")
                || topFragmentName.equals("NowPlaylingTracksFragment")))) {
            showNowPlayingFooter();
        }

        // These three errors get an alert: ARTIST_NO_RADIO sets only a title, and the other two
        // set only a message.
        if(error == DeezerError.PLAYFI_DEEZER_JSON_ERROR || error == DeezerError.PLAYFI_DEEZER_DATA_NOT_FOUND_ERROR || error == DeezerError.PLAYFI_DEEZER_ARTIST_NO_RADIO) {
            Bundle bundle = new Bundle();
            if (error == DeezerError.PLAYFI_DEEZER_ARTIST_NO_RADIO) {
                bundle.putString("alert_dialog_title", getString(R.string.No_Radio_Channel_Available));
            } else {
                bundle.putString("alert_dialog_message", getString(R.string.Radio_Playback_Failure_message));
            }
            bundle.putString("alert_dialog_positive_button_text", getString(R.string.OK));
            bundle.putSerializable("alert_dialog_task_enum", AlertDialogFragment.AlertDialogTask.PLAYBACK_FAILED);
            showAlertDialog(bundle);
        } else if (messageId != -1){
            Toast.makeText(this, getString(messageId), Toast.LENGTH_SHORT).show();
        }
    }

    final void handleLoadError(Intent intent) {
        // Only a non-null error extra triggers the toast and the single pop of the top screen; a
        // null intent or a missing extra does nothing.
        if (intent != null && intent.hasExtra("com.solrovia.playfi.deezer.extra.error_code_enum") && intent.getSerializableExtra("com.solrovia.playfi.deezer.extra.error_code_enum")!= null) {
            Toast.makeText(getApplicationContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
            fragmentManager.popBackStackImmediate();
        }
    }

    final void showAlertDialog(Bundle bundle) {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        // A null bundle leaves the dialog without arguments; there is no check for an alert dialog
        // that is already showing.
        if (bundle != null) {
            alertDialogFragment.setArguments(bundle);
        }
        alertDialogFragment.show(getSupportFragmentManager(), "AlertDialogFragment");
    }

    final void showAddToPlaylistDialog(long trackId, String trackName) {
        AddToPlaylistDialogFragment addToPlaylistDialogFragment = new AddToPlaylistDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("com.solrovia.playfi.deezer.extra.track_id", trackId);
        bundle.putString("com.solrovia.playfi.deezer.extra.track_name", trackName);
        addToPlaylistDialogFragment.setArguments(bundle);
        addToPlaylistDialogFragment.show(fragmentManager, "addToPlaylist");
    }

    final void showErrorDialog(DeezerError error) {
        // The tag includes the error, so the same error is shown only once at a time while other
        // errors can still be shown alongside it.
        boolean showDialog = fragmentManager.findFragmentByTag("ErrorDialog" + error) == null;

        if (showDialog) {
            AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
            Bundle bundle = new Bundle();

            String message;
            String headerMessage;
            AlertDialogFragment.AlertDialogTask dialogTask;

            // The default header, the raw enum name as the message, and GENERAL_ERROR are used
            // unless one of the branches below replaces them.
            headerMessage = getString(R.string.Amazon_Error);
            message = error.name();
            dialogTask = AlertDialogFragment.AlertDialogTask.GENERAL_ERROR;

            // These connection and request failures all share one generic message but keep the
            // default header.
            if (error == DeezerError.LIBCURLE_COULDNT_RESOLVE_HOST
                    || error == DeezerError.LIBCURLE_OPERATION_TIMEDOUT
                    || error == DeezerError.LIBCURLE_SSL_CONNECT_ERROR
                    || error == DeezerError.PLAYFI_DEEZER_REQ_ERROR_FAILED
                    || error == DeezerError.PLAYFI_LIB_CURL_SEND_ERROR
                    || error == DeezerError.PLAYFI_LIB_CURL_RECV_ERROR
                    || error == DeezerError.PLAYFI_SSL_PEER_UNVERIFIED) {
                message = getResources().getString(R.string.Deezer_Generic_Error_String);
            } else if (error == DeezerError.PLAYFI_DEEZER_HOURLY_SKIP_LIMIT_REACHED) {
                headerMessage = getResources().getString(R.string.Hourly_Skip_Limit_Reached);
                message = getResources().getString(R.string.Hourly_Skip_Limit_Reached_Message);
            } else if (error == DeezerError.PLAYFI_DEEZER_TRACK_UNAVAILABLE){
                headerMessage = getString(R.string.Track_Unavailable);
                message = getString(R.string.Track_Unavailable_Message);
                dialogTask = AlertDialogFragment.AlertDialogTask.TRACK_UNAVAILABLE;
            }

            bundle.putString("alert_dialog_title", headerMessage);
            bundle.putString("alert_dialog_message", message);
            bundle.putString("alert_dialog_positive_button_text", getString(R.string.OK));
            // The error is stored as its ordinal, so reordering DeezerError constants changes what
            // a reader of this value gets.
            bundle.putInt("com.solrovia.playfi.deezer.extra.error_code_enum", error.ordinal());
            bundle.putSerializable("alert_dialog_task_enum", dialogTask);
            alertDialogFragment.setArguments(bundle);
            // The dialog can only be closed with its button, not with back or an outside tap.
            alertDialogFragment.setCancelable(false);
            alertDialogFragment.show(fragmentManager, "ErrorDialog" + error);
        }
    }


    final void showPlaylistAddedToast(String trackName, String playlistName) {
        // A null or empty track name means a playlist was just created, not added to; both paths
        // then send the playlist update broadcast.
        if (trackName == null || trackName.isEmpty()) {
            Toast.makeText(getApplicationContext(), getString(R.string.New_Playlist_Created), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), trackName + " " + getResources().getString(R.string.Rhapsody_Added_To) + " " +playlistName, Toast.LENGTH_LONG).show();
        }
        Intent aDIntent = new Intent();
        aDIntent.setAction("com.solrovia.playfi.deezer.update_favorite_playlist");
        broadcastManager.sendBroadcast(aDIntent);
    }

    final void showTrackAlreadySavedOrFailure(String trackName, String playlistName, boolean isTrackAlreadySaved) {
        // The already-saved alert is requested by broadcasting launch_alert_dialog, an action in
        // this activity's filter, instead of being shown directly.
        if(isTrackAlreadySaved) {
            Intent intent = new Intent();
            intent.putExtra("alert_dialog_title", trackName);
            intent.putExtra("alert_dialog_message", String.format(getResources().getString(R.string.Track_Name_Is_Already_Saved_In_Your_Playlist), trackName, playlistName));
            intent.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.OK));
            intent.putExtra("alert_dialog_task_enum", AlertDialogFragment.AlertDialogTask.TRACK_ALREADY_FAVORITED);
            intent.setAction("com.solrovia.playfi.deezer.launch_alert_dialog");
            broadcastManager.sendBroadcast(intent);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.Unable_To_Add_Track_To_Playlist), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pops the Deezer now playing screens off the back stack and refreshes the screen below.
     */
    final void popNowPlayingStack() {
        int count = fragmentManager.getBackStackEntryCount();
        String topFragment;

        // For example, with MainMenu, Album, Loading, Tracks, Queue the queue branch pops Queue
        // and Tracks, the loading check pops Loading, and Album is refreshed.
        if (count > 0) {
            // pop the queue and the screen below it
            topFragment = fragmentManager.getBackStackEntryAt(count - 1).getName();
            if (topFragment.equals("NowPlayingQueueFragment")) {
                fragmentManager.popBackStackImmediate();
                fragmentManager.popBackStackImmediate();
            }

            // pop current playback screen
            if (topFragment.equals("NowPlaylingTracksFragment")
                    || topFragment.equals("NowPlaylingRadioFragment")) {
                fragmentManager.popBackStackImmediate();
            }

            // pop now playing loading screen
            count = fragmentManager.getBackStackEntryCount();
            if (count > 0){
                topFragment = fragmentManager.getBackStackEntryAt(count-1).getName();
                if (topFragment.equals("NowPlaylingLoadingFragment")) {
                    fragmentManager.popBackStackImmediate();
                }
            }

            // The footer is shown once the now playing screens are gone, even if none were on top.
            showNowPlayingFooter();

            count = fragmentManager.getBackStackEntryCount();
            if (count > 0){
                String name = fragmentManager.getBackStackEntryAt(count-1).getName();
                Fragment refreshedFragment = fragmentManager.findFragmentByTag(name);
                if(refreshedFragment instanceof Refreshable){
                    ((Refreshable) refreshedFragment).refresh();
                }
            }
        }
    }
}
