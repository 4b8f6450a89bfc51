/*
 * Removes a swiped track from the edit fragment's track data set and keeps it in the fragment's
 * removed list. It rebuilds the visible rows, offers a snackbar with the track and its former
 * index for undo, and marks the playlist as altered.
 */
package com.solrovia.playfi.qobuz.ui.playlist;

import com.mobeta.android.dslv.DragSortListView;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.qobuz.models.Track;

import java.util.ArrayList;

/**
 * Remove listener to remove the items from the list. The removed tracks are also kept so that they can be restored.
 */
class RemoveListener implements DragSortListView.RemoveListener {

    final PlaylistContentsEditFragment fragment;

    RemoveListener(PlaylistContentsEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void remove(int which) {
        Logger.debug(fragment.getLogTag(), "onRemove - which: "+which);
        // Out-of-range indices are ignored, leaving the data and the removed list unchanged.
        if (which >= 0 && which < fragment.getTrackDataSet().getItems().length) {
            Track[] items = fragment.getTrackDataSet().getItems();
            ArrayList<Track> trackList = new ArrayList<>();

            // The removed list is created on first use and grows with each removal until the
            // fragment resets it.
            if (fragment.removedTracks == null) fragment.removedTracks = new ArrayList<>();

            Track removedTrack = items[which];

            // Copies every track except the one at which, e.g. removing index 1 from [A,B,C] gives
            // [A,C] and records B as removed.
            for (int position = 0; position < items.length; position++) {
                if (position != which) {
                    trackList.add(items[position]);
                } else {
                    fragment.removedTracks.add(items[position]);
                }
            }

            fragment.getTrackDataSet().setItems(trackList.toArray(new Track[trackList.size()]));
            fragment.getTrackDataSet().setTotal(trackList.size());
            trackList.clear();

            fragment.dropListener.drop(0, 0);

            // Reflect the change.
            fragment.setItems(fragment.buildItems(fragment.getTrackDataSet()));

            // A null slot is still dropped from the list, but no undo snackbar is offered for it.
            if (removedTrack != null) {
                fragment.showRemovedSnackbar(removedTrack, which);
            }
            fragment.isAltered = true;
        }
    }

}
