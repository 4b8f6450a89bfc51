/*
 * Turns a pick in the popup list into a distance by adding a fixed offset to the clicked position,
 * applies it through the owner, and then closes the popup.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class DistanceItemClickListener implements AdapterView.OnItemClickListener {

    final RearChannelDistanceSelectionFragment owner;
    final int offset;
    final RearChannelDistanceSelectionFragment.DistanceHolder item;
    final TextView label;

    DistanceItemClickListener(RearChannelDistanceSelectionFragment owner, int offset, RearChannelDistanceSelectionFragment.DistanceHolder item, TextView label) {
        this.owner = owner;
        this.offset = offset;
        this.item = item;
        this.label = label;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Example: offset 1 and position 4 give distance 5.
        final int distanceValue = i + offset;
        // Picking the current distance skips both applyDistance and cancelPendingUpdate, but the
        // popup is still dismissed.
        if (item.distance != distanceValue) {
            owner.applyDistance(item, label, false, false, distanceValue);
            owner.cancelPendingUpdate();
        }
        owner.popupWindow.dismiss();
        owner.popupWindow = null;
    }
}
