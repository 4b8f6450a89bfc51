/*
 * When a tooltip is hidden, records it as shown for the stored position in the fragment's
 * preferences, then sets the fragment's player busy flag to true.
 */
package com.solrovia.playfi.iheartradio.ui.nowplaying;

import android.view.View;

import com.solrovia.playfi.widget.TooltipCallback;

class ItemClickListener extends TooltipCallback {

    final PodcastNowPlayingFragment fragment;

    final int position;

    ItemClickListener(final PodcastNowPlayingFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;

    }

    @Override
    public void onHidden(View view) {
        super.onHidden(view);
        fragment.playFiPreferences.setToolTipShown(position);
        fragment.setPlayerBusy(true);
    }
}
