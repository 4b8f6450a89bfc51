/*
 * Hosts the Spotify connect screen and the speaker-group screens in one fragment container and
 * switches between them. onCreate picks the first screen from a launch extra, and every later
 * screen change goes through replaceFragment, which pushes the new fragment onto the back stack.
 * Fragments ask for navigation by sending local broadcasts whose actions onCreate registers for
 * SpotifyActivityReceiver. Intents queued in pendingIntents are sent on the next onResume. The
 * launchGroups and launchFromZone flags decide whether the activity counts as the service root.
 */
package com.solrovia.playfi.spotify.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.sdk.controller.ServiceAccount;

import java.util.ArrayList;

/**
 * Container activity for the Spotify connect screen and the Spotify speaker group screens.
 */
public class SpotifyActivity extends PlayFiAppCompatActivityWithOptions {

    /**
     * Argument keys shared with the group fragments: showGroupNameFragment and
     * showSelectDeviceFragment put values under these keys, and SpotifyGroupsFragment uses the
     * same keys as intent extras.
     */
    static final String GROUP_RENAME_ARG = "com.solrovia.playfi.spotify.spotify_group_rename_serializable_arg";
    static final String GROUP_NAME_ARG = "com.solrovia.playfi.spotify.spotify_group_name_string_arg";
    public static final String GROUP_EDIT_ARG = "com.solrovia.playfi.spotify.spotify_group_edit_serializable_arg";

    /**
     * These strings equal TAG_GROUP_SELECT_DEVICE_FRAGMENT and TAG_GROUP_NAME_FRAGMENT, so
     * broadcasts sent with them match the actions that onCreate registers.
     */
    public static final String ADD_DEVICE_INTENT = "com.solrovia.playfi.spotify.spotify_group_select_device_fragment";
    public static final String EDIT_GROUP_INTENT = "com.solrovia.playfi.spotify.spotify_group_name_fragment";

    /**
     * Also used as a broadcast action: SpotifyConnectFragment sends it to ask for the groups
     * screen.
     */
    static final String TAG_GROUPS_FRAGMENT = "com.solrovia.playfi.spotify.spotify_groups_fragment";
    private static final String TAG_GROUP_NAME_FRAGMENT = "com.solrovia.playfi.spotify.spotify_group_name_fragment";
    private static final String TAG_GROUP_SELECT_DEVICE_FRAGMENT = "com.solrovia.playfi.spotify.spotify_group_select_device_fragment";
    /**
     * Intent to pop to the tagged fragment.
     */
    public static final String ACTION_POP_TO_SPECIFIED_TAG = "com.solrovia.playfi.spotify.spotify_pop_to_specified_tag";

    /**
     * Intent action to reset the back stack and start the update flow.
     */
    public static final String ACTION_RESET_TO_MAIN_MENU_AND_START_UPDATE = "com.solrovia.playfi.spotify.spotify_transition_to_main_menu_and_start_update";

    /**
     * Intent action to reset the back stack and start the update available flow.
     */
    public static final String ACTION_RESET_TO_MAIN_MENU_AND_START_UPDATE_AVAILABLE = "com.solrovia.playfi.spotify.spotify_transition_to_main_menu_and_start_update_available";

    /**
     * Intent extra flag from launching the activity from the zones fragment.
     */
    public static final String EXTRA_LAUNCH_FROM_ZONE_MODULE = "com.solrovia.playfi.speaker.extra.launch_music_service_activity_from_zone_module";

    /**
     * Set from the launch extra; together with launchFromZone it decides isServiceRootActivity.
     */
    private boolean launchGroups;
    private BroadcastReceiver receiver;
    private LocalBroadcastManager broadcastManager;
    private boolean launchFromZone;

    // Intents to broadcast once the activity is resumed.
    ArrayList<Intent> pendingIntents = new ArrayList<>();

    // Whether this activity is currently resumed.
    boolean resumed;

    FragmentManager fragmentManager;

    private void showConnectFragment() {
        SpotifyConnectFragment spotifyGroupListFragment = new SpotifyConnectFragment();
        replaceFragment(spotifyGroupListFragment, "SpotifyConnectFragment");
    }

    final void showGroupsFragment() {
        SpotifyGroupsFragment spotifyGroupListFragment = new SpotifyGroupsFragment();
        replaceFragment(spotifyGroupListFragment, "SpotifyGroupsFragment");
    }

    /**
     * Replaces whatever is in fragment_container and records the change on the back stack under
     * the same tag. Even the first screen is therefore a back stack entry, and onBackPressed
     * relies on that count.
     */
    private void replaceFragment(final Fragment fragment, final String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        TransitionUtils.applyFragmentTransition(transaction, TransitionUtils.TransitionType.SLIDE_RIGHT, TransitionUtils.TransitionType.SLIDE_LEFT);
        transaction.replace(R.id.fragment_container, fragment, tag);
        transaction.addToBackStack(tag);
        // 0 is FragmentTransaction.TRANSIT_NONE, so no standard transition is chosen in addition
        // to the animations set through TransitionUtils.
        transaction.setTransition(0);
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity_no_footer);
        setupToolbar();
        getSupportActionBar().setTitle("");
        this.fragmentManager = this.getSupportFragmentManager();

