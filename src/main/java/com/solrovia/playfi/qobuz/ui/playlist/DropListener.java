/*
 * Reorders a playlist's tracks when the drag-sort list reports a drop, writing the new order back
 * into the edit fragment's track data set. It then rebuilds the visible rows from that data and
 * marks the playlist as altered.
 */
package com.solrovia.playfi.qobuz.ui.playlist;

import com.mobeta.android.dslv.DragSortListView;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.qobuz.models.Track;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Drag and drop listener to move the items in the list and reflect those changes in UI.
 */
class DropListener  implements DragSortListView.DropListener {

    final PlaylistContentsEditFragment fragment;

    DropListener(PlaylistContentsEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void drop(int from, int to) {
        Logger.debug(fragment.getLogTag(), "onDrop - from: "+from+", to: "+to);
        // A drop is applied only when both indices are inside the current track array; anything
        // else is ignored.
        if (from >= 0 && from < fragment.getTrackDataSet().getItems().length &&
                to >= 0 && to < fragment.getTrackDataSet().getItems().length) {
            Track[] items = fragment.getTrackDataSet().getItems();

            ArrayList<Track> trackList = new ArrayList<>();
            Collections.addAll(trackList, items);
            // Removing and then inserting shifts the other tracks, e.g. [A,B,C,D] with from 0 and
            // to 2 gives [B,C,D] and then [B,C,A,D].
            trackList.add(to, trackList.remove(from));
            fragment.getTrackDataSet().setItems(trackList.toArray(new Track[trackList.size()]));
            // The total is reset to the array length, keeping the data set consistent with its
            // items.
            fragment.getTrackDataSet().setTotal(trackList.size());
            trackList.clear();

            // Reflect the change.
            fragment.setItems(fragment.buildItems(fragment.getTrackDataSet()));
            fragment.isAltered = true;
        }
    }
}
