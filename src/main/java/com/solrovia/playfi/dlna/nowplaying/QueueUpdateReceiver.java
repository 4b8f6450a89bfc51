/*
 * Reloads the fragment's queue list when queue broadcasts arrive. A tracks-loaded action always
 * reloads; a tracks-removed action is handled only once the fragment has an adapter. It reloads
 * and, when metadata is attached, shows a removed-item snackbar for that item and position. If
 * that removal reports failure, it also shows an end-of-playlist toast, clears the current zone's
 * queue and broadcasts the pop action.
 */
package com.solrovia.playfi.dlna.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.dlna.ItemId;

/**
 * Listens for queue track load and removal broadcasts and reloads the list.
 *
 */
class QueueUpdateReceiver extends BroadcastReceiver {
    final DlnaNowPlayingQueueFragment fragment;

    QueueUpdateReceiver(DlnaNowPlayingQueueFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The intent must carry an action; action.equals throws on a null action.
        if(action.equals("com.solrovia.playfi.sdk.dlna.now_playing_queue_tracks_loaded")){
            fragment.loadQueue();
        } else if(action.equals("com.solrovia.playfi.sdk.dlna.now_playing_queue_tracks_removed") && fragment.hasAdapter()){
            fragment.loadQueue();
            SongMetadata metadata = (SongMetadata)intent.getSerializableExtra("com.solrovia.playfi.dlna.extras.metadata");
            boolean isSuccess = intent.getBooleanExtra("com.solrovia.playfi.dlna.extras.is_success", false);
            // A missing position defaults to 0 and a missing success flag to false, so a removal
            // broadcast with metadata but no flag takes the failure path.
            int position = intent.getIntExtra("com.solrovia.playfi.dlna.extras.position", 0);

            if (metadata != null) {
                // The metadata extra is cast to ItemId, so it must be an ItemId; any other
                // SongMetadata throws ClassCastException here.
                fragment.showRemovedSnackbar((ItemId)metadata, position);
                if (!isSuccess) {
                    Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.Reached_the_end_of_the_playlist, Toast.LENGTH_SHORT).show();

                    fragment.dlnaManager.clearPlayQueue(fragment.deviceManager.getCurrentZone());

                    //Pop the now playing queue fragment, to show main now playing fragment
                    Intent popIntent = new Intent();
                    popIntent.setAction("pop_now_playing_queue_now_playing_fragment");
                    fragment.getBroadcastManager().sendBroadcast(popIntent);
                }
            }
        }
    }
}
