package com.solrovia.playfi.mediabrowser.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.TuneInContentType;
import com.solrovia.playfi.dialogs.ChangeListener;
import com.solrovia.playfi.dialogs.MediaBrowserSingleton;
import com.solrovia.playfi.dialogs.MediaContentObserver;
import com.solrovia.playfi.mediabrowser.viewmodel.IntentListViewModel;
import com.solrovia.playfi.localmedia.LocalMediaLibrary;
import com.solrovia.playfi.localmedia.MediaCategory;
import com.solrovia.playfi.localmedia.Playlist2;
import com.solrovia.playfi.mediabrowser.ui.album.AlbumSongsFragment;
import com.solrovia.playfi.mediabrowser.ui.album.ArtistSongsFragment;
import com.solrovia.playfi.mediabrowser.ui.album.AlbumsOfAnArtistFragment;
import com.solrovia.playfi.mediabrowser.ui.album.SongsOfAFolderFragment;
import com.solrovia.playfi.mediabrowser.ui.album.SongsOfAGenreFragment;
import com.solrovia.playfi.mediabrowser.ui.album.PlaylistEditFragment;
import com.solrovia.playfi.mediabrowser.ui.album.SongsOfAPlaylistFragment;
import com.solrovia.playfi.mediabrowser.ui.nowplaying.NowPlayingFragment;
import com.solrovia.playfi.mediabrowser.ui.nowplaying.NowPlayingLoadingFragment;
import com.solrovia.playfi.mediabrowser.ui.nowplaying.NowPlayingQueueFragment;
import com.solrovia.playfi.mediabrowser.ui.search.SearchFragment2;
import com.solrovia.playfi.mediabrowser.ui.tabs.LocalMusicTabsFragment;
import com.solrovia.playfi.preset.ui.SavePresetDialogFragment;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaErrorCode;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlaybackStateListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.SelectableItem;
import com.solrovia.playfi.widget.Toggleable;

import java.util.ArrayList;

/**
 * Root screen of the local music browser. Navigation relies on back stack entry names equal to the
 * tag strings passed to pushFragment, so the literals in the switches below must match those tags
 * exactly. It receives MediaStore changes through onChanged and playback errors through
 * onStateChanged.
 */
public class MediaBrowserActivity extends PlayFiAppCompatActivityWithMasterVolume implements PlaybackStateListener, ChangeListener {

    /**
     * The class's tag to identify the logs.
     */
    static String LOG_TAG = "MediaBrowserActivity";

    /**
     * A communication object between the Activities
     */
    private androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager10;

    /**
     * A receiver for the local broadcasts that drive the fragment navigation of this Activity.
     */
    private BroadcastReceiver contentChangeReceiver;

    /**
     * A FragmentManager instance.
     */
    androidx.fragment.app.FragmentManager fragmentManager;

    /**
     * A listener that listens for changes inside the Media Store, and notifies the {@link MediaBrowserActivity} if a change occurred.
     */
    private MediaContentObserver mediaStoreObserver;

    /**
     * A boolean that keeps track of whether the MediaBrowserActivity is in the
     * foreground or background (the user is in other activities or out of the App)
     * True if in the foreground, false if not.
     */
    boolean mbResumed;


    /**
     * Handle when this Activity is launched from an external source
     */
    private void handleExternalLaunch() {

        boolean showNowPlaying = true;
        // With an empty back stack, or any other fragment on top, a new NowPlayingFragment is
        // pushed.
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        if (backStackEntryCount > 0) {
            String topFragmentName = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
            switch (topFragmentName) {
                case "NowPlayingFragment":
                    // Already in NowPlaying, don't create another
                    showNowPlaying = false;
                    break;
                case "NowPlayingQueueFragment":
                    // Popping the queue returns to the NowPlayingFragment beneath it
                    onBackPressed();
                    showNowPlaying = false;
                    break;
            }
        }

        if (showNowPlaying) {
            showNowPlaying();
        }
    }

