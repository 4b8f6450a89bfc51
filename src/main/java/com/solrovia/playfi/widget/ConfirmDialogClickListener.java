/*
 * Dialog click handler that passes a confirm press back to its owning now-playing fragment.
 */
package com.solrovia.playfi.widget;

import android.content.DialogInterface;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    final AbstractNowPlayingFragment owner;

    ConfirmDialogClickListener(AbstractNowPlayingFragment abstractNowPlayingFragment) {
        this.owner = abstractNowPlayingFragment;
    }

    /**
     * The button index is ignored, so every click saves to a preset.
     */
    public void onClick(DialogInterface dialogInterface, int n) {
        owner.saveToPreset();
    }
}
