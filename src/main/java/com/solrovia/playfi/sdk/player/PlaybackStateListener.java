/*
 * Callback for playback state changes of a zone and media source, carrying a MediaErrorCode.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.ZoneId;

public interface PlaybackStateListener {
    public void onStateChanged(ZoneId zoneId, MediaSourceType mediaSource, MediaErrorCode errorCode);
    
}
