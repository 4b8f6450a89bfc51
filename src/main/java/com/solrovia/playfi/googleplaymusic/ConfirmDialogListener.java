package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;

/**
 * A callback listener for a confirmation dialog.
 *
 */
class ConfirmDialogListener implements DialogInterface.OnClickListener {

    /**
     * The {@link GooglePlayAlbumListFragment} that owns this {@link ConfirmDialogListener}.
     */
    final GooglePlayAlbumListFragment owner;

    /**
     * Constructor for the {@link ConfirmDialogListener} that takes in a {@link GooglePlayAlbumListFragment} as a
     * parameter.
     *
     * @param owner The owning {@link GooglePlayAlbumListFragment}
     */
    ConfirmDialogListener(GooglePlayAlbumListFragment owner) {
        this.owner = owner;
    }

    /*
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button acts; neutral and negative do nothing here. The owner's host
        // must be a GooglePlayMusicAlbumFragmentActivity, or the cast throws ClassCastException.
        switch (which) {
            case DialogInterface.BUTTON_NEUTRAL:
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            case DialogInterface.BUTTON_POSITIVE:
                ((GooglePlayMusicAlbumFragmentActivity) owner.getActivity()).onDialogConfirmed();
                break;
            default:
        }
    }
}
