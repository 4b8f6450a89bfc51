/*
 * Bridges PlaylistDialogs progress events to the genre album fragment: a task that starts shows
 * the progress view, and a task that finishes shows the list again.
 */
package com.solrovia.playfi.googleplaymusic;

class LoadingStateListener implements PlaylistDialogs.ProgressListener {

    final GooglePlayGenreAlbumListFragment fragment;

    LoadingStateListener(GooglePlayGenreAlbumListFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onTaskStarted() {
        fragment.showProgress();
    }

    @Override public void onTaskFinished() {
        fragment.showContent();
    }
}
