/*
 * Relays a playlist task's start and finish to the songs list fragment, showing its progress
 * dialog on start and requesting its dismissal on finish.
 */
package com.solrovia.playfi.googleplaymusic;

class QueueCallbackAdapter implements PlaylistDialogs.ProgressListener {

    final GooglePlayMusicSongsListFragment2 owner;

    QueueCallbackAdapter(GooglePlayMusicSongsListFragment2 owner) {
        this.owner = owner;
    }


    @Override
    public void onTaskStarted() {
        owner.showProgressDialog();
    }


    @Override
    public void onTaskFinished() {
        owner.requestDismissProgress();
    }

}
