/*
 * Tooltip callback that, once the tooltip is hidden, records its id as shown so
 * handlePreviousFailed will not show it again, then tells the fragment the player is busy.
 */
package com.solrovia.playfi.tunein.ui.nowplaying;

import android.view.View;

import com.solrovia.playfi.widget.TooltipCallback;

class TooltipClickListener extends TooltipCallback {
    final NowPlayingFragment fragment;
    final int tooltipId;

    TooltipClickListener(NowPlayingFragment fragment, int tooltipId) {
        this.fragment = fragment;
        this.tooltipId = tooltipId;
    }

    @Override
    public void onHidden(View view) {
        super.onHidden(view);
        fragment.playFiPreferences.setToolTipShown(tooltipId);

        fragment.setPlayerBusy(true);
    }
}