        // This runs only on a fresh start. After recreation the fragment manager restores the
        // shown fragments and the back stack, and adding one here would stack a duplicate screen.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            launchGroups = false;
            // A missing extras bundle or a missing key counts as false, so the connect screen is
            // the default.
            boolean launchGroupsValue = ((extras != null) && (extras.getBoolean("com.solrovia.playfi.spotify.extra.launch_spotify_groups_boolean", false) == true));

            launchGroups = launchGroupsValue;
            if (launchGroupsValue) {
                showGroupsFragment();
            }
            else {
                showConnectFragment();
            }
        }

        launchFromZone = getIntent().getBooleanExtra(EXTRA_LAUNCH_FROM_ZONE_MODULE, false);
        // Read again outside the null check so the flag is also set when the activity is recreated
        // from saved state.
        launchGroups = getIntent().getBooleanExtra("com.solrovia.playfi.spotify.extra.launch_spotify_groups_boolean", false);

        // Each action goes to SpotifyActivityReceiver; the receiver stays registered from here
        // until onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(TAG_GROUPS_FRAGMENT);
        filter.addAction(TAG_GROUP_NAME_FRAGMENT);
        filter.addAction(TAG_GROUP_SELECT_DEVICE_FRAGMENT);
        filter.addAction(ACTION_POP_TO_SPECIFIED_TAG);
        filter.addAction(ACTION_RESET_TO_MAIN_MENU_AND_START_UPDATE);
        filter.addAction(ACTION_RESET_TO_MAIN_MENU_AND_START_UPDATE_AVAILABLE);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new SpotifyActivityReceiver(this);
        broadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the receiver does not outlive the activity.
        broadcastManager.unregisterReceiver(receiver);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Only launchFromZone follows the new intent; launchGroups keeps the value read in
        // onCreate. New extras without the key reset launchFromZone to false.
        if (intent != null && intent.getExtras() != null) {
            Bundle intentExtras = intent.getExtras();
            launchFromZone = intentExtras.getBoolean(EXTRA_LAUNCH_FROM_ZONE_MODULE, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;

        // Queued intents are sent in the order they were added. Clearing the list afterwards keeps
        // a later resume from sending them again.
        for (Intent intent : pendingIntents) {
            broadcastManager.sendBroadcast(intent);
        }

        pendingIntents.clear();
    }

    /**
     * Returns the MusicService that is represented by this activity.
     *
     * @return The MusicService that is represented by this activity.
     */
    @Override
    protected AppSession.MusicService getPlayingService() {
        return AppSession.MusicService.SPOTIFY;
    }

    /**
     * Returns the root key of the Spotify service.
     *
     * @return The root key of the Spotify service.
     */
    @Override
    protected String getServiceRootKey() {
        return AppSession.getInstance().getActivityClassName(AppSession.MusicService.SPOTIFY);
    }

    /**
     * Returns true when the activity was launched from the zone module and not directly into the groups screen.
     *
     * @return True when this activity is the root view of the service.
     * @see #getServiceRootKey()
     */
    @Override
    protected boolean isServiceRootActivity() {
        // Example: launchFromZone true and launchGroups false gives true. A launch straight into
        // the groups screen gives false, whatever launchFromZone is.
        return !launchGroups && launchFromZone;
    }

    void showGroupNameFragment(ServiceAccount serviceGroup) {
        Fragment fragment = new SpotifyGroupNameFragment();
        Bundle groupArguments = new Bundle();
        // The group is stored as given, so a null group reaches the fragment as a null argument.
        groupArguments.putSerializable(GROUP_RENAME_ARG, serviceGroup);
        fragment.setArguments(groupArguments);
        replaceFragment(fragment, "SpotifyGroupNameFragment");
    }

    void showSelectDeviceFragment(String groupName, ServiceAccount serviceGroup) {
        Fragment detailsFragment = new SpotifyGroupSelectDeviceFragment();
        Bundle detailsArguments = new Bundle();
        detailsArguments.putString(GROUP_NAME_ARG, groupName);
        detailsArguments.putSerializable(GROUP_EDIT_ARG, serviceGroup);
        detailsFragment.setArguments(detailsArguments);
        replaceFragment(detailsFragment, "SpotifyGroupSelectDeviceFragment");
    }

    @Override
    public void onBackPressed() {
        // With a single entry left, the activity's default back handling runs. finishWithMessage
        // runs only if that did not finish the activity.
        int popCount = fragmentManager.getBackStackEntryCount();
        // More than one entry means a screen other than the first is showing, so only that screen
        // is popped and the activity stays.
        if (popCount > 1) {
            fragmentManager.popBackStackImmediate();
        }
        else {
            super.onBackPressed();
            if (!isFinishing()) {
                finishWithMessage("super.onBackPressed()");
            }
        }
    }
}
