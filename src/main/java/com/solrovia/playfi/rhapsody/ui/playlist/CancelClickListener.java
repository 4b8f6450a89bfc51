/*
 * Negative-button handler for the name dialog; it resets the fragment's draft to "" so the next
 * dialog opens empty.
 */
package com.solrovia.playfi.rhapsody.ui.playlist;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final AddToPlaylistFragment fragment;

    CancelClickListener(AddToPlaylistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.playlistNameDraft = "";
    }

}
