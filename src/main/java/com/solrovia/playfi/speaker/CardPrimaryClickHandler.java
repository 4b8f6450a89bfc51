package com.solrovia.playfi.speaker;

import android.view.View;

import com.solrovia.playfi.views.DebouncedClickListener;

/**
 * Debounced footer click that calls onForwardClicked on the footer's listener.
 */
class CardPrimaryClickHandler extends DebouncedClickListener {
    final NowPlayingFooter footer;
    CardPrimaryClickHandler(NowPlayingFooter footer) {
        this.footer = footer;
    }

    @Override
    public void onDebouncedClick(View view) {
        footer.listener.onForwardClicked();
    }
}
