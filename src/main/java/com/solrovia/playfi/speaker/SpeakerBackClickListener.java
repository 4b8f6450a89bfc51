/*
 * Debounced click listener whose doClick does nothing, so the view accepts clicks with no effect.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class SpeakerBackClickListener extends DebouncingOnClickListener {
    final NowPlayingViewHolder host;

    SpeakerBackClickListener(NowPlayingViewHolder host) {
        this.host = host;
    }

    @Override
    public void doClick(final View v) {
        // No-op
    }
}
