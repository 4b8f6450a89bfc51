/*
 * Handles a swipe or remove on a queue row. Indices outside the fragment's item list are ignored.
 * Removing the current track while the zone is not playing only shows a wait toast. Otherwise the
 * track is removed from the library, the list is refreshed, and the result decides what feedback
 * to show.
 */
package com.solrovia.playfi.mediabrowser.ui.nowplaying;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortListView;
import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.SongMetadata;

import java.util.ArrayList;

class QueueRemoveListener implements DragSortListView.RemoveListener {

    final NowPlayingQueueFragment fragment;

    QueueRemoveListener(NowPlayingQueueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void remove(int which) {
        Logger.debug(fragment.logTag, "onRemove - which: " + which);

        ArrayList<SongMetadata>items = fragment.getItems();

        if(which >= 0 && which < items.size()) {
            SongMetadata tmpSong = items.get(which);
            boolean currentlyPlayingTrack = fragment.isCurrentSongAt(tmpSong.getSongURI(), which);
            boolean weAreReadyToSkipTracks = fragment.player.isPlaying(fragment.appConfig.getCurrentZone());
            Logger.debug(fragment.logTag, "onRemove - which: " + which + ", currentlyPlayingTrack: " + currentlyPlayingTrack + ", weAreReadyToSkipTracks: " + weAreReadyToSkipTracks);

            final Activity activity = fragment.getActivity();
            // The current track is kept while the player is not playing. The list is still
            // refreshed and the user is asked to wait.
            if (currentlyPlayingTrack && !weAreReadyToSkipTracks) {
                Toast.makeText(activity.getApplicationContext(), R.string.Please_Wait_Changing_Tracks, Toast.LENGTH_SHORT).show();
                fragment.refreshQueue();
            } else {
                // removeTrack returns a pair: first is the next song and second is whether the
                // track change succeeded.
                androidx.core.util.Pair status = fragment.libraryManager.removeTrack(which, fragment.appConfig.getCurrentZone());
                fragment.refreshQueue();

                SongMetadata nextSong = (SongMetadata) status.first;
                boolean successfulChange = (Boolean) status.second;
                // A null next song means no snackbar, toast or broadcast.
                if(nextSong != null) {
                    fragment.showRemovedSnackbar(nextSong, which);
                    // A failed change shows an end-of-playlist toast and broadcasts a request to
                    // close the now-playing screen.
                    if(!successfulChange) {
                        Toast.makeText(activity.getApplicationContext(), R.string.Reached_the_end_of_the_playlist, Toast.LENGTH_SHORT).show();
                        final Intent popNowPlayingIntent = new Intent();
                        popNowPlayingIntent.setAction("com.solrovia.playfi.mediabrowser.pop_now_playing");
                        fragment.getBroadcastManager().sendBroadcast(popNowPlayingIntent);
                    }
                }
            }
        }
    }
}
