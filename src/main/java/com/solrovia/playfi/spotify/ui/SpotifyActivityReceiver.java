/*
 * Routes local broadcasts from the Spotify screens to navigation on SpotifyActivity, keyed on the
 * intent action. While the activity is not resumed, intents are only queued in its pendingIntents
 * list, and replaying them is left to the activity. Once it is resumed, each known action opens a
 * screen, pops the back stack or resets to the main menu. Unknown actions are ignored.
 */
package com.solrovia.playfi.spotify.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.sdk.controller.ServiceAccount;

class SpotifyActivityReceiver extends BroadcastReceiver {

    final SpotifyActivity activity;

    SpotifyActivityReceiver(final SpotifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {


        if (!activity.resumed) {
            // Queue intents received while the activity is not resumed.
            activity.pendingIntents.add(intent);
        } else {
            String action = intent.getAction();
            switch (action) {
                case "com.solrovia.playfi.spotify.spotify_groups_fragment":
                    activity.showGroupsFragment();
                    break;

                case "com.solrovia.playfi.spotify.spotify_group_name_fragment": {
                    // A missing extra gives null here, and the cast passes that null on.
                    final ServiceAccount group = (ServiceAccount) intent.getSerializableExtra("com.solrovia.playfi.spotify.spotify_group_rename_serializable_arg");
                    activity.showGroupNameFragment(group);
                    break;
                }

                case "com.solrovia.playfi.spotify.spotify_group_select_device_fragment": {
                    final String groupName = intent.getStringExtra("com.solrovia.playfi.spotify.spotify_group_name_string_arg");
                    // GroupNameKeyListener sends this action with a null group extra for a newly
                    // named group.
                    final ServiceAccount group = (ServiceAccount) intent.getSerializableExtra("com.solrovia.playfi.spotify.spotify_group_edit_serializable_arg");
                    activity.showSelectDeviceFragment(groupName, group);
                    break;
                }

                case "com.solrovia.playfi.spotify.spotify_pop_to_specified_tag": {
                    final String fragmentTag = intent.getStringExtra("com.solrovia.playfi.spotify.spotify_pop_tag");
                    // Popping is skipped unless the back stack holds more than one entry. Flag 0
                    // pops down to the entry tagged fragmentTag and leaves that entry showing.
                    if (activity.fragmentManager.getBackStackEntryCount() > 1) {
                        activity.fragmentManager.popBackStack(fragmentTag, 0);
                    }
                    break;
                }

                case "com.solrovia.playfi.spotify.spotify_transition_to_main_menu_and_start_update": {
                    final Bundle args = new Bundle();
                    args.putBoolean("com.solrovia.playfi.StartUpdate", true);
                    // Both update actions reset to the main menu with one boolean flag in the
                    // arguments, then finish with a message naming the action.
                    activity.resetToMainMenu(args);
                    activity.finishWithMessage("SPOTIFY_TRANSITION_TO_MAIN_MENU_AND_START_UPDATE_INTENT_ACTION");
                    break;
                }

                case "com.solrovia.playfi.spotify.spotify_transition_to_main_menu_and_start_update_available": {
                    final Bundle args = new Bundle();
                    args.putBoolean("com.solrovia.playfi.UpdateAvailable", true);
                    activity.resetToMainMenu(args);
                    activity.finishWithMessage("SPOTIFY_TRANSITION_TO_MAIN_MENU_AND_START_UPDATE_AVAILABLE_INTENT_ACTION");
                    break;
                }
                default:
                    break;
            }
        }
    }
}
