/*
 * Hosts the music service's login, browsing, search and now-playing screens in a single container.
 * Screens are swapped through a back stack in which every entry is named with the same tag as its
 * fragment, so the top entry's name both identifies the screen and finds the fragment. Navigation
 * is driven by fragment callbacks, launch intents, and local broadcasts delivered to a receiver
 * that is registered in onCreate and removed in onDestroy. onCreate must run first, because it
 * sets the SDK, session, fragment-manager and broadcast-manager fields that the other methods
 * read. Intents held in the view model's pendingIntents list are replayed on each resume, and the
 * progress and notice dialogs are saved and rebuilt when the activity is recreated.
 */
package com.solrovia.playfi.kkbox.ui;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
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
import com.solrovia.playfi.kkbox.KKBoxSingleton;
import com.solrovia.playfi.kkbox.viewmodel.KKBoxViewModel;
import com.solrovia.playfi.kkbox.ui.callbacks.ActionCallback;
import com.solrovia.playfi.kkbox.ui.discover.AlbumCategoryFragment;
import com.solrovia.playfi.kkbox.ui.discover.ChartsFragment;
import com.solrovia.playfi.kkbox.ui.discover.FeaturedFragment;
import com.solrovia.playfi.kkbox.ui.discover.FeaturedPlaylistsFragment;
import com.solrovia.playfi.kkbox.ui.discover.HitsFragment;
import com.solrovia.playfi.kkbox.ui.discover.NewHitsFragment;
import com.solrovia.playfi.kkbox.ui.fragments.KKBoxAuthFragment;
import com.solrovia.playfi.kkbox.ui.fragments.KKBoxAutoLoginFragment;
import com.solrovia.playfi.kkbox.ui.fragments.RenewSubscriptionFragment;
import com.solrovia.playfi.kkbox.ui.fragments.TimeLimitFragment;
import com.solrovia.playfi.kkbox.ui.fragments.WebViewLoginFragment;
import com.solrovia.playfi.kkbox.ui.library.CollectedAlbumFragment;
import com.solrovia.playfi.kkbox.ui.library.CollectedPlaylistFragment;
import com.solrovia.playfi.kkbox.ui.library.CollectedSongsFragment;
import com.solrovia.playfi.kkbox.ui.library.FavoriteStationsFragment;
import com.solrovia.playfi.kkbox.ui.library.MyPlaylistsFragment;
import com.solrovia.playfi.kkbox.ui.nowplaying.NowPlayingLoadingFragment;
import com.solrovia.playfi.kkbox.ui.nowplaying.NowPlayingStationFragment;
import com.solrovia.playfi.kkbox.ui.nowplaying.NowPlayingTrackFragment;
import com.solrovia.playfi.kkbox.ui.search.SearchAlbumsFragment;
import com.solrovia.playfi.kkbox.ui.search.SearchArtistsFragment;
import com.solrovia.playfi.kkbox.ui.search.SearchFragment2;
import com.solrovia.playfi.kkbox.ui.search.SearchPlaylistsFragment;
import com.solrovia.playfi.kkbox.ui.search.SearchTracksFragment;
import com.solrovia.playfi.kkbox.ui.stations.GenreStationsFragment;
import com.solrovia.playfi.kkbox.ui.stations.RadioStationsFragment;
import com.solrovia.playfi.preset.ui.SavePresetDialogFragment;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.kkbox.KkboxErrorCode;
import com.solrovia.playfi.sdk.kkbox.KkboxManager;
import com.solrovia.playfi.sdk.kkbox.KkboxSessionState;
import com.solrovia.playfi.sdk.kkbox.models.Error;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.BaseSearchFragment;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.SelectableItem;
import com.solrovia.playfi.widget.Toggleable;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

/**
 * The activity hosting the KKBox Fragments.
 */
public class KKBoxActivity extends PlayFiAppCompatActivityWithMasterVolume {

    /**
     * True only between onResume and onPause. While it is false, dismissFragmentIfTop pops
     * nothing, because an immediate back stack pop after state has been saved throws
     * IllegalStateException.
     */
    boolean resumed;
    /**
     * Set once in onCreate from the manager singleton and initialised there. It is read for the
     * login state, logout, the username and the package name.
     */
    private KkboxManager kkboxSdk;
    /**
     * Supplies the current zone, whose content type and play state decide which now-playing screen
     * or footer is shown.
     */
    private AppSession deviceManager;
    /**
     * Support fragment manager assigned in onCreate. Every screen is pushed with
     * addToBackStack(tag) under its own tag, which is why getBackStackEntryAt(...).getName() can
     * be passed directly to findFragmentByTag.
     */
    private FragmentManager fragmentManager;
    /**
     * Null until onCreate assigns it, which is why handleConnectionLost checks it before sending.
     */
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver broadcastReceiver;
    /**
     * At most one spinner is tracked: showProgressDialog dismisses any earlier one before creating
     * another, and dismissProgressDialog clears the field.
     */
    private ProgressDialog progressDialog;
    /**
     * The last dialog built by showNoticeDialog. Whether it is showing is saved, so that
     * onRestoreInstanceState can build it again.
     */
    private AlertDialog alertDialog;
    /**
     * Type string of the last notice dialog. It is saved and restored with the dialog so the same
     * title, message and buttons come back.
     */
    private String noticeType;
    /**
     * Only written to and read from the saved instance state in this class.
     */
    private boolean nowPlayingActionBar;

    /**
     * Shown on a fresh start when the SDK already reports a login. returnToLaunchFragment and
     * returnToMainMenu pop it again if it is still on top and the activity is resumed.
     */
    private void showAutoLoginFragment() {
        Fragment fragment = new KKBoxAutoLoginFragment();
        addFragment(fragment, "AutoLoginFragment");
    }

    private void showChartsFragment() {
        Fragment fragment = new ChartsFragment();
        addFragment(fragment, "ChartsFragment");
    }

    private void showCollectedAlbumsFragment() {
        Fragment fragment = new CollectedAlbumFragment();
        addFragment(fragment, "CollectedAlbumsFragment");
    }

    private void showCollectedPlaylistsFragment() {
        Fragment fragment = new CollectedPlaylistFragment();
        addFragment(fragment, "CollectedPlaylistFragment");
    }

