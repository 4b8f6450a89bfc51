/*
 * Click listener that forwards every click to the NowPlayingViewHolder's listener as
 * onVolumeClick, passing along the view that was clicked.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

class PlayerControlClickListener implements View.OnClickListener {
    final NowPlayingViewHolder viewHolder;

    PlayerControlClickListener(NowPlayingViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        viewHolder.listener.onVolumeClick(v);
    }
}
