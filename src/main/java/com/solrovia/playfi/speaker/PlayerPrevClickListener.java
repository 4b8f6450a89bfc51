/*
 * Previous-track listener: each click that DebouncedClickListener lets through calls
 * onPreviousClick on the holder's listener with the holder's previousButton, not the clicked view.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

import com.solrovia.playfi.views.DebouncedClickListener;

class PlayerPrevClickListener extends DebouncedClickListener {
    final NowPlayingViewHolder viewHolder;

    PlayerPrevClickListener(NowPlayingViewHolder viewHolder) {
        super();
        this.viewHolder = viewHolder;
    }

    @Override
    public void onDebouncedClick(View v) {
        viewHolder.listener.onPreviousClick(viewHolder.previousButton);
    }
}
