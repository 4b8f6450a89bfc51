/*
 * Hosts every Tidal screen in a single fragment container and moves the user between them: login,
 * main menu, browsing, search, playlists, now playing and settings. Screens are pushed only
 * through replaceWithFragment, which gives each transaction and its back-stack entry the same tag;
 * getTopFragmentName and the many pop and refresh helpers rely on that match to find the visible
 * fragment. onCreate initialises the SDK, picks the first screen from the login state, and
 * registers a receiver built with this activity for a long list of local broadcast actions; the
 * package-private methods serve as entry points for other classes in the package.
 * onResumeFragments acts once on one-shot intent flags, onBackPressed unwinds now-playing screens
 * specially, intents stored in the view model are re-broadcast and cleared on resume, and
 * LogOutTask runs the SDK logout in the background and reports the outcome by broadcast.
 */
package com.solrovia.playfi.tidal.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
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
import com.solrovia.playfi.BrandDefaults;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.preset.ui.SavePresetDialogFragment;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.tidal.AlbumFilterType;
import com.solrovia.playfi.sdk.tidal.Genre;
import com.solrovia.playfi.sdk.tidal.TidalErrorCode;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TidalSessionManager;
import com.solrovia.playfi.tidal.ui.artist.ArtistAlbumsFragment;
import com.solrovia.playfi.tidal.ui.artist.ArtistContentsFragment;
import com.solrovia.playfi.tidal.ui.artist.ArtistTracksFragment;
import com.solrovia.playfi.tidal.ui.listeners.OnLoadMoreListener;
import com.solrovia.playfi.tidal.ui.discovery.DiscoveryFragment;
import com.solrovia.playfi.tidal.ui.genres.GenresAlbumsFragment;
import com.solrovia.playfi.tidal.ui.genres.GenresFragment;
import com.solrovia.playfi.tidal.ui.genres.GenresMainFragment;
import com.solrovia.playfi.tidal.ui.genres.GenresPlaylistsFragment;
import com.solrovia.playfi.tidal.ui.genres.GenresTracksFragment;
import com.solrovia.playfi.tidal.ui.login.AuthorizeFragment;
import com.solrovia.playfi.tidal.ui.login.LaunchFragment;
import com.solrovia.playfi.tidal.ui.login.RenewSubscriptionFragment;
import com.solrovia.playfi.tidal.ui.login.WebViewLoginFragment;
import com.solrovia.playfi.tidal.ui.mymusic.MyMusicFragment;
import com.solrovia.playfi.tidal.ui.nowplaying.NowPlayingFragment;
import com.solrovia.playfi.tidal.ui.nowplaying.NowPlayingLoadingFragment;
import com.solrovia.playfi.tidal.ui.nowplaying.NowPlayingQueueFragment;
import com.solrovia.playfi.tidal.ui.playlistcontents.AddToPlaylistDialogFragment;
import com.solrovia.playfi.tidal.ui.playlistcontents.MoodPlaylistsFragment;
import com.solrovia.playfi.tidal.ui.playlistcontents.MoodPlaylistsMainFragment;
import com.solrovia.playfi.tidal.ui.playlistcontents.PlaylistActionFragment;
import com.solrovia.playfi.tidal.ui.playlistcontents.PlaylistContentsFragment;
import com.solrovia.playfi.tidal.ui.playlistcontents.PlaylistTrackEditFragment;
import com.solrovia.playfi.tidal.ui.rising.RisingFragment;
import com.solrovia.playfi.tidal.ui.search.PlaylistSearchResultFragment;
import com.solrovia.playfi.tidal.ui.search.SearchAlbumsResultFragment;
import com.solrovia.playfi.tidal.ui.search.SearchArtistsResultFragment;
import com.solrovia.playfi.tidal.ui.search.SearchFragment2;
import com.solrovia.playfi.tidal.ui.search.TrackSearchResultFragment;
import com.solrovia.playfi.tidal.ui.settings.SettingsFragment;
import com.solrovia.playfi.tidal.ui.settings.StreamQualityDialogFragment;
import com.solrovia.playfi.tidal.ui.whatsnew.WhatsNewAlbumSlidingTabFragment;
import com.solrovia.playfi.tidal.ui.whatsnew.WhatsNewFragment;
import com.solrovia.playfi.tidal.ui.whatsnew.WhatsNewPlaylistSlidingTabFragment;
import com.solrovia.playfi.tidal.ui.whatsnew.WhatsNewTracksSlidingTabFragment;
import com.solrovia.playfi.tidal.results.TidalResultsViewModel;
import com.solrovia.playfi.widget.BaseSearchFragment;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.SelectableItem;
import com.solrovia.playfi.widget.Toggleable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Activity that handles the Tidal service. Contains all fragments for the Tidal service.
 */
public class TidalActivity extends PlayFiAppCompatActivityWithMasterVolume {
	
	/**
	 * SDK singleton fetched in onCreate; it supplies the login state, refresh token and username,
	 * receives the active zone in onNewIntent, and performs the logout inside LogOutTask.
	 */
	private TidalManager tidalSdk;
	/**
	 * App session singleton; its current zone decides footer visibility in showPlaybackError, the
	 * source check in handleExternalLaunch and the zone handed to the SDK on a new intent.
	 */
	private AppSession deviceManager;
	/**
	 * Used both to receive the actions registered in onCreate and to send this activity's own
	 * broadcasts (log-out results, preset sign-in results, connection lost); it is null until
	 * onCreate assigns it, which handleConnectionLost checks for.
	 */
	private LocalBroadcastManager localBroadcastManager20;
	/**
	 * The same instance must be passed to unregisterReceiver in onDestroy that was registered in
	 * onCreate, otherwise the unregister call does not match the registration.
	 */
	private BroadcastReceiver actionReceiver;
	/**
	 * Holds only the log-out spinner; showLogOutProgress creates it, dismissProgress and onDestroy
	 * dismiss it and set it to null, and its showing state is saved so onCreate can show it again
	 * after recreation.
	 */
	private ProgressDialog progressDialog;
    /**
     * Every tag lookup in this class assumes a back-stack entry's name equals the tag of its
     * fragment, which holds because replaceWithFragment uses one string for both.
     */
    private FragmentManager fragmentManager;
	
	private static final String TAG = "TidalActivity";
	
	/**
	 * True between onResume and onPause; popFragment does nothing while it is false, so pops
	 * requested while the activity is in the background are dropped rather than run on saved
	 * fragment state.
	 */
	boolean isResumed;

