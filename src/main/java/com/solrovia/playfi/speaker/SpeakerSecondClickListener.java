package com.solrovia.playfi.speaker;

import android.view.View;

import com.solrovia.playfi.views.DebouncedClickListener;

/**
 * After debouncing, passes the source switch button to onSourceClick. It behaves the same as
 * SpeakerClickListener.
 */
class SpeakerSecondClickListener extends DebouncedClickListener {
    final NowPlayingViewHolder host;

    SpeakerSecondClickListener(NowPlayingViewHolder host) {
        this.host = host;
    }

    @Override
    public void onDebouncedClick(View v) {
        host.listener.onSourceClick(host.sourceSwitchButton);
    }
}
