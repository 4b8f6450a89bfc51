/*
 * Tooltip callback that, when its tooltip is hidden, stores in the fragment's preferences that the
 * tooltip at its position has been shown, and then sets the player busy.
 */
package com.solrovia.playfi.vtuner.ui.nowplaying;

import android.view.View;

import com.solrovia.playfi.widget.TooltipCallback;

class PositionClickListener extends TooltipCallback {

    private final VtunerNowPlayingFragment host;
    private final int position;

    PositionClickListener(VtunerNowPlayingFragment host, int position) {
        this.host = host;
        this.position = position;
    }

    @Override
    public void onHidden(final View tip) {
        // The base hide handling runs before the preference is written.
        super.onHidden(tip);

        host.playFiPreferences.setToolTipShown(position);
        host.setPlayerBusy(true);
    }
}