    /**
     * Returns whether the top fragment is the search or part of the NowPlaying flow.
     *
     * @return Boolean - True if the search or a NowPlaying fragment currently shows, false otherwise.
     */
    private boolean isNowPlayingFlowShown() {
        final int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        // A single entry is the root tab screen, so it never counts as the NowPlaying flow, even
        // if its name matched.
        if (backStackEntryCount > 1) {
            String topFragmentName = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
            switch (topFragmentName) {
                case "SearchFragment":
                case "NowPlayingFragment":
                case "NowPlayingQueueFragment":
                case "NowPlayingLoadingFragment":
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Pops the NowPlaying flow (queue, NowPlaying and loading fragments) off the back stack,
     * then pops back to the NowPlayingLoadingFragment entry (inclusive).
     */
    final void resetToNowPlayingLoading() {

        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        if (backStackEntryCount > 0) {
            // Only the top entry is checked here. A queue without a NowPlayingFragment directly
            // beneath it would make the double call below remove the wrong entry.
            String topFragmentName = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
            // Pop the queue and the NowPlayingFragment beneath it
            if (topFragmentName.equals("NowPlayingQueueFragment")) {
                fragmentManager.popBackStackImmediate();
                fragmentManager.popBackStackImmediate();
            }
            if (topFragmentName.equals("NowPlayingFragment")) {
                fragmentManager.popBackStackImmediate();
            }
            // The calls above may have changed the count, so it is read again before the next name
            // lookup.
            backStackEntryCount = fragmentManager.getBackStackEntryCount();
            if (backStackEntryCount > 0) {
                topFragmentName = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
                if (topFragmentName.equals("NowPlayingLoadingFragment")) {
                    fragmentManager.popBackStackImmediate();
                }
            }
            // Guarded again because the removals above can leave the back stack empty.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack("NowPlayingLoadingFragment", 1);
            }
        }
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return IntentListViewModel.class;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        Intent intent = getIntent();
        // Resetting each extra to false after handling it means a later pass over the same Intent,
        // which onNewIntent keeps via setIntent, does not repeat the navigation.
        if (intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false)) {
            handleExternalLaunch();
            intent.putExtra("com.solrovia.playfi.extra.launched_externally", false);
        }
        // Checked after the external launch extra, so when both are set the NowPlaying flow is
        // shown first and then reset to the loading entry.
        if (intent.getBooleanExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing",
                false)) {
            resetToNowPlayingLoading();
            intent.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_pop_now_playing", false);
        }
    }

