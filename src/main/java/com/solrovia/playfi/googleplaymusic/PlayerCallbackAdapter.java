/*
 * Relays a playlist task's start and finish to the now playing queue fragment, showing its
 * progress dialog on start and posting its dismissal on finish.
 */
package com.solrovia.playfi.googleplaymusic;

class PlayerCallbackAdapter implements PlaylistDialogs.ProgressListener {

    final GooglePlayMusicNowPlayingQueueListFragment owner;

    PlayerCallbackAdapter(GooglePlayMusicNowPlayingQueueListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTaskStarted() {
        owner.showProgressDialog();
    }


    @Override
    public void onTaskFinished() {
        owner.postDismissProgress();
    }

}
