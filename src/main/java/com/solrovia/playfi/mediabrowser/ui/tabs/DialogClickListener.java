/*
 * On any button of its dialog, asks the owning playlists fragment to show its rename dialog for
 * the stored playlist index, passing null as the second argument.
 */
package com.solrovia.playfi.mediabrowser.ui.tabs;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {

    final PlaylistsFragment owner;
    final int index;

    DialogClickListener(PlaylistsFragment fragment, int index) {
        owner = fragment;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.showRenameDialog(index, null);
    }
}
