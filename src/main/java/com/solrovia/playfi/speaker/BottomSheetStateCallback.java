/*
 * Reacts to bottom-sheet state changes for the owning speakers panel: collapsing tells the panel's
 * listener it is hidden, expanding schedules a relayout, and dragging resets the panel's switch
 * flags before refreshing it. Slide progress is ignored.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

class BottomSheetStateCallback extends BottomSheetBehavior.BottomSheetCallback {
    final AddRemoveSwitchSpeakersPanel owner;

    BottomSheetStateCallback(AddRemoveSwitchSpeakersPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onSlide(View view, float v) {

    }

    @Override
    public void onStateChanged(View view, int i) {
        if (i == BottomSheetBehavior.STATE_COLLAPSED) {
            owner.listener.onPanelHidden();
        } else if (i == BottomSheetBehavior.STATE_EXPANDED) {
            // Posting queues the relayout to run after this state-change callback returns, not
            // during it.
            view.post(view::requestLayout);
        } else if (i == BottomSheetBehavior.STATE_DRAGGING) {

            // Both flags are set before the visibility and panel refresh below, which run with the
            // new values.
            owner.primarySwitchInProgress = false;
            owner.canCollapse = true;

            owner.updateSwitchButtonVisibility();
            owner.refreshPanel();
        }
    }

}
