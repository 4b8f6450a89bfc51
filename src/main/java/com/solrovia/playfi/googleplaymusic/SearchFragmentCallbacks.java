/*
 * Bridges PlaylistDialogs progress callbacks to the search albums fragment.
 */
package com.solrovia.playfi.googleplaymusic;

class SearchFragmentCallbacks implements PlaylistDialogs.ProgressListener {

    final GooglePlayMusicSearchAlbumsListFragment fragment;

    SearchFragmentCallbacks(GooglePlayMusicSearchAlbumsListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onTaskStarted() {
        // The start of a task shows the fragment's progress indicator.
        fragment.showProgress();
    }

    @Override
    public void onTaskFinished() {
        // The end of a task asks the fragment to hide the progress indicator.
        fragment.requestHideProgress();
    }
}
