package com.solrovia.playfi.speaker;

import android.view.View;

import com.solrovia.playfi.views.DebouncedClickListener;

class PlayerNextClickListener extends DebouncedClickListener {
    final NowPlayingViewHolder viewHolder;

    PlayerNextClickListener(NowPlayingViewHolder viewHolder) {
        super();
        this.viewHolder = viewHolder;
    }

    @Override
    public void onDebouncedClick(View v) {
        // Triggers onNextClick with the holder's playPauseButton rather than the clicked
        // view.
        viewHolder.listener.onNextClick(viewHolder.playPauseButton);
    }
}
