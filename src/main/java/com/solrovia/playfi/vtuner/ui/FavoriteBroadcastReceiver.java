/*
 * Handles local broadcasts for VTunerCommonListFragment through that fragment's package-visible
 * state. It toasts a finished favorite add or remove and then refreshes. It starts a favorite
 * update when a removal is confirmed, and it rebuilds a podcast's list when a track ends. It is
 * registered in createContentView and unregistered in onDestroyView.
 */
package com.solrovia.playfi.vtuner.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solrovia.playfi.sdk.vtuner.Podcast2;

import java.io.Serializable;

class FavoriteBroadcastReceiver extends BroadcastReceiver {

    final VTunerCommonListFragment fragment;

    FavoriteBroadcastReceiver(VTunerCommonListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case "com.solrovia.playfi.vtuner.favorite_task_success":
                boolean isRemoveTask = intent.getBooleanExtra("com.solrovia.playfi.vtuner.extras.is_removed_from_favorite", false);
                String name = intent.getStringExtra("com.solrovia.playfi.vtuner.extras.name");
                // Picks the removed or added pattern loaded in onAttach and fills in the item name
                // with String.format.
                String message = String.format(isRemoveTask ? fragment.removedFromFavoriteText : fragment.addedToFavoriteText, name);
                Toast.makeText(fragment.getThemedContext(), message, Toast.LENGTH_SHORT).show();
                // In favorites mode the list may have lost an entry, so the fragment re-checks and
                // reloads. Elsewhere only the options menu is rebuilt, so the favorite icon
                // follows the new state.
                if (fragment.isFavorite) {
                    fragment.performFavoriteAction();
                } else if (fragment.getActivity() != null) {
                    fragment.getActivity().supportInvalidateOptionsMenu();
                }
                break;
            case "com.solrovia.playfi.vtuner.launch_remove_favorite_task":
                Serializable item = intent.getSerializableExtra("com.solrovia.playfi.vtuner.extras.general_object");
                // The item is the general-object extra put in by showRemoveFavoriteDialog, and the
                // menu item is the one captured in onPrepareOptionsMenu.
                fragment.uiHelper.startFavoriteUpdate(fragment.getFavoriteMenuItem(), item, fragment.getThemedContext());
                break;
            case "com.solrovia.playfi.sdk.vtuner_reload_podcast_list_on_end_of_track":
                // If the general object is a podcast, rebuild its list when a track ends.
                if (fragment.generalObject instanceof Podcast2) {
                    // Rebuilds the displayed items from the current result set without fetching
                    // again.
                    fragment.setItems(fragment.buildItems(fragment.getResultSet()));
                }
                break;
        }
    }
}
