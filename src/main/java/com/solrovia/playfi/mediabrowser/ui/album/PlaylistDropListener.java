/*
 * Handles a finished drag in the playlist editor. After the permission check it logs the moved
 * song, asks the library manager to move the song in the owner's playlist from index from to index
 * to, and then reloads the owner's list.
 */
package com.solrovia.playfi.mediabrowser.ui.album;

import com.mobeta.android.dslv.DragSortListView;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.SongMetadata;

import java.util.ArrayList;

class PlaylistDropListener implements DragSortListView.DropListener {
    final PlaylistEditFragment owner;

    PlaylistDropListener(PlaylistEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public void drop(int from, int to) {
        if (!owner.getPermissionHelper().checkPermission(com.philips.playfi.R.string.Runtime_Permission_Local_Media_Requirement)) {
            return;
        }
        ArrayList<SongMetadata> files = owner.getItems();
        String songName = files.get(from).getSongName();
        Logger.info(owner.logTag, "PlaylistEditFragment - drop - " + songName + " - from: " + from + " - play_order: "
                + files.get(from).getPlayOrder() + ", to: " + to + " - play_order: " + files.get(to).getPlayOrder());
        // The move result is only logged; the list is reloaded either way.
        boolean success = owner.libraryManager.moveSong(owner.playlist, from, to);
        Logger.warn("temp3", "Did reorder succeed? " + success);

        // reload list
        owner.reloadPlaylist();
    }
}
