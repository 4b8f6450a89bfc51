/*
 * Turns a drop in the playlist edit list into a reorder request. It copies the fragment's rows
 * into a new list, moves the dropped row, and collects every track id in the new order. It then
 * starts the fragment's ReorderTracksTask with the old and new positions and marks the playlist's
 * contents in the session manager.
 */
package com.solrovia.playfi.tidal.ui.playlistcontents;

import com.mobeta.android.dslv.DragSortListView;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.tidal.ui.TidalUiManager;
import com.solrovia.playfi.widget.ListItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link DragSortListView.h_2} implementation for track reorder events.
 */
class TrackReorderListener implements DragSortListView.DropListener {
    final PlaylistTrackEditFragment fragment;

    TrackReorderListener(PlaylistTrackEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void drop(int from, int to) {
        List<ListItem2> newItemList = new ArrayList<>();
        for (int i = 0; i < fragment.getItemCount(); ++i) {
            newItemList.add(fragment.getItem2(i));
        }
        ListItem2 beingDragged = newItemList.get(from);
        // Only a dragged Track row is moved, and every row is then cast to Track, so the list must
        // hold tracks only.
        if (beingDragged.getData() instanceof com.solrovia.playfi.sdk.tidal.Track) {
            newItemList.remove(from);
            // For example, rows A, B, C, D with from 0 and to 2 become B, C, A, D, because the
            // removal shifts the later rows down by one.
            newItemList.add(to, beingDragged);
            String[] newOrderIDs = new String[fragment.getItemCount()];

            for (int i = 0; i < newItemList.size(); ++i) {
                com.solrovia.playfi.sdk.tidal.Track currentTrack = (com.solrovia.playfi.sdk.tidal.Track) newItemList.get(i).getData();
                newOrderIDs[i] = "" + currentTrack.getId();
            }

            fragment.showLoadingIndicator();
            TrackResultSet resultSet = fragment.getResultSet();
            if (resultSet != null) {
                fragment.new ReorderTracksTask(resultSet, fragment.playlistUuid,
                        String.valueOf(from),
                        String.valueOf(to),
                        newOrderIDs).execute();
                TidalUiManager.getInstance().getSessionManager().add("PlaylistContentsFragment", fragment.playlistUuid);
            }
        }

    }
}
