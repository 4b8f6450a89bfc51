/*
 * Deprecated player contract that joins PlayerBase3 and TrackUrlResolver. It adds a now-playing
 * update for a zone, a zone-aware track start, pause and resume, a playing check and a repeat-mode
 * query.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;

@Deprecated
public interface LegacyPlaybackController extends PlayerBase3, TrackUrlResolver {

    public void updateNowPlaying(
		final ZoneId zoneId, final String title,
		final String description, 
		final String artistName, final String trackArtPath,
		final String extra);
    
	public boolean startTrack(MediaSourceType trackID, ZoneId zoneID, boolean shouldPlay);
	
	public void pause();
	
	public void resume();
	
	public boolean isPlaying();
	
	public RepeatMode getRepeatMode();
}
