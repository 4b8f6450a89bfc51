/*
 * Maps progress callbacks to the playlist tracks fragment: a task start shows its progress dialog,
 * and a task finish calls dismissLoading.
 */
package com.solrovia.playfi.googleplaymusic;

class PlaylistCallbackListener implements PlaylistDialogs.ProgressListener {

    final GooglePlayPlaylistTracksFragment owner;

    PlaylistCallbackListener(GooglePlayPlaylistTracksFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTaskStarted() {
        owner.showProgressDialog();
    }

    @Override
    public void onTaskFinished() {
        owner.dismissLoading();
    }
}