    private void showCollectedSongsFragment() {
        Fragment fragment = new CollectedSongsFragment();
        addFragment(fragment, "CollectedSongsFragment");
    }

    private void showFavoriteStationsFragment() {
        Fragment fragment = new FavoriteStationsFragment();
        addFragment(fragment, "FavoriteStationsFragment");
    }

    private void showFeaturedFragment() {
        Fragment fragment = new FeaturedFragment();
        addFragment(fragment, "FeaturedFragment");
    }

    private void showHitsFragment() {
        Fragment fragment = new HitsFragment();
        addFragment(fragment, "HitsFragment");
    }

    /**
     * Clears the stack first so the launch screen ends up as the only entry. popBackStack only
     * queues the pops, and the fragment manager runs queued operations in order, so they finish
     * before this add. The screen added is a RenewSubscriptionFragment under the tag
     * "LaunchFragment".
     */
    final void showLaunchFragment() {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            popBackStack();
        }

        Fragment fragment = new RenewSubscriptionFragment();
        addFragment(fragment, "LaunchFragment");
    }

    /**
     * The empty arguments Bundle sets no preset flag, unlike showPresetWebViewLoginFragment. Any
     * exception is printed and otherwise ignored.
     */
    private void showWebViewLoginFragment() {
        try {
            Fragment fragment = new WebViewLoginFragment();
            fragment.setArguments(new Bundle());
            addFragment(fragment, "WebViewLoginFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses replaceFragment instead of addFragment. The slide directions are reversed, and the
     * commit is accepted even after state has been saved instead of throwing.
     */
    private void showMainMenuFragment() {
        Fragment fragment = new KKBoxMainMenuFragment();
        replaceFragment(fragment, "MainMenuFragment");
    }

    private void showMyLibraryFragment() {
        Fragment fragment = new KKBoxMyLibraryFragment();
        addFragment(fragment, "MyLibraryFragment");
    }

    private void showMyPlaylistsFragment() {
        Fragment fragment = new MyPlaylistsFragment();
        addFragment(fragment, "MyPlaylistsFragment");
    }

    private void showNewHitsFragment() {
        Fragment fragment = new NewHitsFragment();
        addFragment(fragment, "NewHitsFragment");
    }

    /**
     * The footer is refreshed right after the loading screen is queued. popNowPlaying and
     * onBackPressed later remove this entry by its tag.
     */
    private void showNowPlayingLoadingFragment() {
        Fragment fragment = new NowPlayingLoadingFragment();
        addFragment(fragment, "NowPlayingLoadingFragment");
        updateFooter();
    }

    /**
     * Start the WebView login for a preset sign-in.
     */
    private void showPresetWebViewLoginFragment() {
        try {
            Fragment fragment = new WebViewLoginFragment();
            Bundle args = new Bundle();
            // This key is the same one that onLoginResult and onPresetSignInFailed test in the
            // Bundle they receive. When it is set, they report the sign-in result by broadcast and
            // finish, instead of opening the main menu.
            args.putBoolean("com.solrovia.playfi.kkbox.preset_login", true);
            fragment.setArguments(args);
            addFragment(fragment, "WebViewLoginFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showRadioFragment() {
        Fragment fragment = new RadioStationsFragment();
        addFragment(fragment, "RadioFragment");
    }

    private void showSearchFragment() {
        Fragment fragment = new SearchFragment2();
        addFragment(fragment, "SearchFragment");
    }

    private void showSettingsFragment() {
        Fragment fragment = new KKBoxSettingsFragment();
        addFragment(fragment, "SettingsFragment");
    }

    /**
     * Any earlier spinner is dismissed first, so only one is ever tracked. No new dialog is
     * created while the activity is finishing.
     */
    private void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (!isFinishing()) {
            // The local variable shadows the field. The field is assigned just before show() so
            // that dismissProgressDialog can reach this dialog.
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.Please_Wait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new ProgressDialogKeyListener(this));

            this.progressDialog = progressDialog;
            progressDialog.show();
        }
    }

    /**
     * Runs LogoutTask. The spinner appears before logout, and on success the launch_fragment
     * broadcast is sent while the spinner is still showing.
     */
    final void startLogoutTask() {
        new LogoutTask().execute();
    }

    /**
     * Clears the stack, calls goToMainMenu and then finishes this activity. Both outcomes of a
     * preset sign-in end here.
     */
    private void popBackStackAndFinish() {
        popBackStack();
        goToMainMenu();
        finish();
    }

    /**
     * Clear the whole back stack, closing the search view of the top fragment first.
     */
    final void popBackStack() {
        // Only the top entry is inspected. If it is a selectable fragment currently in selecting
        // mode, its search view loses focus and the action bar's custom view is hidden. Example:
        // with [MainMenuFragment, SearchFragment] and search active, the search box is hidden and
        // then both entries are popped.
        int backStackCount = fragmentManager.getBackStackEntryCount();

        // close the search box if it is visible
        if (backStackCount > 0) {
            String tag = fragmentManager.getBackStackEntryAt(backStackCount - 1).getName();
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if ((fragment instanceof SelectableItem) && ((SelectableItem) fragment).isSelectable()) {
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    View view = actionBar.getCustomView();
                    if (view instanceof SearchView) {
                        view.clearFocus();
                    }

                    actionBar.setDisplayShowCustomEnabled(false);
                }
            }
        }

        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is queued, not
        // immediate, so a count read by the caller right afterwards still includes the old
        // entries.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Removes all WebView cookies so the next web login starts without the previous session. From
     * API 22, removeAllCookies runs asynchronously with no callback and flush then writes the
     * store. Older releases go through CookieSyncManager, which syncs after the removal.
     */
    private void clearCookies() {
        if (Build.VERSION.SDK_INT >= 22) {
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

    /**
     * Acts only when the stack has at least one entry.
     */
    private void showNowPlayingFromIntent() {
        int backStackCount = fragmentManager.getBackStackEntryCount();

        // if the back stack is not empty
        if (backStackCount > 0) {
            String currentFragment = fragmentManager.getBackStackEntryAt(backStackCount - 1).getName();

            // The current zone's source type picks the screen: KKBOX_TRACK adds the track screen
            // and KKBOX_RADIO the station screen, unless that same screen is already on top; any
            // other type changes nothing. Example: with "MainMenuFragment" on top and a radio
            // zone, "NowPlayingRadioFragment" is pushed.
            MediaSourceType contentType = TuneInContentType.getSourceType(deviceManager.getCurrentZone());
            switch (contentType) {
                case KKBOX_TRACK:
                    if (!currentFragment.equals("NowPlayingTracksFragment")) {
                        showNowPlayingFragment(false);
                    }
                    break;
                case KKBOX_RADIO:
                    if (!currentFragment.equals("NowPlayingRadioFragment")) {
                        showNowPlayingFragment(true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Does nothing when no spinner is tracked.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Pops the auto-login screen only if it is on top and the activity is resumed. It then shows
     * the launch screen, which clears the rest of the stack itself.
     */
    final void returnToLaunchFragment() {
        dismissFragmentIfTop("AutoLoginFragment");
        showLaunchFragment();
    }

    /**
     * Works like returnToLaunchFragment but ends on the main menu. replaceFragment pushes the main
     * menu on top of whatever entries remain.
     */
    final void returnToMainMenu() {
        dismissFragmentIfTop("AutoLoginFragment");
        showMainMenuFragment();
    }

    /**
     * The package-visible open methods are the entry points for other classes. Each one only
     * forwards to the matching private show method.
     */
    final void openCharts() {
        showChartsFragment();
    }

    final void openCollectedAlbums() {
        showCollectedAlbumsFragment();
    }

    final void openCollectedPlaylists() {
        showCollectedPlaylistsFragment();
    }

    final void openCollectedSongs() {
        showCollectedSongsFragment();
    }

    final void openFavoriteStations() {
        showFavoriteStationsFragment();
    }

    final void openFeatured() {
        showFeaturedFragment();
    }

    final void openHits() {
        showHitsFragment();
    }

    /**
     * getLaunchIntentForPackage returns null when the package is not installed or has no launcher
     * activity. Pending fragment transactions are run first, so the stack is settled before the
     * other app starts.
     */
    final void launchKkboxApp() {
        PackageManager manager = getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(kkboxSdk.getKkboxPackageName());
        // If the KKBOX app is installed
        if (i != null) {
            // Launch the KKBOX app
            fragmentManager.executePendingTransactions();
            startActivity(i);
        } else {
            // Otherwise go to the Google Play store to install it
            try {
                // The market: URI opens a store app. If no activity handles that scheme, the
                // ActivityNotFoundException falls back to the web page of the same listing.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + kkboxSdk.getKkboxPackageName())));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + kkboxSdk.getKkboxPackageName())));
            }
        }
    }

    final void openWebViewLogin() {
        showWebViewLoginFragment();
    }

    final void openMyLibrary() {
        showMyLibraryFragment();
    }

    final void openMyPlaylists() {
        showMyPlaylistsFragment();
    }

    final void openNewHits() {
        showNewHitsFragment();
    }

    final void openRadio() {
        showRadioFragment();
    }

    final void openSearch() {
        showSearchFragment();
    }

    final void openSettings() {
        showSettingsFragment();
    }

    /**
     * Method launches Now Playing Loading Fragment.
     */
    final void openNowPlayingLoading() {
        showNowPlayingLoadingFragment();
    }

    /**
     * Pop the Now Playing Fragment and Loading Fragment if needed.
     */
    final void popNowPlaying() {
        // Example: [MainMenuFragment, NowPlayingLoadingFragment, NowPlayingTracksFragment] becomes
        // [MainMenuFragment]. With any other tag on top, nothing is popped. Immediate pops are
        // used so the count read in between already reflects the first pop.
        int backStackCount = fragmentManager.getBackStackEntryCount();
        if (backStackCount > 0) {
            // pop now playing
            String tag = fragmentManager.getBackStackEntryAt(backStackCount - 1).getName();
            if (tag.equals("NowPlayingTracksFragment") || tag.equals("NowPlayingRadioFragment")) {
                fragmentManager.popBackStackImmediate();

                backStackCount = fragmentManager.getBackStackEntryCount();
                if (backStackCount > 0) {
                    // pop loading
                    tag = fragmentManager.getBackStackEntryAt(backStackCount - 1).getName();
                    if (tag.equals("NowPlayingLoadingFragment")) {
                        fragmentManager.popBackStackImmediate();
                    }
                }
            }
        }
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return KKBoxViewModel.class;
    }

    @Override
    protected void handleLaunchIntent() {
        // Each extra is set back to false on the same intent once it has been handled, so a later
        // call with this intent does not repeat the action.
        super.handleLaunchIntent();
        Intent intent = getIntent();
        if (intent.getBooleanExtra("PandoraLaunchedErrorDialogExternally", false)) {
            // The error code and error are read under the SDK's extra keys. The flag is cleared
            // and the session state reset before the dialog or toast is shown.
            KkboxErrorCode errorCode = (KkboxErrorCode) intent.getSerializableExtra("com.solrovia.playfi.sdk.kkbox.error_enum");
            Error error = (Error) intent.getSerializableExtra("com.solrovia.playfi.sdk.kkbox.error");
            intent.putExtra("PandoraLaunchedErrorDialogExternally", false);
            KkboxSessionState.getInstance().reset();
            showErrorDialog(errorCode, error);
        }
        boolean launchedExternally = intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false);
        boolean loginLaunchedExternally = intent.getBooleanExtra("com.solrovia.playfi.extra.login.launched_externally", false);
        // The now-playing flag wins, and the preset-login flag is checked only when it is false.
        // The pop-now-playing flag below is handled independently of both.
        if (launchedExternally) {
            showNowPlayingFromIntent();
            intent.putExtra("com.solrovia.playfi.extra.launched_externally", false);
        } else if (loginLaunchedExternally) {
            openPresetLogin(intent.getExtras());
            intent.putExtra("com.solrovia.playfi.extra.login.launched_externally", false);
        }
        boolean popNowPlaying = intent.getBooleanExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", false);
        if (popNowPlaying) {
            popNowPlaying();
            intent.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", false);
        }
    }

    /**
     * Sends pop_now_playing, one of the actions registered in onCreate, so the registered receiver
     * handles it rather than this method changing the stack directly.
     */
    @Override
    protected void handleConnectionLost() {
        super.handleConnectionLost();
        if (localBroadcastManager != null) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.kkbox.pop_now_playing");
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // With at most one entry, the back key goes to the superclass. Otherwise, a Toggleable top
        // fragment that is not a search fragment and is not toggled consumes the key and nothing
        // is popped.
        int backStackCount = fragmentManager.getBackStackEntryCount();

        String currentFragmentTag;

        if (backStackCount > 1) {
            currentFragmentTag = fragmentManager.getBackStackEntryAt(backStackCount - 1).getName();
            Fragment currentFragment = fragmentManager.findFragmentByTag(currentFragmentTag);
            if (currentFragment instanceof Toggleable && !(currentFragment instanceof BaseSearchFragment)
                    && !((Toggleable) currentFragment).isToggled()) {
                return;
            }
            // A fragment that is still selecting has its custom action bar view hidden before it
            // is popped.
            if ((currentFragment instanceof SelectableItem) && ((SelectableItem) currentFragment).isSelectable() && getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowCustomEnabled(false);
            }
            switch (currentFragmentTag) {
                // Leaving a now-playing screen shows the footer and also pops a loading screen
                // directly beneath it. Example: [MainMenuFragment, NowPlayingLoadingFragment,
                // NowPlayingTracksFragment] is popped twice, leaving [MainMenuFragment].
                case "NowPlayingTracksFragment":
                case "NowPlayingRadioFragment":
                case "NowPlayingLoadingFragment":
                    showNowPlayingFooter();
                    fragmentManager.popBackStackImmediate();
                    int count = fragmentManager.getBackStackEntryCount();
                    if (fragmentManager.getBackStackEntryAt(count - 1).getName().equals("NowPlayingLoadingFragment")) {
                        fragmentManager.popBackStackImmediate();
                    }
                    break;
                default:
                    fragmentManager.popBackStackImmediate();
                    break;
            }
            // drop any now playing fragments left on top of the stack
            do {
                backStackCount = fragmentManager.getBackStackEntryCount();
                switch (fragmentManager.getBackStackEntryAt(backStackCount - 1).getName()) {
                    case "NowPlayingLoadingFragment":
                    case "NowPlayingTracksFragment":
                    case "NowPlayingRadioFragment":
                        fragmentManager.popBackStackImmediate();
                        continue;
                }
                break;
            } while (fragmentManager.getBackStackEntryCount() > 0);
            // Nothing is left to notify once the stack is empty.
            if (fragmentManager.getBackStackEntryCount() < 1) {
                return;
            }

            // The fragment now on top receives onComplete if it implements ActionCallback, just as
            // in dismissFragmentIfTop.
            currentFragmentTag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
            currentFragment = fragmentManager.findFragmentByTag(currentFragmentTag);
            if (currentFragment instanceof ActionCallback) {
                ((ActionCallback) currentFragment).onComplete();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: the layout and toolbar come first, then the SDK and session, then
        // the fragment manager, which the first-screen choice below needs. The receiver is
        // registered last.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.generic_activity);
        setupToolbar();
        kkboxSdk = KkboxManager.getInstance();
        kkboxSdk.init(getApplicationContext(), "com.philips.playfi");
        deviceManager = AppSession.getInstance();

        // The list lives in the view model, so it survives recreation. It is created only once,
        // and onResume replays and then clears it.
        if (((KKBoxViewModel) viewModel).pendingIntents == null) {
            ((KKBoxViewModel) viewModel).pendingIntents = new ArrayList<>();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        fragmentManager = getSupportFragmentManager();

        Intent intent = getIntent();

        // getSerializableExtra returns null when an extra is absent. Both values are handed to the
        // singleton exactly as read, just as onNewIntent does.
        DeviceGroup primaryDevice = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
        ArrayList deviceList = (ArrayList) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
        Logger.debug("KKBoxActivity", "onCreate - Remote Takeover - primaryDevice: " + primaryDevice + ", deviceList: " + deviceList);
        KKBoxSingleton.getInstance().setZones(primaryDevice, deviceList);

        // When starting from scratch, show the launch fragment or the auto login fragment
        if (savedInstanceState == null) {
            getIntent().getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false);
            intent.getBooleanExtra("com.solrovia.playfi.extra.login.launched_externally", false);
            if (!kkboxSdk.isLoggedIn()) {
                showLaunchFragment();
            } else {
                showAutoLoginFragment();
            }
        } else {
            if (savedInstanceState.getBoolean("com.solrovia.playfi.kkbox.extra.logout_progress_dialog")) {
                showProgressDialog();
            }
        }

        // Every action below is delivered in-process through LocalBroadcastManager to the receiver
        // built with this activity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.kkbox.auto_login_success");
        intentFilter.addAction("com.solrovia.playfi.kkbox.auto_login_fail");
        intentFilter.addAction("com.solrovia.playfi.kkbox.login_fail");
        intentFilter.addAction("com.solrovia.playfi.kkbox.launch_fragment");
        intentFilter.addAction("com.solrovia.playfi.kkbox.login_success");
        intentFilter.addAction("com.solrovia.playfi.kkbox.authorize_success");
        intentFilter.addAction("com.solrovia.playfi.kkbox.login_fragment");
        intentFilter.addAction("com.solrovia.playfi.kkbox.search_fragment");
        intentFilter.addAction("com.solrovia.playfi.kkbox.my_library_fragment");
        intentFilter.addAction("com.solrovia.playfi.kkbox.radio_fragment");
        intentFilter.addAction("com.solrovia.playfi.kkbox.settings_fragment");
        intentFilter.addAction("com.solrovia.playfi.kkbox.favorite_stations_fragment");
        intentFilter.addAction("com.solrovia.playfi.kkbox.playlist_contents_fragment");
        intentFilter.addAction("com.solrovia.playfi.kkbox.album_contents_fragment");
        intentFilter.addAction("com.solrovia.playfi.kkbox.collected_songs_fragment");
        intentFilter.addAction("com.solrovia.playfi.kkbox.collected_albums_fragment");
        intentFilter.addAction("com.solrovia.playfi.kkbox.collected_playlists_fragment");
        intentFilter.addAction("com.solrovia.playfi.kkbox.category_albums_fragment");
        intentFilter.addAction("com.solrovia.playfi.kkbox.my_playlists_fragment");
        intentFilter.addAction("com.solrovia.playfi.kkbox.featured");
        intentFilter.addAction("com.solrovia.playfi.kkbox.featured_playlist");
        intentFilter.addAction("com.solrovia.playfi.kkbox.charts");
        intentFilter.addAction("com.solrovia.playfi.kkbox.launch_hits_fragment");
        intentFilter.addAction("com.solrovia.playfi.kkbox.now_playing_failure");
        intentFilter.addAction("com.solrovia.playfi.kkbox.now_playing_tracks_fragment");
        intentFilter.addAction("com.solrovia.playfi.kkbox.launch_now_playing_station_fragment");
        intentFilter.addAction("com.solrovia.playfi.kkbox.kkbox_app");
        intentFilter.addAction("com.solrovia.playfi.kkbox.load_failed");
        intentFilter.addAction("com.solrovia.playfi.kkbox.gener_station_fragment");
        intentFilter.addAction("com.solrovia.playfi.kkbox.launch_alert_dialog");
        intentFilter.addAction("com.solrovia.playfi.kkbox.show_error_dialog");
        intentFilter.addAction("com.solrovia.playfi.kkbox.navigate_back_to_main_menu");
        intentFilter.addAction("com.solrovia.playfi.kkbox.sign_out");
        intentFilter.addAction("com.solrovia.playfi.kkbox.pop_now_playing");
        intentFilter.addAction("com.solrovia.playfi.kkbox.launch_now_playing_loading");
        intentFilter.addAction("com.solrovia.playfi.kkbox.launch_artist_contents_fragment");
        intentFilter.addAction("com.solrovia.playfi.kkbox.launch_search_albums_fragment");
        intentFilter.addAction("com.solrovia.playfi.kkbox.launch_search_artist_fragment");
        intentFilter.addAction("com.solrovia.playfi.kkbox.launch_search_playlist_fragment");
        intentFilter.addAction("com.solrovia.playfi.kkbox.launch_search_tracks_fragment");
        intentFilter.addAction("com.solrovia.playfi.kkbox.launch_new_hits_fragment");
        intentFilter.addAction("com.solrovia.playfi.kkbox.show_saved_preset_dialog");
        intentFilter.addAction("com.solrovia.playfi.kkbox.account_expired_warning");

        // Registered here and unregistered in onDestroy, so broadcasts reach this activity only
        // between those two calls.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastReceiver = new KKBoxActivityReceiver(this);
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The notice dialog is dismissed along with the activity. If it was showing when state was
        // saved, onRestoreInstanceState builds it again.
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
        // Dismiss the notice dialog
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as the one in handleLaunchIntent, return the
        // new intent and its extras. The SDK listener is then registered for the current zone, and
        // the zones are taken from the new extras as in onCreate.
        setIntent(intent);
        kkboxSdk.registerListener(deviceManager.getCurrentZone());
        DeviceGroup primaryDevice = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
        ArrayList deviceList = (ArrayList) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
        Logger.debug("KKBoxActivity", "onNewIntent - Remote Takeover - primaryDevice: " + primaryDevice + ", deviceList: " + deviceList);
        KKBoxSingleton.getInstance().setZones(primaryDevice, deviceList);
    }

    @Override
    protected void onPause() {
        // Cleared before the superclass pause, so dismissFragmentIfTop stops popping from this
        // point on.
        resumed = false;
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // A missing boolean key reads as false, so the dialog is rebuilt only when it was
            // recorded as showing.
            boolean showNoticeDialog = savedInstanceState.getBoolean("bNoticeDialogShowing");
            noticeType = savedInstanceState.getString("mNoticeType");
            if (showNoticeDialog) {
                showNoticeDialog(noticeType);
            }
            nowPlayingActionBar = savedInstanceState.getBoolean("mbNowPlayingActionBar");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumed is set before the replay. LocalBroadcastManager queues each intent and delivers
        // it later on the main thread. The list is cleared right after the loop, so each pending
        // intent is sent once.
        resumed = true;

        // Send any local broadcasts that were delayed while the activity was paused.
        for (Intent intent : ((KKBoxViewModel) viewModel).pendingIntents) {
            localBroadcastManager.sendBroadcast(intent);
        }
        ((KKBoxViewModel) viewModel).pendingIntents.clear();
    }

    /**
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // The logout key is written only when a spinner exists, and onCreate reads a missing key
        // as false. The fields are stored before the superclass saves the fragment state.
        if (progressDialog != null) {
            bundle.putBoolean("com.solrovia.playfi.kkbox.extra.logout_progress_dialog", progressDialog.isShowing());
        }
        bundle.putBoolean("bNoticeDialogShowing", (alertDialog != null) ? alertDialog.isShowing() : false);
        bundle.putString("mNoticeType", noticeType);
        bundle.putBoolean("mbNowPlayingActionBar", nowPlayingActionBar);
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected AppSession.MusicService getPlayingService() {
        // Marks this activity as the root activity of the KKBOX service. The root key is whatever
        // AppSession returns from getActivityClassName for that service.
        return AppSession.MusicService.KKBOX;
    }

    @Override
    protected String getServiceRootKey() {
        return AppSession.getInstance().getActivityClassName(AppSession.MusicService.KKBOX);
    }

    @Override
    protected boolean isServiceRootActivity() {
        return true;
    }

    /**
     * Logout with a spinner. The spinner is shown before work starts; logout is called and any
     * exception becomes UNKNOWN_ERROR. The result then either broadcasts launch_fragment or
     * dismisses the spinner.
     */
    class LogoutTask extends PriorityTask<Void, Void, KkboxErrorCode> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected KkboxErrorCode doInBackground(Void... arg0) {
            KkboxErrorCode result = KkboxErrorCode.SUCCESS;
            try {
                // Any exception from logout() is turned into UNKNOWN_ERROR rather than escaping the
                // task.
                kkboxSdk.logout();
            } catch (Exception e) {
                result = KkboxErrorCode.UNKNOWN_ERROR;
            }

            return result;
        }

        @Override
        protected void onPostExecute(KkboxErrorCode result) {
            // On success the spinner is left up and only launch_fragment is broadcast. On failure
            // the spinner is dismissed and the current screen stays.
            if (result == KkboxErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.kkbox.launch_fragment");
                localBroadcastManager.sendBroadcast(intent);
            } else {
                dismissProgressDialog();
            }
        }
    }

    // Callbacks from the fragments
    final void onLoginResult(Bundle arguments) {
        // Cookies are cleared for every result. With the preset flag set, the SDK's username and a
        // true result are broadcast, then the stack is cleared and the activity finishes.
        // Otherwise the stack is cleared and the main menu is shown; the queued pops run before
        // the main menu's replace.
        clearCookies();
        if (arguments != null && arguments.getBoolean("com.solrovia.playfi.kkbox.preset_login", false)) {
            Intent presetLoginIntent = new Intent();
            presetLoginIntent.putExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username", KkboxManager.getInstance().getUsername());
            presetLoginIntent.putExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_result", true);
            presetLoginIntent.setAction("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_action");
            localBroadcastManager.sendBroadcast(presetLoginIntent);
            popBackStackAndFinish();
        } else {
            popBackStack();
            showMainMenuFragment();
        }
    }

    // Fragment navigation methods
    private void showRenewSubscriptionFragment(Bundle arguments) {
        // Adds a TimeLimitFragment under the tag "RenewSubscriptionFragment", with the caller's
        // arguments attached unchanged.
        Fragment fragment = new TimeLimitFragment();
        fragment.setArguments(arguments);
        addFragment(fragment, "RenewSubscriptionFragment");
    }

    /**
     * The argument-taking show methods all attach the caller's Bundle as given and push under a
     * fixed tag.
     */
    private void showAlbumTracksFragment(Bundle arguments) {
        Fragment fragment = new AlbumTracksFragment();
        fragment.setArguments(arguments);
        addFragment(fragment, "AlbumTracksFragment");
    }

    final void openAuthorize(Bundle arguments) {
        Fragment fragment = new KKBoxAuthFragment();
        fragment.setArguments(arguments);
        addFragment(fragment, "AuthorizeFragment");
    }

    private void showCategoryAlbumsFragment(Bundle arguments) {
        Fragment fragment = new AlbumCategoryFragment();
        fragment.setArguments(arguments);
        addFragment(fragment, "CategoryAlbumsFragment");
    }

    private void showFeaturedPlaylistsFragment(Bundle arguments) {
        Fragment fragment = new FeaturedPlaylistsFragment();
        fragment.setArguments(arguments);
        addFragment(fragment, "FeaturedPlaylistsFragment");
    }

    private void showGenerStationCategoryFragment(Bundle arguments) {
        Fragment fragment = new GenreStationsFragment();
        fragment.setArguments(arguments);
        addFragment(fragment, "GenerStationCategoryFragment");
    }

    private void showPlaylistTracksFragment(Bundle arguments) {
        Fragment fragment = new PlaylistTracksFragment();
        fragment.setArguments(arguments);
        addFragment(fragment, "PlaylistTracksFragment");
    }

    /**
     * Uses the same container and back stack naming as addFragment, but with the slide types
     * swapped, no search-box handling, and commitAllowingStateLoss. That commit does not throw
     * after state has been saved, but it can be lost if the activity is later restored.
     */
    private void replaceFragment(Fragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        TransitionUtils.applyFragmentTransition(fragmentTransaction, TransitionUtils.TransitionType.SLIDE_LEFT, TransitionUtils.TransitionType.SLIDE_RIGHT);
        fragmentTransaction.replace(R.id.fragment_container, fragment, tag);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Clears the stack and the WebView cookies, then shows the time-limit screen. The pops are
     * queued and run before the add.
     */
    void resetToRenewSubscription(Bundle arguments) {
        popBackStack();
        clearCookies();
        showRenewSubscriptionFragment(arguments);
    }

    /**
     * isStation true pushes the station screen under "NowPlayingRadioFragment"; false pushes the
     * track screen under "NowPlayingTracksFragment". popNowPlaying, onBackPressed and
     * showErrorMessage match these exact tags.
     */
    private void showNowPlayingFragment(boolean isStation) {
        updateFooter();
        if (isStation) {
            Fragment fragment = new NowPlayingStationFragment();
            addFragment(fragment, "NowPlayingRadioFragment");
        } else {
            Fragment fragment = new NowPlayingTrackFragment();
            addFragment(fragment, "NowPlayingTracksFragment");
        }
    }

    final void showAlertDialog(Bundle arguments) {
        // With null arguments the dialog gets none. It is shown through the support fragment
        // manager under "AlertDialogFragment".
        AlertDialogFragment dialog = new AlertDialogFragment();
        if (arguments != null) {
            dialog.setArguments(arguments);
        }
        dialog.show(getSupportFragmentManager(), "AlertDialogFragment");
    }

    /**
     * Helper method to dismiss a fragment if it is the top item on the back stack. This method checks to make sure that the activity is resumed before attempting to dismiss it.
     *
     * @param tag - The tag of the fragment to dismiss.
     */
    private void dismissFragmentIfTop(String tag) {
        if (resumed) {
            int backStackEntryCount = fragmentManager.getBackStackEntryCount();
            if (backStackEntryCount >= 1 && fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName().equals(tag)) {
                fragmentManager.popBackStackImmediate();
                // After the pop, the new top fragment receives onComplete if it implements
                // ActionCallback. Example: with [LaunchFragment, AutoLoginFragment] and the tag
                // "AutoLoginFragment", the stack becomes [LaunchFragment] and that fragment is
                // notified.
                if (fragmentManager.getBackStackEntryCount() >= 1) {
                    String currentFragmentTag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
                    Fragment currentFragment = fragmentManager.findFragmentByTag(currentFragmentTag);
                    if (currentFragment instanceof ActionCallback) {
                        ((ActionCallback) currentFragment).onComplete();
                    }
                }
            }
        }
    }

    /**
     * These open methods pass the caller's Bundle straight through to the matching show method.
     */
    final void openCategoryAlbums(Bundle arguments) {
        showCategoryAlbumsFragment(arguments);
    }

    final void openFeaturedPlaylists(Bundle arguments) {
        showFeaturedPlaylistsFragment(arguments);
    }

    final void openGenerStationCategory(Bundle arguments) {
        showGenerStationCategoryFragment(arguments);
    }

    final void openPlaylistTracks(Bundle arguments) {
        showPlaylistTracksFragment(arguments);
    }

    /**
     * The four search result screens are pushed under tags equal to their class names, with the
     * caller's arguments.
     */
    final void showSearchAlbumsFragment(Bundle arguments) {
        SearchAlbumsFragment fragment = new SearchAlbumsFragment();
        fragment.setArguments(arguments);
        addFragment(fragment, "SearchAlbumsFragment");
    }

    final void showSearchArtistsFragment(Bundle arguments) {
        SearchArtistsFragment fragment = new SearchArtistsFragment();
        fragment.setArguments(arguments);
        addFragment(fragment, "SearchArtistsFragment");
    }

    final void showSearchPlaylistsFragment(Bundle arguments) {
        SearchPlaylistsFragment fragment = new SearchPlaylistsFragment();
        fragment.setArguments(arguments);
        addFragment(fragment, "SearchPlaylistsFragment");
    }

    final void showSearchTracksFragment(Bundle arguments) {
        SearchTracksFragment fragment = new SearchTracksFragment();
        fragment.setArguments(arguments);
        addFragment(fragment, "SearchTracksFragment");
    }

    final void onPresetSignInFailed(Bundle bundle) {
        // Does nothing unless the bundle carries the preset flag, and the bundle must not be null.
        // Unlike onLoginResult, the failure broadcast takes the username from this bundle rather
        // than from the SDK, and sets the result to false before finishing.
        if (bundle.getBoolean("com.solrovia.playfi.kkbox.preset_login")) {
            Intent presetLoginIntent = new Intent();
            presetLoginIntent.putExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username", bundle.getString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username"));
            presetLoginIntent.putExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_result", false);
            presetLoginIntent.setAction("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_action");
            localBroadcastManager.sendBroadcast(presetLoginIntent);
            popBackStackAndFinish();
        }
    }

    private void showNoticeDialog(String noticeType) {
        // The dialog cannot be cancelled with back or an outside touch; key events go to
        // DialogDismissKeyListener. The type is stored before the dialog is built, so
        // onSaveInstanceState can record it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogDismissKeyListener(this));
        this.noticeType = noticeType;
        // The logout notice appends the SDK username to its message and confirms through
        // DialogClickListener; Cancel has no listener. The not-installed notice has only OK.
        if (noticeType.contentEquals("com.solrovia.playfi.kkbox.notice.logout")) {
            builder.setTitle(getResources().getString(R.string.Sign_Out));
            builder.setMessage(getResources().getString(R.string.Logout_Message) + " " + kkboxSdk.getUsername());
            builder.setNegativeButton(getString(R.string.Cancel), null);
            builder.setPositiveButton(getString(R.string.Confirm), new DialogClickListener(this));
        } else if (noticeType.contentEquals("com.solrovia.playfi.kkbox.notice.kkbox_not_installed")) {
            builder.setTitle(getResources().getString(R.string.KKBOX_is_not_installed));
            builder.setMessage(getResources().getString(R.string.Please_install_the_KKBOX_app_to_create_playlists));
            builder.setPositiveButton(getString(R.string.OK), null);
        }
        alertDialog = builder.create();
        alertDialog.show();
    }

    final void showLoadFailure(Intent intent) {

        // Nothing happens without an error code extra. The default text is Load_Failure, and it is
        // replaced by the attached error's message when an error is present.
        if (intent != null && intent.hasExtra("com.solrovia.playfi.kkbox.extra.error_code")) {
            String errorMessage = getString(R.string.Load_Failure);

            KkboxErrorCode errorCode = (KkboxErrorCode) intent.getSerializableExtra("com.solrovia.playfi.kkbox.extra.error_code");
            if (intent.hasExtra("com.solrovia.playfi.kkbox.error") && intent.getSerializableExtra("com.solrovia.playfi.kkbox.error") != null) {
                Error error = (Error) intent.getSerializableExtra("com.solrovia.playfi.kkbox.error");
                // Example: CONNECTION_TIMEOUT with an error attached shows the error dialog and
                // keeps the stack. The same code without an error shows a Load_Failure toast and
                // pops the top screen immediately.
                if (errorCode == KkboxErrorCode.CONNECTION_TIMEOUT) {
                    showErrorDialog(errorCode, error);
                    return;
                }
                errorMessage = error.getMessage();
            }

            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
            fragmentManager.popBackStackImmediate();
        }
    }

    final void openAlbumTracks(Bundle arguments) {
        showAlbumTracksFragment(arguments);
    }

    /**
     * Maps a file check error to the string resource describing it.
     */
    public static int getFileCheckErrorMessage(FileCheckError fileCheckError) {
        int messageResId;
        // Size and duration failures share the too-short text. Any value not listed falls back to
        // Server_Temporarily_Unavailable. Switching on a null enum throws NullPointerException, so
        // the argument must not be null.
        switch (fileCheckError) {
            case FILE_SIZE_TOO_SMALL:
            case AUDIO_DURATION_TOO_SHORT:
                messageResId = R.string.File_Format_Error_Too_Short;
                break;
            case SAMPLE_RATE_NOT_SUPPORTED:
                messageResId = R.string.File_Format_Error_Sample_Rate;
                break;
            case BIT_DEPTH_NOT_SUPPORTED:
                messageResId = R.string.File_Format_Error_Bit_Depth;
                break;
            case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                messageResId = R.string.File_Format_Error_Channels;
                break;
            case UNKNOWN_FILE_FORMAT:
                messageResId = R.string.File_Format_Error_Unknown;
                break;
            case UNSUPPORTED_FILE_FORMAT:
                messageResId = R.string.File_Format_Error_Unsupported;
                break;
            case COULD_NOT_CONNECT_TO_STREAMING_SERVER:
                messageResId = R.string.File_Format_Error_Server_Issue;
                break;
            default:
                messageResId = R.string.Server_Temporarily_Unavailable;
                break;
        }
        return messageResId;
    }

    private void addFragment(Fragment fragment, String tag) {
        // Every screen except the main menu is pushed here. A selecting top fragment's search box
        // is closed, as in popBackStack, before the container content is replaced.
        int backStackCount = fragmentManager.getBackStackEntryCount();

        // close the search box if it is visible
        if (backStackCount > 0) {
            String currentTag = fragmentManager.getBackStackEntryAt(backStackCount - 1).getName();
            Fragment currentFragment = fragmentManager.findFragmentByTag(currentTag);
            if ((currentFragment instanceof SelectableItem) && ((SelectableItem) currentFragment).isSelectable()) {
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    View view = actionBar.getCustomView();
                    if (view instanceof SearchView) {
                        view.clearFocus();
                    }

                    actionBar.setDisplayShowCustomEnabled(false);
                }
            }
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        TransitionUtils.applyFragmentTransition(fragmentTransaction, TransitionUtils.TransitionType.SLIDE_RIGHT, TransitionUtils.TransitionType.SLIDE_LEFT);
        fragmentTransaction.replace(R.id.fragment_container, fragment, tag);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        // Unlike replaceFragment, commit() throws IllegalStateException if it is called after
        // onSaveInstanceState.
        fragmentTransaction.commit();
    }

    private void openPresetLogin(Bundle arguments) {
        // Starts the web login with the preset flag set, so the login outcome is broadcast and the
        // activity then finishes.
        showPresetWebViewLoginFragment();
    }

    final void showArtistAlbumsFragment(Bundle arguments) {
        Fragment fragment = new ArtistAlbumsFragment();
        fragment.setArguments(arguments);
        addFragment(fragment, "ArtistAlbumsFragment");
    }

    final void showErrorDialog(KkboxErrorCode errorCode, Error error) {
        // A dialog already shown under "ErrorDialog" plus the code blocks another one for that
        // code. Only PLAYFI_KKBOX_INVALID_AUTHENTICATION and CONNECTION_TIMEOUT get the
        // non-cancelable dialog, with the code and error as arguments. A null code or any other
        // code only shows a toast with the error's message.
        if (fragmentManager.findFragmentByTag("ErrorDialog" + errorCode) == null) {
            if (errorCode == null || (errorCode != KkboxErrorCode.PLAYFI_KKBOX_INVALID_AUTHENTICATION && errorCode != KkboxErrorCode.CONNECTION_TIMEOUT)) {
                showErrorToast(error);
            } else {
                KKBoxErrorDialogFragment fragment = new KKBoxErrorDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("com.solrovia.playfi.kkbox.extra.error_code", errorCode);
                bundle.putSerializable("com.solrovia.playfi.kkbox.error", error);
                fragment.setArguments(bundle);
                fragment.setCancelable(false);
                fragment.show(fragmentManager, "ErrorDialog" + errorCode);
            }
        }
    }

    private void showErrorToast(Error error) {
        // isNotBlank rejects null, empty and whitespace-only messages, so no empty toast is shown.
        if (StringUtils.isNotBlank(error.getMessage())) {
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Show the save preset dialog
     */
    final void showSavePresetDialog(MediaSourceType type, String albumArtUrl, int contentTypeImgResId, String primaryText, String secondaryText) {
        SavePresetDialogFragment dialogFragment = new SavePresetDialogFragment();

        // pass arguments to the fragment
        Bundle arguments = new Bundle();
        // Each value is stored under its own string key. The dialog is then shown on this
        // activity's fragment manager under "kkbox.SavePresetDialogFragment".
        arguments.putSerializable("audio_content_source_enum", type);
        arguments.putString("album_art_url_string", albumArtUrl);
        arguments.putInt("service_icon_drawable_res", contentTypeImgResId);
        arguments.putString("title_text_string", primaryText);
        arguments.putString("sub_text_string", secondaryText);
        dialogFragment.setArguments(arguments);

        // show the dialog
        dialogFragment.show(fragmentManager, "kkbox.SavePresetDialogFragment");

    }

    /**
     * Shows the now playing footer when needed and a toast with the error.
     */
    final void showErrorMessage(int errorResouce, KkboxErrorCode errorCode) {
        String currentFragment = null;
        String errorMessage = null;
        int backStackCount = fragmentManager.getBackStackEntryCount();

        // With at least two entries and the loading screen on top, pending transactions are run
        // first, so the checks below see a settled stack.
        if (backStackCount > 1) {
            currentFragment = fragmentManager.getBackStackEntryAt(backStackCount - 1).getName();
            if (currentFragment.equals("NowPlayingLoadingFragment")) {
                fragmentManager.executePendingTransactions();
            }
        }
        // The footer appears when the zone is playing. It also appears when the zone is paused and
        // a screen other than the two now-playing screens is on top of at least two entries. With
        // fewer entries, currentFragment stays null and a paused zone shows no footer.
        if (TuneInContentType.isPlaying(deviceManager.getCurrentZone()) ||
                (TuneInContentType.isPaused(deviceManager.getCurrentZone()) && (currentFragment != null) &&
                        (!currentFragment.equals("NowPlayingTracksFragment")) && (!currentFragment.equals("NowPlayingRadioFragment")))) {
            showNowPlayingFooter();
        }
        // A non-null error code always gives the generic server error, whatever resource is
        // passed. Otherwise errorResouce is used unless it is -1. If getString fails, the
        // exception is printed and no toast is shown. Example: a null code with -1 shows nothing.
        if (errorCode != null) {
            errorMessage = "" + getResources().getString(R.string.Server_Error_Please_Try_Again_Later);
        } else if (errorResouce != -1) {
            try {
                errorMessage = getString(errorResouce);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (errorMessage != null && !isFinishing()) {
            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the now playing fragment, unless the loading fragment is on top and the check flag is set.
     */
    void showNowPlayingIfNeeded(boolean checkIfLoadingAndShowError, boolean fileSourceTypeTrack) {
        int backStackCount = fragmentManager.getBackStackEntryCount();
        // The loading check requires at least two entries, with the loading screen on top.
        // fileSourceTypeTrack is passed on as isStation, so true pushes the station screen.
        // Example: with the check flag set, [MainMenuFragment, NowPlayingLoadingFragment] pushes a
        // screen, while [MainMenuFragment, SearchFragment] does not.
        boolean showLoadingFragment = (backStackCount > 1) && fragmentManager.getBackStackEntryAt(backStackCount - 1).getName().equals("NowPlayingLoadingFragment");

        // The now playing fragment is skipped only when the check flag is set and the loading
        // fragment is no longer on top (the user left it).
        if (showLoadingFragment || !checkIfLoadingAndShowError) {
            showNowPlayingFragment(fileSourceTypeTrack);
        }
    }

}
