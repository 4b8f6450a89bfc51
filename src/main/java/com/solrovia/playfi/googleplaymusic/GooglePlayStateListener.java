package com.solrovia.playfi.googleplaymusic;

/**
 * A callback listener that updates the progress UI of the GooglePlayAlbumListFragment.
 *
 */
class GooglePlayStateListener implements PlaylistDialogs.ProgressListener {

    /**
     * {@link GooglePlayAlbumListFragment} that owns this {@link GooglePlayStateListener}.
     */
    final GooglePlayAlbumListFragment owner;

    /**
     * Constructor for {@link GooglePlayStateListener} that takes in a {@link GooglePlayAlbumListFragment} as a parameter.
     *
     * @param owner The owning {@link GooglePlayAlbumListFragment}
     */
    GooglePlayStateListener(GooglePlayAlbumListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTaskStarted() {
        // Each onTaskStarted is paired with onTaskFinished, which calls the owner's
        // sendDismissProgress.
        owner.showProgress();
    }

    @Override
    public void onTaskFinished() {
        owner.sendDismissProgress();
    }

}
