/*
 * Broadcast receiver bound to a NowPlayingFragment that reacts to two action strings. A station
 * rename success sets the action bar title from the fragment's nowPlaying name. A rating update
 * marks thumbs down as selected and thumbs up as unselected. Any other action matches no case and
 * has no effect.
 */
package com.solrovia.playfi.pandora.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.solrovia.playfi.widget.AbstractNowPlayingFragment;

/**
 * Class: StationRenameReceiver - Receives station rename and rating update events and updates
 * the UI accordingly.
 */
class StationRenameReceiver extends BroadcastReceiver {
    final NowPlayingFragment owner;

    StationRenameReceiver(NowPlayingFragment fragment) {
        super();
        this.owner = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A switch on a null String throws NullPointerException, so every intent delivered here
        // needs an action.
        switch(intent.getAction()) {
            case "com.solrovia.playfi.pandora.rename_station_success":
                // The cast requires an attached fragment whose activity is an AppCompatActivity.
                ActionBar actionBar = ((AppCompatActivity)owner.getActivity()).getSupportActionBar();

                if(actionBar!=null) {
                    actionBar.setTitle(owner.nowPlaying.getName());
                }
                break;

            case "com.solrovia.playfi.sdk.tidal.update_rating":
                // No intent extras are read, so every rating update sets the same thumbs-down
                // state.
                owner.getControlView(AbstractNowPlayingFragment.PlaybackControl.THUMBS_DOWN).setSelected(true);
                owner.getControlView(AbstractNowPlayingFragment.PlaybackControl.THUMBS_UP).setSelected(false);
                break;
        }
    }
}
