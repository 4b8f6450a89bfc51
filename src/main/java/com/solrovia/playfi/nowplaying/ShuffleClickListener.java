/*
 * Handles the shuffle button by flipping the shuffle flag stored in the DropboxManager and
 * redrawing the shuffle and repeat icons from it.
 */
package com.solrovia.playfi.nowplaying;

import android.view.View;

class ShuffleClickListener implements View.OnClickListener {

    /**
     * {@link NowPlayingFragment} reference.
     */
    final NowPlayingFragment fragment;

    /**
     * Constructor.
     *
     * @param fragment {@link NowPlayingFragment} reference.
     */
    ShuffleClickListener (NowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // updateShuffleButton reads the new value back and shows image level 1 for shuffle and 0
        // otherwise.
        this.fragment.dropboxManager.setShuffle(!this.fragment.dropboxManager.isShuffle());
        this.fragment.updateShuffleButton();
    }
}
