/*
 * Deprecated PlayerBase3 extension that adds a shuffle toggle, playback from a queue for a device
 * group and zone, per-zone track start and removal, and a check for a next track.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.ZoneId;

@Deprecated
public interface LegacyPlayerFull extends PlayerBase3 {

    public void setShuffle(boolean shuffle);

    public boolean playFromQueue(DeviceGroup ZoneId, ZoneId zone);

    public boolean startTrack(MediaSourceType trackID, ZoneId zone, boolean shouldPlay);

    public boolean removeTrack(ZoneId zone);

    public boolean hasNext();

}
