/*
 * Adapts PlaylistDialogs progress events to the playlist list fragment: a task start calls its
 * showProgress and a task finish calls its notifyLoadFinished.
 */
package com.solrovia.playfi.googleplaymusic;

class PlaylistListProgressListener implements PlaylistDialogs.ProgressListener {
    final GooglePlayPlaylistListFragment owner;

    PlaylistListProgressListener(GooglePlayPlaylistListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTaskStarted() {
        owner.showProgress();
    }

    @Override
    public void onTaskFinished() {
        owner.notifyLoadFinished();
    }
}
