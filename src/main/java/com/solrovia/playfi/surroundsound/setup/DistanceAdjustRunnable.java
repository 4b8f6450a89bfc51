/*
 * Steps the owner's distance by one on each run and reposts itself on the owner's handler every
 * 500 ms, which repeats the step while it keeps going. A step is kept only if
 * SurroundSettings.isValidChannelCount accepts it; then the owner value, the held item and the
 * label change together.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.widget.TextView;

import com.solrovia.playfi.surroundsound.SurroundSettings;

class DistanceAdjustRunnable implements Runnable {

    final RearChannelDistanceSelectionFragment owner;
    final boolean increase;
    final RearChannelDistanceSelectionFragment.DistanceHolder item;
    final TextView label;

    DistanceAdjustRunnable(RearChannelDistanceSelectionFragment owner, boolean increase, RearChannelDistanceSelectionFragment.DistanceHolder item, TextView label) {
        this.owner = owner;
        this.increase = increase;
        this.item = item;
        this.label = label;
    }

    @Override
    public void run() {
        int result = increase ? owner.distanceValue + 1 : owner.distanceValue - 1;

        if (SurroundSettings.isValidChannelCount(result)) {
            owner.distanceValue = result;
            item.distance = result;
            label.setText(SurroundSettings.formatFeetAndMeters(result, owner.getResources()));

            // Reposting happens only after an accepted step, so the repeat ends on the first
            // rejected value.
            owner.handler.postDelayed(this, 500);
        }
    }
}
