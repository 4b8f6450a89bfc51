/*
 * Runs one play request against the shared IHeartRadioPlaybackManager for a zone. Type "M" plays
 * the numeric track id through the owner unless the owner's current track already has that id;
 * types "T" and "O" use the ids only for validation and instead send the owner's current live
 * station, with its scaled logo, to the zone through PlayerManager.
 */
package com.solrovia.playfi.sdk.iheartradio;

import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.PlayerManager;
import org.apache.commons.lang3.StringUtils;

class PlayStationTask implements Runnable {
	
	final IHeartRadioPlaybackManager owner;
	final String stationId;
	final String trackId;
	final String typeCode;
	final String sessionToken;
	final ZoneId listener;
	
	PlayStationTask(IHeartRadioPlaybackManager owner, String stationId, String trackId, String typeCode, String sessionToken, ZoneId listener) {
		this.owner = owner;
		this.stationId = stationId;
		this.trackId = trackId;
		this.typeCode = typeCode;
		this.sessionToken = sessionToken;
		this.listener = listener;
	}
	
	public void run() {
		// Both ids must be non-blank even for live types; otherwise the task does nothing.
		if (!StringUtils.isNotBlank(stationId) || !StringUtils.isNotBlank(trackId)) {
			return;
		}

		// The result is unused, but parsing still throws NumberFormatException for a non-numeric
		// station id before any playback call.
		Integer.valueOf(stationId);
		int intTrackId = Integer.valueOf(trackId);

		// Example: type "M" with track 42 gives true and track 0 gives false; every other type
		// gives false.
		boolean lastStation = typeCode.contentEquals("M") ? intTrackId != 0 : false;

		try
		{
			// On-demand track: play it unless it is already the current track.
			if (typeCode.contentEquals("M"))
			{
				if (owner.getCurrentTrack() != null)
				{
					if (owner.getCurrentTrack().getTrackId() != intTrackId)
					{
						owner.playTrack(intTrackId, sessionToken, true, lastStation, listener);
					}
				} else
				{
					owner.playTrack(intTrackId, sessionToken, true, lastStation, listener);
				}
			}

			// Live radio station
			else if (typeCode.contentEquals("T") || typeCode.contentEquals("O"))
			{
				// The live branch reads station data from the owner, not from stationId.
				String clickedStationLogoUrl = ImageUtils.getScaledImageUrl(String.valueOf(owner.getCurrentLiveStation().getId()), ImageUtils.ImageType.TYPE_LIVE_STATION, ImageUtils.ImageSize.SIZE_MEDIUM);
				// Clear the now-playing item
				owner.setNowPlaying(null);
				String currentStationName = owner.getCurrentLiveStation().getName();
				String currentStationId = "" + owner.getCurrentLiveStation().getId();
                SongMetadata playerState = new SongMetadata(owner.getCurrentLiveStation().getNowPlayingUrl(), currentStationName, currentStationId, "username", currentStationName, owner.getCurrentLiveStation().getDescription(),"" ,clickedStationLogoUrl);
                PlayerManager.getInstance().dispatchZoneCommand(listener, 9932694, new Object[]{playerState, owner.activePlayerType});
			}
		} catch (IHeartRadioException e)
		{
			e.printStackTrace();
		}
	}
}
