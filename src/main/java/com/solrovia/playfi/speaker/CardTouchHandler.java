/*
 * Debounced click listener that forwards a click to the footer listener's play/pause handler
 * without using the clicked view.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

import com.solrovia.playfi.views.DebouncedClickListener;

class CardTouchHandler extends DebouncedClickListener {
    final NowPlayingFooter footer;
    CardTouchHandler(NowPlayingFooter footer) {
        this.footer = footer;
    }

    @Override
    public void onDebouncedClick(View view) {
        footer.listener.onPlayPauseClicked();
    }
}
