/*
 * Debounced handler for a next-track button that does nothing while the module reports a remote
 * lock. Queue entries, the last entry and any non-Spotify session clear the transition flag and
 * send next for the device group. They then refresh this row's playback controls and record a
 * "next" analytic. A Spotify session entry instead shows the module's Spotify dialog.
 */
package com.solrovia.playfi.speaker;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.views.DebouncedClickListener;

class NextTrackClickListener extends DebouncedClickListener {
    final SessionModule module;
    final boolean isQueueEntry;
    final boolean isLastEntry;
    final DeviceGroup item;
    final View view;

    NextTrackClickListener(SessionModule module, boolean queueEntry, boolean lastEntry, DeviceGroup group, View convertView) {
        this.module = module;
        this.isQueueEntry = queueEntry;
        this.isLastEntry = lastEntry;
        this.item = group;
        this.view = convertView;
    }

    @Override
    public void onDebouncedClick(View v) {
        if (module.isNotLockedRemotely()) {
            module.lastButtonClickTime = SystemClock.elapsedRealtime();
            // Example: in a Spotify session, a middle entry that is not from the queue takes the
            // dialog branch, while the same entry in any other session type skips ahead.
            if (isQueueEntry || isLastEntry || (module.remoteSession.getSessionType() != SessionType.PLAYFI_SPOTIFY_SESSION)) {
                module.transitionActive = false;
                try {
                    module.zoneController.sendNext(item);
                    module.setupPlaybackControls(view, true);
                    module.sendRemoteSessionAnalytic("next");
                } catch (DeviceGroup.GroupException e) {
                    // On failure it only logs, so the controls are not refreshed and no analytic
                    // is sent.
                    Log.w("NextTrackClickListener", "sendNext failed", e);
                }
            } else {
                module.showSpotifyDialog();
            }
        } // end not locked
    }
}
