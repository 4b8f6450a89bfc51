/*
 * A callback that reports a playback change with the old zone, the new source type and an error
 * code.
 */
package com.solrovia.playfi.sdk.dlna;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaErrorCode;
import com.solrovia.playfi.sdk.player.MediaSourceType;

public interface PlaybackChangeListener {

    public void onPlaybackChanged(ZoneId oldzone, MediaSourceType newsourtype, MediaErrorCode error);

}
