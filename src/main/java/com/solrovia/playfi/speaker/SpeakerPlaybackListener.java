/*
 * Watches playback metadata for its owning ZoneModule, reading the module's panel state from the
 * registry on each event. It reacts only to PLAY_STARTED in that module's zone while the panel is
 * in one of three connect or source-selection states. It then refreshes the source, reports that
 * playback started, and switches to connected control mode.
 */
package com.solrovia.playfi.speaker;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlaybackMetadataListener;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.MediaSourceType;

class SpeakerPlaybackListener implements PlaybackMetadataListener {
    final ZoneModule owner;

    SpeakerPlaybackListener(ZoneModule owner) {
        this.owner = owner;
    }

    @Override
    public void onMetadataChanged(ZoneId zoneId, MediaSourceType sourceType, PlayerEvent playerEvent) {
        final SpeakerPanelState speakerPanelState = owner.moduleRegistry.getModuleState(owner.getModuleName());

        // Any other zone, event or panel state is ignored. Zone identity is compared with ==.
        if(zoneId == owner.getZoneEnum() &&
                playerEvent == PlayerEvent.PLAY_STARTED && (
                speakerPanelState == SpeakerPanelState.CONNECTED_SELECT_MUSIC_WITH_NO_SOURCE ||
                speakerPanelState == SpeakerPanelState.CONNECTED_OR_CONNECTING_SWITCH_DEVICE ||
                speakerPanelState == SpeakerPanelState.PRESET_PLAYBACK_INITIALIZATION_IN_PROGRESS)) {
            Logger.debug(owner.getModuleName(), "onSystemStateChanged - mPlaybackStartedCallback - PLAY_STARTED - ");
            owner.updatePlayFiSource();
            owner.onPlaybackStarted();
            owner.setConnectedControlMode2();
        }
    }
}
