/*
 * Bottom sheet callback that passes the settling, expanded and collapsed states to the start
 * panel's listener, and shows the footer's right button only while the sheet is expanded.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

class PresetSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    final StartPanelController startPanel;

    PresetSheetCallback(final StartPanelController startPanel) {
        this.startPanel = startPanel;
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        switch (newState) {
            case BottomSheetBehavior.STATE_SETTLING:
                startPanel.listener.onSheetSettling();
                break;
            case BottomSheetBehavior.STATE_EXPANDED:
                // The icon and background are reapplied before the button is made visible, so it
                // appears with the expanded styling.
                startPanel.startPanelFooter.applyRightButtonIcon();
                startPanel.startPanelFooter.applyBackground();
                startPanel.startPanelFooter.setRightButtonVisible(true);
                startPanel.listener.onSheetExpanded();
                break;
            case BottomSheetBehavior.STATE_COLLAPSED:
                startPanel.listener.onSheetCollapsed();
                startPanel.startPanelFooter.setRightButtonVisible(false);
                break;
            // Dragging, hidden and any other states are ignored, and onSlide below does nothing
            // either.
            default:
                break;
        }
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {

    }
}
