/*
 * Hosts the Qobuz screens in one fragment container and turns navigation requests into fragment
 * transactions and dialogs. onCreate initializes the shared QobuzService, registers the receiver
 * for each entry of ACTIONS under the "com.solrovia.playfi.qobuz." prefix, and picks the first
 * screen: sign-in, or the main menu, possibly with now playing on top. The package-private show,
 * pop and launch methods act on those requests. Most of them go through replaceFragment, so a
 * screen slides in and joins the back stack under its own tag, while sign-in and the main menu
 * clear the stack and become its root. Sign-out runs in LogoutTask behind a modal progress dialog
 * and reports back by broadcast.
 */
package com.solrovia.playfi.qobuz.ui;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.browsedata.MediaBrowseData;
import com.solrovia.playfi.preset.ui.SavePresetDialogFragment;
import com.solrovia.playfi.qobuz.ui.browse.AlbumContentsFragment;
import com.solrovia.playfi.qobuz.ui.browse.DiscoverFragment;
import com.solrovia.playfi.qobuz.ui.browse.RecommendedAlbumsFragment;
import com.solrovia.playfi.qobuz.ui.favorites.FavoritesPagerFragment;
import com.solrovia.playfi.qobuz.ui.login.LoadingFragment;
import com.solrovia.playfi.qobuz.ui.login.LoginFragment;
import com.solrovia.playfi.qobuz.ui.nowplaying.NowPlayingLoadingFragment;
import com.solrovia.playfi.qobuz.ui.nowplaying.NowPlayingQueueFragment;
import com.solrovia.playfi.qobuz.ui.nowplaying.QobuzNowPlayingFragment;
import com.solrovia.playfi.qobuz.ui.playlist.AddToPlaylistDialogFragment;
import com.solrovia.playfi.qobuz.ui.playlist.FeaturedPlaylistFragment;
import com.solrovia.playfi.qobuz.ui.playlist.PlaylistContentsEditFragment;
import com.solrovia.playfi.qobuz.ui.playlist.PlaylistContentsFragment;
import com.solrovia.playfi.qobuz.ui.playlist.PlaylistEditDialogFragment;
import com.solrovia.playfi.qobuz.ui.playlist.UserPlaylistsFragment;
import com.solrovia.playfi.qobuz.ui.purchases.PurchasesFragment;
import com.solrovia.playfi.qobuz.ui.search.SearchAlbumsFragment;
import com.solrovia.playfi.qobuz.ui.search.SearchArtistsFragment;
import com.solrovia.playfi.qobuz.ui.search.SearchFragment2;
import com.solrovia.playfi.qobuz.ui.search.SearchPlaylistsFragment;
import com.solrovia.playfi.qobuz.ui.search.SearchTracksFragment;
import com.solrovia.playfi.qobuz.ui.settings.SettingsFragment;
import com.solrovia.playfi.qobuz.ui.settings.StreamingQualityFragment;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.qobuz.QobuzError;
import com.solrovia.playfi.sdk.qobuz.QobuzSessionManager;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;

import java.util.ArrayList;

/**
 * The Qobuz screens' host. Navigation arrives as the local broadcasts that
 * {@link QobuzActivityBroadcastReceiver} dispatches here; each screen gets the broadcast's extras
 * as its arguments. Broadcasts that arrive while the activity is not resumed wait in the view
 * model's pendingIntents and are sent again from onResume.
 */
public class QobuzActivity extends PlayFiAppCompatActivityWithMasterVolume {
    /**
     * Log tag; the static LogoutTask uses it too, since a static nested class can read the outer
     * class's static fields.
     */
    private static final String TAG = "QobuzActivity";
    /** The store page that LoginFragment opens for signing up; a renewal goes there too. */
    private static final String SUBSCRIPTION_URL = "http://www.qobuz.com/store-router/pages/dtsplayfi";

