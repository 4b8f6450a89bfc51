package com.solrovia.playfi.tidal.ui.playlistcontents;

import android.content.DialogInterface;

/**
 * {@link DialogInterface.OnClickListener} that effectively ignores the click event.
 */
class IgnoreClickListener implements DialogInterface.OnClickListener {
    final PlaylistActionFragment owner;

    IgnoreClickListener(PlaylistActionFragment owner) {
        this.owner = owner;
    }

    /**
     * The click changes no state, and any closing of the dialog comes from the dialog itself.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        //Do nothing
    }
}
