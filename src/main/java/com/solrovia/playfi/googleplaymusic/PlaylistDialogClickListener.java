package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;

/**
 * Only the positive button acts. It casts the result of owner.U() to
 * GooglePlayPlaylistTracksListFragmentActivity, which throws ClassCastException for any other
 * type.
 */
class PlaylistDialogClickListener implements DialogInterface.OnClickListener {
    final GooglePlayPlaylistTracksFragment owner;

    PlaylistDialogClickListener(GooglePlayPlaylistTracksFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // Positive button clicked - hand over to the activity
            case DialogInterface.BUTTON_POSITIVE:
                ((GooglePlayPlaylistTracksListFragmentActivity) owner.getActivity()).onPlaylistDialogConfirmed();
                break;

            // Neutral button clicked - Do NOTHING
            case DialogInterface.BUTTON_NEUTRAL:
                break;

            // Negative button clicked - Do NOTHING
            case DialogInterface.BUTTON_NEGATIVE:
                break;

            default:
                break;
        }
    }
}
