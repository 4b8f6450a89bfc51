/*
 * Dialog click handler that clears the owning now-playing fragment's player-busy flag by calling
 * setPlayerBusy(false), whichever button index is passed.
 */
package com.solrovia.playfi.widget;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {
    final AbstractNowPlayingFragment owner;

    DismissDialogClickListener(AbstractNowPlayingFragment abstractNowPlayingFragment) {
        this.owner = abstractNowPlayingFragment;
    }

    public void onClick(DialogInterface dialogInterface, int n) {
        owner.setPlayerBusy(false);
    }
}
