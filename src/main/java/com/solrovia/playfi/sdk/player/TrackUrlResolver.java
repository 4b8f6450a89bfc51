package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * Resolves a track identifier for a zone into its StreamingFormat.
 */
public interface TrackUrlResolver {

	public StreamingFormat resolveTrack(String id, ZoneId zone);
}
