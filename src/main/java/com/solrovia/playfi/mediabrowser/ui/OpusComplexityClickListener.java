/*
 * Handles a choice in a list dialog by sending the player a command that carries the chosen
 * position plus one.
 */
package com.solrovia.playfi.mediabrowser.ui;

import android.content.DialogInterface;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.player.PlayerManager;

class OpusComplexityClickListener implements DialogInterface.OnClickListener {
    final MediaBrowserActivity activity;

    OpusComplexityClickListener(MediaBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which counts from zero, so the first item sends 1 and the third sends 3.
        Logger.verbose(MediaBrowserActivity.LOG_TAG, "showOpusEncodingComplexityDialog() - " + (which+1));
        PlayerManager.getInstance().dispatchCommand(391811,
                new Object[]{"YOUR_COMMAND_TOKEN", (which+1)});
    }
}
