/*
 * Play/pause listener built on ButterKnife's DebouncingOnClickListener, which passes a click to
 * doClick and ignores further clicks until the main thread re-enables it.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class PlayerPlayClickListener extends DebouncingOnClickListener {
    final NowPlayingViewHolder viewHolder;

    PlayerPlayClickListener(NowPlayingViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    @Override
    public void doClick(View v) {
        // Calls onPlayPauseClick with no view, like PlayerRepeatClickListener.
        viewHolder.listener.onPlayPauseClick();
    }
}
