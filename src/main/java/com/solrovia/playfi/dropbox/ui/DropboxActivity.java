/*
 * Swaps the Dropbox screens (login, loading, set-up, main menu, browse, music-folder choice,
 * options, now playing) in one container. onCreate registers one receiver for the thirteen
 * prefixed actions plus "open_webview". isReady follows onResume and onPause. Screens that start a
 * new base (login, set-up, main menu) clear the back stack first, while browse, folder choice,
 * options and now playing are pushed onto it so Back returns.
 */
package com.solrovia.playfi.dropbox.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.nowplaying.NowPlayingFragment;
import com.solrovia.playfi.sdk.dropbox.DropboxAuthActivity;
import com.solrovia.playfi.sdk.dropbox.DropboxErrorCode;
import com.solrovia.playfi.sdk.dropbox.DropboxManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The Dropbox screens' host. Navigation arrives as the local broadcasts that
 * {@link DropboxActivityReceiver} dispatches here; broadcasts that arrive while the activity is
 * not resumed wait in pendingIntents and are sent again from onResume.
 */
public class DropboxActivity extends PlayFiAppCompatActivityWithMasterVolume {
    private static final String PATH_EXTRA = "com.solrovia.playfi.dropbxo.extra.path";
    private static final String NOW_PLAYING_TAG = "dropbox_now_playing";

    /**
     * True only between onResume and onPause; package-private so code outside this class can read
     * it.
     */
    boolean isReady;
    /**
     * Package-private so intents can be added from outside this class; only onResume drains it.
     */
    List<Intent> pendingIntents = new ArrayList<>();
    private DropboxManager dropboxManager;
    private FragmentManager fragmentManager;
    private LocalBroadcastManager localBroadcastManager;
    private DropboxActivityReceiver receiver;

    /**
     * Each entry is prefixed with "com.solrovia.playfi.dropbox." when the filter is built, so
     * "settings" becomes "com.solrovia.playfi.dropbox.settings".
     */
    private static final String[] ACTIONS = {"login_fail", "login_progress", "login_success", "change_login", "settings",
            "log_out", "set_root_directory_success", "designated_folder", "browse_folder", "select_music_folder",
            "nowplaying", "pop_now_playing_fragment", "set_up"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity);
        setupToolbar();

        fragmentManager = getSupportFragmentManager();
        dropboxManager = DropboxManager.getInstance();
        dropboxManager.initialize(getApplicationContext());

        // "open_webview" is the one action matched without the prefix.
        IntentFilter filter = new IntentFilter("open_webview");
        for (String action : ACTIONS) {
            filter.addAction("com.solrovia.playfi.dropbox." + action);
        }
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new DropboxActivityReceiver(this);
        // Registered here and unregistered in onDestroy, so the receiver also hears broadcasts
        // while the activity is paused.
        localBroadcastManager.registerReceiver(receiver, filter);

