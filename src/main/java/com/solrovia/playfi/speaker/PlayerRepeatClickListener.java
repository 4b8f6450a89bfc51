package com.solrovia.playfi.speaker;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class PlayerRepeatClickListener extends DebouncingOnClickListener {
    final NowPlayingViewHolder viewHolder;

    PlayerRepeatClickListener(NowPlayingViewHolder viewHolder) {
        super();
        this.viewHolder = viewHolder;
    }

    @Override
    public void doClick(View view) {
        // Calls onPlayPauseClick, the same callback PlayerPlayClickListener uses, without the clicked
        // view.
        viewHolder.listener.onPlayPauseClick();
    }
}