    /**
     * True only from onResume until onPause; package-private, so code outside this class can read
     * it.
     */
    boolean resumed;
    /**
     * The QobuzService singleton, initialized in onCreate and handed to LogoutTask; resetToLogin
     * signs out through it directly.
     */
    QobuzService qobuzSession;
    private FragmentManager fragmentManager;
    private LocalBroadcastManager localBroadcastManager;
    private QobuzActivityBroadcastReceiver receiver;
    private RuntimePermissionsHelper permissionHelper;
    /**
     * The sign-out dialog, non-null only from startLogoutTask until dismissProgressDialog, which
     * both onLoggedOut and onDestroy call.
     */
    private android.app.ProgressDialog progressDialog;

    /**
     * Action suffixes this activity listens for; onCreate prepends "com.solrovia.playfi.qobuz." to
     * each, so LogoutTask's "com.solrovia.playfi.qobuz.logout_success" matches "logout_success"
     * here. A broadcast whose suffix is not in this array never reaches the receiver.
     */
    private static final String[] ACTIONS = {
            "login_progress", "login_success", "log_out", "logout_success", "logout_failed", "login_fail",
            "discover_fragment", "favorites_fragment", "playlists_fragment", "purchases_fragment",
            "settings_fragment", "streaming_quality_fragment", "artist_contents_fragment",
            "album_contents_fragment", "recommended_albums_fragment", "search_fragment",
            "search_albums_fragment", "search_track_fragment", "search_artist_fragment",
            "search_playlist_fragment", "playlist_contents_fragment", "launch_alert_dialog",
            "pop_artist_contents", "pop_album_contents", "now_playing_loading_fragment",
            "now_playing_queue_fragment", "now_playing_fragment", "now_playing_failure",
            "pop_now_playing_and_queue", "navigate_back_to_main_menu", "renew_subscription",
            "renew_subscription_cancel", "add_to_playlist_dialogfragment", "add_to_playlist_success",
            "launch_playlist_task", "pop_playlist_contents", "playlist_contents_edit_fragment",
            "playlist_contents_edit_success", "playlist_contents_edit_failed",
            "pop_playlist_contents_edit", "featured_playlist_fragment", "load_failure_intent_action",
            "show_saved_preset_dialog"};

    /**
     * The base class builds its viewModel field from this class, and the casts to MediaBrowseData
     * in onCreate and onResume depend on it.
     */
    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return MediaBrowseData.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout supplies R.id.fragment_container, the container that every replaceFragment
        // call targets.
        setContentView(R.layout.generic_activity);
        setupToolbar();

