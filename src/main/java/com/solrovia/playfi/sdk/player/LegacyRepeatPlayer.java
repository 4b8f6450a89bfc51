/*
 * Deprecated PlayerBase3 extension with a zone-aware track start, pause, resume, a playing check
 * and the current repeat mode.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;

@Deprecated
public interface LegacyRepeatPlayer extends PlayerBase3 {

	public boolean startTrack(MediaSourceType trackID, ZoneId zoneID, boolean shouldPlay);
	
	public void pause();
	
	public void resume();
	
	public boolean isPlaying();
	
	public RepeatMode getRepeatMode();
}
