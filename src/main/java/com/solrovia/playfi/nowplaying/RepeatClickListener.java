/*
 * Handles the repeat button by advancing the repeat mode stored in the DropboxManager and then
 * redrawing the icons from that shared state.
 */
package com.solrovia.playfi.nowplaying;

import android.view.View;

class RepeatClickListener implements View.OnClickListener {

    /**
     * {@link NowPlayingFragment} reference.
     */
    final NowPlayingFragment fragment;

    /**
     * Constructor.
     *
     * @param fragment {@link NowPlayingFragment} reference.
     */
    RepeatClickListener(NowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.dropboxManager.toggleRepeat();
        // updateShuffleButton ends by calling updateRepeatButton, so the repeat icon is refreshed
        // as well.
        this.fragment.updateShuffleButton();
    }
}
