/*
 * Callback interface with one method that receives a FileCheckError player event.
 */
package com.solrovia.playfi.pandora.ui.callbacks;

import com.solrovia.playfi.sdk.player.FileCheckError;

public interface PlayerEventListener {

    void onPlayerEvent(FileCheckError e);
}
