package com.solrovia.playfi.speaker;

import android.view.View;

import com.solrovia.playfi.views.DebouncedClickListener;

class PlayerShuffleClickListener extends DebouncedClickListener {
    final NowPlayingViewHolder viewHolder;

    PlayerShuffleClickListener(NowPlayingViewHolder viewHolder) {
        super();
        this.viewHolder = viewHolder;
    }

    @Override
    public void onDebouncedClick(View view) {
        // Triggers onCardClick with the holder's forwardButton rather than the clicked view.
        viewHolder.listener.onCardClick(viewHolder.forwardButton);
    }
}
