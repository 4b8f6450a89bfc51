/*
 * Undoes one track removal when its snackbar action is clicked, putting the track back at its
 * former index in the edit fragment's data set. It also takes the track off the fragment's removed
 * list and rebuilds the visible rows; the base class debounces rapid repeat clicks.
 */
package com.solrovia.playfi.qobuz.ui.playlist;

import android.view.View;

import com.solrovia.playfi.sdk.qobuz.models.Track;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Listener to detect if the user wants to undo the last track removal.
 */
class UndoRemoveListener extends butterknife.internal.DebouncingOnClickListener {

    final PlaylistContentsEditFragment fragment;
    final int position;
    final Track track;

    UndoRemoveListener(PlaylistContentsEditFragment fragment, int position, Track track) {
        this.fragment = fragment;
        this.position = position;
        this.track = track;
    }

    @Override
    public void doClick(View v) {
        ArrayList<Track> trackList = new ArrayList<>();
        Collections.addAll(trackList, fragment.getTrackDataSet().getItems());
        // The saved index must not exceed the current track count, or the insert throws
        // IndexOutOfBoundsException; e.g. after removing index 1 from [A,B,C], undo puts B back to
        // give [A,B,C].
        trackList.add(position, this.track);
        // Matching uses Track.equals and removes one entry, so the track is no longer treated as
        // removed.
        if (fragment.removedTracks != null && fragment.removedTracks.contains(this.track)) {
            fragment.removedTracks.remove(this.track);
        }
        fragment.getTrackDataSet().setItems(trackList.toArray(new Track[trackList.size()]));
        fragment.getTrackDataSet().setTotal(trackList.size());
        trackList.clear();
        fragment.setItems(fragment.buildItems(fragment.getTrackDataSet()));

    }
}
