/*
 * Reacts to two broadcast actions on behalf of the now-playing fragment it holds: a request to
 * start a favorite update, and a report that an update succeeded. The request hands the fragment's
 * current podcast or station, picked by the fragment's content type, to its favorite controller.
 * The success report shows a confirmation toast built from the broadcast extras and rebuilds the
 * options menu so the favorite item shows the new state.
 */
package com.solrovia.playfi.vtuner.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

class FavoriteChangeReceiver extends BroadcastReceiver {

    private final VtunerNowPlayingFragment host;

    FavoriteChangeReceiver(VtunerNowPlayingFragment host) {
        this.host = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions other than the two below fall out of the switch with no effect.
        switch (intent.getAction()) {
            case "com.solrovia.playfi.vtuner.launch_remove_favorite_task":
                // The content type is read again for the radio check; any type other than podcast
                // or radio starts no update.
                if (VtunerNowPlayingFragment.ContentType2.PODCAST == host.updateFileFormatInfo()){
                    host.favoriteController.startFavoriteUpdate(host.favoriteMenuItem, host.vtunerManager.getCurrentPodcast(), host.getThemedContext());
                } else if (VtunerNowPlayingFragment.ContentType2.RADIO == host.updateFileFormatInfo()){
                    host.favoriteController.startFavoriteUpdate(host.favoriteMenuItem, host.vtunerManager.getCurrentStation(), host.getThemedContext());
                }
                break;
            case "com.solrovia.playfi.vtuner.favorite_task_success":
                // A null activity means the fragment is detached, so both the toast and the menu
                // refresh are skipped.
                if (null != host.getActivity()) {
                    boolean isRemoved =
                            intent.getBooleanExtra("com.solrovia.playfi.vtuner.extras.is_removed_from_favorite", false);
                    String itemName = intent.getStringExtra("com.solrovia.playfi.vtuner.extras.name");
                    String confirmMessage =
                            isRemoved ? host.removedFromFavoriteMessage : host.addedToFavoriteMessage;
                    // Both messages are format patterns that take the item name as their argument;
                    // a missing name extra is formatted as "null".
                    confirmMessage = String.format(confirmMessage, itemName);

                    Toast.makeText(host.getThemedContext(), confirmMessage, Toast.LENGTH_SHORT)
                            .show();
                    // Invalidating makes the activity rebuild its options menu, so the favorite
                    // item is redrawn for the new state.
                    host.getActivity().invalidateOptionsMenu();
                }
                break;
        }
    }
}
