/*
 * Bridges PlaylistDialogs progress callbacks to the albums list fragment.
 */
package com.solrovia.playfi.googleplaymusic;

class FragmentCallbacks implements PlaylistDialogs.ProgressListener{

    final GooglePlayMusicAlbumsListFragment fragment;

    FragmentCallbacks(GooglePlayMusicAlbumsListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onTaskStarted() {
        //Show the progress dialog
        fragment.showProgressDialog();
    }

    @Override
    public void onTaskFinished() {

        // The end of the task hands control to the fragment's requestUpdate.
        fragment.requestUpdate();
    }
}
