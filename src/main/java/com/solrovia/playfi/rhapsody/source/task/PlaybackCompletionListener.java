/*
 * Callback that load tasks invoke last, with the content kind and the final FileCheckError.
 */
package com.solrovia.playfi.rhapsody.source.task;

import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyConstants;

public interface PlaybackCompletionListener {
    void onPlaybackComplete(RhapsodyConstants.ContentType2 contentType, FileCheckError result);
}
