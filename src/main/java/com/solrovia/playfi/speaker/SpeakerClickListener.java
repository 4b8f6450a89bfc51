package com.solrovia.playfi.speaker;

import android.view.View;

import com.solrovia.playfi.views.DebouncedClickListener;

/**
 * After debouncing, passes the source switch button to onSourceClick. It behaves the same as
 * SpeakerSecondClickListener.
 */
class SpeakerClickListener extends DebouncedClickListener {
    final NowPlayingViewHolder host;

    SpeakerClickListener(NowPlayingViewHolder host) {
        this.host = host;
    }

    @Override
    public void onDebouncedClick(View v) {
        host.listener.onSourceClick(host.sourceSwitchButton);
    }
}
