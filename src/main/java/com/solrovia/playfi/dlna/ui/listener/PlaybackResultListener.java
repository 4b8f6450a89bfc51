package com.solrovia.playfi.dlna.ui.listener;

import com.solrovia.playfi.sdk.player.FileCheckError;

/**
 * Told by PlayItemsTask how a playback start ended, with the container the first item was played
 * from (null when there was no first item).
 */
public interface PlaybackResultListener {

    void onPlaybackEnded(FileCheckError lastError, String containerName, String containerPath, String containerArtUrl);
}