    @Override
    protected void handleConnectionLost() {
        super.handleConnectionLost();
        // The manager is only assigned in onCreate, so this call may arrive before any receiver is
        // registered.
        if (localBroadcastManager10 != null) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.mediabrowser.pop_now_playing");
            localBroadcastManager10.sendBroadcast(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Presses are ignored while paused. The flag is cleared in onPause before the superclass
        // call, so no press is handled mid-pause.
        if (!mbResumed) {
            Logger.warn(LOG_TAG, "onBackPressed() - !mbResumed");
            return;
        }
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        // With one entry or none, the press goes to the superclass, so the root tab screen is
        // never removed here.
        if (backStackEntryCount > 1) {
            String topFragmentName = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
            Fragment fragmentShowing = fragmentManager.findFragmentByTag(topFragmentName);
            // The top fragment may refuse the back press
            if (fragmentShowing instanceof Toggleable && !((Toggleable) fragmentShowing).isToggled()) {
                return;
            }
            // Selectable fragments take a short path: one entry is removed and the NowPlaying
            // cleanup loop below is skipped.
            if (fragmentShowing instanceof SelectableItem) {
                if (((SelectableItem) fragmentShowing).isSelectable()) {
                    ActionBar actionBar = getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setDisplayShowCustomEnabled(false);
                    }
                }
                fragmentManager.popBackStackImmediate();
                supportInvalidateOptionsMenu();
                return;
            }
            switch (topFragmentName) {
                case "NowPlayingFragment":
                    showNowPlayingFooter();
                    fragmentManager.popBackStackImmediate();
                    if (fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName().equals("NowPlayingLoadingFragment")) {
                        fragmentManager.popBackStackImmediate();
                    }
                    break;
                case "NowPlayingLoadingFragment":
                    showNowPlayingFooter();
                    fragmentManager.popBackStackImmediate();
                    break;
                // The queue returns straight to the NowPlayingFragment beneath it, so the cleanup
                // loop must not run and remove that fragment too.
                case "NowPlayingQueueFragment":
                    hideNowPlayingFooter();
                    fragmentManager.popBackStackImmediate();
                    return;
                default:
                    fragmentManager.popBackStackImmediate();
                    break;
            }
            // Pop the NowPlaying flow fragments left on top of the back stack
            do {
                // Any NowPlaying flow entries exposed by the removal are dropped, so back lands on
                // a browse screen. A queue entry takes two calls because its NowPlayingFragment
                // lies beneath it.
                String nextFragmentName = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
                switch (nextFragmentName) {
                    case "NowPlayingQueueFragment":
                        fragmentManager.popBackStackImmediate();
                        fragmentManager.popBackStackImmediate();
                        break;
                    case "NowPlayingFragment":
                    case "NowPlayingLoadingFragment":
                        fragmentManager.popBackStackImmediate();
                        break;
                    default:
                        return;
                }
            } while (fragmentManager.getBackStackEntryCount() > 0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the music tabs.
     */
    private void showMusicTabs() {
        pushFragment(new LocalMusicTabsFragment(), "MusicTabsFragment");
    }

    /**
     * Shows the NowPlayingFragment.
     */
    final void showNowPlaying() {
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        // A NowPlayingFragment already on top is not checked, so calling this then stacks a second
        // one. handleExternalLaunch checks for that case first.
        if (backStackEntryCount >= 1) {
            String tag = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
            if (tag.equals("NowPlayingQueueFragment")) {
                // Pop the queue and the NowPlayingFragment beneath it, so a fresh NowPlayingFragment is shown.
                fragmentManager.popBackStackImmediate();
                fragmentManager.popBackStackImmediate();
            }
        }
        // Footer state is reset before the push here, but after the push in showNowPlayingLoading.
        hideNowPlayingFooter();
        pushFragment(new NowPlayingFragment(), "NowPlayingFragment");
    }

    final void showNowPlayingLoading() {
        pushFragment(new NowPlayingLoadingFragment(), "NowPlayingLoadingFragment");
        hideNowPlayingFooter();
    }

    /**
     * Shows the NowPlayingQueueFragment.
     */
    final void showNowPlayingQueue() {
        // The footer is shown while the queue is up. Leaving the queue through onBackPressed
        // resets it again.
        showNowPlayingFooter();

        pushFragment(new NowPlayingQueueFragment(), "NowPlayingQueueFragment");
    }

    /**
     * Shows the SearchFragment.
     */
    private void showSearch() {
        pushFragment(new SearchFragment2(), "SearchFragment");
        // Called after the push so the options menu reflects the new top, which hides the search
        // entry while search is shown.
        supportInvalidateOptionsMenu();
    }

    /**
     * Shows a dialog to inform the user about the current opus complexity integer setting. The user is also able to
     * select the new complexity setting from 1 to 10.
     */
    private void showOpusComplexityDialog() {
        // The current value is read before the dialog is built, so the title shows the setting in
        // effect when the dialog opens.
        int opusComplexity = (Integer) PlayerManager.getInstance().dispatchCommand(391812, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64"});
        // Labels run from "1" to "10" in list order.
        final CharSequence[] items = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};

        androidx.appcompat.app.AlertDialog.Builder AlertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        AlertDialogBuilder.setTitle("Current complexity: " + opusComplexity);
        AlertDialogBuilder.setItems(items, new OpusComplexityClickListener(this));

        AlertDialogBuilder.setNegativeButton(android.R.string.cancel, new NoOpClickListener(this));
        // Show the Alert Dialog.
        AlertDialogBuilder.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity);

        setupToolbar();

        LocalMediaLibrary.getInstance().refresh(AppSession.getInstance().getCurrentZone());

        handleRemoteTakeoverIntent(getIntent());

        // Must be assigned before showMusicTabs and before any broadcast arrives, since every
        // navigation method reads it.
        fragmentManager = getSupportFragmentManager();
        ((IntentListViewModel) viewModel).intents = new ArrayList<>();

        // Add new fragment if savedInstanceState is null
        if (savedInstanceState == null) {
            // A restored instance keeps its fragments, so pushing here again would stack a second
            // tab screen.
            showMusicTabs();
        }

        // Register receiver to the Local Broadcast Manager to handle the media browser's local broadcasts
        IntentFilter localIntentFilter = new IntentFilter();
        // Each action added here must be handled by MediaBrowserReceiver. An action left out of
        // this filter is never delivered to it.
        localIntentFilter.addAction("com.solrovia.playfi.mediabrowser.albums_of_an_artist_fragment");
        localIntentFilter.addAction("com.solrovia.playfi.mediabrowser.songs_of_an_album_fragment");
        localIntentFilter.addAction("com.solrovia.playfi.mediabrowser.songs_of_an_artist_fragment");
        localIntentFilter.addAction("com.solrovia.playfi.mediabrowser.songs_of_a_folder_fragment");
        localIntentFilter.addAction("com.solrovia.playfi.mediabrowser.songs_of_a_genre_fragment");
        localIntentFilter.addAction("com.solrovia.playfi.mediabrowser.songs_of_a_playlist_fragment");
        localIntentFilter.addAction("com.solrovia.playfi.mediabrowser.playlist_edit_fragment");
        localIntentFilter.addAction("com.solrovia.playfi.mediabrowser.now_playing_fragment");
        localIntentFilter.addAction("com.solrovia.playfi.mediabrowser.nowplaying_loading_fragment");
        localIntentFilter.addAction("com.solrovia.playfi.mediabrowser.nowplaying_failure");
        localIntentFilter.addAction("com.solrovia.playfi.mediabrowser.now_playing_queue_fragment");
        localIntentFilter.addAction("com.solrovia.playfi.mediabrowser.register_play_error_callback");
        localIntentFilter.addAction("com.solrovia.playfi.mediabrowser.pop_now_playing");
        localIntentFilter.addAction("com.solrovia.playfi.mediabrowser.pop_to_specified_tag");
        localIntentFilter.addAction("com.solrovia.playfi.mediabrowser.pop_current_fragment");
        localIntentFilter.addAction("com.solrovia.playfi.mediabrowser.show_saved_preset_dialog");
        localBroadcastManager10 = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
        contentChangeReceiver = new MediaBrowserReceiver(this);
        localBroadcastManager10.registerReceiver(contentChangeReceiver, localIntentFilter);

        // Add a listener that listens for changes in the Media Store, and register it to the content resolver
        mediaStoreObserver = new MediaContentObserver(null, this);
        // Passing true also reports changes to URIs below the audio media URI. Unregistered in
        // onDestroy.
        getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mediaStoreObserver);

        ZoneId activeZone = AppSession.getInstance().getCurrentZone();
        // Listen for playback errors while local media is the audio source of the current zone
        if (TuneInContentType.getSourceType(activeZone) == MediaSourceType.LOCAL_MEDIA) {
            if (TuneInContentType.isPlaying(activeZone) || TuneInContentType.isPaused(activeZone)) {
                TuneInContentType.addPlaybackStateListener(this, activeZone);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The search menu is left out while search or the NowPlaying flow is on top, so search
        // cannot be opened twice or from within NowPlaying.
        final boolean nowPlayingShown = isNowPlayingFlowShown();
        if (!nowPlayingShown) {
            menuInflater.inflate(R.menu.generic_search_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Un-register
        localBroadcastManager10.unregisterReceiver(contentChangeReceiver);
        // Unregister from the MediaStore content resolver
        getContentResolver().unregisterContentObserver(mediaStoreObserver);
        // Stop listening for playback errors of the current zone
        PlayerManager.getInstance().removeMetadataListener(this, AppSession.getInstance().getCurrentZone());
    }

    @Override
    public void onGoToOtherMenuButtonClicked(View view) {

        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        // With one entry only the root is showing, so the superclass handles the click.
        if (backStackEntryCount > 1) {
            String topFragmentName = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
            switch (topFragmentName) {
                case "SearchFragment":
                    Fragment nowPlayingFragment = fragmentManager.findFragmentByTag("NowPlayingFragment");
                    if (nowPlayingFragment != null) {
                        // Pop us out of the search and back to the NowPlayingFragment in the back stack.
                        onBackPressed();
                        popBackStackTo("NowPlayingFragment");
                    } else {
                        // If there is no now playing in the back stack, create a new one
                        handleExternalLaunch();
                    }
                    return;
                case "NowPlayingQueueFragment":
                    // Pop us out of the queue to get to now playing.
                    onBackPressed();
                    return;
            }
        }
        // Otherwise let PlayFiAppCompatActivityWithMasterVolume handle the event.
        super.onGoToOtherMenuButtonClicked(view);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new Intent replaces the old one so that later getIntent() calls, as in H, read the
        // new extras.
        setIntent(intent);
        LocalMediaLibrary.getInstance().refresh(AppSession.getInstance().getCurrentZone());

        handleRemoteTakeoverIntent(intent);
    }

    @Override
    protected void onPause() {
        mbResumed = false;
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_search: {
                showSearch();
                return true;
            }
            case R.id.action_opus_encoding_complexity:
                showOpusComplexityDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onChanged(boolean selfChange) {
        // Turns a MediaStore change into a local broadcast. ContentChangeReceiver listens for this
        // action and reloads its list.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.mediabrowser.action.media_browser_content_changed");
        localBroadcastManager10.sendBroadcast(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mbResumed = true;
        // Send the broadcasts that were queued while the Activity was not resumed
        for (Object object : ((IntentListViewModel) viewModel).intents) {
            if (object instanceof Intent) {
                localBroadcastManager10.sendBroadcast((Intent) object);
            }
        }
        ((IntentListViewModel) viewModel).intents.clear();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected AppSession.MusicService getPlayingService() {
        return AppSession.MusicService.MUSIC;
    }

    @Override
    protected String getServiceRootKey() {
        return AppSession.getInstance().getActivityClassName(AppSession.MusicService.MUSIC);
    }

    /**
     * Called to pop {@link Fragment}s in the back stack above the {@link Fragment} with specific tag name (which stays).
     *
     * @param tagName tag name of the {@link Fragment} to pop to
     */
    void popBackStackTo(String tagName) {
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        // With one entry or none, nothing is done, so the root is kept even if it has the given
        // tag.
        if (backStackEntryCount > 1) {
            fragmentManager.popBackStackImmediate(tagName, 0);
        }
    }

    /**
     * Check if an extra is passed in to launch the {@link MediaBrowserActivity} due to a remote takeover event
     *
     * @param intent The passed in intent
     */
    private void handleRemoteTakeoverIntent(Intent intent) {
        // The primary device extra is required. The device list extra is optional and arrives as
        // null when absent.
        if (intent != null && intent.hasExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device")) {
            // The stack frame is used only for the log line below. It names the method that led to
            // this call.
            String callerMethod = Thread.currentThread().getStackTrace()[3].getMethodName();
            DeviceGroup primaryDevice = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
            ArrayList deviceList = (ArrayList) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
            Logger.debug(LOG_TAG, "setRemoteTakeoverDevicesIfAny() call from : " + callerMethod);
            Logger.debug(LOG_TAG, "setRemoteTakeoverDevicesIfAny - Remote Takeover - primaryDevice: " + primaryDevice + ", deviceList: " + deviceList);
            MediaBrowserSingleton.getInstance().setZones(primaryDevice, deviceList);
        }
    }

    /**
     * Show the {@link AlbumSongsFragment}
     *
     * @param name     Name of the album
     * @param id       ID of the album
     * @param category {@link MediaCategory} of the data
     */
    final void showAlbumSongs(final String name, final String id, final MediaCategory category) {
        final Fragment fragment = new AlbumSongsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.solrovia.playfi.mediabrowser.extra.name", name);
        bundle.putString("com.solrovia.playfi.mediabrowser.extra.id", id);
        bundle.putSerializable("com.solrovia.playfi.mediabrowser.extra.category", category);
        fragment.setArguments(bundle);
        // This tag differs from the class name. Back stack checks compare against the tag, not the
        // class.
        pushFragment(fragment, "SongsOfAnAlbumFragment");
    }

    /**
     * Show the {@link ArtistSongsFragment}
     *
     * @param name     Name of the artist
     * @param id       ID of the artist
     * @param category {@link MediaCategory} of the data
     */
    final void showArtistSongs(final String name, final String id, final MediaCategory category) {
        final Fragment fragment = new ArtistSongsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.solrovia.playfi.mediabrowser.extra.name", name);
        bundle.putString("com.solrovia.playfi.mediabrowser.extra.id", id);
        bundle.putSerializable("com.solrovia.playfi.mediabrowser.extra.category", category);
        fragment.setArguments(bundle);
        pushFragment(fragment, "SongsOfAnArtistFragment");
    }

    /**
     * Show the {@link FolderSongsFragment}
     *
     * @param name     Name of the folder
     * @param id       ID of the folder
     * @param category {@link MediaCategory} of the data
     */
    final void showFolderSongs(final String name, final String id, final MediaCategory category) {
        final Fragment fragment = new SongsOfAFolderFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.solrovia.playfi.mediabrowser.extra.name", name);
        bundle.putString("com.solrovia.playfi.mediabrowser.extra.id", id);
        bundle.putSerializable("com.solrovia.playfi.mediabrowser.extra.category", category);
        fragment.setArguments(bundle);
        pushFragment(fragment, "SongsOfAFolderFragment");
    }

    /**
     * Push a new {@link Fragment} onto the backstack and inflate it with the {@link
     * MediaBrowserActivity} container. If the previous Fragment is a selectable
     * {@link SelectableItem}, the action bar's search view loses focus first.
     *
     * @param fragment New {@link Fragment} to insert
     * @param tag      Unique tag to identify the new fragment
     */
    private void pushFragment(Fragment fragment, String tag) {
        // When the top fragment is selectable, focus is cleared from a SearchView in the action
        // bar before the new fragment replaces it.
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        if (backStackEntryCount > 0) {
            String topFragmentName = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
            Fragment fragmentShowing = fragmentManager.findFragmentByTag(topFragmentName);
            if (fragmentShowing instanceof SelectableItem && ((SelectableItem) fragmentShowing).isSelectable()) {
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    View actionBarView = getSupportActionBar().getCustomView();
                    if (actionBarView instanceof SearchView) {
                        actionBarView.clearFocus();
                    }
                    actionBar.setDisplayShowCustomEnabled(false);
                }
            }
        }

        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        TransitionUtils.applyFragmentTransition(transaction,
                TransitionUtils.TransitionType.SLIDE_RIGHT, TransitionUtils.TransitionType.SLIDE_LEFT);
        // The same tag is passed twice. Back stack checks elsewhere compare entry names against
        // these same literals, such as "NowPlayingFragment".
        transaction.replace(R.id.fragment_container, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.setTransition(0);
        transaction.commit();
    }

    /**
     * Changes the fragment to show the songs of a specific playlist.
     *
     * @param category: The kind of MediaCategory (Folder, Genre, etc)
     */
    void showPlaylistSongs(Playlist2 playlist, MediaCategory category) {
        Fragment fragment = new SongsOfAPlaylistFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.solrovia.playfi.mediabrowser.extra.playlist", playlist);
        bundle.putSerializable("com.solrovia.playfi.mediabrowser.extra.category", category);
        fragment.setArguments(bundle);
        pushFragment(fragment, "SongsOfAPlaylistFragment");
    }

    /**
     * Changes the fragment to show the songs of a specific genre.
     *
     * @param category The kind of MediaCategory (Folder, Genre, etc)
     */
    final void showGenreSongs(String genre, String id, MediaCategory category) {
        Fragment fragment = new SongsOfAGenreFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.solrovia.playfi.mediabrowser.extra.name", genre);
        bundle.putString("com.solrovia.playfi.mediabrowser.extra.id", id);
        bundle.putSerializable("com.solrovia.playfi.mediabrowser.extra.category", category);
        fragment.setArguments(bundle);
        pushFragment(fragment, "SongsOfAGenreFragment");
    }

    /**
     * Changes the fragment to show the albums of a specific artist.
     *
     * @param category The kind of MediaCategory (Playlist, Genre, etc)
     */
    void showArtistAlbums(String name, String id, MediaCategory category) {
        Fragment fragment = new AlbumsOfAnArtistFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.solrovia.playfi.mediabrowser.extra.name", name);
        bundle.putString("com.solrovia.playfi.mediabrowser.extra.id", id);
        bundle.putSerializable("com.solrovia.playfi.mediabrowser.extra.category", category);
        fragment.setArguments(bundle);
        pushFragment(fragment, "AlbumsOfAnArtistFragment");
    }

    /**
     * Changes the fragment to show the {@link PlaylistEditFragment} to edit a specific playlist.
     *
     * @param category The kind of MediaCategory (Folder, Genre, etc)
     */
    void showPlaylistEdit(Playlist2 playlist, MediaCategory category) {
        Fragment fragment = new PlaylistEditFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.solrovia.playfi.mediabrowser.extra.playlist", playlist);
        bundle.putSerializable("com.solrovia.playfi.mediabrowser.extra.category", category);
        fragment.setArguments(bundle);
        pushFragment(fragment, "PlaylistEditFragment");
    }

    /**
     * Handles a file error of the player: removes the loading fragment, shows the footer if the current zone
     * is playing or paused, and reports the error.
     *
     * @param errorEnum the error that makes the audio file unplayable.
     */
    void onPlayerStateChanged(FileCheckError errorEnum) {
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        // Requires more than one entry, so a loading fragment is only removed when it is not the
        // root.
        if (backStackEntryCount > 1) {
            String topFragmentName = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();

            // If we are loading now playing, remove the loading fragment
            if (topFragmentName.equals("NowPlayingLoadingFragment")) {
                fragmentManager.popBackStack();
            }
        }

        // The footer only returns when the current zone is still playing or paused. The error is
        // reported in every case.
        if (TuneInContentType.isPlaying(AppSession.getInstance().getCurrentZone()) ||
                TuneInContentType.isPaused(AppSession.getInstance().getCurrentZone())) {
            showNowPlayingFooter();
        }
        FileErrorToast.showFileFormatError(this, errorEnum);
    }

    /**
     * Displays a {@link SavePresetDialogFragment}
     */
    final void showSavePresetDialog(MediaSourceType audioSource, String audioArtUrl, int serviceIconDrawableResId, String titleText, String subText) {
        final SavePresetDialogFragment savePresetDialogFragment = new SavePresetDialogFragment();

        final Bundle bundle = new Bundle();
        bundle.putSerializable("audio_content_source_enum", audioSource);
        bundle.putString("album_art_url_string", audioArtUrl);
        bundle.putInt("service_icon_drawable_res", serviceIconDrawableResId);
        bundle.putString("title_text_string", titleText);
        bundle.putString("sub_text_string", subText);
        savePresetDialogFragment.setArguments(bundle);
        savePresetDialogFragment.show(fragmentManager, "mediabrowser.SavePresetDialogFragment");
    }

    @Override
    public void onStateChanged(
            ZoneId zoneEnum,
            MediaSourceType audioSourceEnum,
            MediaErrorCode errorEnum) {
        Logger.error(LOG_TAG, "errorOccurred - zoneEnum: " + zoneEnum + ", audioSourceEnum: " + audioSourceEnum +
                ", errorEnum: " + errorEnum);
        // Every error is logged, but the toast is shown only for local media on the current zone.
        if (audioSourceEnum == MediaSourceType.LOCAL_MEDIA &&
                zoneEnum == AppSession.getInstance().getCurrentZone()) {
            Toast.makeText(getApplicationContext(), R.string.Playback_Failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected boolean isServiceRootActivity() {
        return true;
    }
}
