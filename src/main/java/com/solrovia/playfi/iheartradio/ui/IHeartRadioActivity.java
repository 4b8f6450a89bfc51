/*
 * Runs the radio service's screens in one activity by swapping fragments in a single container.
 * Each fragment is pushed on the back stack with one string used as both its tag and its back
 * stack entry name, so the name of the top entry identifies the visible view and can be passed to
 * findFragmentByTag. Navigation and results arrive mostly as local broadcasts, registered in
 * onCreate for an ActivityBroadcastReceiver wrapping this activity. Intents queued in the
 * ContentViewModel while the activity is away are replayed in onResume. Login begins with a
 * background subscription check whose outcome is broadcast back on the location configuration
 * action. A separate preset flow runs a get-code task and later a get-status task, keeping its
 * parameters in fields that survive recreation through the saved instance state.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.TuneInContentType;
import com.solrovia.playfi.iheartradio.ui.search.SearchFragment2;
import com.solrovia.playfi.iheartradio.ui.lists.CuratedPlaylistFragment;
import com.solrovia.playfi.iheartradio.ui.foryou.ForYouFragment;
import com.solrovia.playfi.iheartradio.ui.browse.BrowseByLocationFragment;
import com.solrovia.playfi.iheartradio.ui.browse.CityContentsFragment;
import com.solrovia.playfi.iheartradio.ui.browse.GenreContentsFragment;
import com.solrovia.playfi.iheartradio.ui.browse.LiveRadioFragment;
import com.solrovia.playfi.iheartradio.ui.browse.MusicAndEntertainmentFragment;
import com.solrovia.playfi.iheartradio.ui.browse.StationsNearYouFragment;
import com.solrovia.playfi.iheartradio.ui.browse.TalkRadioFragment;
import com.solrovia.playfi.iheartradio.ui.login.IHeartRadioLoginFragment;
import com.solrovia.playfi.iheartradio.ui.login.SigningInFragment;
import com.solrovia.playfi.iheartradio.ui.myStations.MyStationsFragment;
import com.solrovia.playfi.iheartradio.ui.nowplaying.LiveRadioNowPlayingFragment;
import com.solrovia.playfi.iheartradio.ui.nowplaying.NowPlayingCustomRadioFragment;
import com.solrovia.playfi.iheartradio.ui.nowplaying.NowPlayingLoadingFragment;
import com.solrovia.playfi.iheartradio.ui.nowplaying.PlaylistNowPlayingFragment;
import com.solrovia.playfi.iheartradio.ui.nowplaying.PodcastNowPlayingFragment;
import com.solrovia.playfi.iheartradio.ui.playlist.AddToPlaylistDialogFragment;
import com.solrovia.playfi.iheartradio.ui.playlist.MyPlaylistDetailsFragment;
import com.solrovia.playfi.iheartradio.ui.playlist.MyPlaylistsFragment;
import com.solrovia.playfi.iheartradio.ui.playlist.PlaylistContentsEditFragment;
import com.solrovia.playfi.iheartradio.ui.playlist.PlaylistEditDialogFragment;
import com.solrovia.playfi.iheartradio.ui.podcast.IHeartRadioPodcastsFragment;
import com.solrovia.playfi.iheartradio.ui.podcast.PodcastDetailsFragment;
import com.solrovia.playfi.iheartradio.ui.podcast.PodcastContentsFragment;
import com.solrovia.playfi.iheartradio.ui.mapping.MoreSearchResultsFragment;
import com.solrovia.playfi.iheartradio.ui.settings.SettingsFragment;
import com.solrovia.playfi.preset.ui.SavePresetDialogFragment;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.iheartradio.AccountRequestType;
import com.solrovia.playfi.sdk.iheartradio.CodeDataSet;
import com.solrovia.playfi.sdk.iheartradio.DeviceProfile;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioError;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.AppSession;
import com.solrovia.playfi.sdk.iheartradio.UserSubscriptionInfo;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.iheartradio.content.ContentViewModel;
import com.solrovia.playfi.widget.BaseSearchFragment;
import com.solrovia.playfi.widget.PermissionCallbacks;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;
import com.solrovia.playfi.widget.SelectableItem;
import com.solrovia.playfi.widget.Toggleable;

import java.util.ArrayList;

/**
 * IHeartRadioActivity provides an entry point into iHeartRadio service. This activity manages the iHeartRadioService
 * object and coordinates multiple fragments associated with iHeartRadio views.
 */
public class IHeartRadioActivity extends PlayFiAppCompatActivityWithMasterVolume implements PermissionCallbacks {

    /**
     * Extra key under which handleConnectionLost puts the top back stack entry name, so the
     * receiver of the pop broadcast knows which now playing view to remove.
     */
    private static final String KEY_NOW_PLAYING_TAG = "com.solrovia.playfi.iheartradio.now_playing_fragment_tag";
    /**
     * Action added to the local filter in onCreate, held as a constant instead of the inline
     * literals used for the other actions.
     */
    private static final String KEY_NAVIGATE_TO_MAIN_MENU = "com.solrovia.playfi.iheartradio.extra.navigate_to_main_menu";
    protected final String logTag = IHeartRadioActivity.class.getSimpleName();
    /**
     * Local receiver registered in onCreate and unregistered in onDestroy; this reference is the
     * only handle for the unregister call, so it must not be replaced in between.
     */
    private BroadcastReceiver playFiReceiver;
    /**
     * Service session singleton assigned in onCreate; the background tasks below call it from
     * worker threads.
     */
    AppSession iHeartRadioService;
    /**
     * Set in onCreate before any broadcast is sent; handleConnectionLost checks it for null, while
     * the other senders expect onCreate to have already run.
     */
    androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;
    /**
     * Support fragment manager cached in onCreate; every push, pop and tag lookup in this activity
     * goes through it.
     */
    FragmentManager fragmentManager;
    /**
     * App-wide session, used here to read the current zone when choosing a now playing view or
     * deciding whether to show the footer.
     */
    com.solrovia.playfi.AppSession playFiManager;
    /**
     * True from onResume until onPause. While it is false, popFragmentIfTop does nothing, so pops
     * requested during that time are dropped rather than delayed.
     */
    boolean isResumed;
    /**
     * Holds at most one dialog: showProgressDialog dismisses any earlier one before creating
     * another, and dismissProgressDialog sets the field back to null.
     */
    private ProgressDialog progressDialog;
    /**
     * Receiver for the platform's location providers change broadcast. Unlike playFiReceiver, it
     * is registered with the activity itself and not with the local manager.
     */
    private BroadcastReceiver locationReceiver = new LocationProvidersReceiver(this);

    //Preset globals
    private boolean loginProcessInitiated = true;
    /**
     * Preset field holding the result of the GET_CODE request. Its code opens the activation
     * browser and drives the GET_STATUS check in onResume; resetPresetState clears it.
     */
    private CodeDataSet codeDataSet;
    /**
     * Preset device id, filled from the login-request extras in onResumeFragments and passed to
     * both getCodes and getDeviceProfileFor.
     */
    private String comboDeviceId;
    /**
     * Zone the preset playback targets; it is passed to playSourceUnflagged once registration
     * succeeds.
     */
    private ZoneId zoneEnum;
    /**
     * Source type passed with the zone to playSourceUnflagged.
     */
    private MediaSourceType sourceEnum;
    /**
     * Profile name from the preset login request, passed as the last argument to
     * playSourceUnflagged.
     */
    private String userName;
    /**
     * Written on a worker thread by GET_STATUS and read in onPostExecute. It is neither saved with
     * the instance state nor cleared by resetPresetState.
     */
    private DeviceProfile deviceProfile;
    /**
     * Cached account id passed to the service init, both in onCreate and in onGranted.
     */
    private String app_id;

    /**
     * Created in onCreate for READ_PHONE_STATE. Its request state is saved and restored with the
     * activity bundle, so a prompt in progress survives recreation.
     */
    RuntimePermissionsHelper permissionHelper;

