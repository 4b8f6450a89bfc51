package com.solrovia.playfi.speaker;

import android.view.View;

import butterknife.a.b_2;

/**
 * Click handler whose a(View) does nothing. host is stored but never read.
 */
class SpeakerBackClickListener extends b_2 {
    final NowPlayingViewHolder host;

    SpeakerBackClickListener(NowPlayingViewHolder host) {
        this.host = host;
    }

    @Override
    public void a(final View v) {
        // No-op
    }
}