        fragmentManager = getSupportFragmentManager();
        qobuzSession = QobuzService.getInstance();
        // A failed initialize is only logged; the activity carries on, and the isLoggedIn check
        // below still chooses the first screen.
        try {
            qobuzSession.initialize(getApplicationContext());
        } catch (com.solrovia.playfi.sdk.qobuz.models.QobuzException e) {
            Logger.error(TAG, "initialize failed: " + e.getMessage());
        }
        // The list is created only when missing, so a list the view model already holds keeps any
        // broadcasts queued in it.
        if (((MediaBrowseData) viewModel).pendingIntents == null) {
            ((MediaBrowseData) viewModel).pendingIntents = new ArrayList<>();
        }

        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction("com.solrovia.playfi.qobuz." + action);
        }
        // The receiver stays registered for the activity's whole life, from here to onDestroy, not
        // only while resumed, so broadcasts that arrive while paused still reach it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new QobuzActivityBroadcastReceiver(this);
        localBroadcastManager.registerReceiver(receiver, filter);

        if (getIntent().getBooleanExtra("QobuzLaunchedErrorDialogExternally", false)) {
            // The session error that opened this screen is shown once and cleared, so that no
            // later resume of any screen opens it again.
            getIntent().putExtra("QobuzLaunchedErrorDialogExternally", false);
            QobuzSessionManager.getInstance().reset();
            QobuzUiManager.showQobuzError(this, (QobuzError) getIntent().getSerializableExtra("com.solrovia.playfi.sdk.qobuz.error_enum"));
        }

        // The phone-state permission helper reports to QobuzActivityPermissionListener; its state
        // is saved in onSaveInstanceState.
        permissionHelper = new RuntimePermissionsHelper(this, Manifest.permission.READ_PHONE_STATE,
                new QobuzActivityPermissionListener(this), true, "com.solrovia.playfi.qobuz.ui.QobuzActivity");
        // On re-creation the fragment manager restores the screens by itself, so only the helper's
        // state is restored and no screen is chosen. On a first start, no screen is chosen here
        // either when checkPermission returns false.
        if (savedInstanceState != null) {
            permissionHelper.restoreState(savedInstanceState);
        } else if (permissionHelper.checkPermission(R.string.Runtime_Permission_Phone_State_Requirement)) {
            // Three cases: a sign-in requested from outside, no session, or a session, which gets
            // the main menu.
            Intent intent = getIntent();
            if (intent.getBooleanExtra("com.solrovia.playfi.extra.login.launched_externally", false)) {
                // A preset asks for the sign-in: its extras (the preset's username) go to the form.
                showLoginFragment(intent.getExtras());
            } else if (!qobuzSession.isLoggedIn()) {
                showLoginFragment(null);
            } else {
                showMainMenuFragment();
                // With a session, an outside launch lands on now playing above the main menu, so
                // Back returns to the menu; false goes into its arguments as the cancellable
                // extra.
                if (intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false)) {
                    showNowPlayingFragment(false);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate; the sign-out dialog is dismissed too, so it
        // does not outlive the activity's window.
        localBroadcastManager.unregisterReceiver(receiver);
        dismissProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the queued broadcasts are sent again below.
        resumed = true;
        // Copied and cleared before resending, so each queued broadcast goes out once, and a
        // broadcast queued again while they are sent stays in the now-empty list for the next
        // resume.
        ArrayList<Intent> pending = new ArrayList<>(((MediaBrowseData) viewModel).pendingIntents);
        ((MediaBrowseData) viewModel).pendingIntents.clear();
        for (Intent intent : pending) {
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so the activity already counts as not resumed while it
        // pauses.
        resumed = false;
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with restoreState in onCreate; without it, a re-created activity would lose the
        // helper's permission-request state.
        permissionHelper.saveState(outState);
    }

    public RuntimePermissionsHelper getPermissionHelper() {
        return permissionHelper;
    }

    /**
     * The text shown when the speaker refuses a track's file, as the other services map it.
     */
    public static int getFileFormatErrorStringRes(FileCheckError error) {
        // Two causes share the too-short text, and any value not listed falls to
        // Server_Temporarily_Unavailable. A null error throws NullPointerException at the switch.
        switch (error) {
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
            default:
                return R.string.Server_Temporarily_Unavailable;
        }
    }

    /**
     * The shared path for screen changes: optional arguments, a slide transition, then a replace
     * in R.id.fragment_container under the tag. With addToBackStack the entry takes the same tag
     * as its name, which lets popBackStackAlias(tag) pop back to and including it. A null args
     * leaves the new fragment without arguments.
     */
    private void replaceFragment(Fragment fragment, Bundle args, String tag, boolean addToBackStack) {
        if (args != null) {
            fragment.setArguments(args);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        TransitionUtils.applyFragmentTransition(transaction, TransitionUtils.TransitionType.SLIDE_RIGHT, TransitionUtils.TransitionType.SLIDE_LEFT);
        transaction.replace(R.id.fragment_container, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // Unlike commit, this does not throw when state has already been saved, so a broadcast
        // handled late can still change screens, but that change can be lost if the activity is
        // re-created from the saved state.
        transaction.commitAllowingStateLoss();
    }

    private void clearBackStack() {
        // Pops every back-stack entry at once rather than later, so the replace that follows
        // becomes the only screen, and Back then leaves the activity.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    void showLoginFragment(Bundle args) {
        clearBackStack();
        // Not put on the back stack: after the clear, sign-in is the root screen.
        replaceFragment(new LoginFragment(), args, "LoginFragment", false);
    }

    void showMainMenuFragment() {
        clearBackStack();
        replaceFragment(new QobuzMainMenuFragment(), null, "QobuzMainMenuFragment", false);
    }

    void showLoadingProgressFragmentAlias() {
        // Put on the back stack so that handleLoginFailure can pop it and show the screen
        // underneath again.
        replaceFragment(new LoadingFragment(), null, "LoadingFragment", true);
    }

    /**
     * Chooses what follows a successful sign-in: a sign-in requested from outside reports back and
     * closes, a required renewal shows the subscribe alert, and anything else gets the main menu.
     */
    void startLoginCompleteAnimation(boolean renewSubscriptionRequired, Bundle extras) {
        if (extras != null && extras.getBoolean("com.solrovia.playfi.extra.login.launched_externally", false)) {
            // The sign-in a preset asked for: its result goes back to the preset, which then plays.
            Intent result = new Intent("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_action");
            result.putExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username",
                    extras.getString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username"));
            result.putExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_result", true);
            // Sent locally before finish(), so a receiver in this process gets the username and a
            // true result.
            localBroadcastManager.sendBroadcast(result);
            finish();
        } else if (renewSubscriptionRequired) {
            // In the renewal case only the alert is shown, and no screen is replaced; the dialog's
            // buttons act on the RENEW_SUBSCRIPTION task given here.
            Bundle args = new Bundle();
            args.putString("alert_dialog_title", getString(R.string.Renew_Subscription));
            args.putString("alert_dialog_positive_button_text", getString(R.string.Qobuz_Subscribe));
            args.putString("alert_dialog_negative_button_text", getString(R.string.Cancel));
            args.putSerializable("alert_dialog_taskenum", QobuzAlertDialogFragment.AlertTask.RENEW_SUBSCRIPTION);
            launchAlertDialog(args);
        } else {
            showMainMenuFragment();
        }
    }

    /**
     * Sign-out runs behind a dialog that cannot be cancelled; its result comes back as
     * logout_success or logout_failed, both in ACTIONS.
     */
    void startLogoutTask() {
        progressDialog = new android.app.ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.Signout_message));
        progressDialog.setCancelable(false);
        // Key presses on the dialog go to QobuzActivityKeyListener instead of the default
        // handling.
        progressDialog.setOnKeyListener(new QobuzActivityKeyListener(this));
        progressDialog.show();
        // The task gets the service and the broadcast manager, not the activity, so it holds no
        // reference to this activity.
        new LogoutTask(qobuzSession, localBroadcastManager).execute();
    }

    void onLoggedOut(boolean renewSubscriptionRequired) {
        dismissProgressDialog();
        // Sign-in is shown with the back stack cleared, so no signed-in screen stays reachable by
        // Back.
        showLoginFragment(null);
    }

    /**
     * The null check and the reset let this be called more than once, as onLoggedOut and then
     * onDestroy may both do.
     */
    void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    void handleLoginFailure(Bundle extras) {
        // When LoadingFragment is present, popBackStack removes the newest entry, which here is
        // taken to be that loading screen pushed by showLoadingProgressFragmentAlias.
        if (fragmentManager.findFragmentByTag("LoadingFragment") != null) {
            fragmentManager.popBackStack();
        }
        // The error extra is a string resource id; with no extras, or no such key, the toast shows
        // R.string.Login_Failed.
        int error = extras != null ? extras.getInt("com.solrovia.playfi.qobuz.extra.error_code", R.string.Login_Failed) : R.string.Login_Failed;
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    void showDiscoverFragment() {
        replaceFragment(new DiscoverFragment(), null, "DiscoverFragment", true);
    }

    void showFavoritesFragment() {
        replaceFragment(new FavoritesPagerFragment(), null, "FavoritesPagerFragment", true);
    }

    void showPlaylistsFragmentAlias() {
        replaceFragment(new UserPlaylistsFragment(), null, "UserPlaylistsFragment", true);
    }

    void showPurchasesFragmentAlias() {
        replaceFragment(new PurchasesFragment(), null, "PurchasesFragment", true);
    }

    void showSettingsFragmentAlias() {
        replaceFragment(new SettingsFragment(), null, "SettingsFragment", true);
    }

    void showStreamingQualityFragmentAlias() {
        replaceFragment(new StreamingQualityFragment(), null, "StreamingQualityFragment", true);
    }

    /**
     * The browse, search and playlist screens below take the broadcast's extras as their
     * arguments; a null bundle leaves the fragment without any.
     */
    void launchArtistTasksDialog(Bundle extras) {
        replaceFragment(new QobuzArtistContentsFragment(), extras, "ArtistContentsFragment", true);
    }

    void launchAlbumTasksDialog(Bundle extras) {
        replaceFragment(new AlbumContentsFragment(), extras, "AlbumContentsFragment", true);
    }

    void showRecommendedAlbums(Bundle extras) {
        replaceFragment(new RecommendedAlbumsFragment(), extras, "RecommendedAlbumsFragment", true);
    }

    void showSearchFragmentAlias() {
        replaceFragment(new SearchFragment2(), null, "SearchFragment", true);
    }

    void launchSearchedAlbumTasksDialog(Bundle extras) {
        replaceFragment(new SearchAlbumsFragment(), extras, "SearchAlbumsFragment", true);
    }

    void showSearchTracks(Bundle extras) {
        replaceFragment(new SearchTracksFragment(), extras, "SearchTracksFragment", true);
    }

    void showSearchArtists(Bundle extras) {
        replaceFragment(new SearchArtistsFragment(), extras, "SearchArtistsFragment", true);
    }

    void showSearchPlaylists(Bundle extras) {
        replaceFragment(new SearchPlaylistsFragment(), extras, "SearchPlaylistsFragment", true);
    }

    void showPlaylistContentsFragment(Bundle extras) {
        replaceFragment(new PlaylistContentsFragment(), extras, "PlaylistContentsFragment", true);
    }

    /**
     * Dialogs are shown on the fragment manager, not put through replaceFragment, so they add no
     * entry to the back stack.
     */
    void launchAlertDialog(Bundle extras) {
        QobuzAlertDialogFragment dialog = new QobuzAlertDialogFragment();
        dialog.setArguments(extras);
        dialog.show(fragmentManager, "QobuzAlertDialogFragment");
    }

    /**
     * Pops, later rather than at once, down to and including the newest entry with this name; when
     * no entry has it, nothing is popped.
     */
    void popBackStackAlias(String tag) {
        fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    void showNowPlayingLoadingFragment() {
        replaceFragment(new NowPlayingLoadingFragment(), null, "NowPlayingLoadingFragment", true);
    }

    void showNowPlayingQueueFragment() {
        replaceFragment(new NowPlayingQueueFragment(), null, "NowPlayingQueueFragment", true);
    }

    /**
     * The loading screen is popped first, so Back from now playing skips it; both operations join
     * the same queue, so the pop runs before the replace is committed.
     */
    void showNowPlayingFragment(boolean cancellable) {
        if (fragmentManager.findFragmentByTag("NowPlayingLoadingFragment") != null) {
            fragmentManager.popBackStack("NowPlayingLoadingFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        Bundle args = new Bundle();
        args.putBoolean("com.solrovia.playfi.qobuz.extra.cancellable", cancellable);
        replaceFragment(new QobuzNowPlayingFragment(), args, "QobuzNowPlayingFragment", true);
    }

    /**
     * Both now playing screens are removed, then the error is reported: a QobuzError opens the
     * service's error dialog, a nonzero errorCode is shown as a string resource in a long toast,
     * and errorCode 0 with no enum shows nothing.
     */
    void showNowPlayingFailureFragment(int errorCode, QobuzError errorEnum) {
        popNowPlaying();
        if (errorEnum != null) {
            QobuzUiManager.showQobuzError(this, errorEnum);
        } else if (errorCode != 0) {
            Toast.makeText(this, errorCode, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each pop is skipped when its tag is not on the back stack, so this also works when only one
     * of the two screens was shown.
     */
    void popNowPlaying() {
        popBackStackAlias("NowPlayingLoadingFragment");
        popBackStackAlias("QobuzNowPlayingFragment");
    }

    void openSubscriptionPage() {
        AppSession.openUrl(this, Uri.parse(SUBSCRIPTION_URL));
    }

    /**
     * Signs out on the calling thread, unlike startLogoutTask, and shows sign-in without a
     * progress dialog.
     */
    void resetToLogin() {
        qobuzSession.logout();
        showLoginFragment(null);
    }

    void showAddToPlaylistFragment(Bundle extras) {
        AddToPlaylistDialogFragment dialog = new AddToPlaylistDialogFragment();
        dialog.setArguments(extras);
        dialog.show(fragmentManager, "AddToPlaylistDialogFragment");
    }

    void onAddedToPlaylist(Bundle extras) {
        Toast.makeText(this, R.string.Playlist_Added, Toast.LENGTH_SHORT).show();
    }

    void showPlaylistTasksDialog(Bundle extras) {
        PlaylistEditDialogFragment dialog = new PlaylistEditDialogFragment();
        dialog.setArguments(extras);
        dialog.show(fragmentManager, "PlaylistEditDialogFragment");
    }

    void showPlaylistContentsEdit(Bundle extras) {
        replaceFragment(new PlaylistContentsEditFragment(), extras, "PlaylistContentsEditFragment", true);
    }

    /**
     * Pops the edit screen and every entry above it, returning to the screen under it.
     */
    void onPlaylistModified(Bundle extras) {
        popBackStackAlias("PlaylistContentsEditFragment");
    }

    void showOperationFailedToast() {
        Toast.makeText(this, R.string.Operation_Failed, Toast.LENGTH_SHORT).show();
    }

    void showFeaturedPlaylistFragment() {
        replaceFragment(new FeaturedPlaylistFragment(), null, "FeaturedPlaylistFragment", true);
    }

    void handleLoadFailure(Intent intent) {
        Toast.makeText(this, R.string.Server_Temporarily_Unavailable, Toast.LENGTH_SHORT).show();
    }

    /**
     * Packs the preset's source type, art URL, service icon and texts into the dialog's arguments;
     * the source type is stored as a Serializable, which any enum is.
     */
    void showSavePresetDialog(MediaSourceType sourceType, String artUrl, int serviceIcon, String title, String subText) {
        SavePresetDialogFragment dialog = new SavePresetDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("audio_content_source_enum", sourceType);
        bundle.putString("album_art_url_string", artUrl);
        bundle.putInt("service_icon_drawable_res", serviceIcon);
        bundle.putString("title_text_string", title);
        bundle.putString("sub_text_string", subText);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, "qobuz.SavePresetDialogFragment");
    }

    /**
     * Signs out off the main thread, then reports logout_success or logout_failed.
     */
    private static class LogoutTask extends PriorityTask<Void, Void, Boolean> {
        /**
         * As a static class with its own fields, the task keeps no hidden reference to the
         * activity, and its result reaches whatever receiver is registered when it finishes.
         */
        private final QobuzService service;
        private final LocalBroadcastManager broadcastManager;

        LogoutTask(QobuzService service, LocalBroadcastManager broadcastManager) {
            this.service = service;
            this.broadcastManager = broadcastManager;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Any exception from logout becomes false, so each run sends exactly one of the two
            // result broadcasts.
            try {
                service.logout();
                return true;
            } catch (Exception e) {
                Logger.error(TAG, "logout failed: " + e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // true sends logout_success and false sends logout_failed.
            broadcastManager.sendBroadcast(new Intent(success ? "com.solrovia.playfi.qobuz.logout_success" : "com.solrovia.playfi.qobuz.logout_failed"));
        }
    }
}
