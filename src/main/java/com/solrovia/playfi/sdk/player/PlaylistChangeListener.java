/*
 * Handles controller session events for PlayerSingleton, reading its shared flags and active UDN.
 * When sessions are added, the session matching the active UDN is either updated or applied to
 * playback, or playback is tried when no UDN is active. Removal of the active session calls
 * resumeIfNeeded. Updated and changed events always try to start playback, and errors are ignored.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.PlayFiSessionListener;

import java.util.List;

/**
 * Listens for session changes reported by the controller.
 */

class PlaylistChangeListener implements PlayFiSessionListener {
    final PlayerSingleton player;

    PlaylistChangeListener(PlayerSingleton player) {
        this.player = player;
    }

    @Override
    public void onSessionsAdded(List<PlayFiSession> sessions, String udn) {
        // Nothing happens unless playback is active and isSessionChanged is false. Only the first
        // session whose UDN matches is handled, and then the method returns.
        if (this.player.isPlaybackActive && !this.player.isSessionChanged) {
            String activeUdn = this.player.getActiveUdn();
            if (activeUdn != null) {
                for (PlayFiSession session : sessions) {
                    if (activeUdn.equals(session.getUdn())) {
                        if (session.isControllable()) {
                            this.player.updateSession(session);
                        } else {
                            PlayerSingleton.applyPlaybackUpdate(this.player, session);
                        }
                        return;
                    }
                }
            } else {
                PlayerSingleton.tryStartPlayback(this.player, sessions);
            }
        }
    }

    @Override
    public void onSessionsRemoved(List<PlayFiSession> sessions, String udn) {
        // This path also needs a current track. A null activeUdn, or no matching UDN in the
        // removed list, leaves the player untouched.
        if (this.player.isPlaybackActive && this.player.currentTrack != null) {
            String activeUdn = this.player.getActiveUdn();
            if (activeUdn != null) {
                for (PlayFiSession session : sessions) {
                    if (activeUdn.equals(session.getUdn())) {
                        this.player.resumeIfNeeded();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onError(String s) {

    }

    @Override
    public void onSessionsUpdated2(List<PlayFiSession> sessions, String udn) {
        // Unlike the add and remove paths, this one checks no player flags before acting.
        PlayerSingleton.tryStartPlayback(this.player, sessions);
    }

    @Override
    public void onSessionsChanged(List<PlayFiSession> sessions, String udn) {
        PlayerSingleton.tryStartPlayback(this.player, sessions);
    }
}
