/*
 * Dialog click handler that takes no action when clicked; it keeps a reference to the owning
 * fragment, but nothing here reads it.
 */
package com.solrovia.playfi.tidal.ui.playlistcontents;

import android.content.DialogInterface;

/**
 * {@link DialogInterface.OnClickListener} that does nothing on click.
 *
 */
class DismissOnClickListener implements DialogInterface.OnClickListener {
    final PlaylistActionFragment owner;

    DismissOnClickListener(PlaylistActionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
