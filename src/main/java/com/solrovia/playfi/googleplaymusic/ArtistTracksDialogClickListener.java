/*
 * Handles the buttons of a dialog shown from the artist tracks fragment: only the positive button
 * acts, handing off to the host activity's confirmTrackAction, while neutral and negative do
 * nothing.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;

class ArtistTracksDialogClickListener implements DialogInterface.OnClickListener {

	final GooglePlayMusicArtistTracksFragment owner;

	ArtistTracksDialogClickListener(GooglePlayMusicArtistTracksFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_NEUTRAL:
			break;

		case DialogInterface.BUTTON_NEGATIVE:
			break;

		case DialogInterface.BUTTON_POSITIVE:
			// The cast requires the fragment to be hosted by a
			// GooglePlayMusicArtistTracksFragmentActivity; any other host throws
			// ClassCastException.
			GooglePlayMusicArtistTracksFragmentActivity activity = (GooglePlayMusicArtistTracksFragmentActivity) owner.getActivity();
			activity.confirmTrackAction();
			break;
		}

	}
}
