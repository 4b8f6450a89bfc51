/*
 * Bridges playlist dialog task progress to the artist tracks fragment, showing its progress dialog
 * when a task starts and posting the dialog's dismissal when it finishes.
 */
package com.solrovia.playfi.googleplaymusic;

class ControllerCallbackListener implements PlaylistDialogs.ProgressListener {

	final GooglePlayMusicArtistTracksFragment owner;

	ControllerCallbackListener(GooglePlayMusicArtistTracksFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onTaskStarted() {
		owner.showProgressDialog();
	}

	@Override
	public void onTaskFinished() {
		owner.postDismissDialog();
	}

}