    /**
     * onCreate and onResume cast viewModel to TidalResultsViewModel, so the class returned here
     * must stay that type or those casts fail.
     */
    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return TidalResultsViewModel.class;
    }

    @Override
    protected void onResumeFragments() {
        // Runs after fragments have resumed and reads flags from the current intent; each flag is
        // set back to false once handled, because later resumes read the same intent object again
        // until onNewIntent replaces it.
        super.onResumeFragments();
        Intent intent = getIntent();
        final boolean isErrorTidalDialogLaunchedExternally = intent.getBooleanExtra("TidalLaunchedErrorDialogExternally", false);
        if (isErrorTidalDialogLaunchedExternally) {
            // The error enum and message come from the intent that raised the flag; a missing enum
            // arrives here as null and is passed straight to showErrorDialog.
            final TidalErrorCode errorEnum = (TidalErrorCode) intent.getSerializableExtra("com.solrovia.playfi.sdk.tidal.error_enum");
            final String errorMessage = intent.getStringExtra("com.solrovia.playfi.sdk.tidal.error_message");
            // The flag is cleared and the shared Tidal session emptied before the dialog is shown,
            // so a later resume does not raise the same error dialog a second time.
            intent.putExtra("TidalLaunchedErrorDialogExternally", false);
            TidalSessionManager.getInstance().clear();
            showErrorDialog(errorEnum, errorMessage);
        }

        // The external launch is checked first; if both flags are set, only it is handled and
        // cleared, and the login flag stays true so it is handled on the next resume.
        final boolean isLaunchedExternally = intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false);
        final boolean isLoginLaunchedExternally = intent.getBooleanExtra("com.solrovia.playfi.extra.login.launched_externally", false);
        if (isLaunchedExternally) {
            handleExternalLaunch();
            intent.putExtra("com.solrovia.playfi.extra.launched_externally", false);
        } else if (isLoginLaunchedExternally) {
            // Forwards all intent extras to the login screen, either by updating the
            // LaunchFragment already on top or by pushing a new one.
            showLaunchOrForward(intent.getExtras());
            intent.putExtra("com.solrovia.playfi.extra.login.launched_externally", false);
        }

        // Independent of the two launch flags above, so one resume may open now playing and then
        // also pop and refresh it.
        final boolean isPopToNowPlaying = intent.getBooleanExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", false);
        if (isPopToNowPlaying) {
            refreshNowPlaying();
            intent.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", false);
        }
    }
	
	public boolean isMyMusicShowing() {
		// Returns true only when the fragment under the top back-stack entry's tag is a
		// MyMusicFragment; with an empty stack the tag is the empty string, no fragment added here
		// carries that tag, and the result is false.
		boolean isShowing = false;
		String topFragmentTag = getTopFragmentName();
		if (fragmentManager.findFragmentByTag(topFragmentTag) instanceof MyMusicFragment) {
            isShowing = true;
		}
		return isShowing;
	}
	
	@Override
	protected void handleConnectionLost() {
		// After the base class reacts, broadcasts the pop-now-playing-and-queue action, which this
		// activity registered for itself in onCreate, so its own receiver gets the connection loss
		// as a navigation event.
		super.handleConnectionLost();
		if (localBroadcastManager20 != null) {
			Intent intent = new Intent();
		    intent.setAction("com.solrovia.playfi.tidal.pop_now_playing_and_queue_fragment");
		    localBroadcastManager20.sendBroadcast(intent);
		}
	}
	
	/*
	 * Handles the back button being pressed
	 */
	@Override
	public void onBackPressed() {
		// Custom handling applies only with two or more back-stack entries; with one or none the
		// default back behaviour of the base class runs.
		if (fragmentManager.getBackStackEntryCount() > 1) {
			String tag = getTopFragmentName();
			Fragment fragment = fragmentManager.findFragmentByTag(tag);
			if (fragment != null) {
				// A Toggleable fragment reporting false swallows the press completely, with no pop
				// and no refresh; search fragments are exempt from this rule even when they are
				// Toggleable.
				if (fragment instanceof Toggleable && !(fragment instanceof BaseSearchFragment)) {
					boolean isToggled = ((Toggleable) fragment).isToggled();
					if (!isToggled) {
						return;
					}
				}
				// When the top fragment is in selectable mode, its custom action-bar view is
				// hidden first, and any SearchView there loses focus before that.
				if (fragment instanceof SelectableItem) {
					boolean isSelectable = ((SelectableItem) fragment).isSelectable();
					if (isSelectable) {
						ActionBar actionBar = getSupportActionBar();
						if (actionBar != null) {
							View customNav = actionBar.getCustomView();
							if (customNav instanceof SearchView) {
				                customNav.clearFocus();
				            }
							actionBar.setDisplayShowCustomEnabled(false);
						}
					}
				}
				// Each case below decides what happens for the screen on top; the two login-flow
				// cases and the main menu case return straight away, skipping the now-playing
				// cleanup loop and the refresh.
				switch (tag) {
				// From these screens, back pushes a new main menu instead of popping, so the user
				// lands on the menu rather than on whatever sits below.
				case "LoadingProgressFragment":
				case "LaunchFragment":
					showMainMenu();
					return;
				case "RenewSubscriptionFragment":
					// Go back to the login screen
					popBackStack();
					showLaunchWithArgs(null);
					break;
				case "MainMenuFragment":
					// Back on the main menu ends the Tidal activity; the menu push is committed
					// just before finish is called.
					showMainMenu();
					finish();
					return;
				case "NowPlayingFragment":
					// The footer is restored before now playing is popped, so the screen revealed
					// below shows the footer again.
					showNowPlayingFooter();
					fragmentManager.popBackStackImmediate();
					break;
				case "NowPlayingLoadingFragment":
					// The loading screen is not popped here; the loop below finds it on top and
					// pops it, after the footer has been restored.
					showNowPlayingFooter();
					break;
				case "NowPlayingQueueFragment":
					fragmentManager.popBackStackImmediate();
					break;
				default:
					// For all other fragments just pop back
					fragmentManager.popBackStackImmediate();
					break;
				}
				// Pop any now playing fragments left on top
				do {
					// Removes now-playing screens left on top. Example: stack [MainMenu, Album,
					// NowPlayingLoading]; the switch pops nothing, the loop sees
					// NowPlayingLoadingFragment and pops it, then sees AlbumContentsFragment and
					// stops, leaving Album on top.
					tag = getTopFragmentName();
					if (tag.equals("NowPlayingQueueFragment")) {
						// A queue entry is popped together with the entry directly beneath it,
						// which is taken to be the now-playing screen the queue was opened from.
						fragmentManager.popBackStackImmediate();
						fragmentManager.popBackStackImmediate();
					} else if (tag.equals("NowPlayingFragment") || tag.equals("NowPlayingLoadingFragment")) {
						fragmentManager.popBackStackImmediate();
					} else {
						break;
					}
				} while (fragmentManager.getBackStackEntryCount() > 0);
				
				// After unwinding, the revealed fragment is refreshed when it implements
				// Refreshable, so data changed while it was covered is reloaded.
				String finalTag = getTopFragmentName();
				final Fragment finalFragment = fragmentManager.findFragmentByTag(finalTag);
				if (finalFragment instanceof Refreshable) {
					((Refreshable) finalFragment).refresh();
				}
				return;
			}
			// Reached only when the top tag matches no fragment, in which case the default back
			// behaviour handles the press.
			super.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Single container layout
		setContentView(R.layout.generic_activity);
	    
		// Create and set a toolbar
        setupToolbar();
		
		// Get the Tidal SDK and the app session
		tidalSdk = TidalManager.getInstance();
		deviceManager = AppSession.getInstance();
		((TidalResultsViewModel) viewModel).intents = new ArrayList<>();
		
		// Initialize Tidal SDK
        try {
            // Any failure while initialising with the default brand is rethrown as an unchecked
            // exception, so the activity cannot carry on without an initialised SDK.
            tidalSdk.initialize(getApplicationContext(), BrandDefaults.DEFAULT_BRAND);
        } catch (final Exception e) {
            throw new RuntimeException("Failed to initialize Tidal Music SDK");
        }

        final Intent intent = getIntent();
        // Remote takeover extras: the primary device and the device list are null when the
        // launching intent leaves them out, and both are passed to TidalUiManager as they are.
        final DeviceGroup primaryDevice = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
        final ArrayList deviceList = (ArrayList) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
        Logger.debug(TAG, "onCreate - Remote Takeover - primaryDevice: " + primaryDevice + ", deviceList: " + deviceList);

        final TidalUiManager tidalUiManager = TidalUiManager.getInstance();
        tidalUiManager.setSpeaker(primaryDevice, deviceList);

		// Fragment manager
        fragmentManager = getSupportFragmentManager();
		
		// A first screen is chosen only on a fresh start; after recreation the fragment manager
		// restores the back stack itself, and only the log-out spinner has to be brought back by
		// hand.
		if (savedInstanceState == null) {
            final Intent sessionStartIntent = getIntent();
            boolean launchedExternally = sessionStartIntent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false);
            boolean loginLaunchedExternally = intent.getBooleanExtra("com.solrovia.playfi.extra.login.launched_externally", false);
            // When this request flag is set, no initial screen is pushed at all, whatever the
            // login state.
            boolean captureTidalServiceRequest = sessionStartIntent.getBooleanExtra("tidalCapricaServiceLoginRequest", false);

            if (!captureTidalServiceRequest) {
                final String refreshToken = tidalSdk.getRefreshToken();

                // Priority order: logged in goes to the main menu; a stored refresh token passing the
                // check tries an automatic sign-in; an external login launch forwards its extras;
                // otherwise the launch screen is shown. A plain external launch with none of these
                // pushes nothing here.
                if (!loginLaunchedExternally && tidalSdk.isLoggedIn()) {
                    showMainMenu();
                } else if (!loginLaunchedExternally && org.apache.commons.lang3.StringUtils.isNotBlank(refreshToken)) {
                    // Try to sign the user back in automatically
                    final Bundle bundle = new Bundle();
                    // Tells AuthorizeFragment to attempt sign-in with the stored refresh token
                    // instead of asking the user to log in.
                    bundle.putBoolean("com.solrovia.playfi.tidal.extra.auto_login", true);
                    showAuthorize(bundle);
                } else {
                    if (loginLaunchedExternally) {
                        showLaunchOrForward(intent.getExtras());
                    } else if (!launchedExternally) {
                        showLaunchWithArgs(null);
                    }
                }
            }
        } else if (savedInstanceState.getBoolean("com.solrovia.playfi.tidal.extra.logout_progress_dialog")) {
			// Shows the spinner again because onSaveInstanceState recorded that it was showing
			// when the previous instance saved its state.
			showLogOutProgress();
		}

        // Actions the activity listens to
        final IntentFilter actionFilter = new IntentFilter();
        // The receiver gets only the actions added to this filter, so any new navigation action
        // has to be added here as well as handled by the receiver.
        actionFilter.addAction("com.solrovia.playfi.tidal.login_fail");
        actionFilter.addAction("com.solrovia.playfi.tidal.login_progress");
        actionFilter.addAction("com.solrovia.playfi.tidal.login_success");
        actionFilter.addAction("com.solrovia.playfi.tidal.launch_webview_login");
        actionFilter.addAction("com.solrovia.playfi.tidal.auth_code_received");
        actionFilter.addAction("com.solrovia.playfi.tidal.change_login");
        actionFilter.addAction("com.solrovia.playfi.tidal.search_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.search_tracks_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.search_artists_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.search_albums_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.search_playlists_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.my_music_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.rising_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.discovery_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.whats_new_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.whats_new_playlists_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.whats_new_albums_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.whats_new_tracks_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.playlists_main_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.playlists_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.genres_main_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.genres_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.genres_playlists_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.genres_albums_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.genres_tracks_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.artist_contents_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.artist__tracks_contents_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.artist_albums_contents_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.my_music_add_to_playlist_dialog_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.add_to_playlist_success");
        actionFilter.addAction("com.solrovia.playfi.tidal.show_track_info_dialog_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.playlist_contents_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.playlist_contents_edit_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.settings_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.log_out");
        actionFilter.addAction("com.solrovia.playfi.tidal.album_contents_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.my_music_playlist_task_dialog_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.delete_playlist_track_success");
        actionFilter.addAction("com.solrovia.playfi.tidal.delete_playlist_concurrent_fail");
        actionFilter.addAction("com.solrovia.playfi.tidal.playlist_not_found");
        actionFilter.addAction("com.solrovia.playfi.tidal.pop_playlist_edit_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.reorder_playlist_success");
        actionFilter.addAction("com.solrovia.playfi.tidal.now_playing_progress_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.now_playing_failure");
        actionFilter.addAction("com.solrovia.playfi.tidal.pop_now_playing_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.pop_now_playing_queue_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.pop_now_playing_and_queue_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.now_playing_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.now_playing_queue_fragment");
        actionFilter.addAction("com.solrovia.playfi.tidal.show_wifi_streaming_fragment");
        // Several of these actions are sent by this activity itself: log_out_success and
        // launch_load_failure_intent_action from LogOutTask, and
        // pop_now_playing_and_queue_fragment from handleConnectionLost.
        actionFilter.addAction("com.solrovia.playfi.tidal.log_out_success");
        actionFilter.addAction("com.solrovia.playfi.tidal.show_progress_dialog");
        actionFilter.addAction("com.solrovia.playfi.tidal.hide_progress_dialog");
        actionFilter.addAction("com.solrovia.playfi.tidal.launch_alert_dialog_intent_action");
        actionFilter.addAction("com.solrovia.playfi.tidal.navigate_back_to_subscription_screen");
        actionFilter.addAction("com.solrovia.playfi.tidal.navigate_back_to_login_screen");
        actionFilter.addAction("com.solrovia.playfi.tidal.navigate_back_to_main_menu");

        actionFilter.addAction("com.solrovia.playfi.tidal.launch_load_failure_intent_action");
        actionFilter.addAction("com.solrovia.playfi.tidal.show_saved_preset_dialog");
        // Registered at the end of onCreate and unregistered only in onDestroy, so broadcasts
        // reach the receiver while the activity is paused as well as while it is resumed.
        localBroadcastManager20 = LocalBroadcastManager.getInstance(this);
        actionReceiver = new TidalBroadcastReceiver(this);
        // Add the notification and action handlers
        localBroadcastManager20.registerReceiver(actionReceiver, actionFilter);
	}
	
	@Override
	public void onDestroy() {
		// Unregisters the same receiver instance that onCreate registered and dismisses any open
		// spinner, so the dialog is not left attached to a destroyed activity.
		super.onDestroy();
		// Remove notification and action handlers and progress dialogs
		localBroadcastManager20.unregisterReceiver(actionReceiver);
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/*
	 * Handles a new intent
	 */
	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent lets onResumeFragments read its one-shot flags; without this call
		// it would keep reading the intent the activity was first started with.
		setIntent(intent);
		// Points the SDK at the zone the session currently has selected before the new launch is
		// handled.
		tidalSdk.setActiveZone(deviceManager.getCurrentZone());

        // Repeats the speaker setup from onCreate with the new intent's extras, which may be null.
        final DeviceGroup primaryDevice = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
        final ArrayList deviceList = (ArrayList) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
        Logger.debug(TAG, "onNewIntent - Remote Takeover - primaryDevice: " + primaryDevice + ", deviceList: " + deviceList);

        final TidalUiManager tidalUiManager = TidalUiManager.getInstance();
        tidalUiManager.setSpeaker(primaryDevice, deviceList);
	}
	
	@Override
	protected void onPause() {
		// Cleared before super.onPause, so popFragment stops acting before the fragments are
		// paused.
		isResumed = false;
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Set only after super.onResume has returned, then the stored intents are replayed.
		isResumed = true;
		// Re-send the intents kept in the view model
		for (final Intent intent : ((TidalResultsViewModel) viewModel).intents) {
			localBroadcastManager20.sendBroadcast(intent);
		}
		((TidalResultsViewModel) viewModel).intents.clear();
	}
	
	/*
	 * Remembers whether the log out progress dialog is showing
	 */
	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		// The key is written only when a dialog object exists; when it is absent, onCreate reads
		// it as false and does not show the spinner again.
		if (progressDialog != null) {
			savedInstanceState.putBoolean("com.solrovia.playfi.tidal.extra.logout_progress_dialog", progressDialog.isShowing());
		}
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	protected AppSession.MusicService getPlayingService() {
		// Identifies this activity to the base class as the Tidal service.
		return AppSession.MusicService.TIDAL;
	}
	
	@Override
	protected String getServiceRootKey() {
	    // Looks up the activity class name that AppSession holds for the Tidal service and returns
	    // it as this activity's root key.
	    return AppSession.getInstance().getActivityClassName(AppSession.MusicService.TIDAL);
	}
	
	@Override
	protected boolean isServiceRootActivity() {
		return true;
	}
	
	/*
	 * Searching functions
	 */
	private void openSearchAlbums(final String searchQuery) {
		// Each of the four private search wrappers passes the query unchanged to the matching show
		// method.
		showSearchAlbumResults(searchQuery);
	}

	private void openSearchArtists(final String searchQuery) {
		showSearchArtistResults(searchQuery);
	}

	private void openSearchPlaylists(final String searchQuery) {
		showSearchPlaylistResults(searchQuery);
	}

	private void openSearchTracks(final String searchQuery) {
		showSearchTrackResults(searchQuery);
	}
	
	/*
	 * Fragment show and open methods
	 */
    private void popFragment(String fragmentName) {
        // Pops only while resumed and only when the top back-stack entry has exactly the given
        // name; otherwise the stack is left unchanged. Example: stack [MainMenu, NowPlaying] with
        // name NowPlayingFragment pops to [MainMenu].
        if (isResumed) {
            final int stackCount = fragmentManager.getBackStackEntryCount();
            if (stackCount >= 1 && fragmentManager.getBackStackEntryAt(stackCount - 1).getName().equals(fragmentName)) {
                fragmentManager.popBackStackImmediate();
                // Refresh the new top fragment
                if (fragmentManager.getBackStackEntryCount() >= 1) {
                    String finalTag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
                    final Fragment finalFragment = fragmentManager.findFragmentByTag(finalTag);
                    if (finalFragment instanceof Refreshable) {
                        ((Refreshable) finalFragment).refresh();
                    }
                }
            }
        }
    }

	void showSearchAlbumResults(final String searchQuery) {
		// All four search result screens receive the query under the same argument key; their tags
		// differ from their class names, and lookups by tag have to use these tag strings.
		Fragment fragment = new SearchAlbumsResultFragment();
		Bundle args = new Bundle();
		args.putString("com.solrovia.playfi.tidal.extra.search_query", searchQuery);
		fragment.setArguments(args);
		replaceWithFragment(fragment, "SearchAlbumResultFragment");
	}

	void showSearchArtistResults(final String searchQuery) {
		Fragment fragment = new SearchArtistsResultFragment();
		Bundle args = new Bundle();
		args.putString("com.solrovia.playfi.tidal.extra.search_query", searchQuery);
		fragment.setArguments(args);
		replaceWithFragment(fragment, "SearchArtistResultFragment");
	}

	void showSearchPlaylistResults(final String searchQuery) {
		Fragment fragment = new PlaylistSearchResultFragment();
		Bundle args = new Bundle();
		args.putString("com.solrovia.playfi.tidal.extra.search_query", searchQuery);
		fragment.setArguments(args);
		replaceWithFragment(fragment, "SearchPlaylistResultFragment");
	}

	void showSearchTrackResults(final String searchQuery) {
		Fragment fragment = new TrackSearchResultFragment();
		Bundle args = new Bundle();
		args.putString("com.solrovia.playfi.tidal.extra.search_query", searchQuery);
		fragment.setArguments(args);
		replaceWithFragment(fragment, "SearchTrackResultFragment");
	}
	
    void openPlaylistsForGenre(final Genre genre) {
        // Genre playlists open in a MoodPlaylistsFragment pushed under the tag PlaylistsFragment.
        showPlaylistsFragment(genre);
    }
	
	private void showLaunchWithArgs(final Bundle args) {
		// Dismisses the log-out spinner first, so a logout or session reset ends on the login
		// screen without a dialog over it; args may be null.
		if (progressDialog != null) {
			dismissProgress();
		}
		Fragment fragment = new LaunchFragment();
		fragment.setArguments(args);
		replaceWithFragment(fragment, "LaunchFragment");
	}
	
	void showWebViewLogin(Bundle bundle) {
		// The bundle is passed through unchanged as the web login screen's arguments.
		final Fragment fragment = new WebViewLoginFragment();
		fragment.setArguments(bundle);
		replaceWithFragment(fragment, "WebViewLoginFragment");
	}
	
	private void showGenresPlaylists(final Genre genreObj) {
		// The genre travels in a serialised form under the shared genre_object key; the genre
		// tracks, albums and main screens use the same key.
		final Fragment fragment = new GenresPlaylistsFragment();
		final Bundle bundle = new Bundle();
	    bundle.putSerializable("com.solrovia.playfi.tidal.extra.genre_object", genreObj);
		fragment.setArguments(bundle);
		replaceWithFragment(fragment, "GenresPlaylistsFragment");
	}
	
	void showGenresTracks(final Genre genreObj) {
        final Fragment fragment = new GenresTracksFragment();
		final Bundle bundle = new Bundle();
	    bundle.putSerializable("com.solrovia.playfi.tidal.extra.genre_object", genreObj);
		fragment.setArguments(bundle);
		replaceWithFragment(fragment, "GenresTracksFragment");
	}
	
	void showAuthorize(final Bundle args) {
		// args may carry the auto_login flag set in onCreate, or may be whatever the caller
		// supplies.
		Fragment fragment = new AuthorizeFragment();
		fragment.setArguments(args);
		replaceWithFragment(fragment, "AuthorizeFragment");
	}
	
	void openGenresPlaylists(final Genre genre) {
		showGenresPlaylists(genre);
	}
	
	private void openGenresTracks(final Genre genre) {
		showGenresTracks(genre);
	}
	
    /**
     * Determines whether to launch the login screen or whether to forward to an existing login screen in the backstack.
     * @param args The bundle of arguments to forward to the login screen
     */
    private void showLaunchOrForward(final Bundle args) {
        // Avoids stacking a second login screen. Example: top entry LaunchFragment with its
        // fragment still present, so the new args are set on that fragment and nothing is pushed;
        // any other top entry, or an empty stack, pushes a new LaunchFragment with the args.
        boolean shouldLaunch = true;
        final int stackCount = fragmentManager.getBackStackEntryCount();
        if (stackCount > 0) {
            final String tag = fragmentManager.getBackStackEntryAt(stackCount - 1).getName();
            if (tag != null && tag.equals("LaunchFragment") && fragmentManager.findFragmentByTag(tag) != null) {
                shouldLaunch = false;
                Fragment launchFragment = fragmentManager.findFragmentByTag("LaunchFragment");
                if (launchFragment != null) {
                    launchFragment.setArguments(args);
                }
            }
        }
        if (shouldLaunch) {
            showLaunchWithArgs(args);
        }
    }
	
	void showAlertDialog(final Bundle args) {
		// The alert cannot be dismissed by back or an outside tap; with null args it is shown with
		// no arguments set.
		TidalAlertDialogFragment errorDialog = new TidalAlertDialogFragment();
		if (args != null) {
			errorDialog.setArguments(args);
		}
		errorDialog.setCancelable(false);
		errorDialog.show(getSupportFragmentManager(), "AlertDialogFragment");
	}
    
    void showErrorFromBundle(Bundle args) {
        // Picks one of four outcomes: nothing for the five listed codes, a toast of the server's
        // user message when the bundle holds an Error, a generic Tidal error toast otherwise, and
        // a load-failure toast when there is no bundle.
        if (args != null) {
            final Serializable extra = args.getSerializable("com.solrovia.playfi.tidal.error_code_enum");
            if (extra instanceof TidalErrorCode) {
                final TidalErrorCode errorCodeEnum = (TidalErrorCode) extra;
                // These five codes produce no toast here; showErrorDialog gives every one of them
                // its own message or dialog action.
                if (errorCodeEnum == TidalErrorCode.PLAYFI_TIDAL_USER_PLAYING_ON_ANOTHER_CLIENT ||
                        errorCodeEnum == TidalErrorCode.PLAYFI_TIDAL_LOGGED_OUT_SESSIONID_NOT_VALID ||
                        errorCodeEnum == TidalErrorCode.PLAYFI_TIDAL_SUBSCRIPTION_NOT_VALID_FOR_SOUND_QUALITY ||
                        errorCodeEnum == TidalErrorCode.PLAYFI_TIDAL_NOT_VALID_SUBSCRIPTION ||
                        errorCodeEnum == TidalErrorCode.NETWORK_TIMEOUT) {
                    return;
                }
            }

            // A server Error object is preferred because its user message is more specific than
            // the generic string used below.
            final Serializable errorSerializable = args.getSerializable("com.solrovia.playfi.tidal.error_code");
            if (errorSerializable instanceof com.solrovia.playfi.sdk.tidal.Error) {
                final com.solrovia.playfi.sdk.tidal.Error error = (com.solrovia.playfi.sdk.tidal.Error) errorSerializable;
                if (error != null) {
                    Toast.makeText(getApplicationContext(), error.getUserMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            Toast.makeText(getApplicationContext(), R.string.Tidal_Generic_Error_String, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), R.string.Load_Failure, Toast.LENGTH_SHORT).show();
        }
    }
	
	private void showGenresMainFragment(final Genre genreObj) {
        final Fragment fragment = new GenresFragment();
		final Bundle bundle = new Bundle();
	    bundle.putSerializable("com.solrovia.playfi.tidal.extra.genre_object", genreObj);
		fragment.setArguments(bundle);
		replaceWithFragment(fragment, "GenresMainFragment");
	}
	
	private void showGenresAlbums(final Genre genreObj) {
        final Fragment fragment = new GenresAlbumsFragment();
		final Bundle bundle = new Bundle();
		bundle.putSerializable("com.solrovia.playfi.tidal.extra.genre_object", genreObj);
		fragment.setArguments(bundle);
		replaceWithFragment(fragment, "GenresAlbumsFragment");
	}
	
    void openGenresAlbums(final Genre genreObj) {
	    showGenresAlbums(genreObj);
    }
	
	void openGenresMainFragment(final Genre genreObj) {
		showGenresMainFragment(genreObj);
	}
	
    void showTrackInfo(final String trackID, final String trackName) {
        // Track info opens as a dialog and pushes no back-stack entry, so the back-stack helpers
        // here never see it.
        final TrackInfoDialogFragment trackInfoDialogFragment = new TrackInfoDialogFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("com.solrovia.playfi.tidal.extra.track_id", trackID);
        bundle.putString("com.solrovia.playfi.tidal.extra.track_name", trackName);
        trackInfoDialogFragment.setArguments(bundle);
        trackInfoDialogFragment.show(fragmentManager, "showTrackInfo");
    }
	
	private void showPlaylistsFragment(final Genre genreObj) {
		Fragment fragment = new MoodPlaylistsFragment();
		final Bundle bundle = new Bundle();
	    bundle.putSerializable("com.solrovia.playfi.tidal.extra.genre_object", genreObj);
		fragment.setArguments(bundle);
		replaceWithFragment(fragment, "PlaylistsFragment");
	}
	
	void showPlaybackError(int errorMessageResId, TidalException tidalException) {
		// First removes the loading screen if it is on top, which happens only while the activity
		// is resumed.
		popFragment("NowPlayingLoadingFragment");
			
		final String tag = getTopFragmentName();
		// The footer is shown when the zone is idle, or when it is playing but now playing is not
		// the top screen.
		if (TuneInContentType.isIdle(deviceManager.getCurrentZone()) ||
				(TuneInContentType.isPlaying(deviceManager.getCurrentZone()) && tag != null && !tag.equals("NowPlayingFragment"))) {
			showNowPlayingFooter();
		}
		String errorMessage = null;
		if (tidalException != null && tidalException.getErrorEnum() != null) {
		    // When TidalUiManager handles the error code as a connection error, it takes over and
		    // no toast is shown.
		    if (TidalUiManager.handleConnectionError(tidalException.getErrorEnum())) {
		        return;
            }
			
			// Only invalid-track and region-unavailable errors that carry an Error object show the
			// server's user message; every other code shows the generic playback error, and a null
			// exception or enum uses the resource id the caller passed in.
			if (tidalException.getError() != null && (tidalException.getErrorEnum() == TidalErrorCode.PLAYFI_TIDAL_TRACK_IS_NOT_VALID || 
					tidalException.getErrorEnum() == TidalErrorCode.PLAYFI_TIDAL_TRACK_IS_NOT_AVAILABLE_IN_GEO_LOCATION)) {
				errorMessage = tidalException.getError().getUserMessage();
			} else {
				errorMessage = getResources().getString(R.string.Rhapsody_Playback_Error_String);
			}
		} else {
			errorMessage = getString(errorMessageResId);
		}
		Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
	}
	
	void showSavePresetDialog(final MediaSourceType sourceType, final String albumArtUrl, final int serviceIconRes, final String titleText, final String subText) {
	    // The keys here are plain strings that SavePresetDialogFragment is expected to read; the
	    // dialog is shown without a back-stack entry.
	    final SavePresetDialogFragment savePresetDialogFragment = new SavePresetDialogFragment();
	    final Bundle bundle = new Bundle();
	    bundle.putSerializable("audio_content_source_enum", sourceType);
	    bundle.putString("album_art_url_string", albumArtUrl);
	    bundle.putInt("service_icon_drawable_res", serviceIconRes);
	    bundle.putString("title_text_string", titleText);
	    bundle.putString("sub_text_string", subText);
	    savePresetDialogFragment.setArguments(bundle);
	    savePresetDialogFragment.show(fragmentManager, "tidal.SavePresetDialogFragment");
	}
	
	public static int getFileErrorMessageRes(FileCheckError event) {
		// Maps a file check result to a string resource; file-too-small and duration-too-short
		// share one message, and any value not listed gets the server-unavailable string. A null
		// event throws NullPointerException at the switch.
		int errorMessageRes;
		switch (event) {
		case FILE_SIZE_TOO_SMALL:
		case AUDIO_DURATION_TOO_SHORT:
			errorMessageRes = R.string.File_Format_Error_Too_Short;
			break;
		case SAMPLE_RATE_NOT_SUPPORTED:
			errorMessageRes = R.string.File_Format_Error_Sample_Rate;
			break;
		case BIT_DEPTH_NOT_SUPPORTED:
			errorMessageRes = R.string.File_Format_Error_Bit_Depth;
			break;
		case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
			errorMessageRes = R.string.File_Format_Error_Channels;
			break;
		case UNKNOWN_FILE_FORMAT:
			errorMessageRes = R.string.File_Format_Error_Unknown;
			break;
		case UNSUPPORTED_FILE_FORMAT:
			errorMessageRes = R.string.File_Format_Error_Unsupported;
			break;
		case COULD_NOT_CONNECT_TO_STREAMING_SERVER:
			errorMessageRes = R.string.File_Format_Error_Server_Issue;
			break;
		default:
			errorMessageRes = R.string.Server_Temporarily_Unavailable;
			break;
		}
		return errorMessageRes;
	}
	
	/**
	 * Replaces this activity's current fragment with the given fragment using the given fragment tag.
	 * @param newFragment the new fragment being displayed
	 * @param tag the tag for the new fragment
	 */
	private void replaceWithFragment(Fragment newFragment, String tag) {
		// The outgoing top fragment leaves selectable mode in the same way onBackPressed does, by
		// hiding its custom action-bar view and clearing focus from any SearchView first.
		String currentTag = getTopFragmentName();
		Fragment topFragment = fragmentManager.findFragmentByTag(currentTag);
		if (topFragment instanceof SelectableItem) {
			boolean isSelectable = ((SelectableItem) topFragment).isSelectable();
			if (isSelectable) {
				final ActionBar actionBar = getSupportActionBar();
				if (actionBar != null) {
					View customNav = actionBar.getCustomView();
					if (customNav instanceof SearchView) {
			            customNav.clearFocus();
			        }
					actionBar.setDisplayShowCustomEnabled(false);
				}
			}
		}
	    final FragmentTransaction transaction = fragmentManager.beginTransaction();
		TransitionUtils.applyFragmentTransition(transaction, TransitionUtils.TransitionType.SLIDE_RIGHT, TransitionUtils.TransitionType.SLIDE_LEFT);
        // The tag names both the fragment and its back-stack entry; every helper that matches
        // getTopFragmentName against findFragmentByTag depends on the two being equal.
        transaction.replace(R.id.fragment_container, newFragment, tag);
        transaction.addToBackStack(tag);
        // The transition is set to none; the slide animations come from the custom transition
        // applied two lines above.
        transaction.setTransition(0);
        // commit is asynchronous, so right after a show call the back stack still has its old top
        // unless pending transactions are run, as showNowPlayingLoading does.
        transaction.commit();
	}
	
	private void showPlaylistContents(final String uuid, final String title, final String imageUrl, final boolean isUserPlaylist) {
        // isUserPlaylist is stored as a boolean argument alongside the uuid, title and image url,
        // all under the shared playlist keys.
        final Fragment fragment = new PlaylistContentsFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("com.solrovia.playfi.tidal.extra.playlist_uuid", uuid);
        bundle.putString("com.solrovia.playfi.tidal.extra.playlist_name", title);
        bundle.putString("com.solrovia.playfi.tidal.extra.playlist_image_url", imageUrl);
        bundle.putBoolean("com.solrovia.playfi.tidal.extra.IS_USER_PLAYLIST", isUserPlaylist);
        fragment.setArguments(bundle);
        replaceWithFragment(fragment, "PlaylistContentsFragment");
	}

	private void showPlaylistEdit(final String uuid, final String title, final String imageUrl) {
		// Pushed under the tag PlaylistContentsEditFragment, which updatePlaylistEditTracks,
		// refreshPlaylistContents and the pop-playlist-edit action rely on.
		final Fragment fragment = new PlaylistTrackEditFragment();
		final Bundle bundle = new Bundle();
	    bundle.putString("com.solrovia.playfi.tidal.extra.playlist_uuid", uuid);
	    bundle.putString("com.solrovia.playfi.tidal.extra.playlist_name", title);
	    bundle.putString("com.solrovia.playfi.tidal.extra.playlist_image_url", imageUrl);
	    fragment.setArguments(bundle);
	    replaceWithFragment(fragment, "PlaylistContentsEditFragment");
	}
    
    private void showErrorDialog(TidalErrorCode errorEnum, String errorMessage) {
        // The tag includes the enum's name, so only one dialog per error code is shown; a repeat
        // request while that dialog is still present is ignored.
        final String errorDialogName = "ErrorDialog" + errorEnum;
        if (fragmentManager.findFragmentByTag(errorDialogName) == null) {
            TidalAlertDialogFragment errorDialog = new TidalAlertDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("alert_dialog_title", getString(R.string.Amazon_Error));
            // Codes not listed below show the raw enum name as the message and use the general
            // error action.
            String message = errorEnum.name();
            TidalAlertDialogFragment.ErrorAction action = TidalAlertDialogFragment.ErrorAction.GENERAL_ERROR;
            if (errorEnum == TidalErrorCode.NETWORK_TIMEOUT || errorEnum == TidalErrorCode.UNKNOWN_ERROR) {
                message = getResources().getString(R.string.Tidal_Generic_Error_String);
            } else if (errorEnum == TidalErrorCode.PLAYFI_TIDAL_USER_PLAYING_ON_ANOTHER_CLIENT) {
                message = getResources().getString(R.string.Tidal_User_Playing_On_Another_Client);
                action = TidalAlertDialogFragment.ErrorAction.INSUFFICIENT_PRIVILEGES;
            } else if (errorEnum == TidalErrorCode.PLAYFI_TIDAL_SUBSCRIPTION_NOT_VALID_FOR_SOUND_QUALITY ||
                    errorEnum == TidalErrorCode.PLAYFI_TIDAL_NOT_VALID_SUBSCRIPTION) {
                // Subscription and session errors show the caller's message as given, so a null
                // message from the intent gives the dialog a null message.
                message = errorMessage;
                action = TidalAlertDialogFragment.ErrorAction.INVALID_SUBSCRIPTION;
            } else if (errorEnum == TidalErrorCode.PLAYFI_TIDAL_LOGGED_OUT_SESSIONID_NOT_VALID) {
                message = errorMessage;
                action = TidalAlertDialogFragment.ErrorAction.INVALID_SESSION;
            }
            bundle.putString("alert_dialog_message", message);
            bundle.putString("alert_dialog_positive_button_text", getString(R.string.OK));
            bundle.putSerializable("alert_dialog_taskenum", action);
            errorDialog.setArguments(bundle);
            errorDialog.setCancelable(false);
            errorDialog.show(fragmentManager, errorDialogName);
        }
    }
	
	private void showAlbumContents(final long albumID, final String imageUrl, final String albumTitle, final String artistTitle, final boolean newRequest) {
		// A new request shows the now-playing footer before the album screen is pushed; the artist
		// screen follows the same rule.
		if (newRequest) {
			showNowPlayingFooter();
		}
		final Fragment fragment = new TidalAlbumFragment();
        final Bundle bundle = new Bundle();
        bundle.putLong("com.solrovia.playfi.tidal.extra.album_id", albumID);
        bundle.putString("com.solrovia.playfi.tidal.extra.album_image_url", imageUrl);
        bundle.putString("com.solrovia.playfi.tidal.extra.album_name", albumTitle);
        bundle.putString("com.solrovia.playfi.tidal.extra.artist_name", artistTitle);
        fragment.setArguments(bundle);
        replaceWithFragment(fragment, "AlbumContentsFragment");
	}
	
	private void showArtistContents(final long artistID, final String imageUrl, final String artistTitle, final boolean newRequest) {
		// Uses the same artist id, image and name keys as the artist tracks and albums screens.
		if (newRequest) {
			showNowPlayingFooter();
		}
		final Fragment fragment = new ArtistContentsFragment();
		final Bundle bundle = new Bundle();
        bundle.putLong("com.solrovia.playfi.tidal.extra.artist_id", artistID);
        bundle.putString("com.solrovia.playfi.tidal.extra.artist_image_url", imageUrl);
        bundle.putString("com.solrovia.playfi.tidal.extra.artist_name", artistTitle);
	    fragment.setArguments(bundle);
	    replaceWithFragment(fragment, "ArtistContentsFragment");
	}
	
	private void showArtistTracks(final long artistID, final String imageUrl, final String artistTitle) {
		final Fragment fragment = new ArtistTracksFragment();
        final Bundle bundle = new Bundle();
        bundle.putLong("com.solrovia.playfi.tidal.extra.artist_id", artistID);
        bundle.putString("com.solrovia.playfi.tidal.extra.artist_image_url", imageUrl);
        bundle.putString("com.solrovia.playfi.tidal.extra.artist_name", artistTitle);
		fragment.setArguments(bundle);
        replaceWithFragment(fragment, "ArtistTracksContentsFragment");
	}

    void handleLoginResult(boolean hasAccessToken, boolean hasRefreshToken, boolean hasUsername, boolean isLoginForPreset) {
        // Clear cookies
        clearCookies();
        if (!isLoginForPreset) {
            // With any stored credential flag the renew-subscription screen is pushed; with none
            // the stack is emptied and the main menu is shown.
            if (hasAccessToken || hasRefreshToken || hasUsername) {
                // Display renew subscription screen
                showRenewSubscription();
            } else {
                // Go to main menu screen
                popBackStack();
                showMainMenu();
            }
        } else {
            // Report the sign in result for playback presets
            final Intent localIntent = new Intent();
            // For preset sign-in, the username and a true result are broadcast twice, once on the
            // playback preset action and once on the hardware preset action, and then the activity
            // exits.
            String username = tidalSdk.getUsername();
            localIntent.putExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username", username);
            localIntent.putExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_result", true);
            localIntent.setAction("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_action");
            localBroadcastManager20.sendBroadcast(localIntent);
            // Hardware
            final Intent tonePresetIntent = new Intent();
            tonePresetIntent.putExtra("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_username", username);
            tonePresetIntent.putExtra("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_result", true);
            tonePresetIntent.setAction("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_action");
            localBroadcastManager20.sendBroadcast(tonePresetIntent);
            exitApp();
        }
    }
    
    private void clearCookies() {
        // API 22 and later remove all cookies, with no completion callback, and then flush; older
        // versions surround the removal calls with a CookieSyncManager start, stop and sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }
		
	private void exitApp() {
		// Resets the stack to a main menu and then finishes, so the activity closes from a known
		// state.
		popBackStack();
		showMainMenu();
		finish();
	}
	
	private void showArtistAlbums(final long artistID, final String imageUrl, final String artistTitle, final AlbumFilterType albumFilterType) {
        final Fragment fragment = new ArtistAlbumsFragment();
		final Bundle bundle = new Bundle();
        bundle.putLong("com.solrovia.playfi.tidal.extra.artist_id", artistID);
        bundle.putString("com.solrovia.playfi.tidal.extra.artist_image_url", imageUrl);
        bundle.putString("com.solrovia.playfi.tidal.extra.artist_name", artistTitle);
        // The album filter is stored in a serialised form beside the shared artist keys, under its
        // own filter key.
        bundle.putSerializable("com.solrovia.playfi.tidal.extra.artist_filter_url", albumFilterType);
		fragment.setArguments(bundle);
		replaceWithFragment(fragment, "ArtistAlbumsContentsFragment");
	}
    
    private void popBackStack() {
        // The guard skips the pop on an empty stack; callers push their new screen straight after,
        // so it becomes the top entry.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate(null, 1);
        }
    }
	
	void showAddToPlaylist(String trackID, String trackName, int isAlbum) {
		// isAlbum is passed as an int exactly as received; the dialog opens without a back-stack
		// entry.
		AddToPlaylistDialogFragment addFragment = new AddToPlaylistDialogFragment();
        final Bundle bundle = new Bundle();
	    bundle.putString("com.solrovia.playfi.tidal.extra.track_id", trackID);
	    bundle.putString("com.solrovia.playfi.tidal.extra.track_name", trackName);
	    bundle.putInt("com.solrovia.playfi.tidal.extra.is_album", isAlbum);
	    addFragment.setArguments(bundle);
	    addFragment.show(fragmentManager, "addToPlaylist");
	}
	
	void openPlaylistEdit(final String uuid, final String title, final String imageUrl) {
		showPlaylistEdit(uuid, title, imageUrl);
	}

    final void handleLoginFailure() {
        // Removes the stored access token, refresh token and username, shows a login-failed toast,
        // then resets to the login screen.
        final SecureSharedPreferences prefs = SecureSharedPreferences.getInstance(getApplicationContext());
        prefs.putString("tidal_access_token", null);
        prefs.putString("tidal_refresh_token", null);
        prefs.putString("tidal_username", null);
        Toast.makeText(getApplicationContext(), getString(R.string.Login_Failed_Title), Toast.LENGTH_SHORT).show();
        popBackStack();
        showLaunchWithArgs(null);
    }

    final void startLogOut() {
        // The task shows the spinner before the background logout runs and reports the result by
        // broadcast afterwards.
        new LogOutTask().execute(new Void[0]);
    }

    final void openNowPlayingLoading() {
        showNowPlayingLoading();
    }

    final void popNowPlaying() {
        refreshNowPlaying();
    }

    final void clearSessionAndRestart() {
        // Clears the same credentials as handleLoginFailure plus the remembered My Music tab
        // state, then restarts the login flow without showing a toast.
        final SecureSharedPreferences prefs = SecureSharedPreferences.getInstance(getApplicationContext());
        prefs.putString("tidal_access_token", null);
        prefs.putString("tidal_refresh_token", null);
        prefs.putString("MyMusicSelectedTab", null);
        prefs.putString("MyMusicIsOwnPlaylists", null);
        prefs.putString("tidal_username", null);
        popBackStack();
        showLaunchWithArgs(null);
    }

    final void returnToRenewSubscription() {
        popBackStack();
        showRenewSubscription();
    }
	
	/**
	 * Refreshes the now playing fragment.
	 */
	final void refreshNowPlaying() {
	    // The order matters: now playing is checked first, then loading. Example: stack [MainMenu,
	    // Album, NowPlaying] pops NowPlaying, the loading check finds Album on top and does
	    // nothing, and Album is refreshed.
	    popFragment("NowPlayingFragment");
		popFragment("NowPlayingLoadingFragment");
		String tag = getTopFragmentName();
		final Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if (fragment instanceof Refreshable) {
			((Refreshable) fragment).refresh();
		}
	}
	
	final void popNowPlayingQueue() {
	    popFragment("NowPlayingQueueFragment");
	}
	
	final void refreshPlaylistContents() {
		// Pops the edit screen if it is on top, then the contents screen if it is then on top, and
		// refreshes whatever remains.
		popFragment("PlaylistContentsEditFragment");
		popFragment("PlaylistContentsFragment");
		String tag = getTopFragmentName();
		final Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if (fragment instanceof Refreshable) {
			((Refreshable) fragment).refresh();
		}
	}
	
    private void handleExternalLaunch() {
        // With an empty stack the tag is empty, so the check below still opens now playing.
        final String tag = getTopFragmentName();
        // Show now playing unless Tidal is already playing and now playing is on top
        if (TuneInContentType.getSourceType(deviceManager.getCurrentZone()) != MediaSourceType.TIDAL_MEDIA || !tag.equals("NowPlayingFragment")) {
            openNowPlaying();
        }
    }
	
    final void showExistingLaunch() {
        // Reuses the LaunchFragment already registered under that tag when there is one, otherwise
        // creates a new one; it is then pushed after the stack has been popped.
        final LaunchFragment existingFragment = (LaunchFragment) fragmentManager.findFragmentByTag("LaunchFragment");
        final LaunchFragment launchFragment = existingFragment == null ? new LaunchFragment() : existingFragment;
        popBackStack();
        replaceWithFragment(launchFragment, "LaunchFragment");
    }
	
    final void loadMoreOnTopFragment() {
        // Passes a load-more request to the top fragment, and only when that fragment implements
        // OnLoadMoreListener.
        final String tag = getTopFragmentName();
        final Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment instanceof OnLoadMoreListener) {
            ((OnLoadMoreListener) fragment).onLoadMore();
        }
    }
	
    final void openDiscovery() {
        showDiscovery();
    }
    
    private void showDiscovery() {
        replaceWithFragment(new DiscoveryFragment(), "DiscoveryFragment");
    }
	
	final void openGenres() {
		showGenresMain();
    }
	
	private void showGenresMain() {
        replaceWithFragment(new GenresMainFragment(), "GenresMainFragment");
    }
	
	void showMainMenu() {
        // Always pushes a new main menu entry, even when one is already lower in the stack.
        replaceWithFragment(new TidalMainMenuFragment(), "MainMenuFragment");
    }
	
	final void openMyMusic() {
	    showMyMusic();
	}
	
    private void showMyMusic() {
        replaceWithFragment(new MyMusicFragment(), "MyMusicFragment");
    }
	
	final void openNowPlaying() {
		showNowPlaying();
	}
	
    private void showNowPlaying() {
        // The footer is updated right after the push is committed, before the transaction itself
        // has run.
        replaceWithFragment(new NowPlayingFragment(), "NowPlayingFragment");
        updateFooter();
    }
	
    private void showNowPlayingLoading() {
        replaceWithFragment(new NowPlayingLoadingFragment(), "NowPlayingLoadingFragment");
        // Running the pending transactions puts the loading entry on the stack at once, so a
        // following popFragment for NowPlayingLoadingFragment, such as the one in
        // showPlaybackError, can find it.
        fragmentManager.executePendingTransactions();
        updateFooter();
    }
	
	final void openNowPlayingQueue() {
		showNowPlayingQueue();
	}
	
    private void showNowPlayingQueue() {
        // The footer is shown before the queue is pushed; onBackPressed later pops the queue
        // together with the entry beneath it.
        showNowPlayingFooter();
        replaceWithFragment(new NowPlayingQueueFragment(), "NowPlayingQueueFragment");
    }
	
	final void openPlaylistsMain() {
		showPlaylistsMain();
	}
	
    private void showPlaylistsMain() {
        replaceWithFragment(new MoodPlaylistsMainFragment(), "PlaylistsMainFragment");
    }
	
    private void showRenewSubscription() {
        replaceWithFragment(new RenewSubscriptionFragment(), "RenewSubscriptionFragment");
    }

    final void openRising() {
        showRising();
    }
    
    private void showRising() {
        replaceWithFragment(new RisingFragment(), "RisingFragment");
    }

    final void openSearch() {
        showSearch();
    }
    
    private void showSearch() {
        replaceWithFragment(new SearchFragment2(), "SearchFragment");
    }
	
	final void openSettings() {
		showSettings();
	}
	
    private void showSettings() {
        replaceWithFragment(new SettingsFragment(), "SettingsFragment");
    }
	
	final void openWhatsNew() {
		showWhatsNew();
    }
	
	final void openWhatsNewAlbums() {
		showWhatsNewAlbums();
	}
	
	final void openWhatsNewPlaylists() {
		showWhatsNewPlaylists();
	}
	
	final void openWhatsNewTracks() {
		showWhatsNewTracks();
	}
	
    private void showWhatsNewAlbums() {
        replaceWithFragment(new WhatsNewAlbumSlidingTabFragment(), "WhatsNewAlbumsFragment");
    }
    
	private void showWhatsNew() {
        replaceWithFragment(new WhatsNewFragment(), "WhatsNewFragment");
    }
	
    private void showWhatsNewPlaylists() {
        replaceWithFragment(new WhatsNewPlaylistSlidingTabFragment(), "WhatsNewPlaylistsFragment");
    }
    
    private void showWhatsNewTracks() {
        replaceWithFragment(new WhatsNewTracksSlidingTabFragment(), "WhatsNewTracksFragment");
    }
	
	final void showStreamQualityDialog() {
		final StreamQualityDialogFragment streamQualityDialogFragment = new StreamQualityDialogFragment();
		// The settings fragment, found by tag, becomes the dialog's target so the dialog can
		// report back to it; it is null when settings is not present.
		streamQualityDialogFragment.setTargetFragment(fragmentManager.findFragmentByTag("SettingsFragment"), 1);
		streamQualityDialogFragment.show(fragmentManager, "SettingsStreamQualityDialogFragment");
	}
	
	void updatePlaylistEdit(final int trackPosition, final String eTag) {
		// Acts only when the edit screen is the top fragment; otherwise the removal is dropped.
		final String tag = getTopFragmentName();
		final Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if (fragment instanceof PlaylistTrackEditFragment) {
			// Update fragment's last used etag and remove track
			((PlaylistTrackEditFragment) fragment).removeTrack(trackPosition, eTag);
		}
	}
	
	void updatePlaylistEditTracks(final String[] trackUrls) {
		// Finds the edit screen by tag wherever it sits in the stack and reorders its tracks when
		// it exists.
		final PlaylistTrackEditFragment fragment = (PlaylistTrackEditFragment) fragmentManager.findFragmentByTag("PlaylistContentsEditFragment");
		if (fragment != null) {
			fragment.reorderTracks(trackUrls);
		}
	}
	
	final void showLogOutProgress() {
		// Any earlier spinner is dismissed first so only one is ever held; no new dialog is
		// created while the activity is finishing.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (!isFinishing()) {
			final ProgressDialog progDialog = new ProgressDialog(this);
			progDialog.setMessage(getString(R.string.Please_Wait));
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setCancelable(false);
			// The spinner cannot be cancelled, and key presses on it go to TidalBackKeyListener.
			progDialog.setOnKeyListener(new TidalBackKeyListener(this));
			progressDialog = progDialog;
			progressDialog.show();
		}
	}
	
    void openPlaylistContents(final String uuid, final String title, final String imageUrl, final boolean isUserPlaylist) {
	    showPlaylistContents(uuid, title, imageUrl, isUserPlaylist);
	}
	
    void openAlbumContents(final long albumID, final String imageUrl, final String albumTitle, final String artistTitle, final boolean newRequest) {
        showAlbumContents(albumID, imageUrl, albumTitle, artistTitle, newRequest);
    }
    
	final void popPlaylistFragments() {
		// Pops the edit screen when it is on top, then the contents screen when it is on top; only
		// after popping contents is the revealed fragment refreshed.
		String tag = getTopFragmentName();
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if (fragment instanceof PlaylistTrackEditFragment) {
			fragmentManager.popBackStackImmediate();
			tag = getTopFragmentName();
			fragment = fragmentManager.findFragmentByTag(tag);
		}
		if (fragment instanceof PlaylistContentsFragment) {
			// Pop the playlist contents fragment
			fragmentManager.popBackStackImmediate();
			tag = getTopFragmentName();
			fragment = fragmentManager.findFragmentByTag(tag);
			if (fragment instanceof Refreshable) {
				((Refreshable) fragment).refresh();
			}
		}
	}
	
	final void showPlaylistTasks(final int playlistTaskType, final String playlistTaskTitle, final String playlistUuid, final String playlistName, 
			final String tidalTrackId, final String tidalTrackName, final int playlistTrackPosition, final String playlistETag) {
	    // All playlist and track details go into one bundle for the action dialog, which opens
	    // without a back-stack entry.
	    PlaylistActionFragment playlistActionFragment = new PlaylistActionFragment();
	      
        Bundle bundle = new Bundle();
        bundle.putInt("com.solrovia.playfi.tidal.extra.playlist_task_type", playlistTaskType);
        bundle.putString("com.solrovia.playfi.tidal.extra.playlist_task_title", playlistTaskTitle);
        bundle.putString("com.solrovia.playfi.tidal.extra.playlist_name", playlistName);
        bundle.putString("com.solrovia.playfi.tidal.extra.playlist_uuid", playlistUuid);
        bundle.putString("com.solrovia.playfi.tidal.extra.playlist_e_tag", playlistETag);
        bundle.putString("com.solrovia.playfi.tidal.extra.track_id", tidalTrackId);
        bundle.putString("com.solrovia.playfi.tidal.extra.track_name", tidalTrackName);
        bundle.putInt("com.solrovia.playfi.tidal.extra.playlist_track_position", playlistTrackPosition);
        playlistActionFragment.setArguments(bundle);
        
        playlistActionFragment.show(fragmentManager, "PlaylistTasksFragment");
	}
	
	void showAddedToast(final String trackName, final String playlistName) {
		// Example: track "Intro" and playlist "Mix" give "Intro", a space, the localised added-to
		// string, a space, then "Mix", shown as a long toast.
		final String toastMessage = trackName + " " + getResources().getString(
				R.string.Tidal_Added_To) + " " + playlistName;
		final Toast toast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG);
		toast.show();
	}
	
	void openArtistContents(final long artistID, final String imageUrl, final String artistTitle, final boolean newRequest) {
		showArtistContents(artistID, imageUrl, artistTitle, newRequest);
	}
	
	void openArtistAlbums(final long artistID, final String imageUrl, final String artistTitle, final AlbumFilterType albumFilterType) {
		showArtistAlbums(artistID, imageUrl, artistTitle, albumFilterType);
	}
	
	void openArtistTracks(final long artistID, final String imageUrl, final String artistTitle) {
		showArtistTracks(artistID, imageUrl, artistTitle);
	}
	
	final void dismissProgress() {
		// Safe to call whether or not a spinner is showing; the field is set to null so later
		// checks see no dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	final void restartLogin() {
		// Empties the stack and pushes a new login screen with no arguments.
		popBackStack();
		showLaunchWithArgs(null);
	}

    private String getTopFragmentName() {
        // Returns the name of the top back-stack entry, or the empty string when the stack is
        // empty, so callers may call equals on it for an empty stack.
        String name = "";
        final int stackCount = fragmentManager.getBackStackEntryCount();
        if (stackCount > 0) {
            name = fragmentManager.getBackStackEntryAt(stackCount - 1).getName();
        }
        return name;
    }

    /**
     * Runs the SDK logout in the background between a spinner shown in onPreExecute and dismissed
     * in onPostExecute; success clears the remembered My Music prefs and broadcasts
     * log_out_success, and failure broadcasts launch_load_failure_intent_action with the error
     * enum, which onCreate registered this activity to receive.
     */
    private class LogOutTask extends PriorityTask<Void, Void, TidalErrorCode> {
		@Override
        protected void onPreExecute() {
			super.onPreExecute();
			showLogOutProgress();
        }
		
		@Override
		protected TidalErrorCode doInBackground(final Void... params) {
			// Defaults to SUCCESS, and a TidalException from logout replaces it with the
			// exception's error enum; other exceptions are not caught here.
			TidalErrorCode retVal = TidalErrorCode.SUCCESS;
			try {
				tidalSdk.logout();
			} catch (final TidalException e) {
				retVal = e.getErrorEnum();
			}
			return retVal;
		}
		
		@Override
        protected void onPostExecute(final TidalErrorCode errorEnum) {
			// Dismiss the log out progress dialog
			dismissProgress();

            if (errorEnum == TidalErrorCode.SUCCESS) {
                // Reset the remembered My Music tab state
                final SecureSharedPreferences prefs = SecureSharedPreferences.getInstance(getApplicationContext());
                prefs.putString("MyMusicSelectedTab", null);
                prefs.putString("MyMusicIsOwnPlaylists", null);

                final Intent localIntent = new Intent();
                localIntent.setAction("com.solrovia.playfi.tidal.log_out_success");
                localBroadcastManager20.sendBroadcast(localIntent);
            } else {
                final Intent localIntent1 = new Intent();
                localIntent1.setAction("com.solrovia.playfi.tidal.launch_load_failure_intent_action");
                // The error enum is stored under the key that showErrorFromBundle reads, so codes
                // in its silent list produce no toast.
                localIntent1.putExtra("com.solrovia.playfi.tidal.error_code_enum", errorEnum);
                localBroadcastManager20.sendBroadcast(localIntent1);
            }
		}
	}
}
