/*
 * Callback told of a metadata change for a zone and media source, along with the PlayerEvent.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.ZoneId;

public interface PlaybackMetadataListener {
    public void onMetadataChanged(ZoneId zoneId, MediaSourceType mediaSource, PlayerEvent event);

}
