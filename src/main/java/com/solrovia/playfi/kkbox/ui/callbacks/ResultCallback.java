package com.solrovia.playfi.kkbox.ui.callbacks;

import com.solrovia.playfi.sdk.kkbox.PlayfiAppCredentials;
import com.solrovia.playfi.sdk.player.FileCheckError;

/**
 * Reports a file check result per playback type, so one check can answer several types.
 */
public interface ResultCallback
{
	/**
	 * Delivers a {@link FileCheckError} for the given playback type.
	 * @param playbackType the playback type the result belongs to.
	 * @param errorCode the result for that playback type.
	 */
	void onResult(PlayfiAppCredentials.PlaybackType playbackType, FileCheckError errorCode);
}
