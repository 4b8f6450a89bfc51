/*
 * Click handler for the delete dialog's OK button; it removes the row index captured at creation
 * by calling removeFromPlaylist2 on its fragment.
 */
package com.solrovia.playfi.mediabrowser.ui.album;

import android.content.DialogInterface;

class DeleteClickListener implements DialogInterface.OnClickListener {
    final PlaylistEditFragment owner;
    final int position;

    DeleteClickListener(PlaylistEditFragment owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        owner.removeFromPlaylist2(position);
    }
}
