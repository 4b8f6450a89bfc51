/*
 * Debounced click listener that forwards a click to the footer listener's album-art handler
 * without using the clicked view.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

import com.solrovia.playfi.views.DebouncedClickListener;

class CardClickHandler extends DebouncedClickListener {
    final NowPlayingFooter footer;
    CardClickHandler(NowPlayingFooter footer) {
        this.footer = footer;
    }

    @Override
    public void onDebouncedClick(View view) {
        footer.listener.onAlbumArtClicked();
    }
}
