/*
 * Debounced handler for the previous button. When the module is not locked remotely it records the
 * click time. It then shows the Spotify dialog for a Spotify session that is neither album nor
 * playlist; otherwise it sends previous to the speaker, rebuilds the controls and logs an
 * analytic.
 */
package com.solrovia.playfi.speaker;

import android.os.SystemClock;
import android.view.View;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.views.DebouncedClickListener;

class SessionPreviousClickListener extends DebouncedClickListener {

    final SessionModule module;
    final boolean isAlbum;
    final boolean isPlaylist;
    final DeviceGroup speaker;
    final View anchorView;

    SessionPreviousClickListener(SessionModule module, boolean isAlbum, boolean isPlaylist,
                                 DeviceGroup speaker, View anchorView) {
        this.module = module;
        this.isAlbum = isAlbum;
        this.isPlaylist = isPlaylist;
        this.speaker = speaker;
        this.anchorView = anchorView;
    }

    @Override
    public void onDebouncedClick(View view) {

        if (!this.module.isNotLockedRemotely()) {
            return;
        }

        // The time is recorded before either branch, so the Spotify dialog path also updates
        // lastButtonClickTime.
        this.module.lastButtonClickTime = SystemClock.elapsedRealtime();

        if (!this.isAlbum && !this.isPlaylist &&
                (this.module.remoteSession.getSessionType() == SessionType.PLAYFI_SPOTIFY_SESSION)) {
            this.module.showSpotifyDialog();
        } else {
            // transitionActive is cleared before the command is sent and the controls are rebuilt
            // around anchorView.
            this.module.transitionActive = false;
            this.module.zoneController.sendPrevious(this.speaker);
            this.module.setupPlaybackControls(this.anchorView, true);
            this.module.sendRemoteSessionAnalytic("previous");
        }
    }
}
