/*
 * Bottom sheet callback for the zone panel: collapsing notifies the listener, empties both volume
 * adapters and stops polling, while expanding schedules a relayout.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.List;

class SpeakerSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    private final ZonePanelController zonePanel;

    SpeakerSheetCallback(final ZonePanelController zonePanel) {
        this.zonePanel = zonePanel;
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
            zonePanel.listener.onHidden();
            zonePanel.zoneVolumeAdapter.submitList((List) null);
            zonePanel.landscapeVolumeAdapter.submitList((List) null);
            zonePanel.stopPolling();
        } else if(newState == BottomSheetBehavior.STATE_EXPANDED){
            // Posted rather than called directly, so the layout request runs after the current
            // state-change callback has returned.
            bottomSheet.post(bottomSheet::requestLayout);
        }
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {

    }
}
