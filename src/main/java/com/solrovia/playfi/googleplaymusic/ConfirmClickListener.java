/*
 * Dialog button handler for the playlist list fragment that forwards only a positive-button press
 * to the hosting activity's confirm handler; negative and other buttons do nothing.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final GooglePlayPlaylistListFragment owner;

    ConfirmClickListener(GooglePlayPlaylistListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch(which){
            case DialogInterface.BUTTON_POSITIVE:
                ((GooglePlayPlaylistListFragmentActivity) owner.getActivity()).onConfirmDialogAccepted();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            default:
                break;
        }
    }
}
