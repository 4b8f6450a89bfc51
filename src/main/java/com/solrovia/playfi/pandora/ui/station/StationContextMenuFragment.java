/*
 * Handles the per-row popup menu of a station list. When a menu opens, it disables delete, rename
 * and add-variety for stations whose flags forbid them. When an item is chosen, it turns the
 * action into a local broadcast that carries the station or its token, for other code to act on.
 * The playback singletons are fetched in onAttach, and the delete path reads the current queue
 * from PlaybackManager. Rows whose data is not a Station2 are ignored by both handlers.
 */
package com.solrovia.playfi.pandora.ui.station;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.pandora2.PlaybackManager;
import com.solrovia.playfi.pandora2.Station2;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;

public abstract class StationContextMenuFragment extends ItemListFragment {
    /**
     * Fetched in onAttach; the delete branch reads its queue, so menu selection must not happen
     * before attach.
     */
    private PlaybackManager userState;
    private PlayerManager playerManager;
    private AppSession sessionManager;

    /**
     * Overridden to return true by the saved-stations list, which makes the delete branch also
     * look at the row count.
     */
    protected boolean isSavedStations() {
        return false;
    }

    @Override
    protected void onMenuDismissed(PopupMenu menu, ListItem2 listItem, int pos) {

    }

    @Override
    protected boolean onMenuItemSelected(PopupMenu menu, MenuItem menuItem, ListItem2 listItem, int pos) {
        int itemId = menuItem.getItemId();
        // Stays true for the three known ids even when the row holds no Station2, so the menu
        // treats the selection as handled; any other id returns false.
        boolean status = true;

        if (itemId == R.id.delete) {
            if (listItem.getData() instanceof Station2) {
                Station2 station = (Station2) listItem.getData();
                String stationName = station.getName();
                Intent intent = new Intent();
                intent.putExtra("com.solrovia.playfi.pandora.extra.station_name", stationName);
                intent.putExtra("com.solrovia.playfi.pandora.extra.station", station);
                // Leave the now playing screen when the deleted station may be the one playing
                if ((userState.getQueue() != null && userState.getQueue().getToken() != null && userState.getQueue().getToken().equals(station.getToken())) ||
                        (isSavedStations() && getItemCount() == 2)) {
                    // Set when the queue token equals this station's token, or in the saved list
                    // whenever exactly two rows remain, whichever of them is deleted.
                    intent.putExtra("com.solrovia.playfi.pandora.pop_now_playing", true);
                }
                intent.setAction("com.solrovia.playfi.pandora.delete_station_dialog_fragment");
                getBroadcastManager().sendBroadcast(intent);
            }
        } else if (itemId == R.id.rename) {
            if (listItem.getData() instanceof Station2) {
                Station2 station = (Station2) listItem.getData();
                Intent intent = new Intent();
                intent.putExtra("com.solrovia.playfi.pandora.extra.station", station);
                intent.setAction("com.solrovia.playfi.pandora.rename_station_dialog_fragment");
                getBroadcastManager().sendBroadcast(intent);
            }
        } else if (itemId == R.id.addVariety) {
            if (listItem.getData() instanceof Station2) {
                // Reuses the create-station screen, marked with the add-variety flag and passing
                // only the source station's token rather than the whole station.
                Intent intent = new Intent("com.solrovia.playfi.pandora.create_station_fragment");
                intent.putExtra("com.solrovia.playfi.pandora.extra.add_variety", true);
                intent.putExtra("com.solrovia.playfi.pandora.extra.station_token", ((Station2) listItem.getData()).getToken());
                getBroadcastManager().sendBroadcast(intent);
            }
        } else {
            status = false;
        }

        return status;
    }

    @Override
    protected void onMenuOpened(PopupMenu menu, ListItem2 listItem, int pos) {
        // Items are disabled, not hidden; the null checks let the same logic run against a menu
        // resource that lacks one of these ids.
        if (listItem.getData() instanceof Station2) {
            Station2 station = (Station2) listItem.getData();
            if (!station.canAddVariety()) {
                MenuItem temp = menu.getMenu().findItem(R.id.addVariety);
                if (temp != null) {
                    temp.setEnabled(false);
                }
            }
            if (!station.canDelete()) {
                MenuItem temp = menu.getMenu().findItem(R.id.delete);
                if (temp != null) {
                    temp.setEnabled(false);
                }
            }
            if (!station.canRename()) {
                MenuItem temp = menu.getMenu().findItem(R.id.rename);
                if (temp != null) {
                    temp.setEnabled(false);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Singletons are looked up once per attach and kept for the fragment's lifetime.
        userState = PlaybackManager.getInstance();
        playerManager = PlayerManager.getInstance();
        sessionManager = AppSession.getInstance();
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Pandora);
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        // Returning true together with the title above makes the list show the Pandora title.
        return true;
    }
}
