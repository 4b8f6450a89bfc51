/*
 * Handles the network error dialog shown by the genre album fragment: the positive button calls
 * onDialogConfirmed on the hosting activity, and neutral and negative do nothing.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;

class RetryDialogListener implements DialogInterface.OnClickListener {

    final GooglePlayGenreAlbumListFragment fragment;

    RetryDialogListener(GooglePlayGenreAlbumListFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(DialogInterface dialog, int button) {
        switch (button) {
            // The cast requires the fragment to be hosted by
            // GooglePlayMusicGenreAlbumFragmentActivity; any other host throws ClassCastException.
            case DialogInterface.BUTTON_POSITIVE:
                ((GooglePlayMusicGenreAlbumFragmentActivity) fragment.getActivity()).onDialogConfirmed();
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
        }
    }
}
