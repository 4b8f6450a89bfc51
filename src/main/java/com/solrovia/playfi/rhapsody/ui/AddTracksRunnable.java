/*
 * Wraps a track array so the shared RhapsodySingleton's API can enqueue it later, on whichever
 * thread runs this Runnable.
 */
package com.solrovia.playfi.rhapsody.ui;

import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;

import java.util.Arrays;

class AddTracksRunnable implements Runnable{
    final RhapsodySingleton singleton;
    final RhapsodyTrack[] tracks;

    AddTracksRunnable(RhapsodySingleton singleton, RhapsodyTrack[] tracks) {
        this.singleton = singleton;
        this.tracks = tracks;
    }

    @Override
    public void run() {
        // Arrays.asList wraps the array without copying, so later edits to it show through.
        singleton.rhapsodyApi.enqueueTracks(Arrays.asList(this.tracks));
    }
}
