package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;

class ArtistDialogClickListener implements DialogInterface.OnClickListener {

    final GooglePlayMusicAlbumListFragment owner;

    /**
     * Only the positive button acts. It casts the result of owner.U() to
     * GooglePlayMusicArtistFragmentActivity, which throws ClassCastException for any other type.
     */
    ArtistDialogClickListener(GooglePlayMusicAlbumListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // Positive button clicked - hand over to the activity
            case DialogInterface.BUTTON_POSITIVE:
                ((GooglePlayMusicArtistFragmentActivity) owner.getActivity()).onArtistDialogConfirmed();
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
