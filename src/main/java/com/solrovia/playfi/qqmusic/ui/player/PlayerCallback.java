/*
 * Single-method callback through which player changes are reported together with a FileCheckError.
 */
package com.solrovia.playfi.qqmusic.ui.player;

import com.solrovia.playfi.sdk.player.FileCheckError;

/**
 * Callback for player events.
 **/
public  interface PlayerCallback {
    void onPlayerChanged(FileCheckError error );
}
