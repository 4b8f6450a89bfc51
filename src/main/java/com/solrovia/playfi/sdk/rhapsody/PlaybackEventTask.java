/*
 * Builds or completes the manager's shared playStatus report and passes it to
 * manager.syncDownload. A start makes a new report from the current track, playback and user
 * details, which are fetched and cached if absent; a stop only sets the duration on the report
 * from the last start.
 */
package com.solrovia.playfi.sdk.rhapsody;

import com.solrovia.playfi.sdk.player.MediaSourceType;

import java.util.Locale;

/**
 * A task that builds the play report for the start or stop of playback and sends it.
 */
class PlaybackEventTask implements Runnable {

	final RhapsodySingleton2 manager;
	final RhapsodyConstants.PlayEvent event;
	final MediaSourceType source;

	PlaybackEventTask(RhapsodySingleton2 manager, RhapsodyConstants.PlayEvent event, MediaSourceType source) {
		this.manager = manager;
		this.event = event;
		this.source = source;
	}

	@Override
	public void run() {
		RhapsodyTrack track = manager.currentTrack;
		// Start and stop both need a current track and playback.
		if (track == null || manager.currentPlayback == null) {
			return;
		}
		
		if (event == RhapsodyConstants.PlayEvent.PLAY_START) {
			if (manager.userDetails == null) {
				try {
					manager.userDetails = manager.getUserDetails();
				} catch (RhapsodyException e) {
					e.printStackTrace();
				}
			}

			RhapsodyUserDetials userDetails = manager.userDetails;
			if (userDetails != null) {
				manager.playStatus = new RhapsodyReport();
				manager.playStatus.setDate(manager.getNtpTimestamp());
				manager.playStatus.setUserId(userDetails.getId());
				manager.playStatus.setTrackId(track.getId());
				manager.playStatus.setTierCode(userDetails.getTierCode());
				manager.playStatus.setBitrate(manager.currentPlayback.getBitrate());
				manager.playStatus.setFormat(manager.currentPlayback.getFormat());
				if (manager.currentStation != null && source == MediaSourceType.RHAPSODY_RADIO) {
					String sourceId = manager.currentStation.getId();
					
					String stationId = sourceId.toLowerCase(Locale.ENGLISH);
					// For radio with a current station, a station id starting with art. in any
					// case reports the track's album id instead.
					if (stationId.startsWith("art.")) {
						sourceId = track.getAlbum().getId();
					}
					
					manager.playStatus.setSourceId(sourceId);
				} else {
					String sourceId = track.getSource();					
					String trackSource = track.getSource();
					
					// A null or g.-prefixed track source falls back to the album id; null is
					// tested first so toLowerCase never sees it.
					if (sourceId == null || trackSource.toLowerCase(Locale.ENGLISH).startsWith("g.")) {
						sourceId = track.getAlbum().getId();
					}
					
					manager.playStatus.setSourceId(sourceId);
				}
			}
		} else {
			if (manager.playStatus != null) {
				// Duration is playbackPosition when positive, otherwise savedPosition: 0 and 42
				// give 42.
				manager.playStatus.setDuration(manager.playbackPosition > 0 ? manager.playbackPosition : manager.savedPosition);
			}

		}
		if (manager.playStatus != null) {
			manager.playStatus.setReportingType(event);
			manager.syncDownload(manager.playStatus);
		}
	}
}
