/*
 * Keeps two maps on the shared AppSession in step when a zone's media source changes: zoneServices
 * maps each zone to its music service, and serviceZones maps each service back to a zone. The
 * callback converts both source types to services and logs them. It then moves the zone to the new
 * service, except when the new source is NO_MUSIC_SOURCE while the player still holds metadata for
 * the zone.
 */
package com.solrovia.playfi;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.TrackCallback;

class AudioSourceChangeListener implements TrackCallback {
    final AppSession appManager;

    AudioSourceChangeListener(AppSession appManager) {
        this.appManager = appManager;
    }

    @Override
    public void onTrackChanged(ZoneId zoneId, MediaSourceType previousMediaSourceType, MediaSourceType currentMediaSourceType) {
        AppSession.MusicService previousService = AppSession.getServiceForContent(previousMediaSourceType);
        AppSession.MusicService currentService = AppSession.getServiceForContent(currentMediaSourceType);
        Logger.debug("com.solrovia.playfi", "PlayingService - onAudioContentSourceChanged - zone: " + zoneId + ", previousSource: " +
                previousMediaSourceType + ", previousService: " + previousService + ", currentSource: " + currentMediaSourceType + ", currentService: " + currentService);

        // Keep the current mapping when the source dropped to no music while the zone still has metadata
        if (currentMediaSourceType != MediaSourceType.NO_MUSIC_SOURCE || PlayerManager.getInstance().getMetadata(zoneId) == null) {
            // The old service is unlinked from the reverse map only if it still points at this
            // zone, so another zone that has since taken the same service keeps its entry.
            AppSession.MusicService oldService = appManager.zoneServices.remove(zoneId);
            if (zoneId.equals(appManager.serviceZones.get(oldService))) {
                appManager.serviceZones.remove(oldService);
            }
            appManager.serviceZones.put(currentService, zoneId);
            appManager.zoneServices.put(zoneId, currentService);
        }
    }
}
