/*
 * Forwards task progress to the album list fragment: a task start shows its progress view, and a
 * task finish asks for that view's dismissal.
 */
package com.solrovia.playfi.googleplaymusic;

class ArtistCallbackListener implements PlaylistDialogs.ProgressListener {

    final GooglePlayMusicAlbumListFragment owner;

    ArtistCallbackListener(GooglePlayMusicAlbumListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTaskStarted() {
        owner.showProgress();
    }

    @Override
    public void onTaskFinished() {
        owner.requestProgressDismiss();
    }
}
