package com.solrovia.playfi.deezer.ui.callbacks;

import com.solrovia.playfi.sdk.player.FileCheckError;

/**
 * <p>
 *     Listener that is handed a player {@link FileCheckError}.
 * </p>
 */
public interface PlayerListener {

    /**
     * @param fileCheckError See {@link FileCheckError} for details.
     */
    void onPlayerChanged(FileCheckError fileCheckError);

}