        // Only on first creation; after recreation the fragment manager restores the shown screen,
        // and replacing it here would discard that.
        if (savedInstanceState == null) {
            // isLoggedIn() answers whether the Dropbox sign-in resolved a user.
            if (!dropboxManager.isLoggedIn()) {
                replaceFragment(new DropboxLoginFragment(), null, false);
            } else {
                showHome();
                // Pushed on top of home, so Back from now playing lands on the home screen.
                if (getIntent().getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false)) {
                    showNowPlaying();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isReady = true;
        // The list is copied and emptied before resending, so any intent added back during the
        // loop goes into the emptied list rather than the one being iterated.
        List<Intent> pending = new ArrayList<>(pendingIntents);
        pendingIntents.clear();
        for (Intent intent : pending) {
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    protected void onPause() {
        isReady = false;
        super.onPause();
    }

    /**
     * A null path leaves the fragment without arguments; otherwise the path is stored under
     * PATH_EXTRA.
     */
    private void replaceFragment(Fragment fragment, String path, boolean addToBackStack) {
        if (path != null) {
            Bundle args = new Bundle();
            args.putString(PATH_EXTRA, path);
            fragment.setArguments(args);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        TransitionUtils.applyFragmentTransition(transaction, TransitionUtils.TransitionType.SLIDE_RIGHT, TransitionUtils.TransitionType.SLIDE_LEFT);
        // Only a NowPlayingFragment pushed onto the back stack gets NOW_PLAYING_TAG, both as
        // fragment tag and back-stack entry name, which popNowPlayingFragment pops by.
        transaction.replace(R.id.fragment_container, fragment, addToBackStack && fragment instanceof NowPlayingFragment ? NOW_PLAYING_TAG : null);
        if (addToBackStack) {
            transaction.addToBackStack(fragment instanceof NowPlayingFragment ? NOW_PLAYING_TAG : null);
        }
        // Allows a switch that arrives after state was saved; that change can be lost if the
        // activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    private void clearBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry at once, so the next replace
        // starts from an empty back stack.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * The chosen music folder (DropboxOptionsAdapter's key) is home; without one the set-up screen asks.
     */
    private void showHome() {
        // A saved music folder wins; with only a root saved, the main menu opens with path "";
        // with neither, the set-up screen shows.
        String folder = PreferenceManager.getDefaultSharedPreferences(this).getString("dropbox_music_directory_name", null);
        String root = PreferenceManager.getDefaultSharedPreferences(this).getString("dropbox_root_directory_name", null);
        if (folder != null) {
            showDesignatedFolder(folder);
        } else if (root != null) {
            onSetRootSuccess("");
        } else {
            showSetUp();
        }
    }

    void onLoginFailed(DropboxErrorCode errorCode) {
        // COULDNOT_RESOLVE_HOST gets the network text; every other code gets the server text.
        Toast.makeText(getApplicationContext(), errorCode == DropboxErrorCode.COULDNOT_RESOLVE_HOST ?
                R.string.Network_Connection_Failure : R.string.Server_Temporarily_Unavailable, Toast.LENGTH_SHORT).show();
        clearBackStack();
        replaceFragment(new DropboxLoginFragment(), null, false);
    }

    void onLoginProgress() {
        replaceFragment(new DropboxLoadingFragment(), null, false);
    }

    void onLoginSuccess(String userName, String password) {
        showHome();
    }

    void onChangeLogin() {
        // Signs out first, then resets the screens the same way as log_out.
        dropboxManager.logout();
        onLogout();
    }

    void onSettings() {
        showSettingsScreen();
    }

    void showSettingsScreen() {
        replaceFragment(new DropboxOptionsFragment(), null, true);
    }

    void onLogout() {
        clearBackStack();
        replaceFragment(new DropboxLoginFragment(), null, false);
    }

    void openWebView(String authUrl) {
        Intent intent = new Intent(this, DropboxAuthActivity.class);
        intent.setData(Uri.parse(authUrl));
        startActivity(intent);
    }

    void onSetRootSuccess(String path) {
        showDesignatedFolder(path);
    }

    void showDesignatedFolder(String path) {
        clearBackStack();
        replaceFragment(new DropboxMainMenuFragment(), path, false);
    }

    void onBrowseFolderClicked(String path) {
        replaceFragment(new DropboxBrowseFragment(), path, true);
    }

    void onSelectMusicFolderClicked(String path) {
        replaceFragment(new DropboxSelectMusicFolderFragment(), path, true);
    }

    void showNowPlaying() {
        replaceFragment(new NowPlayingFragment(), null, true);
    }

    void popNowPlayingFragment() {
        // Pops the now-playing entry and everything above it, asynchronously; nothing is popped if
        // no such entry exists.
        fragmentManager.popBackStack(NOW_PLAYING_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    void showSetUp() {
        clearBackStack();
        replaceFragment(new DropboxSetupFragment(), null, false);
    }
}