    /**
     * Returns the view model class for this activity.
     */
    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        // onCreate and onResume cast the inherited viewModel to ContentViewModel, so this class
        // must match that cast.
        return ContentViewModel.class;
    }

    /**
     * Sends a local broadcast carrying the tag of the current fragment so that the now playing fragment gets popped.
     */
    @Override
    protected void handleConnectionLost() {
        // The base handling runs first; the broadcast then carries the top entry name, which is an
        // empty string when the back stack is empty.
        super.handleConnectionLost();
        if (localBroadcastManager != null) {
            String fragmentTag = getCurrentFragmentTag();
            Intent intent = new Intent();
            intent.putExtra(KEY_NOW_PLAYING_TAG, fragmentTag);
            intent.setAction("com.solrovia.playfi.iheartradio.pop_now_playing_fragment");
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Logout of iHeartRadio.
     */
    final void logout() {
        // LogoutTask shows the progress dialog before its network work and dismisses it
        // afterwards. On success it removes the stored credentials and broadcasts the login
        // fragment action.
        new LogoutTask().execute();
    }

    /**
     * Show Now-Playing-Loading progress fragment when connecting to a new music service.
     */
    final void showNowPlayingLoading() {
        // Pushed on the back stack like any other view, which is why onBackPressed,
        // navigateToNowPlaying and handleNowPlayingTag all pop this tag explicitly.
        replaceFragment(new NowPlayingLoadingFragment(), "NowPlayingLoadingFragment", true);
        updateFooter();
    }

    /**
     * Pop current playlist details edit view when the playlist has been modified.
     */
    final void onPlaylistModified() {
        // The edit view is popped first, so the lookup below finds whatever view is now on top,
        // normally the playlist details, and refreshes it before the toast is shown.
        popFragmentIfTop("MyPlaylistDetailsEditFragment");
        Fragment playlist = fragmentManager.findFragmentByTag(getCurrentFragmentTag());
        if (playlist instanceof Refreshable) {
            ((Refreshable) playlist).refresh();
        }
        Toast.makeText(getApplicationContext(), getString(R.string.Playlist_Modified), Toast.LENGTH_SHORT).show();
    }

    /**
     * Pops the playlist details view if it is on top.
     */
    final void showPlaylistDetails() {
        popFragmentIfTop("MyPlaylistDetailsFragment");
    }

    /**
     * Unlike the overload that takes a Bundle and pushes the edit view, this version only removes
     * the edit view when it is on top.
     */
    final void showPlaylistDetailsEdit() {
        popFragmentIfTop("MyPlaylistDetailsEditFragment");
    }

    final void clearLoginCredentials() {
        // A fragment stored under the LoginFragment tag is expected to be an
        // IHeartRadioLoginFragment; any other type would fail this cast.
        IHeartRadioLoginFragment loginFragment = (IHeartRadioLoginFragment) fragmentManager.findFragmentByTag("LoginFragment");
        if (loginFragment != null && loginFragment.isAdded()) {
            SecureSharedPreferences prefs = SecureSharedPreferences.getInstance(getApplicationContext());
            prefs.getString2("iheartradio_username", null);
            prefs.getString2("iheartradio_password", null);
        }
    }

    /**
     * Pops any now playing views off the stack and refreshes the fragment below them.
     */
    private void navigateToNowPlaying() {
        // Each pop succeeds only if that tag is on top at that moment, so the order matters.
        // Example: with the stack ending Tracks, Loading, the first four calls find Loading on top
        // and do nothing, and the fifth pops Loading, leaving Tracks on the stack. Nothing is
        // popped while the activity is not resumed.
        popFragmentIfTop("NowPlayingCustomRadioFragment");
        popFragmentIfTop("NowPlayingCustomTalkFragment");
        popFragmentIfTop("NowPlayingLiveRadioFragment");
        popFragmentIfTop("NowPlayingTracksFragment");
        popFragmentIfTop("NowPlayingLoadingFragment");

        // Whatever remains on top after the pops is refreshed, if it supports refreshing.
        String fragmentTag = getCurrentFragmentTag();
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment instanceof Refreshable) {
            ((Refreshable) fragment).refresh();
        }
    }

    /**
     * Clears the preset related state.
     */
    final void resetPresetState() {
        // True means no activation is waiting in the browser; onResume runs the status check only
        // when this is false.
        loginProcessInitiated = true;
        codeDataSet = null;
        comboDeviceId = null;
        zoneEnum = null;
        sourceEnum = null;
        userName = null;
    }

    /**
     * Displays the live radio fragment entry point.
     */
    private void showLiveRadioFragment() {
        replaceFragment(new LiveRadioFragment(), "LiveRadioFragment", true);
    }

    /**
     * Display the loading progress view.
     */
    private void showLoadingProgress() {
        Fragment signingInPage = new SigningInFragment();
        // Not animated, but still added to the back stack under LoadingProgressFragment, a tag
        // onBackPressed treats as a reason to leave the activity.
        replaceFragment(signingInPage, "LoadingProgressFragment", false);
    }

    /**
     * Display the main menu view.
     */
    final void showMainMenu() {
        replaceFragment(new IHeartRadioMainMenuFragment(), "MainMenuFragment", true);
    }

    /**
     * Shows a progress dialog at the top of the page to indicate a connection being established.
     */
    private void showProgressDialog() {
        // An earlier dialog is dismissed first, so repeated calls never stack two dialogs.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // A dialog is not shown on an activity that is finishing, because its window would be torn
        // down with the activity.
        if (!isFinishing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.Please_Wait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The dialog cannot be cancelled by touch; back-key handling is left to
            // ProgressDialogKeyListener.
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new ProgressDialogKeyListener(this));
            progressDialog.show();
        }
    }

    /**
     * Pops all fragments off the stack.
     */
    final void popBackStack() {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, synchronously; the count
            // check skips the call when there is nothing to pop.
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Returns the tag of the top back stack entry, or an empty string if the stack is empty.
     */
    private String getCurrentFragmentTag() {
        // replaceFragment uses the same string as tag and back stack name, so the name returned
        // here works as a fragment tag. The empty string matches no tag, so lookups return null
        // and switches on it fall to their default case.
        int count = fragmentManager.getBackStackEntryCount();
        String name;
        if (count > 0) {
            name = fragmentManager.getBackStackEntryAt(count - 1).getName();
        } else {
            name = "";
        }
        return name;
    }

    /**
     * Navigates to the correct now playing view for the current source.
     */
    private void navigateToNowPlayingForSource() {
        String currentFragment = getCurrentFragmentTag();
        // The source type of the current zone selects the view. Example: for
        // IHEARTRADIO_LIVE_RADIO with "NowPlayingLiveRadioFragment" already on top, nothing is
        // pushed; otherwise the live view is pushed. Any source outside the four cases leaves the
        // stack unchanged.
        MediaSourceType currentSource = TuneInContentType.getSourceType(playFiManager.getCurrentZone());
        switch (currentSource) {
            case IHEARTRADIO_CUSTOM_RADIO:
                if (!currentFragment.equals("NowPlayingCustomRadioFragment")) {
                    showNowPlayingCustomRadio();
                }
                break;
            case IHEARTRADIO_LIVE_RADIO:
                if (!currentFragment.equals("NowPlayingLiveRadioFragment")) {
                    // False is passed as the new-playback-request argument, so this opens the view
                    // on the current playback.
                    showNowPlayingLiveRadio(false);
                }
                break;
            case IHEARTRADIO_CUSTOM_TALK:
                if (!currentFragment.equals("NowPlayingCustomTalkFragment")) {
                    showNowPlayingCustomTalk();
                }
                break;
            case IHEARTRADIO_PLAYLIST:
                if (!currentFragment.equals("NowPlayingTracksFragment")) {
                    showNowPlayingTracks();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dismisses the progress dialog.
     */
    final void dismissProgressDialog() {
        // Safe to call repeatedly; the null check and reset make a second call do nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * This method is used to check if Caprica preset related data is available.
     *
     * @return True if data is available
     */
    private boolean hasPresetData() {
        // All five values must be present. onSaveInstanceState writes the preset block only in
        // that case, and also writes the available flag that onRestoreInstanceState checks.
        return codeDataSet != null && comboDeviceId != null && zoneEnum != null
                && sourceEnum != null && userName != null;
    }

    final void launchBrowserForActivation() {
        // Nothing happens until GET_CODE has returned a code.
        if (codeDataSet != null && codeDataSet.getCode() != null) {
            // Clearing this flag makes the next onResume, normally on return from the browser,
            // start GET_STATUS with the same code.
            loginProcessInitiated = false;
            // The service builds the URI from the activation code, and the app session opens it
            // outside this activity.
            Uri uri = iHeartRadioService.getArtworkUri(codeDataSet.getCode());
            Logger.debug(logTag, " Preset getCode Returned... navigating to browser for activation..." + codeDataSet.getCode());
            com.solrovia.playfi.AppSession.getInstance().openUrl(this, uri);
        }
    }

    /**
     * Navigates to the Browse By Location view.
     */
    final void showBrowseByLocation() {
        replaceFragment(new BrowseByLocationFragment(), "BrowseByLocationFragment", true);
    }

    /**
     * Navigates to the create station view.
     */
    final void showCreateStation() {
        // Create Station uses the SearchFragment2 imported from the search subpackage, while
        // showSearch uses a different class with the same simple name from the mapping package.
        replaceFragment(new SearchFragment2(), "CreateStationFragment", true);
    }

    /**
     * Navigates to the main Now Playing Custom Radio view.
     */
    final void showNowPlayingCustomRadio() {
        replaceFragment(new NowPlayingCustomRadioFragment(), "NowPlayingCustomRadioFragment", true);
        updateFooter();
    }

    /**
     * Navigates to the Now Playing Custom Talk view.
     */
    final void showNowPlayingCustomTalk() {
        replaceFragment(new PodcastNowPlayingFragment(), "NowPlayingCustomTalkFragment", true);
        updateFooter();
    }

    /**
     * Navigates to the For You view.
     */
    final void showForYou() {
        // Latitude and longitude are read from secure preferences and default to empty strings
        // when nothing is stored. They reach the For You view as string arguments.
        SecureSharedPreferences prefs = SecureSharedPreferences.getInstance(getApplicationContext());
        Fragment fragment = new ForYouFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.solrovia.playfi.iheartradio.extra.latitude", prefs.getString2("iheartradio_latitude", ""));
        bundle.putString("com.solrovia.playfi.iheartradio.extra.logitude", prefs.getString2("iheartradio_longitude", ""));
        fragment.setArguments(bundle);
        replaceFragment(fragment, "ForYouFragment", true);
    }

    final void openLiveRadio() {
        showLiveRadioFragment();
    }

    final void showMusicAndEntertainment() {
        replaceFragment(new MusicAndEntertainmentFragment(), "MusicAndEntertainmentFragment", true);
    }

    final void showMyPlaylists() {
        replaceFragment(new MyPlaylistsFragment(), "MyPlaylistsFragment", true);
    }

    final void showMyStations() {
        replaceFragment(new MyStationsFragment(), "MyStationsFragment", true);
    }

    /**
     * Navigates to the podcasts main view.
     */
    final void showPodcasts() {
        replaceFragment(new IHeartRadioPodcastsFragment(), "PodcastsFragment", true);
    }

    final void showSearch() {
        // Fully qualified so that it is not confused with the imported SearchFragment2 used by
        // showCreateStation.
        replaceFragment(new com.solrovia.playfi.iheartradio.ui.mapping.SearchFragment2(), "SearchFragment", true);
    }

    final void showSettings() {
        replaceFragment(new SettingsFragment(), "SettingsFragment", true);
    }

    final void showStationsNearYou() {
        replaceFragment(new StationsNearYouFragment(), "StationsNearYouFragment", true);
    }

    final void showTalkRadio() {
        replaceFragment(new TalkRadioFragment(), "TalkRadioFragment", true);
    }

    final void showNowPlayingTracks() {
        replaceFragment(new PlaylistNowPlayingFragment(), "NowPlayingTracksFragment", true);
        updateFooter();
    }

    /**
     * Dismisses the location setting dialog and continues the login flow.
     */
    final void showLocationSettingDialog() {
        // The dialog tag uses the same prefix plus type id format that showAlertDialog uses when
        // showing it.
        dismissDialogFragment("AlertDialogFragment:" + LocationDialogFragment.AlertDialogType.LOCATION_SETTING_DIALOG.getId());
        // An empty stack means nothing has been shown yet, so the login flow starts; otherwise an
        // existing login form is enabled again.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            startLoginTask(false, false, null);
        } else {
            Fragment loginFragment = fragmentManager.findFragmentByTag("LoginFragment");
            if (loginFragment != null) {
                IHeartRadioLoginFragment iHeartRadioLoginFragment = (IHeartRadioLoginFragment) loginFragment;
                iHeartRadioLoginFragment.enableForm();
            }
        }
    }

    /**
     * Shows the loading progress view.
     */
    final void showLogin() {
        // Shows the signing-in view; the login fragment itself is pushed later, by
        // showLoginFragment.
        showLoadingProgress();
    }

    /**
     * Overriding super on back pressed to handle button navigation.
     */
    @Override
    public void onBackPressed() {
        // Custom handling applies only with more than one entry; with one or none, the platform
        // behaviour applies.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            String currentFragmentTag = getCurrentFragmentTag();
            Fragment fragment = fragmentManager.findFragmentByTag(currentFragmentTag);
            if (fragment != null) {
                boolean handleToggleableState = false;

                if (fragment instanceof Toggleable) {
                    // A toggleable fragment that is not a search fragment and is not toggled makes
                    // this flag true. In that case the block below is skipped: nothing is popped
                    // and super is not called, so the press has no effect here.
                    handleToggleableState = !(fragment instanceof BaseSearchFragment) && !((Toggleable) fragment).isToggled();
                }
                if (!handleToggleableState) {
                    // When the top view is in selection mode, search focus is cleared and the
                    // custom action bar view is hidden before any pop, the same cleanup
                    // replaceFragment does.
                    if (fragment instanceof SelectableItem) {
                        if (((SelectableItem) fragment).isSelectable()) {
                            ActionBar actionbar = getSupportActionBar();
                            if (actionbar != null) {
                                View view = actionbar.getCustomView();
                                if (view instanceof SearchView) {
                                    view.clearFocus();
                                }
                                actionbar.setDisplayShowCustomEnabled(false);
                            }
                        }
                    }

                    // The login, loading and main menu views leave the activity for the app's main
                    // menu. The now playing views show the footer and then pop. The loading view
                    // shows the footer but is left for the loop below to pop.
                    switch (currentFragmentTag) {
                        case "LoginFragment":
                        case "LoadingProgressFragment":
                        case "MainMenuFragment":
                            goToMainMenu();
                            finish();
                            return;
                        case "NowPlayingCustomRadioFragment":
                        case "NowPlayingCustomTalkFragment":
                        case "NowPlayingLiveRadioFragment":
                        case "NowPlayingTracksFragment":
                            showNowPlayingFooter();
                            fragmentManager.popBackStackImmediate();
                            break;
                        case "NowPlayingLoadingFragment":
                            showNowPlayingFooter();
                            break;
                        default:
                            fragmentManager.popBackStackImmediate();
                            break;
                    }
                    String topFragmentTag;
                    int counter;
                    // Pops now playing or loading entries until some other tag is on top or the
                    // stack is empty. Example: for [MainMenu, Genre, NowPlayingLiveRadio,
                    // NowPlayingLoading], the switch shows the footer, then the loop pops Loading
                    // (count 3) and LiveRadio (count 2), and stops at Genre with counter 0.
                    do{
                        topFragmentTag = getCurrentFragmentTag();
                        switch (topFragmentTag) {
                            case "NowPlayingCustomRadioFragment":
                            case "NowPlayingCustomTalkFragment":
                            case "NowPlayingLiveRadioFragment":
                            case "NowPlayingTracksFragment":
                            case "NowPlayingLoadingFragment":
                                fragmentManager.popBackStackImmediate();
                                counter = fragmentManager.getBackStackEntryCount();
                                break;
                            default:
                                counter = 0;
                                break;
                        }
                    }
                    while(counter > 0);

                    // The view uncovered by these pops is refreshed, because it may be out of date
                    // after playback changes.
                    fragment = fragmentManager.findFragmentByTag(getCurrentFragmentTag());
                    if (fragment instanceof Refreshable) {
                        ((Refreshable) fragment).refresh();
                    }
                }
            } else {
                // No fragment is found for the top tag, so the default back handling applies.
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets up the view, registers the receivers and starts the login flow.
     */
    @Override
    public void onCreate(Bundle savedAppState) {
        super.onCreate(savedAppState);
        setContentView(R.layout.generic_activity);
        setupToolbar();

        iHeartRadioService = AppSession.getInstance();
        playFiManager = com.solrovia.playfi.AppSession.getInstance();
        fragmentManager = getSupportFragmentManager();
        // The view model outlives recreation; onResume iterates pendingIntents, so the list must
        // exist before the first resume.
        final ContentViewModel contentViewModel = (ContentViewModel) viewModel;
        // The list is created once per view model, so intents queued before a recreation are kept.
        if (contentViewModel.pendingIntents == null) {
            contentViewModel.pendingIntents = new ArrayList<Intent>();
        }

        // +------------------------------------------------------------+
        // | Register broadcast receiver to receive iHeartRadio actions |
        // +------------------------------------------------------------+
        IntentFilter intentFilter = new IntentFilter();
        // All actions share one filter and one receiver; an action missing from this list never
        // reaches this activity, even when it is sent on the local manager.
        intentFilter.addAction("com.solrovia.playfi.iheartradio.extra.registration_success");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.extra.registration_failed");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.main_menu_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.for_you_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.my_stations_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.my_playlists_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.live_radio_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.create_radio_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.podcasts_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.settings_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.podcasts_contents_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.podcasts_details_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.alert_dialog_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.setting.dismiss_reset_location_dialog");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.setting.dismiss_enable_location_dialog");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.location_enabled");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.stations_near_you_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.talk_radio_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.browse_by_location_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.music_and_entertainment_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.genre_contents_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.city_contents_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.search_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.more_results_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.login_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.login_progress");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.login_fail");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.login_success");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.log_out");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.now_playing_loading_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.skip_limit_dialog_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.now_playing_custom_radio_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.now_playing_custom_talk_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.now_playing_live_radio_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.now_playing_tracks_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.now_playing_failure");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.permissions_granted");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.my_playlist_details_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.my_playlist_details_edit_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.pop_now_playing");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.pop_now_playing_fragment");
        //Show/Hide master volume footer for the NowPlaying page
        intentFilter.addAction("com.solrovia.playfi.iheartradio.force_hide_master_volume_footer");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.force_show_master_volume_footer");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.location_popup_dismissed");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.launch_web_for_device_activation");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.reset_preset_globals");
        intentFilter.addAction(KEY_NAVIGATE_TO_MAIN_MENU);
        intentFilter.addAction("com.solrovia.playfi.iheartradio.launch_playlist_task");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.add_tracks_to_playlist");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.pop_playlist_details_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.pop_playlist_details_edit_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.my_playlist_details_edit_success");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.my_playlist_details_edit_failed");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.load_failure");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.show_saved_preset_dialog");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.rename_playlist_success");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.location_configuration_intent_action");

        localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
        playFiReceiver = new ActivityBroadcastReceiver(this);
        // Registered before the permission check below, so broadcasts such as permissions_granted
        // from onGranted are received even when onCreate returns early.
        localBroadcastManager.registerReceiver(playFiReceiver, intentFilter);

        // This system broadcast does not go through the local manager, so it uses the activity's
        // own registerReceiver and is paired with unregisterReceiver in onDestroy.
        registerReceiver(locationReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));

        final Intent launchIntent = getIntent();

        if (launchIntent != null) {
            // Remote takeover extras; when absent, null values are passed on to setStationState as
            // they are.
            DeviceGroup primaryDevice = (DeviceGroup) launchIntent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
            ArrayList<DeviceGroup> deviceList = (ArrayList<DeviceGroup>) launchIntent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");

            Logger.debug(logTag, "onCreate - Remote Takeover - primaryDevice: " + primaryDevice + ", deviceList: " + deviceList);
            // This IHeartRadioManager is resolved in the activity's own package, not the sdk class
            // with the same simple name used in onResumeFragments.
            IHeartRadioManager.getInstance().setStationState(primaryDevice, deviceList);
        }

        String[] requiredPermissions = new String[]{"android.permission.READ_PHONE_STATE"};
        // The helper receives this activity as its PermissionCallbacks, so onGranted, onDenied and
        // onRationaleRequired below are its reply paths.
        permissionHelper = new RuntimePermissionsHelper(this, requiredPermissions, this, true, "com.solrovia.playfi.iheartradio.iHeartRadioActivity");

        if (savedAppState != null) {
            // The helper state is restored before checkPermission, so a request already in
            // progress is not started a second time after recreation.
            permissionHelper.restoreState(savedAppState);
        }

        // If we don't have the required permission yet, then go no further while we request it
        if (!permissionHelper.checkPermission(R.string.Runtime_Permission_Phone_State_Requirement)) {
            // Service init and the first view wait until the permission is granted; onGranted
            // repeats the init and broadcasts permissions_granted.
            return;
        }

        app_id = IHeartRadioManager.getCachedAccountId();

        // Don't need to do any of the next part if we reloaded from saved state.
        if (savedAppState == null) {
            // Runs only on first creation; a recreated activity relies on the session singleton
            // initialised earlier. The last two arguments are passed to the service as they are.
            iHeartRadioService.init(getApplicationContext(), app_id, "Play-Fi", "YW5kcm9pZHwzfGpzb258NC4w");

            Intent intent = getIntent();
            // Set when the login screen was opened from outside, so its result is handled here
            // instead of starting a fresh login.
            boolean isLoginFragmentRelaunch = intent.getBooleanExtra("com.solrovia.playfi.extra.login.launched_externally", false);

            SecureSharedPreferences prefs = SecureSharedPreferences.getInstance(getApplicationContext());
            if (isLoginFragmentRelaunch) {
                handleLoginFragmentResult(intent.getExtras());
                // The extra is reset because onResumeFragments checks the same flag, and the
                // result would otherwise be handled a second time.
                intent.putExtra("com.solrovia.playfi.extra.login.launched_externally", false);
            } else {
                // The main menu is shown only when the service has favorites and the init_finished
                // preference exists; otherwise the subscription check and login flow start.
                if (iHeartRadioService.hasFavorites() && (prefs.getString2("init_finished", null) != null)) {
                    showMainMenu();
                } else {
                    startLoginTask(false, false, null);
                }
            }
        }
    }

    /**
     * Destroys the receivers once the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed before the receivers are removed, so its window is not left
        // attached to a destroyed activity.
        dismissProgressDialog();
        // Both receivers were registered before onCreate's permission return, so each one is
        // registered whenever onCreate has reached that point.
        localBroadcastManager.unregisterReceiver(playFiReceiver);
        unregisterReceiver(locationReceiver);
    }

    /**
     * Handles a new launch intent for a remote takeover.
     */
    @Override
    protected void onNewIntent(Intent newConfig) {
        super.onNewIntent(newConfig);
        // setIntent makes onResumeFragments, which reads getIntent(), see the new extras and not
        // the original launch ones.
        setIntent(newConfig);

        ZoneId currentZone = playFiManager.getCurrentZone();
        // The service listener is pointed at the zone that is current when the new intent arrives.
        iHeartRadioService.setListener(currentZone);

        DeviceGroup primaryDevice = (DeviceGroup) newConfig.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
        ArrayList<DeviceGroup> deviceList = (ArrayList<DeviceGroup>) newConfig.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");

        Logger.debug(logTag, "onNewIntent - Remote Takeover - primaryDevice: " + primaryDevice + ", deviceList: " + deviceList);
        IHeartRadioManager.getInstance().setStationState(primaryDevice, deviceList);
    }

    /**
     * Sets the resumed flag to false.
     */
    @Override
    protected void onPause() {
        // Cleared before the base pause so that popFragmentIfTop stops popping from this point.
        isResumed = false;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets the helper decide which PermissionCallbacks method to call.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        //Retrieve globally available values needed for Caprica preset if any.
        final String prefKeyPresetDataAvailable = "com.solrovia.playfi.iheartradio.caprica_preset_data_available";
        // Preset fields are read only when the available flag was saved; each read has a default
        // so a partial bundle does not throw.
        if (savedInstanceState.getBoolean(prefKeyPresetDataAvailable, false)) {
            loginProcessInitiated = savedInstanceState.getBoolean("com.solrovia.playfi.iheartradio.caprica_login_process_initiated", true);
            comboDeviceId = savedInstanceState.getString("com.solrovia.playfi.iheartradio.caprica_combo_device_id", null);
            userName = savedInstanceState.getString("com.solrovia.playfi.iheartradio.caprica_user_name", null);
            codeDataSet = (CodeDataSet) savedInstanceState.getSerializable("com.solrovia.playfi.iheartradio.code_data_set");
            zoneEnum = (ZoneId) savedInstanceState.getSerializable("com.solrovia.playfi.iheartradio.caprica_zone_enum");
            sourceEnum = (MediaSourceType) savedInstanceState.getSerializable("com.solrovia.playfi.iheartradio.caprica_source_enum");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Delivers the pending intents and continues a pending preset activation check.
     */
    @Override
    protected void onResume() {
        // The base resume runs first, and then the flag is set so that pops triggered by the
        // replayed intents are not ignored.
        super.onResume();
        isResumed = true;

        // Intents queued while the activity was away are sent again now and the queue is emptied,
        // so each one is delivered once.
        for (Intent intent : ((ContentViewModel) viewModel).pendingIntents) {
            localBroadcastManager.sendBroadcast(intent);
        }
        ((ContentViewModel) viewModel).pendingIntents.clear();

        // A false flag with a code present means the activation browser was opened; returning here
        // checks whether the device has been activated.
        if (!loginProcessInitiated && codeDataSet != null && codeDataSet.getCode() != null) {
            Logger.debug(logTag, "iHR 3rdParty Preset :  onResume  start AsynTask mComboDeviceId = "
                    + comboDeviceId + " mSourceEnum = " + sourceEnum + " mZoneEnum = " + zoneEnum);
            startPresetTask(AccountRequestType.GET_STATUS);
        }
    }

    /**
     * Saves the instance state for this activity.
     *
     * @param outState Bundle to store class instance data.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // save preset data from caprica
        if (hasPresetData()) {
            // The preset block is written only when every field is set, and the available flag is
            // written last with it.
            outState.putSerializable("com.solrovia.playfi.iheartradio.code_data_set", codeDataSet);
            outState.putSerializable("com.solrovia.playfi.iheartradio.caprica_zone_enum", zoneEnum);
            outState.putSerializable("com.solrovia.playfi.iheartradio.caprica_source_enum", sourceEnum);
            outState.putString("com.solrovia.playfi.iheartradio.caprica_combo_device_id", comboDeviceId);
            outState.putString("com.solrovia.playfi.iheartradio.caprica_user_name", userName);
            outState.putBoolean("com.solrovia.playfi.iheartradio.caprica_login_process_initiated", loginProcessInitiated);
            outState.putBoolean("com.solrovia.playfi.iheartradio.caprica_preset_data_available", true);
        }

        // Permission state is saved whether or not preset data exists.
        permissionHelper.saveState(outState);

        super.onSaveInstanceState(outState);
    }

    /**
     * Override to provide the correct MusicService type to the implementation.
     */
    @Override
    protected com.solrovia.playfi.AppSession.MusicService getPlayingService() {
        // Identifies this activity as the iHeartRadio service to the base class.
        return com.solrovia.playfi.AppSession.MusicService.IHEARTRADIO;
    }

    /**
     * Override to provide the correct root activity to the implementation.
     */
    @Override
    protected String getServiceRootKey() {
        // The root activity name comes from the app session's mapping for this service, not from
        // this class name.
        return com.solrovia.playfi.AppSession.getInstance().getActivityClassName(com.solrovia.playfi.AppSession.MusicService.IHEARTRADIO);
    }

    final void handleLocationConfigResponse(Bundle intent) {
        // The bundle is the one SubscriptionInfoTask broadcast; it carries the error code along
        // with the logout and saved-login flags put in by startLoginTask.
        IHeartRadioError result = (IHeartRadioError) intent.getSerializable("com.solrovia.playfi.iheartradio.extra.error_code_enum");
        intent.getBoolean("com.solrovia.playfi.iheartradio.is_location_configuration_supported");

        // On success the same bundle becomes the login fragment's arguments; on any error the
        // unsupported-location alert is broadcast.
        if (result == IHeartRadioError.SUCCESS) {
            showLoginFragment(intent);
        } else {
            broadcastUnsupportedLocation(result);
        }
    }

    final void handleSignInResult(Bundle bundle) {
        // A null bundle means no sign-in result: the maybe-later preference is set to null, the
        // stack is emptied, and the main menu is pushed onto the empty stack.
        if(bundle == null) {
            // If we didn't receive a result bundle then just trigger the main menu
            SecureSharedPreferences.getInstance(getApplicationContext()).putString("iheartradio_is_maybe_later", null);
            popBackStack();
            showMainMenu();
        } else {
            // A 'success' result was launched back into this activity, so dispatch the result back to the appropriate
            // handler (preset playback/ preset hardware)
            Intent responseIntent = new Intent();
            // The playback and hardware handlers each receive a result with their own username
            // key, read from the matching key in the bundle, which is null if that key is missing.
            responseIntent.putExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username",
                    bundle.getString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username"));
            responseIntent.putExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_result", true);
            responseIntent.setAction("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_action");
            localBroadcastManager.sendBroadcast(responseIntent);

            Intent hardwareIntent = new Intent();
            hardwareIntent.putExtra("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_username",
                    bundle.getString("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_username"));
            hardwareIntent.putExtra("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_result", true);
            hardwareIntent.setAction("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_action");
            localBroadcastManager.sendBroadcast(hardwareIntent);

            // Finish out current task
            finish();
        }
    }

    private void showLoginFragment(Bundle bundle) {
        // The logout path pushes a new login view, with animation, carrying only the logout flag;
        // otherwise the whole bundle becomes the arguments and no animation is used.
        if (bundle.getBoolean("com.solrovia.playfi.iheartradio.is_logout")) {
            IHeartRadioLoginFragment signinfragment = new IHeartRadioLoginFragment();
            Bundle args = new Bundle();
            args.putBoolean("com.solrovia.playfi.iheartradio.is_logout", true);
            signinfragment.setArguments(args);
            replaceFragment(signinfragment, "LoginFragment", true);
        } else {
            Bundle args = bundle == null ? new Bundle() : bundle;
            Fragment signInfragment = new IHeartRadioLoginFragment();
            signInfragment.setArguments(args);
            replaceFragment(signInfragment, "LoginFragment", false);
        }
    }

    @Override
    protected void onResumeFragments() {
        // This runs on each resume, so every extra handled below is reset to false afterwards to
        // keep it from acting again on the next resume.
        super.onResumeFragments();

        // Get intent and any extras
        Intent updateIntent = getIntent();

        // The error alert is shown only while the sdk manager still holds a status, and that
        // status is cleared first, so one error gives one alert.
        if(updateIntent.getBooleanExtra("IHeartRadioLaunchedGeneralErrorDialogExternally", false)) {
            IHeartRadioError errorEnum = (IHeartRadioError) updateIntent.getSerializableExtra("com.solrovia.playfi.sdk.pandora.error_enum");
            updateIntent.putExtra("IHeartRadioLaunchedGeneralErrorDialogExternally", false);
            if (com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager.getInstance().getStatus() != null) {
                com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager.getInstance().clearStatus();
                showPlaybackErrorAlert(errorEnum);
            }
        }
        // The flag is read before the login result handling, and reset after it.
        boolean extraFlag = updateIntent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false);

        if(updateIntent.getBooleanExtra("com.solrovia.playfi.extra.login.launched_externally", false)) {
            handleLoginFragmentResult(updateIntent.getExtras());
            updateIntent.putExtra("com.solrovia.playfi.extra.login.launched_externally", false);
        }

        if(extraFlag) {
            updateIntent.putExtra("com.solrovia.playfi.extra.launched_externally", false);
            // We've opened directly into a activity view, so pop out any dialogs and switch to a now playing view if not already
            for(LocationDialogFragment.AlertDialogType type : LocationDialogFragment.AlertDialogType.values()) {
                if(fragmentManager.findFragmentByTag("AlertDialogFragment:" + type.getId()) != null) {
                    dismissDialogFragment("AlertDialogFragment:" + type.getId());
                }
            }

            navigateToNowPlayingForSource();
        }

        // Preset login request with the source parameters
        if(updateIntent.getBooleanExtra("iHeartRadioCapricaServiceLoginRequest", false)) {
            // Parameters of the preset login request are copied into the preset fields, and then
            // GET_CODE starts; the results are handled in PresetStatusTask.onPostExecute.
            zoneEnum = (ZoneId) updateIntent.getSerializableExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.zone_extra");
            userName = updateIntent.getStringExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.username_extra");
            sourceEnum = (MediaSourceType) updateIntent.getSerializableExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra");
            comboDeviceId = updateIntent.getStringExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.combo_device_id_extra");
            Logger.debug(logTag, "iHR 3rdParty Preset :  onResumeFragment  start AsynTask mComboDeviceId = "
                    + comboDeviceId + " mUserNameFromCaprica = " + userName + " mSourceEnum = " + sourceEnum + " mZoneEnum = " + zoneEnum);
            startPresetTask(AccountRequestType.GET_CODE);
            updateIntent.putExtra("iHeartRadioCapricaServiceLoginRequest", false);
        }

        // If this extra is true, pop the now playing views.
        if (updateIntent.getBooleanExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", false)) {
            // Now playing and loading views on top are popped, and the view beneath is refreshed.
            navigateToNowPlaying();
            updateIntent.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", false);
        }
    }

    final void onLoginFailure(IHeartRadioError errorResult) {
        IHeartRadioLoginFragment fragment = (IHeartRadioLoginFragment) fragmentManager.findFragmentByTag("LoginFragment");
        if (fragment != null) {
            fragment.isAdded();
        }
    }

    final void showNowPlayingLiveRadio(boolean isRefresh) {
        Fragment liveRadioNowPlayingFragment = new LiveRadioNowPlayingFragment();
        Bundle args = new Bundle();
        // The isRefresh argument is stored as the new-playback-request flag for the live now
        // playing view.
        args.putBoolean("com.solrovia.playfi.iheartradio.extra.is_new_playback_request", isRefresh);
        liveRadioNowPlayingFragment.setArguments(args);
        replaceFragment(liveRadioNowPlayingFragment, "NowPlayingLiveRadioFragment", true);
        updateFooter();
    }

    final void dismissDialogFragment(String fragmentTag) {
        Fragment prev = fragmentManager.findFragmentByTag(fragmentTag);
        if (prev != null) {
            // Any fragment under the given tag is assumed to be a LocationDialogFragment, and this
            // cast throws for other types.
            LocationDialogFragment df = (LocationDialogFragment) prev;
            df.dismiss();
        }
    }

    /**
     * Removes the input fragment from view stack if it is on top.
     *
     * @param tag tag associated with the input fragment
     */
    final void popFragmentIfTop(String tag) {
        // popBackStackImmediate throws once the fragment state has been saved; the resumed check
        // keeps pops out of the paused window, during which that can happen.
        if (isResumed) {
            // This gets the number of fragments on back stack
            int count = fragmentManager.getBackStackEntryCount();
            // This is to get the string tag of the top fragment
            if ((count >= 1) && fragmentManager.getBackStackEntryAt(count - 1).getName().equals(tag)) {
                // This pops the fragment
                fragmentManager.popBackStackImmediate();
                // After the pop, the new top entry, if any, is refreshed so it shows changes made
                // in the view that was removed.
                if (fragmentManager.getBackStackEntryCount() >= 1) {
                    Fragment playlist = fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName());
                    if (playlist instanceof Refreshable) {
                        ((Refreshable) playlist).refresh();
                    }
                }
            }
        }
    }

    /**
     * Navigates and shows the playlist task dialog.
     */
    final void showPlaylistTaskDialog(Bundle args) {
        PlaylistEditDialogFragment playlistEditDialogFragment = new PlaylistEditDialogFragment();
        playlistEditDialogFragment.setArguments(args);
        // Shown as a dialog and not pushed on the back stack, so onBackPressed and
        // getCurrentFragmentTag never see it.
        playlistEditDialogFragment.show(fragmentManager,
                "PlaylistTaskDialogFragment");
    }

    /**
     * Navigates to the podcast details view for the specified show.
     */
    final void showPodcastDetails(Bundle args) {
        Fragment successFragment = new PodcastDetailsFragment();
        successFragment.setArguments(args);
        // Uses the PodcastsDetailsFragment tag, which none of the back handling in this activity
        // treats specially.
        replaceFragment(successFragment, "PodcastsDetailsFragment", true);
    }

    /**
     * Navigates and shows the add to playlist dialog.
     */
    final void showAddToPlaylistDialog(Bundle args) {
        AddToPlaylistDialogFragment playlistEditDialogFragment = new AddToPlaylistDialogFragment();
        playlistEditDialogFragment.setArguments(args);
        // Also a dialog, shown under its own fixed tag, outside the back stack.
        playlistEditDialogFragment.show(fragmentManager,
                "AddToPlaylistDialogFragment");
    }

    /**
     * Shows an alert dialog with the correct content for specified alert types.
     *
     * @param args defines the alert dialog content.
     */
    final void showAlertDialog(Bundle args) {
        LocationDialogFragment locationDialogFragment = new LocationDialogFragment();
        locationDialogFragment.setArguments(args);
        // The type id becomes part of the tag, and -1 is used when it is missing;
        // dismissDialogFragment and onResumeFragments find these dialogs through the same format.
        int type = args.getInt("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", -1);
        locationDialogFragment.show(fragmentManager,
                "AlertDialogFragment:" + type);
    }

    /**
     * Navigates to the view that shows details of the specified playlist.
     *
     * @param args defines the playlist details.
     */
    final void showMyPlaylistDetails(Bundle args) {
        Fragment successFragment = new MyPlaylistDetailsFragment();
        successFragment.setArguments(args);
        // The details view pushed here is what popFragmentIfTop refreshes once the edit view above
        // it is popped.
        replaceFragment(successFragment, "MyPlaylistDetailsFragment", true);
    }

    /**
     * Handles errors received via intent.
     *
     * @param failureIntent intent object that holds the error.
     */
    final void handleIntentErrors(Intent failureIntent) {
        // The error toast is shown first, and then the edit view is removed if it is on top.
        showErrorFromIntent(failureIntent);
        popFragmentIfTop("MyPlaylistDetailsEditFragment");
    }

    /**
     * Navigates to the edit playlist contents view for the specified playlist.
     *
     * @param args defines the playlist details.
     */
    final void showPlaylistDetailsEdit(Bundle args) {
        Fragment successFragment = new PlaylistContentsEditFragment();
        successFragment.setArguments(args);
        // Tagged MyPlaylistDetailsEditFragment, the tag that the modified, failure and no-argument
        // edit methods pop.
        replaceFragment(successFragment, "MyPlaylistDetailsEditFragment", true);
    }

    /**
     * Pops the given now playing view and the loading view if they are on top, then refreshes the top fragment.
     *
     * @param tag tag of the now playing fragment to pop.
     */
    private void handleNowPlayingTag(String tag) {
        // Only the four now playing tags are popped; any other or null tag is ignored. The loading
        // view is popped either way, so for a null tag only Loading is removed.
        if(tag != null && (tag.equals("NowPlayingCustomRadioFragment")
                || tag.equals("NowPlayingCustomTalkFragment")
                || tag.equals("NowPlayingLiveRadioFragment")
                || tag.equals("NowPlayingTracksFragment"))) {
            popFragmentIfTop(tag);
        }
        popFragmentIfTop("NowPlayingLoadingFragment");

        // The view now on top is refreshed when it supports refreshing.
        String fragmentTag = getCurrentFragmentTag();
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment instanceof Refreshable) {
            ((Refreshable) fragment).refresh();
        }
    }

    /**
     * Navigates to the skip limit dialog.
     *
     * @param errorEnum defines the error code.
     */
    final void showSkipLimitDialog(IHeartRadioError errorEnum) {
        SkipLimitDialogFragment playlistEditDialogFragment = new SkipLimitDialogFragment();
        Bundle args = new Bundle();
        // The error is handed to the dialog as a serialized argument.
        args.putSerializable("com.solrovia.playfi.iheartradio.extra.error_code_enum", errorEnum);
        playlistEditDialogFragment.setArguments(args);
        playlistEditDialogFragment.show(fragmentManager,
                "SkipLimitDialogFragment");
    }

    private void broadcastUnsupportedLocation(IHeartRadioError errorResult) {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.iheartradio.alert_dialog_fragment");
        // The alert is sent as a local broadcast on the alert dialog action registered in
        // onCreate, carrying the unsupported-location type and the error code.
        intent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", LocationDialogFragment.AlertDialogType.UNSUPPORTED_LOCATION.getId());
        intent.putExtra("com.solrovia.playfi.iheartradio.extra.error_code_enum", errorResult);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Notifies when runtime permissions have been granted for the activity use case.
     */
    @Override
    public void onGranted() {
        Logger.debug(logTag, "Permission - onRuntimePermissionsGranted: ");
        // Repeats the init that onCreate skipped by returning early while the permission was
        // missing.
        app_id = IHeartRadioManager.getCachedAccountId();
        AppSession.getInstance().init(getApplicationContext(), app_id, "Play-Fi", "YW5kcm9pZHwzfGpzb258NC4w");

        // Broadcast on the permissions_granted action, which the receiver registered in onCreate
        // gets.
        Intent intent = new Intent("com.solrovia.playfi.iheartradio.permissions_granted");
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Navigates and shows the more search results fragment.
     */
    final void showMoreSearchResults(Bundle args) {
        Fragment fragment = new MoreSearchResultsFragment();
        fragment.setArguments(args);
        // Pushed with animation, like the other content views.
        replaceFragment(fragment, "MoreSearchResultsFragment", true);
    }

    /**
     * Restart the login asynchronous task process.
     *
     * @param ignoreSavedLogin flag set if the saved login should be ignored.
     */
    public void restartLogin(boolean ignoreSavedLogin) {
        // Every entry is popped before the login task starts, so the flow begins from an empty
        // stack.
        popBackStack();
        startLoginTask(false, ignoreSavedLogin, null);
    }

    /**
     * Navigates to the podcasts contents view for the specified category.
     *
     * @param categoryId   The passed in category id
     * @param categoryName The passed in category name
     */
    final void showPodcastsContents(int categoryId, String categoryName) {
        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.iheartradio.extra.category_name", categoryName);
        // The category id and name travel as arguments of the contents view.
        args.putInt("com.solrovia.playfi.iheartradio.extra.category_id", categoryId);
        Fragment fragment = new PodcastContentsFragment();
        fragment.setArguments(args);
        replaceFragment(fragment, "PodcastsContentsFragment", true);
    }

    final void showErrorFromIntent(Intent failureIntent) {
        if (failureIntent != null) {
            // An error object array takes precedence over an error code. A null intent, or an
            // error object extra holding an empty array, ends with the generic load failure toast.
            if (failureIntent.hasExtra("com.solrovia.playfi.iheartradio.error_object") && failureIntent.getSerializableExtra("com.solrovia.playfi.iheartradio.error_object") != null) {
                com.solrovia.playfi.sdk.iheartradio.Error[] errorObjectList = (com.solrovia.playfi.sdk.iheartradio.Error[]) failureIntent.getSerializableExtra("com.solrovia.playfi.iheartradio.error_object");

                if(errorObjectList != null && errorObjectList.length > 0) {
                    // The first error's description is used; only when it is empty are the
                    // messages of all errors joined.
                    String errorString = errorObjectList[0].getDescription();
                    if(org.apache.commons.lang3.StringUtils.isEmpty(errorString)) {
                        StringBuilder sb = new StringBuilder();
                        for(com.solrovia.playfi.sdk.iheartradio.Error error : errorObjectList) {
                            // Each error must have at least one entry in its message array, or
                            // this index throws.
                            sb.append(error.getMessageArray()[0]);
                        }
                        errorString = sb.toString();
                    }
                    Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (failureIntent.hasExtra("com.solrovia.playfi.iheartradio.error_code") && failureIntent.getSerializableExtra("com.solrovia.playfi.iheartradio.error_code") != null) {
                IHeartRadioError errorCodeEnum = (IHeartRadioError) failureIntent.getSerializableExtra("com.solrovia.playfi.iheartradio.error_code");
                // For host, timeout and invalid request errors, the failed view is popped, but
                // only if another view stays below it.
                if ((errorCodeEnum == IHeartRadioError.COULDNT_RESOLVE_HOST || errorCodeEnum == IHeartRadioError.IHEARTRADIO_GATEWAY_TIMEOUT ||
                        errorCodeEnum == IHeartRadioError.IHEARTRADIO_INVALID_REQUEST) && fragmentManager.getBackStackEntryCount() > 1) {
                    fragmentManager.popBackStackImmediate();
                }
                // The error code path returns before the generic toast, so exactly one toast is
                // shown.
                IHeartRadioManager.showErrorToast(getApplicationContext(), errorCodeEnum);
                return;
            }
        }
        Toast.makeText(getApplicationContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
    }

    /**
     * Notifies when runtime permissions are denied for the activity use case.
     */
    @Override
    public void onDenied() {
        Logger.debug(logTag, "Permission - onRuntimePermissionsDenied");
        // The denial is shown to the user before the activity leaves for the main menu.
        Toast.makeText(this, R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();

        // Finish ourselves and return to the main menu.
        goToMainMenu();
        finish();
    }

    public static int getFileFormatErrorRes(FileCheckError errorCode) {
        int res;
        // The error code must not be null, since a switch on a null enum throws. A short duration
        // and a small file share one message, and codes not listed here use the server-unavailable
        // string.
        switch (errorCode) {
            case BIT_DEPTH_NOT_SUPPORTED:
                res = R.string.File_Format_Error_Bit_Depth;
                break;
            case SAMPLE_RATE_NOT_SUPPORTED:
                res = R.string.File_Format_Error_Sample_Rate;
                break;
            case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                res = R.string.File_Format_Error_Channels;
                break;
            case AUDIO_DURATION_TOO_SHORT:
            case FILE_SIZE_TOO_SMALL:
                res = R.string.File_Format_Error_Too_Short;
                break;
            case UNKNOWN_FILE_FORMAT:
                res = R.string.File_Format_Error_Unknown;
                break;
            case UNSUPPORTED_FILE_FORMAT:
                res = R.string.File_Format_Error_Unsupported;
                break;
            case COULD_NOT_CONNECT_TO_STREAMING_SERVER:
                res = R.string.File_Format_Error_Server_Issue;
                break;
            default:
                res = R.string.Server_Temporarily_Unavailable;
        }
        return res;
    }

    final void showSavePresetDialog(MediaSourceType sourceEnum, String artworkUrl, int loginDrawableRes, String presetDataTitle, String presetDataContentDescription) {
        // Each preset detail is passed to the dialog as a named argument.
        SavePresetDialogFragment saveDialog = new SavePresetDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("audio_content_source_enum", sourceEnum);
        args.putString("album_art_url_string", artworkUrl);
        args.putInt("service_icon_drawable_res", loginDrawableRes);
        args.putString("title_text_string", presetDataTitle);
        args.putString("sub_text_string", presetDataContentDescription);
        saveDialog.setArguments(args);
        // The tag is distinct from the other dialog tags used in this activity.
        saveDialog.show(fragmentManager, "iheartradio.SavePresetDialogFragment");
    }

    /**
     * Notifies when the runtime permissions rationale was canceled for the activity use case.
     */
    @Override
    public void onRationaleRequired() {
        Logger.debug(logTag, "Permission - onRuntimePermissionsRationaleCanceled");
        // Handled like a denial: a toast, then the activity leaves for the main menu.
        Toast.makeText(this, R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();

        // Finish ourselves and return to the main menu.
        goToMainMenu();
        finish();
    }

    private void handleLoginFragmentResult(Bundle retrievedArgs) {
        boolean updated = true;
        // If the login view is on top, it is updated in place with a non-blank username and the
        // new arguments, and no login task starts. For any other top view the task starts with the
        // result bundle.
        Fragment fragment = fragmentManager.findFragmentByTag(getCurrentFragmentTag());
        if (fragment instanceof IHeartRadioLoginFragment) {
            updated = false;
            IHeartRadioLoginFragment localLoginFragment = (IHeartRadioLoginFragment) fragment;
            // retrievedArgs must not be null on this path; startLoginTask, by contrast, accepts
            // null.
            String username = retrievedArgs.getString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username");
            if(org.apache.commons.lang3.StringUtils.isNotBlank(username)) {
                localLoginFragment.setUsername(username);
            }
            fragment.setArguments(retrievedArgs);
        }
        if (updated) {
            startLoginTask(false, false, retrievedArgs);
        }
    }

    /**
     * Updates the playlist name on the curated playlist view if it is on top.
     */
    final void updateNowPlayingFragment(String newPlaylistName, String creationType) {
        String fragmentTag = getCurrentFragmentTag();
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
        // Only a curated playlist view on top is updated; with any other top view the rename
        // result is ignored here.
        if (fragment instanceof CuratedPlaylistFragment) {
            CuratedPlaylistFragment curatedPlaylistFragment = (CuratedPlaylistFragment) fragment;
            curatedPlaylistFragment.updatePlaylistName(newPlaylistName, creationType);
            curatedPlaylistFragment.refreshActionBar();
        }
    }

    /**
     * Handles the result of creating a station. On failure a toast with the error is shown.
     * @param errorStringResId   The error strings id.
     * @param errorEnum   The error enum
     */
    public void onCreateStationResult(int errorStringResId, IHeartRadioError errorEnum) {
        // The loading view pushed for creation is removed first, so the tag read next is the view
        // underneath it.
        popFragmentIfTop("NowPlayingLoadingFragment");
        String currentFragmentTag = getCurrentFragmentTag();

        String errorMsg = null;
        // An error enum takes precedence over a string resource, and -1 means no resource.
        // Example: a null enum with -1 shows no toast.
        if(errorEnum != null) {
            // Invalid Create: Show Error Toast
            errorMsg = "" + getResources().getString(R.string.IHeartRadio_Could_not_Create_Station_Error);
        } else if (errorStringResId != -1) {
            // Invalid Create: Show Error Toast
            errorMsg = getString(errorStringResId);
        }

        if (errorMsg != null) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        }

        // Show the footer if the zone's content type matches and no now playing view is on top.
        if ((TuneInContentType.isPlaying(playFiManager.getCurrentZone()) || TuneInContentType.isPaused(playFiManager.getCurrentZone()))
                && currentFragmentTag != null && !currentFragmentTag.equals("NowPlayingTracksFragment")
                && !currentFragmentTag.equals("NowPlayingCustomRadioFragment")
                && !currentFragmentTag.equals("NowPlayingLiveRadioFragment")
                && !currentFragmentTag.equals("NowPlayingCustomTalkFragment")) {
            // The footer is shown when the zone is playing or paused and no now playing view is on
            // top after the loading view was popped.
            showNowPlayingFooter();
        }
    }

    /**
     * Shows an alert dialog for playback error notifications.
     *
     * @param errorEnum Define the error content.
     */
    private void showPlaybackErrorAlert(IHeartRadioError errorEnum) {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.iheartradio.alert_dialog_fragment");
        // The playback error type is sent as a local broadcast on the alert action.
        intent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", LocationDialogFragment.AlertDialogType.PLAYBACK_ERROR.getId());
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Navigates to the view that display the content of the specified genre.
     *
     * @param genreId   The passed in genre id
     * @param genreName The passed in genre name
     */
    final void showGenreContents(int genreId, String genreName) {
        Fragment fragment = new GenreContentsFragment();
        Bundle args = new Bundle();
        // The genre id and name are passed as arguments.
        args.putInt("com.solrovia.playfi.iheartradio.extra.genre_id", genreId);
        args.putString("com.solrovia.playfi.iheartradio.extra.genre_name", genreName);
        fragment.setArguments(args);
        replaceFragment(fragment, "GenreContentsFragment", true);
    }

    /**
     * Navigates to the view that display the content of the specified city.
     *
     * @param cityId    The passed in city id
     * @param cityName  The passed in city name
     * @param stateName The passed in state name
     */
    final void showCityContents(String cityId, String cityName, String stateName) {
        Fragment fragment = new CityContentsFragment();
        Bundle args = new Bundle();
        // City, city name and state name are passed as string arguments.
        args.putString("com.solrovia.playfi.iheartradio.extra.city_id", cityId);
        args.putString("com.solrovia.playfi.iheartradio.extra.city_name", cityName);
        args.putString("com.solrovia.playfi.iheartradio.extra.state_name", stateName);
        fragment.setArguments(args);
        replaceFragment(fragment, "CityContentsFragment", true);
    }

    /**
     * Common method that navigates to the fragment passed in.
     *
     * @param newFragment Fragment to be loaded.
     * @param newTag      Name for the fragment.
     * @param isForward   True to animate the transition with a slide.
     */
    private void replaceFragment(Fragment newFragment, String newTag, boolean isForward) {
        String currentFragmentTag = getCurrentFragmentTag();
        Fragment currentFragment = fragmentManager.findFragmentByTag(currentFragmentTag);
        // Selection mode on the outgoing view is closed first: search focus is cleared and the
        // custom action bar view is hidden.
        if (currentFragment instanceof SelectableItem) {
            if (((SelectableItem) currentFragment).isSelectable()) {
                ActionBar actionbar = getSupportActionBar();
                if (actionbar != null) {
                    View view = actionbar.getCustomView();
                    if (view instanceof SearchView) {
                        view.clearFocus();
                    }
                    actionbar.setDisplayShowCustomEnabled(false);
                }
            }
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Only forward navigation slides; the signing-in and non-logout login views appear without
        // animation.
        if (isForward) {
            TransitionUtils.applyFragmentTransition(transaction, TransitionUtils.TransitionType.SLIDE_RIGHT, TransitionUtils.TransitionType.SLIDE_LEFT);
        }
        // The same string is used as tag and back stack name; getCurrentFragmentTag and every tag
        // lookup in this activity depend on that.
        transaction.replace(R.id.fragment_container, newFragment, newTag);
        transaction.addToBackStack(newTag);
        transaction.setTransition(0);
        // commit runs asynchronously, so a getCurrentFragmentTag call straight after this still
        // reports the old top until the transaction executes.
        transaction.commit();
    }

    /**
     * Starts the task that loads the subscription info before the login view is shown.
     *
     * @param isLogout            Flag to indicate whether to logout or not.
     * @param ignoreSavedLogin    Flag to indicate whether to ignore the save login or not.
     * @param capricaPresetBundle Optional bundle with Caprica preset details.
     */
    final void startLoginTask(boolean isLogout, boolean ignoreSavedLogin, Bundle capricaPresetBundle) {
        // No preset data, so create a new one.
        if (capricaPresetBundle == null) capricaPresetBundle = new Bundle();
        // Both flags are written into the caller's bundle, so a bundle passed in is modified.
        capricaPresetBundle.putBoolean("com.solrovia.playfi.iheartradio.is_logout", isLogout);
        capricaPresetBundle.putBoolean("com.solrovia.playfi.iheartradio.ignore_saved_login", ignoreSavedLogin);
        // The task result is not handled here; it arrives later as a location configuration
        // broadcast.
        SubscriptionInfoTask loginTask = new SubscriptionInfoTask(capricaPresetBundle);
        loginTask.execute();
    }

    private void startPresetTask(AccountRequestType action) {
        // A new task is created for each call; GET_CODE and GET_STATUS each have their own run.
        PresetStatusTask presetStateTask = new PresetStatusTask(action);
        presetStateTask.execute();
    }

    @Override
    protected boolean isServiceRootActivity() {
        // Marks this activity as the root of the radio service for the base class.
        return true;
    }

    /**
     * Fetches the plan info on a worker thread and then broadcasts the result with the preset
     * bundle on the location configuration action, which handleLocationConfigResponse acts on.
     */
    private class SubscriptionInfoTask extends PriorityTask<Void, Void, IHeartRadioError> {
        Bundle presetBundle;
        UserSubscriptionInfo subscriptionInfo;

        SubscriptionInfoTask(Bundle capricaPresetBundle) {
            presetBundle = capricaPresetBundle;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The login_progress broadcast goes out before the worker starts, so the progress view
            // can appear during the request.
            Intent launchProgressIntent = new Intent();
            launchProgressIntent.setAction("com.solrovia.playfi.iheartradio.login_progress");
            localBroadcastManager.sendBroadcast(launchProgressIntent);
        }

        @Override
        protected IHeartRadioError doInBackground(Void... params) {
            IHeartRadioError errorResult = IHeartRadioError.SUCCESS;
            try {
                // A service exception becomes its error enum; subscriptionInfo stays null in that
                // case.
                subscriptionInfo = iHeartRadioService.getPlanInfo();
            } catch (IHeartRadioException ex) {
                ex.printStackTrace();
                errorResult = ex.getIHeartRadioErrorEnum();
            }

            return errorResult;
        }

        @Override
        protected void onPostExecute(IHeartRadioError errorResult) {
            super.onPostExecute(errorResult);
            // Supported only when the call succeeded, returned info, and that info reports
            // support; any failure gives false.
            boolean isSupported = errorResult == IHeartRadioError.SUCCESS && subscriptionInfo != null && subscriptionInfo.isSupported();
            presetBundle.putBoolean("com.solrovia.playfi.iheartradio.is_location_configuration_supported", isSupported);
            presetBundle.putSerializable("com.solrovia.playfi.iheartradio.extra.error_code_enum", errorResult);
            Intent intent = new Intent("com.solrovia.playfi.iheartradio.location_configuration_intent_action");
            // The whole preset bundle, including the flags from startLoginTask, is sent with the
            // intent.
            intent.putExtras(presetBundle);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * This task retrieves the preset activation data via getCode() and getStatus().
     * Valid data leads to a 3rd party login attempt from onPostExecute().
     */
    private class PresetStatusTask extends PriorityTask<Void, Void, IHeartRadioError> {
        /**
         * Selects which of the two preset requests this run makes.
         */
        private AccountRequestType presetAction;

        /**
         * Constructor to set the key enum on login process
         *
         * @param action Action enum to be performed by the AsyncTask
         */
        PresetStatusTask(AccountRequestType action) {
            // GET_CODE runs after a preset login request and GET_STATUS runs from onResume.
            presetAction = action;
        }

        @Override
        protected void onPreExecute() { }

        @Override
        protected IHeartRadioError doInBackground(Void... params) {
            IHeartRadioError errorResult = IHeartRadioError.SUCCESS;
            // Actions other than the two requests do nothing and report SUCCESS, which
            // onPostExecute then ignores.
            switch (presetAction) {
                case GET_CODE:
                    try {
                        Logger.debug(logTag, "iHR 3rdParty Preset :  doInBack calling getCode() mComboDeviceId = " + comboDeviceId);
                        // The result is stored on the worker thread and read on the UI thread in
                        // onPostExecute.
                        codeDataSet = iHeartRadioService.getCodes(comboDeviceId);
                    } catch (IHeartRadioException ex) {
                        ex.printStackTrace();
                        errorResult = ex.getIHeartRadioErrorEnum();
                    }
                    break;
                case GET_STATUS:
                    try {
                        Logger.debug(logTag, "iHR 3rdParty Preset :  doInBack calling getStatus()  ");
                        // Uses the code stored by GET_CODE; onResume starts this action only when
                        // that code is not null.
                        deviceProfile = iHeartRadioService.getDeviceProfileFor(comboDeviceId, codeDataSet.getCode());
                    } catch (IHeartRadioException ex) {
                        ex.printStackTrace();
                        errorResult = ex.getIHeartRadioErrorEnum();
                    }
                    break;
                default:
                    break;
            }
            return errorResult;
        }

        @Override
        protected void onPostExecute(IHeartRadioError errorResult) {
            // Any error is only logged and the preset fields are kept. After a failed GET_STATUS,
            // loginProcessInitiated stays false, so the next onResume tries again.
            if (errorResult == IHeartRadioError.SUCCESS) {
                if (presetAction == AccountRequestType.GET_CODE) {
                    // A code means activation is still needed, so the preset login alert is
                    // broadcast for the user to open the browser.
                    if (codeDataSet != null && codeDataSet.getCode() != null) {
                        Logger.debug(logTag, "iHR 3rdParty Preset :  onPost getCode() = " + codeDataSet.getCode());
                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.iheartradio.alert_dialog_fragment");
                        intent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", LocationDialogFragment.AlertDialogType.CAPRICA_SERVICE_PRESET_LOGIN.getId());
                        localBroadcastManager.sendBroadcast(intent);
                    } else if (codeDataSet != null && codeDataSet.getErrors().length > 0 && codeDataSet.getErrors()[0].getCode() == 125) {
                        // Error code 125: the device is already registered, so log in directly.
                        Logger.debug(logTag, " Preset getCode Returned... Error code 125, indicates that the 'Device is already registered'...We can directly make 3rdPartyLogin profileId = " + userName);
                        // Playback starts on the preset zone and source without a browser step,
                        // and the preset state is then cleared.
                        PlayerManager.getInstance().playSourceUnflagged(zoneEnum, "", "", sourceEnum, userName);
                        resetPresetState();
                    }
                } else if (presetAction == AccountRequestType.GET_STATUS) {
                    if (deviceProfile != null && deviceProfile.isSuccess()) {
                        Logger.debug(logTag, "iHR 3rdParty Preset :  onPost getStatus() returned TRUE, calling sendServiceLoginRequest profile Id = " + userName);
                        // Activation confirmed, so playback starts on the stored zone and source
                        // with the stored profile name.
                        PlayerManager.getInstance().playSourceUnflagged(zoneEnum, "", "", sourceEnum, userName);
                    } else {
                        Logger.debug(logTag, "iHR 3rdParty Preset : onPost getStatus() returned FALSE.. ");
                    }
                    // Cleared whatever the profile says, which sets loginProcessInitiated back to
                    // true and ends the resume checks for this code.
                    resetPresetState();
                }
            } else {
                Logger.debug(logTag, "iHR 3rdParty Preset :  onPost ERROR = " + errorResult);
            }
        }
    }

    /**
     * Task to perform log off the account on the back end.
     */
    private class LogoutTask extends PriorityTask<Void, Void, IHeartRadioError> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog stays up until onPostExecute, whatever the outcome.
            showProgressDialog();
        }

        @Override
        protected IHeartRadioError doInBackground(Void... params) {
            IHeartRadioError errorResult = IHeartRadioError.SUCCESS;
            try {
                SecureSharedPreferences prefs = SecureSharedPreferences.getInstance(getApplicationContext());
                // When a device external id is stored, the device profile is looked up and the id
                // cleared before the logout call.
                String deviceExternalID = prefs.getString2("iheartradio_device_external_id", null);
                if (deviceExternalID != null) {
                    iHeartRadioService.getDeviceProfile(deviceExternalID);
                    prefs.putString("iheartradio_device_external_id", null);
                }

                // An exception from any of these calls skips the rest and returns its error enum.
                iHeartRadioService.logout();
            } catch (IHeartRadioException ex) {
                ex.printStackTrace();
                errorResult = ex.getIHeartRadioErrorEnum();
            }

            return errorResult;
        }

        @Override
        protected void onPostExecute(IHeartRadioError errorResult) {
            // Dismissed before the result check, so a failed logout also removes the dialog.
            dismissProgressDialog();
            if (errorResult == IHeartRadioError.SUCCESS) {
                SecureSharedPreferences prefs = SecureSharedPreferences.getInstance(getApplicationContext());
                // Only a successful logout removes the stored credentials, ids, maybe-later choice
                // and market id.
                prefs.remove("iheartradio_username");
                prefs.remove("iheartradio_password");
                prefs.remove("iheartradio_oauthuuid");
                prefs.remove("iheartradio_device_external_id");
                prefs.remove("iheartradio_is_maybe_later");
                prefs.remove("com.solrovia.playfi.iheartradio.extra.marketId");

                // The broadcast asks the receiver to show the login view again.
                Intent loginFragmentIntent = new Intent("com.solrovia.playfi.iheartradio.login_fragment");
                localBroadcastManager.sendBroadcast(loginFragmentIntent);
            }
        }
    }
}
