/*
 * Handles the buttons of a playlist delete confirmation. Only the positive button acts: it creates
 * a new DeletePlaylistTask on the playlist fragment, stores it in mDeleteTask and runs it on the
 * item. Neutral and negative do nothing.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;

class PlaylistDeleteConfirmListener implements DialogInterface.OnClickListener {

    final GooglePlayPlaylistListFragment fragment;

    final Object item;

    PlaylistDeleteConfirmListener(GooglePlayPlaylistListFragment fragment,
                                   Object item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override public void onClick(DialogInterface dialog, int button) {
        switch (button) {
            case DialogInterface.BUTTON_POSITIVE:
                fragment.mDeleteTask = fragment.new DeletePlaylistTask();
                fragment.mDeleteTask.execute(item);
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
        }
    }
}
